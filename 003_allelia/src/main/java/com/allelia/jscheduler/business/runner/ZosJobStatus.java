package com.allelia.jscheduler.business.runner;

/**
 * State of a z/OS job read from one line of the JES listing: status 1 when the line has no
 * return code, 2 when " RC=" gave the exit code.
 */
public class ZosJobStatus {
    private int status;
    private Integer exitCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getExitCode() {
        return exitCode;
    }

    public void setExitCode(Integer exitCode) {
        this.exitCode = exitCode;
    }
}
