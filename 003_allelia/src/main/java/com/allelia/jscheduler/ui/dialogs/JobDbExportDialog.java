/*
 * Lets the user pick a database profile and then runs a job-template script that exports job
 * properties to that profile. The combo box is filled from the profile manager's interfaces and
 * profiles, sorted case-insensitively, with a trailing empty entry that means no selection. Two
 * maps keyed by the displayed label give each entry's profile JID and bare profile name. A profile
 * listener, registered while the panel is built and removed in dispose, reloads the combo on every
 * profile change and restores the earlier selection by JID. On OK, the template is cloned and its
 * %DB_PROFILE% variable is set to the chosen name, and the resulting script runs inside a
 * JavaScript context entered and exited around it.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.jobtemplates.TemplateVariable;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner;
import com.allelia.jscheduler.business.sql.ProfileEvent;
import com.allelia.jscheduler.business.sql.ProfileListener;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.LinkButton;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;

/**
 * A dialog for exporting job properties to a selected DB profile.
 *
 */
public class JobDbExportDialog extends BaseDialog {

    private JobDb jobDb;
    private MasterController ctrl;

    private LinkButton profilesLink;
    private JComboBox comboDbProfile;
    /**
     * Maps each combo label, such as "ODBC / Sales", to that profile's JID, so a selection can be
     * remembered and restored by identity across reloads.
     */
    private Map profilesToJids = new HashMap();
    /**
     * Maps the same labels to the bare profile name passed to the export script; both maps are
     * cleared and refilled together in loadDbProfiles.
     */
    private Map profilesToNames = new HashMap();
    /**
     * Created in createDbProfilesPanel before registration; the same instance is later removed in
     * dispose.
     */
    private ProfileListener profileListener;
    private SButton okButton;
    private SButton cancelButton;

    private static Logger log = Logger.getLogger(JobDbExportDialog.class);
    private static final String RES_PREFIX = "JobDbExportDialog.";


    /**
     * Creates a modeless dialog for selecting the target DB profile.
     *
     * @param ctrl the master controller
     * @param frame application frame
     */
    public JobDbExportDialog(MasterController ctrl, JFrame frame) {
        super(ctrl, frame, false, "overview", "JobDbExportDialog");
        this.ctrl = ctrl;
        jobDb = ctrl.getBusiness().getJobDb();

        setResizable(false);
        // createUI builds the buttons and the combo, and setActions attaches listeners to them, so
        // setActions must run after it; pack sizes the window from the finished layout.
        createUI();
        pack();
        setActions();
    }

    /**
     * Shows the dialog.
     */
    @Override
	public void show() {
        // The OK state below is recomputed on every show, because profile changes while the dialog
        // was hidden may have reset the selection.
        setLocationRelativeTo(getFrame());

        // disable default button (OK) if nothing is selected
        okButton.setEnabled(comboDbProfile.getSelectedIndex() != -1);
        getRootPane().setDefaultButton(okButton);

        super.show();
    }

    /**
     * Creates the UI.
     */
    private void createUI() {
        setTitle(Resources.get(RES_PREFIX + "title"));
        super.initUI();

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        // The buttons are only created here; createDbProfilesPanel places them in its grid, so
        // they must exist before that call below.
        okButton = new SButton(Resources.get(RES_PREFIX + "okButton"));
        cancelButton = new SButton(Resources.get(RES_PREFIX + "cancelButton"));

        contentPane.add(createDbProfilesPanel(), BorderLayout.CENTER);
    }

    /**
     * Sets up actions for the interface.
     */
    private void setActions() {
        // cancel
        cancelButton.addActionListener(escAction);

        // enter
        getRootPane().registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Enter goes through doClick, and a disabled button's model fires no action,
                    // so Enter does nothing while OK is disabled.
                    okButton.doClick();
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // ok
        okButton.addActionListener(new SchedAction() {
            public void actionPerformedImpl(ActionEvent e) {
                export();
            }
        });

        // profile selection
        comboDbProfile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The empty entry still has an index other than -1, so OK stays enabled when it is
                // chosen; export then rejects the empty label with a warning.
                okButton.setEnabled(comboDbProfile.getSelectedIndex() != -1);
            }
        });
    }

    /**
     * Runs the export for the chosen profile and reports the outcome in a message box. Two early
     * returns handle no selection and a missing export template. After that, every path passes
     * through the finally block, which exits the JavaScript context only if it was entered and
     * restores the default cursor.
     */
    private void export() {
        String dbProfileName;
        String tmp = (String) comboDbProfile.getSelectedItem();

        // check if selected
        if ((tmp == null) || (tmp.equals(""))) {
            CustomOptionPane.showMessageDialog(
                        ctrl.getMainFrame(),
                        Resources.get(RES_PREFIX + "error.profileNotSelected"),
                        Resources.get(RES_PREFIX + "errorTitle"),
                        JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Combo items have the form "interface / profile" (see loadDbProfiles); the profile name
        // is looked up from the map filled there. For example, "ODBC / Sales" gives "Sales". The
        // empty entry is rejected above before this lookup runs.
        dbProfileName = (String) profilesToNames.get(tmp);
        JobTemplateSet jts = ctrl.getBusiness().getJobTemplateSet();
        // The template is looked up by its file name with a null first argument; a null result
        // means no such template exists, and the export stops with an error.
        JID templateJID = jts.findJobTemplate(null, "export_job_properties.ini");
        if (templateJID == null) {
            CustomOptionPane.showMessageDialog(
                        ctrl.getMainFrame(),
                        Resources.get(RES_PREFIX + "error.templateNotFound"),
                        Resources.get(RES_PREFIX + "errorTitle"),
                        JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Set only after Context.enter returns, so the finally block calls Context.exit only to
        // match a successful enter; a failure while cloning or building the script leaves it
        // false.
        boolean jsContextEntered = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Works on a clone, so the variable list set below is attached to the copy rather than
            // to the template object the set returned.
            JobTemplate jt = (JobTemplate) jts.getJobTemplate(templateJID).clone();

            // generate script body
            TemplateVariable v = new TemplateVariable(6,
                                                      "%DB_PROFILE%",
                                                      dbProfileName);
            List variables = new ArrayList();
            variables.add(v);
            jt.setVariables(variables);
            // Builds the script text from the template body and the single variable set above.
            String script = jt.insertBodyVariables();

            // execute
            JavaScriptRunner runner = new JavaScriptRunner(ctrl.getBusiness());
            log.debug("exportToFile started; entering JS context;");
            // Rhino binds the entered context to the current thread, and each enter must be paired
            // with Context.exit, which the finally block does.
            Context cx = Context.enter();
            jsContextEntered = true;
            runner.runScript(cx, script);
            log.debug("exportToFile succeeded");

            // success
            setVisible(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                    Resources.get(RES_PREFIX + "statusSuccess"),
                    Resources.get(RES_PREFIX + "infoTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            dispose();
        } catch (Exception e) {
            // On failure the dialog stays open, so the user can choose another profile or try
            // again; the exception message is passed into the error text.
            log.debug("exportToFile failed: " + e.getMessage());
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                    Resources.get(RES_PREFIX + "error", e.getMessage()),
                    Resources.get(RES_PREFIX + "errorTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            if (jsContextEntered) {
                Context.exit();
            }
            log.debug("exportToFile ended; JS context closed;");
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Loads all the DB profiles to the UI.
     */
    private void loadDbProfiles() {
        // Clears both maps and the combo first, so a reload after a profile change leaves no stale
        // labels or mappings.
        cleanUpProfiles();

        List tmpList = new ArrayList();
        ProfileManager pm = ctrl.getBusiness().getDbProfileManager();

        // add profiles to the list
        Iterator iit = pm.getInterfaceList().iterator();
        while (iit.hasNext()) {
            DbInterface di = (DbInterface) iit.next();
            Iterator pit = pm.getProfileList(di.getId()).iterator();
            while (pit.hasNext()) {
                DbProfile dp = (DbProfile) pit.next();
                // If two profiles produce the same label, the label appears twice in the combo,
                // while each map keeps only the last profile's entry.
                tmpList.add(di.getName() + " / " + dp.getName());
                profilesToJids.put(di.getName() + " / " + dp.getName(),
                        dp.getId());
                profilesToNames.put(di.getName() + " / " + dp.getName(),
                        dp.getName());
            }
        }

        // sort
        Collections.sort(tmpList, new Comparator() {
            // Compares lowercased labels, so "jdbc / x" sorts before "ODBC / a" because 'j' comes
            // before 'o'.
            public int compare(Object a, Object b) {
                String str1 = a.toString().toLowerCase();
                String str2 = b.toString().toLowerCase();
                return str1.compareTo(str2);
            }
        });

        // add profiles in sorted order
        iit = tmpList.iterator();
        // Sorted labels are added first and the empty entry is appended after them, so it is
        // always the last item; selectProfile relies on that to select none.
        while (iit.hasNext()) {
            String item = (String) iit.next();
            comboDbProfile.addItem(item);
        }

        // add empty element
        comboDbProfile.addItem("");
        // select empty element
        comboDbProfile.setSelectedItem("");
    }

    private void cleanUpProfiles() {
        profilesToJids.clear();
        profilesToNames.clear();
        comboDbProfile.removeAllItems();
    }

    /**
     * Subscribes the dialog to updates on profiles.
     */
    private void registerProfileListener() {
        ProfileManager pm = ctrl.getBusiness().getDbProfileManager();
        // Removing before adding lets a second call leave one registration rather than two, as
        // long as the manager matches the listener it is given.
        pm.removeProfileListener(profileListener);
        pm.addProfileListener(profileListener);
    }

    /**
     * Unsubscribes the dialog from updates on profiles.
     */
    private void unregisterProfileListener() {
        ProfileManager pm = ctrl.getBusiness().getDbProfileManager();
        pm.removeProfileListener(profileListener);
    }

    /**
     * Scans the JID map for the label whose value equals the given JID and selects it. A null JID,
     * or one no longer present, for example a deleted profile, falls back to the last item, which
     * is the empty entry.
     */
    private void selectProfile(JID jid) {
        boolean found = false;

        if (jid != null) {
            Iterator it = profilesToJids.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (jid.equals(entry.getValue())) {
                    comboDbProfile.setSelectedItem(entry.getKey());
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            // select (none)
            comboDbProfile.setSelectedIndex(comboDbProfile.getItemCount() - 1);
        }
    }

    @Override
	public void dispose() {
        // Unsubscribes before disposing, so later profile changes no longer reload this closed
        // dialog's combo.
        unregisterProfileListener();
        super.dispose();
    }


    /**
     * Creates UI for DB profiles.
     * @return the component containing the UI
     */
    private JPanel createDbProfilesPanel() {
        comboDbProfile = ControlUtil.createComboBox();
        comboDbProfile.setName("dbProfilesCombo");

        profileListener = new ProfileListener() {
            public void profileChanged(ProfileEvent e) {
                // The JID is read before reloading, because loadDbProfiles clears the maps and
                // resets the combo to the empty entry.
                JID jid = (JID) profilesToJids.get(comboDbProfile.getSelectedItem());
                // update profiles
                loadDbProfiles();
                // restore previous selection (if any)
                selectProfile(jid);
            }
        };

        loadDbProfiles();

        // Registered only after the first load, so the listener always finds a populated combo and
        // maps.
        registerProfileListener();

        profilesLink = new LinkButton(Resources.get(RES_PREFIX + "profile"));
        profilesLink.setName("profilesLink");

        profilesLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selection's JID is read before the profiles command runs and reapplied after
                // it, so the chosen profile stays selected when it still exists after edits made
                // there.
                JID jid = (JID) profilesToJids.get(comboDbProfile.getSelectedItem());

                ctrl.getActionByName("db_profiles_cmd").actionPerformed(
                        new ActionEvent(this, 0, ""));

                // restore previously selected profile (if any)
                selectProfile(jid);
            }
        });

        // adjust layout for combo
        Font font = new Font(comboDbProfile.getFont().getName(), comboDbProfile.getFont().getStyle(), 11);
        // The font size is set to 11 while keeping the family and style of the combo's default
        // font.
        comboDbProfile.setFont(font);
        comboDbProfile.setPreferredSize(new Dimension(200, 21));

        // create panel
        JPanel leftPanel = new JPanel(new GridBagLayout());
        // Row 0 holds the link and the combo, which spans columns 1 to 3; in row 1, an empty
        // filler panel over columns 0 and 1 pushes OK and Cancel into columns 2 and 3.
        leftPanel.add(profilesLink, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 15, 5, 10), 0, 0));
        leftPanel.add(comboDbProfile, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(15, 0, 5, 15), 0, 0));

        leftPanel.add(new JPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(15, 10, 10, 0), 0, 0));
        leftPanel.add(okButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 50, 10, 10), 0, 0));
        leftPanel.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(10, 0, 10, 15), 0, 0));

        return leftPanel;
    }
}
