/*
 * Button styled as an underlined blue hyperlink with a hand cursor, with its caption wrapped in
 * HTML underline tags. Disabling turns it dark gray with the default cursor, and enabling brings
 * back the link look.
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;

/**
 * Hyperlink button.
 *
 */
public class LinkButton extends SButton {

    public LinkButton(String label) {
        super("<html><u>" + label + "</u></html>", false);
        this.init();
    }

    private void init() {
        // An empty border that is not painted leaves only the text visible.
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setBorderPainted(false);
        this.setForeground(Color.BLUE);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractButton#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);        
        // The colour and cursor are set after the state change, so the look always follows the
        // latest enabled flag.
        if (b) { 
            this.setForeground(Color.BLUE);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            this.setForeground(Color.DARK_GRAY);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
