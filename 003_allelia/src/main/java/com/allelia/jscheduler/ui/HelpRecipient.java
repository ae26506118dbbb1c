package com.allelia.jscheduler.ui;

/** Any class in this application that is capable of receiving help will implement this
 * interface to give their objects help. 
 * 
 */
public interface HelpRecipient {
	void attachHelp(String key);			// The key should be recognized in helpmap.xml
}
