package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

import java.util.Date;

/**
 * A null occurrence means no further run. Results skip or shift holidays of the job's calendar.
 */
public interface OccurrenceCalculator
{

	/**
	 * Calculates the job's next occurrence after the given date, taking the
	 * job's calendar into account.
	 * 
	 * @param jobProperties
	 * @param afterDate
	 * @return may be null
	 * @throws SchedException
	 */
	public Date getOccurrence(JobProperties jobProperties, Date afterDate)
			throws SchedException;

}
