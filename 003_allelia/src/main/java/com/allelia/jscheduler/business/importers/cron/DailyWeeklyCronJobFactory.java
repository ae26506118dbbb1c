/*
 * Converts crontab lines whose day-of-month and month fields are both "*", or the @weekly,
 * @hourly, @daily and @midnight shortcuts, into daily-type jobs limited to a set of weekdays. The
 * constructor passes the base class a case-insensitive pattern and no second pattern. fillJob
 * receives the match and copies the command text first. It then turns the minute, hour and weekday
 * fields into value sets. One minute with one hour gives a single start time, and any other
 * combination gives a list of start times.
 */
package com.allelia.jscheduler.business.importers.cron;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.DateUtil;

import java.util.Date;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

final class DailyWeeklyCronJobFactory extends CronJobFactory {

    private static Logger log = Logger.getLogger(DailyWeeklyCronJobFactory.class);

    /**
     * Capturing-group indexes in the constructor's pattern. Groups 1 to 3 are set only for the
     * five-field form, and groups 4 to 6 only for their shortcut. Group 7 is set on every
     * successful match.
     */
    private static final int MINUTES_GROUP = 1;
    private static final int HOURS_GROUP = 2;
    private static final int WEEK_DAYS_GROUP = 3;
    private static final int WEEKLY_GROUP = 4;
    private static final int HOURLY_GROUP =5;
    private static final int DAYLY_GROUP = 6;
    private static final int COMMAND_GROUP = 7;

    DailyWeeklyCronJobFactory() {
        super(Pattern.compile(
                "\\s*" + // Optional whitespace
                "-?" + // Optional leading dash
                "\\s*" + // Optional whitespace
                "(?:" + // Minute and hour, of groups of crontab entry fields
                "([0-9,\\-\\*/]+)" + // minute, group 1
                "\\s+" + // separating whitespace
                "([0-9,\\-\\*/]+)" + // hour, group 2
                "\\s+" + // separating whitespace
                "\\*\\s+\\*" + // Don't care about month of year or day of month, but only week days are handled
                "\\s+" + // separating whitespace
                "(\\*|[0-9,\\-\\*/]+|sun|mon|tue|wed|thu|fri|sat)" + // week days, group 3
                "|(@weekly)" + // alternative: runs every Sunday at 00:00, group 4
                "|(@hourly)" + // alternative: runs every hour, group 5
                "|(@daily|@midnight)" + // alternative: runs every day at 00:00 group 6
                ")" +
                "\\s+" + // separating whitespace
                "(.+)" // command to execute, group 7
                , Pattern.CASE_INSENSITIVE), null);
    }

    @Override
    protected void fillJob(JobProperties job, Matcher matcher) throws CrontabParsingException {
        // The command is stored before the schedule, so if fillSchedule throws, the job already
        // carries its text.
        fillCommand(job, matcher);
        fillSchedule(job, matcher);
    }

    private void fillCommand(JobProperties job, Matcher matcher) {
        // Group 7 is ".+", so a match yields non-empty text; the null fallback keeps the job text
        // non-null regardless.
        String command = matcher.group(COMMAND_GROUP);
        if (command==null)
            command = "";

        job.setText(command);
    }

    /**
     * Every entry handled here becomes a DAILY schedule. The cron fields decide only the start
     * times and the weekday flags.
     */
    private void fillSchedule(JobProperties job, Matcher matcher) throws CrontabParsingException {
        // daily schedule
        job.setScheduleType(SchedPtrn.DAILY);

        RecurrencePattern accessor = job.getRecPattern();
        accessor.setType(RecurrencePattern.DAILY);

        SortedSet minutes, hours, weeks;
        // The shortcuts are rewritten as explicit field values. @weekly means minute 0, hour 0,
        // Sunday. @hourly means minute 0 of every hour on weekdays 0-6. @daily and @midnight mean
        // 00:00 on weekdays 0-6.
        if (matcher.group(WEEKLY_GROUP)!=null) {
            minutes = CronField.MINUTES.getMatchingValues("0");
            hours = CronField.HOURS.getMatchingValues("0");
            weeks = CronField.DAY_OF_WEEK.getMatchingValues("sun");
        } else if (matcher.group(HOURLY_GROUP)!=null) {
            minutes = CronField.MINUTES.getMatchingValues("0");
            hours = CronField.HOURS.getMatchingValues("*");
            weeks = CronField.DAY_OF_WEEK.getMatchingValues("0-6");
        } else if (matcher.group(DAYLY_GROUP)!=null) {
            minutes = CronField.MINUTES.getMatchingValues("0");
            hours = CronField.HOURS.getMatchingValues("0");
            weeks = CronField.DAY_OF_WEEK.getMatchingValues("0-6");
        } else {
            // Five-field form: the raw field texts are expanded by CronField into sorted value
            // sets.
            minutes = CronField.MINUTES.getMatchingValues(matcher.group(MINUTES_GROUP));
            hours = CronField.HOURS.getMatchingValues(matcher.group(HOURS_GROUP));
            weeks = CronField.DAY_OF_WEEK.getMatchingValues(matcher.group(WEEK_DAYS_GROUP));
        }

        // Example: "30 2 * * 1-5" gives hours {2} and minutes {30}, so the job starts once at
        // 02:30. "0,30 8-9 * * *" gives 2 hours × 2 minutes and goes to the list branch, as does
        // @hourly with its 24 hours.
        if (hours.size()==1 && minutes.size()==1) {
            // single fixed start time
            accessor.setDailyStartTimeType(RecurrencePattern.DAILY_START_ONE_TIME);
            // The start is today's date combined with the single hour and minute. The casts assume
            // the sets hold Integer values.
            accessor.setStart(
                DateUtil.datePlusTime(new Date(),
                    DateUtil.timeAsDate((Integer)hours.iterator().next(),
                                        (Integer)minutes.iterator().next())
                    , true));
        } else {
            // list of start times
            accessor.setDailyStartTimeType(RecurrencePattern.DAILY_START_MULTIPLE_TIMES);
            // With several times, the start is today at 00:00, and the actual run times come from
            // the hour-minute combination list.
            accessor.setStart(DateUtil.datePlusTime(new Date(), DateUtil.timeAsDate(0, 0), true));
            accessor.setDailyStartTimeList(getHourMinuteCombinations(hours, minutes));
        }

        // Each weekday flag is true when that day's CronField constant is in the weekday set. The
        // flags are passed to encodeWeekDays in order from Sunday to Saturday.
        accessor.setWeekdays(
            RecurrencePattern.encodeWeekDays(
                weeks.contains(CronField.SUN),
                weeks.contains(CronField.MON),
                weeks.contains(CronField.TUE),
                weeks.contains(CronField.WED),
                weeks.contains(CronField.THU),
                weeks.contains(CronField.FRI),
                weeks.contains(CronField.SAT)
            )
        );
    }
}
