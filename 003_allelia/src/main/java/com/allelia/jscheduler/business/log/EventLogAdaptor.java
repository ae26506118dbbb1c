/*
 * Sends log records to the Windows Event Log through log4j's NTEventLogAppender. initAppender
 * configures the appender from the settings. Each record then gets a message with host, job id and
 * job name prepended before being appended directly.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.nt.NTEventLogAppender;

/**
 * An Event Log Adaptor for Windows Event Log.
 * <p/>
 */
public class EventLogAdaptor extends AbstractLogAdaptor {
    private static final String EVENTLOG_NAME = "Application";
    private static final String EVENTLOG_SOURCE = "24x7 MP";

    private static final String LOCAL_HOST = "localhost";    
    
    private NTEventLogAppender logAppender;
    
    private static Logger log = Logger.getLogger(EventLogAdaptor.class);

    @Override
    protected AppenderSkeleton initAppender(Business business) throws SchedException {
        String windowsServer = 
            business.getSettings().getOptions().getLogWindowsServer();
        // Any capitalization of localhost is replaced by null, which NTEventLogAppender takes as
        // the local machine.
        if (windowsServer.equalsIgnoreCase(LOCAL_HOST)) {
            windowsServer = null;
        }
        
        logAppender = new NTEventLogAppender(windowsServer, EVENTLOG_SOURCE);
        logAppender.getErrorHandler().setLogger(log);
        logAppender.setName(EVENTLOG_NAME);
        logAppender.setSource(EVENTLOG_SOURCE);
        // Each entry shows the event time, level and message.
        logAppender.setLayout(new PatternLayout("%d [%p]  %m%n"));
        
        return logAppender;
    }
    
    public void processRecord(LogRecord logRecord) {
        log.debug(getAdaptorType() + ": invoked");
        // The event log entry carries the context as text, because host and job fields are not
        // stored there separately.
        String message = getMessageWithLocation(logRecord);
        logAppender.append(getLoggingEvent(logRecord, message));
    }
}
