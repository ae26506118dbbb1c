/*
 * Exercises one editor dialog across successive setEditingJob and setEditingTemplate calls. It
 * reads the dialog's private actions and fields through reflection and answers its modal option
 * panes from another thread. The pane helpers walk the window tree to find the showing pane, then
 * set its value on the event thread. The scenarios check that editing actions are enabled again
 * after a read-only job. They also check that closing does not write the previous job's text into
 * a template whose file cannot be read. A save to "a" while "a.sql" exists must ask first, and the
 * old file must survive both a No answer and a closed question.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.common.JobProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One editor dialog reused for several jobs and templates, as the console does. */
public class SimpleEditorDialogTest {

	/**
	 * TemporaryFolder gives each test a fresh directory that JUnit removes afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The text and protection level are the two inputs the scenarios vary; name and SQL type stay
	 * fixed.
	 */
	private static JobProperties sqlJob(String text, int protection) {
		JobProperties job = new JobProperties();
		job.setName("job");
		job.setType(JobProperties.TYPE_SQL);
		job.setText(text);
		job.setProtectionLevel(protection);
		return job;
	}

	/**
	 * getDeclaredField sees only fields declared in SimpleEditorDialog itself, so a renamed field
	 * makes the test fail with NoSuchFieldException.
	 */
	private static Object field(SimpleEditorDialog dialog, String name) throws Exception {
		Field f = SimpleEditorDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dialog);
	}

	/**
	 * Searches the container tree depth-first and returns the first JOptionPane found, or null
	 * when there is none.
	 */
	private static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			JOptionPane pane = child instanceof JOptionPane ? (JOptionPane) child : child instanceof Container ? find((Container) child) : null;
			if (pane != null)
				return pane;
		}
		return null;
	}

	/** Waits up to five seconds for a shown option pane. */
	private static JOptionPane pane() throws InterruptedException {
		// 500 tries with a 10 ms sleep make up the five seconds; null comes back if no showing
		// dialog holds a pane by then.
		for (int i = 0; i < 500; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find(w) != null)
					return find(w);
			Thread.sleep(10);
		}
		return null;
	}

	private static void answer(JOptionPane pane, int option) {
		// A pane shown by JOptionPane's show methods closes once its value is set, which lets the
		// blocked call inside the dialog return with that option.
		SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(option)));
	}

	@Test
	public void editingActionsComeBackAfterAProtectedJob() throws Exception {
		SimpleEditorDialog dialog = new SimpleEditorDialog(null, (JDialog) null);
		// A read-only job is loaded first so that the unprotected job loaded next has to restore
		// whatever the first one disabled.
		dialog.setEditingJob(null, sqlJob("select 1", JobProperties.SECURE_READ_ONLY));
		dialog.setEditingJob(null, sqlJob("select 2", JobProperties.SECURE_NONE));
		for (String action : new String[] { "replaceAction", "commentAction", "uncommentAction", "indentAction", "unindentAction" })
			assertTrue(action, ((Action) field(dialog, action)).isEnabled());
		assertTrue(((SimpleEditor) field(dialog, "editor")).pasteAction.isEnabled());
		dialog.dispose();
	}

	@Test
	public void unreadableTemplateIsNotOverwrittenWithThePreviousJob() throws Exception {
		SimpleEditorDialog dialog = new SimpleEditorDialog(null, (JDialog) null);
		dialog.setEditingJob(null, sqlJob("select 1", JobProperties.SECURE_NONE));
		File file = new File(dir.getRoot(), "missing.ini");
		JobTemplate template = new JobTemplate();
		template.setName("missing");
		template.setPath(file.getPath());
		// the read error is shown and answered
		new Thread(() -> {
			try {
				answer(pane(), JOptionPane.OK_OPTION);
			} catch (InterruptedException e) {
			}
		}).start();
		// This call blocks in the modal read-error pane, which is why the answering thread has to
		// be started before it.
		dialog.setEditingTemplate(null, template);
		// WINDOW_CLOSING runs the dialog's close handling as a user close would; the template file
		// must then hold no text, in particular not "select 1".
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertEquals("", new String(Files.readAllBytes(file.toPath())));
		dialog.dispose();
	}

	@Test
	public void savingWithoutExtensionAsksBeforeReplacingTheFile() throws Exception {
		SimpleEditorDialog dialog = new SimpleEditorDialog(null, (JDialog) null);
		dialog.setEditingJob(null, sqlJob("select 2", JobProperties.SECURE_NONE));
		File existing = dir.newFile("a.sql");
		Files.write(existing.toPath(), "select 1".getBytes());
		// Approving at once replaces the modal save dialog, and the selected file plays the user's
		// choice.
		JFileChooser chooser = new JFileChooser() {
			public int showSaveDialog(Component parent) {
				return APPROVE_OPTION;
			}
		};
		chooser.setSelectedFile(new File(dir.getRoot(), "a"));
		Field f = SimpleEditorDialog.class.getDeclaredField("fileChooser");
		f.setAccessible(true);
		// Swapping the private fileChooser field makes the save action use the stub.
		f.set(dialog, chooser);
		((Action) field(dialog, "saveAction")).actionPerformed(null);
		JOptionPane question = pane();
		assertNotNull("no overwrite question", question);
		answer(question, JOptionPane.NO_OPTION);
		// After the No answer the file must still hold its old text, not the job's "select 2".
		assertEquals("select 1", new String(Files.readAllBytes(existing.toPath())));
		// closing the question instead of answering it keeps the file too
		for (int i = 0; i < 500 && dialog.getCursor().getType() != Cursor.DEFAULT_CURSOR; i++)
			Thread.sleep(10);
		// The loop above waits up to 500 × 10 ms for the default cursor, taken as the end of the
		// first save; the bare name "a" is then selected again for the second save.
		chooser.setSelectedFile(new File(dir.getRoot(), "a"));
		((Action) field(dialog, "saveAction")).actionPerformed(null);
		Window window = SwingUtilities.getWindowAncestor(pane());
		// Closing the question's window, rather than picking an option, is sent on the event
		// thread.
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		// The second wait keeps the assertion from reading the file before the closed question has
		// been handled.
		for (int i = 0; i < 500 && dialog.getCursor().getType() != Cursor.DEFAULT_CURSOR; i++)
			Thread.sleep(10);
		assertEquals("select 1", new String(Files.readAllBytes(existing.toPath())));
		dialog.dispose();
	}
}
