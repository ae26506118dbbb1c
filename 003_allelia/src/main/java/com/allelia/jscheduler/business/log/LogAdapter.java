/*
 * Log sink lifecycle: begin prepares it, processRecord handles each record, end shuts it down.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;

public interface LogAdapter {
    public void begin(Business business, String type);
    public void processRecord(LogRecord logRecord);
    public void end();
}
