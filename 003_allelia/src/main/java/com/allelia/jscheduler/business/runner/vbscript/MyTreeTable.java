/*
 * Shows the debugger's variable tree as a tree-table and adds a right-click menu for copying,
 * watching and modifying the selected variable. Mouse events pass through checkPopup, which
 * selects the row under the pointer and shows the popup with flags taken from that row's node.
 * Menu choices come back to actionPerformed, which acts on the selected row's
 * VariableModel.VariableNode. After a value is modified, resetTree is called on the context's
 * variable table to rebuild it from a fresh VariableModel, and the watch table is re-evaluated.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.business.runner.javascript.JTreeTable;
import com.allelia.jscheduler.business.runner.javascript.TreeTableModel;
import com.allelia.jscheduler.business.runner.javascript.TreeTableModelAdapter;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.dialogs.ModifyValue;
import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;
import com.allelia.jscheduler.ui.misc.MessageDialogWrapper;

import java.awt.Color;
import java.awt.Dimension;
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

class MyTreeTable extends JTreeTable implements ActionListener, PopupMenuListener, MouseListener {
    static final long serialVersionUID = 3457265548184453049L;

    VBScriptDebuggerGUI debugGUI;

    DebuggerPopupMenu popup;

    public MyTreeTable(VariableModel varModel, int popKind, VBScriptDebuggerGUI gui) {
        super(varModel);
        this.debugGUI = gui;

        popup = new DebuggerPopupMenu(this, popKind);
        popup.addPopupMenuListener(this);
        addMouseListener(this);
    }

    /**
     * Replaces the tree renderer and the table model adapter together, because the adapter maps
     * table rows through this tree; the caller gets the new tree back.
     */
    public JTree resetTree(TreeTableModel treeTableModel) {

        // Rebuild the whole tree and table for the new model
        tree = new TreeTableCellRenderer(treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // Force the JTree and JTable to agree on row-selection model.
        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        // Install the tree editor renderer and editor.
        if (tree.getRowHeight() < 1) {
            setRowHeight(18);
        }
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        setShowGrid(true);
        setIntercellSpacing(new Dimension(1, 1));

        // The root is hidden and handles are shown, so top-level variables appear as expandable
        // first-level rows.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        // We don't want to display any icons
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);

        return tree;
    }

    @Override
	public boolean isCellEditable(EventObject e) {
        // Non-mouse events such as key presses never start an edit; a null event is accepted by
        // the final return.
        if (!(e == null || (e instanceof MouseEvent))) return false;
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;

            // If the modifiers are not 0 (or the left mouse button),
            // tree may try and toggle the selection, and table
            // will then try and toggle, resulting in the
            // selection remaining the same. To avoid this, we
            // only dispatch when the modifiers are 0 (or the left mouse
            // button).
            // 0x410: left button (old and extended masks);
            // 0x1acf: shift, ctrl, meta, alt and other mouse buttons
            if (me.getModifiers() == 0 || ((me.getModifiers() & 0x410) != 0
                    && (me.getModifiers() & 0x1acf) == 0)) {
                int row = rowAtPoint(me.getPoint());
                // Scans columns from the right for the one that holds the tree, then forwards the
                // click to the tree with x shifted into that cell's coordinates, so clicking a
                // handle expands or collapses the node.
                for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
                    if (TreeTableModel.class == getColumnClass(counter)) {
                        MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiers(),
                                me.getX() - getCellRect(row, counter, true).x, me.getY(), me.getClickCount(),
                                me.isPopupTrigger());
                        tree.dispatchEvent(newME);
                        break;
                    }
                }
            }
            // Only a triple or later click starts editing, so single and double clicks reach the
            // tree without opening an editor.
            if (me.getClickCount() >= 3) return true;
            return false;
        }
        return (e == null);
    }

    @Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        try {
            // A disabled table takes the GUI's background, and its parent is set to match. Any
            // exception, for example when getParent returns null before the table is placed in a
            // container, is ignored.
            if (enabled) {
                setBackground(Color.WHITE);
            } else {
                setBackground(debugGUI.getBackground());
            }
            getParent().setBackground(getBackground());
        } catch (Exception e) {
        }
    }

    @Override
	public void mousePressed(MouseEvent e) {
        // The popup check runs on press, click and release because the event flagged as the popup
        // trigger varies by platform.
        checkPopup(e);

    }

    @Override
	public void mouseClicked(MouseEvent e) {
        checkPopup(e);
        requestFocus();

    }

    @Override
	public void mouseEntered(MouseEvent e) {
    }

    @Override
	public void mouseExited(MouseEvent e) {
    }

    @Override
	public void mouseReleased(MouseEvent e) {
        checkPopup(e);
    }

    private void checkPopup(MouseEvent e) {
        if (e.isPopupTrigger() && isEnabled()) {
            int row = rowAtPoint(e.getPoint());

            // When the click falls below the last row, row is -1, nothing is selected and anyKids
            // stays true.
            boolean anyKids = true;
            boolean isSelected = row >= 0;
            if (isSelected) {
                setRowSelectionInterval(row, row);

                VariableModel.VariableNode node = (VariableModel.VariableNode) ((TreeTableModelAdapter) getModel())
                        .nodeForRow(row);
                // A row with no node shows no popup at all.
                if (node == null) return;
                // A node counts as having children when it already has any, or when its datatype
                // is empty, "Object" or "User-defined Type".
                anyKids = (node.children.length > 0 | node.datatype.equals("")
                        | node.datatype.equals("Object")
                        | node.datatype.equals("User-defined Type"));
            }

            popup.show(this, e.getX(), e.getY(), anyKids, isSelected);
        }
    }

    @Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
	public void popupMenuCanceled(PopupMenuEvent e) {
    }

    //
    // Right mouse menu handling
    //
    @Override
	public void actionPerformed(ActionEvent e) {
        // Hides the popup before acting; each action then works on the currently selected row,
        // which checkPopup set when the menu opened.
        popup.setVisible(false);
        String action = e.getActionCommand();
        // Everything inside is guarded by the catch at the end, which silently ignores any
        // failure, including a failed cast or a null node.
        try {
            int row = getSelectedRow();
            if (row == -1) return; // No current selection

            VariableModel.VariableNode node = (VariableModel.VariableNode) ((TreeTableModelAdapter) getModel())
                    .nodeForRow(row);

            if (action.equals("Add to Watch Window")) {
                Evaluator ev = debugGUI.context.evaluator;
                // Writes into the watch table's last row, adding a row first when the table has
                // none; the value column is set only when the node's value was initialised and is
                // non-null.
                int r = ev.tableModel.getRowCount() - 1;
                if (r < 0) {
                    ev.tableModel.addRow();
                    r = 0;
                }
                ev.tableModel.setValueAt(node.fullName, r, 0);
                if (node.valueInit && node.value != null) ev.tableModel.setValueAt(node.value, r, 1);
            } else if (action.equals("Copy Name to Evaluate Window")) {
                debugGUI.context.cmdLine.write(node.fullName);
            } else if (action.equals("Copy Name to Clipboard")) {
                StringSelection ss = new StringSelection(node.fullName);
                getToolkit().getSystemClipboard().setContents(ss, ss);

            } else if (action.equals("Copy Value to Clipboard")) {
                StringSelection ss = new StringSelection(node.value);
                getToolkit().getSystemClipboard().setContents(ss, ss);

            } else if (action.equals("Modify Value")) {
                // The dialog is read only after show returns, so show must block until the user
                // finishes; a null entry skips the assignment, but the tree and watch table are
                // still rebuilt.
                ModifyValue mod = new ModifyValue(debugGUI.ctrl, debugGUI, node.fullName, node.value);
                mod.show();
                String val = mod.getEnteredValue();
                mod.dispose();
                if (val != null) {
                    try {
                        ScriptDebugger.setVariable(node.fullName, val);
                    } catch (Exception exc) {
                        // On failure, the error dialog shows the exception message and the method
                        // returns before the views are rebuilt.
                        MessageDialogWrapper.showMessageDialog(debugGUI,
                                Resources.get("Debugger.cannotChange") + " \n\n" + exc.getMessage(),
                                Resources.get("Debugger.debuggerErrorTitle"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // Regenerate this panel because the value may have changed
                // for variable or an object
                debugGUI.context.thisTable.resetTree(new VariableModel(debugGUI.debugger));
                debugGUI.context.tableModel.updateModel();
            }

        } catch (Exception exc) {
        } // Ignore failures
    }
}
