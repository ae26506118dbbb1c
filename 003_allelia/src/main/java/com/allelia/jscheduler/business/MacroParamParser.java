/*
 * Declares the tokens and variable names a macro script can contain, the labels for notification
 * event types, and two operations. substituteParams takes a script, the job's properties and a job
 * id and returns a string. getStringForNotificationEventType turns an int event type into a
 * string.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;

public interface MacroParamParser {

    /**
     * Fixed labels for error, not found, finish, start and late notification events.
     */
    String ON_FAILS = "ERROR";
    String ON_FILE_NOT_FOUND = "NOT FOUND";
    String ON_FINISH = "FINISH";
    String ON_START = "START";
    String ON_START_LATER = "LATE";

    /**
     * Tokens beginning with "@" that the script text may contain.
     */
    String W_PARAM = "@W";

    String Q_PARAM = "@Q";

    String T_PARAM = "@T";
    String D_PARAM = "@D";
    String DP_PARAM = "@DP";
    String DN_PARAM = "@DN";
    String DL_PARAM = "@DL";
    String DB_PARAM = "@DB";

    String ML_PARAM = "@ML";
    String MF_PARAM = "@MF";
    String ME_PARAM = "@ME";
    String MS_PARAM = "@MS";

    String V_PARAM = "@V";
    /**
     * Variable names, two of which end in a colon.
     */
    String V_SCRIPT = "@SCRIPT:";
    String V_COMPUTER = "computer";
    String V_JOB_ID = "job_id";
    String V_JOB_NAME = "job_name";
    String V_24x7_HOME = "24x7_home";
    String V_FILE = "file";
    String V_EVENT = "event";
    String V_USER = "user";
    String V_SUBJECT = "subject";
    String V_MESSAGE = "message";
    String V_XSUBJECT = "x-subject";
    String V_XMESSAGE = "x-message";
    String V_SENDER = "sender";
    String V_ATTACHMENTS = "attachments";
    String V_ENV = "env:";

    String V_ERR_CODE = "err_code";
    String V_ERR_MESSAGE = "err_message";
    /**
     * A fixed error marker string, declared beside the error code and error message variable
     * names.
     */
    String ERROR_RESULT = "[ERROR]";

    String substituteParams(String script, JobProperties props, JID jid);

    String getStringForNotificationEventType(int type);
}
