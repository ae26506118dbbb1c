/*
 * Base class for Swing actions whose work may throw SchedException or JRException: actionPerformed
 * calls the subclass's actionPerformedImpl and logs either exception instead of letting it escape,
 * since ActionListener.actionPerformed cannot declare checked exceptions.
 */
package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.common.SchedException;

import net.sf.jasperreports.engine.JRException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public abstract class SchedAction extends AbstractAction {

	public SchedAction() {
		super();
	}
	private static Logger log = Logger.getLogger(SchedAction.class);

	public void actionPerformed(ActionEvent actionevent) {
		try {
			actionPerformedImpl(actionevent);
		} catch (SchedException e) {
			log.error("actionPerformed ",e);
		} catch (JRException e) {
			log.error("actionPerformed ",e);
		}
	}

	// Subclasses must implement this method
	public abstract void actionPerformedImpl(ActionEvent actionevent) throws SchedException, JRException;
}
