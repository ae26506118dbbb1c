/*
 * Job queue bean that stores every setting as a string, numeric and boolean ones included: at most
 * "1000" jobs by default, disk space "0", and alerts off as "false". getName and setName override
 * Basic's and use this class's own field, so Basic's copy is not updated.
 */
package com.oblalio.beans;

public class JobQueue extends Basic{

	private String name = "";
	private String maxJobs = "1000";
	private String maxDiskSpace = "0";
	private String sendAlerts = "false";
	private String alertSender = "";
	private String alertPassword = "";
	private String alertRecipient = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxJobs() {
		return maxJobs;
	}

	public void setMaxJobs(String maxJobs) {
		this.maxJobs = maxJobs;
	}

	public String getMaxDiskSpace() {
		return maxDiskSpace;
	}

	public void setMaxDiskSpace(String maxDiskSpace) {
		this.maxDiskSpace = maxDiskSpace;
	}

	public String getSendAlerts() {
		return sendAlerts;
	}

	public void setSendAlerts(String sendAlerts) {
		this.sendAlerts = sendAlerts;
	}

	public String getAlertSender() {
		return alertSender;
	}

	public void setAlertSender(String alertSender) {
		this.alertSender = alertSender;
	}

	public String getAlertPassword() {
		return alertPassword;
	}

	public void setAlertPassword(String alertPassword) {
		this.alertPassword = alertPassword;
	}

	public String getAlertRecipient() {
		return alertRecipient;
	}

	public void setAlertRecipient(String alertRecipient) {
		this.alertRecipient = alertRecipient;
	}
}
