/*
 * Unchecked exception that carries a VBScript error's message together with its line, column and
 * engine error number. These are read by callers through the accessor methods.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public class VBScriptRuntimeException extends RuntimeException {
	private int lineNumber;
	private int columnNumber;
    private int errorNumber;
	private String message = null;

	public VBScriptRuntimeException() {
		super();
		// Without a source position, line and column are -1 and the error number is 0.
		this.lineNumber = -1;
		this.columnNumber = -1;
        this.errorNumber = 0;
	}

	public VBScriptRuntimeException(final String message) {
		super();
		this.message = message;
		this.lineNumber = -1;
		this.columnNumber = -1;
        this.errorNumber = 0;
	}

	/**
	 * VBScriptRunner passes the values it read from the script control's error object here, or 0,
	 * 0, 0 for an unsupported platform.
	 */
	public VBScriptRuntimeException(final String message, final int lineNumber, final int columnNumber, final int errorNumber) {
		super();
		this.message = message;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
        this.errorNumber = errorNumber;
	}

	/**
	 * Every constructor calls super() with no message, so the fallback yields Throwable's null
	 * message when none was stored here.
	 */
	public final String getMessage() {
		if (this.message == null) return super.getMessage();
		return this.message;
	}

	/**
	 * @return Returns the lineNumber.
	 */
	public final int lineNumber() {
		return this.lineNumber;
	}

	/**
	 * @return Returns the columnNumber.
	 */
	public final int columnNumber() {
		return this.columnNumber;
	}

    /**
     * @return Returns the error number.
     */
    public final int errorNumber() {
        return this.errorNumber;
    }
}
