/*
 * Carries a database profile name and an SQL script as plain strings for a job, adding them to
 * what JobRTEvents supplies.
 */
package com.allelia.jscheduler.common;

/**
 * Represents all properties specific to SQL jobs.
 */

public class ExecSQLProps extends JobRTEvents {

	private String dbProfileName;
	private String SQLscript;

	/**
	 * Both values stay null until the two-argument constructor or the setters provide them.
	 */
	public ExecSQLProps() {
		dbProfileName = null;
		SQLscript = null;
	}
	
	public ExecSQLProps(String dbProfileName, String SQLscript) {
		this.dbProfileName = dbProfileName;
		this.SQLscript = SQLscript;
	}
	
	public String getDbProfileName() {
		return dbProfileName;
	}

	public void setDbProfileName(String dbProfileName) {
		this.dbProfileName = dbProfileName;
	}

	public String getSQLscript() {
		return SQLscript;
	}

	public void setSQLscript(String SQLscript) {
		this.SQLscript = SQLscript;
	}
}
