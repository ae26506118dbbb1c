/*
 * Watch table for the debugger. Its MyTableModel, built from the GUI, holds watch names in column
 * 0 and values in column 1. A popup trigger opens a menu whose commands act on the selected row:
 * add or remove watches, copy a name or value, or modify a variable through ScriptDebugger. After
 * a modification, the variables tree and its model are rebuilt. Failures in the modify path are
 * shown in error dialogs, while any other exception in the command handler is swallowed.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.dialogs.ModifyValue;
import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;
import com.allelia.jscheduler.ui.misc.MessageDialogWrapper;

import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class Evaluator extends JTable implements ActionListener, PopupMenuListener,
		MouseListener {
	static final long serialVersionUID = 8133672432982594256L;

	/**
	 * Field initializers run after the super constructor, so getModel() already returns the
	 * MyTableModel passed to super.
	 */
	MyTableModel tableModel = (MyTableModel) getModel();

	VBScriptDebuggerGUI debugGUI;

	DebuggerPopupMenu popup;

	Evaluator(VBScriptDebuggerGUI gui) {
		super(new MyTableModel(gui));
		((DefaultCellEditor) getDefaultEditor(String.class))
				.setClickCountToStart(1);
		debugGUI = gui;
		popup = new DebuggerPopupMenu(this, DebuggerPopupMenu.WATCHES);
		popup.addPopupMenuListener(this);
		addMouseListener(this);
	}

	public void mousePressed(MouseEvent e) {
		checkPopup(e);
	}

	public void mouseClicked(MouseEvent e) {
		checkPopup(e);
		requestFocus();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		checkPopup(e);
	}

	/**
	 * A row counts only if the click hits one with a non-empty watch name. That row is then
	 * selected, so menu commands that read getSelectedRow act on it.
	 */
	private void checkPopup(MouseEvent e) {
		if (e.isPopupTrigger() && isEnabled()) {
			int row = rowAtPoint(e.getPoint());
			boolean validRow = (row >= 0);
			if (validRow) {
				String watch = (String) tableModel.getValueAt(row, 0);
				if (watch.equals("")) {
					validRow = false;
				} else {
					setRowSelectionInterval(row, row);
				}
			}
			popup.show(this, e.getX(), e.getY(), false, validRow);
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		popup.setVisible(false);
		String menuItem = e.getActionCommand();
		// The row-based commands rely on checkPopup having selected a row before the menu was
		// shown.
		int row = getSelectedRow();
		try {
			if (menuItem.equals("Remove Watch")) {
				tableModel.removeRow(row);
			} else if (menuItem.equals("Remove All Watches")) {
				tableModel.removeAllRows();
			} else if (menuItem.equals("Add New Watch")) {
				tableModel.addRow();
				// The new blank row is opened for editing and focus is moved into its editor, so
				// the name can be typed at once.
				editCellAt(tableModel.getRowCount() - 1, 0);
				requestFocus();
				getEditorComponent().requestFocus();
			} else if (menuItem.equals("Copy Name to Evaluate Window")) {
				String watch = (String) tableModel.getValueAt(row, 0);
				debugGUI.context.cmdLine.write(watch);
			} else if (menuItem.equals("Copy Name to Clipboard")) {
				String watch = (String) tableModel.getValueAt(row, 0);
				StringSelection toClip = new StringSelection(watch);
				getToolkit().getSystemClipboard().setContents(toClip, toClip);
			} else if (menuItem.equals("Copy Value to Clipboard")) {
				String watch = (String) tableModel.getValueAt(row, 1);
				StringSelection toClip = new StringSelection(watch);
				getToolkit().getSystemClipboard().setContents(toClip, toClip);
			} else if (menuItem.equals("Modify Value")) {
				String watch = (String) tableModel.getValueAt(row, 0);
				String value = "";
				if (watch == null)
					return;
				if (watch.equals(""))
					return;
				// Reading the current value first checks that the variable exists; an unknown name
				// gets its own message and ends the command.
				try {
					value = ScriptDebugger.getVariable(watch);
				} catch (NoSuchVariableException nsv) {
					MessageDialogWrapper.showMessageDialog(
							debugGUI,
							Resources.get("Debugger.invalidVariable", watch),
							Resources.get("Debugger.debuggerErrorTitle"),
							JOptionPane.ERROR_MESSAGE);
					return;
				} catch (Exception ex) {
					MessageDialogWrapper.showMessageDialog(
							debugGUI,
							Resources.get("Debugger.cannotChange") + " \n\n"
									+ ex.getMessage(),
							Resources.get("Debugger.debuggerErrorTitle"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (value == null)
					value = "";

				ModifyValue current = new ModifyValue(this.debugGUI.ctrl,
						this.debugGUI, watch, value);
				current.show();
				// A null entered value means nothing is written back.
				String newvalue = current.getEnteredValue();
				current.dispose();
				if (newvalue != null) {
					try {
						ScriptDebugger.setVariable(watch, newvalue);
					} catch (Exception ex) {
						MessageDialogWrapper.showMessageDialog(debugGUI,
								Resources.get("Debugger.cannotChange") + " \n\n"
										+ ex.getMessage(),
								Resources.get("Debugger.debuggerErrorTitle"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				// The cell is updated only after setVariable succeeded. The tree and variables
				// model are rebuilt even when no new value was entered.
				if (newvalue != null)
					getModel().setValueAt(newvalue, row, 1);
				debugGUI.context.thisTable.resetTree(new VariableModel(
						debugGUI.debugger));
				debugGUI.context.tableModel.updateModel();
			}
		} catch (Exception ex) {
		}
	}
}
