/*
 * Checked exception carrying a message, declared by the license-saving and trial-date methods of
 * the license checker.
 */
package com.oblalio.license;

@SuppressWarnings("serial")
public class LicenseException extends Exception {

	public LicenseException(String message) {
		super(message);
	}
}
