/*
 * Holds every setting of one scheduled job as a string, each field starting from a default and
 * exposed through a get/set pair named after the field, so that the Utils helpers can address
 * properties by name. A page fills the bean with populateJobAttributes from an HTTP request.
 * fillFromTemplate can then substitute template answers into the script or SQL text, and into any
 * field whose whole value equals a question name. generateVariables serialises the bean into
 * NAME=value lines, but first runs checkDependies, which blanks the script fields unless the job
 * type is "S" and the SQL and profile fields unless it is "D". Calling generateVariables therefore
 * changes the bean. The date getters also write today's date into an empty START_DATE or END_DATE
 * on first read.
 */
package com.oblalio.beans;

import com.oblalio.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class JobAttributes {
	
	/**
	 * Target layout for START_DATE and END_DATE in generateVariables; each part is read by its
	 * first letter (m for month, d for day, y for year), so "mm" here means month, not minutes.
	 */
	private String DateFormatStr = "mm/dd/yyyy";
	
	/**
	 * The default "P" matches neither rule in valueDependies, so a bean left at this type loses
	 * SCRIPT_TYPE, SCRIPT, SQL and PROFILE when generateVariables runs.
	 */
	private String JOB_TYPE = "P";
	private String NAME = "";
	private String ID = "";
	private String FOLDER_ID = "";
	private String MSG_SCRIPT_TYPE = "JAL";
	private String MSG_SCRIPT_CODE = "";
	private String SCRIPT_TYPE = "JAL";
	private String HOST = "";
	private String BACKUP_HOST = "";
	private String PROFILE = "";
	private String SCRIPT = "";
	private String SQL = "";
	private String QUEUE = "[default]";
	/**
	 * May hold either a stored code or one of the labels Low, Normal or High; getPRIORITY
	 * translates the labels, and this default "0" is returned as is.
	 */
	private String PRIORITY = "0";
	private String DETACHED = "Y";
	private String ASYNC = "N";
	private String SCHEDULE_TYPE = "D";
	private String CALENDAR = "[default]";
	private String START_IN = "";
	private String COMMAND = "";
	private String WINDOW = "N";
	private String TIMEOUT = "";
	private String EXIT_CODE = "[any]";
	private String SEND_KEYSTROKE = "N";
	private String INIT_TIMEOUT = "";
	private String KEYSTROKE =  "";
	private String RUNAS_USER = "";
	private String RUNAS_PASSWORD = "";
	private String RUNAS_DOMAIN = "";
	private String REBOOT = "N";
	/**
	 * An empty START_DATE or END_DATE is filled lazily with today's date by its getter, not at
	 * construction.
	 */
	private String START_DATE = "";
	/**
	 * Start and end times are taken once, when the bean is constructed, through
	 * Utils.getCurrentTime; a bean read later still carries its creation time.
	 */
	private String START_TIME = Utils.getCurrentTime();
	private String END_DATE = "";
	private String END_TIME = Utils.getCurrentTime();
	private String ALL_DAY_TYPE = "R";
	private String DAY_END_TIME = "23:59:59";
	private String DAY_START_TIME = "00:00:00";
	private String INTERVAL = "";
	private String TIME_LIST = "";
	
	private String SUNDAY = "";
	private String MONDAY = "Y";
	private String TUESDAY = "Y";
	private String WEDNESDAY = "Y";
	private String THURSDAY = "Y";
	private String FRIDAY = "Y";
	private String SATURDAY = "";
	private String SKIP_HOLIDAY = "Y";
	
	private String DAY_NUMBER = "1";
	private String DAY_NAME = "";	
	private String MONTHLY_TYPE = "T";
	private String SLIDE_HOLIDAY = "N";
	private String DAY_LIST = "";
	
	private String FILE = "";
	private String POLLING_INTERVAL = "1";
	private String DELETE_RULE = "";
	
	private String ACCOUNT = "";
	private String MESSAGE = "";
	private String SUBJECT = "";
	private String PASSWORD = "";
	private String SAVE_ATTACHMENT = "";
	private String SIZE_CHECK_INTERVAL = "";
	private String NUMBER_OF_RETRIES = "";
	private String RETRY_ON_ERROR = "N";
	private String RETRY_INTERVAL = "60";
	private String DISABLE_ON_ERROR = "Y";
	private String IGNORE_ERRORS = "N";
	private String SKIP = "N";
	private String DELAY = "10";
	private String LOG = "Y";
	private String DESCRIPTION = "";
	private String MOVE_DIR = "";
	private String RENAME_SUFFIX = "_@T\"mmddyyyy_hhmmss\"";
	
	private String MSG_ACTIONS = "";
	private String MSG_ACCOUNT = "";
	private String MSG_FILE_NAME = "";
	private String MSG_EMAIL = "N";
	private String MSG_PAGE = "N";
	private String MSG_DATABASE = "N";
	private String MSG_FILE = "N";
	private String MSG_SCRIPT = "N";
	private String MSG_TRAP = "N";
	private String MSG_NET = "N";
	private String MSG_PROGRAM = "N";
	private String MSG_JOB = "N";
	private String MSG_START = "N";
	private String MSG_FINISH = "N";
	private String MSG_ERROR = "N";
	private String MSG_LATE = "N";
	private String MSG_NOTFOUND = "N";
	private String MSG_SQL = "";
	private String MSG_PROFILE = "";
	private String MSG_PAGER = "";
	private String MSG_PASSWORD = "";
	private String MSG_NET_RECIPIENT = "";
	private String MSG_PROGRAM_NAME = "";
	private String MSG_PROGRAM_TIMEOUT = "";
	private String MSG_RECIPIENT = "";
	private String MSG_JOB_ID = "";
	
	private String ARCHIVE_OUTPUT = "Y";
	private String AUTH_REQUIRED = "N";
	private String OUTPUT_PATTERN = "";
	private String MULTI_INSTANCE_CONTROL = "R";
	
	/**
	 * One dependency rule: when the parent property's value does not match property, every
	 * property named in childs is cleared; property may also be "" or "_ANY_", which
	 * checkDependies treats specially.
	 */
	private class dependies{
		String parent;
		String property;
		String[] childs;
		public dependies(String parent, String property, String[] childs){
			this.parent = parent;
			this.property = property;
			this.childs = childs;
		}
	}
	
	/**
	 * Names must match the accessor suffixes exactly, because checkDependies and clearValues reach
	 * the fields by name through reflection. With JOB_TYPE "S" only the second rule fires, so SQL
	 * and PROFILE are blanked and SCRIPT is kept.
	 */
	private dependies[] valueDependies = new dependies[] { new dependies("JOB_TYPE", "S", new String[] { "SCRIPT_TYPE", "SCRIPT" }), new dependies("JOB_TYPE", "D", new String[] { "SQL", "PROFILE" } ) };	// on which attribute depends any or several others
	
	/**
	 * The leading underscore keeps these accessors out of generateVariables, which emits only
	 * methods whose names start with "get", so the format itself is never written as a variable.
	 */
	public String _getDateFormatStr() {
		return DateFormatStr;
	}

	public void _setDateFormatStr(String DateFormatStr) {
		this.DateFormatStr = DateFormatStr;
	}

	public String getMSG_JOB_ID() {
		return MSG_JOB_ID;
	}
	public void setMSG_JOB_ID(String MSG_JOB_ID) {
		this.MSG_JOB_ID = MSG_JOB_ID;
	}
	public String getMSG_PROFILE() {
		return MSG_PROFILE;
	}
	public void setMSG_PROFILE(String MSG_PROFILE) {
		this.MSG_PROFILE = MSG_PROFILE;
	}
	public String getMSG_PAGER() {
		return MSG_PAGER;
	}
	public void setMSG_PAGER(String MSG_PAGER) {
		this.MSG_PAGER = MSG_PAGER;
	}
	public String getMSG_PASSWORD() {
		return MSG_PASSWORD;
	}
	public void setMSG_PASSWORD(String MSG_PASSWORD) {
		this.MSG_PASSWORD = MSG_PASSWORD;
	}
	public String getMSG_NET_RECIPIENT() {
		return MSG_NET_RECIPIENT;
	}
	public void setMSG_NET_RECIPIENT(String MSG_NET_RECIPIENT) {
		this.MSG_NET_RECIPIENT = MSG_NET_RECIPIENT;
	}
	public String getMSG_PROGRAM_NAME() {
		return MSG_PROGRAM_NAME;
	}
	public void setMSG_PROGRAM_NAME(String MSG_PROGRAM_NAME) {
		this.MSG_PROGRAM_NAME = MSG_PROGRAM_NAME;
	}
	public String getMSG_PROGRAM_TIMEOUT() {
		return MSG_PROGRAM_TIMEOUT;
	}
	public void setMSG_PROGRAM_TIMEOUT(String MSG_PROGRAM_TIMEOUT) {
		this.MSG_PROGRAM_TIMEOUT = MSG_PROGRAM_TIMEOUT;
	}
	public String getMSG_RECIPIENT() {
		return MSG_RECIPIENT;
	}
	public void setMSG_RECIPIENT(String MSG_RECIPIENT) {
		this.MSG_RECIPIENT = MSG_RECIPIENT;
	}
	public String getMSG_NET() {
		return MSG_NET;
	}
	public void setMSG_NET(String MSG_NET) {
		this.MSG_NET = MSG_NET;
	}
	public String getMSG_ACCOUNT() {
		return MSG_ACCOUNT;
	}
	public void setMSG_ACCOUNT(String MSG_ACCOUNT) {
		this.MSG_ACCOUNT = MSG_ACCOUNT;
	}
	public String getMSG_FILE_NAME() {
		return MSG_FILE_NAME;
	}
	public void setMSG_FILE_NAME(String MSG_FILE_NAME) {
		this.MSG_FILE_NAME = MSG_FILE_NAME;
	}
	public String getMSG_EMAIL() {
		return MSG_EMAIL;
	}
	public void setMSG_EMAIL(String MSG_EMAIL) {
		this.MSG_EMAIL = MSG_EMAIL;
	}
	public String getMSG_PAGE() {
		return MSG_PAGE;
	}
	public void setMSG_PAGE(String MSG_PAGE) {
		this.MSG_PAGE = MSG_PAGE;
	}
	public String getMSG_DATABASE() {
		return MSG_DATABASE;
	}
	public void setMSG_DATABASE(String MSG_DATABASE) {
		this.MSG_DATABASE = MSG_DATABASE;
	}
	public String getMSG_FILE() {
		return MSG_FILE;
	}
	public void setMSG_FILE(String MSG_FILE) {
		this.MSG_FILE = MSG_FILE;
	}
	public String getMSG_SCRIPT() {
		return MSG_SCRIPT;
	}
	public void setMSG_SCRIPT(String MSG_SCRIPT) {
		this.MSG_SCRIPT = MSG_SCRIPT;
	}
	public String getMSG_TRAP() {
		return MSG_TRAP;
	}
	public void setMSG_TRAP(String MSG_TRAP) {
		this.MSG_TRAP = MSG_TRAP;
	}
	public String getMSG_SQL() {
		return MSG_SQL;
	}
	public void setMSG_SQL(String MSG_SQL) {
		this.MSG_SQL = MSG_SQL;
	}
	public String getMSG_PROGRAM() {
		return MSG_PROGRAM;
	}
	public void setMSG_PROGRAM(String MSG_PROGRAM) {
		this.MSG_PROGRAM = MSG_PROGRAM;
	}
	public String getMSG_JOB() {
		return MSG_JOB;
	}
	public void setMSG_JOB(String MSG_JOB) {
		this.MSG_JOB = MSG_JOB;
	}
	public String getMSG_START() {
		return MSG_START;
	}
	public void setMSG_START(String MSG_START) {
		this.MSG_START = MSG_START;
	}
	public String getMSG_FINISH() {
		return MSG_FINISH;
	}
	public void setMSG_FINISH(String MSG_FINISH) {
		this.MSG_FINISH = MSG_FINISH;
	}
	public String getMSG_ERROR() {
		return MSG_ERROR;
	}
	public void setMSG_ERROR(String MSG_ERROR) {
		this.MSG_ERROR = MSG_ERROR;
	}
	public String getMSG_LATE() {
		return MSG_LATE;
	}
	public void setMSG_LATE(String MSG_LATE) {
		this.MSG_LATE = MSG_LATE;
	}
	public String getMSG_NOTFOUND() {
		return MSG_NOTFOUND;
	}
	public void setMSG_NOTFOUND(String MSG_NOTFOUND) {
		this.MSG_NOTFOUND = MSG_NOTFOUND;
	}
	public String getMSG_ACTIONS() {
		return MSG_ACTIONS;
	}
	public void setMSG_ACTIONS(String MSG_ACTION) {
		this.MSG_ACTIONS = MSG_ACTION;
	}
	public String getFOLDER_ID() {
		return FOLDER_ID;
	}
	public void setFOLDER_ID(String FOLDER_ID) {
		this.FOLDER_ID = FOLDER_ID;
	}
	public String getIGNORE_ERRORS() {
		return IGNORE_ERRORS;
	}
	public void setIGNORE_ERRORS(String IGNORE_ERRORS) {
		this.IGNORE_ERRORS = IGNORE_ERRORS;
	}
	public String getSKIP() {
		return SKIP;
	}
	public void setSKIP(String SKIP) {
		this.SKIP = SKIP;
	}
	public String getDELAY() {
		return DELAY;
	}
	public void setDELAY(String DELAY) {
		this.DELAY = DELAY;
	}
	public String getLOG() {
		return LOG;
	}
	public void setLOG(String LOG) {
		this.LOG = LOG;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String DESCRIPTION) {
		this.DESCRIPTION = DESCRIPTION;
	}
	public String getMOVE_DIR() {
		return MOVE_DIR;
	}
	public void setMOVE_DIR(String MOVE_DIR) {
		this.MOVE_DIR = MOVE_DIR;
	}
	public String getRENAME_SUFFIX() {
		return RENAME_SUFFIX;
	}
	public void setRENAME_SUFFIX(String RENAME_SUFFIX) {
		this.RENAME_SUFFIX = RENAME_SUFFIX;
	}

	public String getNUMBER_OF_RETRIES() {
		return NUMBER_OF_RETRIES;
	}
	public void setNUMBER_OF_RETRIES(String NUMBER_OF_RETRIES) {
		this.NUMBER_OF_RETRIES = NUMBER_OF_RETRIES;
	}
	public String getRETRY_ON_ERROR() {
		return RETRY_ON_ERROR;
	}
	public void setRETRY_ON_ERROR(String RETRY_ON_ERROR) {
		this.RETRY_ON_ERROR = RETRY_ON_ERROR;
	}
	public String getRETRY_INTERVAL() {
		return RETRY_INTERVAL;
	}
	public void setRETRY_INTERVAL(String RETRY_INTERVAL) {
		this.RETRY_INTERVAL = RETRY_INTERVAL;
	}
	public String getDISABLE_ON_ERROR() {
		return DISABLE_ON_ERROR;
	}
	public void setDISABLE_ON_ERROR(String DISABLE_ON_ERROR) {
		this.DISABLE_ON_ERROR = DISABLE_ON_ERROR;
	}
	public String getSIZE_CHECK_INTERVAL() {
		return SIZE_CHECK_INTERVAL;
	}
	public void setSIZE_CHECK_INTERVAL(String SIZE_CHECK_INTERVAL) {
		this.SIZE_CHECK_INTERVAL = SIZE_CHECK_INTERVAL;
	}
	public String getSAVE_ATTACHMENT() {
		return SAVE_ATTACHMENT;
	}
	public void setSAVE_ATTACHMENT(String SAVE_ATTACHMENT) {
		this.SAVE_ATTACHMENT = SAVE_ATTACHMENT;
	}
	public String getACCOUNT() {
		return ACCOUNT;
	}
	public void setACCOUNT(String ACCOUNT) {
		this.ACCOUNT = ACCOUNT;
	}
	public String getMESSAGE() {
		return MESSAGE;
	}
	public void setMESSAGE(String MESSAGE) {
		this.MESSAGE = MESSAGE;
	}
	public String getSUBJECT() {
		return SUBJECT;
	}
	public void setSUBJECT(String SUBJECT) {
		this.SUBJECT = SUBJECT;
	}
	public String getPASSWORD() {
		return PASSWORD;
	}
	public void setPASSWORD(String PASSWORD) {
		this.PASSWORD = PASSWORD;
	}
	public String getFILE() {
		return FILE;
	}
	public void setFILE(String FILE) {
		this.FILE = FILE;
	}
	public String getPOLLING_INTERVAL() {
		return POLLING_INTERVAL;
	}
	public void setPOLLING_INTERVAL(String POLLING_INTERVAL) {
		this.POLLING_INTERVAL = POLLING_INTERVAL;
	}
	public String getDELETE_RULE() {
		return DELETE_RULE;
	}
	public void setDELETE_RULE(String DELETE_RULE) {
		this.DELETE_RULE = DELETE_RULE;
	}
	public String getDAY_NUMBER() {
		return DAY_NUMBER;
	}
	public void setDAY_NUMBER(String DAY_NUMBER) {
		this.DAY_NUMBER = DAY_NUMBER;
	}
	public String getDAY_NAME() {
		return DAY_NAME;
	}
	public void setDAY_NAME(String DAY_NAME) {
		this.DAY_NAME = DAY_NAME;
	}
	public String getMONTHLY_TYPE() {
		return MONTHLY_TYPE;
	}
	public void setMONTHLY_TYPE(String MONTHLY_TYPE) {
		this.MONTHLY_TYPE = MONTHLY_TYPE;
	}
	public String getSLIDE_HOLIDAY() {
		return SLIDE_HOLIDAY;
	}
	public void setSLIDE_HOLIDAY(String SLIDE_HOLIDAY) {
		this.SLIDE_HOLIDAY = SLIDE_HOLIDAY;
	}
	public String getDAY_LIST() {
		return DAY_LIST;
	}
	public void setDAY_LIST(String DAY_LIST) {
		this.DAY_LIST = DAY_LIST;
	}
	public String getSUNDAY() {
		return SUNDAY;
	}
	public void setSUNDAY(String SUNDAY) {
		this.SUNDAY = SUNDAY;
	}
	public String getMONDAY() {
		return MONDAY;
	}
	public void setMONDAY(String MONDAY) {
		this.MONDAY = MONDAY;
	}
	public String getTUESDAY() {
		return TUESDAY;
	}
	public void setTUESDAY(String TUESDAY) {
		this.TUESDAY = TUESDAY;
	}
	public String getWEDNESDAY() {
		return WEDNESDAY;
	}
	public void setWEDNESDAY(String WEDNESDAY) {
		this.WEDNESDAY = WEDNESDAY;
	}
	public String getTHURSDAY() {
		return THURSDAY;
	}
	public void setTHURSDAY(String THURSDAY) {
		this.THURSDAY = THURSDAY;
	}
	public String getFRIDAY() {
		return FRIDAY;
	}
	public void setFRIDAY(String FRIDAY) {
		this.FRIDAY = FRIDAY;
	}
	public String getSATURDAY() {
		return SATURDAY;
	}
	public void setSATURDAY(String SATURDAY) {
		this.SATURDAY = SATURDAY;
	}
	public String getSKIP_HOLIDAY() {
		return SKIP_HOLIDAY;
	}
	public void setSKIP_HOLIDAY(String SKIP_HOLIDAY) {
		this.SKIP_HOLIDAY = SKIP_HOLIDAY;
	}
	public String getTIME_LIST() {
		return TIME_LIST;
	}
	public void setTIME_LIST(String TIME_LIST) {
		this.TIME_LIST = TIME_LIST;
	}
	public String getINTERVAL() {
		return INTERVAL;
	}
	public void setINTERVAL(String INTERVAL) {
		this.INTERVAL = INTERVAL;
	}
	/**
	 * Uses the Date accessors where getMonth is zero-based, hence +1, and getYear counts from
	 * 1900. Month and day are padded to two digits, e.g. month index 2 gives "3" then "03", and
	 * day 5 gives "05". The result is stored in the field, so later calls return the same date and
	 * generateVariables sees it too.
	 */
	public String getSTART_DATE() {
		if("".equals(START_DATE)){
			Date date = new Date();
			Integer Month = new Integer(date.getMonth()+1);
			String MonthStr = Month.toString();
			if(MonthStr.length()<2){
				MonthStr = "0" + MonthStr;
			}
			Integer Day = new Integer(date.getDate());
			String DayStr = Day.toString();
			if(DayStr.length()<2){
				DayStr = "0" + DayStr;
			}			
			int Year = date.getYear() + 1900;
			// Builds mm/dd/yyyy, the only layout convert_mmddyyyyDatestr2Datestr can reformat.
			START_DATE = MonthStr + "/" + DayStr + "/" + Year;
		}
		return START_DATE;
	}
	public void setSTART_DATE(String START_DATE) {
		this.START_DATE = START_DATE;
	}
	public String getSTART_TIME() {
		return START_TIME;
	}
	public void setSTART_TIME(String START_TIME) {
		this.START_TIME = START_TIME;
	}
	/**
	 * Same lazy fill as getSTART_DATE; an end date that was never set becomes the date on which it
	 * is first read.
	 */
	public String getEND_DATE() {
		if("".equals(END_DATE)){
			Date date = new Date();
			Integer Month = new Integer(date.getMonth()+1);
			String MonthStr = Month.toString();
			if(MonthStr.length()<2){
				MonthStr = "0" + MonthStr;
			}
			Integer Day = new Integer(date.getDate());
			String DayStr = Day.toString();
			if(DayStr.length()<2){
				DayStr = "0" + DayStr;
			}			
			int Year = date.getYear() + 1900;
			END_DATE = MonthStr + "/" + DayStr + "/" + Year;
		}
		return END_DATE;
	}
	public void setEND_DATE(String END_DATE) {
		this.END_DATE = END_DATE;
	}
	public String getEND_TIME() {
		return END_TIME;
	}
	public void setEND_TIME(String END_TIME) {
		this.END_TIME = END_TIME;
	}
	public String getALL_DAY_TYPE() {
		return ALL_DAY_TYPE;
	}
	public void setALL_DAY_TYPE(String ALL_DAY_TYPE) {
		this.ALL_DAY_TYPE = ALL_DAY_TYPE;
	}
	public String getDAY_END_TIME() {
		return DAY_END_TIME;
	}
	public void setDAY_END_TIME(String DAY_END_TIME) {
		this.DAY_END_TIME = DAY_END_TIME;
	}
	public String getDAY_START_TIME() {
		return DAY_START_TIME;
	}
	public void setDAY_START_TIME(String DAY_START_TIME) {
		this.DAY_START_TIME = DAY_START_TIME;
	}
	public String getREBOOT() {
		return REBOOT;
	}
	public void setREBOOT(String REBOOT) {
		this.REBOOT = REBOOT;
	}
	public String getRUNAS_USER() {
		return RUNAS_USER;
	}
	public void setRUNAS_USER(String RUNAS_USER) {
		this.RUNAS_USER = RUNAS_USER;
	}
	public String getRUNAS_PASSWORD() {
		return RUNAS_PASSWORD;
	}
	public void setRUNAS_PASSWORD(String RUNAS_PASSWORD) {
		this.RUNAS_PASSWORD = RUNAS_PASSWORD;
	}
	public String getRUNAS_DOMAIN() {
		return RUNAS_DOMAIN;
	}
	public void setRUNAS_DOMAIN(String RUNAS_DOMAIN) {
		this.RUNAS_DOMAIN = RUNAS_DOMAIN;
	}
	public String getKEYSTROKE() {
		return KEYSTROKE;
	}
	public void setKEYSTROKE(String KEYSTROKE) {
		this.KEYSTROKE = KEYSTROKE;
	}
	public String getINIT_TIMEOUT() {
		return INIT_TIMEOUT;
	}
	public void setINIT_TIMEOUT(String INIT_TIMEOUT) {
		this.INIT_TIMEOUT = INIT_TIMEOUT;
	}
	public String getSEND_KEYSTROKE() {
		return SEND_KEYSTROKE;
	}
	public void setSEND_KEYSTROKE(String SEND_KEYSTROKE) {
		this.SEND_KEYSTROKE = SEND_KEYSTROKE;
	}
	public String getEXIT_CODE() {
		return EXIT_CODE;
	}
	public void setEXIT_CODE(String EXIT_CODE) {
		this.EXIT_CODE = EXIT_CODE;
	}
	public String getTIMEOUT() {
		return TIMEOUT;
	}
	public void setTIMEOUT(String TIMEOUT) {
		this.TIMEOUT = TIMEOUT;
	}
	public String getWINDOW() {
		return WINDOW;
	}
	public void setWINDOW(String WINDOW) {
		this.WINDOW = WINDOW;
	}
	public String getSTART_IN() {
		return START_IN;
	}
	public void setSTART_IN(String START_IN) {
		this.START_IN = START_IN;
	}
	public String getCOMMAND() {
		return COMMAND;
	}
	public void setCOMMAND(String COMMAND) {
		this.COMMAND = COMMAND;
	}
	public String getSCHEDULE_TYPE() {
		return SCHEDULE_TYPE;
	}
	public void setSCHEDULE_TYPE(String SCHEDULE_TYPE) {
		this.SCHEDULE_TYPE = SCHEDULE_TYPE;
	}
	public String getQUEUE() {
		return QUEUE;
	}
	public void setQUEUE(String QUEUE) {
		this.QUEUE = QUEUE;
	}
	public String getCALENDAR() {
		return CALENDAR;
	}
	public void setCALENDAR(String CALENDAR) {
		this.CALENDAR = CALENDAR;
	}
	/**
	 * Maps form labels to codes: "Low" gives "N", "Normal" gives "0" and "High" gives "1". Any
	 * other value, including a code already stored, is returned unchanged, and the field itself is
	 * not rewritten.
	 */
	public String getPRIORITY() {
		if("Low".equals(PRIORITY))
			return "N";
		else if("Normal".equals(PRIORITY))
			return "0";
		else if("High".equals(PRIORITY))
			return "1";
		return PRIORITY;
	}
	public void setPRIORITY(String PRIORITY) {
		this.PRIORITY = PRIORITY;
	}
	public String getDETACHED() {
		return DETACHED;
	}
	public void setDETACHED(String DETACHED) {
		this.DETACHED = DETACHED;
	}
	public String getASYNC() {
		return ASYNC;
	}
	public void setASYNC(String ASYNC) {
		this.ASYNC = ASYNC;
	}
	public String getPROFILE() {
		return PROFILE;
	}
	/**
	 * Removes driver name (<driver>/<profile>) from profile ID
	 */
	public void setPROFILE(String PROFILE) {
		// indexOf must be greater than 0, so a slash at position 0 is kept. "drv/prof" becomes
		// "prof", and "a/b/c" becomes "b" because only split element 1 is taken. A null argument
		// throws NullPointerException here.
		if(PROFILE.indexOf("/")>0){
			String[] driver_profile = PROFILE.split("/");
			PROFILE = driver_profile[1];
		}
		this.PROFILE = PROFILE;
	}
	public String getSCRIPT_TYPE() {
		return SCRIPT_TYPE;
	}
	public void setSCRIPT_TYPE(String SCRIPT_TYPE) {
		this.SCRIPT_TYPE = SCRIPT_TYPE;
	}
	public String getID() {
		return ID;
	}
	public void setID(String id) {
        ID = id;
    }
	public String getHOST() {
		return HOST;
	}
	public void setHOST(String HOST) {
		this.HOST = HOST;
	}
	public String getBACKUP_HOST() {
		return BACKUP_HOST;
	}
	public void setBACKUP_HOST(String BACKUP_HOST) {
		this.BACKUP_HOST = BACKUP_HOST;
	}
	public String getSCRIPT() {
		return SCRIPT;
	}
	public void setSCRIPT(String SCRIPT) {
		this.SCRIPT = SCRIPT;
	}
	public String getSQL() {
		return SQL;
	}	
	public void setSQL(String SQL) {
		this.SQL = SQL;
	}
	public String getMSG_SCRIPT_TYPE() {
		return MSG_SCRIPT_TYPE;
	}
	public void setMSG_SCRIPT_TYPE(String MSG_SCRIPT_TYPE) {
		this.MSG_SCRIPT_TYPE = MSG_SCRIPT_TYPE;
	}
	public String getMSG_SCRIPT_CODE() {
		return MSG_SCRIPT_CODE;
	}
	public void setMSG_SCRIPT_CODE(String MSG_SCRIPT_CODE) {
		this.MSG_SCRIPT_CODE = MSG_SCRIPT_CODE;
	}
	/**
	 * Returns "checked" when type equals the current JOB_TYPE and "" otherwise, matching the HTML
	 * checked attribute; type must be non-null.
	 */
	public String drawCheckedJobType(String type) {
		return type.equals(JOB_TYPE)?"checked":"";
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String name) {
		NAME = name;
	}
	public String getJOB_TYPE() {
		return JOB_TYPE;
	}

	public void setJOB_TYPE(String JOB_TYPE) {
		this.JOB_TYPE = JOB_TYPE;
	}

	public String getARCHIVE_OUTPUT() {
		return ARCHIVE_OUTPUT;
	}

	public void setARCHIVE_OUTPUT(String ARCHIVE_OUTPUT) {
		this.ARCHIVE_OUTPUT = ARCHIVE_OUTPUT;
	}

	public String getAUTH_REQUIRED() {
		return AUTH_REQUIRED;
	}
	
	/**
	 * Clearing happens only at the moment "N" is set; run-as values assigned after this call are
	 * kept, so the order in which setters run matters.
	 */
	public void setAUTH_REQUIRED(String AUTH_REQUIRED) {
		if("N".equals(AUTH_REQUIRED)){
			setRUNAS_USER("");
			setRUNAS_DOMAIN("");
			setRUNAS_PASSWORD("");
		}
		this.AUTH_REQUIRED = AUTH_REQUIRED;
	}
	
	public String getOUTPUT_PATTERN() {
		return OUTPUT_PATTERN;
	}

	public void setOUTPUT_PATTERN(String OUTPUT_PATTERN) {
		this.OUTPUT_PATTERN = OUTPUT_PATTERN;
	}

	public String getMULTI_INSTANCE_CONTROL() {
		return MULTI_INSTANCE_CONTROL;
	}
	
	public void setMULTI_INSTANCE_CONTROL(String MULTI_INSTANCE_CONTROL) {
		this.MULTI_INSTANCE_CONTROL = MULTI_INSTANCE_CONTROL;
	}
	
	/**
	 * Field initializers have already run, so any property that the request list does not set
	 * keeps its default value.
	 */
	public void populateJobAttributes(HttpServletRequest request){
		List params = Utils.populateRequestParams(request);
		try {
			// Reflection failures are rethrown unchecked, so the caller learns that population
			// failed.
			Utils.invokeSetters(this, params);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Checks values dependencies and clears dependent values
	 */
	private void checkDependies(){
		// Rules run in array order, and a later rule sees fields blanked by an earlier one.
		for(int i=0;i<valueDependies.length;i++){
			try {
				String attribute = Utils.invokeGetter(this, valueDependies[i].parent);
				// && binds tighter than ||, so this reads as (value differs from property, and
				// property is neither "" nor "_ANY_") or (value is empty and property is "_ANY_").
				// For the rule ("JOB_TYPE","S"), JOB_TYPE "D" satisfies the first branch and
				// clears SCRIPT_TYPE and SCRIPT.
				if (!attribute.equals(valueDependies[i].property) && !"".equals(valueDependies[i].property) && !"_ANY_".equals(valueDependies[i].property) || "".equals(attribute) && "_ANY_".equals(valueDependies[i].property) ){
					clearValues(valueDependies[i].childs);
				}
				
			} catch (InvocationTargetException e) {
				// A failing rule is printed and skipped, so the remaining rules still run.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Blanks each named property through its own setter, so setter side effects apply; for example
	 * setPROFILE receives "" and stores it unchanged because it has no slash. A failure is printed
	 * for that name and the loop moves on.
	 */
	public void clearValues(String[] values){
		for(int i=0;i<values.length;i++){
			try {
				Utils.invokeSetter(this, values[i], "");
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Changes date string "mm/dd/yyyy" to provided format
	 * @param DateStr
	 * @param FormatStr - ie dd.mm.yy
	 */
	private String convert_mmddyyyyDatestr2Datestr(String DateStr,String FormatStr){
		// Input must have exactly three slash-separated parts in month, day, year order; any other
		// input is returned untouched.
		String[] DatePartsArray = DateStr.split("/");
		if(DatePartsArray.length != 3)
			return DateStr;
		
		String Month = DatePartsArray[0];
		String Day = DatePartsArray[1];
		String Year = DatePartsArray[2];
		
		// Lowercasing and trimming let " DD.MM.YYYY" behave the same as "dd.mm.yyyy".
		FormatStr = FormatStr.toLowerCase();
		FormatStr = FormatStr.trim();
		
		// Dividers are tried in this order, and the first one that splits the format into exactly
		// three items wins. The dot is escaped because String.split takes a regular expression,
		// and it is turned back into a literal dot before output.
		String[] DividerArray = new String[]{"/","-","\\.",":"};
		String[] FormatItemsArray = new String[]{};
		
		int i;
		for(i=0;i<DividerArray.length;i++){
			FormatItemsArray = FormatStr.split(DividerArray[i]);
			if(FormatItemsArray.length==3)
				break;
		}
		
		// If no divider yields three items, e.g. "ddmmyyyy", the date keeps its original form.
		if(FormatItemsArray.length!=3)
			return DateStr;
		
		String Divider = DividerArray[i];
		if(Divider.equals("\\."))
			Divider=".";
		
		String Ret = "";
		// Only the first letter of each item is read, so "yy" and "yyyy" both output the full year
		// part. For example, parts "a/b/c" with format "dd.mm.yy" give "b.a.c". Each part is
		// followed by the divider, and items starting with any other letter add nothing.
		for(i=0;i<FormatItemsArray.length;i++){
			char FormatItem = FormatItemsArray[i].charAt(0);
			switch(FormatItem){
				case 'm':{Ret+=Month+Divider;break;}
				case 'd':{Ret+=Day+Divider;break;}
				case 'y':{Ret+=Year+Divider;break;}			
				default:{break;}
			}
		}
		
		// Drops the divider appended after the last item.
		Ret = Ret.substring(0,Ret.length()-1);
		
		return Ret;
	}
	
	/**
	 * Returns parameter list of this object. Parameter type - string.
	 * 
	 * @return ParameterName=ParameterValue\r\n list
	 */
	public String generateVariables(){
		// getDeclaredMethods returns methods in no particular order, so the order of lines in the
		// output is not fixed.
		Method[] getters = this.getClass().getDeclaredMethods();
		// Runs before any getter is read, so blanked dependent fields show up as empty values; the
		// blanking stays in the bean afterwards.
		checkDependies();
		String ret = "";
		for(int i=0;i<getters.length;i++){
			Method getter = getters[i];
			// Matches only methods whose name starts with "get". The name is then cut after its
			// first three characters.
			if(getter.getName().startsWith("get")){
				// e.g. getJOB_TYPE gives the key JOB_TYPE, the same name the fields and setters
				// use.
				String name = getter.getName().substring(3);
				// A getter that throws is left out of the output silently, since the catch blocks
				// are empty.
				try {
					// These five properties are never emitted, whatever their values.
					if(!name.equals("SQL") && !name.equals("MSG_SQL") && !name.equals("DESCRIPTION") && !name.equals("SCRIPT") && !name.equals("MSG_SCRIPT_CODE")){
						String value = (String) getter.invoke(this);
						// Reading these getters may first store today's date; the value is then
						// converted from mm/dd/yyyy to DateFormatStr.
						if(name.equals("START_DATE") || name.equals("END_DATE"))
							value = convert_mmddyyyyDatestr2Datestr(value,DateFormatStr);
						// Each entry is NAME=value followed by CR LF. Values are written as they
						// are, so a value containing a line break or "=" appears in the output
						// unchanged.
						ret+=name+"="+value+"\r\n";
					}
				} catch (IllegalAccessException ex) {
				}catch (IllegalArgumentException evx) {
				}catch (InvocationTargetException evx) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Replaces questions from List with values from same list. It also populates all atributes having same names as questions
	 * 
	 * @param questions - list of TemplateQuestion objects
	 */
	public void fillFromTemplate(List questions){
		// The declared methods are fetched once and scanned again for every question.
		Method[] getters = this.getClass().getDeclaredMethods();
		for(Iterator it=questions.iterator();it.hasNext();){
			// Each element must be a TemplateQuestion; any other element makes the cast throw
			// ClassCastException.
			TemplateQuestion tq = (TemplateQuestion) it.next();
			
			// Only the body that matches the current job type is edited: SCRIPT for "S" and SQL
			// for "D". replaceAll treats the question name as a regular expression, and the value
			// passes through Utils.quoteForRerExp before it is used as the replacement.
			if("S".equals(getJOB_TYPE()))
				setSCRIPT(getSCRIPT().replaceAll(tq.getName(),Utils.quoteForRerExp(tq.getValue())));
			if("D".equals(getJOB_TYPE()))
				setSQL(getSQL().replaceAll(tq.getName(),Utils.quoteForRerExp(tq.getValue())));
			
			for(int i=0;i<getters.length;i++){
				Method getter = getters[i];
				// A method is read whenever its name contains "get" anywhere, not only as a
				// prefix.
				if(getter.getName().indexOf("get")!=-1){
					try {
						String value = (String) getter.invoke(this);
						// A property is replaced only when its whole value equals the question
						// name; partial matches are left alone. Because questions run in list
						// order, a value set from one question can match the name of a later
						// question.
						if(value.equals(tq.getName())){
							// substring(3) drops the first three characters of the getter name to
							// give the property name passed to the setter.
							Utils.invokeSetter(this, getter.getName().substring(3), tq.getValue());
						}
					} catch (IllegalAccessException ex) {
					}catch (IllegalArgumentException evx) {
					}catch (InvocationTargetException evx) {
					}
				}
			}
		}
	}
}
