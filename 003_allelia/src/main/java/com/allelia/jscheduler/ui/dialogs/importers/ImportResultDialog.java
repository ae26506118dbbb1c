/*
 * Shows the outcome of a job import as a read-only report. createUI turns each PropertyRecord of
 * the ImportResult into a job-name and message pair and sorts the pairs by job name. It joins them
 * into one text block, shown in a scrolling text area under a label with the job count, beside a
 * warning icon. The OK button is wired to the base dialog's escAction. The constructor sets the
 * size after createUI has called pack, so the dialog ends up fixed at 500 by 350. The importer and
 * code accessors only store and return values for callers.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.importers.scheduler.ImportResult;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.business.importers.scheduler.JobImporterImpl;
import com.allelia.jscheduler.business.remotecontrol.PropertyRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Opens dialog to present job import results(properties, errors etc.)
 * 
 */
public final class ImportResultDialog extends BaseDialog {

  private static final String RES_PREFIX = "ImportResultDialog.";
  private JComboBox schedulerNameComboBox = ControlUtil.createComboBox();
  private JTextField userNameText = ControlUtil.createTextField("UsernameText");
  private JTextField passwordText = ControlUtil.createPasswordField("PasswordText");
  private JButton okButton;
  private UIController ctrl;
  private JobImporter jobImporter;
  private int code = 1;
  private ImportResult importResult;
/**
 *  Class representing multirow JobImporter verbose message. Includes job name and text description.
 *  Uses for sorting records
 *   
 */
   private class ImportMessage {
       String name;
       String description;

       ImportMessage(String n, String d) {
           name = n;
           description = d;
       }
       
       /**
        * Renders one entry as a header line plus the description. For example, name "nightly" with
        * description "ok" gives "JOB: nightly:" then "ok", each ending in a newline.
        */
       String getString()
       {
           int i = 0;
           StringBuffer buff = new StringBuffer();
           buff.append("JOB: "+name+":\n");
           buff.append(description+"\n");
           return buff.toString();
       }

    /**
     * @return job name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name New value for name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return message description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description New value for description
     */
    public void setDescription(String description) {
        this.description = description;
    }

  
       
   }
   

  /**
   * Creates dialog
   * @param ctrl controller
   * @param frame parent frame
   */
  public ImportResultDialog(UIController ctrl, JFrame frame, ImportResult res) {
    super(ctrl, frame, true, "overview", "EstablishConnectionDialog"); //$NON-NLS-1$
    setTitle(Resources.get(RES_PREFIX+"title")); //$NON-NLS-1$
    this.ctrl = ctrl;
    importResult = res;
    createUI();
    // This runs after the pack() in createUI, so it replaces the packed size; with
    // setResizable(false) the user cannot change it.
    setSize(500, 350);
  } //ImportResultDialog()
  /**
   *  Method initializes and place dialog components
   *  Dialog contains a text area with JobImport verbose messages sorted by job name. 
   */

  private void createUI() {
    super.initUI();

    // prepare text from ImportResult for dialog 
    StringBuffer jobMes = new StringBuffer(); 
    List importMessages = new ArrayList();
    // Builds one ImportMessage per record, in record order. The cast requires every record to be a
    // PropertyRecord, and each record's job supplies the name used for sorting.
    for (int i = 0; i<importResult.getRecords().size(); i++){
        PropertyRecord mes = (PropertyRecord)importResult.getRecords().get(i);
        importMessages.add(new ImportMessage(mes.getJob().getName(), mes.getMessage()));
    }
    // String.compareTo orders by character code, so "Zeta" sorts before "alpha" and "beta".
    // Collections.sort is stable, so several messages for one job keep their original relative
    // order.
    Collections.sort(importMessages, new Comparator(){
        public int compare(Object o1, Object o2) {
            ImportMessage im1 = (ImportMessage)o1;
            ImportMessage im2 = (ImportMessage)o2;
            return (im1.getName().compareTo(im2.getName()));
        }
    });
    for (int i = 0; i < importMessages.size(); i++){
        // Each rendered entry already ends in a newline. The extra one added here leaves a blank
        // line between jobs.
        jobMes.append(((ImportMessage)importMessages.get(i)).getString());
        jobMes.append("\n");
    }
    JPanel contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());
    // create controls
    okButton = new SButton(Resources.get("Global.ok")); //$NON-NLS-1$
    okButton.setName("okButton");
    // The count shown comes from ImportResult.getJobNumber(), not from the number of messages
    // listed below it.
    mainPanel.add(new JLabel(importResult.getJobNumber()+" "+Resources.get(RES_PREFIX+"jobsLabel")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    mainPanel.add(new JLabel(Resources.get(RES_PREFIX+"propertiesLabel")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    JScrollPane scrollPane = null;
    JTextArea sub = new JTextArea();
        scrollPane = new JScrollPane(sub);
        sub.setText(jobMes.toString());
        sub.setEditable(false);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    // Weights of 1 and BOTH fill give the scroll pane all spare grid space, so the report area
    // takes up most of the fixed 500 by 350 dialog.
    mainPanel.add(scrollPane, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 10, 0, 0), 0, 0));
    mainPanel.add(okButton, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    JPanel warnPic = new JPanel();
    warnPic.add(BorderLayout.NORTH, new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/big_warning.gif"))); //$NON-NLS-1$
    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 10));
    contentPane.add(BorderLayout.WEST, warnPic);
    contentPane.add(BorderLayout.CENTER, mainPanel);
    
    pack();

    // OK runs the same escAction the base dialog provides, so it closes the dialog the same way
    // Escape does.
    okButton.addActionListener(escAction);
    okButton.setFocusPainted(true);
    getRootPane().setDefaultButton(okButton);
    setResizable(false);
  } //createUI()

  /**
   * @throws SchedException 
   * Tries to connect to a scheduler by filling connect info from dialog
   */
  public void connect() throws SchedException {
    ModelItem selectedAgent = (ModelItem)schedulerNameComboBox.getSelectedItem();
    JobAgent agent = ctrl.getBusiness().getAgents().get(selectedAgent.getId());
    jobImporter = new JobImporterImpl(ctrl.getBusiness());
    jobImporter.connect(agent.getLocation(), agent.getPort(), userNameText.getText(), passwordText.getText());
  } //connect()

  public int getCode() {
    return code;
  } //getCode()

  public void setCode(int code) {
    this.code = code;
  }

  /**
   * returns connected JobImporter 
   * @return connected JobImporter or null if user cancels
   */
  public JobImporter getJobImporter() {
    return jobImporter;
  } //getJobImporter()

  public void setJobImporter(JobImporter jobImporter) {
    this.jobImporter = jobImporter;
  }

  public void show() {
    setLocationRelativeTo(getFrame());
    // The default button is set again before each display so Enter presses OK.
    getRootPane().setDefaultButton(okButton);
    super.show();
  } //show()

} //ImportResultDialog
