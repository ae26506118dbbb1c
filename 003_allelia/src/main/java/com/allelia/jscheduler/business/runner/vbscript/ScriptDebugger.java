/*
 * Exposes a VBScript debugging library as static native methods, loaded by the static block when
 * the class initializes. A script is handed over with setScript and a listener id, then driven by
 * command strings through debug or the start, resume and step methods, while variable, line, stack
 * and breakpoint queries read its state. Several calls declare ScriptIsRunningException,
 * ScriptCompletedException or NoSuchVariableException for states the native side reports. The
 * private constructor keeps the class from being instantiated.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import org.apache.log4j.Logger;

/**
 * Native bridge to the VBScript debugging library.
 */
public final class ScriptDebugger
{
    private ScriptDebugger()
    {
    }

    public native static void setScript(String text, int listenerId) ;

    private static String DEBUG_PREFIX = "ScriptDebugger";

    private static Logger log = org.apache.log4j.Logger.getLogger(ScriptDebugger.class);

    /**
     * Logs the command text, then passes it to the private native overload, so callers can only
     * send commands that DebuggerCommand defines.
     */
    public static void debug(DebuggerCommand command) throws InvalidScriptException, ScriptCompletedException
    {
       log.debug(command.getCommand());
       debug(command.getCommand());
    }

    public native static String getVariableList();

    public native static String getVariable(String name) throws NoSuchVariableException;

    public native static void setVariable(String name, String value) throws NoSuchVariableException;

    public native static long getCurrentLine() throws ScriptIsRunningException, ScriptCompletedException;

    public native static String getStack();

    public native static void setBreakpoint(int line);

    public native static void removeBreakpoint(int line);

    public native static String getBreakpointList();

    public native static boolean isExecuting();

    public native static void start();

    public native static void resume();

    public native static void stepIn();

    public native static void stepOver();

    public native static void stepOut();

    public native static void stop();

    private native static void debug(String command) throws InvalidScriptException, ScriptCompletedException;

    public native static void addObject(String objName, int objId);

    public native static String getLastScriptError();
    
    public native static void execImmediate(String currentScript)
            throws InvalidScriptException;

    public native static String execImmediate2(String currentScript)
            throws InvalidScriptException;
    
    /**
     * Runs when the class initializes; if the library cannot be found, loadLibrary throws
     * UnsatisfiedLinkError and no method here can be used.
     */
    static
    {
        // Load the runtime library needed for this application ...
        System.loadLibrary("24x7adw");
    }
}
