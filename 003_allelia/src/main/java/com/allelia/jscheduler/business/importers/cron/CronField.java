/*
 * Turns the text of one crontab field into a sorted set of Integers. getMatchingValues splits the
 * text on commas, and each item is matched by LIST_ITEM_PATTERN as a bare number, an asterisk or a
 * range, the last two with an optional step. Each item is expanded into the shared set, with
 * parseNumber checking every explicit number against the field's inclusive bounds. The four static
 * instances share this logic; DAY_OF_WEEK is an anonymous subclass that also accepts whole-entry
 * day names and 7 as Sunday. Every failure surfaces as CrontabParsingException with a message
 * looked up through Resources.
 */
package com.allelia.jscheduler.business.importers.cron;

import com.allelia.jscheduler.common.util.Resources;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a crontab field ( minutes, hours, day of month etc. ) and is responsible for validating and parsing
 * entries for some specific field.
 */
/**
 * Each crontab field corresponds to a number of matching values (of type Integer)
 * which determine whether the job we parse should be started at a certain moment.
 */
class CronField
{

  /**
   * Prepended to every message key passed to Resources.get, e.g. "CronField.numberOutOfRange".
   */
  private static final String RES_PREFIX = "CronField.";

  // value ranges of each field
  private static final int HOURS_MIN_VALUE = 0;
  private static final int HOURS_MAX_VALUE = 23;

  private static final int MINUTES_MIN_VALUE = 0;
  private static final int MINUTES_MAX_VALUE = 59;

  /**
   * Bounds are inclusive: parseNumber rejects anything outside them, and an asterisk expands to
   * exactly min..max.
   */
  private static final int DAY_OF_MONTH_MIN_VALUE = 1;
  private static final int DAY_OF_MONTH_MAX_VALUE = 31;

  private static final int DAY_OF_WEEK_MIN_VALUE = 0;
  private static final int DAY_OF_WEEK_MAX_VALUE = 6;

  /**
   * Constants for crontab aliases like sun, mon, etc
   */
  private static final Map DAY_OF_WEEK_ALIASES = new HashMap();

  /**
   * Runs before the field instances below are built. Keys are lower case and lookups lower-case
   * the entry, so "MON" and "mon" both give 1.
   */
  static
  {
    DAY_OF_WEEK_ALIASES.put("sun", new Integer(0));
    DAY_OF_WEEK_ALIASES.put("mon", new Integer(1));
    DAY_OF_WEEK_ALIASES.put("tue", new Integer(2));
    DAY_OF_WEEK_ALIASES.put("wed", new Integer(3));
    DAY_OF_WEEK_ALIASES.put("thu", new Integer(4));
    DAY_OF_WEEK_ALIASES.put("fri", new Integer(5));
    DAY_OF_WEEK_ALIASES.put("sat", new Integer(6));
  }

  /**
   * Crontab fields which handle parsing of a subset of crontab entries
   */
  static final CronField MINUTES = new CronField("MINUTES", MINUTES_MIN_VALUE, MINUTES_MAX_VALUE);
  static final CronField HOURS = new CronField("HOURS", HOURS_MIN_VALUE, HOURS_MAX_VALUE);
  static final CronField DAY_OF_MONTH = new CronField("DAY_OF_MONTH", DAY_OF_MONTH_MIN_VALUE, DAY_OF_MONTH_MAX_VALUE);
  static final CronField DAY_OF_WEEK = new CronField("DAY_OF_WEEK",
                                                     DAY_OF_WEEK_MIN_VALUE,
                                                     DAY_OF_WEEK_MAX_VALUE)
  {

    // Only a whole entry can be an alias: "mon" yields {1}, but "mon-fri" or "mon,wed" is not a
    // key and reaches the numeric parser, which rejects the letters as an invalid list item.
    SortedSet getMatchingValues(String pattern) throws CrontabParsingException
    {
      if (!DAY_OF_WEEK_ALIASES.containsKey(pattern.toLowerCase()))
      {
        return super.getMatchingValues(pattern);
      }

      Integer alias = (Integer)DAY_OF_WEEK_ALIASES.get(pattern.toLowerCase());
      SortedSet set = new TreeSet();
      set.add(alias);
      return set;
    }

    // Maps "7" to Sunday before the range check, so a single 7 yields 0 instead of a
    // numberOutOfRange error.
    public int parseNumber(String number) throws CrontabParsingException
    {
      if (number.equals(SUN_ALIAS))
      {
        return SUN.intValue();
      }
      return super.parseNumber(number);
    }

  };

  /**
   * Possible values for crontab's day of week field.
   */
  static final Integer SUN = new Integer(0);
  static final Integer MON = new Integer(1);
  static final Integer TUE = new Integer(2);
  static final Integer WED = new Integer(3);
  static final Integer THU = new Integer(4);
  static final Integer FRI = new Integer(5);
  static final Integer SAT = new Integer(6);
  /**
   * Alternative crontab value for Sunday.
   */
  private static final String SUN_ALIAS = "7";

  /**
   * Regular expression splitting a list into its comma-separated items.
   */
  private static final Pattern LIST_PATTERN = Pattern.compile(",");

  /**
   * Group 1 is set only for a bare number; groups 2 to 5 belong to the other alternative. A step
   * is therefore accepted only after an asterisk or a range, and "5/2" fails to match at all.
   */
  private static final int LIST_ITEM_NUMBER_GROUP = 1;
  private static final int LIST_ITEM_RANGE_ASTERISK_GROUP = 2;
  private static final int LIST_ITEM_RANGE_LOWER_BOUND_GROUP = 3;
  private static final int LIST_ITEM_RANGE_UPPER_BOUND_GROUP = 4;
  private static final int LIST_ITEM_RANGE_STEP_GROUP = 5;
  private static final Pattern LIST_ITEM_PATTERN = Pattern.compile("([0-9]+)" +
                                                                            "|" +
                                                                            "(?:" +
                                                                              "(\\*)|([0-9]+)\\-([0-9]+)" +
                                                                            ")" +
                                                                            "(?:/([0-9]+))?"
                                                                   );

  private final String name;
  private final int minValue, maxValue;

  private CronField(String name, int minValue, int maxValue)
  {
    this.name = name;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  /**
   * @return set of Integers (no duplicates, sorted ascending) which match the specified entry.
   * For example, for "0-23/2" entry of HOURS field, result will be the set containing
   * integers 0, 2, 4, 6, 8, ... 22.
   */
  SortedSet getMatchingValues(String entry) throws CrontabParsingException
  {
    // TreeSet keeps values ascending and drops duplicates, so "3,1,3" gives {1,3}. The set can
    // still be empty when a range runs backwards, e.g. "5-2" adds nothing and triggers
    // patternDoesNotMatchAnything.
    SortedSet values = new TreeSet();
    parseList(values, entry);
    if (values.size() == 0)
    {
      throw new CrontabParsingException(Resources.get(RES_PREFIX + "patternDoesNotMatchAnything", entry));
    }

    return values;
  }

  private void parseList(Set matchingValues, String list) throws CrontabParsingException
  {
    // The -1 limit keeps trailing empty items, so "1," produces an empty item that fails
    // LIST_ITEM_PATTERN instead of being silently dropped.
    String[] items = LIST_PATTERN.split(list, -1);
    for (int i = 0; i < items.length; i++)
    {
      parseListItem(matchingValues, items[i]);
    }
  }

  private void parseListItem(Set matchingValues, String listItem) throws CrontabParsingException
  {
    Matcher matcher = LIST_ITEM_PATTERN.matcher(listItem);
    if (!matcher.matches())
    {
      throw new CrontabParsingException(Resources.get(RES_PREFIX + "invalidListItem", listItem));
    }

    // single number
    String m = matcher.group(LIST_ITEM_NUMBER_GROUP);
    if (m != null)
    {
      // Calls parseNumber through dynamic dispatch, so DAY_OF_WEEK's override for 7 applies here.
      matchingValues.add(new Integer(parseNumber(m)));
      return;
    }

    // asterisk or range, with optional step
    int from = getRangeLowerBound(matcher);
    int to = getRangeUpperBound(matcher);
    int step = getStep(matcher);

    // For HOURS "0-23/2": from 0, to 23, step 2, giving 0, 2, ... 22. A value above maxValue can
    // only come from DAY_OF_WEEK's upper bound of 7 and wraps to minValue, so "5-7" gives {0,5,6}.
    for (int i = from; i <= to; i += step)
    {
      matchingValues.add(new Integer(i > maxValue ? minValue : i));
    }
  }

  private int getRangeLowerBound(Matcher matcher) throws CrontabParsingException
  {
    if (matcher.group(LIST_ITEM_RANGE_ASTERISK_GROUP) != null)
    {
      return minValue;
    }
    else
    {
      return parseNumber(matcher.group(LIST_ITEM_RANGE_LOWER_BOUND_GROUP));
    }
  }

  private int getRangeUpperBound(Matcher matcher) throws CrontabParsingException
  {
    if (matcher.group(LIST_ITEM_RANGE_ASTERISK_GROUP) != null)
    {
      return maxValue;
    }
    else
    {
      String upper = matcher.group(LIST_ITEM_RANGE_UPPER_BOUND_GROUP);
      // Keeps 7 as 7 here, because parseNumber would turn it into 0 and make a range like "1-7"
      // empty; the loop above then wraps the 7 to Sunday.
      if (this == DAY_OF_WEEK && upper.equals(SUN_ALIAS))
      {
        return maxValue + 1;
      }
      return parseNumber(upper);
    }
  }

  private int getStep(Matcher matcher) throws CrontabParsingException
  {
    String m = matcher.group(LIST_ITEM_RANGE_STEP_GROUP);
    if (m != null)
    {
      int step = parseInt(m);
      if (step <= 0)
      {
        throw new CrontabParsingException(Resources.get(RES_PREFIX + "invalidListItem", matcher.group()));
      }
      return step;
    }
    else
    {
      return 1;
    }
  }

  /**
   * Overridden by DAY_OF_WEEK field which accepts 7 as Sunday.
   */
  public int parseNumber(String number) throws CrontabParsingException
  {
    int value = parseInt(number);
    if (value < minValue || value > maxValue)
    {
      throw new CrontabParsingException(Resources.get(RES_PREFIX + "numberOutOfRange",
                                                      new Object[]{ new Integer(value),
                                                                    new Integer(minValue),
                                                                    new Integer(maxValue)
                                                                  }
                                                     )
                                       );
    }
    return value;
  }

  private int parseInt(String number) throws CrontabParsingException
  {
    try
    {
      // The pattern only lets digits through, so NumberFormatException here means overflow, e.g.
      // "99999999999". It is wrapped so callers see a single exception type.
      return Integer.parseInt(number);
    }
    catch (NumberFormatException nfe)
    {
      throw new CrontabParsingException(nfe);
    }
  }

  /**
   * Returns the constructor name, e.g. "HOURS", for readable logs and messages.
   */
  public String toString()
  {
    return name;
  }

}
