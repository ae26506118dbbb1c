package com.allelia.jscheduler.business.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A runner leaves the executor even when its job ends with an unchecked error, and a remote
 * (CScheduler) job whose worker fails at once ends as a failure instead of hanging or passing.
 */
public class JobRunnerFailureTest {

	private final List<AbstractJobRunner> finished = new ArrayList<AbstractJobRunner>();

	/** A business in on-demand mode whose job executor records the runners that finish. */
	private BusinessInternal business() {
		final JobExecutor executor = (JobExecutor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { JobExecutor.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("notifyJobFinished"))
							finished.add((AbstractJobRunner) args[0]);
						return null;
					}
				});
		return (BusinessInternal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BusinessInternal.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getJobExecutor"))
							return executor;
						if (method.getName().equals("isJobOnDemandMode"))
							return Boolean.TRUE;
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	@Test
	public void runnerLeavesExecutorAfterUncheckedError() throws Exception {
		AbstractJobRunner runner = new AbstractJobRunner(new JobProperties(), business()) {
			protected void runJob() {
				throw new IllegalStateException("broken job");
			}
		};
		try {
			runner.execute(JobExecutor.RUN_NOW_MODE);
			fail("the error was swallowed");
		} catch (IllegalStateException e) {
			assertEquals("broken job", e.getMessage());
		}
		assertEquals(1, finished.size());
		assertTrue(finished.get(0) == runner);
	}

	@Test(timeout = 10000)
	public void remoteJobWhoseWorkerFailsIsFailed() throws Exception {
		JobProperties job = new JobProperties();
		job.setSecurityUsername("operator");
		// the business has no settings, so the worker thread fails with an unchecked error
		CSchedulerJobRunner runner = new CSchedulerJobRunner(job, business(), null);
		try {
			runner.runJob();
			fail("the remote job counted as successful");
		} catch (JobException e) {
			assertEquals(JobException.JOB_FAILED, e.getErrorCode());
		}
	}
}
