/*
 * Builds the debugger window's menu bar from parallel arrays of labels, mnemonics, accelerator
 * keys and icon names, and keeps groups of items whose enabled state changes together. The
 * debugger GUI calls updateEnabled when execution stops or resumes, and editItemsEnabled for the
 * text-editing items. Clicks on the three break checkboxes write straight into the debugger's
 * flags, and every other item is passed on to the GUI's own actionPerformed.
 */
package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.MenuUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Debugger menubar.
 */
class Menubar extends JMenuBar implements ActionListener {

	/**
	 * Debug items other than Break, enabled only while execution is interrupted.
	 */
	private Vector interruptOnlyItems;
	/**
	 * Holds only the Break item, which is enabled only while the script runs.
	 */
	private Vector runOnlyItems;
	/**
	 * Cut and Paste, switched together by editItemsEnabled; Copy is not in this group and stays
	 * enabled.
	 */
	private Vector editTextItems;
	JavaScriptDebuggerGUI debugGUI;

	static final long serialVersionUID = 3217170497245911461L;

	JMenu windowMenu;
	JCheckBoxMenuItem breakOnExceptions;
	JCheckBoxMenuItem breakOnEnter;
	JCheckBoxMenuItem breakOnReturn;

	/**
	 * Index 2 is the Debug menu because the constructor adds File, Edit and Debug in that order
	 * before the help menu, so reordering those adds breaks this lookup.
	 */
	JMenu getDebugMenu() {
		return getMenu(2);
	}

	Menubar(UIController ctrl, JavaScriptDebuggerGUI debugGUI) {

		interruptOnlyItems = new Vector();
		runOnlyItems = new Vector();
		editTextItems = new Vector();

		this.debugGUI = debugGUI;

		// Each menu is described by parallel arrays read with the same index i, so an entry added
		// to one array needs matching entries in that menu's other arrays.
		String FILE_MENU_ITEMS[] = { "Close" };
		char FILE_MENU_ITEMS_MNEMONICS[] = { 'c' };
		int FILE_MENU_ITEMS_KEYS[] = { KeyEvent.VK_F4 };
		String FILE_MENU_ITEMS_IMAGES[] = { "close.gif" };

		// An empty label makes the loop add a separator instead of an item, which is why the
		// second entry has placeholder mnemonic, key and image values.
		String EDIT_MENU_ITEMS[] = { "Open Script in Editor", "", "Cut", "Copy",
				"Paste", "Go to Function..." };
		char EDIT_MENU_ITEMS_MNEMONICS[] = { 'E', 0, 't', 'C', 'P', 'F' };
		int EDIT_MENU_ITEMS_KEYS[] = { KeyEvent.VK_E, KeyEvent.VK_SEPARATOR,
				KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V, KeyEvent.VK_G };
		String EDIT_MENU_ITEMS_IMAGES[] = { "edit.gif", null, null, null, null,
				null };

		String DEBUG_MENU_ITEMS[] = { "Break", "Go", "Step Into", "Step Over",
				"Step Out" };
		char DEBUG_MENU_ITEMS_MNEMONICS[] = { 'B', 'G', 'I', 'O', 'T' };
		int DEBUG_MENU_ITEMS_KEYS[] = { KeyEvent.VK_PAUSE, KeyEvent.VK_F5,
				KeyEvent.VK_F11, KeyEvent.VK_F7, KeyEvent.VK_F8, 0, 0 };
		String DEBUG_MENU_ITEMS_IMAGES[] = { "debug_break.gif",
				"debug_go.gif", "debug_stepinto.gif", "debug_stepover.gif",
				"debug_stepout.gif" };

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic('E');

		JMenu debugMenu = new JMenu("Debug");
		debugMenu.setMnemonic('D');

		JMenuItem item;

		for (int i = 0; i < FILE_MENU_ITEMS.length; i++) {
			if (FILE_MENU_ITEMS[i].length() == 0) {
				fileMenu.addSeparator();
			} else {
				item = new JMenuItem(FILE_MENU_ITEMS[i],
						FILE_MENU_ITEMS_MNEMONICS[i]);
				// The label doubles as the action command, so the GUI's handler identifies these
				// items by their text.
				item.setActionCommand(FILE_MENU_ITEMS[i]);
				item.addActionListener(this);
				if (FILE_MENU_ITEMS_IMAGES[i] != null) {
					item.setIcon(com.allelia.jscheduler.common.util.Resources
							.createIcon("com/allelia/jscheduler/ui/res/"
									+ FILE_MENU_ITEMS_IMAGES[i]));
				}
				// File accelerators use Alt, so Close is bound to Alt+F4.
				if (FILE_MENU_ITEMS_KEYS[i] != 0)
					item.setAccelerator(KeyStroke.getKeyStroke(
							FILE_MENU_ITEMS_KEYS[i], KeyEvent.ALT_MASK));
				fileMenu.add(item);
			}
		}

		for (int i = 0; i < EDIT_MENU_ITEMS.length; i++) {
			if (EDIT_MENU_ITEMS[i].length() == 0) {
				editMenu.addSeparator();
			} else {
				item = new JMenuItem(EDIT_MENU_ITEMS[i],
						EDIT_MENU_ITEMS_MNEMONICS[i]);
				item.setActionCommand(EDIT_MENU_ITEMS[i]);
				item.addActionListener(this);
				if (EDIT_MENU_ITEMS_IMAGES[i] != null) {
					item.setIcon(com.allelia.jscheduler.common.util.Resources
							.createIcon("com/allelia/jscheduler/ui/res/"
									+ EDIT_MENU_ITEMS_IMAGES[i]));
				}
				// Edit accelerators use Ctrl; for example, Ctrl+E opens the script in the editor.
				item.setAccelerator(KeyStroke.getKeyStroke(
						EDIT_MENU_ITEMS_KEYS[i], KeyEvent.CTRL_MASK));
				editMenu.add(item);
				if (EDIT_MENU_ITEMS[i].equals("Cut")
						|| EDIT_MENU_ITEMS[i].equals("Paste")) {
					item.setEnabled(false);
					editTextItems.add(item);
				}
			}
		}

		// Debug items get no explicit action command, so Swing reports the item text, such as
		// "Step Into", to the listener.
		for (int i = 0; i < DEBUG_MENU_ITEMS.length; i++) {
			item = new JMenuItem(DEBUG_MENU_ITEMS[i],
					DEBUG_MENU_ITEMS_MNEMONICS[i]);
			item.addActionListener(this);
			if (DEBUG_MENU_ITEMS_IMAGES[i] != null) {
				item.setIcon(com.allelia.jscheduler.common.util.Resources
						.createIcon("com/allelia/jscheduler/ui/res/"
								+ DEBUG_MENU_ITEMS_IMAGES[i]));
			}
			// Debug accelerators carry no modifier, so F5 alone triggers Go and Pause alone
			// triggers Break.
			if (DEBUG_MENU_ITEMS_KEYS[i] != 0)
				item.setAccelerator(KeyStroke.getKeyStroke(
						DEBUG_MENU_ITEMS_KEYS[i], 0));
			// Index 0 is Break, which applies only while the script runs; Go and the step items
			// need a paused script.
			if (i != 0)
				interruptOnlyItems.add(item);
			else
				runOnlyItems.add(item);
			debugMenu.add(item);
		}

		debugMenu.addSeparator();

		breakOnExceptions = new JCheckBoxMenuItem("Break on Exceptions");
		breakOnExceptions.setMnemonic('X');
		breakOnExceptions.addActionListener(this);
		breakOnExceptions.setSelected(false);
		debugMenu.add(breakOnExceptions);

		breakOnEnter = new JCheckBoxMenuItem("Break on Function Enter");
		breakOnEnter.setMnemonic('E');
		breakOnEnter.addActionListener(this);
		breakOnEnter.setSelected(false);
		debugMenu.add(breakOnEnter);

		breakOnReturn = new JCheckBoxMenuItem("Break on Function Return");
		breakOnReturn.setMnemonic('R');
		breakOnReturn.addActionListener(this);
		breakOnReturn.setSelected(false);
		debugMenu.add(breakOnReturn);

		add(fileMenu);
		add(editMenu);
		add(debugMenu);

		MenuUtil.addHelpMenu(ctrl, this, debugGUI);
		// Starts in the running state, with Break enabled and Go and the step items disabled.
		updateEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The checkbox state is copied into the debugger at once, without going through the GUI.
		if (source == breakOnExceptions) {
			debugGUI.debugger.breakOnExceptions = breakOnExceptions
					.isSelected();
		} else if (source == breakOnEnter) {
			debugGUI.debugger.breakOnEnter = breakOnEnter.isSelected();
		} else if (source == breakOnReturn) {
			debugGUI.debugger.breakOnReturn = breakOnReturn.isSelected();
		} else {
			debugGUI.actionPerformed(e);
		}
	}

	/**
	 * Enables/disables menu items according to running state
	 */
	void updateEnabled(boolean interruptedState) {
		// Passing true enables the interrupt-only items and disables Break, and false does the
		// reverse, so only one group is enabled at a time.
		for (int i = 0; i != interruptOnlyItems.size(); i++) {
			JMenuItem item = (JMenuItem) interruptOnlyItems.elementAt(i);
			item.setEnabled(interruptedState);
		}
		for (int i = 0; i != runOnlyItems.size(); i++) {
			JMenuItem item = (JMenuItem) runOnlyItems.elementAt(i);
			item.setEnabled(!interruptedState);
		}
	}

	void editItemsEnabled(boolean enabled) {
		for (int i = 0; i != editTextItems.size(); i++) {
			JMenuItem item = (JMenuItem) editTextItems.elementAt(i);
			item.setEnabled(enabled);
		}
	}

}
