package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.common.SchedException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 *
 * <p>Title: JScheduler</p>
 *
 *
 * <p>Description: Property change listener that logs any SchedException thrown
 * by its implementation
 * </p>
 *
 */

public abstract class SchedPropertyChangeAction implements PropertyChangeListener{
	private static Logger log = Logger.getLogger(SchedPropertyChangeAction.class);

	/**
	 * A SchedException from propertyChangeImpl is logged and swallowed, so the event source never
	 * sees it. Unchecked exceptions still propagate to the firer.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			propertyChangeImpl(evt);
		} catch (SchedException e) {
			log.error("propertyChangeImpl ",e);
		}
	}
	// Subclasses must implement this method
	public abstract void propertyChangeImpl(PropertyChangeEvent propertychangeevent) throws SchedException;
}
