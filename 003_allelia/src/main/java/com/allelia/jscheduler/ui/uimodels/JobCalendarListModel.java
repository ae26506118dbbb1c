package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.calendar.JobCalendarItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

/**
 * Model for job calendar days dlb
 */
public final class JobCalendarListModel extends AbstractListModel {
  /**
   * Items keep the order in which setItems receives them from the set.
   */
  private List data = new ArrayList();

  /**
   * Constructor.
   */
  public JobCalendarListModel() {
    super();
  }

  /**
   * Return element at position
   * @param index position 
   * @return element at position 
   * @see javax.swing.ListModel#getElementAt(int)
   */
  public Object getElementAt(int index) {
    JobCalendarItem item = (JobCalendarItem) data.get(index);
    // A fresh Calendar is created per call and only year, month and day are set; the FULL date
    // format does not show the remaining time of day.
    Calendar calendar = Calendar.getInstance();
    calendar.set(item.getYear(), item.getMonth(), item.getDay());
    return DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
  }

  /**
   * Return list size.
   * @return list size
   * @see javax.swing.ListModel#getSize()
   */
  public int getSize() {
    return data.size();
  }

  /**
   * Set items into model.
   * @param items items
   */
  public void setItems(Set items) {
    clearItems();
    addItems(items);
  }

  /**
   * Clear items.
   */
  private void clearItems() {
    int size = data.size();
    data.clear();
    // Fires only when rows existed, since an interval of 0..-1 is invalid.
    if (size > 0) {
      fireIntervalRemoved(this, 0, size - 1);
    }
  }

  /**
   * Add items into model.
   * @param items items
   */
  private void addItems(Set items) {
    this.data.addAll(items);
    // The same guard covers an empty set, which fires no add event.
    if (getSize() > 0) {
      fireIntervalAdded(this, 0, getSize() - 1);
    }
  }

  /**
   * Remove item at position.
   * @param pos position
   * @return removed item
   */
  public Object removeItem(int pos) {
    Object obj = data.remove(pos);
    fireIntervalRemoved(this, pos, pos);
    return obj;
  }

  /**
   * Return index of item
   * @param item
   * @return index of item
   */
  public int indexOf(JobCalendarItem item) {
    return data.indexOf(item);
  }
}
