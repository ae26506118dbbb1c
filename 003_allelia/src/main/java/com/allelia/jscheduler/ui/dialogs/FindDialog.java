package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.JobDbTreeModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>Title: FindDialog</p>
 * <p>Description: This class provides a popup dialog box that allows the user
 * to specify a find string and some options to indicate what to search on.
 * If the search string is found, the next matching job will be selected
 * in the JobTree.</p>
 * 
 */
public class FindDialog extends BaseDialog 
{
    /**
     * Backing store for searches; the tree model is asked for job nodes so a match can be selected
     * in the job tree.
     */
    private JobDb jobDb;
    /**
     * Matches still to be shown, consumed from the front: each Find click removes one entry. Null
     * until the first search runs.
     */
    private ArrayList foundJobs   = null;
    /**
     * Text of the last query run. Null forces the next Find to query again, because no text equals
     * null.
     */
    private String searchString   = null;
    /**
     * Case option used by the last query. Together with searchString it decides whether the cached
     * matches can be reused.
     */
    private boolean caseSensitive = false;
    /**
     * Search type used by the last query. Together with searchString it decides whether the cached
     * matches can be reused.
     */
    private int lastSearchType = JobDb.FIND_BY_JOB_NAME;
    private MasterController ctrl; 
    private static final String RES_PREFIX = "FindDialog.";
    private static final String TEXT = "text";
    private static final String NOT_FOUND = "notFound";
    
    private JLabel findLabel = new JLabel();
    private JTextField findField = new JTextField();
    private JCheckBox caseSenseBox = new JCheckBox();
    ButtonGroup group = new ButtonGroup();
    private JRadioButton byJobNameButton = new JRadioButton();
    private JRadioButton byProgramNameButton = new JRadioButton();
    private JRadioButton byMessageButton = new JRadioButton();
    private JRadioButton byDescriptionButton = new JRadioButton();
    private JRadioButton byTriggerButton = new JRadioButton();
    private JRadioButton byScriptButton = new JRadioButton();
    private SButton findButton = new SButton();
    private SButton closeButton = new SButton();
    
    private JobDbTreeModel treeModel = null;
    private JTree jobTree = null;
    private String text;
    private String notFound;
    private String errorTitle;

    /**
     * Constructor.
     * @param ctrl MasterController instance.
     * @param frame Frame instance.
     */
    public FindDialog(MasterController ctrl, JFrame frame)
    {
        super(ctrl, frame, false, "overview", "FindDialog");
        this.ctrl = ctrl;
        jobDb = ctrl.getBusiness().getJobDb();
        setResizable(false);  // The dialog is not resizable.
        
        // Get the trees model so we can search for the job nodes in the tree
        // and select one when a matching entry is found.
        jobTree = ctrl.getJobDataBaseTree().getTree();
        // The cast requires the job tree's model to be a JobDbTreeModel; findJobNode is needed to
        // map a JID to its tree node.
        treeModel = (JobDbTreeModel) jobTree.getModel();

        // Initialize the user interface.
        createUI();
        // Packed before the listeners and messages are set; the messages are only read when a
        // search reports no match.
        pack();
        setActions();
        
        // Set some messages.
        text = Resources.get(RES_PREFIX + TEXT);
        notFound = Resources.get(RES_PREFIX + NOT_FOUND);
        errorTitle = Resources.get(RES_PREFIX + "search");
    }

    /**
     * Shows the dialog. The search button is disabled if there is no value in
     * the input field.
     */
    public void show()
    {
        setLocationRelativeTo(getFrame());  // Center on main.
        
        // Determine whether to enable the search button based
        // on whether there is a search string in the text field.
        boolean showButton = false;
        // The document listener fires only on edits. Text kept from a previous opening must set
        // the button state here.
        if(findField.getText().length() > 0)
            showButton = true;
            
        // Determine whether any of the search type buttons is selected.
        boolean selected = false;
        // ButtonGroup starts with nothing selected, and findNext would then fall back to type 0.
        Enumeration theElements = group.getElements();
        while (theElements.hasMoreElements())
        {
            JRadioButton btn = (JRadioButton)theElements.nextElement();
            if (btn.isSelected())
            {
                selected = true;
                break;
            }
        }
        
        // If no search type is selected, default to searching by job name.
        if(!selected)
            byJobNameButton.setSelected(true);
        
        // Display the dialog.
        findButton.setEnabled(showButton);
        // The Find button's enabled state gates Enter too, because the Enter binding clicks this
        // button.
        getRootPane().setDefaultButton(findButton);
        super.show();
    }

    /**
     * Dialog initialization.
     */
    private void createUI()
    {
        // Dialog title.
        setTitle(Resources.get(RES_PREFIX + "title"));
        // Texts and mnemonics must be set before initUI and layout so that pack() sizes the
        // controls to the localized strings.
        localize();
        // Add all the radio buttons to the button group.
        group.add(byJobNameButton);
        group.add(byProgramNameButton);
        group.add(byMessageButton);
        group.add(byDescriptionButton);
        group.add(byTriggerButton);
        group.add(byScriptButton);
        
       // Runs before the content pane is replaced with a BorderLayout panel below.
       super.initUI();
       
       // Populate the center section of the dialog content pane.
       JPanel contentPane = (JPanel) getContentPane();
       contentPane.setLayout(new BorderLayout());
       contentPane.add(createSearchPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Localize the texts of this dialog.
     */
    private void localize()
    {
        findLabel.setName("findLabel");
        findLabel.setText(Resources.get(RES_PREFIX + "findLabel"));
        caseSenseBox.setName("caseSenseBox");
        caseSenseBox.setText(Resources.get(RES_PREFIX + "caseSenseBox"));
        caseSenseBox.setMnemonic(
            Resources.getMnemonic(RES_PREFIX + "caseSenseBoxMnemonic"));
        byJobNameButton.setName("findByJobName");
        byJobNameButton.setText(Resources.get(RES_PREFIX + "findByJobName"));
        byJobNameButton.setMnemonic(
           Resources.getMnemonic(RES_PREFIX + "findByJobNameMnemonic"));
        byProgramNameButton.setName("findByProgramName");
        byProgramNameButton.setText(Resources.get(RES_PREFIX + "findByProgramName"));
        byProgramNameButton.setMnemonic(
           Resources.getMnemonic(RES_PREFIX + "findByProgramNameMnemonic"));
        byMessageButton.setName("findByMessage");
        byMessageButton.setText(Resources.get(RES_PREFIX + "findByMessage"));
        byMessageButton.setMnemonic(
           Resources.getMnemonic(RES_PREFIX + "findByMessageMnemonic"));
        byDescriptionButton.setName("findByDescription");
        byDescriptionButton.setText(Resources.get(RES_PREFIX + "findByDescription"));
        byDescriptionButton.setMnemonic(
           Resources.getMnemonic(RES_PREFIX + "findByDescriptionMnemonic"));
        byTriggerButton.setName("findByTrigger");
        byTriggerButton.setText(Resources.get(RES_PREFIX + "findByTrigger"));
        byTriggerButton.setMnemonic(
           Resources.getMnemonic(RES_PREFIX + "findByTriggerMnemonic"));
        byScriptButton.setName("findByScript");
        byScriptButton.setText(Resources.get(RES_PREFIX + "findByScript"));
        byScriptButton.setMnemonic(
           Resources.getMnemonic(RES_PREFIX + "findByScriptMnemonic"));
    
        findButton.setName("find");
        findButton.setText(Resources.get(RES_PREFIX + "find"));
        findButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "findMnemonic"));
        closeButton.setName("close");
        closeButton.setText(Resources.get(RES_PREFIX + "close"));
        closeButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "closeMnemonic"));
    }

    /**
     * Creates the center panel of the dialog content pane.
     * @return The JPanel to be added to the center of the content pane.
     */
    private JPanel createSearchPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(
            findLabel, 
            new GridBagConstraints(
                0, 
                0, 
                1, 
                1, 
                0.0, 
                0.0, 
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, 
                new Insets(10,10,0,0), 
                0, 
                0));
        
        panel.add(
            findField, 
            new GridBagConstraints(
                1, 
                0, 
                1, 
                1, 
                0.0,
                0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, 
                new Insets(10,5,0,0), 
                0, 
                0));
        
        panel.add(
            caseSenseBox, 
            new GridBagConstraints(
                1, 
                1, 
                1, 
                1, 
                0.0, 
                0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, 
                new Insets(0,5,0,0), 
                0, 
                0));
        
        // Filled row by row into 3 rows of 2: job name | description, program | trigger, message |
        // empty cell.
        JPanel optionsPanel = new JPanel();
        Border border = BaseDialog.createBorder(Resources.get(RES_PREFIX + "search"));
        optionsPanel.setBorder(new CompoundBorder(border,new EmptyBorder(5,5,5,5)));
        optionsPanel.setLayout(new GridLayout(3,2,5,5));
        optionsPanel.add(byJobNameButton);
        optionsPanel.add(byDescriptionButton);
        optionsPanel.add(byProgramNameButton);
        optionsPanel.add(byTriggerButton);
        optionsPanel.add(byMessageButton);
        panel.add(
            optionsPanel, 
            new GridBagConstraints(
                1, 
                2, 
                1, 
                1, 
                0.0, 
                0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.BOTH, 
                new Insets(0,3,7,-3), 
                0, 
                0));
        
        // The only cell with non-zero weights, so the button column takes any extra space.
        panel.add(
            findButton, 
            new GridBagConstraints(
                2, 
                0, 
                1, 
                1, 
                1, 
                1, 
                GridBagConstraints.WEST, 
                GridBagConstraints.BOTH, 
                new Insets(10,10,0,10), 
                0, 
                0));
        
        panel.add(
            closeButton, 
            new GridBagConstraints(
                2, 
                1, 
                1, 
                1, 
                0.0, 
                0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.BOTH, 
                new Insets(5,10,10,10), 
                0, 
                0));
        return panel;
    }
    
    /**
     * Adds button action callback.
     */
    private void setActions()
    {
        // Enter is bound at window level. doClick on a disabled button fires no action, so an
        // empty field never starts a search.
        closeButton.addActionListener(escAction);
        getRootPane().registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    findButton.doClick();
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
            
        // SchedAction wraps the call so a SchedException thrown by the query or selection does not
        // escape the listener.
        findButton.addActionListener(
            new SchedAction() {
                public void actionPerformedImpl(ActionEvent e) 
                    throws SchedException {
                    findNext();
                }
            }
        );
        
        // If there is anything in the input field, turn on the search
        // button. Otherwise turn it off.
         findField.getDocument().addDocumentListener(
            new DocumentListener() {
                public void insertUpdate(DocumentEvent event) {
                    checkDocLength(event);
                }
                public void removeUpdate(DocumentEvent event) {
                    checkDocLength(event);
                }
                public void changedUpdate(DocumentEvent event) {
                    checkDocLength(event);
                }

                // Called for every edit. It toggles the button only when its state actually
                // changes, so non-empty text enables Find and an empty field disables it.
                private void checkDocLength(DocumentEvent ev)
                {
                    Document doc = ev.getDocument();
                    if(doc.getLength() > 0)
                    {
                        if(!findButton.isEnabled())
                            findButton.setEnabled(true);
                    }
                    else
                    {
                        if(findButton.isEnabled())
                            findButton.setEnabled(false);
                    }
                }
            }
        );
    }

    /**
     * Cancels input to the dialog.
     */
    protected void cancel()
    {
        // Clear the search variables and list and cancel the dialog. 
        if(foundJobs != null)
            foundJobs.clear();
        // Resetting the text makes the next opening run a fresh query instead of continuing the
        // old list.
        searchString = null;
        super.cancel();
    }

    /**
     * Selects the next job matching the search criteria.
     * @throws SchedException
     */
    private void findNext() throws SchedException
    {
        String searchValue = findField.getText();
        boolean matchCase = caseSenseBox.isSelected();
        
        // Type codes passed to findJobs: 0 job name, 1 program name, 2 message, 3 description,
        // 4 trigger, 5 script. 0 is also the fallback when no button is selected.
        int searchType = JobDb.FIND_BY_JOB_NAME;

        // Determine the search type for the procedure.
        if(byJobNameButton.isSelected())
            searchType = JobDb.FIND_BY_JOB_NAME;
        else if(byProgramNameButton.isSelected())
            searchType = JobDb.FIND_BY_PROGRAM_NAME;
        else if(byMessageButton.isSelected())
            searchType = JobDb.FIND_BY_MESSAGE;
        else if(byDescriptionButton.isSelected())
            searchType = JobDb.FIND_BY_DESCRIPTION;
        else if(byTriggerButton.isSelected())
            searchType = JobDb.FIND_BY_TRIGGER;
        else if(byScriptButton.isSelected())
            searchType = JobDb.FIND_BY_SCRIPT;

        // If a new search is being performed, get the matching 
        // jobs from the database.
        if(!searchValue.equals(searchString) || 
           caseSensitive != matchCase || lastSearchType != searchType)
        {
            searchString = searchValue;
            lastSearchType = searchType;
            
            caseSensitive = matchCase;
            // Replaces the remaining matches of any earlier query.
            foundJobs = jobDb.findJobs(searchString, searchType, caseSensitive);
        }

        // Find the next job in the list of matching jobs.
        if(foundJobs.size() > 0)
        {
            // The match is removed before the tree lookup, so a job with no tree node is skipped
            // on the next click rather than reported again.
            JID jid = (JID)foundJobs.remove(0);
            DefaultMutableTreeNode node = treeModel.findJobNode(jid);
            if (node != null)
            {
                // Get the tree path for the node.
                TreePath tp = new TreePath(node.getPath());
                jobTree.setSelectionPath(tp);
                jobTree.scrollPathToVisible(tp);
            }
            else // Display the error dialog.
                showErrorMessage(searchString);
        }// If there are no matching jobs display the error dialog.
        else
            showErrorMessage(searchString);
    }

    /**
     * Show an error message when no job is found.
     * @param search
     */
    private void showErrorMessage(String search)
    {
        // Message is built as text, space, quoted search string, space, notFound. For search abc
        // it shows: <text> 'abc' <notFound>.
        CustomOptionPane.showMessageDialog(
        	ctrl.getMainFrame(),
            text + ' ' + '\'' + search + '\'' + ' ' + notFound,
            errorTitle, JOptionPane.INFORMATION_MESSAGE);
    }
}
