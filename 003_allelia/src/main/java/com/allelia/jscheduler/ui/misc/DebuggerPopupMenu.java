/*
 * Builds one of four debugger context menus from a type code, then enables its items to match the
 * debugger state. The constructor picks parallel arrays of captions and mnemonics for the type,
 * turns each "-" entry into a separator and registers the one ActionListener on every item. show
 * records the click position and switches items on or off by their position among the menu's
 * non-separator elements. It then opens the popup, so the item order in the arrays and the indexes
 * in show must be changed together.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 *
 * Popup menu for breakpoints, watches and source editor.
 */
public class DebuggerPopupMenu extends JPopupMenu {

    static final long serialVersionUID = 6589525009546013564L;
    /**
     * Menu type codes passed as mType; GLOBAL_VARIABLES and LOCAL_VARIABLES build the same menu.
     */
    public static final int FILE = 0;
    public static final int RUN_IMMEDIATE = 1;
    public static final int WATCHES = 2;
    public static final int GLOBAL_VARIABLES = 3;
    public static final int LOCAL_VARIABLES = 4;
    /**
     * Item captions; no action command is set on the items, so the listener receives these texts
     * as the action command and can compare them with these constants.
     */
    public static final String SET_BREAKPONT = "Set Breakpoint";
    public static final String CLEAR_BREAKPOINT = "Clear Breakpoint";
    public static final String GO = "Go";
    public static final String COPY = "Copy";
    public static final String SELECT_ALL = "Select All";
    public static final String PASTE = "Paste";
    public static final String REMOVE_WATCH = "Remove Watch";
    public static final String REMOVE_ALL_WATCHES = "Remove All Watches";
    public static final String COPY_NAME_TO_EVALUATE = "Copy Name to Evaluate Window";
    public static final String COPY_NAME_TO_CLIPBOARD = "Copy Name to Clipboard";
    public static final String COPY_VALUE_TO_CLIPBOARD = "Copy Value to Clipboard";
    public static final String MODIFY_VALUE = "Modify Value";
    public static final String ADD_TO_WATCH = "Add to Watch Window";
    public static final String ADD_WATCH = "Add New Watch";
    private int menuType;
    /**
     * Position given to the last show call, public so that the action listener can read where the
     * menu was opened.
     */
    public int x, y;

    public DebuggerPopupMenu(ActionListener al, int mType) {

        this.menuType = mType;
        JMenuItem mItem;

        //menu items
        String[] items = {
            SET_BREAKPONT,
            CLEAR_BREAKPOINT,
            "-",
            GO,
            "-",
            COPY,
            SELECT_ALL};
        // Each mnemonic array is indexed in step with its caption array; the '-' entries are
        // placeholders that are never read, because separators take no mnemonic.
        char[] mnemonic = {
            'B',
            'e',
            '-',
            'G',
            '-',
            'C',
            'S'};
        String[] copyPasteItems = {
            COPY,
            PASTE,
            SELECT_ALL};
        char[] copyPasteMnemonic = {
            'C',
            'P',
            'A'};
        String[] watchesItems = {
            REMOVE_WATCH,
            REMOVE_ALL_WATCHES,
            "-",
            ADD_WATCH,
            "-",
            COPY_NAME_TO_EVALUATE,
            COPY_NAME_TO_CLIPBOARD,
            COPY_VALUE_TO_CLIPBOARD,
            "-",
            MODIFY_VALUE};
        char[] watchesMnemonic = {
            'R',
            'W',
            '-',
            'A',
            '-',
            'E',
            'N',
            'V',
            '-',
            'M'};
        String[] watchItems = {
            ADD_TO_WATCH,
            "-",
            COPY_NAME_TO_EVALUATE,
            COPY_NAME_TO_CLIPBOARD,
            COPY_VALUE_TO_CLIPBOARD,
            "-",
            MODIFY_VALUE};
        char[] watchMnemonic = {
            'A',
            '-',
            'E',
            'N',
            'V',
            '-',
            'M'};

        // A type code that matches no case leaves the menu empty.
        switch (mType) {
            case FILE:
                for (int i = 0; i < items.length; i++) {
                    if (items[i].equals("-")) {
                        this.addSeparator();
                    } else {
                        // The char mnemonic is widened to int for JMenuItem(String, int), which
                        // takes a key code.
                        add(mItem = new JMenuItem(items[i], mnemonic[i]));
                        mItem.addActionListener(al);
                        // Index 3 of items is GO, the only item that gets an icon.
                        if (i == 3) {
                            mItem.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/debug_go.gif"));
                        }
                    }
                }
                break;
            case RUN_IMMEDIATE:
                // This menu has no separators, so its loop leaves out the "-" test.
                for (int i = 0; i < copyPasteItems.length; i++) {
                    add(mItem = new JMenuItem(copyPasteItems[i], copyPasteMnemonic[i]));
                    mItem.addActionListener(al);
                }
                break;
            case WATCHES:
                for (int i = 0; i < watchesItems.length; i++) {
                    if (watchesItems[i].equals("-")) {
                        this.addSeparator();
                    } else {
                        add(mItem = new JMenuItem(watchesItems[i], watchesMnemonic[i]));
                        mItem.addActionListener(al);
                    }
                }
                break;
            case GLOBAL_VARIABLES:
            case LOCAL_VARIABLES:
                for (int i = 0; i < watchItems.length; i++) {
                    if (watchItems[i].equals("-")) {
                        this.addSeparator();
                    } else {
                        add(mItem = new JMenuItem(watchItems[i], watchMnemonic[i]));
                        mItem.addActionListener(al);
                    }
                }
        }
    }

    /**
     * The enabled states persist between calls, so each call sets them again from both flags
     * before the menu is shown.
     */
    public void show(JComponent invoker, int x, int y, boolean isEditable, boolean suspended) {
        this.x = x;
        this.y = y;

        // getSubElements returns only the menu items, not the separators, so the indexes below
        // count items: in the watches menu 0 is Remove Watch, 3 and 4 are the two Copy Name items,
        // 5 is Copy Value and 6 is Modify Value.
        MenuElement[] mElem = this.getSubElements();
        switch (this.menuType) {
            // The file menu's items are left as they are, whatever the flags.
            case FILE:
                break;
            // Only Copy depends on the state; Paste and Select All are not touched.
            case RUN_IMMEDIATE:
                ((JMenuItem) mElem[0]).setEnabled(suspended);
                break;
            // Remove All Watches and Add New Watch, at indexes 1 and 2, are never disabled here.
            case WATCHES:
                ((JMenuItem) mElem[0]).setEnabled(suspended && !isEditable);
                ((JMenuItem) mElem[3]).setEnabled(suspended);
                ((JMenuItem) mElem[4]).setEnabled(suspended);
                ((JMenuItem) mElem[5]).setEnabled(suspended && !isEditable);
                ((JMenuItem) mElem[6]).setEnabled(suspended && !isEditable);
                break;

           // Here 0 is Add to Watch Window, 1 and 2 are the Copy Name items, 3 is Copy Value and 4
           // is Modify Value.
           case LOCAL_VARIABLES:
            case GLOBAL_VARIABLES:

                ((JMenuItem) mElem[0]).setEnabled(suspended && !isEditable);
                ((JMenuItem) mElem[1]).setEnabled(suspended);
                ((JMenuItem) mElem[2]).setEnabled(suspended);
                ((JMenuItem) mElem[3]).setEnabled(suspended && !isEditable);
                ((JMenuItem) mElem[4]).setEnabled(suspended && !isEditable);
                break;
        }
        // Opens the popup only after the states are set, so it appears with them applied.
        super.show(invoker, x, y);
    }
}
