/*
 * Holds the COM class identifier, programmatic identifier and object name of a DebuggerEvent
 * component.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

public interface DebuggerEvent {
    public static final GUID clsID = new GUID("{2C805AAC-1556-43E9-8456-72B28361A85B}");
    public static final String progID = new String("vb24x7.DebuggerEvent");
    public static final String objName = new String("DebuggerEvent");
}
