/*
 * Holds what getQueueStatistic returns: order samples sorted by queue-entry time and per-queue
 * average wait periods; both lists stay null when loading fails.
 */
package com.allelia.jscheduler.business.statistic;

import java.util.List;

public class QueueStatistic {
	private List orderList;
	private List averageTimeList;
	
	
	public List getOrderList() {
		return orderList;
	}


	public void setOrderList(List orderList) {
		this.orderList = orderList;
	}


	public List getAverageTimeList() {
		return averageTimeList;
	}


	public void setAverageTimeList(List averageTimeList) {
		this.averageTimeList = averageTimeList;
	}


	public QueueStatistic(){
		
	}
}
