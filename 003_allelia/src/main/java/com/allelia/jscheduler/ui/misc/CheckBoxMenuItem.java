/*
 * A check-box menu item whose check state follows its action's "disabled" and "protected"
 * properties. The action listener copies each new value into the selection and keeps "protected"
 * as a client property. The item listener then undoes any toggle that disagrees with that stored
 * flag, so the item stays locked to it.
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class CheckBoxMenuItem extends JCheckBoxMenuItem {
	private static final String PROTECTED = "protected";
	private static final String DISABLED = "disabled";

	public CheckBoxMenuItem(Action a) {
		super(a);
		this.addItemListener(new CheckValidator());
	}

	@Override
	protected PropertyChangeListener createActionPropertyChangeListener(
			Action action) {
		final PropertyChangeListener orig = super
				.createActionPropertyChangeListener(action);
		PropertyChangeListener pcl = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals(DISABLED)) {
					// The new value is cast to Boolean and unboxed, so it must be a non-null
					// Boolean.
					setSelected((Boolean) e.getNewValue());

				} else if (e.getPropertyName().equals(PROTECTED)) {
					Boolean tmp = (Boolean) e.getNewValue();
					putClientProperty(PROTECTED, tmp);
					setSelected(tmp);
				}
				// The default listener still runs afterwards, so the standard action keys keep
				// updating the item.
				orig.propertyChange(e);
			}
		};
		return pcl;
	}

	protected class CheckValidator implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			int transitionId = e.getStateChange();
			// This stays null until a "protected" change arrives, so items never marked protected
			// toggle freely.
			Boolean bTmp = (Boolean) getClientProperty(PROTECTED);
			if (bTmp != null) {
				boolean bProtected = bTmp.booleanValue();
				if (transitionId == ItemEvent.DESELECTED) {
					if (bProtected) {
						setSelected(bProtected);
					}
				} else if (transitionId == ItemEvent.SELECTED) {
					if (!bProtected) {
						setSelected(bProtected);
					}
				}
			}
		}

	}
}
