/*
 * Wraps a dragged tree node, a boolean side flag and an int type as a Swing drag-and-drop payload
 * offering one JVM-local flavor. The drop target gets this wrapper from getTransferData and reads
 * the node, flag and type through its getters.
 */
package com.allelia.jscheduler.ui.dialogs.monitor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class JobTransferable implements Transferable {

	/**
	 * The MIME type makes the flavor carry a reference to an object in the same JVM, not a
	 * serialized copy.
	 */
	public static DataFlavor FLAVOUR;

	static {
		try {
			FLAVOUR = new DataFlavor(
					"application/x-java-jvm-local-objectref");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DefaultMutableTreeNode sourceNode;

	private boolean isLeft;

	private int type;

	public JobTransferable(DefaultMutableTreeNode sourceNode, boolean left,
			int typ) {
		this.sourceNode = sourceNode;
		this.isLeft = left;
		this.type = typ;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {
			FLAVOUR
		};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOUR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// Returns the wrapper rather than the node, so receivers cast the result to
		// JobTransferable.
		return this;
	}

	public DefaultMutableTreeNode getSourceNode() {
		return sourceNode;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public int getType() {
		return type;
	}
}
