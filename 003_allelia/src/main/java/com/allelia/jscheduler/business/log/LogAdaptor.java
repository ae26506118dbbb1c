/*
 * Declares the callbacks a log adaptor receives: a begin call with a business and session key, one
 * call per log record, and an end call.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;

public interface LogAdaptor
{
	void begin(Business business, String sessionKey);
	void processRecord(LogRecord logRecord);
	void end();
}
