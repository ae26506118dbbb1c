package com.allelia.jscheduler.business.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSetImpl;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Next run of a job by its schedule and its calendar. Monday 11 January 2027 is a holiday of the
 * exclusive calendar; the inclusive one has Wednesday 13 January as its only working day.
 */
public class OccurrenceCalculatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private OccurrenceCalculatorImpl calculator;
	private JobCalendar holidays;
	private JobCalendar onlyWednesday;

	@Before
	public void setUp() throws Exception {
		Master business = new Master(true);
		business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getAbsolutePath());
		holidays = calendar("holidays", true, 11);
		onlyWednesday = calendar("only Wednesday", false, 13);
		business.getSettings().addJobCalendar(holidays);
		business.getSettings().addJobCalendar(onlyWednesday);
		JobCalendarSetImpl calendars = new JobCalendarSetImpl(business);
		calendars.init();
		business.setCalendars(calendars);
		calculator = new OccurrenceCalculatorImpl(business);
	}

	/** Weekdays at 10:00: Friday noon is followed by Monday, a holiday moves it on. */
	@Test
	public void dailyJobSkipsCalendarHolidays() throws Exception {
		JobProperties job = job(RecurrencePattern.DAILY);
		Date fridayNoon = date(8, 12);
		assertEquals(date(11, 10), calculator.getOccurrence(job, fridayNoon));
		job.setCalendarId(holidays.getId());
		assertEquals(date(12, 10), calculator.getOccurrence(job, fridayNoon));
		job.setCalendarId(onlyWednesday.getId());
		assertEquals(date(13, 10), calculator.getOccurrence(job, fridayNoon));
		// the weekday mask still applies: no weekday selected, no run
		job.getRecPattern().setWeekdays(0);
		assertNull(calculator.getOccurrence(job, fridayNoon));
	}

	/** A one-time run on a holiday is dropped, not moved; once past, there is none. */
	@Test
	public void oneTimeJob() throws Exception {
		JobProperties job = job(RecurrencePattern.ONE_TIME);
		job.getRecPattern().setStart(date(11, 10));
		assertEquals(date(11, 10), calculator.getOccurrence(job, date(8, 12)));
		assertNull(calculator.getOccurrence(job, date(11, 11)));
		job.setCalendarId(holidays.getId());
		assertNull(calculator.getOccurrence(job, date(8, 12)));
	}

	/** Monthly on days 11 and 20 at 10:00: the holiday on the 11th moves the run to the 20th. */
	@Test(timeout = 10000)
	public void monthlyDayListSkipsHoliday() throws Exception {
		JobProperties job = job(RecurrencePattern.MONTHLY);
		job.getRecPattern().setMonthlyType(RecurrencePattern.RUN_ON_DAY_LIST);
		job.getRecPattern().setRepeatDayList(new PrimitiveList(BusinessObject.INTEGER_TYPE, Arrays.asList(Integer.valueOf(11), Integer.valueOf(20))));
		job.setCalendarId(holidays.getId());
		assertEquals(date(20, 10), calculator.getOccurrence(job, date(11, 8)));
	}

	private static JobProperties job(int type) {
		JobProperties job = new JobProperties();
		job.setScheduleType(type);
		RecurrencePattern pattern = new RecurrencePattern(type);
		pattern.setStart(date(4, 10));
		job.setRecPattern(pattern);
		return job;
	}

	private static JobCalendar calendar(String name, boolean exclusive, int januaryDay) {
		JobCalendar cal = new JobCalendar();
		cal.setName(name);
		cal.setExclusive(exclusive);
		cal.getCalendarItems().add(JobCalendarItem.createJobCalendarItem(date(januaryDay, 0)));
		return cal;
	}

	private static Date date(int januaryDay, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2027, Calendar.JANUARY, januaryDay, hour, 0);
		return c.getTime();
	}
}
