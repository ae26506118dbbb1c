package com.allelia.jscheduler.common;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Schedule settings: type, start and end dates, daily repeat rules, a weekday bit mask, and
 * monthly rules selected by monthlyType.
 */
public class RecurrencePattern implements SchedPtrn {
	private static Logger log = Logger.getLogger(RecurrencePattern.class);

	/**
	 * Values for repeatType. The typed constructor sets REPEAT_EVERY by default.
	 */
	public static final int REPEAT_EVERY = 5;

	public static final int REPEAT_AT = 6;

	// //////////////////////////////////////////////////////////////////////////
	// Monthly type. Possible values for monthlyType
	// //////////////////////////////////////////////////////////////////////////

	/** Monthly type : run job on day N of month ("day", "of month") */
	public static final int RUN_ON_DAY = 1;

	/**
	 * Monthly type : run job on Nth day-of-week of month ("the", "months",
	 * "day-of-week")
	 */
	public static final int RUN_ON_THE = 2;

	/** Monthly type : run job on a list of days 1,2,3,... */
	public static final int RUN_ON_DAY_LIST = 3;

	// //////////////////////////////////////////////////////////////////////////
	// definitions used by above
	// //////////////////////////////////////////////////////////////////////////

	public static final int LAST = 5;

	/**
	 * Values 8 to 10 lie above Calendar.SATURDAY (7), so they never equal a Calendar day-of-week
	 * value.
	 */
	public static final int WEEKDAY = 8;

	public static final int WEEKEND = 9;

	public static final int DAY = 10;

	public static final long DEFAULT_END_DATE;

	static {
		// Midnight on 1 January 3000 in the JVM's default time zone, so the millisecond value
		// differs between zones. clear() zeroes the time fields first; without it, the current
		// hour, minute and second would carry over. MONTH 0 is January.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, 3000);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DATE, 1);
		DEFAULT_END_DATE = c.getTime().getTime();
	}
	
	/**
	 * Values for dailyStartTimeType.
	 */
	public static final int DAILY_START_ONE_TIME = 1;
	
	public static final int DAILY_START_MULTIPLE_TIMES = 2;

	private int type;

	private Date start;

	private Date end;

	private int repeatType;

	private int repeatEveryMin;

	/**
	 * Measured in minutes after midnight, so 23:59 is 23 * 60 + 59 = 1439.
	 */
	private int repeatRangeMin; // 00:00 - 23:59

	private int repeatRangeMax; // 00:00 - 23:59

	private PrimitiveList repeatTimeList; // 00:00 - 23:59

	private PrimitiveList repeatDayList; // days of month: 1-31

	/**
	 * Bit mask built by encodeWeekDays, from bit 0 for Sunday to bit 6 for Saturday.
	 */
	private int weekdays;
	
	private int dailyStartTimeType;
	
	private PrimitiveList dailyStartTimeList;
	
	private boolean skipOnHolidays;

	private int monthlyType; // RUN_ON_DAY, RUN_ON_THE or RUN_ON_DAY_LIST

	private int dayInMonth; // 1..31 or LAST

	private int dayInWeek; // SUNDAY .. SATURDAY

	private int weekNumber; // 1..5 or LAST

	private boolean shiftForHolidays;

	/*
	 * --------------------------------------------------------------------
	 * constructors, getters/setters
	 * --------------------------------------------------------------------
	 */

	public static int encodeWeekDays(boolean sunday, boolean monday,
			boolean tuesday, boolean wednesday, boolean thursday,
			boolean friday, boolean saturday) {
		// Sunday is bit 0 (1), up to Saturday at bit 6 (64). Monday to Friday gives 2+4+8+16+32 =
		// 62, i.e. 0x3e, and all seven days give 127.
		return 0 | (sunday ? 1 : 0) | (monday ? 2 : 0) | (tuesday ? 4 : 0)
				| (wednesday ? 8 : 0) | (thursday ? 16 : 0) | (friday ? 32 : 0)
				| (saturday ? 64 : 0);
	}

	/**
	 * Sets only type and start. end, the lists and every other field keep Java defaults (null, 0,
	 * false), so repeatType is neither REPEAT_EVERY nor REPEAT_AT.
	 */
	public RecurrencePattern() {
		type = ONE_TIME;
		start = new Date();
	}

	public RecurrencePattern(int type) {
		// Accepts only types 0 to 3; any other value throws IllegalArgumentException.
		if (type != ONE_TIME && type != ALL_DAY && type != DAILY && type != MONTHLY) {
			throw new IllegalArgumentException();
		}
		this.type = type;
		start = new Date();
		// The end defaults to DEFAULT_END_DATE, 1 January 3000.
		end = new Date(DEFAULT_END_DATE);

		repeatType = REPEAT_EVERY;
		// Repeats every 60 minutes across the whole day, from minute 0 to minute 1439.
		repeatEveryMin = 60;
		repeatRangeMin = 0;
		repeatRangeMax = 23 * 60 + 59;
		repeatTimeList = null;
		weekdays = 0x3e; // Mon,Tue,Wed,Thu,Fri
		skipOnHolidays = false;
		dailyStartTimeType = DAILY_START_ONE_TIME;
		dailyStartTimeList = null;

		// dayInWeek, weekNumber and shiftForHolidays are not assigned here, so they stay 0 or
		// false.
		dayInMonth = 1;
		monthlyType = RUN_ON_DAY;
		repeatDayList = null;
	}

	/**
	 * Copies rp field by field. start and end are the same Date objects as in rp, so changing one
	 * in place changes both patterns. The three lists are cloned, which copies the list but shares
	 * its elements.
	 */
	public RecurrencePattern(RecurrencePattern rp) {
		type = rp.type;
		start = rp.start;
		end = rp.end;
		repeatType = rp.repeatType;
		repeatEveryMin = rp.repeatEveryMin;
		repeatRangeMin = rp.repeatRangeMin;
		repeatRangeMax = rp.repeatRangeMax;
		repeatTimeList = rp.repeatTimeList == null ? null
				: (PrimitiveList) rp.repeatTimeList.clone();
		repeatDayList = rp.repeatDayList == null ? null
				: (PrimitiveList) rp.repeatDayList.clone();

		weekdays = rp.weekdays;
		skipOnHolidays = rp.skipOnHolidays;
		monthlyType = rp.monthlyType;
		dayInMonth = rp.dayInMonth;
		dayInWeek = rp.dayInWeek;
		weekNumber = rp.weekNumber;
		shiftForHolidays = rp.shiftForHolidays;
		dailyStartTimeType = rp.dailyStartTimeType;
		dailyStartTimeList = rp.dailyStartTimeList == null ? null
				: (PrimitiveList) rp.dailyStartTimeList.clone();
	}


	/**
	 * @return Returns the monthlyType.
	 */
	public int getMonthlyType() {
		return monthlyType;
	}

	/**
	 * @param monthlyType The monthlyType to set.
	 */
	public void setMonthlyType(int monthlyType) {
		this.monthlyType = monthlyType;
	}

	/**
	 * @return Returns the dayInMonth.
	 */
	public int getDayInMonth() {
		return dayInMonth;
	}

	/**
	 * @param dayInMonth The dayInMonth to set.
	 */
	public void setDayInMonth(int dayInMonth) {
		this.dayInMonth = dayInMonth;
	}

	/**
	 * @return Returns the dayInWeek.
	 */
	public int getDayInWeek() {
		return dayInWeek;
	}

	/**
	 * @return Returns the weekNumber.
	 */
	public int getWeekNumber() {
		return weekNumber;
	}

	/**
	 * @param dayInWeek The dayInWeek to set.
	 */
	public void setDayInWeek(int dayInWeek) {
		this.dayInWeek = dayInWeek;
	}

	/**
	 * @param weekNumber The weekNumber to set.
	 */
	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

	/**
	 * @return Returns the end.
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end The end to set.
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return Returns the repeatEveryMin.
	 */
	public int getRepeatEveryMin() {
		return repeatEveryMin;
	}

	/**
	 * @param repeatEveryMin The repeatEveryMin to set.
	 */
	public void setRepeatEveryMin(int repeatEveryMin) {
		this.repeatEveryMin = repeatEveryMin;
	}

	/**
	 * @return Returns the repeatRangeMax.
	 */
	public int getRepeatRangeMax() {
		return repeatRangeMax;
	}

	/**
	 * @param repeatRangeMax The repeatRangeMax to set.
	 */
	public void setRepeatRangeMax(int repeatRangeMax) {
		this.repeatRangeMax = repeatRangeMax;
	}

	/**
	 * @return Returns the repeatRangeMin.
	 */
	public int getRepeatRangeMin() {
		return repeatRangeMin;
	}

	/**
	 * @param repeatRangeMin The repeatRangeMin to set.
	 */
	public void setRepeatRangeMin(int repeatRangeMin) {
		this.repeatRangeMin = repeatRangeMin;
	}

	/**
	 * @return Returns the repeatType.
	 */
	public int getRepeatType() {
		return repeatType;
	}

	/**
	 * @param repeatType The repeatType to set.
	 */
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	/**
	 * @return Returns the shiftForHolidays.
	 */
	public boolean isShiftForHolidays() {
		return shiftForHolidays;
	}

	/**
	 * @param shiftForHolidays
	 *            The shiftForHolidays to set.
	 */
	public void setShiftForHolidays(boolean shiftForHolidays) {
		this.shiftForHolidays = shiftForHolidays;
	}

	/**
	 * @return Returns the skipOnHolidays.
	 */
	public boolean isSkipOnHolidays() {
		return skipOnHolidays;
	}

	/**
	 * @param skipOnHolidays
	 *            The skipOnHolidays to set.
	 */
	public void setSkipOnHolidays(boolean skipOnHolidays) {
		this.skipOnHolidays = skipOnHolidays;
	}

	/**
	 * @return Returns the start.
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * @param start
	 *            The start to set.
	 */
	public void setStart(Date start) {
		this.start = start;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return Returns the weekdays.
	 */
	public int getWeekdays() {
		return weekdays;
	}

	/**
	 * @param weekdays The weekdays to set.
	 */
	public void setWeekdays(int weekdays) {
		this.weekdays = weekdays;
	}

	/**
	 * @return Returns the repeatTimeList.
	 */
	public PrimitiveList getRepeatTimeList() {
		return repeatTimeList;
	}

	/**
	 * @param repeatTimeList The repeatTimeList to set.
	 */
	public void setRepeatTimeList(PrimitiveList repeatTimeList) {
		// Sorts the caller's list in place and keeps that same list. The elements must be mutually
		// comparable or the sort throws ClassCastException. A null is stored as is.
		if (repeatTimeList != null) {
			Collections.sort(repeatTimeList);
		}
		this.repeatTimeList = repeatTimeList;
	}

	public PrimitiveList getRepeatDayList() {
		return repeatDayList;
	}

	public void setRepeatDayList(PrimitiveList repeatDayList) {
		// Same rule as setRepeatTimeList: the list is sorted in place and kept by reference.
		if (repeatDayList != null) {
			Collections.sort(repeatDayList);
		}
		this.repeatDayList = repeatDayList;
	}

	/**
	 * @return Returns the dailyStartTimeType.
	 */
	public int getDailyStartTimeType() {
		return dailyStartTimeType;
	}

	/**
	 * @param dailyStartTimeType The dailyStartTimeType to set.
	 */
	public void setDailyStartTimeType(int dailyStartTimeType) {
		this.dailyStartTimeType = dailyStartTimeType;
	}

	/**
	 * @return Returns the dailyStartTimeList.
	 */
	public PrimitiveList getDailyStartTimeList() {
		return dailyStartTimeList;
	}

	/**
	 * @param dailyStartTimeList The dailyStartTimeList to set.
	 */
	public void setDailyStartTimeList(PrimitiveList dailyStartTimeList) {
		// Same rule as setRepeatTimeList: the list is sorted in place and kept by reference.
		if (dailyStartTimeList != null) {
			Collections.sort(dailyStartTimeList);
		}
		this.dailyStartTimeList = dailyStartTimeList;
	}

}
