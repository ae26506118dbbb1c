package com.allelia.jscheduler.business.importers.cron;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedPtrn;

import java.util.Date;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates jobs from crontab entries corresponding to the following formats:
 * <ul>
 * <li>minutes hours * * *
 * <li>@hourly
 * </ul>
 * <p>
 * Sample entries:
 * <ul>
 * <li>4 0-23/2 * * * cmd
 * <li>&#42;/5 * * * * cmd
 * <li>@hourly cmd
 * </ul>
 */
final class AllDayCronJobFactory extends CronJobFactory
{

  /**
   * Capturing group indexes in the inclusion pattern below; renumber them if groups are added or
   * reordered.
   */
  private static final int MINUTES_GROUP = 1;
  private static final int HOURS_GROUP = 2;
  private static final int HOURLY_GROUP = 3;
  private static final int COMMAND_GROUP = 4;

  AllDayCronJobFactory()
  {
    // A line must match the first pattern and not the second. Any line whose first field is all
    // digits, followed by whitespace and a digit, is rejected here and left to other factories.
    super(Pattern.compile("\\s*-?\\s*" +    // leading space and optional minus sign
                          "(?:" +
                            "([0-9,\\-\\*/]+)\\s+" +      // minutes list
                            "([0-9,\\-\\*/]+)" +// hours list
                            "\\s+\\*\\s+\\*\\s+\\*" +   // all the rest must be asterisks
                          "|" +
                            "(@hourly)" +   // alias
                          ")" +
                          "\\s+" +
                          "(.+)",           // command - by design must not be null
                          Pattern.CASE_INSENSITIVE),
          Pattern.compile("\\s*-?\\s*" +    // leading space and optional minus sign
                          "[0-9]+\\s+[0-9]+" +  // template of crontab entries creating everyday jobs
                          ".*"
                         )
         );
  }

  /**
   * Fills in the details regarding job's command and schedule. Must be called before properties are filled with generic
   * data, e.g. folder ID, job name, etc.
   * @param properties filled with job's command and schedule details
   * @param matcher matcher which already matched the appropriate pattern
   */
  @Override
  protected void fillJob(JobProperties properties, Matcher matcher) throws CrontabParsingException
  {
    fillCommand(properties, matcher);
    fillSchedule(properties, matcher);
  }

  /**
   * Fills in command/script in the specified job properties.
   */
  private void fillCommand(JobProperties properties, Matcher matcher)
  {
    String command = matcher.group(COMMAND_GROUP);
    if (command == null)
    {
      command = "";
    }

    // startIn set later
    properties.setText(command);
  }

  /**
   * Fills in crontab fields determining job's schedule, i.e. minutes, hours ( * * * * ).
   */
  private void fillSchedule(JobProperties properties, Matcher matcher) throws CrontabParsingException
  {
    // If the minute or hour list is invalid, fillRepeatTimeList throws after these fields are
    // already set; the caller then discards the whole JobProperties.
    properties.setScheduleType(SchedPtrn.ALL_DAY);
    RecurrencePattern recPattern = properties.getRecPattern();
    recPattern.setType(RecurrencePattern.ALL_DAY);
    recPattern.setStart(new Date());
    recPattern.setEnd(new Date(RecurrencePattern.DEFAULT_END_DATE));
    recPattern.setRepeatType(RecurrencePattern.REPEAT_AT);
    fillRepeatTimeList(properties, matcher);
  }

  /**
   * Fills in the repeatTimeList field of recurrence pattern, i.e. hours and minutes.
   */
  private void fillRepeatTimeList(JobProperties properties, Matcher matcher) throws CrontabParsingException
  {
    SortedSet minutes, hours;
    // Checked first because for @hourly the minutes and hours groups did not take part in the
    // match and are null.
    if (matcher.group(HOURLY_GROUP) != null)
    {
      // @hourly expands to minute 0 of hours 0-23, i.e. 24 run times a day.
      minutes = CronField.MINUTES.getMatchingValues("0");
      hours = CronField.HOURS.getMatchingValues("*");
    }
    else
    {
      minutes = CronField.MINUTES.getMatchingValues(matcher.group(MINUTES_GROUP));
      hours = CronField.HOURS.getMatchingValues(matcher.group(HOURS_GROUP));
    }

    PrimitiveList repeatTimeList = getHourMinuteCombinations(hours, minutes);
    properties.getRecPattern().setRepeatTimeList(repeatTimeList);
  }

}
