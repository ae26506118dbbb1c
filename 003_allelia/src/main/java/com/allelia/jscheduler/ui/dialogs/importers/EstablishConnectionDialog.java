/*
 * Collects a scheduler choice plus a user name and password, and opens a JobImporter connection to
 * the chosen agent's location and port. The constructor builds the connect action first, because
 * createUI attaches it to the Connect button. It then lays out the form and fills the combo box
 * from an AgentComboModel. Pressing Connect runs connect() and then the dialog's cancel handling,
 * whether or not the connection succeeded. Callers then read getJobImporter() and getAgentName();
 * both are non-null only after a successful connect.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.business.importers.scheduler.JobImporterImpl;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.AgentComboModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Opens dialog to get authentication for selected scheduler
 * 
 */
public final class EstablishConnectionDialog extends BaseDialog {

  private static final String RES_PREFIX = "EstablishConnectionDialog.";
  private JComboBox schedulerNameComboBox = ControlUtil.createComboBox();
  private JTextField userNameText = ControlUtil.createTextField("UsernameText");
  private JTextField passwordText = ControlUtil.createPasswordField("PasswordText");
  private Action connectAction;
  private UIController ctrl;
  private AgentComboModel agentComboModel;
  /**
   * Replaced by a new importer before each attempt and reset to null if connecting throws, so a
   * non-null value means the last attempt connected.
   */
  private JobImporter jobImporter;
  /**
   * Set only after connect succeeds, together with jobImporter, and cleared with it on failure.
   */
  private String agentName;
  private SButton connectButton;

  /**
   * Creates dialog
   * @param ctrl controller
   * @param frame parent frame
   */
  public EstablishConnectionDialog(UIController ctrl, JFrame frame) {
    super(ctrl, frame, true, "overview", "EstablishConnectionDialog"); //$NON-NLS-1$
    setTitle(Resources.get(RES_PREFIX+"title")); //$NON-NLS-1$
    this.ctrl = ctrl;
    // createActions must run before createUI, which registers connectAction as the Connect
    // button's listener.
    createActions();
    createUI();

    // The model is attached after createUI, so the ItemListener that enables Connect is already
    // registered when selections change.
    agentComboModel = new AgentComboModel(ctrl);
    agentComboModel.init(true);
    schedulerNameComboBox.setModel(agentComboModel);

  } //EstablishConnectionDialog()

  private void createUI() {
    super.initUI();
    JPanel contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new GridBagLayout());

    // add controls to pane
    contentPane.add(new JLabel(Resources.get(RES_PREFIX+"schedulerNameLabel")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    contentPane.add(schedulerNameComboBox, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    contentPane.add(new JLabel(Resources.get(RES_PREFIX+"userNameLabel")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    contentPane.add(userNameText, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    contentPane.add(new JLabel(Resources.get(RES_PREFIX+"passwordLabel")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    contentPane.add(passwordText, new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    connectButton = new SButton(Resources.get(RES_PREFIX+"connectButton")); //$NON-NLS-1$
    connectButton.setName("connectButton");
    contentPane.add(connectButton, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    SButton cancelButton = new SButton(Resources.get("Global.cancel")); //$NON-NLS-1$
    cancelButton.setName("cancelButton");
    contentPane.add(cancelButton, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

    getRootPane().setDefaultButton(connectButton);
    schedulerNameComboBox.addItemListener(new ActionComboBox());
    // Connect starts disabled. ActionComboBox enables it on the first SELECTED event, and nothing
    // in this class disables it again.
    connectButton.setEnabled(false);
    
    pack();
    connectButton.addActionListener(connectAction);
    cancelButton.addActionListener(escAction);
    setResizable(false);
  } //createUI()

  private void createActions() {
    connectAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        connect();
        // cancel() follows connect() on both success and failure; callers tell the outcomes apart
        // by whether getJobImporter() returns null.
        cancel();
      }
    };
  } //createActions

  /**
   * Tries to connect to a scheduler by filling connect info from dialog
   */
  public void connect() {
    // With no selection nothing is attempted, and jobImporter and agentName keep whatever they
    // held before.
    if (schedulerNameComboBox.getSelectedItem() != null) {
      ModelItem selectedAgent = (ModelItem)schedulerNameComboBox.getSelectedItem();
      JobAgent agent = ctrl.getBusiness().getAgents().get(selectedAgent.getId());
      jobImporter = new JobImporterImpl(ctrl.getBusiness());
      try {
        // Both credentials are read as plain text from the fields. A SchedException here skips the
        // agentName assignment and goes to the reset below.
        jobImporter.connect(agent.getLocation(), agent.getPort(), userNameText.getText(), passwordText.getText());
        agentName = agent.getName();
      } catch (SchedException s) {
        // The agent's location is passed as the argument for the connectFailed resource text, so
        // the message names the host that refused.
        String msg = Resources.get(RES_PREFIX + "connectFailed", new String[]{agent.getLocation()});
        CustomOptionPane.showMessageDialog(getFrame(), msg, Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
        jobImporter = null;
        agentName = null;
      }
    }
  } //connect()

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
    // The default button is set again before each display so Enter presses Connect, which does
    // nothing while Connect is still disabled.
    getRootPane().setDefaultButton(connectButton);
    super.show();
  } //show()

  /**
   * Enables the connect button once a scheduler is selected.
   */
  class ActionComboBox implements ItemListener {

    public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED){
        connectButton.setEnabled(true);
      }
    }
  }
  
  /**
   * returns Agent name
   * @return Agent name
   */
  public String getAgentName() {
    return agentName;
  }

} //EstablishConnectionDialog
