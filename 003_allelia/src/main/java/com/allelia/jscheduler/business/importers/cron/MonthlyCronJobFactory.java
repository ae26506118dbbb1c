package com.allelia.jscheduler.business.importers.cron;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.DateUtil;

import java.util.Date;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MonthlyCronJobFactory extends CronJobFactory {

    private static final int MINUTES_GROUP = 1;
    private static final int HOURS_GROUP = 2;
    private static final int DAY_OF_MONTH_GROUP = 3;
    private static final int MONTHLY_GROUP = 4;
    private static final int COMMAND_GROUP = 5;

    MonthlyCronJobFactory() {
        // Minute and hour accept digits only, because a single start time is set. A line with
        // lists such as "0,30" in those fields does not match.
        super(Pattern.compile(
                "\\s*" + // Optional whitespace
                "-?" + // Optional leading dash
                "\\s*" + // Optional whitespace
                "(?:" + // Minute, hour and day of month, of groups of crontab entry fields
                "([0-9]+)" + // minute, group 1
                "\\s+" + // space
                "([0-9]+)" + // hour, group 2
                "\\s+" + // space
                "([0-9,\\-\\*/]+)" + // day of month, group 3
                "\\s+" + // space
                "\\*" + // any month
                "\\s+" + // space
                "\\*" + // any day of week
                "|(@monthly)" + // alternative: runs once a month at midnight of the first day of the month, group 4
                ")" +
                "\\s+" + // space
                "(.+)" // command, group 5
                , Pattern.CASE_INSENSITIVE)
                ,
                Pattern.compile("\\s*" + // Optional whitespace
                "-?" + // Optional leading dash
                "\\s*" + // Optional whitespace
                "[0-9]+"  + // minute
                "\\s+" + // space
                "[0-9]+"  + // hour
                "\\s+" +   // space
                "\\*"  + // # Don't care about day of month
                "\\s+" +   // space
                ".*"  // # anything
                ))
                ;
    }

    @Override
    protected void fillJob(JobProperties job, Matcher matcher) throws CrontabParsingException {
        fillCommand(job, matcher);
        fillSchedule(job, matcher);
    }


    private void fillCommand(JobProperties job, Matcher matcher) {
        // Keeps the job text non-null.
        String command = matcher.group(COMMAND_GROUP);
        if (command==null)
            command = "";

        job.setText(command);
    }

    private void fillSchedule(JobProperties job, Matcher matcher) throws CrontabParsingException {
        // monthly schedule on listed days of month
        job.setScheduleType(SchedPtrn.MONTHLY);

        RecurrencePattern accessor = job.getRecPattern();
        accessor.setType(RecurrencePattern.MONTHLY);
        accessor.setMonthlyType(RecurrencePattern.RUN_ON_DAY_LIST);

        int min, hour;
        SortedSet days;
        // @monthly means day 1 at 00:00.
        if (matcher.group(MONTHLY_GROUP)!=null) {
            min = CronField.MINUTES.parseNumber("0");
            hour = CronField.HOURS.parseNumber("0");
            days = CronField.DAY_OF_MONTH.getMatchingValues("1");
        } else {
            // These groups hold digits only, so each parses to one number.
            min = CronField.MINUTES.parseNumber(matcher.group(MINUTES_GROUP));
            hour = CronField.HOURS.parseNumber(matcher.group(HOURS_GROUP));
            days = CronField.DAY_OF_MONTH.getMatchingValues(matcher.group(DAY_OF_MONTH_GROUP));
        }

        // The start is today's date with the parsed time. For example, "30 6 1,15 * *" gives 06:30
        // on days 1 and 15.
        accessor.setStart(
                DateUtil.datePlusTime(new Date(), DateUtil.timeAsDate(hour, min), true));

        accessor.setRepeatDayList(new PrimitiveList(BusinessObject.INTEGER_TYPE, days));
    }
}
