package com.allelia.jscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.agent.remote.RemoteAgent;
import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.JobPropertiesWorkFile;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's start as its command line runs it, in a child JVM whose working directory is a
 * temporary folder (the program keeps its files in its working directory).
 */
public class JSchedulerStarterTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Child> children = new ArrayList<Child>();

	@After
	public void stopChildren() {
		for (Child c : children)
			c.process.destroyForcibly();
	}

	/** /nogui in a new folder: first start's data, evaluation notice, remote control listening. */
	@Test
	public void headlessFirstStart() throws Exception {
		File dir = tmp.newFolder();
		Child c = start(dir, JSchedulerStarter.class, "/nogui");
		String evaluation = Resources.get("SchedulerStarter.evaluation", Integer.valueOf(30));
		assertTrue(c.output(), c.waitFor(evaluation));
		assertTrue(new File(dir, "preferences.xml").exists());
		// the job database is made after the greeting is printed
		for (int i = 0; i < 300 && !new File(dir, "DefaultJobDB.dat").exists(); i++)
			Thread.sleep(100);
		assertTrue(new File(dir, "DefaultJobDB.dat").exists());
		assertTrue(c.process.isAlive());
		new Socket("127.0.0.1", new Options().getRemotePort()).close();
	}

	/** /job by id and by name runs a program job; 0 done, 1 failed, 2 not found. */
	@Test
	public void jobOnDemandExitCodes() throws Exception {
		File dir = seededDatabase();
		assertEquals(0, run(dir, "/job", jobId(dir, "ok")));
		assertEquals(1, run(dir, "/job", "fails"));
		assertEquals(0, run(dir, "/job", "ok"));
		assertEquals(2, run(dir, "/job", "nosuch"));
		assertEquals(2, run(dir, "/job", "999"));
		assertEquals(1, run(dir, "/job", "0"));
		assertEquals(1, run(dir, "/job"));
	}

	/** /jobfile runs the work file a detached run left in Queue/ once and deletes it. */
	@Test
	public void detachedJobFile() throws Exception {
		File dir = seededDatabase();
		File marker = new File(dir, "ran.txt");
		JobProperties job = new JobProperties();
		job.setId(new JID(50));
		job.setName("detached");
		job.setType(JobProperties.TYPE_PROGRAM);
		job.setText("touch " + marker.getAbsolutePath());
		String queueDir = dir.getAbsolutePath() + File.separator + "Queue" + File.separator;
		JobPropertiesWorkFile.saveJob(queueDir, new JID(1234), job);
		assertEquals(0, run(dir, "/jobfile", "1234"));
		assertTrue(marker.exists());
		assertEquals(2, run(dir, "/jobfile", "1234"));
	}

	/** /agent /nogui serves the remote agent over RMI on its port option. */
	@Test
	public void headlessAgent() throws Exception {
		File dir = tmp.newFolder();
		int port = SchedulerFork.freePort();
		Options options = new Options();
		options.setPort(port);
		options.setFirstStartDate(System.currentTimeMillis());
		SchedulerFork.seedPreferences(dir, options);
		Child c = start(dir, JSchedulerStarter.class, "/agent", "/nogui");
		assertTrue(c.output(), c.waitFor(Resources.get("SchedulerStarter.abort")));
		RemoteAgent agent = (RemoteAgent) LocateRegistry.getRegistry("127.0.0.1", port).lookup(RemoteAgent.RMI_NAME);
		assertEquals(0, agent.runnerCount());
		assertNotNull(agent.getRuntimeJobId());
	}

	/** Without a licence file the start refuses once the 30 days of evaluation are over. */
	@Test
	public void evaluationOver() throws Exception {
		File dir = tmp.newFolder();
		Options options = new Options();
		options.setRemotePort(SchedulerFork.freePort());
		options.setFirstStartDate(System.currentTimeMillis() - 31 * DAY);
		SchedulerFork.seedPreferences(dir, options);
		Child c = start(dir, JSchedulerStarter.class, "/nogui");
		assertTrue(c.process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(255, c.process.exitValue());
		assertTrue(c.output(), c.output().contains(Resources.get("SchedulerStarter.licenseExpired")));
		assertFalse(c.output().contains(Resources.get("SchedulerStarter.serverStart")));
	}

	/** A licence file that holds no valid key stops the start, evaluation period or not. */
	@Test
	public void invalidLicenceFile() throws Exception {
		File dir = tmp.newFolder();
		Options options = new Options();
		options.setRemotePort(SchedulerFork.freePort());
		options.setFirstStartDate(System.currentTimeMillis());
		SchedulerFork.seedPreferences(dir, options);
		java.nio.file.Files.write(new File(dir, "license").toPath(), "not a licence key at all".getBytes());
		Child c = start(dir, JSchedulerStarter.class, "/nogui");
		assertTrue(c.process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(255, c.process.exitValue());
		assertTrue(c.output(), c.output().contains(Resources.get("SchedulerStarter.fileCorrupted")));
	}

	/**
	 * Child main: makes the job database of the working directory with a program job that
	 * succeeds ("ok") and one that fails ("fails"), the way the scheduler stores them, and prints
	 * their ids.
	 */
	public static void main(String[] args) throws Exception {
		Business business = SchedulerFork.startMaster();
		JobDb db = business.getJobDb();
		Folder folder = (Folder) db.getFolders().next();
		String[][] jobs = { { "ok", "true" }, { "fails", "false" } };
		for (String[] j : jobs) {
			JobProperties job = new JobProperties();
			job.setName(j[0]);
			job.setType(JobProperties.TYPE_PROGRAM);
			job.setText(j[1]);
			job.setSuccessExitCode("0");
			job.setFolderId(folder.getId());
			System.out.println("job " + j[0] + " id=" + db.createJob(job));
		}
		db.save();
		business.shutdown();
		System.exit(0);
	}

	private File seededDatabase() throws Exception {
		File dir = tmp.newFolder();
		Options options = new Options();
		options.setRemotePort(SchedulerFork.freePort());
		options.setFirstStartDate(System.currentTimeMillis());
		SchedulerFork.seedPreferences(dir, options);
		Child c = start(dir, JSchedulerStarterTest.class);
		assertTrue(c.process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(c.output(), 0, c.process.exitValue());
		return dir;
	}

	private String jobId(File dir, String name) throws IOException {
		Matcher m = Pattern.compile("job " + name + " id=(\\d+)").matcher(new String(java.nio.file.Files.readAllBytes(new File(dir, "seed.out").toPath())));
		assertTrue(m.find());
		return m.group(1);
	}

	private int run(File dir, String... args) throws Exception {
		Child c = start(dir, JSchedulerStarter.class, args);
		assertTrue(c.process.waitFor(120, TimeUnit.SECONDS));
		return c.process.exitValue();
	}

	private Child start(File dir, Class main, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", SchedulerFork.absoluteClassPath(), main.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, main == JSchedulerStarterTest.class ? "seed.out" : "child.out");
		Child c = new Child(new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(out).start(), out);
		children.add(c);
		return c;
	}


	private static class Child {
		final Process process;
		final File out;

		Child(Process process, File out) {
			this.process = process;
			this.out = out;
		}

		String output() throws IOException {
			InputStream in = new java.io.FileInputStream(out);
			try {
				return new String(in.readAllBytes());
			} finally {
				in.close();
			}
		}

		/** Waits (one minute at most) until the child has printed the text. */
		boolean waitFor(String text) throws Exception {
			for (int i = 0; i < 600 && process.isAlive(); i++) {
				if (output().contains(text))
					return true;
				Thread.sleep(100);
			}
			return output().contains(text);
		}
	}
}
