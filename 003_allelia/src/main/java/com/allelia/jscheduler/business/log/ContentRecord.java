package com.allelia.jscheduler.business.log;

/**
 * One entry of the status report's contents page: the day's report file and its date as written
 * in the file name (dd-MMM-yyyy).
 */
public class ContentRecord {
	private String fileName;
	private String date;

	public ContentRecord(String fileName, String date) {
		this.fileName = fileName;
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDate() {
		return date;
	}
}
