/*
 * Declares the scheduler's log service (open, look up records by JID, append, clear, close), with
 * constants for the log file name, a tab field separator and a 1 MiB size limit.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface Logger
{
	public static final String LOG_FILENAME = "scheduler.log";
	public static final char LOG_FIELD_SEPARATOR = '\t';
	/** Maximum log file size */
	public static final int MAX_LOG_FILE_SIZE = 1024 * 1024;

	/**
	 * Turns logging on or off at runtime
	 * @param b true to turn logging on
	 */
	public void setLogMode(boolean b);

	public void init(boolean b) throws SchedException;
	public boolean isOpened();
	public List getLogRecordList(JID jid) throws SchedException;
	public void addLogRecord(LogRecord logRecord);
	public void clear() throws SchedException;
	public void close() throws SchedException;


	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * collection; only the reference is final, so its contents can still change.
	 */
	public static Collection logAdaptors = new ArrayList();

	public void addLogAdaptors(Business business);
	public void removeLogAdaptors();

}
