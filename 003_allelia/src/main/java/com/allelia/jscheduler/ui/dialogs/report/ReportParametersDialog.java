/*
 * A dialog that asks for a report period in a combo box and turns the choice into a start date.
 * The constructor builds the layout, then wires the actions, then packs. The caller shows the
 * dialog and then reads getEnteredDate. Accepting stores the date for the selected row and hides
 * the dialog. Cancelling clears the date.
 */
package com.allelia.jscheduler.ui.dialogs.report;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.PeriodComboModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ReportParametersDialog extends BaseDialog {
  private static final String RES_PREFIX = "ReportParamatersDialog.";

  private JComboBox      reportPeriodComboBox = new JComboBox ();
  private SButton                       okButton             = new SButton ();
  private SButton                       cancelButton         = new SButton ();
  private PeriodComboModel  periodComboModel;

  private Date               enteredDate        = null;

  public ReportParametersDialog (UIController controller, JFrame owner) {
    super (controller, owner, true, "overview", "ReportParametersDialog");
    // The model must exist before createUI, which installs it in the combo box.
    this.periodComboModel = new PeriodComboModel ();
    createUI ();
    setActions ();
    // Packs after all components are added, so the window is sized to fit them.
    pack();
    setResizable (false);
  }

  public void show() {
	// Re-centers on the owner frame each time the dialog is shown.
	setLocationRelativeTo(getFrame());
    getRootPane().setDefaultButton (okButton);  // To allow proper default button to work, regardless of how users change focus
    super.show();
  }

  /**
   * Null until the user accepts, and null again after a cancel.
   */
  public Date getEnteredDate() {
    return enteredDate;
  }

  private void createUI() {
    setTitle(Resources.get(RES_PREFIX + "title"));
    super.initUI();
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout ( new GridBagLayout());
    // Grid: the label is at (0,0), and the combo spans columns 1–2 of row 0. In row 1, OK sits in
    // column 1 and Cancel in column 2, so the combo is as wide as the two buttons.
    contentPane.add ( new JLabel(Resources.get(RES_PREFIX + "reportPeriodLabel")), new GridBagConstraints ( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets ( 10, 10, 0, 0 ), 0, 0 ));
    contentPane.add ( reportPeriodComboBox               , new GridBagConstraints ( 1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets ( 10,  5, 0, 5 ), 0, 0 ));

    okButton.setText (Resources.get ("Global.ok"));
    okButton.setName ("ok");
    contentPane.add (okButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(25, 5, 5, 5), 0, 0));
    cancelButton.setText(Resources.get ("Global.cancel"));
    cancelButton.setName ("cancel");
    contentPane.add (cancelButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(25, 0, 5, 5), 0, 0));

    getRootPane().setDefaultButton (okButton);

    setResizable (false);

    reportPeriodComboBox.setModel (periodComboModel);
  }

  private void setActions() {
    // set button actions
    okButton.addActionListener (acceptAction);
    cancelButton.addActionListener(escAction);

    // enter key is associated with ok button
    getRootPane().registerKeyboardAction(
      new ActionListener () {
        public void actionPerformed(ActionEvent e)  {
          if (cancelButton.hasFocus()) {
            cancelButton.doClick();
          }
          else {
            okButton.doClick();
          }
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
  }

  protected void accept() {
    // Converts the selected row index into a start date through the period model. The date is
    // stored before the dialog is hidden, so the caller can read it afterwards.
    enteredDate = periodComboModel.getStartDate (reportPeriodComboBox.getSelectedIndex());
    setVisible(false);
  }

  protected void cancel() {
    // Clears any date from an earlier accept, so a later cancel never returns a stale value.
    enteredDate = null;
    super.cancel();
  }

}
