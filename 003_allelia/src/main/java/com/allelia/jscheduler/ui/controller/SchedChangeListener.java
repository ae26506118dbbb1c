package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.common.SchedException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 *
 * <p>Title: JScheduler</p>
 *
 *
 * <p>Description: Change listener that logs any SchedException thrown by its
 * implementation
 * </p>
 *
 */

public abstract class SchedChangeListener implements ChangeListener {
	private static Logger log = Logger.getLogger(SchedChangeListener.class);

	/**
	 * Only SchedException is caught and logged, so the event source never sees it. Runtime
	 * exceptions still reach the caller.
	 */
	public void stateChanged(ChangeEvent changeevent) {
		try {
			stateChangeImpl(changeevent);
		} catch (SchedException e) {
			log.error("propertyChangeImpl ",e);
		}
	}

	// Subclasses must implement this method
	public abstract void stateChangeImpl(ChangeEvent changeevent) throws SchedException;
}
