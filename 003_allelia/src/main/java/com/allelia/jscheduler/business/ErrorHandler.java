package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

/**
 * Handles the errors that happen implicitly (job runs, agent server, remote control); the UI
 * controller sets one on the business at start.
 */
public interface ErrorHandler {

    int handleRunNowJobError(JobProperties properties, int errorCode);

    int handleMessageBoxYesNoRequest(String aMessage, String aTitle, int aButtons);

    void handleScheduledJobError(JobProperties properties, int errorCode, String logFileName) throws SchedException;

    void handleAgentServerError();

    void handleRemoteControlError();

    boolean isServerStartFailed();
}
