/*
 * Manual runner that connects a ReportInstanceManager to local MySQL, SQL Server, Oracle and DB2
 * databases in turn, writes three report instances into each and prints them back. main creates an
 * instance and calls doMain, which runs each database in its own try block. Each run goes through
 * doTest, which opens the manager from a JDBC URL and credentials, and then through readWriteData.
 * The ids are collected during the writes, and each row is read back only after all three writes
 * have finished.
 */
package com.allelia.oblalio.report;

import com.allelia.oblalio.report.beans.ReportInstance;
import com.allelia.oblalio.report.beans.ReportState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class ReportInstanceManagerTest {

	private static final String DATABASE_URL_SQLServer = "jdbc:sqlserver://127.0.0.1:1433;databaseName=ref_manager";
	private static final String DATABASE_URL_MYSQL = "jdbc:mysql://127.0.0.1:3306/ref_manager";
	private static final String DATABASE_URL_ORACLE = "jdbc:oracle:thin:@127.0.0.1:1521:XE";
	private static final String DATABASE_URL_DB2 = "jdbc:db2://127.0.0.1:50000/SAMPLE";

	public static void main(String[] args) throws Exception {
		new ReportInstanceManagerTest().doMain(args);
	}

	/**
	 * When one database fails, its stack trace is printed and the next run still starts, so an
	 * unreachable server does not stop the others.
	 */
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

	/**
	 * If the manager's constructor fails, the exception ends this database's run before
	 * readWriteData is reached.
	 */
	private void doTest(String connection, String user, String password) throws Exception {
		ReportInstanceManager reportInstanceManager = null;
		reportInstanceManager = new ReportInstanceManager(connection, user, password);
		readWriteData(reportInstanceManager);
	}

	/**
	 * The three instances use different states (in progress, error, complete) and different file,
	 * message and report names, so each state is written once per database.
	 */
	private void readWriteData(ReportInstanceManager reportInstanceManager) throws Exception {
		List<Integer> reportIds = new ArrayList<Integer>();
		ReportInstance reportInstance = new ReportInstance();
		reportInstance.setReportState(ReportState.IN_PROGRESS);
		reportInstance.setExecutedTime(new Date());
		reportInstance.setExecutedBy("admin");
		reportInstance.setFileName("fileName");
		reportInstance.setMessage("Message");
		reportInstance.setReportName("Report name");
		reportInstanceManager.createReportInstance(reportInstance);
		// The id is taken from the bean after createReportInstance returns, not from a return
		// value, so it is whatever id the bean holds at that point.
		reportIds.add(reportInstance.getReportInstanceId());

		reportInstance = new ReportInstance();
		reportInstance.setReportState(ReportState.ERROR_OCCURED);
		reportInstance.setExecutedTime(new Date());
		reportInstance.setExecutedBy("admin");
		reportInstance.setFileName("fileName1");
		reportInstance.setMessage("Message1");
		reportInstance.setReportName("Report name1");
		reportInstanceManager.createReportInstance(reportInstance);
		reportIds.add(reportInstance.getReportInstanceId());

		reportInstance = new ReportInstance();
		reportInstance.setReportState(ReportState.COMPLETE);
		reportInstance.setExecutedTime(new Date());
		reportInstance.setExecutedBy("admin");
		reportInstance.setFileName("fileName2");
		reportInstance.setMessage("Message2");
		reportInstance.setReportName("Report name2");
		reportInstanceManager.createReportInstance(reportInstance);
		reportIds.add(reportInstance.getReportInstanceId());

		// Reads run in the order the rows were written, and each result is printed with all its
		// fields through reflection.
		for (Integer reportId : reportIds) {
			ReportInstance rep = reportInstanceManager.getReportInstance(reportId);
			System.out.println(ReflectionToStringBuilder.toString(rep));
		}
	
	}

}
