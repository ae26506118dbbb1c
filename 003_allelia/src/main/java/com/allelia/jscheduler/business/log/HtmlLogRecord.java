package com.allelia.jscheduler.business.log;

/**
 * One row of the HTML status report: host, level icon, time, job id and name, message.
 */
public class HtmlLogRecord {
	private String host;
	private String gif;
	private String time;
	private String jobId;
	private String jobName;
	private String message;

	public HtmlLogRecord(String host, String gif, String time, String jobId, String jobName, String message) {
		this.host = host;
		this.gif = gif;
		this.time = time;
		this.jobId = jobId;
		this.jobName = jobName;
		this.message = message;
	}

	public String getHost() {
		return host;
	}

	public String getGif() {
		return gif;
	}

	public String getTime() {
		return time;
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public String getMessage() {
		return message;
	}
}
