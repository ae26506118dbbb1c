/*
 * Mutable description of one outgoing mail. Subject, text, account and password start as null. The
 * recipient and attachment collections start empty, and their setters turn null into a new empty
 * list, so getRecepient and getAttachment never return null.
 */
package com.allelia.jscheduler.business;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One mail to send: sender account, subject, text, recipients and attachments. Recipients and
 * attachments are collections of comma-separated strings.
 */
public class MessageDetails {
    private String subject;
    private String text;
    private String account;
    private String password;
    private Collection recepient = new ArrayList();
    private Collection attachment = new ArrayList();

    public String getSuject() {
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Collection getRecepient() {
        return recepient;
    }

    /**
     * The caller's collection is stored, not copied, so changes the caller makes to it afterwards
     * show here.
     */
    public void setRecepient(Collection recepient) {
        this.recepient = recepient == null ? new ArrayList() : recepient;
    }

    public Collection getAttachment() {
        return attachment;
    }

    /**
     * Like setRecepient, a null argument gives an empty list rather than null.
     */
    public void setAttachment(Collection attachment) {
        this.attachment = attachment == null ? new ArrayList() : attachment;
    }
}
