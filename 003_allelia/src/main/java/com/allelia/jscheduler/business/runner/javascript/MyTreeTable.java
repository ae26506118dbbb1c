/*
 * Shows the debugger's variables as a tree inside a table and offers a right-click menu on them.
 * resetTree swaps in a new model while keeping the tree and table selections linked.
 * isCellEditable passes ordinary clicks to the tree column so nodes can expand, and the mouse
 * handlers open the popup over the clicked row. Popup commands read the selected row's variable
 * node and act on the watch table, the command line, the clipboard or the debugger, and they
 * return quietly on any failure.
 */
package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.dialogs.ModifyValue;
import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;
import com.allelia.jscheduler.ui.misc.MessageDialogWrapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultTreeCellRenderer;

class MyTreeTable extends JTreeTable implements ActionListener,
		PopupMenuListener, MouseListener {

	JavaScriptDebuggerGUI debugGUI;
	DebuggerPopupMenu popup;

	static final long serialVersionUID = 3457265548184453049L;

	public MyTreeTable(VariableModel model, int contextId,
			JavaScriptDebuggerGUI debugGUI) {
		super(model);
		this.debugGUI = debugGUI;
		popup = new DebuggerPopupMenu(this, contextId);
		popup.addPopupMenuListener(this);
		addMouseListener(this);
	}

	/**
	 * Resets the tree with the latest scope information.
	 */
	public JTree resetTree(TreeTableModel treeTableModel) {
		// A fresh renderer tree is built for each model, and the adapter ties table rows to that
		// tree's visible rows.
		this.tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, this.tree));

		// One wrapper serves as the tree's selection model and supplies the table's, so selecting
		// a row in either view selects it in both.
		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		this.tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		// Falls back to 18 pixels when the tree reports no usable row height.
		if (this.tree.getRowHeight() < 1) {
			setRowHeight(18);
		}

		setDefaultRenderer(TreeTableModel.class, this.tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setShowGrid(true);
		setIntercellSpacing(new Dimension(1, 1));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);

		// squash the icons in the tree

		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree
				.getCellRenderer();
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);

		return this.tree;
	}

	/*
	 * This is a hack to prevent the mouse select from starting/stopping edit
	 * mode.
	 */
	public boolean isCellEditable(EventObject e) {

		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;

			// determine whether the event is empty no-modifier
			boolean isEmptyModifier = me.getModifiers() == 0;
			// determine whether the first mouse button is involved
			// (BUTTON1_MASK | BUTTON1_DOWN_MASK)
			boolean isButton1 = (me.getModifiers() & 0x410) != 0;
			// no shift/ctrl/meta/alt key and no other mouse button is held
			boolean isOtherModifierUnset = (me.getModifiers() & 0x1acf) == 0;
			// Only the plain clicks tested above are forwarded to the tree; other events skip
			// straight to the click-count check.
			if (isEmptyModifier || (isButton1 && isOtherModifierUnset)) {
				int row = rowAtPoint(me.getPoint());
				// Finds the tree column and hands it a copy of the event with x made relative to
				// that cell, so the tree handles the click as its own and can toggle a node.
				for (int column = getColumnCount() - 1; column >= 0; column--) {
					// Treat the tree column as a special one.
					if (TreeTableModel.class == getColumnClass(column)) {
						// create a new mouse event for the tree shifting its
						// x-point to zero
						MouseEvent newMe = new MouseEvent(tree, //
								me.getID(), //
								me.getWhen(), //
								me.getModifiers(), //
								me.getX() - getCellRect(row, column, true).x, //
								me.getY(), //
								me.getClickCount(), //
								me.isPopupTrigger());

						tree.dispatchEvent(newMe);
						break;
					}
				}
			}

			// only a triple click starts editing
			return me.getClickCount() >= 3;
		}

		// Non-mouse events allow editing only when the event is null.
		return (e == null);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);

		// setBackground is called before the actual variable is set
		try {
			if (b)
				this.setBackground(Color.WHITE);
			else
				this.setBackground(debugGUI.getBackground());
			// The parent container takes the same colour, so the area around the rows matches the
			// table.
			this.getParent().setBackground(this.getBackground());
		} catch (Exception e) {
		}
	}

	/**
	 * The popup check runs on press, release and click because platforms differ in which mouse
	 * event reports the popup trigger.
	 */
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
	
	private void checkPopup(MouseEvent e) {
		// A disabled table shows no popup.
		if (e.isPopupTrigger() && isEnabled()) {
			Point p = e.getPoint();
			int selectedRow = rowAtPoint(p);
			// A point below the last row gives -1, and the popup then opens with isVar false.
			boolean isVar = selectedRow >= 0;
			boolean isComplex = false;

			if (isVar) {
				setRowSelectionInterval(selectedRow, selectedRow);
				TreeTableModelAdapter treeTableModel = (TreeTableModelAdapter) this
						.getModel();				
				VariableModel.VariableNode sNode = (VariableModel.VariableNode) treeTableModel
						.nodeForRow(selectedRow);

				// If the row has no node, the check ends without showing a popup.
				if (sNode == null) {					
					return;
				}
				// isComplex is true exactly when the node has children.
				isComplex = sNode.children.length > 0;
			}

			popup.show(this, e.getX(), e.getY(), isComplex, isVar);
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
		String cmd = e.getActionCommand();

		try {
			TreeTableModelAdapter treeTableModel = null;
			VariableModel.VariableNode sNode;

			int row = getSelectedRow();

			// Commands need a selected row; checkPopup selects the row under the pointer before
			// showing the menu.
			if (row == -1)
				return;

			treeTableModel = (TreeTableModelAdapter) this.getModel();
			sNode = (VariableModel.VariableNode) treeTableModel
					.nodeForRow(row);

			if (cmd.equals("Add to Watch Window")) {

				Evaluator evaluator = debugGUI.context.evaluator;
				// The last row is the watch table's blank trailing row, so filling it makes the
				// table model append a new blank row after it.
				int pos = evaluator.tableModel.getRowCount() - 1;
				if (pos < 0) {
					evaluator.tableModel.addRow();
					pos = 0;
				}

				evaluator.tableModel.setValueAt(VariableModel.getFullName(sNode),
						pos, 0);
				// Setting column 1 stores nothing and only makes the watch table refresh.
				Object o = treeTableModel.getValueAt(row, 1);
				if (o != null)
					evaluator.tableModel.setValueAt(o, pos, 1);

			} else if (cmd.equals("Copy Name to Evaluate Window")) {
			    debugGUI.context.cmdLine.write(VariableModel.getFullName(sNode));
			} else if (cmd.equals("Copy Name to Clipboard")) {
				StringSelection ss = new StringSelection(VariableModel.getFullName(sNode));
				this.getToolkit().getSystemClipboard().setContents(ss, ss);
			} else if (cmd.equals("Copy Value to Clipboard")) {
				
				if (treeTableModel.getValueAt(row, 1) != null) {
					StringSelection ss = new StringSelection((treeTableModel
							.getValueAt(row, 1).toString()));
					this.getToolkit().getSystemClipboard().setContents(ss, ss);	
				}
			} else if (cmd.equals("Modify Value")) {

				String currentValue = treeTableModel.getValueAt(row, 1)
						.toString();
				String var = VariableModel.getFullName(sNode);
				ModifyValue inputValue = new ModifyValue(debugGUI.ctrl,
						debugGUI, var, currentValue);
				inputValue.show();
				// A null value skips the assignment, but the context switch below still runs.
				String value = inputValue.getEnteredValue();
				inputValue.dispose();
				if (value != null) {
					// The new value is always assigned as a string literal; for the input it's,
					// the evaluated code is var='it\'s'.
					try {

						// escape backslashes and quotes for the JavaScript string literal
						debugGUI.debugger.eval(var + "='"
								+ value.replace("\\", "\\\\").replace("'", "\\'") + "'");
					} catch (Exception ee) {
						MessageDialogWrapper.showMessageDialog(
								debugGUI,
								Resources.get("Debugger.cannotChange")
										+ " \n\n" + ee.getMessage(),
								Resources.get("Debugger.debuggerErrorTitle"),
								JOptionPane.OK_OPTION);
						return;
					}
				}
				// Sends a ContextSwitch action to the context panel after every Modify Value that
				// gets this far.
				debugGUI.context
						.actionPerformed(new ActionEvent(this,
								1, "ContextSwitch"));
			}

		} catch (Exception ex) {
			// requests that can no longer be processed are ignored
			return;
		}
	}

	
}
