/*
 * Starts, stops, pauses, resumes and queries Windows services by running the sc command through
 * RegistryUtil.execCommand. Each public method checks for Windows, quotes the service name and
 * runs one sc subcommand. getStatus then reduces the output to a single state word, or "ERROR".
 * Failures are rethrown with the method name in the message and the original stack trace.
 */
package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.ui.misc.BrowserControl;

/**
 *  Service Utility class using Windows "sc" command
 *
 */
public class ServiceUtil {
	// Service command
	public static final String SC_CMD = "sc";
	/**
	 * Each constant ends with a space, so the quoted service name can be appended directly.
	 */
	public static final String SC_START = SC_CMD + " start ";
	public static final String SC_STOP = SC_CMD + " stop ";
	public static final String SC_CONT = SC_CMD + " continue ";
	public static final String SC_PAUSE = SC_CMD + " pause ";
	public static final String SC_STATUS = SC_CMD + " query ";
 	
	public static String start(String serviceName) throws Exception {
		if (!BrowserControl.isWindowsPlatform()) {
			throw new Exception("[ServiceUtil.start]: This command requires Windows OS.");					
		}

		try {
			return getStatus(RegistryUtil.execCommand(SC_START + quoteServiceName(serviceName)));
 		} catch (Exception ex) {
 			Exception e = new Exception("An exception occurred in [ServiceUtil.start] method. " + ex.getLocalizedMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
	}

	public static String stop(String serviceName) throws Exception {
		if (!BrowserControl.isWindowsPlatform()) {
			throw new Exception("[ServiceUtil.stop]: This command requires Windows OS.");					
		}

		try {
			return getStatus(RegistryUtil.execCommand(SC_STOP + quoteServiceName(serviceName)));
 		} catch (Exception ex) {
 			Exception e = new Exception("An exception occurred in [ServiceUtil.stop] method. " + ex.getLocalizedMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
	}

	public static String pause(String serviceName) throws Exception {
		if (!BrowserControl.isWindowsPlatform()) {
			throw new Exception("[ServiceUtil.pause]: This command requires Windows OS.");					
		}

		try {
			return getStatus(RegistryUtil.execCommand(SC_PAUSE + quoteServiceName(serviceName)));
 		} catch (Exception ex) {
 			Exception e = new Exception("An exception occurred in [ServiceUtil.pause] method. " + ex.getLocalizedMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
	}

	public static String resume(String serviceName) throws Exception {
		if (!BrowserControl.isWindowsPlatform()) {
			throw new Exception("[ServiceUtil.cont]: This command requires Windows OS.");					
		}

		try {
			// Resume maps to the sc "continue" subcommand.
			return getStatus(RegistryUtil.execCommand(SC_CONT + quoteServiceName(serviceName)));
 		} catch (Exception ex) {
 			Exception e = new Exception("An exception occurred in [ServiceUtil.resume] method. " + ex.getLocalizedMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
	}

	public static String status(String serviceName) throws Exception {
		if (!BrowserControl.isWindowsPlatform()) {
			throw new Exception("[ServiceUtil.status]: This command requires Windows OS.");					
		}

		try {
			return getStatus(RegistryUtil.execCommand(SC_STATUS + quoteServiceName(serviceName)));
 		} catch (Exception ex) {
 			Exception e = new Exception("An exception occurred in [ServiceUtil.status] method. " + ex.getLocalizedMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
	}
	
	/**
	 * The name is wrapped in double quotes on the command line, so a name containing a quote is
	 * rejected. null becomes the quoted text "null".
	 */
	private static String quoteServiceName(String serviceName) {
		if (serviceName != null && serviceName.indexOf('"') >= 0) {
			throw new IllegalArgumentException("Invalid service name: " + serviceName);
		}
		return "\"" + serviceName + "\"";
	}

	private static String getStatus(String status) {
 		if (status == null) return "";
 		// Output containing "FAILED" after its first char is reported as "ERROR" without further
 		// parsing.
 		if (status.indexOf("FAILED") > 0) return "ERROR";
 		String s = status.toUpperCase();
 		int i = s.indexOf("STATE");
 		// Cuts the uppercased output from "STATE" up to the end of that line.
 		String st = s.substring(i, s.indexOf("\n", i));
		// Collapse repeated spaces so the state name is the fourth token
		while (st.indexOf("  ") > 1) { st = st.replace("  ", " "); }
 
 		// After collapsing, a line such as "STATE              : 4  RUNNING" becomes "STATE : 4
 		// RUNNING", whose token at index 3 is "RUNNING".
 		return st.split(" ")[3];
	}
}
