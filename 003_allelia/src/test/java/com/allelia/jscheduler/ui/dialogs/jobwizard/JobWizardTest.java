/*
 * Tests the job wizard through three scenarios, each run in a child JVM by ConsoleFork.run, so the
 * console's files land in a fresh directory. A scenario passes when the child's output is empty.
 * In the child, main starts the master console and dispatches on the scenario name. Each scenario
 * opens the wizard on the event thread, finds its window by name and clicks its buttons. It reads
 * the result from a shared array once edit or create has returned. roundTrip fills most job
 * properties and compares toString before and after OK. renames renames the queue, agent and
 * calendar while the wizard is open. emptyFields checks the error messages for a blank name and a
 * missing command.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.MasterController;

import java.awt.Window;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The job wizard in a running console: a job opened with edit() comes back unchanged on OK, even
 * when its queue, agent or calendar is renamed meanwhile, and the fields the scheduler needs are
 * refused when empty.
 */
public class JobWizardTest {

	@Test
	public void editThenOkGivesBackTheSameJob() throws Exception {
		// An empty result means the child exited with 0; otherwise its printed stack trace becomes
		// the assertion message.
		assertEquals("", ConsoleFork.run(JobWizardTest.class, "roundTrip"));
	}

	@Test
	public void emptyCheckedFieldsAreRefused() throws Exception {
		assertEquals("", ConsoleFork.run(JobWizardTest.class, "emptyFields"));
	}

	@Test
	public void renamingTheSelectedQueueAgentOrCalendarKeepsIt() throws Exception {
		assertEquals("", ConsoleFork.run(JobWizardTest.class, "renames"));
	}

	/** Child JVM entry: runs one scenario in the temporary working directory. */
	public static void main(String[] args) {
		// Any throwable, failed assertions included, is printed to standard output, which the
		// parent captures; System.exit ends the JVM even while Swing threads are running.
		try {
			MasterController ctrl = ConsoleFork.startMaster();
			if ("roundTrip".equals(args[0])) {
				roundTrip(ctrl);
			} else if ("renames".equals(args[0])) {
				renames(ctrl);
			} else {
				// Any scenario name other than roundTrip and renames runs emptyFields.
				emptyFields(ctrl);
			}
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	private static JobWizard wizard(final MasterController ctrl) throws Exception {
		// The one-slot array carries the wizard out of the Runnable, whose captured locals must be
		// final.
		final JobWizard[] wizard = new JobWizard[1];
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				wizard[0] = new JobWizard(ctrl, null, true);
			}
		});
		return wizard[0];
	}

	/** Opens the wizard on the event thread; the result is in slot 0 once slot 1 is set. */
	private static Object[] open(final JobWizard wizard, final JobProperties job) {
		final Object[] result = new Object[2];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A job with an id is edited, one without is created in its folder; invokeLater
				// keeps the test thread free to click buttons while this call is under way.
				result[0] = job.getId() != null ? wizard.edit(job) : wizard.create(job.getFolderId());
				// Slot 1 marks completion on its own because slot 0 can rightly be null, as after
				// Cancel.
				result[1] = Boolean.TRUE;
			}
		});
		return result;
	}

	private static void waitClosed(Object[] result) throws InterruptedException {
		// 200 waits of 100 ms give the wizard 20 seconds to close.
		for (int i = 0; i < 200 && result[1] == null; i++) {
			Thread.sleep(100);
		}
		assertTrue("wizard still open", result[1] != null);
	}

	private static void roundTrip(MasterController ctrl) throws Exception {
		Business b = ctrl.getBusiness();
		JobProperties job = new JobProperties();
		// Id 5 makes open() call edit instead of create; folder 1 is used by every scenario.
		job.setId(new JID(5));
		job.setFolderId(new JID(1));
		job.setName("Nightly report");
		job.setDescription("sums up the day");
		job.setEnabled(false);
		job.setType(JobProperties.TYPE_SCRIPT);
		job.setScriptType(JobProperties.STYPE_JAVASCRIPT);
		job.setText("var x = 1;");
		job.setScheduleType(SchedPtrn.DAILY);
		RecurrencePattern rp = job.getRecPattern();
		rp.setType(SchedPtrn.DAILY);
		Calendar start = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the start time set next is exact and
		// compares equal after the round trip.
		start.clear();
		start.set(2030, Calendar.JANUARY, 2, 6, 30);
		rp.setStart(start.getTime());
		rp.setDailyStartTimeType(RecurrencePattern.DAILY_START_MULTIPLE_TIMES);
		PrimitiveList times = new PrimitiveList(BusinessObject.DATE_TYPE);
		times.add(DateUtil.parseTime("08:00"));
		times.add(DateUtil.parseTime("17:30"));
		rp.setDailyStartTimeList(times);
		rp.setWeekdays(RecurrencePattern.encodeWeekDays(false, true, false, true, false, true, false));
		// Calendar, queue and agent ids come from the running scheduler's default calendar,
		// default queue and local agent.
		job.setCalendarId(b.getJobCalendarSet().getDefault().getId());
		job.setShiftMonthlyHoliday(true);
		job.getSemPattern().setSemFileNamePtrn("in/*.txt");
		job.getSemPattern().setSemFilesAction(SemaphorePtrn.SEM_FILE_MOVE_AFTER);
		job.getSemPattern().setMoveDir("done");
		job.getSemPattern().setPollIntervalMin(5);
		job.getEmailPattern().setPopServer("localhost");
		job.getEmailPattern().setPollInterval(3);
		job.getEmailPattern().setSaveAttachment(true);
		job.setQueueId(b.getQueueSet().getDefault().getId());
		job.setAgentId(b.getAgentSet().getLocal().getId());
		job.setPriority(JobProperties.PRIORITY_HIGH);
		job.setMultiInstanceControl(JobProperties.MULTI_INSTANCE_SKIPJOB);
		job.setAsynch(true);
		job.setDetached(false);
		job.setTimeout(90000);
		job.setSecurityUsername("runner");
		job.setSecurityPassword("secret");
		job.setSuccessExitCode("0,2");
		job.setOutputPattern("OK.*");
		job.setRestartIfFailed(true);
		job.setRetries(3);
		job.setRestartIn(30000);
		job.setDisableIfFailed(false);
		job.setSkipIfDelayIsOver(true);
		job.setSkipDelay(120000);
		job.setArchiveOutput(false);
		job.setDoNotLog(true);
		NotificationEvents ne = job.getNotificationEvents();
		ne.setEmail(NotificationEvents.ON_FAILS, true);
		ne.setJob(NotificationEvents.ON_FINISH, true);
		ne.setEmailRecepients("ops@localhost");
		ne.setRunJob("Cleanup");
		// The expected text is taken before the wizard sees the job, so any field the wizard drops
		// or changes shows up in the comparison.
		String expected = job.toString();

		Object[] result = open(wizard(ctrl), job);
		Window w = ConsoleFork.waitForWindow("JobWizard");
		ConsoleFork.click(w, "OK_Button");
		waitClosed(result);
		// The wizard must hand back a new object, yet one whose toString equals the original's.
		assertNotSame(job, result[0]);
		assertEquals(expected, String.valueOf(result[0]));
	}

	private static void renames(MasterController ctrl) throws Exception {
		Business b = ctrl.getBusiness();
		JobQueue queue = b.getQueueSet().add("Night", 1);
		JobAgent agent = new JobAgent();
		agent.setName("Remote");
		agent.setLocation("localhost");
		agent.setPort(4000);
		b.getAgentSet().add(agent);
		JobCalendar calendar = b.getJobCalendarSet().getDefault();
		// Flushing lets the notices of the new queue and agent reach the console before the wizard
		// opens.
		ConsoleFork.flush();
		JobProperties job = new JobProperties();
		job.setId(new JID(5));
		job.setFolderId(new JID(1));
		job.setName("Nightly report");
		job.setType(JobProperties.TYPE_SCRIPT);
		job.setScriptType(JobProperties.STYPE_JAVASCRIPT);
		job.setText("var x = 1;");
		job.setQueueId(queue.getId());
		job.setAgentId(agent.getId());
		job.setCalendarId(calendar.getId());

		Object[] result = open(wizard(ctrl), job);
		Window w = ConsoleFork.waitForWindow("JobWizard");
		// The renames happen only after the wizard window is showing: the queue through
		// modifyName, the agent through update with a renamed clone, the calendar through
		// updateCalendar.
		queue.modifyName("Archive");
		JobAgent renamed = (JobAgent) agent.clone();
		renamed.setName("Branch");
		b.getAgentSet().update(renamed);
		calendar.setName("Business days");
		b.getJobCalendarSet().updateCalendar(calendar);
		// A second flush lets the rename events reach the wizard before OK is pressed.
		ConsoleFork.flush();
		ConsoleFork.click(w, "OK_Button");
		waitClosed(result);
		JobProperties saved = (JobProperties) result[0];
		// Only ids are compared: the saved job must still point at the same queue, agent and
		// calendar.
		assertEquals(queue.getId(), saved.getQueueId());
		assertEquals(agent.getId(), saved.getAgentId());
		assertEquals(calendar.getId(), saved.getCalendarId());
	}

	/**
	 * Clicks OK, expects the message dialog with the resource text for the key, and closes it on
	 * the event thread.
	 */
	private static void refused(Window w, String messageKey) throws Exception {
		ConsoleFork.click(w, "OK_Button");
		final Window message = ConsoleFork.waitForWindow("CustomOptionPaneDialog");
		assertEquals(Resources.get(messageKey), ((JOptionPane) ConsoleFork.find(message, "CustomOptionPane")).getMessage());
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				message.dispose();
			}
		});
		// The wizard still showing proves that OK was refused.
		assertTrue(w.isShowing());
	}

	private static void emptyFields(MasterController ctrl) throws Exception {
		// With no id, open() calls create in folder 1.
		JobProperties newJob = new JobProperties();
		newJob.setFolderId(new JID(1));
		Object[] result = open(wizard(ctrl), newJob);
		final Window w = ConsoleFork.waitForWindow("JobWizard");
		// A name of a single space must draw the empty-name error, so a blank name counts as
		// empty.
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JTextField) ConsoleFork.find(w, "NameText")).setText(" ");
			}
		});
		refused(w, "JobWizard.errorEmptyName");
		// A program job with a name but no command line is refused next.
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JTextField) ConsoleFork.find(w, "NameText")).setText("Backup");
			}
		});
		// With the name filled in, the next check to fail is the empty command line.
		refused(w, "JobWizard.errorEmptyCommand");
		// Cancel closes the wizard, and create must then return null.
		ConsoleFork.click(w, "CancelButton");
		waitClosed(result);
		assertNull(result[0]);
	}
}
