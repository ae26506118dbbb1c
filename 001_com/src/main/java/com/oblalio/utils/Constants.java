/*
 * Holds shared fixed settings as static final fields. These are dialog, window and button sizes as
 * pixel strings, tree icon image paths, Y/N flag texts, a date pattern, a timeout, a registry key
 * path, a message text and a list of question type names. Every member except the array is a
 * literal compile-time constant. The array reference is final, but any caller can still reassign
 * its elements.
 */
package com.oblalio.utils;

public class Constants {

    public final static String ajaxMessage = "o0o~";

    /**
     * Sizes carry their unit as a "px" suffix, so each is a ready length string rather than a
     * number; an edit must keep the suffix.
     */
    public final static String c_ButtonWidth = "70px";

    public final static String messagebox_window_width = "580px";
    public final static String messagebox_window_height = "250px";

    /**
     * Each dialog has a pair of fields named alike, ending in _width and _height.
     */
    public final static String c_editfolder_dialog_width = "545px";
    public final static String c_editfolder_dialog_height = "315px";

    public final static String c_editjob_dialog_width = "620px";
    public final static String c_editjob_dialog_height = "390px";


    public final static String c_movejob_dialog_width = "400px";
    public final static String c_movejob_dialog_height = "320px";

    public final static String c_protectjob_dialog_width = "450px";
    public final static String c_protectjob_dialog_height = "260px";

    public final static String c_edittemplate_dialog_width = "750px";
    public final static String c_edittemplate_dialog_height = "550px";


    public final static String c_editoption_dialog_width = "350px";
    public final static String c_editoption_dialog_height = "200px";

    public final static String c_tools_dialog_width = "400px";
    public final static String c_tools_dialog_height = "550px";

    public final static String c_options_sem_dialog_width = "400px";
    public final static String c_options_sem_dialog_height = "300px";


    public final static String c_job_output_content_width = "650px";
    public final static String c_job_output_content_height = "505px";

    public final static String c_options_width = "470px";
    public final static String c_options_height = "520px";


    public final static String c_script_editarea_width = "760px";
    public final static String c_script_editarea_height = "520px";

    public final static String c_script_editarea_small_width = "530px";
    public final static String c_script_editarea_small_height = "280px";

    public final static String c_script_dialog_width = "805px";
    public final static String c_script_dialog_height = "660px";

    public final static String c_joblog_dialog_width = "750px";
    public final static String c_joblog_dialog_height = "500px";


    public final static String c_qmonitor_dialog_width = "950px";
    public final static String c_qmonitor_dialog_height = "500px";

    public final static String c_uds_dialog_width = "750px";
    public final static String c_uds_dialog_height = "530px";

    public final static String c_uds_edit_dialog_width = "750px";
    public final static String c_uds_edit_dialog_height = "500px";

    public final static String c_uds_editarea_dialog_width = "707px";
    public final static String c_uds_editarea_dialog_height = "370px";

    public final static String c_queue_dialog_width = "450px";
    public final static String c_queue_dialog_height = "450px";

    public final static String c_editqueue_dialog_width = "350px";
    /**
     * The editqueue dialog has a compact size and a _full size. The full one is 90px wider (440
     * against 350) and 20px taller (410 against 390).
     */
    public final static String c_editqueue_dialog_width_full = "440px";
    public final static String c_editqueue_dialog_height = "390px";
    public final static String c_editqueue_dialog_height_full = "410px";

    public final static String c_editagent_dialog_width = "480px";
    public final static String c_editagent_dialog_height = "200px";

    public final static String c_editdb_dialog_width = "370px";
    public final static String c_editdb_dialog_height = "280px";


    public final static String c_jobdep_dialog_width = "1024px";
    public final static String c_jobdep_dialog_height = "768px";

    public final static String c_calendar_dialog_width = "450px";
    public final static String c_calendar_dialog_height = "450px";

    public final static String c_editcalendar_dialog_width = "450px";
    public final static String c_editcalendar_dialog_height = "450px";

    public final static String c_editcalendar_time_range_width = "450px";
    public final static String c_editcalendar_time_range_height = "160px";

    public final static String c_calendar_copy_dialog_width = "390px";
    public final static String c_calendar_copy_dialog_height = "170px";

    public final static String c_license_manger_width = "520px";
    public final static String c_license_manger_height = "410px";

    public final static String c_JDL_listbox_width = "300px";
    public final static String c_JDL_textarea_width = "400px";
    public final static String c_JDL_textarea_height = "170px";

    public final static String c_MenuButtonWidth = "80px";
    public final static String c_JobMenuButtonWidth = "56px";

    /**
     * Icon paths are relative and start at a treectrl directory, so they resolve against whatever
     * base location the caller uses.
     */
    public final static String c_JobIcon   = "treectrl/job.gif";
    public final static String c_DisabledJobIcon = "treectrl/job_disabled.gif";
    public final static String c_ProtectedJobIcon = "treectrl/job_protected.gif";

    public final static String c_JobFolderIcon = "treectrl/folderCol.gif";
    public final static String c_JobRootIcon   = "treectrl/root.gif";
    public final static String c_TemplatesRootIcon   = "treectrl/root_tmpl.gif";


    /**
     * Single upper-case letters; String.equals is case-sensitive, so "y" does not match
     * c_YesString.
     */
    public final static String c_YesString = "Y";
    public final static String c_NoString = "N";

    /**
     * The divider is the same character that separates the month, day and four-digit year tokens
     * in the default pattern.
     */
    public final static String c_DateFormatStringDivider = "/";
    public final static String c_defaultDateFormatString = "mm/dd/yyyy";

    /**
     * Static final primitives and strings are inlined into the classes that read them, so changing
     * a value requires recompiling those classes.
     */
    public static final int timeout = 1800;

    /**
     * The doubled backslashes are Java escapes, so the runtime value has single backslashes
     * between key levels under the HKEY_LOCAL_MACHINE hive.
     */
    public static final String REG_ROOT = "HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\3.0";

    public static final boolean returnFormat = false;


    /**
     * Fixed user-facing text that reports the server as unavailable.
     */
    public static final String NullPointerMessage = "24x7 server is down, try again later";

    /**
     * Names are upper case, with spaces and slashes kept. The trailing comma is legal in a Java
     * array initializer and adds no element, so there are eleven entries.
     */
    public final static String [] validQuestionTypes = new String []
    {
        "EDIT",
        "YES/NO",
        "FILE BROWSE",
        "DIR BROWSE",
        "PROCESS BROWSE",
        "FTP BROWSE",
        "MAIL PROFILE LIST",
        "REMOTE FILE BROWSE",
        "REMOTE DIR BROWSE",
        "REMOTE AGENT LIST",
        "DB PROFILE LIST",
    };


}
