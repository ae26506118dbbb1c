package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.NamedInt;
import com.allelia.jscheduler.common.util.Resources;

import java.io.Serializable;

/**
 * possible schedule patterns for a job
 */
public interface SchedPtrn extends Serializable {
    // shedule types
    int ONE_TIME = 0;
    /**
     * Type values run 0..7 with no gaps, so each value doubles as an index into shed_types.
     */
    int ALL_DAY = 1;
    int DAILY = 2;
    int MONTHLY = 3;
    int SEMAPHORE = 4;
    int EMAIL = 5;
    int STARTUP = 6;
    // must be last
    int NO_SCHEDULE = 7;

    // schedule types as array for GUI
    NamedInt[] shed_types = {
            // type          title
            new NamedInt( ONE_TIME, Resources.get("SchedPtrn.onetime")),
            new NamedInt( ALL_DAY, Resources.get("SchedPtrn.allday")),
            new NamedInt( DAILY, Resources.get("SchedPtrn.daily")),
            new NamedInt( MONTHLY, Resources.get("SchedPtrn.monthly")),
            new NamedInt( SEMAPHORE, Resources.get("SchedPtrn.fileexist")),
            new NamedInt( EMAIL, Resources.get("SchedPtrn.email")),
            new NamedInt( STARTUP, Resources.get("SchedPtrn.startup")),
            new NamedInt( NO_SCHEDULE, Resources.get("SchedPtrn.noschedule"))

    };

    /**
     * a way to describe a schedule pattern
     */
    String toString();
}
