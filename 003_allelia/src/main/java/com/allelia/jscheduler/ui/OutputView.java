/*
 * Shows the logged outputs in a three-column table, whose rows come from a log-output model bound
 * to the controller, inside a scroll pane that fills the view. The first two columns are shown
 * with date and time renderers, and the last with a hyperlink renderer. One mouse adapter passes
 * clicks, enters and exits on column 2 to that column's renderer and switches the view's cursor to
 * a hand over the column.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.DateTableRenderer;
import com.allelia.jscheduler.ui.misc.HyperLinkCellRenderer;
import com.allelia.jscheduler.ui.misc.PopupContainer;
import com.allelia.jscheduler.ui.uimodels.LogOutputViewModel;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** UI View that presents a list of logged outputs
*/
public class OutputView extends PopupContainer
{


  public OutputView(UIController ctrl)
  {
    super(ctrl);
    createUI() ;
  }



  private void createUI() 
  {
    setLayout(new GridBagLayout());

    // Final, so the anonymous listener below can reach it.
    final JTable table = new JTable();
    table.setName("outputTable");

    table.setModel(new LogOutputViewModel(ctrl));
    table.setCellSelectionEnabled(false);
    // With auto-resize off, the preferred widths set below are kept and wide content scrolls
    // horizontally.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    MouseAdapter adapter = new MouseAdapter()
      {
       public void mouseClicked(MouseEvent e)
       {
         int row = table.rowAtPoint(e.getPoint());
         int column = table.columnAtPoint(e.getPoint());

         // Column 2 is the hyperlink column only because the model has three columns. The cast
         // requires that column's renderer to be a HyperLinkCellRenderer, and columnAtPoint
         // returns -1 outside any column, which skips the branch.
         if (column == 2) {
           HyperLinkCellRenderer hlcr = (HyperLinkCellRenderer)table.getCellRenderer(row, column);
           hlcr.mouseClicked(e);
         }
       }

       public void mouseEntered(MouseEvent e){
          int row = table.rowAtPoint(e.getPoint());
          int column = table.columnAtPoint(e.getPoint());
          
          if (column == 2) {
            HyperLinkCellRenderer hlcr = (HyperLinkCellRenderer)table.getCellRenderer(row, column);
            hlcr.mouseEntered(e);
          }
       }

      public void mouseExited(MouseEvent e){
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());

        if (column == 2) {
          HyperLinkCellRenderer hlcr = (HyperLinkCellRenderer)table.getCellRenderer(row, column);
          hlcr.mouseExited(e);
        }
        else{
          // The cursor is changed on the view, not the table, so leaving the table outside column
          // 2 restores the default cursor.
          OutputView.this.setCursor(Cursor.getDefaultCursor());
        }
      }

      public void mouseMoved(MouseEvent e){
        int column = table.columnAtPoint(e.getPoint());

        if (column == 2) {
          OutputView.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else{
          OutputView.this.setCursor(Cursor.getDefaultCursor());
        }
      }
    };
    // The same adapter is registered twice, once for clicks and enter/exit and once for motion,
    // because mouseMoved is only delivered to motion listeners.
    table.addMouseListener(adapter);
    table.addMouseMotionListener(adapter);
    

     // Indexed by view column: 80 and 80 for date and time, 240 for the link column.
     int[] widths = new int[] {80,80,240};   
     DefaultTableCellRenderer[] renderers = new DefaultTableCellRenderer[]{
                                                         new DateTableRenderer(DateUtil.getDateFormatUsual()),
                                                         new DateTableRenderer(DateUtil.getTimeFormatUsual()),
                                                         new HyperLinkCellRenderer(ctrl, 2)};
    
    TableColumn tc ;  
    
    TableColumnModel cm = table.getColumnModel();
    
    // The loop covers every column except the last, using renderers[i] and widths[i]. The last
    // column is handled separately, so the arrays bound the model to at most three columns. With
    // three columns, last is 2 and the loop sets columns 0 and 1.
    int last = cm.getColumnCount() - 1 ;
    for (int i = 0; i < last; i++) {
      tc = table.getColumnModel().getColumn(i);
      tc.setCellRenderer(renderers[i]);
      tc.setPreferredWidth(widths[i]);
    }
    
    tc = cm.getColumn(last);
    tc.setPreferredWidth(widths[last]);
    tc.setCellRenderer(new HyperLinkCellRenderer(ctrl, 2));
    
    add(new JScrollPane(table), 
        new GridBagConstraints(0,0, 1, 1, 1,1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));



  }



}
