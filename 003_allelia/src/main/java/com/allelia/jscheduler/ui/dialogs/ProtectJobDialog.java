/*
 * Edits a job's protection level and password, then saves the change to the job database. Four
 * radio buttons share one ButtonGroup and one select action. That action passes each button's
 * action command to selectButton, which locks and clears the password field for no protection and
 * otherwise fills it with the job's stored password. show(job) must run first: it stores the job,
 * selects the radio button matching its level and syncs the field. On OK, accept checks the
 * password, updates the job object in place and saves it through JobDb; if the save throws, it
 * restores the old level and password.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * Job protection dialog. Allows to swich-on, swich-off of job protection. Also allows to enter password.
 */

public final class ProtectJobDialog extends BaseDialog {

    // Resources prefix
    private static final String RES_PREFIX = "ProtectJobDialog.";

    // Protection levels
    private static final String NOT_PROTECTED = "notProtected";
    /**
     * These strings serve as both action commands and component names, so selectButton can compare
     * an event's command against them.
     */
    private static final String READ_ONLY = "readOnly";
    private static final String EXECUTE_ONLY = "executeOnly";
    private static final String FULL_PROTECTION = "fullProtection";

    private static final String LOG_STR = "Protection dilaog... ";

    /**
     * Used only in accept, where it logs a failed save together with LOG_STR.
     */
    private static Logger log = Logger.getLogger(ProtectJobDialog.class);

    // Swing components declaration
    private ButtonGroup group = new ButtonGroup();
    private JRadioButton notProtectedButton;
    private JRadioButton readOnlyButton;
    private JRadioButton executeOnlyButton;
    private JRadioButton fullProtectionButton;
    private ImageIcon keysImage;
    private JLabel pswdLabel = new JLabel();
    private JLabel tipLabel = new JLabel();
    private JPasswordField passwordField = new JPasswordField();
    private JButton okButton = new SButton();
    private JButton cancelButton = new SButton();

    /**
     * Set by show and changed in place by accept, so the caller's object carries the new level
     * after a successful save; show must set it before accept or selectButton reads it.
     */
    private JobProperties job;
    private JobDb jobDb;
    /**
     * Holds a resource key, which is resolved through Resources only when the empty-password error
     * is shown.
     */
    private String noPasswordError;

    /**
     * Creates new dialog.
     * @param controller       reference to the UIController instance
     * @param frame            reference to parent Frame instance
     */
    public ProtectJobDialog(UIController controller, JFrame frame) {
        super(controller, frame, true, "overview", "ProtectJobDialog");
        // Taken once from the controller's business layer and reused for every save.
        jobDb = controller.getBusiness().getJobDb();
        // Fixed at 400 by 240 pixels; the insets on the password panel's border below are sized
        // against this width.
        setSize(400, 240);
        setResizable(false);

        createUI();
        setActions();
        noPasswordError = RES_PREFIX + "noPassword";
    }

    /**
     * Show the dialog.
     * @param job needed properties of the job
     */
    public void show(JobProperties job) {
        // Must be stored before the switch, because selectButton reads this job's password.
        this.job = job;

        // Protection levels: 0 - not protected, 1 - read only, 2 - execute only, 3 - full protection
        switch (job.getProtectionLevel()) {
            // A level other than the four constants matches no case, so the radio buttons and
            // password field keep whatever state they had from the previous show.
            case JobProperties.SECURE_NONE :
                // setSelected does not fire action events, so selectButton is called directly to
                // bring the password field into line with the chosen level.
                notProtectedButton.setSelected(true);
                selectButton(NOT_PROTECTED);
                break;
            case JobProperties.SECURE_READ_ONLY :
                readOnlyButton.setSelected(true);
                selectButton(READ_ONLY);
                break;
            case JobProperties.SECURE_EXECUTE_ONLY :
                executeOnlyButton.setSelected(true);
                selectButton(EXECUTE_ONLY);
                break;
            case JobProperties.SECURE_FULL_PROTECTED :
                fullProtectionButton.setSelected(true);
                selectButton(FULL_PROTECTION);
                break;
        }

        setLocationRelativeTo(getFrame());
        // Opens the dialog only after the selection and password field reflect the job.
        super.show();
    }

    /**
     * Creates user inteface.
     */
    private void createUI() {
        setTitle(Resources.get(RES_PREFIX + "title"));

        super.initUI();

        // Each radio button's action command equals its level constant, which the shared select
        // action forwards to selectButton.
        notProtectedButton = new JRadioButton(Resources.get(RES_PREFIX + "notProtected"));
        notProtectedButton.setActionCommand(NOT_PROTECTED);
        notProtectedButton.setName(NOT_PROTECTED);
        
        readOnlyButton = new JRadioButton(Resources.get(RES_PREFIX + "readOnly"));
        readOnlyButton.setActionCommand(READ_ONLY);
        readOnlyButton.setName(READ_ONLY);
        
        executeOnlyButton = new JRadioButton(Resources.get(RES_PREFIX + "executeOnly"));
        executeOnlyButton.setActionCommand(EXECUTE_ONLY);
        executeOnlyButton.setName(EXECUTE_ONLY);
        
        fullProtectionButton = new JRadioButton(Resources.get(RES_PREFIX + "fullProtection"));
        fullProtectionButton.setActionCommand(FULL_PROTECTION);
        fullProtectionButton.setName(FULL_PROTECTION);
        
        group.add(notProtectedButton);
        group.add(readOnlyButton);
        group.add(executeOnlyButton);
        group.add(fullProtectionButton);

        pswdLabel.setText(Resources.get(RES_PREFIX + "passwordText"));
        pswdLabel.setName("passwordText");
        tipLabel.setText(Resources.get(RES_PREFIX + "tipText"));
        tipLabel.setName("tipText");
        okButton.setText(Resources.get("Global.ok"));
        okButton.setName("ok");
        cancelButton.setText(Resources.get("Global.cancel"));
        cancelButton.setName("cancel");
        getRootPane().setDefaultButton(okButton);

        // Loaded before createImageRadioPanel, which reads the icon's width and height.
        keysImage = Resources.createIcon("com/allelia/jscheduler/ui/res/keys.gif");

        JPanel contentPane = (JPanel) getContentPane();
        JPanel imager = createImageRadioPanel();
        JPanel buttonPanel = createPasswordButtonPanel();

        contentPane.setLayout(new BorderLayout());
        // The icon and radio group fill the centre, and the password row with OK and Cancel sits
        // at the bottom.
        contentPane.add(imager, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Creates subpanel needed for dialog layout (Image and Radio buttons panel).
     * @return new subpanel instance
     */
    private JPanel createImageRadioPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new BorderLayout());
        panel.add(createRadioButtonPanel(), BorderLayout.CENTER);

        // lock image
        JLabel imagePanel = new JLabel(keysImage);
        imagePanel.setPreferredSize(new Dimension(keysImage.getIconWidth(), keysImage.getIconHeight()));

        JPanel _imagePanel = new JPanel();

        _imagePanel.setLayout(new BorderLayout());
        _imagePanel.add(imagePanel, BorderLayout.NORTH);
        _imagePanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 10));

        panel.add(_imagePanel, BorderLayout.WEST);
        return panel;
    }

    /**
     * Creates subpanel needed for dialog layout (Radio buttons panel).
     * @return new subpanel instance
     */
    private JPanel createRadioButtonPanel() {
        JPanel panel = new JPanel();
        // Zero rows with one column gives one row per added button, so the four levels stack
        // vertically.
        panel.setLayout(new GridLayout(0, 1));

        panel.add(notProtectedButton);
        panel.add(readOnlyButton);
        panel.add(executeOnlyButton);
        panel.add(fullProtectionButton);

        // The border from the inherited createBorder, built from the localized caption, goes on
        // the inner panel; the 10/10/10/20 empty padding goes on the outer box around it.
        Border compoundBorder = createBorder(Resources.get(RES_PREFIX + "protectionLevels"));
        Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 20);
        panel.setBorder(compoundBorder);

        JPanel box = new JPanel();
        box.setLayout(new BorderLayout());
        box.add(panel, BorderLayout.CENTER);
        box.setBorder(emptyBorder);

        return box;
    }

    /**
     * Creates subpanel needed for dialog layout (Password and Buttons panel).
     * @return new subpanel instance
     */
    private JPanel createPasswordButtonPanel() {
        JPanel panel = new JPanel();

        // Two rows by two columns of equal cells: the stacked captions, the password field, then
        // OK and Cancel.
        panel.setLayout(new GridLayout(2, 2, 10, 10));

        Dimension dim = new Dimension(40, 25);

        JPanel panelLabels = new JPanel();

        panelLabels.setLayout(new GridLayout(2, 1));
        panelLabels.add(pswdLabel);
        panelLabels.add(tipLabel);

        panelLabels.setPreferredSize(dim);
        passwordField.setPreferredSize(dim);
        okButton.setPreferredSize(dim);
        cancelButton.setPreferredSize(dim);
        panel.add(panelLabels);
        panel.add(passwordField);
        panel.add(okButton);
        panel.add(cancelButton);
        // The 175-pixel left inset and 50-pixel right inset push the grid to the right. In the
        // 400-pixel dialog at most 175 pixels remain, so each column gets about 82 pixels after
        // the 10-pixel gap.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 175, 20, 50));
        return panel;
    }

    /**
     * Assign listeners to the components.
     */
    private void setActions() {
        okButton.addActionListener(acceptAction);
        cancelButton.addActionListener(escAction);

        // One action serves all four radio buttons. It reads the event's action command rather
        // than its source, which works because createUI set each command to its level constant.
        AbstractAction selectAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectButton(e.getActionCommand());
            }
        };

        notProtectedButton.addActionListener(selectAction);
        readOnlyButton.addActionListener(selectAction);
        executeOnlyButton.addActionListener(selectAction);
        fullProtectionButton.addActionListener(selectAction);
        // Enter clicks Cancel only when Cancel has focus and OK otherwise, so pressing Enter in
        // the password field submits.
        getRootPane().registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (cancelButton.hasFocus()) {
                    cancelButton.doClick();
                } else {
                    okButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /* (non-Javadoc)
	 * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#accept()
	 */
	@Override
	protected void accept() {
        boolean proceed = true;
        // The old values are kept so the job object can be put back if the database update fails.
        int oldLevel = job.getProtectionLevel();
        String oldPassword = job.getProtectionPassword();

        // No protection clears the password; every other level requires a non-empty one.
        if (notProtectedButton.isSelected()) {
            job.setProtectionLevel(JobProperties.SECURE_NONE);
            job.setProtectionPassword(null);
        } else {
            String str = new String(passwordField.getPassword());

            // An empty field stops the save: an error box is shown, focus returns to the field and
            // the dialog stays open.
            proceed = (str.length() > 0);

            if (!proceed) {
                CustomOptionPane.showMessageDialog(ProtectJobDialog.this,
                        Resources.get(noPasswordError), Resources.get("Global.popup_title"),
                        JOptionPane.ERROR_MESSAGE);
                passwordField.requestFocusInWindow();
            }

            if (proceed) {
                // For example, with execute only selected and a non-empty password typed, the job
                // gets that password and SECURE_EXECUTE_ONLY, and then the update below runs.
                job.setProtectionPassword(str);

                if (readOnlyButton.isSelected()) {
                    job.setProtectionLevel(JobProperties.SECURE_READ_ONLY);
                } else if (executeOnlyButton.isSelected()) {
                    job.setProtectionLevel(JobProperties.SECURE_EXECUTE_ONLY);
                } else if (fullProtectionButton.isSelected()) {
                    job.setProtectionLevel(JobProperties.SECURE_FULL_PROTECTED);
                }
            }
        }

        if (proceed) {
            try {
                // The dialog hides only after the update succeeds, so a failed save leaves the
                // user in the dialog to retry or cancel.
                jobDb.updateJob(job);
                setVisible(false);
            } catch (SchedException ex) {
                log.error(LOG_STR, ex);
                // Rolls the in-memory job back to the values it had when OK was pressed, so the
                // caller's object is not left holding values that failed to save.
                job.setProtectionLevel(oldLevel);
                job.setProtectionPassword(oldPassword);
                CustomOptionPane.showMessageDialog(ProtectJobDialog.this,
                        ex.getMessage(), Resources.get("Global.popup_title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Emulate button selection by enable/disable to edit passwodField and set/reset text inside it.
     * @param str name of the selected button
     */
    private void selectButton(String str) {
        // Calls equals on NOT_PROTECTED, so a null command counts as a protected level rather than
        // throwing.
        if (NOT_PROTECTED.equals(str)) {
            passwordField.setEditable(false);
            passwordField.setText("");
        } else {
            passwordField.setEditable(true);
            // Selecting a protected level again after no protection refills the field with the
            // job's stored password.
            passwordField.setText(job.getProtectionPassword());
        }
    }
}
