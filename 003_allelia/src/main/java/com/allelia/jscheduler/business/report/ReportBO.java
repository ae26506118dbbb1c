package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class represents a report business object
 * @public
 */
public class ReportBO implements BusinessObject {
    private static Logger log = Logger.getLogger(ReportBO.class);

    /**
     * Constructor. Built-in reports (negative id) always use PDF output.
     * @param report report
     */
    public ReportBO(Report report) {
        this.report = report;
        // Negative ids mark built-in reports. The wrapped Report is kept as passed, not copied, so
        // forcing PDF here also changes the caller's object. A null report throws
        // NullPointerException here.
        if (report.getId() < 0) {
            this.report.setOutputFormat(ReportFormat.PDF);
        }
    }

    /**
     * Set report JID and initialize database id
     * @param jid jid
     * @public
     */
    public void setId(JID jid) {
        report.setId(jid.toInt());
    }

    /**
     * Get report JID
     * @return report JID
     * @public
     */
    public JID getId() {
        // Each call wraps the int id in a new JID, so compare returned JIDs by value, not
        // identity.
        return new JID(report.getId());
    }

    /**
     * Set report name
     * @param name report name
     * @public
     */
    public void setName(String name) {
        report.setName(name);
    }

    /**
     * Get report name
     * @return report name
     * @public
     */
    public String getName() {
        return report.getName();
    }

    /**
     * Get report header
     * @return report header
     * @public
     */
    public String getHeader() {
        return report.getHeader();
    }

    /**
     * Get report description
     * @return report description
     * @public
     */
    public String getDescription() {
        return report.getDescription();
    }

    /**
     * Get report format
     * @return report format
     * @public
     */
    public ReportFormat getOutputFormat() {
        return report.getOutputFormat();
    }

    /**
     * Get report email recipients
     * @return email recipients
     * @public
     */
    public String getEmailRecipients() {
        return report.getEmailRecipients();
    }

    /**
     * Get report select query
     * @return report select query
     * @public
     */
    public String getSQLQuery() {
        return report.getSQLQuery();
    }

    /**
     * Get report last modifier
     * @return report last modifier
     * @public
     */
    public String getModifiedBy() {
        return report.getModifiedBy();
    }

    /**
     * Get report last modification time
     * @return report last modification time
     * @public
     */
    public Date getModifiedTime() {
        return report.getModifiedTime();
    }

    /**
     * Get report object type
     * @return report object type
     * @public
     */
    public int getObjectType() {
        // Every report, built-in or custom, reports the same object type.
        return 14;
    }

    /**
     * Get report properties names
     * @return array of property names
     * @public
     */
    public String[] getPropertyNames() {
        // A new array is built on every call, so callers may change it without affecting other
        // callers.
        return new String[]{
            "name", "header", "description", "format", "emailRecipients", "sql", "modifiedTime", "modifiedBy"
        };
    }

    private Report report = null;
};
