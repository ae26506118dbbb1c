/*
 * Holds what a job monitor shows for one job run: a state code from the five constants, the job,
 * start and end times, a status text, a run ID and a queued flag. The longer constructors chain to
 * the three-argument one and then add the end time, and in the longest form also the queued flag
 * and run ID. getDuration derives elapsed milliseconds from the two times.
 */
package com.allelia.jscheduler.common;

import java.util.Calendar;
import java.util.Date;

/** 
 * Class hold information about job, for Job Monitor
 */
public class JobMonitorInfo {

	public static final int SCHEDULED_JOB = 0;
	public static final int RUNNING_JOB = 1;
	public static final int FINISHED_JOB = 2;
	public static final int FAILED_JOB = 3;
	public static final int QUEUED_JOB = 4;

	// empty string constant
	private static final String EMPTY_STRING = "";

	/**
	 * A new instance starts in the scheduled state, with an empty status, no times, no run ID and
	 * not queued.
	 */
	private int type = SCHEDULED_JOB;
	private JobProperties job = null;
	private Date startTime = null;
	private Date endTime = null;
    private String status = EMPTY_STRING;
    private JID runID = null;
    private boolean isQueued = false;

	public JobMonitorInfo() {
	}
	public JobMonitorInfo(int type, JobProperties job, Date startTime) {
		this.type = type;
		this.job = job;
		this.startTime = startTime;
	}
	public JobMonitorInfo(int type, JobProperties job, Date startTime, Date endTime) {
		this(type, job, startTime);
		this.endTime = endTime;
	}
	public JobMonitorInfo(int type, JobProperties job, Date startTime, Date endTime, boolean isQueued, JID runID) {
		this(type, job, startTime);
		this.endTime = endTime;
        this.isQueued = isQueued;
        this.runID = runID;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public JobProperties getJob() {
		return job;
	}
	public void setJob(JobProperties job) {
		this.job = job;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	/**
	 * Returns 0 when either time is missing; otherwise it returns end minus start, so 10:00:00 to
	 * 10:00:05 gives 5000, and the result is negative if the end precedes the start.
	 */
	public long getDuration() {
		long res = 0;
		Calendar c = Calendar.getInstance();
		
		if (startTime != null && endTime != null) {
			c.setTime(startTime);
			long startTimeMillis = c.getTimeInMillis();
			c.setTime(endTime);
			res = c.getTimeInMillis() - startTimeMillis;
		}
		return res;
	}
	/**
	 * Always yields an empty string, so the object shows as blank text wherever it is printed.
	 */
	public String toString() {
		return EMPTY_STRING;
	}

	public void setStatus(String status) {
		this.status = status;
	}
    
	public String getStatus() {
		return status;
	}

	public void setIsQueued(boolean isQueued) {
		this.isQueued = isQueued;
	}
    
	public boolean getIsQueued() {
		return isQueued;
	}

	public void setRunID(JID runID) {
		this.runID = runID;
	}
    
	public JID getRunID() {
		return runID;
	}
}
