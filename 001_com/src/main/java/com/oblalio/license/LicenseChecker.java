/*
 * Declares the license and trial operations: checking a serial, saving and reading the stored
 * license record, and reporting trial expiry and the days left.
 */
package com.oblalio.license;

public interface LicenseChecker {
	boolean isLicenseFileExist();
	boolean checkLicenseInFile();
	boolean checkSerial(String sn);
	void saveLicense(String serialNumber, String personName, String companyName) throws LicenseException;
	boolean isExpired() throws LicenseException;
	int getNumberOfTrialDays() throws LicenseException;
	String getSerialNumber();
	LicenseInfo getLicenseInfo();
	boolean isSiteLicense(String sn);
}
