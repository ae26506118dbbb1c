/*
 * Checked exception for debugger failures. Each constructor that takes a message or a cause also
 * logs that text at debug level through the class's log4j logger.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import org.apache.log4j.Logger;

public class DebuggerException extends Exception
{
	
	private static String DEBUG_PREFIX="DebuggerException";
	
	private static Logger log = Logger.getLogger(DebuggerException.class);

	public DebuggerException()
	{
		super();
	}

	public DebuggerException(Throwable It)
	{
		super(It);
		// Logs the cause's own message, so It must not be null here.
		log.debug(It.getMessage());
	}

	public DebuggerException(String S)
	{
		super(S);
		log.debug(S);
	}

	public DebuggerException(String S, Throwable It)
	{
		super(S, It);
		log.debug(S);
	}
}
