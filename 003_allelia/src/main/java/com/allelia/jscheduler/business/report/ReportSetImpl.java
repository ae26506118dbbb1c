package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.oblalio.report.beans.Report;

import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * ReportSet is the data store for all reports including both built-in and custom ones.
 */
public class ReportSetImpl implements ReportSet {
    private static Logger log = Logger.getLogger(ReportSetImpl.class);
    private static final String RES_PREFIX = "ReportSet.";

    /**
     * Create instance of Report set.
     * @param business business provider
     * @public
     */
    public ReportSetImpl(BusinessInternal business) {
        this.business = business;
        this.linkMapper = business.getLinkMapper();
    }

    /**
     * Prepare report set for initialization
     * @public
     */
    public void init() {
        // init built-in reports
        Report forecast = new Report();
        forecast.setName("Built-in: Job Forecast Report");
        forecast.setHeader(Resources.get("UIController.menuReportForecast"));
        forecast.setId(BUILTIN_FORECAST_REPORT);
        Report jobdbSummary = new Report();
        jobdbSummary.setName("Built-in: Job Database Summary Report");
        jobdbSummary.setHeader(Resources.get("UIController.menuReportJobDatabaseSummary"));
        jobdbSummary.setId(BUILTIN_JOBDB_SUMMARY_REPORT);
        Report queueUsp = new Report();
        queueUsp.setName("Built-in: Job Queue Utilization");
        queueUsp.setHeader(Resources.get("UIController.menuReportJobQueueUtilization"));
        queueUsp.setId(BUILTIN_QUEUE_UTILIZATION_REPORT);
        Report loadBalancing = new Report();
        loadBalancing.setName("Built-in: Server Load Balancing");
        loadBalancing.setHeader(Resources.get("UIController.menuReportServerLoadBalancing"));
        loadBalancing.setId(BUILTIN_LOAD_BALANCING_REPORT);
        reports.add(forecast);
        reports.add(jobdbSummary);
        reports.add(queueUsp);
        reports.add(loadBalancing);

        // init custom reports
        try {
            cr = new CustomReport(business);
            for (Report r : cr.getReports()) {
                reports.add(r);
            }
        }
        catch (Exception e) {
            // A failure is only logged. The set then holds the built-ins plus any reports added
            // before the failure, and cr may still be null.
            log.debug(e);
        }

        // register all reports in linkmapper            
        for (Report r : (ArrayList<Report>) reports) {
            // Every register, remove and rename of reports in the link mapper uses the same type
            // 6.
            linkMapper.put(LinkMapper.REPORT_LINK, new JID(r.getId()), r.getName());
        }
    }

    /**
     * Refresh report set (for external changes)
     * @public
     */
    public synchronized void refresh() {
        try {
            // clean up custom reports here
            for (int i = 0; i < reports.size(); i++) {
                int jid = ((Report) reports.get(i)).getId();
                // Only positive ids count as custom. Built-ins, and any report with id 0, survive
                // a refresh.
                if (jid > 0) {
                    reports.remove(i);
                    i--;
                    linkMapper.remove(LinkMapper.REPORT_LINK, new JID(jid));
                    business.getNotifier().fire(new SchedEvent(new JID(jid), 60));
                }
            }
            cr = new CustomReport(business);
            for (Report report : cr.getReports()) {
                // All custom reports were dropped above, so this skips only custom reports whose
                // name matches a built-in or an earlier entry in this batch.
                if (!exists(report.getName())) {
                    reports.add(report);
                    linkMapper.put(LinkMapper.REPORT_LINK, new JID(report.getId()), report.getName());
                    business.getNotifier().fire(new SchedEvent(Integer.valueOf(report.getId()),
                        61));
                }
            }
        }
        catch (Exception e) {
            log.debug(e);
        }
    }

    /**
     * Add a new report
     * @param report report bo to add
     * @return report jid
     * @throws SchedException if report cannot be added
     * @public
     */
    public synchronized int add(Report report) throws SchedException {
        // A null name, or any name already present, including a built-in's, fails with code 11
        // before storage is touched.
        checkName(report.getName(), null);

        try {
            // Storage assigns the id. The list, link mapper and event are updated only after it
            // succeeds, and any failure becomes code 18.
            int id = new CustomReport(business).addReport(report);
            report.setId(id);

            // add report to the list
            reports.add(report);
            linkMapper.put(LinkMapper.REPORT_LINK, new JID(report.getId()), report.getName());
            business.getNotifier().fire(new SchedEvent(Integer.valueOf(report.getId()),
                61));
            return id;
        }
        catch (Exception e) {
            throw new SchedException(SchedException.REPORT_ERROR, e.getMessage());
        }
    }

    /**
     * Remove existing report
     * @param jid report jid
     * @throws SchedException if report cannot be removed
     * @public
     */
    public synchronized void del(JID jid) throws SchedException {
        Report report = get(jid);
        // Built-ins are refused with code 51 before storage is touched.
        if (report.getId() < 0) {
            throw new SchedException(51);
        }
        try {
            // Storage removal runs first, so if it throws, the in-memory list and link mapper are
            // unchanged.
            new CustomReport(business).removeReport(jid);
            // remove it from the data structure as well
            reports.remove(report);
            linkMapper.remove(LinkMapper.REPORT_LINK, jid);
            business.getNotifier().fire(new SchedEvent(jid, 60));
        }
        catch (Exception e) {
            throw new SchedException(SchedException.REPORT_ERROR, e.getMessage());
        }
    }

    /**
     * Get existing report with a specific JID
     * @param jid report jid
     * @return found report
     * @throws SchedException if report not found
     * @public
     */
    public synchronized Report get(JID jid) throws SchedException {
        Report report = find(jid);
        if (report == null) {
            throw new SchedException(SchedException.REPORT_ERROR, Resources.get(RES_PREFIX + "not_found"));
        }
        return report;
    }

    /**
     * Get existing report with a specific name
     * @param name report name
     * @return found report
     * @throws SchedException if report not found
     * @public
     */
    public synchronized Report get(String name) throws SchedException {
        Report report = find(name);
        if (report == null) {
            throw new SchedException(SchedException.REPORT_ERROR, Resources.get(RES_PREFIX + "not_found"));
        }
        return report;
    }

    /**
     * Check if report with the given jid exists in this report set
     * @param jid report jid
     * @return true if report exists
     * @public
     */
    public synchronized boolean exists(JID jid) throws SchedException {
        return (find(jid) != null);
    }

    /**
     * Check if report with the given name exists in this report set
     * @param name report name
     * @return true if report exists
     * @public
     */
    public synchronized boolean exists(String name) throws SchedException {
        return (find(name) != null);
    }

    /**
     * Return the cloned copy of the report with all propeties initialized
     * @param report original report bo
     * @return cloned report bo
     * @public
     */
    public synchronized Report clone(Report report) {
        Report clone = new Report();
        clone.setId(report.getId());
        clone.setName(report.getName());
        clone.setHeader(report.getHeader());
        clone.setDescription(report.getDescription());
        clone.setOutputFormat(report.getOutputFormat());
        clone.setSQLQuery(report.getSQLQuery());
        clone.setModifiedBy(report.getModifiedBy());
        clone.setModifiedTime(report.getModifiedTime());
        clone.setEmailRecipients(report.getEmailRecipients());
        return clone;
    }

    /**
     * Update existing report
     * @param report report bo
     * @throws SchedException if update was unsuccessful
     * @public
     */
    public synchronized void update(Report report) throws SchedException {
        // Lookup is by id, so the report can be renamed; the new name must not be taken by
        // another report. The fields are copied onto the stored object.
        Report obj = find(new JID(report.getId()));
        if (obj != null) {
            if (obj.getId() < 0) {
                throw new SchedException(SchedException.REPORT_ERROR, Resources.get(RES_PREFIX
                    + "builtin_report_cannot_change"));
            }
            checkName(report.getName(), new JID(report.getId()));

            linkMapper.rename(LinkMapper.REPORT_LINK, new JID(report.getId()), report.getName());

            // Fields are copied before the store, so a failed store still leaves the new values in
            // memory.
            obj.setName(report.getName());
            obj.setHeader(report.getHeader());
            obj.setDescription(report.getDescription());
            obj.setOutputFormat(report.getOutputFormat());
            obj.setSQLQuery(report.getSQLQuery());
            obj.setModifiedBy(report.getModifiedBy());
            obj.setModifiedTime(report.getModifiedTime());
            obj.setEmailRecipients(report.getEmailRecipients());
            try {
                // Only SQLException is wrapped. Other exceptions propagate unchanged.
                new CustomReport(business).updateReport(report);
            }
            catch (SQLException e) {
                throw new SchedException(SchedException.REPORT_ERROR, e.getMessage());
            }
            business.getNotifier().fire(new SchedEvent(Integer.valueOf(report.getId()),
                62));
            return;
        }
        throw new SchedException(SchedException.REPORT_ERROR, Resources.get(RES_PREFIX + "not_found"));
    }

    /**
     * Get all reports
     * @return enumeration of report bo objects
     * @public
     */
    public synchronized java.util.Enumeration reports() {
        final Object[] snapshot = reports.toArray();
        return new Enumeration() {
            public boolean hasMoreElements() {
                // The enumeration walks a copy taken under the lock, so an add or delete made
                // after it is created does not shift positions.
                return (pos + 1 < snapshot.length);
            }

            public Object nextElement() {
                return snapshot[++pos];
            }

            int pos = -1;
        };
    }

    // ------------------------------------ private methods

    private Report find(String name, JID jid) {
        Report obj = null;
        // The loop stops at the first match, so with duplicate names the earliest entry wins.
        for (int i = 0; obj == null && i < reports.size(); i++) {
            Report r = (Report) reports.get(i);
            if (jid == null && r.getName().equals(name)) {
                obj = (Report) reports.get(i);
            }
            else if (jid != null && r.getId() != jid.toInt() && r.getName().equals(name)) {
                obj = (Report) reports.get(i);
            }
        }
        return obj;
    }

    private Report find(JID jid) {
        Report obj = null;
        for (int i = 0; obj == null && i < reports.size(); i++) {
            if (((Report) reports.get(i)).getId() == jid.toInt()) {
                obj = (Report) reports.get(i);
            }
        }
        return obj;
    }

    private Report find(String name) {
        Report obj = null;
        for (int i = 0; obj == null && i < reports.size(); i++) {
            // A report with a null name throws NullPointerException here.
            if (((Report) reports.get(i)).getName().equals(name)) {
                obj = (Report) reports.get(i);
            }
        }
        return obj;
    }

    private void checkName(String name, JID jid) throws SchedException {
        if (name == null || find(name, jid) != null) {
            throw new SchedException(11);
        }
    }

    private ArrayList reports = new ArrayList();
    private LinkMapper linkMapper;
    private BusinessInternal business;
    CustomReport cr;

    // ------------------------------ running reports

    private JID createFolderIfNeeded() throws SchedException {
        String name = Resources.get(RES_PREFIX + "scheduled_reports_folder.name");
        String desc = Resources.get(RES_PREFIX + "scheduled_reports_folder.desc");
	    // A folder is reused on an exact match with the resource name. If that text changes, a new
	    // folder is created.
	    SchedIterator it = business.getJobDb().getFolders();
        while (it.hasNext()) {
            Folder f = (Folder) it.next();
            if (f.getName().equals(name)) {
                return f.getId();
            }
        }
        return business.getJobDb().createFolder(new Folder(name, desc));
    }

    /**
     * Run specified report. Same as manually running built-in reports from the main menu.
     * Reports are shown on the screen. Only for client GUI.
     * @param jid report jid
     * @param uic UI controller
     * @return number of records retured in the report
     * @public
     */
    public synchronized int run(JID jid, UIController uic) throws SchedException {
        // Built-ins are dispatched to UI actions that produce no count, so 0 is returned. Any
        // other negative id fails with code 51.
        if (jid.toInt() < 0) {
            if (jid.toInt() == BUILTIN_FORECAST_REPORT)
                uic.getActionByName("forecast_report_cmd").actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, null) {
                });
            else if (jid.toInt() == BUILTIN_JOBDB_SUMMARY_REPORT)
                uic.getActionByName("job_summary_report_cmd").actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, null) {
                });
            else if (jid.toInt() == BUILTIN_QUEUE_UTILIZATION_REPORT)
                uic.getActionByName("job_queue_utilization_cmd").actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, null) {
                });
            else if (jid.toInt() == BUILTIN_LOAD_BALANCING_REPORT)
                uic.getActionByName("server_load_balancing_cmd").actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, null) {
                });
            else {
                throw new SchedException(51, Resources.get(RES_PREFIX + "invalid_report"));
            }
            return 0;
        }

        try {
            // A null file means, per the interface, the report is shown on screen rather than
            // saved.
            return new CustomReport(business).runReport(jid.toInt(), null);
        }
        catch (Exception e) {
            throw new SchedException(SchedException.REPORT_ERROR, e.getMessage());
        }
    }

    /**
     * Runs specified report. Saves report to the specified file.
     * @param jid report jid
     * @param fileName file name to save report
     * @return number of records retured in the report
     * @throws SchedException if unable to run a report
     * @public
     */
    public synchronized int run(JID jid, String fileName) throws SchedException {
        // This check runs before any lookup, so a built-in id fails with 51 even if it is not in
        // the set.
        if (jid.toInt() < 0) {
            throw new SchedException(51,
                Resources.get(RES_PREFIX + "builtin_report_cannot_schedule"));
        }
        try {
            File file = new File(fileName);
            return new CustomReport(business).runReport(jid.toInt(), file);
        }
        catch (Exception e) {
            throw new SchedException(SchedException.REPORT_ERROR, e.getMessage());
        }
    }

    /**
     * Scheduled specified report. Generates a job to save report to the file
     * generated from the report setup and current time in a temp folder
     * @param jid report jid
     * @return JID of the job generated to run report
     * @throws SchedException if unable to schedule a job
     * @public
     */
    public synchronized JID schedule(JID jid) throws SchedException {
        if (jid.toInt() < 0) {
            throw new SchedException(51,
                Resources.get(RES_PREFIX + "builtin_report_cannot_schedule"));
        }
        try {
            Report report = get(jid);
            String recipients = report.getEmailRecipients();
            JID folderJid = createFolderIfNeeded();
            String temp = System.getProperty("java.io.tmpdir");
            // The script puts the path in a single-quoted string. Backslashes are doubled, quotes
            // escaped and commas dropped from the name. No separator is inserted, so this relies
            // on tmpdir ending with one. Example: C:\Temp\ and "Q1, Sales" in PDF give
            // 'C:\\Temp\\Q1 Sales @T"d-mmm-yyyy hh-mm-ss".PDF'.
            String text =
                "var reportFile = '"
                    + StringUtil.replaceAll(temp, "\\", "\\\\")
                    + StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(report.getName(), ",", ""), "\\", "\\\\"), "'", "\\'")
                    + " @T\"d-mmm-yyyy hh-mm-ss\"."
                    + report.getOutputFormat().name()
                    + "';\n"
                    + "Scheduler.runReport("
                    + jid
                    + ", reportFile);\n"
                    + (StringUtil.isNullOrEmpty(recipients) ? "" : "Mail.sendWithAttachment('', '', '"
                        + StringUtil.replaceAll(StringUtil.replaceAll(recipients, "\\", "\\\\"), "'", "\\'") + "', '"
                        + StringUtil.replaceAll(StringUtil.replaceAll(report.getHeader(), "\\", "\\\\"), "'", "\\'")
                        + "', 'Your report is attached', reportFile);\n")
                    + "// uncomment next line if you don't want to keep a copy of the report file\n" + "// File.delete(reportFile);";
            JobProperties props = new JobProperties();
            props.setFolderId(folderJid);
            // The current time makes each scheduled job's name distinct from earlier ones.
            props.setName(report.getName() + " (scheduled on " + new Date().toString() + ")");
            String desc = report.getDescription();
            if (!StringUtil.isNullOrEmpty(desc))
                props.setDescription(desc);
            props.setType(JobProperties.TYPE_SCRIPT);
            // The default calendar and queue are used directly, so both must exist.
            props.setCalendarId(business.getJobCalendarSet().getDefault().getId());
            props.setQueueId(business.getQueueSet().getDefault().getId());
            props.setText(text);
            props.setScriptType(JobProperties.STYPE_JAVASCRIPT);
            // This uses the same condition as the mail line in the script, so notifications and
            // attachment mail appear together.
            if (!StringUtil.isNullOrEmpty(recipients)) {
                NotificationEvents notifications = new NotificationEvents();
                notifications.setEmail(NotificationEvents.ON_FAILS, true);
                notifications.setEmailRecepients(recipients);
                props.setNotificationEvents(notifications);
            }
            props.setScheduleType(SchedPtrn.NO_SCHEDULE);
            return business.getJobDb().createJob(props);
        }
        catch (Exception e) {
            throw new SchedException(SchedException.REPORT_ERROR, e.getMessage());
        }
    }
}
