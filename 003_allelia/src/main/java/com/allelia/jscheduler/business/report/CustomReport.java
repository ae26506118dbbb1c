/*
 * Handles custom reports stored in the logging and reporting database. The constructor looks up
 * the log database profile and its DB interface once, and throws if either check fails. After
 * that, every list, add, remove, update and run call opens its own connection through connect()
 * and closes it in a finally block, so no connection is kept between calls. runReport reads the
 * stored report and picks an output file. It maps the database type to a generator constant, runs
 * the generator with the profile's URL and credentials, and then mails or opens the output only
 * when the caller gave no file. isConfigReady applies the same profile checks without building an
 * instance.
 */
package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.Mailer;
import com.allelia.jscheduler.business.MessageDetails;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.sql.DbTypeEnum;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.BrowserControl;
import com.allelia.oblalio.report.DBUtil;
import com.allelia.oblalio.report.ReportGenerator;
import com.allelia.oblalio.report.ReportManager;
import com.allelia.oblalio.report.beans.Report;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Custom reports, kept in the logging and reporting database (the log database profile of the
 * options) through the report manager and run by the report generator.
 */
public class CustomReport {
    private static Logger log = Logger.getLogger(CustomReport.class);
    /**
     * Prefix of this class's resource keys; for example, RES_PREFIX + "mailText" gives
     * "CustomReport.mailText".
     */
    private static final String RES_PREFIX = "CustomReport.";

    private BusinessInternal business;
    private DbProfile profile;
    private DbInterface dbInterface;

    /**
     * @throws SchedException when logging to a database is off or its profile is missing
     */
    public CustomReport(BusinessInternal business) throws SchedException {
        this.business = business;
        // getLogDbProfile throws before the interface lookup below, so a built instance never has
        // a null profile.
        this.profile = getLogDbProfile(business);
        // connect() takes the driver path and driver class name from this interface.
        this.dbInterface = business.getDbProfileManager().getProfilesInterface(profile.getId());
    }

    /**
     * True when the custom reports can be used; otherwise throws with the reason as message.
     */
    public static boolean isConfigReady(UIController uic) throws Exception {
        // Only the exceptions matter here: when the checks pass, the profile is discarded and the
        // method returns true.
        getLogDbProfile(uic.getBusiness());
        return true;
    }

    /**
     * The checks run in order: logging to a database must be on first, then the named profile must
     * exist. Each failure throws REPORT_ERROR with its own resource message.
     */
    private static DbProfile getLogDbProfile(Business business) throws SchedException {
        Options o = business.getSettings().getOptions();
        if (!o.isLogToDatabase()) {
            throw new SchedException(SchedException.REPORT_ERROR, Resources.get(RES_PREFIX + "logToDatabaseOff"));
        }
        DbProfile profile = business.getDbProfileManager().getProfile(o.getLogDatabaseProfile());
        if (profile == null) {
            throw new SchedException(SchedException.REPORT_ERROR, Resources.get(RES_PREFIX + "logDatabaseProfileNotFound"));
        }
        return profile;
    }

    public List<Report> getReports() throws SQLException {
        // The finally block closes the connection even when ReportManager throws, and the same
        // pattern repeats in each method below.
        Connection con = connect();
        try {
            return new ReportManager(con).getListReport();
        }
        finally {
            con.close();
        }
    }

    /**
     * @return the id the database gave the report
     */
    public int addReport(Report report) throws SQLException {
        Connection con = connect();
        try {
            return new ReportManager(con).createReport(report);
        }
        finally {
            con.close();
        }
    }

    public void removeReport(JID jid) throws SQLException {
        Connection con = connect();
        try {
            // The store takes the report's id as a plain int.
            new ReportManager(con).removeReport(jid.toInt());
        }
        finally {
            con.close();
        }
    }

    public void updateReport(Report report) throws SQLException {
        Connection con = connect();
        try {
            new ReportManager(con).updateReport(report);
        }
        finally {
            con.close();
        }
    }

    /**
     * Runs the report into the file. With no file (run from the console) it goes to a temporary
     * file that is mailed to the report's recipients, or opened when it has none.
     * @return the id of the report run (report instance)
     */
    public int runReport(int id, File file) throws Exception {
        Report report;
        Connection con = connect();
        try {
            report = new ReportManager(con).getReport(id);
        }
        finally {
            // The connection is closed before the report runs, because the generator opens its own
            // from the profile's URL and credentials.
            con.close();
        }
        // An unknown id throws here, before any temporary file is created.
        if (report == null) {
            throw new SchedException(SchedException.REPORT_ERROR, Resources.get("ReportSet.not_found"));
        }
        File out = file;
        if (out == null) {
            // The suffix comes from the output format's enum name in lower case; with no format
            // set it is "PDF", which gives a temporary file ending in ".pdf".
            String format = (report.getOutputFormat() == null ? "PDF" : report.getOutputFormat().name());
            out = File.createTempFile("report", "." + format.toLowerCase());
        }
        DbTypeEnum type = DBUtil.extractDBType(profile.getDatabaseUrl());
        // Only MySQL, MSSQL, Oracle and DB2 get a generator type; any other database type passes
        // null.
        String dbType = (type == DbTypeEnum.MySQL ? ReportGenerator.DBTYPE_MYSQL
            : type == DbTypeEnum.MSSQL ? ReportGenerator.DBTYPE_SQLSERVER
            : type == DbTypeEnum.Oracle ? ReportGenerator.DBTYPE_ORACLE
            : type == DbTypeEnum.DB2 ? ReportGenerator.DBTYPE_DB2 : null);
        log.debug("runReport() " + id + " to " + out.getAbsolutePath());
        // The account name of this JVM is passed to the generator with the run.
        int instanceId = ReportGenerator.executeReport(id, out.getAbsolutePath(), profile.getDatabaseUrl(),
            profile.getUsername(), profile.getPasswordWithEncryption(), dbType, System.getProperty("user.name"));

        // Mailing and opening happen only on console runs; when the caller gives a file, the
        // output is just left there.
        if (file == null) {
            String recipients = report.getEmailRecipients();
            if (StringUtil.isNullOrEmpty(recipients)) {
                BrowserControl.displayURL(out.getAbsolutePath());
            }
            else {
                MessageDetails md = new MessageDetails();
                md.setSubject(report.getHeader());
                md.setText(Resources.get(RES_PREFIX + "mailText"));
                // Recipients are split on commas and the spaces around them, so "a , b" gives the
                // two entries "a" and "b".
                md.setRecepient(Arrays.asList(recipients.split("\\s*,\\s*")));
                md.setAttachment(Arrays.asList(out.getAbsolutePath()));
                new Mailer(business, md, null).sendEmail();
            }
        }
        return instanceId;
    }

    /**
     * A connection to the log database through its profile, committing each statement.
     */
    private Connection connect() throws SQLException {
        SqlConnector connector = new SqlConnector(dbInterface.getDriverPath(), dbInterface.getDriverClassName(),
            profile.getDatabaseUrl(), profile.getUsername(), profile.getPasswordWithEncryption(), true);
        try {
            return connector.connect();
        }
        catch (SchedException e) {
            // The SchedException is wrapped, so callers of the data methods deal with SQLException
            // alone.
            throw new SQLException(e.getMessage(), e);
        }
    }
}
