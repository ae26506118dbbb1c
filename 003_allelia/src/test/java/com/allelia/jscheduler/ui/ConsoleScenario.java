/*
 * Drives the scheduler's Swing console through scripted user steps, chosen by name in run: master
 * covers the full console and agent a smaller one. Each step acts through ConsoleDriver (named
 * actions, dialogs found by name or label, work run on the event thread) and then checks the
 * result, either in the widgets or directly in the job database reached through jobDb. Helpers
 * such as folderNamed, jobsNamed, program and queued read or create database and queue objects,
 * while onRow, select and pasteCopies wrap UI gestures that need a set order. The master steps
 * share state: the Nightly folder (later renamed Daily), the Touch job and the Weekly folder are
 * used by later steps, so the steps must run in sequence.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.AgentController;
import com.allelia.jscheduler.ui.uimodels.JobDbTreeModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintServiceLookup;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jgraph.JGraph;

/**
 * The console scenarios the child JVM runs (see ConsoleDriver). Each step prints OK/FAIL lines.
 */
public class ConsoleScenario {

	/**
	 * Only the names master and agent are accepted; any other name, including null (equals is
	 * false for it), throws IllegalArgumentException carrying that name.
	 */
	static void run(String name, ConsoleDriver d) throws Exception {
		if ("master".equals(name)) {
			master(d);
		} else if ("agent".equals(name)) {
			agent(d);
		} else {
			throw new IllegalArgumentException(name);
		}
	}

	/**
	 * The job database is fetched from the console's controller on each call, not cached, so every
	 * check reads it as it is at that moment.
	 */
	static JobDb jobDb(ConsoleDriver d) {
		return d.ctrl.getBusiness().getJobDb();
	}

	/**
	 * Linear scan over all folders that returns the first exact name match, or null when none
	 * matches; the new folder step uses the null as its failure test.
	 */
	static Folder folderNamed(ConsoleDriver d, String name) throws Exception {
		SchedIterator it = jobDb(d).getFolders();
		while (it.hasNext()) {
			Folder f = (Folder) it.next();
			if (name.equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Matches by suffix rather than equality, so a name such as "Copy of Touch" counts as well as
	 * "Touch"; the duplicate, delete and paste steps count Touch jobs this way, e.g. two entries
	 * after duplicating. Returns an empty list when nothing matches.
	 */
	static List<JobProperties> jobsNamed(ConsoleDriver d, String name) throws Exception {
		List<JobProperties> list = new ArrayList<JobProperties>();
		SchedIterator it = jobDb(d).getAllJobs();
		while (it.hasNext()) {
			JobProperties p = (JobProperties) it.next();
			if (p.getName().endsWith(name)) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Builds a non-detached program job whose text is the command line and stores it with
	 * createJob; the return value of createJob is not kept, so callers that later use getId() on
	 * the returned object rely on that object carrying its id after creation.
	 */
	static JobProperties program(ConsoleDriver d, String name, String command, JID folderId, JID queueId)
			throws Exception {
		JobProperties job = new JobProperties();
		job.setName(name);
		job.setFolderId(folderId);
		job.setType(JobProperties.TYPE_PROGRAM);
		job.setText(command);
		job.setDetached(false);
		job.setQueueId(queueId);
		jobDb(d).createJob(job);
		return job;
	}

	/**
	 * Looks through the queue's current entries by exact job name and returns null when the job is
	 * not queued.
	 */
	static QueuedJob queued(JobQueue queue, String name) throws Exception {
		for (Object o : queue.getAllQueued()) {
			if (name.equals(((QueuedJob) o).getJobProperties().getName())) {
				return (QueuedJob) o;
			}
		}
		return null;
	}

	/**
	 * Checks every cell for a substring; String.valueOf turns a null cell into the text "null"
	 * instead of failing. Unlike the exact match in onRow, a cell holding more than the name still
	 * matches.
	 */
	static boolean cellWith(JTable table, String text) {
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int c = 0; c < table.getColumnCount(); c++) {
				if (String.valueOf(table.getValueAt(i, c)).contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Selects the table row holding the text and runs the action in the same event, since the
	 * monitor reloads its rows (and drops the selection) on every queue event.
	 */
	static void onRow(final ConsoleDriver d, final JTable table, final String text, final String command)
			throws Exception {
		// Search, selection and action all happen inside one check, which waitFor repeats until a
		// cell equals the text exactly and the action is enabled.
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				for (int i = 0; i < table.getRowCount(); i++) {
					for (int c = 0; c < table.getColumnCount(); c++) {
						if (text.equals(String.valueOf(table.getValueAt(i, c)))) {
							table.setRowSelectionInterval(i, i);
							Action a = d.ctrl.getActionByName(command);
							// A disabled action gives false instead of failing, so the next poll
							// tries again after the table has reloaded.
							if (a.isEnabled()) {
								a.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, command));
								return true;
							}
						}
					}
				}
				return false;
			}
		}, command + " on " + text);
	}

	/**
	 * Selection uses the tree's own lookup by id and node type on the event thread; the fixed 300
	 * ms pause gives the change time to settle before the caller performs an action that depends
	 * on it.
	 */
	static void select(final ConsoleDriver d, final JID id, final int type) throws Exception {
		d.edt(new Runnable() {
			public void run() {
				d.master().getJobDataBaseTree().selectNodeByTypeAndId(id, type);
			}
		});
		Thread.sleep(300);
	}

	/**
	 * Copies the job with the tree's copy key, runs the step between, and pastes it onto the
	 * folder. True when a copy appears there without a move confirmation; a confirmation is
	 * declined. The copy is deleted.
	 */
	static boolean pasteCopies(final ConsoleDriver d, final JTree tree, JID jobId, JID folderId, Runnable between)
			throws Exception {
		// The copy action works on the tree's selection, so the job has to be selected first.
		select(d, jobId, ModelItem.TYPE_JOB);
		d.edt(new Runnable() {
			public void run() {
				TransferHandler.getCopyAction().actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "copy"));
			}
		});
		// between runs on the event thread after the copy and before the folder is selected, so a
		// caller can insert a gesture that might affect what gets pasted.
		d.edt(between);
		select(d, folderId, ModelItem.TYPE_FOLDER);
		// The paste is only posted, not waited for, so that a modal confirmation it may open
		// cannot hold up this thread, which has to find and answer that dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TransferHandler.getPasteAction().actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "paste"));
			}
		});
		// One-element array so the anonymous check can hand back the dialog it found.
		final JDialog[] asked = new JDialog[1];
		try {
			d.waitFor(new ConsoleDriver.Check() {
				public boolean ok() throws Exception {
					// Each poll either finds a showing dialog that contains a JOptionPane or
					// counts the Touch jobs; a count of two means the paste made a copy.
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && w instanceof JDialog && d.first((JDialog) w, javax.swing.JOptionPane.class) != null) {
							asked[0] = (JDialog) w;
							return true;
						}
					}
					return jobsNamed(d, "Touch").size() == 2;
				}
			}, "the pasted job");
		} catch (IllegalStateException e) {
			// neither a copy nor a confirmation
			return false;
		}
		// A confirmation means the paste was taken as a move; answering No leaves the job where it
		// is, and the step reports false.
		if (asked[0] != null) {
			d.click(asked[0], javax.swing.UIManager.getString("OptionPane.noButtonText"));
			d.waitClosed(asked[0]);
			return false;
		}
		// Every Touch job except the original is deleted, so the next call again starts from one
		// job and its count of two stays meaningful.
		for (JobProperties p : jobsNamed(d, "Touch")) {
			if (!p.getId().equals(jobId)) {
				jobDb(d).deleteJob(p.getId());
			}
		}
		// The result also requires the original to still be in the target folder, so a paste that
		// moved the job instead of copying it gives false.
		return jobDb(d).getJob(jobId).getFolderId().equals(folderId);
	}

	/**
	 * Steps run in a fixed order and each ends in one d.check line; later steps use folders, jobs
	 * and queues made earlier, so reordering or removing a step can break the ones after it.
	 */
	static void master(final ConsoleDriver d) throws Exception {
		d.startConsole();
		// The new folder action being enabled is taken as the sign that the job database has
		// loaded, which the tree checks below need.
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return d.ctrl.getActionByName("new_folder_cmd").isEnabled();
			}
		}, "job database opened");
		// the tree shows the first start's folder once under Jobs
		final int[] folderRows = new int[1];
		// Counting runs on the event thread: the tree is fully expanded first so nested folder
		// rows exist as rows, then collapsed again so later steps start from the collapsed tree.
		d.edt(new Runnable() {
			public void run() {
				JTree t = d.master().getJobDataBaseTree().getTree();
				d.master().getJobDataBaseTree().expandAll();
				for (int i = 0; i < t.getRowCount(); i++) {
					Object node = t.getPathForRow(i).getLastPathComponent();
					ModelItem item = (ModelItem) ((DefaultMutableTreeNode) node).getUserObject();
					if (item.getType() == ModelItem.TYPE_FOLDER) {
						folderRows[0]++;
					}
				}
				d.master().getJobDataBaseTree().collapseAll();
			}
		});
		// Exactly one folder row is expected; a count of 2, for example, would mean the folder is
		// listed twice.
		d.check("job tree", folderRows[0] == 1, folderRows[0] + " folder rows");
		JMenuBar menus = d.first(d.frame.getContentPane(), JMenuBar.class);
		// The master console must have five menus; the agent console below checks for three.
		d.check("console", d.frame.isShowing() && menus.getMenuCount() == 5, "menus: " + menus.getMenuCount());

		// view tabs
		final JTabbedPane pane = d.first(d.frame.getContentPane(), JTabbedPane.class);
		// The waits show the tab layout these steps assume: index 1 is properties and 0 is
		// details, and further down 2 is the job log and 3 the outputs.
		d.perform("view_properties_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return pane.getSelectedIndex() == 1;
			}
		}, "properties tab");
		d.perform("view_details_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return pane.getSelectedIndex() == 0;
			}
		}, "details tab");
		// View > Agents opens the agents branch of the tree
		d.perform("view_agents_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				JTree t = d.master().getJobDataBaseTree().getTree();
				for (int i = 0; i < t.getRowCount(); i++) {
					Object node = t.getPathForRow(i).getLastPathComponent();
					if (((ModelItem) ((DefaultMutableTreeNode) node).getUserObject()).getType() == ModelItem.TYPE_AGENT) {
						return true;
					}
				}
				return false;
			}
		}, "an agent row in the tree");
		// Reaching this line means every wait above succeeded, so the check passes a constant
		// true; later steps end in the same way.
		d.check("view tabs", true, null);

		// new folder
		d.perform("new_folder_cmd");
		// Dialogs are found by component name, and buttons by name or by their localised label,
		// through the driver.
		Window dlg = d.waitWindow("FolderDialog");
		JTextField name = d.first((JDialog) dlg, JTextField.class);
		d.type(name, "Nightly");
		d.click((JDialog) dlg, "OK_Button");
		d.waitClosed(dlg);
		d.check("new folder", folderNamed(d, "Nightly") != null, "folder not in the job database");
	
		// a job of our own in the new folder
		final JID folderId = folderNamed(d, "Nightly").getId();
		// The folder id is read back from the database rather than from the dialog, so it is the
		// stored folder's id.
		JobProperties job = new JobProperties();
		job.setName("Touch");
		job.setFolderId(folderId);
		job.setType(JobProperties.TYPE_PROGRAM);
		job.setText("touch ran.txt");
		job.setDetached(false);
		job.setQueueId(d.ctrl.getBusiness().getQueueSet().getDefault().getId());
		// Here the id is taken from createJob's return value; it is the key for every later lookup
		// of this job.
		final JID jobId = jobDb(d).createJob(job);
		select(d, jobId, ModelItem.TYPE_JOB);

		// enable and disable
		d.perform("disable_job_cmd");
		// The same command toggles: the first perform disables the job and the second enables it
		// again, as the two waits require.
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return !jobDb(d).getJob(jobId).isEnabled();
			}
		}, "job disabled");
		d.perform("disable_job_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return jobDb(d).getJob(jobId).isEnabled();
			}
		}, "job enabled");
		d.check("enable and disable", true, null);

		// protect with a password, then lift the protection with it
		d.perform("protect_job_cmd");
		JDialog protect = (JDialog) d.waitWindow("ProtectJobDialog");
		// Choices in the dialog are clicked by their localised labels from Resources, so a change
		// in the resource text would break the lookup.
		d.click(protect, Resources.get("ProtectJobDialog.readOnly"));
		d.type(d.first(protect, JPasswordField.class), "secret");
		d.click(protect, "ok");
		d.waitClosed(protect);
		// The level is read as soon as the dialog closes and kept, because the second half of this
		// step removes the protection again.
		boolean isProtected = jobDb(d).getJob(jobId).getProtectionLevel() == JobProperties.SECURE_READ_ONLY;
		// On a protected job the command first asks for the password; the protection dialog only
		// reopens after it is given.
		d.perform("protect_job_cmd");
		JDialog password = (JDialog) d.waitWindow("PasswordDialog");
		d.type(d.first(password, JPasswordField.class), "secret");
		d.click(password, "ok");
		protect = (JDialog) d.waitWindow("ProtectJobDialog");
		d.click(protect, Resources.get("ProtectJobDialog.notProtected"));
		d.click(protect, "ok");
		d.waitClosed(protect);
		d.check("protect", isProtected && jobDb(d).getJob(jobId).getProtectionLevel() == JobProperties.SECURE_NONE,
				"level " + jobDb(d).getJob(jobId).getProtectionLevel());

		// run now (normal run through the job's queue)
		d.perform("run_now_cmd");
		// The run prompt is answered with the normal run label; the job's command creates ran.txt
		// in the working directory, and that file appearing is the proof that it ran.
		d.answer(Resources.get("MasterController.normal"));
		final File ran = new File("ran.txt");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return ran.exists();
			}
		}, "the job to run");
		d.check("run now", true, null);

		// rename the folder in the tree
		select(d, folderId, ModelItem.TYPE_FOLDER);
		d.perform("rename_cmd");
		final JTree tree = d.master().getJobDataBaseTree().getTree();
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return tree.isEditing();
			}
		}, "tree editing");
		// stopEditing commits the typed value; the database lookup that follows confirms the
		// rename reached the stored folder and not only the tree label.
		d.edt(new Runnable() {
			public void run() {
				JTextField editor = d.first(tree, JTextField.class);
				editor.setText("Daily");
				tree.stopEditing();
			}
		});
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return "Daily".equals(jobDb(d).getFolder(folderId).getName());
			}
		}, "folder renamed");
		d.check("rename", true, null);

		// duplicate the job
		select(d, jobId, ModelItem.TYPE_JOB);
		// Duplicating asks for confirmation, answered yes; the result is counted by name suffix,
		// so the copy counts even if its name has text in front.
		d.perform("duplicate_cmd");
		d.answer(ConsoleDriver.yes());
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return jobsNamed(d, "Touch").size() == 2;
			}
		}, "a second job");
		d.check("duplicate", true, null);

		// find the original job by its name
		select(d, folderId, ModelItem.TYPE_FOLDER);
		// The search starts from the folder selection; success means the tree has selected a job
		// node whose name ends in Touch.
		d.perform("find_cmd");
		JDialog find = (JDialog) d.waitWindow("FindDialog");
		d.type(d.first(find, JTextField.class), "Touch");
		d.click(find, "find");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				Object node = tree.getLastSelectedPathComponent();
				ModelItem item = (ModelItem) ((DefaultMutableTreeNode) node).getUserObject();
				return item.getType() == ModelItem.TYPE_JOB && item.getName().endsWith("Touch");
			}
		}, "the job selected");
		d.click(find, "close");
		d.check("find", true, null);

		// delete the copy
		JID copyId = null;
		// With exactly two Touch jobs, the one whose id differs from the original is the copy;
		// with more, the last one listed would be chosen.
		for (JobProperties p : jobsNamed(d, "Touch")) {
			if (!p.getId().equals(jobId)) {
				copyId = p.getId();
			}
		}
		select(d, copyId, ModelItem.TYPE_JOB);
		d.perform("delete_job_cmd");
		d.answer(ConsoleDriver.yes());
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return jobsNamed(d, "Touch").size() == 1;
			}
		}, "the copy deleted");
		d.check("delete", true, null);

		// drag the job with the mouse onto another folder and confirm the move
		final JID weeklyId = jobDb(d).createFolder(new Folder("Weekly", ""));
		// Without a window manager the toolkit may not know where the frame was placed: move it
		// to a known place so that screen coordinates agree with the display.
		d.edt(new Runnable() {
			// A fixed frame position makes the screen coordinates computed below match where the
			// rows really are.
			public void run() {
				d.frame.setLocation(40, 40);
			}
		});
		// The pause lets the move take effect before row bounds are read; the Weekly folder,
		// created straight in the database above, is the drop target.
		Thread.sleep(500);
		select(d, weeklyId, ModelItem.TYPE_FOLDER);
		select(d, jobId, ModelItem.TYPE_JOB);
		// rows[0] holds the job row and rows[1] the folder row, each shifted into screen
		// coordinates because Robot moves the real pointer in screen pixels.
		final Rectangle[] rows = new Rectangle[2];
		d.edt(new Runnable() {
			public void run() {
				// The row is scrolled into view first, otherwise its bounds could lie outside the
				// visible part of the tree and the pointer would miss it.
				tree.scrollPathToVisible(tree.getSelectionPath());
				rows[0] = tree.getPathBounds(tree.getSelectionPath());
				Point p = rows[0].getLocation();
				SwingUtilities.convertPointToScreen(p, tree);
				rows[0].setLocation(p);
			}
		});
		select(d, weeklyId, ModelItem.TYPE_FOLDER);
		d.edt(new Runnable() {
			public void run() {
				rows[1] = tree.getPathBounds(tree.getSelectionPath());
				Point p = rows[1].getLocation();
				SwingUtilities.convertPointToScreen(p, tree);
				rows[1].setLocation(p);
			}
		});
		// The job is selected again so the drag starts from the job row and not from the folder
		// read last.
		select(d, jobId, ModelItem.TYPE_JOB);
		// a real mouse drag (tried up to three times, in case a gesture is missed)
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		JDialog move = null;
		for (int attempt = 0; attempt < 3 && move == null; attempt++) {
			robot.mouseMove((int) rows[0].getCenterX(), (int) rows[0].getCenterY());
			robot.delay(300);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// Twenty steps move the pointer in a straight line: step i is at start + (end - start)
			// * i / 20, e.g. going from y 100 to y 300 the tenth step is at y 200, giving the tree
			// a sequence of drag motions to recognise.
			for (int i = 1; i <= 20; i++) {
				robot.mouseMove((int) (rows[0].getCenterX() + (rows[1].getCenterX() - rows[0].getCenterX()) * i / 20),
						(int) (rows[0].getCenterY() + (rows[1].getCenterY() - rows[0].getCenterY()) * i / 20));
			}
			// A one-pixel nudge on the target produces a last motion event over the folder before
			// the button is released.
			robot.mouseMove((int) rows[1].getCenterX() + 1, (int) rows[1].getCenterY());
			robot.delay(300);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			// A missed drag makes waitOptionPane give up after 4000 ms with IllegalStateException;
			// the job is reselected and the loop tries again, and after three failures the step
			// throws.
			try {
				move = d.waitOptionPane(4000);
			} catch (IllegalStateException e) {
				select(d, jobId, ModelItem.TYPE_JOB);
			}
		}
		if (move == null) {
			throw new IllegalStateException("no move confirmation after dragging");
		}
		d.click(move, ConsoleDriver.yes());
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return weeklyId.equals(jobDb(d).getJob(jobId).getFolderId());
			}
		}, "the job in the other folder");
		d.check("drag", true, null);

		// after the drag the tree's copy and paste keys copy the job, and so they do with a drag
		// gesture on the Jobs heading, which starts no drag, between the copy and the paste
		Runnable nothing = new Runnable() {
			public void run() {
			}
		};
		d.check("copy and paste after a drag", pasteCopies(d, tree, jobId, weeklyId, nothing), "no copy without a move confirmation");
		Runnable dragHeading = new Runnable() {
			public void run() {
				// Selects the folder set's root path and starts an export from it with a synthetic
				// drag event at 5,5; the paste check that follows tests that this leaves copy and
				// paste working.
				tree.setSelectionPath(new TreePath(((JobDbTreeModel) tree.getModel()).getFolderSet().getPath()));
				tree.getTransferHandler().exportAsDrag(tree, new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED,
						System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 0, false), TransferHandler.MOVE);
			}
		};
		d.check("copy and paste after a drag that starts none", pasteCopies(d, tree, jobId, weeklyId, dragHeading),
				"no copy without a move confirmation");

		// queue monitor: a queue of size 2 runs one job and the next one waits; hold, release, priority
		final QueueSet queues = d.ctrl.getBusiness().getQueueSet();
		final JobQueue single = queues.add("Single", 2);
		// Sleeper runs for six seconds, long enough for hold, release and priority to be applied
		// to Waiter and for the job monitor to catch Sleeper running.
		JobProperties sleeper = program(d, "Sleeper", "sleep 6", weeklyId, single.getId());
		JobProperties waiter = program(d, "Waiter", "touch waited.txt", weeklyId, single.getId());
		// Both jobs are put into the queue directly in one call, not through the console.
		single.put(Arrays.asList(new Object[] { sleeper, waiter }), null);
		d.perform("queue_monitor_cmd");
		final JFrame qm = (JFrame) d.waitWindow("QueueMonitorDialog");
		final JComboBox combo = (JComboBox) d.find(qm, "QueueCombo");
		final JTable qmTable = (JTable) d.find(qm, "JobTable");
		d.edt(new Runnable() {
			public void run() {
				// Queue entries are matched by a substring of their string form; if several match,
				// the last one stays selected.
				for (int i = 0; i < combo.getItemCount(); i++) {
					if (String.valueOf(combo.getItemAt(i)).contains("Single")) {
						combo.setSelectedIndex(i);
					}
				}
			}
		});
		// Two rows means both jobs are listed before any row action is tried.
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return qmTable.getRowCount() == 2;
			}
		}, "two queued jobs");
		// The hold and release command toggles like the disable command: the first call holds
		// Waiter and the second returns it to awaiting.
		onRow(d, qmTable, "Waiter", "queue_monitor_hold_release_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return queued(single, "Waiter").getStatus() == QueuedJob.ONHOLD_STATUS;
			}
		}, "the job on hold");
		onRow(d, qmTable, "Waiter", "queue_monitor_hold_release_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return queued(single, "Waiter").getStatus() == QueuedJob.AWAITING_STATUS;
			}
		}, "the job released");
		d.check("queue hold and release", true, null);
		onRow(d, qmTable, "Waiter", "qm_set_high_priority_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return queued(single, "Waiter").getJobProperties().getPriority() == JobProperties.PRIORITY_HIGH;
			}
		}, "high priority");
		d.check("queue priority", true, null);

		// job monitor shows the running job
		d.perform("start_monitor_cmd");
		// The monitor's table is taken as the first JTable in its content pane.
		final JFrame jm = (JFrame) d.waitWindow("JobMonitorDialog");
		final JTable jmTable = d.first(jm.getContentPane(), JTable.class);
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return cellWith(jmTable, "Sleeper");
			}
		}, "the running job in the monitor");
		d.check("job monitor", true, null);
		d.edt(new Runnable() {
			public void run() {
				jm.dispose();
			}
		});
		// The queue monitor is closed with its own exit command; afterwards Waiter has to run once
		// Sleeper is done, shown by waited.txt appearing.
		d.perform("qm_exit_cmd");
		d.waitClosed(qm);
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return new File("waited.txt").exists();
			}
		}, "the waiting job to run");

		// log viewer lists the runs
		d.perform("view_log_cmd");
		// The log table should by now list the Touch job from the earlier run.
		JDialog logViewer = (JDialog) d.waitWindow("LogViewerDialog");
		final JTable logTable = (JTable) d.find(logViewer, "LogTable");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return cellWith(logTable, "Touch");
			}
		}, "the job in the log viewer");
		d.click(logViewer, "CloseButton");
		d.waitClosed(logViewer);
		d.check("log viewer", true, null);

		// job log tab of the selected job
		select(d, jobId, ModelItem.TYPE_JOB);
		// The job log opens on tab 2; its table is looked up inside that tab's component and the
		// wait needs both the tab selected and at least one record.
		d.perform("view_job_log_cmd");
		final JTable jobLog = (JTable) d.find((Container) pane.getComponentAt(2), "LogTable");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return pane.getSelectedIndex() == 2 && jobLog.getRowCount() > 0;
			}
		}, "records in the job log");
		d.check("job log", true, null);

		// output viewer opened from the output tab of a job that printed something
		final JobProperties echo = program(d, "Echo", "echo hello-output", weeklyId,
				queues.getDefault().getId());
		// Echo prints hello-output, so its run gives the output tab something to list.
		select(d, echo.getId(), ModelItem.TYPE_JOB);
		d.perform("run_now_cmd");
		d.answer(Resources.get("MasterController.normal"));
		d.edt(new Runnable() {
			public void run() {
				pane.setSelectedIndex(3);
			}
		});
		final JTable outputs = (JTable) d.find((Container) pane.getComponentAt(3), "outputTable");
		// Each poll selects the folder, then the Echo job, then tab 3 again, so the output tab is
		// shown for Echo on every try while the run finishes.
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				d.master().getJobDataBaseTree().selectNodeByTypeAndId(weeklyId, ModelItem.TYPE_FOLDER);
				d.master().getJobDataBaseTree().selectNodeByTypeAndId(echo.getId(), ModelItem.TYPE_JOB);
				pane.setSelectedIndex(3);
				return outputs.getRowCount() > 0;
			}
		}, "an output of the job");
		// A synthetic single click two pixels inside cell (0, 2), the first output row, is what
		// opens the output viewer.
		d.edt(new Runnable() {
			public void run() {
				Rectangle r = outputs.getCellRect(0, 2, true);
				outputs.dispatchEvent(new MouseEvent(outputs, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						r.x + 2, r.y + 2, 1, false));
			}
		});
		JDialog viewer = (JDialog) d.waitWindow("OutputViewerDialog");
		final JTextArea text = d.first(viewer, JTextArea.class);
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return text.getText().contains("hello-output");
			}
		}, "the output text");
		d.click(viewer, "CloseButton");
		d.waitClosed(viewer);
		d.check("output viewer", true, null);

		// users and passwords: add a user and save the users file
		d.perform("tools_users_cmd");
		// New adds a row to the users table; the values are then written into its last row.
		JDialog users = (JDialog) d.waitWindow("UsersDialog");
		final JTable userTable = d.first(users, JTable.class);
		d.click(users, Resources.get("UsersDialog.buttonNew"));
		// Any open cell editor is stopped first so that it cannot later write its own value over
		// the ones set directly into the model.
		d.edt(new Runnable() {
			public void run() {
				if (userTable.isEditing()) {
					userTable.getCellEditor().stopCellEditing();
				}
				userTable.setValueAt("operator1", userTable.getRowCount() - 1, 0);
				userTable.setValueAt("Operators", userTable.getRowCount() - 1, 1);
			}
		});
		d.click(users, Resources.get("UsersDialog.buttonOk"));
		d.waitClosed(users);
		// The users file named in Resources is read back; a saved user shows as the name, a tab,
		// then the group.
		String usersFile = new String(java.nio.file.Files.readAllBytes(new File(Resources.get("UsersDialog.file")).toPath()));
		d.check("users", usersFile.contains("operator1\tOperators"), usersFile);

		// a remote agent profile
		d.perform("job_agent_cmd");
		JDialog agentDialog = (JDialog) d.waitWindow("AgentPropertiesDialog");
		// The agent is given a name and the location localhost, and is then looked up by that name
		// in the business layer's agent set.
		d.type((JTextField) d.find(agentDialog, "NameText"), "Remote1");
		d.type((JTextField) d.find(agentDialog, "LocationText"), "localhost");
		d.click(agentDialog, "OK_Button");
		d.waitClosed(agentDialog);
		d.check("agent profile", d.ctrl.getBusiness().getAgentSet().get("Remote1") != null, "agent not added");

		// a database profile under the PostgreSQL interface
		d.perform("db_profiles_cmd");
		JDialog profiles = (JDialog) d.waitWindow("DbProfilesDialog");
		// The profile is created under the tree row whose label contains PostgreSQL, which has to
		// be selected before New is pressed.
		final JTree dbTree = (JTree) d.find(profiles, "profilesTree");
		d.edt(new Runnable() {
			public void run() {
				for (int i = 0; i < dbTree.getRowCount(); i++) {
					if (String.valueOf(dbTree.getPathForRow(i).getLastPathComponent()).contains("PostgreSQL")) {
						dbTree.setSelectionRow(i);
					}
				}
			}
		});
		d.click(profiles, "newButton");
		JDialog profile = (JDialog) d.waitWindow("DbProfilePropertiesDialog");
		d.type((JTextField) d.find(profile, "profileNameText"), "Reports");
		d.type((JTextField) d.find(profile, "dbUrlText"), "jdbc:postgresql://127.0.0.1:5432/reports");
		d.click(profile, "okButton");
		d.waitClosed(profile);
		d.click(profiles, "closeButton");
		d.waitClosed(profiles);
		d.check("db profile", d.ctrl.getBusiness().getDbProfileManager().getProfile("Reports") != null,
				"profile not added");

		// dependency editor: a dependency made in the job database shows as an edge; arrange,
		// delete it and apply
		jobDb(d).createDependency(new JobDependency(jobDb(d).getJob(jobId), jobDb(d).getJob(echo.getId())));
		d.perform("tools_job_dependency");
		final JFrame deps = (JFrame) d.waitWindow("JobDependenciesEditor");
		final JGraph graph = d.first(deps.getContentPane(), JGraph.class);
		final Object[] edge = new Object[1];
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				for (Object cell : graph.getRoots()) {
					if (graph.getModel().isEdge(cell)) {
						edge[0] = cell;
						return true;
					}
				}
				return false;
			}
		}, "the dependency edge");
		d.clickMenu(deps, Resources.get("JobDependenciesEditor.arrange"));
		// select the edge and delete it through the graph's popup menu
		d.edt(new Runnable() {
			public void run() {
				graph.setSelectionCell(edge[0]);
				// The edge's bounds are mapped with toScreen and a right-button press, flagged as
				// a popup trigger, is dispatched there to bring up the graph's popup menu.
				Rectangle r = graph.getCellBounds(edge[0]).getBounds();
				java.awt.geom.Point2D p = graph.toScreen(new java.awt.geom.Point2D.Double(r.getCenterX(), r.getCenterY()));
				graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, (int) p.getX(), (int) p.getY(), 1, true, MouseEvent.BUTTON3));
			}
		});
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				// The popup is searched for in the root pane's layered pane, and its item named
				// deleteMenuItem is clicked once it is showing and enabled.
				for (java.awt.Component c : ConsoleDriver.all(graph.getRootPane().getLayeredPane())) {
					if ("deleteMenuItem".equals(c.getName()) && c.isShowing() && c.isEnabled()) {
						((javax.swing.AbstractButton) c).doClick();
						return true;
					}
				}
				return false;
			}
		}, "the delete item of the graph popup");
		// Applying the changes writes the deletion back; the wait requires the database's
		// dependency list to become empty.
		d.clickMenu(deps, Resources.get("JobDependenciesEditor.applyChanges"));
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() throws Exception {
				return jobDb(d).getDependencies().isEmpty();
			}
		}, "the dependency removed");
		d.clickMenu(deps, Resources.get("JobDependenciesEditor.close"));
		d.waitClosed(deps);
		d.check("dependency editor", true, null);

		// the first page of the job list has its title and page number in the top row of the
		// imageable area, and draws nothing outside that area
		final int[] drawn = new int[2];
		// drawn[0] counts non-white pixels inside the top row band and drawn[1] non-white pixels
		// outside the imageable area.
		d.edt(new Runnable() {
			public void run() {
				// Page 0 of the tree's print is rendered into an image the size of the default
				// page, one pixel per point, filled white first so any other colour counts as
				// drawn.
				PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
				BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = page.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, page.getWidth(), page.getHeight());
				d.master().getJobDataBaseTree().getTree().print(g, pf, 0);
				Rectangle area = new Rectangle((int) pf.getImageableX(), (int) pf.getImageableY(),
						(int) pf.getImageableWidth(), (int) pf.getImageableHeight());
				// The top band starts at the imageable area's corner, spans its width and is one
				// tree row high.
				Rectangle top = new Rectangle(area.x, area.y, area.width, tree.getRowHeight());
				// Every pixel is visited, so a 612 by 792 page means about 485,000 checks.
				for (int x = 0; x < page.getWidth(); x++) {
					for (int y = 0; y < page.getHeight(); y++) {
						if (page.getRGB(x, y) != Color.WHITE.getRGB()) {
							drawn[0] += top.contains(x, y) ? 1 : 0;
							drawn[1] += area.contains(x, y) ? 0 : 1;
						}
					}
				}
			}
		});
		d.check("job list page", drawn[0] > 0 && drawn[1] == 0,
				drawn[0] + " points in the top row, " + drawn[1] + " outside the imageable area");

		// printing: the job list and the properties of the selected job go to the default print
		// service (cups-pdf here); skipped where this machine has none
		if (PrintServiceLookup.lookupDefaultPrintService() == null) {
			System.out.println("SKIP printing: no print service");
		} else {
			// Printed documents are counted as files in the PDF folder of the home directory; two
			// more files than before means both prints arrived.
			final File pdfDir = new File(System.getProperty("user.home"), "PDF");
			final int before = count(pdfDir);
			d.perform("print_job_list");
			select(d, jobId, ModelItem.TYPE_JOB);
			d.perform("print_job_properties");
			d.waitFor(new ConsoleDriver.Check() {
				public boolean ok() {
					return count(pdfDir) >= before + 2;
				}
			}, "two printed documents in " + pdfDir);
			d.check("printing", true, null);
		}

		// help contents and search open the help set
		d.clickMenu(d.frame, Resources.get("MainPanel.menuHelpContent"));
		// The help window has no name to look for, so it is found as the window that contains a
		// JHelp component.
		final Window help = d.waitWindow(new ConsoleDriver.WindowCheck() {
			public boolean is(Window w) {
				return d.first((Container) w, javax.help.JHelp.class) != null;
			}
		});
		d.clickMenu(d.frame, Resources.get("MainPanel.menuHelpSearch"));
		// Search mode is shown by the current navigator being the search navigator while the
		// viewer holds a page.
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				javax.help.JHelp jhelp = d.first((Container) help, javax.help.JHelp.class);
				return jhelp.getCurrentNavigator() instanceof javax.help.JHelpSearchNavigator
						&& jhelp.getContentViewer().getCurrentURL() != null;
			}
		}, "the search view of the help window");
		d.edt(new Runnable() {
			public void run() {
				help.dispose();
			}
		});
		d.check("help", true, null);

		// about box from the Help menu
		d.clickMenu(d.frame, Resources.get("MainPanel.menuHelpAbout"));
		JDialog about = (JDialog) d.waitWindow("AboutDialog");
		d.click(about, Resources.get("AboutDialog.closeButton"));
		d.waitClosed(about);
		d.check("about", true, null);

		// expand and collapse all
		d.perform("view_expand_all_cmd");
		// The row count is taken right after expanding; collapsing must leave fewer rows than
		// that.
		final int expanded = tree.getRowCount();
		d.perform("view_collapse_all_cmd");
		d.check("expand and collapse", expanded > tree.getRowCount(), expanded + " rows, then " + tree.getRowCount());

		// exit: confirm, the database is saved with the new folder
		d.perform("exit_cmd");
		// The exit confirmation is answered yes, which ends this scenario.
		JDialog sure = d.waitOptionPane();
		d.click(sure, ConsoleDriver.yes());
	}

	/** The agent console: menus and toolbar, log viewer, job monitor, exit. */
	static void agent(final ConsoleDriver d) throws Exception {
		// The agent scenario starts its own console, so the master steps above have no bearing on
		// it.
		d.startConsole();
		JMenuBar menus = d.first(d.frame.getContentPane(), JMenuBar.class);
		// The agent console is recognised by its controller class, three menus and a component
		// named MonitorButton.
		d.check("agent console", d.ctrl instanceof AgentController && menus.getMenuCount() == 3
				&& d.find(d.frame.getContentPane(), "MonitorButton") != null, "menus: " + menus.getMenuCount());

		d.perform("view_log_cmd");
		JDialog logViewer = (JDialog) d.waitWindow("LogViewerDialog");
		d.click(logViewer, "CloseButton");
		d.waitClosed(logViewer);
		d.check("agent log viewer", true, null);

		d.perform("start_monitor_cmd");
		final JFrame jm = (JFrame) d.waitWindow("JobMonitorDialog");
		d.edt(new Runnable() {
			public void run() {
				jm.dispose();
			}
		});
		d.check("agent job monitor", true, null);

		d.perform("exit_cmd");
		JDialog sure = d.waitOptionPane();
		d.click(sure, ConsoleDriver.yes());
	}

	/**
	 * File.list returns null for a missing or unreadable directory, counted as 0, so a folder
	 * created only by the first print still shows as an increase.
	 */
	static int count(File dir) {
		String[] names = dir.list();
		return names == null ? 0 : names.length;
}
}
