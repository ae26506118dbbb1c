package com.allelia.jscheduler.business.statistic;

import java.util.Date;

/**
 * Timing of one job run: the queue it waited in, when it entered and left the queue, its place
 * in the queue, when it ran and on which agent.
 */
public class PerformanceInfo {
	private String queueName;
	private Date dateEnterQueue;
	private Date dateLeftQueue;
	private int order;
	private Date startTime;
	private Date endTime;
	/** Empty for a run on this machine: the load graph labels it as the local agent. */
	private String agentName = "";

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Date getDateEnterQueue() {
		return dateEnterQueue;
	}

	public void setDateEnterQueue(Date dateEnterQueue) {
		this.dateEnterQueue = dateEnterQueue;
	}

	public Date getDateLeftQueue() {
		return dateLeftQueue;
	}

	public void setDateLeftQueue(Date dateLeftQueue) {
		this.dateLeftQueue = dateLeftQueue;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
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

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
}
