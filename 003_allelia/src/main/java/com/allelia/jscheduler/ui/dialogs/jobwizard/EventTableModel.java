/*
 * Backs a Swing table that pairs actions (rows) with job events (columns). Column 0 of each row
 * holds a label loaded from resources, and columns 1 to 5 hold Boolean flags that all start false.
 * Edits are written straight into the events array. isCellEditable decides which cells may change,
 * using the column and a flag that setEditable sets, and isRowChecked reports whether a row has
 * any flag set.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.common.util.Resources;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {
  private static final String RES_PREFIX = "EventTableModel.";

  public static final int ROW_COUNT = 6;

  public static final int COL_COUNT = 6;

  /**
   * The row index constants follow the row order of events, so row 3 is the "runjob" row and row 5
   * the "runsqlcommand" row.
   */
  public static final int SEND_EMAIL_ROW_INDEX = 0;

  public static final int SEND_SNMP_TRAP_ROW_INDEX = 1;

  public static final int CREATE_SEMAPHORE_ROW_INDEX = 2;

  public static final int RUN_JOB_ROW_INDEX = 3;

  public static final int RUN_PROGRAM_ROW_INDEX = 4;

  public static final int RUN_SQL_COMMAND_ROW_INDEX = 5;

  public static final int[] colWidth = new int[] { 100, 25, 25, 25, 25, 25, 25 };

  private boolean isTableEditable = true;

  private String[] cols = new String[] { Resources.get(RES_PREFIX + "actionevent"),
      Resources.get(RES_PREFIX + "jobstart"), Resources.get(RES_PREFIX + "jobfinish"), Resources.get(RES_PREFIX + "joberror"),
      Resources.get(RES_PREFIX + "filenotfound"), Resources.get(RES_PREFIX + "latejobstart") };

  /**
   * Each row is one label followed by five Boolean flags, one per event column in cols. Row order
   * must stay in step with the *_ROW_INDEX constants and ROW_COUNT.
   */
  private Object[][] events = new Object[][] { { Resources.get(RES_PREFIX + "sendemail"), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
      Boolean.FALSE }, { Resources.get(RES_PREFIX + "sendtrap"), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE }, {
      Resources.get(RES_PREFIX + "createsem"), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE }, { Resources.get(RES_PREFIX + "runjob"),
      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE }, { Resources.get(RES_PREFIX + "runprogram"), Boolean.FALSE, Boolean.FALSE,
      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE }, { Resources.get(RES_PREFIX + "runsqlcommand"), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
      Boolean.FALSE } };

  @Override
  public int getColumnCount() {
    return cols.length;
  }

  @Override
  public int getRowCount() {
    return events.length;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return events[rowIndex][columnIndex];
  }

  @Override
  public Class getColumnClass(int c) {
    // Reporting Boolean for every column after the first makes JTable's default renderer and
    // editor show those cells as checkboxes.
    return c == 0 ? String.class : Boolean.class;
  }

  @Override
  public String getColumnName(int c) {
    return cols[c];
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // The label column is never editable, and the flag columns can be edited only while
    // isTableEditable is true.
    return columnIndex > 0 && isTableEditable;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Stores the value in place and does not call fireTableCellUpdated.
    events[rowIndex][columnIndex] = aValue;
  }

  public boolean isRowChecked(int row) {
    // Starts at column 1 to skip the label and returns on the first TRUE it finds, so row 0 with
    // only column 3 checked returns true.
    for (int ii = 1; ii < getColumnCount(); ++ii) {
      if (getValueAt(row, ii).equals(Boolean.TRUE)) {
        return true;
      }
    }

    return false;
  }
  
  public void setEditable(boolean isEditable){
    // Only changes what isCellEditable returns and leaves the stored flags as they are.
    this.isTableEditable=isEditable;
  }
}
