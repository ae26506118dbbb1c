/*
 * Runs each console scenario in a child JVM through ConsoleFork and expects ConsoleFork.run to
 * return an empty string. Each JUnit test forks the child with a scenario name. The child's main
 * opens a console on a stored job database, runs that one scenario, and exits with status 0, or
 * prints the Throwable to standard output and exits with status 1. Each scenario changes the
 * business layer (the template set or the job database), then calls ConsoleFork.flush so the
 * change reaches the tree and table models. It reads or changes Swing state only inside
 * ConsoleFork.onEdt.
 */
package com.allelia.jscheduler.ui.uimodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.jobwizard.ConsoleFork;


import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The job tree and the details table of a running console (each scenario in a child JVM, see
 * ConsoleFork).
 */
public class TreeAndDetailsModelsTest {

	@Test
	public void templateRowFindsItsTreeNode() throws Exception {
		assertEquals("", ConsoleFork.run(TreeAndDetailsModelsTest.class, "find template"));
	}

	@Test
	public void renamedFolderKeepsItsExpansion() throws Exception {
		assertEquals("", ConsoleFork.run(TreeAndDetailsModelsTest.class, "rename folder"));
	}

	@Test
	public void templateOfAnotherGroupIsNotListed() throws Exception {
		assertEquals("", ConsoleFork.run(TreeAndDetailsModelsTest.class, "template table"));
	}

	/** Child JVM entry: runs the scenario in the temporary working directory. */
	public static void main(String[] args) {
		try {
			MasterController ctrl = open();
			// Scenario names are compared exactly, and any name other than the first two runs the
			// template-table scenario, so a new scenario needs its own branch here.
			if ("find template".equals(args[0])) {
				findTemplate(ctrl);
			} else if ("rename folder".equals(args[0])) {
				renameFolder(ctrl);
			} else {
				templateTable(ctrl);
			}
			// System.exit ends the child JVM even while console threads such as the Swing event
			// thread are still running, and the exit status carries the outcome.
			System.exit(0);
		} catch (Throwable t) {
			// Any Throwable, including an AssertionError from a scenario's assert, is printed to
			// standard output and becomes exit status 1.
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/** A console on a stored job database, with the tree's selection forwarded as on start. */
	private static MasterController open() throws Exception {
		MasterController ctrl = ConsoleFork.startMaster();
		ConsoleFork.openJobDb(ctrl);
		ConsoleFork.flush();
		// Turned on only after the database is opened and flushed into the tree.
		ctrl.getJobDataBaseTree().setAutoSelect(true);
		return ctrl;
	}

	private static JobDbTreeModel treeModel(MasterController ctrl) {
		// The cast expects the tree's model to be a JobDbTreeModel; any other model throws
		// ClassCastException here.
		return (JobDbTreeModel) ctrl.getJobDataBaseTree().getTree().getModel();
	}

	private static JobTemplateGroup group(JobTemplateSet templates, String name) throws Exception {
		JobTemplateGroup group = new JobTemplateGroup();
		group.setName(name);
		// Callers get the group returned by the set rather than the local instance, and use it for
		// ids and for adding templates.
		return templates.add(group);
	}

	private static JobTemplate template(JobTemplateSet templates, JobTemplateGroup group, String name)
			throws Exception {
		JobTemplate template = new JobTemplate();
		template.setName(name);
		// The result of addTemplate is not used; callers read the id from this same local
		// instance.
		templates.addTemplate(group, template);
		return template;
	}

	/** A template row of the details table selects the template's node (type 17) in the tree. */
	private static void findTemplate(MasterController ctrl) throws Exception {
		JobTemplateSet templates = ctrl.getBusiness().getJobTemplateSet();
		JobTemplate template = template(templates, group(templates, "Backups"), "Nightly");
		// The flush lets the new template reach the tree model before the node lookup.
		ConsoleFork.flush();
		assertNotNull(treeModel(ctrl).findNodeByTypeAndId(template.getId(), ModelItem.TYPE_TEMPLATE));
	}

	/** An open folder renamed while one of its jobs is selected is still open afterwards. */
	private static void renameFolder(final MasterController ctrl) throws Exception {
		Business b = ctrl.getBusiness();
		final JID folderId = b.getJobDb().createFolder(new Folder("Daily", ""));
		JobProperties job = new JobProperties();
		job.setFolderId(folderId);
		job.setName("Touch");
		job.setText("true");
		final JID jobId = b.getJobDb().createJob(job);
		ConsoleFork.flush();
		final JTree tree = ctrl.getJobDataBaseTree().getTree();
		// One-element arrays let the anonymous Runnables, which can capture only final locals,
		// hand values back from the event thread.
		final TreePath[] folder = new TreePath[1];
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				// The folder's path is kept so that the same path can be tested after the rename.
				folder[0] = new TreePath(treeModel(ctrl).findNodeByTypeAndId(folderId, ModelItem.TYPE_FOLDER).getPath());
				tree.expandPath(folder[0]);
				ctrl.getJobDataBaseTree().selectNodeByTypeAndId(jobId, ModelItem.TYPE_JOB);
			}
		});
		// The rename goes through the job database off the event thread, and the flush that
		// follows lets the tree process the update before the expansion is read.
		Folder renamed = b.getJobDb().getFolder(folderId);
		renamed.setName("Morning");
		b.getJobDb().updateFolder(renamed);
		ConsoleFork.flush();
		final boolean[] expanded = new boolean[1];
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				expanded[0] = tree.isExpanded(folder[0]);
			}
		});
		assertTrue("the renamed folder was collapsed", expanded[0]);
	}

	/** The table of the selected group gets a row for a template added to that group only. */
	private static void templateTable(final MasterController ctrl) throws Exception {
		JobTemplateSet templates = ctrl.getBusiness().getJobTemplateSet();
		final JobTemplateGroup shown = group(templates, "Backups");
		JobTemplateGroup other = group(templates, "Reports");
		ConsoleFork.flush();
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				ctrl.getJobDataBaseTree().selectNodeByTypeAndId(shown.getId(), ModelItem.TYPE_TEMPLATE_GROUP);
			}
		});
		ConsoleFork.flush();
		// The other group's template is added first, so a table that listed every new template
		// would read "Monthly;Nightly;" and fail the exact match.
		template(templates, other, "Monthly");
		template(templates, shown, "Nightly");
		ConsoleFork.flush();
		// Finds the details table by its component name in the main frame; the cast expects a
		// JTable.
		final JTable table = (JTable) ConsoleFork.find(ctrl.getMainFrame(), "InfoTable");
		final StringBuilder rows = new StringBuilder();
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < table.getRowCount(); i++) {
					// Column 1 carries the template name, and each row ends with ';', so exactly
					// one matching row gives "Nightly;".
					rows.append(table.getValueAt(i, 1)).append(';');
				}
			}
		});
		assertEquals("Nightly;", rows.toString());
	}
}
