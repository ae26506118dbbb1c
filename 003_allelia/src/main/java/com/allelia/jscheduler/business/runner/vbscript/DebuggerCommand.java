/*
 * Type-safe set of debugger commands. Each constant takes the next ordinal from a static counter
 * in declaration order, so START is 0 and STOP is 5, and registers itself in a map keyed by
 * ordinal. lookup maps an ordinal back to its shared instance and throws for unknown values;
 * readResolve returns that registered instance.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import java.util.Map;
import java.util.TreeMap;

public class DebuggerCommand {

    private static int ordCounter;
    /**
     * The map is declared before the constants, so it is initialized before their constructors
     * call put on it.
     */
    private static final Map commandById = new TreeMap();


    public static final DebuggerCommand START = new DebuggerCommand("start");
    public static final DebuggerCommand CONTINUE = new DebuggerCommand("continue");
    public static final DebuggerCommand STEP_IN = new DebuggerCommand("step in");
    public static final DebuggerCommand STEP_OVER = new DebuggerCommand("step over");
    public static final DebuggerCommand STEP_OUT = new DebuggerCommand("step out");
    public static final DebuggerCommand STOP = new DebuggerCommand("stop");


    private int ord;
    private String command;
    private DebuggerCommand(String command) {
        this.ord = ordCounter++;
        this.command = command;
        commandById.put(new Integer(ord), this);
    }
    public int getOrd() {
        return ord;
    }
    String getCommand() {
        return command;
    }

    public static DebuggerCommand lookup(int ord) {
        DebuggerCommand result = (DebuggerCommand) commandById.get(new Integer(ord));
        if (result != null)
            return result;
        throw new IllegalArgumentException(DebuggerCommand.class.getName()
                                            + " with ord = " + ord
                                            );
    }

    private Object readResolve() {
        return lookup(getOrd());
    }
}
