package com.allelia.jscheduler.business.license;

/**
 * What the licence file holds: serial number, licensee and company.
 */
public class LicenseInfo {
    private String serialNumber;
    private String personName;
    private String companyName;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
