package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that edits the move directory and the rename option for a semaphore file. Which
 * fields are enabled depends on the action code passed to doDialog.
 */
public class SemaphoreFileOptionsDialog extends BaseDialog {

  private static final String RES_PREFIX = "SemaphoreFileOptionsDialog.";

  private JTextField moveOption, renameOption;

  private JButton btBrowse, btOk, btCancel;

  private boolean result;

  /**
   * Constructor for this dialog
   * 
   * @param controller
   *          the ui controller
   * @param parent
   *          the parent frame
   */
  SemaphoreFileOptionsDialog(UIController controller, JFrame parent) {
    super(controller, parent, true, "overview", "SemFileOptionsDialog");
    setResizable(false);
    createUI();
    // Packed after createUI so the size covers all three panels.
    pack();
    result = false;
  }

  /**
   * Creates UI for this dialog
   * 
   */
  private void createUI() {
    initUI();
    setTitle(Resources.get(RES_PREFIX + "title"));

    // Get contentPane
    Container contentPane = getContentPane();

    // Create main panel
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // Create panels
    panel.add("North", createMove());
    panel.add("Center", createRename());
    panel.add("South", createButtons());

    // Set border
    panel.setBorder(new EmptyBorder(10, 10, 0, 10));

    contentPane.add(panel);

    // listener for ENTER button
    this.getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (btCancel.hasFocus()) {
          btCancel.doClick();
        } else {
          btOk.doClick();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    this.getRootPane().setDefaultButton(btOk);
    // Cancel never sets result, so doDialog returns false after a cancel.
    btCancel.addActionListener(this.escAction);
  }

  /**
   * Creates the file move panel
   * 
   * @return JPanel the panel
   */
  private JPanel createMove() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(createBorder(Resources.get(RES_PREFIX + "movebordertitle")));

    moveOption = ControlUtil.createTextField("MoveOptionText");
    btBrowse = new SButton(Resources.get(RES_PREFIX + "buttonBrowse"));
    btBrowse.setName("BrowseButton");

    btBrowse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String currentWorkingDir = moveOption.getText();
        if (currentWorkingDir == null || currentWorkingDir.equals("")) {
          currentWorkingDir = System.getProperty("user.dir");
        }

        CustomFileChooser fc = new CustomFileChooser();
        // Only directories can be picked. An approved choice replaces the field text with its
        // absolute path; cancelling the chooser leaves the text unchanged.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(Resources.get("Global.directoryChooserTitle"));

        if (fc.showOpenDialog(SemaphoreFileOptionsDialog.this) == JFileChooser.APPROVE_OPTION) {
          File file = fc.getSelectedFile();
          moveOption.setText(file.getAbsolutePath());
        }
      }
    });

    panel.add(new JLabel(Resources.get(RES_PREFIX + "fileoptiondesc")), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    panel.add(moveOption, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 0), 0, 0));
    panel.add(btBrowse, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    return panel;
  }

  /**
   * Creates the file rename panel
   * 
   * @return JPanel the panel
   */
  private JPanel createRename() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(createBorder(Resources.get(RES_PREFIX + "renamebordertitle")));

    renameOption = ControlUtil.createTextField("RenameOptionText");
    panel.add(new JLabel(Resources.get(RES_PREFIX + "renameoptiondesc")), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    panel.add(renameOption, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
        0));
    return panel;
  }

  /**
   * Creates a button panel.
   * 
   * @return JPanel panel with OK and CANCEL buttons
   */
  private JPanel createButtons() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));
    btOk = new SButton(Resources.get("Global.ok"));
    btOk.setName("OK_Button");

    btOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Set before cancel() so result is already true when doDialog reads it after the dialog
        // closes.
        result = true;
        cancel();
      }
    });

    btCancel = new SButton(Resources.get(RES_PREFIX + "cancel"));
    btCancel.setName("CancelButton");

    panel.add(btOk);
    panel.add(btCancel);
    return panel;
  }

  /**
   * Shows the dialog for using the move and/or rename semaphore file options
   * 
   * @param actionAfterProcessing
   *          the action after processing flag
   * @return boolean result true if OK click, false otherwise
   */
  boolean doDialog(int actionAfterProcessing) {
    // Reset so an OK from an earlier call is not reported for this one.
    result = false;
    boolean isEnabled = false;

    // actions 3, 4, 7 and 8 move the semaphore file
    if (actionAfterProcessing == SemaphorePtrn.SEM_FILE_MOVE_AFTER || actionAfterProcessing == SemaphorePtrn.SEM_FILE_MOVE_BEFORE
        || actionAfterProcessing == SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER || actionAfterProcessing == SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE) {
      isEnabled = true;
    }

    // Browse follows the move field, so no directory can be picked into a disabled field. For
    // example, code 3 enables move only, 5 enables rename only, 7 or 8 enables both, and any other
    // code enables neither.
    moveOption.setEnabled(isEnabled);
    btBrowse.setEnabled(isEnabled);

    // Reused for the rename check, so it must start false again.
    isEnabled = false;
    // actions 5, 6, 7 and 8 rename the semaphore file
    if (actionAfterProcessing == SemaphorePtrn.SEM_FILE_RENAME_AFTER || actionAfterProcessing == SemaphorePtrn.SEM_FILE_RENAME_BEFORE
        || actionAfterProcessing == SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER || actionAfterProcessing == SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE) {
      isEnabled = true;
    }
    renameOption.setEnabled(isEnabled);
    setVisible(true);
    // Read after setVisible returns; it is true only when OK was the button that closed the
    // dialog.
    return result;
  }

  /**
   * Gets the move option from text field
   * 
   * @return String the move option
   */
  public String getMoveOption() {
    // Returns the text even when the field is disabled, so callers get whatever was last set or
    // typed.
    return moveOption.getText();
  }

  /**
   * Gets the rename option from text field
   * 
   * @return String the rename option
   */
  public String getRenameOption() {
    return renameOption.getText();
  }

  /**
   * Sets move option to ui
   * 
   * @param option
   *          the move option
   */
  public void setMoveOption(String option) {
    moveOption.setText(option);
  }

  /**
   * Sets rename option to ui
   * 
   * @param option
   *          the rename option
   */
  public void setRenameOption(String option) {
    renameOption.setText(option);
  }

  /**
   * Gets the result
   * 
   * @return boolean true if OK click, false otherwise
   */
  public boolean getResult() {
    return result;
  }

  /**
   * Shows this dialog
   * 
   */
  public void show() {
    // Centred on the owner frame each time it is shown.
    this.setLocationRelativeTo(this.getFrame());
    super.show();
  }

}
