/*
 * Renders each table cell with a single JTextArea that wraps at word boundaries. The same instance
 * is reused for every cell and is restyled from the table's font and colours on each call.
 */
package com.allelia.jscheduler.ui.misc;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a value as wrapped text on as many lines as it needs, left or right aligned.
 */
public class MultiLineHeaderRenderer extends JTextArea implements TableCellRenderer {

	public MultiLineHeaderRenderer(int horizontalAlignment) {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		// Right alignment comes from flipping the component orientation to right-to-left; any
		// other value, CENTER included, gives left-to-right.
		setComponentOrientation(horizontalAlignment == SwingConstants.RIGHT
				? java.awt.ComponentOrientation.RIGHT_TO_LEFT : java.awt.ComponentOrientation.LEFT_TO_RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The one component is returned for every cell, so each property is set again on every
		// call; otherwise a selected cell's colours or a focus border would carry over to the next
		// cell painted.
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		setText(value == null ? "" : value.toString());
		return this;
	}
}
