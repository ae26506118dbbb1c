/*
 * Holds the command line and timeout, in minutes, for a job that runs an external program.
 * Everything else it carries is inherited from JobRTEvents.
 */
package com.allelia.jscheduler.common;

/**
 * use for run external program job
 */
public class RunProgramProps extends JobRTEvents {

    /**
     * Stays null when the no-argument constructor is used, until setCmdLine is called.
     */
    private String cmdLine = null;
    private long timeoutMin = 0;

    public RunProgramProps() {
	super();
    }

    public RunProgramProps(String cmdLine, long timeoutMin) {
	super();
	this.cmdLine = cmdLine;
	this.timeoutMin = timeoutMin;
    }

    public String getCmdLine() {
	return cmdLine;
    }

    public void setCmdLine(String cmdLine) {
	this.cmdLine = cmdLine;
    }

    public long getTimeoutMin() {
	return timeoutMin;
    }

    public void setTimeoutMin(long timeoutMin) {
	this.timeoutMin = timeoutMin;
    }


}
