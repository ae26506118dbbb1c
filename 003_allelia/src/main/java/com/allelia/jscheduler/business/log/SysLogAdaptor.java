/*
 * Sends scheduler log records to a syslog server through a log4j SyslogAppender. initAppender
 * builds the appender from the job's options and stores it in a field, and processRecord writes
 * through that field, so initAppender has to run before any record is processed.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.StringUtil;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;

/**
 * Log to syslog log adaptor.
 */
public class SysLogAdaptor extends AbstractLogAdaptor {
    /* the default system log facility */
    private static final String SYSLOG_FACILITY = SyslogAppender.getFacilityString(SyslogAppender.LOG_USER);

    private SyslogAppender logAppender;

    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(SysLogAdaptor.class);

    /**
     * Set up the appender.
     *
     * @param job business in concern
     *
     * @throws SchedException to scheduler
     */
    @Override
    protected AppenderSkeleton initAppender(Business job) throws SchedException {
        logAppender = new SyslogAppender();
        // Errors raised inside the appender are reported through this class's log4j logger.
        logAppender.getErrorHandler().setLogger(log);

        Options options = job.getSettings().getOptions();

        // Server and port are joined as "host:port", for example "loghost" and 514 give
        // "loghost:514".
        logAppender.setSyslogHost(options.getLogSyslogServer() + ":" +
                options.getLogSyslogPort());

        // A configured facility is used only when StringUtil judges it a positive number;
        // otherwise the user facility is used.
        String facility =
                StringUtil.isPositiveNumber(options.getLogSyslogFacility()) ? SyslogAppender.getFacilityString(StringUtil.parseInt(
                        options.getLogSyslogFacility())) :
                SYSLOG_FACILITY;
        logAppender.setFacility(facility);
        logAppender.setFacilityPrinting(true);

        logAppender.setLayout(new PatternLayout("=%d [%p]  %m%n"));

        return logAppender;
    }

    @Override
    public void processRecord(LogRecord lrec) {
        log.debug(getAdaptorType() + ": invoked");

        String message = getMessageWithLocation(lrec);
        // Each record becomes a logging event that is passed straight to the appender.
        logAppender.append(getLoggingEvent(lrec, message));
    }
}
