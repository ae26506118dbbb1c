package com.allelia.jscheduler.business.importers.cron;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Factory which creates a JobProperties instance represented by some input line from a crontab file.
 * Each line can contain any number of fields ( minutes, hours etc.) and some command.<br>
 *
 * For example: * * * * * cmd
 */
abstract class CronJobFactory
{

  private static Logger log = org.apache.log4j.Logger.getLogger(BaseDialog.class);

  //------------------------------------------------STATIC FIELDS
  /**
   * List of available crontab factories, i.e. factories which know how to create JobProperties for certain crontab
   * entries.
   */
  private static final List factories = new ArrayList();

  /**
   * Must follow the factories field: static initializers run in textual order, and each
   * constructor adds itself to that list.
   */
  static
  {
    // factories register themselves in the constructor
    new DailyWeeklyCronJobFactory();

    new MonthlyCronJobFactory();
  }

  /**
   * Returns JobProperties created from the specified crontab entry or null
   * if entry is not supported.
   */
  static JobProperties createJob(String entry)
  {
    // for each factory, last registered first
    for (int fIndex = factories.size(); --fIndex >= 0;)
    {
      // Later-registered factories take priority, so registration order decides which factory
      // handles a line that several could parse.
      CronJobFactory factory = (CronJobFactory)factories.get(fIndex);

      JobProperties properties = factory.createJobIfMatches(entry);
      if (properties != null)
      {
        return properties;
      }
    }

    return null;
  }
  //------------------------------------------------END OF: STATIC FIELDS

  /**
   * Matches lines in a crontab file which are parsable by this factory.
   */
  private final Pattern inclusionPattern;
  /**
   * Matches lines which may be parsable by this factory and should not be imported as
   * jobs by another factory. Null => no exclusion
   */
  private final Pattern exclusionPattern;

  /**
   * Creates a new factory and registers it.
   */
  protected CronJobFactory(Pattern inclusionPattern, Pattern exclusionPattern)
  {
    this.inclusionPattern = inclusionPattern;
    this.exclusionPattern = exclusionPattern;
    // Every instance created joins the global list during construction.
    factories.add(this);
  }

  private JobProperties createJobIfMatches(String line)
  {
    String logPrefix = "createJobIfMatches (" + line + ") : ";

    Matcher matcher = inclusionPattern.matcher(line);
    if (!matcher.matches()
            ||
        (exclusionPattern != null && exclusionPattern.matcher(line).matches())
       )
    {
      return null;
    }

    try
    {
      // A fresh JobProperties per attempt, so a partly filled one from a failed parse is never
      // returned.
      JobProperties properties = new JobProperties();
      fillJob(properties, matcher);
      return properties;
    }
    catch (CrontabParsingException cpe)
    {
      // Parse errors are only logged; this factory reports the line as unsupported and the next
      // factory is tried.
      log.warn(logPrefix, cpe);
      return null;
    }
  }

  /**
   * Fills in the details regarding job's command and schedule. Must be called before properties are filled with generic
   * data, e.g. folder ID, job name, etc.
   * @param properties filled with job's command and schedule details
   * @param matcher matcher which already matched the appropriate pattern
   */
  protected abstract void fillJob(JobProperties properties, Matcher matcher) throws CrontabParsingException;

  /**
   * Returns a list of times combining each hour from 'hours' with each minute from 'minutes'.
   */
  protected static PrimitiveList getHourMinuteCombinations(Set hours, Set minutes)
  {
    // Hour-major order: hours {0, 12} and minutes {0, 30} give 00:00, 00:30, 12:00, 12:30,
    // ascending when both sets are sorted.
    PrimitiveList repeatTimeList = new PrimitiveList(BusinessObject.DATE_TYPE);

    for (Iterator iterator = hours.iterator(); iterator.hasNext();)
    {
      int hour = ((Integer)iterator.next()).intValue();

      for (Iterator iterator2 = minutes.iterator(); iterator2.hasNext();)
      {
        repeatTimeList.add(DateUtil.timeAsDate(hour, ((Integer)iterator2.next()).intValue()));
      }
    }

    return repeatTimeList;
  }

}
