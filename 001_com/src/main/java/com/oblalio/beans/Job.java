/*
 * Job bean whose protection is a one-letter code. F and E each have their own test, and
 * isProtected is true for E, F or R but false for null or any other code. The disabled flag can be
 * set, flipped, or read as "Y" or "N".
 */
package com.oblalio.beans;

/**
 * The class to represent jobs
 */
public class Job extends Basic {

	private int folderID;
	private String folderName;
	private String modifyUser;
	private String runasUser;
	private boolean disabled = false;
	private String protection;
	private String definition;

	public boolean isFullProtection() {
		// Comparing from the literal side keeps a null protection from throwing. These tests see
		// the untrimmed value, so a padded code such as "F " does not match.
		return "F".equals(protection);
	}

	public boolean isExecuteProtection() {
		return "E".equals(protection);
	}

	public boolean isProtected() {
		return "E".equals(protection) ||
				"F".equals(protection) || "R".equals(protection);
	}

	public void switchDisabledState() {
		disabled = !disabled;
	}

	public String getLiteralBooleanState() {
		return (disabled ? "Y" : "N");
	}


	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public boolean isDisabled() {
		return disabled;
	}


	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * @return E - executable, F- full, R- read
	 */
	public String getProtection() {
		// Unlike the tests above, this trims the value, so protection must have been set first.
		return protection.trim();
	}

	/**
	 * @param protection E - executable, F- full, R- read
	 */
	public void setProtection(String protection) {
		this.protection = protection;
	}

	public int getFolderID() {
		return folderID;
	}

	public void setFolderID(int folderID) {
		this.folderID = folderID;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}

	public String getRunasUser() {
		return runasUser;
	}

	public void setRunasUser(String runasUser) {
		this.runasUser = runasUser;
	}
}
