package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.BusinessObjectUtils;

/**
 * Holds user's configuration for this application.
 */

public class Configuration implements BusinessObject {

	/**
	 * A new Configuration holds version 0, not this value, until setVersion is called.
	 */
	public static final int CURRENT_PREFERENCES_FORMAT_VERSION = 1;
	
    private JID id;

    /**
     * Order matters: the trailing numbers are positional indices. The dotted names address fields
     * of the nested WindowPlacement rather than fields of this class.
     */
    private static String[] propertyNames = { "lastJobDb", // 0
											 "windowPlacement.x", // 1
											 "windowPlacement.y", // 2
											 "windowPlacement.width", // 3
											 "windowPlacement.height", // 4
											 "windowPlacement.state", // 5
											 "lastRuntimeJobID", // 6
											 "lastHtmlReportDate", // 7
											 "version" // 8
											};

    // Fields of the class 
    private String lastJobDb = null;
    private WindowPlacement windowPlacement;
    /**
     * Starts at 0 rather than null, so callers can read it before any job has run.
     */
    private JID lastRuntimeJobID = new JID(0);
    private String lastHtmlReportDate;
    private int version;

    public Configuration() {

		windowPlacement = new WindowPlacement();
		lastHtmlReportDate = null;
		version = 0;
    }

    //  BEGIN: Implementation of BusinessObject interface 
    public String [] getPropertyNames() {
        // Returns the shared static array, not a copy, so a change made by a caller affects every
        // Configuration.
        return propertyNames;
    }

    public int getObjectType() {
        return BusinessObject.CONFIGURATION_TYPE;
    }

	public JID getId() {
		return id;
	}
	
	public void setId(JID id) {
		this.id = id;
	}
    //  END: Implementation of BusinessObject interface 

    /**
     * Returns name of last job database
     */
	public String getLastJobDb() {
		return lastJobDb;
	}

	/**
	 * Sets name of last job database
	 */
	public void setLastJobDb(String lastJobDb) {
		this.lastJobDb = lastJobDb;
	}

	/**
     * Returns window placement of the last session
     */
	public WindowPlacement getWindowPlacement() {
		return windowPlacement;
	}

	/**
	 * Sets window placement of the last session
	 */
	public void setWindowPlacement(WindowPlacement windowPlacement) {
		this.windowPlacement = windowPlacement;
	}

	public JID getLastRuntimeJobID() {
		return lastRuntimeJobID;
	}
	
	public void setLastRuntimeJobID(JID lastRuntimeJobID) {
		this.lastRuntimeJobID = lastRuntimeJobID;
	}
	
	public String getLastHtmlReportDate() {
		return lastHtmlReportDate;
	}
	
	public void setLastHtmlReportDate(String lastHtmlReportDate) {
		this.lastHtmlReportDate = lastHtmlReportDate;
	}

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public String toString() {
        return BusinessObjectUtils.objToString(this);
    }

	
}
