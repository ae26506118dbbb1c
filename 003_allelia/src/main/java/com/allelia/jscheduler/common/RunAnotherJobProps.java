/*
 * Extends JobRTEvents with a single JID, jobId, which the no-argument constructor leaves null.
 */
package com.allelia.jscheduler.common;

public class RunAnotherJobProps extends JobRTEvents {

	private JID jobId;

	public JID getJobId() {
		return jobId;
	}

	public void setJobId(JID jobId) {
		this.jobId = jobId;
	}

	public RunAnotherJobProps() {
		jobId = null;
	}
	
	public RunAnotherJobProps(JID jobId) {
		this.jobId = jobId;
	}

}
