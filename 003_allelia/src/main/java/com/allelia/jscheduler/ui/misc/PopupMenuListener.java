package com.allelia.jscheduler.ui.misc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a popup menu on the platform's popup trigger (press or release).
 */
public class PopupMenuListener extends MouseAdapter {
	private JPopupMenu popup;

	public PopupMenuListener(JPopupMenu popup) {
		this.popup = popup;
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void showPopup(MouseEvent e) {
		popup.show(e.getComponent(), e.getX(), e.getY());
	}
}
