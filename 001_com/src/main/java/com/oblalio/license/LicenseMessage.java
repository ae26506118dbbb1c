/*
 * Fixed user-facing texts for an invalid key, an ended 30-day period and the trial notice.
 */
package com.oblalio.license;

public class LicenseMessage {
	public static String INVALID_KEY = "Invalid license key!";
	public static String EXPIRED = "30-day period has expired.";
	public static String TRIAL = "This is a 30-day trial product.";
}
