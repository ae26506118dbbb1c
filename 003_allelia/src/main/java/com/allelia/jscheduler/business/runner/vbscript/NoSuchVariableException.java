package com.allelia.jscheduler.business.runner.vbscript;

/**
 * <code>NoSuchVariableException</code> is thrown when
 * an operation requiring a variable to exist is performed.
 */
public class NoSuchVariableException extends DebuggerException {
    /**
     * All constructors only delegate to DebuggerException, so a catch of DebuggerException also
     * catches this.
     */
    public NoSuchVariableException() {
        super();
    }

    public NoSuchVariableException(Throwable t) {
        super(t);
    }

    public NoSuchVariableException(String s) {
        super(s);
    }

    public NoSuchVariableException(String s, Throwable t) {
        super(s, t);
    }
}
