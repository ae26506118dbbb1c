package com.allelia.oblalio.report.beans;

/**
 * State of one report run. Stored by name in the ReportState column.
 */
public enum ReportState {
	IN_PROGRESS, COMPLETE, ERROR_OCCURED
}
