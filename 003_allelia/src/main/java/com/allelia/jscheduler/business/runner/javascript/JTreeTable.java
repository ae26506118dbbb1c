package com.allelia.jscheduler.business.runner.javascript;

import java.util.EventObject;

/**
 * Tree table of the debuggers: Rhino's JTreeTable, keyed on this package's TreeTableModel and
 * TreeTableModelAdapter. The tree column's editor asks the table whether a click starts editing.
 */
public class JTreeTable extends org.mozilla.javascript.tools.debugger.treetable.JTreeTable {
	static final long serialVersionUID = 6307231637290313545L;

	public JTreeTable(TreeTableModel treeTableModel) {
		super(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
	}

	public boolean isCellEditable(EventObject e) {
		return false;
	}

	public class TreeTableCellEditor extends org.mozilla.javascript.tools.debugger.treetable.JTreeTable.TreeTableCellEditor {
		public boolean isCellEditable(EventObject e) {
			return JTreeTable.this.isCellEditable(e);
		}
	}
}
