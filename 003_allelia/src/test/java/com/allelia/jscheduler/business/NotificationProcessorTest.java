package com.allelia.jscheduler.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.snmpTrap;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.JSchedulerStarter;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A job due in 20 seconds runs on time in a scheduler started with /nogui (a child JVM), and its
 * notifications on finish are carried out: the semaphore file gets the finish text, the program
 * runs and an SNMP trap reaches port 162 of this host (received here with snmp4j). A second job
 * that fails at the same time sends a trap on failure that tells the cause.
 */
public class NotificationProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void notificationsOnFinish() throws Exception {
		File dir = tmp.newFolder();
		Options options = new Options();
		// The remote port and first start date are seeded into dir before any child JVM starts
		// there.
		options.setRemotePort(SchedulerFork.freePort());
		options.setFirstStartDate(System.currentTimeMillis());
		SchedulerFork.seedPreferences(dir, options);
		// An uncaught exception in main makes the child exit with status 1, so 0 here means main
		// reached System.exit(0).
		assertEquals(0, child(dir, NotificationProcessorTest.class.getName()));

		final BlockingQueue<PDU> traps = new LinkedBlockingQueue<PDU>();
		// The listener is bound before the scheduler starts because the jobs fire about 20 seconds
		// after main ran, and a UDP trap sent with no listener is lost.
		Snmp receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/162")));
		receiver.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent event) {
				// The responder runs on snmp4j's listening thread, so a thread-safe queue hands
				// the PDUs to the test thread.
				traps.add(event.getPDU());
			}
		});
		receiver.listen();
		Process scheduler = start(dir, JSchedulerStarter.class.getName(), "/nogui");
		try {
			String failed = null;
			// Two traps are awaited, one per job, in either order. Each must carry the scheduler's
			// enterprise OID. The failure trap is the one whose first variable text contains the
			// job name "notify fails".
			for (int i = 0; i < 2; i++) {
				// Each poll waits up to 90 s, covering the 20 s delay plus the scheduler's
				// startup; a null result fails with "no trap".
				PDU trap = traps.poll(90, TimeUnit.SECONDS);
				assertNotNull("no trap", trap);
				assertEquals(new OID(snmpTrap.SOFTREE_OID), ((PDUv1) trap).getEnterprise());
				String text = trap.get(0).getVariable().toString();
				failed = text.contains("notify fails") ? text : failed;
			}
			assertNotNull("no trap on failure", failed);
			assertTrue(failed, failed.endsWith(": " + Resources.get("LogRecord.job_failed", "1")));
			// The program notification may finish after the traps arrive, so this loop waits up to
			// 100 × 100 ms for program.ran. A timeout does not fail here; the check after the
			// finally block does.
			for (int i = 0; i < 100 && !new File(dir, "program.ran").exists(); i++)
				Thread.sleep(100);
		} finally {
			// Closing in finally frees UDP port 162 and kills the scheduler even when an assertion
			// fails, so no listener or child JVM outlives the test.
			receiver.close();
			scheduler.destroyForcibly();
		}
		// The expected contents come from the same resource bundle with arguments "2" and
		// "notify". They are compared with the file decoded in the default charset.
		String finished = Resources.get("NotificationProcessor.semaphoreFile.jobFinished", "2", "notify");
		assertEquals(finished, new String(Files.readAllBytes(new File(dir, "finished.sem").toPath())));
		assertTrue(new File(dir, "program.ran").exists());
	}

	/**
	 * Child main: the job database with the job "notify" and its notifications on finish, and the
	 * job "notify fails" with a trap on failure.
	 */
	public static void main(String[] args) throws Exception {
		// The master runs with the child's working directory, which is dir.
		Business business = SchedulerFork.startMaster();
		JobDb db = business.getJobDb();
		for (String name : new String[] { "notify", "notify fails" }) {
			JobProperties job = new JobProperties();
			job.setName(name);
			job.setType(JobProperties.TYPE_PROGRAM);
			// With success exit code "0", the command false marks "notify fails" as failed, while
			// true lets "notify" finish normally.
			job.setText(name.equals("notify") ? "true" : "false");
			// Both jobs go into the first folder the database returns.
			job.setFolderId(((Folder) db.getFolders().next()).getId());
			job.setQueueId(business.getQueueSet().getDefault().getId());
			job.setCalendarId(business.getJobCalendarSet().getDefault().getId());
			// a one-time run 20 seconds from now, when the scheduler below is up
			job.setScheduleType(RecurrencePattern.ONE_TIME);
			RecurrencePattern once = new RecurrencePattern(RecurrencePattern.ONE_TIME);
			once.setStart(new Date(System.currentTimeMillis() + 20000));
			job.setRecPattern(once);
			NotificationEvents events = job.getNotificationEvents();
			if (name.equals("notify")) {
				int finish = NotificationEvents.ON_FINISH;
				events.setSemaphoreFile(finish, true);
				// Absolute paths resolve against the child's working directory, so the files land
				// in dir, where the test reads them.
				events.setSemaphoreFileNames(new File("finished.sem").getAbsolutePath());
				events.setProgram(finish, true);
				events.setRunProgram("touch " + new File("program.ran").getAbsolutePath());
				events.setSnmp(finish, true);
			} else {
				job.setSuccessExitCode("0");
				events.setSnmp(NotificationEvents.ON_FAILS, true);
			}
			db.createJob(job);
		}
		// Saving before shutdown lets the scheduler JVM started next load both jobs from disk.
		db.save();
		business.shutdown();
		// System.exit ends the JVM even if threads left by the master are still running; child()
		// reads this 0.
		System.exit(0);
	}

	private static int child(File dir, String main, String... args) throws Exception {
		Process p = start(dir, main, args);
		// The order matters. destroyForcibly kills a child that overran the 120 s and does nothing
		// to one that ended, and assertTrue then fails before exitValue could throw on a
		// still-running process.
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended);
		return p.exitValue();
	}

	/**
	 * The child uses this JVM's java binary and class path, with stderr merged into stdout. For
	 * example, main "com.allelia.jscheduler.JSchedulerStarter" writes to
	 * dir/JSchedulerStarter.out.
	 */
	private static Process start(File dir, String main, String... args) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), main));
		cmd.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, main.substring(main.lastIndexOf('.') + 1) + ".out")).start();
	}
}
