/*
 * Matches job records whose folderId field equals the given folder id. The field's index is
 * resolved once in the constructor, and records with any other code never match.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.db.drivers.RecordFilter;

import org.apache.log4j.Logger;

public class JobByFolderFilter implements RecordFilter {

    private static Logger log = Logger.getLogger(JobByFolderFilter.class);

    private JID folderId;
    
    private int folderIdIndex;

    public JobByFolderFilter(JID folderId) {
        this.folderId = folderId;
        folderIdIndex = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "folderId");
    }

    public boolean match(Record record) {
        // record code 1 marks a job record
        if (record.getCode() == BusinessObject.JOB_TYPE) {
            // Reads the folder id at the index found in the constructor and compares it with
            // equals against the id the filter was built with.
            JID id = record.getField(folderIdIndex).idValue();
            return (id.equals(folderId));
        } else {
            return false;
        }
    }

}
