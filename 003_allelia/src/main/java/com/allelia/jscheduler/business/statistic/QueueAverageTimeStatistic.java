package com.allelia.jscheduler.business.statistic;

import java.util.Date;

/**
 * Average wait of the jobs of one queue, in minutes, over the period from start to end.
 */
public class QueueAverageTimeStatistic {
	private String queueName;
	private Date start;
	private Date end;
	private int averageTime;

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public int getAverageTime() {
		return averageTime;
	}

	public void setAverageTime(int averageTime) {
		this.averageTime = averageTime;
	}
}
