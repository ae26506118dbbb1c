/*
 * Constants naming a COM class for Jawin: its class ID, programmatic ID and object name.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

public interface Scheduler
{
    public static GUID clsID = new GUID("{E2F33030-A379-41D6-8986-E258CCADF2FE}");

    public static String progID = new String("vb24x7.Scheduler");

    public static String objName = new String("Scheduler");
}
