package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.SemaphorePtrn;

import java.util.Calendar;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * Utility class that provides method for displaying
 * business objects in textual format like tables.
 */
public class BusinessObjectUtils {

	private static Logger log = Logger.getLogger(BusinessObjectUtils.class);
	
    /**
     * Prepended to the keys for this table's texts; weekday and ordinal keys use the "Global."
     * prefix instead.
     */
    private static final String TABLE_RES_PREFIX 
    		= "PropsTableModel.";

    /**
     * Utility method that gets index of a property
     * passed as argument.
     * @param props property names to search in.
     * @param name property name which index
     * is being searched for.
     * @return index of provided property.
     */
    public static int getPropertyIndex(String[] props, String name) {

        // The first matching entry wins. A name not present, including null, throws
        // IllegalArgumentException, and a null entry in props throws NullPointerException.
        for (int i = 0; i < props.length; i++) {
            if (props[i].equals(name)) {
                return i;
            }
        }

        throw new IllegalArgumentException("Invalid property name " + name);
    }

    /**
     * By using reflection to access bean properties,
     * returns job properties data in textual format.
     * @param object object to display properties from.
     * @return properties data in a textual format.
     * It's similar to representing a table row
     * in a textual format.
     */
    public static String objToString(BusinessObject object) {

    	String className = "objToString(...) : ";
    	
        StringBuffer strBuf = new StringBuffer();
        String[] propNames = object.getPropertyNames();

        // Output looks like "7:a,b,c": the id, a colon, then the values in getPropertyNames order.
        strBuf.append(object.getId()).append(':');

        for (int i = 0; i < propNames.length; i++) {
            try {
                // A null value appends "null". A failed read is logged and appends nothing, but
                // the comma still follows, so positions stay aligned.
                strBuf.append(PropertyUtils.getProperty(object, propNames[i]));

            } catch (Exception e) {
                log.error(className, e);
            }
            if (i != propNames.length - 1) {
                strBuf.append(',');
            }
        }

        return strBuf.toString();
    }

    /**
     * By using reflection object property names,
     * returns an object array of corresponding properties.
     * @param object object to extract properties from.
     * @return an object array of corresponding properties.
     * It's similar to corresponding table row.
     */
    public static Object[] getProperties(BusinessObject object) {

    	String className = "getProperties(...) : ";
    	
        String[] propNames = object.getPropertyNames();
        // Indices match getPropertyNames. A slot whose read fails is logged and stays null, so it
        // looks the same as a null property.
        Object[] propValues = new Object[propNames.length];

        for (int i = 0; i < propNames.length; i++) {
            try {
                propValues[i] = PropertyUtils.getProperty(object, propNames[i]);

            } catch (Exception e) {
                log.error(className, e);
            }
        }

        return propValues;
    }

    /**
     * Created a string that represents recurrence pattern for
     * specified job properties.
     * @return recurrence text.
     */
    public static String patternToString(JobProperties props) {

        // The recurrence pattern is read only for schedule types 1 to 3, so the other types work
        // with a null pattern.
        RecurrencePattern rPtrn = props.getRecPattern();
        StringBuffer recBuf = new StringBuffer();

        int schType = props.getScheduleType();

        // Schedule types outside 0 to 7 give an empty string.
        switch (schType) {

        case SchedPtrn.ONE_TIME:

            // Set one time only.
            recBuf.append(Resources.get(TABLE_RES_PREFIX + "one_time_only"));
            break;

        case SchedPtrn.ALL_DAY:

            // Set "Repeat from 10:00 AM till 8:50 PM,
            // every 10 min."
            recBuf.append(Resources.get(TABLE_RES_PREFIX + "run_all_day"));
            recBuf.append(' ');
            // Repeat type 5 shows an interval with an optional time range; any other repeat type
            // lists fixed times instead.
            if (rPtrn.getRepeatType() == RecurrencePattern.REPEAT_EVERY) {
                recBuf.append(Resources.get(TABLE_RES_PREFIX + "repeat_every",
                                            new String[] {DateUtil.formatTime(rPtrn
                        .getRepeatEveryMin())}));

            	// Range bounds are minutes since midnight: 600 and 1250 show as "10:00 AM" and
            	// "08:50 PM".
            	int minFrom = rPtrn.getRepeatRangeMin();
            	int minTo = rPtrn.getRepeatRangeMax();
                
                // The range is shown unless it covers the whole day (0..1439 minutes).
                if(!(minFrom == 0 && minTo == 1439)){

                    recBuf.append(' ');
                	
                    String timeFrom = DateUtil
                		.formatTimeWithAM(rPtrn.getRepeatRangeMin());
                    String timeTo = DateUtil
                		.formatTimeWithAM(rPtrn.getRepeatRangeMax());

                    recBuf.append(Resources.get(TABLE_RES_PREFIX + "from_to",
                                                new String[] {timeFrom, timeTo}));
                }

            } else {
                recBuf.append(Resources.get(TABLE_RES_PREFIX + "repeat_at"));
                recBuf.append(' ');
                // A null time list gives an empty list text after the label.
                recBuf.append(DateUtil
                              .listToString(rPtrn.getRepeatTimeList(),
                                            DateUtil.TIME_LIST));
            }

            break;

        case SchedPtrn.DAILY:

            // Weekly schedule : set the days.
            recBuf.append(Resources.get(TABLE_RES_PREFIX + "daily"));
            recBuf.append(' ');
            // Bit i marks day i, with bit 0 for Sunday: 34 (bits 1 and 5) gives Monday, Friday.
            // Bits above 6 are ignored.
            int weekdays = rPtrn.getWeekdays();
            boolean added = false;
            int dayRep = 1;

            for (int i = 0; i < 7; i++) {
                if ((weekdays & dayRep) != 0) {

                    // Display weekday.
                    added = true;
                    switch (i) {
                    case 0:
                        recBuf.append(Resources.get("Global.Sunday"));
                        break;
                    case 1:
                        recBuf.append(Resources.get("Global.Monday"));
                        break;
                    case 2:
                        recBuf.append(Resources.get("Global.Tuesday"));
                        break;
                    case 3:
                        recBuf.append(Resources.get("Global.Wednesday"));
                        break;
                    case 4:
                        recBuf.append(Resources.get("Global.Thursday"));
                        break;
                    case 5:
                        recBuf.append(Resources.get("Global.Friday"));
                        break;
                    case 6:
                        recBuf.append(Resources.get("Global.Saturday"));
                        break;
                    }
                    recBuf.append(", ");
                }
                dayRep <<= 1;
            }
            // With no bit set, the text ends with the label and a space.
            if (added) {

                // Drop the last ", ".
                recBuf.delete(recBuf.length() - 2, recBuf.length());
            }
            break;

        case SchedPtrn.MONTHLY:

            // The types of monthly schedule.
            recBuf.append(Resources.get(TABLE_RES_PREFIX + "monthly"));
            recBuf.append(' ');

            // Monthly types outside 1 to 3 leave only the label.
            switch (rPtrn.getMonthlyType()) {

            case RecurrencePattern.RUN_ON_DAY:

                // Every "day" of every month.
                recBuf.append(Resources.get(TABLE_RES_PREFIX + "run_on_day",
                                            new String[] {Integer
                        .toString(rPtrn.getDayInMonth())}));
                break;

            case RecurrencePattern.RUN_ON_THE:

                // The number in the month.
                recBuf.append(Resources.get(TABLE_RES_PREFIX + "run_on_the"));
                recBuf.append(' ');
                // Week number 5 shows the last week. Values outside 1 to 5 append nothing, though
                // the spaces around it stay.
                switch (rPtrn.getWeekNumber()) {
                case 1:
                    recBuf.append(Resources.get("Global.first"));
                    break;
                case 2:
                    recBuf.append(Resources.get("Global.second"));
                    break;
                case 3:
                    recBuf.append(Resources.get("Global.third"));
                    break;
                case 4:
                    recBuf.append(Resources.get("Global.fourth"));
                    break;
                case RecurrencePattern.LAST:
                    recBuf.append(Resources.get("Global.last"));
                    break;
                }

                // The day of the week if type is condition.
                recBuf.append(' ');
                // Unlike the weekday bitmask, days here count from 1 for Sunday; 8 to 10 name
                // groups of days.
                switch (rPtrn.getDayInWeek()) {
                case Calendar.SUNDAY:
                    recBuf.append(Resources.get("Global.Sunday"));
                    break;
                case Calendar.MONDAY:
                    recBuf.append(Resources.get("Global.Monday"));
                    break;
                case Calendar.TUESDAY:
                    recBuf.append(Resources.get("Global.Tuesday"));
                    break;
                case Calendar.WEDNESDAY:
                    recBuf.append(Resources.get("Global.Wednesday"));
                    break;
                case Calendar.THURSDAY:
                    recBuf.append(Resources.get("Global.Thursday"));
                    break;
                case Calendar.FRIDAY:
                    recBuf.append(Resources.get("Global.Friday"));
                    break;
                case Calendar.SATURDAY:
                    recBuf.append(Resources.get("Global.Saturday"));
                    break;
                case RecurrencePattern.WEEKDAY:
                    recBuf.append(Resources.get("Global.Weekday"));
                    break;
                case RecurrencePattern.WEEKEND:
                    recBuf.append(Resources.get("Global.Weekend"));
                    break;
                case RecurrencePattern.DAY:
                    recBuf.append(Resources.get("Global.Day"));
                    break;
                }
                break;

            case RecurrencePattern.RUN_ON_DAY_LIST:

                // Multiple days of the month.
                recBuf.append(Resources
                              .get(TABLE_RES_PREFIX + "run_on_day_list",
                                   new String[] {DateUtil.listToString(rPtrn
                        .getRepeatDayList(), DateUtil.INTEGER_LIST)}));
                break;
            }
            break;

        case SchedPtrn.SEMAPHORE:
        	
        	// When the semaphore file exists.
        	recBuf.append(Resources.get(TABLE_RES_PREFIX + "when_file_exists"));
        	break;

        case SchedPtrn.EMAIL:
        	
        	// When email recognized with subject like.
        	String sub = props.getEmailPattern().getSubject();
        	recBuf.append(Resources.get(TABLE_RES_PREFIX + "when_email",
        				new String[] { sub }));
        	break;

        case SchedPtrn.STARTUP:
        	
        	// At JScheduler startup already running.
        	recBuf.append(Resources.get(TABLE_RES_PREFIX + "on_startup"));
        	break;

        case SchedPtrn.NO_SCHEDULE:
        	
        	// No date and time specified.
        	recBuf.append(Resources.get(TABLE_RES_PREFIX + "no_schedule"));
        	break;
        }

        return recBuf.toString();
    }

    /**
     * For the given trigger pattern it returns
     * a text that represents it depending on
     * a semaphore actions selected.
     * @return semaphore action as a text.
     */
    public static String semRuleToString(SemaphorePtrn triggerPtrn) {

        // Actions outside 0 to 8 return null.
        String text = null;
        int action = triggerPtrn.getSemFilesAction();

        switch(action) {
        case SemaphorePtrn.SEM_FILE_DO_NOTHING:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_do_nothing");
            break;
        case SemaphorePtrn.SEM_FILE_DELETE_BEFORE:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_delete_before");
            break;
        case SemaphorePtrn.SEM_FILE_DELETE_AFTER:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_delete_after");
            break;
        case SemaphorePtrn.SEM_FILE_MOVE_BEFORE:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_move_before",
        			triggerPtrn.getMoveDir());
            break;
        case SemaphorePtrn.SEM_FILE_MOVE_AFTER:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_move_after",
        			triggerPtrn.getMoveDir());
            break;
        case SemaphorePtrn.SEM_FILE_RENAME_BEFORE:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_rename_before",
        			triggerPtrn.getRenameSuffix());
            break;
        case SemaphorePtrn.SEM_FILE_RENAME_AFTER:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_rename_after",
        			triggerPtrn.getRenameSuffix());
            break;
        case SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_move_rename_before",
        			triggerPtrn.getMoveDir(), triggerPtrn.getRenameSuffix());
            break;
        case SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER:
        	text = Resources.get(TABLE_RES_PREFIX + "sem_file_move_rename_after",
        			triggerPtrn.getMoveDir(), triggerPtrn.getRenameSuffix());
            break;
        }
        
        return text;
    }
}
