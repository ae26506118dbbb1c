package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessFactory;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.UIControllerFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test support for the dialog tests. The scheduler keeps its files in the working directory, which
 * a running JVM cannot change, so each scenario runs in a child JVM started in a temporary
 * directory; the child prints what went wrong and exits with a non-zero code.
 */
public final class ConsoleFork {

	private ConsoleFork() {
	}

	/**
	 * Runs main(scenario) of the given class in a child JVM in a new temporary directory.
	 * 
	 * @return "" when the scenario passed, else its output
	 */
	public static String run(Class main, String scenario) throws Exception {
		File dir = Files.createTempDirectory("dialogtest").toFile();
		File out = new File(dir, "scenario.out");
		// Under surefire java.class.path may be a manifest-only jar, so its own class path
		// property is preferred. Relative entries would not resolve from the child's directory.
		StringBuilder cp = new StringBuilder();
		String[] entries = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
				.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			cp.append(i > 0 ? File.pathSeparator : "").append(new File(entries[i]).getAbsolutePath());
		}
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=false",
				"-cp", cp.toString(), main.getName(), scenario).directory(dir).redirectErrorStream(true)
				.redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			return "timed out: " + new String(Files.readAllBytes(out.toPath()));
		}
		return p.exitValue() == 0 ? "" : new String(Files.readAllBytes(out.toPath()));
	}

	/**
	 * Builds the scheduler and the console controller of master mode as the program's start does,
	 * without the timer, and initialises both.
	 */
	public static MasterController startMaster() throws Exception {
		Business business = BusinessFactory.createBusiness(Business.MASTER_MODE, false, true, false);
		MasterController ctrl = (MasterController) UIControllerFactory.createUIController(Business.MASTER_MODE, business);
		ctrl.init();
		business.init();
		return ctrl;
	}

	/**
	 * Stores a job database with a "Jobs" folder and opens the main frame on it, so no first-start
	 * prompt appears.
	 */
	public static void openJobDb(final MasterController ctrl) throws Exception {
		Business b = ctrl.getBusiness();
		URI db = new File("jobs.dat").toURI();
		b.getJobDb().create(db);
		b.getJobDb().createFolder(new Folder("Jobs", ""));
		b.getJobDb().save();
		b.getSettings().setLastJobDb(db);
		onEdt(new Runnable() {
			public void run() {
				try {
					ctrl.createMainFrame();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Lets the events fired so far, and those they fire in turn, reach their listeners on the event thread. */
	public static void flush() throws Exception {
		for (int i = 0; i < 3; i++) {
			onEdt(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/** Finds the component with the given name inside root. */
	public static Component find(Component root, String name) {
		if (name.equals(root.getName())) {
			return root;
		}
		if (root instanceof Container) {
			Component[] children = ((Container) root).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits up to 20 s for a showing window with the given name. */
	public static Window waitForWindow(String name) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w].isShowing() && name.equals(windows[w].getName())) {
					return windows[w];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("window " + name + " not shown");
	}

	/** Clicks the named button of the window later on the event thread (it may open a modal dialog). */
	public static void click(final Window window, final String button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractButton) find(window, button)).doClick();
			}
		});
	}

	/** Runs the code on the event thread and waits for it. */
	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
