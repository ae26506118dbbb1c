/*
 * Feeds PerformanceDataCollectorImpl hand-built PerformanceInfo records whose times are whole
 * minutes after the epoch. It checks one point of the agent usage series and the average queue
 * wait of one queue.
 */
package com.allelia.jscheduler.business.statistic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The agent usage and queue waiting figures that the statistic graphs show.
 */
public class PerformanceDataCollectorImplTest {

	private static final long MINUTE = 60000L;

	/**
	 * Turns minute numbers into Dates in milliseconds from the epoch. Every record runs on the
	 * same agent, "agent".
	 */
	private static PerformanceInfo info(long start, long end) {
		PerformanceInfo info = new PerformanceInfo();
		info.setStartTime(new Date(start * MINUTE));
		info.setEndTime(new Date(end * MINUTE));
		info.setAgentName("agent");
		return info;
	}

	@Test
	public void usageCountsEveryRunningJob() {
		// The runs span minutes 0–10, 1–3 and 2–12, so at minute 2 the first two are still running
		// when the third starts.
		ArrayList infos = new ArrayList();
		infos.add(info(0, 10));
		infos.add(info(1, 3));
		infos.add(info(2, 12));
		// Orders the Dates chronologically.
		Comparator byDate = new Comparator() {
			public int compare(Object a, Object b) {
				return ((Date) a).compareTo((Date) b);
			}
		};
		List usage = new PerformanceDataCollectorImpl(null).getStatisticData(infos, byDate, true);
		// at the third start all three jobs run
		assertEquals(1.0, ((AgentStatisticData) usage.get(2)).getUsage(), 1e-9);
	}

	@Test
	public void averageWaitIsFromEnteringToLeavingTheQueue() {
		PerformanceInfo info = new PerformanceInfo();
		info.setQueueName("Q");
		info.setDateEnterQueue(new Date(0));
		// Entered the queue at minute 0 and left it at minute 4, so the expected average is 4. The
		// run from minute 4 to 30 plays no part.
		info.setDateLeftQueue(new Date(4 * MINUTE));
		info.setStartTime(new Date(4 * MINUTE));
		info.setEndTime(new Date(30 * MINUTE));
		ArrayList infos = new ArrayList();
		infos.add(info);
		List average = new PerformanceDataCollectorImpl(null).getAverageTimeStatistic(infos, "Q");
		assertEquals(4, ((QueueAverageTimeStatistic) average.get(0)).getAverageTime());
	}
}
