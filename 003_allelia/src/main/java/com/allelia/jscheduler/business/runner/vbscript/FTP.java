/*
 * Constants for one component: a jawin GUID class ID, a ProgID string and an object name.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

public interface FTP {

	public static GUID clsID = new GUID("{ABFB2E97-ACAA-4EB2-836E-C0046DAE2355}");

	public static String progID = new String("vb24x7.FTP");

	public static String objName = new String("FTP");

}
