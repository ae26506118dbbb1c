package com.allelia.jscheduler.common.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Date utilities.
 */
public class DateUtil {

	private static final String RES_PREFIX = "Time.";
	
    /**
     * All formats below are shared static instances. The getters return them directly, so a caller
     * that changes a pattern or time zone changes it for every other caller.
     */
    private static SimpleDateFormat dateTimeUsual
            = new SimpleDateFormat("d-MMM-yyyy hh:mm:ss aaa");

    private static SimpleDateFormat dateTimeWithoutAm
            = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
    
    private static SimpleDateFormat dateTimeWithoutSeconds
            = new SimpleDateFormat("d-MMM-yyyy hh:mm aaa");

    private static SimpleDateFormat dateTime
            = new SimpleDateFormat("d MMM hh:mm");

    /**
     * Fourteen digits, largest unit first and 24-hour, so suffixes sort in time order as plain
     * text. formatTimeFromFileSuffix parses the same pattern back.
     */
    private static SimpleDateFormat dateTimeAsFileSuffix
    		= new SimpleDateFormat("yyyyMMddHHmmss");

    private static SimpleDateFormat dateTimeTextualWithoutSeconds
            = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm aaa");

    private static SimpleDateFormat dateTextual
            = new SimpleDateFormat("EEEE, MMMM d, yyyy");

    /**
     * The locale's short date pattern, widened to a four-digit year by makeFourDigitYear.
     */
    private static SimpleDateFormat dateUsual
            = makeFourDigitYear((SimpleDateFormat)DateFormat
                                 .getDateInstance(DateFormat.SHORT));

    private static SimpleDateFormat calendarFormat = new SimpleDateFormat("dd/MM/yyyy");

    private static SimpleDateFormat timeUsual
             = new SimpleDateFormat("hh:mm:ss aaa");

    private static SimpleDateFormat timeWithoutSeconds
             = new SimpleDateFormat("hh:mm aaa");

    /**
     * Also used by parseTime and by listToString for TIME_LIST, so listed times parse back with
     * parseTime.
     */
    private static SimpleDateFormat time24hours
             = new SimpleDateFormat("HH:mm");

    private static SimpleDateFormat dateTimeWithWeekday
             = new SimpleDateFormat("EEEE, d-MMM-yyyy hh:mm aaa");

    private static SimpleDateFormat weekday
             = new SimpleDateFormat("EEEE");

    private static SimpleDateFormat webDateFormat
            = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
    
    private static SimpleDateFormat webDateFormatWithoutSeconds
            = new SimpleDateFormat("d-MMM-yyyy HH:mm");

    private static SimpleDateFormat dateWithWeekday
            = new SimpleDateFormat("EEEE, d-MMM-yyyy");

    private static DecimalFormat twoDigits = new DecimalFormat("00");

    private static SimpleDateFormat webTimeFormat
            = new SimpleDateFormat("HH:mm:ss");
    
    private static SimpleDateFormat webDateFormatWithoutTime
            = new SimpleDateFormat("d-MMM-yyyy");
    
    private static SimpleDateFormat webTimeFormatWithoutSeconds
    		= new SimpleDateFormat("HH:mm");

    private static SimpleDateFormat dateFormatWithYear
    		= new SimpleDateFormat("MMMM dd, yyyy");

    private static SimpleDateFormat reportDateFormat
    		= new SimpleDateFormat("dd-MMMM-yyyy");
    
    private static SimpleDateFormat reportMonthFormat
		= new SimpleDateFormat("MMMM");
    
    /**
     * The newline puts the weekday on a second line.
     */
    private static SimpleDateFormat dateFormatWithDOW
    		= new SimpleDateFormat("MMMM d, yyyy\nEEEE");

    public static SimpleDateFormat getDateWithWeekday() {
        return dateWithWeekday;
    }

    public static SimpleDateFormat getDateTimeWithWeekday() {
        return dateTimeWithWeekday;
    }

    public static SimpleDateFormat getDateTimeFormatUsual() {
        return dateTimeUsual;
    }

    public static SimpleDateFormat getDateTimeFormatWithoutSeconds() {
        return dateTimeWithoutSeconds;
    }

    public static SimpleDateFormat getDateTimeFormatTextualWithoutSeconds() {
        return dateTimeTextualWithoutSeconds;
    }

    public static SimpleDateFormat getDateFormatUsual() {
        return dateUsual;
    }

    public static SimpleDateFormat getTimeFormatUsual() {
        return timeUsual;
    }

    public static SimpleDateFormat getTimeWithoutSeconds() {
        return timeWithoutSeconds;
    }

    public static SimpleDateFormat getTime24Hours() {
        return time24hours;
    }

    public static SimpleDateFormat getWebTimeFormat() {
		return webTimeFormat;
	}

    public static SimpleDateFormat getWebDateFormat() {
		return webDateFormat;
	}
    
    public static SimpleDateFormat getWebDateFormatWithoutSeconds() {
		return webDateFormatWithoutSeconds;
	}
    
    public static SimpleDateFormat getWebDateFormatWithoutTime() {
		return webDateFormatWithoutTime;
	}

    public static SimpleDateFormat getWebTimeFormatWithoutSeconds() {
		return webTimeFormatWithoutSeconds;
	}

    public static SimpleDateFormat getDateFormatWithYear() {
		return dateFormatWithYear;
	}

    public static SimpleDateFormat getDateTimeWithoutAm() {
		return dateTimeWithoutAm;
	}

    public static SimpleDateFormat getDateTextual() {
    	return dateTextual;
    }

    public static SimpleDateFormat getCalendarFormat() {
    	return calendarFormat;
    }

    public static SimpleDateFormat getReportDateFormat() {
    	return reportDateFormat;
    }

    public static DateFormat getDateTime() {
    	return dateTime;
    }

    public static SimpleDateFormat getWeekday() {
    	return weekday;
    }

    public static SimpleDateFormat dateFormatWithWeekday() {
    	return dateFormatWithDOW;
    }
    
    public static String formatTimeAsFileSuffix() {
    	
        // A calendar that represents current time.
        Calendar dateTime = Calendar.getInstance();
        
        // Uses the default time zone.
        return dateTimeAsFileSuffix.format(dateTime.getTime());
    }

    public static Date formatTimeFromFileSuffix(String str) throws ParseException {
    	
        return dateTimeAsFileSuffix.parse(str);
    }

    /**
     * Formats the job count down meter string.
     * The time is represented as "DDD HH:MM:SS"
     * where DDD - Days, HH - hours, MM - minutes,
     * SS - seconds.
     * @param diff difference in milliseconds 
     * between the current clock time and
     * next jobs schedule.
     * @return formatted string "DDD HH:MM:SS"
     */
    public static String formatCountDown(long diff) {
    	
    	// GMT makes the millisecond count read as elapsed time from the epoch with no zone shift,
    	// so each calendar field is one part of the duration.
    	Calendar countDown = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	StringBuffer cdm = new StringBuffer(1);
    	countDown.setTimeInMillis(diff);
        
        // Any diff of 365 days or more lands in the next year, so y becomes 1 or more.
        int y = countDown.get(Calendar.YEAR) - 1970;
        
        if(y > 0) {
        	
        	cdm.append(Resources.get(RES_PREFIX + "more_than_one_year"));		// more then one year
        	
        }else {
            
            // Day of year starts at 1, so 1 Jan means zero days.
            int days = countDown.get(Calendar.DAY_OF_YEAR) - 1;
            
            // With zero days no day count is shown: 3723000 ms gives "01:02:03".
            if(days > 0) {
            	
            	cdm.append(days);
            	if(days < 100)
            		cdm.append(' ');
            }

            // From 100 days on only the day count is kept, e.g. "150". Below that, 90061000 ms
            // gives "1 01:01:01".
            if(days < 100) {
            	
            	cdm.append(twoDigits.format(countDown.get(Calendar.HOUR_OF_DAY)))
            	.append(':')
            	.append(twoDigits.format(countDown.get(Calendar.MINUTE)))
            	.append(':')
            	.append(twoDigits.format(countDown.get(Calendar.SECOND)));
            }
        }
        
    	return cdm.toString();
    }
    
    /**
     * Takes a date and time and merges it into a single
     * date representing both date and time.
     * @param date date source value.
     * @param time time source value
     * @param zeroMills if true sets seconds and milliseconds to 0.
     * @return single time object that represents
     * both time and date.
     */
    public static Date datePlusTime(Date date, Date time, boolean zeroMills) {
        
        Calendar dateWithTime = Calendar.getInstance();
        dateWithTime.setTime(date);

        Calendar lTime = Calendar.getInstance();
        lTime.setTime(time);
        
        dateWithTime.set(Calendar.HOUR, lTime.get(Calendar.HOUR));
        dateWithTime.set(Calendar.MINUTE, lTime.get(Calendar.MINUTE));
        dateWithTime.set(Calendar.SECOND, 
        		zeroMills ? 0 : lTime.get(Calendar.SECOND));
        dateWithTime.set(Calendar.MILLISECOND, 
        		zeroMills ? 0 : lTime.get(Calendar.MILLISECOND));
        // Set after HOUR, so the calendar resolves the hour from HOUR and AM_PM instead of the
        // HOUR_OF_DAY carried over from date.
        dateWithTime.set(Calendar.AM_PM, lTime.get(Calendar.AM_PM));
        
        return dateWithTime.getTime();
    }

    /**
     * @param tHours hours.
     * @param tMinutes minutes.
     * @return a date, but related only to time.
     */
    public static Date timeAsDate(int tHours, int tMinutes) {
        Calendar time = Calendar.getInstance();

        // Date is not important.
        time.clear();
        // After clear() the date part is the epoch day in the default zone; (14, 5) gives 14:05 on
        // that day. The lenient calendar rolls larger values over into later days.
        time.set(Calendar.HOUR_OF_DAY, tHours);
        time.set(Calendar.MINUTE, tMinutes);
        
        return time.getTime();
    }
    
    /**
     * Parses time value from input time string.
     * @param time source time string.
     * @return parsed time value represented by date.
     * @throws ParseException if text stored in time field
     * cannot be parsed.
     */
    public static Date parseTime(String time) throws ParseException {

            // Expects 24-hour "HH:mm", e.g. "14:05"; the date part is the epoch day.
            return time24hours.parse(time);
    }
    
    /**
     * Converts a month name to a month number.
     * @param month to be converted in a month number.
     * @return month number.
     * @throws ParseException if month name is
     * unknown.
     */
	public static int monthNameToInt(String month) throws ParseException {
		
    	// Names come from reportMonthFormat in the default locale and are matched ignoring case.
    	// An unknown name throws ParseException at offset 0.
    	String[] months = new String[12];
    	
    	months[0] = reportMonthFormat.format(new Date(2000, 1, 1));
    	months[1] = reportMonthFormat.format(new Date(2000, 2, 1));
    	months[2] = reportMonthFormat.format(new Date(2000, 3, 1));
    	months[3] = reportMonthFormat.format(new Date(2000, 4, 1));
    	months[4] = reportMonthFormat.format(new Date(2000, 5, 1));
    	months[5] = reportMonthFormat.format(new Date(2000, 6, 1));
    	months[6] = reportMonthFormat.format(new Date(2000, 7, 1));
    	months[7] = reportMonthFormat.format(new Date(2000, 8, 1));
    	months[8] = reportMonthFormat.format(new Date(2000, 9, 1));
    	months[9] = reportMonthFormat.format(new Date(2000, 10, 1));
    	months[10] = reportMonthFormat.format(new Date(2000, 11, 1));
    	months[11] = reportMonthFormat.format(new Date(2000, 12, 1));
	
    	for (int i = 0; i < months.length; i++) {
			
    		if(month.equalsIgnoreCase(months[i]))
    			return (i + 1) % 12 + 1;
		}
    	
    	throw new ParseException("Unknown month name \"" + month + "\"", 0);
	}

    /**
     * Parses a date value from input date string.
     * Format dd-MMMM-yyyy.
     * @param date source date string.
     * @return parsed value represented by date.
     * @throws ParseException if the text
     * cannot be parsed or has wrong format.
     */
    public static Date parseReportDate(String date) throws ParseException {

    	// Format is dd-MMMM-yyyy
    	String dayString;
    	String monthString;
    	String yearString;
    	// Exactly three parts are required. A non-numeric day or year throws NumberFormatException
    	// from parseInt rather than ParseException.
    	String[] dateParts = date.split("-");
    	
    	if(dateParts.length == 3) {
    		
    		dayString = dateParts[0];
    		monthString = dateParts[1];
    		yearString = dateParts[2];
    		
    	}else {
    		throw new ParseException("Unparsable date format \"" + date + "\""
    				, 0);
    	}
    	
        return new Date(Integer.parseInt(yearString) - 1900, 
        		monthNameToInt(monthString) - 1, Integer.parseInt(dayString));
    }
    
    /**
     * Formats minutes since midnight as two-digit
     * hours and minutes, e.g. 390 as 06:30.
     * @param timeInMinutes minutes since midnight.
     * @return formatted time string.
     */
    public static String formatTime(int timeInMinutes) {
    	
        // Recurring time is formatted out of 2 digit hours and minutes.
    	StringBuffer timeStr = new StringBuffer(5);
        // Hours do not wrap at a day: 1439 gives "23:59", 1500 gives "25:00".
        timeStr.append(twoDigits.format(timeInMinutes / 60))
        	.append(':')
        	.append(twoDigits.format(timeInMinutes % 60));
        return timeStr.toString();
    }

    /**
     * Formats time in 12 hours with AM or PM.
     * @param timeInMinutes time in minutes after midnight.
     * @return formatted time with AM or PM.
     */
    public static String formatTimeWithAM(int timeInMinutes) {
        
    	// Starts from the current date and time and replaces only hour and minute, which is all
    	// the "hh:mm aaa" pattern shows.
    	Calendar time = Calendar.getInstance();

        // For example, 1250 gives "08:50 PM", with the locale's AM/PM marker.
        time.set(Calendar.HOUR_OF_DAY, timeInMinutes / 60);
        time.set(Calendar.MINUTE, timeInMinutes % 60);
        
        return timeWithoutSeconds.format(time.getTime());
    }

    /**
     * Formats the value as two-digit parts divided by 60,
     * e.g. 390 as 06:30.
     * @param timeInMinutes value to format.
     * @return formatted string.
     */
    public static String formatTimeSeconds(int timeInMinutes) {
    	
        // Timeout is formatted out of 2 digit parts.
    	StringBuffer timeStr = new StringBuffer(5);
        // Same split as formatTime: 90 gives "01:30".
        timeStr.append(twoDigits.format(timeInMinutes / 60))
        	.append(':')
        	.append(twoDigits.format(timeInMinutes % 60));
        return timeStr.toString();    	
    }
    
    /**
     * Returns localized date format string by default.
     * @return localized date format string.
     */
    public static String localDateFormat() {
    	SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
    	
    	// Localized pattern letters follow the locale, so the result can differ from toPattern().
    	return sdf.toLocalizedPattern();
    }

    /**
     * Converts a list to string like [a, b, c]
     * removing square brackets.
     * @param list list to convert to string.
     * @param objectType TIME_LIST or INTEGER_LIST.
     * @return list to string without brackets.
     */
    public static String listToString(List list, int objectType) {
    	
    	if(list == null)
    		return "";
    	
        // Items are joined with ", " only between them, so an empty list gives "".
        Iterator each = list.iterator();
        StringBuffer listString = new StringBuffer();
        while (each.hasNext()) {
            
        	switch (objectType) {
			case TIME_LIST:
			  
                // Time list need to be converted.
                listString.append(getTime24Hours().format(each.next()));
				break;
			case INTEGER_LIST:
                listString.append(each.next());
				break;
			default:
				break;
			}
            
            if (each.hasNext()) {
            	listString.append(", ");
            }
        } // while (each.hasNext()) {

        return listString.toString();
    }

    // Forbid construction.
	private DateUtil() {
	}

    /**
     * Forces a four-digit year in the pattern
     * of the given format.
     */
    private static SimpleDateFormat makeFourDigitYear(SimpleDateFormat sdf) {
        // The given instance is modified and returned, not a copy.
        SimpleDateFormat wrkSdf = sdf;

        String format = wrkSdf.toPattern();
        // Only the first "yy" is widened, and only when no "yyyy" exists: "M/d/yy" becomes
        // "M/d/yyyy".
        if (format.indexOf("yyyy") == -1) {
            format = format.replaceFirst("yy", "yyyy");
        }
        wrkSdf.applyPattern(format);
        return wrkSdf;
    }
    
    // Both values represent a list.
    // Type of data need to be selected
    // before formatting list of not
    // string type.
    public static final int TIME_LIST = 1;
    public static final int INTEGER_LIST = 2;
}
