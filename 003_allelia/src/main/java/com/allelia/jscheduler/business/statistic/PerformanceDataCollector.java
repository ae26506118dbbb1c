/*
 * Declares the job performance collector: values for one job are recorded under its JID through
 * the add methods, save persists that job's record, clearData drops records not yet saved, and the
 * two getters build agent and queue statistics from a given date on.
 */
package com.allelia.jscheduler.business.statistic;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;

import java.util.Date;

public interface PerformanceDataCollector {

	public void addQueueName(JID jid, String queueName);
	
	public void addJobTimePutInQueue(JID jid, Date dateEnterQueue);

	public void addJobTimeLeftQueue(JID jid, Date dateLeftQueue);
	
	public void addOrderInQueue(JID jid, int order);

	public void addJobStartTime(JID jid, Date startTime);

	public void addJobEndTime(JID jid, Date endTime);

	public void addAgentName(JID jid, String agentName);
	
	public void save(JID jid) throws SchedException;
	
	public void clearData();
	
	public AgentStatistic getAgentStatistic(Date fromDate);
	
	public QueueStatistic getQueueStatistic(Date fromDate);
    
}
