/*
 * Backs the watch table: column 0 holds expressions typed by the user and column 1 holds their
 * values, which come from debugGUI.debugger.eval. expressions and values are parallel vectors kept
 * at the same length. The constructor starts with one blank row, and removing the last row adds a
 * blank one back, so the table never becomes empty.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class MyTableModel extends AbstractTableModel {
    static final long serialVersionUID = 2971618907207577000L;

    VBScriptDebuggerGUI debugGUI;

    Vector expressions;

    Vector values;

    MyTableModel(VBScriptDebuggerGUI gui) {
        this.debugGUI = gui;
        expressions = new Vector();
        values = new Vector();
        expressions.addElement("");
        values.addElement("");
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return expressions.size();
    }

    @Override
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

    @Override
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

    @Override
	public void setValueAt(Object aValue, int row, int column) {
        switch (column) {
            case 0:
                // The value computed here is overwritten by updateModel just below, which
                // re-evaluates every row and replaces newlines.
                String expr = aValue.toString();
                expressions.setElementAt(expr, row);
                String value = "";
                if (expr.length() > 0) {
                    value = debugGUI.debugger.eval(expr);
                    if (value == null) value = "";
                }
                values.setElementAt(value, row);
                updateModel();

                // Editing the last row appends a fresh blank row; for example, typing into row 0
                // of a one-row table adds row 1.
                if (row + 1 == expressions.size()) {
                    expressions.addElement("");
                    values.addElement("");
                    fireTableRowsInserted(row + 1, row + 1);
                }
                break;
            case 1:
                // A typed value is not stored; refiring only redraws the cell with the evaluated
                // value.
                fireTableDataChanged();
                break;
        }
    }

    public void removeRow(int row) {
        expressions.removeElementAt(row);
        values.removeElementAt(row);
        fireTableRowsDeleted(row, row);
        if (expressions.isEmpty()) addRow();
    }

    public void removeAllRows() {
        // Computed before the vectors are cleared; because the table always keeps at least one
        // row, this is at least 0.
        int endRow = expressions.size() - 1;
        expressions.removeAllElements();
        values.removeAllElements();
        fireTableRowsDeleted(0, endRow);
        addRow();
    }

    public void addRow() {
        int row = expressions.size();
        expressions.addElement("");
        values.addElement("");
        fireTableRowsInserted(row, row);
    }

    void updateModel() {
        String expr, val;
        int row;
        // Every non-empty expression is re-evaluated, so the values follow the debugger's current
        // state; an eval that returns null is shown as empty.
        for (row = 0; row < expressions.size(); ++row) {
            expr = expressions.elementAt(row).toString();
            if (expr.length() > 0) {
                val = debugGUI.debugger.eval(expr);
                if (val == null) val = "";
            } else val = "";

            // Clean new line char
            val = val.replace('\n', ' ');
            values.setElementAt(val, row);
        }
        fireTableDataChanged();
    }
}
