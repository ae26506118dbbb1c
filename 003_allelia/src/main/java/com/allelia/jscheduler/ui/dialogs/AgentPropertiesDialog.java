/*
 * Shows a dialog for editing a job agent's name, location, port and type, moving values between
 * the form and a JobAgent. Callers fill the form with setData, open it with perform, and read the
 * edited values back with getData; perform returns the flag that accept sets only after its checks
 * pass. The type combo box index stands for the agent kind: 0 plain, 1 encrypted, 2 cscheduler, 3
 * z/OS, and 4 a "self" entry that is added only for the local agent, which also makes the form
 * read-only. The Test button asks for credentials, copies the form into a scratch JobAgent and
 * reports the agent server's connection test result in a message box.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.agent.remote.AgentServer;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class AgentPropertiesDialog extends BaseDialog {
    private static Logger log = Logger.getLogger(AgentPropertiesDialog.class);

    private static final String RES_PREFIX = "AgentProps.";

    private static final String EMPTY_STRING = "";

    private JButton btOk;

    private JButton btCancel;

    private JButton btTest;

    private JTextField nameField, locationField;

    private JFormattedTextField portField;

    private JComboBox agentType;

    /**
     * Created on the first Test click and then reused for later tests, so at most one login dialog
     * is built per properties dialog.
     */
    private LoginDialog loginDialog;

    /**
     * Becomes true only when accept passes its checks; perform resets it to false before showing
     * the dialog.
     */
    private boolean result;

    public AgentPropertiesDialog(UIController parent, JFrame parentFrame) {
        super(parent, parentFrame, true, "Dialogs.RemoteAgents.RemoteHostProfile", "AgentDialog");

        setResizable(false);
        createUI();
    }

    private void createUI() {
        super.initUI();

        setTitle(Resources.get(RES_PREFIX + "title"));

        // Handle the ENTER key
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enter clicks Cancel when Cancel has keyboard focus, so pressing Enter on a
                // focused Cancel button does not accept the form.
                if (btCancel.hasFocus()) btCancel.doClick();
                else btOk.doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(createInputPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

        panel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        getRootPane().setDefaultButton(btOk);
        setContentPane(panel);

        // Cancel listener
        btCancel.addActionListener(escAction);

        // Pack
        pack();
    }

    private JPanel createInputPanel() {
        JPanel pane = new JPanel(new GridBagLayout());

        JLabel nameLabel = new JLabel(Resources.get(RES_PREFIX + "agentname"));
        nameField = ControlUtil.createTextField("NameText");
        nameLabel.setLabelFor(nameField);

        JLabel lbText = new JLabel(Resources.get(RES_PREFIX + "location"));
        locationField = ControlUtil.createTextField("LocationText");
        lbText.setLabelFor(locationField);

        JLabel lbPort = new JLabel(Resources.get(RES_PREFIX + "port"));
        portField = ControlUtil.createNumberTextField(false, true, 5, "PortText", 1);
        lbPort.setLabelFor(portField);

        JLabel lbEncrypt = new JLabel(Resources.get(RES_PREFIX + "agent_type"));
        // The order of these items fixes the indices that setData, getData, setEditable and the
        // listener below rely on, so reordering them changes the meaning of each index.
        agentType = new JComboBox(new String[] { Resources.get(RES_PREFIX + "jagent"),
                Resources.get(RES_PREFIX + "jagent_use_encryption"), Resources.get(RES_PREFIX + "cscheduler"),
                Resources.get(RES_PREFIX + "zos") });
        lbEncrypt.setLabelFor(agentType);

        agentType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int index = agentType.getSelectedIndex();

                // The port is not used by z/OS agents
                portField.setEnabled(index < 3);
            }
        });

        pane.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        pane.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        JPanel pnInput = new JPanel(new GridBagLayout());
        pnInput.setBorder(createBorder(Resources.get(RES_PREFIX + "connectioninfo")));

        pnInput.add(lbText, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 0), 0, 0));
        pnInput.add(locationField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnInput.add(lbPort, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 0), 0, 0));
        pnInput.add(portField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        pnInput.add(lbEncrypt, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
        pnInput.add(agentType, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

        JPanel inputPanel = new JPanel(new GridBagLayout());
        inputPanel.add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        inputPanel.add(pnInput, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        return inputPanel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        btOk = new SButton(Resources.get("Global.ok"));
        btOk.setName("OK_Button");
        btOk.addActionListener(acceptAction);

        btTest = new SButton(Resources.get(RES_PREFIX + "test"));
        btTest.setName("TestButton");
        // A single scratch agent is shared by every Test click; getData overwrites its fields each
        // time, so testing never changes the agent being edited.
        final JobAgent tmpAgent = new JobAgent();

        //action listener
        btTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Initialize only when it's used, as it creates a new dialog
                if (loginDialog == null) loginDialog = new LoginDialog(ctrl, ctrl.getMainFrame());

                //get default user name
                String userName = System.getProperty("user.name");
                if (System.getProperty("os.name").toLowerCase().startsWith("windows")
                    && (userName.indexOf("\\") == -1)) {
                    userName = ".\\" + userName;
                }
                loginDialog.setData(userName);

                if (loginDialog.perform()) {
                    // Get the agent information
                    getData(tmpAgent);

                    //test agent here
                    String message = Resources.get("AgentProps.test_failed", new String[] { tmpAgent.getLocation() });
                    // The failure message is the default, so any return code other than
                    // CONNECTION_OK or 2 is reported as a failed test.
                    int messageType = JOptionPane.ERROR_MESSAGE;

                    String userNameToUse = loginDialog.getDataUsername();
                    String passwordToUse = loginDialog.getDataPassword();

                    int retcode = ctrl.getBusiness().getAgentServer().testConnection(tmpAgent, userNameToUse,
                        passwordToUse);
                    // 0 means success, 2 a license error
                    if (retcode == AgentServer.CONNECTION_OK) {
                        message = Resources.get("AgentProps.test_ok", new String[] { tmpAgent.getLocation() });
                        messageType = JOptionPane.INFORMATION_MESSAGE;
                    } else if (retcode == 2) {
                        message = Resources.get("AgentProps.test_failed_license", new String[] { tmpAgent.getLocation() });
                        messageType = JOptionPane.ERROR_MESSAGE;
                    }
                    CustomOptionPane.showMessageDialog(AgentPropertiesDialog.this, message, Resources
                        .get("Global.popup_title"), messageType);
                }

            }
        });

        //cancel
        btCancel = new SButton(Resources.get("Global.cancel"));
        btCancel.setName("CancelButton");

        panel.add(btOk, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        panel.add(btTest, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));
        panel.add(btCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));
        panel.add(helpButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        return panel;
    }

    private void setEditable(boolean value) {
        nameField.setEnabled(value);
        locationField.setEnabled(value);
        // The port stays disabled when the form is editable but the type is z/OS or "self", which
        // matches the combo box listener.
        portField.setEnabled(value && (agentType.getSelectedIndex() < 3));
        agentType.setEnabled(value);
        btOk.setEnabled(value);
        btTest.setEnabled(value);
    }

    public void setData(JobAgent a) {
        nameField.setText(a.getName());
        locationField.setText(a.getLocation());
        // The port is boxed as an Integer because getData reads the field value back by casting it
        // to Integer.
        portField.setValue(new Integer(a.getPort()));

        // The flags are checked in a fixed order, so an agent that is both cscheduler and z/OS
        // shows as cscheduler (index 2). The local-agent name is checked only when none of the
        // three flags is set.
        if (a.isCsheduler()) {
            agentType.setSelectedIndex(2);
        } else if (a.isZos()) {
            agentType.setSelectedIndex(3);
        } else if (a.isEncrypted()) {
            agentType.setSelectedIndex(1);
        } else if ((a.getName() != null) && (a.getName().equals(AgentSet.LOCAL_AGENT_NAME))) {
            // The "self" item is appended only in this branch, so index 4 exists only when a local
            // agent has been loaded.
            agentType.addItem(Resources.get(RES_PREFIX + "self"));
            agentType.setSelectedIndex(4);
        } else {
            agentType.setSelectedIndex(0);
        }

        boolean editable = true;
        // The local agent is always made read-only, whatever its flags are, so OK and Test are
        // disabled for it.
        if ((a.getName() != null) && (a.getName().equals(AgentSet.LOCAL_AGENT_NAME))) {
            editable = false;
        }
        setEditable(editable);
    }

    public void getData(JobAgent a) {
        a.setName(nameField.getText());
        a.setLocation(locationField.getText());
        a.setPort(((Integer) portField.getValue()).intValue());
        // Each flag is set from the selected index, so index 0 and index 4 both clear all three
        // flags. Name, location and port are copied exactly as entered.
        a.setCsheduler(agentType.getSelectedIndex() == 2);
        a.setZos(agentType.getSelectedIndex() == 3);
        a.setEncrypted(agentType.getSelectedIndex() == 1);
    }

    public boolean perform() {
        // Resetting the flag first means that closing the dialog without a successful accept
        // returns false, even if an earlier run returned true.
        result = false;
        setVisible(true);
        return result;
    }

    protected void accept() throws SchedException {
        String name = nameField.getText();
        String text = locationField.getText();
        // Only a completely empty string is rejected, so a name or location made of spaces passes
        // this check.
        boolean emptyName = EMPTY_STRING.equals(name);
        boolean emptyText = EMPTY_STRING.equals(text);

        if (emptyName || emptyText) {
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "fieldsEmpty"), Resources
                .get(RES_PREFIX + "error"), JOptionPane.ERROR_MESSAGE);
        } else {
            // If the base accept throws SchedException, the two lines below do not run: result
            // stays false and the dialog stays open.
            super.accept();

            result = true;
            dispose();
        }
    }

    /**
     * Centers the dialog and shows it
     */
    public void show() {
        // Centers the dialog on the owning frame each time it is shown, and sets OK as the default
        // button again before showing it.
        setLocationRelativeTo(getFrame());
        getRootPane().setDefaultButton(btOk);
        super.show();
    }
}
