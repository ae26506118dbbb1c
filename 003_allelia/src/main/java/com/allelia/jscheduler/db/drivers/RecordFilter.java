/*
 * Predicate over records: match returns true for an accepted record.
 */
package com.allelia.jscheduler.db.drivers;

import com.allelia.jscheduler.db.Record;

public interface RecordFilter {
      boolean match(Record record);
}
