/*
 * Extends the JGraph basic UI so that the graph accepts two kinds of drop. Ordinary JGraph cell
 * transfers go to the library handler. DiagramTransferable objects have their id and type passed
 * to the DependencyGraphModel, which inserts them at the drop location.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.ui.uimodels.DependencyGraphModel;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.plaf.basic.BasicGraphUI;

public class DependencyGraphUI extends BasicGraphUI {

	private Logger log = Logger.getLogger(DependencyGraphUI.class);

	@Override
	protected TransferHandler createTransferHandler() {
		return new DependencyTransferHandler();
	}

	public class DependencyTransferHandler extends GraphTransferHandler {
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] flavors) {
			for (DataFlavor flavor : flavors) {
				// Flavors are matched by identity rather than equals, so only these exact
				// DataFlavor instances are accepted.
				if (flavor == GraphTransferable.dataFlavor
						|| flavor == DiagramTransferable.FLAVOUR) {
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean importData(JComponent comp, Transferable t) {
			// When a transferable offers both flavors, the native graph flavor takes priority over
			// the tree flavor.
			if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
				return super.importData(comp, t);

			} else if (t.isDataFlavorSupported(DiagramTransferable.FLAVOUR)) {
				// Exceptions thrown while reading or inserting are only logged, so the drop does
				// not throw. graphModel must be a DependencyGraphModel for the cast to succeed.
				try {
					DiagramTransferable objectInfo = (DiagramTransferable) t
							.getTransferData(DiagramTransferable.FLAVOUR);
					JID id = objectInfo.getTransferId();
					int type = objectInfo.getType();
					Point point = getInsertionLocation();
					((DependencyGraphModel) graphModel).insertFromTree(id,
							type, point);
				} catch (Exception e) {
					log.error("import data error", e);
				}
			}

			return false;
		}
	}

}
