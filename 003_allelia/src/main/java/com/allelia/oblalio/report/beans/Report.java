/*
 * Holds one report definition's fields behind plain getters and setters, with no validation.
 * isPDF, isXLS and isCSV are derived from outputFormat; for any value exactly one of them is true,
 * with null counting as PDF.
 */
package com.allelia.oblalio.report.beans;

import java.util.Date;

/**
 * A custom report definition, one row of the ReportTableName table. getId and getReportId are the
 * same field.
 */
public class Report {
	/**
	 * Static and not final, so it can be reassigned at run time; DBUtil builds its MAX query from
	 * this name.
	 */
	public static String ReportTableName = "t24x7_reports";

	private int reportId;
	private String name;
	private String header;
	private String description;
	private String modifiedBy;
	/**
	 * The Date is stored as given, not copied, so later changes to the caller's Date object show
	 * here.
	 */
	private Date modifiedTime;
	private String SQLQuery;
	private String emailRecipients;
	private ReportFormat outputFormat;

	public int getId() { return reportId; }
	public void setId(int id) { this.reportId = id; }
	public int getReportId() { return reportId; }
	public void setReportId(int reportId) { this.reportId = reportId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getModifiedBy() { return modifiedBy; }
	public void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }
	public Date getModifiedTime() { return modifiedTime; }
	public void setModifiedTime(Date modifiedTime) { this.modifiedTime = modifiedTime; }
	public String getSQLQuery() { return SQLQuery; }
	public void setSQLQuery(String query) { this.SQLQuery = query; }
	public String getEmailRecipients() { return emailRecipients; }
	public void setEmailRecipients(String emailRecipients) { this.emailRecipients = emailRecipients; }
	public ReportFormat getOutputFormat() { return outputFormat; }
	public void setOutputFormat(ReportFormat outputFormat) { this.outputFormat = outputFormat; }

	/** A report without a format is written as PDF, as it is stored. */
	public boolean isPDF() { return outputFormat == null || outputFormat == ReportFormat.PDF; }
	/**
	 * Unlike isPDF, a null format gives false here, as it does for isCSV.
	 */
	public boolean isXLS() { return outputFormat == ReportFormat.XLS; }
	public boolean isCSV() { return outputFormat == ReportFormat.CSV; }
}
