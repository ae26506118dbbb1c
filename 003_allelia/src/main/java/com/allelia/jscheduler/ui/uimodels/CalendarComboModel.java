/*
 * Combo box model listing every calendar as a ModelItem sorted by name. init loads all calendars
 * from JobCalendarSet. A listener on calendar update, add and remove events then keeps the list in
 * step, re-sorting renamed entries and carrying the selection over to the replacement entry.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

public class CalendarComboModel extends DefaultComboBoxModel {
	private JobCalendarSet calendarSet;

	public CalendarComboModel(UIController ctrl) {
		super();
		this.calendarSet = ctrl.getBusiness().getJobCalendarSet();
		ctrl.getBusiness().getNotifier().addListener(
				new SchedListener(new int[] { SchedEvent.CALENDAR_STATUS_UPDATED, SchedEvent.CALENDAR_STATUS_ADDED, SchedEvent.CALENDAR_STATUS_REMOVED }) {
					public void eventOccurred(SchedEvent event) throws SchedException {
						// Each of these events carries the calendar id as its source.
						JID calendarId = (JID) event.getSource();
						if (event.hasReason(SchedEvent.CALENDAR_STATUS_UPDATED)) {
							// replace the existing entry
							JobCalendar calendar = calendarSet.get(calendarId);
							// Selection is compared by identity before the old entry is removed,
							// because addCalendar inserts a new ModelItem.
							boolean wasSelected = getSelectedItem() == getElementAt(indexOf(calendarId));
							removeElement(getElementAt(indexOf(calendarId)));
							// Unlike the agent model there is no filter, so every updated or added
							// calendar is listed.
							addCalendar(calendar.getId(), calendar.getName());
							if (wasSelected) {
								setSelectedItem(getElementAt(indexOf(calendarId)));
							}
						} else if (event.hasReason(SchedEvent.CALENDAR_STATUS_ADDED)) {
							// add a new entry
							JobCalendar calendar = calendarSet.get(calendarId);
							addCalendar(calendar.getId(), calendar.getName());
						} else if (event.hasReason(SchedEvent.CALENDAR_STATUS_REMOVED)) {
							// remove the entry
							removeElement(getElementAt(indexOf(calendarId)));
							// After a removal, the first entry, or null when the list is empty,
							// becomes selected.
							setSelectedItem(getElementAt(0));
						}
					}
				});
	}

	/**
	 * Init combo model with all calendars.
	 */
	public void init() {
		removeAllElements();
		// jobCalendars() is cast to a collection of JobCalendar without a check.
		for (JobCalendar calendar : (Collection<JobCalendar>) calendarSet.jobCalendars()) {
			addCalendar(calendar.getId(), calendar.getName());
		}
	}

	/**
	 * Places the new item before the first item that compareCalendarName ranks greater or equal,
	 * otherwise at the end.
	 */
	public void addCalendar(JID calendarId, String name) {
		int idx = getSize();
		for (int i = 0; i < getSize(); i++) {
			if (SimpleSorting.compareCalendarName(name, ((ModelItem) getElementAt(i)).getName()) <= 0) {
				idx = i;
				break;
			}
		}
		insertElementAt(new ModelItem(calendarId, name, ModelItem.TYPE_CALENDAR), idx);
	}

	/**
	 * Returns -1 when no entry has this id; getElementAt then gives null.
	 */
	private int indexOf(JID jid) {
		for (int i = 0; i < getSize(); i++) {
			if (jid.equals(((ModelItem) getElementAt(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

}
