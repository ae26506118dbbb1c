/*
 * Builds the VBScript debugger's menu bar from parallel arrays of labels, mnemonics, accelerator
 * keys and icon names, one set per menu, and routes item actions through actionPerformed. The
 * three break-on checkboxes write straight into flags on debugGUI.debugger, and every other event
 * this listener receives is forwarded to the GUI. Debug items are sorted into run-only and
 * interrupt-only lists, and updateEnabled switches them from the running and interrupted state.
 * editItemsEnabled switches the Cut and Paste items separately. getDebugMenu depends on File, Edit
 * and Debug being added in that order.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.common.util.Resources;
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
 * <code>Menubar</code> acts as a container of <code>JMenuItem</code>s.
 * <code>JMenuItem</code>s match previously defined symbolic/accelerator keys.
 */
class Menubar extends JMenuBar implements ActionListener {
    static final long serialVersionUID = 3217170497245911461L;

    /**
     * Holds every debug item except the first, "Break"; updateEnabled treats "Go" in this list
     * differently from the step items.
     */
    private Vector interruptOnlyItems = new Vector(); // list of items to enable when we are interrupted

    /**
     * Holds only the "Break" item, which is enabled whenever the script is not running.
     */
    private Vector runOnlyItems = new Vector(); // list of items to enable when we are running

    /**
     * Holds only Cut and Paste; Copy is left out, so editItemsEnabled never changes it.
     */
    private Vector editTextItems = new Vector(); // list of items that operate on text

    VBScriptDebuggerGUI debugGUI;

    JMenu windowMenu;

    JCheckBoxMenuItem breakOnExceptions, breakOnEnter, breakOnReturn;

    /**
     * Returns a JMenu object that contains all of the debugger operations.
     *
     * @return a JMenu object that contains all of the debugger operations
     */
    JMenu getDebugMenu() {
        // Index 2 is the Debug menu because the constructor adds File, Edit and Debug in that
        // order before the Help menu; reordering those add calls changes what this returns.
        return getMenu(2);
    }

    /**
     * Creates a new <code>MenuBar</code> object.
     *
     * @param ctrl the controller of current console.
     * @param gui the debugger for VBScript.
     */
    Menubar(UIController ctrl, VBScriptDebuggerGUI gui) {
        this.debugGUI = gui;

        // Arrays in each group are parallel: entry i of the labels, mnemonics, keys and icons
        // describes one item, so a new item needs an entry at the same index in every array of its
        // group.
        String[] fileItemLabels = new String[] { "Close" };
        char[] fileItemMnemonics = new char[] { 'c' };
        int[] fileItemKeys = new int[] { KeyEvent.VK_F4 };
        String[] fileItemIcons = new String[] { "close.gif" };

        // An empty label becomes a separator; its mnemonic, key and icon slots are placeholders
        // that are never read.
        String[] editItemLabels = new String[] { "Open Script in Editor", "", "Cut", "Copy", "Paste",
                                                 "Go to Function..." };

        char[] editItemMnemonics = new char[] { 'E', '\0', 't', 'C', 'P', 'F' };

        int[] editItemKeys = new int[] { KeyEvent.VK_E, KeyEvent.VK_SEPARATOR, KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V,
                                         KeyEvent.VK_G };

        String[] editItemIcons = new String[] { "edit.gif", null, null, null, null, null };

        String[] debugItemLabels = new String[] { "Break", "Go", "Step Into", "Step Over", "Step Out" };

        char[] debugItemMnemonics = new char[] { 'B', 'G', 'I', 'O', 'T' };

        int[] debugItemKeys = new int[] { KeyEvent.VK_PAUSE, KeyEvent.VK_F5, KeyEvent.VK_F11, KeyEvent.VK_F7,
                                          KeyEvent.VK_F8, 0, 0 };

        String[] debugItemIcons = new String[] { "debug_break.gif", "debug_go.gif", "debug_stepinto.gif",
                                                 "debug_stepover.gif", "debug_stepout.gif" };

        JMenuItem item;
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic('E');
        JMenu debugMenu = new JMenu("Debug");
        debugMenu.setMnemonic('D');

        for (int i = 0; i < fileItemLabels.length; i++) {
            if (fileItemLabels[i].length() == 0) {
                fileMenu.addSeparator();
            } else {
                item = new JMenuItem(fileItemLabels[i], fileItemMnemonics[i]);
                // Setting the action command to the label lets the forwarded event identify the
                // item by its text.
                item.setActionCommand(fileItemLabels[i]);
                item.addActionListener(this);
                if (fileItemIcons[i] != null) {
                    item.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/" + fileItemIcons[i]));
                }

                if (fileItemKeys[i] != 0) {
                    // File items use Alt as the modifier, so Close is bound to Alt+F4.
                    item.setAccelerator(KeyStroke.getKeyStroke(fileItemKeys[i], ActionEvent.ALT_MASK));
                }
                fileMenu.add(item);
            }
        }

        for (int i = 0; i < editItemLabels.length; i++) {
            if (editItemLabels[i].length() == 0) {
                editMenu.addSeparator();
            } else {
                item = new JMenuItem(editItemLabels[i], editItemMnemonics[i]);
                item.setActionCommand(editItemLabels[i]);
                item.addActionListener(this);
                if (editItemIcons[i] != null) {
                    item.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/" + editItemIcons[i]));
                }
                if (editItemKeys[i] != 0) {
                    // Edit items use Ctrl, for example Ctrl+X for Cut and Ctrl+G for Go to
                    // Function.
                    item.setAccelerator(KeyStroke.getKeyStroke(editItemKeys[i], ActionEvent.CTRL_MASK));
                }
                editMenu.add(item);
                // Cut and Paste start disabled and are collected so that editItemsEnabled can
                // switch them later.
                if (editItemLabels[i].equals("Cut") || editItemLabels[i].equals("Paste")) {
                    item.setEnabled(false);
                    editTextItems.add(item);
                }
            }
        }
        for (int i = 0; i < debugItemLabels.length; i++) {
            // Debug items get no explicit action command, so Swing reports the item text instead;
            // updateEnabled relies on this to find "Go".
            item = new JMenuItem(debugItemLabels[i], debugItemMnemonics[i]);
            item.addActionListener(this);
            if (debugItemIcons[i] != null) {
                item.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/" + debugItemIcons[i]));
            }
            if (debugItemKeys[i] != 0) {
                // Debug accelerators take no modifier: Pause, F5, F11, F7 and F8 for the five
                // items in order.
                item.setAccelerator(KeyStroke.getKeyStroke(debugItemKeys[i], 0));
            }
            // Index 0 ("Break") goes to the run-only list, and every later item goes to the
            // interrupt-only list.
            if (i != 0) {
                interruptOnlyItems.add(item);
            } else {
                runOnlyItems.add(item);
            }
            debugMenu.add(item);
        }

        // Add "Break On Exceptions" etc.
        debugMenu.addSeparator();
        // Each checkbox starts cleared, and the matching debugger flag is written only when the
        // box is clicked.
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

        // Add the Help menu
        MenuUtil.addHelpMenu(ctrl, this, gui);

        // Start with only the "Go" item of the debug items enabled.
        updateEnabled(true, false);
    }

    /**
     * Provides processing method for <code>JMenuItem</code>.
     *
     * @param e the <code>ActionEvent</code> object.
     */
    @Override
	public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == breakOnExceptions) {
            // Checkbox clicks are handled here and are not forwarded, so the GUI never receives
            // them.
            debugGUI.debugger.breakOnExceptions = breakOnExceptions.isSelected();
        } else if (src == breakOnEnter) {
            debugGUI.debugger.breakOnEnter = breakOnEnter.isSelected();
        } else if (src == breakOnReturn) {
            debugGUI.debugger.breakOnReturn = breakOnReturn.isSelected();
        } else debugGUI.actionPerformed(e);
    }

    /**
     * Updates enabled status of current menu item.
     *
     * @param isRunning <code>true</code> if script is running; <code>false</code> otherwise.
     * @param isInterrupted <code>true</code> if script is interrupted; <code>false</code> otherwise.
     */
    public void updateEnabled(boolean isRunning, boolean isInterrupted) {
        JMenuItem item;
        // Worked cases: when running and not interrupted, Go is enabled while the step items and
        // Break are disabled; when stopped and interrupted, all of them are enabled; when stopped
        // and not interrupted, only Break is enabled.
        for (int i = 0; i < interruptOnlyItems.size(); ++i) {
            item = (JMenuItem) interruptOnlyItems.elementAt(i);
            if (item.getActionCommand().equals("Go")) {
                item.setEnabled(isRunning | isInterrupted);
            } else item.setEnabled(!isRunning & isInterrupted);

        }

        for (int i = 0; i < runOnlyItems.size(); ++i) {
            item = (JMenuItem) runOnlyItems.elementAt(i);
            item.setEnabled(!isRunning);
        }

        for (int i = 0; i < interruptOnlyItems.size(); ++i) {
            item = (JMenuItem) interruptOnlyItems.elementAt(i);
        }
    }

    /**
     * Modifies the edit items status.
     *
     * @param isEnabled <code>true</code> to enable; <code>false</code> to disable.
     */
    void editItemsEnabled(boolean isEnabled) {
        // Applies the same state to every collected text item; Copy is not among them and is left
        // unchanged.
        for (int i = 0; i != editTextItems.size(); ++i) {
            JMenuItem item = (JMenuItem) editTextItems.elementAt(i);
            item.setEnabled(isEnabled);
        }
    }
}
