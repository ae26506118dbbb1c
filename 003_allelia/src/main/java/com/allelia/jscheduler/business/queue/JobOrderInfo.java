/*
 * Carries a queued job's ordering data and sorts entries for a queue: running entries first,
 * on-hold entries last, and the rest by priority and then by queue time. Equality and hash use
 * only queuedJobId, so compareTo may return 0 for entries that are not equal.
 */
package com.allelia.jscheduler.business.queue;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.QueuedJob;

import java.util.Date;

public class JobOrderInfo implements Comparable {

	private Date timeQueued;
	private JID queuedJobId;
	private JID jobId;
	private int status;
	private int priority;

	public Date getTimeQueued() {
		return timeQueued;
	}

	public void setTimeQueued(Date timeQueued) {
		this.timeQueued = timeQueued;
	}

	public JID getQueuedJobId() {
		return queuedJobId;
	}

	public void setQueuedJobId(JID queuedJobId) {
		this.queuedJobId = queuedJobId;
	}

	public JID getJobId() {
		return jobId;
	}

	public void setJobId(JID jobId) {
		this.jobId = jobId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Only queuedJobId counts, and two entries with null ids are equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof JobOrderInfo))
			return false;

		JobOrderInfo anotherObject = (JobOrderInfo) obj;
		if (queuedJobId != null ? (!queuedJobId.equals(anotherObject.queuedJobId))
				: (anotherObject.queuedJobId != null)) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		return (queuedJobId != null) ? queuedJobId.hashCode() : 0;
	}

	public int compareTo(Object o) {

		// Throws ClassCastException for any other type.
		JobOrderInfo other = (JobOrderInfo) o;

		// status 2 always sorts first, status 3 always last
		if (status == QueuedJob.RUNNING_STATUS) {
			return (other.getStatus() == QueuedJob.RUNNING_STATUS) ? 0 : -1;
		}

		if (other.getStatus() == QueuedJob.RUNNING_STATUS) {
			return 1;
		}

		if (status == QueuedJob.ONHOLD_STATUS) {
			return (other.getStatus() == QueuedJob.ONHOLD_STATUS) ? 0 : 1;
		}

		if (other.getStatus() == QueuedJob.ONHOLD_STATUS) {
			return -1;
		}

		// priorityInt maps high to 1, normal to 2 and low to 3, so a lower number sorts first:
		// high against low gives 1 < 3, which returns -1.
		int thisPriority = priorityInt(priority);
		int otherPriority = priorityInt(other.getPriority());

		if (thisPriority < otherPriority) {
			return -1;
		}

		if (thisPriority > otherPriority) {
			return 1;
		}

		Date otherTimeQueued = other.getTimeQueued();

		// Ties go to the earlier queue time; both timeQueued values must be set, or this line
		// throws.
		return timeQueued.compareTo(otherTimeQueued);
	}

	private int priorityInt(int aPriority) {
		switch (aPriority) {
		case JobProperties.PRIORITY_LOW:
			return 3;
		case JobProperties.PRIORITY_NORMAL:
			return 2;
		case JobProperties.PRIORITY_HIGH:
			return 1;
		default:
			// Reached only when neither entry is running or on hold, so only those comparisons
			// reject an unknown priority.
			throw new IllegalArgumentException("Invalid job priority!");
		}
	}
}
