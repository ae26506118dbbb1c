/*
 * Contract for running a VBScript job on its own thread, which can be stopped and polled from
 * outside.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public interface VBScriptThread {
    public void runScript(long timeout) throws InterruptedException;

    public void stopVBScript();

    public boolean isStoppedVBScript();
}
