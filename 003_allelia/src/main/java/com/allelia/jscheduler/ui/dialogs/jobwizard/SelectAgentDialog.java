/*
 * Lets the user pick agents from a JList backed by AgentComboModel and records the chosen agents'
 * ids. Callers run init with the ids to preselect and the set of enabled ids, may call
 * setSingleSelectionMode, then call show. OK runs fillSelectedAgentIds to copy the list selection
 * into selectedAgentIds and then disposes the dialog. The Cancel button's own listener does not
 * run fillSelectedAgentIds, so it leaves what init stored. getSelectedAgentIds and
 * getSelectedAgentNamesString then read selectedAgentIds.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.AgentComboModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

public class SelectAgentDialog extends BaseDialog {

  private static Logger log = Logger.getLogger(SelectAgentDialog.class);

  private static final String RES_PREFIX = "SelectAgentDialog.";

  private JList agentList;

  private JButton btOk, btCancel;

  private AgentComboModel agentListModel;

  /**
   * Stays null until init runs, so init must come before OK, getSelectedAgentIds or
   * getSelectedAgentNamesString.
   */
  private PrimitiveList selectedAgentIds;

  /**
   * Constructor for this dialog
   * 
   * @param controller
   *          the ui controller
   * @param parent
   *          the parent frame
   */
  public SelectAgentDialog(UIController controller, JFrame parent) {
    super(controller, parent, true, "overview", "SelectAgentDialog");
    setResizable(false);
    createUI();
  }

  /**
   * Creates UI for this dialog
   * 
   */
  private void createUI() {
    initUI();
    this.setTitle(Resources.get(RES_PREFIX + "title"));

    // listener for ENTER button
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Enter clicks Cancel if Cancel has focus and OK in every other case, so pressing Enter on
        // a focused Cancel does not accept the selection.
        if (btCancel.hasFocus()) {
          btCancel.doClick();
        } else {
          btOk.doClick();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    JPanel panel = new JPanel(new GridBagLayout());

    // The model's contents are loaded later by agentListModel.init inside init.
    agentListModel = new AgentComboModel(ctrl);
    agentList = new JList(agentListModel);
    agentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    agentList.setBorder(BorderFactory.createLoweredBevelBorder());
    agentList.setPreferredSize(new Dimension(200, 300));

    panel.add(agentList, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    panel.add(createButtonPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(10, 0, 10, 10), 0, 0));

    getRootPane().setDefaultButton(btOk);
    setContentPane(panel);
    // Cancel only runs the base class escAction and never copies the list selection.
    btCancel.addActionListener(escAction);
    this.pack();
  }

  /**
   * Creates a button panel.
   * 
   * @return JPanel the panel
   */
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    btOk = new SButton(Resources.get("Global.ok"));
    btOk.setName("OK_Button");
    btOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Copies the selection before dispose so the getters see what the user chose.
        fillSelectedAgentIds();
        dispose();
      }
    });

    btCancel = new SButton(Resources.get("Global.cancel"));
    btCancel.setName("CancelButton");

    panel.add(btOk, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(btCancel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

    return panel;
  }

  /**
   * Initializes the dialog
   * 
   * @param agentIds
   *          the selected agent ids
   * @param enabledAgentIdsSet
   *          set of enabled agent ids
   */
  public void init(PrimitiveList agentIds, Set enabledAgentIdsSet) {
    // The ids are copied into a new PrimitiveList, so the clear in fillSelectedAgentIds never
    // touches the caller's list.
    agentListModel.init(false, enabledAgentIdsSet);

    selectedAgentIds = new PrimitiveList(BusinessObject.ID_TYPE);
    if (agentIds != null) {
      selectedAgentIds.addAll(agentIds);
    }

    // Clears the selection left from an earlier use before the new preselection is applied.
    agentList.getSelectionModel().clearSelection();

    List indexList = new LinkedList();

    // Maps the preselected ids to list positions; if the agents at positions 0 and 2 are
    // preselected, indexes becomes [0, 2].
    for (int ii = 0; ii < agentListModel.getSize(); ++ii) {
      JID agentId = ((ModelItem) agentListModel.getElementAt(ii)).getId();
      if (selectedAgentIds.contains(agentId)) {
        indexList.add(new Integer(ii));
      }
    }

    if (!indexList.isEmpty()) {
      int[] indexes = new int[indexList.size()];
      int ind = 0;
      for (Iterator iter = indexList.iterator(); iter.hasNext();) {
        indexes[ind] = ((Integer) iter.next()).intValue();
        ++ind;
      }

      agentList.setSelectedIndices(indexes);
    }
  }

  /**
   * Gets the comma separated string of of selected agents
   * 
   * @return String the string of selected agents
   */
  public String getSelectedAgentNamesString() {
    // Appends the names in list order, each followed by a comma, and then removes the last comma.
    // Agents A and B give "A,B", and no match gives an empty string.
    StringBuffer buf = new StringBuffer();

    for (int ii = 0; ii < agentListModel.getSize(); ++ii) {
      ModelItem agentModelItem = (ModelItem) agentListModel.getElementAt(ii);
      if (selectedAgentIds.contains(agentModelItem.getId())) {
        buf.append(agentModelItem.getName());
        buf.append(",");
      }
    }

    if (buf.length() > 0) {
      buf.deleteCharAt(buf.length() - 1);
    }

    return buf.toString();
  }

  /**
   * Sets selection mode to single selection
   * 
   */
  public void setSingleSelectionMode() {
    agentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Shows this dialog
   * 
   */
  public void show() {
    this.setLocationRelativeTo(this.getFrame());
    // In single selection mode with a non-empty list, the first row is selected on each show,
    // which replaces any preselection made by init.
    if (agentList.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION && agentListModel.getSize() > 0) {
      agentList.setSelectedIndex(0);
    }

    super.show();
  }

  /**
   * Gets selected agent ids
   * 
   * @return PrimitiveList the list of agent ids
   */
  public PrimitiveList getSelectedAgentIds() {
    // Returns null rather than an empty list when nothing is selected.
    return selectedAgentIds.size() > 0 ? selectedAgentIds : null;
  }

  /**
   * Fills the list of selected agent ids from the ui
   * 
   */
  private void fillSelectedAgentIds() {
    // Rebuilds the ids from the list positions, so a preselected id that is missing from the model
    // is dropped when OK is clicked.
    selectedAgentIds.clear();

    for (int ii = 0; ii < agentListModel.getSize(); ++ii) {
      if (agentList.getSelectionModel().isSelectedIndex(ii)) {
        JID agentId = ((ModelItem) agentListModel.getElementAt(ii)).getId();
        selectedAgentIds.add(agentId);
      }
    }
  }

}
