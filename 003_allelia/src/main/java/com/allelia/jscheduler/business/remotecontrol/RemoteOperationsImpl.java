package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Remote operations backed by a BusinessInternal. Most of the constants are HTML fragments that
 * are joined into report pages, so opening and closing tags are spread across several constants.
 */
public class RemoteOperationsImpl implements RemoteOperations {
	private BusinessInternal business;
	private String sessionUser;

	private String lastError;
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);
	/**
	 * Both prefixes end in a dot so a key name can be appended directly.
	 */
	private static final String RES_PREFIX = "RemoteOperationsImpl.";
	private static final String TABLE_RES_PREFIX = "PropsTableModel.";
	private static final String FOLDER_NAME = "FOLDER_NAME";
	private static final String FOLDER_DESCRIPTION = "DESCRIPTION";
	private static final String FOLDER = "FOLDER";
	private static final String FOLDER_ID = "FOLDER_ID";
	/**
	 * Prefix of a JDBC-ODBC bridge URL; the data source name is appended after the final colon.
	 */
	private static final String DB_NAME = "JDBC:ODBC:";
	private static final String ODBC = "ODBC";
	private static final String EMPTY_STRING = "";
	private static final String CSCHEDULER_AGENT_OPTION = "3.x";
	private static final String ZOS_AGENT_OPTION = "z/os";
	private static final String COMM_ENCRYPED_OPTION = "encrypt";

	private static final String AGENT_TYPE_MP = "24x7 Agent Multi-platform Edition";
	private static final String AGENT_TYPE_MP_ENCRYPTED = "24x7 Agent Multi-platform Edition (Encrypted Communications)";
	private static final String AGENT_TYPE_ZOS = "z/OS (or OS/390) FTP Daemon";
	private static final String AGENT_TYPE_WIN = "24x7 Scheduler/Agent Windows Edition";
	private static final String AGENT_TYPE_SELF = "24x7 Scheduler Multi-platform Edition";
	private static final String BACKGROUND_QUEUE = "[background]";
	/**
	 * Read once when the class loads. Headers built with it carry the host's line ending, for
	 * example "\r\n" on Windows and "\n" on Unix.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String TAB = "\t";
	private static final String FOLDER_HEADER1 = "<H2>Folder List (User: ";
	/**
	 * The session user name goes between FOLDER_HEADER1 and this constant and closes the heading.
	 * The table is left open after the header row, so rows and the closing tag must follow.
	 * JOB_HEADER1/JOB_HEADER2 are split the same way.
	 */
	private static final String FOLDER_HEADER2 = ")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Folder ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Folder Name</b></th></TR>";
	private static final String JOB_HEADER1 = "<H2>Job List (User: ";
	private static final String JOB_HEADER2 = ")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Job ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Job Name</b></th></TR>";
	private static final String AGENT_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Remote Agent Profiles</b></TH></TR>";
	private static final String REPORT_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Reports</b></TH></TR>";
	private static final String CALENDAR_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Job Calendars</b></TH></TR>";
	/**
	 * Column widths 100 + 200 add up to the table width of 300. PROFILES_EX_HEADER uses the same
	 * layout.
	 */
	private static final String PROPERTY_HEADER = "<table border=\"1\" width=\"300\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=white>"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\"><th align=\"center\" valign=\"bottom\" width=\"100\"><b>Property</b></th><th align=\"center\" valign=\"bottom\" width=\"200\"><b>Value</b></th></tr>";
	private static final String CALENDAR_HEADER1 = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\">"+LINE_SEPARATOR+"<th width=\"150\"><strong>Date</strong></th>"+LINE_SEPARATOR+"<th><strong>Day Name</strong></th>"+LINE_SEPARATOR+"</tr>";
	private static final String PROCESS_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\">"+LINE_SEPARATOR+"<th><strong>PID</strong></th>"+LINE_SEPARATOR+"<th><strong>Process Name</strong></th>"+LINE_SEPARATOR+"</tr>";
	private static final String QUEUE_HEADER = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Job Queues</b></TH></TR>";
	private static final String QUEUE_MONITOR_HEADER1 = "<H2>Queue Monitor as of ";
	private static final String QUEUE_MONITOR_HEADER2 = "</H2>"+LINE_SEPARATOR;
	/**
	 * Twelve columns whose widths add up to the table width:
	 * 100+60+120+80+80+60+150+120+60+60+60+20 = 970. Keep the sum at 970 when a column is added,
	 * removed or resized.
	 */
	private static final String QUEUE_MONITOR_HEADER3 = "<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\" width=\"970\" bgcolor=\"white\"><TR bgcolor=\"#c0dcc0\" valign=\"bottom\" align=\"center\"><th width=\"100\"><b>Queue</b></th><th width=\"60\"><b>Run ID</b></th><th width=\"120\"><b>Time Job Queued</b></th><th width=\"80\"><b>Priority</b></th><th width=\"80\"><b>Status</b></th><th width=\"60\"><b>Job ID</b></th><th width=\"150\"><b>Job Name</b></th><th width=\"120\"><b>Time Job Started</b></th><th width=\"60\"><b>Size</b></th><th width=\"60\"><b>Size in Queue</b></th><th width=\"60\"><b>Ratio</b></th><th width=\"20\">&nbsp;</th></TR>";
	private static final String LOG_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"#FFFFFF\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\" align=\"center\" valign=\"bottom\">"+LINE_SEPARATOR+"<th width=\"24\">&nbsp;</th>"+LINE_SEPARATOR+"<th width=\"72\"><b>Date</b></th>"+LINE_SEPARATOR+"<th width=\"77\"><b>Time</b></th>"+LINE_SEPARATOR+"<th align=\"left\"><b>&nbsp;&nbsp;Message</b></th>"+LINE_SEPARATOR+"</tr>";
	/**
	 * Like LOG_HEADER, with Job ID and Job Name columns inserted before Message, so rows for this
	 * header need six cells instead of four.
	 */
	private static final String LOG_ALL_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"#FFFFFF\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\" align=\"center\" valign=\"bottom\" >"+LINE_SEPARATOR+"<th width=\"24\">&nbsp;</th>"+LINE_SEPARATOR+"<th width=\"72\"><b>Date</b></th>"+LINE_SEPARATOR+"<th width=\"77\"><b>Time</b></th>"+LINE_SEPARATOR+"<th width=\"70\"><b>Job ID</b></th>"+LINE_SEPARATOR+"<th width=\"120\"><b>Job Name</b></th>"+LINE_SEPARATOR+"<th align=\"left\"><b>&nbsp;&nbsp;Message</b></th>"+LINE_SEPARATOR+"</tr>";
	private static final String OUTPUT_HEADER = "<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"#FFFFFF\">"+LINE_SEPARATOR+"<tr bgcolor=\"#c0dcc0\" align=\"center\" valign=\"bottom\">"+LINE_SEPARATOR+"<th width=\"72\"><b>Date</b></th>"+LINE_SEPARATOR+"<th width=\"77\"><b>Time</b></th>"+LINE_SEPARATOR+"<th align=\"left\"><b>&nbsp;&nbsp;Output File</b></th>"+LINE_SEPARATOR+"</tr>";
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
	/**
	 * ROW_START opens a row and its first cell, NEXT_COLUMN closes one cell and opens the next,
	 * and ROW_END closes the last cell and the row. A row built from these needs exactly one
	 * ROW_START and one ROW_END.
	 */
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
	 * Opens a row, a cell and a bold run without closing any of them. colspan=5 matches the five
	 * header cells of FORECAST_HEADER, so a day line spans the whole forecast table. Change both
	 * together.
	 */
	private static final String FORECAST_DAY = "<TR height=\"40\"><TD align=\"left\" valign=\"bottom\" colspan=5><b>";

	private static final String YES = "Y";
	private static final String NO = "N";

	private static final String FULL_YES = "Yes";
	private static final String FULL_NO = "No";

	private static final String ZERO = "0";
	/**
	 * Put into cells that have no value so the bordered cell is still drawn instead of collapsing.
	 */
	private static final String EMPTY_HTML = "&nbsp;";
	private static final int MAX_SCRIPT_LINES_DISPLAY = 7;
	/**
	 * The same two notes as FORECAST_HTML_NOTES, as plain text broken with the platform line
	 * separator. Edit both constants together so the text and HTML forecasts say the same thing.
	 */
	private static final String FORECAST_NOTES = "*    Forecast for jobs having non-time based schedule is extrapolated from collected job performance data statistics. Such forecast is not guaranteed to be accurate and it is"+LINE_SEPARATOR+"provided only to help you identify jobs that may run during the forecast period."+LINE_SEPARATOR+
		"**  Frequently running jobs with less than 15 minutes recursion intervals are not displayed on this report.";
	private static final String FORECAST_HTML_NOTES = "<p><small><small>*    Forecast for jobs having non-time based schedule is extrapolated from collected job performance data statistics. Such forecast is not guaranteed to be accurate and it is provided only to help you identify jobs that may run during the forecast period.</small></small></p>"+LINE_SEPARATOR+
		"<p><small><small>**  Frequently running jobs with less than 15 minutes recursion intervals are not displayed on this report.</small></small></p>";
	private static final String VARIABLE_HEADER = "[Variables]";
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
	 * The arrays below come in name/property pairs. Entry i of a ...Names array is the label for
	 * key i of the matching ...Properties array, so both must keep the same length and order. For
	 * example, prgJobPropNames and prgJobProperties each hold 13 entries, and "Timeout (minutes)"
	 * pairs with "TIMEOUT" at index 9.
	 */
	private String[] generalJobNames = {"Job No", "Job Name", "Status", "Description"};
	private String[] generalJobProperties = {"ID", "NAME", "STATUS", "DESCRIPTION"};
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
	private String[] scheduleNames = {"Schedule Type", "Start Time", "End Time", "Semaphore file", "Semaphore File Rule",
		"Email Account", "Email Subject & Message", "Polling Interval (minutes)", "Skip Late Job", "Skip Holidays",
		"Slide Holidays", "Job Calendar"};
	private String[] scheduleProperties = {"schedType", "START_DATE", "END_DATE", "FILE", "DELETE_RULE", "EMAIL_ACCOUNT", "EMAIL_SUBJECT", "POLLING_INTERVAL",
		"SKIP", "SKIP_HOLIDAY", "SLIDE_HOLIDAY", "CALENDAR"};
	private String[] eventNames = {"Start", "Finish", "Not Found", "Execution Error", "Late Job"};
	private String[] eventProperties = {"MSG_START", "MSG_FINISH", "MSG_NOTFOUND", "MSG_ERROR", "MSG_LATE"};
	private String[] actionNames = {"Send Email", "Account", "Recipient", "Execute SQL Command", "Database Profile", "SQL Command(s)",
		"Create Semaphore Files", "Semaphore File(s)","Run External Program","Command Line", "Timeout (minutes)","Run Another Job", "Linked Job ID"};
	private String[] actionProperties = {"MSG_EMAIL", "MSG_ACCOUNT", "MSG_RECIPIENT", "MSG_DATABASE", "MSG_PROFILE", "MSG_SQL",
		"MSG_FILE", "MSG_FILE_NAME", "MSG_PROGRAM", "MSG_PROGRAM_NAME", "MSG_PROGRAM_TIMEOUT", "MSG_JOB", "MSG_JOB_ID"};
	private String[] errorNames = {"Max. Delay (minutes)", "Exit Code Condition" , "Output Pattern",
		"Disable on Error", "Ignore Errors", "Retry After Error", "Number of Retries", "Retry Interval (seconds)"};
	private String[] errorProperties = {"DELAY", "EXIT_CODE", "OUTPUT_PATTERN", "DISABLE_ON_ERROR", "IGNORE_ERRORS",
		"RETRY_ON_ERROR", "NUMBER_OF_RETRIES", "RETRY_INTERVAL"};
	private String[] unprotectedJobProperties = {
		"ID", "NAME", "STATUS", "DESCRIPTION", "PROTECTION",
		"FOLDER", "FOLDER_NAME", "JOB_TYPE"};
	private HashMap defaultOptions = new HashMap<>();
	private RemoteControlUtil rcUtil;

	/**
	 * Field initializers run before this body, so defaultOptions already exists when
	 * initDefaultOptionsMap is called. business is assigned before RemoteControlUtil is built from
	 * it.
	 */
	public RemoteOperationsImpl(BusinessInternal business) {
		this.business = business;
		rcUtil = new RemoteControlUtil(business);
		initDefaultOptionsMap();
	}

}
