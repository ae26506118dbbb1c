/*
 * Runs an eight-line script through JavaScriptDebugger on its own thread, with a GuiCallback that
 * queues the line of each pause instead of showing a window. The test thread drives the session:
 * each setReturnValue resumes the script with a step command, and nextPause waits up to ten
 * seconds for the next paused line. Following the commands, the pauses must come in the order 1,
 * 6, 2, 3, 7, 8, with no further pause after the last GO. In between, the test evaluates
 * expressions in the paused frame.
 */
package com.allelia.jscheduler.business.runner.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.mozilla.javascript.tools.debugger.GuiCallback;

/**
 * The JavaScript debugger's engine pauses a script at its first line, steps over, into and out
 * of a function, stops at a breakpoint, evaluates in the paused frame and runs the script to its
 * end.
 */
public class DebugEngineTest {

	private static final String SCRIPT = "var a = 1;\n" // 1
			+ "function twice(x) {\n" // 2
			+ "  var y = x * 2;\n" // 3
			+ "  return y;\n" // 4
			+ "}\n" // 5
			+ "var b = twice(a);\n" // 6
			+ "var c = b + 1;\n" // 7
			+ "var d = c * 10;\n"; // 8

	/**
	 * Filled by the script thread in enterInterrupt and drained by the test thread, so a blocking
	 * queue hands each pause across.
	 */
	private final BlockingQueue<Integer> pauses = new LinkedBlockingQueue<Integer>();

	private final JavaScriptDebugger debugger = new JavaScriptDebugger();

	private int nextPause() throws InterruptedException {
		Integer line = pauses.poll(10, TimeUnit.SECONDS);
		assertTrue("script did not pause", line != null);
		return line.intValue();
	}

	@Test
	public void stepsThroughScript() throws Exception {
		debugger.setGuiCallback(new GuiCallback() {
			public void updateSourceText(JavaScriptDebugger.SourceInfo sourceInfo) {
			}

			public void enterInterrupt(JavaScriptDebugger.StackFrame frame, String threadTitle, String alertMessage) {
				pauses.add(frame.getLineNumber());
			}

			public boolean isGuiEventThread() {
				return false;
			}

			public void dispatchNextGuiEvent() {
			}
		});
		debugger.attachTo(new JavaScriptContextFactory());
		debugger.breakFlag = true;
		final Throwable[] error = new Throwable[1];
		Thread script = new Thread() {
			public void run() {
				try {
					debugger.evalScript("job.js", SCRIPT);
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		};
		script.start();

		assertEquals(1, nextPause());
		debugger.sourceInfo("job.js").breakpoint(8, true);
		debugger.setReturnValue(JavaScriptDebugger.STEP_OVER);
		assertEquals(6, nextPause());
		debugger.setReturnValue(JavaScriptDebugger.STEP_INTO);
		assertEquals(2, nextPause());
		debugger.setReturnValue(JavaScriptDebugger.STEP_OVER);
		assertEquals(3, nextPause());
		debugger.contextSwitch(0); // the innermost frame, as the GUI selects it
		// x is 1 because twice is called with a = 1.
		assertEquals("1", debugger.eval("x"));
		debugger.setReturnValue(JavaScriptDebugger.STEP_OUT);
		assertEquals(7, nextPause());
		debugger.setReturnValue(JavaScriptDebugger.GO);
		assertEquals(8, nextPause());
		// c = twice(1) + 1 = 2 + 1 = 3.
		assertEquals("3", debugger.eval("c"));
		debugger.setReturnValue(JavaScriptDebugger.GO);
		script.join(10000);
		assertTrue(!script.isAlive());
		assertNull(error[0]);
		// An empty queue shows that the last GO ran to the end without pausing again.
		assertTrue(pauses.isEmpty());
	}
}
