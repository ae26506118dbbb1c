/*
 * Drives the JavaScript debugger window of JavaScriptRunner through one three-line job from the
 * JUnit thread. The test starts debugScript on the event thread. It expects that call to come back
 * only once the window is closed. So the test polls until the window for "job.js" exists. It then
 * sends each button command through command() and reads the outcome with waitStatus, which polls
 * the status bar text. The returned flag and the thread named "JavaScript debug" are the two
 * signals checked after Close.
 */
package com.allelia.jscheduler.business.runner.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.Resources;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Debug on a JavaScript job opens the debugger window on the script; Go runs it to its first
 * line, Step Over and a breakpoint stop it where expected, a watch shows a value, the script runs
 * to its end and again, and closing the window while it is paused ends it.
 */
public class DebugGUITest {

	private JavaScriptRunner runner;
	/**
	 * Written on the event thread when debugScript returns and read by the test thread, so it is
	 * volatile to make the write visible.
	 */
	private volatile boolean returned;

	/**
	 * Calls the debugger's actionPerformed with the command text as the action command. It does
	 * this through invokeAndWait, so the GUI is touched only on the event thread and the command
	 * has been dispatched before the test goes on.
	 */
	private void command(final String cmd) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				runner.debugGUI.actionPerformed(new ActionEvent(runner.debugGUI, 0, cmd));
			}
		});
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 seconds. On timeout, assertEquals fails and shows
	 * the last status it read, which makes the failure message useful.
	 */
	private void waitStatus(String expected) throws Exception {
		String status = null;
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			status = runner.debugGUI.statusBar.getText();
			if (expected.equals(status))
				return;
		}
		assertEquals(expected, status);
	}

	/**
	 * Finds the script thread by its name among all live threads, since the test holds no
	 * reference to it.
	 */
	private static boolean scriptThreadAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("JavaScript debug") && t.isAlive())
				return true;
		return false;
	}

	@Test
	public void debuggerStepsJob() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Gives the runner a business on which every call does nothing, answering false for
		// boolean methods and null otherwise.
		BusinessInternal business = (BusinessInternal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BusinessInternal.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		runner = new JavaScriptRunner(business);
		// invokeLater rather than invokeAndWait: debugScript is expected to stay inside until the
		// window closes, and waiting on it here would block the test.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				runner.debugScript(null, new JFrame(), new JID(1), "job.js",
						"var a = 1;\nvar b = a + 1;\nvar c = b * 3;\n");
				returned = true;
			}
		});
		// Waits up to 10 seconds for the debugger and its window for "job.js" to appear, since
		// they are created asynchronously on the event thread.
		for (int i = 0; i < 100 && (runner.debugGUI == null || runner.debugGUI.getFileWindow("job.js") == null); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The breakpoint is set before the first Go, so it is in place when the script
				// runs; the later stop with the breakpoint reason comes from it.
				runner.debugGUI.getFileWindow("job.js").setBreakPoint(2);
			}
		});

		command("Go");
		waitStatus(Resources.get("Debugger.BREAKREASON_STEP", "1"));
		command("Step Over");
		waitStatus(Resources.get("Debugger.BREAKREASON_STEP", "2"));
		command("Go");
		waitStatus(Resources.get("Debugger.BREAKREASON_BREAKPOINT", "3"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Typing "b" into the name cell of the first watch row makes the value column show
				// b. It is 2 because a = 1 and b = a + 1 have run by this stop.
				runner.debugGUI.context.tableModel.setValueAt("b", 0, 0);
			}
		});
		assertEquals("2", runner.debugGUI.context.tableModel.getValueAt(0, 1));
		command("Go");
		waitStatus(Resources.get("Debugger.finished"));

		command("Go");
		waitStatus(Resources.get("Debugger.BREAKREASON_STEP", "1"));
		command("Close");
		// Waits up to 5 seconds for both debugScript to return and the script thread to end after
		// Close on a paused script.
		for (int i = 0; i < 50 && (!returned || scriptThreadAlive()); i++)
			Thread.sleep(100);
		assertTrue("debugScript still open", returned);
		assertFalse("script still running", scriptThreadAlive());
	}
}
