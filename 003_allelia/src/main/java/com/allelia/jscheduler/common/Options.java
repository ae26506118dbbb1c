/*
 * Holds application-wide settings as one mutable bean covering message display and exit behaviour,
 * mail delivery, log handling, status reports, synchronisation, agent and remote-control ports,
 * font, autosave and external logging targets. Each setting is a private field with a getter and a
 * setter that stores the value without any validation, so range checking is up to callers.
 * Starting values come first from the field initialisers and then from the constructor, which
 * fills in the logging and auth fields that have no initialiser. Int-coded settings pair with
 * public label arrays whose positions match the int constants. A static list of property names,
 * shared by every instance, is returned by getPropertyNames.
 */
package com.allelia.jscheduler.common;

import com.allelia.jscheduler.business.agent.remote.RemoteAgent;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;

public class Options implements BusinessObject {
    /**
     * Identity of this options record; it stays null until setId is called, because neither an
     * initialiser nor the constructor sets it.
     */
    private JID id;

    /**
     * Static and non-final, so all instances share one array and setPropertyNames replaces it for
     * every instance at once. The dotted entries font.name, font.style and font.size name members
     * reached through the font field rather than fields of this class.
     */
    private static String[] propertyNames = {
            "maximumMessageBoxDisplayTime", "askConfirmationOnExit",
            "automaticallySaveChangesOnExit", "resetJobQueuesOnStartup",
            "messageEncoding", "messageContentType", "emailServer",
            "smtpSenderAddress", "loadLogOnStartUp",
            "maximumNumberOfLogEntries", "clearLogOnStartup",
            "generateStatusReport", "reportDirectory", "distributedServerMode",
            "synchronizationInterval", "numberOfFailedSynchronizations", "port",
            "location", "options", "font.name", "font.style", "font.size",
            "automaticallySaveScriptRecoveryFile", "autosaveInterval",
            "substituteSpecialASCIICharacters", "escapeCharacter",
            "showTipOfTheDayOnStartup", "showJobSaveReminder",
            "firstStartDate", "enableRemoteControl", "remotePort",
            "enableStatistic", "traceEnabled", "authMethod", "runJobsDetached",
            "logToDatabase", "logDatabaseProfile", "logToSyslog",
            "logSyslogServer", "logSyslogPort", "logSyslogFacility",
            "logToWindowsEventlog", "logWindowsServer" };

    private int maximumMessageBoxDisplayTime = 0;

    private boolean askConfirmationOnExit = true;

    private boolean automaticallySaveChangesOnExit = true;

    private boolean resetJobQueuesOnStartup = true;

    /**
     * Stored as an int code whose value is a position in MESSAGE_ENCODING: the default MIME_NONE
     * is 0, labelled "MIME: None", and MIME_BASE64 (2) lines up with "MIME: Base64".
     */
    private int messageEncoding = MIME_NONE;

    /**
     * Int code aligned with MESSAGE_CONTENT_TYPE positions; TEXT_PLAIN is 0, so the default pairs
     * with "text/plain", and TEXT_HTML (1) pairs with "text/html".
     */
    private int messageContentType = TEXT_PLAIN;

    private String emailServer = "";

    /**
     * Holds the label string itself rather than an index, and the initialiser picks element 0,
     * "POP3". This works at instance creation because the static array is already set up when the
     * class initialises, before any instance initialiser runs.
     */
    private String emailProtocol = MESSAGE_EMAIL_PROTOCOL[0];

    private String smtpSenderAddress = "";

    private boolean loadLogOnStartUp = true;

    private int maximumNumberOfLogEntries = 3000;

    private boolean clearLogOnStartup = false;

    private boolean generateStatusReport = false;

    private String reportDirectory = "";

    private boolean distributedServerMode = false;

    /**
     * Synchronisation defaults are an interval of 180 and a failure count of 2, both plain ints
     * that the setters store without bounds.
     */
    private int synchronizationInterval = 180;

    private int numberOfFailedSynchronizations = 2;

    /**
     * Defaults to a constant taken from RemoteAgent; this value is kept separate from remotePort,
     * which defaults to a RemoteControl constant.
     */
    private int port = RemoteAgent.DEFAULT_AGENT_PORT;

    private String location = "";

    private String options = "";

    /**
     * Each instance gets its own new Font, so two Options objects never share the default font
     * object.
     */
    private Font font = new Font();

    private boolean automaticallySaveScriptRecoveryFile = true;

    private int autosaveInterval = 10;

    private boolean substituteSpecialASCIICharacters = true;

    private char escapeCharacter = '\\';

    private boolean showTipOfTheDayOnStartup = true;

    private boolean showJobSaveReminder = true;

    /**
     * Stays 0 until a caller sets it; it is kept as a raw long with no conversion to or from Date
     * in this class.
     */
    private long firstStartDate = 0;

    private int remotePort = RemoteControl.DEFAULT_REMOTE_CONTROL_PORT;

    private boolean enableRemoteControl = false;

    /**
     * The fields from here down to logWindowsServer have no initialiser and get their starting
     * values in the constructor. The one exception is runJobsDetached, which keeps the language
     * default of false.
     */
    private boolean enableStatistic;

    private boolean traceEnabled;

    private String authMethod;

    private boolean runJobsDetached;

    private boolean logToDatabase;

    private JID logDatabaseProfile;

    private boolean logToSyslog;

    private String logSyslogServer;

    private int logSyslogPort;

    private String logSyslogFacility;

    private boolean logToWindowsEventlog;

    private String logWindowsServer;

    /**
     * Labels for authMethod; the constructor's default "PAM" equals element 0.
     */
    public static final String[] AUTH_METHOD = { "PAM", "FTP" };

    public static final String[] MESSAGE_ENCODING = { "MIME: None",
            "MIME: Quoted-Printable", "MIME: Base64", "Uuencode" };

    public static final int MIME_NONE = 0;

    public static final int MIME_QUOTED_PRINTABLE = 1;

    public static final int MIME_BASE64 = 2;

    public static final int UUENCODE = 3;

    public static final String[] MESSAGE_CONTENT_TYPE = { "text/plain",
            "text/html", "text/xml" };

    public static final int TEXT_PLAIN = 0;

    /**
     * Mailbox protocols the remote control accepts for the emailProtocol option.
     */
    public static final String[] MESSAGE_EMAIL_PROTOCOL = { "POP3", "IMAP" };

    public static final int TEXT_HTML = 1;

    public static final int TEXT_XML = 2;

    /**
     * Labels indexed by the LOG_LEVEL_* constants below, running from 0 for "All global events" to
     * 3 for "Errors and warnings only".
     */
    public static final String[] LOG_LEVEL = { "All global events",
            "All job events", "Errors only", "Errors and warnings only" };

    public static final int LOG_LEVEL_ALL = 0;

    public static final int LOG_LEVEL_JOBS = 1;

    public static final int LOG_LEVEL_ERRORS = 2;

    public static final int LOG_LEVEL_WARNINGS = 3;

    /**
     * Default syslog and Windows event log targets that the constructor applies; 514 is the
     * standard syslog port.
     */
    public static final String DEFAULT_SYSLOG_SERVER = "localhost";

    public static final int DEFAULT_SYSLOG_PORT = 514;

    public static final String DEFAULT_SYSLOG_FACILITY = "USER";

    public static final String DEFAULT_WINLOG_SERVER = "localhost";

    public String[] getPropertyNames() {
        // Returns the shared static array itself, so a change to one of its elements is seen by
        // every instance.
        return propertyNames;
    }

    public int getObjectType() {
        // A fixed type code for this kind of business object, the same for every instance.
        return OPTIONS_TYPE;
    }

    public JID getId() {
        return id;
    }

    public void setId(JID id) {
        // Replaces the identity with no null check.
        this.id = id;
    }

    public int getMaximumMessageBoxDisplayTime() {
        return maximumMessageBoxDisplayTime;
    }

    public void setMaximumMessageBoxDisplayTime(
            int maximumMessageBoxDisplayTime) {
        this.maximumMessageBoxDisplayTime = maximumMessageBoxDisplayTime;
    }

    public boolean isAskConfirmationOnExit() {
        return askConfirmationOnExit;
    }

    public void setAskConfirmationOnExit(boolean askConfirmationOnExit) {
        this.askConfirmationOnExit = askConfirmationOnExit;
    }

    public boolean isAutomaticallySaveChangesOnExit() {
        return automaticallySaveChangesOnExit;
    }

    public void setAutomaticallySaveChangesOnExit(
            boolean automaticallySaveChangesOnExit) {
        this.automaticallySaveChangesOnExit = automaticallySaveChangesOnExit;
    }

    public boolean isResetJobQueuesOnStartup() {
        return resetJobQueuesOnStartup;
    }

    public void setResetJobQueuesOnStartup(boolean resetJobQueuesOnStartup) {
        this.resetJobQueuesOnStartup = resetJobQueuesOnStartup;
    }

    public int getMessageEncoding() {
        return messageEncoding;
    }

    public void setMessageEncoding(int messageEncoding) {
        // Stored unchecked; only values 0 to 3 stay aligned with the MESSAGE_ENCODING labels.
        this.messageEncoding = messageEncoding;
    }

    public int getMessageContentType() {
        return messageContentType;
    }

    public void setMessageContentType(int messageContentType) {
        this.messageContentType = messageContentType;
    }

    public String getEmailServer() {
        return emailServer;
    }

    public void setEmailServer(String emailServer) {
        this.emailServer = emailServer;
    }

    public String getEmailProtocol() {
        return emailProtocol;
    }

    public void setEmailProtocol(String emailProtocol) {
        // Accepts any string, including one that is not in MESSAGE_EMAIL_PROTOCOL.
        this.emailProtocol = emailProtocol;
    }

    public String getSmtpSenderAddress() {
        return smtpSenderAddress;
    }

    public void setSmtpSenderAddress(String smtpSenderAddress) {
        this.smtpSenderAddress = smtpSenderAddress;
    }

    public boolean isClearLogOnStartup() {
        return clearLogOnStartup;
    }

    public void setClearLogOnStartup(boolean clearLogOnStartup) {
        this.clearLogOnStartup = clearLogOnStartup;
    }

    public boolean isGenerateStatusReport() {
        return generateStatusReport;
    }

    public void setGenerateStatusReport(boolean generateStatusReport) {
        this.generateStatusReport = generateStatusReport;
    }

    public boolean isDistributedServerMode() {
        return distributedServerMode;
    }

    public void setDistributedServerMode(boolean distributedServerMode) {
        this.distributedServerMode = distributedServerMode;
    }

    public int getSynchronizationInterval() {
        return synchronizationInterval;
    }

    public void setSynchronizationInterval(int synchronizationInterval) {
        this.synchronizationInterval = synchronizationInterval;
    }

    public int getNumberOfFailedSynchronizations() {
        return numberOfFailedSynchronizations;
    }

    public void setNumberOfFailedSynchronizations(int numberOfFailedSynchronizations) {
        this.numberOfFailedSynchronizations = numberOfFailedSynchronizations;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Font getFont() {
        // Returns the held Font reference, so changes made through it alter these options
        // directly.
        return font;
    }

    public void setFont(Font font) {
        // Replaces the reference as a whole; a null is stored as is and later returned by getFont.
        this.font = font;
    }

    public boolean isAutomaticallySaveScriptRecoveryFile() {
        return automaticallySaveScriptRecoveryFile;
    }

    public void setAutomaticallySaveScriptRecoveryFile(
            boolean automaticallySaveScriptRecoveryFile) {
        this.automaticallySaveScriptRecoveryFile = automaticallySaveScriptRecoveryFile;
    }

    public int getAutosaveInterval() {
        return autosaveInterval;
    }

    public void setAutosaveInterval(int autosaveInterval) {
        this.autosaveInterval = autosaveInterval;
    }

    public boolean isSubstituteSpecialASCIICharacters() {
        return substituteSpecialASCIICharacters;
    }

    public void setSubstituteSpecialASCIICharacters(
            boolean substituteSpecialASCIICharacters) {
        this.substituteSpecialASCIICharacters = substituteSpecialASCIICharacters;
    }

    public char getEscapeCharacter() {
        return escapeCharacter;
    }

    public void setEscapeCharacter(char escapeCharacter) {
        this.escapeCharacter = escapeCharacter;
    }

    public boolean isLoadLogOnStartUp() {
        return loadLogOnStartUp;
    }

    public void setLoadLogOnStartUp(boolean loadLogOnStartUp) {
        this.loadLogOnStartUp = loadLogOnStartUp;
    }

    public int getMaximumNumberOfLogEntries() {
        return maximumNumberOfLogEntries;
    }

    public void setMaximumNumberOfLogEntries(int maximumNumberOfLogEntries) {
        this.maximumNumberOfLogEntries = maximumNumberOfLogEntries;
    }

    public String getReportDirectory() {
        return reportDirectory;
    }

    public void setReportDirectory(String reportDirectory) {
        this.reportDirectory = reportDirectory;
    }

    public boolean isShowTipOfTheDayOnStartup() {
        return showTipOfTheDayOnStartup;
    }

    public void setShowTipOfTheDayOnStartup(boolean showTipOfTheDayOnStartup) {
        this.showTipOfTheDayOnStartup = showTipOfTheDayOnStartup;
    }

    public boolean isShowJobSaveReminder() {
        return showJobSaveReminder;
    }

    public void setShowJobSaveReminder(boolean showJobSaveReminder) {
        this.showJobSaveReminder = showJobSaveReminder;
    }

    public long getFirstStartDate() {
        return firstStartDate;
    }

    public void setFirstStartDate(long firstStartDate) {
        this.firstStartDate = firstStartDate;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public boolean isRemoteControlEnabled() {
        // Reads the same field as isEnableRemoteControl, and both enableRemoteControl(boolean) and
        // setEnableRemoteControl write that field, so the two naming styles can be used
        // interchangeably.
        return enableRemoteControl;
    }

    public void enableRemoteControl(boolean b) {
        enableRemoteControl = b;
    }

    public boolean isEnableRemoteControl() {
        return enableRemoteControl;
    }

    public void setEnableRemoteControl(boolean enableRemoteControl) {
        this.enableRemoteControl = enableRemoteControl;
    }

    public boolean isEnableStatistic() {
        return enableStatistic;
    }

    public void setEnableStatistic(boolean enableStatistic) {
        this.enableStatistic = enableStatistic;
    }

    public Options() {
        // The field initialisers have already run at this point, so this line repeats the empty
        // reportDirectory default. The assignments that follow give starting values to the fields
        // declared without one.
        reportDirectory = "";
        enableStatistic = false;
        traceEnabled = false;
        authMethod = "PAM";
        logToDatabase = false;
        // No database profile is set until setLogDatabaseProfile is called, so code that reads it
        // must allow for null.
        logDatabaseProfile = null;
        logToSyslog = false;
        // The syslog and Windows event log targets start at the DEFAULT_* constants even while
        // logging to them is switched off.
        logSyslogServer = Options.DEFAULT_SYSLOG_SERVER;
        logSyslogPort = Options.DEFAULT_SYSLOG_PORT;
        logSyslogFacility = Options.DEFAULT_SYSLOG_FACILITY;
        logToWindowsEventlog = false;
        logWindowsServer = Options.DEFAULT_WINLOG_SERVER;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    public boolean isRunJobsDetached() {
        return runJobsDetached;
    }

    public void setRunJobsDetached(boolean runJobsDetached) {
        this.runJobsDetached = runJobsDetached;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public boolean isLogToDatabase() {
        return logToDatabase;
    }

    public JID getLogDatabaseProfile() {
        return logDatabaseProfile;
    }

    public boolean isLogToSyslog() {
        return logToSyslog;
    }

    public String getLogSyslogServer() {
        return logSyslogServer;
    }

    public int getLogSyslogPort() {
        return logSyslogPort;
    }

    public String getLogSyslogFacility() {
        return logSyslogFacility;
    }

    public boolean isLogToWindowsEventlog() {
        return logToWindowsEventlog;
    }

    public String getLogWindowsServer() {
        return logWindowsServer;
    }

    public static void setPropertyNames(String[] propertyNames) {
        // Static setter that replaces the name list for all existing and future instances, not
        // only for the object it is called through.
        Options.propertyNames = propertyNames;
    }

    public void setLogToDatabase(boolean logToDatabase) {
        this.logToDatabase = logToDatabase;
    }

    public void setLogDatabaseProfile(JID logDatabaseProfile) {
        this.logDatabaseProfile = logDatabaseProfile;
    }

    public void setLogToSyslog(boolean logToSyslog) {
        this.logToSyslog = logToSyslog;
    }

    public void setLogSyslogServer(String logSyslogServer) {
        this.logSyslogServer = logSyslogServer;
    }

    public void setLogSyslogPort(int logSyslogPort) {
        this.logSyslogPort = logSyslogPort;
    }

    public void setLogSyslogFacility(String logSyslogFacility) {
        this.logSyslogFacility = logSyslogFacility;
    }

    public void setLogToWindowsEventlog(boolean logToWindowsEventlog) {
        this.logToWindowsEventlog = logToWindowsEventlog;
    }

    public void setLogWindowsServer(String logWindowsServer) {
        this.logWindowsServer = logWindowsServer;
    }

    public String toString() {
        return BusinessObjectUtils.objToString(this);
    }

}
