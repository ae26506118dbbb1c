/*
 * Lets the user fill in the variables of a copied job template in a four-column table and, on OK,
 * builds job properties from them. createNewJobFromTemplate clones the template and calls show,
 * which loads cloned variables into the shared variables list and rebuilds the table rows so that
 * row i always displays variables.get(i). ValueEditor edits the value column with a text field or
 * a yes/no combo box, and FileEditor's browse button fills it from a file chooser, directory
 * chooser, agent dialog or database profile dialog; both write into the variable and into the
 * model's row array. accept commits any open edit, hands the variables back to the template and
 * creates the job properties, while cancel clears them, so the caller gets whatever accept or
 * cancel left in jobProperties.
 */
package com.allelia.jscheduler.ui.dialogs.template;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.TemplateVariable;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.dialogs.editor.MultiLineTableCell;
import com.allelia.jscheduler.ui.dialogs.jobwizard.SelectAgentDialog;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.MultiLineHeaderRenderer;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for filling in the variables of a job template.
 */

public class FillInJobTemplateDialog extends BaseDialog {

    /**
     * Prefix for this dialog's resource keys (title, label text, yes/no items); the inner table
     * model declares its own prefix that shadows this one inside it.
     */
    private static final String RES_PREFIX = "FillInJobTemplateDialog.";
    private final JButton okButton = new SButton(Resources.get("Global.ok"));
    private final JButton cancelButton = new SButton(Resources.get("Global.cancel"));
    /**
     * Holds one Object[] row per template variable, in the same order as the variables list;
     * editors and renderers index both by the same row number.
     */
    private final FillInJobTemplateDialog.ParameterValueTableModel parameterValueTableModel = new FillInJobTemplateDialog.ParameterValueTableModel();
    private final javax.swing.JTable table = new javax.swing.JTable();

    /**
     * Working clone set by createNewJobFromTemplate; loadValues reads it, so show must not run
     * before it is set, and cancel sets it back to null.
     */
    private JobTemplate jobTemplate;

    /**
     * Result returned to the caller: set by accept, null after cancel.
     */
    private JobProperties jobProperties;
    private UIController ctrl;
    /**
     * Clones of the template's variables, rebuilt by loadValues on every show and written back to
     * the template in accept.
     */
    private List variables = new ArrayList();

    /**
     * Single editor instance shared by every value cell; cancel resets its panel so the next
     * opening starts with an empty text field and the first combo item.
     */
    private FillInJobTemplateDialog.ValueEditor valueEditor = new FillInJobTemplateDialog.ValueEditor();

    /**
     * Starting folder for both file choosers, read once from the user.dir system property when the
     * class loads.
     */
    private static final java.io.File USER_DIR = new java.io.File(System.getProperty("user.dir"));

    /**
     * Constructor for the dialog.
     */
    public FillInJobTemplateDialog(UIController ctrl, javax.swing.JFrame frame) {
        super(ctrl, frame, true, "Dialogs.Templates.FillInJobTemplateDialog", "FillInJobTemplateDialog");
        this.ctrl = ctrl;
        setTitle(Resources.get(RES_PREFIX + "title"));

        // Runs after ctrl is stored because createUI builds the FileEditor, whose agent and
        // profile dialogs are constructed with ctrl.
        createUI();
    }

    /**
     * Create the UI elements
     */
    private void createUI() {
        // let base class do the UI basics...
        super.initUI();

        // set up the accelerators...
        this.getRootPane().registerKeyboardAction(new ActionListener() {
            // Enter anywhere in the dialog clicks Cancel when Cancel holds focus and OK otherwise,
            // so pressing Enter on a focused Cancel button does not accept.
            public void actionPerformed(ActionEvent evt) {
                if (cancelButton.hasFocus()) {
                    cancelButton.doClick();
                }
                else {
                    okButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        this.getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Escape always goes through the Cancel button, so it takes the same escAction
                // path as a mouse click.
                cancelButton.doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.getRootPane().setDefaultButton(okButton);
        okButton.setName("okButton");
        cancelButton.setName("cancelButton");
        
        // The model must be installed before the column lookups below; its getColumnCount returns
        // headers.length, which gives columns 0 to 3.
        table.setModel(parameterValueTableModel);

        // add custom formating for table columns
        TableColumnModel tcm = table.getColumnModel();
        TableColumn infoColumn = tcm
            .getColumn(0);
        
        // Column 0 shows the short "id." label, so it is kept narrow.
        infoColumn.setMaxWidth(20);
        infoColumn.setCellRenderer(new MultiLineHeaderRenderer(JLabel.LEFT));

        TableColumn messageColumn = tcm
            .getColumn(1);
        
        // Column 1 shows the variable description, wrapped over several lines by
        // MultiLineTableCell.
        messageColumn.setPreferredWidth(250);
        messageColumn
            .setCellRenderer(new MultiLineTableCell(
                                                    true,
                                                    BorderFactory
                                                        .createCompoundBorder(
                                                                              BorderFactory
                                                                                  .createMatteBorder(
                                                                                                     0,
                                                                                                     0,
                                                                                                     1,
                                                                                                     1,
                                                                                                     Color.LIGHT_GRAY),
                                                                              BorderFactory
                                                                                  .createEmptyBorder(
                                                                                                     3,
                                                                                                     5,
                                                                                                     3,
                                                                                                     5))));

        TableColumn valueColumn = tcm
            .getColumn(2);
        
        valueColumn.setPreferredWidth(110);
        // Column 2 holds the value; editor and renderer both choose a combo box for yes/no
        // variables and a text field for all other types.
        valueColumn.setCellEditor(valueEditor);
        valueColumn.setCellRenderer(new FillInJobTemplateDialog.ValueCellRenderer());

        // Column 3 holds the variable type code as a string; FileEditor and ImageCellRenderer
        // parse it to decide whether to show the browse button.
        TableColumn typeColumn = tcm.getColumn(3);
        
        typeColumn.setMaxWidth(32);
        typeColumn.setPreferredWidth(32);
        
        typeColumn.setCellEditor(new FillInJobTemplateDialog.FileEditor());
        typeColumn.setCellRenderer(new FillInJobTemplateDialog.ImageCellRenderer());
        typeColumn.setHeaderRenderer(new FillInJobTemplateDialog.NoBorderCellRenderer());

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        // Giving the table the header background makes the empty space below the rows match the
        // header colour.
        table.setBackground(table.getTableHeader().getBackground());

        DefaultCellEditor ce = ((DefaultCellEditor)table.getDefaultEditor(String.class));

        // One click, rather than the default two, starts editing in cells that use the table's
        // default String editor.
        ce.setClickCountToStart(1);

        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                // A press anywhere outside column 3 selects that row and moves the column
                // selection to the value column; it is deferred with invokeLater so it runs after
                // the table has handled the press. Presses below the last row give row -1 and are
                // ignored.
                final int row = table.rowAtPoint(evt.getPoint());
                final int column = table.columnAtPoint(evt.getPoint());

                if ((row >= 0) && (column != 3)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.setRowSelectionInterval(row, row);
                            table.setColumnSelectionInterval(2, 2);
                        }
                    });
                }
            }
        });

        // create our container...
        Container c = this.getContentPane();

        // Row 0 is the table spanning all four grid columns and taking all spare space; row 1 is
        // the hint label, a stretching filler, then OK and Cancel.
        c.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints(0, 0, 4, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);

        c.add(new JScrollPane(table), constraints);

        constraints = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 0), 0, 0);

        c.add(new JLabel(Resources.get(RES_PREFIX + "fillParameters")), constraints);

        constraints = new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0);

        // Empty panel with horizontal weight 1 takes the spare width and pushes the two buttons to
        // the right edge.
        c.add(new JPanel(), constraints);

        constraints = new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 0), 0, 0);

        c.add(this.okButton, constraints);

        constraints = new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 10), 0, 0);

        c.add(this.cancelButton, constraints);

        // escAction and acceptAction come from BaseDialog, not from this class.
        cancelButton.addActionListener(escAction);

        okButton.addActionListener(acceptAction);

        // Fixed starting size of 500 by 400 pixels, centred on the owner frame.
        this.setSize(500, 400);
        this.setLocationRelativeTo(getFrame());
    }

    public void show() {
        // Rows must be loaded before the row-count test below and before the deferred edit of row
        // 0.
        loadValues();

        // A template without variables is accepted at once and the dialog is never shown; if
        // accept throws SchedException, control falls through and the empty dialog is displayed.
        if (parameterValueTableModel.getRowCount() == 0) {
            try {
                this.accept();
                return;
            }
            catch (SchedException ex) {
            }
        }

        // Re-set on each show because cancel and accept run through BaseDialog before the dialog
        // can be opened again.
        this.getRootPane().setDefaultButton(okButton);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Deferred so it runs once the dialog is on screen, opening the value cell of
                    // the first row and giving the editor's text field or combo box keyboard
                    // focus; any exception, such as on a table with no rows, is ignored.
                    table.editCellAt(0, 2);

                    if (table.getCellEditor() != null) {
                        ((FillInJobTemplateDialog.ValueEditor)table.getCellEditor()).requestFocus();
                    }
                }
                catch (Exception e) {
                }
            }
        });

        super.show();
    }

    private void loadValues() {
        // Cleared first so reopening the dialog does not append a second copy of the variables.
        variables.clear();

        for (Iterator i = jobTemplate.getVariables().iterator(); i.hasNext();) {
            // Each variable is cloned, so edits change only these copies until accept passes them
            // to the template.
            TemplateVariable v = (TemplateVariable)((TemplateVariable)i.next()).clone();

            variables.add(v);
        }

        // Rebuilds every table row from the freshly loaded variables and notifies the table.
        parameterValueTableModel.init();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#cancel()
     */
    protected void cancel() {
        // Nulled before the base cancel runs so that createNewJobFromTemplate returns null for a
        // cancelled dialog.
        jobProperties = null;

        super.cancel();

        jobTemplate = null;

        // Puts the shared editor back to the first combo item and an empty text field.
        valueEditor.initValue();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#accept()
     */
    protected void accept() throws SchedException {
        try {
            // Stopping the open edit makes the table read getCellEditorValue and pass it to
            // setValueAt, so a value typed but not yet committed still reaches the variables.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }

            jobTemplate.setVariables(variables);
            // The template, now holding the edited variables, builds the job properties with the
            // controller's business object.
            jobProperties = jobTemplate.createJobFromTemplate(ctrl.getBusiness());
            super.accept();
            dispose();
        }
        catch (Exception e) {
            e.printStackTrace();
            this.cancel();
        }
    }

    /**
     *
     * @param target Job Template
     * @return job properties created from template
     */
    public JobProperties createNewJobFromTemplate(JobTemplate target) {
        // The dialog works on a clone, so loadValues and accept change only the copy and not the
        // caller's target object.
        jobTemplate = (JobTemplate)target.clone();

        this.show();

        // Holds the properties built by accept, or null after cancel.
        return jobProperties;
    }

    /**
     * Table editor for the values of template variables
     */
    private class ValueEditor extends AbstractCellEditor implements javax.swing.table.TableCellEditor, ActionListener,
        PropertyChangeListener {

        /**
         * Panel which contains all possible editors
         */
        FillInJobTemplateDialog.ValuePanel valuePanel;
        /**
         * Last value read from the panel by the combo or text field listeners.
         */
        String currentValue = "";

        public ValueEditor() {
            valuePanel = new FillInJobTemplateDialog.ValuePanel();
            currentValue = "";
        }

        /**
         * Registers this editor as the combo box's action listener and the text field's property
         * change listener.
         */
        public void addListener() {
            valuePanel.addActionListener(this);
        }

        public String getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(String value) {
            currentValue = value;
        }

        public void initValue() {
            valuePanel.initValue();
        }

        public void requestFocus() {
            valuePanel.requestFocus();
        }

        /**
         * Called on an action of the combo box
         */
        public void actionPerformed(ActionEvent e) {
            // Combo box changes are read as the yes/no text; with no selected row nothing is
            // written, but currentValue still changes.
            int row = table.getSelectedRow();
            
            currentValue = valuePanel.getValue(2);

            if (row == -1) {
                return;
            }

            // Goes through the model, which stores the value in the variable and rebuilds that
            // display row.
            parameterValueTableModel.setValueAt(currentValue, row, 2);
        }

        /**
         * Called on a property change of the text field
         */
        public void propertyChange(PropertyChangeEvent evt) {
            int row = table.getSelectedRow();
            
            // Text field property changes are read from the field's current text.
            currentValue = valuePanel.getValue(1);

            if (row == -1) {
                return;
            }

            ((TemplateVariable)variables.get(row)).setValue(currentValue);

            parameterValueTableModel.setValueAt(currentValue, row, 2);
        }

        /**
         * Returns the text of whichever component addTextArea or addComboBox last put in the
         * panel; the table passes it to setValueAt for column 2 when editing stops.
         */
        public Object getCellEditorValue() {
            return valuePanel.getValue();
        }

        /**
         *
         * Return handler of value panel
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The same panel is reconfigured for every row: type 2 (yes/no) shows the combo box,
            // every other type shows the text field. A stored value not among the combo's items
            // leaves the combo's current selection as it was, because the combo is not editable.
            TemplateVariable variable = (TemplateVariable)variables.get(row);
            
            switch (variable.getType())
            {
                // yes/no variable
                case 2:
                    valuePanel.addComboBox(row);
                    valuePanel.setValue(2, variable.getValue());
                    break;
                default:
                    valuePanel.addTextArea(row);
                    valuePanel.setValue(1, variable.getValue());
                    break;
            }
            return valuePanel;
        }
    }

    /**
     * Component which consists of a text field and a combo box for editing a variable value
     */
    private class ValuePanel extends JPanel {
        /**
         * Single-line text field despite its name, used for every type except yes/no.
         */
        private JTextField textArea = new JTextField();
        private JComboBox comboBox = new JComboBox();
        // 1 = text field shown, 2 = combo box shown
        private int type;
        /**
         * Row being shown, recorded by addTextArea and addComboBox so the key actions below know
         * where to move from.
         */
        private int row = 0;

        ValuePanel() {
            setLayout(new BorderLayout());
            comboBox.addItem(Resources.get(RES_PREFIX + "yes"));
            comboBox.addItem(Resources.get(RES_PREFIX + "no"));
            // Tab opens the value cell of the next row and wraps from the last row to the first;
            // with 3 rows, row 2 goes to 0 and row 0 goes to 1. The event source is this panel, so
            // the cast to ValuePanel holds.
            this.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int rowCount = table.getRowCount();
                    int newRow = ((FillInJobTemplateDialog.ValuePanel)e.getSource()).getRow();

                    if (newRow == rowCount - 1) {
                        newRow = 0;
                    }
                    else {
                        newRow++;
                    }

                    table.editCellAt(newRow, 2);

                    if (table.getCellEditor() != null) {
                        ((FillInJobTemplateDialog.ValueEditor)table.getCellEditor()).requestFocus();
                    }
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // Down moves one row and stops at the last row; with 3 rows, row 2 stays where it is.
            this.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int rowCount = table.getRowCount();
                    int newRow = ((FillInJobTemplateDialog.ValuePanel)e.getSource()).getRow();

                    if (newRow >= rowCount - 1) {
                        return;
                    }

                    newRow++;

                    table.editCellAt(newRow, 2);

                    if (table.getCellEditor() != null) {
                        ((FillInJobTemplateDialog.ValueEditor)table.getCellEditor()).requestFocus();
                    }
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // Up moves one row and stops at row 0.
            this.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int newRow = ((FillInJobTemplateDialog.ValuePanel)e.getSource()).getRow();

                    if (newRow <= 0) {
                        return;
                    }

                    newRow--;
                    table.editCellAt(newRow, 2);

                    if (table.getCellEditor() != null) {
                        ((FillInJobTemplateDialog.ValueEditor)table.getCellEditor()).requestFocus();
                    }
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

        void addTextArea(int row) {
            // removeAll first, so the panel holds only one of the two components at a time.
            removeAll();
            this.row = row;
            type = 1;
            // The text field is placed at the centre and fills the cell.
            add(textArea, "Center");
            textArea.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.LIGHT_GRAY));
        }

        void addComboBox(int row) {
            removeAll();
            this.row = row;
            type = 2;
            // The combo box is placed at the north edge, so it keeps its natural height inside a
            // taller row.
            add(comboBox, "North");
            comboBox.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.LIGHT_GRAY));
        }

        public int getRow() {
            return row;
        }

        /**
         * Reads the component chosen by the argument, not by the panel's current type; the
         * listeners use this to read their own component.
         */
        public String getValue(int type) {
            if (type == 2)
            {
                // The constructor adds two items and the first added item is selected, so a
                // selection is present here unless it is cleared elsewhere.
                return comboBox.getSelectedItem().toString();
            }
                
            return textArea.getText();
        }

        /**
         * Reads whichever component the panel is currently showing.
         */
        public String getValue() {
            if (type == 2)
            {
                return comboBox.getSelectedItem().toString();
            }
                
            return textArea.getText();
        }

        /**
         * Resets both components at once, whichever one is showing.
         */
        public void initValue() {
            if (comboBox.getItemCount() > 0)
            {
                comboBox.setSelectedIndex(0);
            }
            
            textArea.setText("");
        }

        public void setValue(int type, String value) {
            if (type == 2)
            {
                comboBox.setSelectedItem(value);
            }
            else
            {
                textArea.setText(value);
            }
        }

        public void requestFocus() {
            if (type == 2)
            {
                comboBox.requestFocus();
            }
            else
            {
                textArea.requestFocus();
            }
        }

        /**
         * Combo box action events and text field property changes are both routed to the same
         * editor.
         */
        public void addActionListener(FillInJobTemplateDialog.ValueEditor listener) {
            comboBox.addActionListener(listener);
            textArea.addPropertyChangeListener(listener);
        }
    }

    /**
     *
     * Value cell renderer
     *
     */
    private class ValueCellRenderer extends DefaultTableCellRenderer {
        /**
         * Separate panel from the editor's, so painting other cells does not reconfigure the
         * component being edited; it is reset for each cell with the same type rule as
         * ValueEditor.
         */
        FillInJobTemplateDialog.ValuePanel valuePanel = new FillInJobTemplateDialog.ValuePanel();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus,
            int row, int column) {
            TemplateVariable variable = (TemplateVariable)variables.get(row);
            
            switch (variable.getType())
            {
                // yes/no variable
                case 2:
                    valuePanel.addComboBox(row);
                    valuePanel.setValue(2, variable.getValue());
                    break;
                default:
                    valuePanel.addTextArea(row);
                    valuePanel.setValue(1, variable.getValue());
                    break;
            }

            return valuePanel;
        }
    }

    /**
     * Table editor for the browse button column
     */
    private class FileEditor extends AbstractCellEditor implements javax.swing.table.TableCellEditor, ActionListener {

        FillInJobTemplateDialog.ButtonPanel buttonPanel;
        String currentValue = "";

        /**
         * The field initialisers below run before this body even though they are written after it,
         * so the choosers and dialogs already exist here.
         */
        public FileEditor() {
            buttonPanel = new FillInJobTemplateDialog.ButtonPanel();
            buttonPanel.addActionListener(this);
            // The agent dialog is prepared once with null arguments and limited to a single
            // selection, so one agent name is returned.
            selectAgentDialog.init(null, null);
            selectAgentDialog.setSingleSelectionMode();
            browseFileChooser.setCurrentDirectory(USER_DIR);
            browseDirectoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            browseDirectoryChooser.setDialogTitle(Resources.get("Global.directoryChooserTitle"));
            browseDirectoryChooser.setCurrentDirectory(USER_DIR);
        }

        private CustomFileChooser.CustomFileChooserPath browseFileChooser = new CustomFileChooser.CustomFileChooserPath();
        private CustomFileChooser browseDirectoryChooser = new CustomFileChooser();
        private SelectAgentDialog selectAgentDialog = new SelectAgentDialog(ctrl, getFrame());
        private SelectDbProfilesDialog selectDbProfilesDialog = new SelectDbProfilesDialog(ctrl, getFrame());

        /**
         * Called when the browse button is pressed
         */
        public void actionPerformed(ActionEvent e) {
            // Cleared first so a cancelled chooser or an unhandled type leaves an empty value for
            // getCellEditorValue.
            currentValue = "";
            
            try {
                int row = table.getSelectedRow();
                
                if (row == -1) {
                    return;
                }

                TemplateVariable variable = (TemplateVariable)variables.get(row);
                
                // Type 3 opens a file chooser and type 4 a directory chooser, both used only on
                // approval; type 5 asks for an agent and type 6 for a database profile, where an
                // empty name means nothing was chosen. A chosen value is stored in the variable,
                // then setChangedValueAt rebuilds the row from it and refreshes the whole table.
                switch (variable.getType())
                {
                // file
                case 3:
                    if (browseFileChooser.showOpenDialog(FillInJobTemplateDialog.this) == JFileChooser.APPROVE_OPTION) {
                        currentValue = browseFileChooser.getSelectedFile().getAbsolutePath();
                        variable.setValue(currentValue);
                        variables.set(row, variable);
                        parameterValueTableModel.setChangedValueAt(currentValue, row, 2);
                    }
                    break;
                    
                    // directory
                    case 4:
                        if (browseDirectoryChooser.showOpenDialog(FillInJobTemplateDialog.this) == JFileChooser.APPROVE_OPTION) {
                            currentValue = browseDirectoryChooser.getSelectedFile().getAbsolutePath();
                            variable.setValue(currentValue);
                            variables.set(row, variable);
                            parameterValueTableModel.setChangedValueAt(currentValue, row, 2);
                        }
                        break;
                        
                    // agent
                    case 5:
                        selectAgentDialog.setVisible(true);
                        currentValue = selectAgentDialog.getSelectedAgentNamesString();
                        
                        if (currentValue.equals("")) {
                            break;
                        }
                        
                        variable.setValue(currentValue);
                        variables.set(row, variable);
                        parameterValueTableModel.setChangedValueAt(currentValue, row, 2);
                        break;
                        
                    // database profile
                    case 6:
                        selectDbProfilesDialog.show();
                        currentValue = selectDbProfilesDialog.getNameCurrentObject();
                        
                        if (currentValue.equals("")) {
                            break;
                        }
                        
                        variable.setValue(currentValue);
                        variables.set(row, variable);
                        parameterValueTableModel.setChangedValueAt(currentValue, row, 2);
                        break;
                        
                    default:
                        currentValue = "";
                }
                
                // Re-selects the edited row after the model refresh so the selection stays on the
                // variable just changed.
                table.setRowSelectionInterval(row, row);
                
            }
            catch (Exception ex) {
            }
        }

        /**
         * The table hands this to setValueAt for column 3, which the model ignores; the real
         * update has already gone through setChangedValueAt.
         */
        public Object getCellEditorValue() {
            return currentValue;
        }

        /**
         *
         * Return handler of button panel
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // value is the type code string written by _makeRow, which always parses as an int;
            // types 3 to 6 show the browse button, all others an empty panel.
            switch (Integer.parseInt(value.toString()))
            {
                case 3:
                case 4:
                case 5:
                case 6:
                    buttonPanel.addButton();
                    return buttonPanel;
                default:
                    buttonPanel.removeButton();
                    return buttonPanel;
            }
        }
    }

    /**
     * Panel holding the browse button
     */
    private class ButtonPanel extends JPanel {
        /**
         * Button icon or text comes from a static member of MasterPanel.
         */
        SButton button = new SButton(MasterPanel.dbEditorSQLConstruct);
        JPanel spacer = new JPanel();

        ButtonPanel() {
            setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        }

        /**
         * Repeated calls do not duplicate the button, because Swing removes a component from its
         * current parent before adding it again.
         */
        void addButton() {
            add(button);
            button.setMaximumSize(new Dimension(16, 16));
            add(spacer);
        }

        /**
         * Leaves an empty panel for variable types that have no browse action.
         */
        void removeButton() {
            removeAll();
        }

        public void addActionListener(FillInJobTemplateDialog.FileEditor listener) {
            button.addActionListener(listener);
        }

        public void setSelected(boolean isSelected) {
            button.setSelected(isSelected);
        }
    }

    /**
     * Renderer for the browse button column
     */
    private class ImageCellRenderer extends DefaultTableCellRenderer {
        /**
         * Separate panel from the editor's, chosen by the same type-code rule so the button
         * appears in painted cells as well as in the edited one.
         */
        FillInJobTemplateDialog.ButtonPanel buttonPanel = new FillInJobTemplateDialog.ButtonPanel();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus,
            int row, int column) {
            JTableHeader header = table.getTableHeader();

            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }

            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

            switch (Integer.parseInt(value.toString()))
            {
                case 3:
                case 4:
                case 5:
                case 6:
                    buttonPanel.addButton();
                    return buttonPanel;
                default:
                    buttonPanel.removeButton();
                    return buttonPanel;
            }
        }
    }

    /**
     * Header renderer for column 3: a plain panel with no border and no text.
     */
    private class NoBorderCellRenderer extends DefaultTableCellRenderer {
        JPanel panel = new JPanel();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus,
            int row, int column) {
            panel.setBorder(BorderFactory.createEmptyBorder());

            return panel;
        }
    }

    public class ParameterValueTableModel extends DefaultTableModel {
        /**
         * Shadows the outer RES_PREFIX, so the header keys below are looked up under this prefix.
         */
        private static final String RES_PREFIX = "ParameterValueTableModel.";
        /**
         * Names of columns for the TableModel
         */
        public final String[] headers = { 
            "    ", 
            Resources.get(RES_PREFIX + "headerParameter"), 
            Resources.get(RES_PREFIX + "headerValue"),
            ""};
        
        /**
         * The column count comes from headers, giving exactly four columns: id, parameter, value
         * and button.
         */
        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(int column) {
            return headers[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Rows are the Object[] arrays stored by init and _makeRow, not the row Vectors
            // DefaultTableModel normally keeps, so cells are read by array index.
            return ((Object[])((java.util.Vector)dataVector).get(row))[column];
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Only the value column is written; edits committed for other columns, such as the
            // browse column, are dropped here.
            if (column != 2) {
                return;
            }
            TemplateVariable variable = (TemplateVariable)variables.get(row);
            // Stores a value-column value in the variable, then rebuilds the display row from it;
            // no table event is fired here.
            variable.setValue(value.toString());
            variables.set(row, variable);
            ((java.util.Vector)dataVector).set(row, _makeRow(variable));
        }

        /**
         * The value and column arguments are not used: the row is rebuilt from the variable, so
         * callers must update the variable first, as FileEditor does, and the whole table is then
         * notified.
         */
        public void setChangedValueAt(Object value, int row, int column) {
            TemplateVariable variable = (TemplateVariable)variables.get(row);
            ((java.util.Vector)dataVector).set(row, _makeRow(variable));
            fireTableDataChanged();
        }
        
        /**
         * Overrides the isCellEditable method (implementation of this method inherited
         * from DefaultTableModel just returned 'true')
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the value column and the browse-button column can be edited; the id and
            // description columns are read-only.
            return ((column == 2)  ||
                    (column == 3)
                   );
        }

        /**
         * Initialise the table contents from the variables.
         */
        public void init() {
            // Clears every row, then adds one row per variable in list order, keeping row i
            // matched to variables.get(i).
            dataVector.clear();
            
            Object row;

            for (Iterator i = variables.iterator(); i.hasNext();) {
                TemplateVariable variable = (TemplateVariable)i.next();
                row = _makeRow(variable);
                ((java.util.Vector)dataVector).add(row);
            }
            fireTableDataChanged();
        }

        /**
         * For a variable with id 3, description "Path", value "x" and type 3, this yields {"3.",
         * "Path", "x", "3"}; the last cell is the type code that the column 3 editor and renderer
         * parse.
         */
        private Object[] _makeRow(TemplateVariable variable) {
            Object[] row = new Object[] {
                String.valueOf(variable.getId()) + ".",
                variable.getDescription(),
                variable.getValue(),
                String.valueOf(variable.getType()) };
            return row;
        }
    }
}
