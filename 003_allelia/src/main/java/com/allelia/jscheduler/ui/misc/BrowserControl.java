package com.allelia.jscheduler.ui.misc;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Displays a web page or file in the default browser of the user's operating
 * system.
 */
public class BrowserControl {
	private static Logger log = Logger.getLogger(BrowserControl.class);
	final private static String WIN_ID = "windows";
	final private static String MAC_ID = "mac os x";
	final private static String SUN_ID = "sunos";

	final private static String WIN_PATH = "rundll32";
	final private static String[] UNIX_PATH = { "firefox", "netscape",
			"mozilla -a firefox", "mozilla", "konqueror", "galeon", "opera",
			"firebird" };
	final private static String MAC_PATH = "open";
	final private static String SUN_PATH = "/usr/dt/bin/sdtwebclient";
	final private static String WIN_FLAG = "url.dll,FileProtocolHandler";
	final private static String UNIX_FLAG = "-remote openURL";

	/**
	 * Display a file in the system browser. If you want to display a file, you
	 * must include the absolute path name.
	 * 
	 * @param url
	 *            the url or file path; anything not starting with "http:",
	 *            "https:" or "file:" is treated as a file path.
	 */
	public static void displayURL(String url) {

		if (url.startsWith("file:") && !isWindowsPlatform() && !url.startsWith("file://"))
			url = url.replaceAll("file:/", "file:///");

		if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))) {
			url = "file://" + url;
		}

		String cmd = null;
		try {
			if (isWindowsPlatform()) {
				// exec(String) splits the command on whitespace, so a URL with spaces reaches the
				// handler as several arguments.
				cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
				Runtime.getRuntime().exec(cmd);

			} else if (isMacPlatform()) {
				cmd = MAC_PATH + " " + url;
				Runtime.getRuntime().exec(cmd);

			} else if (isSunPlatform()) {
				cmd = SUN_PATH + " " + url;
				Runtime.getRuntime().exec(cmd);

			} else {
				boolean found = false; // found browser flag
				int tryCnt = 0;
				// Tries each browser in order, first with the plain URL and then in the -remote
				// openURL form. exec counts as success once the process starts, whether or not the
				// page is shown.
				while (!found && tryCnt < UNIX_PATH.length) {
					// First, try to use the UNIX_PATH method.
					cmd = UNIX_PATH[tryCnt] + " " + url;
					try {
						Runtime.getRuntime().exec(cmd);
						found = true;
						// found is now true, so continue ends the loop without advancing tryCnt.
						continue;
					} catch (Exception e) {
					}

					cmd = UNIX_PATH[tryCnt] + " " + UNIX_FLAG + "(" + url
							+ ")";
					try {
						Runtime.getRuntime().exec(cmd);
						found = true;
						continue;
					} catch (Exception e) {
					}
					tryCnt++;
				}
				// Only the first candidate command is logged, not every one tried.
				if (!found) {
					log.error("Could not start the web browser. First cmd='"
							+ UNIX_PATH[0] + " " + url + "'");
				}

			}
		} catch (IOException e) {
			log.error("Could not start the web browser. cmd='" + cmd + "'");
			log.error("Exception: " + e);
		}
	}

	public static boolean isWindowsPlatform() {
		// Matched by lowercase prefix, e.g. "Mac OS X" becomes "mac os x".
		String os = System.getProperty("os.name").toLowerCase();
		return (os != null && os.startsWith(WIN_ID));
	}

	public static boolean isMacPlatform() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os != null && os.startsWith(MAC_ID));
	}

	public static boolean isSunPlatform() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os != null && os.startsWith(SUN_ID));
	}

	/**
	 * Every non-Windows system, Mac and Solaris included, counts as POSIX here.
	 */
	public static boolean isPosix() {
		return !isWindowsPlatform();
	}
}
