/*
 * Holds one queue-order sample: the queue name, when the job entered that queue and its order
 * value; getQueueStatistic creates one per loaded record and sorts them by entry time.
 */
package com.allelia.jscheduler.business.statistic;

import java.util.Date;

public class QueueOrderStatistic {
	private String queueName;
	private Date dateEntered;
	private int order;
	
	
	public Date getDateEntered() {
		return dateEntered;
	}


	public void setDateEntered(Date dateEntered) {
		this.dateEntered = dateEntered;
	}


	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	public String getQueueName() {
		return queueName;
	}


	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}


	public QueueOrderStatistic(){
		
	}
	
}
