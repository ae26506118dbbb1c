/*
 * A serializable holder of five strings (files and the e-mail subject, message, sender and
 * attachments) plus a notification event type. Each string starts empty rather than null, and the
 * event type starts at NotificationEvents.NO_EVENT. equals and hashCode both use all six fields
 * and treat two nulls as equal, so equal items also hash equally and can be set members or map
 * keys.
 */
package com.allelia.jscheduler.common;

import java.io.Serializable;

public class TriggeringItem implements Serializable {

    private String files;
    private String emailSubject;
    private String emailMessage;
    private String emailSender;
    /**
     * This field is initialised where it is declared, while the other strings are set in the
     * constructor; both ways leave it empty.
     */
    private String emailAttachments = "";

    private int notificationEventType;

    /**
     * Setters accept null, so a field holds null only after a setter has stored it.
     */
    public TriggeringItem() {
        emailMessage = "";
        files = "";
        emailSender = "";
        emailSubject = "";
        notificationEventType = NotificationEvents.NO_EVENT;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String f) {
        files = f;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String s) {
        emailSubject = s;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String s) {
        emailMessage = s;
    }

    public String getEmailSender() {
        return emailSender;
    }

    public void setEmailSender(String s) {
        emailSender = s;
    }

    public String getEmailAttachments() {
        return emailAttachments;
    }

    public void setEmailAttachments(String s) {
        emailAttachments = s;
    }

    public int getNotificationEventType() {
        return notificationEventType;
    }

    public void setNotificationEventType(int evt) {
        notificationEventType = evt;
    }


    /**
     * Compares field by field, and a null field matches only another null field.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TriggeringItem)) return false;

        final TriggeringItem triggeringItem = (TriggeringItem) obj;

        // The int comparison comes first, so a different event type returns false before any
        // string is compared.
        if (notificationEventType != triggeringItem.notificationEventType) return false;
        if (emailAttachments != null ? !emailAttachments.equals(triggeringItem.emailAttachments) : triggeringItem.emailAttachments != null) return false;
        if (emailMessage != null ? !emailMessage.equals(triggeringItem.emailMessage) : triggeringItem.emailMessage != null) return false;
        if (files != null ? !files.equals(triggeringItem.files) : triggeringItem.files != null) return false;
        if (emailSender != null ? !emailSender.equals(triggeringItem.emailSender) : triggeringItem.emailSender != null) return false;
        if (emailSubject != null ? !emailSubject.equals(triggeringItem.emailSubject) : triggeringItem.emailSubject != null) return false;

        return true;
    }

    /**
     * Folds the same six fields as equals with multiplier 29, in the order files, subject,
     * message, sender, attachments, event type. A null field adds 0.
     */
    public int hashCode() {
        int result;
        result = (files != null ? files.hashCode() : 0);
        result = 29 * result + (emailSubject != null ? emailSubject.hashCode() : 0);
        result = 29 * result + (emailMessage != null ? emailMessage.hashCode() : 0);
        result = 29 * result + (emailSender != null ? emailSender.hashCode() : 0);
        result = 29 * result + (emailAttachments != null ? emailAttachments.hashCode() : 0);
        result = 29 * result + notificationEventType;
        return result;
    }
}
