package com.allelia.jscheduler.business.runner.javascript;

import javax.swing.JTree;

/**
 * Rhino's TreeTableModelAdapter with the node of a row readable by the debuggers' tree tables.
 */
public class TreeTableModelAdapter extends org.mozilla.javascript.tools.debugger.treetable.TreeTableModelAdapter {
	static final long serialVersionUID = -2914396279497862611L;

	public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
		super(treeTableModel, tree);
	}

	public Object nodeForRow(int row) {
		return super.nodeForRow(row);
	}
}
