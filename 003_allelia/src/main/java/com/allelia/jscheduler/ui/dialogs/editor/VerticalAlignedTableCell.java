package com.allelia.jscheduler.ui.dialogs.editor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Label with vertical align settings
 */
public class VerticalAlignedTableCell extends javax.swing.JLabel implements TableCellRenderer {

    public VerticalAlignedTableCell() {
        // Top alignment keeps text at the top of rows taller than one line.
        setVerticalAlignment(JLabel.TOP);
        // Opaque so the selection background set below is painted.
        setOpaque(true);
    } // end constructor

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setFont(table.getFont());

        // The same label draws every cell, so a null value clears the text of the cell drawn
        // before it.
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        } // end if

        return this;
    } // end getTableCellRendererComponent()
} // end class VerticalAlignedTableCell
