/*
 * Runs one stored report from the command line and writes it to a PDF, XLS or CSV file. main
 * checks the options and passes them to executeReport. executeReport loads the report definition
 * through ReportManager and records the run as a row through ReportInstanceManager. It then runs
 * the report's SQL over its own JDBC connection and builds the output with DynamicReports. Last,
 * it updates the run row to complete or error. The same URL and credentials open every connection
 * used along the way.
 */
package com.allelia.oblalio.report;

import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportInstance;
import com.allelia.oblalio.report.beans.ReportState;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperCsvExporterBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperPdfExporterBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperXlsExporterBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.component.Components;
import net.sf.dynamicreports.report.constant.WhenNoDataType;
import net.sf.jasperreports.engine.JRResultSetDataSource;

import org.apache.log4j.Logger;

public class ReportGenerator {
	private static final Logger log = Logger.getLogger(ReportGenerator.class);

	public void createReportTable() {

	}

	/**
	 * main(String[] args)
	 * 
	 * This method is used to Generate report
	 * 
	 */
	public static void main(String[] args) {
		try {
			// Printing the usage text does not stop the run. With no arguments the missing "i"
			// check below prints its message and returns.
			if (args.length == 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("Usage: ReportGenerator [OPTIONS]\n");
				sb.append("\nReportGenerator is a tool for creating user-defined reports.\n");
				sb.append("Options:\n");
				sb.append("  -i n\t\t\t\t\t\t\t\t\t\t\tReport ID\n");
				sb.append("  -o /path/to/output/file\t\t\t\t\t\tReport output file full name.\n");
				sb.append("  -d \"database_profile\"\t\t\t\t\t\t\tDatabase connection profile name.\n");
				sb.append("  -c \"jdbc_connection\"\t\t\t\t\t\t\tJDBC URL for the report database\n");
				sb.append("  -l \"jdbc_login\"\t\t\t\t\t\t\t\tDatabase connection user\n");
				sb.append("  -p \"jdbc_password\"\t\t\t\t\t\t\tDatabase connection password\n");
				sb.append("  -t \"DB type. For example: mysql, sqlserver, oracle or db2\n");
				sb.append("  -u user\t\t\t\t\t\t\t\t\t\tReport runner user name\n");
				System.out.println(sb.toString());
			}
			// In jopt-simple a colon after a letter means that option needs a value. Parse
			// failures, such as an unknown option or a value left off, throw and land in the outer
			// catch.
			OptionParser parser = new OptionParser("i:o:c:u:l:p:t:");

			OptionSet optionSet = parser.parse(args);
			Integer reportId = null;
			if (!optionSet.has("i")) {
				System.out.println("Please specify report ID");
				return;
			} else {
				try {
					// Text that is not a number makes parseInt throw, and a negative value throws
					// on purpose. Both land in the catch, which prints the message and returns
					// without running anything.
					reportId = Integer.parseInt((String) optionSet.valueOf("i"));
					if (reportId < 0) {
						throw new Exception();
					}
				} catch (Exception ex) {
					System.out.println("Report ID must be a positive number");
					return;
				}
			}
			if (!optionSet.has("o")) {
				System.out.println("Please specify report output file");
				return;
			}

			String outputFileName = (String) optionSet.valueOf("o");
			if (!optionSet.has("c")) {
				System.out.println("Please specify database connection URL");
				return;
			}

			String jdbcConnection = (String) optionSet.valueOf("c");

			if (!optionSet.has("l")) {
				System.out.println("Please specify database connection user");
				return;
			}

			String jdbcConnectionUser = (String) optionSet.valueOf("l");

			if (!optionSet.has("p")) {
				System.out.println("Please specify database connection password");
				return;
			}

			String jdbcConnectionPassword = (String) optionSet.valueOf("p");
			if (!optionSet.has("t")) {
				System.out.println("Please specify database type");
				return;
			}

			// Only the presence of "t" is checked here. Whether the value is allowed is checked
			// after the user name is resolved.
			String dbType = (String) optionSet.valueOf("t");
			String userName = null;
			// Without "-u" the run is credited to the operating-system account running the JVM.
			if (!optionSet.has("u")) {
				userName = System.getProperty("user.name");
			} else {
				userName = (String) optionSet.valueOf("u");
			}

			// The match is exact and case-sensitive, so "MySQL" or "Oracle" is rejected.
			if (!"db2".equals(dbType) && !"sqlserver".equals(dbType) && !"oracle".equals(dbType)
					&& !"mysql".equals(dbType)) {
				System.out.println("Please specify correct DB Type");
				return;
			}

			executeReport(reportId, outputFileName, jdbcConnection, jdbcConnectionUser, jdbcConnectionPassword, dbType,
					userName);

		} catch (Exception ex) {
			// Every failure, including one rethrown by executeReport, ends as just its message on
			// stderr. main returns normally either way.
			System.err.println(ex.getMessage());
		}
	}

	/**
	 * These hold the same strings that main and executeReport compare against as literals.
	 */
	public static final String DBTYPE_DB2 = "db2";
	public static final String DBTYPE_MYSQL = "mysql";
	public static final String DBTYPE_SQLSERVER = "sqlserver";
	public static final String DBTYPE_ORACLE = "oracle";

	/**
	 * executeReport(int reportId, String outputFileName, String jdbcURL, String
	 * jdbcUser, String jdbcPassword, String dbType, String reportRunnerUser)
	 * 
	 * This method is used to execute report
	 * 
	 */
	public static int executeReport(int reportId, String outputFileName, String jdbcURL, String jdbcUser,
			String jdbcPassword, String dbType, String reportRunnerUser) throws Exception {
		log.debug("reportId:" + reportId);
		log.debug("outputFileName:" + outputFileName);
		log.debug("jdbcURL:" + jdbcURL);
		log.debug("jdbcUser:" + jdbcUser);
		// The password is replaced by asterisks so it never reaches the log.
		log.debug("jdbcPassword:***********");
		log.debug("dbType:" + dbType);
		log.debug("reportRunnerUser:" + reportRunnerUser);

		Connection conn = null;
		try {
			// Loading the class registers the vendor driver with DriverManager. An unlisted type
			// loads nothing, but main has already rejected such values.
			if ("db2".equals(dbType)) {
				Class.forName("com.ibm.db2.jcc.DB2Driver");
			} else if ("sqlserver".equals(dbType)) {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			} else if ("oracle".equals(dbType)) {
				Class.forName("oracle.jdbc.driver.OracleDriver");
			} else if ("mysql".equals(dbType)) {
				Class.forName("com.mysql.jdbc.Driver");
			}

			// This connection only runs the report query. The two managers below open their own
			// connections from the same URL and credentials.
			conn = DriverManager.getConnection(jdbcURL, jdbcUser, jdbcPassword);
			ReportManager reportManager = new ReportManager(jdbcURL, jdbcUser, jdbcPassword);
			Report report = reportManager.getReport(reportId);
			if (report == null) {
				String notFoundErr = "Unable to find report with ID " + reportId
						+ ". Please specify correct report ID.";
				log.error(notFoundErr);
				throw new Exception(notFoundErr);
			}
			ReportInstanceManager reportInstanceManager = new ReportInstanceManager(jdbcURL, jdbcUser, jdbcPassword);
			// The run row is inserted before the report SQL executes. Its returned ID is what this
			// method returns on success.
			ReportInstance reportInstance = ReportInstance.createFromReport(report, outputFileName, reportRunnerUser,
					new Date());
			int reportInstanceId = reportInstanceManager.createReportInstance(reportInstance);

			ResultSet reportResultSet = null;
			PreparedStatement reportStatement = null;

			log.debug("report SQL query: " + report.getSQLQuery());
			reportStatement = conn.prepareStatement(report.getSQLQuery());
			reportResultSet = reportStatement.executeQuery();
			ResultSetMetaData rsmd = reportResultSet.getMetaData();
			// isBeforeFirst is false when the result has no rows. That is only logged here,
			// because the no-data section set below renders that case.
			if (!reportResultSet.isBeforeFirst()) {
				log.debug("No data");
			}
			try {
				JasperReportBuilder jrBuilder = DynamicReports.report().setTemplate(Templates.reportTemplate)
						.title(Templates.createTitleComponent(report.getHeader()))
						.setDataSource(new JRResultSetDataSource(reportResultSet)).setShowColumnTitle(true)
						.pageFooter(Templates.footerComponent)
						.addNoData(Templates.createTitleComponent(report.getHeader()))
						.addNoData(Components.text("No data found"));
				// With NO_DATA_SECTION an empty result still produces a file holding the title and
				// "No data found", instead of an empty document.
				jrBuilder.setWhenNoDataType(WhenNoDataType.NO_DATA_SECTION);

				StringBuilder columnNames = new StringBuilder();
				int columnsCount = rsmd.getColumnCount();
				// JDBC columns are numbered from 1. Each column's name serves as both the field
				// name read from the result set and the visible title, and every value is shown as
				// a string.
				for (int columnIndex = 1; columnIndex <= columnsCount; columnIndex++) {
					if (columnIndex != 1)
						columnNames.append(", ");
					columnNames.append(rsmd.getColumnName(columnIndex));
					jrBuilder.addColumn(DynamicReports.col.column(rsmd.getColumnName(columnIndex),
							rsmd.getColumnName(columnIndex), DynamicReports.type.stringType()));
				}
				// The first matching format flag picks the exporter, and the export itself runs
				// inside toPdf, toXls or toCsv. If no flag holds, no file is written and the run
				// is still marked complete.
				if (report.isPDF()) {
					JasperPdfExporterBuilder pdfExporter = DynamicReports.export.pdfExporter(outputFileName);
					jrBuilder.toPdf(pdfExporter);
				} else if (report.isXLS()) {
					JasperXlsExporterBuilder xlsExporterBuilder = DynamicReports.export.xlsExporter(outputFileName);
					jrBuilder.toXls(xlsExporterBuilder);
				} else if (report.isCSV()) {
					JasperCsvExporterBuilder csvExporterBuilder = DynamicReports.export.csvExporter(outputFileName);
					jrBuilder.toCsv(csvExporterBuilder);
				}
					
				reportInstance.setReportState(ReportState.COMPLETE);
				String statusMsg = "Report successfully generated.";
				log.debug(statusMsg);
				reportInstance.setMessage(statusMsg);
				reportInstanceManager.updateReportInstance(reportInstance);
				
				return reportInstanceId;
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is recorded on the run row before rethrowing, so the row shows
				// ERROR_OCCURED with the exception message. main still receives the error.
				reportInstance.setReportState(ReportState.ERROR_OCCURED);
				reportInstance.setMessage(e.getMessage());
				reportInstanceManager.updateReportInstance(reportInstance);
				log.error("Report failed.");
				throw e;
			}
		} finally {
			// Only the report-query connection is closed here. Any error from closing it is
			// dropped so it cannot mask the method's result or exception.
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

	}

}
