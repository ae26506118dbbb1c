/*
 * Serves the remote-control interface of the scheduler. A client uses it to create, change, run,
 * queue, hold and kill jobs; to manage folders, agents, database profiles, calendars, queues,
 * templates, options and reports; and to read logs, monitors, forecasts and output files. Each
 * public method checks its holders and required arguments, resolves its target through the
 * business facade given to the constructor, then reads or changes it. It answers with an integer
 * status and returns text through holder objects. A failure stores a localized message in the
 * per-instance lastError field, which the client fetches with getLastError. Listing methods build
 * either HTML table rows or tab-separated lines joined by the platform line separator.
 */
package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.event.JobScheduler;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.report.ForecastDataSource;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.business.runner.security.SecurityService;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobMonitorInfo;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.MiscUtils;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;
import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.LongHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Each instance keeps one business facade and two pieces of mutable state, lastError and
 * sessionUser. Concurrent calls on the same instance therefore share and overwrite the error text.
 * Jobs and folders are named either by numeric id or by name, and getJob and getFolder decide
 * which.
 */
public class RemoteOperationsImpl implements RemoteOperations {
	/**
	 * The single source of every subsystem used here: job database, agents, queues, calendars,
	 * profiles, logger, settings, reports and templates. The constructor sets it and nothing
	 * reassigns it.
	 */
	private BusinessInternal business;
	/**
	 * openSession sets it to the user name that passed the remote-control access check.
	 */
	private String sessionUser;

	/**
	 * Message of the most recent failure, built from a resource string and often followed by ": "
	 * and the SchedException code. Successful calls do not clear it, so it describes a call only
	 * when read right after that call returned a failure code.
	 */
	private String lastError;
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);
	/**
	 * Resource key prefixes. The methods below write full keys such as
	 * "RemoteOperationsImpl.jobNotFound" as literals, so renaming a key means editing those
	 * literals and the resource bundle.
	 */
	private static final String RES_PREFIX = "RemoteOperationsImpl.";
	private static final String TABLE_RES_PREFIX = "PropsTableModel.";
	private static final String FOLDER_NAME = "FOLDER_NAME";
	private static final String FOLDER_DESCRIPTION = "DESCRIPTION";
	private static final String FOLDER = "FOLDER";
	private static final String FOLDER_ID = "FOLDER_ID";
	/**
	 * Prefix stored in front of an ODBC data source name in a profile URL. addDatabaseProfile and
	 * updateDatabaseProfile add it, and getDatabaseProfile and getDatabaseProfileEx strip it with
	 * the same literal. A source "Sales" is stored as "JDBC:ODBC:Sales" and reported back as
	 * "Sales".
	 */
	private static final String DB_NAME = "JDBC:ODBC:";
	private static final String ODBC = "ODBC";
	private static final String EMPTY_STRING = "";
	/**
	 * The three option words a client passes for an agent's kind. The agent methods compare
	 * against the same literal words, ignoring case, and getAgentProfile returns them in the
	 * platform holder.
	 */
	private static final String CSCHEDULER_AGENT_OPTION = "3.x";
	private static final String ZOS_AGENT_OPTION = "z/os";
	private static final String COMM_ENCRYPED_OPTION = "encrypt";

	/**
	 * Display labels for agent kinds. getAgentProfileEx writes the same texts into the Options
	 * cell of its HTML table.
	 */
	private static final String AGENT_TYPE_MP = "24x7 Agent Multi-platform Edition";
	private static final String AGENT_TYPE_MP_ENCRYPTED = "24x7 Agent Multi-platform Edition (Encrypted Communications)";
	private static final String AGENT_TYPE_ZOS = "z/OS (or OS/390) FTP Daemon";
	private static final String AGENT_TYPE_WIN = "24x7 Scheduler/Agent Windows Edition";
	private static final String AGENT_TYPE_SELF = "24x7 Scheduler Multi-platform Edition";
	/**
	 * Pseudo-name of the queue that holds asynchronous jobs. The queue methods compare the
	 * client's name with the literal "[background]", refuse it for update, add and delete, and
	 * treat it specially in the monitor and size calls.
	 */
	private static final String BACKGROUND_QUEUE = "[background]";
	/**
	 * Platform line separator, used both to join output lines and as the delimiter set when
	 * createJob and updateJob tokenize their input. StringTokenizer treats each character of the
	 * set as a delimiter and drops empty tokens. On a "\r\n" platform, input lines ending in
	 * either character split correctly and blank lines vanish.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String TAB = "\t";
	/**
	 * Fixed HTML headings and table headers. PROPERTY_HEADER serves getAgentProfileEx and
	 * getReportEx. CALENDAR_HEADER1 serves getHolidays and getCalendarDays, PROCESS_HEADER
	 * getProcessList, LOG_HEADER and LOG_ALL_HEADER getJobLog, OUTPUT_HEADER getJobOutputFiles,
	 * PROFILES_EX_HEADER getDatabaseProfileEx, and OPTIONS_HEADER getOptions.
	 */
	private static final String FOLDER_HEADER1 = "<H2>Folder List (User: ";
	private static final String FOLDER_HEADER2 = ")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Folder ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Folder Name</b></th></TR>";
	private static final String JOB_HEADER1 = "<H2>Job List (User: ";
	private static final String JOB_HEADER2 = ")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Job ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Job Name</b></th></TR>";
	private static final String AGENT_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Remote Agent Profiles</b></TH></TR>";
	private static final String REPORT_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Reports</b></TH></TR>";
	private static final String CALENDAR_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Job Calendars</b></TH></TR>";
	/**
	 * Two-column property/value table opener. The rows that follow it in getAgentProfileEx and
	 * getReportEx close each row with "</TD></TR>".
	 */
	private static final String PROPERTY_HEADER = "<table border=\"1\" width=\"300\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=white>"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\"><th align=\"center\" valign=\"bottom\" width=\"100\"><b>Property</b></th><th align=\"center\" valign=\"bottom\" width=\"200\"><b>Value</b></th></tr>";
	private static final String CALENDAR_HEADER1 = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\">"+LINE_SEPARATOR+"<th width=\"150\"><strong>Date</strong></th>"+LINE_SEPARATOR+"<th><strong>Day Name</strong></th>"+LINE_SEPARATOR+"</tr>";
	private static final String PROCESS_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\">"+LINE_SEPARATOR+"<th><strong>PID</strong></th>"+LINE_SEPARATOR+"<th><strong>Process Name</strong></th>"+LINE_SEPARATOR+"</tr>";
	private static final String QUEUE_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Job Queues</b></TH></TR>";
	private static final String QUEUE_MONITOR_HEADER1 = "<H2>Queue Monitor as of ";
	private static final String QUEUE_MONITOR_HEADER2 = "</H2>"+LINE_SEPARATOR;
	private static final String QUEUE_MONITOR_HEADER3 = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\" width=\"970\" bgcolor=\"white\"><TR bgcolor=\"#c0dcc0\" valign=\"bottom\" align=\"center\"><th width=\"100\"><b>Queue</b></th><th width=\"60\"><b>Run ID</b></th><th width=\"120\"><b>Time Job Queued</b></th><th width=\"80\"><b>Priority</b></th><th width=\"80\"><b>Status</b></th><th width=\"60\"><b>Job ID</b></th><th width=\"150\"><b>Job Name</b></th><th width=\"120\"><b>Time Job Started</b></th><th width=\"60\"><b>Size</b></th><th width=\"60\"><b>Size in Queue</b></th><th width=\"60\"><b>Ratio</b></th><th width=\"20\">&nbsp;</th></TR>";
	/**
	 * The all-jobs variant adds Job ID and Job Name columns. getJobLog picks it when the job id is
	 * "0", so both headers must stay in step with the cells that method writes per record.
	 */
	private static final String LOG_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"#FFFFFF\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\" align=\"center\" valign=\"bottom\">"+LINE_SEPARATOR+"<th width=\"24\">&nbsp;</th>"+LINE_SEPARATOR+"<th width=\"72\"><b>Date</b></th>"+LINE_SEPARATOR+"<th width=\"77\"><b>Time</b></th>"+LINE_SEPARATOR+"<th align=\"left\"><b>&nbsp;&nbsp;Message</b></th>"+LINE_SEPARATOR+"</tr>";
	private static final String LOG_ALL_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"#FFFFFF\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\" align=\"center\" valign=\"bottom\" >"+LINE_SEPARATOR+"<th width=\"24\">&nbsp;</th>"+LINE_SEPARATOR+"<th width=\"72\"><b>Date</b></th>"+LINE_SEPARATOR+"<th width=\"77\"><b>Time</b></th>"+LINE_SEPARATOR+"<th width=\"70\"><b>Job ID</b></th>"+LINE_SEPARATOR+"<th width=\"120\"><b>Job Name</b></th>"+LINE_SEPARATOR+"<th align=\"left\"><b>&nbsp;&nbsp;Message</b></th>"+LINE_SEPARATOR+"</tr>";
	private static final String OUTPUT_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"#FFFFFF\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\" align=\"center\" valign=\"bottom\">"+LINE_SEPARATOR+"<th width=\"72\"><b>Date</b></th>"+LINE_SEPARATOR+"<th width=\"77\"><b>Time</b></th>"+LINE_SEPARATOR+"<th align=\"left\"><b>&nbsp;&nbsp;Output File</b></th>"+LINE_SEPARATOR+"</tr>";
	/**
	 * Heading and column header of the HTML forecast. getForecast writes five data cells per row
	 * to match these five columns, plus colspan=5 group rows.
	 */
	private static final String FORECAST_HEADER =  "<H2>7-Days Job Forecast</H2>"+LINE_SEPARATOR+
		"<TABLE border=\"1\" width=\"685\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">"+
		"<TR bgcolor=\"#c0dcc0\" valign=\"bottom\"><th align=\"right\" width=\"60\"><b>Job ID</b></th>"+
		"<th align=\"left\" width=\"170\"><b>Job Name</b></th>"+
		"<th align=\"left\" width=\"170\"><b>Folder</b></th>"+
		"<th align=\"left\" width=\"180\"><b>Start Time</b></th>"+
		"<th align=\"left\" width=\"100\"><b>Schedule</b></th></TR>";
	private static final String DB_INTERFACE_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Database Interfaces</b></TH></TR>";
	private static final String PROFILES_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Database Profiles</b></TH></TR>";
	private static final String PROFILES_EX_HEADER = "<table border=\"1\" width=\"300\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=white>"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\"><th align=\"center\" valign=\"bottom\" width=\"100\"><b>Property</b></th><th align=\"center\" valign=\"bottom\" width=\"200\"><b>Value</b></th></tr>";
	private static final String OPTIONS_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">"+LINE_SEPARATOR;
	private static final String ROW_START = "<TR><TD>";
	private static final String ROW_S = "<TR>";
	private static final String ROW_E = "</TR>";
	private static final String NEXT_COLUMN = "</TD><TD>";
	private static final String COLUMN_START = "<TD>";
	private static final String COLUMN_START_SMALL = "<TD width=\"20\">";
	private static final String COLUMN_END = "</TD>";
	private static final String ROW_END = "</TD></TR>";
	private static final String TD_START_W = "<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">";
	private static final String TD_START = "<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">";
	private static final String TD_START_NOWRAP = "<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" NOWRAP>";
	private static final String TD_ST_CA = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\">";
	private static final String TD_ST = "<tr valign=\"top\">";
	private static final String TD_CENTER = "<td align=\"center\">";
	private static final String TD_LEFT = "<td align=\"left\">";
	private static final String TD_RIGHT = "<TD align=\"right\">";
	private static final String TD_LEFT_CENTER = "<td align=\"left\" valign=\"top\">";
	private static final String ERROR_HTML = "<td align=\"center\"><img width=\"16\" height=\"16\" border=\"0\" SRC=\"stop.gif\"</td>";
	private static final String WARNING_HTML = "<td align=\"center\"><img width=\"16\" height=\"16\" border=\"0\" SRC=\"excl.gif\"</td>";
	private static final String INFO_HTML = "<td align=\"center\"><img width=\"16\" height=\"16\" border=\"0\" SRC=\"info.gif\"</td>";
	/**
	 * Group heading row spanning all five forecast columns. getForecast writes the same markup
	 * inline before each group title.
	 */
	private static final String FORECAST_DAY = "<TR height=\"40\"><TD align=\"left\" valign=\"bottom\" colspan=5><b>";

	/**
	 * Single-letter flags used by job properties and by setOptions. The job definition view shows
	 * them through the FULL_YES and FULL_NO words.
	 */
	private static final String YES = "Y";
	private static final String NO = "N";

	private static final String FULL_YES = "Yes";
	private static final String FULL_NO = "No";

	private static final String ZERO = "0";
	/**
	 * Non-breaking space put into empty HTML cells so the table border still draws around them.
	 */
	private static final String EMPTY_HTML = "&nbsp;";
	/**
	 * Line limit for the SCRIPT, SQL and MSG_SQL cells of getJobDefinition. A 10-line script shows
	 * its first 7 lines followed by "(3 lines more...)".
	 */
	private static final int MAX_SCRIPT_LINES_DISPLAY = 7;
	/**
	 * Footnotes that getForecast appends after the forecast: the plain text after the text form
	 * and the HTML paragraphs after the closing table tag.
	 */
	private static final String FORECAST_NOTES = "*    Forecast for jobs having non-time based schedule is extrapolated from collected job performance data statistics. Such forecast is not guaranteed to be accurate and it is"+LINE_SEPARATOR+"provided only to help you identify jobs that may run during the forecast period."+LINE_SEPARATOR+
		"**  Frequently running jobs with less than 15 minutes recursion intervals are not displayed on this report.";
	private static final String FORECAST_HTML_NOTES = "<p><small><small>*    Forecast for jobs having non-time based schedule is extrapolated from collected job performance data statistics. Such forecast is not guaranteed to be accurate and it is provided only to help you identify jobs that may run during the forecast period.</small></small></p>"+LINE_SEPARATOR+
		"<p><small><small>**  Frequently running jobs with less than 15 minutes recursion intervals are not displayed on this report.</small></small></p>";
	/**
	 * Section header that getJobDefinition writes first in its text form. createJob and updateJob
	 * skip it when they read the same format back.
	 */
	private static final String VARIABLE_HEADER = "[Variables]";
	/**
	 * Ordered property names written by the text form of getJobDefinition, one NAME=value line
	 * each, with each value read through rcUtil.getPropertyValue. The resulting text is in the
	 * NAME=value form that createJob and updateJob parse.
	 */
	private String[] jobProps = {"ID", "JOB_TYPE", "MSG_JOB_ID", "MSG_PROFILE", "MSG_PAGER", "MSG_PASSWORD", "MSG_NET_RECIPIENT", "MSG_PROGRAM_NAME", "MSG_PROGRAM_TIMEOUT", "MSG_RECIPIENT",
		"MSG_NET", "MSG_ACCOUNT", "MSG_FILE_NAME", "MSG_EMAIL", "MSG_PAGE",
		"MSG_DATABASE", "MSG_FILE", "MSG_SCRIPT", "MSG_TRAP", "MSG_SQL", "MSG_PROGRAM", "MSG_JOB",
		"MSG_START", "MSG_FINISH", "MSG_ERROR", "MSG_LATE", "MSG_NOTFOUND", "MSG_ACTIONS",
		"FOLDER_ID", "IGNORE_ERRORS", "SKIP", "DELAY", "LOG", "DESCRIPTION", "MOVE_DIR", "RENAME_SUFFIX", "NUMBER_OF_RETRIES", "RETRY_ON_ERROR", "RETRY_INTERVAL", "DISABLE_ON_ERROR", "ARCHIVE_OUTPUT", "SIZE_CHECK_INTERVAL",
		"SAVE_ATTACHMENT", "ACCOUNT", "MESSAGE", "SUBJECT", "PASSWORD", "FILE", "POLLING_INTERVAL", "DELETE_RULE", "DAY_NUMBER", "DAY_NAME", "MONTHLY_TYPE", "SLIDE_HOLIDAY", "DAY_LIST",
		"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SKIP_HOLIDAY", "TIME_LIST", "INTERVAL", "START_DATE", "START_TIME", "END_DATE", "END_TIME", "ALL_DAY_TYPE", "DAY_END_TIME",
		"DAY_START_TIME", "REBOOT", "RUNAS_USER", "RUNAS_PASSWORD", "RUNAS_DOMAIN", "KEYSTROKE", "INIT_TIMEOUT", "SEND_KEYSTROKE", "EXIT_CODE", "OUTPUT_PATTERN", "TIMEOUT", "WINDOW", "START_IN", "COMMAND", "SCHEDULE_TYPE",
			"QUEUE", "PRIORITY", "DETACHED", "ASYNC", "PROFILE", "SCRIPT_TYPE", "HOST", "BACKUP_HOST", "SCRIPT", "SQL", "MSG_SCRIPT_TYPE", "MSG_SCRIPT_CODE", "NAME", "CALENDAR",
			"MULTI_INSTANCE_CONTROL"
	};

	/**
	 * Label and property key share an index in each pair of arrays that follows. getJobDefinition
	 * loops over the label array's length and reads the key array at the same index, so each pair
	 * must keep equal length and matching order.
	 */
	private String[] generalJobNames = {"Job No", "Job Name", "Status", "Description"};
	private String[] generalJobProperties = {"ID", "NAME", "STATUS", "DESCRIPTION"};
	/**
	 * Rows of the Job Definition section, chosen by job type: prg for programs, sql for SQL jobs,
	 * scr for scripts. TIMEOUT, JOB_TYPE and MULTI_INSTANCE_CONTROL get special formatting. SCRIPT
	 * and SQL get a no-wrap cell and the 7-line limit.
	 */
	private String[] prgJobPropNames = {"Type", "Command", "Start in", "Host", "Asynchronous", "Detached", "Queue",
		"Priority", "Multi-instance Control", "Timeout (minutes)", "Logging Enabled", "Output Archiving Enabled ", "Run as"};
	private String[] prgJobProperties = {"JOB_TYPE", "COMMAND", "START_IN", "HOST", "ASYNC", "DETACHED", "QUEUE", "PRIORITY",
		"MULTI_INSTANCE_CONTROL", "TIMEOUT", "LOG", "ARCHIVE_OUTPUT", "RUNAS_USER"};
	private String[] sqlJobPropNames = {"Type", "SQL", "Profile", "Host", "Asynchronous", "Detached", "Queue",
		"Priority", "Multi-instance Control", "Timeout (minutes)", "Logging Enabled", "Output Archiving Enabled ", "Run as"};
	private String[] sqlJobProperties = {"JOB_TYPE", "SQL", "PROFILE", "HOST", "ASYNC", "DETACHED", "QUEUE", "PRIORITY",
		"MULTI_INSTANCE_CONTROL", "TIMEOUT", "LOG", "ARCHIVE_OUTPUT", "RUNAS_USER"};
	private String[] scrJobPropNames = {"Type", "Script" ,"Script Type", "Host", "Asynchronous", "Detached", "Queue",
		"Priority", "Multi-instance Control", "Timeout (minutes)", "Logging Enabled", "Output Archiving Enabled ", "Run as"};
	private String[] scrJobProperties = {"JOB_TYPE", "SCRIPT", "SCRIPT_TYPE", "HOST", "ASYNC", "DETACHED", "QUEUE", "PRIORITY",
		"MULTI_INSTANCE_CONTROL", "TIMEOUT", "LOG", "ARCHIVE_OUTPUT", "RUNAS_USER"};
	/**
	 * Rows of the Schedule and Triggers section. Six entries are dispatched by their label text
	 * rather than their key: Schedule Type, Start Time, End Time, Email Account, Email Subject &
	 * Message and Semaphore File Rule. Renaming one of those labels sends it to the generic
	 * branch.
	 */
	private String[] scheduleNames = {"Schedule Type", "Start Time", "End Time", "Semaphore file", "Semaphore File Rule",
		"Email Account", "Email Subject & Message", "Polling Interval (minutes)", "Skip Late Job", "Skip Holidays",
		"Slide Holidays", "Job Calendar"};
	private String[] scheduleProperties = {"schedType", "START_DATE", "END_DATE", "FILE", "DELETE_RULE", "EMAIL_ACCOUNT", "EMAIL_SUBJECT", "POLLING_INTERVAL",
		"SKIP", "SKIP_HOLIDAY", "SLIDE_HOLIDAY", "CALENDAR"};
	/**
	 * Notification event rows. Each key is read through rcUtil, and the stored flags Y and N are
	 * shown as Yes and No.
	 */
	private String[] eventNames = {"Start", "Finish", "Not Found", "Execution Error", "Late Job"};
	private String[] eventProperties = {"MSG_START", "MSG_FINISH", "MSG_NOTFOUND", "MSG_ERROR", "MSG_LATE"};
	/**
	 * Notification action rows. MSG_SQL alone is cut to MAX_SCRIPT_LINES_DISPLAY lines like a job
	 * script.
	 */
	private String[] actionNames = {"Send Email", "Account", "Recipient", "Execute SQL Command", "Database Profile", "SQL Command(s)",
		"Create Semaphore Files", "Semaphore File(s)","Run External Program","Command Line", "Timeout (minutes)","Run Another Job", "Linked Job ID"};
	private String[] actionProperties = {"MSG_EMAIL", "MSG_ACCOUNT", "MSG_RECIPIENT", "MSG_DATABASE", "MSG_PROFILE", "MSG_SQL",
		"MSG_FILE", "MSG_FILE_NAME", "MSG_PROGRAM", "MSG_PROGRAM_NAME", "MSG_PROGRAM_TIMEOUT", "MSG_JOB", "MSG_JOB_ID"};
	/**
	 * Error handling rows. DELAY is shown in whole minutes from the job's skip delay in
	 * milliseconds. RETRY_INTERVAL is shown through DateUtil.formatTimeSeconds from the restart
	 * delay in milliseconds.
	 */
	private String[] errorNames = {"Max. Delay (minutes)", "Exit Code Condition" , "Output Pattern",
		"Disable on Error", "Ignore Errors", "Retry After Error", "Number of Retries", "Retry Interval (seconds)"};
	private String[] errorProperties = {"DELAY", "EXIT_CODE", "OUTPUT_PATTERN", "DISABLE_ON_ERROR", "IGNORE_ERRORS",
		"RETRY_ON_ERROR", "NUMBER_OF_RETRIES", "RETRY_INTERVAL"};
	/**
	 * Properties that stay readable whatever the job's protection level. For levels other than
	 * none and read-only, isPropertyReadable, getJobProperty and getJobPropertyEx allow only these
	 * names; any other name is blanked or refused.
	 */
	private String[] unprotectedJobProperties = {
		"ID", "NAME", "STATUS", "DESCRIPTION", "PROTECTION",
		"FOLDER", "FOLDER_NAME", "JOB_TYPE"};
	/**
	 * Keyed by option tag. initDefaultOptionsMap puts two fixed pairs into it when the object is
	 * built.
	 */
	private HashMap defaultOptions = new HashMap<>();
	/**
	 * Converts between property names such as "COMMAND" or "MSG_SQL" and fields of JobProperties,
	 * in both directions. It also reports ignored values as PropertyRecord warnings.
	 */
	private RemoteControlUtil rcUtil;

	/**
	 * Stores the facade first, because the helper built next and the default option map both
	 * belong to this object.
	 */
	public RemoteOperationsImpl(BusinessInternal business) {
		this.business = business;
		rcUtil = new RemoteControlUtil(business);
		initDefaultOptionsMap();
	}


    /**
     * Result of splitting an "interface/profile" database profile name. It holds the result code,
     * an error message on failure, and the two name parts on success. The parse helpers fill one
     * in and the callers copy the message into lastError when the code is OPERATION_FAILED.
     */
    private class DbProfileParseResult {
        /**
         * Localized message, set only when resultCode is OPERATION_FAILED.
         */
        private String lastError;

        /**
         * The part before the slash, used to find a DbInterface by exact name.
         */
        private String interfaceNameParsed;
        private String profileNameParsed;
        /**
         * OPERATION_SUCCESSED or OPERATION_FAILED. Callers compare it with
         * OPERATION_FAILED.equals, so a null code counts as success.
         */
        private Integer resultCode;

        public String getLastError() {
            return lastError;
        }

        public void setLastError(String lastError) {
            this.lastError = lastError;
        }

        public String getInterfaceNameParsed() {
            return interfaceNameParsed;
        }

        public void setInterfaceNameParsed(String interfaceNameParsed) {
            this.interfaceNameParsed = interfaceNameParsed;
        }

        public String getProfileNameParsed() {
            return profileNameParsed;
        }

        public void setProfileNameParsed(String profileNameParsed) {
            this.profileNameParsed = profileNameParsed;
        }

        public Integer getResultCode() {
            return resultCode;
        }

        public void setResultCode(Integer resultCode) {
            this.resultCode = resultCode;
        }

    }

    @Override
    public String getLastError() throws RemoteException {
        return lastError;
    }

    @Override
    public Integer test(Integer value) throws RemoteException {
        return value;
    }

    @Override
    public Integer addAgentProfile(String agentName, String protocol, String location, String port, String agentType) throws RemoteException {
        if (agentName == null || protocol == null || location == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        // A protocol such as "winsock" also passes, since the comparison ignores case.
        if ("WinSock".equalsIgnoreCase(protocol)) {
            JobAgent jobAgent = new JobAgent();
            jobAgent.setName(agentName);
            jobAgent.setLocation(location);
            try {
                // A null port leaves the port that a new JobAgent starts with. A port such as
                // "80a" ends the call here with portInvalid.
                if (port != null)
                    jobAgent.setPort(Integer.parseInt(port));
            } catch (NumberFormatException e) {
                lastError = Resources.get("RemoteOperationsImpl.portInvalid");
                log.error(lastError, e);
                return OPERATION_FAILED;
            }
            // The three checks run one after another and do not exclude each other, but at most
            // one can match because the words differ.
            if ("3.x".equalsIgnoreCase(agentType)) {
                jobAgent.setCsheduler(true);
            }
            if ("z/os".equalsIgnoreCase(agentType)) {
                jobAgent.setZos(true);
            }
            if ("encrypt".equalsIgnoreCase(agentType)) {
                jobAgent.setEncrypted(true);
            }

            // The agent set persists the new agent. If it refuses, the error code is appended to
            // the message, for example "<agentAddError text>: 12".
            AgentSet agentSet = business.getAgentSet();
            try {
                agentSet.add(jobAgent);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.agentAddError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            lastError = Resources.get("RemoteOperationsImpl.communicationError");
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer addDatabaseProfile(String profileName, String driverClassName, String driverPath, String databaseUrl, Boolean autoCommit, String username, String password) throws RemoteException {
        if (profileName == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        ProfileManager pm = business.getDbProfileManager();
        // a name without "/" denotes an ODBC profile, otherwise "interface/profile"
        if (profileName.indexOf('/') == -1) {
            log.fatal("" + pm.hasDbProfileName(profileName, null));
            // A profile name already known to the profile manager makes the call fail with
            // dbProfileExists before anything is created.
            if (pm.hasDbProfileName(profileName, null)) {
                lastError = Resources.get("RemoteOperationsImpl.dbProfileExists");
                return OPERATION_FAILED;
            }

            // Expects an interface named ProfileManager.ODBC_INTERFACE_NAME to be present; its id
            // becomes the owner of the new profile.
            DbInterface odbcInterface = getODBCInterface();

            DbProfile dbProfile = new DbProfile();
            dbProfile.setName(profileName);
            // Auto-commit is set to true for every profile created here; the autoCommit argument
            // is not read.
            dbProfile.setAutoCommit(true);
            dbProfile.setUsername(username);
            dbProfile.setPasswordWithEncryption(password);
            // With a null URL the profile keeps no database URL. Otherwise "Sales" is stored as
            // "JDBC:ODBC:Sales".
            if (databaseUrl != null)
                dbProfile.setDatabaseUrl("JDBC:ODBC:" + databaseUrl);
            try {
                pm.addProfile(odbcInterface.getId(), dbProfile);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.cannotAddProfile";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            // Requires non-empty driver class, driver path and URL. The name must split into
            // exactly two parts, and the profile part must not already be in use, because
            // isCreatingProfile is true.
            DbProfileParseResult result = this.parseDbProfileWithParameters(profileName, driverClassName, driverPath, databaseUrl, true);
            if (OPERATION_FAILED.equals(result.getResultCode())) {
                this.lastError = result.getLastError();
                return OPERATION_FAILED;
            }

            String interfaceName = result.getInterfaceNameParsed();
            String parsedProfileName = result.getProfileNameParsed();

            // Interfaces are matched by exact, case-sensitive name.
            DbInterface dbInterface = this.getDbInterfaceByName(interfaceName);

            try {
                // A missing interface is created from the driver path and class of this call. The
                // id it receives is stored back on the object so addProfile below can reference
                // it. An existing interface keeps its own driver settings; the driver arguments
                // are then not used.
                if (dbInterface == null) {
                    dbInterface = new DbInterface();
                    dbInterface.setName(interfaceName);
                    dbInterface.setDriverPath(driverPath);
                    dbInterface.setDriverClassName(driverClassName);

                    JID interfaceId = pm.addInterface(dbInterface);
                    dbInterface.setId(interfaceId);
                }

                DbProfile dbProfile = new DbProfile();
                dbProfile.setName(parsedProfileName);
                dbProfile.setUsername(username);
                dbProfile.setPasswordWithEncryption(password);
                dbProfile.setAutoCommit(true);
                // Unlike the ODBC branch, the URL is stored exactly as given, with no prefix.
                dbProfile.setDatabaseUrl(databaseUrl);

                pm.addProfile(dbInterface.getId(), dbProfile);
            } catch (SchedException e) {
                // This failure path neither appends the error code nor writes to the application
                // log.
                this.lastError = Resources.get("RemoteOperationsImpl.databaseError");
                return OPERATION_FAILED;
            }
        }

        // The warning is written to the scheduler log under the global log name. With a null job
        // the message argument is used as it is, here null, so the record carries no text naming
        // the property.
        addPropertyIgnoredLogRecord("AutoCommit", null, null);

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer addHoliday(Integer holidayYear, Integer holidayMonth, Integer holidayDay, String description) throws RemoteException {
        if (holidayYear == null || holidayMonth == null || holidayDay == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        int year = holidayYear;
        // The range checks run in order, so with year 1800 and month 13 only yearInvalid is
        // reported.
        if (year < 1900 || year > 3000) {
            lastError = Resources.get("RemoteOperationsImpl.yearInvalid");
            return OPERATION_FAILED;
        }
        int month = holidayMonth;
        if (month < 1 || month > 12) {
            lastError = Resources.get("RemoteOperationsImpl.monthInvalid");
            return OPERATION_FAILED;
        }
        int day = holidayDay;
        if (day < 1 || day > 31) {
            lastError = Resources.get("RemoteOperationsImpl.dayInvalid");
            return OPERATION_FAILED;
        }

        // Month 3 (March) is stored as 2 in the item. deleteHoliday subtracts one the same way
        // before comparing, so the two calls agree.
        JobCalendarItem jobCalendarItem = new JobCalendarItem();
        jobCalendarItem.setYear(year);
        // calendar items store zero-based months
        jobCalendarItem.setMonth(month - 1);
        jobCalendarItem.setDay(day);

        // The item is added to the calendar's own item set and the whole calendar is then written
        // back through updateCalendar. If the update fails, the in-memory set still contains the
        // new item.
        JobCalendarSet jcSet = business.getJobCalendarSet();
        JobCalendar jc = jcSet.getDefault();
        Set jcItems = jc.getCalendarItems();
        jcItems.add(jobCalendarItem);

        try {
            jcSet.updateCalendar(jc);
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.databaseError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        // Same global warning as in addDatabaseProfile; the Description property name is passed
        // but does not reach the message when no job is given.
        addPropertyIgnoredLogRecord("Description", null, null);

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer closeSession() throws RemoteException {

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteAgentProfile(String agentName) throws RemoteException {
        AgentSet agentSet = business.getAgentSet();
        JobAgent jobAgent = this.getJobAgent(agentName);
        JID agentId = null;
        if (jobAgent != null)
            agentId = jobAgent.getId();
        // A found agent with a null id is treated the same as an agent that was not found.
        if (agentId != null) {
            try {
                agentSet.del(agentId);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.delAgentError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            lastError = Resources.get("RemoteOperationsImpl.agentNotFound", agentName);
            return NOT_FOUND;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteDatabaseProfile(String profileName) throws RemoteException {
        ProfileManager pm = business.getDbProfileManager();
        if (profileName.indexOf('/') != -1) {
            // isCreatingProfile is false, so the parse only checks that the name has exactly two
            // non-empty parts. The duplicate-name check is skipped.
            DbProfileParseResult result = this.parseDbProfile(profileName, new DbProfileParseResult(), false);
            if (OPERATION_FAILED.equals(result.getResultCode())) {
                this.lastError = result.getLastError();
                return OPERATION_FAILED;
            }

            String interfaceName = result.getInterfaceNameParsed();
            String parsedProfileName = result.getProfileNameParsed();

            DbInterface dbInterface = this.getDbInterfaceByName(interfaceName);

            try {
                if (dbInterface == null) {
                    this.lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
                    return OPERATION_FAILED;
                }

                // The profile name is matched only within this interface, so "A/main" and "B/main"
                // are different profiles.
                DbProfile dbProfile = this.getDbProfileByName(dbInterface.getId(), parsedProfileName);

                if (dbProfile == null) {
                    this.lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", parsedProfileName);
                    return OPERATION_FAILED;
                }

                pm.deleteProfile(dbProfile);
            } catch (SchedException e) {
                this.lastError = Resources.get("RemoteOperationsImpl.databaseError");
                return OPERATION_FAILED;
            }
        } else {
            // Builds the ODBC profile list from the interface named
            // ProfileManager.ODBC_INTERFACE_NAME, which must be present.
            DbInterface odbcInterface = this.getODBCInterface();

            DbProfile profile = null;
            List profileList = pm.getProfileList(odbcInterface.getId());

            // A linear, case-sensitive scan that keeps the first profile with the exact name.
            for (int i = 0, n = profileList.size(); i < n; i++) {
                DbProfile iProfile = (DbProfile) profileList.get(i);
                if (iProfile.getName().equals(profileName)) {
                    profile = iProfile;
                    break;
                }
            }
            if (profile == null) {
                lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
                return NOT_FOUND;
            }

            try {
                pm.deleteProfile(profile);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.delProfileError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteHoliday(Integer holidayYear, Integer holidayMonth, Integer holidayDay) throws RemoteException {
        if (holidayYear == null || holidayMonth == null || holidayDay == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        int year = holidayYear;
        int month = holidayMonth - 1;
        int day = holidayDay;

        JobCalendarSet jcSet = business.getJobCalendarSet();
        JobCalendar jc = jcSet.getDefault();
        Set jcItems = jc.getCalendarItems();
        JobCalendarItem jobCalendarItemFound = null;
        JobCalendarItem jobCalendarItem;
        // Only the first matching item is taken. Any other item with the same date stays in the
        // set.
        for (Iterator iter = jcItems.iterator(); iter.hasNext(); ) {
            jobCalendarItem = (JobCalendarItem) iter.next();
            if (jobCalendarItem.getYear() == year
                    && jobCalendarItem.getMonth() == month
                    && jobCalendarItem.getDay() == day) {
                jobCalendarItemFound = jobCalendarItem;
                break;
            }
        }
        if (jobCalendarItemFound != null) {
            // The item is removed from the in-memory set before the calendar is written. A failed
            // update therefore leaves the set without it, although the stored calendar may still
            // hold it.
            jcItems.remove(jobCalendarItemFound);

            try {
                jcSet.updateCalendar(jc);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.databaseError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            // A date that is not in the default calendar gives NOT_FOUND, not OPERATION_FAILED.
            lastError = Resources.get("RemoteOperationsImpl.holidayNotFound");
            return NOT_FOUND;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteJob(String jobName) throws RemoteException {
        JobDb jobDb = business.getJobDb();

        JobProperties jobProperties = null;
        try {
            // getJob wraps any lookup exception in a SchedException, so a database problem and a
            // missing record both arrive here, told apart by the code.
            jobProperties = getJob(jobName);
        } catch (SchedException e) {
            // code 4: job record not found
            if (e.getCode() == SchedException.JOB_DB_RECORD_NOT_FOUND) {
                lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
            } else {
                String s = "RemoteOperationsImpl.databaseError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
            }
            log.error(lastError, e);
            return OPERATION_FAILED;
        }

        try {
            if (jobProperties != null) {
                // When the job database refuses, the job is left in place and the message names
                // the job.
                if (!jobDb.canDeleteJob(jobProperties.getId())) {
                    lastError = Resources.get("RemoteOperationsImpl.jobProtectedError", jobName);
                    log.error(lastError);
                    return OPERATION_FAILED;
                }
                // deleteJob changes the in-memory job database; save writes it out. A failure in
                // either is reported as deleteJobError.
                jobDb.deleteJob(jobProperties.getId());
                jobDb.save();
            } else {
                lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);

                return OPERATION_FAILED;
            }
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.deleteJobError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer disableJob(String jobName) throws RemoteException {
        JobDb jobDb = business.getJobDb();

        JobProperties jobProperties = null;
        try {
            jobProperties = getJob(jobName);
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.databaseError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }
        // A null from getJob means neither an id nor a name matched.
        if (jobProperties == null) {
            lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        if (jobProperties.getProtectionLevel() != JobProperties.SECURE_NONE) {
            lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorSet", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        jobProperties.setEnabled(false);
        try {
            jobDb.updateJob(jobProperties);
            jobDb.save();
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.disableJobError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer enableJob(String jobName) throws RemoteException {
        JobDb jobDb = business.getJobDb();

        JobProperties jobProperties = null;
        try {
            jobProperties = getJob(jobName);
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.databaseError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }
        if (jobProperties == null) {
            lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        if (jobProperties.getProtectionLevel() != JobProperties.SECURE_NONE) {
            lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorSet", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        jobProperties.setEnabled(true);
        try {
            jobDb.updateJob(jobProperties);
            jobDb.save();
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.enableJobError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getAgentList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        // The local agent is skipped by comparing names with AgentSet.LOCAL_AGENT_NAME, so it
        // never appears in the list.
        AgentSet agentSet = business.getAgentSet();
        Enumeration e = agentSet.agents();
        List agentList = new ArrayList();
        StringBuffer returnedStr = new StringBuffer();
        if (html) {
            returnedStr.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            returnedStr.append("<b>Remote Agent Profiles</b>");
            returnedStr.append("</TH></TR>");
            returnedStr.append(LINE_SEPARATOR);
        }

        JobAgent jobAgent;
        String agentName;
        while (e.hasMoreElements()) {
            jobAgent = (JobAgent) e.nextElement();
            agentName = jobAgent.getName();
            if (!AgentSet.LOCAL_AGENT_NAME.equals(agentName)) {
                agentList.add(agentName);
            }
        }
        // Sorting ignores case, so "alpha" comes before "Beta". Names equal apart from case keep
        // their enumeration order, because Collections.sort is stable.
        Collections.sort(agentList, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        for (Iterator iter = agentList.iterator(); iter.hasNext(); ) {
            if (html) {
                returnedStr.append("<TR><TD>");
                returnedStr.append((String) iter.next());
                returnedStr.append("</TD></TR>");
                returnedStr.append(LINE_SEPARATOR);
            } else {
                returnedStr.append((String) iter.next());
                returnedStr.append(LINE_SEPARATOR);
            }
        }

        if (html) {
            returnedStr.append("</TABLE>");
        }

        result.setValue(returnedStr.toString());

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getDriverList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer buffer = new StringBuffer();
        if (html) {
            buffer.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            buffer.append("<b>Database Interfaces</b>");
            buffer.append("</TH></TR>");
            buffer.append(LINE_SEPARATOR);
        }

        // Interfaces appear in the order the profile manager returns them.
        ProfileManager profileManager = business.getDbProfileManager();
        List interfaceList = profileManager.getInterfaceList();
        this.appendDbInterfacesToStringBuffer(interfaceList, html, buffer);

        if (html) {
            buffer.append("</TABLE>");
        }

        result.setValue(buffer.toString());
        log.debug(buffer.toString());

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getDatabaseList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer buffer = new StringBuffer();
        if (html) {
            buffer.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            buffer.append("<b>Database Profiles</b>");
            buffer.append("</TH></TR>");
            buffer.append(LINE_SEPARATOR);
        }

        ProfileManager profileManager = business.getDbProfileManager();
        List interfaceList = profileManager.getInterfaceList();

        for (int i = 0, n = interfaceList.size(); i < n; i++) {
            DbInterface dbInterface = (DbInterface) interfaceList.get(i);
            List profileList = profileManager.getProfileList(dbInterface.getId());

            appendDbProfilesToStringBuffer(profileList, html, buffer, true, null);
        }

        if (html) {
            buffer.append("</TABLE>");
        }

        result.setValue(buffer.toString());
        log.debug(buffer.toString());

        return OPERATION_SUCCESSED;
    }

    /**
     * ODBC profiles come first, as bare names. Next come the profiles of one other interface,
     * written as "interface/profile". With interfaces listed as ODBC, A and B, the output holds
     * the ODBC names followed by "A/x" lines, and B is not listed because the loop stops after the
     * first non-ODBC interface.
     */
    public Integer getODBCDatabaseList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer buffer = new StringBuffer();
        if (html) {
            buffer.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            buffer.append("<b>Database Profiles</b>");
            buffer.append("</TH></TR>");
            buffer.append(LINE_SEPARATOR);
        }


        ProfileManager profileManager = business.getDbProfileManager();
        // Requires the ODBC interface to exist, as getODBCInterface returns null otherwise.
        List profileList = profileManager.getProfileList(getODBCInterface().getId());
        appendDbProfilesToStringBuffer(profileList, html, buffer, true, null);

        List interfaceList = profileManager.getInterfaceList();
        // Walks the interfaces in list order and takes the first one whose name differs from the
        // ODBC interface name.
        for (Iterator it = interfaceList.iterator(); it.hasNext(); ) {
            DbInterface dbInterface = (DbInterface) it.next();
            if (!ProfileManager.ODBC_INTERFACE_NAME.equals(dbInterface.getName())) {
                profileList = profileManager.getProfileList(dbInterface.getId());
                appendDbProfilesToStringBuffer(profileList, html, buffer, false, dbInterface.getName());
                break;
            }
        }

        if (html) {
            buffer.append("</TABLE>");
        }

        result.setValue(buffer.toString());
        log.debug(buffer.toString());
        return OPERATION_SUCCESSED;
    }
	
	/**
	 * 
	 * @param jobId        Job id
	 * @param text		   Job definition in text or html format
	 * @param isHTMLFormat Format flag: true for html, false for text 
	 * @exception RemoteException
	 */
	@Override
	public Integer getJobDefinition(String jobId, StringHolder text, Boolean isHTMLFormat) throws RemoteException {
		// Both holders are required; the job itself may be named by id or by name.
		if (text == null || isHTMLFormat == null){
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		try{
			JobProperties job = getJob(jobId);
			if (job == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
				log.error(lastError);
				return OPERATION_FAILED;
			}
			StringBuffer buf = new StringBuffer();
			// The text form writes the [Variables] header and then one NAME=value line for each
			// entry of jobProps, in array order. A null value gives "NAME=" with nothing after the
			// equals sign.
			if (!isHTMLFormat){
				int jobPropsSize = jobProps.length;
				buf.append("[Variables]");
				buf.append(LINE_SEPARATOR);
				for (int i=0; i<jobPropsSize; i++){
					String property = jobProps[i];
					Object value = rcUtil.getPropertyValue(job, property);
					buf.append(property);
					buf.append('=');
					if (value != null) buf.append(value.toString());
					buf.append(LINE_SEPARATOR);
				}
			}else{
				// The HTML form builds one two-column table with six headed sections. Each section
				// is driven by a label array and a key array at equal indexes.
				buf.append("<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
				buf.append(LINE_SEPARATOR);
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" ALIGN=\"left\" width=\"100%\"><strong>General</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				int genJobPropsSize = generalJobNames.length;
				for (int i=0; i<genJobPropsSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = generalJobNames[i];
					String t2 = generalJobProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					// STATUS is not a stored property. It is derived from isEnabled and shown with
					// the PropsTableModel.enabled or PropsTableModel.disabled resource text.
					if (!t2.equals("STATUS")){
						Object t3 = rcUtil.getPropertyValue(job, t2);
						if (t3 == null) t3 = "";
						t3 = rcUtil.stringToHTMLString(t3.toString().trim());
						// The value is trimmed and HTML-encoded. An empty result becomes &nbsp; so
						// the table cell still draws.
						buf.append(t3.toString().trim().equals("")? "&nbsp;" : t3.toString());
					}else{
						buf.append(job.isEnabled()? Resources.get("PropsTableModel.enabled") : Resources.get("PropsTableModel.disabled"));
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Job Definition</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				String[] propertyNames = null;
				String[] jobPropertiesTmp = null;
				
				// Only program, SQL and script jobs map to a property array, which selects the
				// labels and keys of the Job Definition section.
				if (job.getType() == JobProperties.TYPE_PROGRAM) {
					propertyNames = prgJobPropNames;
					jobPropertiesTmp = prgJobProperties;
				}else if (job.getType() == JobProperties.TYPE_SQL) {
					propertyNames = sqlJobPropNames;
					jobPropertiesTmp = sqlJobProperties;
				}else if (job.getType() == JobProperties.TYPE_SCRIPT) {
					propertyNames = scrJobPropNames;
					jobPropertiesTmp = scrJobProperties;
				}
				int propertyNamesSize = propertyNames.length;
				for (int i=0; i<propertyNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = propertyNames[i];
					String t2 = jobPropertiesTmp[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					// Script and SQL bodies get a no-wrap cell so their lines keep their layout.
					// Other values use the wrapping cell.
					if (t2.equals("SCRIPT") || t2.equals("SQL")){
						buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" NOWRAP>");
					}else{
						buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					}
					// Three keys are formatted from typed getters instead of rcUtil.
					if (t2.equals("TIMEOUT") || t2.equals("JOB_TYPE") || t2.equals("MULTI_INSTANCE_CONTROL")){
						if (t2.equals("TIMEOUT")){
							// The timeout is held in milliseconds and shown in whole minutes,
							// rounded down: 90000 becomes "1" and 59999 becomes "0".
							buf.append(Integer.toString((int)(job.getTimeout() / 60000L)));
						}else if (t2.equals("JOB_TYPE")){
							// Maps the three job types to their resource labels; any other type
							// leaves the cell empty.
							String sjt = "";
							switch (job.getType()){
							case JobProperties.TYPE_PROGRAM: sjt = Resources.get("PropsTableModel.program");break;
							case JobProperties.TYPE_SCRIPT: sjt = Resources.get("PropsTableModel.job_script");break;
							case JobProperties.TYPE_SQL: sjt = Resources.get("PropsTableModel.sql_script");break;
							}
							buf.append(sjt);
						}else if (t2.equals("MULTI_INSTANCE_CONTROL")){
							// multi-instance control codes start at 15
							buf.append(JobProperties.multi_instance_controls[job.getMultiInstanceControl()-JobProperties.MULTI_INSTANCE_QUEUEJOB].getName());
						}
					}else{
						Object t3 = rcUtil.getPropertyValue(job, t2);
						String t4 = t3 == null ? "" : t3.toString().trim();
						// Long bodies keep their first seven lines. Those lines are HTML-encoded
						// before the gray note is appended, so the note's own tags survive. A
						// 9-line script shows 7 lines and "(2 lines more...)"; an 8-line one shows
						// "(1 line more...)".
						if (t2.equals("SCRIPT") || t2.equals("SQL")){
							// show only the first 7 lines of long scripts
							String[] strs = t4.split("[\n]");
							// The split uses "\n" alone, so a "\r\n" body keeps a trailing "\r" on
							// each line. A body with seven lines or fewer is only encoded.
							if (strs.length > MAX_SCRIPT_LINES_DISPLAY){
								String t5 = "";
								for (int j=0; j<MAX_SCRIPT_LINES_DISPLAY; j++) 
									t5 = t5 + strs[j]+"\n";
								t5 = rcUtil.stringToHTMLString(t5);
								t5 = t5 + "<br><i><font color=\"gray\">("+(strs.length-MAX_SCRIPT_LINES_DISPLAY)+" line"+(strs.length==8?"":"s")+" more...)</font></i>";
								t4 = t5;
							}else{
								t4 = rcUtil.stringToHTMLString(t4);
							}
						}else{
							t4 = rcUtil.stringToHTMLString(t4);
						}
						// Y and N flags are compared after conversion and shown as Yes and No. An
						// empty value becomes &nbsp; so the cell is not left empty.
						if ("Y".equals(t4)){
							buf.append("Yes");
						}else if ("N".equals(t4)){
							buf.append("No");
						}else{
							buf.append(t4.isEmpty()?"&nbsp;":t4);
						}
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Schedule and Triggers</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				// Each label below is either handled by a dedicated branch or read generically
				// through rcUtil by its key.
				int schedNamesSize = scheduleNames.length;
				for (int i=0; i<schedNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = scheduleNames[i];
					String t2 = scheduleProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					// The dispatch tests the label text, not the key, so these six rows depend on
					// the exact wording in scheduleNames.
					if (t1.equals("Schedule Type") || t1.equals("Start Time") || t1.equals("End Time") || t1.equals("Email Account") || t1.equals("Email Subject & Message") || t1.equals("Semaphore File Rule")){
						if (t1.equals("Schedule Type")){
							// The readable schedule text replaces "<" and ">" with "[" and "]" so
							// the browser does not read them as tags; "<every 2 hours>" becomes
							// "[every 2 hours]". A job with no pattern shows the
							// SchedPtrn.noschedule resource text.
							String pattern = BusinessObjectUtils.patternToString(job);
							if (pattern == null) pattern = Resources.get("SchedPtrn.noschedule");
							buf.append(pattern.replaceAll("<", "[").replaceAll(">", "]")+"");
						}else if (t1.equals("Start Time")){
							// The start cell is filled only when the recurrence pattern has a
							// start date. It joins the START_DATE and START_TIME values with a
							// space.
							if (job.getRecPattern().getStart() != null)
								buf.append(rcUtil.stringToHTMLString(rcUtil.getPropertyValue(job, "START_DATE").toString()+" "+rcUtil.getPropertyValue(job, "START_TIME").toString()));
							else
								buf.append("&nbsp;");
						}else if (t1.equals("End Time")){
							// An end time is shown only for ALL_DAY schedules that have an end
							// date. Every other schedule type gets an empty cell even if an end is
							// stored.
							Date end = job.getRecPattern().getEnd();
							if (job.getScheduleType() == SchedPtrn.ALL_DAY && end != null) 
								buf.append(rcUtil.stringToHTMLString(rcUtil.getPropertyValue(job, "END_DATE").toString()+" "+rcUtil.getPropertyValue(job, "END_TIME").toString()));
							else
								buf.append("&nbsp;");
						}else if (t1.equals("Email Account")){
							// The email trigger account is the POP user name of the email pattern;
							// blank or null gives &nbsp;.
							Object t4 = job.getEmailPattern().getPopUsername();
							if (t4 != null)
								buf.append(t4.toString().trim().equals("") ? "&nbsp;" : rcUtil.stringToHTMLString(t4.toString()));
							else
								buf.append("&nbsp;");
						}else if (t1.equals("Email Subject & Message")){
							// Subject and message text are trimmed, encoded and joined with "/".
							// Subject "Nightly" with no text shows "Nightly/", and both empty give
							// &nbsp;.
							String t3 = job.getEmailPattern().getSubject();
							if (t3 == null) t3 = "";
							t3 = rcUtil.stringToHTMLString(t3.trim());
							String t4 = job.getEmailPattern().getText();
							if (t4 == null) t4 = "";
							t4 = rcUtil.stringToHTMLString(t4.trim());
							if (t3.equals("") && t4.equals("")){
								buf.append("&nbsp;");
							}else{
								if (t3.equals("")) t3 = "";
								if (t4.equals("")) t4 = "";
								buf.append(t3+'/'+t4);
							}
						}else if (t1.equals("Semaphore File Rule")){
							// A null rule string is appended as it is, which StringBuffer writes
							// as the four letters "null". Any other rule is HTML-encoded.
							String rule = BusinessObjectUtils.semRuleToString(job.getSemPattern());
							buf.append(rule == null ? rule : rcUtil.stringToHTMLString(rule));
						}
					}else{
						// Generic rows show stored Y and N flags as Yes and No and everything else
						// as encoded text, with &nbsp; for empty.
						Object t3 = rcUtil.getPropertyValue(job, t2);
						String t4 = t3 == null ? "" : rcUtil.stringToHTMLString(t3.toString().trim());
						if ("Y".equals(t4)){
							buf.append("Yes");
						}else if ("N".equals(t4)){
							buf.append("No");
						}else{
							buf.append(t4.isEmpty()?"&nbsp;":t4);
						}
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Notification Events</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				// One row per notification event key. The same Y/N mapping applies as in the
				// generic schedule rows.
				int eventNamesSize = eventNames.length;
				for (int i=0; i<eventNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = eventNames[i];
					String t2 = eventProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					Object t3 = rcUtil.getPropertyValue(job, t2);
					String t4 = t3 == null ? "" : rcUtil.stringToHTMLString(t3.toString().trim());
					if ("Y".equals(t4)){
						buf.append("Yes");
					}else if ("N".equals(t4)){
						buf.append("No");
					}else{
						buf.append(t4.isEmpty()?"&nbsp;":t4);
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Notification Actions and Properties</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				// One row per notification action key. MSG_SQL is the only one cut to the display
				// limit.
				int actionNamesSize = actionNames.length;
				for (int i=0; i<actionNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = actionNames[i];
					String t2 = actionProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					Object t3 = rcUtil.getPropertyValue(job, t2);
					String t4 = t3 == null ? "" : t3.toString().trim();
					// Same seven-line cut as job scripts: a 12-line MSG_SQL shows 7 lines and "(5
					// lines more...)".
					if (t2.equals("MSG_SQL")){
						String[] strs = t4.split("[\n]");
						if (strs.length > MAX_SCRIPT_LINES_DISPLAY){
							String t5 = "";
							for (int j=0; j<MAX_SCRIPT_LINES_DISPLAY; j++) 
								t5 = t5 + strs[j]+"\n";
							t5 = rcUtil.stringToHTMLString(t5);
							t5 = t5 + "<br><i><font color=\"gray\">("+(strs.length-MAX_SCRIPT_LINES_DISPLAY)+" line"+(strs.length==8?"":"s")+" more...)</font></i>";
							t4 = t5;
						}else{
							t4 = rcUtil.stringToHTMLString(t4);
						}
					}else{
						t4 = rcUtil.stringToHTMLString(t4);
					}
					if ("Y".equals(t4)){
						buf.append("Yes");
					}else if ("N".equals(t4)){
						buf.append("No");
					}else{
						buf.append(t4.isEmpty()?"&nbsp;":t4);
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Error Handling</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				// One row per error-handling key. The two time values are computed from getters;
				// the rest go through rcUtil and the Y/N mapping.
				int errorNamesSize = errorNames.length;
				for (int i=0; i<errorNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = errorNames[i];
					String t2 = errorProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					if (t2.equals("DELAY") || t2.equals("RETRY_INTERVAL")){
						// The delay is in milliseconds and shown in whole minutes, so 300000 gives
						// "5". The retry interval is converted from milliseconds to seconds, so
						// 30000 gives 30 seconds, before DateUtil formats it.
						if (t2.equals("DELAY"))
							buf.append(Long.toString(job.getSkipDelay()/60000L));
						else if (t2.equals("RETRY_INTERVAL"))
							buf.append(DateUtil.formatTimeSeconds((int)job.getRestartIn()/1000));
					}else{
						Object t3 = rcUtil.getPropertyValue(job, t2);
						String t4 = t3 == null ? "" : rcUtil.stringToHTMLString(t3.toString().trim());
						if ("Y".equals(t4)){
							buf.append("Yes");
						}else if ("N".equals(t4)){
							buf.append("No");
						}else{
							buf.append(t4.isEmpty()?"&nbsp;":t4);
						}
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
			}
			// The holder is filled only after the whole text is built. On failure it keeps
			// whatever the client put in it.
			text.setValue(buf.toString());
			return OPERATION_SUCCESSED;
		} catch (SchedException e) {
			String t = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = t + ": " + e.getCode();
			log.error(t, e);
			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer getJobStatus(String jobName) throws RemoteException {
		try {
			JobProperties job = getJob(jobName);

			if (job == null) {
				lastError = Resources.get(
						"RemoteOperationsImpl.jobNotFound", jobName);

				return OPERATION_FAILED;
			}

			// Only the job's own queue, given by its queue id, is searched for a running instance.
			List allQueued = business.getQueueSet().get(job.getQueueId())
					.getAllQueued();
			int status = -1;
			int size = allQueued.size();

			// The first queued entry whose JobProperties equals the job decides the status. Later
			// entries for the same job are not looked at.
			for (int i = 0; i < size; i++) {
				QueuedJob qj = (QueuedJob) allQueued.get(i);

				if (qj.getJobProperties().equals(job)) {
					status = qj.getStatus();
					break;
				}
			}
			
			// job is running in its queue
			if (status == QueuedJob.RUNNING_STATUS) {
				return new Integer(-3);
			}
			
			// Reached when the job is not running in its queue: it is not queued, or it is queued
			// in another status. The answer then comes from the executor's record of the last run.
			int longStatus = business.getJobExecutor().getLastExecutionStatus(job.getId());
			
			if (longStatus == JobExecutor.STATUS_SUCCESSFULLY_FINISHED) {
				return new Integer(1);
			}
		
			if (longStatus == JobExecutor.STATUS_FAILED) {
				return new Integer(-1);
			}
			
			if (longStatus == JobExecutor.STATUS_UNKNOWN) {
				return new Integer(-5);
			}
			
			return new Integer(0);
			
		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer createJob(String prgJobProp) throws RemoteException {
		log.debug("createJob(): " + " prgJobProp=" + prgJobProp);

		if (prgJobProp == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

		JobProperties job = new JobProperties();

		// The cut starts one character before the end of the header, so "[Variables]\nNAME=x"
		// becomes "]\nNAME=x". The lone "]" then forms a one-character line, which the loop below
		// skips.
		if (prgJobProp.startsWith("[Variables]")) {
			prgJobProp = prgJobProp.substring("[Variables]".length() - 1,
					prgJobProp.length());
		}

		// Handles input wrapped as "[NAME=x\nQUEUE=q]": the leading bracket is dropped here and
		// the trailing one by the next check.
		if (prgJobProp.startsWith("[")) {
			prgJobProp = prgJobProp.substring(1, prgJobProp.length());
		}

		if (prgJobProp.endsWith("]")) {
			prgJobProp = prgJobProp.substring(0, prgJobProp.length() - 1);
		}

		JobDb jobDb = business.getJobDb();
		ArrayList logRecords = new ArrayList();

		// Every character of the line separator is a delimiter and empty lines vanish. With
		// "\r\n", "A=1\r\nB=2" yields the tokens "A=1" and "B=2".
		StringTokenizer stk = new StringTokenizer(prgJobProp, LINE_SEPARATOR);
		List specifiedProperties = new LinkedList();
		Map dependentMessageProperties = new HashMap();

		while (stk.hasMoreTokens()) {
			String line = stk.nextToken();

			// A line of one character, such as the "]" left by the header cut, is skipped together
			// with comment lines that start with ';'.
			if (line.length() <= 1 || line.charAt(0) == ';') {
				// skip short and comment lines
				continue;
			}

			if ("[Variables]".equals(line))
				continue;

			// A line without "=" is ignored and is not recorded as specified.
			int index = line.indexOf('=');

			if (index == -1)
				continue;

			String propName = line.substring(0, index).trim();
			// The name is recorded before the value is checked, so an empty "QUEUE=" still counts
			// as specified. It then sets nothing and also stops the default queue from being
			// assigned below.
			specifiedProperties.add(propName);

			String propValue = line.substring(index + 1, line.length()).trim();

			// Values are trimmed. A value that is empty after trimming changes nothing on the new
			// job.
			if ("".equals(propValue))
				continue;

			// FOLDER accepts an id or a name and is resolved here, not by rcUtil. An unknown
			// folder ends the call with noSuchFolder. A database error is thrown to the client as
			// a RemoteException instead of being returned as a code.
			if ("FOLDER".equals(propName)) {
				try {
					Folder folder = getFolder(propValue);
					if (folder == null) {
						lastError = Resources.get("RemoteOperationsImpl.noSuchFolder", propValue);
						log.error(lastError);
						return OPERATION_FAILED;
					}
					job.setFolderId(folder.getId());
				} catch (SchedException se) {
					throw new RemoteException(se.getMessage());
				}

				continue;
			}

			// A non-null record means rcUtil could not use the value as given. The record is kept
			// and written as a warning once the job has an id.
			PropertyRecord rec = rcUtil.setPropertyValue(job, propName,
					propValue);

			if (rec != null) {
				logRecords.add(rec);
			}

			// MSG_ properties are also collected by name so the dependent message settings can be
			// derived from all of them together once every line is read.
			if (propName.startsWith("MSG_")) {
				dependentMessageProperties.put(propName, propValue);
			}
		}

		rcUtil.setDependentMessageProperties(job, dependentMessageProperties);

		try {
			// Defaults apply only to properties absent from the input: the default job name, the
			// dynamic folder created on demand, the default queue and the local agent.
			if (!specifiedProperties.contains("NAME")) {
				job.setName(JobProperties.DEFAULT_JOB_NAME);
			}

			if (!specifiedProperties.contains("FOLDER")) {
				job.setFolderId(jobDb.getOrCreateDynamicFolder());
			}

			if (!specifiedProperties.contains("QUEUE")) {
				job.setQueueId(business.getQueueSet().getDefault().getId());
			}

			// Either AGENT or HOST counts as naming an agent. Only when both are missing is the
			// local agent used.
			if (!specifiedProperties.contains("AGENT")
					&& !specifiedProperties.contains("HOST")) {
				job.setAgentId(business.getAgentSet().getLocal().getId());
			}

			// Without TIME_LIST the daily start list is set to an empty list of date values rather
			// than left as it was.
			if (!specifiedProperties.contains("TIME_LIST")) {
				job.getRecPattern()
						.setDailyStartTimeList(
								new PrimitiveList(BusinessObject.DATE_TYPE,
										Collections.EMPTY_LIST));
			}

			// A job whose calendar id is still unset after parsing gets the default calendar.
			if (job.getCalendarId() == null) {
				job.setCalendarId(business.getJobCalendarSet().getDefault().getId());
			}

			// For daily jobs, times that parsing left in the repeat list become the daily start
			// times. The type is set to multiple times and the repeat list is cleared. With no
			// repeat times the job starts once a day.
			if (job.getScheduleType() == SchedPtrn.DAILY) {

				RecurrencePattern rp = job.getRecPattern();

				PrimitiveList repeatTimes = rp.getRepeatTimeList();

				if (repeatTimes != null && repeatTimes.size() > 0) {
					rp.setDailyStartTimeType(RecurrencePattern.DAILY_START_MULTIPLE_TIMES);
					rp.setDailyStartTimeList(repeatTimes);
					rp.setRepeatTimeList(null);
				} else {
					rp.setDailyStartTimeType(RecurrencePattern.DAILY_START_ONE_TIME);
				}
			}
			
			// A monthly job that received a day list is switched to run on that list. Otherwise
			// its monthly type stays as parsing left it.
			if (job.getScheduleType() == SchedPtrn.MONTHLY) {

				RecurrencePattern rp = job.getRecPattern();

				PrimitiveList days = rp.getRepeatDayList();

				if (days != null && days.size() > 0) {
					rp.setMonthlyType(RecurrencePattern.RUN_ON_DAY_LIST);
				}
			}

			// The folder is checked after all defaults, so a folder id set through a property
			// other than FOLDER, or by the dynamic folder, is also verified before the job is
			// created.
			if (!jobDb.hasFolder(job.getFolderId())) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						job.getFolderId());
				log.error(lastError);

				return OPERATION_FAILED;
			}

			// The job is created, saved and reloaded. The warnings below are then tied to the
			// stored job, which carries its new id.
			JID jobId = jobDb.createJob(job);
			log.debug("New job created, job id " + jobId);
			
			jobDb.save();
			int jobInt = jobId.toInt();
			
			int size = logRecords.size();
			job = jobDb.getJob(jobId);
			
			com.allelia.jscheduler.business.log.Logger l = business.getLogger();

			for (int i = 0; i < size; i++) {
				PropertyRecord pr = (PropertyRecord) logRecords.get(i);
				LogRecord rec = new LogRecord(job,
						LogRecord.WARNING_TYPE, pr.getMessage());

				l.addLogRecord(rec);
			}

			// The job id shares the return value with the status codes, so a client tells success
			// from failure by the value.
			return new Integer(jobInt);

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}
	}

	/**
	 * Finds a folder by exact, case-sensitive name among all folders and writes its id into the
	 * holder. No match returns OPERATION_FAILED without setting lastError. Unlike getFolder, a
	 * numeric argument is not taken as an id here.
	 */
	public Integer findFolder(String prgFolderProp, IntegerHolder folderId)
			throws RemoteException {
		log.debug("findFolder(): " + " prgFolderProp=" + prgFolderProp);

		if (prgFolderProp != null && folderId != null) {

			JobDb jobDb = business.getJobDb();

			try {
				SchedIterator iter = jobDb.getFolders();

				while (iter.hasNext()) {
					Folder element = (Folder) iter.next();

					if (element.getName().equals(prgFolderProp)) {
						folderId.setValue(element.getId().toInt());

						return OPERATION_SUCCESSED;
					}
				}

				return OPERATION_FAILED;

			} catch (SchedException e) {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
				log.error(message, e);

				return OPERATION_FAILED;
			}
		} else {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

	}

	@Override
	public Integer changeFolder(String prgName, String folderPrgName)
			throws RemoteException {

		JobProperties jp = null;
		Folder folder = null;

		JobDb jobDb = business.getJobDb();

		try {

			jp = getJob(prgName);
			// Both lookups share one try block. If the job lookup throws, the folder is never
			// looked up and a record-not-found code is reported as noSuchFolderOrJob.
			folder = getFolder(folderPrgName);

		} catch (SchedException e) {
			if (e.getCode() == SchedException.JOB_DB_RECORD_NOT_FOUND) {
				lastError = Resources
						.get("RemoteOperationsImpl.noSuchFolderOrJob");
			} else {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
			}

			log.error(lastError, e);

			return OPERATION_FAILED;
		}

		// A missing job and a missing folder give the same message, so the client cannot tell
		// which one was absent.
		if (jp == null || folder == null) {
			lastError = Resources
					.get("RemoteOperationsImpl.noSuchFolderOrJob");

			return OPERATION_FAILED;
		}

		if (jp.getProtectionLevel() != JobProperties.SECURE_NONE) {
			lastError = Resources.get(
					"RemoteOperationsImpl.jobProtectedErrorSet",
					prgName);
			log.error(lastError);

			return OPERATION_FAILED;
		}

		jp.setFolderId(folder.getId());

		try {
			jobDb.updateJob(jp);
			jobDb.save();
		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseUpdateError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer createFolder(String prgFolderProp, String description,
			IntegerHolder folderId) throws RemoteException {
		log.debug("createFolder(): " + " prgFolderProp=" + prgFolderProp + ", "
				+ description);

		if (prgFolderProp == null || folderId == null) {
			lastError = Resources
					.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

		Folder folder = new Folder();
		folder.setName(prgFolderProp);
		folder.setDescription(description);

		JobDb jobDb = business.getJobDb();

		try {
			JID id = jobDb.createFolder(folder);
			folderId.setValue(new Integer(id.toInt()));
			jobDb.save();

			return OPERATION_SUCCESSED;
		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.createFolderError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer deleteFolder(String prgFolderProp) throws RemoteException {

		JobDb jobDb = business.getJobDb();

		try {
			Folder folder = null;

			try {
				folder = getFolder(prgFolderProp);
			} catch (SchedException e1) {
				if (e1.getCode() == SchedException.JOB_DB_RECORD_NOT_FOUND) {
					lastError = Resources.get(
							"RemoteOperationsImpl.noSuchFolder", prgFolderProp);
				} else {
					String message = Resources
							.get("RemoteOperationsImpl.databaseError");
					lastError = message + ": " + e1.getCode();
				}

				log.error(lastError, e1);

				return OPERATION_FAILED;
			}

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						prgFolderProp);

				return OPERATION_FAILED;
			}

			JID id = folder.getId();

			// Deletion and save happen only after canDeleteFolder agrees. Errors from either are
			// caught by the outer block, which reports them without logging.
			if (jobDb.canDeleteFolder(id)) {
				jobDb.deleteFolder(id);
				jobDb.save();

				return OPERATION_SUCCESSED;
			} else {
				lastError = Resources.get("RemoteOperationsImpl.deleteFolderError");

				return OPERATION_FAILED;
			}
		} catch (SchedException e) {

			String message = Resources
					.get("RemoteOperationsImpl.deleteFolderErrorGeneral");
			lastError = message + ": " + e.getCode();

			return OPERATION_FAILED;
		}

	}

	@Override
	public Integer setGlobalVariable(String prgVariable, String prgValue)
			throws RemoteException {
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer setJobProperty(String prgJobProp, String propName,
			String propValue) throws RemoteException {

		if ("FOLDER".equals(propName) || "ID".equals(propName)
				|| "JOB_PASSWORD".equals(propName)) {
			lastError = Resources.get("RemoteOperationsImpl.propertyNotUpdatable", propName);
			log.error(lastError);

			return OPERATION_FAILED;
		}

		try {
			JobProperties job = getJob(prgJobProp);

			if (job == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound",
						prgJobProp);

				return OPERATION_FAILED;
			}

			// Any protection level, read-only included, blocks writing.
			if (job.getProtectionLevel() != JobProperties.SECURE_NONE) {
				lastError = Resources.get(
						"RemoteOperationsImpl.jobProtectedErrorSet",
						prgJobProp);
				log.error(lastError);

				return OPERATION_FAILED;
			}

			// The returned record, if any, is a conversion warning. It is logged only after the
			// update and save succeed.
			PropertyRecord rec = rcUtil.setPropertyValue(job, propName,
					propValue);

			JobDb jobDb = business.getJobDb();
			jobDb.updateJob(job);
			jobDb.save();

			if (rec != null) {
				LogRecord lr = new LogRecord(job,
						LogRecord.WARNING_TYPE, rec.getMessage());
				com.allelia.jscheduler.business.log.Logger l = business.getLogger();
				l.addLogRecord(lr);
			}

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer setFolderProperty(String folderProp, String propName,
			String propValue) throws RemoteException {

		JobDb jobDb = business.getJobDb();

		try {
			Folder folder = getFolder(folderProp);

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						folderProp);

				return OPERATION_FAILED;
			}

			if ("FOLDER_NAME".equals(propName)) {
				if (propValue != null) {
					folder.setName(propValue);
				}
			} else if ("DESCRIPTION".equals(propName)) {
				folder.setDescription(propValue);
			} else {
				lastError = Resources.get("RemoteOperationsImpl.noSuchProperty", propName);

				return OPERATION_FAILED;
			}

			// Reached only for the two accepted property names, so an unknown name never causes a
			// save.
			jobDb.updateFolder(folder);
			jobDb.save();

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.findFolderError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getGlobalVariable(String prgVariable, StringHolder value)
			throws RemoteException {
		
		// Leaves the holder as the client passed it and reports success.
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getFolderProperty(String prgFolderProp, String propName,
			StringHolder prgPropValue) throws RemoteException {

		if (prgPropValue == null) {
			lastError = Resources
					.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

		try {
			Folder folder = getFolder(prgFolderProp);

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						prgFolderProp);

				return OPERATION_FAILED;
			}

			if ("FOLDER_NAME".equals(propName)) {
				prgPropValue.setValue(folder.getName());
			} else if ("DESCRIPTION".equals(propName)) {
				prgPropValue.setValue(folder.getDescription());
			} else if ("FOLDER".equals(propName)) {
				prgPropValue.setValue(folder.getId().toString());
			} else {
				lastError = Resources.get("RemoteOperationsImpl.noSuchProperty", propName);

				return OPERATION_FAILED;
			}

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.findFolderError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer protectJob(String prgJobProp, String prgProtect,
			StringHolder jobPass) throws RemoteException {

		if ((jobPass != null) && (!"".equals(jobPass.getValue()))) {
			try {
				JobProperties job = getJob(prgJobProp);

				if (job == null) {
					lastError = Resources.get(
							"RemoteOperationsImpl.jobNotFound", prgJobProp);

					return OPERATION_FAILED;
				}

				int currentLevel = job.getProtectionLevel();

				// On an already protected job only the level can change here; the stored password
				// stays as it was.
				if (currentLevel > JobProperties.SECURE_NONE) {
					String currentPass = job.getProtectionPassword();
					if (currentPass != null
							&& (!currentPass.equals(jobPass.getValue()))) {
						lastError = Resources
								.get("RemoteOperationsImpl.wrongPassword");

						return OPERATION_FAILED;
					}
				} else {
					// The password is set on the loaded object before the protection letter is
					// checked. An invalid letter returns before updateJob, so nothing is saved.
					job.setProtectionPassword((String) jobPass.getValue());
				}

				if ("F".equals(prgProtect)) {
					job.setProtectionLevel(JobProperties.SECURE_FULL_PROTECTED);
				} else if ("E".equals(prgProtect)) {
					job.setProtectionLevel(JobProperties.SECURE_EXECUTE_ONLY);
				} else if ("R".equals(prgProtect)) {
					job.setProtectionLevel(JobProperties.SECURE_READ_ONLY);
				} else {
					lastError = Resources
							.get("RemoteOperationsImpl.invalidProtectionType");

					return OPERATION_FAILED;
				}

				JobDb jobDb = business.getJobDb();
				jobDb.updateJob(job);
				jobDb.save();

			} catch (SchedException e) {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
				log.error(message, e);

				return OPERATION_FAILED;
			}

			return OPERATION_SUCCESSED;
		} else {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer unprotectJob(String prgJobProp, StringHolder jobPass)
			throws RemoteException {

		if (jobPass != null) {

			try {
				JobProperties job = getJob(prgJobProp);

				if (job == null) {
					lastError = Resources.get(
							"RemoteOperationsImpl.jobNotFound", prgJobProp);

					return OPERATION_FAILED;
				}

				int currentLevel = job.getProtectionLevel();

				if (currentLevel > JobProperties.SECURE_NONE) {
					String currentPass = job.getProtectionPassword();

					// A mismatch fails only when a password is stored. A null stored password
					// leads to the else branch, where no update happens either.
					if (currentPass != null
							&& (!currentPass.equals(jobPass.getValue()))) {
						log.debug("Return exception");
						lastError = Resources
								.get("RemoteOperationsImpl.wrongPassword");

						return OPERATION_FAILED;
					} else {
						if (currentPass != null && (currentPass.equals((String) jobPass.getValue()))) {
							log.debug("Updating db");

							job
									.setProtectionLevel(JobProperties.SECURE_NONE);

							JobDb jobDb = business.getJobDb();
							jobDb.updateJob(job);
							jobDb.save();

						}
					}

				}

			} catch (SchedException e) {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
				log.error(message, e);

				return OPERATION_FAILED;
			}

			return OPERATION_SUCCESSED;
		} else {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

	}

	public Integer moveJob(String prgJobProp, String prgFolderProp)
			throws RemoteException {

		try {
			JobProperties job = getJob(prgJobProp);

			if (job == null) {
				lastError = Resources
						.get("RemoteOperationsImpl.jobNotFound", prgJobProp);

				return OPERATION_FAILED;
			}

			if (job.getProtectionLevel() != JobProperties.SECURE_NONE) {
				lastError = Resources.get(
						"RemoteOperationsImpl.jobProtectedErrorSet",
						prgJobProp);
				log.error(lastError);

				return OPERATION_FAILED;
			}

			Folder folder = null;

			try {
				folder = getFolder(prgFolderProp);
			} catch (SchedException e1) {
				if (e1.getCode() == SchedException.JOB_DB_RECORD_NOT_FOUND) {
					lastError = Resources.get(
							"RemoteOperationsImpl.noSuchFolder", prgFolderProp);
				} else {
					String message = Resources
							.get("RemoteOperationsImpl.databaseError");
					lastError = message + ": " + e1.getCode();
				}

				log.error(lastError, e1);

				return OPERATION_FAILED;
			}

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						prgFolderProp);

				return OPERATION_FAILED;
			}

			// The id goes through rcUtil as text, so the same conversion used for a
			// client-supplied FOLDER_ID value applies.
			PropertyRecord rec = rcUtil.setPropertyValue(job, "FOLDER_ID",
					folder.getId().toString());

			JobDb jobDb = business.getJobDb();
			jobDb.updateJob(job);
			jobDb.save();

			if (rec != null) {
				LogRecord lr = new LogRecord(job,
						LogRecord.WARNING_TYPE, rec.getMessage());
				com.allelia.jscheduler.business.log.Logger l = business.getLogger();
				l.addLogRecord(lr);
			}

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	private boolean isPropertyReadable(JobProperties jp, String propertyName)
	{
		int protection = jp.getProtectionLevel();
		if (protection == JobProperties.SECURE_NONE || protection == JobProperties.SECURE_READ_ONLY) return true;
		for (int i = 0; i < unprotectedJobProperties.length; i++) {
			if (unprotectedJobProperties[i].equals(propertyName)) return true;
		}
		return false;
	}
	
	public Integer getHolidays(Integer year, StringHolder holidays, Boolean html) throws com.sybase.dpb.RemoteException
	{
		if (year == null || holidays == null || html == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		JobCalendar jobCalendar = business.getJobCalendarSet().getDefault();
		
		int _year = year.intValue();
		Iterator it = jobCalendar.getCalendarItems().iterator();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(DateUtil.localDateFormat());
		StringBuffer buf = new StringBuffer();
		
		if (html.booleanValue()) {
			buf.append(CALENDAR_HEADER1);
			buf.append(LINE_SEPARATOR);
		}
		
		while(it.hasNext()) {
			JobCalendarItem item = (JobCalendarItem)it.next();
			if (item.getYear() == _year) {
				// The Calendar still carries the current time of day; only year, month and day are
				// replaced. The stored month is already zero-based, so it is passed straight
				// through.
				calendar.set(_year, item.getMonth(), item.getDay());
				String dateString = formatter.format(calendar.getTime());
				String name = item.getName();
				// A null name is treated as empty, so the HTML cell gets &nbsp;.
				if (name == null) name = "";
								
				if (html.booleanValue()) {
					buf.append("<TR>").append(LINE_SEPARATOR);
					buf.append("<TD>");
					buf.append(dateString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append("<TD>");
					// Need this to make cell to look regular.
					if (name.trim().equals("")) name = "&nbsp;";
					else name = StringUtil.encodeHTML(name.trim());
					buf.append(name);
					buf.append("</TD>").append(LINE_SEPARATOR);
				}
				else {
					buf.append(dateString);
					buf.append(LINE_SEPARATOR);
				}
			}
		}
		
		if (html.booleanValue()) buf.append("</TABLE>");
		
		log.debug(buf.toString());
		holidays.setValue(buf.toString());
		return OPERATION_SUCCESSED;
	}

	public Integer getJobProperty(String jobID, String propertyName, StringHolder holder) throws com.sybase.dpb.RemoteException
	{		
		try {
			JobProperties jp = getJob(jobID);
			holder.setValue("");
			if (jp == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID);
				log.error(lastError);
				return OPERATION_FAILED;
			}
			
			int protection = jp.getProtectionLevel();
			// if job is not protected this check is unnecessary
			if (protection != JobProperties.SECURE_NONE && protection != JobProperties.SECURE_READ_ONLY) {
				boolean isJobProtected = true;
				for (int i = 0; i < unprotectedJobProperties.length; i++) {
					if (unprotectedJobProperties[i].equals(propertyName)) {
						isJobProtected = false;
						break;
					}
				}
				if (isJobProtected == true) {
					lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorGet", jobID);
					log.error(lastError);
					return OPERATION_FAILED;
				}
			}

			// A property that rcUtil resolves to null leaves the holder at "".
			Object value = rcUtil.getPropertyValue(jp, propertyName);
			if (value != null) {
				holder.setValue(value.toString());
			}
		}
		catch (SchedException se) {
			String msg = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = msg + ": " + se.getCode();
			log.error(msg, se);
			return OPERATION_FAILED;
		}
		
		return OPERATION_SUCCESSED;
	}

	public Integer logMessage(Integer jobID, String userName, Integer type, String message, Boolean debugging)
		throws com.sybase.dpb.RemoteException
	{
		if (jobID == null || type == null || message == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		
        int sourceID = jobID.intValue();
        log.debug("sourceID " + sourceID);
        JobProperties job = null;
		LogRecord lr;
		
		// map remote message type (0 info, 1 warning, 2 error) to log record type
		int logType = 0;
        switch (type.intValue()) {
            case 0:
                logType = LogRecord.INFO_TYPE;
                break;
            case 1:
                logType = LogRecord.WARNING_TYPE;
                break;
            case 2:
                logType = LogRecord.ERROR_TYPE;
                break;
        }
        log.debug("Type " + logType);
        
		// The id is turned back into text for getJob, which reads numeric text as a job id. Only
		// job 0 takes the global path.
		if (sourceID != 0) {
			try {
				job = getJob(jobID.toString());
				if (job == null) {
					lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID.toString());
					log.error(lastError);
					return OPERATION_FAILED;
				}
				log.debug("job " + job.getName());
				lr = new LogRecord(job, logType, message);
			} catch (SchedException e) {
				String msg = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = msg + ": " + e.getCode();
				log.error(msg, e);
				return OPERATION_FAILED;
			}
		}
		else {
			lr = new LogRecord(logType, message);
			lr.setJobName(userName);
		}
		// The record's time is set to the moment of this call; no time supplied by the client is
		// used.
		lr.setDateTime(new Date());

		com.allelia.jscheduler.business.log.Logger logger = business.getLogger();
		log.debug("Log record " + lr);
		logger.addLogRecord(lr);
		
		return OPERATION_SUCCESSED;
	}

    public Integer getJobListEx(StringHolder holder, Boolean html, String columnList) throws RemoteException
    {
        if (holder == null || html == null || columnList == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        JobDb jobDb = business.getJobDb();

        StringBuffer buf = new StringBuffer();
        SimpleDateFormat formatter = DateUtil.getDateTimeFormatTextualWithoutSeconds();
        if (html.booleanValue()) {
            buf.append("<H2>Job List (User: ");
            buf.append(StringUtil.encodeHTML(System.getProperty("user.name")));
            buf.append(" Time: ");
            buf.append(formatter.format(new Date()));
            String listHeader = ")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Job ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Job Name</b></th></TR>";
            // the closing </TR> is cut off so that column headers can follow
            buf.append(listHeader.substring(0, listHeader.length()-5));
            
            // header cells for the requested columns
            StringTokenizer st = new StringTokenizer(columnList, ",");
            // Each requested name becomes a header title. "LAST_RUN" is split at underscores into
            // "Last Run " with a trailing space, and "NAME" becomes "Name".
            while (st.hasMoreTokens()) {
            	buf.append("<th bgcolor=\"#c0dcc0\" align=\"left\">");
            	String tmp = st.nextToken();
            	int index = tmp.indexOf('_');
            	if (index == -1) {
            		buf.append(StringUtil.encodeHTML(getTitleString(tmp)));
            	}
            	else {
            		StringTokenizer st1 = new StringTokenizer(tmp, "_");
            		while (st1.hasMoreTokens()) {
            			buf.append(StringUtil.encodeHTML(getTitleString(st1.nextToken())));
            			buf.append(' ');
            		}
            	}
            	buf.append("</b></th>");
            }
            
            buf.append("</TR>");
            buf.append(LINE_SEPARATOR);
        }
        
        try {
            SchedIterator folders = jobDb.getFolders();
            while (folders.hasNext()) {
                Folder f = (Folder)folders.next();
                SchedIterator jobs = jobDb.getJobsByFolder(f.getId());
                // Collects the folder's jobs first so they can be sorted before output. Order
                // across folders follows getFolders.
                List jobList = new ArrayList();
                while (jobs.hasNext()) {
                    JobProperties jp = (JobProperties)jobs.next();
                    jobList.add(jp);
                }
                
                // sort jobList by name
                Collections.sort(jobList, new Comparator<JobProperties>() {
                    public int compare(JobProperties j1, JobProperties j2)
                    {
                        return j1.getName().compareToIgnoreCase(j2.getName());
                    }
                });
                
                for (int i=0; i<jobList.size(); i++) {
                	JobProperties jp = (JobProperties)jobList.get(i);
                    
                    String jobName = jp.getName();
                    String jobStringID = jp.getId().toString();
                    
                    if (html.booleanValue() == false) {
                    	buf.append(jobStringID); buf.append("\t");
                        buf.append(jobName);
            			
            			StringTokenizer st = new StringTokenizer(columnList, ",");
            			while (st.hasMoreTokens()) {
            				buf.append("\t");
            				String key = st.nextToken();
            				// The protection rule is checked per job and per property, so a locked
            				// job still shows its allowed columns such as STATUS or NAME.
            				Object value = isPropertyReadable(jp, key) ? rcUtil.getPropertyValue(jp, key) : null;
            				if (value != null) buf.append(value);
            				else buf.append("");
            			}
            			buf.append(LINE_SEPARATOR);
            		}
                    else 
                    {
                        buf.append("<TR><TD>"); buf.append(jobStringID); buf.append("</TD><TD>");
                        buf.append(StringUtil.encodeHTML(jobName)); buf.append("</TD>");
            			
            			StringTokenizer st = new StringTokenizer(columnList, ",");
            			while (st.hasMoreTokens()) {
            				buf.append("<TD>");
            				String key = st.nextToken();
            				Object value = isPropertyReadable(jp, key) ? rcUtil.getPropertyValue(jp, key) : null;
            				if (value != null) buf.append(StringUtil.encodeHTML(value.toString()));
            				else buf.append("");
            				buf.append("</TD>");
            			}
            			buf.append(LINE_SEPARATOR);    
                    }
                }
            }
            if (html.booleanValue()) buf.append("</TABLE>");
            
            String result = buf.toString();
            holder.setValue(result);
            int length = result.length();
            // Output longer than 1024 characters is logged as its first 1023 characters with a
            // prefix.
            log.debug(length <= 1024 ? result : "(first 1K of data packet...) "+result.substring(0, 1023));

        }
        catch (SchedException se) {
            String msg = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = msg + ": " + se.getCode();
            log.error(msg, se);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }
    
    public Integer getFolderList(StringHolder holder, Boolean html) throws RemoteException
    {
        if (holder == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
        }
        
        JobDb jobDb = business.getJobDb();
        
        StringBuffer buf = new StringBuffer();
        SimpleDateFormat formatter = DateUtil.getDateTimeFormatTextualWithoutSeconds();
        if (html.booleanValue()) {
            buf.append("<H2>Folder List (User: ");
            buf.append(System.getProperty("user.name"));
            buf.append(" Time: ");
            buf.append(formatter.format(new Date()));
            buf.append(")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Folder ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Folder Name</b></th></TR>");
            buf.append(LINE_SEPARATOR);
        }
        
        try {
            SchedIterator folders = jobDb.getFolders();
            while (folders.hasNext()) {
                Folder f = (Folder)folders.next();
            
                String folderName = f.getName();
                String folderID = f.getId().toString();
                
                if (html.booleanValue() == false) {
                	buf.append(folderID);
                	buf.append("\t");
                    buf.append(folderName);
                }
                else {
                	buf.append("<TR><TD>"); buf.append(folderID); buf.append("</TD><TD>");
                    buf.append(StringUtil.encodeHTML(folderName)); buf.append("</TD></TR>");
                }
                buf.append(LINE_SEPARATOR);
            }
            if (html.booleanValue()) buf.append("</TABLE>");

            holder.setValue(buf.toString());
            log.debug(buf.toString());
        }
        catch (SchedException se) {
            String msg = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = msg + ": " + se.getCode();
            log.error(msg, se);
            return OPERATION_FAILED;
        }
        
        return OPERATION_SUCCESSED;
    }
    
    public Integer getJobLog(String jobID, StringHolder logXML, Boolean html) throws com.sybase.dpb.RemoteException
	{
		List logList;

		if (logXML == null || html == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		
		try {
			JobProperties jp = null;
			boolean allJobs = "0".equals(jobID);
			
			com.allelia.jscheduler.business.log.Logger logger = business.getLogger();
			if (allJobs == false) {
				jp = getJob(jobID);
				if (jp == null) {
					lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID);
					log.error(lastError);
					return OPERATION_FAILED;
				}
				logList = logger.getLogRecordList(jp.getId());
			}
			else {
				logList = logger.getLogRecordList(null);
			}

			int logSize = logList.size();
			StringBuffer buf = new StringBuffer();
            SimpleDateFormat dateFormat = DateUtil.getWebDateFormatWithoutTime();
            SimpleDateFormat timeFormat = DateUtil.getWebTimeFormat();
			String align = "<td align=\"center\">";
			// Kept across records. A record of a type the switch does not handle reuses the
			// previous record's icon, and the first record has none.
			String imgTag = null;
			
			if (html.booleanValue()) {
				buf.append(allJobs ? LOG_ALL_HEADER : LOG_HEADER);
				buf.append(LINE_SEPARATOR);
			}
            
			for (int i = 0; i < logSize; i++) {
				LogRecord lr = (LogRecord)logList.get(i);
                Date dt = lr.getDateTime();
				String dateString = dateFormat.format(dt);
				String timeString = timeFormat.format(dt);
				
				// map log record type to remote message type (0 info, 1 warning, 2 error)
				int type = 0;
				switch (lr.getType()) {
					case LogRecord.INFO_TYPE:
						type = 0;
						imgTag = align + "<img width=\"16\" height=\"16\" border=\"0\" SRC=\"info.gif\"></td>";
						break;
					case LogRecord.WARNING_TYPE:
						type = 1;
						imgTag = align + "<img width=\"16\" height=\"16\" border=\"0\" SRC=\"excl.gif\"></td>";
						break;
					case LogRecord.ERROR_TYPE:
						type = 2;
						imgTag = align + "<img width=\"16\" height=\"16\" border=\"0\" SRC=\"stop.gif\"></td>";
						break;
					default:
						break;
				}
									
				if (html.booleanValue()) {
					buf.append("<tr valign=\"top\">").append(LINE_SEPARATOR);
					buf.append(imgTag).append(LINE_SEPARATOR);
					buf.append(align);
					buf.append(dateString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append(align);
					buf.append(timeString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					if (allJobs) {
						buf.append(align);
						JID id = lr.getJobId();
						if (id != null) buf.append(id);
						else buf.append("0");
						buf.append("</TD>").append(LINE_SEPARATOR);
						buf.append(align);
						buf.append(StringUtil.encodeHTML(lr.getJobName()));
						buf.append("</TD>").append(LINE_SEPARATOR);
					}
					buf.append("<td align=\"left\">");
					String msgString = lr.getMessage();
					msgString = StringUtil.encodeHTML(msgString);
                    buf.append(msgString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append("</TR>").append(LINE_SEPARATOR);
				}
				else {
					// Text lines have seven tab-separated fields: date, time, type number, job id
					// or 0, a literal 0, job name and message.
					buf.append(dateString);
					buf.append("\t");
					buf.append(timeString);
					buf.append("\t");
					buf.append(type);
					buf.append("\t");
					JID id = lr.getJobId();
					if (id != null) buf.append(id);
					else buf.append("0");
					buf.append("\t");
					buf.append(0);
					buf.append("\t");
					buf.append(lr.getJobName());
					buf.append("\t");
					buf.append(lr.getMessage());
					buf.append(LINE_SEPARATOR);					
				}
			}
			
			if (html.booleanValue()) buf.append("</TABLE>");
			String result = buf.toString();
			logXML.setValue(result);
            int length = result.length();
            log.debug(length <= 1024 ? result : "(first 1K of data packet...) "+result.substring(0, 1023));
		}
		catch (SchedException se) {
			String msg = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = msg + ": " + se.getCode();
			log.error(msg, se);
			return OPERATION_FAILED;
		}
		
		return OPERATION_SUCCESSED;
	}
    
    public Integer getJobOutputFiles(String jobID, StringHolder jobOutputItems, Boolean html) throws RemoteException
    {
        if (jobOutputItems == null || html == null || jobID == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        try {
            JobProperties jp = getJob(jobID);
            if (jp == null) {
                lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID);
                log.error(lastError);
                return OPERATION_FAILED;
            }
            
            String outputDir = business.getStartupDir() + "Output" + File.separator;
            String[] logFileList = RunnerUtils.getLogFiles(outputDir, jp.getId());
            
            // A null list from RunnerUtils is treated as no files.
            if (logFileList == null) logFileList = new String[0];
            
            // extract dates from names ...
            StringBuffer buf = new StringBuffer();
            SimpleDateFormat dateFormat = DateUtil.getWebDateFormatWithoutTime();
            SimpleDateFormat timeFormat = DateUtil.getWebTimeFormat();
            
            if (html.booleanValue()) {
                buf.append(OUTPUT_HEADER);
                buf.append(LINE_SEPARATOR);
            }
            
            for (int i = 0; i < logFileList.length; i++) {
                // The characters of the job id plus one separator character are dropped, the rest
                // is lower-cased and ".out" removed. For job 42 the name "42_<suffix>.OUT" leaves
                // "<suffix>" for the date parser.
                String dateStr = logFileList[i].substring(jp.getId().toString().length()+1).toLowerCase();
                dateStr = StringUtil.replaceAll(dateStr, ".out", "");
                Date dt = null;
                // A suffix that does not parse leaves the date and time cells empty rather than
                // failing the listing.
                try {
                    dt = DateUtil.formatTimeFromFileSuffix(dateStr);
                } catch (ParseException e) {;}
                String dateString = dt == null ? "" : dateFormat.format(dt);
                String timeString = dt == null ? "" : timeFormat.format(dt);

                if (html.booleanValue()) {
                    buf.append("<tr valign=\"top\">").append(LINE_SEPARATOR);
                    buf.append("<td align=\"center\">");
                    buf.append(dateString);
                    buf.append("</TD>").append(LINE_SEPARATOR);
                    buf.append("<td align=\"center\">");
                    buf.append(timeString);
                    buf.append("</TD>").append(LINE_SEPARATOR);
                    buf.append("<td align=\"left\">");
                    String fileName = logFileList[i];
                    // Backslashes in the path are doubled so the JavaScript string literal keeps
                    // them: "C:\out\a.out" becomes "C:\\out\\a.out" inside the link.
                    buf.append("<a href=\"JavaScript:showOutputFile("+ jp.getId() +", '"+ 
                               StringUtil.replaceAll(fileName, "\\", "\\\\") +"');\">" + 
                               StringUtil.encodeHTML(RunnerUtils.getRelativeLogFileName(jp.getId(), logFileList[i])) +
                               "</a>");
                    buf.append("</TD>").append(LINE_SEPARATOR);
                    buf.append("</TD></TR>").append(LINE_SEPARATOR);
                }
                else {
                    buf.append(dateString);
                    buf.append("\t");
                    buf.append(timeString);
                    buf.append("\t");
                    buf.append(RunnerUtils.getRelativeLogFileName(jp.getId(), logFileList[i]));
                    buf.append(LINE_SEPARATOR);                 
                }
            }
            
            if (html.booleanValue()) buf.append("</TABLE>");
            String result = buf.toString();
            jobOutputItems.setValue(result);
            int length = result.length();
            log.debug(length <= 1024 ? result : "(first 1K of data packet...) "+result.substring(0, 1023));
        }
        catch (SchedException se) {
            String msg = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = msg + ": " + se.getCode();
            log.error(msg, se);
            return OPERATION_FAILED;
        }
        
        return OPERATION_SUCCESSED;
    }
	@Override
	public Integer getJobOutputFileContent(String jobId, String fileName, StringHolder fileContent, Boolean encodeHtml) throws RemoteException {
		if ((fileContent == null) || (encodeHtml == null) || (jobId == null) || (fileName == null)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			try {
				JobProperties jobProps = getJob(jobId);
				if (jobProps == null) {
					lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				String startupdir = business.getStartupDir() + "Output" + File.separator;
				String jobDir = File.separator + "Output" + File.separator + jobProps.getId() + File.separator;
				// Lets clients pass back the path form they received; for job 42,
				// "/Output/42/a.out" becomes "a.out".
				if (fileName.startsWith(jobDir)) {
					fileName = fileName.substring(jobDir.length());
				}
				String absFileName = RunnerUtils.getAbsoluteLogFileName(startupdir, jobProps.getId(), fileName);
				log.debug("Reading " + absFileName);
				File f = new File(absFileName);
				if (f.exists()) {
					// readFile fills the holder. If it fails, its own lastError is set, but this
					// method still goes on and reports success.
					readFile(absFileName, fileContent);
				} else {
					fileContent.setValue("");
				}
				log.debug(((String)fileContent.getValue()).length() + " characters read");
				if (encodeHtml) {
					fileContent.setValue(StringUtil.encodeHTML((String)fileContent.getValue()));
				}
				return RemoteOperations.OPERATION_SUCCESSED;
			} catch (SchedException e) {
				String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = errorMessage + ": " + e.getCode();
				log.error(errorMessage, e);
				return RemoteOperations.OPERATION_FAILED;
			}
		}
	}
	@Override
	public Integer runScript(String folderId) throws RemoteException {
		return RemoteOperations.OPERATION_SUCCESSED;
	}
	@Override
	public Integer writeFile(String fileName, String data) throws RemoteException {
		try {
			FileWriter fr = new FileWriter(new File(fileName));
			fr.write(data);
			fr.flush();
			fr.close();
		} catch (IOException e) {
			lastError = e.getMessage();
			log.error(lastError, e);
			return RemoteOperations.OPERATION_FAILED;
		}
		return RemoteOperations.OPERATION_SUCCESSED;
	}
	@Override
	public Integer readFile(String fileName, StringHolder data) throws RemoteException {
		try {
			File f = new File(fileName);
			FileReader fr = new FileReader(new File(fileName));
			char[] chars = new char[(int) f.length()];
			// The file length is in bytes, so fewer characters may be read
			int count = 0;
			int n;
			while (count < chars.length && (n = fr.read(chars, count, chars.length - count)) > 0) {
				count += n;
			}
			fr.close();
			data.setValue(new String(chars, 0, count));
		} catch (IOException e) {
			lastError = e.getMessage();
			log.error(lastError, e);
			return RemoteOperations.OPERATION_FAILED;
		}
		return RemoteOperations.OPERATION_SUCCESSED;
	}
	@Override
	public Integer runShellCommand(String cmdLine, String workingDir, Boolean isBackground, Integer waitTimeout) throws RemoteException {
		if ((isBackground == null) || (waitTimeout == null)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			String[] cmdArray = null;
			File f = null;
			Process p = null;
			try {
				cmdArray = RunnerUtils.parseCommandLineWithQuotes(cmdLine);
			} catch (ParseException e) {
				String errMessage = Resources.get("RemoteOperationsImpl.commandLineInvalid");
				lastError = errMessage + ": " + e.getMessage();
				log.error(lastError, e);
				return RemoteOperations.OPERATION_FAILED;
			}
			// A null or empty working directory falls back to the server process's current
			// directory.
			if ((workingDir == null) || "".equals(workingDir)) {
				f = new File(System.getProperty("user.dir"));
			} else {
				f = new File(workingDir);
			}
			try {
				p = RunnerUtils.runProcess(cmdArray, null, f);
			} catch (IOException e) {
				String errMessage = Resources.get("RemoteOperationsImpl.execProcessFailed");
				lastError = errMessage + ": " + e.getMessage();
				log.error(lastError, e);
				return RemoteOperations.OPERATION_FAILED;
			}

			RunnerUtils.waitForProcess(p, 1000 * waitTimeout.intValue(), !isBackground.booleanValue());
			// Success here means the process started and the wait returned; the process exit
			// status is not checked.
			return RemoteOperations.OPERATION_SUCCESSED;
		}
	}
	@Override
	public Integer runJob(String jobId, Boolean runInBackground) throws RemoteException {
		return (runJobEx(jobId, runInBackground, Boolean.FALSE).intValue() > 0) ? RemoteOperations.OPERATION_SUCCESSED : RemoteOperations.OPERATION_FAILED;
	}

	/**
	 * A nested run executes in the foreground in run-now mode.
	 */
	public Integer runNestedJob(String jobId) throws RemoteException {
		return (runJobEx(jobId, Boolean.FALSE, Boolean.TRUE).intValue() > 0) ? RemoteOperations.OPERATION_SUCCESSED : RemoteOperations.OPERATION_FAILED;
	}

	@Override
	public Integer runJobEx(String jobId, Boolean runInBackground, Boolean isNestedCall) throws RemoteException {
		return runRemoteJob(jobId, runInBackground, isNestedCall, null);
	}

	/**
	 * Runs a job now, in the background or in the foreground, optionally on a named agent. Fully
	 * protected jobs are refused; execute-only and read-only jobs may run. On success the new
	 * runtime id is returned instead of a status code.
	 */
	public Integer runRemoteJob(String jobId, Boolean runInBackground, Boolean isNestedCall, String agentName) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			JobProperties jobProps = getJob(jobId);
			if (jobProps == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			if (jobProps.getProtectionLevel() == JobProperties.SECURE_FULL_PROTECTED) {
				lastError = Resources.get("RemoteOperationsImpl.runProtectedJobError", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			// If an agent is requested for the run
			if (agentName != null) {
				// Lookup for existed agent.
				JobAgent agent = getJobAgent(agentName);
				if (agent == null) {
					lastError = Resources.get("RemoteOperationsImpl.agentNotFound", agentName);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// If agent is requested then the target security should be enabled.
				if (!jobProps.isSecurityEnabled()) {
					lastError = Resources.get("RemoteOperationsImpl.runRemoteJobNotSecured", jobId);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// Create a copy of the job properties object.
				jobProps = (JobProperties) jobProps.clone();
				// Overwrite agent Id and Name.
				jobProps.setAgentId(agent.getId());
				jobProps.setAgentName(agentName);
				// Reset agent list.
				jobProps.setAgentIdList(null);
				jobProps.setAgentNameList(null);
			}
			JobExecutor je = business.getJobExecutor();
			// A runtime id is taken before the run starts, so the same value identifies the run
			// for killJob, holdJob and releaseJob.
			JID runtimeID = je.getNextRuntimeID();
			if (runInBackground.booleanValue()) {
				// The background path returns the runtime id once the run is handed to another
				// thread, without knowing how it ends.
				je.executeJobInAnotherThread(null, runtimeID, jobProps, null);
				retVal = new Integer(runtimeID.toInt());
			} else {
				// Run mode: 1 for a nested run, 2 otherwise
				boolean wasRun = je.execute(null, runtimeID, null, jobProps, isNestedCall.booleanValue() ? JobExecutor.RUN_NOW_MODE : JobExecutor.SCHEDULED_MODE, null);
				// In the foreground, execute reports whether the job ran. When it did not,
				// runJobFailed is stored and the failure code is returned.
				if (wasRun) {
					retVal = new Integer(runtimeID.toInt());
				} else {
					lastError = Resources.get("RemoteOperationsImpl.runJobFailed");
				}
			}
		} catch (SchedException e) {
			String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = errorMessage + ": " + e.getCode();
			log.error(errorMessage, e);
		}
		return retVal;
	}

	public Integer queueJob(String jobId) throws RemoteException {
		// Queues the job in its own queue on its own agent.
		return queueRemoteJob(jobId, null);
	}

	/**
	 * Same checks and agent redirection as runRemoteJob. The job is then put into the queue named
	 * by its queue id, and the queue's last added id is returned as the result.
	 */
	public Integer queueRemoteJob(String jobId, String agentName) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			JobProperties jobProps = getJob(jobId);
			if (jobProps == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			if (jobProps.getProtectionLevel() == JobProperties.SECURE_FULL_PROTECTED) {
				lastError = Resources.get("RemoteOperationsImpl.runProtectedJobError", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			// If an agent is requested for the run
			if (agentName != null) {
				// Lookup for existed agent.
				JobAgent agent = getJobAgent(agentName);
				if (agent == null) {
					lastError = Resources.get("RemoteOperationsImpl.agentNotFound", agentName);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// If agent is requested then the target security should be enabled.
				if (!jobProps.isSecurityEnabled()) {
					lastError = Resources.get("RemoteOperationsImpl.runRemoteJobNotSecured", jobId);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// Create a copy of the job properties object.
				jobProps = (JobProperties) jobProps.clone();
				// Overwrite agent Id and Name.
				jobProps.setAgentId(agent.getId());
				jobProps.setAgentName(agentName);
				// Reset agent list.
				jobProps.setAgentIdList(null);
				jobProps.setAgentNameList(null);
			}

			JobQueue jobQueue = business.getQueueSet().get(jobProps.getQueueId());
			List queuedJobs = Collections.singletonList(jobProps);
			jobQueue.put(queuedJobs, null);
			// The returned value is the id the queue gave to the last entry it added, read right
			// after put.
			retVal = new Integer(jobQueue.getLastAddedId().toInt());
		} catch (SchedException e) {
			String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = errorMessage + ": " + e.getCode();
			log.error(errorMessage, e);
		}
		return retVal;
	}

	/**
	 * Kill the specified job, and remove it from the job queue.
	 */
	@Override
	public Integer killJob(Integer runtimeId) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			// Retrieve the Job Run real data.
			JID jobRunID = new JID(runtimeId.intValue());
			// Lookup for the job Runtime ID in queues
			QueueSet queueSet = business.getQueueSet();
			for (Enumeration queues = queueSet.queues(); queues.hasMoreElements(); ) {
				JobQueue queue = (JobQueue) queues.nextElement();
				if (queue != null && queue.containsJobRunTimeID(jobRunID)) {
					queue.removeJob(jobRunID);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			// Lookup for the job Runtime ID in background running jobs
			Iterator iter = queueSet.getBackgroungQueueJobs().iterator();
			while (iter.hasNext()) {
				QueuedJob job = (QueuedJob)iter.next();
				if(job.getId().equals(jobRunID)) {
					queueSet.removeJobFromBackgroundQueue(jobRunID);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			lastError = Resources.get("RemoteOperationsImpl.killJobNotFoundError");
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.killJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}

	@Override
	public Integer killShellCommand(Integer processHandle) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			RunnerUtils.killProcess(processHandle);
			retVal = RemoteOperations.OPERATION_SUCCESSED;
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.killJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}

	/**
	 * Hold the specified job.
	 */
	@Override
	public Integer holdJob(Integer runtimeId) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			// Retrieve the Job Run real data.
			JID jobRunID = new JID(runtimeId.intValue());
			// Lookup for the job in Queues
			QueueSet queueSet = business.getQueueSet();
			for (Enumeration queues = queueSet.queues(); queues.hasMoreElements(); ) {
				JobQueue queue = (JobQueue) queues.nextElement();
				if (queue != null && ((queue.containsJobRunTimeID(jobRunID)))) {
					queue.holdRelease(jobRunID, true);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			lastError = Resources.get("RemoteOperationsImpl.holdJobNotFoundError");
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.holdJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}

	/**
	 * Release the specified job.
	 */
	@Override
	public Integer releaseJob(Integer runtimeId) throws RemoteException {
		// Same search as holdJob. holdRelease with false lets the entry run again.
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			// Retrieve the Job Run real data.
			JID jobRunID = new JID(runtimeId.intValue());
			// Lookup for the job in Queues
			QueueSet queueSet = business.getQueueSet();
			for (Enumeration queues = queueSet.queues(); queues.hasMoreElements(); ) {
				JobQueue queue = (JobQueue) queues.nextElement();
				if (queue != null && (queue.containsJobRunTimeID(jobRunID))) {
					queue.holdRelease(jobRunID, false);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			lastError = Resources.get("RemoteOperationsImpl.holdJobNotFoundError");
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.holdJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}


	@Override
	public Integer openSession(String clientInfo, String userName, String password, String sessionOptions) throws RemoteException {
		if (userName == null) {
			userName = "";
		}
		if (password == null) {
			password = "";
		}

		if (userName.equals("") || password.equals("")) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			// Both the password and the session options are masked in the debug line.
			log.debug("Open session called. Parameters " + clientInfo + ", " + userName + ", " + "*****" + ",  " + "*****");
			SecurityService securityService = business.getSecurityService();
			try {
				if (!securityService.hasRemoteControlAccess(userName, password)) {
					throw new SchedException(43);
				}
				sessionUser = userName;
				return RemoteOperations.OPERATION_SUCCESSED;
			} catch (SchedException ex) {
				String errMessage = Resources.get("RemoteOperationsImpl.authenticationFailed");
				lastError = errMessage + ": " + ex.getCode();
				log.error(errMessage, ex);
				return RemoteOperations.OPERATION_FAILED;
			}
		}
	}

	@Override
	public Integer getTemplate(String templatePath, StringHolder templateContents) throws RemoteException {
		try {
			if (templatePath == null || templatePath.equals("")) {
				templateContents.setValue("");
				return RemoteOperations.OPERATION_SUCCESSED;
			}
			String path = StringUtil.replaceAll(templatePath, "%HOME%", System.getProperty("user.dir"));
			JobTemplate tmpl = new JobTemplate(new File(path));
			templateContents.setValue(tmpl.readTemplateFile());
			return RemoteOperations.OPERATION_SUCCESSED;
		} catch (Exception e) {
			log.error(e);
			lastError = Resources.get("RemoteOperationsImpl.errorFileReading");
			return RemoteOperations.OPERATION_FAILED;
		}
	}

	@Override
	public Integer getTemplateCatalog(StringHolder templateCatalog) throws RemoteException {
		StringBuffer strBuf = new StringBuffer("");
		ArrayList templGroups = business.getJobTemplateSet().getTemplateGroups();
		for (int i = 0; i < templGroups.size(); i++) {
			JobTemplateGroup group = (JobTemplateGroup) templGroups.get(i);
			strBuf.append("[" + group.getName() + "]\n");
			List templs = group.getTemplates();
			for (int j = 0; j < templs.size(); j++) {
				JobTemplate template = (JobTemplate) templs.get(j);
				strBuf.append(template.getName() + "=" + template.getPath() + "\n");
			}
			strBuf.append("\n");
		}
		templateCatalog.setValue(strBuf.toString());
		return RemoteOperations.OPERATION_SUCCESSED;
	}

	@Override
	public Integer getUserRole(String userName) throws RemoteException {
		// Reading 'users' file and obtaining user's role.
		// Roles: 0 administrator, 1 power user, 2 operator, 3 guest.
		File file = new File(Resources.get("UsersDialog.file"));
		int userRole;
		userRole = USER_GUEST;
		try {
			// Without a users file every user gets role 0.
			if (!file.exists()) return new Integer(USER_ADMIN);
			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			while (in.available() != 0) {
				String str[] = in.readLine().split("\t");
				// Lines without a tab are skipped.
				if (str.length < 2) continue;
				if (userName.equalsIgnoreCase(str[0])) {
					if (str[1].equals("Administrators")) {
						userRole = USER_ADMIN;
						break;
					} else if (str[1].equals("Power Users")) {
						userRole = USER_POWER;
						break;
					} else if (str[1].equals("Operators")) {
						userRole = USER_OPER;
						break;
					} else if (str[1].equals("Guests")) {
						userRole = USER_GUEST;
						break;
					}
				}
			}
			in.close();
		} catch (Exception e) {
			log.debug(this, e);
		}

		return new Integer(userRole);
	}

	@Override
	public Integer getJobList(StringHolder jobList, Boolean isHtml) throws RemoteException {
		if (jobList == null || isHtml == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			JobDb jobDb = business.getJobDb();
			StringBuffer buf = new StringBuffer();
			SimpleDateFormat dateFormat = DateUtil.getDateTimeFormatTextualWithoutSeconds();
			boolean isHtmlOutput = isHtml.booleanValue();
			if (isHtmlOutput) {
				buf.append("<H2>Job List (User: ").append(System.getProperty("user.name"));
				buf.append(" Time: ").append(dateFormat.format(new Date()));
				buf.append(")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\">");
				buf.append("<TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Job ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Job Name</b></th></TR>");
				buf.append(LINE_SEPARATOR);
			}

			try {
				for (SchedIterator folderIter = jobDb.getFolders(); folderIter.hasNext(); ) {
					Folder folder = (Folder) folderIter.next();
					for (SchedIterator jobIter = jobDb.getJobsByFolder(folder.getId()); jobIter.hasNext(); ) {
						JobProperties job = (JobProperties) jobIter.next();
						String jobName = job.getName();
						String jobId = job.getId().toString();
						if (!isHtmlOutput) {
							buf.append(jobId);
							buf.append("\t");
							buf.append(jobName);
						} else {
							buf.append("<TR><TD>");
							buf.append(jobId);
							buf.append("</TD><TD>");
							buf.append(StringUtil.encodeHTML(jobName));
							buf.append("</TD></TR>");
						}
						buf.append(LINE_SEPARATOR);
					}
				}
				if (isHtmlOutput) buf.append("</TABLE>");

				String strToReturn = buf.toString();
				jobList.setValue(strToReturn);
				int LOG_SIZE = 1024;
				int length = strToReturn.length();
				log.debug(length <= LOG_SIZE ? strToReturn
						: "(first " + (LOG_SIZE / 1024) + "K of data packet...) "
						+ strToReturn.substring(0, LOG_SIZE - 1));
			} catch (SchedException e) {
				String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = errorMessage + ": " + e.getCode();
				log.error(errorMessage, e);
				return RemoteOperations.OPERATION_FAILED;
			}
			return RemoteOperations.OPERATION_SUCCESSED;
		}
	}

	/**
	 * The folder matches when its id text or its exact name equals folderName; only the first
	 * match is listed. Rows are bare HTML table rows with no table wrapper. An unknown folder
	 * yields an empty string and success.
	 */
	public Integer getFolderJobList(String folderName, StringHolder jobList) throws RemoteException {
		if (jobList == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			JobDb jobDb = business.getJobDb();
			StringBuffer buf = new StringBuffer();
			try {
				for (SchedIterator folderIter = jobDb.getFolders(); folderIter.hasNext();) {
					Folder folder = (Folder) folderIter.next();
					if (folder.getId().toString().equals(folderName) || folder.getName().equals(folderName)) {
						for (SchedIterator jobIter = jobDb.getJobsByFolder(folder.getId());
								jobIter.hasNext();) {
							JobProperties job = (JobProperties) jobIter.next();
							String jobName = job.getName();
							String jobId = job.getId().toString();
							buf.append("<TR><TD>");
							buf.append(jobId);
							buf.append("</TD><TD>");
							buf.append(StringUtil.encodeHTML(jobName));
							buf.append("</TD></TR>");
							buf.append(LINE_SEPARATOR);
						}
						break;
					}
				}
				String strToReturn = buf.toString();
				jobList.setValue(strToReturn);
				log.debug(buf.toString());
			} catch (SchedException e) {
				String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = errorMessage + ": " + e.getCode();
				log.error(errorMessage, e);
				return RemoteOperations.OPERATION_FAILED;
			}
			return RemoteOperations.OPERATION_SUCCESSED;
		}
	}

	@Override
	public Integer getStatusReport(String jobOutputFileName) throws RemoteException {
		// No report is produced; always reports success.
		return RemoteOperations.OPERATION_SUCCESSED;
	}

	@Override
	public Integer setTemplate(String templatePath, String templateContents) throws RemoteException {
		try {
			if (templatePath.length() < 2) {
				lastError = Resources.get("RemoteOperationsImpl.errorFileWriting");
				return RemoteOperations.OPERATION_FAILED;
			}
			FileWriter fw = new FileWriter(templatePath);
			BufferedWriter tmpBW1 = new BufferedWriter(fw);
			tmpBW1.write(templateContents);
			tmpBW1.close();
		} catch (Exception e) {
			log.error(e);
			lastError = Resources.get("RemoteOperationsImpl.errorFileWriting");
			return RemoteOperations.OPERATION_FAILED;
		}
		return RemoteOperations.OPERATION_SUCCESSED;
	}

	@Override
	public Integer getJobPropertyEx(String jobId, String propertyNames, StringHolder values)
		throws RemoteException
	{
		if (propertyNames == null || values == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull"); // NOI18N
			return OPERATION_FAILED;
		}
		try
		{
			JobProperties jobProps = getJob(jobId);
			values.setValue("");
			if (jobProps == null)
			{
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId); // NOI18N
				log.error(lastError);
				return OPERATION_FAILED;
			}
			StringBuffer returnBuf = new StringBuffer();
			StringTokenizer st = new StringTokenizer(propertyNames, ",");
			boolean isUnprotected = false;
			int protection = jobProps.getProtectionLevel();
			if (protection == JobProperties.SECURE_NONE || protection == JobProperties.SECURE_READ_ONLY) { // these levels allow reading every property
				isUnprotected = true;
			}
			while (st.hasMoreTokens())
			{
				String propName = st.nextToken();
				// At levels other than none and read-only, the first name outside
				// unprotectedJobProperties fails the whole call and no partial values are
				// returned.
				if (!isUnprotected)
				{
					boolean isRestricted = true;
					// check protected status
					for (int i=0; i < unprotectedJobProperties.length; i++)
					{
						if (unprotectedJobProperties[i].equals(propName)) {
							isRestricted = false;
							break;
						}
					}
					if (isRestricted)
					{
						lastError = Resources
							.get("RemoteOperationsImpl.jobProtectedErrorGet", jobId); // NOI18N
						log.error(lastError);
						return OPERATION_FAILED;
					}
				}
				Object propValue = rcUtil.getPropertyValue(jobProps, propName);
				if (propValue != null)
				{
					if (returnBuf.length() > 0) returnBuf.append("\t"); // NOI18N
					returnBuf.append(propValue.toString());
				}
			}
			values.setValue(returnBuf.toString());
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.databaseError"); // NOI18N
			lastError = text + ": " + e.getCode(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer setJobPropertyEx(String jobName, String propertyNames, String values)
		throws RemoteException
	{
		if (propertyNames == null || values == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull"); // NOI18N
			return OPERATION_FAILED;
		}
		try
		{
			JobProperties job = getJob(jobName);
			if (job == null)
			{
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
				return OPERATION_FAILED;
			}
			if (job.getProtectionLevel() != JobProperties.SECURE_NONE)
			{
				lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorSet", jobName);
				log.error(lastError);
				return OPERATION_FAILED;
			}
			List names = new ArrayList();
			List vals = new ArrayList();

			StringTokenizer st = new StringTokenizer(propertyNames, ","); // NOI18N
			while (st.hasMoreTokens())
			{
				names.add(st.nextToken());
			}
			st = new StringTokenizer(values, "\t");
			while (st.hasMoreTokens())
			{
				vals.add(st.nextToken());
			}
			// Extra names or extra values beyond the shorter list are ignored without an error.
			int propsUpdated = Math.min(names.size(), vals.size());
			Map messages = new HashMap();
			for (int i = 0; i < propsUpdated; i++)
			{
				String name = (String) names.get(i);
				String value = (String) vals.get(i);
				rcUtil.setPropertyValue(job, name, value);
				if (name.startsWith("MSG_"))
				{ // NOI18N
					messages.put(name, value);
				}
			}
			// MSG_ values collected above are applied as a group after every pair is set, as in
			// createJob.
			rcUtil.setDependentMessageProperties(job, messages);
			JobDb db = business.getJobDb();
			db.updateJob(job);
			db.save();
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = text + ": " + e.getCode();
			log.error(text, e);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer updateJob(String name, String ini_data) throws RemoteException
	{
		if (ini_data == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull"); // NOI18N
			return OPERATION_FAILED;
		}
		try
		{
			Arrays.asList(jobProps);
			JobProperties job = getJob(name);
			if (job == null)
			{
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", name);
				return OPERATION_FAILED;
			}
			if (job.getProtectionLevel() != JobProperties.SECURE_NONE)
			{
				lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorSet", name);
				log.error(lastError);
				return OPERATION_FAILED;
			}
			//strip front [
			if (ini_data.startsWith("["))
			{
				ini_data = ini_data.substring(1, ini_data.length());
			}

			//strip end ]
			if (ini_data.endsWith("]"))
			{
				ini_data = ini_data.substring(0, ini_data.length() - 1);
			}

			JobDb db = business.getJobDb();

			List propRecords = new ArrayList();

			StringTokenizer st = new StringTokenizer(ini_data, LINE_SEPARATOR);
			String property; //property name
			String value; //property value
			Map messages = new HashMap();
			List propNames = new LinkedList();
			while (st.hasMoreTokens())
			{
				String row = st.nextToken();
				row = row.trim();
				// Rows are trimmed first. Rows of one character, comment rows starting with ';'
				// and the [Variables] header are skipped.
				if (row.length() > 1 && row.charAt(0) != ';'
					&& !"[Variables]".equals(row))
				{
					int firstEqual = row.indexOf('='); // NOI18N
					// Handles rows without "=" and rows ending in "=". Both end with continue, so
					// only "NAME=" rows do anything, and only for the two list properties.
					if (firstEqual == -1 || firstEqual == row.length() - 1)
					{
						if (firstEqual != -1 && firstEqual == row.length() - 1)
						{
							property = row.substring(0, firstEqual);
							property = property.trim();
							propNames.add(property);
							// Clearing DAY_LIST sets a daily job to one start time. A monthly job
							// moves to "run on the" when it has week number and weekday, else to
							// "run on day" when it has a day of month. The repeat list is then
							// dropped.
							if ("DAY_LIST".equals(property))
							{  // NOI18N
								// an empty day list drops the repeat time list
								RecurrencePattern recPattern =
									job.getRecPattern();
								if (job.getScheduleType() == SchedPtrn.DAILY)
								{
									recPattern
										.setDailyStartTimeType(RecurrencePattern.DAILY_START_ONE_TIME);
								}
								else if (job.getScheduleType() == SchedPtrn.MONTHLY)
								{
									int weekNumber = recPattern.getWeekNumber();
									int dayInMonth = recPattern.getDayInMonth();
									int dayInWeek = recPattern.getDayInWeek();

									if (weekNumber > 0 && dayInWeek > 0)
									{
										recPattern
											.setMonthlyType(RecurrencePattern.RUN_ON_THE);
									}
									else if (dayInMonth > 0)
									{
										recPattern
											.setMonthlyType(RecurrencePattern.RUN_ON_DAY);
									}
								}
								recPattern.setRepeatTimeList(null);

							}
							else if ("TIME_LIST".equals(property))
							{ // NOI18N
								// an empty time list drops the daily start time list
								RecurrencePattern recPattern =
									job.getRecPattern();
								if (job.getScheduleType() == SchedPtrn.DAILY)
								{
									recPattern
										.setDailyStartTimeType(RecurrencePattern.DAILY_START_ONE_TIME);
								}
								else if (job.getScheduleType() == SchedPtrn.ALL_DAY)
								{
									recPattern
										.setRepeatType(RecurrencePattern.REPEAT_EVERY);
								}
								recPattern.setDailyStartTimeList(null);
							}
						}
						continue;
					}

					property = row.substring(0, firstEqual);
					property = property.trim();
					propNames.add(property);
					// Values are trimmed. Rows whose value is only spaces are skipped like empty
					// ones, but their names still count in propNames.
					if (firstEqual != -1 && firstEqual != row.length() - 1)
					{
						value = row.substring(firstEqual + 1, row.length()).trim();
						if ("".equals(value))
						{
							continue;
						}
						// Folder values are turned straight into a JID without rcUtil and are
						// checked afterwards only when the FOLDER name was used.
						if ("FOLDER".equals(property) || "FOLDER_ID".equals(property))
						{ // NOI18N
							if (value != null && !"".equals(value))
							{
								job.setFolderId(new JID(value));
							}
							continue;
						}

						if ("ID".equals(property))
						{ // NOI18N
							continue;
						}

						PropertyRecord propRecord =
							rcUtil.setPropertyValue(job, property, value);
						if (propRecord != null)
						{
							propRecords.add(propRecord);
						}

						// message properties
						if (property.startsWith("MSG_"))
						{
							messages.put(property, value);
						}
					}
				}
			}
			rcUtil.setDependentMessageProperties(job, messages);

			// For daily jobs the repeat list decides: empty means one start time. Otherwise the
			// list becomes the daily start times and is cleared.
			if (job.getScheduleType() == SchedPtrn.DAILY)
			{
				RecurrencePattern recPattern = job.getRecPattern();
				PrimitiveList timeList = recPattern.getRepeatTimeList();
				if (timeList == null || timeList.size() <= 0)
				{
					recPattern
							.setDailyStartTimeType(RecurrencePattern.DAILY_START_ONE_TIME);

				}
				else
				{
					recPattern
						.setDailyStartTimeType(RecurrencePattern.DAILY_START_MULTIPLE_TIMES);

					// make sure the start time is part of the daily start times
					String dateStartTime = DateUtil.getTime24Hours().format(recPattern.getStart());
					String timeList24hrs = DateUtil.listToString(timeList, DateUtil.TIME_LIST);
					List start24Times = Arrays.asList(timeList24hrs.split(", "));

					if (!start24Times.contains(dateStartTime)) // NOI18N
					{
						try
						{
							timeList.add(DateUtil.parseTime(dateStartTime));
						}
						catch (ParseException e)
						{
						}
					}
					recPattern.setDailyStartTimeList(timeList);
					recPattern.setRepeatTimeList(null);
				}
			}
			// Monthly normalization uses the same precedence as createJob extended: a day list
			// first, then weekday, then day of month. When none is set the type stays as it was.
			if (job.getScheduleType() == SchedPtrn.MONTHLY)
			{

				RecurrencePattern recPattern = job.getRecPattern();
				recPattern.getWeekNumber();
				int dayInMonth = recPattern.getDayInMonth();
				int dayInWeek = recPattern.getDayInWeek();
				PrimitiveList repeatList = recPattern.getRepeatDayList();
				if (repeatList != null && repeatList.size() > 0)
				{
					recPattern.setMonthlyType(RecurrencePattern.RUN_ON_DAY_LIST);
				}
				else
				{
					if (dayInWeek > 0)
					{
						recPattern
							.setMonthlyType(RecurrencePattern.RUN_ON_THE);
					}
					else if (dayInMonth > 0)
					{
						recPattern.setMonthlyType(RecurrencePattern.RUN_ON_DAY);
					}
				}
			}
			// An all-day job with repeat times switches to repeating at those times and drops the
			// daily start list; without them it repeats every interval.
			if (job.getScheduleType() == SchedPtrn.ALL_DAY)
			{
				RecurrencePattern recPattern = job.getRecPattern();
				PrimitiveList timeList = recPattern.getRepeatTimeList();
				if (timeList != null && timeList.size() > 0)
				{
					recPattern
						.setRepeatType(RecurrencePattern.REPEAT_AT);
					recPattern.setDailyStartTimeList(null);

				}
				else
				{
					recPattern.setRepeatType(RecurrencePattern.REPEAT_EVERY);
				}
			}

			// Only the FOLDER name triggers this check; a folder set through FOLDER_ID is saved
			// without it.
			if (propNames.contains("FOLDER")) // NOI18N
				if (!db.hasFolder(job.getFolderId()))
				{
					lastError =
						Resources.get("RemoteOperationsImpl.noSuchFolder", job.getFolderId()); // NOI18N
					log.error(lastError);
					return OPERATION_FAILED;
				}

			db.updateJob(job);
			db.save();

			com.allelia.jscheduler.business.log.Logger logger = business.getLogger();
			log.debug("Logger "+logger);
			int size = propRecords.size();
			log.debug("Records size "+size);
			// Warnings are logged against the saved job only after update and save have succeeded.
			for (int i = 0; i < size; i++)
			{
				PropertyRecord propRecord = (PropertyRecord) propRecords.get(i);
				logger.addLogRecord(new LogRecord(job, LogRecord.WARNING_TYPE, propRecord.getMessage()));
			}
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.databaseError"); // NOI18N
			lastError = text + ": " + e.getCode(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer addTemplate(String templateFolder, String templateName, String sourceFileName, String body)
			throws RemoteException
	{
		// 1. Check if group exists
		JobTemplateSet jtSet = business.getJobTemplateSet();
		ArrayList groupList = jtSet.getTemplateGroups();
		int s = groupList.size();
		JobTemplateGroup templateGroup = null;
		// The loop has no break, so if several groups share the name, the last one is used.
		for (int i = 0; i < s; i++)
		{
			if (((JobTemplateGroup) groupList.get(i)).getName().equals(
					templateFolder))
			{
				templateGroup = (JobTemplateGroup) groupList.get(i);
			}
		}
		// 2. If group not exists create new group
		if (templateGroup == null)
		{
			templateGroup = new JobTemplateGroup();
			templateGroup.setName(templateFolder);
			try
			{
				jtSet.addTemplateGroup(templateGroup);
			}
			catch (SchedException e)
			{
				String text =
					Resources.get("RemoteOperationsImpl.addTemplateGroupError",
						templateFolder); // NOI18N
				lastError = text + ": " + e.getCode(); // NOI18N
				log.error(text, e);
				return OPERATION_FAILED;
			}

		}
		// 3. Save template data to the file
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(sourceFileName));
			out.write(body);
			out.close();
		}
		catch (IOException e)
		{
			String text =
				Resources.get("RemoteOperationsImpl.writeTemplateFileError",
					sourceFileName); // NOI18N
			lastError = text + ": " + e.getMessage(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}

		// 4. Save the template
		try
		{
			JobTemplate t = new JobTemplate();
			t.setName(templateName);
			t.setPath(sourceFileName);
			t.loadVariables();
			t.loadBody();
			jtSet.addTemplate(templateGroup, t);
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.templateAddError"); // NOI18N
			lastError = text + ": " + e.getCode(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer deleteTemplate(String templateFolder,
	                              String templateName, Boolean deleteFile) throws RemoteException
	{
		JobTemplateSet jtSet = business.getJobTemplateSet();
		ArrayList groupList = jtSet.getTemplateGroups();
		int g = groupList.size();
		for (int i = 0; i < g; i++)
		{
			JobTemplateGroup templateGroup =
				(JobTemplateGroup) groupList.get(i);
			if (templateGroup.getName().equals(templateFolder))
			{
				List templateList = templateGroup.getTemplates();
				int t = templateList.size();
				for (int j = 0; j < t; j++)
				{
					JobTemplate template =
						(JobTemplate) templateList.get(j);
					if (template.getName().equals(templateName))
					{
						File templateFile =
								new File(template.getPath());
						try
						{
							// delete the template file if requested
							if (deleteFile && templateFile.exists())
							{
								// The boolean returned by delete is not checked, so a file that
								// could not be removed does not stop the template deletion.
								templateFile.delete();
							}
							// and delete template
							jtSet.deleteTemplate(template.getId());
						}
						catch (SecurityException e)
						{
							String text =
								Resources.get("RemoteOperationsImpl.delTemplateFileError",
									templateFile.getName());
							lastError = text + ": " + e.getMessage();
							log.error(text, e);
							return OPERATION_FAILED;
						}
						catch (SchedException e)
						{
							String text =
								Resources.get("RemoteOperationsImpl.delTemplateError"); // NOI18N
							lastError = text + ": " + e.getCode(); // NOI18N
							log.error(text, e);
							return OPERATION_FAILED;
						}
						return OPERATION_SUCCESSED;
					}
				}
			}
		}
		lastError =
			Resources.get("RemoteOperationsImpl.templateNotFound",
				templateFolder + ":" + templateName); // NOI18N
		return NOT_FOUND;
	}

	@Override
	public Integer setJobTemplateData(String sourceFileName, String templateData, String templateVars,
	                                  String templatePath) throws RemoteException
	{
		//TODO Code these operations
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getJobTemplateData(String sourceFileName,
	                                  StringHolder templateData, StringHolder templateVars,
	                                  StringHolder templatePath) throws RemoteException
	{
		//TODO Code these operations
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer updateAgentProfile(String name, String profile, String location,
	                                  String port, String options) throws RemoteException
	{
		JobAgent agent = getJobAgent(name);
		if (agent != null)
		{ // Agent name exists
			agent.setLocation(location);
			// There is a try here to handle corner case where user will put non
			// numerical value into port field
			try
			{
				if (port != null)
				{
					agent.setPort(Integer.parseInt(port));
				}
			}
			catch (NumberFormatException e)
			{
				lastError = Resources.get("RemoteOperationsImpl.portInvalid");
				log.error(lastError, e);
				return OPERATION_FAILED;
			}
			boolean setCs = false;
			setCs = "3.x".equalsIgnoreCase(options);
			agent.setCsheduler(setCs);
			boolean setZos = false;
			setZos = "z/os".equalsIgnoreCase(options);
			agent.setZos(setZos);
			boolean encrypt = false;
			encrypt = "encrypt".equalsIgnoreCase(options);
			agent.setEncrypted(encrypt);

			try
			{
				business.getAgentSet().update(agent);
			}
			catch (SchedException e)
			{
				String text = Resources.get("RemoteOperationsImpl.agentUpdateError"); // NOI18N
				lastError = text + ": " + e.getCode(); // NOI18N
				log.error(text, e);
				return OPERATION_FAILED;
			}
			return OPERATION_SUCCESSED;
		}
		else
		{ // Agent name not found
			lastError =
				Resources.get("RemoteOperationsImpl.agentNotFound", name); // NOI18N
			return NOT_FOUND;
		}
	}

	/**
	 * The ODBC parameters are going to be edited only for the existing profiles
	 */
	@Override
	public Integer updateDatabaseProfile(String profileName,
	                                     String driver, String driverPath,
	                                     String databaseUrl, Boolean driverless, String userId,
	                                     String password) throws RemoteException
	{
		DbProfile dbProfile;
		DbInterface dbInterface;
		if (profileName != null)
		{
			ProfileManager profileManager = business.getDbProfileManager();

			// check driver path and class name
			if (profileName.indexOf('/') != -1) {
				// Same non-empty check on driver, path and URL as for creation, but without the
				// duplicate-name check.
				DbProfileParseResult result = parseDbProfileWithParameters(profileName, driver, driverPath, databaseUrl, false);
				if (OPERATION_FAILED.equals(result.getResultCode()))
				{
					lastError = result.getLastError();
					return OPERATION_FAILED;
				}
				String interfaceName = result.getInterfaceNameParsed();
				String profileNameOnly = result.getProfileNameParsed();
				dbInterface = getDbInterfaceByName(interfaceName);
				try
				{
					if (dbInterface == null)
					{
						lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
						return OPERATION_FAILED;
					}
					else
					{
						dbInterface.setDriverPath(driverPath);
						dbInterface.setDriverClassName(driver);
						dbProfile = getDbProfileByName(dbInterface.getId(), profileNameOnly);
						if (dbProfile == null) {
							lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", profileNameOnly);
							return OPERATION_FAILED;
						}
					}
					dbProfile.setUsername(userId);
					dbProfile.setPasswordWithEncryption(password);
					dbProfile.setAutoCommit(true);
					dbProfile.setDatabaseUrl(databaseUrl);
					// The interface is written before the profile. A failure in the profile update
					// leaves the interface already changed.
					profileManager.updateInterface(dbInterface);
					profileManager.updateProfile(dbProfile);
				}
				catch (SchedException e)
				{
					lastError = Resources.get("RemoteOperationsImpl.databaseError");
					return OPERATION_FAILED;
				}
			}
			else {
				dbProfile = getOdbcDbProfileByName(profileName);
				if (dbProfile == null)
				{
					lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
					return NOT_FOUND;
				}
				if (profileName.indexOf('/') == -1)
				{
					// A null URL clears the ODBC profile's URL; otherwise the data source name
					// gets the JDBC:ODBC: prefix.
					if (databaseUrl != null)
					{
						dbProfile.setDatabaseUrl("JDBC:ODBC:" + databaseUrl);
					}
					else
					{
						dbProfile.setDatabaseUrl(null);
					}
					dbProfile.setUsername(userId);
					dbProfile.setPasswordWithEncryption(password);
					try
					{
						profileManager.updateProfile(dbProfile);
					}
					catch (SchedException e)
					{
						String text = Resources.get("RemoteOperationsImpl.profileUpdateError"); // NOI18N
						lastError = text + ": " + e.getCode();
						log.error(text, e);
						return OPERATION_FAILED;
					}
				}
			}
		}
		else
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer updateJobQueue(String queueName, Integer maxAgents)
		throws RemoteException
	{
		//set the required values
		Integer priority = new Integer(0);
		Boolean logAlert = Boolean.FALSE;
		String startAlertUser = "";
		String endAlertUser = "";
		String maxAlertUser = "";

		return updateJobQueueEx(queueName, priority, maxAgents, logAlert,
			startAlertUser, endAlertUser, maxAlertUser);
	}

	@Override
	public Integer updateJobQueueEx(String queueName, Integer priority,
	                                Integer maxAgents, Boolean logAlert, String startAlert,
	                                String endAlert, String maxAlert) throws RemoteException
	{
		//gets the JobQueue name
		if (queueName == null || queueName.trim().equals("[background]")
			|| queueName.trim().equals(""))
		{ // NOI18N
			lastError = Resources.get("RemoteOperationsImpl.queueNameError"); // NOI18N
			log.error(lastError);
			return OPERATION_FAILED;
		}

		if (getJobQueue(queueName) == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
			return NOT_FOUND;
		}
		// the QueueSet from business gives access to
		//the modify & quit functions
		QueueSet qs = business.getQueueSet();
		//checking if arguments are null and giving them proper values
		try
		{
			if (logAlert == null)
			{
				logAlert = Boolean.FALSE;
			}
			if (maxAgents == null)
			{
				maxAgents = new Integer(JobQueue.DEFAULT_QUEUE_SIZE);
			}
			if (priority == null)
			{
				priority = new Integer(0);
			}
			if (startAlert == null)
			{
				startAlert = "";
			}
			if (endAlert == null)
			{
				endAlert = "";
			}
			if (maxAlert == null)
			{
				maxAlert = "";
			}

			qs.modify(queueName, maxAgents, priority, logAlert, startAlert,
				endAlert, maxAlert);
		}
		catch (Exception ex)
		{
			String text = Resources.get("RemoteOperationsImpl.queueFailed"); // NOI18N
			lastError = ex.getMessage();
			log.error(text, ex);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

    // add a new queue 
    @Override
	public Integer addJobQueue(String name, Integer maxSize) throws RemoteException {
        return addJobQueueEx(name, 0, maxSize, Boolean.FALSE, "", "", "");
    }
    
    @Override
	public Integer addJobQueueEx(String name, Integer priority, Integer maxSize, Boolean dropJobs, String notificationGroup, String deleteGroup, String monitorGroup) throws RemoteException {
        // names containing '[' are reserved, e.g. for the background queue
        if (name == null || name.trim().indexOf("[") != -1 || name.trim() .equals("")) {
            lastError = Resources.get("RemoteOperationsImpl.queueNameError");
            log.error(lastError);
            return OPERATION_FAILED;
        }
        
        QueueSet qs = business.getQueueSet();
        
        try {
            if (dropJobs == null) {
                dropJobs = Boolean.FALSE;
            }
            
            if (maxSize == null) {
                maxSize = new Integer(JobQueue.DEFAULT_QUEUE_SIZE);
            }
            
            if (priority == null) {
                priority = new Integer(0);
            }
            
            if (notificationGroup == null) {
                notificationGroup = "";
            }
            
            if (deleteGroup == null) {
                deleteGroup = "";
            }

            if (monitorGroup == null) {
                monitorGroup = "";
            }
            
            qs.add(name, maxSize.intValue(), priority.intValue(), dropJobs.booleanValue(), notificationGroup, deleteGroup, monitorGroup);
            return OPERATION_SUCCESSED;
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.queueFailed");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
    }

    @Override
	public Integer deleteJobQueue(String qName) throws RemoteException {
        if (qName == null || qName.trim().indexOf("[") != -1 || qName.trim().equals("")) {
            lastError = Resources.get("RemoteOperationsImpl.queueNameError");
            log.error(lastError);
            return OPERATION_FAILED;
        }
        
        QueueSet qs = business.getQueueSet();
        JobQueue q = getJobQueue(qName);
        
        if (q == null) {
            lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
            return NOT_FOUND;
        }
        
        try {
            qs.del(q.getId());
            return OPERATION_SUCCESSED;
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.queueDeletionFailed");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
    }

    @Override
	public Integer getMonitor(Integer hours, StringHolder monitor, Boolean html) throws RemoteException {
        if (hours == null || monitor == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        StringBuffer buf = new StringBuffer();
        JobDb jobDb = business.getJobDb();
        JobScheduler bEvtMngr = business.getJobScheduler();
        QueueSet qs = business.getQueueSet();
        
        SimpleDateFormat dFormat = DateUtil.getWebDateFormat();
        
        Date currentTime = null;
        Date endTime = null;
        Calendar cal = Calendar.getInstance();
        currentTime = cal.getTime();
        // Adds hours to the current time, so 24 sets the window end to this time tomorrow and a
        // negative value puts it in the past.
        cal.add(Calendar.HOUR_OF_DAY, hours.intValue());
        endTime = cal.getTime();
        
        String strCurrentTime = dFormat.format(currentTime);
        String strEndTime = dFormat.format(endTime);
        
        SchedIterator itF, itJ;
        
        JobProperties job;
        Folder fldr;
        Date startTime;
        boolean isQueued = false;
        String status = null;
        JID queuedID = new JID(-1L);
        
        List jobInfos = new ArrayList();
        
        if (html.booleanValue()) {
            buf.append("<H2>Forecast period (");
            buf.append(strCurrentTime);
            buf.append(" - ");
            buf.append(strEndTime);
            buf.append(")</H2>");
            buf.append("<TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\" ");
            buf.append("bgcolor=\"white\">");
            buf
                    .append("<TR bgcolor=\"#c0dcc0\" align=\"center\">");
            buf.append("<th width=\"60\"><b>Job ID</b></th>");
            buf.append("<th><b>Job Name</b></th>");
            buf.append("<th width=\"150\"><b>Status</b></th>");
            buf.append("<th width=\"120\"><b>Start Time</b></th>");
            buf.append("<th width=\"80\" colspan=\"2\"><b>Run ID</b></th>");
            buf.append("</TR>");
            buf.append(LINE_SEPARATOR);
        } else {
            buf.append("Forecast period (");
            buf.append(strCurrentTime);
            buf.append(" - ");
            buf.append(strEndTime);
            buf.append(')');
            buf.append(LINE_SEPARATOR);
        }
        
        
        try {
            itF = jobDb.getFolders();
            while (itF.hasNext()) {
                fldr = (Folder) itF.next();
                itJ = jobDb.getJobsByFolder(fldr.getId());
                while (itJ.hasNext()) {
                    job = (JobProperties) itJ.next();
                    startTime = null;
                    isQueued = false;
                    queuedID = null;
                    status = null;
                    // schedule types 0-3 have a scheduled start time
                    if (job.getScheduleType() == SchedPtrn.ONE_TIME
                            || job.getScheduleType() == SchedPtrn.ALL_DAY
                            || job.getScheduleType() == SchedPtrn.DAILY
                            || job.getScheduleType() == SchedPtrn.MONTHLY) {
                        // Only one-time, all-day, daily and monthly schedules have a scheduled
                        // time. Jobs with other triggers appear only while queued.
                        startTime = bEvtMngr.getScheduledTime(job.getId());
                    }
                    
                    List qJobs;
                    // Asynchronous jobs are looked for among background jobs, the others in their
                    // own queue.
                    if (!job.isAsynch()) {
                        JobQueue q = qs.get(job.getQueueId());
                        qJobs = q.getAllQueued();
                    } else {
                        qJobs = qs.getBackgroungQueueJobs();
                    }
                    
                    QueuedJob qJob = null;
                    int sz = qJobs.size();
                    
                    for(int i = 0; i < sz; i++){
                        qJob = (QueuedJob)qJobs.get(i);
                        if (!qJob.getJobProperties().equals(job)) {
                            continue;
                        }
                        isQueued = true;
                        queuedID = qJob.getId();
                        // status 2: job is running
                        if (qJob.getStatus() == QueuedJob.RUNNING_STATUS) {
                            startTime = qJob.getTimeStarted();
                        } else {
                            startTime = qJob.getTimeQueued();
                        }
                        
                        status = QueuedJob.statusToSting(qJob.getStatus());
                        break;
                    }
                    
                    // A queued entry with no time recorded falls back to the recurrence start, so
                    // it still gets a row.
                    if (isQueued && startTime == null) {
                        startTime = job.getRecPattern().getStart();
                    }
                    
                    // Any start before the window end is included, past times too. Jobs with no
                    // start time are left out, which also keeps nulls away from the comparator.
                    if (startTime != null && startTime.before(endTime)) {
                        JobMonitorInfo monitorInfo = new JobMonitorInfo(JobMonitorInfo.SCHEDULED_JOB,
                                job, startTime, null, isQueued, queuedID);
                        
                        // A job that is not queued shows the status "Awaiting".
                        if (status == null) {
                            status = "Awaiting";
                        }
                        
                        monitorInfo.setStatus(status);
                        jobInfos.add(monitorInfo);
                    }
                } // while
            } // while
            
            
            Collections.sort(jobInfos, new StartDateComparator());
            Iterator it = jobInfos.iterator();
            JobMonitorInfo ji;
            while (it.hasNext()) {
                ji = (JobMonitorInfo) it.next();    
                startTime = ji.getStartTime();
                isQueued = ji.getIsQueued();
                queuedID = ji.getRunID();
                status = ji.getStatus();
                job = ji.getJob();
                
                String strTime;
                strTime = dFormat.format(startTime);
                
                if (html.booleanValue()) {
                    buf.append("<TR><TD>");
                    buf.append(job.getId().toString());
                    buf.append("</TD><TD>");
                    buf.append(StringUtil.encodeHTML(job.getName()));
                    buf.append("</TD><TD>");
                    buf.append(status);
                    buf.append("</TD><TD>");
                    
                    buf.append(strTime);
                    
                    buf.append("</TD><TD>");
                    if (isQueued) {
                        buf.append(queuedID.toString());
                    } else {
                        buf.append("&nbsp;");
                    }
                    buf.append("</TD>");
                    buf.append("<TD width=\"20\">");
                    // The narrow last cell marks queued rows with "*" and carries the run id
                    // inside an HTML comment.
                    if (isQueued) {
                    	buf.append(
                                "*<!--" + queuedID.toString() + "-->");
                    } else {
                        buf.append("&nbsp;");
                    }
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                } else {
                    buf.append(job.getId().toString());
                    buf.append('\t');
                    buf.append(job.getName());
                    buf.append('\t');
                    buf.append(status);
                    buf.append('\t');
                    buf.append(strTime);
                    buf.append('\t');
                    // Text rows give the run id twice for queued jobs and an empty field
                    // otherwise.
                    if (isQueued) {
                        buf.append(queuedID.toString());
                        buf.append('\t');
                        buf.append(queuedID.toString());
                    } else {
                        buf.append('\t');
                    }
                    buf.append(LINE_SEPARATOR);
                }
            }

            if (html.booleanValue()) {
                buf.append("</TABLE>");
            }


            String result = buf.toString();
            monitor.setValue(result);
            
            int printSize = 1024;
            int len = result.length();
            if (len <= printSize) {
                log.debug(result);
            } else {
                log.debug("(first 1K of data packet...) " + result.substring(0, printSize - 1));
            }
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
	public Integer getForecast(StringHolder forecast, Boolean html) throws RemoteException {
        if (forecast == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        ForecastDataSource generator = new ForecastDataSource(business);
        
        StringBuffer buf = new StringBuffer();
        try {
            generator.generate();
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }

        if (html.booleanValue()) {
            buf.append(FORECAST_HEADER);
            buf.append(LINE_SEPARATOR);
        } else {
            buf.append("7-Days Job Forecast");
            buf.append(LINE_SEPARATOR);

            buf.append("Job ID");
            buf.append('\t');
            buf.append("Job Name");
            buf.append('\t');
            buf.append("Folder Name");
            buf.append('\t');
            buf.append("Start Time");
            buf.append('\t');
            buf.append("Schedule");
            buf.append(LINE_SEPARATOR);
            buf
                    .append("----------------------------------------------------------------------------------");
            buf.append(LINE_SEPARATOR);
            buf.append(LINE_SEPARATOR);
        }

        List data = generator.getData();
        int size = data.size();
        for (int i = 0; i < size; i++){ 
            Object[] r = (Object[]) data.get(i);
            String id = (String) r[0];
            String name = (String) r[1];
            String sfolder = (String) r[2];
            String stime = (String) r[3];
            String schedule = (String) r[4];
            String groupTitle = (String) r[5];
            if (html.booleanValue()) {
                // A row whose first five fields are all null is a group heading and shows only its
                // title from the sixth field. The folder field is tested twice, which changes
                // nothing.
                if (id == null && name == null && sfolder == null && sfolder == null
                        && stime == null && schedule == null) {
                    buf
                            .append("<TR height=\"40\"><TD align=\"left\" valign=\"bottom\" colspan=5><b>");
                    buf.append(groupTitle);
                    buf.append("</b>");
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                } else {
                    buf.append("<tr valign=\"top\">");
                    buf.append("<TD align=\"right\">");
                    buf.append(id);
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(StringUtil.encodeHTML(name));
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(StringUtil.encodeHTML(sfolder));
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(stime);
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(schedule);
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                }
            } else {
                if (id == null && name == null && sfolder == null && sfolder == null
                        && stime == null && schedule == null) {
                    buf.append(groupTitle);
                } else {
                    int dataLength = 5;
                    // Text data rows write a tab before each of the five fields, so every data
                    // line starts with a tab while heading lines do not.
                    for (int j = 0; j < dataLength; ++j) {
                        buf.append('\t');
                        buf.append(r[j]);
                    }
                }
                buf.append(LINE_SEPARATOR);
            }
        }

        if (html.booleanValue()) {
            buf.append("</TABLE>");
            buf.append(LINE_SEPARATOR);
            buf.append(FORECAST_HTML_NOTES);
        } else {
            buf.append(LINE_SEPARATOR);
            buf.append(FORECAST_NOTES);
        }

        forecast.setValue(buf.toString());
        log.debug(buf.toString());

        return OPERATION_SUCCESSED;
    }

    @Override
	public Integer getJobQueueMonitor(String qName, StringHolder monitor, Boolean html) throws RemoteException {
        if (monitor == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        JobQueue q = null;
        // for background queue 
        if (!qName.equals("[background]")) {
            q = getJobQueue(qName);
        }

        StringBuffer buf = new StringBuffer();
        SimpleDateFormat dFormat = DateUtil.getWebDateFormat();
        
        if (q == null && !qName.equals("[background]")) {
            lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
            return NOT_FOUND;
        }
        
        Date currentTime = new Date();
        String strCurrentTime = dFormat.format(currentTime);
        if (html.booleanValue()) {
            buf.append("<H2>Queue Monitor as of ");
            buf.append(strCurrentTime);

            buf.append(QUEUE_MONITOR_HEADER2);
            buf.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\" width=\"970\" bgcolor=\"white\">");
            buf
                    .append("<TR bgcolor=\"#c0dcc0\" valign=\"bottom\" align=\"center\">");
            buf.append("<th width=\"100\"><b>Queue</b></th>");
            buf.append("<th width=\"60\"><b>Run ID</b></th>");
            buf.append("<th width=\"120\"><b>Time Job Queued</b></th>");
            buf.append("<th width=\"80\"><b>Priority</b></th>");
            buf.append("<th width=\"80\"><b>Status</b></th>");
            buf.append("<th width=\"60\"><b>Job ID</b></th>");
            buf.append("<th width=\"150\"><b>Job Name</b></th>");
            buf.append("<th width=\"120\"><b>Time Job Started</b></th>");
            buf.append("<th width=\"60\"><b>Size</b></th>");
            buf.append("<th width=\"60\"><b>Size in Queue</b></th>");
            buf.append("<th width=\"60\"><b>Ratio</b></th>");
            buf.append("<th width=\"20\">&nbsp;</th>");
            buf.append("</TR>");
            buf.append(LINE_SEPARATOR);
        }
        
        try {
            List qJobs;
            if (!qName.equals("[background]")) {
                qJobs = q.getAllQueued();
            } else {
                qJobs = business.getQueueSet().getBackgroungQueueJobs();
            }
            
            // job priorities start at 8
            int jobPriorityBase = JobProperties.PRIORITY_LOW;
            int sz = qJobs.size();
            for(int i = 0; i < sz; i++){
                QueuedJob qj = (QueuedJob)qJobs.get(i);
                JobProperties job = qj.getJobProperties();
                
                String qname = q == null ? "[background]" : q.getName();
                String runID = qj.getId().toString();
                String timeQueued = dFormat.format(qj.getTimeQueued());

                // The priority label array starts at PRIORITY_LOW, so priority 8 reads index 0 and
                // 9 reads index 1.
                String jobPriority = JobProperties.job_priorities[job.getPriority() - jobPriorityBase].getName();

                String status = QueuedJob.statusToSting(qj.getStatus());
                String jobID = job.getId().toString();
                String jobName = job.getName();
                String timeStarted = qj.getTimeStarted() == null ? "" : dFormat.format(qj.getTimeStarted());
                String ratio = "1";
                String qSize = "1";
                String percentage = "100%";

                if (html.booleanValue()) {
                	buf.append("<TR><TD>");
                	buf.append(StringUtil.encodeHTML(qname));
                	buf.append("</TD><TD>");
                	buf.append(runID);
                	buf.append("</TD><TD>");
                	buf.append(timeQueued);
                	buf.append("</TD><TD>");
                	buf.append(jobPriority);
                	buf.append("</TD><TD>");
                	buf.append(status);
                	buf.append("</TD><TD>");
                	buf.append(jobID);
                	buf.append("</TD><TD>");
                	buf.append(StringUtil.encodeHTML(jobName));
                	buf.append("</TD><TD>");
                	buf.append(timeStarted);
                	buf.append("</TD><TD>");
                    buf.append(ratio);
                	buf.append("</TD><TD>");
                    buf.append(qSize);
                	buf.append("</TD><TD>");
                	buf.append(percentage);
                	buf.append("</TD><TD>");
                    // The last HTML cell shows "*" for running entries and "." otherwise, with the
                    // run id inside an HTML comment.
                    buf.append((status.equals("Running") ? "*" : ".") + "<!--" + runID + "-->");
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                } else {
                    // Text rows have twelve tab-separated fields, the run id both second and last.
                    buf.append(qname);
                    buf.append('\t');
                    buf.append(runID);
                    buf.append('\t');
                    buf.append(timeQueued);
                    buf.append('\t');
                    buf.append(jobPriority);
                    buf.append('\t');
                    buf.append(status);
                    buf.append('\t');
                    buf.append(jobID);
                    buf.append('\t');
                    buf.append(jobName);
                    buf.append('\t');
                    buf.append(timeStarted);
		    buf.append('\t');
                    buf.append(ratio);
		    buf.append('\t');
                    buf.append(qSize);
		    buf.append('\t');
                    buf.append(percentage);
		    buf.append('\t');
		    buf.append(runID);
                    buf.append(LINE_SEPARATOR);
                }
                
            }

            if (html.booleanValue()) {
                buf.append("</TABLE>");
            }

            String result = buf.toString();
            log.debug(result);
            monitor.setValue(result);
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
	public Integer getJobQueueList(StringHolder list, Boolean html) throws RemoteException {
        if (list == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        StringBuffer buf = new StringBuffer();
        if (html.booleanValue()) {
            buf.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");

            buf.append("<TR><TH bgcolor=\"#c0dcc0\"><b>Job Queues</b></TH></TR>");
            buf.append(LINE_SEPARATOR);
	}

        QueueSet qs = business.getQueueSet();
        JobQueue q;

        List qList = new ArrayList();
        for (Enumeration e = qs.queues(); e.hasMoreElements();) {
            q = (JobQueue) e.nextElement();
            String name = q.getName();
            // for background queue
            if (name == null || name.equals("")) {
                name = "[background]";
            }
                
            qList.add(name);
        }

        Collections.sort(qList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });     

        for (Object qNameObj: qList) {
            String qName = (String)qNameObj;
            if (html.booleanValue()) {
                buf.append("<TR>");
                buf.append("<TD>");
                buf.append(StringUtil.encodeHTML(qName));
                buf.append("</TD>");
                buf.append("</TR>");
            } else {
                buf.append(qName);
            }
            buf.append(LINE_SEPARATOR);
        }

            
        if (html.booleanValue()) {
            buf.append("</TABLE>");
        }
            
        list.setValue(buf.toString());

        return OPERATION_SUCCESSED;
    }

    // answers a request script for the short date format with the local date format
    @Override
	public Integer utilRunScript(String script, StringHolder result) throws RemoteException {
        // Only a script equal to the exact three-line registry request is answered. Any other
        // script, or a null holder, returns success with the holder unchanged.
        if (result != null) {
            // the script that reads the short date format from the registry
            String dateFmtCmdPrefix = "Dim( result, string )\n";
            String dateFmtCmdRegPart1 = "RegistryGetKey( \"" + 
                    	"HKEY_CURRENT_USER\\\\Control Panel\\\\International" +
                    		"\", \"sShortDate\", \"STRING\", result )\n";
            String dateFmtCmdSuffix = "FileSave( output, result )";
            String dateFormatCommand = dateFmtCmdPrefix + dateFmtCmdRegPart1 + dateFmtCmdSuffix;
		
            if (dateFormatCommand.equals(script)) {
                    log.debug("date format request");
                // set result in Java format
                result.setValue(DateUtil.localDateFormat());
                } // date request    		       
	    } 
        return OPERATION_SUCCESSED;
    }

    // returns the first token of the list and leaves the rest in the holder
    @Override
	public String getToken(StringHolder list, String delimiter) throws RemoteException {
        // For "a,b,c" with "," the token is "a" and the holder keeps "b,c". The remainder is cut
        // at the token length plus the delimiter length. That matches the input only when the list
        // does not start with a delimiter and the full delimiter string follows the token.
        if (list == null || delimiter == null) {
            return "";
        }
        String listStr = (String) list.getValue();
        StringTokenizer tk = new StringTokenizer(listStr, delimiter);
        String token = "";
        
        if (delimiter == null) {
            list.setValue("");
            return "";
        }

        // StringTokenizer treats every character of delimiter as a separator and skips leading
        // ones. An empty or all-delimiter list gives "" and clears the holder.
        if (tk.hasMoreTokens()) {
            token = tk.nextToken();
            int restStart = Math.min(token.length() + delimiter.length(), listStr.length());
            list.setValue(listStr.substring(restStart, listStr.length()));
            return token;
        }
        list.setValue("");
        return "";
    }
    
    /**
     * Orders monitor rows by start time, earliest first. getMonitor adds rows only when they have
     * a start time, so nulls do not reach it.
     */
    private class StartDateComparator implements Comparator {
        @Override
        public int compare(Object ob1, Object ob2) {
            JobMonitorInfo jInfo1 = (JobMonitorInfo) ob1;
            JobMonitorInfo jInfo2 = (JobMonitorInfo) ob2;

            // Extract the start date from each object
            Date date1 = jInfo1.getStartTime();
            Date date2 = jInfo2.getStartTime();
            
            return date1.compareTo(date2);
        }
    }


	/**
	 * Named queues are looked up, and an unknown name returns NOT_FOUND. "[background]" succeeds
	 * with a size of -1. A null name throws.
	 */
	@Override
	public Integer getJobQueueSize(String name, IntegerHolder size) throws RemoteException {

		// the background queue has no size and yields -1; every other name is looked up
		if (!name.equals("[background]")) {
			JobQueue jobQueue = getJobQueue(name);
			if (jobQueue == null) {
				lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
				return NOT_FOUND;
			} else {
				size.setValue(new Integer(jobQueue.getSize()));
				return OPERATION_SUCCESSED;
			}
		} else {
			size.setValue(new Integer(-1));
			return OPERATION_SUCCESSED;
		}
	}


	@Override
	public Integer getAgentProfileEx(String name, StringHolder properties, Boolean crlf) throws RemoteException {
		if ((null == properties) || (null == crlf)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		JobAgent jobAgent = getJobAgent(name);
		if (null == jobAgent) {
			lastError = Resources.get("RemoteOperationsImpl.agentNotFound", name);
			return NOT_FOUND;
		}

		String result = null;
		if (crlf.booleanValue()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PROPERTY_HEADER); buffer.append(LINE_SEPARATOR);
			// Each row here starts with a cell and ends with "</TD></TR>", following the
			// PROPERTY_HEADER layout.
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Profile Name"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			buffer.append(StringUtil.encodeHTML(jobAgent.getName())); buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Communication Method"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); 
			buffer.append("WinSock"); buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Location"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			// An empty location becomes &nbsp; so the table cell is not left blank.
			buffer.append("".equals(jobAgent.getLocation()) ? "&nbsp;" : StringUtil.encodeHTML(jobAgent.getLocation()));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Port"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			buffer.append(jobAgent.isZos() ? "&nbsp;" : Integer.toString(jobAgent.getPort()));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Options"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			if (jobAgent.getName().equalsIgnoreCase("[local]")) {
				buffer.append("24x7 Scheduler Multi-platform Edition");
			} else if (jobAgent.isCsheduler()){
				buffer.append("".equals("3.x") ? "&nbsp;" : "24x7 Scheduler/Agent Windows Edition");
			} else if (jobAgent.isZos()) {
				buffer.append("".equals("z/os") ? "&nbsp;" : "z/OS (or OS/390) FTP Daemon");	
			} else if (jobAgent.isEncrypted()){
				buffer.append("".equals("encrypt") 
									? "&nbsp;" : "24x7 Agent Multi-platform Edition (Encrypted Communications)");
			} else {
				buffer.append("24x7 Agent Multi-platform Edition");
			}
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);

			buffer.append("</TABLE>"); 
			result = buffer.toString();
		} else {
			// Text form: name, "WinSock", location, port (empty for z/OS), then the option word or
			// an empty field, always five fields.
			result = jobAgent.getName() + "\t" + "WinSock" + "\t" + jobAgent.getLocation() + "\t" 
					+ (jobAgent.isZos() ? "" : Integer.toString(jobAgent.getPort()));
			if (jobAgent.isCsheduler()){
				result += "\t" + "3.x";
			} else if (jobAgent.isZos()) {
				result += "\t" + "z/os";	
			}else if (jobAgent.isEncrypted()){
				result += "\t" + "encrypt";
			} else {
				result += "\t";
			}
		}
		log.debug("result " + result); 
		properties.setValue(result);
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getAgentProfile(String name, StringHolder protocol, StringHolder address, StringHolder portNumber,
			StringHolder platform) throws RemoteException {

		if ((null == protocol) || (null == address) || (null == portNumber) || (null == platform)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		JobAgent jobAgent = getJobAgent(name);
		if (null == jobAgent) {
			lastError = Resources.get("RemoteOperationsImpl.agentNotFound", name);
			return NOT_FOUND;
		}

		protocol.setValue("WinSock");
		address.setValue(jobAgent.getLocation());
		portNumber.setValue(String.valueOf(jobAgent.getPort()));
		if (jobAgent.isCsheduler()){
			platform.setValue("3.x");
		} else if (jobAgent.isZos()) {
			platform.setValue("z/os");	
		} else if (jobAgent.isEncrypted()){
			platform.setValue("encrypt");
		} else {
			platform.setValue("");
		}
		
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getDatabaseProfileEx(String name, StringHolder properties, Boolean crlf) throws RemoteException {

		if ((null == properties) || (null == crlf)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		String profileName, driverName = null, driverUrl = null, dbUrl = null;
		String user = null, password = null;

		// names without '/' refer to ODBC profiles, others are "interface/profile"
		if (name.indexOf('/') == -1) {
			DbProfile dbProfile = getOdbcDbProfileByName(name);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
				return NOT_FOUND;
			}

			profileName = dbProfile.getName();
			driverName = "ODBC";
			driverUrl = "ODBC";
			dbUrl = dbProfile.getDatabaseUrl();
			// "JDBC:ODBC:Sales" is shown as "Sales"; a URL without the prefix is shown unchanged.
			if (dbUrl.startsWith("JDBC:ODBC:")) {
				dbUrl = dbUrl.substring("JDBC:ODBC:".length(), dbUrl.length());
			}
			user = dbProfile.getUsername();
			password = dbProfile.getPasswordWithEncryption();

		} else {
			DbProfileParseResult parseResult1 = parseDbProfile(name, new DbProfileParseResult(), false);
			if (OPERATION_FAILED.equals(parseResult1.getResultCode())) {
				lastError = parseResult1.getLastError();
				return OPERATION_FAILED;
			}
			String interfaceName = parseResult1.getInterfaceNameParsed();
			String dbProfileName = parseResult1.getProfileNameParsed();

			DbInterface dbInterface = getDbInterfaceByName(interfaceName);
			if (null == dbInterface) {
				lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
				return OPERATION_FAILED;
			}

			DbProfile dbProfile = getDbProfileByName(dbInterface.getId(), dbProfileName);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", dbProfileName);
				return OPERATION_FAILED;
			}

			profileName = dbInterface.getName() + "/" + dbProfile.getName();
			driverName = dbInterface.getDriverClassName();
			driverUrl = dbInterface.getDriverPath();
			dbUrl = dbProfile.getDatabaseUrl();
			user = dbProfile.getUsername();
			password = dbProfile.getPasswordWithEncryption(); 
		}

		String result = null;
		StringBuffer buffer = new StringBuffer();
		if (crlf.booleanValue()) {
			buffer.append(PROFILES_EX_HEADER); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Profile Name"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append(StringUtil.encodeHTML(profileName)); buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Database Driver"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append((driverName == null || "".equals(driverName)) ? "&nbsp;" : StringUtil.encodeHTML(driverName));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Driver Path"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append((driverUrl == null || "".equals(driverUrl)) ? "&nbsp;" : StringUtil.encodeHTML(driverUrl));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Database URL"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append((dbUrl == null || "".equals(dbUrl)) ? "&nbsp;" : StringUtil.encodeHTML(dbUrl));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); buffer.append("AutoCommit"); 
			buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append(Boolean.TRUE.toString()); 
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); buffer.append("User"); 
			buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append(((user == null) || ("".equals(user))) ? "&nbsp;" : StringUtil.encodeHTML(user)); 
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); buffer.append("Password"); 
			buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			// the password itself is masked
			if ((password != null) && (!"".equals(password))) {
				int length = password.length();
				for (int i = 0; i < length; i++){
					buffer.append('*');
				}
			} else if ((user != null) && (!"".equals(user))) {
				buffer.append("*****");
			} else {
				buffer.append("&nbsp;");
			}
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("</TABLE>");  
			result = buffer.toString();
		} else {
			// The text form writes the stored password value as getPasswordWithEncryption returns
			// it, unmasked.
			buffer.append(profileName);
			buffer.append("\t"); 
			buffer.append(driverName);
			buffer.append("\t"); 
			buffer.append(driverUrl);
			buffer.append("\t"); 
			buffer.append(dbUrl);
			buffer.append("\t"); 
			buffer.append(Boolean.TRUE.toString());
			buffer.append("\t"); 
			buffer.append(user);
			buffer.append("\t");
			buffer.append(password);
			result = buffer.toString();
		}
		properties.setValue(result);
		log.debug(result);
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getDatabaseProfile(String name, StringHolder driverName, StringHolder driverUrl, StringHolder dbUrl,
			BooleanHolder updatable, StringHolder user, StringHolder password) throws RemoteException {

		if (null == driverName || null == driverUrl || null == dbUrl || null == updatable || null == user
				|| null == password) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		if (name.indexOf('/') != -1) {
			DbProfileParseResult parseResult2 = parseDbProfile(name, new DbProfileParseResult(), false);
			if (OPERATION_FAILED.equals(parseResult2.getResultCode())) {
				lastError = parseResult2.getLastError();
				return OPERATION_FAILED;
			}
			String interfaceName = parseResult2.getInterfaceNameParsed();
			String dbProfileName = parseResult2.getProfileNameParsed();

			DbInterface dbInterface = getDbInterfaceByName(interfaceName);
			if (null == dbInterface) {
				lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
				return OPERATION_FAILED;
			}

			DbProfile dbProfile = getDbProfileByName(dbInterface.getId(), dbProfileName);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", dbProfileName);
				return OPERATION_FAILED;
			}

			driverName.setValue(dbInterface.getDriverClassName());
			driverUrl.setValue(dbInterface.getDriverPath());
			dbUrl.setValue(dbProfile.getDatabaseUrl());
			user.setValue(dbProfile.getUsername());
			password.setValue(dbProfile.getPasswordWithEncryption());
		} else {
			DbProfile dbProfile = getOdbcDbProfileByName(name);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
				return NOT_FOUND;
			}

			String url = dbProfile.getDatabaseUrl();
			if (url.startsWith("JDBC:ODBC:")) {
				dbUrl.setValue(url.substring("JDBC:ODBC:".length(), url.length()));
			} else {
				dbUrl.setValue(url);
			}
			user.setValue(dbProfile.getUsername());
			password.setValue(dbProfile.getPasswordWithEncryption());
		}
		updatable.setValue(Boolean.TRUE);
		return OPERATION_SUCCESSED;
	}

	
	@Override
	public Integer getProcessList(StringHolder processname, Boolean commaseparated) throws RemoteException {
		try {
			JavaScriptCommand command = new JavaScriptCommand();
			String ps = command.execProcessList().trim();
	

			if (commaseparated) {
				String processlist = ps.replaceAll("\r\n", "\n");
				if (processlist.endsWith("\n")) {
					processlist = processlist.substring(0, processlist.length() - 2);
				}
				// turn each line into a table row and each tab into a cell boundary
				String tablecode = "</td></tr>" + LINE_SEPARATOR + "<tr><td>";
				processlist = PROCESS_HEADER + "<tr><td>" + processlist.replaceAll("\n", tablecode)
						.replaceAll("\t", "</td><td>") + "</td></tr>" + LINE_SEPARATOR + "</table>";
				processname.setValue(processlist);
			} else {
				processname.setValue(ps);
			}

			return OPERATION_SUCCESSED;
		} catch (SchedException e) {
			this.lastError = Resources.get("RemoteOperationsImpl.processListError");
			return OPERATION_FAILED;
		}
	}


	// ****************** EventLog ****************** //

	@Override
	public Integer getEventLog(String ipAddress, Integer lines, StringHolder lastMsgInfo, Boolean crlf)
			throws RemoteException {
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer restartServer() throws RemoteException {
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getOptions(String propertyName, StringHolder value,
			Boolean htmlFormat) throws RemoteException 
	{
        StringBuffer buf = new StringBuffer();
        String option;
        try {
			Options options = business.getSettings().getOptions();
			if ("".equals(propertyName) && htmlFormat.booleanValue()) {
                String tag;
                buf.append(OPTIONS_HEADER);
                buf.append(LINE_SEPARATOR);
                buf.append("<TR>");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                        + "ALIGN=\"left\" width=\"100%\"><strong>General</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
				option = ("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" " +
                    "width=\"191\">Maximum message box display time (minutes). 0 value disables display of message boxes.</td>"); 
				// Each row carries its option tag in an HTML comment. The tags are the same names
				// accepted in text mode and by setOptions.
				addOptionRow(buf, option, String.valueOf(options
							.getMaximumMessageBoxDisplayTime()), "DisplayTime");
				option = null;
                tag = (options.isAskConfirmationOnExit()?"Yes":"No");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Ask confirmation on exit</td>";
                addOptionRow(buf, option, tag, "ConfirmExit");
                tag = (options.isAutomaticallySaveChangesOnExit()?"Yes":"No");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Automatically save changes on exit</td>";
                addOptionRow(buf, option, tag, "SaveOnExit");
                tag = (options.isResetJobQueuesOnStartup()?"Yes":"No");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Reset job queues on startup</td>";
                addOptionRow(buf, option, tag, "ClearQueue");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                        + "width=\"100%\"><strong>Email and Pager options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>"); 
                buf.append(LINE_SEPARATOR);
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Email interface</td>", "SMTP", "EmailInterface");
                 addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP message content type</td>", 
                    StringUtil.encodeHTML(
                     Options.MESSAGE_CONTENT_TYPE [options.getMessageContentType()]), 
                     "SMTPContents");
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP message encoding</td>", 
                    StringUtil.encodeHTML(
                    Options.MESSAGE_ENCODING [options.getMessageEncoding()]),
                    "SMTPFormat");
                // The trailing &nbsp; keeps the cell visible when the server name is empty.
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP (email) server</td>", 
                    StringUtil.encodeHTML(options.getEmailServer()) + "&nbsp;", 
                    "SMTPServer");
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP sender address</td>", 
                    StringUtil.encodeHTML(options.getSmtpSenderAddress()) + "&nbsp;", 
                    "SMTPSender");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Job log options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLoadLogOnStartUp()?"Yes":"No");
                option =
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                        + "width=\"191\">Load log on start up</td>";
                addOptionRow(buf, option, tag, "LoadLog");
				option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Maximum number of log records</td>";
				addOptionRow(buf, option, 
                    String.valueOf(options.getMaximumNumberOfLogEntries()), "MaxLogEntries");
                tag = (options.isClearLogOnStartup()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Clear log on start up</td>";
                addOptionRow(buf, option, tag, "ClearLog");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                        + "width=\"100%\"><strong>Debug options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isEnableStatistic()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Job execution statistics enabled</td>";
                addOptionRow(buf, option, tag, "StatisticsEnabled");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Status reports</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isGenerateStatusReport()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Generate real-time status reports (HTML)</td>";
                addOptionRow(buf, option, tag, "GenerateReport");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Report directory</td>";
                addOptionRow(buf, option, StringUtil.encodeHTML(options.getReportDirectory()), "ReportDir");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Log - Database Adapter</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLogToDatabase()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Write to database table</td>";
                addOptionRow(buf, option, tag, "LogToDatabase");
                DbProfile dbProfile = business.getDbProfileManager()
                        .getProfile(options.getLogDatabaseProfile());
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Database Profile</td>";
                // A log profile id that resolves to no profile shows a blank cell instead of
                // failing.
                addOptionRow(buf, option, dbProfile == null ? "&nbsp;" 
                        : StringUtil.encodeHTML(dbProfile.getName()), "LogDatabaseProfile");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Log - Syslog Adapter</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLogToSyslog()?"Yes":"No");
                option = 
                   "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                   + "width=\"191\">Write to syslog</td>";
                addOptionRow(buf, option, tag, "LogToSyslog");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Syslog server</td>";
                addOptionRow(buf, option, StringUtil.encodeHTML(options.getLogSyslogServer()), "LogSyslogServer");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Syslog port</td>";
                addOptionRow(buf, option, new Integer(options.getLogSyslogPort()).toString(), "LogSyslogPort");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Syslog facility</td>";
                addOptionRow(buf, option, options.getLogSyslogFacility(), "LogSyslogFacility");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Log - Windows Event Log Adapter</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLogToWindowsEventlog()?"Yes":"No");
                option = 
                   "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                   + "width=\"191\">Write to event log</td>";
                addOptionRow(buf, option, tag, "LogToWindowsEventlog");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                        + "width=\"191\">Windows server</td>";
                addOptionRow(buf, option, 
                    StringUtil.encodeHTML(options.getLogWindowsServer()), "LogWindowsServer");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Server options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isDistributedServerMode()?"Yes":"No");
                option = 
                     "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                     + "width=\"191\">Distributed Server mode enabled</td>";
                addOptionRow(buf, option, tag, "FailSaveMode");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Distributed service configuration</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
				option = ("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
						+ "width=\"191\">Driver</td>");
				addOptionRow(buf, option, "WinSock", "SyncDriver");
				option = ("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
						+ "width=\"191\">Port</td>");
				addOptionRow(buf, option, String.valueOf(options.getPort()),
						"SyncPort");
				
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>z/OS mainframe options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);

				buf.append("</TABLE>");
				value.setValue(buf.toString());                
			} else if (!htmlFormat.booleanValue()) {
				// An unknown tag leaves the holder unchanged and the call still succeeds.
				if ("DisplayTime".equals(propertyName)) {
					value.setValue(String.valueOf(options
							.getMaximumMessageBoxDisplayTime()));
                } else if ("ConfirmExit".equals(propertyName)) {
                    if (options.isAskConfirmationOnExit()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
    			} else if ("SaveOnExit".equals(propertyName)) {
	    		    if (options.isAutomaticallySaveChangesOnExit()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
	    			}
    		    } else if ("ClearQueue".equals(propertyName)) {
                    if (options.isResetJobQueuesOnStartup()) {
                        value.setValue("Yes");
	    			} else {
		    			value.setValue("No");
                    }
                } else if ("SMTPContents".equals(propertyName)) {
                    // The stored content type and encoding are indexes into the Options arrays and
                    // are returned as the array entry text.
                    value.setValue(Options.MESSAGE_CONTENT_TYPE 
                                        [options.getMessageContentType()]);
    			} else if ("SMTPFormat".equals(propertyName)) {
	    			value.setValue(Options.MESSAGE_ENCODING 
                        [options.getMessageEncoding()]);
                } else if ("SMTPServer".equals(propertyName)) {
                    value.setValue(options.getEmailServer());
                } else if ("SMTPSender".equals(propertyName)) {
                    value.setValue(options.getSmtpSenderAddress());
			    } else if ("LoadLog".equals(propertyName)) {
                    if (options.isLoadLogOnStartUp()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
					}
                } else if ("MaxLogEntries".equals(propertyName)) {
                    value.setValue(String.valueOf(options
                            .getMaximumNumberOfLogEntries()));
                } else if ("ClearLog".equals(propertyName)) {
                    if (options.isClearLogOnStartup()) {
                        value.setValue("Yes");
    				} else {
	    				value.setValue("No");
                    }
                } else if ("SyncPort".equals(propertyName)) {
                    value.setValue(String.valueOf(options.getPort()));
                } else if ("EmailInterface".equals(propertyName)) {
                    value.setValue("SMTP");
			    } else if ("SyncDriver".equals(propertyName)) {
				    value.setValue("WinSock");
                } else if ("GenerateReport".equals(propertyName)) {
                    if (options.isGenerateStatusReport()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("ReportDir".equals(propertyName)) {
                        value.setValue(options.getReportDirectory());
    			} else if ("FailSaveMode".equals(propertyName)) {
	    			if(options.isDistributedServerMode()) {
                        value.setValue("Yes");
    				} else {
	    				value.setValue("No");
                    }                   
                } else if ("StatisticsEnabled".equals(propertyName)) {
                    if( options.isEnableStatistic()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogToDatabase".equals(propertyName)) {
                    if (options.isLogToDatabase()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogDatabaseProfile".equals(propertyName)) {
                    DbProfile dbProfile = business.getDbProfileManager()
                            .getProfile(options.getLogDatabaseProfile());
                    value.setValue(dbProfile == null ? "" : dbProfile.getName());
                } else if ("LogToSyslog".equals(propertyName)) {
                    if (options.isLogToSyslog()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogSyslogServer".equals(propertyName)) {
                    value.setValue(options.getLogSyslogServer());
                 } else if ("LogSyslogPort".equals(propertyName)) {
                    value.setValue(String.valueOf(options.getLogSyslogPort()));
                 } else if ("LogSyslogFacility".equals(propertyName)) {
                    value.setValue(options.getLogSyslogFacility());
                } else if ("LogToWindowsEventlog".equals(propertyName)) {
                    if (options.isLogToWindowsEventlog()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogWindowsServer".equals(propertyName)) {
                    value.setValue(options.getLogWindowsServer());
                }
        }
		} catch (SchedException e) {
			lastError = Resources
					.get("RemoteOperationsImpl.optionAccessError");
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

    /**
     * This method adds HTML strings to the output buffer
     */
	private void addOptionRow(StringBuffer buf, String columnDisplayName, String value, String tag) {
		String column = "";

        if((value != null ) && (!value.equals(""))) {
            // callers pass values that are already HTML-encoded where needed
            StringUtil.encodeHTML(value);
            column = value;
        } else {
            column = "&nbsp;";
        }

        buf.append("<tr valign=\"top\">");
        buf.append(LINE_SEPARATOR);
        buf.append(columnDisplayName);
        buf.append(LINE_SEPARATOR);
        buf.append("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\">");
        buf.append(column);
        buf.append("</td><!--");
        buf.append(tag);
        buf.append("-->");
		buf.append(LINE_SEPARATOR);
		buf.append("</TR>");
        buf.append(LINE_SEPARATOR);
	}

    @Override
    public Integer getVersion(StringHolder productName, StringHolder platform, IntegerHolder majorVersion,
            IntegerHolder minorVersion, IntegerHolder buildNumber) throws RemoteException 
    {
        productName.setValue("Java");
        platform.setValue(System.getProperty("os.name") + "; JVM "
                    + System.getProperty("java.version"));
        Properties p = Resources.getResourceAsProperties("build.properties");
        String value = p.getProperty("build.number");
        String releaseBuildNumber = p.getProperty("release.build.number");
        if (releaseBuildNumber != null) {
            value += "." + releaseBuildNumber;
        }
        buildNumber.setValue(new Integer(value));
        value = p.getProperty("version");
        // The version is split at its first dot, so "5.2" gives major 5 and minor 2. Everything
        // after the first dot forms the minor part.
        int dot = value.indexOf('.');
        String major = value.substring(0, dot);
        String minor = value.substring(dot + 1, value.length());
        majorVersion.setValue(new Integer(major));
        minorVersion.setValue(new Integer(minor));
        // Success is returned as the literal 1 rather than the named constant.
        return new Integer(1);
    }

    @Override
    public Integer setOptions(String name, String value) throws RemoteException {
            try {
                Settings settings = business.getSettings();
                Options options = settings.getOptions();
                if ("DisplayTime".equals(name)) {
                    int time = 0;
                    try {
                        time = Integer.parseInt(value);
                        options.setMaximumMessageBoxDisplayTime(time);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                } else if ("ConfirmExit".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setAskConfirmationOnExit(true);
                    } else if ("N".equals(value)) {
                        options.setAskConfirmationOnExit(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("SaveOnExit".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setAutomaticallySaveChangesOnExit(true);
                    } else if ("N".equals(value)) {
                        options.setAutomaticallySaveChangesOnExit(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }

                } else if ("ClearQueue".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setResetJobQueuesOnStartup(true);
                    } else if ("N".equals(value)) {
                        options.setResetJobQueuesOnStartup(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("SMTPContents".equals(name)) {
                    int i = -1;
                    for (int j = 0; j<Options.MESSAGE_CONTENT_TYPE.length;j++) {
                        // The matching index, not the text, is stored, so "HTML" and "html" select
                        // the same entry.
                        if (Options.MESSAGE_CONTENT_TYPE[j].equalsIgnoreCase(value)) {
                            i = j;
                            options.setMessageContentType(j);
                            break;
                        }
                    }

                    if (i == -1) {
                        StringBuffer sb = new StringBuffer();
                        for (int k=0; k<Options.MESSAGE_CONTENT_TYPE.length;k++) {
                            sb.append(Options.MESSAGE_CONTENT_TYPE[k]);
                            if (k!=Options.MESSAGE_CONTENT_TYPE.length-1) {
                                sb.append(',');
                            }
                        }
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", sb.toString());
                        return OPERATION_FAILED;
                    }

                } else if ("SMTPFormat".equals(name)) {
                     if ("mime".equals(value)) {
                        options.setMessageEncoding(Options.MIME_QUOTED_PRINTABLE);
                     } else if ("uuencode".equals(value)) {
                        options.setMessageEncoding(Options.UUENCODE);
                     } else if ("base64".equals(value)) {
                        options.setMessageEncoding(Options.MIME_BASE64);
                     } else if ("none".equals(value)) {
                        options.setMessageEncoding(Options.MIME_NONE);
                     }
                     else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "mime, uuencode, base64, none");
                        return OPERATION_FAILED;
                     }
                } else if ("emailProtocol".equals(name)) {
                    int i = -1;
                    for (int j = 0; j < Options.MESSAGE_EMAIL_PROTOCOL.length; j++) {
                        if (Options.MESSAGE_EMAIL_PROTOCOL[j].equalsIgnoreCase(value)) {
                            i = j;
                            options.setEmailProtocol(Options.MESSAGE_EMAIL_PROTOCOL[j]);
                            break;
                        }
                    }
                    if (i == -1) {
                        StringBuffer sb = new StringBuffer();
                        for (int k=0;k<Options.MESSAGE_EMAIL_PROTOCOL.length;k++) {
                            sb.append(Options.MESSAGE_EMAIL_PROTOCOL[k]);
                            if (k!=Options.MESSAGE_EMAIL_PROTOCOL.length-1) {
                                sb.append(',');
                            }
                        }
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", sb.toString());
                        return OPERATION_FAILED;
                    }
                } else if ("SMTPServer".equals(name)) {
                    options.setEmailServer(value);
                } else if ("SMTPSender".equals(name)) {
                    options.setSmtpSenderAddress(value);
                } else if ("LoadLog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLoadLogOnStartUp(true);
                    } else if ("N".equals(value)) {
                        options.setLoadLogOnStartUp(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("MaxLogEntries".equals(name)) {
                    try {
                        int count = Integer.parseInt(value);
                        options.setMaximumNumberOfLogEntries(count);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                } else if ("ClearLog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setClearLogOnStartup(true);
                    } else if ("N".equals(value)) {
                        options.setClearLogOnStartup(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("SyncPort".equals(name)) {
                    try {
                        int port = Integer.parseInt(value);
                        options.setPort(port);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }

                } else if("GenerateReport".equals(name)) {
                  if ("Y".equals(value)) {
                        options.setGenerateStatusReport(true);
                    } else if ("N".equals(value)) {
                        options.setGenerateStatusReport(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("ReportDir".equals(name)) {
                  options.setReportDirectory(value);
                } else if ("FailSaveMode".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setDistributedServerMode(true);
                    } else if ("N".equals(value)) {
                        options.setDistributedServerMode(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("StatisticsEnabled".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setEnableStatistic(true);
                    } else if ("N".equals(value)) {
                        options.setEnableStatistic(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogToDatabase".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLogToDatabase(true);
                    } else if ("N".equals(value)) {
                        options.setLogToDatabase(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogDatabaseProfile".equals(name)) {
                    // The client gives a profile that getProfile can find, and the profile's id is
                    // stored, not its name. A miss fails with optionValueError.
                    DbProfile profile = business.getDbProfileManager().getProfile(value);
                    if (profile == null) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                    options.setLogDatabaseProfile(profile.getId());
                } else if("LogToSyslog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLogToSyslog(true);
                    } else if ("N".equals(value)) {
                        options.setLogToSyslog(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogSyslogFacility".equals(name)) {
                    options.setLogSyslogFacility(value);
                } else if("LogSyslogServer".equals(name)) {
                    options.setLogSyslogServer(value);
                } else if("LogSyslogPort".equals(name)) {
                    try {
                        int port = Integer.parseInt(value);
                        options.setLogSyslogPort(port);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                } else if("LogToWindowsEventlog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLogToWindowsEventlog(true);
                    } else if ("N".equals(value)) {
                        options.setLogToWindowsEventlog(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogWindowsServer".equals(name)) {
                    options.setLogWindowsServer(value);
                }
                // Every successful branch ends here, so the options are saved once per call.
                settings.setOptions(options);
            }catch(SchedException ex) {
                lastError = Resources.get("RemoteOperationsImpl.optionAccessError");
                return OPERATION_FAILED;
            }
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer addCalendarDay(Integer id, Integer year, Integer month, Integer day, String name) throws RemoteException {
        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            JobCalendarItem calItem = new JobCalendarItem();
            calItem.setYear(year);
            calItem.setMonth(month);
            calItem.setDay(day);
            calItem.setName(name);
            calendar.getCalendarItems().add(calItem);
            calSet.updateCalendar(calendar);

        } catch (SchedException e) {
            // 37: calendar not found
            if (e.getCode() == SchedException.CALENDAR_NOT_FOUND)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            else
                lastError = Resources.get("RemoteOperationsImpl.addCalendarDateError");

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteCalendarDay(Integer id, Integer year, Integer month, Integer day) throws RemoteException {
        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            JobCalendarItem calItem = new JobCalendarItem();
            calItem.setYear(year);
            calItem.setMonth(month);
            calItem.setDay(day);
            calendar.getCalendarItems().remove(calItem);
            calSet.updateCalendar(calendar);

        } catch (SchedException e) {
            if (e.getCode() == SchedException.CALENDAR_NOT_FOUND)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            else
                lastError = Resources.get("RemoteOperationsImpl.deleteCalendarDateError");

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getCalendarDays(Integer id, Integer year, StringHolder list, Boolean includeHtml)
            throws RemoteException {
        if (id == null || year == null || list == null || includeHtml == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        try {
            StringBuffer sb = new StringBuffer();

            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));

            int y = year.intValue();
            SimpleDateFormat format = DateUtil.dateFormatWithWeekday();
            Calendar calendarInstance = Calendar.getInstance();
            // Hours, minutes and seconds are zeroed once; each item then sets only year, month and
            // day.
            calendarInstance.set(Calendar.HOUR_OF_DAY, 0);
            calendarInstance.set(Calendar.MINUTE, 0);
            calendarInstance.set(Calendar.SECOND, 0);

            if (includeHtml.booleanValue()) {
                sb.append(CALENDAR_HEADER1);
                sb.append(LINE_SEPARATOR);
            }
            Set calendarItems = calendar.getCalendarItems();
            for (Iterator iter = calendarItems.iterator(); iter.hasNext();) {
                JobCalendarItem item = (JobCalendarItem) iter.next();
                // -1 selects all years
                if (item.getYear() != y && y != -1) continue;

                String name = item.getName();
                if (name == null) name = "";

                calendarInstance.set(Calendar.YEAR, item.getYear());
                calendarInstance.set(Calendar.MONTH, item.getMonth());
                calendarInstance.set(Calendar.DAY_OF_MONTH, item.getDay());

                if (includeHtml.booleanValue()) {
                    sb.append("<TR><TD>");
                    sb.append(format.format(calendarInstance.getTime()).replaceFirst("\n", "<br>"));
                    sb.append("</TD><TD>");
                    sb.append(name.trim().equals("") ? "&nbsp;" : name.trim());
                    sb.append("</TD></TR>");
                } else {
                    sb.append(item.getYear());
                    sb.append("\t");
                    sb.append(item.getMonth()+1);
                    sb.append("\t");
                    sb.append(item.getDay());
                    sb.append("\t");
                    sb.append(name);
                }
                sb.append(LINE_SEPARATOR);
            }
            if (includeHtml.booleanValue()) {
                sb.append("</TABLE>");
            }

            list.setValue(sb.toString());
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            if (e.getCode() == SchedException.CALENDAR_NOT_FOUND)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            log.error(lastError, e);
            return OPERATION_FAILED;
        }

    }

    @Override
    public Integer addCalendar(String name, Boolean isExcludable, IntegerHolder id) throws RemoteException {
        JobCalendar calendar = new JobCalendar();
        calendar.setName(name);
        calendar.setExclusive(isExcludable);
        JobCalendarSet calSet = business.getJobCalendarSet();
        try {
            calSet.addJobCalendar(calendar);
            id.setValue(new Integer(calendar.getId().toInt()));
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            lastError = Resources.get("RemoteOperationsImpl.addCalendarError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer deleteCalendar(Integer id) throws RemoteException {
        JobCalendarSet calSet = business.getJobCalendarSet();
        try {
            calSet.remove(new JID(id.intValue()));
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            lastError = Resources.get("RemoteOperationsImpl.removeCalendarError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer updateCalendar(Integer id, String name, Boolean isExcludable) throws RemoteException {
        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            if (!calendar.isDefaultCalendar()) {
                calendar.setName(name);
            }
            calendar.setExclusive(isExcludable);
            calSet.updateCalendar(calendar);
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            if (e.getCode() == SchedException.CALENDAR_NOT_FOUND)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            else
                lastError = Resources.get("RemoteOperationsImpl.updateCalendarError");

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer getCalendar(Integer id, StringHolder calName, BooleanHolder isExcludable) throws RemoteException {

        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            calName.setValue(calendar.getName());
            isExcludable.setValue(new Boolean(calendar.isExclusive()));
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            if (e.getCode() == SchedException.CALENDAR_NOT_FOUND)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer getCalendarList(StringHolder list, Boolean includeHtml) throws RemoteException {
        if (list == null || includeHtml == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        JobCalendarSet calSet = business.getJobCalendarSet();
        Collection coll = calSet.jobCalendars();
        StringBuffer sb = new StringBuffer();
        if (includeHtml.booleanValue()) {
            sb.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\">" +
                    "<TR><TH bgcolor=\"#c0dcc0\"><b>Job Calendars</b></TH></TR>");
            sb.append(LINE_SEPARATOR);
        }
        JobCalendar jobCalendar;
        for (Iterator iter = coll.iterator(); iter.hasNext();) {
            jobCalendar = (JobCalendar) iter.next();
            if (includeHtml.booleanValue()) {
                sb.append("<TR><TD>");
                sb.append(jobCalendar.getName());
                sb.append("</TD><TD>");
                sb.append(jobCalendar.isExclusive());
                sb.append("</TD></TR>");
            } else {
                sb.append(jobCalendar.getId());
                sb.append("\t");
                sb.append(jobCalendar.getName());
                sb.append("\t");
                sb.append(jobCalendar.isExclusive());
            }
            sb.append(LINE_SEPARATOR);
        }
        if (includeHtml.booleanValue()) {
            sb.append("</TABLE>");
        }
        list.setValue(sb.toString());
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer connect(String userName, String password, String options) throws Throwable {
        log.debug("Connect called. Parameters: " + userName + ", " + "*****" + ", " + "*****");
        return OPERATION_SUCCESSED;
    }

    @Override
    public void disconnect() {
        log.debug("disconnect called");
    }

    @Override
    public Integer shutdownServer() throws RemoteException {
        log.debug("shutdownServer called");
        try {
            business.shutdown();
        } catch(SchedException ex) {
            lastError = Resources.get("RemoteOperationsImpl.shutdownError");
            return OPERATION_FAILED;
        }
        return POSTPONED_SHUTDOWN;
    }

    /**
     * Non-zero numeric text is tried as a job id first: "42" loads job 42. Text that is not a
     * number, "0", or an id with no job falls back to a name search, which takes the first exact
     * match, folder by folder. An IllegalArgumentException other than a number format error
     * returns null at once. Any other exception is wrapped in a SchedException.
     */
    public JobProperties getJob(String jobNameOrId) throws SchedException {
        try {
            boolean jobFound = false;
            JobProperties job = null;
            JobDb db = business.getJobDb();
            try {
                long l = Long.parseLong(jobNameOrId);
                // "0" is routed to the name search by throwing the same exception that non-numeric
                // text raises.
                if (l == 0) throw new NumberFormatException();
                job = db.getJob(new JID(l));
                jobFound = true;
            } catch (NumberFormatException e) {
                // not a numeric id; look the job up by name
            } catch (IllegalArgumentException e) {
                return job;
            }
            if (jobFound) {
                if (job != null) {
                    return job;
                }
            }
            boolean nameFound = false;
            for (SchedIterator it = db.getFolders(); it.hasNext();) {
                Folder folder = (Folder) it.next();
                for (SchedIterator j = db.getJobsByFolder(folder.getId()); j.hasNext();) {
                    JobProperties jj = (JobProperties) j.next();
                    if (jj.getName().equals(jobNameOrId)) {
                        job = jj;
                        nameFound = true;
                        break;
                    }
                }
                if (nameFound) {
                    break;
                }
            }

            return job;
        }catch(Exception ex) {
            throw new SchedException(ex);
        }
    }

    /**
     * Same id-then-name rule as getJob, except that "0" is tried as an id too. The name search
     * compares exactly and keeps the first folder found.
     */
    private Folder getFolder(String folderName) throws SchedException {
        try {
            Folder folder = null;

            boolean folderFound = false;
            JobDb db = business.getJobDb();
            try {
                long l = Long.parseLong(folderName);
                folder = db.getFolder(new JID(l));
                folderFound = true;
            } catch (NumberFormatException e) {
                // not a numeric id; look the folder up by name
            } catch (IllegalArgumentException e) {
                return folder;
            }

            if (folderFound) {
                if (folder != null) {
                    return folder;
                }
            }

            for (SchedIterator it = db.getFolders(); it.hasNext();) {
                Folder f = (Folder) it.next();
                if (f.getName().equals(folderName)) {
                    folder = f;
                    break;
                }
            }

            return folder;
        } catch (Exception ex) {
            throw new SchedException(ex);
        }
    }

    /**
     * Capitalizes the first letter and lower-cases the rest: "lAST" becomes "Last".
     */
    private String getTitleString(String str) {
        String convertedStr = str.toUpperCase();
        char firstLetter = convertedStr.charAt(0);
        String restOfLetters = convertedStr.toLowerCase();
        return firstLetter+restOfLetters.substring(1,restOfLetters.length());
    }

    //***************************************************************~~~~~~~~~~private helper method

    private JobAgent getJobAgent(String agentName) {
        try {
            return business.getAgentSet().get(agentName);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first queue whose name equals the argument exactly, or null when none does.
     */
    private JobQueue getJobQueue(String queueName) {
        Enumeration queues = business.getQueueSet().queues();
        JobQueue jq = null;

        while (queues.hasMoreElements()) {
            jq = (JobQueue)queues.nextElement();
            if (jq.getName().equals(queueName)) break;
            else jq = null;
        }
        return jq;
    }

    /**
     * HTML shows the queue's name, size ("Unlimited" when 1000), disk limit ("Unlimited" when 0),
     * capacity alert, sender, masked password and recipients. The text form gives the same seven
     * values tab-separated, with the stored password value unmasked.
     */
    public Integer getJobQueueEx(String name,StringHolder queue_data,Boolean html) throws RemoteException
    {
        if (queue_data==null || html==null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        JobQueue jq = getJobQueue(name);
        if (jq==null) {
            lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
            return NOT_FOUND;
        }

        StringBuffer sb = new StringBuffer();
        if (html.booleanValue()) {
            sb.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Job Queues</b></TH></TR>");
            sb.append(LINE_SEPARATOR);
            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Queue Name");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(StringUtil.encodeHTML(jq.getName()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Maximum Number of Queued Jobs");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(jq.getSize()==1000?"Unlimited":String.valueOf(jq.getSize()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Maximum Disk Space Allocation");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(jq.getMaxDiskSize()==0?"Unlimited":String.valueOf(jq.getMaxDiskSize()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Send Email Alert When Queue Is At or Near Capacity");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(String.valueOf(jq.getCapacityAlert()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Email Sender/Account");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(StringUtil.encodeHTML(jq.getEmailSender()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Email Password");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            if (jq.getPasswordWithEncryption()==null||"".equals(jq.getPasswordWithEncryption()))
                sb.append("&nbsp;");
            else
            {
                for (int i=0,l=jq.getPasswordWithEncryption().length(); i<l; i++)
                    sb.append('*');
            }
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Recipients");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(StringUtil.encodeHTML(jq.getAlertRecipient()));
            sb.append("</TD></TR>");

            sb.append("</TABLE>");
        }
        else
        {
            sb.append(jq.getName()); sb.append('\t');
            sb.append(String.valueOf(jq.getSize())); sb.append('\t');
            sb.append(String.valueOf(jq.getMaxDiskSize())); sb.append('\t');
            sb.append(String.valueOf(jq.getCapacityAlert())); sb.append('\t');
            sb.append(jq.getEmailSender()); sb.append('\t');
            sb.append(jq.getPasswordWithEncryption()); sb.append('\t');
            sb.append(jq.getAlertRecipient());
        }

        queue_data.setValue(sb.toString());
        // only the HTML form masks the password, so only that form is logged
        if (html.booleanValue())
            log.debug(sb.toString());
        return OPERATION_SUCCESSED;
    }

    //***************************************************************~~~~~~~~~~private helper method

    private DbInterface getODBCInterface()
    {
        ProfileManager pm = business.getDbProfileManager();
        DbInterface result = null;
        List iface_list = pm.getInterfaceList();
        int n = iface_list.size();
        for (int j=0; j<n; j++) {
            DbInterface di = (DbInterface) iface_list.get(j);
            if (ProfileManager.ODBC_INTERFACE_NAME.equals(di.getName())) {
                result = di;break;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match on the interface name; first match or null.
     */
    private DbInterface getDbInterfaceByName(String db_interface_name)
    {
        ProfileManager pm = business.getDbProfileManager();
        DbInterface result = null;
        List iface_list = pm.getInterfaceList();
        int n = iface_list.size();
        for (int j=0; j<n; j++) {
            DbInterface di = (DbInterface) iface_list.get(j);
            if (db_interface_name.equals(di.getName())) {
                result = di;break;
            }
        }
        return result;
    }

    /**
     * Searches only the ODBC interface's profiles, by exact name.
     */
    private DbProfile getOdbcDbProfileByName(String name)
    {
        ProfileManager pm = business.getDbProfileManager();
        DbInterface odbc = getODBCInterface();
        DbProfile result = null;
        List profile_list = pm.getProfileList(odbc.getId());
        int n = profile_list.size();
        for (int j=0; j<n; j++) {
            DbProfile dp = (DbProfile) profile_list.get(j);
            if (dp.getName().equals(name)) {
                result = dp;break;
            }
        }
        return result;
    }

    /**
     * Searches the profiles of the given interface by exact name and returns the first match or
     * null.
     */
    private DbProfile getDbProfileByName(JID dbInterfaceId, String name)
    {
        ProfileManager pm = business.getDbProfileManager();
        DbProfile result = null;
        List profile_list = pm.getProfileList(dbInterfaceId);
        int n = profile_list.size();
        for (int j=0; j<n; j++) {
            DbProfile dp = (DbProfile) profile_list.get(j);
            if (dp.getName().equals(name)) {
                result = dp;break;
            }
        }
        return result;
    }

    /**
     * With no job, a global warning carries the given message as it is. With a job that has an id,
     * the record is tied to it. With a job that has no id, the record is global and falls back to
     * the creatingPropertyNotUsed text naming the property when no message is given.
     */
    private void addPropertyIgnoredLogRecord(String propertyName, 
        JobProperties jp, String log_msg)
    {
        com.allelia.jscheduler.business.log.Logger logger = 
            business.getLogger();
        LogRecord lr = null;
        if (jp==null)
        {
            lr = new LogRecord(LogRecord.WARNING_TYPE, log_msg);
                lr.setJobName(LogRecord.GLOBAL_LOG_NAME);
        }
        else
        {
            lr = new LogRecord(jp, LogRecord.WARNING_TYPE, log_msg);
            JID jid = jp.getId();
            if (jid==null)
            {
                if (log_msg==null)
                    log_msg = 
                        Resources.get("RemoteOperationsImpl.creatingPropertyNotUsed", propertyName);
                lr.setMessage(log_msg);
                lr.setJobName(LogRecord.GLOBAL_LOG_NAME);
            }
        }
        logger.addLogRecord(lr);
    }

    //***************************************************************~~~~~~~~~~private helper method

    private void initDefaultOptionsMap() {
        defaultOptions.put("EmailInterface", "SMTP");
        defaultOptions.put("SyncDriver", "WinSock");
    }

    /**
     * The three values are only checked for being non-empty. The callers pass driver class, driver
     * path and database URL in that order. A missing one fails with requiredParamMissed before the
     * name is parsed.
     */
    private DbProfileParseResult parseDbProfileWithParameters(
        String dbProfileNameIn, String scheme, String dbInterface, String data_source,
        boolean isCreatingProfile)
    {
        DbProfileParseResult r = new DbProfileParseResult();
        if (scheme==null || "".equals(scheme) ||
            dbInterface==null || "".equals(dbInterface) ||
            data_source==null || "".equals(data_source))
        {
            r.setLastError(Resources.get("RemoteOperationsImpl.requiredParamMissed"));
            r.setResultCode(OPERATION_FAILED);
            return r;
        }

        return parseDbProfile(dbProfileNameIn, r, isCreatingProfile);
    }

    //***************************************************************~~~~~~~~~~private helper method

    private DbProfileParseResult parseDbProfile(String dbProfileNameIn, 
        DbProfileParseResult r, boolean isCreatingProfile)
    {
        StringTokenizer st = new StringTokenizer(dbProfileNameIn, "/");

        int n = st.countTokens();

        if (n < 2) {
            r.setLastError(Resources.get("RemoteOperationsImpl.dbProfileInterfaceNameEmpty"));
            r.setResultCode(OPERATION_FAILED);
            return r;
        }
        else if (n > 2) {
            r.setLastError(Resources.get("RemoteOperationsImpl.dbProfileNameInvalid"));
            r.setResultCode(OPERATION_FAILED);
            return r;
        }

        String dbInterfaceNameParsed = st.nextToken();
        String dbProfileNameParsed = st.nextToken();
        if (isCreatingProfile)
        {
            ProfileManager pm = business.getDbProfileManager();
            if (pm.hasDbProfileName(dbProfileNameParsed, null))
            {
                r.setLastError(Resources.get("RemoteOperationsImpl.dbProfileNameBusy", dbProfileNameParsed));
                r.setResultCode(OPERATION_FAILED);
                return r;
            }
        }
        r.setProfileNameParsed(dbProfileNameParsed);
        r.setInterfaceNameParsed(dbInterfaceNameParsed);
        r.setResultCode(OPERATION_SUCCESSED);
        return r;
    }
    
    //***************************************************************~~~~~~~~~~private helper method

    private void appendDbProfilesToStringBuffer(List profile_list,
                                                boolean html, StringBuffer sb,
                                                boolean profileNameOnly,
                                                String dbInterfaceNameIn)
    {
        for (int j=0,n=profile_list.size(); j<n; j++)
        {
            DbProfile dp = (DbProfile) profile_list.get(j);
            String pfName = dp.getName();

            if (html) {

                sb.append("<TR><TD>");
                    if (!profileNameOnly) {
                        sb.append(StringUtil.encodeHTML(dbInterfaceNameIn)).append('/').
                            append(StringUtil.encodeHTML(pfName));
                    }
                    else
                    {
                        sb.append(StringUtil.encodeHTML(pfName));
                    }
                sb.append("</TD></TR>");
                sb.append(LINE_SEPARATOR);
            }
            else {
                if (!profileNameOnly) {
                    sb.append(dbInterfaceNameIn).append('/').append(pfName);
                }
                else
                    sb.append(pfName);
                sb.append(LINE_SEPARATOR);
            }
        }
    }

    //***************************************************************~~~~~~~~~~private helper method

    private void appendDbInterfacesToStringBuffer(List interface_list,
                                                  boolean html, StringBuffer sb)
    {
        for (int j=0,n=interface_list.size(); j<n; j++) {
            DbInterface di = (DbInterface) interface_list.get(j);
            String ifaceName = di.getName();
            String dr_path = di.getDriverPath();
            String dr_class_name = di.getDriverClassName();

            if (html) {

                sb.append("<TR><TD>");
                sb.append(StringUtil.encodeHTML(ifaceName));
                sb.append("</TD><TD>");
                sb.append(StringUtil.encodeHTML(dr_path));
                sb.append("</TD><TD>");
                sb.append(StringUtil.encodeHTML(dr_class_name));
                sb.append("</TD></TR>");
                sb.append(LINE_SEPARATOR);
            }
            else {
                sb.append(ifaceName).append("\t").append(dr_path).
                    append("\t").append(dr_class_name);
                sb.append(LINE_SEPARATOR);
            }
        }
    }
    
    //***************************************************************~~~~~~~~~~private helper method

    private String scriptLibraryComand(String scriptLibraryCmd,
        boolean isOutRequested, String statement)
        throws SchedException, IOException 
    {
        String libraryDataOut = null;
        String jalDirName = System.getProperty("user.dir") + 
            java.io.File.separator + "JAL";
        File fScriptLibraryFile = java.io.File.createTempFile("24x7_", null);
        String scriptLibraryFile = fScriptLibraryFile.getCanonicalPath();

        String[] cmds;
        if (statement==null)
            cmds = new String [] {jalDirName+File.separator+"jal.exe", 
                "/LIBRARY", "/"+scriptLibraryCmd, scriptLibraryFile};
        else
            cmds = new String [] {jalDirName+File.separator+"jal.exe", 
                "/LIBRARY", "/"+scriptLibraryCmd, statement, scriptLibraryFile};

        File fJalDir = new File(jalDirName);
        RunnerUtils.runProcessAndWait(cmds, fJalDir);

        if (isOutRequested && fScriptLibraryFile.exists())
        {
            JavaScriptCommand jsc = new JavaScriptCommand();
            libraryDataOut = jsc.execFileReadAll(scriptLibraryFile);
        }
        if (fScriptLibraryFile.exists())
        {
            fScriptLibraryFile.delete();
        }
        return libraryDataOut;
    }


    /**
     * Returns the tool's EXPORT output. Any exception becomes scriptLibraryIOError.
     */
    public Integer scriptLibraryExport(StringHolder library_data)
    throws RemoteException
    {
        try {
            String jal_data = scriptLibraryComand("EXPORT", true, null);
            library_data.setValue(jal_data);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    /**
     * Returns the tool's DIR output, the list of library statements.
     */
    public Integer scriptLibraryDir(StringHolder list_data)
    throws RemoteException {
        try {
            String jal_data = scriptLibraryComand("DIR", true, null);
            list_data.setValue(jal_data);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    /**
     * Returns the DESCRIBE output for one statement.
     */
    public Integer scriptLibraryStatementExport(String statementName, StringHolder library_data)
    throws RemoteException
    {
        try {
            String jal_data = scriptLibraryComand("DESCRIBE", true, statementName);
            library_data.setValue(jal_data);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    /**
     * Runs DELETE for one statement; no output is read.
     */
    public Integer scriptLibraryStatementDelete(String statementName)
    throws RemoteException
    {
        try {
            scriptLibraryComand("DELETE", false, statementName);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    /**
     * Saves the new statement text to a temp file, then runs MODIFY with the statement name and
     * that file. The temp file is removed after the tool returns.
     */
    public Integer scriptLibraryStatementModify(String statementName, String library_data)
    throws RemoteException
    {
        try {
            String jalDirName = System.getProperty("user.dir") + 
                java.io.File.separator + "JAL";
            File fScriptLibraryFile = java.io.File.createTempFile("24x7_", null);
            String scriptLibraryFile = fScriptLibraryFile.getCanonicalPath();

            JavaScriptCommand jsc = new JavaScriptCommand();
            jsc.execFileSave(scriptLibraryFile, library_data);

            String[] cmds = new String [] {jalDirName+File.separator+"jal.exe", 
                "/LIBRARY", "/"+"MODIFY", statementName, scriptLibraryFile};
            File fJalDir = new File(jalDirName);
            RunnerUtils.runProcessAndWait(cmds, fJalDir);

            if (fScriptLibraryFile.exists())
                fScriptLibraryFile.delete();
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    /**
     * A null jobID is passed on as a null JID and rcUtil decides what it selects; any failure
     * becomes dependenciesExportError.
     */
    public Integer getJobDependencies(Integer jobID, StringHolder result_xml)
    throws RemoteException
    {
        try {
            JID jobId = (jobID==null)?null:new JID(jobID.intValue());
            String exportXML = rcUtil.getJobDependenciesXML(jobId);
            result_xml.setValue(exportXML);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.dependenciesExportError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    /**
     * rcUtil parses and applies the XML; any exception becomes dependenciesImportError.
     */
    public Integer setJobDependencies(String dependenciesXml)
    throws RemoteException
    {
        try {
            rcUtil.setJobDependenciesFromXML(dependenciesXml);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.dependenciesImportError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    //***************************************************************~~~~~~~~~~private helper method

    private DbProfile getLogDbProfile()
    throws SchedException
    {
        DbProfile logProfile = null; 
        Options o = business.getSettings().getOptions();
        if (o.isLogToDatabase())
        {
            ProfileManager pm = business.getDbProfileManager();
            logProfile = pm.getProfile(o.getLogDatabaseProfile());
        }
        return logProfile;
    }

    /**
     * With loadDriver true, it also checks that the profile's interface driver can be found. Any
     * failure in that check is wrapped in a SchedException.
     */
    private DbProfile getLogDbProfile(boolean loadDriver)
    throws SchedException
    {
        DbProfile logProfile = getLogDbProfile();

        if (logProfile==null)
            return logProfile;

        if (loadDriver)
        try {
            ProfileManager pm = business.getDbProfileManager();
            DbInterface dbi = pm.getProfilesInterface(logProfile.getId());
            SqlConnector.driverExists(dbi.getDriverPath(), dbi.getDriverClassName());
        }
        catch (Exception e)
        {
            throw new SchedException(e);
        }

        return logProfile;
    }

    /**
     * HTML lists report names; text lists "id\tname". Both are sorted ignoring case on the whole
     * entry, so the text form orders by id text: "10\tB" sorts before "2\tA".
     */
    public Integer getReportList(StringHolder reportList, Boolean html)
    throws RemoteException
    {
        if (reportList==null || html==null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer sb = new StringBuffer();
        try {
            Enumeration reports = business.getReportSet().reports();
            final ArrayList tmp_array = new ArrayList();

            if (html.booleanValue()) {
                sb.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Reports</b></TH></TR>");
                sb.append(LINE_SEPARATOR);
            }

            while (reports.hasMoreElements()) {
                Report r = (Report)reports.nextElement();
                if (html.booleanValue()) {
                    tmp_array.add(r.getName());
                }
                else {
                    tmp_array.add(String.valueOf(r.getReportId()) +
                        '\t' + r.getName());
                }
            }

            Collections.sort(tmp_array,
                new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        String reportName_1 = (obj1 instanceof String) ? 
                            (String) obj1 : "";
                        String reportName_2 = (obj2 instanceof String) ?
                                (String) obj2 : "";
                        return reportName_1.compareToIgnoreCase(reportName_2);
                    }
                }
            );

            for (Iterator it=tmp_array.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                if (html.booleanValue()) {
                    sb.append("<TR><TD>");
                    sb.append(StringUtil.encodeHTML((String)obj));
                    sb.append("</TD></TR>");
                    sb.append(LINE_SEPARATOR);
                }
                else {
                    sb.append((String)obj);
                    sb.append(LINE_SEPARATOR);
                }
            }
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
            return OPERATION_FAILED;
        }
        if (html.booleanValue()) {
            sb.append("</TABLE>");
        }

        reportList.setValue(sb.toString());

        return OPERATION_SUCCESSED;
    }

	/**
	 * Report get record
	 */
	@Override
	public Integer getReport(Integer reportId, StringHolder name, StringHolder header, StringHolder description, StringHolder sqlQuery, IntegerHolder outputFormatHolder, StringHolder emailRecipients,
			StringHolder modifiedBy, LongHolder modifiedTime) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			Report report = business.getReportSet().get(new JID(reportId));
			name.setValue(report.getName());
			description.setValue(report.getDescription());
			sqlQuery.setValue(report.getSQLQuery());
			header.setValue(report.getHeader());
			emailRecipients.setValue(report.getEmailRecipients());
			ReportFormat outputFormat = report.getOutputFormat();
			if (outputFormat == ReportFormat.PDF) {
				outputFormatHolder.setValue(0);
			} else if (outputFormat == ReportFormat.XLS) {
				outputFormatHolder.setValue(1);
			} else if (outputFormat == ReportFormat.CSV) {
				outputFormatHolder.setValue(2);
			} else
				outputFormatHolder.setValue(0);
			modifiedBy.setValue(report.getModifiedBy());
			modifiedTime.setValue(report.getModifiedTime().getTime());
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Report properties by name, either as an HTML table or as tab separated text
	 */
	@Override
	public Integer getReportEx(String reportName, StringHolder response, Boolean isHTMLFormat) throws RemoteException  {
		Integer result = OPERATION_FAILED;
		try {
			String html= null;
			
			Report report = business.getReportSet().get(reportName);
			if (report == null) {
				lastError = Resources.get("RemoteOperationsImpl.reportNotFound", reportName);
				throw new RemoteException(lastError);
			}
	        
			String out = null;
			if (isHTMLFormat) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(PROPERTY_HEADER).append(LINE_SEPARATOR);
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Report ID").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append(report.getReportId()).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Report Name").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append(StringUtil.encodeHTML(report.getName())).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Title").append("</TD>");
				// A null field becomes "&nbsp;" so the cell still renders. Text values are
				// HTML-encoded before insertion.
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getHeader() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getHeader()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Description").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getDescription() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getDescription()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("SQL Query").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getSQLQuery() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getSQLQuery()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Output Format").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getOutputFormat() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getOutputFormat().name()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Email Recipients").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getEmailRecipients() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getEmailRecipients()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Last Modified By").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getModifiedBy() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getModifiedBy()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Last Modified Time").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getModifiedTime() == null ? "&nbsp;" : report.getModifiedTime() + "")).append("</TD></TR>").append(LINE_SEPARATOR);


				buffer.append("</TD></TR>").append(LINE_SEPARATOR);
				buffer.append("</TABLE>");
				out = buffer.toString();
				
			} else {
				out = StringUtil.normalize(report.getName()) + "\t" 
				+ (report.getHeader() == null ? "" : StringUtil.normalize(report.getHeader())) + "\t" 
				+ (report.getDescription() == null ? "" : StringUtil.normalize(report.getDescription())) + "\t" 
				+ (report.getSQLQuery() == null ? "" : StringUtil.normalize(report.getSQLQuery())) + "\t" 
				+ (report.getOutputFormat() == null ? "" : StringUtil.normalize(report.getOutputFormat().name())) + "\t" 
				+ (report.getEmailRecipients() == null ? "" : StringUtil.normalize(report.getEmailRecipients())) + "\t" 
				+ (report.getModifiedTime() == null ? "" : report.getModifiedTime() + "");

			}
		
			log.debug("result " + out);

			response.setValue(out);
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
		
		
	}

	/**
	 * Report update record given report id
	 */
	@Override
	public Integer updateReport(Integer reportId, String name, String header, String description, String sqlQuery, Integer outputFormat, String emailRecipients, String modifiedBy,
			Long modifiedTime) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			ReportSet reportSet = business.getReportSet();
			Report report = reportSet.get(new JID(reportId));
			report.setName(name);
			report.setHeader(header);
			report.setDescription(description);
			report.setSQLQuery(sqlQuery);
			report.setEmailRecipients(emailRecipients);
			report.setOutputFormat((outputFormat == 0 ? ReportFormat.PDF : (outputFormat == 1 ? ReportFormat.XLS : (outputFormat == 2 ? ReportFormat.CSV : ReportFormat.PDF))));
			report.setModifiedBy(modifiedBy);
			report.setModifiedTime(new Date(modifiedTime));
			reportSet.update(report);
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Report execute report
	 */
	@Override
	public Integer executeReport(Integer reportId) throws RemoteException {
		try {
			JID reportQueueId = business.getReportSet().schedule(new JID(reportId));
			int queueResult = queueJob(reportQueueId.toString());
			// queueJob returns the run-time queue id on success, so only the failure code itself
			// is treated as an error.
			if (queueResult == OPERATION_FAILED.intValue()) {
				throw new SchedException(SchedException.REPORT_ERROR, lastError);
			} else {
				log.debug("Report job run-time queue id: " + queueResult);
			}
			return OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.reportError", e.getMessage());
			return OPERATION_FAILED;
		}
	}

	/**
	 * Report delete record given report id
	 */
	@Override
	public Integer deleteReport(Integer reportId) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			business.getReportSet().del(new JID(reportId));
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Report create record
	 */
	@Override
	public Integer createReport(IntegerHolder reportId, String name, String header, String description, String sqlQuery, Integer outputFormat, String emailRecipients, String modifiedBy,
			Long modifiedTime) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			ReportSet reportSet = business.getReportSet();
			Report report = new Report();
			report.setName(name);
			report.setHeader(header);
			report.setDescription(description);
			report.setSQLQuery(sqlQuery);
			report.setEmailRecipients(emailRecipients);
			report.setOutputFormat((outputFormat == 0 ? ReportFormat.PDF : (outputFormat == 1 ? ReportFormat.XLS : (outputFormat == 2 ? ReportFormat.CSV : ReportFormat.PDF))));
			report.setModifiedBy(modifiedBy);
			report.setModifiedTime(new Date(modifiedTime));
			int reportIdValue = reportSet.add(report);
			reportId.setValue(new Integer(reportIdValue));
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}
}
