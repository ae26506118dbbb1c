package com.allelia.jscheduler.business.license;

import com.allelia.jscheduler.common.SchedException;
import com.oblalio.license.LicenseInfo;

/**
 * The license checker component 
 * <p/>
 */
public interface LicenseChecker {
    /**
     * Tells whether the license file exists.
     * @return whether the license file exists
     */
    public boolean isLicenseFileExist();

    /**
     * Performs the license check for a serial key already present in the license file.
     * @return license validity
     */
    public boolean checkLicenseInFile();

    /**
     * Performs the serial number validation procedure.
     * @param serial The serial number
     * @return the validation result
     */
    public boolean checkSerial(String serial);
    
    /**
     * Stores the license information.
     * @param serial serial number
     * @param personName person name
     * @param companyName company name
     * @throws SchedException
     */
    public void saveLicense(String serial, String personName, String companyName) throws SchedException;
    
    /**
     * Tells if the evaluation period for this is already expired.
     * @return whether the evaluation period is expired
     * @throws SchedException
     */
    public boolean isExpired() throws SchedException;
    
    /**
     * Retrieves the number of remaining trial days.
     * @return the number of remaining trial days
     * @throws SchedException
     */
    public int getNumberOfTrialDays() throws SchedException;
    
    /**
     * Returns the serial number
     * @return the serial number
     */
    public String getSerialNumber();
    
    /**
     * Returns all the licensing related information
     * @return the licensing related information
     */
    public LicenseInfo getLicenseInfo();
    
    /**
     * Returns true if the given serial number is a site license.
     * @param serialNumber the serial number to check
     * @return true if it is site license, otherwise false
     */
    public boolean isSiteLicense(String serialNumber);
}
