/*
 * Builds one log entry: a severity type, a message that can be filled from a MessageFormat
 * pattern, and, when a job's properties are given, that job's id, name and database uid copied at
 * construction. The String constants are keys of the same RES_PREFIX form that Resources.get is
 * given for GLOBAL_LOG_NAME, while that one constant holds resolved text. No constructor sets the
 * timestamp, so it has to be supplied through setDateTime.
 */
package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.Resources;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Object that represents single Log Record
 */
public class LogRecord
{
  /**
   * Not final, but every key below is concatenated from it once during class initialization, so
   * reassigning it later does not change them.
   */
  private static String RES_PREFIX = "LogRecord."; //$NON-NLS-1$

  /**
   * Values meant for the type field; nothing in this class checks that type is one of them.
   */
  public static final int WARNING_TYPE = 1;

  public static final int INFO_TYPE = 2;

  public static final int ERROR_TYPE = 3;

  /**
   * These constants hold keys rather than message text, so nothing in this class resolves or
   * formats them.
   */
  public static final String JOB_STARTED_CODE = RES_PREFIX + "job_started"; //$NON-NLS-1$

  public static final String JOB_STARTED_ONDEMAND_CODE = RES_PREFIX + "job_started_ondemand"; //$NON-NLS-1$

  public static final String REMOTE_JOB_STARTED_CODE = RES_PREFIX + "remote_job_started"; //$NON-NLS-1$

  public static final String JOB_FINISHED_CODE = RES_PREFIX + "job_finished"; //$NON-NLS-1$

  public static final String REMOTE_JOB_FINISHED_CODE = RES_PREFIX + "remote_job_finished"; //$NON-NLS-1$

  public static final String JOB_FINISHED_EXT1_CODE = RES_PREFIX + "job_finished_ext1"; //$NON-NLS-1$

  public static final String JOB_FINISHED_EXT2_CODE = RES_PREFIX + "job_finished_ext2"; //$NON-NLS-1$

  public static final String JOB_SKIPPED_DUE_DELAY_CODE = RES_PREFIX + "job_skipped_due_delay"; //$NON-NLS-1$

  public static final String JOB_FAILED_CODE = RES_PREFIX + "job_failed"; //$NON-NLS-1$

  public static final String JOB_FAILED_OUTPUT_CODE = RES_PREFIX + "job_failed2"; //$NON-NLS-1$

  public static final String JOB_ALREADY_RUNNING_SKIP_NEW = RES_PREFIX + "job_already_queued_skip_new"; //$NON-NLS-1$

  public static final String JOB_ALREADY_RUNNING_KILL_OLD = RES_PREFIX + "job_already_queued_kill_old"; //$NON-NLS-1$

  public static final String JOB_ALREADY_RUNNING = RES_PREFIX + "job_already_queued"; //$NON-NLS-1$

  public static final String DATA_ENCRYPTION_ERROR = RES_PREFIX + "data_encrypt_error"; //$NON-NLS-1$

  public static final String PROCESS_TERMINATED_MESSAGE = RES_PREFIX + "process_terminated"; //$NON-NLS-1$

  public static final String TIMEOUT_PROCESS_TERMINATED_MESSAGE = RES_PREFIX + "timeout_process_terminated"; //$NON-NLS-1$

  public static final String SCRIPT_TERMINATED_MESSAGE = RES_PREFIX + "jscript_terminated"; //$NON-NLS-1$

  public static final String TIMEOUT_SCRIPT_TERMINATED_MESSAGE = RES_PREFIX + "timeout_jscript_terminated"; //$NON-NLS-1$

  public static final String RESTART_JOB_RECORD = RES_PREFIX + "restart_job"; //$NON-NLS-1$

  public static final String LAST_RESTART_JOB_RECORD = RES_PREFIX + "last_restart_job"; //$NON-NLS-1$

  public static final String REMOTE_JOB_FAILED_CODE = RES_PREFIX + "remote_job_failed"; //$NON-NLS-1$

  public static final String REMOTE_JOB_LICENSE_WRONG_CODE = RES_PREFIX + "license_wrong_code"; //$NON-NLS-1$

  public static final String JOB_DISABLED_CODE = RES_PREFIX + "job_disabled"; //$NON-NLS-1$

  public static final String JOB_DEFINITION_INCOMPLETE_MESSAGE = RES_PREFIX + "job_definition_incomplete"; //$NON-NLS-1$

  public static final String JOB_DEFINITION_INVALID_AGENT = RES_PREFIX + "job_definition_invalid_agent"; //$NON-NLS-1$

  public static final String ZOS_OPTIONS_INCOMPLETE_MESSAGE = RES_PREFIX + "zos_options_incomplete"; //$NON-NLS-1$

  public static final String ZOS_FTP_CONNECT_FAILED = RES_PREFIX + "zos_ftp_connect_failed"; //$NON-NLS-1$

  public static final String ZOS_FTP_FAILED = RES_PREFIX + "zos_ftp_failed"; //$NON-NLS-1$

  public static final String PROCESS_FAILED_CODE = RES_PREFIX + "process_failed"; //$NON-NLS-1$

  public static final String CREATE_PROCESS_FAILED_CODE = RES_PREFIX + "create_process_failed"; //$NON-NLS-1$

  public static final String FILE_NOT_FOUND = RES_PREFIX + "file_not_found"; //$NON-NLS-1$

  public static final String INVALID_DIR = RES_PREFIX + "invalid_workdir"; //$NON-NLS-1$

  public static final String EMAIL_ERROR_CODE = RES_PREFIX + "email_error"; //$NON-NLS-1$

  public static final String SEND_EMAIL_ERROR_CODE = RES_PREFIX + "send_email_error"; //$NON-NLS-1$

  public static final String MASTER_STARTING_CODE = RES_PREFIX + "master_starting"; //$NON-NLS-1$

  public static final String MASTER_FINISHING_CODE = RES_PREFIX + "master_finishing"; //$NON-NLS-1$

  public static final String AGENT_STARTING_CODE = RES_PREFIX + "agent_starting"; //$NON-NLS-1$

  public static final String AGENT_FINISHING_CODE = RES_PREFIX + "agent_finishing"; //$NON-NLS-1$

  public static final String DB_PROFILE_NOT_FOUND_CODE = RES_PREFIX + "sql_profile_not_found"; //$NON-NLS-1$

  public static final String SQL_ERROR_CODE = RES_PREFIX + "sql_error"; //$NON-NLS-1$

  public static final String SQL_STATUR_ROWS_AFFECTED = RES_PREFIX + "sql_results"; //$NON-NLS-1$

  public static final String SCRIPT_ERROR_CODE = RES_PREFIX + "script_error"; //$NON-NLS-1$

  public static final String AGENT_CONTACTED_CODE = RES_PREFIX + "remote_agent_contacted"; //$NON-NLS-1$

  public static final String AGENT_FAILED_CODE = RES_PREFIX + "remote_agent_failed"; //$NON-NLS-1$

  public static final String SECURITY_FAILED_CODE = RES_PREFIX + "security_failed"; //$NON-NLS-1$

  public static final String SEMAPHORE_TRIGGERED_CODE = RES_PREFIX + "semaphore_triggered"; //$NON-NLS-1$

  public static final String SEMAPHORE_CREATION_ERROR_CODE = RES_PREFIX + "semaphore_creation_error"; //$NON-NLS-1$

  public static final String SEMAPHORE_DELETE_ERROR_CODE = RES_PREFIX + "semaphore_delete_error"; //$NON-NLS-1$

  public static final String SEMAPHORE_MOVE_ERROR_CODE = RES_PREFIX + "semaphore_move_error"; //$NON-NLS-1$

  public static final String SEMAPHORE_RENAME_ERROR_CODE = RES_PREFIX + "semaphore_rename_error"; //$NON-NLS-1$

  public static final String SEMAPHORE_RENAME_MOVE_ERROR_CODE = RES_PREFIX + "semaphore_rename_move_error"; //$NON-NLS-1$

  /**
   * Keys in this group add a further notification. segment after the prefix.
   */
  public static final String JOB_NOT_FOUND_NOTIFICATION_MESSAGE = RES_PREFIX + "notification.job_not_found"; //$NON-NLS-1$

  public static final String NOTIFICATION_FAILED_MESSAGE = RES_PREFIX + "notification.notification_failed"; //$NON-NLS-1$

  public static final String JOB_TRIGGERED_BY_SCRIPT = RES_PREFIX + "notification.job_script_activated"; //$NON-NLS-1$

  public static final String JOB_TRIGGERED_BY_NOTIFICATION_MESSAGE = RES_PREFIX + "notification.job_trigger_activated"; //$NON-NLS-1$

  public static final String START_MESSAGE_SENT_NOTIFICATION_MESSAGE = RES_PREFIX + "notification.start_mesage_sent"; //$NON-NLS-1$

  public static final String FINISH_MESSAGE_SENT_NOTIFICATION_MESSAGE = RES_PREFIX + "notification.finish_mesage_sent"; //$NON-NLS-1$

  public static final String ERROR_MESSAGE_SENT = RES_PREFIX + "notification.error_mesage_sent"; //$NON-NLS-1$

  public static final String LATE_JOB_START_MESSAGE_SENT = RES_PREFIX + "notification.late_job_start_message_sent"; //$NON-NLS-1$

  public static final String USER_CONNECTED = RES_PREFIX + "userConnected"; //$NON-NLS-1$

  public static final String USER_DISCONNECTED = RES_PREFIX + "userDisconnected"; //$NON-NLS-1$

  public static final String QUEUE_SIZE_EXCEEDED = RES_PREFIX + "queueSizeExceeded"; //$NON-NLS-1$

  public static final String QUEUE_NEAR_CAPACITY = RES_PREFIX + "queueAlert.message"; //$NON-NLS-1$

  public static final String BATCH_CREATION_ERROR_CODE = RES_PREFIX + "batch_creation_error"; //$NON-NLS-1$

  public static final String VBSCRIPT_NOTSUPPORTED = RES_PREFIX + "vbscript_notsupported";

  public static final String JALSCRIPT_NOTSUPPORTED = RES_PREFIX + "jalscript_notsupported";
  
  public static final String QUEUE_INVALID_NAME = RES_PREFIX + "queueInvalidName"; //$NON-NLS-1$
  
  public static final String QUEUE_INVALID_SIZE = RES_PREFIX + "queueInvalidSize"; //$NON-NLS-1$
  
  public static final String QUEUE_NOT_MODIFIABLE = RES_PREFIX + "queueNotModifiable"; //$NON-NLS-1$
  
  public static final String QUEUE_NOT_EMPTY = RES_PREFIX + "queueNotEmpty"; //$NON-NLS-1$
  
  public static final String QUEUE_NAME_NOT_UNIQUE = RES_PREFIX + "queueNameNotUnique"; //$NON-NLS-1$
  
  public static final String LOG_ADAPTOR_ERROR = RES_PREFIX + "logAdaptorError"; //$NON-NLS-1$

  /**
   * Unlike the keys above, this is resolved text: Resources.get runs once at class initialization,
   * so the value stays fixed for as long as the class is loaded.
   */
  public static final String GLOBAL_LOG_NAME = Resources.get(RES_PREFIX + "global_log_name"); //$NON-NLS-1$
  
  /**
   * Names six of the record's properties in order; jobProperties is not among them.
   */
  public static String[] PROPERTY_NAMES =
  { "dateTime", "type", "jobDbUid", "jobId", "jobName", "message" };

  /**
   * Stays null until setDateTime is called, since no constructor fills it.
   */
  private Date dateTime;

  /**
   * Copied from the job's properties by the job constructors or set later through setJobId; null
   * for records built without a job.
   */
  private JID jobId;

  private String jobName;

  /**
   * Expected to be WARNING_TYPE, INFO_TYPE or ERROR_TYPE; it stays 0 with the no-argument
   * constructor.
   */
  private int type;

  /**
   * Holds the final text; the formatting constructors store MessageFormat's output, so the pattern
   * itself is not kept.
   */
  private String message;
  
  /**
   * Only the job constructors set this; it has a getter but no setter and refers to the object
   * that was passed in.
   */
  private JobProperties jobProperties;
  
  private String jobDbUid;

  /**
   * Leaves every field at its default: type 0 and all references null.
   */
  public LogRecord()
  {
  }

  public LogRecord(int type, String message)
  {
    this.type = type;
    this.message = message;
  }

  /**
   * MessageFormat replaces {i} with messageArguments[i], e.g. pattern "Job {0} ended: {1}" with
   * {"A", "ok"} gives "Job A ended: ok". The cast makes the array the varargs array itself, so its
   * elements, not the array, fill the placeholders. A single quote starts quoted text in
   * MessageFormat, so a literal apostrophe in the pattern has to be doubled.
   */
  public LogRecord(int type, String messageFormat, String[] messageArguments)
  {
    this.type = type;
    this.message = MessageFormat.format(messageFormat, (Object[]) messageArguments);
  }

  /**
   * Wraps the one argument in a one-element array, so only {0} is filled; any {1} or higher
   * placeholder is left in the text as written.
   */
  public LogRecord(int type, String messageFormat, String messageArgument)
  {
    this.type = type;
    this.message = MessageFormat.format(messageFormat, (Object[]) new String[]{messageArgument});
  }

  /**
   * Sets type and message through the two-argument constructor, then copies id, name and uid from
   * jobProperties; a null jobProperties throws NullPointerException at getId.
   */
  public LogRecord(JobProperties jobProperties, int type, String message)
  {
    this(type, message);
    this.jobId = jobProperties.getId();
    this.jobName = jobProperties.getName();
    this.jobDbUid = jobProperties.getJobDbUid();
    this.jobProperties = jobProperties;
  }

  /**
   * Formats the pattern through the array constructor first, then copies the same job fields as
   * the constructor above.
   */
  public LogRecord(JobProperties jobProperties, int type, String messageFormat, String[] messageArguments)
  {
    this(type, messageFormat, messageArguments);
    this.jobId = jobProperties.getId();
    this.jobName = jobProperties.getName();
    this.jobDbUid = jobProperties.getJobDbUid();
    this.jobProperties = jobProperties;
  }

  /**
   * Same as above, but the pattern takes a single argument, so only {0} is filled.
   */
  public LogRecord(JobProperties jobProperties, int type, String messageFormat, String messageArgument)
  {
    this(type, messageFormat, messageArgument);
    this.jobId = jobProperties.getId();
    this.jobName = jobProperties.getName();
    this.jobDbUid = jobProperties.getJobDbUid();
    this.jobProperties = jobProperties;
  }

  public JID getJobId()
  {
    return jobId;
  }

  public void setJobId(JID jobId)
  {
    this.jobId = jobId;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public Date getDateTime()
  {
    return dateTime;
  }

  public void setDateTime(Date date)
  {
    this.dateTime = date;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName(String jobName)
  {
    this.jobName = jobName;
  }

  public JobProperties getJobProperties()
  {
    return jobProperties;
  }

  public String getJobDbUid()
  {
    return jobDbUid;
  }

  public void setJobDbUid(String jobDbUid)
  {
    this.jobDbUid = jobDbUid;
  }

  /**
   * Joins the fields with ", " in the order dateTime, jobDbUid, type, jobId, jobName, message,
   * which puts jobDbUid before type, unlike PROPERTY_NAMES; null fields print as null and
   * jobProperties is left out.
   */
  public String toString()
  {
    return dateTime + ", " + jobDbUid + ", " + type + ", " + jobId + ", " + jobName + ", " + message;
  }
}
