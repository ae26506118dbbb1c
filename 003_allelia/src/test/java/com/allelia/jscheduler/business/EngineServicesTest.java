package com.allelia.jscheduler.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.EmailPtrn;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.controller.UIControllerFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's jobs that talk to servers, run by a scheduler started as the program starts it
 * (master, no GUI, timer on) in a child JVM in a temporary working directory: the e-mail trigger
 * (POP3), notifications (SMTP mail, running another job), the log targets (file log, HTML status
 * report, database log, syslog), performance
 * statistics and the job templates of the first start. The mail server (GreenMail) and the syslog
 * listener run in this JVM on 127.0.0.1; the database log uses the MariaDB of the system
 * properties engine.db.url/user/password (default jdbc:mysql://127.0.0.1:3306/jscheduler,
 * jscheduler/jscheduler, as CI sets it up). The e-mail trigger polls once a minute at the most,
 * so the run takes a little over a minute.
 */
public class EngineServicesTest {

	private static final String DB_URL = System.getProperty("engine.db.url", "jdbc:mysql://127.0.0.1:3306/jscheduler");
	private static final String DB_USER = System.getProperty("engine.db.user", "jscheduler");
	private static final String DB_PASSWORD = System.getProperty("engine.db.password", "jscheduler");

	private static File dir;
	private static GreenMail mail;
	private static DatagramSocket syslog;
	private static final List<String> syslogLines = Collections.synchronizedList(new ArrayList<String>());
	private static boolean dbAvailable;
	private static String childOut;
	private static Properties results = new Properties();

	@BeforeClass
	public static void runScheduler() throws Exception {
		try {
			Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
			// the scheduler makes the log table of a new log database
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS t24x7_log");
			db.close();
			dbAvailable = true;
		} catch (Exception e) {
			System.err.println("no database for the database log: " + e);
		}

		mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp"),
				new ServerSetup(0, "127.0.0.1", "pop3") }));
		mail.start();
		mail.setUser("trigger@localhost", "trigger", "secret");
		mail.setUser("admin@localhost", "admin", "secret");
		// Both wait in the mailbox before the first poll: the first doesn't match the pattern.
		send("Nightly report", "please");
		send("Run report", "please run it");

		syslog = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread receiver = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				while (!syslog.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						syslog.receive(p);
						syslogLines.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();

		dir = Files.createTempDirectory("engine").toFile();
		String[] props = { "-Dmail.smtp.port=" + mail.getSmtp().getPort(), "-Dpop.port=" + mail.getPop3().getPort(),
				"-Dsyslog.port=" + syslog.getLocalPort(), "-Dengine.db=" + dbAvailable, "-Dengine.db.url=" + DB_URL,
				"-Dengine.db.user=" + DB_USER, "-Dengine.db.password=" + DB_PASSWORD };
		List<String> setup = new ArrayList<String>(java.util.Arrays.asList(props));
		setup.add("-Dengine.phase=setup");
		childOut = SchedulerFork.run(dir, EngineServicesTest.class, setup.toArray(new String[0]));
		childOut += SchedulerFork.run(dir, EngineServicesTest.class, props);
		File resultFile = new File(dir, "results.properties");
		assertTrue("the scheduler did not run the jobs:\n" + childOut, resultFile.exists());
		FileInputStream in = new FileInputStream(resultFile);
		results.load(in);
		in.close();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (mail != null)
			mail.stop();
		if (syslog != null)
			syslog.close();
		if (dbAvailable) {
			Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS t24x7_log");
			db.close();
		}
		FileUtils.deleteDirectory(dir);
	}

	private static void send(String subject, String text) throws Exception {
		Properties p = new Properties();
		p.put("mail.smtp.host", "127.0.0.1");
		p.put("mail.smtp.port", Integer.toString(mail.getSmtp().getPort()));
		MimeMessage m = new MimeMessage(Session.getInstance(p));
		m.setFrom(new InternetAddress("sender@localhost"));
		m.setRecipients(Message.RecipientType.TO, "trigger@localhost");
		m.setSubject(subject);
		m.setText(text);
		Transport.send(m);
	}

	/** A matching message in the POP3 mailbox starts the job once; the other one doesn't. */
	@Test
	public void emailTrigger() throws Exception {
		assertEquals(childOut, "1", results.getProperty("mailRuns"));
		assertEquals("both messages were read and removed", 0, mail.getReceivedMessagesForDomain("trigger@localhost").length);
	}

	/**
	 * Mail on start and finish of a job, mail with the cause on failure of another; the failure runs
	 * a third job.
	 */
	@Test
	public void notifications() throws Exception {
		MimeMessage[] sent = mail.getReceivedMessagesForDomain("admin@localhost");
		List<String> texts = new ArrayList<String>();
		for (MimeMessage m : sent)
			texts.add(m.getSubject() + ": " + m.getContent());
		assertEquals(texts.toString(), 3, sent.length);
		assertTrue(texts.toString(), texts.toString().contains("engine notified"));
		assertTrue(texts.toString(), texts.toString().contains("engine fails"));
		// the failure mail tells the cause
		assertTrue(texts.toString(), texts.toString().contains(results.getProperty("failCause")));
		assertTrue(childOut, new File(dir, "onfailure.txt").exists());
	}

	/**
	 * The run's records reach the file log, the HTML status report, syslog and the database log. The
	 * file log keeps them when the scheduler stops with no limit to its entries set.
	 */
	@Test
	public void logTargets() throws Exception {
		String fileLog = new String(Files.readAllBytes(new File(dir, "scheduler.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(fileLog.contains("engine notified"));
		boolean inReport = false;
		for (File f : dir.listFiles())
			if (f.getName().endsWith(".htm") && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("engine notified"))
				inReport = true;
		assertTrue("HTML status report", inReport);
		assertTrue(syslogLines.toString(), syslogLines.toString().contains("engine notified"));

		Assume.assumeTrue("database", dbAvailable);
		Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
		try {
			ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM t24x7_log WHERE job_name = 'engine notified'");
			rs.next();
			assertTrue(rs.getInt(1) > 0);
		} finally {
			db.close();
		}
	}

	/** A scheduled job that fails, succeeds and fails again starts its restarts over. */
	@Test
	public void restartsStartOverAfterASuccess() throws Exception {
		String fileLog = new String(Files.readAllBytes(new File(dir, "scheduler.log").toPath()), StandardCharsets.UTF_8);
		assertEquals(fileLog, 2, fileLog.split("Job restart 1 of 2", -1).length - 1);
		assertTrue(fileLog, !fileLog.contains("Job failed after its last restart"));
	}

	/** A job run through its queue leaves its timing in Performance Data/<id>.jpd. */
	@Test
	public void performanceStatistics() throws Exception {
		File jpd = new File(dir, "Performance Data/" + results.getProperty("queuedId") + ".jpd");
		assertTrue(childOut, jpd.exists());
		String line = new String(Files.readAllBytes(jpd.toPath()), StandardCharsets.UTF_8);
		assertTrue(line, line.contains(results.getProperty("queueName")));
	}

	/** The first start seeds the template groups from template.ini. */
	@Test
	public void templatesSeeded() throws Exception {
		assertTrue(results.getProperty("templateGroups"), results.getProperty("templateGroups").contains("General"));
	}

	/**
	 * Runs in the child JVM. Setup phase (the first start in the folder): options (mail server, syslog, database log, status
	 * report, statistics) and the jobs, saved. Run phase: the scheduler with its timer runs them and
	 * the results go to results.properties.
	 */
	public static void main(String[] args) throws Exception {
		try {
			runChild();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(0);
	}

	private static void runChild() throws Exception {
		boolean setup = "setup".equals(System.getProperty("engine.phase"));
		Business business = BusinessFactory.createBusiness(Business.MASTER_MODE, true, setup, false);
		UIController ctrl = UIControllerFactory.createUIController(Business.MASTER_MODE, business);
		ctrl.init();
		business.init();
		ctrl.loadData();
		JobDb db = business.getJobDb();
		if (setup) {
			setUp(business, db);
			db.save();
			business.shutdown();
			return;
		}

		Properties props = new Properties();
		StringBuilder groups = new StringBuilder();
		for (Iterator it = business.getJobTemplateSet().getTemplateGroups().iterator(); it.hasNext();)
			groups.append(((JobTemplateGroup) it.next()).getName()).append(',');
		props.setProperty("templateGroups", groups.toString());

		business.getJobExecutor().execute(null, null, null, find(db, "engine notified"), JobExecutor.RUN_NOW_MODE, null);
		JobProperties fails = find(db, "engine fails");
		business.getJobExecutor().execute(null, null, null, fails, JobExecutor.RUN_NOW_MODE, null);
		props.setProperty("failCause", fails.getLastError());
		JobProperties restarts = find(db, "engine restarts");
		for (String command : new String[] { "false", "true", "false" }) {
			restarts.setText(command);
			business.getJobExecutor().execute(null, null, null, restarts, JobExecutor.SCHEDULED_MODE, null);
		}

		JobProperties queued = find(db, "engine queued");
		props.setProperty("queuedId", queued.getId().toString());
		props.setProperty("queueName", business.getQueueSet().get(queued.getQueueId()).getName());
		business.getJobScheduler().queueJobs(Collections.singletonList(queued), null);

		File mailRuns = new File("mail-runs.txt");
		File jpd = new File("Performance Data/" + queued.getId() + ".jpd");
		long end = System.currentTimeMillis() + 100000;
		while (!(mailRuns.exists() && jpd.exists()) && System.currentTimeMillis() < end)
			Thread.sleep(500);
		Thread.sleep(2000);
		props.setProperty("mailRuns", mailRuns.exists() ? Integer.toString(Files.readAllLines(mailRuns.toPath()).size()) : "0");
		FileOutputStream out = new FileOutputStream("results.properties");
		props.store(out, null);
		out.close();
		// the log is closed with no limit to its entries set, and no status report, which would then list none
		Options options = business.getSettings().getOptions();
		options.setMaximumNumberOfLogEntries(0);
		options.setGenerateStatusReport(false);
		business.getSettings().setOptions(options);
		business.shutdown();
	}

	private static void setUp(Business business, JobDb db) throws Exception {
		Options options = business.getSettings().getOptions();
		options.setEmailServer("127.0.0.1");
		options.setSmtpSenderAddress("scheduler@localhost");
		options.setLogToSyslog(true);
		options.setLogSyslogServer("127.0.0.1");
		options.setLogSyslogPort(Integer.getInteger("syslog.port").intValue());
		options.setGenerateStatusReport(true);
		options.setEnableStatistic(true);
		options.setEnableRemoteControl(false);
		if (Boolean.getBoolean("engine.db")) {
			DbInterface driver = new DbInterface();
			driver.setName("MariaDB");
			driver.setDriverPath("");
			driver.setDriverClassName("com.mysql.cj.jdbc.Driver");
			JID driverId = business.getDbProfileManager().addInterface(driver);
			DbProfile profile = new DbProfile();
			profile.setName("log database");
			profile.setDatabaseUrl(System.getProperty("engine.db.url"));
			profile.setUsername(System.getProperty("engine.db.user"));
			profile.setPasswordWithEncryption(System.getProperty("engine.db.password"));
			profile.setAutoCommit(true);
			options.setLogToDatabase(true);
			options.setLogDatabaseProfile(business.getDbProfileManager().addProfile(driverId, profile));
		}
		business.getSettings().setOptions(options);

		JID folder = db.createFolder(new Folder("Engine", ""));
		JobProperties onFailure = job(business, db, folder, "engine on failure", "touch onfailure.txt");
		JID onFailureId = db.createJob(onFailure);

		JobProperties notified = job(business, db, folder, "engine notified", "true");
		NotificationEvents events = notified.getNotificationEvents();
		events.setEmail(NotificationEvents.ON_START, true);
		events.setEmail(NotificationEvents.ON_FINISH, true);
		events.setEmailRecepients("admin@localhost");
		db.createJob(notified);

		JobProperties fails = job(business, db, folder, "engine fails", "false");
		events = fails.getNotificationEvents();
		events.setEmail(NotificationEvents.ON_FAILS, true);
		events.setJob(NotificationEvents.ON_FAILS, true);
		events.setRunJob(onFailureId.toString());
		events.setEmailRecepients("admin@localhost");
		db.createJob(fails);

		db.createJob(job(business, db, folder, "engine queued", "true"));

		JobProperties restarts = job(business, db, folder, "engine restarts", "false");
		restarts.setRestartIfFailed(true);
		restarts.setRetries(1);
		restarts.setRestartIn(3600000);
		db.createJob(restarts);

		JobProperties mailJob = job(business, db, folder, "engine mail", "sh -c \"echo run >> mail-runs.txt\"");
		mailJob.setScheduleType(SchedPtrn.EMAIL);
		EmailPtrn pattern = new EmailPtrn();
		pattern.setPopServer("127.0.0.1:" + System.getProperty("pop.port"));
		pattern.setPopUsername("trigger");
		pattern.setPopPassword("secret");
		pattern.setSubject("Run *");
		pattern.setText("@REGEX:please.*");
		pattern.setPollInterval(1);
		mailJob.setEmailPattern(pattern);
		db.createJob(mailJob);
	}

	private static JobProperties job(Business business, JobDb db, JID folder, String name, String command) throws Exception {
		JobProperties job = new JobProperties();
		job.setName(name);
		job.setType(JobProperties.TYPE_PROGRAM);
		job.setText(command);
		job.setSuccessExitCode("0");
		job.setFolderId(folder);
		job.setQueueId(business.getQueueSet().getDefault().getId());
		job.setScheduleType(SchedPtrn.NO_SCHEDULE);
		return job;
	}

	private static JobProperties find(JobDb db, String name) throws Exception {
		return db.getJob((JID) db.findJobs(name, JobDb.FIND_BY_JOB_NAME, false).get(0));
	}
}
