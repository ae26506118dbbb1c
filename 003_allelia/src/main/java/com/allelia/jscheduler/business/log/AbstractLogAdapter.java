package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Base for log writers. begin stores the host and calls initAppender, which subclasses override
 * together with processRecord. The versions here do nothing.
 */
public class AbstractLogAdapter implements LogAdapter {
    protected static final Log logger = LogFactory.getLog(AbstractLogAdapter.class);

    protected static final String JOB_ID_PROP = "JOB_ID";
    protected static final String JOB_NAME_PROP = "JOB_NAME";
    protected static final String HOST_PROP = "HOST";

    /* keeps adapter type (e.g. text, db, ewl) */
    private String adapterType = "abstract";

    /* keeps hostname */
    protected String host;

    /* keeps internal null categories needed for any log appender */
    protected static final org.apache.log4j.Logger JOB_EVENT_CATEGORY = org.apache.log4j.Logger
            .getLogger("Job Event");
    protected static final org.apache.log4j.Logger GLOBAL_EVENT_CATEGORY = org.apache.log4j.Logger
            .getLogger("Scheduling Subsystem Event");

    /**
     * Retrieves hostname of the current machine.
     * 
     * @return hostname or "N/A" if name cannot be obtained
     */
    protected String getHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "N/A";
        }
    }

    /**
     * Initialize current logging adapter.
     * 
     * @param business business instance
     * @param type adapter type (e.g. text, db)
     */
    public void begin(Business business, String type) {
        this.adapterType = type;
        // Looked up once per begin and reused for every record, so a later hostname change is seen
        // only after begin runs again.
        this.host = getHostName();

        logger.debug("Initializing " + adapterType + " log adapter...");

        // A failing initAppender is logged as an error, but begin never throws for it.
        try {
            this.initAppender(business);
        } catch (Exception e) {
            logger.error(
                    "Error setting adapter properties. This log adapter will be ignored!",
                    e);
        }
    }

    /**
     * Deinitialize current logging adapter.
     */
    public void end() {
        logger.debug("Deinitializing " + adapterType + " log adapter...");
    }

    /**
     * There is no default implementation of this routine.
     * 
     * @param logRecord log record to process
     */
    public void processRecord(LogRecord logRecord) {
    }

    /**
     * There is no default implementation of this routine. Replace with proper
     * initialization sequence.
     * 
     * @param business business instance
     */
    protected AppenderSkeleton initAppender(Business business) throws SchedException {
        return null;
    }

    /**
     * Returns current adapter type.
     * 
     * @return type of the logging adapter (e.g. text, db)
     */
    protected String getAdapterType() {
        return adapterType;
    }

    /**
     * Prepends "location" properties (E.g. "JOB NAME: Job1") to the log record
     * message and returns the resulting message. Used for log adapters that do
     * not support properties (e.g. EWL adapter).
     * 
     * @param logRecord
     * @return log message with location information
     */
    protected String getMessageWithLocation(LogRecord logRecord) {
        // Produces for example "\nHOST: srv1\nJOB ID: 5\nJOB NAME: Job1\n<message>", with the
        // underscores of the property names turned into spaces.
        String msgText = String.format("\n%s: %s\n%s: %s\n%s: %s\n%s",
                HOST_PROP.replaceAll("_", " "), host, JOB_ID_PROP.replaceAll(
                        "_", " "), logRecord.getJobId(), JOB_NAME_PROP
                        .replaceAll("_", " "), logRecord.getJobName(),
                StringUtil.normalize(logRecord.getMessage()));

        return msgText;
    }

    /**
     * Creates a log4j LoggingEvent object with necessary properties filled in
     * (job id, job name and hostname). Used as common routine for DB and EWL
     * log adapters.
     * 
     * @param logRecord log record to process
     * @return loggingEvent generated LoggingEvent object
     */
    protected LoggingEvent getLoggingEvent(LogRecord logRecord, String message) {
        // Job id becomes 0 and job name "" when absent, so these properties are never null.
        HashMap properties = new HashMap();

        properties.put(JOB_ID_PROP, (logRecord.getJobId() == null) ? 0
                : logRecord.getJobId().toInt());
        properties.put(JOB_NAME_PROP, (logRecord.getJobName() == null) ? ""
                : logRecord.getJobName());
        properties.put(HOST_PROP, host);

        // Records without a job id go to the global category. Type 3 maps to ERROR, 1 to WARN and
        // anything else to INFO. An explicit message wins over the record's own, and "" replaces a
        // null one. The attached EmptyThrowable carries no stack.
        LoggingEvent loggingEvent = new LoggingEvent(logRecord.getJobName(),
                (logRecord.getJobId() == null) ? GLOBAL_EVENT_CATEGORY
                        : JOB_EVENT_CATEGORY, logRecord.getDateTime()
                        .getTime(),
                (logRecord.getType() == LogRecord.ERROR_TYPE) ? Level.ERROR
                        : (logRecord.getType() == LogRecord.WARNING_TYPE) ? Level.WARN
                                : Level.INFO,
                (message == null) ? (logRecord.getMessage() == null) ? ""
                        : logRecord.getMessage() : message,
                logRecord.getJobName(), new ThrowableInformation(
                        new EmptyThrowable()), Integer.toString(logRecord
                        .getType()), new LocationInfo(
                        "Scheduler",
                        logRecord.getJobName(), "", ""), properties);

        return loggingEvent;
    }

    /**
     * Generates empty <b>Throwable</b> to be used safely in
     * <b>printStackTrace()</b> routine
     */
    protected static final class EmptyThrowable extends Throwable {
        /**
         * Generated serial
         */
        private static final long serialVersionUID = 1L;

        public EmptyThrowable() {
        }

        /**
         * Writes nothing, so an appender printing the attached throwable emits no stack trace.
         */
        public void printStackTrace(final PrintWriter pw) {
        }
    }
}
