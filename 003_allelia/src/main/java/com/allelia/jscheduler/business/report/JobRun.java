/*
 * Pairs a job id with one planned start time. Its ordering by start time lets ForecastDataSource
 * sort a run list chronologically.
 */
package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.common.JID;

import java.util.Date;

public class JobRun implements Comparable {
    private JID jobId; // job ID
    private java.util.Date startTime; // start date & time

    public JobRun(JID jobId, java.util.Date startTime) {
        this.jobId = jobId;
        this.startTime = startTime;
    }

    public JID getJobId() {
        return jobId;
    }

    public void setJobId(JID jobId) {
        this.jobId = jobId;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Compares the millisecond values and returns 1, 0 or -1; two runs with the same start time
     * compare equal whatever their job ids.
     */
    public int compareTo(Object obj) {
        JobRun o = (JobRun)obj;
        long t1 = startTime.getTime();
        long t2 = o.startTime.getTime();
        return t1 > t2 ? 1 : (t1 == t2 ? 0 : -1);
    }

    public String toString() {
        return jobId + "," + startTime;
    }
}
