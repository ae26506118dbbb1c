/*
 * Time trigger whose start times come from the business occurrence calculator; checkImpl records
 * the pending start as the job's scheduled time, computes the next one and reports whether a start
 * was pending. A single-run trigger gets no next occurrence, so after its first check the start
 * time is null and later checks return false.
 */
package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

import java.util.Date;

import org.apache.log4j.Logger;

public final class TimeExecutionTrigger extends ExecutionTrigger {
	private static final Logger log =
		Logger.getLogger(TimeExecutionTrigger.class);

	boolean deleteTriggerAfterSingleRun;

	public TimeExecutionTrigger(
		BusinessInternal business,
		JobProperties props,
		boolean singleRun) {
		super(props, props.getRecPattern(), business);
		this.deleteTriggerAfterSingleRun = singleRun;
		setCounterShown(true);
	}

	@Override
	public synchronized boolean setup(Date since) throws SchedException {
		Date time = business.getOccurrenceCalculator().getOccurrence(
			jobProperties,
			since);
		setStartTime(time);

		return time != null;
	}

	@Override
	public synchronized boolean checkImpl(Date since) throws SchedException {
		setStatus(CHECKING_STATUS);

		// The pending start must be read before setStartTime replaces it with the next occurrence.
		Date executeTime = getStartTime();
		if (executeTime != null) {
			jobProperties.setSheduledTime(executeTime.getTime());
		}

		setStartTime(getOccurrence(since));
		setStatus(ENABLED_STATUS);
		return executeTime != null;
	}

	/**
	 * Returns next available job occurrence time after the given date,
	 * or null for a trigger that runs only once.
	 */
	public synchronized Date getOccurrence(Date since) throws SchedException {

		if (deleteTriggerAfterSingleRun) {
			return null;
		}

		return business.getOccurrenceCalculator().getOccurrence(
			jobProperties,
			since);
	}

}
