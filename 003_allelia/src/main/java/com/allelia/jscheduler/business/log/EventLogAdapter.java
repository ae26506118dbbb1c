/*
 * Writes scheduler log records to the Windows event log through log4j's NTEventLogAppender. The
 * inherited begin calls initAppender, which reads the target server from the settings options and
 * builds the appender. processRecord then puts host, job id and job name lines in front of each
 * message, since this log does not use the event properties, and appends the event.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.nt.NTEventLogAppender;

public class EventLogAdapter extends AbstractLogAdapter {
    /* keeps EWL name */
    private static final String EVENTLOG_NAME = "Application";

    /* keeps EWL source (as it appears in the log records) */
    private static final String EVENTLOG_SOURCE = "24x7 MP";

    /* hostname string, means local machine */
    private static final String LOCAL_HOST = "localhost";

    /* keeps logging appender implementation for Windows logs */
    private NTEventLogAppender logAppender;

    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(EventLogAdapter.class);

    protected AppenderSkeleton initAppender(Business business)
            throws SchedException {
        String logEventHost = business.getSettings().getOptions()
                .getLogWindowsServer();

        // Any case of "localhost" becomes null, which the appender takes to mean the local
        // machine.
        if (logEventHost.equalsIgnoreCase(LOCAL_HOST)) {
            logEventHost = null;
        }

        logAppender = new NTEventLogAppender(logEventHost, EVENTLOG_SOURCE);
        logAppender.getErrorHandler().setLogger(log);

        logAppender.setName(EVENTLOG_NAME);
        logAppender.setSource(EVENTLOG_SOURCE);
        logAppender.setLayout(new PatternLayout("%d [%p]  %m%n"));

        return logAppender;
    }

    public void processRecord(LogRecord logRecord) {
        log.debug(this.getAdapterType() + ": invoked");

        // For a job named Job1 the text starts with HOST, JOB ID and JOB NAME lines, such as "JOB
        // NAME: Job1", before the normalized message.
        String appendedMessageText = getMessageWithLocation(logRecord);
        logAppender.append(getLoggingEvent(logRecord, appendedMessageText));
    }
}
