/*
 * Shows the trial-period or expired-license dialog and records whether loading may go on. The
 * constructor builds the image, text and button panels, wires the buttons and centers the dialog
 * on the screen. showDialog then sets the expired mode and shows both the main frame and the
 * dialog. Register reveals the name, company and serial fields; Continue then checks the serial,
 * saves the license and, on Windows, copies the data to the registry. canStart reports whether
 * Continue succeeded, and cancel saves the job database when needed and ends the process.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.license.LicenseChecker;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.RegistryUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.BrowserControl;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

/**
 * Modal dialog to be shown during the evaluation period or when it is expired.
 * User can register or terminate application or continue launch.
 */
public class EvaluationDialog extends BaseDialog {

  private UIController ctrl;
  private SButton registerButton = new SButton();
  private SButton continueButton = new SButton();
  private SButton exitButton = new SButton();
  private JPanel textPanel = new JPanel();
  private JPanel imageTextPanel = new JPanel();
  private JPanel serialPanel = new JPanel();
  private JPanel namePanel = new JPanel();
  private JPanel companyPanel = new JPanel();
  private JPanel enterPanel = new JPanel();
  private JLabel versionLabel = new JLabel();
  private JLabel trialLabel = new JLabel();
  private JLabel helpLabel = new JLabel();
  private JLabel serialNumberLabel = new JLabel();
  /**
   * These GridBagConstraints are shared across the rows of textPanel, and each add sets gridy
   * first. showSerialNumber reuses them later, so their other settings must stay valid for every
   * row.
   */
  private GridBagConstraints c = new GridBagConstraints();
  private JFormattedTextField serialField;
  private JTextField nameField = new JTextField();
  private JTextField companyField = new JTextField();

  /**
   * isExpired is set by showDialog and isRegistering by register, and together they pick the
   * branch in continueLoading. canContinue becomes true only where continueLoading disposes the
   * dialog.
   */
  private boolean isExpired; //false if trial, true if expired
  private boolean canContinue = false;
  private boolean isRegistering = false;

  private static final String RES_PREFIX = "EvaluationDialog.";
  private static Logger log = Logger.getLogger(EvaluationDialog.class);
  private static final String IO_ERROR = "I/O Error occurred";

  /**
   * Constructor.
   * @param ctrl Controller instance
   */
  public EvaluationDialog(UIController ctrl) throws SchedException {
    super(ctrl, ctrl.getMainFrame(), true, "Ordering.OrderingInformation",
        "EvaluationDialog");

    this.ctrl = ctrl;
    setResizable(false);
    int days = ctrl.getBusiness().getLicenseManager().getNumberOfTrialDays();
    // A day count of -1 is shown as 0 in the title.
    if (days == -1) {
      days = 0;
    }
    setTitle(Resources.get(RES_PREFIX + "title", Integer.valueOf(days)));
    setPreferredSize(new Dimension(400, 300));

    createUI();
    setActions();

    //center window
    pack();//to update dimension
    // pack must come first so that getSize returns the real size. For example, a 400x300 dialog on
    // a 1920x1080 screen is placed at (760, 390).
    Dimension dim = getSize();
    Dimension dim2 = this.getToolkit().getScreenSize();
    setLocation( (dim2.width - dim.width) / 2, (dim2.height - dim.height) / 2);
  }

  /**
   * Shows dialog and MainFrame as visible components.
   * @param isExpired true if licence is expired, false if in trial mode.
   */
  public void showDialog(boolean isExpired) {
    this.isExpired = isExpired;
    // With an expired license only Register, Help and Exit are usable until register enables
    // Continue.
    continueButton.setEnabled(!this.isExpired); //disable continue

    ctrl.getMainFrame().setVisible(true);
    setVisible(true);
  }

  /**
   * This is true only after continueLoading accepted a trial continue or a serial number, and
   * stays false otherwise.
   */
  public boolean canStart() {
    return canContinue;
  }

  protected void cancel() {
    //Save the job DB since the job list could have been modified.
    try {
      // The job database is saved only in business mode 1 and only when it is open. Any failure is
      // logged, and the process exits with status 0 in every case.
      if (ctrl.getBusiness().getMode() == 1) {
        JobDb db = ctrl.getBusiness().getJobDb();
        //If DB saving ever becomes a bottleneck, add logic to check if the
        //job DB has been changed since last save before saving.
        if (db.isOpened()) {
          db.save();
        }
      }
    }
    catch (Exception e) {
      log.error(IO_ERROR, e);
    }
    System.exit(0);
  }

  protected void continueLoading() {
    // There are three cases. A trial without registration continues at once; an expired license
    // without registration does nothing here, because Continue is disabled then; a registration
    // validates the serial.
    if (isExpired || isRegistering) {
      if (isRegistering) {
        // isEditValid is false until the text fully matches the mask. The serial must then also
        // pass checkSerial, otherwise the same wrong-number warning is shown.
        boolean valid = serialField.isEditValid();
        if (valid) {
          String serial = serialField.getText();

          LicenseChecker lm = ctrl.getBusiness().getLicenseManager();

          if (lm.checkSerial(serial)) {
            try {
              // If saving the license or writing the registry throws, an I/O error message is
              // shown, and the code still sets canContinue and closes the dialog below.
              lm.saveLicense(serial, nameField.getText(), companyField.getText());

              // On Windows the company, name and serial are written as three values under one
              // fixed HKEY_LOCAL_MACHINE key, after the license itself is saved.
              if (BrowserControl.isWindowsPlatform()) {
                //store registration data in registry
                RegistryUtil.setValue("HKEY_LOCAL_MACHINE"
                                      + "\\SOFTWARE"
                                      + "\\SoftTree Technologies, Inc."
                                      + "\\24x7 Scheduler"
                                      + "\\5.0",
                                      "Company",
                                      "",
                                      companyField.getText()
                    );

                RegistryUtil.setValue("HKEY_LOCAL_MACHINE"
                                      + "\\SOFTWARE"
                                      + "\\SoftTree Technologies, Inc."
                                      + "\\24x7 Scheduler"
                                      + "\\5.0",
                                      "Name",
                                      "",
                                      nameField.getText()
                    );

                RegistryUtil.setValue("HKEY_LOCAL_MACHINE"
                                      + "\\SOFTWARE"
                                      + "\\SoftTree Technologies, Inc."
                                      + "\\24x7 Scheduler"
                                      + "\\5.0",
                                      "Serial",
                                      "",
                                      serial
                    );
              }

            }
            catch (SchedException se) {
              CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                                 Resources.get(RES_PREFIX +
                  "ioerror"),
                                                 Resources.get(RES_PREFIX +
                  "warning"),
                                                 JOptionPane.ERROR_MESSAGE);
            }

            canContinue = true;
            dispose();
          }
          else {
            valid = false;
          }
        }

        if (!valid) {
          //show information message
          CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                             Resources.get(RES_PREFIX +
              "wrongNumber"),
                                             Resources.get(RES_PREFIX +
              "warning"),
                                             JOptionPane.WARNING_MESSAGE);
        }
      }
    }
    else {
      canContinue = true;
      dispose();
    }
  }

  protected void register() {
    showSerialNumber();
    isRegistering = true;
    // Disabling Register makes this a one-time switch. Continue is enabled even for an expired
    // license, so the entered serial can be submitted.
    registerButton.setEnabled(false);
    continueButton.setEnabled(true);
  }

  private void setActions() {
    // Register runs both the inherited acceptAction and register(), and Exit runs the inherited
    // escAction.
    registerButton.addActionListener(acceptAction);
    exitButton.addActionListener(escAction);

    continueButton.addActionListener(new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        continueLoading();
      }
    });

    registerButton.addActionListener(new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        register();
      }
    });
  }

  private void createUI() {

    super.initUI();

    ImageIcon logo = Resources.createIcon(
        "com/allelia/jscheduler/ui/res/image.gif");
    JLabel imageLabel = new JLabel(logo, SwingConstants.CENTER);
    Border empty = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    JPanel imagePanel = new JPanel();
    imagePanel.add(imageLabel);
    imagePanel.setBorder(empty);

    createTextPanel();

    //create buttons
    registerButton.setName("register");
    registerButton.setText(Resources.get(RES_PREFIX + "register"));
    registerButton.setMnemonic(Resources.getMnemonic(RES_PREFIX +
        "registerMnemonic"));

    continueButton.setName("continue");
    continueButton.setText(Resources.get(RES_PREFIX + "continue"));
    continueButton.setMnemonic(Resources.getMnemonic(RES_PREFIX +
        "continueMnemonic"));

    exitButton.setName("exit");
    exitButton.setText(Resources.get(RES_PREFIX + "exit"));
    exitButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "exitMnemonic"));

    // helpButton is inherited; only its mnemonic is set here, and it sits between Register and
    // Continue in the button row.
    helpButton.setMnemonic(Resources.getMnemonic(RES_PREFIX +
                                                 "helpMnemonic"));

    JPanel panel = new JPanel();
    panel.add(registerButton);
    panel.add(helpButton);
    panel.add(continueButton);
    panel.add(exitButton);
    panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

    // The logo sits on the west, the text in the center and the button row along the bottom.
    imageTextPanel.setLayout(new BorderLayout());
    imageTextPanel.add(imagePanel, BorderLayout.WEST);
    imageTextPanel.add(textPanel, BorderLayout.CENTER);

    JPanel content = (JPanel) getContentPane();
    content.setLayout(new BorderLayout());
    content.add(imageTextPanel, BorderLayout.CENTER);
    content.add(panel, BorderLayout.SOUTH);
  }

  /**
   * Creates a panel with dialog's text.
   */
  private void createTextPanel() {
    //Create version
    String progVersion = AboutDialog.getProgramVersion();

    versionLabel.setText(progVersion);
    Font defFont = versionLabel.getFont();
    // The version text is 2 points larger and bold. The trial, help and serial-number texts use
    // the 2-point-larger plain font, and the field labels use the default size in bold.
    Font biggerFont = defFont.deriveFont(defFont.getSize() + 2.0f);
    Font boldFont = biggerFont.deriveFont(Font.BOLD);
    versionLabel.setFont(boldFont);

    textPanel.setLayout(new GridBagLayout());

    c.weightx = 1;
    // REMAINDER and horizontal fill make every row span the full width, so only gridy changes
    // between rows 0 and 3.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 5, 10, 10);
    c.gridy = 0;
    textPanel.add(versionLabel, c);

    c.gridy = 1;
    //create label saying "trial period"
    trialLabel.setText(Resources.get(RES_PREFIX + "trial"));
    trialLabel.setFont(biggerFont);
    textPanel.add(trialLabel, c);

    //create label saying "serial number"
    serialNumberLabel.setText(Resources.get(RES_PREFIX + "serialNumber"));
    // serialNumberLabel is prepared here but added only by showSerialNumber, in place of the trial
    // text.
    serialNumberLabel.setFont(biggerFont);

    c.gridy = 2;
    helpLabel.setText(Resources.get(RES_PREFIX + "helpText"));
    helpLabel.setFont(biggerFont);
    textPanel.add(helpLabel, c);

    Border subPanelBorder = BorderFactory.createEmptyBorder(0, 0, 0, 10);
    Font labelFont = defFont.deriveFont(Font.BOLD);

    //Name
    c.gridy = 3;
    JLabel nLabel = new JLabel(Resources.get(RES_PREFIX + "name"));
    nLabel.setFont(labelFont);
    nLabel.setBorder(subPanelBorder);

    //Company
    companyPanel.setLayout(new BorderLayout());
    JLabel cLabel = new JLabel(Resources.get(RES_PREFIX + "company"));
    cLabel.setFont(labelFont);
    cLabel.setBorder(subPanelBorder);

    //Serial Number
    JLabel sLabel = new JLabel(Resources.get(RES_PREFIX + "serial"));
    sLabel.setFont(labelFont);
    sLabel.setBorder(subPanelBorder);
    MaskFormatter mf = null;
    try {
      // Each * accepts any character. The mask is 24 characters long, in groups of 6, 7, 4 and 4
      // joined by hyphens, which matches the 24 columns set below.
      mf = new MaskFormatter("******-*******-****-****");
    }
    catch (ParseException pe) { /*Can't happen*/}
    serialField = new JFormattedTextField(mf);
    //A trick to set the field length depending on the number of digits.
    serialField.setColumns(24);

    //Main panel
    enterPanel.setLayout(new BorderLayout());
    JPanel leftP = new JPanel(); //label panel
    // Each column has three rows with 5-pixel gaps, and adding label and field in turn keeps each
    // label level with its field.
    leftP.setLayout(new GridLayout(3, 1, 5, 5));
    JPanel rightP = new JPanel(); //text fields panel
    rightP.setLayout(new GridLayout(3, 1, 5, 5));

    //Configure panels and add to text panel
    leftP.add(nLabel);
    rightP.add(nameField);
    leftP.add(cLabel);
    rightP.add(companyField);
    leftP.add(sLabel);
    rightP.add(serialField);
    enterPanel.add(leftP, BorderLayout.WEST);
    enterPanel.add(rightP, BorderLayout.CENTER);
    // The entry fields stay hidden until register calls showSerialNumber; the panel goes into row
    // 3, which was set before the name label was built.
    enterPanel.setVisible(false);

    textPanel.add(enterPanel, c);
  }

  /**
   * Only show serial number text and associated controls.
   */
  private void showSerialNumber() {
    // This replaces the trial text at row 1 with the serial-number prompt; gridy must be reset
    // because c was left at row 3.
    textPanel.remove(trialLabel);
    c.gridy = 1;
    textPanel.add(serialNumberLabel, c);
    namePanel.setVisible(true);
    companyPanel.setVisible(true);
    serialPanel.setVisible(true);
    enterPanel.setVisible(true);
    // The dialog is widened to 445 pixels to fit the entry fields, then packed to apply the new
    // size.
    setPreferredSize(new Dimension(445, 300));
    pack();
    repaint();
  }
}
