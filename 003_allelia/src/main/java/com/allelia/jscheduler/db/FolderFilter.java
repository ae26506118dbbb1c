/*
 * Selects, from the records in storage, those whose record code equals BusinessObject.FOLDER_TYPE.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.db.drivers.RecordFilter;

public class FolderFilter implements RecordFilter {
    public boolean match(Record record) {
        // record code 2 marks a folder record
        return (record.getCode() == BusinessObject.FOLDER_TYPE);
    }
}
