/*
 * Describes one entry in a job queue: its id, a status code, when it was queued and when it
 * started, the job's properties and the item that triggered it. A new instance starts in the
 * awaiting state, stamped with the current time, with no start time and an empty TriggeringItem.
 * Status is one of three int constants, and statusToSting turns a code into a label looked up
 * through Resources. The property names are held in a single static array shared by all instances,
 * and its dotted entries reach into the fields of the TriggeringItem.
 */
package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.Resources;

import java.util.Date;

public class QueuedJob implements BusinessObject {

    public static final int AWAITING_STATUS = 1;

    public static final int RUNNING_STATUS = 2;

    public static final int ONHOLD_STATUS = 3;

    private static final String RES_PREFIX = "QueuedJob.";

    private JID id;

    /**
     * Holds AWAITING_STATUS, RUNNING_STATUS or ONHOLD_STATUS; setStatus does not check this.
     */
    private int status; // 1-3

    private Date timeQueued;

    private Date timeStarted;

    private JobProperties jobProperties;

    private TriggeringItem triggeringItem;

    private static String[] propertyNames = {"timeQueued", "status",
            "timeStarted", "triggeringItem.files", "triggeringItem.emailSubject",
            "triggeringItem.emailMessage", "triggeringItem.emailSender",
            "triggeringItem.emailAttachments", 
            "triggeringItem.notificationEventType"
			};

    public String[] getPropertyNames() {
        return propertyNames;
    }

    public int getObjectType() {
        return QUEUED_JOB_TYPE;
    }

    public JID getId() {
        return id;
    }

    public void setId(JID newId) {
        id = newId;
    }

    public QueuedJob() {
        // Every new queued job gets a JID built from -1, which setId later replaces.
        setId(new JID(-1L));
        status = AWAITING_STATUS;
        timeQueued = new Date();
        timeStarted = null;
        // jobProperties is left null, and only triggeringItem gets a default object.
        triggeringItem = new TriggeringItem();
    }

    /**
     * @return Returns the status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status The status to set.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return Returns the timeQueued.
     */
    public Date getTimeQueued() {
        return timeQueued;
    }

    /**
     * @param timeQueued The timeQueued to set.
     */
    public void setTimeQueued(Date timeQueued) {
        this.timeQueued = timeQueued;
    }

    /**
     * @return Returns the timeStarted.
     */
    public Date getTimeStarted() {
        return timeStarted;
    }

    /**
     * @param timeStarted The timeStarted to set.
     */
    public void setTimeStarted(Date timeStarted) {
        this.timeStarted = timeStarted;
    }

    /**
     * @return Returns the jobProperties.
     */
    public JobProperties getJobProperties() {
        return jobProperties;
    }

    /**
     * @param jobProperties The jobProperties to set.
     */
    public void setJobProperties(JobProperties jobProperties) {
        this.jobProperties = jobProperties;
    }

    /**
     * @return Returns the triggeringItem.
     */
    public TriggeringItem getTriggeringItem() {
        return triggeringItem;
    }

    /**
     * @param triggeringItem The triggeringItem to set.
     */
    public void setTriggeringItem(TriggeringItem triggeringItem) {
        this.triggeringItem = triggeringItem;
    }

    /**
     * Builds the resource key from the "QueuedJob." prefix, so RUNNING_STATUS (2) looks up
     * "QueuedJob.running_status"; the on-hold case uses the upper-case suffix "ONHOLD_STATUS"
     * exactly as written.
     */
    public static String statusToSting(int status) {
        switch (status) {
        case AWAITING_STATUS:
            return Resources.get(RES_PREFIX + "awaiting_status");
        case RUNNING_STATUS:
            return Resources.get(RES_PREFIX + "running_status");
        case ONHOLD_STATUS:
            return Resources.get(RES_PREFIX + "ONHOLD_STATUS");
        default:
            // Any other code, such as 0 or 4, throws instead of returning a label.
            throw new IllegalArgumentException("Invalid status");
        }
    }

    public String toString() {
        return BusinessObjectUtils.objToString(this);
    }

}
