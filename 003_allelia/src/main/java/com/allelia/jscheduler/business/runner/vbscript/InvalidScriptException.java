package com.allelia.jscheduler.business.runner.vbscript;

/**
 * <code>InvalidScriptException</code> is thrown when
 * an operation performed requires an active script to be run but there
 * is no active script.
 */
public class InvalidScriptException extends DebuggerException {
    /**
     * All constructors only pass through to DebuggerException, so a catch of DebuggerException
     * also catches this.
     */
    public InvalidScriptException() {
        super();
    }

    public InvalidScriptException(Throwable t) {
        super(t);
    }

    public InvalidScriptException(String s) {
        super(s);
    }

    public InvalidScriptException(String s, Throwable t) {
        super(s, t);
    }
}
