/*
 * Opens the users dialog through "tools_users_cmd" in a forked master console and adds a row with
 * the New button. It types "operator1" into the row's editor without ending the edit and presses
 * OK. It then checks the users file for the new line. Buttons are found by their visible text,
 * which is read from Resources, so the lookup follows the same resource strings the dialog uses.
 * The test passes when ConsoleFork.run returns "", meaning the child's main finished without a
 * Throwable.
 */
package com.allelia.jscheduler.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.jobwizard.ConsoleFork;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tools > Users in a running console: a name typed into a new row and not yet confirmed with Enter
 * is saved to the users file when OK is pressed.
 */
public class UsersDialogTest {

	@Test
	public void typedNameIsSavedOnOk() throws Exception {
		assertEquals("", ConsoleFork.run(UsersDialogTest.class, "users"));
	}

	/** Child JVM entry: runs the scenario in the temporary working directory. */
	public static void main(String[] args) {
		try {
			users(ConsoleFork.startMaster());
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/**
	 * Depth-first search in component order for the first component of the given type, or null if
	 * there is none.
	 */
	private static Component first(Component root, Class type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof Container) {
			Component[] children = ((Container) root).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = first(children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Matches buttons by their exact text. If two buttons carry the same text, the first one in
	 * depth-first order is returned.
	 */
	private static AbstractButton button(Component root, String text) {
		if (root instanceof AbstractButton && text.equals(((AbstractButton) root).getText())) {
			return (AbstractButton) root;
		}
		if (root instanceof Container) {
			Component[] children = ((Container) root).getComponents();
			for (int i = 0; i < children.length; i++) {
				AbstractButton found = button(children[i], text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void users(final MasterController ctrl) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ctrl.getActionByName("tools_users_cmd").actionPerformed(new ActionEvent(ctrl, 0, "tools_users_cmd"));
			}
		});
		final Window w = ConsoleFork.waitForWindow("UsersDialog");
		final JTable table = (JTable) first(w, JTable.class);
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				button(w, Resources.get("UsersDialog.buttonNew")).doClick();
			}
		});
		// The user types a name into the new row's cell and presses OK without Enter.
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				// The New button has just added a row, so this targets the last row.
				int row = table.getRowCount() - 1;
				// Editing is started and the editor's text is set, but the edit is never stopped.
				// OK therefore has to take the pending editor value for "operator1" to be saved.
				table.editCellAt(row, 0);
				((JTextField) table.getEditorComponent()).setText("operator1");
			}
		});
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				button(w, Resources.get("UsersDialog.buttonOk")).doClick();
			}
		});
		// Waits up to 20 seconds for the dialog to close before the file is read.
		for (int i = 0; i < 200 && w.isShowing(); i++) {
			Thread.sleep(100);
		}
		// The file name comes from Resources. A relative name resolves against the child's working
		// directory, which ConsoleFork sets to a temporary folder.
		File file = new File(Resources.get("UsersDialog.file"));
		assertTrue("users file not written", file.exists());
		String text = new String(Files.readAllBytes(file.toPath()));
		// Expects the name and the group "Guests" on one line, separated by a tab.
		assertTrue(text, text.contains("operator1\tGuests"));
	}
}
