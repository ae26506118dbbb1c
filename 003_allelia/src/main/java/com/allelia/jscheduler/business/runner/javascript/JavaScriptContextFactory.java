package com.allelia.jscheduler.business.runner.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Makes the contexts scripts run in. A running script is stopped by setting the flag of its
 * context: Rhino calls observeInstructionCount every few instructions, and that throws an Error
 * once the flag is set.
 */
public class JavaScriptContextFactory extends ContextFactory {

	/**
	 * Number of instructions between two checks of the stop flag.
	 */
	private static final int INSTRUCTION_THRESHOLD = 10000;

	public static class JSCustomContext extends Context {
		private volatile boolean stopped = false;

		protected JSCustomContext(ContextFactory factory) {
			super(factory);
		}

		public void stopJScript() {
			stopped = true;
		}

		public boolean isStoppedJScript() {
			return stopped;
		}
	}

	protected Context makeContext() {
		JSCustomContext cx = new JSCustomContext(this);
		// Interpreted mode, so the instruction observer is called.
		cx.setOptimizationLevel(-1);
		cx.setInstructionObserverThreshold(INSTRUCTION_THRESHOLD);
		return cx;
	}

	protected void observeInstructionCount(Context cx, int instructionCount) {
		if (((JSCustomContext) cx).isStoppedJScript()) {
			throw new Error("JavaScript stopped");
		}
	}
}
