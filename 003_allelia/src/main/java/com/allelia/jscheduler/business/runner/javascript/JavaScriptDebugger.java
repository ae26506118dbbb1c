package com.allelia.jscheduler.business.runner.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.tools.debugger.Dim;
import org.mozilla.javascript.tools.debugger.ScopeProvider;

/**
 * Engine of the JavaScript debugger: Rhino's Dim. The break settings are kept in fields, as
 * JavaScriptRunner, the menu and the GUI set them, and are handed to Dim when a script is compiled
 * or run and each time a paused script resumes. breakFlag asks the next run to break at its first
 * line.
 */
public class JavaScriptDebugger extends Dim {

	boolean breakOnExceptions;
	boolean breakOnEnter;
	boolean breakOnReturn;
	boolean breakFlag;
	int frameIndex = -1;
	ScopeProvider scopeProvider;

	/**
	 * Context of the script being debugged.
	 */
	Context cx;

	private ContextFactory factory;

	public void attachTo(ContextFactory factory) {
		this.factory = factory;
		super.attachTo(factory);
	}

	private void applySettings() {
		setBreakOnExceptions(breakOnExceptions);
		setBreakOnEnter(breakOnEnter);
		setBreakOnReturn(breakOnReturn);
		setScopeProvider(scopeProvider);
	}

	private void applyBreak() {
		applySettings();
		if (breakFlag) {
			breakFlag = false;
			setBreak();
		}
	}

	public void compileScript(String url, String text) {
		applySettings();
		super.compileScript(url, text);
	}

	/**
	 * Runs a script in a new context of the attached factory, in the provider's scope, on the
	 * calling thread; returns when the script ends.
	 */
	public void evalScript(String url, String text) {
		applyBreak();
		cx = factory.enterContext();
		try {
			Scriptable scope = scopeProvider == null ? null : scopeProvider.getScope();
			if (scope == null)
				scope = new ImporterTopLevel(cx);
			cx.evaluateString(scope, text, url, 1, null);
		} finally {
			Context.exit();
		}
	}

	public void setReturnValue(int returnValue) {
		applySettings();
		super.setReturnValue(returnValue);
	}
}
