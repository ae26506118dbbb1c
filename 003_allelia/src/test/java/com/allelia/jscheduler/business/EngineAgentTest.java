package com.allelia.jscheduler.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.JSchedulerStarter;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.AbstractFTPUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * A master runs a job on a remote agent over RMI: the agent is the program started with /agent
 * /nogui in its own working directory, the master a scheduler started as the program starts it in
 * another. Agent jobs need job security; the agent checks the job's user with the FTP method of
 * its options against an FTP server on 127.0.0.1:21, which runs in this JVM (skipped when the port
 * cannot be had).
 */
public class EngineAgentTest {

	private FtpServer ftp;
	private Process agent;
	private File masterDir;
	private File agentDir;

	@After
	public void stop() throws Exception {
		if (agent != null)
			agent.destroyForcibly().waitFor();
		if (ftp != null)
			ftp.stop();
		FileUtils.deleteDirectory(masterDir);
		FileUtils.deleteDirectory(agentDir);
	}

	/**
	 * The job runs in the agent's process (its working directory) and the master sees it done; the
	 * same job without job security is refused and doesn't run.
	 */
	@Test
	public void masterRunsJobOnAgent() throws Exception {
		masterDir = Files.createTempDirectory("master").toFile();
		agentDir = Files.createTempDirectory("agent").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(AbstractFTPUtil.DEFAULT_FTP_PORT);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(System.getProperty("user.name"));
		user.setPassword("secret");
		user.setHomeDirectory(agentDir.getAbsolutePath());
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		try {
			ftp.start();
		} catch (Exception e) {
			ftp = null;
			Assume.assumeNoException("no FTP server on 127.0.0.1:21 for the agent's user check", e);
		}

		int port = SchedulerFork.freePort();
		Options options = new Options();
		options.setPort(port);
		options.setAuthMethod("FTP");
		options.setFirstStartDate(System.currentTimeMillis());
		SchedulerFork.seedPreferences(agentDir, options);
		agent = new ProcessBuilder(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				SchedulerFork.absoluteClassPath(), JSchedulerStarter.class.getName(), "/agent", "/nogui")).directory(agentDir)
				.redirectErrorStream(true).redirectOutput(new File(agentDir, "agent.out")).start();
		long end = System.currentTimeMillis() + 60000;
		while (!listening(port) && System.currentTimeMillis() < end)
			Thread.sleep(200);

		String out = SchedulerFork.run(masterDir, EngineAgentTest.class, "-Dagent.port=" + port);
		assertTrue(out, out.contains("job done: true"));
		assertTrue(out, out.contains("without security done: false"));
		assertTrue(!new File(agentDir, "unsecured.txt").exists());
		File ran = new File(agentDir, "ran.txt");
		assertTrue(out, ran.exists());
		assertEquals(agentDir.getCanonicalPath(), new String(Files.readAllBytes(ran.toPath())).trim());
	}

	/** Child JVM: the master with an agent profile and a job on that agent with job security. */
	public static void main(String[] args) throws Exception {
		try {
			Business business = SchedulerFork.startMaster();
			JobAgent agent = new JobAgent();
			agent.setName("engine agent");
			agent.setLocation("127.0.0.1");
			agent.setPort(Integer.getInteger("agent.port").intValue());
			agent = business.getAgents().add(agent);
			JobProperties job = new JobProperties();
			job.setName("on agent");
			job.setType(JobProperties.TYPE_PROGRAM);
			job.setText("sh -c \"pwd > ran.txt\"");
			job.setSuccessExitCode("0");
			job.setScheduleType(SchedPtrn.NO_SCHEDULE);
			job.setFolderId(business.getJobDb().createFolder(new Folder("Agent jobs", "")));
			job.setAgentId(agent.getId());
			job.setSecurityEnabled(true);
			job.setSecurityUsername(System.getProperty("user.name"));
			job.setSecurityPassword("secret");
			JID id = business.getJobDb().createJob(job);
			boolean done = business.getJobExecutor().execute(null, null, null, business.getJobDb().getJob(id), JobExecutor.RUN_NOW_MODE, null);
			System.out.println("job done: " + done);
			JobProperties unsecured = business.getJobDb().getJob(id);
			unsecured.setSecurityUsername(null);
			unsecured.setText("touch unsecured.txt");
			done = business.getJobExecutor().execute(null, null, null, unsecured, JobExecutor.RUN_NOW_MODE, null);
			System.out.println("without security done: " + done);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(0);
	}

	private static boolean listening(int port) {
		try {
			new java.net.Socket("127.0.0.1", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
