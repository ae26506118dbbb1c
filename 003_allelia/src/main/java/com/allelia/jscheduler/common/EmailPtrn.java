package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.Resources;

/**
 * E-mail schedule type: the job is queued when a message on the POP3 server matches the subject
 * and text patterns. The mailbox is polled every pollInterval minutes.
 */
public class EmailPtrn implements SchedPtrn {
    private static final String RES_PREFIX = "EmailPtrn.";

    private String popServer;
    private String popUsername;
    private String popPassword;
    // regular expressions the subject and the text of a message must match
    private String subject;
    private String text;
    // save the attachments of the matching message with it
    private boolean saveAttachment;
    // poll interval in minutes
    private int pollInterval;

    public EmailPtrn() {
        pollInterval = 1;
    }

    /**
     * this is just a clone constructor
     */
    public EmailPtrn(EmailPtrn other) {
        popServer = other.popServer;
        popUsername = other.popUsername;
        popPassword = other.popPassword;
        subject = other.subject;
        text = other.text;
        saveAttachment = other.saveAttachment;
        pollInterval = other.pollInterval;
    }

    public String getPopServer() {
        return popServer;
    }

    public void setPopServer(String popServer) {
        this.popServer = popServer;
    }

    public String getPopUsername() {
        return popUsername;
    }

    public void setPopUsername(String popUsername) {
        this.popUsername = popUsername;
    }

    public String getPopPassword() {
        return popPassword;
    }

    public void setPopPassword(String popPassword) {
        this.popPassword = popPassword;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSaveAttachment() {
        return saveAttachment;
    }

    public void setSaveAttachment(boolean saveAttachment) {
        this.saveAttachment = saveAttachment;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public String toString() {
        return Resources.get(RES_PREFIX + "desc", new String[] {popServer});
    }
}
