/*
 * Carries a job-tree item's JID and numeric type through drag and drop, exposed under a JVM-local
 * flavor whose data is the transferable object itself.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JID;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.jgraph.plaf.basic.BasicGraphTransferable;

public class DiagramTransferable extends BasicGraphTransferable {

	private JID transferId;
	private int type;
	public static DataFlavor FLAVOUR;

	static {
		DataFlavor temp;
		try {
			// A JVM-local object-ref flavor that names this class hands the object itself to a
			// drop in the same JVM. A ClassNotFoundException leaves FLAVOUR null.
			temp = new DataFlavor(
					"application/x-java-jvm-local-objectref; class="
							+ DiagramTransferable.class.getName());
		} catch (ClassNotFoundException e) {
			temp = null;
		}

		FLAVOUR = temp;

	}


	public DiagramTransferable(JID transferId, int type) {
		this.transferId = transferId;
		this.type = type;
	}

	public DataFlavor[] getRicherFlavors() {
		return new DataFlavor[] { FLAVOUR };
	}

	public Object getRicherData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		if (flavor.equals(FLAVOUR)) {
			// Returning this lets the receiver cast the data and read the id and the type.
			return this;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	public JID getTransferId() {
		return transferId;
	}

	public int getType() {
		return type;
	}

}
