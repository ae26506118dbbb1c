/*
 * Holds one report run. createFromReport copies the report's id and name into a new instance, so
 * the run keeps them as they were when it started. The state starts at IN_PROGRESS and can be read
 * only as its enum name.
 */
package com.allelia.oblalio.report.beans;

import java.util.Date;

/**
 * One run of a report, one row of the ReportInstanceTableName table.
 */
public class ReportInstance {
	public static String ReportInstanceTableName = "t24x7_report_instances";

	private int reportInstanceId;
	private String fileName;
	/**
	 * Every new instance, including one from createFromReport, starts IN_PROGRESS.
	 */
	private ReportState reportState = ReportState.IN_PROGRESS;
	private String message;
	private String executedBy;
	private Date executedTime;
	private int reportId;
	private String reportName;

	/** A new run of the report, in progress, writing fileName. */
	public static ReportInstance createFromReport(Report report, String fileName, String runner, Date time) {
		// reportInstanceId is left at 0 here; only setReportInstanceId changes it.
		ReportInstance instance = new ReportInstance();
		instance.setReportId(report.getReportId());
		instance.setReportName(report.getName());
		instance.setFileName(fileName);
		instance.setExecutedBy(runner);
		instance.setExecutedTime(time);
		return instance;
	}

	public int getReportInstanceId() { return reportInstanceId; }
	public void setReportInstanceId(int id) { this.reportInstanceId = id; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public void setReportState(ReportState reportState) { this.reportState = reportState; }
	/**
	 * Gives null after setReportState(null), otherwise the constant's name, such as
	 * "ERROR_OCCURED".
	 */
	public String getReportStateString() { return reportState == null ? null : reportState.name(); }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getExecutedBy() { return executedBy; }
	public void setExecutedBy(String executedBy) { this.executedBy = executedBy; }
	public void setExecutedTime(Date executedTime) { this.executedTime = executedTime; }
	public int getReportId() { return reportId; }
	public void setReportId(int reportId) { this.reportId = reportId; }
	public String getReportName() { return reportName; }
	public void setReportName(String reportName) { this.reportName = reportName; }
}
