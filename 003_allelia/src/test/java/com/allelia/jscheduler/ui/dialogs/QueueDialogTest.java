/*
 * Creates a job queue through the "job_queues_cmd" action in a forked master console, then edits
 * it through "view_props_cmd". The child's main runs queue and exits with 0, or prints the failure
 * to System.out and exits with 1; the test passes when ConsoleFork.run returns "". Both dialogs
 * are filled by fill, which sets the name and maximum jobs on the event thread and clicks OK.
 * Polling loops wait for the changes to show up in the QueueSet.
 */
package com.allelia.jscheduler.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.jobwizard.ConsoleFork;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job queues in a running console: the new-queue command creates the queue entered in the
 * dialog, and its properties open with the stored values and store the changed ones.
 */
public class QueueDialogTest {

	@Test
	public void queueIsCreatedAndEdited() throws Exception {
		assertEquals("", ConsoleFork.run(QueueDialogTest.class, "queue"));
	}

	/** Child JVM entry: runs the scenario in the temporary working directory. */
	public static void main(String[] args) {
		try {
			queue(ConsoleFork.startMaster());
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/**
	 * Posts the named action to the event thread and returns at once, so the caller must wait for
	 * any window the action opens.
	 */
	private static void command(final MasterController ctrl, final String name) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ctrl.getActionByName(name).actionPerformed(new ActionEvent(ctrl, 0, name));
			}
		});
	}

	/**
	 * The fields are set inside onEdt before OK is clicked, so the dialog reads the new values
	 * when it handles OK.
	 */
	private static void fill(final Window w, final String name, final int maxJobs) throws Exception {
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JTextField) ConsoleFork.find(w, "NameText")).setText(name);
				((JSpinner) ConsoleFork.find(w, "MaxJobsSpinner")).setValue(Integer.valueOf(maxJobs));
			}
		});
		ConsoleFork.click(w, "OK_Button");
	}

	private static void queue(MasterController ctrl) throws Exception {
		QueueSet queues = ctrl.getBusiness().getQueueSet();
		command(ctrl, "job_queues_cmd");
		fill(ConsoleFork.waitForWindow("QueueDialog"), "Reports", 3);
		JobQueue q = null;
		// Polls up to 200 times at 100 ms. Until the queue is added, queues.get throws
		// IllegalStateException, and that exception only means to try again.
		for (int i = 0; i < 200 && q == null; i++) {
			Thread.sleep(100);
			try {
				q = queues.get("Reports");
			} catch (IllegalStateException e) {
				// not added yet
			}
		}
		assertEquals(3, q.getSize());

		// The "node" value is put on the selection action before "view_props_cmd" runs, with the
		// queue's id, name and TYPE_QUEUE, so the properties command opens this queue.
		ctrl.getActionByName("tree_node_selection_changed").putValue("node", new ModelItem(q.getId(), q.getName(), ModelItem.TYPE_QUEUE));
		command(ctrl, "view_props_cmd");
		Window w = ConsoleFork.waitForWindow("QueueDialog");
		assertEquals("Reports", ((JTextField) ConsoleFork.find(w, "NameText")).getText());
		assertEquals(Integer.valueOf(3), ((JSpinner) ConsoleFork.find(w, "MaxJobsSpinner")).getValue());
		fill(w, "Reports", 5);
		// The maximum changes from 3 to 5; the loop waits up to 20 seconds for the stored queue to
		// report 5.
		for (int i = 0; i < 200 && q.getSize() != 5; i++) {
			Thread.sleep(100);
		}
		assertEquals(5, q.getSize());
		// The identity check requires the edit to update the same JobQueue object under the name
		// "Reports", not to replace it.
		assertTrue(queues.get("Reports") == q);
	}
}
