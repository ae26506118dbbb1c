/*
 * Draws a Boolean table cell as a centred checkbox, reusing one component for every cell. The
 * enabled flag set through setEnabled is reapplied on each render, so all cells share it.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class TableCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    boolean enabled = true;
    
    public TableCheckBoxRenderer(boolean enabled) {
      setEnabled(enabled);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The cell value must be a Boolean; it is unboxed to set the tick.
        setSelected((Boolean) value);
        setHorizontalAlignment(SwingConstants.CENTER);
        super.setEnabled(enabled);
        return this;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      super.setEnabled(enabled);
    }
}
