/*
 * A calendar date with a label. Items sort, compare and hash by year, month and day only, so two
 * items with different names are equal. An item is built from a Date or parsed back from the text
 * that toString writes.
 */
package com.allelia.jscheduler.business.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * One date of a job calendar with its label. The month is zero-based as in java.util.Calendar.
 * The string form is "year,month,day,name", which createJobCalendarItem(String) reads back.
 */
public class JobCalendarItem implements Comparable, Cloneable {
	private int year;

	private int month;

	private int day;

	private String name = "";

	public JobCalendarItem() {
	}

	/**
	 * Uses the default time zone; the time of day is dropped and the name stays empty.
	 */
	public static JobCalendarItem createJobCalendarItem(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		JobCalendarItem item = new JobCalendarItem();
		item.year = c.get(Calendar.YEAR);
		item.month = c.get(Calendar.MONTH);
		item.day = c.get(Calendar.DAY_OF_MONTH);
		return item;
	}

	public static JobCalendarItem createJobCalendarItem(String str) {
		// The limit of 4 keeps any further commas inside the name, so "7,0,1,A, B" gives the name
		// "A, B". Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric
		// parts throw NumberFormatException.
		String[] parts = str.split(",", 4);
		JobCalendarItem item = new JobCalendarItem();
		item.year = Integer.parseInt(parts[0].trim());
		item.month = Integer.parseInt(parts[1].trim());
		item.day = Integer.parseInt(parts[2].trim());
		item.name = parts.length > 3 ? parts[3] : "";
		return item;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Orders by date; the name is not compared.
	 */
	public int compareTo(Object obj) {
		// An argument of another type throws ClassCastException.
		JobCalendarItem item = (JobCalendarItem) obj;
		if (year != item.year)
			return year < item.year ? -1 : 1;
		if (month != item.month)
			return month < item.month ? -1 : 1;
		if (day != item.day)
			return day < item.day ? -1 : 1;
		return 0;
	}

	public boolean equals(Object obj) {
		return obj instanceof JobCalendarItem && compareTo(obj) == 0;
	}

	public int hashCode() {
		// Uses only the compared fields, so equal items hash alike; year 1, month 0, day 1 gives
		// (12 + 0) * 31 + 1 = 373.
		return (year * 12 + month) * 31 + day;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		// A null name is written as empty text, so parsing the result back gives the name "".
		return year + "," + month + "," + day + "," + (name == null ? "" : name);
	}
}
