package com.allelia.oblalio.report.beans;

/**
 * Output format of a report. Stored by name in the OutputFormat char(3) column.
 */
public enum ReportFormat {
	PDF, XLS, CSV
}
