/*
 * A calendar of listed dates that decides whether a given date is a holiday, with the meaning of
 * the list set by the exclusive flag. When exclusive, the listed dates are holidays; otherwise the
 * listed dates are the only working days. The items live in a sorted set, which getItems and
 * setItems convert to and from a list of strings, while getDates and getCalendarItems expose them
 * as items. Ordering and equality depend only on the id.
 */
package com.allelia.jscheduler.business.calendar;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.util.Resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class JobCalendar implements BusinessObject, Cloneable, Comparable {
	private static final String RES_PREFIX = "JobCalendar.";

	private static Logger log = Logger.getLogger(JobCalendar.class);

	private JID id;

	private String name;

	private boolean defaultCalendar;

	/**
	 * Defaults to true, so a new calendar with no items has no holidays at all.
	 */
	private boolean exclusive = true;

	/**
	 * Sorted set of JobCalendarItem objects; the getter hands out this same set, so callers such
	 * as importDates change it in place.
	 */
	private Set calendarItems = new TreeSet();

	/**
	 * Each name matches a getter and setter pair in this class; "items" maps to the string-list
	 * form from getItems and setItems.
	 */
	private static String[] propertyNames = { "name", "defaultCalendar",
			"exclusive", "items" };

	public JobCalendar() {

	}

	/**
	 * The date becomes a calendar item and is tested against the list, and the exclusive flag
	 * decides which way to read the match. For example, if only one date is listed, that date is
	 * the one holiday when exclusive, and every other date is a holiday when not exclusive.
	 */
	public boolean isHoliday(Date date) {
		JobCalendarItem dt = JobCalendarItem.createJobCalendarItem(date);
		if (this.exclusive) {
			return dateAmongCalendarItems(dt);
		} else
			return !dateAmongCalendarItems(dt);
	}

	/**
	 * Linear scan that relies on JobCalendarItem.equals, not on the set's own lookup.
	 */
	private boolean dateAmongCalendarItems(JobCalendarItem dt) {
		for (Iterator iter = calendarItems.iterator(); iter.hasNext();) {
			JobCalendarItem item = (JobCalendarItem) iter.next();
			if (dt.equals(item))
				return true;
		}

		return false;
	}

	/**
	 * An exclusive calendar always answers true because its unlisted dates are working days with
	 * no end. A non-exclusive one answers true only if some listed item compares greater than the
	 * given date, that is, a working day after it.
	 */
	public boolean isAnyWorkingDayAfter(Date date) {
		if (this.exclusive)
			return true;
		JobCalendarItem dt = JobCalendarItem.createJobCalendarItem(date);
		for (Iterator it = calendarItems.iterator(); it.hasNext();) {
			JobCalendarItem item = (JobCalendarItem) it.next();
			// after means greater item
			if (dt.compareTo(item) < 0)
				return true;
		}

		return false;

	}

	public JID getId() {
		return this.id;
	}

	public void setId(JID id) {
		this.id = id;
	}

	public String[] getPropertyNames() {
		return propertyNames;
	}

	public int getObjectType() {
		return JOB_CALENDAR_TYPE;
	}

	public boolean isDefaultCalendar() {
		return this.defaultCalendar;
	}

	public String getName() {
		return name;
	}

	public void setDefaultCalendar(boolean default1) {
		this.defaultCalendar = default1;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exc) {
		this.exclusive = exc;
	}

	/**
	 * Each item becomes its toString form, and setItems rebuilds items from strings in the same
	 * way.
	 */
	public PrimitiveList getItems() {
		PrimitiveList pList = new PrimitiveList(STRING_TYPE);

		for (Iterator it = calendarItems.iterator(); it.hasNext();) {
			JobCalendarItem item = (JobCalendarItem) it.next();
			pList.add(item.toString());
		}

		return pList;

	}

	public ArrayList getDates() {
		ArrayList aList = new ArrayList();
		for (Iterator it = calendarItems.iterator(); it.hasNext();)
			aList.add(it.next());

		return aList;
	}

	/**
	 * Replaces the whole set with a fresh TreeSet, so earlier items are dropped even if the list
	 * is empty.
	 */
	public void setItems(PrimitiveList items) {
		this.calendarItems = new TreeSet();

		for (int i = 0; i < items.size(); i++)
			calendarItems.add(JobCalendarItem.createJobCalendarItem((String) items
					.get(i)));
	}

	public Set getCalendarItems() {
		return calendarItems;
	}

	/**
	 * Stores the given set as it is, so later sorting and iteration follow that set's own
	 * behaviour.
	 */
	public void setCalendarItems(Set items) {
		this.calendarItems = items;
	}

	/**
	 * Only a null or blank name is rejected.
	 */
	public void verify() throws Exception {
		if (name == null || name.trim().length() == 0)
			throw new Exception(Resources.get(RES_PREFIX + "error.NoName"));
	}

	/**
	 * The items are cloned one by one into the new calendar's own set, so the clone's item set can
	 * change without affecting this calendar; the id is shared.
	 */
	public Object clone() {
		JobCalendar newObj = new JobCalendar();
		newObj.id = this.id;
		newObj.name = this.name;
		newObj.exclusive = this.exclusive;
		newObj.defaultCalendar = this.defaultCalendar;
		for (Iterator it = calendarItems.iterator(); it.hasNext();) {
			JobCalendarItem item = (JobCalendarItem) it.next();
			newObj.calendarItems.add(item.clone());
		}
		return newObj;
	}

	/**
	 * Ordering uses the id alone: two calendars with null ids are equal, a null id sorts first,
	 * and non-calendars or null sort before this one.
	 */
	public int compareTo(Object obj) {
		if (obj == null || !(obj instanceof JobCalendar))
			return 1;
		JobCalendar cal = (JobCalendar) obj;
		if (cal.id == null && this.id == null)
			return 0;
		if (cal.id == null)
			return 1;
		if (this.id == null)
			return -1;
		// compare ids
		return this.id.compareTo(cal.id);
	}

	/**
	 * Two calendars are equal when their ids compare equal, whatever their names or items.
	 */
	public boolean equals(Object obj) {
		return this.compareTo(obj) == 0;
	}

}
