package com.allelia.jscheduler.common;

/**
 * Exception is thrown when a job fails
 */
public final class JobException extends Exception {

	/**
	 * The job was skipped due to its late start
	 */
	public final static int JOB_SKIPPED_DUE_LATE_START      = 1;
	
	/** 
	 * The job has invalid properties
	 */
	public final static int INVALID_JOB_PROPERTIES          = 2;
	
	/**
	 * Failed to execute the job 
	 */
	public final static int FAILED_TO_EXECUTE_PROGRAM       = 3;
	
	/**
	 * File accessed by the job was not found
	 */
	public final static int FILE_NOT_FOUND                  = 4;
	
	/** 
	 * The job run has failed
	 */
	public final static int JOB_FAILED                  	= 5;
	
	/**
	 * The job failed with SQL exception
	 */
	public final static int SQL_ERROR                  		= 6;

    /**
     * The job has been terminated
     */
    public final static int JOB_TERMINATED    = 7;

    /**
     * The job has been terminated after timeout period is over
     */
    public final static int JOB_TERMINATED_AFTER_TIMEOUT    = 8;
    
	/**
	 * The job has error in script
	 */
	public final static int SCRIPT_ERROR					= 9;
	
	/**
	 * Expected to be one of the codes above, but any int is accepted.
	 */
	private int errorCode;
	private LogRecord logRecord;

	/**
	 * Has no message, and getLogRecord returns null.
	 */
	public JobException(int errorCode)
    {    	    
    	super();
		this.errorCode = errorCode;
	}
	
    public JobException(LogRecord logRecord, int errorCode)
    {
    	// The message is taken from the log record, so a null record throws NullPointerException
    	// here.
    	super(logRecord.getMessage());
    	this.logRecord = logRecord;
    	this.errorCode = errorCode;
    }

    public LogRecord getLogRecord() 
    {
        return logRecord;
    }

    public int getErrorCode()
    {
    	return errorCode;	
    }
}
