package com.allelia.jscheduler.ui.dialogs.sql;

import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Dialog for getting database profile properties.
 * Be sure to call createNewProfile() or editProfile() with the target DbProfile.
 * 
 */
final public class DbProfilePropertiesDialog extends BaseDialog {

    /** This class' logger. */
    static private Logger log = Logger.getLogger(DbProfilePropertiesDialog.class);

    /** The prefix of the resource keys for this dialog. */
    private static final String RES_PREFIX = "DbProfilePropertiesDialog.";


    /** The database profile name text field. */
    private final JTextField nameField = ControlUtil.createTextField("profileNameText", 30);

    /** The database URL text field. */
    private final JTextField dbUrlField = ControlUtil.createTextField("dbUrlText", 30);

    /** The user name text field. */
    private final JTextField userNameField = ControlUtil.createTextField("userNameText", 30);

    /** The password field. */
    private final JPasswordField passwordField = new JPasswordField(30);

    /** The OK button. Kept as a field so that show() can make it the default button. */
    private JButton okButton;

    /* Set when the dialog is open. */
    private DbInterface dbInterface = null;
    private DbProfile dbProfile = null;


    /**
     * Constructor.
     * @param uiCtrl the UI controller
     * @param owner the parent frame
     */
    public DbProfilePropertiesDialog(UIController uiCtrl, JFrame owner) {
        // The dialog is created modal, so show() blocks until it closes; createNewProfile() and
        // editProfile() rely on this to read the result right after show() returns.
        super(uiCtrl, owner, true, "Dialogs.DatabaseSetup.DbProfileSetup",
                "DbProfilePropertiesDialog");
        setTitle(Resources.get(RES_PREFIX + "title"));
        createUI();
    }


    /**
     * Create U.I. components
     */
    private void createUI() {
        super.initUI();

        passwordField.setName("passwordText");

        // Create the test connection buttons.
        JButton testBtn = new SButton(Resources.get(RES_PREFIX + "testConnectionButton"));
        testBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "testConnectionButton.mnemonic"));
        testBtn.setName("testConnectionButton");

        okButton = new SButton(Resources.get("Global.ok"));
        okButton.setName("okButton");
        JButton cancelButton = new SButton(Resources.get("Global.cancel"));
        cancelButton.setName("cancelButton");

        // Create labels.
        JLabel nameLbl = new JLabel(Resources.get(RES_PREFIX + "profileNameLabel"));
        nameLbl.setLabelFor(nameField);
        nameLbl.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "profileNameLabel"
                + ".mnemonic"));
        JLabel dbNameLbl = new JLabel(Resources.get(RES_PREFIX + "dbUrlLabel"));
        dbNameLbl.setLabelFor(dbUrlField);
        dbNameLbl.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "dbUrlLabel.mnemonic"));
        JLabel userNameLbl = new JLabel(Resources.get(RES_PREFIX + "userNameLabel"));
        userNameLbl.setLabelFor(userNameField);
        userNameLbl.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "userNameLabel"
                + ".mnemonic"));
        JLabel passwordLbl = new JLabel(Resources.get(RES_PREFIX + "passwordLabel"));
        passwordLbl.setLabelFor(passwordField);
        passwordLbl.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "passwordLabel"
                + ".mnemonic"));

        // Layout.
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        contentPane.add(nameLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        contentPane.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0));
        contentPane.add(dbNameLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
        contentPane.add(dbUrlField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
        contentPane.add(userNameLbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
        contentPane.add(userNameField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
        contentPane.add(passwordLbl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
        contentPane.add(passwordField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));

        // GridLayout gives OK and Cancel equal widths, with a 10 pixel gap between them.
        JPanel panel = new JPanel(new GridLayout(1, 2, 10, 0));
        panel.add(okButton);
        panel.add(cancelButton);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        buttonPanel.add(testBtn);
        buttonPanel.add(panel);

        // Spans both columns with weight 1.0 and a LINE_END anchor, so the button row sits at the
        // right edge below the fields.
        contentPane.add(buttonPanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        // show() sets the default button again before each display.
        getRootPane().setDefaultButton(okButton);

        // The Enter key clicks the cancel button when it has the focus, otherwise the OK button.
        getRootPane().registerKeyboardAction(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                if (cancelButton.hasFocus()) {
                    cancelButton.doClick();
                } else {
                    okButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Event handlers.
        okButton.addActionListener(acceptAction);
        cancelButton.addActionListener(escAction);
        testBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) { testConnection(); }
        });

        // pack() sizes the dialog to its components before resizing is turned off, so it keeps
        // that size.
        pack();
        setResizable(false);
    }


    /**
     * Create a new database profile.
     * This call blocks until the user presses OK or closes the dialog.
     * @param dbInf the database interface been configured 
     * @return the newly created database profile or null if the user canceled the dialog
     */
    public DbProfile createNewProfile(DbInterface dbInf) {
        // This dialog is modal so we don't need to worry about reentrancy.
        dbInterface = dbInf;

        // Create a new database profile
        dbProfile = new DbProfile();
        // Names are compared ignoring case, and both "SQL Server" and "SQLServer" get the same
        // template. Any other name leaves the URL as DbProfile sets it. dbInf.getName() must not
        // be null.
        if (dbInf.getName().equalsIgnoreCase("Oracle")) {
            dbProfile.setDatabaseUrl("jdbc:oracle:thin:@[SERVER NAME OR IP]:[PORT]:[INSTANCE NAME]");
        } else if (dbInf.getName().equalsIgnoreCase("DB2")) {
            dbProfile.setDatabaseUrl("jdbc:db2://[SERVER NAME OR IP]:[PORT]/[DB NAME]");
        } else if (dbInf.getName().equalsIgnoreCase("SQL Server")
                || dbInf.getName().equalsIgnoreCase("SQLServer")) {
            dbProfile.setDatabaseUrl("jdbc:sqlserver://[SERVER NAME OR IP]:[PORT];databaseName=" + "[DB NAME]");
        } else if (dbInf.getName().equalsIgnoreCase("MySQL")) {
            dbProfile.setDatabaseUrl("jdbc:mysql://[SERVER NAME OR IP]:[PORT]/[DB NAME]");
        } else if (dbInf.getName().equalsIgnoreCase("Sybase")) {
            dbProfile.setDatabaseUrl("jdbc:sybase:Tds:[SERVER NAME OR IP]:[PORT]/[DB NAME]");
        } else if (dbInf.getName().equalsIgnoreCase("ODBC")) {
            dbProfile.setDatabaseUrl("jdbc:odbc:[ODBC PROFILE NAME]");
        }
        
        // On OK, accept() fills this same dbProfile object. On cancel, cancel() sets it to null,
        // which is what makes this method return null.
        show();
        // Copy the result before clearing the fields, so the dialog keeps no profile or interface
        // between uses.
        DbProfile p = dbProfile;
        dbInterface = null;
        dbProfile = null;

        return p;
    }

    /**
     * Edit the current database profile.
     * This call blocks until the user presses OK or closes the dialog.
     * @param dbInf the database interface of the profile
     * @param p the profile to edit
     * @return true if the user pressed OK, false if the user canceled the dialog
     */
    public boolean editProfile(DbInterface dbInf, DbProfile p) {
        // This dialog is modal so we don't need to worry about reentrancy.
        boolean retVal;
        dbInterface = dbInf;
        dbProfile = p;

        show();
        // cancel() is the only place in this class that nulls dbProfile, so null here means the
        // user canceled. On OK, p itself has been changed in place.
        retVal = (dbProfile != null);
        dbInterface = null;
        dbProfile = null;

        // Return true if the database profile has been edited.
        return retVal;
    }

    /** Shows the dialog. */
    public void show() {
        // Update U.I. fields.
        nameField.setText(dbProfile.getName());
        dbUrlField.setText(dbProfile.getDatabaseUrl());
        // Moves the caret to the start so the beginning of a long URL is visible instead of its
        // end.
        dbUrlField.setCaretPosition(0);
        userNameField.setText(dbProfile.getUsername());
        // The password is read with getPasswordWithEncryption() and written back in accept() with
        // setPasswordWithEncryption(), so the same accessor pair handles both directions.
        passwordField.setText(dbProfile.getPasswordWithEncryption());

        // Update the properties of this dialog
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(getParent());

        super.show();
    }

    /**
     * It is called when the user hits OK button.
     * It copies the data from the field to the data structure
     * @throws SchedException rethrown
     */
    protected void accept() throws SchedException {
        // The checks short-circuit in this order: empty name, slash in the name, name in use, then
        // empty URL. Only the first failure shows a message, and the dialog stays open.
        if (checkFieldIsEmpty(nameField, RES_PREFIX + "error.emptyProfileName") || nameHasSlash()
                || nameIsInUse() || checkFieldIsEmpty(dbUrlField, RES_PREFIX + "error.emptyDbURL")) {
            return;
        }

        // Set database url format.
        dbUrlField.setText(StringUtil.replaceAll(StringUtil.replaceAll(getFieldInput(dbUrlField), "[", ""), "]", ""));

        dbProfile.setName(getFieldInput(nameField));
        dbProfile.setDatabaseUrl(getFieldInput(dbUrlField));
        dbProfile.setUsername(getFieldInput(userNameField));
        dbProfile.setPasswordWithEncryption(getFieldInput(passwordField));
        // Every profile saved through this dialog has auto-commit turned on, whatever its earlier
        // setting.
        dbProfile.setAutoCommit(true);
        super.accept();
        dispose();
    }


    /**
     * It is called when the user hits cancel button.
     */
    protected void cancel() {
        // This tells createNewProfile() and editProfile() that the dialog was canceled.
        dbProfile = null;
        super.cancel();
    }

    /**
     * Test the connection to the specified database.
     */
    private void testConnection() {
        String logPrefix = "testConnection(): ";

        try {
            // Set database url format.
            dbUrlField.setText(StringUtil.replaceAll(StringUtil.replaceAll(getFieldInput(dbUrlField), "[", ""), "]", ""));

            // dbInterface is non-null only while createNewProfile() or editProfile() has the
            // dialog open. The test uses the current field values, not the saved profile.
            SqlConnector connector = new SqlConnector(dbInterface.getDriverPath(),
                    dbInterface.getDriverClassName(), getFieldInput(dbUrlField), getFieldInput(userNameField),
                    getFieldInput(passwordField), true);
            connector.tryDatabaseAccount();

            String msg = Resources.get(RES_PREFIX + "testConnection.success");
            CustomOptionPane.showMessageDialog(this, msg, Resources.get("Global.popup_title"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (SchedException ie) {
            log.debug(logPrefix, ie);
            String msg = Resources.get(RES_PREFIX + "testConnection.error", new Object[]{ie});
            CustomOptionPane.showMessageDialog(this, msg, Resources.get("Global.popup_title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Check whether the profile name contains a '/' character.
     * @return true if the name contains '/', false otherwise
     */
    private boolean nameHasSlash() {
        if (getFieldInput(nameField).indexOf('/') != -1) {
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.nameHasSlash"),
                    Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
            nameField.requestFocusInWindow();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check whether the specified profile name is already in use.
     * @return true if the name is already in use, false otherwise
     */
    private boolean nameIsInUse() {
        String name = getFieldInput(nameField);

        // The name is checked together with the current profile's id.
        if (ctrl.getBusiness().getDbProfileManager().hasDbProfileName(name, dbProfile.getId())) {
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.nameInUse"),
                    Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
            nameField.requestFocusInWindow();
            return true;
        } else {
            return false;
        }
    }
}
