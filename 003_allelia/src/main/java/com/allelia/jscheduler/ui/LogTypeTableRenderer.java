/*
 * Table cell renderer that shows a log entry's type as one of three icons, centred horizontally
 * and aligned to the top of the cell.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LogTypeTableRenderer extends DefaultTableCellRenderer {
	
	/**
	 * The icons are loaded once, when the class is initialised, and every renderer instance shares
	 * them.
	 */
	public static final ImageIcon WARNING_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/log_warning.gif");
	public static final ImageIcon INFO_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/log_info.gif");
	public static final ImageIcon ERROR_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/log_error.gif");

	public LogTypeTableRenderer() {
		super();
		setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		setVerticalAlignment(DefaultTableCellRenderer.TOP);
	}
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		ImageIcon icon = null;
		// The cell value must be an Integer type code; any other code leaves icon null, which
		// clears the icon left over from the previous cell.
		switch (((Integer) value).intValue()) {
			case LogRecord.WARNING_TYPE:		// warning
				icon = WARNING_ICON;
				break;
			case LogRecord.INFO_TYPE:		// information
				icon = INFO_ICON;
				break;
			case LogRecord.ERROR_TYPE:		// error
				icon = ERROR_ICON;
				break;
		}
		setIcon(icon);
		return this;
	}
}
