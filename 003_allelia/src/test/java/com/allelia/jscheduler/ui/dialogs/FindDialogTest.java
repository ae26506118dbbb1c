/*
 * Checks that the Find dialog searches again when the search type changes and the text stays the
 * same. The test method forks a child JVM through ConsoleFork.run with this class and "find", and
 * passes only when run returns the empty string. In the child, main starts a master console, adds
 * two jobs to the first folder and opens the dialog through the "find_cmd" action. It searches
 * "nightly" by name and then by description, and polls the job tree selection after each search.
 * The child exits with 1 and prints the stack trace to System.out on any Throwable, assertion
 * errors included.
 */
package com.allelia.jscheduler.ui.dialogs;

import static org.junit.Assert.assertEquals;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.jobwizard.ConsoleFork;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Edit > Find in a running console: after a search by job name, choosing another search type with
 * the same text searches by that type.
 */
public class FindDialogTest {

	@Test
	public void changedSearchTypeQueriesAgain() throws Exception {
		assertEquals("", ConsoleFork.run(FindDialogTest.class, "find"));
	}

	/** Child JVM entry: runs the scenario in the temporary working directory. */
	public static void main(String[] args) {
		try {
			find(ConsoleFork.startMaster());
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	private static JID job(Business b, JID folder, String name, String description) throws Exception {
		JobProperties job = new JobProperties();
		job.setFolderId(folder);
		job.setName(name);
		job.setDescription(description);
		job.setEnabled(false);
		job.setText("true");
		return b.getJobDb().createJob(job);
	}

	/**
	 * Depth-first search in component order that returns the first JTextField, or null if there is
	 * none. The cast in the Find step relies on the search field being the first text field in the
	 * dialog.
	 */
	private static Component textField(Component root) {
		if (root instanceof JTextField) {
			return root;
		}
		if (root instanceof Container) {
			Component[] children = ((Container) root).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = textField(children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the job node selected in the job tree, once the given job is selected. */
	private static String selected(JTree tree, String expected) throws InterruptedException {
		String name = null;
		// Polls up to 100 times at 100 ms, about 10 seconds. It returns the last name it saw even
		// if that name never matched, so the assertEquals that follows reports the actual
		// selection.
		for (int i = 0; i < 100 && !expected.equals(name); i++) {
			Thread.sleep(100);
			TreePath path = tree.getSelectionPath();
			// A null selection path gives null. Otherwise the node's user object is turned into
			// text with String.valueOf and compared with the job name.
			name = path == null ? null : String.valueOf(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
		}
		return name;
	}

	private static void find(final MasterController ctrl) throws Exception {
		Business b = ctrl.getBusiness();
		ConsoleFork.openJobDb(ctrl);
		// Both jobs go into whichever folder the iterator returns first.
		Folder folder = (Folder) b.getJobDb().getFolders().next();
		job(b, folder.getId(), "Nightly backup", "copies the files");
		// "nightly" appears in the name of the first job and only in the description of this one.
		// A name search should therefore select "Nightly backup", and a description search should
		// select "Cleanup".
		job(b, folder.getId(), "Cleanup", "runs nightly after the backup");
		JTree tree = ctrl.getJobDataBaseTree().getTree();

		// The action runs on the event thread through invokeLater, without waiting, so this thread
		// goes on to wait for the dialog window.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ctrl.getActionByName("find_cmd").actionPerformed(new ActionEvent(ctrl, 0, "find_cmd"));
			}
		});
		final Window w = ConsoleFork.waitForWindow("FindDialog");
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JTextField) textField(w)).setText("nightly");
			}
		});
		ConsoleFork.click(w, "find");
		assertEquals("Nightly backup", selected(tree, "Nightly backup"));

		// Same text and case, now by description: the other job is found.
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JRadioButton) ConsoleFork.find(w, "findByDescription")).setSelected(true);
			}
		});
		ConsoleFork.click(w, "find");
		assertEquals("Cleanup", selected(tree, "Cleanup"));
	}
}
