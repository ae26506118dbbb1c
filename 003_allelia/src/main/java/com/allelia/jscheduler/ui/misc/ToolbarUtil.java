/*
 * Makes toolbar buttons in three ways: from a controller action looked up by name, from a given
 * Action, or from a listener plus an icon file. Every path ends in setup, which applies the
 * tooltip and label from Resources and makes the button non-focusable. The update methods run
 * setup alone, to apply new keys to an existing button.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Builds toolbar buttons from registered actions and resource keys. A null action gives a plain
 * button. A button with an icon hides its text and keeps the label as its accessible name.
 */
final public class ToolbarUtil {

	static public JButton createToolBarButton(UIController ctrl, String actionCommand,
			String toolTipKey, String labelKey) {
		return createToolBarButton(ctrl.getActionByName(actionCommand), toolTipKey, labelKey);
	}

	static public JToggleButton createToggleButton(UIController ctrl, String actionCommand,
			String toolTipKey, String labelKey) {
		JToggleButton button = new JToggleButton();
		Action action = ctrl.getActionByName(actionCommand);
		// An unknown action name leaves the button with no action, but setup still labels it.
		if (action != null) {
			button.setAction(action);
		}
		setup(button, toolTipKey, labelKey);
		return button;
	}

	static public JButton createToolBarButton(Action action, String toolTipKey, String labelKey) {
		JButton button = new JButton();
		if (action != null) {
			button.setAction(action);
		}
		setup(button, toolTipKey, labelKey);
		return button;
	}

	static public JButton createToolBarButton(ActionListener listener, String actionCommand,
			String toolTipKey, String imageFile, String labelKey, boolean enabled) {
		// The icon path is the file name appended to Resources.IMAGE_PATH.
		JButton button = new JButton(Resources.createIcon(Resources.IMAGE_PATH + imageFile));
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		button.setEnabled(enabled);
		setup(button, toolTipKey, labelKey);
		return button;
	}

	static public void updateToolBarButton(JButton button, String toolTipKey, String labelKey) {
		setup(button, toolTipKey, labelKey);
	}

	static public void updateToggleButton(JToggleButton button, String toolTipKey, String labelKey) {
		setup(button, toolTipKey, labelKey);
	}

	static private void setup(AbstractButton button, String toolTipKey, String labelKey) {
		button.setToolTipText(Resources.get(toolTipKey));
		String label = Resources.get(labelKey);
		// This check runs after any action has been set, so an action that supplies an icon makes
		// the button icon-only; setHideActionText keeps the action's name from coming back as
		// text.
		if (button.getIcon() != null) {
			button.setHideActionText(true);
			button.setText(null);
			button.getAccessibleContext().setAccessibleName(label);
		} else if (label != null) {
			button.setText(label);
		}
		// A non-focusable button leaves keyboard focus where it was when clicked.
		button.setFocusable(false);
	}

	private ToolbarUtil() {
	}
}
