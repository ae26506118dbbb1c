package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedPtrn;

import java.util.Date;

/**
 * Represents mechanism which triggers particular job execution. Each instance
 * has internal state and contains appropriate logic for handling job execution
 * processes.
 */
public abstract class ExecutionTrigger {
    /** Enabled status: triggers awaiting for the next occurrence. */
    public static final int ENABLED_STATUS = 1;

    /**
     * Checking status: trigger of polling type is in the mode of checking of
     * certain external conditions before executing job.
     */
    public static final int CHECKING_STATUS = 2;

    /**
     * Reference to trigger job properties.
     */
    protected JobProperties jobProperties = null;

    /** Reference to trigger pattern */
    private SchedPtrn pattern = null;

    /** Reference to business level. */
    protected BusinessInternal business;

    /** Time of when job execution check starts for this trigger. */
    private Date startTime;

    /** Counter shown/reset mark. */
    private boolean counterShown;

    /** Status of the tirgger */
    private int status;

    /**
     * Constructor.
     * 
     * @param jProps job props corresponding to the trigger
     * @param aPtrn trigger pattern
     * @param business business level
     */
    public ExecutionTrigger(JobProperties jProps, SchedPtrn aPtrn,
            BusinessInternal business) {
        this.jobProperties = jProps;
        this.pattern = aPtrn;
        this.business = business;

        // A new trigger starts enabled but with no start time. check() throws until setup or
        // setStartTime supplies one.
        status = ENABLED_STATUS;
        startTime = null;
        counterShown = false;
    }

    /**
     * Setups trigger, like computes start time stamp.
     * 
     * @return <tt>true</tt> if trigger was successfully setted up
     * @throws SchedException e
     */
    public abstract boolean setup(Date aCurrentTime) throws SchedException;
    
    /**
     * Main method which performs trigger processing. Should be called on
     * periodic basis and parameter should be real system time.
     * 
     * @param aTime specifies time which corresponds to some clock tick.
     * @throws SchedException e
     * @return <tt>true</tt> if job should be executed NOW
     */
    public boolean check(final Date aTime) throws SchedException {
        // Null is rejected up front, before any state is read.
        if (aTime == null) {
            throw new NullPointerException();
        }

        checkStartTime();

        // check if job's trigger is polling and is in the job running mode.
        // Exclusion of polling mode re-entrance.
        if (getStatus() == CHECKING_STATUS) {
            // This test comes before checkEnabled, so a trigger busy with a background poll
            // returns false instead of throwing.
            return false; // trigger is checking preconditions.
        }

        // Any status other than ENABLED or CHECKING throws IllegalStateException here.
        checkEnabled();

        // check precondition
        if (aTime.before(getStartTime())) {
            // before() is strict, so a time equal to the start time goes on to checkImpl. For
            // example, a start of 1000 ms and an aTime of 1000 ms fires.
            return false;
        }

        return checkImpl(aTime);
    }

    /**
     * Main method which performs trigger processing. Called when time elapsed.
     * 
     * @param aTime time for processing
     * @return <code>true</code> if job should be executed now
     * @throws SchedException e
     */
    public abstract boolean checkImpl(Date aTime) throws SchedException;
    
    /**
     * Getter for the <code>startTime</code> field.
     * 
     * @return value of startTime field
     */
    public synchronized Date getStartTime() {
        return startTime;
    }

    /**
     * Getter for the status.
     * 
     * @return status value
     */
    public synchronized int getStatus() {
        return status;
    }

    /**
     * Setter for the status.
     * 
     * @param aStatus new status value
     */
    public synchronized void setStatus(int aStatus) {
        // Status accessors are synchronized because EmailExecutionTrigger resets the status from
        // its own polling thread while the scheduler calls check().
        this.status = aStatus;
    }

    /**
     * Gets reference to ID of associated job.
     * 
     * @return the job ID
     */
    public synchronized JID getID() {
        return jobProperties.getId();
    }

    /**
     * Getter for the pattern.
     * 
     * @return the pattern
     */
    protected SchedPtrn getPattern() {
        return pattern;
    }

    /**
     * Hash code is derived from the associated job ID.
     * 
     * @see Object#hashCode()
     */
    @Override
	public synchronized int hashCode() {
        // Triggers built for the same job ID share a hash code.
        return jobProperties.getId().hashCode();
    }

    /**
     * Setter for the startTime attribute.
     * 
     * @param aTime value to set
     */
    protected synchronized void setStartTime(Date aTime) {
        // Setting null here makes the next check() throw IllegalStateException.
        this.startTime = aTime;
    }

    /**
     * If this trigger is not enabled - throws exception.
     */
    protected void checkEnabled() {
        if (getStatus() != ENABLED_STATUS) {
            throw new IllegalStateException("Invalid status: " + getStatus());
        }
    }

    /**
     * If trigger's start time is null - throws an exception.
     */
    protected void checkStartTime() {
        if (getStartTime() == null) {
            throw new IllegalStateException("Trigger has no occurrences");
        }
    }

    /**
     * Getter for the jobProperties.
     * 
     * @return value of the jobProperties
     */
    public synchronized JobProperties getJobProperties() {
        return jobProperties;
    }

    /**
     * Setter for the pattern.
     * 
     * @param aPattern the pattern to set
     */
    protected void setPattern(SchedPtrn aPattern) {
        this.pattern = aPattern;
    }

    /**
     * Gets counter shown/reset flag.
     * 
     * @return the boolean counter flag
     */
    public boolean isCounterShown() {
        return counterShown;
    }

    /**
     * Allows set the value of counter shown/reset flag.
     * 
     * @param aCounterShown the counterShown to set
     */
    public void setCounterShown(boolean aCounterShown) {
        this.counterShown = aCounterShown;
    }
}
