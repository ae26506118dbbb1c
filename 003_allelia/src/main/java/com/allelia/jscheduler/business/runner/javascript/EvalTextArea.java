package com.allelia.jscheduler.business.runner.javascript;

/**
 * The console of the JavaScript debugger: the VBScript debugger's evaluation area, answering
 * through the JavaScript debugger.
 */
class EvalTextArea extends com.allelia.jscheduler.business.runner.vbscript.EvalTextArea {
	static final long serialVersionUID = 1L;

	JavaScriptDebuggerGUI debugGUI;

	EvalTextArea(JavaScriptDebuggerGUI gui) {
		super(null);
		debugGUI = gui;
	}

	protected String eval(String cmd) {
		return debugGUI.debugger.eval(cmd);
	}
}
