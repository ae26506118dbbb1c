/*
 * The JUnit JVM starts a second scheduler through RemoteControlEndToEndTest, reads its account's
 * user and password by reflection, and uses the j24x7 API to create "Cross folder" holding the
 * daily job xi-report. It then runs this class's main in a child JVM in a temporary directory,
 * passing the credentials as the system properties xi.user and xi.password. The child's master
 * imports from the second scheduler and writes its whole job database to results.properties, which
 * the tests read. The second scheduler is stopped in finally only after the child has ended,
 * because the child needs it running throughout.
 */
package com.allelia.jscheduler.business.importers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.importers.scheduler.ImportResult;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.business.importers.scheduler.JobImporterImpl;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.business.runner.SchedulerFork;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.scheduler.RemoteControlEndToEndTest;
import com.allelia.scheduler.j24x7;
import com.sybase.dpb.IntegerHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The import of another scheduler's jobs over its remote-control port: a second scheduler is
 * started /nogui (RemoteControlEndToEndTest, port 1097 on 127.0.0.1 with its throwaway account),
 * a folder and a job are created there over j24x7, and a master started as the program starts it
 * (in a child JVM in a temporary directory, see SchedulerFork) imports them through
 * JobImporterImpl as the Cross Import dialogs drive it: connect, folder list, the folder's jobs,
 * a new local folder, the jobs copied into it, save.
 */
public class SchedulerImportTest {

	private static final String HOST = "127.0.0.1";
	private static final int PORT = RemoteControl.DEFAULT_REMOTE_CONTROL_PORT;
	/**
	 * The remote job definition below is a [Variables] section of key=value lines joined with the
	 * platform line separator.
	 */
	private static final String NL = System.lineSeparator();
	private static final String FOLDER = "Cross folder";

	private static File dir;
	private static Properties results = new Properties();

	@BeforeClass
	public static void importFromSecondScheduler() throws Exception {
		RemoteControlEndToEndTest.startScheduler();
		try {
			String user = credential("user");
			String password = credential("password");
			j24x7 api = new j24x7();
			// Both openSession and createFolder are expected to return 1.
			assertEquals(Integer.valueOf(1), api.openSession(HOST, Integer.valueOf(PORT), user, password, "xi"));
			assertEquals(Integer.valueOf(1), api.createFolder(FOLDER, "", new IntegerHolder(Integer.valueOf(0))));
			// The tests expect JOB_TYPE=P to come back as type 1, SCHEDULE_TYPE=D as schedule type
			// 2 and START_TIME as "06:30".
			Integer jobId = api.createJob("[Variables]" + NL + "NAME=xi-report" + NL + "JOB_TYPE=P" + NL
					+ "COMMAND=echo imported" + NL + "SCHEDULE_TYPE=D" + NL + "START_TIME=06:30" + NL
					+ "FOLDER=" + FOLDER + NL);
			assertTrue("job id " + jobId, jobId.intValue() > 0);
			api.closeSession();

			// The directory is created only after the remote setup has succeeded, which is why
			// removeDir checks for null.
			dir = Files.createTempDirectory("crossimport").toFile();
			String out = SchedulerFork.run(dir, SchedulerImportTest.class, "-Dxi.user=" + user,
					"-Dxi.password=" + password);
			File resultFile = new File(dir, "results.properties");
			assertTrue("the import did not run:\n" + out, resultFile.exists());
			FileInputStream in = new FileInputStream(resultFile);
			results.load(in);
			in.close();
		} finally {
			// Stopping in finally keeps the second scheduler from outliving a failed setup.
			RemoteControlEndToEndTest.stopScheduler();
		}
	}

	@AfterClass
	public static void removeDir() throws Exception {
		if (dir != null) {
			FileUtils.deleteDirectory(dir);
		}
	}

	private static String credential(String name) throws Exception {
		// The credentials come from static fields of RemoteControlEndToEndTest looked up by name;
		// renaming them there makes getDeclaredField throw NoSuchFieldException. setAccessible
		// lets a non-public field be read.
		Field f = RemoteControlEndToEndTest.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/**
	 * Runs in the child JVM: starts the master, refuses a wrong password, imports the remote folder
	 * with its jobs and records what the master's job database then holds.
	 */
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try {
			Business business = SchedulerFork.startMaster();
			String user = System.getProperty("xi.user");
			String password = System.getProperty("xi.password");

			try {
				// A password with an extra "x" must be refused. The SchedException code is
				// recorded and the test expects 35; "accepted" is recorded if connect succeeds
				// instead.
				new JobImporterImpl(business).connect(HOST, PORT, user, password + "x");
				props.setProperty("wrongPassword", "accepted");
			} catch (SchedException e) {
				props.setProperty("wrongPassword", Integer.toString(e.getCode()));
			}

			// A separate importer is driven in the dialogs' order: connect, folder list, remote
			// jobs, local folder, copy, save, disconnect.
			JobImporter importer = new JobImporterImpl(business);
			importer.connect(HOST, PORT, user, password);
			for (Iterator it = importer.getFolderList().iterator(); it.hasNext();) {
				Folder remote = (Folder) it.next();
				if (!FOLDER.equals(remote.getName())) {
					continue;
				}
				Folder local = new Folder();
				local.setName(remote.getName());
				// createFolder returns the new local folder's id. Each remote job's folder id is
				// replaced with it before copyJob, so the job lands in the local folder.
				JID localId = importer.createFolder(local);
				for (Iterator jobs = importer.getRemoteJobs(remote.getId()).iterator(); jobs.hasNext();) {
					JobProperties job = (JobProperties) jobs.next();
					job.setFolderId(localId);
					importer.copyJob(job);
				}
			}
			ImportResult result = importer.save();
			importer.disconnect();
			// getJobNumber is expected to be 1, the single job copied.
			props.setProperty("saved", Integer.toString(result.getJobNumber()));

			SimpleDateFormat time = new SimpleDateFormat("HH:mm");
			// Every folder is recorded, not just the imported one. Jobs are keyed by name as
			// folder|type|text|schedule type|start time.
			for (SchedIterator folders = business.getJobDb().getFolders(); folders.hasNext();) {
				Folder folder = (Folder) folders.next();
				for (SchedIterator jobs = business.getJobDb().getJobsByFolder(folder.getId()); jobs.hasNext();) {
					JobProperties job = (JobProperties) jobs.next();
					props.setProperty(job.getName(), folder.getName() + "|" + job.getType() + "|" + job.getText() + "|"
							+ job.getScheduleType() + "|" + time.format(job.getRecPattern().getStart()));
				}
			}
			business.shutdown();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		FileOutputStream out = new FileOutputStream("results.properties");
		props.store(out, null);
		out.close();
		// The exit code is always 0; the tests judge the run only by the recorded properties.
		System.exit(0);
	}

	@Test
	public void remoteJobArrivesInMastersDatabase() {
		assertEquals(results.toString(), "1", results.getProperty("saved"));
		assertEquals(results.toString(), FOLDER + "|1|echo imported|2|06:30", results.getProperty("xi-report"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertEquals("35", results.getProperty("wrongPassword"));
	}
}
