/*
 * A RecordFilter that accepts every record unconditionally.
 */
package com.allelia.jscheduler.db.drivers;

import com.allelia.jscheduler.db.Record;

public class AllRecordFilter implements RecordFilter {
      @Override
      public boolean match(Record record) {
            return true; // matches all
      }
}
