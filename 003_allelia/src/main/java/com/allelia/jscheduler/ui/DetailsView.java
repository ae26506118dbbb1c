/*
 * Shows one sortable detail table whose model changes with the node selected in the tree. When the
 * controller fires "tree_node_selection_changed", the listener picks one of six detail models by
 * node type, puts it behind the shared TableSorter, rebuilds the columns and sets their widths.
 * After Swing finishes processing the change, it selects the row for the node's id. A mouse press
 * on a row publishes a DetailsTableSelection through the "table_node_selection_changed" action,
 * and a double click runs "view_props_cmd". emptyModel stands for "nothing shown" and disables row
 * selection.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.PopupContainer;
import com.allelia.jscheduler.ui.misc.PopupMenuListener;
import com.allelia.jscheduler.ui.misc.TableSorter;
import com.allelia.jscheduler.ui.uimodels.AbstractDetailsTableModel;
import com.allelia.jscheduler.ui.uimodels.AgentDetailsTableModel;
import com.allelia.jscheduler.ui.uimodels.CalendarDetailsTableModel;
import com.allelia.jscheduler.ui.uimodels.DbProfileDetailsTableModel;
import com.allelia.jscheduler.ui.uimodels.JobDetailsTableModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;
import com.allelia.jscheduler.ui.uimodels.QueueDetailsTableModel;
import com.allelia.jscheduler.ui.uimodels.TemplateDetailsTableModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class DetailsView extends PopupContainer {
  
  
    private static Logger log = Logger.getLogger(DetailsView.class);

    /**
     * The table always views the sorter, never a detail model directly, so switching models goes
     * through sorter.setModel.
     */
    private JTable info;
    
    private JobDetailsTableModel jobModel;
    /**
     * Has no columns or rows. Handlers compare the sorter's model with it to detect that no detail
     * list is shown.
     */
    private DefaultTableModel emptyModel;
    private QueueDetailsTableModel queueModel;
    private CalendarDetailsTableModel calModel;
    private AgentDetailsTableModel agentModel;
    private DbProfileDetailsTableModel profileModel;
    private TemplateDetailsTableModel templateModel;

	private TableSorter sorter;

    
    /**
     * createUI must run before the listeners are registered, because every handler below uses
     * info, sorter and the models it creates.
     */
    public DetailsView(UIController controller){
        super(controller);
        createUI();
        ctrl.addListener("tree_node_selection_changed", 

                  new SchedPropertyChangeAction(){

	          public void propertyChangeImpl(PropertyChangeEvent evt) {
	            final Object o = evt.getNewValue();
	            // A null value or any object that is not a ModelItem falls to the else branch,
	            // which shows the empty table.
	            if (o != null && o instanceof ModelItem) {
	              final ModelItem curnode = (ModelItem) o;
	              // Row selection is switched on here and only the default case turns it off; the
	              // flag then decides whether the deferred row selection below is scheduled.
	              info.setRowSelectionAllowed(true);
	              TableColumnModel colmodel;
	              // node types as used by ModelItem
	              switch (curnode.getType()) {
	              case ModelItem.TYPE_QUEUESET:
	              case ModelItem.TYPE_QUEUE:
	                // queues
	                queueModel.initData();
	                sorter.setModel(queueModel);
	                // Columns must be rebuilt after each setModel because the models have
	                // different column counts. Widths are set afterwards because rebuilding
	                // discards the previous columns.
	                info.createDefaultColumnsFromModel();
	                colmodel = info.getColumnModel();
	                // Column 0 is capped at 100 pixels. The other preferred widths act mostly as
	                // proportions when the table is narrower than their sum (100+900 here).
	                colmodel.getColumn(0).setPreferredWidth(100);
	                colmodel.getColumn(0).setMaxWidth(100);
	                colmodel.getColumn(1).setPreferredWidth(900);
	                queueModel.fireTableDataChanged();
	                break;
	                
	              case ModelItem.TYPE_CALENDAR_SET:
	              case ModelItem.TYPE_CALENDAR:
	                // calendars
	                calModel.initData();
	                sorter.setModel(calModel);
	                info.createDefaultColumnsFromModel();
	                colmodel = info.getColumnModel();
	                colmodel.getColumn(0).setPreferredWidth(100);
	                colmodel.getColumn(0).setMaxWidth(100);
	                colmodel.getColumn(1).setPreferredWidth(750);
	                colmodel.getColumn(2).setPreferredWidth(150);
	                calModel.fireTableDataChanged();
	                break;
	  
	              case ModelItem.TYPE_FOLDER:
	              case ModelItem.TYPE_JOB:
	                // jobs
	                sorter.setModel(jobModel);
	                info.createDefaultColumnsFromModel();
	                colmodel = info.getColumnModel();
	                colmodel.getColumn(0).setPreferredWidth(100);
	                colmodel.getColumn(0).setMaxWidth(100);
	                colmodel.getColumn(1).setPreferredWidth(500);
	                colmodel.getColumn(2).setPreferredWidth(200);
	                colmodel.getColumn(3).setPreferredWidth(300);
	                colmodel.getColumn(4).setPreferredWidth(300);
	                colmodel.getColumn(5).setPreferredWidth(100);
	                break;
	
	              case ModelItem.TYPE_AGENT_SET:
	              case ModelItem.TYPE_AGENT:
	                // agents
	                agentModel.initData();
	                sorter.setModel(agentModel);
	                info.createDefaultColumnsFromModel();
	                colmodel = info.getColumnModel();
	                colmodel.getColumn(0).setPreferredWidth(100);
	                colmodel.getColumn(0).setMaxWidth(100);
	                colmodel.getColumn(1).setPreferredWidth(700);
	                colmodel.getColumn(2).setPreferredWidth(200);
	                agentModel.fireTableDataChanged();
	                break;

	              case ModelItem.TYPE_INTERFACE:
	              case ModelItem.TYPE_INTERFACE_ODBC:
	              case ModelItem.TYPE_PROFILE:
	                // database profiles
	                sorter.setModel(profileModel);
	                info.createDefaultColumnsFromModel();
	                colmodel = info.getColumnModel();
	                colmodel.getColumn(0).setPreferredWidth(100);
	                colmodel.getColumn(0).setMaxWidth(100);
	                colmodel.getColumn(1).setPreferredWidth(450);
	                colmodel.getColumn(2).setPreferredWidth(450);
	                profileModel.fireTableDataChanged();
	                break;

	              case ModelItem.TYPE_TEMPLATE_GROUP:
	              case ModelItem.TYPE_TEMPLATE:
	                // templates
	                sorter.setModel(templateModel);
	                info.createDefaultColumnsFromModel();
	                colmodel = info.getColumnModel();
	                colmodel.getColumn(0).setPreferredWidth(100);
	                colmodel.getColumn(0).setMaxWidth(100);
	                colmodel.getColumn(1).setPreferredWidth(450);
	                templateModel.fireTableDataChanged();
	                break;
		                 
                // Any other node type shows no columns and disables selection, so no deferred row
                // lookup is scheduled.
                default:
                    sorter.setModel(emptyModel);
                    info.createDefaultColumnsFromModel();
                    info.setRowSelectionAllowed(false);
                    break;
                }
	              if (info.getRowSelectionAllowed())
	                SwingUtilities.invokeLater(new Runnable() {
	                  public void run() {
	                    final TableModel currentModel = sorter.getModel();
	                    // The check repeats here because another selection may have switched to
	                    // the empty model before this Runnable runs.
	                    if (currentModel == null || currentModel.equals(emptyModel)) {
	                      return;
	                    }
	                    // The cast requires every non-empty model reachable here to extend
	                    // AbstractDetailsTableModel.
	                    final AbstractDetailsTableModel tm = (AbstractDetailsTableModel) currentModel;
	                    // findRow returns -1 when the node's id is not in the list, and the
	                    // selection is then left unchanged.
	                    final int row = tm.findRow(curnode.getId());
	                    if (row != -1) {
	                      info.setRowSelectionInterval(row, row);
	                    }
	                  }
	                });
	            }
	            else {
	              sorter.setModel(emptyModel);
	              info.createDefaultColumnsFromModel();
	            }
	          }

	        });

        // Right-click popup handling is left to PopupMenuListener with the container's popup menu.
        info.addMouseListener(new PopupMenuListener(getPopup()){
          public void showPopup(MouseEvent e){
            super.showPopup(e);
          }
        });
        info.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                TableModel currentModel = sorter.getModel();
                if (currentModel == null || currentModel.equals(emptyModel)) {
                    return;
                }

                int selectedRow = info.getSelectedRow();
                if (selectedRow == -1) {
                    return;
                }

                // Column 0 of every detail model must hold a JID, otherwise this cast throws.
                JID jid = (JID) info.getValueAt(selectedRow, 0);
                if (jid != null) {
                    // node type of the selected item
                    int type = -1;
                    if (currentModel.equals(jobModel)) {
                        type = ModelItem.TYPE_JOB;
                    } else if (currentModel.equals(queueModel)) {
                        type = ModelItem.TYPE_QUEUE;
                    } else if (currentModel.equals(calModel)) {
                        type = ModelItem.TYPE_CALENDAR;
                    } else if (currentModel.equals(agentModel)) {
                        type = ModelItem.TYPE_AGENT;
                    } else if (currentModel.equals(profileModel)) {
                        type = ModelItem.TYPE_PROFILE;
                    } else if (currentModel.equals(templateModel)) {
                        type = ModelItem.TYPE_TEMPLATE;
                    }

                    DetailsTableSelection selection = new DetailsTableSelection(jid,type);
                    // The selection is stored as the "selectionInfo" value on the shared action,
                    // so other actions can read the current row without a reference to this view.
                    ctrl.getActionByName("table_node_selection_changed").putValue("selectionInfo",selection);

                    if (me.getClickCount() == 2) {
                        // Only a press with a click count of exactly 2 opens properties; the
                        // selection is published on every press before this check.
                        ctrl.getActionByName("view_props_cmd").actionPerformed(new ActionEvent(this,0,null));
                    }
                }
            }
        });
    }

    /**
     * Creates all six detail models once against the controller; selection changes later swap
     * between these instances, never new ones.
     */
    private void createUI() {
        jobModel = new JobDetailsTableModel(ctrl);
        queueModel = new QueueDetailsTableModel(ctrl);
        calModel = new CalendarDetailsTableModel(ctrl);
        agentModel = new AgentDetailsTableModel(ctrl);
        profileModel = new DbProfileDetailsTableModel(ctrl);  
        templateModel = new TemplateDetailsTableModel(ctrl);  
        emptyModel = new DefaultTableModel();

        setLayout(new GridBagLayout());
        
        // The table starts on the empty model with row selection off, matching the state the
        // default case restores.
        sorter = new TableSorter(emptyModel);
        info = new JTable(sorter);
        info.createDefaultColumnsFromModel();
        // Header clicks sort through the sorter, so visible rows can be ordered differently from
        // the model.
        sorter.addMouseListenerToHeaderInTable(info);
        info.setName("InfoTable");
        info.setRowSelectionAllowed(false);
        info.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        info.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
                // super.setBorder is needed because this renderer's own setBorder is overridden to
                // ignore calls; the result is a 3-pixel vertical and 5-pixel horizontal padding.
                super.setBorder(new EmptyBorder(3, 5, 3, 5));
                // Column 0 (the id) is centered and the other columns are left-aligned.
                setHorizontalAlignment(column == 0? CENTER : LEFT);

                return comp;
            }            
          // keeps the padding border set above from being replaced
          public void setBorder(Border border) {
            }
        });

        JScrollPane jsp = new JScrollPane();
        jsp.getViewport().add(info);
        // Neither the scroll pane nor its scroll bars take keyboard focus.
        jsp.setFocusable(false);
        jsp.getVerticalScrollBar().setFocusable(false);
        jsp.getHorizontalScrollBar().setFocusable(false);        
        // Weights of 1.0 in both directions with BOTH fill make the scroll pane take all space in
        // the panel.
        add(jsp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

    }         


}
