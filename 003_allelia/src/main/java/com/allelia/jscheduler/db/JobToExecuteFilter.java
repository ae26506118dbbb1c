/*
 * Matches only job records whose enabled field is true, so folder records and disabled jobs never
 * match.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.db.drivers.RecordFilter;

/**
 * Filter, that checks whether a job must be executed or not.
 */
public class JobToExecuteFilter implements RecordFilter {
    /**
     * Position of the enabled property within JobProperties.propertyNames, looked up once per
     * filter and used directly as the field index in each record.
     */
    private int activeIndex = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "enabled");

    public boolean match(Record record) {
        if (record.getCode() == BusinessObject.JOB_TYPE) {
            if (record.getField(activeIndex).booleanValue()) {
                return true;
            }
        }
        return false;
    }
}
