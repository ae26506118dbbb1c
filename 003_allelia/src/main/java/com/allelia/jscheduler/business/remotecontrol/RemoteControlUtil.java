/*
 * Converts job settings between named string properties, as used in job definitions, and the
 * fields of JobProperties and its nested pattern objects. It also exports and imports the layout
 * of jobs and their dependencies as XML. getPropertyValue and setPropertyValue first look the name
 * up in jdlPropMap. A mapped name is read or written by reflection on a getter or setter built
 * from the mapped field name. Any other name falls through to a long chain of hand-coded cases.
 * Lookups of agents, queues, calendars, profiles, folders and jobs all go through the Business
 * instance given to the constructor.
 */
package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.EmailPtrn;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import org.apache.commons.lang.StringEscapeUtils;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An instance keeps two pieces of state. jdlPropMap is filled once in the constructor and only
 * read after that. dateFormat is overwritten by setPredefinedPropertyValue whenever the date
 * format property arrives with a job definition. Setter methods return a PropertyRecord only when
 * a value could not be fully applied or the name is not supported; otherwise they return null.
 */
public class RemoteControlUtil {
  
  // business layer
  private Business business;
  
  // mapping from JDL propety to JobProperties property
  private HashMap jdlPropMap = new HashMap();
  private Logger log = Logger.getLogger(RemoteControlUtil.class);
  /**
   * Booleans cross the string interface as these one-letter flags. getPropertyValue turns every
   * Boolean result into one of them, and the setters accept them for boolean fields, DISABLED, LOG
   * and the weekday flags.
   */
  private static final String YES = "Y";
  private static final String NO = "N";
  /**
   * The ordinal words come from Resources, and setPredefinedPropertyValue compares DAY_NUMBER
   * input against these exact strings. A value spelled differently from the looked-up text is not
   * recognised as a week number.
   */
  private static final String FIRST = Resources.get("Global.first");
  private static final String SECOND = Resources.get("Global.second");
  private static final String THIRD = Resources.get("Global.third");
  private static final String FOURTH = Resources.get("Global.fourth");
  private static final String LAST = Resources.get("Global.last");
  /**
   * FOLDER_NAME, DESC and DATE_FORMAT are names that the fallback branch of
   * setPredefinedPropertyValue accepts without reporting them as unsupported. FOLDER_NAME is also
   * answered by getPredefinedPropertyValue.
   */
  private static final String FOLDER_NAME = "FOLDER_NAME";
  private static final String DESC = "Description";
  private static final String EMPTY_STRING = "";
  private static final String DATE_FORMAT = "tDateFormatStr";
  private static final String RES_PREFIX = "RemoteOperationsImpl.";
  /**
   * Input spellings for the AGENT and HOST properties. LOCAL_AGENT is matched ignoring case and
   * swapped for AgentSet.LOCAL_AGENT_NAME before the search, while LEAST_BUSY must match exactly,
   * brackets included.
   */
  private static final String LOCAL_AGENT = "Local";
  private static final String LEAST_BUSY = "[Least busy]";
  /**
   * Starts as day/month/year and is replaced by the value of the date format property each time
   * that property is set.
   */
  private String dateFormat = "dd/MM/yyyy";
  /**
   * Creates the helper for remote commands processing.
   * 
   * @param business
   *          business layer
   */
  public RemoteControlUtil(Business business) {
    // Each instance fills its own copy of the name table before any lookup can run. Assigning
    // business afterwards is fine because initMapping does not use it.
    initMapping();
    this.business = business;
  }

  /**
   * Maps property names from JDL to ones used in JobProperties
   */

  private void initMapping() {
    // A value with a dotted prefix (semPattern., emailPattern., notificationEvents.) names a
    // property of that nested object, and an undotted value names a property of JobProperties
    // itself. The part after the dot, or the whole value, must also equal a declared field name,
    // because setPropertyValue takes the setter's parameter type from that field. FOLDER and
    // FOLDER_ID both map to folderId, yet setPropertyValue diverts both to the hand-coded branch.
    jdlPropMap.put("ASYNC", "asynch");
    jdlPropMap.put("DETACHED", "detached");
    jdlPropMap.put("DESCRIPTION", "description");
    jdlPropMap.put("DISABLE_ON_ERROR", "disableIfFailed");
    jdlPropMap.put("ARCHIVE_OUTPUT", "archiveOutput");
    jdlPropMap.put("EXIT_CODE", "successExitCode");
    jdlPropMap.put("OUTPUT_PATTERN", "outputPattern");
    jdlPropMap.put("FILE", "semPattern.semFileNamePtrn");
    jdlPropMap.put("FOLDER", "folderId");
    jdlPropMap.put("FOLDER_ID", "folderId");
    jdlPropMap.put("ID", "id");
    jdlPropMap.put("IGNORE_ERRORS", "ignoreExecutionErrors");
    jdlPropMap.put("JOB_PASSWORD", "protectionPassword");
    jdlPropMap.put("MESSAGE", "emailPattern.text");
    jdlPropMap.put("MOVE_DIR", "semPattern.moveDir");
    jdlPropMap.put("MSG_ACCOUNT", "notificationEvents.emailAccount");
    jdlPropMap.put("MSG_FILE_NAME", "notificationEvents.semaphoreFileNames");
    jdlPropMap.put("MSG_PASSWORD", "notificationEvents.emailPassword");
    jdlPropMap.put("MSG_PROGRAM_NAME", "notificationEvents.runProgram");
    jdlPropMap.put("MSG_RECIPIENT", "notificationEvents.emailRecepients");
    jdlPropMap.put("MSG_SQL", "notificationEvents.sqlScript");
    jdlPropMap.put("NAME", "name");
    jdlPropMap.put("NUMBER_OF_RETRIES", "retries");
    jdlPropMap.put("PASSWORD", "emailPattern.popPassword");
    jdlPropMap.put("RETRY_INTERVAL", "restartIn");
    jdlPropMap.put("RENAME_SUFFIX", "semPattern.renameSuffix");
    jdlPropMap.put("RETRY_ON_ERROR", "restartIfFailed");
    jdlPropMap.put("RUNAS_USER", "securityUsername");
    jdlPropMap.put("RUNAS_PASSWORD", "securityPassword");
    jdlPropMap.put("SAVE_ATTACHMENT", "emailPattern.saveAttachment");
    jdlPropMap.put("SKIP", "skipIfDelayIsOver");
    jdlPropMap.put("START_IN", "startIn");
    jdlPropMap.put("SUBJECT", "emailPattern.subject");
    jdlPropMap.put("SKIP_HOLIDAY", "skipWeeklyHoliday");
    jdlPropMap.put("SLIDE_HOLIDAY", "shiftMonthlyHoliday");
    jdlPropMap.put("SIZE_CHECK_INTERVAL", "semPattern.pollSizeIntervalSec");

  }

  /**
   * Gets property value by its name specified in the JDL
   * 
   * @param properties
   *          JobProperties instance
   * @param propName
   *          name of property
   * @return object containing value of property
   */

  public Object getPropertyValue(JobProperties properties, String propName) {
    Object value = null;
    Object callObject = null;
    String methodName = null;
    String name = null;
    Method method = null;
    // Resolution works in two steps. A mapped name is read by reflection, and an unmapped name
    // goes to getPredefinedPropertyValue. Either way the result is then normalised so that
    // Booleans become Y or N. Null comes back when no case matches, a getter cannot be found, or
    // the getter fails.
    String jdlPropName = (String) jdlPropMap.get(propName);
    if (jdlPropName != null) {
      callObject = null;

      // For a dotted target the getter name is built from the text after the first dot with its
      // first letter upper-cased. For example, semPattern.moveDir gives getMoveDir, called on the
      // SemaphorePtrn returned by getSemPattern.
      if (jdlPropName.startsWith("recPattern")) {
        name = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = name.toUpperCase().charAt(0)
            + name.substring(1, name.length());
        methodName = "get" + name;
        callObject = properties.getRecPattern();
      } else if (jdlPropName.startsWith("semPattern")) {
        name = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = name.toUpperCase().charAt(0)
            + name.substring(1, name.length());
        methodName = "get" + name;
        callObject = properties.getSemPattern();
      } else if (jdlPropName.startsWith("emailPattern")) {
        name = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = name.toUpperCase().charAt(0)
            + name.substring(1, name.length());
        methodName = "get" + name;
        callObject = properties.getEmailPattern();

      } else if (jdlPropName.startsWith("notificationEvents")) {
        name = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = name.toUpperCase().charAt(0)
            + name.substring(1, name.length());
        methodName = "get" + name;
        callObject = properties.getNotificationEvents();

      } else {
        // Undotted targets are read from JobProperties directly. SKIP maps to skipIfDelayIsOver,
        // so the first getter tried is getSkipIfDelayIsOver.
        callObject = properties;
        name = jdlPropName.toUpperCase().charAt(0)
            + jdlPropName.substring(1, jdlPropName.length());
        methodName = "get" + name;
      }
      // Boolean getters may use the is prefix, so this name is tried when the get form does not
      // exist. For ASYNC the candidates are getAsynch and then isAsynch.
      String secMethodName = "is" + name;

      // If the nested pattern getter returned null, callObject is null here and getClass throws
      // out of this method; the exception is not caught below.
      Class cls = callObject.getClass();
      try {
        // A null parameter-type array selects the public no-argument getter. If neither the get
        // nor the is form exists, the failure is only logged and value stays null.
        method = cls.getMethod(methodName, null);
      } catch (NoSuchMethodException e) {
        try {
          method = cls.getMethod(secMethodName, null);
        } catch (Exception e1) {
          log.error("method not found", e1);
        }
      }
      if (method != null) {
        try {
          // Invocation failures, including exceptions thrown inside the getter, are logged and
          // leave value null rather than propagating to the caller.
          value = method.invoke(callObject, (Object[]) null);
        } catch (Exception e) {
          log.error("method call error " + e);
        }
      }
    } else {
      try {
        // Any exception from the hand-coded lookup, such as a null pattern object or a failed name
        // lookup, yields an empty string instead of null, so these properties read as blank rather
        // than missing.
        value = getPredefinedPropertyValue(properties, propName);
      } catch (Exception e) {
        value = "";
        log.error("method call error for propery " + propName + ": " + e);
      }
    }
    // The conversion applies to both paths. Predefined cases that return a Boolean, such as the
    // weekday flags, DISABLED or LOG, therefore also reach callers as Y or N.
    if (value instanceof Boolean) {
      Boolean boolValue = (Boolean) value;
      if (boolValue.booleanValue()) {
        value = YES;
      } else {
        value = NO;
      }
    }
    return value;
  }

  /**
   * Gets value for not mapped properties
   * 
   * @param properties
   *          JobProperties instance
   * @param propName
   *          property name
   * @return property value or null
   */

  private Object getPredefinedPropertyValue(JobProperties properties,
      String propName) {
    // Each branch is keyed by one exact property name. A branch leaves value null when the job's
    // schedule type or job type does not fit, so callers get null for fields that do not apply to
    // the job. A name that matches no branch also gives null.
    String logPrefix = "getPredefinedPropertyValue(): ";
    Object value = null;
    // REPEAT_AT is reported as L and REPEAT_EVERY as R, the same letters
    // setPredefinedPropertyValue accepts; any other repeat type gives null.
    if ("ALL_DAY_TYPE".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      int repeatType = recPattern.getRepeatType();
      if (repeatType == RecurrencePattern.REPEAT_AT) {
        value = "L";
      } else if (repeatType == RecurrencePattern.REPEAT_EVERY) {
        value = "R";
      }
    } else if ("ACCOUNT".equals(propName)) {
      // The POP account is joined as user@server. With no server only the user name is returned,
      // which mirrors the setter splitting the value at the first @.
      EmailPtrn emailPtrn = properties.getEmailPattern();
      String popUserName = emailPtrn.getPopUsername();
      String popServer = emailPtrn.getPopServer();
      if (popServer != null) {
        value = popUserName + '@' + popServer;
      } else {
        value = popUserName;
      }
    } else if ("AGENT".equals(propName) || "HOST".equals(propName)) {
      // An agent id that is no longer in the AgentSet gives null. With no agent id, the least-busy
      // flag is reported as AgentSet.LEAST_BUSY_NAME and otherwise null.
      JID agentId = properties.getAgentId();
      if (agentId != null) {
        AgentSet agentSet = business.getAgentSet();
        JobAgent agent = agentSet.get(agentId);
        if (agent != null) {
          value = agent.getName();
        }
      } else {
        if (properties.isUseLeastBusy()) {
          value = AgentSet.LEAST_BUSY_NAME;
        }
      }
    } else if ("BACKUP_AGENT".equals(propName)
        || "BACKUP_HOST".equals(propName)) {

      // Backup agents come back as a comma-separated list of names in list order, skipping ids
      // that have no agent. For ids A and B where only B exists, the result is just B's name with
      // no leading comma. A null or empty list gives null.
      PrimitiveList list = properties.getAgentIdList();
      if (list != null && !list.isEmpty()) {
        AgentSet agentSet = business.getAgentSet();
        StringBuffer agentList = new StringBuffer();
        JobAgent agent;
        int n = list.size();
        for (int i = 0; i < n; i++) {
          agent = agentSet.get((JID) list.get(i));
          if (agent != null) {
            if (agentList.length() > 0) {
              agentList.append(',');
            }
            agentList.append(agent.getName());
          }
        }
        value = agentList.toString();
      }
    } else if ("CALENDAR_ID".equals(propName)) {
      // Unlike most branches, this one returns an empty string rather than null when no calendar
      // is set.
      JID calendarId = properties.getCalendarId();
      if (calendarId == null) {
        value = EMPTY_STRING;
      } else {
        value = calendarId.toString();
      }
    } else if ("CALENDAR".equals(propName)) {
      JID calendarId = properties.getCalendarId();
      // The value is preset to empty so that a failed calendar lookup, which is swallowed below,
      // still yields an empty string instead of null.
      value = EMPTY_STRING;
      if (calendarId != null) {
        try {
          JobCalendarSet calendarSet = business.getJobCalendarSet();
          JobCalendar calendar = calendarSet.get(calendarId);
          value = calendar.getName();
        } catch (Exception ex) {

        }
      }
    } else if ("DAY_LIST".equals(propName)) {
      // Day numbers are joined with commas and no trailing comma: the days 1, 15 and 28 give
      // 1,15,28. A null list gives null, and an empty list gives an empty string.
      RecurrencePattern recPattern = properties.getRecPattern();
      PrimitiveList dayList = recPattern.getRepeatDayList();
      if (dayList != null) {
        StringBuffer days = new StringBuffer();
        int n = dayList.size();
        for (int i = 0; i < n; i++) {
          days.append((Integer) dayList.get(i));
          if (i != n - 1) {
            days.append(',');
          }
        }
        value = days.toString();
      }
    } else if ("DAY_END_TIME".equals(propName)) {
      // The range bound is held in minutes since midnight and is split into hour and minute on
      // today's date before formatting. For example, 1050 minutes gives hour 17, minute 30. Only
      // all-day schedules report this value.
      if (properties.getScheduleType() == SchedPtrn.ALL_DAY) {
        RecurrencePattern recPattern = properties.getRecPattern();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, recPattern.getRepeatRangeMax() / 60);
        cal.set(Calendar.MINUTE, recPattern.getRepeatRangeMax() % 60);
        Date date = cal.getTime();
        value = DateUtil.getWebTimeFormatWithoutSeconds().format(date);
      }
    } else if ("DAY_START_TIME".equals(propName)) {
      // Same conversion as DAY_END_TIME, applied to the lower bound of the daily range. For
      // example, 480 minutes formats as hour 8, minute 0.
      if (properties.getScheduleType() == SchedPtrn.ALL_DAY) {
        RecurrencePattern recPattern = properties.getRecPattern();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, recPattern.getRepeatRangeMin() / 60);
        cal.set(Calendar.MINUTE, recPattern.getRepeatRangeMin() % 60);
        Date date = cal.getTime();
        value = DateUtil.getWebTimeFormatWithoutSeconds().format(date);
      }
    } else if ("DAY_NAME".equals(propName)) {
      // Only monthly schedules of the run-on-the type answer. dayInWeek holds either a Calendar
      // weekday constant or one of the WEEKDAY, WEEKEND or DAY constants of RecurrencePattern; any
      // other value leaves null.
      if (properties.getScheduleType() == SchedPtrn.MONTHLY) {
        RecurrencePattern recPattern = properties.getRecPattern();
        int monthlyType = recPattern.getMonthlyType();
        if (monthlyType == RecurrencePattern.RUN_ON_THE) {
          int dayInWeek = recPattern.getDayInWeek();
          switch (dayInWeek) {
            case Calendar.SUNDAY:
              value = "Sunday";
              break;
            case Calendar.MONDAY:
              value = "Monday";
              break;
            case Calendar.TUESDAY:
              value = "Tuesday";
              break;
            case Calendar.WEDNESDAY:
              value = "Wednesday";
              break;
            case Calendar.THURSDAY:
              value = "Thursday";
              break;
            case Calendar.FRIDAY:
              value = "Friday";
              break;
            case Calendar.SATURDAY:
              value = "Saturday";
              break;
            case RecurrencePattern.WEEKDAY:
              value = "Weekday";
              break;
            case RecurrencePattern.WEEKEND:
              value = "Weekend";
              break;
            case RecurrencePattern.DAY:
              value = "Day";
              break;

          }
        }
      }
    } else if ("DAY_NUMBER".equals(propName)) {
      // For day-type monthly schedules this returns the day of the month as a number string. For
      // run-on-the schedules it returns the ordinal word for weeks 1 to 4 or for LAST.
      // setPredefinedPropertyValue accepts both forms back.
      if (properties.getScheduleType() == SchedPtrn.MONTHLY) {
        RecurrencePattern recPattern = properties.getRecPattern();
        int monthlyType = recPattern.getMonthlyType();
        if (monthlyType == RecurrencePattern.RUN_ON_DAY) {
          value = String.valueOf(recPattern.getDayInMonth());
        } else if (monthlyType == RecurrencePattern.RUN_ON_THE) {
          int weekNumber = recPattern.getWeekNumber();
          switch (weekNumber) {
            case 1:
              value = FIRST;
              break;
            case 2:
              value = SECOND;
              break;
            case 3:
              value = THIRD;
              break;
            case 4:
              value = FOURTH;
              break;
            case RecurrencePattern.LAST:
              value = LAST;
              break;
          }
        }
      }
    } else if ("DELAY".equals(propName)) {
      // The delay is stored in milliseconds and reported in whole minutes, truncated: 150000 ms
      // gives 2.
      long delay = properties.getSkipDelay();
      value = String.valueOf((int) (delay / (60 * 1000)));
    } else if ("DELETE_RULE".equals(propName)) {
      // Semaphore schedules only. The letters are the inverse of the table in
      // setPredefinedPropertyValue, so a value read here can be written back unchanged.
      if (properties.getScheduleType() == SchedPtrn.SEMAPHORE) {
        SemaphorePtrn semPattern = properties.getSemPattern();
        int semDeleteAction = semPattern.getSemFilesAction();
        switch (semDeleteAction) {
          case SemaphorePtrn.SEM_FILE_DO_NOTHING:
            value = "D";
            break;
          case SemaphorePtrn.SEM_FILE_DELETE_BEFORE:
            value = "B";
            break;
          case SemaphorePtrn.SEM_FILE_DELETE_AFTER:
            value = "A";
            break;
          case SemaphorePtrn.SEM_FILE_MOVE_BEFORE:
            value = "M";
            break;
          case SemaphorePtrn.SEM_FILE_MOVE_AFTER:
            value = "E";
            break;
          case SemaphorePtrn.SEM_FILE_RENAME_BEFORE:
            value = "R";
            break;
          case SemaphorePtrn.SEM_FILE_RENAME_AFTER:
            value = "C";
            break;
          case SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE:
            value = "F";
            break;
          case SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER:
            value = "G";
            break;

        }

      }
    } else if ("DISABLED".equals(propName)) {
      // Inverts the enabled flag; getPropertyValue then renders the Boolean as Y or N.
      boolean isEnabled = properties.isEnabled();
      value = isEnabled ? false : true;
    } else if ("END_DATE".equals(propName)) {
      // END_DATE and END_TIME format the same end Date, one as a date and one as a time without
      // seconds. A null end gives null for both.
      RecurrencePattern recPattern = properties.getRecPattern();
      Date date = recPattern.getEnd();
      if (date != null) {
        SimpleDateFormat df = DateUtil.getDateFormatUsual();
        value = df.format(date);
      }
    } else if ("END_TIME".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      Date date = recPattern.getEnd();
      if (date != null) {
        value = DateUtil.getWebTimeFormatWithoutSeconds().format(date);
      }
    } else if (FOLDER_NAME.equals(propName)) {
      // A database error is logged and leaves null. If getFolder returns null, the getName call
      // throws, and getPropertyValue turns that exception into an empty string.
      JID folderId = properties.getFolderId();
      JobDb jobDb = business.getJobDb();
      try {
        Folder folder = jobDb.getFolder(folderId);
        value = folder.getName();
      } catch (SchedException e) {
        log.error(Resources.get(RES_PREFIX + "databaseError"), e);
      }
    } else if ("FRIDAY".equals(propName) || "SUNDAY".equals(propName)
        || "MONDAY".equals(propName) || "TUESDAY".equals(propName)
        || "WEDNESDAY".equals(propName) || "THURSDAY".equals(propName)
        || "SATURDAY".equals(propName)) {
      value = executeOnWeekDay(properties, propName);
    } else if ("JOB_TYPE".equals(propName)) {

      // D, P and S stand for SQL, program and script jobs, matching the setter's letters; any
      // other job type gives null.
      int jobType = properties.getType();
      log.debug(logPrefix + "JOB_TYPE=" + jobType);
      if (jobType == JobProperties.TYPE_SQL) {
        value = "D";
      } else if (jobType == JobProperties.TYPE_PROGRAM) {
        value = "P";
      } else if (jobType == JobProperties.TYPE_SCRIPT) {
        value = "S";
      }
    } else if ("SCRIPT_TYPE".equals(propName)) {
      // The script type name and the script text are only reported for script jobs. SQL and
      // COMMAND below read the same text field, but only for their own job types.
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_SCRIPT) {
        value = properties.getScriptTypeName();
        log.debug(logPrefix + "SCRIPT_TYPE=" + value);
      }
    } else if ("SCRIPT".equals(propName)) {
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_SCRIPT) {
        value = properties.getText();
        log.debug(logPrefix + "SCRIPT=" + value);
      }
    } else if ("LOG".equals(propName)) {
      // Inverted from doNotLog, so a job that writes its log reports Y.
      boolean doNotLog = properties.isDoNotLog();
      value = new Boolean(!doNotLog);
    } else if ("MONTHLY_TYPE".equals(propName)) {
      // Run-on-the monthly schedules are reported as T. The setter accepts both R and T for that
      // type, so an R that is written and then read back comes out as T.
      if (properties.getScheduleType() == SchedPtrn.MONTHLY) {
        RecurrencePattern rec = properties.getRecPattern();
        int monthlyType = rec.getMonthlyType();
        if (monthlyType == RecurrencePattern.RUN_ON_DAY) {
          value = "D";
        } else if (monthlyType == RecurrencePattern.RUN_ON_THE) {
          value = "T";
        } else if (monthlyType == RecurrencePattern.RUN_ON_DAY_LIST) {
          value = "L";
        }
      }
    } else if ("MSG_ACTIONS".equals(propName) || "MSG_DATABASE".equals(propName)
        || "MSG_EMAIL".equals(propName) || "MSG_ERROR".equals(propName)
        || "MSG_FILE".equals(propName) || "MSG_FINISH".equals(propName)
        || "MSG_JOB".equals(propName) || "MSG_TRAP".equals(propName)
        || "MSG_LATE".equals(propName) || "MSG_NOTFOUND".equals(propName)
        || "MSG_PROGRAM".equals(propName)
        || "MSG_PROGRAM_TIMEOUT".equals(propName)
        || "MSG_START".equals(propName) || "MSG_SCRIPT".equals(propName)
        || "MSG_SCRIPT_TYPE".equals(propName) || "MSG_JOB_ID".equals(propName)
        || "MSG_PROFILE".equals(propName)) {
      // Every notification name in this list is answered by getMessageProperty, which returns
      // either a Boolean flag or a data value.
      value = getMessageProperty(properties, propName);
    } else if ("POLLING_INTERVAL".equals(propName)) {
      // Read from the email pattern for email schedules and from the semaphore pattern for
      // semaphore schedules; other schedule types give null.
      int scheduleType = properties.getScheduleType();
      if (scheduleType == SchedPtrn.EMAIL) {
        EmailPtrn emailPtrn = properties.getEmailPattern();
        value = String.valueOf(emailPtrn.getPollInterval());
      } else if (scheduleType == SchedPtrn.SEMAPHORE) {
        SemaphorePtrn semPattern = properties.getSemPattern();
        value = String.valueOf(semPattern.getPollIntervalMin());
      }
    } else if ("PRIORITY".equals(propName)) {
      int priority = properties.getPriority();
      // The priority is used as an index into job_priorities after subtracting PRIORITY_LOW, so
      // the lowest priority reads slot 0.
      value = JobProperties.job_priorities[priority - JobProperties.PRIORITY_LOW].getName();
    } else if ("PROFILE".equals(propName)) {
      // The profile id is turned into the profile's name through the profile manager. No id gives
      // null.
      JID profileId = properties.getDbProfileId();
      if (profileId != null) {
        ProfileManager profileManager = business.getDbProfileManager();
        DbProfile profile = profileManager.getProfile(profileId);
        value = profile.getName();
      }
    } else if ("PROTECTION".equals(propName)) {
      // No protection is reported as an empty string, which the setter maps back to SECURE_NONE.
      // The other levels use single letters.
      int protectionLevel = properties.getProtectionLevel();
      switch (protectionLevel) {
        case JobProperties.SECURE_NONE:
          value = EMPTY_STRING;
          break;
        case JobProperties.SECURE_READ_ONLY:
          value = "R";
          break;
        case JobProperties.SECURE_EXECUTE_ONLY:
          value = "E";
          break;
        case JobProperties.SECURE_FULL_PROTECTED:
          value = "F";
          break;
      }
    } else if ("QUEUE".equals(propName)) {
      // The queue id is resolved to the queue's name through the QueueSet. No queue id gives null.
      JID queueId = properties.getQueueId();
      if (queueId != null) {
        QueueSet queueSet = business.getQueueSet();
        JobQueue queue = queueSet.get(queueId);
        value = queue.getName();
      }
    } else if ("SCHEDULE_TYPE".equals(propName)) {
      // One-letter schedule codes. The setter accepts the same letters and turns any other letter
      // into NO_SCHEDULE with a not-supported record.
      int scheduleType = properties.getScheduleType();
      switch (scheduleType) {
        case SchedPtrn.ONE_TIME:
          value = "O";
          break;
        case SchedPtrn.DAILY:
          value = "D";
          break;
        case SchedPtrn.ALL_DAY:
          value = "T";
          break;
        case SchedPtrn.MONTHLY:
          value = "M";
          break;
        case SchedPtrn.SEMAPHORE:
          value = "F";
          break;
        case SchedPtrn.EMAIL:
          value = "E";
          break;
        case SchedPtrn.STARTUP:
          value = "B";
          break;
        case SchedPtrn.NO_SCHEDULE:
          value = "X";
          break;

      }
    } else if ("SQL".equals(propName)) {
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_SQL) {
        value = properties.getText();
      }
    } else if ("COMMAND".equals(propName)) {
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_PROGRAM) {
        value = properties.getText();
      }
    } else if ("START_DATE".equals(propName)) {
      // Formatted with the same date format that START_DATE input is parsed with; a null start
      // gives null.
      RecurrencePattern recPattern = properties.getRecPattern();
      Date date = recPattern.getStart();
      if (date != null) {
        SimpleDateFormat df = DateUtil.getDateFormatUsual();
        value = df.format(date);
      }
    } else if ("START_TIME".equals(propName)) {
      // A null start date makes the formatter throw, and getPropertyValue then returns an empty
      // string for START_TIME.
      RecurrencePattern recPattern = properties.getRecPattern();
      Date date = recPattern.getStart();
      value = DateUtil.getWebTimeFormatWithoutSeconds().format(date);
    } else if ("TIME_LIST".equals(propName)) {
      // Daily schedules keep their times in the daily start list, and other schedules in the
      // repeat time list. Each Date is formatted with the 24-hour time format and the entries are
      // joined with single commas, so three times give two commas.
      RecurrencePattern recPattern = properties.getRecPattern();
      PrimitiveList timeList = null;
      if (properties.getScheduleType() == SchedPtrn.DAILY) {
        timeList = recPattern.getDailyStartTimeList();
      } else {
        timeList = recPattern.getRepeatTimeList();
      }
      if (timeList != null) {
        StringBuffer times = new StringBuffer();
        SimpleDateFormat df = DateUtil.getTime24Hours();
        Date date;
        int n = timeList.size();
        for (int i = 0; i < n; i++) {
          date = (Date) timeList.get(i);
          times.append(df.format(date));
          if (i != n - 1) {
            times.append(',');
          }
        }
        value = times.toString();
      }
    } else if ("TIMEOUT".equals(propName)) {
      // Milliseconds are converted to whole minutes and returned as an Integer, not a String as
      // most other branches do.
      value = new Integer((int) (properties.getTimeout() / (60 * 1000)));
    } else if ("INTERVAL".equals(propName)) {
      // repeatEveryMin is a count of minutes, rendered as a time of day in 24-hour form. For
      // example, 90 minutes is set as hour 1, minute 30 before formatting.
      RecurrencePattern recPattern = properties.getRecPattern();
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, recPattern.getRepeatEveryMin() / 60);
      calendar.set(Calendar.MINUTE, recPattern.getRepeatEveryMin() % 60);
      Date date = calendar.getTime();
      value = DateUtil.getTime24Hours().format(date);
    } else if ("REBOOT".equals(propName)) {
      // REBOOT and SEND_KEYSTROKE are answered with a fixed false, which getPropertyValue turns
      // into N.
      value = Boolean.FALSE;
    } else if ("SEND_KEYSTROKE".equals(propName)) {
      value = Boolean.FALSE;
    } else if ("MULTI_INSTANCE_CONTROL".equals(propName)) {
      // Unrecognised control values fall back to R, the same code used for queueing the job.
      int control = properties.getMultiInstanceControl();
      switch (control) {
        case JobProperties.MULTI_INSTANCE_QUEUEJOB:
          value = "R";
          break;
        case JobProperties.MULTI_INSTANCE_SKIPJOB:
          value = "S";
          break;
        case JobProperties.MULTI_INSTANCE_RAISEERROR:
          value = "E";
          break;
        case JobProperties.MULTI_INSTANCE_KILLJOB:
          value = "T";
          break;
        default:
          value = "R";
          break;
      }
    }

    return value;
  }

  /**
   * Gets value of week day task execution property
   * 
   * @param properties
   *          JobProperties instance
   * @param executeWeekday
   *          week day
   * @return property value
   */

  private Boolean executeOnWeekDay(JobProperties properties,
      String executeWeekday) {
    // Each weekday is one bit of the weekdays mask, doubling from Sunday 0x01 up to Saturday 0x40.
    // A mask of 0x22 gives TRUE for Monday and Friday and FALSE for the other days. Non-daily
    // schedules and unknown names give null.
    Boolean value = null;
    if (properties.getScheduleType() == SchedPtrn.DAILY) {
      RecurrencePattern recPattern = properties.getRecPattern();
      int weekDays = recPattern.getWeekdays();
      if ("FRIDAY".equals(executeWeekday)) {
        if ((weekDays & 0x20) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      } else if ("SUNDAY".equals(executeWeekday)) {
        if ((weekDays & 0x01) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      } else if ("MONDAY".equals(executeWeekday)) {
        if ((weekDays & 0x02) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      } else if ("TUESDAY".equals(executeWeekday)) {
        if ((weekDays & 0x04) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      } else if ("WEDNESDAY".equals(executeWeekday)) {
        if ((weekDays & 0x08) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      } else if ("THURSDAY".equals(executeWeekday)) {
        if ((weekDays & 0x10) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      } else if ("SATURDAY".equals(executeWeekday)) {
        if ((weekDays & 0x40) != 0) {
          value = Boolean.TRUE;
        } else {
          value = Boolean.FALSE;
        }
      }
    }
    return value;
  }

  /**
   * Gets value of message properties
   * 
   * @param properties
   *          JobProperties instance
   * @param name
   *          message property name
   * @return selected property value or null
   */

  private Object getMessageProperty(JobProperties properties, String name) {
    // The loops below walk event indexes 0 to 4 and pass them directly as the event constants of
    // NotificationEvents. Boolean results are later rendered as Y or N by getPropertyValue.
    Object value = null;

    if ("MSG_ACTIONS".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      StringBuffer events = new StringBuffer();
      int i;
      char firstCharacter = ' ';
      // Builds pairs of an event letter and an action letter. Email on start plus a script on
      // error gives SE,ES. Within one event the actions come out in the fixed order email,
      // database, file, trap, job, program, script.
      for (i = 0; i < 5; i++) {
        // event letters: start, finish, error, not found, late
        switch (i) {
          case NotificationEvents.ON_START:
            firstCharacter = 'S';
            break;
          case NotificationEvents.ON_FINISH:
            firstCharacter = 'F';
            break;
          case NotificationEvents.ON_FAILS:
            firstCharacter = 'E';
            break;
          case NotificationEvents.ON_FILE_NOT_FOUND:
            firstCharacter = 'N';
            break;
          case NotificationEvents.ON_LATE_START:
            firstCharacter = 'L';
            break;
        }
        if (notificationEvents.isEmail(i)) {
          events.append(firstCharacter);
          events.append('E');
          events.append(',');
        }
        if (notificationEvents.isDatabase(i)) {
          events.append(firstCharacter);
          events.append('D');
          events.append(',');
        }
        if (notificationEvents.isSemaphoreFile(i)) {
          events.append(firstCharacter);
          events.append('F');
          events.append(',');
        }
        if (notificationEvents.isSnmp(i)) {
          events.append(firstCharacter);
          events.append('T');
          events.append(',');
        }
        if (notificationEvents.isJob(i)) {
          events.append(firstCharacter);
          events.append('J');
          events.append(',');
        }
        if (notificationEvents.isProgram(i)) {
          events.append(firstCharacter);
          events.append('R');
          events.append(',');
        }
        if (notificationEvents.isScript(i)) {
          events.append(firstCharacter);
          events.append('S');
          events.append(',');
        }
        // The trailing comma is removed once, after the last event has been added. When no action
        // was appended the buffer is empty and nothing is removed.
        if (i == 4 && events.length() > 1) {
          events.deleteCharAt(events.length() - 1);
        }
      }
      value = events.toString();
    } else if ("MSG_DATABASE".equals(name)) {
      // This flag and the similar per-action flags below are true when the action is enabled for
      // at least one of the five events, and the loop stops at the first one found.
      boolean hasDatabase = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isDatabase(i)) {
          hasDatabase = true;
          break;
        }
      }
      value = new Boolean(hasDatabase);
    } else if ("MSG_SCRIPT".equals(name)) {
      boolean hasScript = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isScript(i)) {
          hasScript = true;
          break;
        }
      }
      value = new Boolean(hasScript);
    } else if ("MSG_SCRIPT_TYPE".equals(name)) {
      // The script type name is reported only when some event runs a script; otherwise the result
      // is null rather than false.
      boolean hasScript = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isScript(i)) {
          hasScript = true;
          break;
        }
      }
      if (hasScript) {
        value = properties.getScriptTypeNameByID(notificationEvents
            .getScriptType());
      }
    } else if ("MSG_EMAIL".equals(name)) {
      boolean hasEmail = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isEmail(i)) {
          hasEmail = true;
          break;
        }
      }
      value = new Boolean(hasEmail);
    } else if ("MSG_ERROR".equals(name)) {
      // The per-event flags ask NotificationEvents whether any notification exists for that single
      // event, whatever the action.
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      boolean hasMsgOnAfterError = notificationEvents
          .isNotificationExistsFor(NotificationEvents.ON_FAILS);
      value = new Boolean(hasMsgOnAfterError);
    } else if ("MSG_FILE".equals(name)) {
      boolean hasSemFile = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isSemaphoreFile(i)) {
          hasSemFile = true;
          break;
        }
      }
      value = new Boolean(hasSemFile);
    } else if ("MSG_FINISH".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      boolean hasMsgOnFinish = notificationEvents
          .isNotificationExistsFor(NotificationEvents.ON_FINISH);
      value = new Boolean(hasMsgOnFinish);
    } else if ("MSG_JOB".equals(name)) {
      boolean hasJobRun = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isJob(i)) {
          hasJobRun = true;
          break;
        }
      }
      value = new Boolean(hasJobRun);
    } else if ("MSG_TRAP".equals(name)) {
      boolean hasSnmp = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isSnmp(i)) {
          hasSnmp = true;
          break;
        }
      }
      value = new Boolean(hasSnmp);
    } else if ("MSG_LATE".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      boolean hasMsgOnAfterDelayed = notificationEvents
          .isNotificationExistsFor(NotificationEvents.ON_LATE_START);
      value = new Boolean(hasMsgOnAfterDelayed);
    } else if ("MSG_NOTFOUND".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      boolean hasMsgOnAfterNotfound = notificationEvents
          .isNotificationExistsFor(NotificationEvents.ON_FILE_NOT_FOUND);
      value = new Boolean(hasMsgOnAfterNotfound);
    } else if ("MSG_PROGRAM".equals(name)) {
      boolean hasRunProgram = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isProgram(i)) {
          hasRunProgram = true;
          break;
        }
      }

      value = new Boolean(hasRunProgram);
    } else if ("MSG_PROGRAM_TIMEOUT".equals(name)) {
      boolean hasRunProgram = false;
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      for (int i = 0; i < 5; i++) {
        if (notificationEvents.isProgram(i)) {
          hasRunProgram = true;
          break;
        }
      }
      if (hasRunProgram) {
        // The program timeout is reported in whole minutes, and only when some event runs a
        // program.
        long timeout = properties.getRunProgramTimeout();
        value = new Long(timeout / (60 * 1000));
      }
    } else if ("MSG_START".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      boolean hasMsgOnAfterExec = notificationEvents
          .isNotificationExistsFor(NotificationEvents.ON_START);
      value = new Boolean(hasMsgOnAfterExec);
    } else if ("MSG_NET".equals(name)) {
      value = Boolean.FALSE;
    } else if ("MSG_PAGE".equals(name)) {
      value = Boolean.FALSE;
    } else if ("MSG_JOB_ID".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      // The stored run job is an id string. It is resolved to a job name through getJob, and a
      // database error or unknown job leaves null.
      String id = notificationEvents.getRunJob();
      if (id != null) {
        try {
          JobProperties job = getJob(id);
          if (job != null) {
            value = job.getName();
          }
        } catch (SchedException ex) {

        }
      }
    } else if ("MSG_PROFILE".equals(name)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      // A profile id that no longer resolves to a profile leaves null instead of throwing.
      JID profileId = notificationEvents.getDbProfileId();
      if (profileId != null) {
        ProfileManager profileManager = business.getDbProfileManager();
        DbProfile profile = profileManager.getProfile(profileId);
        if (profile != null) {
          value = profile.getName();
        }
      }
    }
    return value;
  }

  /**
   * Replaces HTML text by HTML entities removing special symbols in string
   * 
   * @param string
   *          String to process
   * @return Modified string
   */

  public String stringToHTMLString(String string) {
    // A null input returns an empty string rather than throwing.
    if (string == null) {
      return EMPTY_STRING;
    }

    StringBuffer sb = new StringBuffer(string.length());
    // true if last char was blank
    boolean lastWasBlankChar = false;
    int len = string.length();
    char c;

    for (int i = 0; i < len; i++) {
      c = string.charAt(i);
      // Runs of blanks alternate between a plain space and &nbsp;, so the text still wraps at word
      // breaks. Three blanks in "a   b" give "a &nbsp; b".
      if (c == ' ') {
        // blank gets extra work,
        // this solves the problem you get if you replace all
        // blanks with &nbsp;, if you do that you loss
        // word breaking
        if (lastWasBlankChar) {
          lastWasBlankChar = false;
          sb.append("&nbsp;");
        } else {
          lastWasBlankChar = true;
          sb.append(' ');
        }
      } else {
        lastWasBlankChar = false;
        // HTML Special Chars
        if (c == '"') {
          sb.append("&quot;");
        } else if (c == '&') {
          sb.append("&amp;");
        } else if (c == '\'') {
          sb.append("&#39;");
        } else if (c == '<') {
          sb.append("&lt;");
        } else if (c == '>') {
          sb.append("&gt;");
        } else if (c == '\r') {
          // ignore carriage return
          continue;
        } else if (c == '\t') {
          // A tab becomes four non-breaking spaces. Because a tab is not a blank, it also resets
          // the blank alternation, so a space after it prints as a plain space.
          sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        } else if (c == '\n') {
          // A newline becomes a line break tag. Carriage returns are dropped above, so a CRLF pair
          // produces a single break.
          sb.append("<br>");
        } else {
          // Characters from 160 upward become numeric references, so 'é' (233) becomes "&#233;".
          // Control characters other than \r, \t and \n pass through unchanged.
          int ci = 0xffff & c;
          if (ci < 160) {
            sb.append(c);
          } else {
            sb.append("&#");
            sb.append(new Integer(ci).toString());
            sb.append(';');
          }
        }
      }
    }
    return sb.toString();
  }

  /**
   * Sets property value by its name specified in the JDL
   * 
   * @param properties
   *          JobProperties instance
   * @param propName
   *          name of property
   * @param propValue
   *          value of property
   */

  public PropertyRecord setPropertyValue(JobProperties properties,
      String propName, String propValue) {
    // Returns null when the value was written by reflection. Only the hand-coded path, and the
    // folder shortcut, can produce a PropertyRecord, so a failed reflective write cannot be told
    // apart from success by the caller.
    Object[] args = null;
    Object callObject = null;
    String methodName = null;
    String name = null;
    String prop = null;
    Method method = null;
    Class[] paramTypes = null;
    PropertyRecord record = null;
    // A mapped name is written through a setter found by its name and by the type of the declared
    // field of the same name. An unmapped name is passed on to setPredefinedPropertyValue.
    String jdlPropName = (String) jdlPropMap.get(propName);
    if (jdlPropName != null) {
      prop = jdlPropName;
      callObject = null;

      // The text after the dot is kept in prop because it also serves as the field name used to
      // find the setter's parameter type.
      if (jdlPropName.startsWith("recPattern")) {
        prop = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = prop.toUpperCase().charAt(0)
            + prop.substring(1, prop.length());
        methodName = "set" + name;
        callObject = properties.getRecPattern();
      } else if (jdlPropName.startsWith("semPattern")) {
        prop = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = prop.toUpperCase().charAt(0)
            + prop.substring(1, prop.length());
        methodName = "set" + name;
        callObject = properties.getSemPattern();
      } else if (jdlPropName.startsWith("emailPattern")) {
        prop = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = prop.toUpperCase().charAt(0)
            + prop.substring(1, prop.length());
        methodName = "set" + name;
        callObject = properties.getEmailPattern();

      } else if (jdlPropName.startsWith("notificationEvents")) {
        prop = jdlPropName.substring(jdlPropName.indexOf('.') + 1,
            jdlPropName.length());
        name = prop.toUpperCase().charAt(0)
            + prop.substring(1, prop.length());
        methodName = "set" + name;
        callObject = properties.getNotificationEvents();

      } else {
        // Folder values need a lookup by name or id, so both folder properties bypass reflection
        // even though they are mapped.
        if ("FOLDER_ID".equals(propName) || "FOLDER".equals(propName)) {
          return setPredefinedPropertyValue(properties, propName, propValue);
        }
        // Security is switched on exactly when a non-empty run-as user is given; a null or empty
        // value turns it off. This happens before the user name itself is set below.
        if ("RUNAS_USER".equals(propName)) {
          properties.setSecurityEnabled(propValue != null
              && !"".equals(propValue));
        }
        callObject = properties;
        name = jdlPropName.toUpperCase().charAt(0)
            + jdlPropName.substring(1, jdlPropName.length());
        methodName = "set" + name;

      }
      // If the nested pattern getter returned null, getClass throws here, and the exception leaves
      // setPropertyValue uncaught.
      Class cls = callObject.getClass();
      paramTypes = new Class[1];
      try {
        // getDeclaredField sees only fields declared by the class itself. If the lookup fails, the
        // error is logged and the setter is then looked up with a null parameter type.
        paramTypes[0] = cls.getDeclaredField(prop).getType();
      } catch (Exception e) {
        log.error("Invalid property name " + e);
      }
      method = null;
      try {
        // getMethod searches only public methods, so the setter must be public. Only
        // NoSuchMethodException is caught here.
        method = cls.getMethod(methodName, paramTypes);
      } catch (NoSuchMethodException e) {
        log.error("method not found", e);
        e.printStackTrace();
      }
      if (method != null) {
        Object argument = propValue;

        // The string is converted to the field's primitive type. A boolean comes from Y, N or
        // true/false text. An int or long is parsed, with 0 used for unparsable text. Any other
        // type receives the string itself, so NUMBER_OF_RETRIES with text abc reaches an int
        // setter as 0.
        Class paramType = paramTypes[0];
        if (paramType != null) {
          if (paramType.equals(Boolean.TYPE)) {
            // property of Boolean type
            if (YES.equals(propValue)) {
              argument = Boolean.TRUE;
            } else if (NO.equals(propValue)) {
              argument = Boolean.FALSE;
            } else {
              try {
                // new Boolean(String) is true only for text equal to true, ignoring case, so any
                // other text, including null, becomes false.
                argument = new Boolean(propValue);
              } catch (NumberFormatException e) {
                argument = Boolean.FALSE;
              }
            }
          } else if (paramType.equals(Integer.TYPE)) {
            // property Integer type
            try {
              argument = new Integer(propValue);
            } catch (NumberFormatException e) {
              argument = new Integer(0);
            }
          } else if (paramType.equals(Long.TYPE)) {
            try {
              argument = new Long(propValue);
            } catch (NumberFormatException e) {
              argument = new Long(0);
            }
          }
        }
        args = new Object[1];
        args[0] = argument;
        try {
          // A failing setter is only logged. The debug output masks values whose property name
          // ends in PASSWORD.
          method.invoke(callObject, args);
        } catch (Exception e) {
          log.error("method call error ", e);
          log.debug("callObject " + callObject);
          log.debug("method " + method);
          // password values are not written to the log
          log.debug("argument "
              + (propName.endsWith("PASSWORD") ? "******" : argument));
          log.debug("length " + argument.toString().length());

        }
      }
    } else {
      // Unmapped names go to the hand-coded setter, and its record, possibly null, is returned
      // unchanged.
      record = setPredefinedPropertyValue(properties, propName, propValue);
    }
    return record;
  }

  /**
   * Sets value for the property specific for JDL
   * 
   * @param properties
   *          JobProperties instance
   * @param propName
   *          property name
   * @param propValue
   *          value to assign
   */

  private PropertyRecord setPredefinedPropertyValue(JobProperties properties,
      String propName, String propValue) {
    // Most branches write straight into properties or its nested patterns and return null. A
    // record is returned when the value names something that does not exist, can only be partly
    // applied, or the name is not supported. Parse errors are logged and leave the previous value
    // in place. Several branches depend on other properties being set first, as noted below.
    String logPrefix = "setPredefinedPropertyValue(): ";
    PropertyRecord record = null;
    if ("ALL_DAY_TYPE".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      if ("L".equals(propValue)) {
        recPattern.setRepeatType(RecurrencePattern.REPEAT_AT);
      } else if ("R".equals(propValue)) {
        recPattern.setRepeatType(RecurrencePattern.REPEAT_EVERY);
      }
    } else if ("ACCOUNT".equals(propName)) {
      EmailPtrn emailPtrn = properties.getEmailPattern();
      // The value is split at the first @ into POP user and server. Without an @ the server is
      // cleared and a partly-supported record with the no-POP3 subtype is returned. A null value
      // throws here.
      int index = propValue.indexOf('@');
      if (index != -1) {
        String userName = propValue.substring(0, index);
        String server = propValue.substring(index + 1, propValue.length());
        emailPtrn.setPopUsername(userName);
        emailPtrn.setPopServer(server);
      } else {
        emailPtrn.setPopUsername(propValue);
        emailPtrn.setPopServer(null);
        record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_POP3, properties, null, null);
      }
    } else if ("AGENT".equals(propName) || "HOST".equals(propName)) {
      AgentSet agentSet = business.getAgentSet();
      boolean findAgent = false;
      Enumeration agents;
      JobAgent agent;
      // Local is matched ignoring case and replaced by the AgentSet local agent name, so the
      // search below and the security check use that name.
      if (LOCAL_AGENT.equalsIgnoreCase(propValue)) {
        propValue = AgentSet.LOCAL_AGENT_NAME;
      }

      // Choosing least busy clears any fixed agent, which makes getPredefinedPropertyValue report
      // AgentSet.LEAST_BUSY_NAME for this job.
      if (LEAST_BUSY.equals(propValue)) {
        properties.setAgentId(null);
        properties.setUseLeastBusy(true);
      } else {
        agents = agentSet.agents();
        while (agents.hasMoreElements()) {
          agent = (JobAgent) agents.nextElement();
          // Agent names match ignoring case, and the first match in the enumeration wins.
          if (agent.getName().equalsIgnoreCase(propValue)) {
            findAgent = true;
            properties.setUseLeastBusy(false);
            properties.setAgentId(agent.getId());
            // The run-as user is read from properties as it is now, so RUNAS_USER must be applied
            // before AGENT for this check to see it. Security stays enabled unless the agent is
            // the local one and no user is set. A missing or blank user on any matched agent also
            // yields the DB_AGENT record.
            String userName = properties.getSecurityUsername();
            if (userName != null) {
              userName = userName.trim();
            }
            if ("".equals(userName)) {
              userName = null;
            }
            properties.setSecurityEnabled(!(propValue
                .equals(AgentSet.LOCAL_AGENT_NAME) && userName == null));
            if (userName == null) {
              record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_DB_AGENT, properties, null, null);
            }
            break;
          }
        }
        // An unknown agent name leaves the previous agent settings untouched and reports the name
        // back in the record.
        if (!findAgent) {
          record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_AGENT, properties, null, propValue);

        }
      }
    } else if ("BACKUP_AGENT".equals(propName)
        || "BACKUP_HOST".equals(propName)) {
      // The backup list is replaced, not merged: an existing list is cleared first. Names match
      // exactly and case-sensitively, unlike AGENT. Tokens are not trimmed, so a space after a
      // comma becomes part of the name. Unknown names are skipped, and the record carries the
      // whole input value.
      PrimitiveList agentIdList = properties.getAgentIdList();
      if (agentIdList == null) {
        agentIdList = new PrimitiveList(BusinessObject.ID_TYPE);
        properties.setAgentIdList(agentIdList);
      } else {
        agentIdList.clear();
      }
      AgentSet agentSet = business.getAgentSet();
      String agentName;
      StringTokenizer tokenizer = new StringTokenizer(propValue, ",");

      while (tokenizer.hasMoreTokens()) {
        agentName = tokenizer.nextToken();
        Enumeration agents = agentSet.agents();
        JobAgent agent = null;
        while (agents.hasMoreElements()) {
          JobAgent currentagent = (JobAgent) agents.nextElement();
          if (currentagent.getName().equals(agentName)) {
            agent = currentagent;
            break;
          }
        }
        if (agent != null) {
          agentIdList.add(agent.getId());
        } else {
          if (properties.isUseLeastBusy()) {
            record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_LEAST_BUSY, properties, null, propValue);
          } else {
            record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_BACKUP, properties, null, propValue);
          }
        }
      }
    } else if ("CALENDAR_ID".equals(propName)) {
      // The value is used directly as a JID, without checking that such a calendar exists.
      properties.setCalendarId(new JID(propValue));
    } else if ("CALENDAR".equals(propName)) {
      JobCalendarSet calendarSet = business.getJobCalendarSet();
      boolean found = false;
      try {
        // Any exception from the lookup, including one raised by a null calendar, leaves found
        // false and produces the no-calendar record.
        JobCalendar calendar = calendarSet.get(propValue);
        found = true;
        properties.setCalendarId(calendar.getId());
        properties.setCalendarName(propValue);
      } catch (Exception ex) {

      }
      if (!found) {
        record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_CALENDAR, properties, null, propValue);

      }
    } else if ("DAY_LIST".equals(propName)) {
      // Tokens are trimmed and only days 1 to 31 are kept; non-numbers are dropped. For example,
      // 5, 40,x,31 gives [5, 31]. A fresh list replaces the old one, and a null value changes
      // nothing.
      if (propValue != null) {
        StringTokenizer tokenizer = new StringTokenizer(propValue, ",");
        String token;
        Integer number;
        PrimitiveList list = new PrimitiveList(BusinessObject.INTEGER_TYPE);
        while (tokenizer.hasMoreTokens()) {
          token = tokenizer.nextToken().trim();
          try {
            number = new Integer(token);
            if (number.intValue() > 0 && number.intValue() < 32) {
              list.add(number);
            }
          } catch (NumberFormatException e) {

          }
        }
        RecurrencePattern recPattern = properties.getRecPattern();
        recPattern.setRepeatDayList(list);
      }
    } else if ("END_DATE".equals(propName)) {
      // Replaces the whole end Date, so END_DATE must come before END_TIME; in the reverse order
      // the time is lost.
      RecurrencePattern recPattern = properties.getRecPattern();
      SimpleDateFormat df = DateUtil.getDateFormatUsual();
      try {
        Date date = df.parse(propValue);
        recPattern.setEnd(date);
      } catch (ParseException e) {
        log.error("Invalid date format " + e);

      }
    } else if ("END_TIME".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      SimpleDateFormat df = DateUtil.getWebTimeFormatWithoutSeconds();

      try {
        Date time = df.parse(propValue);
        // The parsed time is merged into the current end date by DateUtil.datePlusTime, which
        // relies on END_DATE having been set already.
        Date startDate = recPattern.getEnd();
        Date date = DateUtil.datePlusTime(startDate, time, false);
        recPattern.setEnd(date);
      } catch (ParseException e) {
        log.error("Invalid date format " + e);
      }
    } else if ("START_DATE".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      SimpleDateFormat df = DateUtil.getDateFormatUsual();
      try {
        Date date = df.parse(propValue);
        recPattern.setStart(date);
      } catch (ParseException e) {
        log.error("Invalid date format " + e);
      }
    } else if ("START_TIME".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();

      try {
        Date time;
        // Two distinct colons mean the value carries seconds. So 08:30:15 is parsed with the
        // format that has seconds, while 08:30 uses the one without.
        if (propValue.indexOf(":") < propValue.lastIndexOf(":")) {
          time = DateUtil.getWebTimeFormat().parse(propValue);
        } else {
          time = DateUtil.getWebTimeFormatWithoutSeconds().parse(propValue);
        }
        // The time is merged into the existing start date, so START_DATE has to be set first or
        // its date part wins and the time is lost.
        Date startDate = recPattern.getStart();
        Date date = DateUtil.datePlusTime(startDate, time, false);
        recPattern.setStart(date);
      } catch (ParseException e) {
        log.error("Invalid time format " + e);
      }
    } else if ("DAY_START_TIME".equals(propName)) {
      Date time;

      try {
        if (propValue.indexOf(":") < propValue.lastIndexOf(":")) {
          time = DateUtil.getWebTimeFormat().parse(propValue);
        } else {
          time = DateUtil.getWebTimeFormatWithoutSeconds().parse(propValue);
        }
        // The parsed time is reduced to minutes since midnight and seconds are dropped. For
        // example, 17:30:45 gives 17*60+30 = 1050.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60
            + calendar.get(Calendar.MINUTE);
        RecurrencePattern recPattern = properties.getRecPattern();
        recPattern.setRepeatRangeMin(minute);
      } catch (ParseException e) {
        log.error("Invalid date format " + e);

      }

    } else if ("DAY_END_TIME".equals(propName)) {
      Date time;

      try {
        if (propValue.indexOf(":") < propValue.lastIndexOf(":")) {
          time = DateUtil.getWebTimeFormat().parse(propValue);
        } else {
          time = DateUtil.getWebTimeFormatWithoutSeconds().parse(propValue);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60
            + calendar.get(Calendar.MINUTE);
        RecurrencePattern recPattern = properties.getRecPattern();
        recPattern.setRepeatRangeMax(minute);
      } catch (ParseException e) {
        log.error("Invalid date format " + e);

      }
    } else if ("DAY_NAME".equals(propName)) {
      // Day names are matched case-sensitively, and unknown names leave dayInWeek unchanged. This
      // branch sets only the day, not the monthly type.
      RecurrencePattern recPattern = properties.getRecPattern();
      if ("Sunday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.SUNDAY);
      } else if ("Monday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.MONDAY);
      } else if ("Tuesday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.TUESDAY);
      } else if ("Wednesday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.WEDNESDAY);
      } else if ("Thursday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.THURSDAY);
      } else if ("Friday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.FRIDAY);
      } else if ("Saturday".equals(propValue)) {
        recPattern.setDayInWeek(Calendar.SATURDAY);
      } else if ("Weekend".equals(propValue)) {
        recPattern.setDayInWeek(RecurrencePattern.WEEKEND);
      } else if ("Weekday".equals(propValue)) {
        recPattern.setDayInWeek(RecurrencePattern.WEEKDAY);
      } else if ("Day".equals(propValue)) {
        recPattern.setDayInWeek(RecurrencePattern.DAY);
      }

    } else if ("DAY_NUMBER".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      recPattern.getMonthlyType();
      try {
        // A number sets the day of the month. Anything else is compared with the ordinal words and
        // sets the week number instead, and unknown words change nothing.
        // getPredefinedPropertyValue reads one or the other according to the monthly type.
        int dayInMonth = Integer.parseInt(propValue);
        recPattern.setDayInMonth(dayInMonth);
      } catch (NumberFormatException e) {
        if (FIRST.equals(propValue)) {
          recPattern.setWeekNumber(1);
        } else if (SECOND.equals(propValue)) {
          recPattern.setWeekNumber(2);
        } else if (THIRD.equals(propValue)) {
          recPattern.setWeekNumber(3);
        } else if (FOURTH.equals(propValue)) {
          recPattern.setWeekNumber(4);
        } else if (LAST.equals(propValue)) {
          recPattern.setWeekNumber(RecurrencePattern.LAST);
        }
      }
    } else if ("DELAY".equals(propName)) {
      try {
        // Minutes are converted to milliseconds. The 60L keeps the product in long arithmetic, so
        // large minute counts do not overflow int; for example, 5 becomes 300000.
        properties.setSkipDelay(new Integer(propValue).intValue() * 60L * 1000);
      } catch (NumberFormatException e) {
        log.error("Wrong number format " + e);
      }
    } else if ("DELETE_RULE".equals(propName)) {
      // An unknown letter leaves the semaphore file action unchanged. The letters mirror those
      // that getPredefinedPropertyValue reports.
      SemaphorePtrn semPattern = properties.getSemPattern();
      if ("D".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_DO_NOTHING);
      } else if ("A".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_DELETE_AFTER);
      } else if ("B".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_DELETE_BEFORE);
      } else if ("M".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_MOVE_BEFORE);
      } else if ("E".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_MOVE_AFTER);
      } else if ("R".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_RENAME_BEFORE);
      } else if ("C".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_RENAME_AFTER);
      } else if ("F".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE);
      } else if ("G".equals(propValue)) {
        semPattern.setSemFilesAction(SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER);
      }

    } else if ("DISABLED".equals(propName)) {
      // Values other than Y and N are ignored and leave the enabled flag as it was.
      if (YES.equals(propValue)) {
        properties.setEnabled(false);
      } else if (NO.equals(propValue)) {
        properties.setEnabled(true);
      }
    } else if ("FRIDAY".equals(propName) || "SUNDAY".equals(propName)
        || "MONDAY".equals(propName) || "TUESDAY".equals(propName)
        || "WEDNESDAY".equals(propName) || "THURSDAY".equals(propName)
        || "SATURDAY".equals(propName)) {
      setExecuteOnWeekDay(properties, propName, propValue);
    } else if ("JOB_TYPE".equals(propName)) {
      log.debug(logPrefix + "job type = " + propValue);
      if ("D".equals(propValue)) {
        properties.setType(JobProperties.TYPE_SQL);
      } else if ("P".equals(propValue)) {
        properties.setType(JobProperties.TYPE_PROGRAM);
      } else if ("S".equals(propValue)) {
        properties.setType(JobProperties.TYPE_SCRIPT);
      }
    } else if ("SCRIPT_TYPE".equals(propName)) {
      // Four script codes are recognised. A known code is applied only when the job is already a
      // script job, so JOB_TYPE must be set first. An unknown code is reported as not supported
      // whatever the job type, and a null value throws.
      if (propValue.equals("JS")
          || propValue.equals("VBS")
          || propValue.equals("JAL")
          || propValue.equals("BAT")) {
        int jobType = properties.getType();
        if (jobType == JobProperties.TYPE_SCRIPT) {
          if (propValue.equals("JS")) {
            properties.setScriptType(JobProperties.STYPE_JAVASCRIPT);
          } else if (propValue.equals("VBS")) {
            properties.setScriptType(JobProperties.STYPE_VBSCRIPT);
          } else if (propValue.equals("JAL")) {
            properties.setScriptType(JobProperties.STYPE_JALSCRIPT);
          } else if (propValue.equals("BAT")) {
            properties.setScriptType(JobProperties.STYPE_BATCHSCRIPT);
          }
        }
      } else {
        record = new PropertyRecord(PropertyRecord.TYPE_NOT_SUPPORTED, PropertyRecord.SUB_TYPE_RUN_SCRIPT, properties, propName, propValue);
        log.error(logPrefix + "SCRIPT_TYPE=" + propValue
            + "   error... we don't handle this scripting language");
      }
    } else if ("SCRIPT".equals(propName)) {
      // Like SQL and COMMAND below, the text is stored only when JOB_TYPE has already set the
      // matching job type; otherwise it is silently dropped.
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_SCRIPT) {
        properties.setText(propValue);
      }
    } else if ("LOG".equals(propName)) {
      if (YES.equals(propValue)) {
        properties.setDoNotLog(false);
      } else if (NO.equals(propValue)) {
        properties.setDoNotLog(true);
      }
    } else if ("INTERVAL".equals(propName)) {
      // The value is first read as a 24-hour time and turned into minutes. If that fails, a plain
      // number is read as hours, so 2 becomes 120 minutes. Anything else is logged and ignored.
      SimpleDateFormat df = DateUtil.getTime24Hours();
      RecurrencePattern recPattern = properties.getRecPattern();
      try {
        Date date = df.parse(propValue);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        recPattern.setRepeatEveryMin(calendar.get(Calendar.HOUR_OF_DAY) * 60
            + calendar.get(Calendar.MINUTE));
      } catch (ParseException e) {
        try {
          int number = Integer.parseInt(propValue);
          recPattern.setRepeatEveryMin(number * 60);

        } catch (NumberFormatException ex) {
          log.error("Invalid date format " + ex);
        }
      }
    } else if ("MONTHLY_TYPE".equals(propName)) {
      RecurrencePattern rec = properties.getRecPattern();
      // Both R and T select run-on-the. Reading the property back always yields T.
      if ("D".equals(propValue)) {
        rec.setMonthlyType(RecurrencePattern.RUN_ON_DAY);
      } else if ("R".equals(propValue)) {
        rec.setMonthlyType(RecurrencePattern.RUN_ON_THE);
      } else if ("T".equals(propValue)) {
        rec.setMonthlyType(RecurrencePattern.RUN_ON_THE);
      } else if ("L".equals(propValue)) {
        rec.setMonthlyType(RecurrencePattern.RUN_ON_DAY_LIST);
      }
    } else if ("MSG_ACTIONS".equals(propName) || "MSG_START".equals(propName)
        || "MSG_SCRIPT".equals(propName)
        || "MSG_SCRIPT_TYPE".equals(propName)
        || "MSG_DATABASE".equals(propName) || "MSG_EMAIL".equals(propName)
        || "MSG_ERROR".equals(propName) || "MSG_FILE".equals(propName)
        || "MSG_FINISH".equals(propName) || "MSG_JOB".equals(propName)
        || "MSG_TRAP".equals(propName) || "MSG_LATE".equals(propName)
        || "MSG_NOTFOUND".equals(propName) || "MSG_PROGRAM".equals(propName)
        || "MSG_EMAIL".equals(propName)
        || "MSG_PROGRAM_TIMEOUT".equals(propName)
        || "MSG_JOB_ID".equals(propName) || "MSG_PROFILE".equals(propName)) {
      // Notification names carrying data are handled by setSimpleMessageProperty. The plain Y/N
      // flags pass through it unchanged.
      record = setSimpleMessageProperty(properties, propName, propValue);
    } else if ("POLLING_INTERVAL".equals(propName)) {
      try {
        // An empty or null value means 1. The value is written to both the semaphore and the email
        // pattern, because the getter reads whichever one matches the schedule type.
        int value = 1;
        if (propValue != null && !propValue.equals("")) {
          value = Integer.parseInt(propValue);
        }
        properties.getSemPattern().setPollIntervalMin(value);
        properties.getEmailPattern().setPollInterval(value);
      } catch (NumberFormatException e) {
        log.error("Wrong number format " + e);
      }
    } else if ("PRIORITY".equals(propName)) {
      // The numbers -1, 0 and 1 select low, normal and high priority. Other numbers change nothing
      // and are not logged. Text is matched ignoring case, and N also means low.
      try {
        int priority = Integer.parseInt(propValue);
        switch (priority) {
          case -1:
            properties.setPriority(JobProperties.PRIORITY_LOW);
            break;
          case 1:
            properties.setPriority(JobProperties.PRIORITY_HIGH);
            break;
          case 0:
            properties.setPriority(JobProperties.PRIORITY_NORMAL);
            break;
        }
      } catch (NumberFormatException e) {
        if (NO.equals(propValue)) {
          properties.setPriority(JobProperties.PRIORITY_LOW);
        } else if ("Low".equalsIgnoreCase(propValue)) {
          properties.setPriority(JobProperties.PRIORITY_LOW);

        } else if ("Normal".equalsIgnoreCase(propValue)) {
          properties.setPriority(JobProperties.PRIORITY_NORMAL);
        } else if ("High".equalsIgnoreCase(propValue)) {
          properties.setPriority(JobProperties.PRIORITY_HIGH);
        } else {
          log.error("Wrong number " + e);
        }
      }
    } else if ("MULTI_INSTANCE_CONTROL".equals(propName)) {
      // Letters are matched ignoring case; any other value is logged and leaves the control
      // setting unchanged.
      if ("R".equalsIgnoreCase(propValue)) {
        properties.setMultiInstanceControl(JobProperties.MULTI_INSTANCE_QUEUEJOB);
      } else if ("T".equalsIgnoreCase(propValue)) {
        properties.setMultiInstanceControl(JobProperties.MULTI_INSTANCE_KILLJOB);
      } else if ("S".equalsIgnoreCase(propValue)) {
        properties.setMultiInstanceControl(JobProperties.MULTI_INSTANCE_SKIPJOB);
      } else if ("E".equalsIgnoreCase(propValue)) {
        properties.setMultiInstanceControl(JobProperties.MULTI_INSTANCE_RAISEERROR);
      } else {
        log.error("Wrong value " + propValue);
      }
    } else if ("PROFILE".equals(propName)) {
      // The profiles of every interface are searched by name, ignoring case, and the search stops
      // at the first match. No match keeps the old profile id and returns the no-profile record.
      ProfileManager profileManager = business.getDbProfileManager();
      List interfaceList = profileManager.getInterfaceList();
      int n = interfaceList.size();
      DbInterface dbInterface;
      boolean findProfile = false;
      for (int i = 0; i < n; i++) {
        dbInterface = (DbInterface) interfaceList.get(i);
        List profileList = profileManager.getProfileList(dbInterface.getId());
        int m = profileList.size();
        DbProfile profile;
        for (int j = 0; j < m; j++) {
          profile = (DbProfile) profileList.get(j);
          if (profile.getName().equalsIgnoreCase(propValue)) {
            properties.setDbProfileId(profile.getId());
            findProfile = true;
            break;
          }
        }
        if (findProfile) {
          break;
        }
      }
      if (!findProfile) {
        record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_DB_PROFILE, properties, null, propValue);
      }
    } else if ("PROTECTION".equals(propName)) {
      // An empty string removes protection. Any value other than the three letters or empty leaves
      // the level unchanged, and a null value is among those.
      if ("F".equals(propValue)) {
        properties.setProtectionLevel(JobProperties.SECURE_FULL_PROTECTED);
      } else if ("E".equals(propValue)) {
        properties.setProtectionLevel(JobProperties.SECURE_EXECUTE_ONLY);
      } else if ("R".equals(propValue)) {
        properties.setProtectionLevel(JobProperties.SECURE_READ_ONLY);
      } else if (EMPTY_STRING.equals(propValue)) {
        properties.setProtectionLevel(JobProperties.SECURE_NONE);
      }
    } else if ("QUEUE".equals(propName)) {
      QueueSet queueSet = business.getQueueSet();
      Enumeration queues = queueSet.queues();
      JobQueue queue;
      boolean foundQueue = false;
      while (queues.hasMoreElements()) {
        queue = (JobQueue) queues.nextElement();
        // A queue matches by exact name or by the string form of its id. An unknown value falls
        // back to the default queue and is reported.
        if (queue.getName().equals(propValue)
            || queue.getId().toString().equals(propValue)) {
          foundQueue = true;
          properties.setQueueId(queue.getId());
          break;
        }
      }
      if (!foundQueue) {
        queue = queueSet.getDefault();
        properties.setQueueId(queue.getId());
        record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_QUEUE, properties, null, propValue);

      }
    } else if ("SCHEDULE_TYPE".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      // The four time-based types are also copied into the recurrence pattern's type. Semaphore,
      // email, startup and no-schedule set only the job's schedule type. An unrecognised code sets
      // no schedule and returns a not-supported record.
      if ("O".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.ONE_TIME);
        recPattern.setType(SchedPtrn.ONE_TIME);
      } else if ("D".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.DAILY);
        recPattern.setType(SchedPtrn.DAILY);
      } else if ("T".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.ALL_DAY);
        recPattern.setType(SchedPtrn.ALL_DAY);
      } else if ("M".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.MONTHLY);
        recPattern.setType(SchedPtrn.MONTHLY);
      } else if ("F".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.SEMAPHORE);
      } else if ("E".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.EMAIL);
      } else if ("B".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.STARTUP);
      } else if ("X".equals(propValue)) {
        properties.setScheduleType(SchedPtrn.NO_SCHEDULE);
      } else {
        properties.setScheduleType(SchedPtrn.NO_SCHEDULE);
        record = new PropertyRecord(PropertyRecord.TYPE_NOT_SUPPORTED, PropertyRecord.SUB_TYPE_SCHEDULE, properties, null, null);
      }
    } else if ("SQL".equals(propName)) {
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_SQL) {
        properties.setText(propValue);
      }
    } else if ("COMMAND".equals(propName)) {
      int jobType = properties.getType();
      if (jobType == JobProperties.TYPE_PROGRAM) {
        properties.setText(propValue);
      }
    } else if ("TIME_LIST".equals(propName)) {
      RecurrencePattern recPattern = properties.getRecPattern();
      // Only the repeat time list is written, and an existing list is cleared first. Tokens are
      // not trimmed, and any token that fails to parse is logged and skipped.
      PrimitiveList dailyStartTimeList = recPattern.getRepeatTimeList();
      if (dailyStartTimeList != null) {
        dailyStartTimeList.clear();
      } else {
        dailyStartTimeList = new PrimitiveList(BusinessObject.DATE_TYPE);
      }
      Date date;
      SimpleDateFormat df = DateUtil.getTime24Hours();
      if (propValue != null) {
        StringTokenizer tokenizer = new StringTokenizer(propValue, ",");
        String token;
        while (tokenizer.hasMoreTokens()) {
          token = tokenizer.nextToken();
          try {
            date = df.parse(token);
            dailyStartTimeList.add(date);

          } catch (ParseException e) {
            log.error("Wrong date " + e);
          }
        }
        recPattern.setRepeatTimeList(dailyStartTimeList);

      }
    } else if ("TIMEOUT".equals(propName)) {
      try {
        // Minutes are converted to milliseconds in long arithmetic; 10 becomes 600000. A
        // non-number is logged and leaves the old timeout.
        properties.setTimeout(new Integer(propValue).intValue() * 60L * 1000);
      } catch (NumberFormatException e) {
        log.error("Wrong number format " + e);
      }
    } else if ("FOLDER_ID".equals(propName)) {
      // The value is used directly as a folder JID, without a lookup.
      properties.setFolderId(new JID(propValue));
    } else if ("FOLDER".equals(propName)) {
      try {
        // A folder matches by exact name or by the string form of its id, and the first match
        // wins. No match leaves the folder unchanged and returns no record; database errors are
        // only logged.
        SchedIterator folders = business.getJobDb().getFolders();
        while (folders.hasNext()) {
          Folder folder = (Folder) folders.next();
          if (folder.getName().equals(propValue)
              || folder.getId().toString().equals(propValue)) {
            properties.setFolderId(folder.getId());
            break;
          }
        }
      } catch (Exception e) {
        log.error(Resources.get(RES_PREFIX + "databaseError"), e);
      }
    } else if (propName != null) {
      // Unknown names are reported unless the value is empty, null or N, or the name is one of the
      // ignored ones. An unknown MSG_ name with a single underscore, such as MSG_X, splits into
      // two tokens and is reported as a notification. Longer names such as MSG_A_B are reported as
      // simple properties.
      if (propValue == null || EMPTY_STRING.equals(propValue)
          || NO.equals(propValue) || DATE_FORMAT.equals(propName)
          || FOLDER_NAME.equals(propName) || DESC.equals(propName)) {
        // nothing to report for empty values and ignored properties
      } else {
        if (propName.startsWith("MSG_")) {
          StringTokenizer tokenizer = new StringTokenizer(propName, "_");
          if (tokenizer.countTokens() == 2) {
            record = new PropertyRecord(PropertyRecord.TYPE_NOT_SUPPORTED, PropertyRecord.SUB_TYPE_NOTIFICATION, properties, propName, null);
          } else {
            record = new PropertyRecord(PropertyRecord.TYPE_NOT_SUPPORTED, PropertyRecord.SUB_TYPE_SIMPLE, properties, propName, null);
          }
        } else {
          record = new PropertyRecord(PropertyRecord.TYPE_NOT_SUPPORTED, PropertyRecord.SUB_TYPE_SIMPLE, properties, propName, null);
        }
      }
      // remember the date format passed with the job definition
      if (DATE_FORMAT.equals(propName)) {
        dateFormat = propValue;
      }
    }
    return record;
  }

  /**
   * Sets value of attribute of execute on week property attribute
   * 
   * @param properties
   *          JobProperties instance
   * @param executeWeekday
   *          week day
   * @param executeWeekdayValue
   *          value of property to set
   */

  private void setExecuteOnWeekDay(JobProperties properties,
      String executeWeekday, String executeWeekdayValue) {
    // Only Y sets a day, and any other value clears it. Each add or subtract is guarded by a bit
    // test, so it acts as a bitwise set or clear: mask 0x02 with MONDAY=Y stays 0x02, while
    // FRIDAY=Y makes it 0x22. Non-daily schedules ignore the call, so SCHEDULE_TYPE must be set
    // first.
    if (properties.getScheduleType() == SchedPtrn.DAILY) {
      RecurrencePattern recPattern = properties.getRecPattern();
      boolean value = YES.equals(executeWeekdayValue);
      int weekDays = recPattern.getWeekdays();
      if ("FRIDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x20) == 0) {
            weekDays += 0x20;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x20) == 0x20) {
            weekDays -= 0x20;
            recPattern.setWeekdays(weekDays);
          }
        }
      } else if ("SUNDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x01) == 0) {
            weekDays += 0x01;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x01) == 0x01) {
            weekDays -= 0x01;
            recPattern.setWeekdays(weekDays);
          }
        }
      } else if ("MONDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x02) == 0) {
            weekDays += 0x02;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x02) == 0x02) {
            weekDays -= 0x02;
            recPattern.setWeekdays(weekDays);
          }
        }
      } else if ("TUESDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x04) == 0) {
            weekDays += 0x04;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x04) == 0x04) {
            weekDays -= 0x04;
            recPattern.setWeekdays(weekDays);
          }
        }
      } else if ("WEDNESDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x08) == 0) {
            weekDays += 0x08;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x08) == 0x08) {
            weekDays -= 0x08;
            recPattern.setWeekdays(weekDays);
          }
        }
      } else if ("THURSDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x10) == 0) {
            weekDays += 0x10;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x10) == 0x10) {
            weekDays -= 0x10;
            recPattern.setWeekdays(weekDays);
          }
        }
      } else if ("SATURDAY".equals(executeWeekday)) {
        if (value) {
          if ((weekDays & 0x40) == 0) {
            weekDays += 0x40;
            recPattern.setWeekdays(weekDays);
          }
        } else {
          if ((weekDays & 0x40) == 0x40) {
            weekDays -= 0x40;
            recPattern.setWeekdays(weekDays);
          }
        }
      }
    }
  }

  /**
   * Sets value of immediate notification on event properties
   * 
   * @param properties
   *          JobProperties instance
   * @param propName
   *          property event
   * @param propValue
   *          enabled or disabled
   */

  private PropertyRecord setSimpleMessageProperty(JobProperties properties,
      String propName, String propValue) {
    // Only MSG_ACTIONS, MSG_PROGRAM_TIMEOUT, MSG_JOB_ID, MSG_PROFILE and MSG_SCRIPT_TYPE change
    // anything here. Every other notification name returns null untouched, and its Y/N flags are
    // interpreted by setDependentMessageProperties.
    PropertyRecord record = null;
    if ("MSG_ACTIONS".equals(propName)) {
      NotificationEvents notificationEvents = properties
          .getNotificationEvents();
      StringTokenizer tokenizer = new StringTokenizer((propValue != null)
          ? propValue
          : "", ",");
      String token;
      int currentMsgEvent = 0;
      // A non-empty list first clears every action for all five events, so the list replaces the
      // previous settings instead of adding to them. An empty or null value keeps them as they
      // were.
      if (!"".equals(propValue) && propValue != null) {
        for (int i = 0; i < 5; i++) {
          notificationEvents.setEmail(i, false);
          notificationEvents.setDatabase(i, false);
          notificationEvents.setSemaphoreFile(i, false);
          notificationEvents.setJob(i, false);
          notificationEvents.setProgram(i, false);
          notificationEvents.setSnmp(i, false);
          notificationEvents.setScript(i, false);
        }
      }
      // each token is an event letter followed by an action letter
      while (tokenizer.hasMoreTokens()) {
        token = tokenizer.nextToken().trim();
        // Tokens that are not exactly two characters, or that start with an unknown event letter,
        // are skipped, and unknown action letters are ignored too. For example, SE,EJ enables
        // email on start and a job run on error.
        if (token.length() != 2) {
          continue;
        }
        currentMsgEvent = NotificationEvents.NO_EVENT;
        switch (token.charAt(0)) {
          case 'S':
            currentMsgEvent = NotificationEvents.ON_START;
            break;
          case 'F':
            currentMsgEvent = NotificationEvents.ON_FINISH;
            break;
          case 'E':
            currentMsgEvent = NotificationEvents.ON_FAILS;
            break;
          case 'N':
            currentMsgEvent = NotificationEvents.ON_FILE_NOT_FOUND;
            break;
          case 'L':
            currentMsgEvent = NotificationEvents.ON_LATE_START;
            break;
        }
        if (currentMsgEvent != NotificationEvents.NO_EVENT) {
          switch (token.charAt(1)) {
            case 'E':
              notificationEvents.setEmail(currentMsgEvent, true);
              break;
            case 'D':
              notificationEvents.setDatabase(currentMsgEvent, true);
              break;
            case 'F':
              notificationEvents.setSemaphoreFile(currentMsgEvent, true);
              break;
            case 'T':
              notificationEvents.setSnmp(currentMsgEvent, true);
              break;
            case 'J':
              notificationEvents.setJob(currentMsgEvent, true);
              break;
            case 'R':
              notificationEvents.setProgram(currentMsgEvent, true);
              break;
            case 'S':
              notificationEvents.setScript(currentMsgEvent, true);
              break;
          }
        }

      }
    } else if ("MSG_PROGRAM_TIMEOUT".equals(propName)) {
      try {
        // An empty or null value means 0. Minutes are stored as milliseconds, so 3 becomes 180000.
        long timeout = 0;
        if (propValue != null && !propValue.equals("")) {
          timeout = new Long(propValue).longValue();
        }
        properties.setRunProgramTimeout(timeout * 60 * 1000);
      } catch (NumberFormatException e) {
        log.error("Wrong number " + e);
      }
    } else if ("MSG_JOB_ID".equals(propName)) {
      if (propValue != null && !"".equals(propValue)) {
        NotificationEvents notificationEvents = properties
            .getNotificationEvents();
        try {
          // The value may be a job id or a job name, but what is stored is always the id string.
          // An unknown job or a database error returns the no-such-job record.
          JobProperties job = getJob(propValue);
          if (job != null) {
            notificationEvents.setRunJob(job.getId().toString());
          } else {
            record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_SUCH_JOB, properties, null, propValue);
          }

        } catch (SchedException ex) {
          record = new PropertyRecord(PropertyRecord.TYPE_PART_SUPPORTED, PropertyRecord.SUB_TYPE_NO_SUCH_JOB, properties, null, propValue);
        }
      }
    } else if ("MSG_PROFILE".equals(propName)) {
      if (propValue != null) {
        // Looked up by exact name only among profiles of the interface named
        // ProfileManager.ODBC_INTERFACE_NAME. An unknown name is ignored without a record, unlike
        // the PROFILE property.
        DbProfile dbProfile = getDbProfile(propValue);
        if (dbProfile != null) {
          properties.getNotificationEvents().setDbProfileId(dbProfile.getId());
        }

      }
    } else if ("MSG_SCRIPT_TYPE".equals(propName)) {
      if (propValue != null && !"".equals(propValue)) {
        // The script name is converted to the id that JobProperties uses for it before being
        // stored on the notification events.
        int id = properties.getScriptTypeIDByName(propValue);
        NotificationEvents notificationEvents = properties
            .getNotificationEvents();
        notificationEvents.setScriptType(id);
      }

    }
    return record;

  }

  /**
   * Splits the map into names whose value is Y and names whose value is N; other values are
   * ignored. Y names are applied first, then N names. For example, MSG_START=Y, MSG_ERROR=Y,
   * MSG_EMAIL=Y and MSG_JOB=N enable email on start and on error, and leave job runs untouched
   * because no event name is N.
   */
  public void setDependentMessageProperties(JobProperties properties, Map map) {
    Map.Entry entry;
    List yesProperty = new LinkedList();
    List noProperty = new LinkedList();
    for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
      entry = (Map.Entry) iter.next();
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      if (YES.equals(value)) {
        yesProperty.add(key);
      } else {
        if (NO.equals(value)) {
          noProperty.add(key);
        }
      }

    }
    NotificationEvents notificationEvents = properties
        .getNotificationEvents();
    setAllYesNoMessageProperties(notificationEvents, yesProperty, true);
    setAllYesNoMessageProperties(notificationEvents, noProperty, false);
  }

  private void setAllYesNoMessageProperties(
      NotificationEvents notificationEvents, List list, boolean flag) {
    // Walks the five event indexes and pairs each one with the flag name that selects it.
    for (int eventConst = 0; eventConst < 5; eventConst++) {
      switch (eventConst) {
        case NotificationEvents.ON_START:
          checkMessageProperty("MSG_START", eventConst, notificationEvents,
              list, flag);
          break;
        case NotificationEvents.ON_FINISH:
          checkMessageProperty("MSG_FINISH", eventConst, notificationEvents,
              list, flag);
          break;
        case NotificationEvents.ON_FAILS:
          checkMessageProperty("MSG_ERROR", eventConst, notificationEvents,
              list, flag);
          break;
        case NotificationEvents.ON_FILE_NOT_FOUND:
          checkMessageProperty("MSG_NOTFOUND", eventConst, notificationEvents,
              list, flag);
          break;
        case NotificationEvents.ON_LATE_START:
          checkMessageProperty("MSG_LATE", eventConst, notificationEvents,
              list, flag);
          break;
      }
    }
  }

  private void checkMessageProperty(String propName, int event,
      NotificationEvents notificationEvents, List list, boolean value) {
    // An event is changed only when its own flag name is in the list. Each action name also in the
    // list is then set to value for that event, and actions not listed are left as they were.
    if (list.contains(propName)) {
      if (list.contains("MSG_DATABASE")) {
        notificationEvents.setDatabase(event, value);
      }
      if (list.contains("MSG_SCRIPT")) {
        notificationEvents.setScript(event, value);
      }
      if (list.contains("MSG_EMAIL")) {
        notificationEvents.setEmail(event, value);
      }
      if (list.contains("MSG_FILE")) {
        notificationEvents.setSemaphoreFile(event, value);
      }
      if (list.contains("MSG_PROGRAM")) {
        notificationEvents.setProgram(event, value);
      }
      if (list.contains("MSG_JOB")) {
        notificationEvents.setJob(event, value);
      }
      if (list.contains("MSG_TRAP")) {
        notificationEvents.setSnmp(event, value);
      }
    }
  }

  /**
   * Returns JobProperties by specified id. The method tries to interpret id as
   * JID, then as name.
   * 
   * @param id
   *          JID or name of the job to find
   * @return JobProperties instance if found or null
   * @exception SchedException
   *              thrown in case of a database error
   */
  protected JobProperties getJob(String id) throws SchedException {
    // A numeric id is tried first as a JID. Non-numeric text, or a number with no job, falls back
    // to a name search through every folder, returning the first job whose name matches exactly.
    // Null is returned when neither search finds a job; database errors propagate as
    // SchedException.
    boolean foundJobById = false;
    JobProperties job = null;
    JobDb jobDb = business.getJobDb();
    try {
      long jobId = Long.parseLong(id);
      job = jobDb.getJob(new JID(jobId));
      if (job != null) {
        foundJobById = true;
      }

    } catch (NumberFormatException nfEx) {
    }
    if (!foundJobById || job == null) {
      boolean foundJobByName = false;
      SchedIterator folders = jobDb.getFolders();
      Folder folder;
      JobProperties job1;
      SchedIterator jobs;
      while (folders.hasNext()) {
        folder = (Folder) folders.next();
        jobs = jobDb.getJobsByFolder(folder.getId());
        while (jobs.hasNext()) {
          job1 = (JobProperties) jobs.next();
          if (job1.getName().equals(id)) {
            job = job1;
            foundJobByName = true;
            break;
          }
        }
        if (foundJobByName) {
          return job;
        }
      }
    }
    return job;
  }

  /**
   * Scans the profile manager's interfaces in order for the one named
   * ProfileManager.ODBC_INTERFACE_NAME and returns null if none has that name.
   */
  public DbInterface getODBCInterface() {
    ProfileManager profileManager = business.getDbProfileManager();
    List interfaceList = profileManager.getInterfaceList();
    DbInterface odbcInterface = null;
    int n = interfaceList.size();
    DbInterface tempInterface = null;
    for (int i = 0; i < n; i++) {
      tempInterface = (DbInterface) interfaceList.get(i);
      if (ProfileManager.ODBC_INTERFACE_NAME.equals(tempInterface.getName())) {
        odbcInterface = tempInterface;
        break;
      }
    }
    return odbcInterface;
  }

  /**
   * The match is exact and case-sensitive, unlike the PROFILE property, and only within that one
   * interface. Null is returned when the interface or the profile is missing.
   */
  protected DbProfile getDbProfile(String name) {
    ProfileManager profileManager = business.getDbProfileManager();
    DbInterface dbInterface = getODBCInterface();
    DbProfile profile = null;
    if (dbInterface == null) {
      return profile;
    }
    List profileList = profileManager.getProfileList(dbInterface.getId());
    int j = profileList.size();
    DbProfile tempProfile;
    for (int k = 0; k < j; k++) {
      tempProfile = (DbProfile) profileList.get(k);
      if (tempProfile.getName().equals(name)) {
        profile = tempProfile;
        break;

      }
    }
    return profile;
  }

  /* ------------------------------------------------------------------------ */

  /**
   * Creates an XML document specifying the structure of jobs in the given
   * folder.
   * 
   * <xml> <jobs> <job id="32856a13-21f7-f878-26bb-b461f2b7c8e5" name="A"
   * protection="0" folder="3d4b4bc5-4b21-afb0-0c9b-c13c9b3bcb63" x="16"
   * y="32" width="64" height="32"/> <job
   * id="509a6808-6fd4-b0fb-58c6-57f734016bc3" name="B" protection="0"
   * folder="1" x="16" y="32" width="64" height="32"/> <job
   * id="3e3b07f9-8bdb-a517-101f-39eb4ad4c61e" name="C" protection="0"
   * folder="5" x="16" y="32" width="64" height="32"/> </jobs> <dependencies>
   * <dependency job1="32856a13-21f7-f878-26bb-b461f2b7c8e5"
   * job2="509a6808-6fd4-b0fb-58c6-57f734016bc3" deptypes="0,1"/> <dependency
   * job1="32856a13-21f7-f878-26bb-b461f2b7c8e5"
   * job2="3e3b07f9-8bdb-a517-101f-39eb4ad4c61e" deptypes="1,2"/> </dependencies>
   * </xml>
   * 
   * 'x', 'y', 'width' and 'height' attributes (-1 if not set, x and y correspondent
   * to Rectangle)
   * 
   * @param folderId
   *          JID of the folder whose jobs and dependencies are exported. If
   *          null passed then the whole job set will be used as data for XML
   *          document generation
   * @return String into which generated document will be put
   * @throws SchedException
   */

  public String getJobDependenciesXML(JID folderId) throws SchedException {
    log.debug("Starting job dependencies XML document generation");

    // The document is built by string concatenation, with CRLF line ends and tab indentation. Only
    // the job name is escaped; ids, levels and coordinates are written as they print.
    StringBuffer dataBuffer = new StringBuffer("<xml>\r\n\t<jobs>\r\n");

    JobDb db = business.getJobDb();

    Folder folder;
    JobProperties properties;
    SchedIterator folders = db.getFolders();
    while (folders.hasNext()) {
      folder = (Folder) folders.next();

      // A null folderId keeps every folder; otherwise only the matching folder's jobs are listed.
      if (folderId != null && !folder.getId().equals(folderId)) {
        continue;
      }

      SchedIterator jobs = db.getJobsByFolder(folder.getId());
      while (jobs.hasNext()) {
        properties = (JobProperties) jobs.next();
        // A missing or short coordinate list gives -1 for all four values.
        Rectangle2D coordinates = getCoordinatesAsRect(properties
            .getCoordinates());
        dataBuffer.append("\t\t<job id=\"" + properties.getId() + "\" ");
        // escapeXml handles markup characters. Tab, newline and carriage return are also written
        // as character references, so XML attribute normalisation does not turn them into spaces
        // when the document is parsed.
        dataBuffer.append("name=\""
            + StringEscapeUtils.escapeXml(properties.getName()).replace("\t", "&#9;")
                .replace("\n", "&#10;").replace("\r", "&#13;") + "\" ");
        dataBuffer.append("protection=\""
            + properties.getProtectionLevel() + "\" ");
        dataBuffer.append("folder=\"" + properties.getFolderId() + "\" ");
        // Coordinates are cast to long so they print without a decimal point: 16.0 prints as 16.
        dataBuffer.append("x=\"" + (long) coordinates.getX() + "\" ");
        dataBuffer.append("y=\"" + (long) coordinates.getY() + "\" ");
        dataBuffer.append("width=\"" + (long) coordinates.getWidth() + "\" ");
        dataBuffer
            .append("height=\"" + (long) coordinates.getHeight() + "\" />\r\n");
      }
    }

    dataBuffer.append("\t</jobs>\r\n");
    dataBuffer.append("\t<dependencies>\r\n");

    List dependencies = db.getDependencies();
    JobDependency dependency;

    Iterator it = dependencies.iterator();
    while (it.hasNext()) {
      dependency = (JobDependency) it.next();
      JobProperties parent = dependency.getParent();

      // Dependencies are filtered by the parent job's folder only, so a child job in another
      // folder still appears.
      if (folderId != null && !parent.getFolderId().equals(folderId)) {
        continue;
      }

      dataBuffer.append("\t\t<dependency job1=\"" + parent.getId() + "\" ");

      dataBuffer.append("job2=\"" + dependency.getChild().getId() + "\" ");

      String storedDepTypes = "";
      // Dependency types 0 to 4 that the dependency has are joined with commas, so types 0 and 2
      // give 0,2. No types give an empty attribute, which the import accepts.
      for (int i = 0; i < 5; i++) {
        if (dependency.hasDependencyType(i)) {
          storedDepTypes = storedDepTypes
              + (storedDepTypes.equals("") ? "" + i : "," + i);
        }
      }

      dataBuffer.append("deptypes=\"" + storedDepTypes + "\" />\r\n");
    }

    dataBuffer.append("\t</dependencies>\r\n");
    dataBuffer.append("</xml>\r\n");

    log.debug("Completed job dependencies XML document generation");

    return dataBuffer.toString();
  }

  /**
   * Parses passed XML document and imports jobs and it's dependencies from it
   * 
   * @param data
   * @throws SchedException
   */

  public void setJobDependenciesFromXML(String data) throws SchedException {
    log.debug("Starting job dependencies update from XML document");

    JobDb db = business.getJobDb();

    // Nothing is written until every job and dependency element has been read. A missing job or a
    // bad attribute throws before db.updateDependencies runs.
    ArrayList dependencies = new ArrayList();
    ArrayList jobsF = new ArrayList();

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // DTDs are rejected so that no external entities get resolved
      factory.setFeature(
          "http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setExpandEntityReferences(false);
      Document document = factory
          .newDocumentBuilder()
          .parse(new InputSource(new StringReader(data)));

      // getElementsByTagName searches the whole document, so job elements count wherever they sit,
      // not only under the jobs element.
      NodeList jobStorageList = document.getElementsByTagName("job");

      int jobsToStore = jobStorageList.getLength();

      JobProperties recordedJob;
      String tmpStrVar;

      for (int i = 0; i < jobsToStore; i++) {
        NamedNodeMap recordAttrs = jobStorageList.item(i).getAttributes();

        tmpStrVar = recordAttrs.getNamedItem("id").getNodeValue();

        // Each job is reloaded from the database and only its coordinates are replaced from the
        // attributes. An unknown job id aborts the whole import.
        recordedJob = db.getJob(new JID(tmpStrVar));

        if (recordedJob == null) {
          throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, Resources
              .get("RemoteOperationsImpl.noSuchJob", tmpStrVar));
        }

        recordedJob.setCoordinates(getCoordinatesAsList(
            new Integer(recordAttrs.getNamedItem("x").getNodeValue()),
            new Integer(recordAttrs.getNamedItem("y").getNodeValue()),
            new Integer(recordAttrs.getNamedItem("width").getNodeValue()),
            new Integer(recordAttrs.getNamedItem("height").getNodeValue())));

        // jobsF holds the jobs with their new coordinates, so the dependency entries below can
        // copy those coordinates onto the separately loaded instances.
        jobsF.add(recordedJob);
      }

      NodeList dependencyStorageList = document
          .getElementsByTagName("dependency");

      int depsToStore = dependencyStorageList.getLength();

      JobDependency tmpDependency;

      for (int i = 0; i < depsToStore; i++) {
        NamedNodeMap recordAttrs = dependencyStorageList.item(i)
            .getAttributes();

        tmpStrVar = recordAttrs.getNamedItem("job1").getNodeValue();

        // Each end of a dependency is loaded again and must also appear among the job elements.
        // Its coordinates are copied from there, so the dependency carries the imported layout.
        recordedJob = db.getJob(new JID(tmpStrVar));

        if (recordedJob == null) {
          throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, Resources
              .get("RemoteOperationsImpl.noSuchJob", tmpStrVar));
        }

        JobProperties tmpJob = findJob(jobsF, new JID(tmpStrVar));

        if (tmpJob == null) {
          throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, Resources
              .get("RemoteOperationsImpl.dependenciesDataError", tmpStrVar));
        }

        recordedJob.setCoordinates(tmpJob.getCoordinates());

        JobProperties parentJob = recordedJob;

        tmpStrVar = recordAttrs.getNamedItem("job2").getNodeValue();

        recordedJob = db.getJob(new JID(tmpStrVar));

        if (recordedJob == null) {
          throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, Resources
              .get("RemoteOperationsImpl.noSuchJob", tmpStrVar));

        }

        tmpJob = findJob(jobsF, new JID(tmpStrVar));

        if (tmpJob == null) {
          throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, Resources
              .get("RemoteOperationsImpl.dependenciesDataError", tmpStrVar));
        }

        recordedJob.setCoordinates(tmpJob.getCoordinates());

        tmpDependency = new JobDependency(parentJob, recordedJob);

        // The deptypes attribute is required on each dependency; if it is absent, getNamedItem
        // returns null and this call throws.
        tmpStrVar = recordAttrs.getNamedItem("deptypes").getNodeValue();
        // The deptypes attribute lists integer types, such as "0,2". An empty value sets no type.
        String[] deps = tmpStrVar.split(",");

        for (String dep : deps) {
          if (dep.length() > 0) {
            tmpDependency.setDependencyType(Integer.parseInt(dep), true);
          }
        }

        log.debug("Importing job dependency:  " + tmpDependency);

        dependencies.add(tmpDependency);
      }
    } catch (ParserConfigurationException e) {
      // Parser failures are wrapped in SchedException with a separate code for configuration,
      // input/output and parse errors.
      throw new SchedException(SchedException.REMOTE_OPERATION_ERROR, e);
    } catch (IOException e) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
    } catch (SAXException e) {
      throw new SchedException(SchedException.XML_PARSE_ERROR, e);
    }

    // The collected dependencies are passed to updateDependencies in a single call after parsing
    // has succeeded.
    db.updateDependencies(dependencies);

    log.debug("Completed updating job dependencies from XML document");
  }

  /**
   * Converts a list of coordinates into Rectangle
   * 
   * @param coord
   *          x, y, width and height as Integers
   * @return rectangle, or one with all values -1 if coordinates are not set
   */

  private Rectangle2D getCoordinatesAsRect(PrimitiveList coord) {
    Rectangle2D.Double coordinates;

    // Values are read in x, y, width, height order, matching getCoordinatesAsList; entries beyond
    // the fourth are ignored.
    if (coord == null || coord.size() < 4) {
      coordinates = new Rectangle2D.Double(-1, -1, -1, -1);
    } else {
      coordinates = new Rectangle2D.Double(
          ((Integer) coord.get(0)).intValue(),
          ((Integer) coord.get(1)).intValue(),
          ((Integer) coord.get(2)).intValue(),
          ((Integer) coord.get(3)).intValue());
    }
    return coordinates;
  }

  /**
   * Transforms coordinates into PrimitiveList
   * 
   * @param x
   * @param y
   * @param w
   * @param h
   * @return list of the four coordinates
   */
  private PrimitiveList getCoordinatesAsList(Integer x, Integer y, Integer w,
      Integer h) {
    // The list holds Integer elements in x, y, width, height order, the order getCoordinatesAsRect
    // reads back.
    PrimitiveList coord = new PrimitiveList(BusinessObject.INTEGER_TYPE);
    coord.add(x);
    coord.add(y);
    coord.add(w);
    coord.add(h);
    return coord;
  }

  /**
   * Retrieves job object from ArrayList taking it's UID as a key
   * 
   * @param list
   * @param findJobId
   * @return found job or null
   */
  private JobProperties findJob(ArrayList list, JID findJobId) {
    // Linear search by JID equality that returns the first match.
    Iterator it = list.iterator();
    JobProperties job;
    while (it.hasNext()) {
      job = (JobProperties) it.next();
      if (job.getId().equals(findJobId)) {
        return job;
      }
    }

    return null;
  }
}
