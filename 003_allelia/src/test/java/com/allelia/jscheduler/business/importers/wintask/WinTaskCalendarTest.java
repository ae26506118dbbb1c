/*
 * Checks the calendars that WinTaskJobImporter builds from Windows task schedules. The test calls
 * the importer's private methods by reflection: createCalendarByMonths, createCalendarByDays and
 * parseJobDefinitions. It then reads the items of the resulting calendars back from the job
 * calendar set. Each test gets a fresh Master over temporary files, with calendar and queue sets
 * initialised before the importer is made.
 */
package com.allelia.jscheduler.business.importers.wintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSetImpl;
import com.allelia.jscheduler.business.queue.QueueSetImpl;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The inclusive calendars the Windows task import builds for month lists and day intervals; item
 * months are 0-based, as in every other job calendar.
 */
public class WinTaskCalendarTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept as a field because the items helper looks calendars up in this Master's job calendar
	 * set.
	 */
	private Master business;
	private WinTaskJobImporter importer;

	@Before
	public void setUp() throws Exception {
		business = new Master();
		business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getPath());
		business.getJobDb().create(new File(tmp.getRoot(), "jobs.jdb").toURI());
		((JobCalendarSetImpl) business.getJobCalendarSet()).init();
		((QueueSetImpl) business.getQueueSet()).init();
		importer = new WinTaskJobImporter(business);
	}

	/**
	 * Copies the calendar's item set into a list and sorts it, so tests can pick the first and
	 * last day by index. Collections.sort needs the items to be Comparable with each other.
	 */
	private List items(JID id) throws Exception {
		Set set = business.getJobCalendarSet().get(id).getCalendarItems();
		List list = new ArrayList(set);
		Collections.sort(list);
		return list;
	}

	@Test
	public void januaryOnlyTaskGetsEveryDayOfJanuary() throws Exception {
		// The method is not public. getDeclaredMethod finds it, and setAccessible lifts the access
		// check.
		Method m = WinTaskJobImporter.class.getDeclaredMethod("createCalendarByMonths", String.class, String[].class);
		m.setAccessible(true);
		List items = items((JID) m.invoke(importer, "January task", new String[] { "Jan" }));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// 31 January days in each of 10 years gives 310 items.
		assertEquals(31 * 10, items.size());
		// Sorted index 0 is January 1 of the current year, with month 0 for January. Index 30 is
		// January 31.
		assertEquals(JobCalendarItem.createJobCalendarItem(year + ",0,1,"), items.get(0));
		assertEquals(JobCalendarItem.createJobCalendarItem(year + ",0,31,"), items.get(30));
	}

	/** Weekly days and month lists as schtasks writes them: abbreviated, or after a comma and a blank. */
	@Test
	public void weeklyDaysAndMonthListsAsSchtasksWritesThem() throws Exception {
		Method m = WinTaskJobImporter.class.getDeclaredMethod("parseJobDefinitions", String.class);
		m.setAccessible(true);
		// Three task blocks separated by blank CRLF lines. The weekly one lists days after a comma
		// and a blank. The monthly one names full month names, and the biweekly one also carries a
		// Schedule line.
		JobProperties[] jobs = (JobProperties[]) m.invoke(importer,
				"TaskName: \\weekly\r\nScheduled Type: Weekly\r\nDays: MON, FRI\r\n\r\n"
						+ "TaskName: \\monthly\r\nScheduled Type: Monthly\r\nDays: 18\r\nMonths: January, February\r\n\r\n"
						+ "TaskName: \\biweekly\r\nScheduled Type: Weekly\r\nSchedule: At 7:00 PM every Mon, Wed of every 2 weeks\r\nDays: MON, WED\r\n");
		assertEquals(3, jobs.length);
		// The weekday mask expected for a Days line of MON, FRI.
		assertEquals(0x22, jobs[0].getRecPattern().getWeekdays());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// February is month 1 here. It comes second in the list, after the comma and blank, so it
		// must be parsed too.
		assertTrue(items(jobs[1].getCalendarId()).contains(JobCalendarItem.createJobCalendarItem(year + ",1,1,")));
		boolean wednesday = false;
		// The biweekly task gets a calendar: no day in it may be a Sunday, and at least one must
		// be a Wednesday.
		for (Object item : items(jobs[2].getCalendarId())) {
			// GregorianCalendar months are 0-based like item months, so no conversion is needed.
			Calendar c = new java.util.GregorianCalendar(((JobCalendarItem) item).getYear(), ((JobCalendarItem) item).getMonth(), ((JobCalendarItem) item).getDay());
			assertTrue(item.toString(), c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
			wednesday |= c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
		}
		assertTrue(wednesday);
	}

	@Test
	public void everyEightDaysStaysEightDaysApart() throws Exception {
		// int.class matches the primitive interval parameter.
		Method m = WinTaskJobImporter.class.getDeclaredMethod("createCalendarByDays", String.class, Calendar.class, int.class);
		m.setAccessible(true);
		// Start at midnight today, so the first item falls on today's date.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		List items = items((JID) m.invoke(importer, "Every 8 days", start, 8));
		// More than 400 items at 8-day spacing.
		assertTrue(items.toString(), items.size() > 400);
		Calendar prev = null;
		for (int i = 0; i < items.size(); i++) {
			JobCalendarItem item = (JobCalendarItem) items.get(i);
			Calendar c = Calendar.getInstance();
			c.clear();
			// Noon of each item's day; clear() removes the current time fields before set.
			c.set(item.getYear(), item.getMonth(), item.getDay(), 12, 0);
			if (prev != null) {
				// Rounding the gap in days absorbs a daylight-saving hour. For example, 8 days
				// minus one hour is 191 hours, which is 7.96 days and rounds to 8.
				long days = Math.round((c.getTimeInMillis() - prev.getTimeInMillis()) / 86400000.0);
				assertEquals(item.toString(), 8, days);
			}
			prev = c;
		}
	}
}
