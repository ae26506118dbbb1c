/*
 * Runs program, batch, SQL, JavaScript and detached jobs end to end across two JVMs. The class
 * setup recreates the SQL table when the database is reachable and starts an FTP server on
 * 127.0.0.1. It then performs the program's first start in a temporary directory and forks a child
 * JVM running main. In the child, main starts a master scheduler, creates each job in one folder,
 * runs it through the job executor and stores its outcome, exit status, last error and output in
 * results.properties. The parent loads that file, and each test asserts on the entries for its
 * jobs or on files the scripts wrote into the directory.
 */
package com.allelia.jscheduler.business.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Program, batch, SQL, JavaScript and detached jobs run by a scheduler started as the program
 * starts it (master, no GUI, no timer) through its job executor. The scheduler keeps its files in
 * its working directory, which a running JVM cannot change, so it runs in a child JVM (main
 * below) in a temporary directory; the child writes each job's result to results.properties. The
 * JavaScript job's FTP server runs in this JVM on 127.0.0.1. The SQL jobs use the MariaDB
 * database of the system properties runner.db.url, runner.db.user and runner.db.password; by
 * default jdbc:mysql://127.0.0.1:3306/jscheduler with user and password jscheduler, as CI sets it
 * up (the SQL test is skipped when it cannot be reached).
 */
public class JobRunnersTest {

	/**
	 * The parent passes these values to the child as -D options, so both JVMs use the same
	 * database.
	 */
	private static final String DB_URL = System.getProperty("runner.db.url", "jdbc:mysql://127.0.0.1:3306/jscheduler");
	private static final String DB_USER = System.getProperty("runner.db.user", "jscheduler");
	private static final String DB_PASSWORD = System.getProperty("runner.db.password", "jscheduler");

	/**
	 * Prints "out" and exits with 3; the success-code rules below are all judged against this
	 * known exit code.
	 */
	private static final String ECHO_EXIT_3 = "sh -c \"echo out; exit 3\"";

	private static File dir;
	/**
	 * Becomes true only when the table was recreated; the child receives it as runner.db to decide
	 * whether to create the SQL jobs, and the SQL test is skipped while it is false.
	 */
	private static boolean dbAvailable;
	private static File ftpRoot;
	private static FtpServer ftpServer;
	/**
	 * Keys are the job name followed by .ok, .exit, .error or .output, plus pid and stopped.ended.
	 */
	private static Properties results = new Properties();

	/**
	 * The jobs the child runs, by name: type/script type[/detached], text, success exit code,
	 * output pattern.
	 */
	private static Map<String, String[]> jobs() {
		// A LinkedHashMap keeps insertion order, so the child creates and runs the jobs in the
		// order listed.
		Map<String, String[]> jobs = new LinkedHashMap<String, String[]>();
		// For exit code 3 the tests expect "3", "<=3", ">2", "5-1" and "[ANY]" to succeed, and
		// "0", "<3", ">=4" and "0, 7" to fail.
		jobs.put("exitCodeMatches", new String[] { "1", ECHO_EXIT_3, "3", null });
		jobs.put("exitCodeDiffers", new String[] { "1", ECHO_EXIT_3, "0", null });
		jobs.put("atMost3", new String[] { "1", ECHO_EXIT_3, "<=3", null });
		jobs.put("below3", new String[] { "1", ECHO_EXIT_3, "<3", null });
		jobs.put("atLeast4", new String[] { "1", ECHO_EXIT_3, ">=4", null });
		jobs.put("above2", new String[] { "1", ECHO_EXIT_3, ">2", null });
		jobs.put("reversedRange", new String[] { "1", ECHO_EXIT_3, "5-1", null });
		jobs.put("list", new String[] { "1", ECHO_EXIT_3, "0, 7", null });
		jobs.put("any", new String[] { "1", ECHO_EXIT_3, "[ANY]", null });
		// The regex o+u is found in the output "out\n", so this job succeeds; the plain text
		// "missing" is not found, so that job fails.
		jobs.put("regexFound", new String[] { "1", ECHO_EXIT_3, "3", "@REGEX:o+u" });
		jobs.put("textMissing", new String[] { "1", ECHO_EXIT_3, "3", "missing" });
		jobs.put("noSuchProgram", new String[] { "1", "/no/such/program", "0", null });
		// A type of "2/14" means job type 2 with script type 14; the tests expect the output
		// "batch in /tmp\n" and no .sh file left in the Queue directory.
		jobs.put("batch", new String[] { "2/14", "cd /tmp\necho batch in `pwd`\nexit 0", "0", null });
		// "first\n" and "second" are 6 characters each, so the position after appending at the end
		// is 6 + 6 = 12 and process.txt should read "first\nsecond|12"; ftp.port is read when
		// jobs() runs, which happens only in the child, where the parent set it.
		jobs.put("javaScript", new String[] { "2/11",
				"File.save('a.txt', 'first\\n');\n"
				+ "var h = File.open('a.txt', 'ReadWrite', false);\n"
				+ "File.setPos(h, 0, 'END');\n"
				+ "File.write(h, 'second');\n"
				+ "var pos = File.getPos(h);\n"
				+ "File.close(h);\n"
				+ "var run = Process.runAndWait('cat a.txt', 10);\n"
				+ "File.save('process.txt', run.getOutput() + '|' + pos);\n"
				+ "FTP.config('PORT', '" + System.getProperty("ftp.port") + "');\n"
				+ "FTP.putFile('127.0.0.1', 'scheduler', 'secret', 'a.txt', 'up.txt');\n"
				+ "FTP.getFile('127.0.0.1', 'scheduler', 'secret', 'up.txt', 'down.txt');\n"
				+ "File.save('ftp.txt', FTP.dir('127.0.0.1', 'scheduler', 'secret', '*.txt'));\n",
				"0", null });
		// The third part of the type makes the job detached; the script saves the parent PID seen
		// by a shell it starts, which the test compares with the scheduler's own pid.
		jobs.put("detached", new String[] { "2/11/detached", "File.save('detached.txt', Process.runAndWait('sh -c \"echo $PPID\"', 10).getOutput());",
				"0", null });
		// Two date-times are taken from the same file and set to the 17th and the 18th, and only
		// the first is added to a new calendar; the test expects the file
		// "hostObjects|-1|true|false".
		jobs.put("hostObjects", new String[] { "2/11",
				"File.save('day.txt', '');\n"
				+ "var listed = File.dateTime('day.txt');\n"
				+ "listed.set(2027, 1, 17);\n"
				+ "var other = File.dateTime('day.txt');\n"
				+ "other.set(2027, 1, 18);\n"
				+ "var cal = Scheduler.addCalendar('script calendar', false);\n"
				+ "Scheduler.addCalendarDay(cal, listed, 'listed');\n"
				+ "File.save('host.txt', Scheduler.getJobProperty(Scheduler.findJob('hostObjects'), 'NAME') + '|'"
				+ " + Scheduler.findJob('no such job') + '|' + Time.isCalendarDay(cal, listed) + '|'"
				+ " + Time.isCalendarDay(cal, other.get()));\n",
				"0", null });
		jobs.put("syntaxError", new String[] { "2/11", "var a = 1;\nvar b = ;\n", "0", null });
		jobs.put("javaError", new String[] { "2/11", "File.readAll('no-such-file.txt');", "0", null });
		return jobs;
	}

	@BeforeClass
	public static void runJobs() throws Exception {
		// The table is recreated empty so the SQL test can expect exactly one row holding 42; any
		// failure here leaves dbAvailable false and is only logged.
		try {
			Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS runner_test");
			db.createStatement().executeUpdate("CREATE TABLE runner_test (n INT)");
			db.close();
			dbAvailable = true;
		} catch (Exception e) {
			System.err.println("no database for the SQL jobs: " + e);
		}

		dir = Files.createTempDirectory("runners").toFile();
		ftpRoot = new File(dir, "ftproot");
		ftpRoot.mkdir();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, which is read back after start and passed to
		// the child.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("scheduler");
		user.setPassword("secret");
		user.setHomeDirectory(ftpRoot.getAbsolutePath());
		// Write permission lets the script upload up.txt.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		ftpServer = factory.createServer();
		ftpServer.start();
		int port = factory.getListener("default").getPort();

		// The first start sets up the program's files in the directory before the child starts the
		// scheduler there.
		SchedulerFork.firstStart(dir);
		String out = SchedulerFork.run(dir, JobRunnersTest.class, "-Dftp.port=" + port, "-Drunner.db=" + dbAvailable, "-Drunner.db.url=" + DB_URL,
				"-Drunner.db.user=" + DB_USER, "-Drunner.db.password=" + DB_PASSWORD);
		File resultFile = new File(dir, "results.properties");
		// The child's console output goes into the message, so a failed run shows why no results
		// were written.
		assertTrue("the scheduler did not run the jobs:\n" + out,
				resultFile.exists());
		FileInputStream in = new FileInputStream(resultFile);
		results.load(in);
		in.close();
	}

	@AfterClass
	public static void stopFtp() throws Exception {
		if (ftpServer != null) {
			ftpServer.stop();
		}
		FileUtils.deleteDirectory(dir);
	}

	/**
	 * Runs in the child JVM: starts the scheduler in the working directory, runs every job and the
	 * stopped script, and records ok, exit, error and output of each.
	 */
	public static void main(String[] args) throws Exception {
		// Any throwable is only printed, so the properties gathered so far are still written; a
		// job missing from them then fails through ok() with its name.
		Properties props = new Properties();
		try {
			Business business = SchedulerFork.startMaster();
			// Recorded so the detached test can tell the scheduler's process from the script's.
			props.setProperty("pid", Long.toString(ProcessHandle.current().pid()));
			JID folder = business.getJobDb().createFolder(new Folder("Runner tests", ""));
			DbInterface driver = new DbInterface();
			driver.setName("MariaDB");
			driver.setDriverPath("");
			driver.setDriverClassName("com.mysql.cj.jdbc.Driver");
			JID driverId = business.getDbProfileManager().addInterface(driver);
			DbProfile profile = new DbProfile();
			profile.setName("test database");
			profile.setDatabaseUrl(DB_URL);
			profile.setUsername(DB_USER);
			profile.setPasswordWithEncryption(DB_PASSWORD);
			profile.setAutoCommit(true);
			JID profileId = business.getDbProfileManager().addProfile(driverId, profile);
			// The SQL jobs exist only when the parent reached the database: "sql" inserts 42 into
			// runner_test, while "sqlError" writes to a table that does not exist, so its error
			// should name that table.
			for (String sql : Boolean.getBoolean("runner.db") ? new String[] { "sql", "sqlError" } : new String[0]) {
				JobProperties job = job(business, folder, sql, "3",
						sql.equals("sql") ? "INSERT INTO runner_test VALUES (42)" : "INSERT INTO no_such_table VALUES (1)");
				job.setDbProfileId(profileId);
				record(props, sql, job, business.getJobExecutor().execute(null, null, null, job, JobExecutor.RUN_NOW_MODE, null));
			}

			for (Map.Entry<String, String[]> e : jobs().entrySet()) {
				String[] def = e.getValue();
				// def holds the type spec, text, success exit code and output pattern, in that
				// order.
				JobProperties job = job(business, folder, e.getKey(), def[0], def[1]);
				job.setSuccessExitCode(def[2]);
				job.setOutputPattern(def[3]);
				// record reads the exit status, last error and output from this same JobProperties
				// object after execute returns.
				record(props, e.getKey(), job, business.getJobExecutor().execute(null, null, null, job, JobExecutor.RUN_NOW_MODE, null));
			}

			// A script that never ends, stopped as the console's kill does.
			final JobProperties loop = job(business, folder, "stopped", "2/11", "var i = 0; while (true) { i++; }");
			// A fixed runtime id lets the main thread kill this run by id while it executes on
			// another thread.
			final JID runtimeId = new JID(5000);
			final Business b = business;
			// The one-element array carries the thread's result out of the anonymous class.
			final boolean[] ok = new boolean[1];
			Thread run = new Thread() {
				public void run() {
					try {
						ok[0] = b.getJobExecutor().execute(null, runtimeId, null, loop, JobExecutor.RUN_NOW_MODE, null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			run.start();
			// The 1.5 s pause gives the script time to enter its endless loop before the kill.
			Thread.sleep(1500);
			business.getJobExecutor().kill(runtimeId);
			// The 10 s bound keeps a run that ignores the kill from hanging the child; such a run
			// leaves stopped.ended false.
			run.join(10000);
			// The script's own thread (named "JavaScript") must end too, not only the job.
			boolean scriptRunning = true;
			// Polls up to 50 × 100 ms = 5 s for every live thread named "JavaScript" to disappear.
			for (int i = 0; i < 50 && scriptRunning; i++) {
				Thread.sleep(100);
				scriptRunning = false;
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					scriptRunning |= t.isAlive() && "JavaScript".equals(t.getName());
				}
			}
			props.setProperty("stopped.ended", Boolean.toString(!run.isAlive() && !scriptRunning));
			record(props, "stopped", loop, ok[0]);
			business.shutdown();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// The relative path resolves against the child's working directory, which is the test's
		// temporary directory.
		FileOutputStream out = new FileOutputStream("results.properties");
		props.store(out, null);
		out.close();
		// System.exit ends the child even if non-daemon threads are still running.
		System.exit(0);
	}

	private static JobProperties job(Business business, JID folder, String name, String type, String text) throws Exception {
		JobProperties job = new JobProperties();
		job.setName(name);
		job.setFolderId(folder);
		// "2/11/detached" splits into type 2, script type 11 and a third part that makes the job
		// detached; "1" sets the type only.
		String[] t = type.split("/");
		job.setType(Integer.parseInt(t[0]));
		if (t.length > 1) {
			job.setScriptType(Integer.parseInt(t[1]));
		}
		job.setText(text);
		job.setDetached(t.length > 2);
		// Reading the job back from the database returns what was stored, including the id that
		// createJob assigned.
		return business.getJobDb().getJob(business.getJobDb().createJob(job));
	}

	/**
	 * String.valueOf writes "null" for a missing value, so every key is present even when there is
	 * no exit status, error or output.
	 */
	private static void record(Properties props, String name, JobProperties job, boolean ok) {
		props.setProperty(name + ".ok", Boolean.toString(ok));
		props.setProperty(name + ".exit", String.valueOf(job.getExitStatus()));
		props.setProperty(name + ".error", String.valueOf(job.getLastError()));
		props.setProperty(name + ".output", String.valueOf(job.getOutput()));
	}

	/**
	 * The key is checked first, so a job the child never recorded fails with its name instead of
	 * being read as false.
	 */
	private static boolean ok(String job) {
		assertTrue("no result for " + job, results.containsKey(job + ".ok"));
		return Boolean.parseBoolean(results.getProperty(job + ".ok"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void programJobSucceedsOnItsExitCode() {
		assertTrue(ok("exitCodeMatches"));
		assertEquals("3", results.getProperty("exitCodeMatches.exit"));
		assertEquals("out\n", results.getProperty("exitCodeMatches.output"));
		assertFalse(ok("exitCodeDiffers"));
		// A failed match on the exit code leaves an error message that names the actual code 3.
		assertTrue(results.getProperty("exitCodeDiffers.error").contains("3"));
	}

	@Test
	public void exitCodeComparisonsRangesAndLists() {
		assertTrue(ok("atMost3"));
		assertFalse(ok("below3"));
		assertFalse(ok("atLeast4"));
		assertTrue(ok("above2"));
		assertTrue(ok("reversedRange"));
		assertFalse(ok("list"));
		assertTrue(ok("any"));
	}

	@Test
	public void outputPatternDecides() {
		assertTrue(ok("regexFound"));
		assertFalse(ok("textMissing"));
		// A job whose output pattern is not found is recorded with exit status 5, even though its
		// program exited with 3.
		assertEquals("5", results.getProperty("textMissing.exit"));
	}

	@Test
	public void programThatCannotStartFails() {
		assertFalse(ok("noSuchProgram"));
		assertTrue(results.getProperty("noSuchProgram.error").contains("/no/such/program"));
	}

	@Test
	public void sqlJobRunsOnTheProfilesDatabase() throws Exception {
		Assume.assumeTrue("no database", dbAvailable);
		assertTrue(results.getProperty("sql.error"), ok("sql"));
		Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
		ResultSet rs = db.createStatement().executeQuery("SELECT n FROM runner_test");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		assertFalse(rs.next());
		db.close();
		assertFalse(ok("sqlError"));
		assertTrue(results.getProperty("sqlError.error"), results.getProperty("sqlError.error").contains("no_such_table"));
	}

	@Test
	public void batchJobRunsItsScriptAndRemovesIt() {
		assertTrue(results.getProperty("batch.error"), ok("batch"));
		assertEquals("batch in /tmp\n", results.getProperty("batch.output"));
		// The batch script the runner writes into the Queue directory must be gone once the job
		// ends.
		for (String name : new File(dir, "Queue").list()) {
			assertFalse(name, name.endsWith(".sh"));
		}
	}

	@Test
	public void javaScriptJobUsesFileProcessAndFtp() throws Exception {
		assertTrue(results.getProperty("javaScript.error"), ok("javaScript"));
		assertEquals("first\nsecond|12", read(new File(dir, "process.txt")));
		assertEquals("first\nsecond", read(new File(ftpRoot, "up.txt")));
		assertEquals("first\nsecond", read(new File(dir, "down.txt")));
		// A listing of *.txt on the FTP root returns only up.txt, the file uploaded by the script.
		assertEquals("up.txt", read(new File(dir, "ftp.txt")));
	}

	@Test
	public void javaScriptFindsJobsAndCalendarDays() throws Exception {
		assertTrue(results.getProperty("hostObjects.error"), ok("hostObjects"));
		assertEquals("hostObjects|-1|true|false", read(new File(dir, "host.txt")));
	}

	@Test
	public void detachedJobRunsInAnotherJvm() throws Exception {
		assertTrue(results.getProperty("detached.error"), ok("detached"));
		// the script's process is another JVM than the scheduler's
		String scriptJvm = read(new File(dir, "detached.txt")).trim();
		assertTrue(scriptJvm.matches("[0-9]+"));
		// The saved parent PID must be a number other than the scheduler's pid.
		assertFalse(scriptJvm.equals(results.getProperty("pid")));
	}

	@Test
	public void javaScriptSyntaxErrorFailsWithTheLine() {
		assertFalse(ok("syntaxError"));
		// Script errors end with exit status 9, whether they are syntax errors or errors thrown by
		// host objects.
		assertEquals("9", results.getProperty("syntaxError.exit"));
		assertTrue(results.getProperty("syntaxError.error"), results.getProperty("syntaxError.error").contains("Line 2"));
	}

	@Test
	public void javaScriptHostErrorFailsTheJob() {
		assertFalse(ok("javaError"));
		assertEquals("9", results.getProperty("javaError.exit"));
		assertTrue(results.getProperty("javaError.error"), results.getProperty("javaError.error").contains("no-such-file.txt"));
	}

	@Test
	public void runningScriptIsStopped() {
		assertEquals("true", results.getProperty("stopped.ended"));
		assertFalse(ok("stopped"));
		// A killed script is recorded as failed with exit status 7.
		assertEquals("7", results.getProperty("stopped.exit"));
	}
}
