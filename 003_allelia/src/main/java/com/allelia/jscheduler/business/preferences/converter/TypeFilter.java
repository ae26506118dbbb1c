/*
 * Selects records whose record code equals a given type, for use as a RecordFilter when listing
 * record ids.
 */
package com.allelia.jscheduler.business.preferences.converter;

import com.allelia.jscheduler.db.Record;
import com.allelia.jscheduler.db.drivers.RecordFilter;

public class TypeFilter implements RecordFilter {

	int recordType;

	public TypeFilter(int recordType) {
		this.recordType = recordType;
	}

	public boolean match(Record record) {
		return record.getCode() == recordType;
	}
}
