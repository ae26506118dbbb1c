/*
 * main hands off to doMain, which runs MySQL, SQL Server, Oracle and DB2 in that order. Each
 * database runs in its own try block, so a stack trace from one does not stop the next. For each
 * database, doTest builds a ReportManager from the URL and credentials, and that constructor
 * creates the report table when it is missing. readWriteData then writes two reports and reads
 * them back by the ids that createReport returned.
 */
package com.allelia.oblalio.report;

import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * Manual runner that creates two reports in each supported database, prints them and drops the
 * table, also after a failed run. Each run therefore starts from an empty table.
 */
public class ReportManagerTest {

	private static final String DATABASE_URL_SQLServer = "jdbc:sqlserver://127.0.0.1:1433;databaseName=ref_manager";
	private static final String DATABASE_URL_MYSQL = "jdbc:mysql://127.0.0.1:3306/ref_manager";
	private static final String DATABASE_URL_ORACLE = "jdbc:oracle:thin:@127.0.0.1:1521:XE";
	private static final String DATABASE_URL_DB2 = "jdbc:db2://127.0.0.1:50000/SAMPLE";

	public static void main(String[] args) throws Exception {
		new ReportManagerTest().doMain(args);
	}

	private void doMain(String[] args) throws Exception {
		// none of these will throw an exception.
		try {
			doMySQLTest();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			doSQLServerTest();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			doOracleTest();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			doDB2Test();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void doMySQLTest() throws Exception {
		System.out.println("START MYSQL TESTS");
		doTest(DATABASE_URL_MYSQL, "root", "test");
		System.out.println("STOP MYSQL TESTS");
	}

	private void doSQLServerTest() throws Exception {
		System.out.println("START SQL SERVER TESTS");
		doTest(DATABASE_URL_SQLServer, "sa", "test");
		System.out.println("STOP SQL SERVER TESTS");
	}

	private void doOracleTest() throws Exception {
		System.out.println("START ORACLE TESTS");
		doTest(DATABASE_URL_ORACLE, "SYSTEM", "test");
		System.out.println("STOP ORACLE TESTS");
	}

	private void doDB2Test() throws Exception {
		System.out.println("START DB2 TESTS");
		doTest(DATABASE_URL_DB2, "db2admin", "test");
		System.out.println("STOP DB2 TESTS");
	}

	private void doTest(String connection, String user, String password) throws Exception {
		ReportManager reportManager = null;
		// If the constructor throws, the try block below is never entered, so dropRepoTable is not
		// called for that database.
		reportManager = new ReportManager(connection, user, password);
		try {
			readWriteData(reportManager);
		}
		finally {
			// The drop runs even if readWriteData failed, so no rows stay behind for a rerun to
			// insert again into the UNIQUE Name column.
			reportManager.dropRepoTable();
		}
	}

	/**
	 * The two reports have different names because Name is UNIQUE in the table.
	 */
	private void readWriteData(ReportManager reportManager) throws Exception {
		List<Integer> reportIds = new ArrayList<Integer>();
		Report report = new Report();
		// The query text is only stored as report data; it is never executed here.
		report.setSQLQuery("SELECT * FROM t24x7_log;");
		report.setDescription("Get report with all logs");
		report.setOutputFormat(ReportFormat.PDF);
		// createReport ignores this value and stores the insert time in ModifiedTime instead.
		report.setModifiedTime(new Date());
		report.setHeader("Logs Report");
		report.setName("Log Name Report");
		int reportId = reportManager.createReport(report);
		reportIds.add(reportId);

		report = new Report();
		report.setSQLQuery("SELECT * FROM t24x7_jobs;");
		report.setDescription("Get report with all jobs");
		report.setOutputFormat(ReportFormat.PDF);
		report.setModifiedTime(new Date());
		report.setHeader("Jobs Report");
		report.setName("Job Name Report");
		reportId = reportManager.createReport(report);
		reportIds.add(reportId);

		// Each id is read back with getReport and printed with all its fields through reflection;
		// an id with no row would yield null.
		for (int repId : reportIds) {
			Report rep = reportManager.getReport(repId);
			System.out.println(ReflectionToStringBuilder.toString(rep));
		}
	
	}

}
