/*
 * Forwards scheduler log records to a syslog server through a log4j SyslogAppender. initAppender
 * builds and stores the appender from the scheduler options, and processRecord depends on that
 * stored appender, so initAppender must run first.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.StringUtil;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;

public class SysLogAdapter extends AbstractLogAdapter {

	/**
	 * Fallback facility name used when the configured facility is not a positive number.
	 */
	private static final String SYSLOG_FACILITY = SyslogAppender.getFacilityString(SyslogAppender.LOG_USER);

	private SyslogAppender logAppender;

	private static org.apache.log4j.Logger log = org.apache.log4j.Logger
			.getLogger(SysLogAdapter.class);

	/*
	 * Creates the syslog appender from the scheduler options.
	 */
	@Override
	protected AppenderSkeleton initAppender(Business business) throws SchedException {
		logAppender = new SyslogAppender();
		// Routes the appender's own internal errors to this class's logger.
		logAppender.getErrorHandler().setLogger(log);
		// SysLog - Server
		Options options = business.getSettings().getOptions();
		// Host and port are joined as "server:port", e.g. server "logs" and port 514 give
		// "logs:514".
		logAppender.setSyslogHost(options.getLogSyslogServer() + ":"
				+ options.getLogSyslogPort());
		// SysLog - Facility
		String facility = (StringUtil.isPositiveNumber(options.getLogSyslogFacility())) ? 
				SyslogAppender.getFacilityString(StringUtil.parseInt(options.getLogSyslogFacility()))
				: SYSLOG_FACILITY;
		logAppender.setFacility(facility);
		// Prefixes each sent message with the facility name.
		logAppender.setFacilityPrinting(true);
		logAppender.setLayout(new PatternLayout("=%d [%p]  %m%n"));
		return logAppender;
	}

	/**
	 * Sends the record to the syslog appender.
	 */
	@Override
	public void processRecord(LogRecord logRecord) {
		log.debug(getAdapterType() + ": invoked");
		String message = getMessageWithLocation(logRecord);
		// Calls append directly rather than going through a log4j Logger.
		logAppender.append(getLoggingEvent(logRecord, message));
	}

}
