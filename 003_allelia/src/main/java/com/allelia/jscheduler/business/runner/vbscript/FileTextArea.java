package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

/**
 * FileTextArea.
 * A multi-line area for display a file.
 */

public class FileTextArea extends JTextArea implements ActionListener, PopupMenuListener, KeyListener, MouseListener, FocusListener {
	/**
	 * FileTextArea constructor
	 */
	protected FileTextArea(FileWindow fileWindow) {
		// The popup calls back into this object through actionPerformed, and its listener methods
		// below are empty hooks.
		this.w = fileWindow;		
		popup = new DebuggerPopupMenu(this, DebuggerPopupMenu.FILE);
		popup.addPopupMenuListener(this);
		
		addMouseListener(this);
		addKeyListener(this);
		addFocusListener(this);
		setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Read-only view: the key handlers below also consume typing, Backspace, Enter and Delete,
		// so the text cannot change from the keyboard.
		setEditable(false);
		setBackground(Color.white);
		Caret caret = getCaret();
		if (caret != null) {
			caret.setVisible(true);
			caret.setSelectionVisible(true);
		}
	}

	/**
	 * Set caret position, scrolling the line into view if needed.
	 */
	public void select(int pos) {
		// Negative positions are ignored, so neither the caret nor the scroll position changes.
		if (pos >= 0) {
			try {
				int line = getLineOfOffset(pos);
				Rectangle r = modelToView(pos);
				if (r == null) {
					select(pos, pos);
				} else {
					// Try to show the next line
					try {
						// Aim at the start of the following line so that it also comes into view.
						// On the last line this lookup throws, and r stays on the line of pos.
						Rectangle r1 = modelToView(getLineStartOffset(line + 1));
						if (r1 != null) {
							r = r1;
						}
					} catch (Exception e) {
					}
					// The parent must be a JViewport; anything else fails here with a
					// ClassCastException.
					Rectangle viewR = ((JViewport) getParent()).getViewRect();
					// Only the bottom edge of the view is compared, so a line above the visible
					// area counts as visible and is not scrolled to.
					if (viewR.y + viewR.height > r.y) { // Visible?
						select(pos, pos);
					} else {
						// Center the line in the viewport
						r.y += (viewR.height - r.height) / 2;
						scrollRectToVisible(r);
						select(pos, pos);
					}
				}
			} catch (BadLocationException e) {
				// For an offset outside the text, the caret is still placed but nothing is
				// scrolled.
				select(pos, pos);
			}
		}
	}
	
	/**
	 * Invoked when a mouse button has been pressed on this component.
	 */
	public void mousePressed(MouseEvent event) {
		// Press, release and click all check for the popup trigger, because platforms differ on
		// which mouse event carries it.
		checkPopup(event);
	}
	
	/**
	 * Invoked when the mouse button has been clicked (pressed and released)
	 * on this component.
	 */
	public void mouseClicked(MouseEvent event) {
		checkPopup(event);
		// Focus has to be requested here, since isFocusTraversable keeps the area out of Tab
		// navigation.
		requestFocus();
		getCaret().setVisible(true);
	}
	
	/**
	 * Invoked when the mouse enters this component.
	 */
	public void mouseEntered(MouseEvent event) {
	}
	
	/**
	 * Invoked when the mouse exits this component.
	 */
	public void mouseExited(MouseEvent event) {
	}
	
	/**
	 * Invoked when a mouse button has been released on this component.
	 */
	public void mouseReleased(MouseEvent event) {
		checkPopup(event);
	}
	
	/**
	 * Check and show popup menu.
	 */
	private void checkPopup(MouseEvent event) {
		if (event.isPopupTrigger()) {
			String selection = getSelectedText();
			if (selection == null) {
				selection = "";
			}
			// The last argument is true only when some text is selected.
			popup.show(this, event.getX(), event.getY(), false, selection.length() > 0);
		}
	}
	
	/**
	 * This method is called before the popup menu becomes visible.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
	}
	
	/**
	 * This method is called before the popup menu becomes invisible.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
	}
	
	/**
	 * This method is called when the popup menu is canceled.
	 */
	public void popupMenuCanceled(PopupMenuEvent event) {
	}
	
	/**
	 * Perform a command.
	 */
	public void actionPerformed(ActionEvent event) {
		// Commands act on the point where the popup was opened, not on the caret, so breakpoints
		// land on the clicked line.
		int offset = viewToModel(new Point(popup.x, popup.y));
		
		popup.setVisible(false);
		
		String command = event.getActionCommand();
		int line = -1;
		try {
			// If the offset has no line, line stays -1 and is passed on as -1 to the breakpoint
			// calls.
			line = getLineOfOffset(offset);
		} catch (Exception e) {
		}
		if (command.equals("Set Breakpoint")) {
			setBreakPoint(line);
		} else if (command.equals("Clear Breakpoint")) {
			clearBreakPoint(line);
		} else if (command.equals("Go")) {
			go();
		} else if (command.equals("Copy")) {
			copy();
		} else if (command.equals("Select All")) {
			selectAll();
		}
	}
	
	/*
	 * What the popup and the focus do to the parent window; the JavaScript debugger's file view
	 * does them to its own window.
	 */
	protected void setBreakPoint(int line) {
		w.setBreakPoint(line);
	}

	protected void clearBreakPoint(int line) {
		w.clearBreakPoint(line);
	}

	protected void go() {
		// Go reloads the script before running it.
		w.load();
		w.run();
	}

	protected void editItemsEnabled(boolean enabled) {
		w.debugGUI.menubar.editItemsEnabled(enabled);
	}

	/**
	 * Handle KeyEvent.
	 */
	public void keyPressed(KeyEvent event) {
		// Only editing keys are swallowed; arrow and other navigation keys still move the caret.
		switch (event.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_DELETE:
			event.consume();
			break;
		}
	}
	
	/**
	 * Handle KeyEvent.
	 */
	public void keyTyped(KeyEvent event) {
		event.consume();
	}

	/**
	 * Handle KeyEvent.
	 */
	public void keyReleased(KeyEvent event) {
		event.consume();
	}

   /**
	* Invoked when a component gains the keyboard focus.
	*/
	public void focusGained(FocusEvent event) {
		// Temporary focus changes, such as opening the popup, leave the menu state alone. Edit
		// items stay disabled while this area has permanent focus and are re-enabled when it loses
		// it.
		if (!event.isTemporary()) {
			editItemsEnabled(false);
		}
		repaint();
	}
	
	/**
	 * Invoked when a component loses the keyboard focus.
	 */
	public void focusLost(FocusEvent event) {
		if (!event.isTemporary()) {
			editItemsEnabled(true);
		}
		repaint();
	}
	
	/**
	 * Keeps the area out of Tab traversal, so focus arrives only through mouse clicks.
	 */
	public boolean isFocusTraversable() {
		return false;
	}

	DebuggerPopupMenu popup;
	FileWindow w;		// Parent window
	static final long serialVersionUID = -25032065448563720L;
}
