/*
 * Debugger error declared by native calls once the script has completed; each constructor only
 * forwards message and cause.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public class ScriptCompletedException extends DebuggerException
{
    public ScriptCompletedException()
    {
        super();
    }

    public ScriptCompletedException(Throwable t)
    {
        super(t);
    }

    public ScriptCompletedException(String message)
    {
        super(message);
    }

    public ScriptCompletedException(String message, Throwable t)
    {
        super(message, t);
    }
}
