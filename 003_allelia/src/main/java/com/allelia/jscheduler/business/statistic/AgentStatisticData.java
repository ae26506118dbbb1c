package com.allelia.jscheduler.business.statistic;

import java.util.Date;

/**
 * Load of one agent at one point in time (share of the runs active then).
 */
public class AgentStatisticData {
	private String agentName;
	private Date time;
	private double usage;

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public double getUsage() {
		return usage;
	}

	public void setUsage(double usage) {
		this.usage = usage;
	}
}
