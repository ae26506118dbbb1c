/*
 * Runs the console in two child JVMs through ConsoleDriver, once with the "master" scenario and
 * once with "agent" plus the program argument "/agent", and keeps only the status lines each run
 * prints. Both runs happen once in runConsoles before any test, and the results go into static
 * lists and exit codes that every test method reads. Each test then looks up one or more job
 * labels in those lists with ok, so a single run's output backs all the tests. A test passes on an
 * exact OK line, is skipped on a SKIP line, and fails otherwise.
 */
package com.allelia.jscheduler.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The desktop console as the program starts it (evaluation dialog, then the main window), driven
 * by ConsoleDriver in a child JVM whose working directory is a temporary folder. Each test checks
 * the line the driver printed for one job of the console. Needs a display (CI runs under Xvfb).
 */
public class ConsoleTest {

	/**
	 * One folder is shared by both runs, and run creates a subfolder named after each scenario in
	 * it. The two scenario names must therefore differ, because newFolder refuses a name that
	 * already exists.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled once by runConsoles; the test methods only read these lists and the exit codes below.
	 */
	private static List<String> master;
	private static List<String> agent;
	private static int masterExit;
	private static int agentExit;

	@BeforeClass
	public static void runConsoles() throws Exception {
		// An assumption that fails in a @BeforeClass method marks every test of the class as
		// skipped instead of failed, so a headless JVM reports skips and never starts a child.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		master = new ArrayList<String>();
		masterExit = run("master", master);
		agent = new ArrayList<String>();
		// The agent run passes "/agent" after the scenario name, so ConsoleDriver receives it as
		// its second argument.
		agentExit = run("agent", agent, "/agent");
	}

	/** Runs ConsoleDriver with the scenario in a new folder; collects its OK/FAIL/SKIP lines. */
	private static int run(String scenario, List<String> lines, String... programArgs) throws Exception {
		File dir = tmp.newFolder(scenario);
		List<String> cmd = new ArrayList<String>();
		// The child uses the java executable and class path of the JVM running the test, so it
		// loads the same compiled classes, ConsoleDriver included.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(ConsoleDriver.class.getName());
		cmd.add(scenario);
		for (String a : programArgs) {
			cmd.add(a);
		}
		// Standard error is merged into standard output and both are written to driver.out in the
		// scenario folder. The child therefore never blocks on a full pipe, and the whole log is
		// available for the timeout message.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		final File log = new File(dir, "driver.out");
		pb.redirectOutput(log);
		Process p = pb.start();
		// The run gets 240 seconds. A console that is still open after that is killed, and the
		// test fails with everything the child printed.
		if (!p.waitFor(240, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail(scenario + " console did not finish:\n" + new String(Files.readAllBytes(log.toPath())));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(log.toPath())));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			// Only lines starting with "OK ", "FAIL " or "SKIP " are kept, trailing space
			// included; stack traces and other output stay only in driver.out.
			if (line.startsWith("OK ") || line.startsWith("FAIL ") || line.startsWith("SKIP ")) {
				lines.add(line);
			}
		}
		in.close();
		// exitValue cannot throw here, because waitFor has returned true, which means the process
		// ended.
		return p.exitValue();
	}

	/**
	 * Scans the lines in order. A line equal to "OK " plus the label passes, so "OK job tree"
	 * matches the label "job tree". A line that merely starts with "SKIP " plus the label turns
	 * the test into a skip, with that line as the message. If neither is found, the test fails and
	 * lists all collected lines.
	 */
	private static void ok(List<String> lines, String job) {
		for (String line : lines) {
			if (line.equals("OK " + job)) {
				return;
			}
			if (line.startsWith("SKIP " + job)) {
				Assume.assumeTrue(line, false);
			}
		}
		fail(job + ": " + lines);
	}

	@Test
	public void mainWindowOpensBehindTheEvaluationDialog() {
		ok(master, "console");
	}

	@Test
	public void jobTreeShowsTheFirstFolderOnce() {
		ok(master, "job tree");
	}

	@Test
	public void viewTabs() {
		ok(master, "view tabs");
	}

	@Test
	public void newFolder() {
		ok(master, "new folder");
	}

	@Test
	public void renameInTheTree() {
		ok(master, "rename");
	}

	@Test
	public void duplicate() {
		ok(master, "duplicate");
	}

	@Test
	public void delete() {
		ok(master, "delete");
	}

	@Test
	public void dragJobToAnotherFolder() {
		ok(master, "drag");
	}

	@Test
	public void copyAndPasteInTheTreeAfterDrags() {
		// Both labels must be OK; a SKIP on the first label skips the test before the second label
		// is checked.
		ok(master, "copy and paste after a drag");
		ok(master, "copy and paste after a drag that starts none");
	}

	@Test
	public void enableAndDisable() {
		ok(master, "enable and disable");
	}

	@Test
	public void protectWithPassword() {
		ok(master, "protect");
	}

	@Test
	public void runNow() {
		ok(master, "run now");
	}

	@Test
	public void find() {
		ok(master, "find");
	}

	@Test
	public void queueMonitorHoldReleaseAndPriority() {
		ok(master, "queue hold and release");
		ok(master, "queue priority");
	}

	@Test
	public void jobMonitor() {
		ok(master, "job monitor");
	}

	@Test
	public void logViewerAndJobLog() {
		ok(master, "log viewer");
		ok(master, "job log");
	}

	@Test
	public void outputViewer() {
		ok(master, "output viewer");
	}

	@Test
	public void usersAndPasswords() {
		ok(master, "users");
	}

	@Test
	public void agentAndDbProfileDialogs() {
		ok(master, "agent profile");
		ok(master, "db profile");
	}

	@Test
	public void dependencyEditor() {
		ok(master, "dependency editor");
	}

	@Test
	public void jobListPageKeepsItsTitleOnThePage() {
		ok(master, "job list page");
	}

	@Test
	public void printing() {
		ok(master, "printing");
	}

	@Test
	public void helpContentsAndSearch() {
		ok(master, "help");
	}

	@Test
	public void about() {
		ok(master, "about");
	}

	@Test
	public void expandAndCollapse() {
		ok(master, "expand and collapse");
	}

	@Test
	public void exitEndsTheProgram() {
		// Fails on a FAIL line for any label, including labels that no other test names, and then
		// requires the master run to have exited with 0.
		assertTrue(master.toString(), !master.toString().contains("FAIL"));
		assertEquals(master.toString(), 0, masterExit);
	}

	@Test
	public void agentConsole() {
		ok(agent, "agent console");
		ok(agent, "agent log viewer");
		ok(agent, "agent job monitor");
		// The agent exit code is checked only after all three agent labels have passed.
		assertEquals(agent.toString(), 0, agentExit);
	}
}
