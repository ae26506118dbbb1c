/*
 * Each test starts from dropped report and report-run tables and a fresh two-row event table, so
 * stored ids and counts can be asserted exactly (the first report is expected to get id 1).
 * ReportManager stores, updates, lists and removes report definitions. ReportGenerator runs a
 * stored report by id, either through main's command-line flags or through executeReport. It
 * writes the output file and a report-run row, and ReportInstanceManager reads those rows back.
 * One test wraps the connection in a dynamic proxy so that a second insert happens inside a single
 * call.
 */
package com.allelia.oblalio.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;
import com.allelia.oblalio.report.beans.ReportInstance;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Custom reports on a MariaDB (or MySQL) database: the report and report-run tables and the
 * report generator. The database comes from the system properties report.db.url, report.db.user
 * and report.db.password; by default jdbc:mysql://127.0.0.1:3306/jscheduler with user and
 * password jscheduler. The tests create the report tables and a table of events to report on, and
 * drop them afterwards.
 */
public class ReportDatabaseTest {
	/**
	 * Each setting can be overridden with a -D system property on the test JVM; the defaults apply
	 * otherwise.
	 */
	private static final String URL = System.getProperty("report.db.url", "jdbc:mysql://127.0.0.1:3306/jscheduler");
	private static final String USER = System.getProperty("report.db.user", "jscheduler");
	private static final String PASSWORD = System.getProperty("report.db.password", "jscheduler");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opened anew in setUp and closed in tearDown, and passed to the managers that take a
	 * connection instead of connection settings.
	 */
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection(URL, USER, PASSWORD);
		Statement st = conn.createStatement();
		// The report and run tables are only dropped here, not created, so every test sees no rows
		// from earlier tests.
		st.executeUpdate("DROP TABLE IF EXISTS " + Report.ReportTableName);
		st.executeUpdate("DROP TABLE IF EXISTS " + ReportInstance.ReportInstanceTableName);
		st.executeUpdate("DROP TABLE IF EXISTS report_test_events");
		st.executeUpdate("CREATE TABLE report_test_events (job_id INT, job_name VARCHAR(255), message_text VARCHAR(2000))");
		// Two rows with job_id 1 and 2; the report query orders by job_id, so 'Nightly backup'
		// comes before 'Invoice import'.
		st.executeUpdate("INSERT INTO report_test_events VALUES (1, 'Nightly backup', 'Job started'),"
				+ " (2, 'Invoice import', 'Job failed')");
		st.close();
	}

	@After
	public void tearDown() throws Exception {
		Statement st = conn.createStatement();
		st.executeUpdate("DROP TABLE IF EXISTS " + Report.ReportTableName);
		st.executeUpdate("DROP TABLE IF EXISTS " + ReportInstance.ReportInstanceTableName);
		st.executeUpdate("DROP TABLE IF EXISTS report_test_events");
		conn.close();
	}

	private static Report report(String name, ReportFormat format) {
		Report r = new Report();
		r.setName(name);
		r.setHeader("Job log");
		r.setSQLQuery("SELECT job_name, message_text FROM report_test_events ORDER BY job_id");
		r.setOutputFormat(format);
		r.setModifiedBy("tester");
		return r;
	}

	private static boolean recent(java.util.Date d) {
		// True when the date lies within 120000 ms (two minutes) either side of now. A date cut to
		// midnight is normally hours off and fails, and so does null.
		return d != null && Math.abs(d.getTime() - System.currentTimeMillis()) < 120000;
	}

	@Test
	public void reportsAreStoredRenamedAndRemoved() throws Exception {
		// Built from the connection settings rather than from conn, unlike the other tests.
		ReportManager manager = new ReportManager(URL, USER, PASSWORD);
		Report first = report("Failures", ReportFormat.CSV);
		int id = manager.createReport(first);
		assertEquals(1, id);
		assertEquals(id, first.getId());
		// The second report gets id 2, so ids count up from the first.
		assertEquals(2, manager.createReport(report("Everything", ReportFormat.PDF)));

		first.setName("Failures this week");
		first.setOutputFormat(ReportFormat.XLS);
		manager.updateReport(first);
		Report back = manager.getReport(id);
		assertEquals("Failures this week", back.getName());
		assertEquals(ReportFormat.XLS, back.getOutputFormat());
		assertTrue("the update keeps the time of day", recent(back.getModifiedTime()));

		manager.removeReport(id);
		assertNull(manager.getReport(id));
		// Of the two stored reports, one remains after the removal.
		assertEquals(1, manager.getListReport().size());
	}

	@Test
	public void reportGeneratorWritesTheReportFromTheCommandLine() throws Exception {
		int id = new ReportManager(conn).createReport(report("Job log", ReportFormat.PDF));
		File out = new File(tmp.getRoot(), "log.pdf");
		// The flags carry the same id, output path, connection settings, database type and user
		// that executeReport takes as arguments in the next test.
		ReportGenerator.main(new String[] { "-i", String.valueOf(id), "-o", out.getPath(), "-c", URL, "-l", USER, "-p",
				PASSWORD, "-t", "mysql", "-u", "tester" });
		assertTrue(out.length() > 0);
		// ISO-8859-1 maps each byte to exactly one char, so the first four chars are the file's
		// first four bytes.
		assertEquals("%PDF", new String(Files.readAllBytes(out.toPath()), "ISO-8859-1").substring(0, 4));

		// get(0) relies on this run being the only row in the freshly dropped run table.
		ReportInstance run = new ReportInstanceManager(conn).getListReportInstance().get(0);
		assertEquals("COMPLETE", run.getReportStateString());
		assertEquals("tester", run.getExecutedBy());
		assertEquals(out.getPath(), run.getFileName());
	}

	@Test
	public void eachFormatIsWrittenAndTheRunTimeKeepsTheTimeOfDay() throws Exception {
		ReportManager manager = new ReportManager(conn);
		File csv = new File(tmp.getRoot(), "log.csv");
		File xls = new File(tmp.getRoot(), "log.xls");
		ReportGenerator.executeReport(manager.createReport(report("As CSV", ReportFormat.CSV)), csv.getPath(), URL, USER,
				PASSWORD, "mysql", "tester");
		// The value executeReport returns is used below as the ReportInstanceId of the stored run
		// row.
		int run = ReportGenerator.executeReport(manager.createReport(report("As XLS", ReportFormat.XLS)), xls.getPath(), URL,
				USER, PASSWORD, "mysql", "tester");

		String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
		// The second event row's name and message must both appear in the CSV text.
		assertTrue(text, text.contains("Invoice import") && text.contains("Job failed"));
		byte[] ole = Files.readAllBytes(xls.toPath());
		// Only the file length and its first two bytes are checked, not the rest of the file.
		assertTrue(ole.length > 8 && (ole[0] & 0xff) == 0xD0 && (ole[1] & 0xff) == 0xCF);

		// Read straight from the table, so the check sees the stored column value rather than a
		// value held in a bean.
		java.sql.ResultSet rs = conn.createStatement().executeQuery(
				"SELECT ExecutedTime FROM " + ReportInstance.ReportInstanceTableName + " WHERE ReportInstanceId=" + run);
		rs.next();
		assertTrue("the final update keeps the time of day", recent(rs.getTimestamp(1)));
	}

	/** Another run stores its row between this run's reading of the latest id and its insert. */
	@Test
	public void aRunWhoseIdIsTakenMeanwhileTakesTheNextOne() throws Exception {
		final ReportInstance other = ReportInstance.createFromReport(report("Other", ReportFormat.PDF), "other.pdf", "tester",
				new java.util.Date());
		final boolean[] otherRan = { false };
		// The proxy forwards every call to conn. otherRan makes it store 'other' exactly once, on
		// the first prepareStatement call, before that call is passed on.
		Connection racing = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("prepareStatement") && !otherRan[0]) {
						otherRan[0] = true;
						new ReportInstanceManager(conn).createReportInstance(other);
					}
					try {
						return method.invoke(conn, args);
					}
					catch (InvocationTargetException e) {
						// Unwraps the reflective wrapper so the caller sees the original
						// SQLException or runtime exception.
						throw e.getCause();
					}
				});
		ReportInstance mine = ReportInstance.createFromReport(report("Mine", ReportFormat.PDF), "mine.pdf", "tester",
				new java.util.Date());

		// 'other' is stored first and takes id 1, so the run created through the proxy must come
		// back with id 2.
		assertEquals(2, new ReportInstanceManager(racing).createReportInstance(mine));
		assertEquals(1, other.getReportInstanceId());
		// Reading id 2 back through a plain manager shows that the row is this run's and not the
		// other's.
		assertEquals("mine.pdf", new ReportInstanceManager(conn).getReportInstance(2).getFileName());
	}

	@Test
	public void aFailedExportIsRecordedAsAnError() throws Exception {
		int id = new ReportManager(conn).createReport(report("Nowhere", ReportFormat.PDF));
		// The parent folder is never created under the temporary root, so writing the file fails.
		File out = new File(tmp.getRoot(), "missing-folder/log.pdf");
		try {
			ReportGenerator.executeReport(id, out.getPath(), URL, USER, PASSWORD, "mysql", "tester");
			fail("the export cannot write into a missing folder");
		}
		catch (Exception expected) {
		}
		// The run row is still stored even though executeReport threw, and its state is the error
		// state.
		ReportInstance run = new ReportInstanceManager(conn).getListReportInstance().get(0);
		assertEquals("ERROR_OCCURED", run.getReportStateString());
	}
}
