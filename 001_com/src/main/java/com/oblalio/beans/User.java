/*
 * Holds a console user's login data and a role code. The code starts as guest and stays so until
 * setRole stores the code the server reports. Each isX test compares that code with one constant,
 * so a code outside 0 to 3 makes all four tests false.
 */
package com.oblalio.beans;

/**
 * The user of a web console session: login data and the role the server
 * reports for the user (getuserrole codes).
 */
public class User {

	public static final int ROLE_ADMIN = 0;
	public static final int ROLE_POWER_USER = 1;
	public static final int ROLE_OPERATOR = 2;
	public static final int ROLE_GUEST = 3;

	private String userName = "";
	private String pwd = "";
	private String terminal = "";
	private String serial = "";
	/**
	 * Until setRole is called, isGuest is true and the other three tests are false.
	 */
	private int role = ROLE_GUEST;

	public User(String userName, String pwd, String terminal, String serial) {
		this.userName = userName;
		this.pwd = pwd;
		this.terminal = terminal;
		this.serial = serial;
	}

	public String getUserName() {
		return userName;
	}

	public String getPwd() {
		return pwd;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getSerial() {
		return serial;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public boolean isAdmin() {
		return role == ROLE_ADMIN;
	}

	public boolean isPowerUser() {
		return role == ROLE_POWER_USER;
	}

	public boolean isOperator() {
		return role == ROLE_OPERATOR;
	}

	public boolean isGuest() {
		return role == ROLE_GUEST;
	}
}
