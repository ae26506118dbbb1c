/*
 * Builds a scheduler back end over a temporary preferences file and job database, then hands
 * JobImporterImpl a stub j24x7 server in place of a live agent and connects through it. The stub
 * always lists one folder and one job. Its job definition is filled in only when the
 * definitionResult field is zero or more. Both tests read the folder list first and then ask for
 * the jobs of folder 7.
 */
package com.allelia.jscheduler.business.importers.scheduler;

import static org.junit.Assert.assertEquals;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.calendar.JobCalendarSetImpl;
import com.allelia.jscheduler.business.queue.QueueSetImpl;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.scheduler.j24x7;
import com.sybase.dpb.StringHolder;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The job lists the Cross Import dialogs read through JobImporterImpl, here from an agent that
 * answers with one folder holding one protected job.
 */
public class JobImporterImplTest {
	/**
	 * The stub ends each list line it answers with with this platform separator.
	 */
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Each test gets its own empty folder for the preferences file and the job database.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JobImporterImpl importer;
	/**
	 * Read by the stub's getJobDefinition. JUnit makes a new instance for each test, so every test
	 * starts at -3 unless it sets another value before the importer calls the stub.
	 */
	private int definitionResult = -3; // protected

	@Before
	public void setUp() throws Exception {
		Master business = new Master();
		business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getPath());
		business.getJobDb().create(new File(tmp.getRoot(), "jobs.jdb").toURI());
		((JobCalendarSetImpl) business.getJobCalendarSet()).init();
		((QueueSetImpl) business.getQueueSet()).init();
		// The importer is wired to the same Master whose job calendar set and queue set were
		// initialised just above.
		importer = new JobImporterImpl(business);
		// Only the calls overridden below take stub answers.
		importer.setServer(new j24x7() {
			public Integer openSession(String host, Integer port, String user, String password, String client) {
				return Integer.valueOf(1);
			}

			public Integer utilRunScript(String script, StringHolder result) {
				// Whatever script is asked for, the answer is this date pattern.
				result.setValue("M/d/yyyy");
				return Integer.valueOf(1);
			}

			public Integer getFolderList(StringHolder list, Boolean sub) {
				// One tab-separated folder line: id 7, name Payroll.
				list.setValue("7\tPayroll" + NL);
				return Integer.valueOf(1);
			}

			public Integer getJobListEx(StringHolder list, Boolean header, String options) {
				// One job line: id 12, name Salaries, folder 7, which is the folder the tests ask
				// for.
				list.setValue("12\tSalaries\t7" + NL);
				return Integer.valueOf(1);
			}

			public Integer getJobDefinition(String job, StringHolder definition, Boolean jcl) {
				// With a negative result the holder is left unset, and that result is returned
				// unchanged.
				if (definitionResult >= 0)
					definition.setValue("NAME=Salaries" + NL + "FOLDER=7" + NL);
				return Integer.valueOf(definitionResult);
			}

			public Integer getJobProperty(String job, String name, StringHolder value) {
				return Integer.valueOf(1);
			}
		});
		// Goes through the stub's openSession, which ignores host, port and credentials.
		importer.connect("agent", RemoteControl.DEFAULT_REMOTE_CONTROL_PORT, "user", "password");
	}

	@Test
	public void protectedJobTakesItsNameFromTheList() throws Exception {
		importer.getFolderList();
		List jobs = importer.getRemoteJobs(new JID(7L));
		assertEquals(1, jobs.size());
		// At -3 no definition text is given, so the name can come only from the second field of
		// the job line.
		assertEquals("Salaries", ((JobProperties) jobs.get(0)).getName());
	}

	@Test
	public void readingTheListAgainDoesNotDuplicateJobs() throws Exception {
		// Set before any read, so the stub fills NAME and FOLDER and returns 1.
		definitionResult = 1;
		importer.getFolderList();
		// A second read of the same stub lists; the job count for folder 7 must still be 1.
		importer.getFolderList();
		assertEquals(1, importer.getRemoteJobs(new JID(7L)).size());
	}
}
