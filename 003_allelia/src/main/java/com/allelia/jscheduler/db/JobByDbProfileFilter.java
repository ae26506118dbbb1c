/*
 * Matches job records that name a given database profile, either as the job's own profile or in
 * its notification events. The two property indexes are resolved once in the constructor from
 * JobProperties.propertyNames. match then reads the record fields at those indexes for each record
 * it is given.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.db.drivers.RecordFilter;

import org.apache.log4j.Logger;

final class JobByDbProfileFilter implements RecordFilter {
    
    private static Logger log = Logger.getLogger(JobByDbProfileFilter.class);

    private String profileName;
    
    private int profileIndex1, profileIndex2;

	public JobByDbProfileFilter(String profileName) {
		if (profileName == null) {
			throw new NullPointerException();
		}
        this.profileName = profileName;
        profileIndex1 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "dbProfileName");
        profileIndex2 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "notificationEvents.dbProfileName");
	}

    public boolean match(Record record) {
    	// record code 1 marks a job record
    	if (record.getCode() == BusinessObject.JOB_TYPE) {
        	return ((matchProfile(record, profileIndex1)) || 
        			(matchProfile(record, profileIndex2)));
    	} else {
            return false;
    	}
    }
    
    /**
     * The comparison is profileName.equals(name), so a null field value counts as no match instead
     * of failing.
     */
    private boolean matchProfile(Record record, int index) {
        String name = record.getField(index).stringValue();
        return (profileName.equals(name));
    }

}
