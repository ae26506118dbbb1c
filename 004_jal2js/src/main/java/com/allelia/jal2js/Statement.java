/*
 * Carries one rendered statement template together with its error-handling settings (a label and
 * goto, resume-next and stop flags), its indent and macro and global-variable flags. isError
 * reports whether any error setting is present. getErrorLevel resolves the label through a
 * label-to-level map supplied from outside.
 */
package com.allelia.jal2js;

import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;

public class Statement {
	private StringTemplate line;
	private String errorLabel;
	private boolean errorGoTo;
	private boolean errorResumeNext;
	private boolean errorStop;
	private int errorLevel;
	private boolean macros;
	private boolean globalVar;

	/**
	 * Maps label names to levels; only getErrorLevel reads it.
	 */
	private Map<String, Integer> labelLevel;

	private String tabs;
	
	/**
	 * The label is null and every flag false, so isError is false for statements built this way.
	 */
	public Statement(StringTemplate line) {
		this.line = line;
		this.errorLabel = null;
	}
	
	public Statement(StringTemplate line,String errorLabel,boolean errorGoTo,boolean errorResumeNext,boolean errorStop) {
		this.line = line;
		this.errorLabel = errorLabel;
		this.errorGoTo = errorGoTo;
		this.errorResumeNext = errorResumeNext;
		this.errorStop = errorStop;
	}
	
	public StringTemplate getLine() {
		return line;
	}
	public void setLine(StringTemplate line) {
		this.line = line;
	}
	public String getErrorLabel() {
		return errorLabel;
	}
	public void setErrorLabel(String errorLabel) {
		this.errorLabel = errorLabel;
	}
	public boolean isErrorGoTo() {
		return errorGoTo;
	}
	public void setErrorGoTo(boolean errorGoTo) {
		this.errorGoTo = errorGoTo;
	}

	public boolean isErrorResumeNext() {
		return errorResumeNext;
	}

	public void setErrorResumeNext(boolean errorResumeNext) {
		this.errorResumeNext = errorResumeNext;
	}

	public boolean isErrorStop() {
		return errorStop;
	}

	public void setErrorStop(boolean errorStop) {
		this.errorStop = errorStop;
	}

	public String getTabs() {
		// Falls back to two spaces when no indent was set.
		if (tabs == null) return "  ";
		return tabs;
	}

	public void setTabs(String tabs) {
		this.tabs = tabs;
	}

	/**
	 * True if the label is set or any one of the three flags is set.
	 */
	public boolean isError() {
		if (errorLabel == null && !errorGoTo && !errorResumeNext && !errorStop) return false;
		return true;
	}
	
	/**
	 * Returns -1 when no map is set or when the lookup fails; a label absent from the map gives
	 * null, unboxing throws, and the catch turns that into -1, e.g. map {"ERR":2} gives 2 for
	 * "ERR" and -1 for "X".
	 */
	public int getErrorLevel() {
		if (labelLevel != null)
			try {
				return labelLevel.get(errorLabel);
			} catch (Exception e) {
				return -1;
			}
		else
			return -1;
	}

	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	public Map<String, Integer> getLabelLevel() {
		return labelLevel;
	}

	public void setLabelLevel(Map<String, Integer> labelLevel) {
		this.labelLevel = labelLevel;
	}

	public boolean isMacros() {
		return macros;
	}

	public void setMacros(boolean macros) {
		this.macros = macros;
	}

	public boolean isGlobalVar() {
		return globalVar;
	}

	public void setGlobalVar(boolean globalVar) {
		this.globalVar = globalVar;
	}
}
