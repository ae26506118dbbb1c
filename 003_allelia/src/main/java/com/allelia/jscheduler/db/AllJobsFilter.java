/*
 * Selects only records whose code marks them as jobs, skipping folders and other record types.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.db.drivers.RecordFilter;

public class AllJobsFilter implements RecordFilter {

    public boolean match(Record record) {
        return (record.getCode() == BusinessObject.JOB_TYPE);
    }
}
