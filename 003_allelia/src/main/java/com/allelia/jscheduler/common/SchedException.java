package com.allelia.jscheduler.common;

/**
 * SchedException is thrown whenever there is an error in the JobScheduler code.  Note that any
 * Exceptions thrown
 * that are NOT a SchedException is out of JobScheduler's control... e.g. corrupted files
 */

public class SchedException extends Exception {
    /*
    * ALWAYS ADD NEW CODES TO THE END !!!
    * ERROR cODE
    * this should never change
    * */
    public final static int JOB_DB_RECORD_DELETED = 1;
    public final static int JOB_DB_READ_ONLY = 2;
    public final static int JOB_DB_NOT_OPENED = 3;
    public final static int JOB_DB_RECORD_NOT_FOUND = 4;
    public final static int REQUIRED_PROPERTY_MISSED = 5;
    public final static int DUPLICATE_QUEUE = 6;
    public final static int ACCESS_CONFLICT_DEFAULT_QUEUE = 7;
    /**
     * Codes 14 and 19 have no constant. A new code must take a fresh number after the last one,
     * never fill a gap.
     */
    public final static int IMPOSSIBLE_ACTION = 8; // should never happen
    public final static int JOB_DB_FORMAT_INVALID = 9;
    public final static int ACCESS_CONFLICT_LOCAL_AGENT = 10;
    public final static int DUPLICATE_AGENT = 11;
    public final static int INVALID_JOB_DEFINITION = 12; // else case of folder being part of job
    public final static int SQL_ERROR = 13;
    public final static int DUPLICATE_JOB_CALENDAR = 15;
    public final static int ACCESS_CONFLICT_DEFAULT_JOB_CALENDAR = 16;
    public final static int MAIL_ERROR = 17;
    public final static int REPORT_ERROR = 18;
    // ---
    public final static int DB_PROFILE_NOT_FOUND = 20;
    public final static int AGENT_SERVER_ERROR = 21;
    public final static int REMOTE_JOB_ERROR = 22;
    public final static int SECURITY_SERVICE_ERROR = 23;
    public final static int RUN_PROGRAM_ERROR = 24;
    public final static int RENAME_ERROR = 25;
    public final static int SEMAPHORE_FILE_ERROR = 26;
    public final static int INPUT_OUTPUT_ERROR = 27;
    public final static int AGENT_USED_IN_QUEUED_JOBS = 28;
    public final static int QUEUE_NOT_EMPTY = 29;
    public final static int CANNOT_CREATE_SOCKET = 30;
    public final static int CANNOT_CONVERT_FILE_FORMAT = 31;
    public final static int JOB_DB_OLD_FORMAT = 32;

    // communication mode
    public final static int CONNECTION_FAILED = 33;
    public final static int REMOTE_OPERATION_FAILED = 34;
    public final static int REMOTE_OPERATION_ERROR = 35;
    public final static int PREFS_READ_ONLY = 36;

    public final static int CALENDAR_NOT_FOUND = 37;
    public final static int INVALID_QUEUE_SIZE = 38;

    public final static int FTP_ERROR = 39;

    public final static int CALENDAR_IMPORT_ERROR = 40;
    public final static int SCRIPT_ERROR = 41;
    public final static int SECURITY_SERVICE_ERROR_TIMEOUT = 42;
    public final static int GENERAL_JOB_ERROR = 43;

    public static final int SNMP_TRAP_ERROR = 44;

    public static final int WEB_ERROR = 45;
    public static final int INVALID_QUEUE_NAME = 46;
    public static final int BACKGROUND_QUEUE_NOT_MODIFIABLE = 47;

    public static final int DDE_ERROR = 48;

    public static final int XML_PARSE_ERROR = 49;
    public static final int JOB_ALREADY_RUNNING_ERROR = 50;


    private int code;
    private LogRecord logRecord;

    /**
     * Get the message associated with a specified exception.
     *
     * @param t the throwable
     * @return the message associated with the exception, or <code>null</code> if the throwable is <code>null</code>
     */
    private static String getMessage(Throwable t) {
        // A null throwable gives a null message, so the Throwable constructor below then passes a
        // null message to Exception.
        String rslt = null;
        if (t != null) {
            rslt = t.getMessage();
            // Some exceptions carry no message. Their toString() (class name, plus message if any)
            // is used so the wrapper always has text.
            rslt = (rslt == null ? t.toString() : rslt);
        }
        return rslt;
    }

    /**
     * Minimal constructor; will always be used when OUT-of-JobScheduler-Control errors occur
     *
     * @param code int corresponding to error code ( see constants at top for more info )
     */
    public SchedException(int code) {
        super();
        this.code = code; // no need to check for validity here... it's an illegal state if invalid!!
    }

    /**
     * Basic constructor for passing in a message
     *
     * @param code int corresponding to error code ( see constants at top for more info )
     * @param msg  message
     */
    public SchedException(int code, String msg) {
        super(msg);
        this.code = code; // no need to check for validity here... it's an illegal state if invalid!!
    }

    /**
     * Basic constructor for passing in a logRecord
     *
     * @param code      int corresponding to error code ( see constants at top for more info )
     * @param rec logRecord
     */
    public SchedException(int code, LogRecord rec) {
        // rec must not be null, because its message is read before the record is stored. The
        // exception's message is exactly rec.getMessage().
        this(code, rec.getMessage());
        logRecord = rec;
    }

    /**
     * Wraps a cause; a wrapped SchedException keeps its code, any other cause gets code 0.
     */
    public SchedException(Throwable cause) {
        this(cause instanceof SchedException ? ((SchedException) cause).getCode() : 0, cause);
    }

    public SchedException(int code, Throwable cause) {
        // The message comes from the cause, falling back to cause.toString(). getCause() returns
        // that same throwable.
        super(getMessage(cause), cause);
        this.code = code;
    }

    /**
     * Basic constructor for passing in a message and chained exception
     *
     * @param code  int corresponding to error code ( see constants at top for more info )
     * @param msg   meaningful message
     * @param cause chained exception that caused this one to be thrown
     */
    public SchedException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    /**
     * Gets the exception code
     */
    public int getCode() {
        return code;
    }


    /**
     * Only the LogRecord constructor sets this. All other constructors leave it null.
     */
    public LogRecord getLogRecord() {
        return logRecord;
    }

}
