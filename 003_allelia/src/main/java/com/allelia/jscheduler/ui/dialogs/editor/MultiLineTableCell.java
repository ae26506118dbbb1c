/*
 * Renders table cells as word-wrapped text areas and grows each row to fit its tallest wrapped
 * cell. Each render call styles the component, sizes it to the column width and records its
 * preferred height under table, row and column in cellSizes. It then sets the row height to the
 * largest height recorded by any column whose renderer is of this type. Heights stay in the map
 * between calls, so a row's height reflects the last recorded height of every column, not only the
 * cell being painted.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import java.awt.Component;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MultiLineTableCell extends JTextArea implements TableCellRenderer {
    /**
     * Nested maps: table to row (Integer) to column (Integer) to height in pixels; written by
     * addSize and read by findMaximumRowSize.
     */
    private final Map cellSizes = new HashMap();
    /**
     * When true, colors and font come from the table header and the selection state is ignored.
     */
    private boolean isTableHeader = false;
    /**
     * Null means each render falls back to a 3 pixel top/bottom, 5 pixel left/right empty border.
     */
    private Border borderStyle = null; 
    
    public MultiLineTableCell() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }
    
    /**
     * Header variant; it is made unfocusable and may carry its own border.
     */
    public MultiLineTableCell(boolean isTableHeader, Border borderStyle) {
        setLineWrap(true);
        setWrapStyleWord(true);
        this.isTableHeader = isTableHeader;
        this.borderStyle = borderStyle;
        setFocusable(false);
    }
    
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (isTableHeader) {
            final JTableHeader header = table.getTableHeader();
            setBackground(header.getBackground());
            setForeground(header.getForeground());
            setFont(header.getFont());
            setOpaque(true);            
        } else {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setFont(table.getFont());
        }

    // The border is reset on every call because one renderer instance paints many cells.
    if (borderStyle != null) {
        setBorder(borderStyle);
    } else {
        setBorder(new EmptyBorder(3, 5, 3, 5));
    }
        // A null value renders as an empty cell rather than the text "null".
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        }

        //this is the key line -- the column width changes depending on the table width
        setSize(table.getColumnModel().getColumn(column).getWidth(), 100000);

        //get text height computed for this column and row
        addSize(table, row, column, (int) getPreferredSize().getHeight());

        // find maximum height (totalled) for all column renderers so
        // grid lines can be drawn together
        int pix = Math.max(findTotalMaximumRowSize(table, row), findMaximumRowSize(table, row));
        // Above, the width is fixed to the column width with a huge height, so getPreferredSize
        // returns the height of the wrapped text. For example, if this cell needs 54 pixels and
        // another column recorded 20, pix is 54 and the row is resized. The row >= 0 check skips
        // header rendering, and the equality check avoids calling setRowHeight, with its relayout
        // and repaint, when nothing changed.
        if (row >= 0 && pix != table.getRowHeight(row)) {
            table.setRowHeight(row, pix);
        }

        return this;
    }

    /**
     * maintain map [table][row][column] -> Integer
     */
    private void addSize(JTable table, int row, int column, int pix) {
        // The per-table and per-row maps are created lazily on first use.
        Map rows = (Map) cellSizes.get(table);
        if (rows == null) {
            cellSizes.put(table, rows = new HashMap());
        }
        // Keys are fresh Integer objects, which still match existing keys because Integer compares
        // by value.
        Map rowheights = (Map) rows.get(new Integer(row));
        if (rowheights == null) {
            rows.put(new Integer(row), rowheights = new HashMap());
        }
        // A later render of the same cell overwrites its earlier height.
        rowheights.put(new Integer(column), new Integer(pix));
    }
    /**
     * look through all columns and get the renderer.  If it is
     * also a MultiLineTableCell then ask it to calculate the
     * maximum height of all cells in the row.
     */
    private int findTotalMaximumRowSize(JTable table, int row) {
        int maximum_height = 0;
        // Only columns whose renderer is a MultiLineTableCell contribute. Because each such column
        // has its own instance and cellSizes map, this asks every instance for its own maximum and
        // combines them.
        Enumeration columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn tc = (TableColumn) columns.nextElement();
            TableCellRenderer cellRenderer = tc.getCellRenderer();
            if (cellRenderer instanceof MultiLineTableCell) {
                MultiLineTableCell tar = (MultiLineTableCell) cellRenderer;
                maximum_height = Math.max(maximum_height, tar.findMaximumRowSize(table, row));
            }
        }
        return maximum_height;
    }
    /**
     * find the maximum of every columns preferred wrapped height
     * value as recorded previously.
     */
    private int findMaximumRowSize(JTable table, int row) {
        Map rows = (Map) cellSizes.get(table);
        // Nothing recorded yet for this table or row gives 0, which never wins the Math.max.
        if (rows == null) return 0;
        Map rowheights = (Map) rows.get(new Integer(row));
        if (rowheights == null) return 0;
        int maximum_height = 0;
        for (Iterator it = rowheights.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();            
            int cellHeight = ((Integer)entry.getValue()).intValue();
            maximum_height = Math.max(maximum_height, cellHeight);
        }
        return maximum_height;        
    }

}
