/*
 * A modal dialog that edits which dependency types a graph edge carries, with one check box per
 * type. The constructor builds the check boxes and buttons, then wires OK to acceptAction and
 * Cancel to the inherited escape action. init must be called with an edge before the dialog is
 * shown, so that its JobDependency is loaded into the boxes. On accept, the box states are written
 * back into the edge's dependency and the cancel path is reused to leave the dialog.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.DependencyGraphModel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class EdgeDialog extends BaseDialog {

  private static final String RES_PREFIX = "EdgeDialog.";

  private static Logger log = Logger.getLogger(EdgeDialog.class);

  private ArrayList checkBoxList;
  private SButton OkButton, CancelButton;
  private DependencyGraphModel.DependencyEdge edge;
  public AbstractAction findAction;

  /**
   * Order matters here: the buttons must exist before createActions attaches listeners to them,
   * and pack runs last so that the size reflects every component.
   */
  EdgeDialog(UIController model, JFrame parent) {

    super(model, parent, true, "overview", "EdgeDialog");
    super.initUI();

    setTitle(Resources.get(RES_PREFIX + "title"));
    createUI();
    createActions();
    pack();
    this.setLocationRelativeTo(parent);

  }

  private JPanel createButtonPanel() {

    JPanel buttonPanel = new JPanel();

    OkButton = new SButton(Resources.get(RES_PREFIX + "buttonOk"), true);
    OkButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonOkMnemonic"));
    CancelButton = new SButton(Resources.get(RES_PREFIX + "buttonCancel"), true);
    CancelButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonCancelMnemonic"));

    // layout elements are added
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.add(OkButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    buttonPanel.add(CancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    return buttonPanel;

  }

  private JPanel createCheckBoxPanel() {

    JPanel checkBoxPanel = new JPanel();
    checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

    // one check box per dependency type, stored at the index of its type
    JCheckBox cb = new JCheckBox(Resources.get(RES_PREFIX + "OnFails"));
    // The list is first filled with five copies of the OnFails box so that set() is valid on every
    // index from 0 to 4. Each later set then puts a box at the index given by its
    // NotificationEvents constant, replacing a placeholder.
    checkBoxList = new ArrayList(5);
    for (int i = 0; i < 5; i++) {
      checkBoxList.add(cb);
    }
    // Each type gets its own box only if the five NotificationEvents constants are distinct
    // indices in the range 0 to 4.
    checkBoxList.set(NotificationEvents.ON_FAILS, cb);
    checkBoxPanel.add(cb);

    cb = new JCheckBox(Resources.get(RES_PREFIX + "OnFileNotFound"));
    checkBoxList.set(NotificationEvents.ON_FILE_NOT_FOUND, cb);
    checkBoxPanel.add(cb);

    cb = new JCheckBox(Resources.get(RES_PREFIX + "OnFinish"));
    checkBoxList.set(NotificationEvents.ON_FINISH, cb);
    checkBoxPanel.add(cb);

    cb = new JCheckBox(Resources.get(RES_PREFIX + "OnStart"));
    checkBoxList.set(NotificationEvents.ON_START, cb);
    checkBoxPanel.add(cb);

    cb = new JCheckBox(Resources.get(RES_PREFIX + "OnStartLater"));
    checkBoxList.set(NotificationEvents.ON_LATE_START, cb);
    checkBoxPanel.add(cb);

    checkBoxPanel.setBorder(BorderFactory.createTitledBorder(Resources.get(RES_PREFIX + "panelTitle")));
    return checkBoxPanel;

  }

  private void createUI() {

    Container com = this.getContentPane();
    com.setLayout(new GridBagLayout());

    com.add(createCheckBoxPanel(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    com.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    pack();

    setResizable(false);

  }

  /**
   * Create all the actions that can be performed be the buttons
   */
  private void createActions() {

    OkButton.addActionListener(acceptAction);
    CancelButton.addActionListener(this.escAction);

  }
  
  protected void accept() {
    // edge must already have been set by init. The loop index i is passed straight through as the
    // dependency type, matching the list positions built in createCheckBoxPanel.
    JobDependency dependency = edge.getUserObjectSafe();
    for (int i = 0; i < 5; i++) {
      JCheckBox cb = (JCheckBox) checkBoxList.get(i);
      dependency.setDependencyType(i, cb.isSelected());
    }
    // The dependency is written back only after all five flags are set, so the edge is updated in
    // a single call. cancel() is then reused to leave the dialog, so OK and Cancel share the same
    // exit path.
    edge.setDependency(dependency);
    cancel();
  }

  protected void cancel() {
    super.cancel();
  }

  /**
   * Make the OK button the default one and show the dialog
   */
  public void show() {
    // Setting the default button just before showing the dialog makes Enter trigger OK.
    this.getRootPane().setDefaultButton(OkButton);
    super.show();
  }

  public void init(DependencyGraphModel.DependencyEdge e) {
    this.edge = e;
    // Each box is loaded from the edge's JobDependency by type index. The user object must be a
    // JobDependency, or the cast fails.
    JobDependency dependency = (JobDependency) e.getUserObject();
    for (int i = 0; i < 5; i++) {
      JCheckBox cb = (JCheckBox) checkBoxList.get(i);
      cb.setSelected(dependency.hasDependencyType(i));
    }
  }

}
