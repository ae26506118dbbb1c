/*
 * Interface for the two mail tasks. createMailer builds a Mailer for one message in the context of
 * a job. checkPop polls a mailbox for a message whose subject and body match the given patterns.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;

import java.util.Set;

/**
 * Sends mail and polls a POP3 mailbox for the e-mail trigger.
 */
public interface MailProcessor {

    Mailer createMailer(MessageDetails message, JobProperties jobPropeties);

    TriggeringItem checkPop(String connection, String user, String password, String subjectStrPattern,
                            String bodyStrPattern, Set emailIdsSeenInPreviousIteration, boolean saveAttachments) throws SchedException;
}
