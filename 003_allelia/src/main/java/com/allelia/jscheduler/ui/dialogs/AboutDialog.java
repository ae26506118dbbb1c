package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.license.LicenseChecker;
import com.oblalio.license.LicenseInfo;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.BrowserControl;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The dialog which offers an overview about the application.
 */
public final class AboutDialog extends BaseDialog {

    /**
     * The resources prefix for all keys of this dialog.
     */
    static private final String RES_PREFIX = "AboutDialog.";

    /**
     * Hides the ctrl field inherited from BaseDialog. Both constructors pass null to the
     * superclass, so only this field holds the controller, and init must set it before
     * createAboutPanel dereferences it.
     */
    private UIController ctrl;


    /**
     * Constructs a new dialog showing information about this application.
     * 
     * @param ctrl the UI controller
     * @param parent the parent frame
     * 
     * @throws HeadlessException if no display is available
     */

    public AboutDialog(UIController ctrl, JFrame parent) throws HeadlessException {
        // The controller is withheld from the superclass here and stored by init instead. The help
        // ID and component name are the same for both constructors.
        super(null, parent, true, "overview", "AboutDialog");
        init(ctrl);
    }

    /**
     * Constructs a new dialog showing information about this application.
     * 
     * @param ctrl the UI controller
     * @param parent the parent dialog
     * 
     * @throws HeadlessException if no display is available
     */

    public AboutDialog(UIController ctrl, JDialog parent) throws HeadlessException {
        super(null, parent, true, "overview", "AboutDialog");
        init(ctrl);
    }

    /**
     * Initializes the dialog and shows it.
     * 
     * @param ctrl the UI controller
     * 
     * @throws HeadlessException if no display is available
     */
    public void init(UIController ctrl) throws HeadlessException {
        this.ctrl = ctrl;
        setTitle(Resources.get(RES_PREFIX + "title"));

        JPanel aboutPanel = createAboutPanel();
        getContentPane().add(aboutPanel, BorderLayout.CENTER);

        // Packing after the panel is added sizes the window to its labels. The window is then
        // fixed in size and centered on its parent.
        pack();
        setResizable(false);
        setLocationRelativeTo(getParent());
        // The dialog is modal, so this call returns only after the dialog is closed, and so does
        // the constructor.
        show();
    }

    /**
     * Constructs the "about" panel and fill it with content.
     * 
     * @return the "about" panel component
     */
    private JPanel createAboutPanel() {
        // Must run before the close button is wired, because initUI creates escAction, which would
        // otherwise still be null when it is added to the button.
        initUI();
        
        LicenseChecker licenseMgr = ctrl.getBusiness().getLicenseManager();
        // True only when license data was read from the license file. False selects the trial text
        // and leaves the name and company rows off the panel.
        boolean haveLicenseInfo = licenseMgr.checkLicenseInFile();

        JPanel aboutPanel = new JPanel();
        aboutPanel.setLayout(new GridBagLayout());

        JLabel imageLabel = new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/image.gif"));

        JLabel titleLabel = new JLabel(Resources.get(RES_PREFIX + "programName"));

        JLabel editionLabel = new JLabel(Resources.get(RES_PREFIX + "edition"));

        JLabel versionLabel = new JLabel(getProgramVersion());

        JLabel javaVersionLabel = new JLabel(getJVMVersion());

        JLabel licensePre = new JLabel(Resources.get(RES_PREFIX + "licensedTo"));
        JLabel licenseKeyLabel = new JLabel();
        JLabel licenseNameLabel = new JLabel();
        JLabel licenseCompanyLabel = new JLabel();
        // In the trial case the name and company labels still get text with an empty argument, but
        // those two labels are added to the panel only when license info exists.
        if (haveLicenseInfo) {
            LicenseInfo licInfo = licenseMgr.getLicenseInfo();
            licenseKeyLabel.setText(Resources.get(RES_PREFIX + "licenseKey", licInfo.getSerialNumber()));
            licenseNameLabel.setText(Resources.get(RES_PREFIX + "licenseName", licInfo.getPersonName()));
            licenseCompanyLabel.setText(Resources.get(RES_PREFIX + "licenseCompany", licInfo.getCompanyName()));
        } else {
            licenseKeyLabel.setText(Resources.get(RES_PREFIX + "trial"));
            licenseNameLabel.setText(Resources.get(RES_PREFIX + "licenseName", ""));
            licenseCompanyLabel.setText(Resources.get(RES_PREFIX + "licenseCompany", ""));
        }

        JLabel copyrightLabel = new JLabel(Resources.get(RES_PREFIX + "copyright"));

        JLabel companyLabel = new JLabel(Resources.get(RES_PREFIX + "companyName"));

        JLabel toLabel = new JLabel(Resources.get(RES_PREFIX + "supportUrl"));

        JLabel addressLabel = new JLabel(Resources.get(RES_PREFIX + "webUrl"));

        JButton closeButton = new SButton(Resources.get(RES_PREFIX + "closeButton"));
        closeButton.addActionListener(escAction);

        // The image sits in column 0 spanning rows 0 to 7. All text from the title to the license
        // key goes in column 1 beside it, and rows 8 to 12 span both columns below it.
        aboutPanel.add(imageLabel, new GridBagConstraints(0, 0, 1, 8, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        aboutPanel.add(titleLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 10), 0, 0));

        aboutPanel.add(editionLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 10), 0, 0));
        
        aboutPanel.add(versionLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 10), 0, 0));
        aboutPanel.add(javaVersionLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 10), 0, 0));
        aboutPanel.add(licensePre, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 0, 10), 0, 0));
        if (haveLicenseInfo) {
        aboutPanel.add(licenseNameLabel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 10), 0, 0));
        aboutPanel.add(licenseCompanyLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 10), 0, 0));

        }
        // The license key row is always added and has the only vertical weight (1.0), so any extra
        // height collects here. With a trial, rows 5 and 6 stay empty and this row shows the trial
        // notice.
        aboutPanel.add(licenseKeyLabel, new GridBagConstraints(1, 7, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 10), 0, 0));
        aboutPanel.add(copyrightLabel, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 0), 0, 0));
        aboutPanel.add(companyLabel, new GridBagConstraints(0, 9, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
        aboutPanel.add(toLabel, new GridBagConstraints(0, 10, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        aboutPanel.add(addressLabel, new GridBagConstraints(0, 11, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        aboutPanel.add(closeButton, new GridBagConstraints(0, 12, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));

        // These labels act as links. A click opens the address from a separate ...ForBrowser
        // resource key, so the text shown and the address opened come from different entries.
        addressLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        addressLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                BrowserControl.displayURL(Resources.get(RES_PREFIX + "webUrlForBrowser"));
            }
        });

        toLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        toLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                BrowserControl.displayURL(Resources.get(RES_PREFIX + "supportUrlForBrowser"));
            }
        });

        return aboutPanel;
    }

    /**
     * Returns the program version text built from the version and build numbers in the build properties.
     */
    static public String getProgramVersion() {
        // For example, build.number 57 and release.build.number 3 give the build string 57.3,
        // which Global.programVersion formats together with the version property. Without
        // release.build.number the build string stays 57.
        Properties props = Resources.getResourceAsProperties("build.properties");
        String buildNum = props.getProperty("build.number");
        String buildNumDate = props.getProperty("release.build.number");
        if (buildNumDate != null) {
            buildNum += "."+buildNumDate;
        }
        return Resources.get("Global.programVersion", props.getProperty("version"), buildNum);
    }

    /**
     * Returns the Java runtime version formatted through Global.javaVersion. System.getProperty
     * can throw, for example SecurityException under a security manager. On a first failure the
     * method falls back to java.vm.version; if that also fails, it prints the first exception's
     * message and uses [Unknown].
     */
    static public String getJVMVersion() {
        String jvmVersion = null;
        try {
            jvmVersion = System.getProperty("java.runtime.version");

        } catch (Exception ex) {
            Exception ex2 = ex;
            try {
                jvmVersion = System.getProperty("java.vm.version");

            } catch (Exception ex3) {
                System.out.println(ex2.getMessage());
                jvmVersion = "[Unknown]";
            }
        }

        return Resources.get("Global.javaVersion", jvmVersion);

    }

}
