/*
 * Shows a dialog that lists the stored reports with non-negative ids, with a read-only table of
 * the selected report's properties and buttons to run, schedule, create, modify and delete
 * reports. createUI fills the list from the controller's report set and builds the table and
 * buttons. setActions then wires each button to an action that calls the report set through the
 * controller. The selectedReport field is the shared state: the list selection listener sets it,
 * enables the buttons and refills the table, and the run, schedule, modify and delete actions read
 * it. After both steps, pack sizes the window to the fixed preferred sizes set during layout.
 */
package com.allelia.jscheduler.ui.dialogs.report;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.oblalio.report.beans.Report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.View;

import org.apache.log4j.Logger;

public class CustomReportsDialog extends BaseDialog
{
    /**
     * Prefix for the resource keys this dialog builds; for example RES_PREFIX+"run" gives the key
     * CustomReportDialog.run.
     */
    private static final String RES_PREFIX = "CustomReportDialog.";

    /**
     * Placeholder list. createUI replaces it with one backed by the loaded model, and every
     * handler reads that replacement through this field.
     */
    private JList reportList = new JList();
    private SButton scheduleButton = new SButton();
    private SButton runButton = new SButton();
    private SButton deleteButton = new SButton();
    private SButton modifyButton = new SButton();
    private SButton newButton = new SButton();
    private SButton cancelButton = new SButton();
    private Logger log = Logger.getLogger(CustomReportsDialog.class);
    /**
     * Nothing in this class sets it to true, so createUI leaves the New button enabled.
     */
    private boolean readOnlyMode = false;
    private JTable propTable;
    /**
     * Report currently shown in the table, or null when nothing is selected. The selection
     * listener and the modify and new actions write it; the run, schedule, modify and delete
     * actions read it.
     */
    private Report selectedReport = null;
    
    /**
     * Builds the components and attaches the button actions, then packs so the fixed preferred
     * sizes set in createUI decide the window size. Resizing is turned off afterwards.
     */
    public CustomReportsDialog(UIController ctrl, JFrame frame)
    {
        super(ctrl, frame, true, "Dialogs.Reports."+
                                  "CustomReportManagementDialog", "CustomReportDialog");
        createUI();
        setActions();
        pack();
        setResizable(false);
    }

    /**
     * Centers the dialog on the owner frame and makes Run the default button again each time
     * before showing.
     */
    public void show()
    {
        setLocationRelativeTo(getFrame());
        getRootPane().setDefaultButton(runButton);
        super.show();
    }

    /**
     * Loads the reports, builds the list on the left, the property table on the right and the
     * button row beneath both, then selects the first report if there is one.
     */
    private void createUI()
    {
        setTitle(Resources.get(RES_PREFIX+"title"));
        super.initUI();
        
        JPanel pane = (JPanel)getContentPane();
        pane.setLayout(new GridBagLayout());
        DefaultListModel model = new DefaultListModel();
        try{
        	// This local enumeration shadows the reportList field until the field is reassigned
        	// below.
        	Enumeration reportList = this.ctrl.getBusiness().getReportSet().reports();
        	while(reportList.hasMoreElements()){
        		Report tmpReport = (Report)reportList.nextElement();
        		// Reports with a negative id are left out. A report created by the new action gets
        		// id 0, so it would pass this test.
        		if(tmpReport.getId() >= 0)
        			model.addElement(tmpReport);
        	}
        }catch(Exception ex){
        	// On any failure the error is logged and shown in a popup, and the list keeps whatever
        	// reports were added before the failure.
        	log.debug(ex);
        	String msg = ex.getMessage();
        	CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), msg,
                                              Resources.get("Global.popup_title"),
                                              CustomOptionPane.ERROR_MESSAGE);
        }
        reportList = new JList(model);
        reportList.setCellRenderer(new ReportCellRenderer());
        reportList.setMinimumSize(new Dimension(280, 400));
        // The scroll pane keeps a fixed 280 x 400 px size around the list.
        reportList.addListSelectionListener(new ReportListSelectionListener());
        
        JScrollPane listSP = new JScrollPane(reportList);
        listSP.setPreferredSize(reportList.getMinimumSize());
        // Grid cell (0,0), stretched vertically only, with a 10 px gap above and to the left.
        pane.add(listSP, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
        										GridBagConstraints.VERTICAL, new Insets(10, 10, 0, 0), 0, 0));
        
        JPanel propPanel = new JPanel(new GridBagLayout());
        // The 520 px panel is narrower than the 1180 px of fixed columns set in resizeColumnWidth,
        // so the table scrolls sideways.
        propPanel.setMinimumSize(new Dimension(520, 400));
        propPanel.setPreferredSize(propPanel.getMinimumSize());
        
        // Eight rows, one per report property. Column 0 holds the labels and column 1 the values
        // written by loadPropertiesTable.
        propTable = new JTable(8, 2){
        	public boolean isCellEditable(int row, int column){
	    		return false; //override to disable editing 
	    	}
        };
        propTable.setBackground(propPanel.getBackground());
        propTable.setFont(reportList.getFont());
        propPanel.setBorder(reportList.getBorder());  
        propTable.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));  
        // Removing the header leaves only the label and value cells.
        propTable.setTableHeader(null);
        // Every cell goes through the HTML renderer, which also sets each row's height.
        propTable.setDefaultRenderer(Object.class, new ColumnTableCellRenderer());
        // The row order here must match the rows written in loadPropertiesTable, or labels and
        // values will not line up.
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repName"), 0, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repTitle"), 1, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repDesc"), 2, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repFormat"), 3, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repEmail"), 4, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repTime"), 5, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repUser"), 6, 0);
        propTable.getModel().setValueAt(Resources.get(RES_PREFIX+"repSQL"), 7, 0);

        // With auto-resize off, the fixed widths from resizeColumnWidth are kept instead of being
        // squeezed into the viewport.
        propTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        resizeColumnWidth(); 
        
        final JScrollPane scrollPane = new JScrollPane(propTable);
        
        // Both scroll bars stay visible whatever the size of the content.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        propPanel.add(scrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        
        pane.add(propPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, 
        											GridBagConstraints.BOTH,	new Insets(10, 10, 0, 10), 0, 0));        
        
        
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        // An empty panel with weight 1.0 takes up the spare width, which pushes the buttons to the
        // right edge.
        buttonPanel.add(new JPanel(),
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(0, 0, 0, 0),
                                               0, 0));

        runButton.setText(Resources.get(RES_PREFIX+"run"));
        runButton.setName("run");
        // Run, Schedule, Modify and Delete start disabled; the selection listener enables them
        // once a report is selected.
        runButton.setEnabled(false);

        buttonPanel.add(runButton,
                        new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 5, 5, 5),
                                               0, 0));

        scheduleButton.setText(Resources.get(RES_PREFIX+"schedule"));
        scheduleButton.setName("schedule");
        scheduleButton.setEnabled(false);
        
        buttonPanel.add(scheduleButton,
                new GridBagConstraints(2, 0, 1, 1, 0, 0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 5, 5, 5),
                                       0, 0));


        newButton.setText(Resources.get(RES_PREFIX+"new"));
        newButton.setName("new");
        newButton.setEnabled(false);
        
        buttonPanel.add(newButton,
                new GridBagConstraints(3, 0, 1, 1, 0, 0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 5, 5),
                                       0, 0));
        
        modifyButton.setText(Resources.get(RES_PREFIX+"modify"));
        modifyButton.setName("modify");
        modifyButton.setEnabled(false);
        
        buttonPanel.add(modifyButton,
                new GridBagConstraints(4, 0, 1, 1, 0, 0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 5, 5),
                                       0, 0));

        deleteButton.setText(Resources.get(RES_PREFIX+"delete"));
        deleteButton.setName("delete");
        deleteButton.setEnabled(false);
        
        buttonPanel.add(deleteButton,
                new GridBagConstraints(5, 0, 1, 1, 0, 0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 5, 5),
                                       0, 0));        
        


        // Cancel is never disabled, and setActions wires it to the base dialog's escape action.
        cancelButton.setText(Resources.get(RES_PREFIX+"exit"));
        cancelButton.setName("cancel");
        
        buttonPanel.add(cancelButton,
                new GridBagConstraints(6, 0, 1, 1, 0, 0,
                                       GridBagConstraints.EAST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 5, 10),
                                       0, 0));
        
        
        // Row 1 spans both columns of the content pane, with 25 px above the buttons.
        pane.add(buttonPanel,
                 new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.BOTH,
                                        new Insets(25, 0, 0, 0),
                                        0, 0));

        getRootPane().setDefaultButton(runButton);
        newButton.setEnabled(readOnlyMode?false:true);
        setResizable(false);
        
        // Selecting the first row fires the selection listener, which enables the buttons and
        // fills the table, so this must come after propTable exists. An empty list leaves the four
        // report buttons disabled and column 1 unfilled.
        if(reportList.getModel().getSize() > 0)
        {
        	reportList.setSelectedIndex(0);
        }
    }

    /**
     * Creates one SchedAction per button. When a handler fails, it shows the repoError resource
     * message with the exception text and then rethrows the failure wrapped in a SchedException.
     */
    private void setActions()
    {
        SchedAction runAction = new SchedAction()
        {

            public void actionPerformedImpl(ActionEvent e)
                throws SchedException
            {
                // Does nothing when no report is selected.
                if (selectedReport != null) 
                {
                	try
                	{
                		// The wait cursor is set on both the main frame and this dialog while the
                		// report runs. Both cursors are restored on the success path and in the
                		// catch block.
                		ctrl.getMainFrame().setCursor(Cursor.WAIT_CURSOR);
                		setCursor(new Cursor(Cursor.WAIT_CURSOR));
                		// The report is run by its getReportId value, and the controller is passed
                		// along.
                		ctrl.getBusiness().getReportSet().run(new JID(selectedReport.getReportId()), ctrl);
                		String recipient = selectedReport.getEmailRecipients();
                		ctrl.getMainFrame().setCursor(Cursor.DEFAULT_CURSOR);
                		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                		// The confirmation names the recipients and appears only when the
                		// recipient string is non-null and non-empty; otherwise a successful run
                		// shows nothing.
                		if (recipient!=null && !recipient.isEmpty())
                		{
                    		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                                         Resources.get(RES_PREFIX+"repoSentOk", recipient),
                                                         Resources.get("Global.popup_title"),
                                                         CustomOptionPane.INFORMATION_MESSAGE);
                		}
                	} catch (Exception e1) 
                	{
                		ctrl.getMainFrame().setCursor(Cursor.DEFAULT_CURSOR);
                		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                Resources.get(RES_PREFIX+"repoError",  e1.getMessage()),
                                Resources.get("Global.popup_title"),
                                CustomOptionPane.ERROR_MESSAGE);
                		throw new SchedException(e1);
					}
                }
            }
        };

        SchedAction scheduleAction = new SchedAction()
        {    
            public void actionPerformedImpl(ActionEvent e)
                throws SchedException
            {
                if (selectedReport != null) 
                {
                	try
                	{
                		// Schedules by getReportId, and a confirmation popup follows on success.
                		ctrl.getBusiness().getReportSet().schedule(new JID(selectedReport.getReportId()));
                		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                Resources.get(RES_PREFIX+"repoScheduled"),
                                Resources.get("Global.popup_title"),
                                CustomOptionPane.INFORMATION_MESSAGE);
                	} catch (Exception e1) 
                	{
                		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                Resources.get(RES_PREFIX+"repoError",  e1.getMessage()),
                                Resources.get("Global.popup_title"),
                                CustomOptionPane.ERROR_MESSAGE);
                		throw new SchedException(e1);
					}
                }
            }
        };
        
        SchedAction deleteAction = new SchedAction()
        {    
            public void actionPerformedImpl(ActionEvent e)
                throws SchedException
            {
                if (selectedReport != null) 
                {
                	try
                	{
                		// The report set deletes by the report's getId value. Only SchedException
                		// is caught here, so other exceptions pass through without the popup.
                		ctrl.getBusiness().getReportSet().del(new JID(selectedReport.getId()));
                		DefaultListModel tmpModel  = (DefaultListModel) reportList.getModel();
                		// The table is blanked before the entry leaves the list, so the removed
                		// report's properties are not left on screen.
                		loadPropertiesTable(null);
                		tmpModel.removeElement(selectedReport );
                	} catch ( SchedException e1) 
                	{
                		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                Resources.get(RES_PREFIX+"repoError",  e1.getMessage()),
                                Resources.get("Global.popup_title"),
                                CustomOptionPane.ERROR_MESSAGE);
                		throw new SchedException(e1);
					}
                }
            }
        };
        
        SchedAction modifyAction = new SchedAction()
        {    
            public void actionPerformedImpl(ActionEvent e)
                throws SchedException
            {
                if (selectedReport != null) 
                {
                	try
                	{                		                		
                		// Edits are made on a copy from the report set, so a cancelled edit leaves
                		// selectedReport and the list untouched.
                		Report clonedReport = ctrl.getBusiness().getReportSet().clone(selectedReport);
                		ReportPropertiesDialog rpDlg = new ReportPropertiesDialog(ctrl, ctrl.getMainFrame());
                		rpDlg.setReport(clonedReport);
                		rpDlg.edit();
                		// Only a modified copy is stamped with the current time and the user.name
                		// system property, saved through update, and swapped into the list.
                		if(rpDlg.isModified())
                		{
                			clonedReport.setModifiedTime(new Date());
                			clonedReport.setModifiedBy(System.getProperty("user.name"));
                    		ctrl.getBusiness().getReportSet().update(clonedReport);
                    		DefaultListModel tmpModel  = (DefaultListModel) reportList.getModel();
                    		// indexOf finds the old entry using equals, and setElementAt puts the
                    		// copy in its place, keeping its position in the list.
                    		int indexToReplace = tmpModel.indexOf(selectedReport);
                    		tmpModel.setElementAt(clonedReport, indexToReplace);
                    		selectedReport = clonedReport;
                    		loadPropertiesTable(selectedReport);
                		}
                	} catch ( SchedException e1) 
                	{
                		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                Resources.get(RES_PREFIX+"repoError",  e1.getMessage()),
                                Resources.get("Global.popup_title"),
                                CustomOptionPane.ERROR_MESSAGE);
                		throw new SchedException(e1);
					}
                }
            }
        };
        
        SchedAction newAction = new SchedAction()
        {    
            public void actionPerformedImpl(ActionEvent e)
                throws SchedException
            {
                try
                {                        		
                	// A fresh report gets id 0, which the load filter in createUI accepts.
                	Report rep = new Report();
                	rep.setId(0);
            		ReportPropertiesDialog rpDlg = new ReportPropertiesDialog(ctrl, ctrl.getMainFrame());
            		rpDlg.setReport(rep);
            		rpDlg.create();
            		// Nothing is stored or added to the list when the dialog reports no change.
            		if(rpDlg.isModified())
            		{
            			rep.setModifiedTime(new Date());
            			rep.setModifiedBy(System.getProperty("user.name"));
                		ctrl.getBusiness().getReportSet().add(rep);
                		DefaultListModel tmpModel  = (DefaultListModel) reportList.getModel();
                		// The new report is appended and selected, so the list, selectedReport
                		// and the table all point at it.
                		tmpModel.addElement(rep);
                		reportList.setSelectedIndex(tmpModel.getSize() - 1);
                		selectedReport = rep;
                		loadPropertiesTable(selectedReport);
            		}
            	} catch ( SchedException e1) 
            	{
            		CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                            Resources.get(RES_PREFIX+"repoError",  e1.getMessage()),
                            Resources.get("Global.popup_title"),
                            CustomOptionPane.ERROR_MESSAGE);
            		throw new SchedException(e1);
				}
            }
        };        

        runButton.addActionListener(runAction);
        scheduleButton.addActionListener(scheduleAction);
        newButton.addActionListener(newAction);
        modifyButton.addActionListener(modifyAction);
        deleteButton.addActionListener(deleteAction);
        // Cancel reuses the escape action inherited from the base dialog.
        cancelButton.addActionListener(this.escAction);

        // Pressing Enter anywhere in the window clicks Cancel when it has focus and Run otherwise.
        getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (cancelButton.hasFocus())
                    cancelButton.doClick();
                else
                    runButton.doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
           JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * Left empty: this dialog has no confirm step, because each button acts at once.
     */
    protected void accept()
    {
        
    }

    /**
     * Delegates to the base dialog's cancel.
     */
    protected void cancel()
    {
        super.cancel();
    }
    
    private class ReportListSelectionListener implements ListSelectionListener
    {
        /**
         * updates the buttons and the properties table depending on which item is selected
         */
        public void valueChanged(ListSelectionEvent e)
        {
        	// getSelectedIndex returns -1 when nothing is selected, for example after the list is
        	// emptied.
        	boolean isSelection = (reportList.getSelectedIndex() != -1);
        	runButton.setEnabled(isSelection);
        	scheduleButton.setEnabled(isSelection);
        	deleteButton.setEnabled(isSelection);
        	modifyButton.setEnabled(isSelection);
        	if(isSelection)
        		selectedReport = (Report)reportList.getSelectedValue();
        	else
        		selectedReport = null;
    		// A null report blanks the value column.
    		loadPropertiesTable(selectedReport);   		
        }
    }
    
    
    
    /**
     * Draws each report as one reused opaque label with an icon, the report name as text and the
     * description as tooltip, using fixed colors rather than the list's own.
     */
    private class ReportCellRenderer extends DefaultListCellRenderer
    {
		private static final long serialVersionUID = -7799441088157759804L;
		/** Label used to render the reports. */
        private JLabel label;
        private Color textSelectionColor = Color.WHITE;
        private Color backgroundSelectionColor = Color.BLUE;
        private Color textNonSelectionColor = Color.BLACK;
        private Color backgroundNonSelectionColor = Color.WHITE;


        ReportCellRenderer()
        {
            label = new JLabel();
            label.setOpaque(true);
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
        	// Every list element must be a Report, or this cast fails.
        	Report jRep = (Report)value;

            // The icon is created through Resources on every call.
            label.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/report.gif"));
            label.setText(jRep.getName());
            label.setToolTipText(jRep.getDescription());

            if (isSelected) {
            	label.setBackground(backgroundSelectionColor);
            	label.setForeground(textSelectionColor);
            } else 
            {
            	label.setBackground(backgroundNonSelectionColor);
            	label.setForeground(textNonSelectionColor);
            }
            // Returns the shared label rather than this renderer, so the colors set above are what
            // appears.
            return label;
        }

    }
     
  
    
    
    /**
     * Fixes both column widths by setting the minimum and maximum to the same value: 180 px for
     * labels and 1000 px for values, 1180 px in total, with a 5 px margin between cells.
     */
    private void resizeColumnWidth()
    {
    	TableColumnModel columnModel = propTable.getColumnModel();    	
    	columnModel.setColumnMargin(5);
    	columnModel.getColumn(0).setMaxWidth(180);
    	columnModel.getColumn(0).setMinWidth(180);
    	columnModel.getColumn(0).setWidth(180);
    	
    	columnModel.getColumn(1).setMaxWidth(1000);
    	columnModel.getColumn(1).setMinWidth(1000);
    	columnModel.getColumn(1).setWidth(1000);
    }
    
    /**
     * Writes the report's eight properties into column 1 in the label order, or blanks every value
     * cell when rep is null.
     */
    private void loadPropertiesTable(Report rep)
    {
    	if(rep != null)
    	{
    		// With column 1 fixed at 1000 px, this passes 990 as the width to
    		// encodeHTMLWithBreaks.
    		int colWidth = propTable.getColumnModel().getColumn(1).getWidth() - 10;
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getName(), colWidth), 0, 1);
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getHeader(), colWidth), 1, 1);
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getDescription(), colWidth), 2, 1);
    		// getOutputFormat and getModifiedTime are dereferenced directly, so a report shown
    		// here must have both set.
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getOutputFormat().name(), colWidth), 3, 1);
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getEmailRecipients(), colWidth), 4, 1);
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getModifiedTime().toString(), colWidth), 5, 1);
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getModifiedBy(), colWidth), 6, 1);
    		propTable.getModel().setValueAt(StringUtil.encodeHTMLWithBreaks(rep.getSQLQuery(), colWidth), 7, 1);
    	}
    	else
    	{
    		propTable.getModel().setValueAt("", 0, 1);
    		propTable.getModel().setValueAt("", 1, 1);
    		propTable.getModel().setValueAt("", 2, 1);
    		propTable.getModel().setValueAt("", 3, 1);
    		propTable.getModel().setValueAt("", 4, 1);
    		propTable.getModel().setValueAt("", 5, 1);
    		propTable.getModel().setValueAt("", 6, 1);
    		propTable.getModel().setValueAt("", 7, 1);
		}
    }
    
    
	/**
	 * Renders every cell as HTML in one reused text pane and resizes that cell's row to the height
	 * of the wrapped content.
	 */
	private class ColumnTableCellRenderer extends JTextPane implements TableCellRenderer 
	{
	    public ColumnTableCellRenderer() 
	    {
	    	super();
	    }
	    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	    {
	    	setFont(table.getFont());
	    	setBackground(table.getBackground());
	    	// The width is taken from the column so the text wraps at the column edge.
	    	int width = table.getColumnModel().getColumn(column).getWidth();
	    	setSize(width, table.getHeight());	    	
	    	// The content type is set before setText so the string is parsed as HTML.
	    	setContentType("text/html");
	    	String text = (String)value;   		    		
	    	// Labels in column 0 are made bold.
	    	if (column==0) 
    			text = "<b>"+text+"</b>";	    	
	    	setText(text);
	    	// size the row to fit the wrapped HTML content
	    	View v = getUI().getRootView(this);
	    	// A fixed width with unbounded height lets the view work out its wrapped height. For
	    	// example, a preferred span of 48 px gives a row height of 53 px.
	    	v.setSize(width, Integer.MAX_VALUE);	    	
	    	int prefHeight = (int) v.getPreferredSpan(View.Y_AXIS) + 5;
	    	// The row height is set from inside the renderer, so each time a cell is painted its
	    	// row is resized to fit that cell.
	    	table.setRowHeight(row, prefHeight);	 
	        return this;
	    }
	 }
    
}
