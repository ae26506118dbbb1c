package com.allelia.jscheduler.business.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.common.JobProperties;

import org.junit.Test;

/**
 * A z/OS job's exit code comes from its line in the JES listing: the return code after " RC=",
 * none for a line without one (a JCL error), and no status for another job's line.
 */
public class ZosJobStatusTest {

	private final ZosMainframeJobRunner runner = new ZosMainframeJobRunner(new JobProperties(), new Master(true), null);

	@Test
	public void returnCodeOfTheJobsLine() throws Exception {
		ZosJobStatus status = runner.parseFtpListLine("R5524284 INCLASS01 CTJEZFLD      OUTPUT     5 MW          RC=0008", "R5524284");
		assertEquals(2, status.getStatus());
		assertEquals(Integer.valueOf(8), status.getExitCode());

		status = runner.parseFtpListLine("R5524286 INCLASS01 CTJEZFLD      OUTPUT     5 MW          JCL ERROR", "R5524286");
		assertEquals(1, status.getStatus());
		assertNull(status.getExitCode());

		assertNull(runner.parseFtpListLine("R5524284 INCLASS01 CTJEZFLD      OUTPUT     5 MW          RC=0000", "R5524286"));
	}
}
