/*
 * Computes the next start time of a recurrence pattern after a given moment. getOccurence stores
 * the pattern in a field and dispatches on its type. All-day patterns repeat within a
 * minute-of-day window or at listed times, daily patterns run on selected weekdays, and monthly
 * patterns use a day number, an Nth or last weekday, or a list of days. Most helpers take an
 * adjusted start that keeps the pattern start's time of day, then walk a Calendar forward by days
 * or months; null means no occurrence.
 */
package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class RecurrencePatternCalculator {
	/**
	 * Each getOccurence call replaces this; the helpers, including the one-argument
	 * getAdjustedStartTime, read it and so rely on getOccurence running first.
	 */
	private RecurrencePattern pattern;

	/**
	 * Returns the next occurrence of the given pattern after the given date,
	 * or null if there is none.
	 */
	public Date getOccurence(RecurrencePattern ptrn, Date since) {
		this.pattern = ptrn;
		if (since == null) {
			since = new Date();
		}
		Date res = null;
		// A one-time pattern whose start is not after since matches no branch, so null is
		// returned.
		if (ptrn.getType() == RecurrencePattern.ONE_TIME
			&& since.before(ptrn.getStart())) {
			res = ptrn.getStart();
		} else if (ptrn.getType() == RecurrencePattern.ALL_DAY) {
			res = getAllDaysOccurence(since);
		} else if (ptrn.getType() == RecurrencePattern.DAILY) {
			res = getDailyOccurence(since);
		} else if (ptrn.getType() == RecurrencePattern.MONTHLY) {
			res = getMonthlyOccurence(since);
		}

		return res;
	}

	private Date getMonthlyOccurence(Date since) {
		Date res = null;
		switch (pattern.getMonthlyType()) {
			case RecurrencePattern.RUN_ON_DAY:
				res = getDayOfMonthOccurence(since);
				break;
			case RecurrencePattern.RUN_ON_THE:
				res = getDayOfWeekOccurence(since, true);
				break;
			case RecurrencePattern.RUN_ON_DAY_LIST:
				res = getDayListOccurence(since);
				break;
		}
		return res;
	}

	private Date getDayListOccurence(Date since) {
		Date res = null;
		PrimitiveList days = pattern.getRepeatDayList();
		if (days == null || days.isEmpty()) {
			return res;
		}

		// cal holds the current clock time here and is compared with startTime before being moved
		// onto it.
		Calendar cal = Calendar.getInstance();
		Date startTime = getAdjustedStartTime(since);
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startTime);
		// When the adjusted start is after since, not before the current clock time and on a
		// listed day, it is returned as is.
		if (startTime.after(since)
			&& startTime.compareTo(cal.getTime()) >= 0
			&& isListedDay(days, startCal.get(Calendar.DAY_OF_MONTH))) {
			return startTime;
		}

		cal.setTime(startTime);
		Calendar temp = (Calendar) cal.clone();
		int first = ((Integer) days.get(0)).intValue();

		int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Listed days are tried in list order within startTime's month; a day past the month's
		// length stops the search, and the first day later than startTime wins. Example: start
		// time 10:00, since the 15th at 12:00, days {5, 20}: startTime is the 15th at 10:00, 5 is
		// not later, so the 20th at 10:00 is returned.
		for (Iterator it = days.iterator(); it.hasNext();) {
			int day = ((Integer) it.next()).intValue();
			if (day > max) {
				break;
			}
			temp.set(Calendar.DAY_OF_MONTH, day);

			if (temp.after(cal)) {
				res = temp.getTime();
				break;
			}
		}

		// No listed day remained this month, so the list's first entry in the following month is
		// used, keeping startTime's time of day.
		if (res == null) {
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, first);
			res = cal.getTime();
		}
		return res;
	}

	private boolean isListedDay(PrimitiveList days, int day) {
		for (Iterator it = days.iterator(); it.hasNext();) {
			if (((Integer) it.next()).intValue() == day) {
				return true;
			}
		}
		return false;
	}

	private Date getDayOfWeekOccurence(Date since, boolean followMonth) {
		Calendar cal = Calendar.getInstance();
		cal.setLenient(true);

		Date startTime = getAdjustedStartTime(since);
		cal.setTime(startTime);

		if (pattern.getWeekNumber() != RecurrencePattern.LAST) {
			rollForwardToGivenDayOfWeek(
				cal,
				pattern.getWeekNumber(),
				pattern.getDayInWeek());
		} else {
			rollBackwardToGivenDayOfWeek(cal, pattern.getDayInWeek());
		}

		Date res;
		// If the matched day is not after the adjusted start, the search restarts from day 1 of
		// the next month; the nested call passes false, so recursion stops there. Example: second
		// Monday with startTime on the 20th: the 13th is not later, so next month's second Monday
		// is computed.
		if (followMonth && startTime.compareTo(cal.getTime()) >= 0) {
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DATE, 1);
			res = getDayOfWeekOccurence(cal.getTime(), false);
		} else {
			res = cal.getTime();
		}

		return res;
	}

	private Date getDayOfMonthOccurence(Date since) {
		Date res = null;

		Calendar cal = Calendar.getInstance();
		cal.setLenient(true);

		Date startTime = getAdjustedStartTime(since);
		cal.setTime(startTime);

		int rDay = pattern.getDayInMonth();
		int dom = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Months too short for rDay are skipped; the loop ends only when a month holding day rDay
		// gives a time after startTime. Example: rDay 31 with startTime on 30 April moves on to 31
		// May.
		while (res == null) {
			if (rDay <= dom) {

				cal.set(Calendar.DAY_OF_MONTH, rDay);
				if (cal.getTime().after(startTime)) {
					res = cal.getTime();
					break;
				}
			}
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
			dom = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		return res;
	}

	private Date getDailyOccurence(Date since) {
		Date res = null;

		PrimitiveList times = pattern.getDailyStartTimeList();
		Date sd = pattern.getStart();

		if (pattern
			.getDailyStartTimeType()
			== RecurrencePattern.DAILY_START_ONE_TIME) {
			Date startTime = getAdjustedStartTime(since, sd);

			Calendar cal = Calendar.getInstance();
			cal.setLenient(true);
			cal.setTime(startTime);

			for (int i = 0; res == null && i <= 7; i++) {
				// Weekdays is a bit mask indexed by DAY_OF_WEEK - 1, Sunday 1 up to Saturday 64;
				// at most eight days are tried, so an empty mask gives null. Example: mask 10
				// (Monday, Wednesday), since Wednesday 12:00, start time 09:00: Wednesday 09:00 is
				// not after since, so next Monday 09:00 is returned.
				int today = 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1);
				if ((pattern.getWeekdays() & today) != 0
					&& cal.getTime().after(since)) { //the select .on.. day
					res = cal.getTime();
				} else {
					cal.add(Calendar.DATE, 1);
				}
			}
		} else {
			if (times == null || times.isEmpty()) {
				return res;
			}

			Date startTime =
				getAdjustedStartTime(
					since,
					DateUtil.datePlusTime(
						sd,
						(Date) times.get(0),
						false));

			Calendar cal = Calendar.getInstance();
			cal.setLenient(true);
			cal.setTime(startTime);

			for (int i = 0; res == null && i <= 7; i++) {
				int today = 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1);

				if ((pattern.getWeekdays() & today)
					!= 0) { //the select .on.. day
					// On a selected day the listed times are applied in list order and the first
					// after since is taken; otherwise the calendar moves to the next day.
					for (Iterator it = times.iterator(); it.hasNext();) {
						Date time = (Date) it.next();
						cal.setTime(
							DateUtil.datePlusTime(
								cal.getTime(),
								time,
								false));
						if (cal.getTime().after(since)) {
							res = cal.getTime();
							break;
						}
					}
				}
				if (res == null) {
					cal.add(Calendar.DATE, 1);
				}
			}
		}
		return res;
	}

	private Date getAllDaysOccurence(Date since) {
		Date res = null;

		Date end = pattern.getEnd();
		Date sd = pattern.getStart();
		PrimitiveList times = pattern.getRepeatTimeList();

		if (end.after(since)) {

			if (pattern.getRepeatType()
				== RecurrencePattern.REPEAT_EVERY) {
				int mins1 = pattern.getRepeatRangeMin();
				int mins2 = pattern.getRepeatRangeMax();
				int step = pattern.getRepeatEveryMin(); // minutes

				if (mins1 < mins2) {
					if (step > 0) {
						Calendar cal = Calendar.getInstance();
						cal.setLenient(true);
						cal.setTime(sd);
						// Once since has reached the pattern start, jump to the first step
						// boundary strictly after since. Example: start 08:00, step 15, since
						// 08:40: k = 40 / 15 = 2, plus one is 3, giving 08:45.
						if (!since.before(sd)) {
							int k =
								(int) ((since.getTime() - sd.getTime())
									/ (step * 60 * 1000));
							k++;
							cal.add(Calendar.MINUTE, k * step);
						}
						int val =
							cal.get(Calendar.MINUTE)
								+ cal.get(Calendar.HOUR_OF_DAY) * 60;
						// Times outside the window move forward in whole steps, staying on the
						// grid counted from the pattern start. Example: window 480 to 1020, step
						// 45, val 1035 (17:15): (1440 - 1035 + 480) / 45 = 19.67, rounded up to 20
						// steps or 900 minutes, giving 08:15 the next day.
						if (val < mins1) {
							cal.add(
								Calendar.MINUTE,
								(int) Math.ceil((float) (mins1 - val) / step)
									* step);
						} else if (val > mins2) {
							cal.add(
								Calendar.MINUTE,
								(int) Math.ceil(
									(float) (24 * 60 - val + mins1) / step)
									* step);
						}

						res = cal.getTime();
					}
				}

			} else if (times != null && !times.isEmpty()) {
				Calendar cal;
				// Moving since one second before the start lets a listed time equal to the start's
				// minute still count: 09:00:00 becomes 08:59:59, minute 539, so 09:00 (540) is
				// later.
				if (since.before(sd)) {
					cal = Calendar.getInstance();
					cal.setTime(sd);
					cal.add(Calendar.SECOND, -1);
					since = cal.getTime();
				}

				cal = Calendar.getInstance();
				cal.setTime(since);

				int thisTime =
					cal.get(Calendar.MINUTE)
						+ cal.get(Calendar.HOUR_OF_DAY) * 60;
				boolean nextDay = false;
				int firstTimeInThisDay = -1;
				int timeForThisIter = -1;

				Calendar timesCalendar = Calendar.getInstance();
				// Times are compared as minutes of the day in list order; the first later than
				// since's minute is taken and sets nextDay, while firstTimeInThisDay keeps the
				// first entry for the following day.
				for (Iterator it = times.iterator(); it.hasNext();) {
					Date time = (Date) it.next();
					timesCalendar.setTime(time);
					timeForThisIter =
						timesCalendar.get(Calendar.MINUTE)
							+ timesCalendar.get(Calendar.HOUR_OF_DAY) * 60;

					if (firstTimeInThisDay == -1) {
						firstTimeInThisDay = timeForThisIter;
					}

					if (thisTime < timeForThisIter) {
						nextDay = true;
						break;
					}
				}

				if (!nextDay) { //from first time next day
					timeForThisIter = firstTimeInThisDay;
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}

				cal.set(Calendar.HOUR_OF_DAY, timeForThisIter / 60);
				cal.set(Calendar.MINUTE, timeForThisIter % 60);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				res = cal.getTime();
			}
		}
		// an occurrence later than the pattern end is discarded
		if (res != null && (end.before(res))) {
			res = null;
		}

		return res;
	}

	/**
	 * Moves the calendar to the given occurrence of the day of week
	 * within its month.
	 *
	 * @param cal The calendar to alter.
	 * @param weekNum The sequential number of occurrence of day of week.
	 * @param dow The day of week.
	 */
	private void rollForwardToGivenDayOfWeek(
		Calendar cal,
		int weekNum,
		int dow) {

		// Counting starts at day 1; each matching day decrements weekNum and the calendar stops
		// where it reaches zero. For WEEKEND a matched Saturday also skips Sunday, so each weekend
		// counts once. Example: weekNum 2 for Monday in a month whose first Monday is the 6th
		// stops on the 13th.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int mad = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		while (cal.get(Calendar.DAY_OF_MONTH) < mad) {

			if (isDayOfWeekEqual(dow, cal.get(Calendar.DAY_OF_WEEK))) {
				if (--weekNum == 0) {
					break;
				} else if (
					dow
						== RecurrencePattern.WEEKEND
						&& cal.get(Calendar.DAY_OF_WEEK)
							== Calendar.SATURDAY) {
					cal.add(Calendar.DATE, 1);
				}
			}
			cal.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Moves the calendar to the last occurrence of the day of week
	 * within its month.
	 *
	 * @param cal The calendar to alter.
	 * @param dow The day of week.
	 */
	private void rollBackwardToGivenDayOfWeek(Calendar cal, int dow) {
		// From the month's last day the calendar steps back until the day matches. For WEEKEND a
		// step onto Sunday also skips to Saturday, so the result is Saturday unless the month ends
		// on a Sunday.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));

		while (cal.get(Calendar.DAY_OF_MONTH) > 1) {
			if (isDayOfWeekEqual(dow, cal.get(Calendar.DAY_OF_WEEK))) {
				break;
			}
			cal.add(Calendar.DATE, -1);
			if (dow == RecurrencePattern.WEEKEND
				&& cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				cal.add(Calendar.DATE, -1);
			}
		}
	}

	/**
	 * Calendar day constants compare directly; WEEKDAY matches Monday to Friday, WEEKEND Saturday
	 * and Sunday, DAY any day, and any other code throws IllegalArgumentException.
	 */
	private boolean isDayOfWeekEqual(int dow1, int dow) {
		switch (dow1) {
			case Calendar.SUNDAY :
			case Calendar.MONDAY :
			case Calendar.TUESDAY :
			case Calendar.WEDNESDAY :
			case Calendar.THURSDAY :
			case Calendar.FRIDAY :
			case Calendar.SATURDAY :
				return dow1 == dow;
			case RecurrencePattern.WEEKDAY :
				return dow == Calendar.MONDAY
					|| dow == Calendar.TUESDAY
					|| dow == Calendar.WEDNESDAY
					|| dow == Calendar.THURSDAY
					|| dow == Calendar.FRIDAY;
			case RecurrencePattern.WEEKEND :
				return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
			case RecurrencePattern.DAY :
				return true;
			default :
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Helper method
	 *
	 * @param since The date to start from.
	 * @param ptrnStartTime The pattern start, which supplies the time of day.
	 * @return The pattern start if since is before it, otherwise the date of
	 *  since combined with the time of the pattern start.
	 */
	private Date getAdjustedStartTime(Date since, Date ptrnStartTime) {
		Date res;
		if (since.before(ptrnStartTime)) {
			res = ptrnStartTime;
		} else {
			res =
				DateUtil.datePlusTime(
					since,
					ptrnStartTime,
					false);
		}
		return res;
	}

	private Date getAdjustedStartTime(Date startTime) {
		return getAdjustedStartTime(startTime, pattern.getStart());
	}
}
