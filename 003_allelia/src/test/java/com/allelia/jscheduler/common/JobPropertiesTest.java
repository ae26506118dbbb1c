/*
 * Checks that a JobProperties without an id equals neither a stored job with an id nor another new
 * job without one, and that two id-less jobs both stay in a HashSet.
 */
package com.allelia.jscheduler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Equality and hashing of jobs. */
public class JobPropertiesTest {

	@Test
	public void newJobWithoutIdComparesAndHashes() {
		JobProperties stored = new JobProperties();
		stored.setId(new JID(1));
		JobProperties fresh = new JobProperties();

		assertFalse(fresh.equals(stored));
		assertFalse(fresh.equals(new JobProperties()));
		Set<JobProperties> jobs = new HashSet<JobProperties>();
		jobs.add(fresh);
		jobs.add(new JobProperties());
		assertEquals(2, jobs.size());
	}
}
