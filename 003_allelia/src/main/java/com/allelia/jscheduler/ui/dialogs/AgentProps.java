/*
 * Modal editor for one remote agent profile: name, host location, port and agent type. A caller
 * fills it with setData, blocks in perform until OK or Cancel, then copies the fields back with
 * getData; perform returns true only when accept found a non-empty name and location. The Test
 * button copies the current fields into a scratch agent, asks for login credentials through a
 * cached LoginDialog, and reports the agent server's connection test in a message box. The agent
 * type combo drives the other fields: its index maps to the agent flags and decides whether the
 * port is enabled, and the local agent profile is shown read-only under an extra entry.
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

public class AgentProps extends BaseDialog {

    private static Logger log = Logger.getLogger(AgentProps.class);

    /**
     * Resource prefix used by this dialog.
     */
    private static final String RES_PREFIX = "AgentProps.";

    private static final String EMPTY_STRING = "";

    private JButton btOk;

    private JButton btCancel;

    private JButton btTest;

    private JTextField nameField;

    private JTextField locationField;

    private JFormattedTextField portField;

    /**
     * The combo indices carry meaning: 0 plain agent, 1 encrypted, 2 cscheduler, 3 zos, and 4 an
     * extra entry that setData appends only for the local agent. setData, getData, setEditable and
     * the port listener all rely on this order.
     */
    private JComboBox agentType;

    /**
     * Created on the first Test click and reused afterwards.
     */
    private LoginDialog loginDialog;

    /** If the result of this dialog is "accepted" */
    private boolean result;

    // --------------------------------------------
    /**
     * Constructor.
     * 
     * @param ctrl
     *            the UI controller
     * @param parent
     *            the parent frame
     */
    public AgentProps(UIController ctrl, JFrame parent) {
        // The dialog is modal, which perform relies on to block until the dialog closes.
        super(ctrl, parent, true, "Dialogs.RemoteAgents.RemoteHostProfile", "AgentDialog");
        setResizable(false);
        createUI();
    }

    // --------------------------------------------
    /**
     * Creates the UI.
     */
    private void createUI() {
        // Must run before the button panel is built, because OK is wired to acceptAction and
        // Cancel to escAction, and initUI creates both.
        super.initUI();

        setTitle(Resources.get(RES_PREFIX + "title"));

        // Enter is bound for the whole window: it presses Cancel when Cancel has keyboard focus
        // and presses OK otherwise.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (btCancel.hasFocus()) {
                    btCancel.doClick();
                } else {
                    btOk.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel mainPanel = new JPanel(new GridBagLayout());

        // input fields
        mainPanel.add(createInputPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

        // ok/cancel Button
        mainPanel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        getRootPane().setDefaultButton(btOk);

        setContentPane(mainPanel);

        // Cancel, Escape and the window close box all end in cancel, which disposes without
        // setting result, so perform then returns false.
        btCancel.addActionListener(escAction);

        pack();
    }

    // --------------------------------------------
    /**
     * Creates the input panel.
     * 
     * @return input panel
     */
    private JPanel createInputPanel() {
        JPanel fieldPanel = new JPanel(new GridBagLayout());

        // name
        JLabel lbName = new JLabel(Resources.get(RES_PREFIX + "agentname"));
        nameField = ControlUtil.createTextField("NameText");
        lbName.setLabelFor(nameField);

        // location
        JLabel lbLocation = new JLabel(Resources.get(RES_PREFIX + "location"));
        locationField = ControlUtil.createTextField("LocationText");
        lbLocation.setLabelFor(locationField);

        // port
        JLabel lbPort = new JLabel(Resources.get(RES_PREFIX + "port"));
        portField = ControlUtil.createNumberTextField(false, true, 5, "PortText", 1);
        lbPort.setLabelFor(portField);

        // agent type
        JLabel lbAgentType = new JLabel(Resources.get(RES_PREFIX + "agent_type"));
        agentType = new JComboBox(new String[] { Resources.get(RES_PREFIX + "jagent"), Resources.get(RES_PREFIX + "jagent_use_encryption"), Resources.get(RES_PREFIX + "cscheduler"),
         Resources.get(RES_PREFIX + "zos") });
        lbAgentType.setLabelFor(agentType);

        // the port only applies to the first three agent types
        agentType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 4, the local-agent entry, also disables the port.
                int i = agentType.getSelectedIndex();
                portField.setEnabled(i < 3);
            }
        });

        // layout GUI
        fieldPanel.add(lbName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        fieldPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        JPanel lowerPanel = new JPanel(new GridBagLayout());
        lowerPanel.setBorder(BaseDialog.createBorder(Resources.get(RES_PREFIX + "connectioninfo")));

        lowerPanel.add(lbLocation, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        lowerPanel.add(locationField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        lowerPanel.add(lbPort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        lowerPanel.add(portField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        lowerPanel.add(lbAgentType, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
        lowerPanel.add(agentType, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

        JPanel upperPanel = new JPanel(new GridBagLayout());
        upperPanel.add(fieldPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        upperPanel.add(lowerPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        return upperPanel;
    }

    // --------------------------------------------
    /**
     * Creates button panel.
     * 
     * @return button panel
     */
    private JPanel createButtonPanel() {
        JPanel btPanel = new JPanel(new GridBagLayout());

        // accept button
        btOk = new SButton(Resources.get("Global.ok"));
        btOk.setName("OK_Button");
        btOk.addActionListener(acceptAction);

        // test button
        btTest = new SButton(Resources.get(RES_PREFIX + "test"));
        btTest.setName("TestButton");

        // One scratch agent is reused for every test click. getData overwrites its fields each
        // time, so the current form values are tested without touching the caller's agent.
        final JobAgent tmp = new JobAgent();
        btTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (loginDialog == null) {
                    loginDialog = new LoginDialog(ctrl, ctrl.getMainFrame());
                }

                // We will set the user by default using the user current
                // logged on the computer.
                String username = System.getProperty("user.name");
                String osName = System.getProperty("os.name");
                boolean isWindows = osName.toLowerCase().startsWith("windows");
                if (isWindows && username.indexOf("\\") == -1) {
                    username = ".\\" + username;
                }
                loginDialog.setData(username);

                // Nothing is tested if the login dialog is not confirmed.
                if (loginDialog.perform()) {
                    getData(tmp);
                    // The message starts as the generic failure text. Only CONNECTION_OK and
                    // result 2 replace it, so any other result code reports test_failed as an
                    // error.
                    int msgType = JOptionPane.ERROR_MESSAGE;
                    String msg = Resources.get(RES_PREFIX + "test_failed", new String[] { tmp.getLocation() });

                    // The credentials come from the login dialog and go only to this test call;
                    // they are not stored in the agent.
                    int testResult = ctrl.getBusiness().getAgentServer().testConnection(tmp, loginDialog.getDataUsername(), loginDialog.getDataPassword());

                    // 0: connection ok, 2: no valid license
                    if (testResult == AgentServer.CONNECTION_OK) {
                        msg = Resources.get(RES_PREFIX + "test_ok", new String[] { tmp.getLocation() });
                        msgType = JOptionPane.INFORMATION_MESSAGE;
                    } else if (testResult == 2) {
                        msg = Resources.get(RES_PREFIX + "test_failed_license", new String[] { tmp.getLocation() });
                        msgType = JOptionPane.ERROR_MESSAGE;
                    }

                    CustomOptionPane.showMessageDialog(AgentProps.this, msg, Resources.get("Global.popup_title"), msgType);
                }
            }
        });

        // cancel button
        btCancel = new SButton(Resources.get("Global.cancel"));
        btCancel.setName("CancelButton");

        btPanel.add(btOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        btPanel.add(btTest, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        btPanel.add(btCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        btPanel.add(helpButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        return btPanel;
    }

    /**
     * The port needs both editability and a type index below 3, as in the combo listener, so
     * enabling the form does not re-enable the port for zos or the local entry. Cancel and Help
     * are not touched, so a read-only profile can still be closed.
     */
    private void setEditable(boolean isEditable) {
        nameField.setEnabled(isEditable);
        locationField.setEnabled(isEditable);
        portField.setEnabled(isEditable && agentType.getSelectedIndex() < 3);
        agentType.setEnabled(isEditable);
        btOk.setEnabled(isEditable);
        btTest.setEnabled(isEditable);
    }

    // --------------------------------------------
    /**
     * Sets the data to be displayed/edited in this dialog.
     * 
     * @param data
     *            the agent to display
     */
    public void setData(JobAgent data) {
        // The type checks run in the order cscheduler, zos, encrypted, local name, so an agent
        // flagged both cscheduler and zos is shown at index 2.
        nameField.setText(data.getName());
        locationField.setText(data.getLocation());
        portField.setValue(new Integer(data.getPort()));
        if (data.isCsheduler()) {
            agentType.setSelectedIndex(2);
        } else if (data.isZos()) {
            agentType.setSelectedIndex(3);
        } else if (data.isEncrypted()) {
            agentType.setSelectedIndex(1);
        } else if (data.getName() != null && data.getName().equals(AgentSet.LOCAL_AGENT_NAME)) {
            // The local agent gets an extra combo entry, appended as index 4. getData maps that
            // index to all three type flags false.
            agentType.addItem(Resources.get(RES_PREFIX + "self"));
            agentType.setSelectedIndex(4);
        } else {
            agentType.setSelectedIndex(0);
        }

        boolean isEditable = true;
        // Only the agent whose name equals AgentSet.LOCAL_AGENT_NAME becomes read-only; every
        // other profile is editable.
        if (data.getName() != null && data.getName().equals(AgentSet.LOCAL_AGENT_NAME)) {
            isEditable = false;
        }
        setEditable(isEditable);
    }

    // --------------------------------------------
    /**
     * Retrieves the data from the fields in this dialog.
     * 
     * @param agent
     *            the agent to update
     */
    public void getData(JobAgent agent) {
        agent.setName(nameField.getText());
        agent.setLocation(locationField.getText());
        // The port value is taken whether or not the port field is enabled, so zos and local
        // entries still carry the last port shown.
        agent.setPort((Integer) portField.getValue());
        // Each flag is true only for its own index, so index 0 and the local entry at 4 clear all
        // three.
        agent.setCsheduler(agentType.getSelectedIndex() == 2);
        agent.setZos(agentType.getSelectedIndex() == 3);
        agent.setEncrypted(agentType.getSelectedIndex() == 1);
    }

    // --------------------------------------------
    /**
     * Displays this dialog and returns the result.
     * 
     * @return <code>true</code> if accepted <code>false</code> if canceled
     */
    public boolean perform() {
        // Reset before showing so that a reused dialog does not report an earlier accept.
        // setVisible blocks on this modal dialog until accept or cancel disposes it.
        result = false;
        setVisible(true);
        return result;
    }

    // --------------------------------------------
    /**
     * Checks values and sets <code>result</code> to <code>true</code>, if all is fine.
     */
    protected void accept() throws SchedException {
        String sName = nameField.getText();
        String sLocation = locationField.getText();
        // The text is compared as typed, without trimming, unlike BaseDialog.checkFieldIsEmpty.
        boolean isNameEmpty = EMPTY_STRING.equals(sName);
        boolean isLocationEmpty = EMPTY_STRING.equals(sLocation);

        // On error the dialog stays open and result stays false, so the user can correct the
        // fields.
        if (isNameEmpty || isLocationEmpty) {
            // show a message that the name and location cannot be empty
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "fieldsEmpty"), Resources.get(RES_PREFIX + "error"), JOptionPane.ERROR_MESSAGE);
        } else {
            // BaseDialog.accept has an empty body. result is set before dispose, because disposing
            // ends the modal wait in perform, which then reads result.
            super.accept();
            result = true;
            dispose();
        }
    }

    // --------------------------------------------
    /**
     * Displays the dialog.
     */
    public void show() {
        // Centered on the parent frame given to the constructor, and OK is made the default button
        // again on every show.
        setLocationRelativeTo(getFrame());
        getRootPane().setDefaultButton(btOk);
        super.show();
    }

}
