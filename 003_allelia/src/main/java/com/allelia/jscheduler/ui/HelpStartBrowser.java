/*
 * Help secondary viewer that treats its content string as a local file path and opens it in the
 * external browser as a file URL.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.ui.misc.BrowserControl;
import com.sun.java.help.impl.JHSecondaryViewer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/** This secondary viewer opens its content in the external browser
 * when activated.
 *
 */
public class HelpStartBrowser extends JHSecondaryViewer {
	private Logger log = Logger.getLogger(HelpStartBrowser.class);
	public void actionPerformed(ActionEvent e) {
        String url = getContent();
		try {
			// A failed URL conversion or browser launch is only logged, and the info line below
			// runs either way.
			BrowserControl.displayURL((new File(url)).toURL().toString());
		} catch (IOException e1) {
			log.error("Error opening browser", e1);
		}
        log.info("browser calling URL: " + url);
	}
}
