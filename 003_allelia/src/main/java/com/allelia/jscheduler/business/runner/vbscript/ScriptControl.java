package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

/**
 * Type library data for ScriptControl
 */

public interface ScriptControl
{
    /**
     * COM class ID and versioned ProgID that identify the script control.
     */
    public static GUID clsID = new GUID("{0E59F1D5-1FBE-11D0-8FF2-00A0D10038BC}");

    public static String progID = new String("MSScriptControl.ScriptControl.1");
} // End interface ScriptControl
