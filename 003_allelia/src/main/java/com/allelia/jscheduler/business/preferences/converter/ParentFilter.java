/*
 * Selects records whose parent-id field matches a given parent id, for use as a RecordFilter when
 * XMLFileDb lists record ids.
 */
package com.allelia.jscheduler.business.preferences.converter;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.db.Record;
import com.allelia.jscheduler.db.drivers.RecordFilter;

public class ParentFilter implements RecordFilter {

	private JID parentId;

	public ParentFilter(JID parentId) {
		this.parentId = parentId;
	}

	public boolean match(Record record) {

		JID id = record.getField(XMLFileDb.PARENT_ID_FIELD_CODE).idValue();

		// A null parentId matches only records with no parent link, such as a store root.
		return ((parentId == null) && (id == null)) || ((parentId != null) && (parentId.equals(id)));
	}

}
