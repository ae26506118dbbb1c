package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;

/**
 * A log adaptor that writes to a database table.
 * <p/>
 */
public class DbLogAdaptor extends AbstractLogAdaptor {

    private DbAppender logAppender;
    
    private static Logger log = Logger.getLogger(DbLogAdaptor.class);

    /**
     * Builds the appender from the log database profile chosen in the options. The appender's
     * errors go to this class's logger.
     */
    @Override
    protected AppenderSkeleton initAppender(Business business) throws SchedException {
        JID logDatabaseProfileId = business.getSettings().getOptions().getLogDatabaseProfile();
        DbProfile dbProfile = business.getDbProfileManager().getProfile(logDatabaseProfileId);
        DbInterface dbIface = business.getDbProfileManager().getProfilesInterface(logDatabaseProfileId);
        
        try {
            // A new log database gets its table here; where it exists the CREATE fails and is ignored.
            DbAppender.createLogTable(dbIface, dbProfile);
        } catch (Exception e) {
            // an existing table, or a database not reachable now (the appender retries later)
            log.debug("createLogTable: " + e.getMessage());
        }
        logAppender = new DbAppender(dbIface, dbProfile);
        logAppender.getErrorHandler().setLogger(log);
        
        return logAppender;
    }

    @Override
    public void processRecord(LogRecord logRecord) {
        log.debug(getAdaptorType() + ": invoked");
        // Calls append() directly, so log4j threshold and filters in doAppend() are skipped.
        // Passing null keeps the stored text to the record's message, since host and job have
        // their own columns.
        logAppender.append(getLoggingEvent(logRecord, null));
    }
}
