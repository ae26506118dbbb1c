package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

import java.util.Date;
import java.util.List;

/**
 * Used by business components for communicating with JobScheduler.
 */
public interface JobScheduler {

    /**
     * Initializes jobscheduler.
     */
    void init();

    /**
     * Starts scheduler.
     * 
     * @param fromStandby <tt>true</tt> if system was activated from the
     *            standby mode.
     * @throws SchedException if error occurs during initialization.
     */
    void start(boolean fromStandby) throws SchedException;

    /**
     * Adds job associated with specified properties to schedule.
     * 
     * @param jobProperties job properties
     * @throws SchedException e
     */
    void schedule(JobProperties jobProperties) throws SchedException;

    /**
     * Removes job associated with specified id from schedule queue if exists
     * there.
     * 
     * @param aID job id
     */
    void remove(JID aID); 

    /**
     * Gets scheduled date and time for the job having specified id. If
     * there no such job or it is not scheduled yet returns <tt>null</tt>.
     * 
     * @param jID id of the job
     * @return scheduled date-time of the next job run
     */
    Date getScheduledTime(JID jID);

    /**
     * Gets date and time of the next scheduled job run.
     * 
     * @return next run date and time
     */
    Date getNextScheduledExecutionTime();

    /**
     * Inspects which job will be run next.
     *
     * @return id of the sheduled job having the least date and time
     */
    JID getNextScheduledJobId();

    /**
     * Returns list of ScheduledRun for time period.
     * 
     * @param start time
     * @param end time
     * @param rspctSchedActv what to do with inactive jobs items
     * @return List items
     * @throws SchedException if passed dates has invalid ranges.
     */
    List getScheduledRunsForTimePeriod(final Date start, final Date end,
            boolean rspctSchedActv) throws SchedException;

    /**
     * Returns MonitorInfo list of job items projected to specified interval
     * [startTime, endTime]
     * 
     * @param startTime beginning date
     * @param endTime end date
     * @return list of MonitorInfo items
     * @throws SchedException if other processing error occurs
     */
    List getJobMonitorInfo(Date startTime, Date endTime)
            throws SchedException;

     /**
     * Creates task to run specified job only one time shifted relatively
     * to current time by specified aTime in milliseconds.
     * 
     * @param job job properties
     * @param aTime time to shift
     */
    void addShiftedOneTimeJobTask(JobProperties job, int aTime);
    
    /**
     * Disables scheduling for the job with the specified id.
     * 
     * @param job id of the job to disable
     */
    void disableJob(JID job);
    
    /**
     * Closes scheduler and discards all associated resources.
     */
    void stop();
    
    /**
     * Checks whether system time was unexpectedly shifted and if so does
     * some actions.
     * 
     * @throws SchedException e if some error occurs
     */
    void checkSystemTimeShift() throws SchedException;

    /**
     * Pushes specified jobs queue on triggers of associated jobs.
     * Assumed that lists are of the same size and correspond to each other,
     * that is <code>aItems[i]</code> should be queued to the trigger
     * associatd with <code>aJobs[i]</code>.
     * 
     * @param aJobs list of jobs
     * @param aItems list of related items
     * @throws SchedException e
     */
    void queueJobs(List aJobs, List aItems) throws SchedException;
}
