/*
 * Tests JobExecutorImpl against a dynamic proxy of BusinessInternal that answers only the calls
 * the executor and its runners make: it returns the executor under test, an empty wait set,
 * on-demand mode and agent mode. The first test puts a blocking runner straight into the
 * executor's private runner list and checks that killAll returns soon after stopping it. The
 * second uses the onGetMode hook to start another job from inside the listing call, at the moment
 * the listing asks the business for its mode, and checks that the listing still completes with the
 * seeded entries.
 */
package com.allelia.jscheduler.business.runner;

import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The executor's bookkeeping while other threads start, finish and list jobs. */
public class JobExecutorImplTest {

	/**
	 * Read by the proxy on each getJobExecutor call, so each test must assign it before the
	 * business is used.
	 */
	private JobExecutorImpl executor;
	/**
	 * Run on the next getMode call only, because the hook sets this field back to null before
	 * doing anything else; null means no hook.
	 */
	private Runnable onGetMode;

	/** An agent-mode business in on-demand mode whose job executor is the one under test. */
	private BusinessInternal business() {
		return (BusinessInternal) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { BusinessInternal.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getJobExecutor"))
							return executor;
						if (method.getName().equals("getWaitFinishJobs"))
							return new HashSet();
						if (method.getName().equals("isJobOnDemandMode"))
							return Boolean.TRUE;
						if (method.getName().equals("getMode")) {
							if (onGetMode != null)
								onGetMode.run();
							return Integer.valueOf(Business.AGENT_MODE);
						}
						// Every other method answers false when its return type is boolean,
						// because a proxy returning null for a primitive return type throws
						// NullPointerException; all remaining methods return null.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	private static JobProperties job(long id) {
		JobProperties job = new JobProperties();
		job.setId(new JID(id));
		job.setName("job " + id);
		return job;
	}

	/** killAll lets the stopped runners unregister and returns as soon as they have. */
	@Test(timeout = 30000)
	public void killAllReturnsOnceRunnersLeave() throws Exception {
		final BusinessInternal business = business();
		executor = new JobExecutorImpl(business);
		final CountDownLatch stopped = new CountDownLatch(1);
		final AbstractJobRunner runner = new AbstractJobRunner(job(1), business) {
			protected void runJob() throws JobException {
				try {
					stopped.await();
				} catch (InterruptedException e) {
				}
			}

			protected void stopExecutionImpl() {
				stopped.countDown();
			}
		};
		// Reflection registers the runner as if the executor had started it, so killAll finds it
		// and stops it.
		Field runners = JobExecutorImpl.class.getDeclaredField("runners");
		runners.setAccessible(true);
		((List) runners.get(executor)).add(runner);
		// runJob blocks on the latch until stopExecutionImpl counts it down, so this thread ends
		// only through the kill.
		Thread thread = new Thread() {
			public void run() {
				try {
					runner.execute(JobExecutor.RUN_NOW_MODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		long start = System.currentTimeMillis();
		executor.killAll();
		// The 5000 ms bound fails a killAll that waits out a long fixed delay instead of returning
		// once the runner has left; the join afterwards gives the runner thread time to end.
		assertTrue("killAll took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 5000);
		thread.join(5000);
	}

	/** A job started while the running jobs are listed does not break the listing. */
	@Test(timeout = 30000)
	public void listingWhileAJobStarts() throws Exception {
		executor = new JobExecutorImpl(business());
		for (long id = 1; id <= 2; id++)
			executor.getLastRunMap().put(new JID(id), executor.new JobExecuteInfo(new Date(), true, job(id)));
		final JobProperties started = job(3);
		started.setType(JobProperties.TYPE_SQL);
		// When the listing asks for the mode, this starts job 3 on a daemon thread and waits up to
		// 20 × 50 ms = 1 s for its entry to appear in the last-run map, so the map changes in the
		// middle of the listing call.
		onGetMode = new Runnable() {
			public void run() {
				onGetMode = null;
				Thread thread = new Thread() {
					public void run() {
						try {
							// The job is started in remote mode with null arguments; any throwable
							// is ignored because only the entry its start adds matters.
							executor.execute(null, new JID(30L), null, started, JobExecutor.REMOTE_MODE, null);
						} catch (Throwable e) {
							// only its start counts here
						}
					}
				};
				thread.setDaemon(true);
				thread.start();
				try {
					for (int i = 0; i < 20 && !executor.getLastRunMap().containsKey(started.getId()); i++)
						Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		};
		List jobs = executor.getFinishedAndFailedJob(new Date(0), new Date());
		// At least the two seeded entries must come back; the started job may or may not be
		// counted.
		assertTrue(jobs.size() >= 2);
	}
}
