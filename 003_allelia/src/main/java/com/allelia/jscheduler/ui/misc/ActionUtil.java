/*
 * Fills Swing actions with their standard properties. Labels and mnemonics are looked up through
 * Resources by key, while accelerator, command and icon are stored as given. setupAction does the
 * full setup and returns the same action for chaining. updateAction re-applies only the label and
 * mnemonic.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

final public class ActionUtil {
	private static Logger log = Logger.getLogger(ActionUtil.class);

	static public AbstractAction setupAction(AbstractAction action,
			KeyStroke accelerator, String actionCommand, String label,
			String mnemonic, boolean enabled, ImageIcon smallIcon) {
		if (accelerator != null) {
			action.putValue(Action.ACCELERATOR_KEY, accelerator);
		}
		// The command is stored even when null. Other null arguments are skipped, so any value the
		// action already holds for them stays.
		action.putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		if (label != null) {
			action.putValue(Action.NAME, Resources.get(label));
		}
		if (mnemonic != null) {
			action.putValue(Action.MNEMONIC_KEY, new Integer(Resources
					.getMnemonic(mnemonic)));
		}
		if (smallIcon != null) {
			action.putValue(Action.SMALL_ICON, smallIcon);
		}
		action.setEnabled(enabled);
		return action;
	}

	static public void updateAction(AbstractAction action, String label,
			String mnemonic) {
		if (label != null) {
			action.putValue(Action.NAME, Resources.get(label));
		}
		if (mnemonic != null) {
			action.putValue(Action.MNEMONIC_KEY, new Integer(Resources
					.getMnemonic(mnemonic)));
		}
	}

	/**
	 * The constructor is private because the class holds only static helpers.
	 */
	private ActionUtil() {

	}
}
