/*
 * Two integer state codes: Initialized is 0, Connected is 1.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public interface ScriptControlStates
{
    public static int Initialized = 0;

    public static int Connected = 1;

}
