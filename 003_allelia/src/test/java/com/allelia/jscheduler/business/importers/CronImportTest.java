/*
 * SchedulerFork.run executes this class's main in a child JVM inside a fresh temporary directory.
 * There the child writes crontabs/alice and a passwd file, imports them with CronJobImporter and
 * stores what the job database then holds in results.properties. That file is the only channel
 * back: importCrontab loads it once into the static results before any test, and each test looks
 * up a job by name and splits its record into fields. If the child throws, main still writes
 * whatever it gathered, so the tests fail on missing or wrong keys instead.
 */
package com.allelia.jscheduler.business.importers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.importers.cron.CronJobImporter;
import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cron import into a scheduler started as the program starts it (in a child JVM in a
 * temporary directory, see SchedulerFork): a crontab written here with daily, weekly, monthly and
 * shortcut lines and one line the scheduler cannot express becomes a folder for its user with one
 * disabled job per supported line, and the unsupported line is listed.
 */
public class CronImportTest {

	/**
	 * The tests expect the comment and blank lines to yield no job, the five supported lines to
	 * become "Cron job #1" to "#5" in file order, and the month-restricted line to be the only one
	 * skipped.
	 */
	private static final String CRONTAB = "# a comment and a blank line are not jobs\n"
			+ "\n"
			+ "30 2 * * * /usr/local/bin/backup --all\n"
			+ "15 8 * * 1-5 echo weekdays\n"
			+ "0 */6 * * sun echo four times on sundays\n"
			+ "45 23 1,15 * * echo twice a month\n"
			+ "@hourly echo hourly\n"
			+ "0 12 * 6 * echo only in june\n";

	private static File dir;
	private static Properties results = new Properties();

	@BeforeClass
	public static void importCrontab() throws Exception {
		dir = Files.createTempDirectory("cronimport").toFile();
		String out = SchedulerFork.run(dir, CronImportTest.class);
		File resultFile = new File(dir, "results.properties");
		// The child's output goes into the message so a failed run can be diagnosed.
		assertTrue("the import did not run:\n" + out, resultFile.exists());
		FileInputStream in = new FileInputStream(resultFile);
		results.load(in);
		in.close();
	}

	@AfterClass
	public static void removeDir() throws Exception {
		FileUtils.deleteDirectory(dir);
	}

	/**
	 * Runs in the child JVM: writes the crontab of user alice and a passwd file, imports them and
	 * records the folders, the jobs and the skipped lines.
	 */
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try {
			Business business = SchedulerFork.startMaster();
			File crontabs = new File("crontabs");
			crontabs.mkdir();
			Files.write(new File(crontabs, "alice").toPath(), CRONTAB.getBytes());
			File passwd = new File("passwd");
			// The passwd entry supplies the home directory /home/alice, which the tests expect as
			// the jobs' start-in directory.
			Files.write(passwd.toPath(), "alice:x:1001:1001:Alice:/home/alice:/bin/bash\n".getBytes());
			CronJobImporter importer = new CronJobImporter(business, crontabs, passwd,
					CronJobImporter.FOLDER_NAME_PATTERN, CronJobImporter.FOLDER_DESCRIPTION_PATTERN,
					CronJobImporter.JOB_NAME_PATTERN, "Imported from {1}");
			importer.importJobs();
			props.setProperty("imported", Integer.toString(importer.getSuccessfullyImportedJobsCount()));
			// The skipped lines are stored as their map's toString, keyed by user.
			props.setProperty("skipped", String.valueOf(importer.getSkippedCronJobs()));

			SimpleDateFormat time = new SimpleDateFormat("HH:mm");
			for (SchedIterator folders = business.getJobDb().getFolders(); folders.hasNext();) {
				Folder folder = (Folder) folders.next();
				// Only folders whose names start with "Cron jobs" are recorded; if there were
				// several, "folder" would keep the last one.
				if (!folder.getName().startsWith("Cron jobs")) {
					continue;
				}
				props.setProperty("folder", folder.getName());
				for (SchedIterator jobs = business.getJobDb().getJobsByFolder(folder.getId()); jobs.hasNext();) {
					JobProperties job = (JobProperties) jobs.next();
					RecurrencePattern rec = job.getRecPattern();
					// Fields in order: 0 command text, 1 enabled, 2 start-in, 3 security user, 4
					// schedule type, 5 pattern type, 6 start time as HH:mm, 7 weekday mask, 8
					// daily start times, 9 day list. Jobs are keyed by name, so two jobs with the
					// same name would overwrite each other.
					props.setProperty(job.getName(), job.getText() + "|" + job.isEnabled() + "|" + job.getStartIn() + "|"
							+ job.getSecurityUsername() + "|" + job.getScheduleType() + "|" + rec.getType() + "|"
							+ time.format(rec.getStart()) + "|" + rec.getWeekdays() + "|" + rec.getDailyStartTimeList() + "|"
							+ rec.getRepeatDayList());
				}
			}
			business.shutdown();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		FileOutputStream out = new FileOutputStream("results.properties");
		props.store(out, null);
		out.close();
		// The exit code is always 0; success shows only in the contents of the results file.
		System.exit(0);
	}

	private static String[] job(int number) {
		String job = results.getProperty("Cron job #" + number);
		assertTrue("no job #" + number + " in " + results, job != null);
		// The -1 limit keeps trailing empty fields, so every index up to 9 exists even when a list
		// is empty.
		return job.split("\\|", -1);
	}

	@Test
	public void crontabBecomesFolderOfDisabledJobs() {
		assertEquals("Cron jobs for alice", results.getProperty("folder"));
		assertEquals("5", results.getProperty("imported"));
		String[] job = job(1);
		// The command is wrapped in /bin/bash -c with quotes, and imported jobs start disabled.
		assertEquals("/bin/bash -c \"/usr/local/bin/backup --all\"", job[0]);
		assertEquals("false", job[1]);
		assertEquals("/home/alice", job[2]);
		assertEquals("alice", job[3]);
	}

	@Test
	public void dailyAndWeeklyLines() {
		String[] daily = job(1);
		// Schedule type 2 is expected for a daily line and 3 for a monthly one. The start "02:30"
		// comes from minute 30 and hour 2, and the mask 127 stands for every weekday.
		assertEquals("2", daily[4]);
		assertEquals("02:30", daily[6]);
		assertEquals("127", daily[7]);
		String[] weekdays = job(2);
		assertEquals("08:15", weekdays[6]);
		assertEquals(Integer.toString(RecurrencePattern.encodeWeekDays(false, true, true, true, true, true, false)), weekdays[7]);
		String[] sundays = job(3);
		assertEquals("1", sundays[7]);
		assertEquals(4, sundays[8].split(",").length);
	}

	@Test
	public void monthlyLine() {
		String[] monthly = job(4);
		assertEquals("3", monthly[4]);
		assertEquals("23:45", monthly[6]);
		// The day-of-month list 1,15 becomes the repeat day list [1, 15].
		assertEquals("[1, 15]", monthly[9]);
	}

	@Test
	public void hourlyShortcut() {
		String[] hourly = job(5);
		assertEquals("/bin/bash -c \"echo hourly\"", hourly[0]);
		assertEquals("127", hourly[7]);
		// @hourly is expected as a daily job on every weekday with 24 start times.
		assertEquals(24, hourly[8].split(",").length);
	}

	@Test
	public void unsupportedLineIsListed() {
		assertEquals("{alice=[0 12 * 6 * echo only in june]}", results.getProperty("skipped"));
	}
}
