/*
 * Subtype of DebuggerException with the same four constructors, each passing straight to the
 * parent, so logging behaves the same.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public class DebuggerNotStartedException extends DebuggerException {
	public DebuggerNotStartedException() {
		super();
	}

	public DebuggerNotStartedException(Throwable It) {
		super(It);
	}

	public DebuggerNotStartedException(String S) {
		super(S);
	}

	public DebuggerNotStartedException(String S, Throwable It) {
		super(S, It);
	}
}
