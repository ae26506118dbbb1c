/*
 * Runs custom reports through the ReportSet of a Master against a live MySQL-protocol database
 * over JDBC. Before each test, setUp drops the report table and rebuilds a one-row events table
 * that the report query reads. useLogDatabase registers a driver interface and a profile and then
 * enables database logging. That has to happen before ReportSet.init and add, as the third test
 * shows by expecting a failure without it. storedName reads the table directly to check what the
 * set wrote.
 */
package com.allelia.jscheduler.business.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;
import com.allelia.oblalio.report.beans.ReportInstance;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Custom reports kept in the logging and reporting database: created, renamed, run to a file and
 * deleted through the report set, as the console and the scheduled report jobs use it. The
 * database is the one of ReportDatabaseTest (system properties report.db.url, report.db.user,
 * report.db.password; by default jdbc:mysql://127.0.0.1:3306/jscheduler, jscheduler/jscheduler).
 * The tables it makes are dropped afterwards.
 */
public class CustomReportsTest {
    /**
     * Each connection setting can be overridden by a system property; the second argument is the
     * fallback.
     */
    private static final String URL = System.getProperty("report.db.url", "jdbc:mysql://127.0.0.1:3306/jscheduler");
    private static final String USER = System.getProperty("report.db.user", "jscheduler");
    private static final String PASSWORD = System.getProperty("report.db.password", "jscheduler");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Master business;

    @Before
    public void setUp() throws Exception {
        Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
        Statement st = conn.createStatement();
        // Drops any report table left behind, so each test starts with no stored reports.
        st.executeUpdate("DROP TABLE IF EXISTS " + Report.ReportTableName);
        st.executeUpdate("DROP TABLE IF EXISTS report_test_events");
        // The events table the report query reads, holding one known row.
        st.executeUpdate("CREATE TABLE report_test_events (job_name VARCHAR(255), message_text VARCHAR(2000))");
        st.executeUpdate("INSERT INTO report_test_events VALUES ('Nightly backup', 'Job started')");
        conn.close();

        // The Master gets temporary settings, an initialised profile manager and a job database,
        // but no log database until useLogDatabase runs.
        business = new Master();
        business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getPath());
        business.getDbProfileManager().init();
        business.getJobDb().create(new File(tmp.getRoot(), "jobs.jdb").toURI());
    }

    @After
    public void tearDown() throws Exception {
        Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
        Statement st = conn.createStatement();
        st.executeUpdate("DROP TABLE IF EXISTS " + Report.ReportTableName);
        // Unlike setUp, this also drops the report instance table.
        st.executeUpdate("DROP TABLE IF EXISTS " + ReportInstance.ReportInstanceTableName);
        st.executeUpdate("DROP TABLE IF EXISTS report_test_events");
        conn.close();
    }

    /**
     * Registers a driver interface, then a profile under its id with the test's URL and
     * credentials. The profile id is then put into the options as the log database, and setOptions
     * stores them. Each step needs the id returned by the one before.
     */
    private void useLogDatabase() throws Exception {
        DbInterface mysql = new DbInterface();
        mysql.setName("MariaDB");
        mysql.setDriverPath("");
        // The MySQL Connector/J driver class, loaded under the empty driver path set above.
        mysql.setDriverClassName("com.mysql.cj.jdbc.Driver");
        JID interfaceId = business.getDbProfileManager().addInterface(mysql);
        DbProfile profile = new DbProfile();
        profile.setName("Log and reports");
        profile.setDatabaseUrl(URL);
        profile.setUsername(USER);
        profile.setPassword(PASSWORD);
        profile.setAutoCommit(true);
        JID profileId = business.getDbProfileManager().addProfile(interfaceId, profile);
        Options options = business.getSettings().getOptions();
        options.setLogToDatabase(true);
        options.setLogDatabaseProfile(profileId);
        business.getSettings().setOptions(options);
    }

    /**
     * A CSV report whose query reads the events table built in setUp.
     */
    private static Report report(String name) {
        Report r = new Report();
        r.setName(name);
        r.setHeader("Job log");
        r.setSQLQuery("SELECT job_name, message_text FROM report_test_events");
        r.setOutputFormat(ReportFormat.CSV);
        return r;
    }

    /**
     * Reads the Name column for one ReportId straight from the table, returning null when no row
     * exists. The connection is closed even when the query throws.
     */
    private String storedName(int id) throws Exception {
        Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT Name FROM " + Report.ReportTableName + " WHERE ReportId=" + id);
            return rs.next() ? rs.getString(1) : null;
        }
        finally {
            conn.close();
        }
    }

    @Test
    public void customReportIsCreatedRenamedRunAndDeleted() throws Exception {
        useLogDatabase();
        ReportSet reports = business.getReportSet();
        reports.init();
        // add returns a plain int id; lookups take it wrapped in a JID.
        int id = reports.add(report("Job log"));
        JID jid = new JID(id);

        // The rename is made on the object clone returns and takes effect only through update.
        Report edited = reports.clone(reports.get(jid));
        edited.setName("Job log, renamed");
        reports.update(edited);
        assertEquals("Job log, renamed", reports.get(jid).getName());
        // The new name must be both in the set and in the table row.
        assertEquals("Job log, renamed", storedName(id));

        File out = new File(tmp.getRoot(), "log.csv");
        // Runs the query and writes CSV to the path; the output must hold the inserted row's job
        // name.
        reports.run(jid, out.getPath());
        assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("Nightly backup"));

        // Deleting removes the report from the set and its row from the table.
        reports.del(jid);
        assertFalse(reports.exists(jid));
        assertEquals(null, storedName(id));
    }

    @Test
    public void aRenameToAnotherReportsNameIsRefused() throws Exception {
        useLogDatabase();
        ReportSet reports = business.getReportSet();
        reports.init();
        reports.add(report("Failures"));
        // A second report that is then renamed to the first one's name.
        Report other = reports.get(new JID(reports.add(report("Everything"))));
        Report edited = reports.clone(other);
        edited.setName("Failures");
        try {
            reports.update(edited);
            fail("two reports cannot share a name");
        }
        catch (SchedException expected) {
            // The code asserted here is the literal 11.
            assertEquals(11, expected.getCode());
        }
        // The refused update leaves the stored row under its old name.
        assertEquals("Everything", storedName(other.getId()));
    }

    @Test
    public void withoutTheLogDatabaseNoCustomReportIsAdded() throws Exception {
        // useLogDatabase is not called, so the options point at no log database.
        ReportSet reports = business.getReportSet();
        reports.init();
        try {
            reports.add(report("Job log"));
            fail("custom reports need the logging and reporting database");
        }
        catch (SchedException expected) {
            assertEquals(SchedException.REPORT_ERROR, expected.getCode());
            // The message must mention the logging database.
            assertTrue(expected.getMessage(), expected.getMessage().contains("logging"));
        }
    }
}
