package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.oblalio.report.beans.Report;

import java.util.Enumeration;

/**
 * This is a public interface for managing reports
 */
public interface ReportSet {
    /**
     * ReportSetImpl declares its own field with the same value, which hides this one inside that
     * class. Keep the two in step.
     */
    public static final String RES_PREFIX = "ReportSet.";

    /**
     * Prepare report set for initialization
     * @throws SchedException if unable to initialize
     * @public
     */
    public void init() throws SchedException;

    /*
     * Refresh report set (for external changes)
     * @throws SchedException if unable to initialize
     * @public
     */
    public void refresh() throws SchedException;

    /**
     * Add a new report
     * @param report report bo to add
     * @return new report JID
     * @throws SchedException if report cannot be added
     * @public
     */
    public int add(Report report) throws SchedException;

    /**
     * Remove existing report
     * @param jid report jid
     * @throws SchedException if report cannot be removed
     * @public
     */
    public void del(JID jid) throws SchedException;

    /**
     * Get existing report with a specific JID
     * @param jid report jid
     * @return found report
     * @throws SchedException if report not found
     * @public
     */
    public Report get(JID jid) throws SchedException;

    /**
     * Get existing report with a specific name
     * @param name report name
     * @return found report
     * @throws SchedException if report not found
     * @public
     */
    public Report get(String name) throws SchedException;

    /**
     * Check if report with the given jid exists in this report set
     * @param jid report jid
     * @return true if report exists
     * @public
     */
    public boolean exists(JID jid) throws SchedException;

    /**
     * Check if report with the given name exists in this report set
     * @param name report name
     * @return true if report exists
     * @public
     */
    public boolean exists(String name) throws SchedException;

    /**
     * Update existing report
     * @param report report bo
     * @throws SchedException if update was unsuccessful
     * @public
     */
    public void update(Report report) throws SchedException;

    /**
     * Run specified report. Same as manually running built-in reports from the main menu.
     * Reports are shown on the screen. Only for client GUI.
     * @param jid report jid
     * @param uic UI controller
     * @return number of records retured in the report
     * @public
     */
    public int run(JID jid, UIController uic) throws SchedException;

    /**
     * Runs specified report. Saves report to the specified file.
     * @param jid report jid
     * @param fileName file name to save report
     * @return number of records retured in the report
     * @throws SchedException if unable to run a report
     * @public
     */
    public int run(JID jid, String fileName) throws SchedException;

    /**
     * Scheduled specified report. Generates a job to save report to the file
     * generated from the report setup and current time in a temp folder
     * @param jid report jid
     * @return JID of the job generated to run report
     * @throws SchedException if unable to schedule a job
     * @public
     */
    public JID schedule(JID jid) throws SchedException;

    /**
     * Return the cloned copy of the report with all propeties initialized
     * @param report original report bo
     * @return cloned report bo
     * @public
     */
    public Report clone(Report report);

    /**
     * Get all report list
     * @return enumeration of report bo objects
     * @public
     */
    public java.util.Enumeration reports();

    /**
     * Built-in reports use negative ids, and ReportSetImpl treats any id below zero as built-in.
     * Such reports cannot be deleted, updated, saved to a file or scheduled, and run only through
     * UI actions. Custom reports are recognised by a positive id.
     */
    public static final int BUILTIN_FORECAST_REPORT = -1;
    public static final int BUILTIN_JOBDB_SUMMARY_REPORT = -2;
    public static final int BUILTIN_QUEUE_UTILIZATION_REPORT = -3;
    /**
     * A new built-in report needs a constant here, an entry in ReportSetImpl.init and a branch in
     * run(JID, UIController). Any other negative id is rejected there.
     */
    public static final int BUILTIN_LOAD_BALANCING_REPORT = -4;
}
