/*
 * Sends scheduler log records into a database through a DbAppender. The inherited begin calls
 * initAppender, which builds the appender from the log database profile named in the settings
 * options; processRecord then turns each record into a log4j event carrying job id, job name and
 * host properties and appends it.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import org.apache.log4j.AppenderSkeleton;

public class DbLogAdapter extends AbstractLogAdapter {
    private DbAppender logAppender;

    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(DbLogAdapter.class);

    protected AppenderSkeleton initAppender(Business business)
            throws SchedException {
        JID dbProfileId = business.getSettings().getOptions()
                .getLogDatabaseProfile();

        DbProfile dbProfile = business.getDbProfileManager().getProfile(
                dbProfileId);
        DbInterface dbIface = business.getDbProfileManager()
                .getProfilesInterface(dbProfileId);

        logAppender = new DbAppender(dbIface, dbProfile);
        logAppender.getErrorHandler().setLogger(log);

        return logAppender;
    }

    public void processRecord(LogRecord logRecord) {
        log.debug(this.getAdapterType() + ": invoked");
        // Passing a null message makes getLoggingEvent use the record's own text, or an empty
        // string when that is null.
        logAppender.append(getLoggingEvent(logRecord, null));
    }
}
