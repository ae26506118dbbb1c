/*
 * Builds a Swing table model that lists every job calendar in the business layer's calendar set,
 * one row per calendar holding its id, name and an inclusive or exclusive label. The constructor
 * fetches the set and builds a name comparator, and initData must then be called to fill the rows.
 * Each call rebuilds the rows from scratch and sorts them by name. The TableModel getters read the
 * Object[] rows directly, so the column order in makeRow must match tabHeaders.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Model for calendar table.
 */
public class CalendarDetailsTableModel extends AbstractDetailsTableModel { 

  /** log instance */
  static private Logger log = Logger.getLogger(CalendarDetailsTableModel.class);

  /** resource prefix */
  private static final String RES_PREFIX = "CalendarDetailsTableModel.";
  
  /** table header texts */
  private final String tabHeaders[] = {
    Resources.get(RES_PREFIX + "cal_id"), 
    Resources.get(RES_PREFIX + "cal_name"),
    Resources.get(RES_PREFIX + "cal_type")};

  /** calendar set */
  private JobCalendarSet calSet;

  /** comparator */
  private Comparator comp;

  /**
   * Constructor.
   * @param controller UI controller 
   */
  public CalendarDetailsTableModel(UIController controller) {

    // tableRows is inherited from AbstractDetailsTableModel and stays empty until initData runs.
    tableRows = new ArrayList(20);
    calSet = controller.getBusiness().getJobCalendarSet();    
    
    // init comparator
    comp = new Comparator() {   
      // Rows are the Object[] arrays built by makeRow, so index 1 holds the calendar name, and
      // SimpleSorting decides the order.
      public int compare(Object o1, Object o2) {
       // get calendar names
        String jobName1 = (String)((Object[])o1)[1];
        String jobName2 = (String)((Object[])o2)[1];
        return SimpleSorting.compareCalendarName(jobName1, jobName2); 
      }
    };    
  }
  
  /**
   * Initialise table content.
   */
  public void initData() { 
    // Clearing first makes repeated calls replace the rows instead of appending duplicates.
    tableRows.clear();
    JobCalendar jobCal;
    Iterator i = calSet.jobCalendars().iterator();
    while(i.hasNext()) {
      jobCal = (JobCalendar)i.next();
      tableRows.add(makeRow(jobCal));
    }
    // Sorting once after all rows are added makes row indexes follow calendar name order rather
    // than the set's iteration order.
    Collections.sort(tableRows, comp);
  }
  
  /**
   * Create a table row.
   * @param calendar the calendar
   * @return Object[] 
   */
  private Object[] makeRow(JobCalendar calendar) {
      
    // The exclusive flag picks one of two localized labels, which appears in the third column.
    String type = (calendar.isExclusive()) ? Resources.get("Global.calendar_exclusive") : Resources.get("Global.calendar_inclusive");   
    
    return new Object[] { 
      calendar.getId(),
      calendar.getName(),
      type
    };
  }
    
  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return tabHeaders.length;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    // Returns 0 when tableRows is null.
    return (tableRows == null) ? 0 : tableRows.size();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex) {
    return tabHeaders[columnIndex];
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // rowIndex indexes the sorted list, and columnIndex 0, 1 or 2 picks the id, name or type from
    // that row's array.
    return ((Object[])tableRows.get(rowIndex))[columnIndex];
  }
}
