/*
 * Collects a cron directory and an optional passwd file, checks them on OK, runs a CronJobImporter
 * over them, and then reports how many jobs were imported and which entries were skipped. The
 * constructor calls createUI once to build and wire the form, and the OK button is bound to the
 * inherited acceptAction. accept() performs validation, import and the results display, then
 * closes the dialog. A failed import leaves the dialog open with an error message so the user can
 * correct the paths, and the nested CronImporterResultsDialog only formats and shows the outcome
 * of an importer that has already run.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.importers.cron.CronJobImporter;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class CronImporterDialog extends BaseDialog {
    /**
     * Prefix for every resource key of this dialog; the nested results class uses it too.
     */
    private static final String RES_PREFIX = "CronImporterDialog.";
    
    /**
     * These fields are read by both the validation and import steps; the passwd field may be left
     * blank.
     */
    private final JTextField cronDirectoryField = ControlUtil.createTextField("cronDirectoryField", 30);
    private final JTextField passwdFileField = ControlUtil.createTextField("passwdFileField", 30);
    
    private JButton okButton;
    
    /**
     * Created once per dialog and reused for each import; it holds nothing but the parent
     * component for its message boxes.
     */
    private CronImporterResultsDialog resultsDialog;

    public CronImporterDialog(UIController ctrl, JFrame mainFrame) {
        super(ctrl, mainFrame, true, "Dialogs.CronJobs.ImportCronJobs", "CronImporterDialog");
        setTitle(Resources.get(RES_PREFIX + "title"));
        
        resultsDialog = new CronImporterResultsDialog(this);

        createUI();
    }

    /**
     * Lays out a three-column grid. The label, field and Browse button for the cron directory are
     * on row 0, the same for the passwd file are on row 1, and OK and Cancel sit below in an
     * equal-width panel anchored to the trailing edge.
     */
    private void createUI() {
        super.initUI();
        
        okButton = new SButton(Resources.get("Global.ok"));
        okButton.setName("okButton");
        JButton cancelButton = new SButton(Resources.get("Global.cancel"));
        cancelButton.setName("cancelButton");
        
        SButton browseCronDirButton = new SButton(Resources.get("Global.browse"));
        browseCronDirButton.setName("browseCronDirButton");
        SButton browsePasswdFileButton = new SButton(Resources.get("Global.browse"));
        browsePasswdFileButton.setName("browsePasswdFileButton");

        JLabel l1 = new JLabel(Resources.get(RES_PREFIX + "cronDirectoryLabel"));
        // setLabelFor together with the mnemonic lets the label's shortcut key move focus into its
        // field.
        l1.setLabelFor(cronDirectoryField);
        l1.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "cronDirectoryLabel.mnemonic"));
        JLabel l2 = new JLabel(Resources.get(RES_PREFIX + "passwdFileLabel"));
        l2.setLabelFor(passwdFileField);
        l2.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "passwdFileLabel.mnemonic"));
        
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        
        cp.add(l1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        cp.add(cronDirectoryField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 0, 0));
        cp.add(browseCronDirButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 0, 10), 0, 0));

        cp.add(l2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        cp.add(passwdFileField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 0, 0));
        cp.add(browsePasswdFileButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 0, 10), 0, 0));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        cp.add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        
        getRootPane().setDefaultButton(okButton);
        // Enter anywhere in the window clicks Cancel when Cancel has focus and OK otherwise, so
        // pressing Enter on a focused Cancel does not start an import.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cancelButton.hasFocus())
                    cancelButton.doClick();
                else
                    okButton.doClick();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        okButton.addActionListener(acceptAction);
        cancelButton.addActionListener(escAction);
        
        browseCronDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseCronDir();
            }
        });
        browsePasswdFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browsePasswdFile();
            }
        });
        
        // The size is fixed at the packed preferred size.
        pack();
        setResizable(false);
    }

    /**
     * Opens a file chooser that starts in the process working directory (user.dir) and copies the
     * chosen path into the field. Cancelling the chooser leaves the field as it was.
     */
    private void browsePasswdFile() {
        CustomFileChooser.CustomFileChooserOpen open = new CustomFileChooser.CustomFileChooserOpen(System.getProperty("user.dir"));
        open.setDialogTitle(Resources.get(RES_PREFIX + "browsePasswdFile.title"));
        int returnVal = open.showDialog(this, null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = open.getSelectedFile();
            passwdFileField.setText(file.toString());
        }
    }
    
    /**
     * Same as browsePasswdFile, but the chooser picks directories and fills the cron directory
     * field.
     */
    private void browseCronDir() {
        CustomFileChooser.CustomDirectoryChooser open = new CustomFileChooser.CustomDirectoryChooser(System.getProperty("user.dir"));
        open.setDialogTitle(Resources.get(RES_PREFIX + "browseCronDirectory.title"));
        int returnVal = open.showDialog(this, null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = open.getSelectedFile();
            cronDirectoryField.setText(file.toString());
        }
    }

    /**
     * Centres the dialog on its owner each time it is shown and sets OK as the default button
     * again before display.
     */
    public void show() {
        setLocationRelativeTo(getParent());
        getRootPane().setDefaultButton(okButton);
        super.show();
    }

    /**
     * Stops at the first failed check, each of which has already shown its own message and moved
     * focus, so only a completed import closes the dialog. A SchedException from the import is
     * shown as an error and the dialog stays open with its inputs kept.
     */
    protected void accept() {
        try {
            if (!cronDirectoryExists())
                return;
            if (!validPasswdFileSpecified())
                return;

            // The results are shown before super.accept and dispose, so the results box appears
            // while this dialog is still open.
            importCronJobs();

            super.accept();
            dispose();
        } catch (SchedException e) {
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.importCronJobs", Resources.toCauseString(e.getMessage())),
                    Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private boolean cronDirectoryExists() {
        String dirName = getFieldInput(cronDirectoryField);
        File dir = new File(dirName);
        // isDirectory is false both for a missing path and for a path that names a plain file, so
        // both are rejected here.
        if (!dir.isDirectory()) {
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.invalidCronDirecory", dirName),
                    Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
            cronDirectoryField.requestFocusInWindow();
            return false;
        }
        return true;
    }

    private boolean validPasswdFileSpecified() {
        String passwdFileName = getFieldInput(passwdFileField);
        // A blank passwd field is accepted; only a non-blank path must name an existing regular
        // file.
        if (passwdFileName.length() > 0) {
            File passwdFile = new File(passwdFileName);
            if (!passwdFile.isFile()) {
                CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.invalidPasswdFile", passwdFileName),
                        Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
                passwdFileField.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }

    private void importCronJobs() throws SchedException {
        // Both paths are read again from the fields, so they match what the checks just accepted.
        File cronDir = new File(getFieldInput(cronDirectoryField));
        File passwdFile = new File(getFieldInput(passwdFileField));
        // The four string arguments are templates with numbered placeholders; how they are filled
        // is up to CronJobImporter.
        CronJobImporter importer = new CronJobImporter(ctrl.getBusiness(), cronDir, passwdFile, "Cron jobs for {1}", "Cron jobs for user \"{1}\" imported from \"{0}\" file.", "Cron job #{0}",
                "");
        importer.importJobs();
        resultsDialog.showResults(importer);
    }

    /**
     * Shows an importer's outcome in message boxes owned by parentComponent. It must be given an
     * importer whose importJobs has already run.
     */
    public static class CronImporterResultsDialog {
        private Component parentComponent;

        public CronImporterResultsDialog(Component parentComponent) {
            this.parentComponent = parentComponent;
        }

        /**
         * With no skipped entries, a plain information box shows the imported count; otherwise a
         * warning box also lists the skipped entries.
         */
        public void showResults(CronJobImporter importer) {
            Map skippedCrons = importer.getSkippedCronJobs();

            if (skippedCrons.size() == 0)
                CustomOptionPane.showMessageDialog(parentComponent, Resources.get(RES_PREFIX + "importedCronJobsLabel", new Integer(importer.getSuccessfullyImportedJobsCount())), Resources
                        .get(RES_PREFIX + "importCronsResultDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            else
                showResultsWithSkippedJobs(importer.getSuccessfullyImportedJobsCount(), skippedCrons);
        }

        /**
         * Builds a panel with the count on top and, below it, a read-only scrollable text area of
         * 10 rows by 60 columns listing the skipped entries, coloured like a label. The scroll
         * pane is the only cell given weight, so it takes any extra space in the box.
         */
        private void showResultsWithSkippedJobs(int jobsCount, Map skippedCrons) {
            JPanel messagePanel = new JPanel();
            messagePanel.setLayout(new GridBagLayout());
            JLabel importCountLabel = new JLabel(Resources.get(RES_PREFIX + "importedCronJobsLabel", new Integer(jobsCount)));
            JTextArea skippedCronsTextArea = new JTextArea(10, 60);
            skippedCronsTextArea.setText(formatSkippedJobs(skippedCrons));
            skippedCronsTextArea.setEditable(false);
            skippedCronsTextArea.setBackground(UIManager.getColor("Label.background"));
            JScrollPane skippedCronsScrollPane = new JScrollPane(skippedCronsTextArea);
            JLabel skippedCronsLabel = new JLabel(Resources.get(RES_PREFIX + "skippedCronJobsLabel"));
            skippedCronsLabel.setLabelFor(skippedCronsTextArea);

            messagePanel.add(importCountLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
            messagePanel.add(skippedCronsLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
            messagePanel.add(skippedCronsScrollPane, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            CustomOptionPane.showMessageDialog(parentComponent, messagePanel, Resources.get(RES_PREFIX + "importCronsResultDialog.title"), JOptionPane.WARNING_MESSAGE);
        }

        /**
         * The map must hold String file names as keys and Lists of Strings as values, or the casts
         * throw. Each file name is followed by a colon and a newline, then one line per skipped
         * entry; for example, {crontab: [bad line]} gives "crontab:\nbad line\n". Files appear in
         * the map's own key order.
         */
        private static String formatSkippedJobs(Map skippedCrons) {
            StringBuffer result = new StringBuffer();
            Set cronFileSet = skippedCrons.keySet();
            for (Iterator it = cronFileSet.iterator(); it.hasNext();) {
                String cronFile = (String) it.next();
                result.append(cronFile + ":\n");
                List skipped = (List) skippedCrons.get(cronFile);
                for (Iterator skippedIter = skipped.iterator(); skippedIter.hasNext();) {
                    result.append((String) skippedIter.next() + "\n");
                }
            }
            return result.toString();
        }
    }
}
