/*
 * Computes a job's next run date after a given date: the RecurrencePatternCalculator gives the raw
 * occurrence, and the job's calendar, if it has one, then moves or rejects dates that fall on
 * holidays. getOccurrence() picks a helper by pattern type. One-time dates on a holiday are
 * dropped, all-day and daily patterns jump to the pattern's next occurrence, and monthly patterns
 * either shift day by day to a working day or jump, depending on isShiftMonthlyHoliday(). Other
 * pattern types skip the calendar. The method is synchronized, so callers share one calculator one
 * call at a time.
 */
package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;

import java.util.Calendar;
import java.util.Date;

/**
 ******************************************************************************
 * Utility used for getting event occurrence date, taking holidays of the
 * job's calendar into account.
 * 
 ******************************************************************************
 */
public class OccurrenceCalculatorImpl implements OccurrenceCalculator
{
	private BusinessInternal business;
	private RecurrencePatternCalculator calc;

	public OccurrenceCalculatorImpl(BusinessInternal business)
	{
		this.business = business;
		calc = new RecurrencePatternCalculator();
	}

	public synchronized Date getOccurrence(JobProperties jobProperties,
			Date afterDate) throws SchedException
	{
		RecurrencePattern cp = jobProperties.getRecPattern();
		if (cp.getType() == RecurrencePattern.ONE_TIME)
		{
			return getNextOneTimeOccurrence(afterDate, cp, jobProperties);
		}
		if (cp.getType() == RecurrencePattern.ALL_DAY)
		{
			return getNextAllDayOccurrence(afterDate, cp, jobProperties);
		}
		if (cp.getType() == RecurrencePattern.DAILY)
		{
			return getNextDailyOccurrence(afterDate, cp, jobProperties);
		}
		if (cp.getType() == RecurrencePattern.MONTHLY)
		{
			return getNextMonthlyOccurrence(afterDate, cp, jobProperties);
		}
		// Pattern types other than the four above get the raw occurrence with no holiday check.
		return calc.getOccurence(cp, afterDate);
	}

	private Date getNextOneTimeOccurrence(Date afterDate, RecurrencePattern cp,
			JobProperties jobProperties) throws SchedException
	{
		Date next = calc.getOccurence(cp, afterDate);
		if (next != null)
		{
			JID jcId = jobProperties.getCalendarId();
			if (jcId != null)
			{
				JobCalendar jc = business.getJobCalendarSet().get(jcId);
				// A one-time run has no later occurrence to fall back on, so a holiday cancels it
				// with null.
				if (jc.isHoliday(next))
					return null;
			}
		}
		return next;// was null or working
	}

	private Date getNextAllDayOccurrence(Date afterDate, RecurrencePattern cp,
			JobProperties jobProperties) throws SchedException
	{
		Date d = calc.getOccurence(cp, afterDate);
		if (d != null)
		{
			JID jcId = jobProperties.getCalendarId();
			if (jcId != null)
			{
				JobCalendar jc = business.getJobCalendarSet().get(jcId);
				while (d != null && jc.isHoliday(d))
				{
					// Ends the search with null when the calendar has no working day left, so the
					// loop cannot run on holidays forever.
					if (!jc.isAnyWorkingDayAfter(d))
						return null;
					// The holiday date becomes the base for the next occurrence, so the result
					// keeps the pattern's times instead of just moving one day.
					d = calc.getOccurence(cp, d);
				}
			}
		}
		return d;
	}

	private Date getNextDailyOccurrence(Date afterDate, RecurrencePattern cp,
			JobProperties jobProperties) throws SchedException
	{
		Date d = calc.getOccurence(cp, afterDate);
		if (d != null)
		{
			JID jcId = jobProperties.getCalendarId();
			if (jcId != null)
			{
				JobCalendar jc = business.getJobCalendarSet().get(jcId);
				while (d != null && jc.isHoliday(d))
				{
					if (!jc.isAnyWorkingDayAfter(d))
						return null;
					d = calc.getOccurence(cp, d);
				}
			}
		}
		return d;
	}

	private Date getNextMonthlyOccurrence(Date afterDate, RecurrencePattern cp,
			JobProperties jobProperties) throws SchedException
	{
		Date d = calc.getOccurence(cp, afterDate);
		if (d != null && jobProperties.isShiftMonthlyHoliday())
		{
			JID jcId = jobProperties.getCalendarId();
			if (jcId != null)
			{
				JobCalendar jc = business.getJobCalendarSet().get(jcId);
				if (jc.isHoliday(d))
				{
					// Shifts the run to the next working day while keeping its time of day,
					// instead of jumping to the next monthly occurrence.
					d = findFirstWorkingDay(d, jc);
				}
			}
		}
		else if (d != null && !jobProperties.isShiftMonthlyHoliday())
		{
			JID jcId = jobProperties.getCalendarId();
			if (jcId != null)
			{
				JobCalendar jc = business.getJobCalendarSet().get(jcId);
				while (d != null && jc.isHoliday(d))
				{
					if (!jc.isAnyWorkingDayAfter(d))
						return null;
					d = calc.getOccurence(cp, d);
				}
			}
		}
		return d;
	}

	private Date findFirstWorkingDay(Date afterDate, JobCalendar jc)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(afterDate);
		// Each step adds one calendar day. Example: a holiday Saturday 09:00 followed by a holiday
		// Sunday gives Monday 09:00, provided Monday is a working day.
		while (jc.isHoliday(c.getTime()))
		{
			// Checks from the original date each time and returns null when the calendar has no
			// working day after it.
			if (!jc.isAnyWorkingDayAfter(afterDate))
				return null;
			c.add(Calendar.DATE, 1);
		}
		return c.getTime();
	}
}
