/*
 * Table cell renderer that aligns content to the top, centered horizontally unless an alignment is
 * given, with fixed padding of 3 pixels vertically and 5 horizontally.
 */
package com.allelia.jscheduler.ui.misc;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class NullBorderTableRenderer extends DefaultTableCellRenderer {

	public NullBorderTableRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.TOP);
		// Calls super directly because this class's setBorder discards every border.
		super.setBorder(new EmptyBorder(3, 5, 3, 5));
	}

	public NullBorderTableRenderer(int alignment) {
		super();
		setHorizontalAlignment(alignment);
		setVerticalAlignment(SwingConstants.TOP);
		super.setBorder(new EmptyBorder(3, 5, 3, 5));
	}

	public void setBorder(Border border) {
		// Ignored so that the empty border set in the constructor is kept.
	}
}
