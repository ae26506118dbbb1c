/*
 * Database profile bean that keeps every connection field as a string, with autocommit held as the
 * text "true" and the interface defaulting to "ODBC". The driver list starts as a fixed set of
 * seven names. It can be replaced with an array or with a list of DataBlock objects, whose names
 * are copied in order.
 */
package com.oblalio.beans;

import com.oblalio.utils.DataBlock;

import java.util.Iterator;
import java.util.List;

public class Database extends Basic {

	private String[] drivers = new String[]{"ODBC",
			"ADO/OLEDB", "Oracle", "Informix", "MS SQL Server",
			"Sybase DirectConnect for DB2",
			"Sybase ASE"};
	private String driver = "";
	private String dbServer = "";


	private String dbInterface = "ODBC";

	private String driverClass = "";
	private String database = "";
	private String autocommit = "true";
	private String user = "";
	private String password = "";


	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getDbServer() {
		return dbServer;
	}

	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getAutocommit() {
		return autocommit;
	}

	public void setAutocommit(String autocommit) {
		this.autocommit = autocommit;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String[] getDrivers() {
		return drivers;
	}

	/**
	 * Builds an array the size of the list and fills it with each DataBlock's name in iteration
	 * order. Every element must be a DataBlock or the cast throws ClassCastException, and an empty
	 * list yields an empty array.
	 */
	public void setDrivers(List dataBlocks) {

		String[] drivers = new String[dataBlocks.size()];
		int i = 0;
		for (Iterator iterator = dataBlocks.iterator();
		     iterator.hasNext(); ) {

			DataBlock data = (DataBlock) iterator.next();
			drivers[i] = data.getName();
			i++;
		}
		setDrivers(drivers);
	}

	public void setDrivers(String[] drivers) {
		this.drivers = drivers;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getInterface() {
		return dbInterface;
	}

	public void setInterface(String dbInterface) {
		this.dbInterface = dbInterface;
	}

}
