/*
 * Operations for a store of job calendars: load at startup, add, look up by id or name, fetch the
 * default, update, remove, and move a calendar's dates to and from a file. Every call except
 * getDefault and jobCalendars can throw SchedException.
 */
package com.allelia.jscheduler.business.calendar;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.util.Collection;

public interface JobCalendarSet {

	/**
	 * Name given to the default calendar that is created when none is flagged as default.
	 */
	public static final String DEFAULT_CALENDAR_NAME = Resources
			.get("JobCalendarSet.default");

	void init () throws SchedException;

	void addJobCalendar (JobCalendar cal) throws SchedException;

	JobCalendar get (JID id) throws SchedException;

	JobCalendar get (String name) throws SchedException;

	JobCalendar getDefault ();

	Collection jobCalendars ();

	public void updateCalendar (JobCalendar cal) throws SchedException;

	public void remove (JID id) throws SchedException;

	public void exportDates (File file, JobCalendar cal) throws SchedException;

	public void importDates (File file, JobCalendar cal) throws SchedException;

}
