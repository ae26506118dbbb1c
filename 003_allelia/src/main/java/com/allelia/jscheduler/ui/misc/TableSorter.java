/*
 * Keeps an array of inner-model row numbers in view order and sorts only that array, never the
 * inner model's data; every view-row read or write is mapped through it. Any change event from the
 * inner model rebuilds and re-sorts the array. It is then passed on as a data change, or as a
 * structure change that also drops the sort column when the event's first row is the header row.
 * Header clicks reach sortByColumn once addMouseListenerToHeaderInTable has been called.
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows another model's rows in sorted order. A click on a column header sorts
 * by that column; a second click on the same column reverses the order. getModel() returns the
 * inner model; row indexes given to this model are view indexes.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private TableModel model;
	/**
	 * indexes[viewRow] is the inner-model row shown at that view row; its length is the view's row
	 * count.
	 */
	private Integer[] indexes = new Integer[0];
	/**
	 * -1 means unsorted, so rows keep the inner model's order.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		setModel(model);
	}

	public TableModel getModel() {
		return model;
	}

	/**
	 * The listener moves from the old model to the new one, so events from the old model stop
	 * reaching this sorter; a null model fails at addTableModelListener.
	 */
	public void setModel(TableModel model) {
		if (this.model != null) {
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		model.addTableModelListener(this);
		sortColumn = -1;
		ascending = true;
		reallocateIndexes();
		fireTableStructureChanged();
	}

	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		sort();
		fireTableDataChanged();
	}

	public void addMouseListenerToHeaderInTable(final JTable table) {
		final JTableHeader header = table.getTableHeader();
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = header.columnAtPoint(e.getPoint());
				if (viewColumn == -1) {
					return;
				}
				int column = table.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Example: a click on column 2 while it is sorted ascending gives descending;
					// a later click on column 3 starts ascending again.
					sortByColumn(column, column == sortColumn ? !ascending : true);
				}
			}
		});
	}

	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			sortColumn = -1;
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	/**
	 * Starts again from identity order 0..n-1 before sorting, so after rows are inserted or
	 * deleted the array length matches the new row count.
	 */
	private void reallocateIndexes() {
		int rowCount = model.getRowCount();
		indexes = new Integer[rowCount];
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = Integer.valueOf(row);
		}
		sort();
	}

	private void sort() {
		// A sort column that is no longer among the inner model's columns leaves the identity
		// order in place.
		if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
			return;
		}
		Arrays.sort(indexes, new Comparator<Integer>() {
			public int compare(Integer row1, Integer row2) {
				int result = compareValues(model.getValueAt(row1.intValue(), sortColumn),
						model.getValueAt(row2.intValue(), sortColumn));
				return ascending ? result : -result;
			}
		});
	}

	/**
	 * Nulls sort before any value, and two strings compare ignoring case. A Comparable is used
	 * directly only when the second value is an instance of the first one's class; any other pair
	 * compares by toString ignoring case. For example, Integer 10 against Long 9 compares "10"
	 * with "9", so 10 comes first.
	 */
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}
		if (o1 instanceof String && o2 instanceof String) {
			return ((String) o1).compareToIgnoreCase((String) o2);
		}
		if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	private int modelRow(int row) {
		return indexes[row].intValue();
	}

	public int getRowCount() {
		return indexes.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelRow(row), column);
	}
}
