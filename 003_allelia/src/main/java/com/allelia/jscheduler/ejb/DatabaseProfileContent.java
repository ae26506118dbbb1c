/*
 * Bundles the six settings of a database profile (driver, server, database name, auto-commit flag,
 * user and password) into the Serializable value returned by getDatabaseProfile. The field order
 * mirrors the arguments of addDatabaseProfile and updateDatabaseProfile, and with no setters the
 * values stay as constructed.
 */
package com.allelia.jscheduler.ejb;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------

/**
 * DatabaseProfileContent class
 */

//--------------------------------------------------------------------------------------------------

public class DatabaseProfileContent implements Serializable {

	private String databaseDriver = null;
	private String server = null;
	private String databaseName = null;
	private Boolean autoCommit = null;
	private String user = null;
	private String password = null;
		
    //--------------------------------------------------

	/**
	 * Constructor
	 */
	public DatabaseProfileContent(String databaseDriver, String server,
			String databaseName, Boolean autoCommit, String user, String password) 
	{
		// Unlike AgentProfileContent and CalendarContent, this constructor is public, so code
		// outside the package can build one. Values are stored unchecked, nulls included.
		this.databaseDriver = databaseDriver;
		this.server = server;
		this.databaseName = databaseName;
		this.autoCommit = autoCommit;
		this.user = user;
		this.password = password;
	}
	
    //--------------------------------------------------

	public String getDatabaseDriver() {
		return databaseDriver;
	}

    //--------------------------------------------------

	public String getServer() {
		return server;
	}
	
    //--------------------------------------------------

	public String getDatabaseName() {
		return databaseName;
	}

    //--------------------------------------------------

	public Boolean getAutoCommit() {
		// Can be null, since autoCommit is a Boolean wrapper; unboxing it to boolean then throws
		// NullPointerException.
		return autoCommit;
	}

    //--------------------------------------------------

	public String getUser() {
		return user;
	}

    //--------------------------------------------------

	public String getPassword() {
		return password;
	}

}
