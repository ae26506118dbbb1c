package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.OutputViewerDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Hyperlink cell renderer.
 *
 */
public class HyperLinkCellRenderer
        extends DefaultTableCellRenderer 
        implements MouseListener, MouseMotionListener {
    
    private int col = -1;
    UIController ctrl;

    public HyperLinkCellRenderer(UIController ctrl, int col) {
        super();
        this.ctrl = ctrl;
        this.col = col;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        //parse the link
        String[] vals = (value == null ? "" : value.toString()).split("\\|");
        String link = null;
        String description = "";
        if (vals.length > 0) {
            link = vals[0];
        }
        if (vals.length == 1) {
            description = link;
        } else if(vals.length > 1) {            
            description = vals[1];
        }
        
        // The link is passed as the value so the base renderer sets colors and state. hasFocus is
        // passed as false so no focus border is drawn.
        super.getTableCellRendererComponent(table, link, isSelected, false, row, column);

        // The description goes into the HTML unescaped, so any markup in it is rendered.
        setText("<html><u><font color='blue'>" + description + "</font></u></html>");
        return this;
    }

    //Checks whether the column holds URL values
    private static boolean isURLColumn(JTable table, int row, int column) {
        return column >= 0 && table.getColumnClass(column).equals(URL.class);
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent evt) {
         JTable table = (JTable) evt.getSource();
         table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent evt) {
        JTable table = (JTable) evt.getSource();
        table.setCursor(Cursor.getDefaultCursor());
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent evt) {
        // The listener must be registered on the JTable itself, since the event source is cast to
        // JTable. A click on a cell of the link column opens its value.
        JTable table = (JTable) evt.getSource();
        Point pt = evt.getPoint();
        int column = table.columnAtPoint(pt);
        int row = table.rowAtPoint(pt);
        if (column != col) {
            return;
        }

        // Cells are expected to hold String values for this cast.
        String link = (String) table.getValueAt(row, column);
        // Only the link part before "|" is kept, matching the split done in rendering.
        if(link != null && link.indexOf("|") != -1) {  //keep only the link part before the description
            link = link.toString().split("\\|")[0];
        }
        if (link == null) {
            link = "";
        }
        // A null cell value is passed on as an empty link.
        new OutputViewerDialog(ctrl, ctrl.getMainFrame(), link).show();
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent evt) {

    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent evt) {
    }
}
