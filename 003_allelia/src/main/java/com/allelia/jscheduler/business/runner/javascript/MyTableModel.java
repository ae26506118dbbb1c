/*
 * Backs the debugger's watch table with two parallel vectors, expressions and their evaluated
 * values, which are kept the same length. Editing an expression evaluates it through the debugger
 * and re-evaluates every row. If the edited row was the last one, a fresh blank row is appended,
 * so there is always an empty row to type into.
 */
package com.allelia.jscheduler.business.runner.javascript;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the watch panel.
 */

class MyTableModel extends AbstractTableModel {
	
	
	static final long serialVersionUID = 2971618907207577000L;

	JavaScriptDebuggerGUI debugGUI;
	Vector expressions;
	Vector values;

	MyTableModel(JavaScriptDebuggerGUI debugGUI) {
		this.debugGUI = debugGUI;
		expressions = new Vector();
		values = new Vector();
		// One blank row at the start gives the user a cell for the first expression.
		expressions.addElement("");
		values.addElement("");
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return expressions.size();
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return "Expression";
		case 1:
			return "Value";
		default:
			return null;
		}
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public Object getValueAt(int row, int col) {
		switch (col) {
		case 0:
			return expressions.elementAt(row);
		case 1:
			return values.elementAt(row);
		default:
			return "";
		}
	}

	/**
	 * Allows JTable to set an expression's value when it changes. Triggers an
	 * update of all the values in the watch panel.
	 */
    public void setValueAt(Object value, int row, int col) {
		switch (col) {
		case 0:
			String expr = value.toString();
			expressions.setElementAt(expr, row);
			String result = "";
			if (expr.length() > 0) {
			    // A null result from the debugger is shown as an empty cell.
			    result = debugGUI.debugger.eval(expr);
			    if (result == null)
				result = "";
			}
			values.setElementAt(result, row);
			// Re-evaluates all rows, so the value just stored is replaced by a version with its
			// newlines flattened.
			updateModel();

			// Add a new row if the user just filled in the last row.
			if (row + 1 == expressions.size()) {
				expressions.addElement("");
				values.addElement("");
				fireTableRowsInserted(row + 1, row + 1);
			}
			break;

		// Edits to the value column are not stored; firing a data change redraws the cell with the
		// evaluated value and discards what was typed.
		case 1:
			fireTableDataChanged();
			break;
		}
	}

	public void removeRow(int in_row) {
		expressions.removeElementAt(in_row);
		values.removeElementAt(in_row);
		fireTableRowsDeleted(in_row, in_row);
		// Removing the only remaining row adds a blank one back, so the table never becomes empty.
		if (expressions.isEmpty())
			addRow();
	}

	public void removeAllRows() {
		// The size is read before clearing because the deletion event must cover the rows that
		// existed.
		int i = expressions.size();
		expressions.removeAllElements();
		values.removeAllElements();
		fireTableRowsDeleted(0, i - 1);
		addRow();
	}

	public void addRow() {
		int pos = expressions.size();
		expressions.addElement("");
		values.addElement("");
		fireTableRowsInserted(pos, pos);
	}

	void updateModel() {
		for (int i = 0; i < expressions.size(); i++) {
			String expr = expressions.elementAt(i).toString();
			String result = "";
			if (expr.length() > 0) {
			    result = debugGUI.debugger.eval(expr);
			    if (result == null)
				result = "";
			}
			// Newlines become spaces so that a multi-line value fits on one table row; for
			// example, a value of two lines "a" and "b" shows as "a b".
			result = result.replace('\n', ' ');
			values.setElementAt(result, i);
		}
		fireTableDataChanged();

	}
}
