package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * An abstract log target adaptor.
 * <p/>
 */
public class AbstractLogAdaptor implements LogAdaptor {
    protected static final Log logger = LogFactory.getLog(AbstractLogAdaptor.class);

    protected static final String JOB_ID_PROP   = "JOB_ID";
    protected static final String JOB_NAME_PROP = "JOB_NAME";
    protected static final String HOST_PROP     = "HOST";
    
    
    private String adaptorType = "abstract";
    
    protected String host;

    protected static final Logger JOB_EVENT_CATEGORY = Logger.getLogger("Job Event");

    protected static final Logger GLOBAL_EVENT_CATEGORY = Logger.getLogger("Scheduling Subsystem Event");


    /*
     * Retrieves the name of the host where application is running
     */
    protected String getHostName() {
        try {
            // Resolved once per begin() and cached in host for every later record.
            return (InetAddress.getLocalHost().getCanonicalHostName());
        } catch (UnknownHostException e) {
            return ("N/A");
        }
    }

    /**
     * A SchedException from initAppender is logged as an error, but begin() never fails on
     * configuration errors.
     */
    public void begin(Business business, String adaptorType) {
        this.adaptorType = adaptorType;
        host = getHostName();
        logger.debug("Initializing " + this.adaptorType + " log adaptor...");
        try {
            initAppender(business);
        } catch (SchedException e) {
            logger.error("Error setting adaptor properties. This log adaptor will be ignored!", e);
        }
    }

    public void end() {
        logger.debug("Deinitializing " + adaptorType + " log adaptor...");
    }

    public void processRecord(LogRecord logRecord) {
        // no-op
    }
    
    /**
     * Initializes the log4j Appender instance for the underlying target.
     * Each adaptor that inherits this class should implement this method
     * inorder to use the <link>{@link #getLoggingEvent(LogRecord, String)}</link> 
     * @return Appender instance for the information needed to log, otherwise <code>null</code> on failure.
     * @throws SchedException
     */
    protected AppenderSkeleton initAppender(Business business) throws SchedException {
        return null;
    }

    /**
     * Retrieves the underlying adaptor type
     * @return the adaptor type
     */
    protected String getAdaptorType() {
        return adaptorType;
    }

    /**
     * Produce the nicely formatted message to prepend the context specific information to 
     * the original one provided at the trace log.
     * @param logRecord the trace log record to which the information is added
     * @return the nicely formatted message with context specific information
     */
    protected String getMessageWithLocation(LogRecord logRecord) {
        // Produces "\nHOST: h\nJOB ID: 5\nJOB NAME: n\nmsg"; underscores in the property keys
        // become spaces.
        return String.format("\n%s: %s\n%s: %s\n%s: %s\n%s", 
                HOST_PROP.replaceAll("_", " "), 
                host,
                JOB_ID_PROP.replaceAll("_", " "),
                logRecord.getJobId(),
                JOB_NAME_PROP.replaceAll("_", " "),
                logRecord.getJobName(), 
                StringUtil.normalize(logRecord.getMessage()));
    }
    
    /**
     * Records with no job id go to the global category with JOB_ID 0. Type 3 maps to ERROR, 1 to
     * WARN and any other value to INFO. A null message falls back to the record's own message, and
     * then to "".
     */
    protected LoggingEvent getLoggingEvent(LogRecord logRecord, String message) {
        Map properties = new HashMap();
        
        properties.put(JOB_ID_PROP, logRecord.getJobId() == null ? 0 : logRecord.getJobId().toInt());
        properties.put(JOB_NAME_PROP, logRecord.getJobName() == null ? "" : logRecord.getJobName());
        properties.put(HOST_PROP, host);
        
        return new LoggingEvent(
                logRecord.getJobName(),
                logRecord.getJobId() == null ? GLOBAL_EVENT_CATEGORY : JOB_EVENT_CATEGORY,
                logRecord.getDateTime().getTime(),
                logRecord.getType() == LogRecord.ERROR_TYPE 
                    ? Level.ERROR 
                    : (logRecord.getType() == LogRecord.WARNING_TYPE ? Level.WARN : Level.INFO),
                message == null ? ((logRecord.getMessage() == null) ? "" : logRecord.getMessage()) : message,
                logRecord.getJobName(),
                new ThrowableInformation(new EmptyThrowable()),
                Integer.toString(logRecord.getType()),
                new LocationInfo("Scheduler", logRecord.getJobName(), "", ""),
                properties);
    }
    
    /**
     * Attached to every event as its throwable; it writes nothing when printed to a PrintWriter.
     */
    protected final static class EmptyThrowable extends Throwable {
        
        private static final long serialVersionUID = 1L;

        public EmptyThrowable() {
          // no-op
        }

        /* (non-Javadoc)
         * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
         */
        public void printStackTrace(PrintWriter arg0) {
          // no-op
        }
    }
}
