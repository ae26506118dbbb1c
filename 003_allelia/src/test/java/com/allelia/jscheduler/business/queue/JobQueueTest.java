package com.allelia.jscheduler.business.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The default queue of a running scheduler (a child JVM: queues keep their files under the
 * working directory): one job runs at a time, waiting jobs run by priority, a held job waits
 * until it is released.
 */
public class JobQueueTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void priorityHoldAndRelease() throws Exception {
		String printed = runChild(JobQueueTest.class.getName());
		assertTrue(printed, printed.contains("queued [busy, high, low]"));
		assertTrue(printed, printed.contains("held [busy, low, high]"));
		assertTrue(printed, printed.contains("ran [busy, low, high]"));
	}

	/** A queue of size 2 takes two jobs; a third one while both wait is not queued. */
	@Test
	public void sizeLimit() throws Exception {
		String printed = runChild("-Dqueue.size=2", JobQueueTest.class.getName());
		assertTrue(printed, printed.contains("queued [first, second]"));
	}

	/** Runs the child main in a new scheduler directory and returns what it printed; it must end with 0. */
	private String runChild(String... args) throws Exception {
		File dir = tmp.newFolder();
		Options options = new Options();
		options.setRemotePort(SchedulerFork.freePort());
		options.setFirstStartDate(System.currentTimeMillis());
		SchedulerFork.seedPreferences(dir, options);

		File out = new File(dir, "child.out");
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process child = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		boolean ended = child.waitFor(120, TimeUnit.SECONDS);
		child.destroyForcibly();
		assertTrue(ended);
		String printed = new String(Files.readAllBytes(out.toPath()));
		assertEquals(printed, 0, child.exitValue());
		return printed;
	}

	/**
	 * Child main: a busy job occupies the queue, a low and a high priority job wait behind it; the
	 * high one is held until the low one has started. With queue.size set, the default queue gets
	 * that size and three jobs are put instead.
	 */
	public static void main(String[] args) throws Exception {
		Business business = SchedulerFork.startMaster();
		JobDb db = business.getJobDb();
		Folder folder = (Folder) db.getFolders().next();
		JobQueue queue = business.getQueueSet().getDefault();
		if (Integer.getInteger("queue.size") != null) {
			queue.setSize(Integer.getInteger("queue.size").intValue());
			for (String name : new String[] { "first", "second", "third" })
				queue.put(Collections.singletonList(job(db, folder, name, "sleep 1", JobProperties.PRIORITY_NORMAL)), null);
			System.out.println("queued " + names(queue.getAllQueued()));
			while (!queue.isEmpty())
				Thread.sleep(100);
			business.shutdown();
			System.exit(0);
		}
		queue.put(Collections.singletonList(job(db, folder, "busy", "sleep 3", JobProperties.PRIORITY_NORMAL)), null);
		queue.put(Collections.singletonList(job(db, folder, "low", "true", JobProperties.PRIORITY_LOW)), null);
		queue.put(Collections.singletonList(job(db, folder, "high", "true", JobProperties.PRIORITY_HIGH)), null);
		System.out.println("queued " + names(queue.getAllQueued()));
		QueuedJob high = (QueuedJob) queue.getAllQueued().get(1);
		queue.holdRelease(high.getId(), true);
		System.out.println("held " + names(queue.getAllQueued()));
		while (!startedJobs().contains("low"))
			Thread.sleep(100);
		queue.holdRelease(high.getId(), false);
		while (!queue.isEmpty())
			Thread.sleep(100);
		System.out.println("ran " + startedJobs());
		business.shutdown();
		System.exit(0);
	}

	private static JobProperties job(JobDb db, Folder folder, String name, String command, int priority)
			throws Exception {
		JobProperties job = new JobProperties();
		job.setName(name);
		job.setType(JobProperties.TYPE_PROGRAM);
		job.setText(command);
		job.setPriority(priority);
		job.setFolderId(folder.getId());
		db.createJob(job);
		return job;
	}

	private static List<String> names(List queued) {
		List<String> names = new ArrayList<String>();
		for (Iterator it = queued.iterator(); it.hasNext();)
			names.add(((QueuedJob) it.next()).getJobProperties().getName());
		return names;
	}

	/** Jobs in the order the scheduler log recorded their start. */
	private static List<String> startedJobs() throws Exception {
		List<String> names = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new FileReader("scheduler.log"));
		for (String line; (line = r.readLine()) != null;) {
			List<String> fields = Arrays.asList(line.split("\t"));
			if (fields.size() > 5 && fields.get(5).equals(Resources.get(LogRecord.JOB_STARTED_CODE)))
				names.add(fields.get(4));
		}
		r.close();
		return names;
	}
}
