package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.ui.controller.UIController;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Panel owning one popup menu. Items appear in the order the add methods are called. Callers show
 * it through getPopup.
 */
public class PopupContainer extends JPanel 
{
	/**
	 * Kept for subclasses; this class never reads it.
	 */
	protected UIController ctrl;
	
	private JPopupMenu popup;

	public PopupContainer(UIController ctrl) 
	{
		this.ctrl = ctrl;
		popup = new JPopupMenu();
	}

	/** Add a popup menu item */
	public void addPopupMenuItem(JMenuItem item) 
	{
		popup.add(item);
	}

	/** Add a popup menu */
	public void addPopupMenuItem(JMenu menu) {
		popup.add(menu);
	}


	/** A convenience method to add a separator to the popup menu */
	public void addPopupMenuSeparator() 
	{
		popup.add(new JSeparator());
	}	


	// returns the popup menu
	public JPopupMenu getPopup() { return popup; }
}
