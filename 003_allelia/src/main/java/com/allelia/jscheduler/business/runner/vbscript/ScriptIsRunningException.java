/*
 * Debugger error that getCurrentLine declares while the script is still running; each constructor
 * only forwards message and cause.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public class ScriptIsRunningException extends DebuggerException
{
    public ScriptIsRunningException()
    {
        super();
    }

    public ScriptIsRunningException(Throwable t)
    {
        super(t);
    }

    public ScriptIsRunningException(String message)
    {
        super(message);
    }

    public ScriptIsRunningException(String message, Throwable t)
    {
        super(message, t);
    }
}
