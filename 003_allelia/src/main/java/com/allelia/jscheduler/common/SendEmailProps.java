/*
 * Adds a recipients string to the JobRTEvents properties for an email job.
 */
package com.allelia.jscheduler.common;

public class SendEmailProps extends JobRTEvents {

    /**
     * Null until setRecipients is called.
     */
    private String recipients = null;

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }
}
