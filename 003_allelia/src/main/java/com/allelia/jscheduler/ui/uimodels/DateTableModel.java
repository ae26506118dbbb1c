package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Model for date table
 */
public class DateTableModel extends AbstractTableModel {
  private static final String RES_PREFIX = "DateTableModel.";

  public static final String[] headers = {
    Resources.get(RES_PREFIX + "header1"), Resources.get(RES_PREFIX + "header2")};
  private UIController ctrl;
  private List data;
  /**
   * One Calendar is shared by every getValueAt call; each date cell overwrites its date, while its
   * time of day stays as it was at construction.
   */
  private Calendar calendar = Calendar.getInstance();
  private DateFormat dateFormat = DateUtil.getDateFormatUsual();

  /**
   * Constructor.
   */
  public DateTableModel(UIController ctrl) {
    this.ctrl = ctrl;
    this.data = new ArrayList();
  }

  /**
   * Return header text.
   * @param columnIndex column
   * @return header text
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex) {
    return headers[columnIndex];
  }

  /**
   * Return column count.
   * @return column count
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return headers.length;
  }

  /**
   * Return row count.
   * @return row count
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    return data.size();
  }

  /**
   * Return the object at position.
   * @param rowIndex  row
   * @param columnIndex column 
   * @return object at position
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    JobCalendarItem item = (JobCalendarItem) data.get(rowIndex);
    switch (columnIndex) {
      case 0 :
        // Calendar.set takes a zero-based month (0 = January), so getMonth must follow that
        // convention.
        calendar.set(item.getYear(), item.getMonth(), item.getDay());
        return dateFormat.format(calendar.getTime());
      case 1 :
        return item.getName();
      default :
        // Only two columns exist, matching headers.
        throw new IllegalArgumentException("invalid column index");
    }
  }

  /**
   * Only allow to edit name column.
   * @param rowIndex row
   * @param columnIndex column
   * @return true if column is name column false otherwise
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // only allow to edit name column
    return columnIndex == 1;
  }

  /**
   * Set date name value
   * @param value value
   * @param rowIndex row
   * @param columnIndex column
   * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // The column index is ignored. isCellEditable allows edits only in column 1, so the value is
    // always a new name and must be a String.
    JobCalendarItem item = (JobCalendarItem) data.get(rowIndex);
    item.setName((String) value);
  }

  /**
   * Set calendar items
   * @param items calendar items
   */
  public void setItems(Set items) {
    data.clear();
    // Rows take the set's iteration order. Unlike addItem, no sort is done here.
    data.addAll(items);
    fireTableDataChanged();
  }

  /**
   * Add new calendar item
   * @param item calendar item
   * @return position
   */
  public int addItem(JobCalendarItem item) {
    data.add(item);
    // Sorting requires JobCalendarItem to be Comparable, and the whole list is re-sorted on every
    // add.
    Collections.sort(data);
    // Finds where the new item landed after sorting. If an equal item is already present, the
    // index of either one may be returned.
    int pos = Collections.binarySearch(data, item);
    fireTableRowsInserted(pos, pos);
    return pos;
  }

  /**
   * Delete calendar item.
   * @param pos position
   * @return removed item
   */
  public Object delete(int pos) {
    Object obj = data.remove(pos);
    // The event fires after removal, so listeners see the shortened list. A pos out of range
    // throws before any event.
    fireTableRowsDeleted(pos, pos);
    return obj;
  }
}
