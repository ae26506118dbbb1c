package com.allelia.jscheduler.business.runner.javascript;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel extends TreeModel to add methods for getting information
 * about the set of columns each node in the TreeTableModel may have.  Each
 * column, like a column in a TableModel, has a name and a type associated
 * with it.  Each node in the TreeTableModel can return a value for each of
 * the columns and set that value if isCellEditable() returns true.
 */

public interface TreeTableModel extends TreeModel, org.mozilla.javascript.tools.debugger.treetable.TreeTableModel
{
    public int getColumnCount();

    public String getColumnName(int column);

    public Class getColumnClass(int column);

    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object aValue, Object node, int column);
}
