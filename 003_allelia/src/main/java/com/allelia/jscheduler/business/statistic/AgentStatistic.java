/*
 * Holds the two lists that PerformanceDataCollectorImpl.getAgentStatistic fills:
 * AgentStatisticData points sorted by time of day, and points sorted by weekday then time.
 */
package com.allelia.jscheduler.business.statistic;

import java.util.List;

public class AgentStatistic {
	private List dayStatistic;
	private List weekStatistic;
	
	public List getDayStatistic() {
		return dayStatistic;
	}
	public void setDayStatistic(List dayStatistic) {
		this.dayStatistic = dayStatistic;
	}
	public List getWeekStatistic() {
		return weekStatistic;
	}
	public void setWeekStatistic(List weekStatistic) {
		this.weekStatistic = weekStatistic;
	}
	
	
}
