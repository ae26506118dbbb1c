/*
 * Shows database interfaces and their profiles in a three-level tree (a root, the interfaces, the
 * profiles of each interface) and lets the user create, edit and delete them. Button and
 * double-click handlers read the selected node's user object and dispatch on its type to the
 * interface or profile properties dialog. They then push the change to the profile manager
 * obtained from the controller. After that they call refresh, which rebuilds the whole tree from
 * the manager and restores expansion and selection. Every selection change re-runs
 * updateButtonsState, so the buttons only offer actions valid for the selected node.
 */
package com.allelia.jscheduler.ui.dialogs.sql;

import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.ProfileManagerImpl;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

public final class DbProfilesDialog extends BaseDialog {

	  private static final String RES_PREFIX = "DbProfilesDialog.";

	  // root node has no parent and allows children
	  private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
			  Resources.get(RES_PREFIX + "rootNode"), true);

	  /**
	   * With asksAllowsChildren false, the model treats a node as a leaf whenever it has no
	   * children, so an interface without profiles is drawn as a leaf.
	   */
	  private final DefaultTreeModel dbTreeModel = new DefaultTreeModel(rootNode, false);

	  private final JTree dbTree = new JTree(dbTreeModel);

	  private final JButton newButton = new SButton(Resources.get(RES_PREFIX + "newButton"));
	  
	  private final JButton editButton = new SButton(Resources.get(RES_PREFIX + "editButton"));
	  
	  private final JButton deleteButton = new SButton(Resources.get(RES_PREFIX + "deleteButton"));

	  /**
	   * Both property dialogs start as null and are created on first use by their getters, then
	   * reused for every later operation.
	   */
	  private DbInterfacePropertiesDialog dbInterfacePropertiesDialog = null;
	  
	  private DbProfilePropertiesDialog dbProfilePropertiesDialog = null;
	  
	  /**
	   * Decides whether show selects the root (first time) or keeps the current selection (later
	   * shows).
	   */
	  private boolean firstShow = true;
	  
	  private Logger log = Logger.getLogger(DbProfilesDialog.class);

	  public DbProfilesDialog(UIController ui, JFrame frame) {
	    super(ui, frame, true, "Dialogs.DatabaseSetup.DbInterface", "DbProfilesDialog");
	    setTitle(Resources.get(RES_PREFIX + "title"));
	    createUI();
	  }

	  private void createUI() {
	    super.initUI();
	    
	    // A non-positive row height makes each row take its height from the renderer instead of a
	    // fixed value.
	    dbTree.setRowHeight(-1);
	    dbTree.setShowsRootHandles(true);
	    dbTree.setAutoscrolls(true);
	    dbTree.setCellRenderer(new DbTreeRenderer());
	    dbTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    dbTree.setName("profilesTree");

	    JButton button = new SButton(Resources.get(RES_PREFIX + "closeButton"));
	    button.setName("closeButton");
	    newButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "newButton.mnemonic"));
	    editButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "editButton.mnemonic"));
	    deleteButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "deleteButton.mnemonic"));

	    newButton.setName("newButton");
	    editButton.setName("editButton");
	    deleteButton.setName("deleteButton");

	    Container contentPane = getContentPane();
	    contentPane.setLayout(new GridBagLayout());

	    // The tree spans all four button rows and takes all spare space. The delete button's
	    // vertical weight with NORTH anchor absorbs the remaining height below it, keeping the
	    // buttons packed at the top.
	    contentPane.add(new JScrollPane(dbTree), new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0,
	        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
	    contentPane.add(button, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
	        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 30, 10), 0,
	        0));
	    contentPane.add(newButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
	        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
	    contentPane.add(editButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
	        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 10), 0, 0));
	    contentPane.add(deleteButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0,
	        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 10), 0, 0));

	    dbTree.addTreeSelectionListener(new TreeSelectionListener() {
	      public void valueChanged(TreeSelectionEvent e) {
	        updateButtonsState();
	      }
	    });
	    // Only a left double-click on a profile opens its editor; double-clicks on interfaces or
	    // the root do nothing here.
	    dbTree.addMouseListener(new MouseAdapter() {
	      public void mouseClicked(MouseEvent e) {
	        final Object uo = getSelectedUserObject();
	        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2) {
	          if (uo instanceof DbProfile) {
	            editProfile((DbProfile) uo);
	          }
	          
	        }
	      }
	    });

	    button.addActionListener(escAction);
	    // On an interface this creates a profile under it. On the root (any object that is neither
	    // interface nor profile) it creates an interface. On a profile it does nothing.
	    newButton.addActionListener(new SchedAction() {
	      public void actionPerformedImpl(ActionEvent e) throws SchedException {
	        Object uo = getSelectedUserObject();
	        if (uo != null) {
	          if (uo instanceof DbInterface) {
	            createNewProfile();
	          } else if (!(uo instanceof DbProfile)) {
	            createNewInterface();
	          }
	        }
	        dbTree.requestFocusInWindow();
	      }
	    });
	    editButton.addActionListener(new SchedAction() {
	      public void actionPerformedImpl(ActionEvent e) throws SchedException {
	        Object uo = getSelectedUserObject();
	        if (uo != null) {
	          if (uo instanceof DbInterface) {
	            editInterface((DbInterface) uo);
	          } else if (uo instanceof DbProfile) {
	            editProfile((DbProfile) uo);
	          }
	        }
	        dbTree.requestFocusInWindow();
	      }
	    });
	    deleteButton.addActionListener(new SchedAction() {
	      public void actionPerformedImpl(ActionEvent e) throws SchedException {
	        Object uo = getSelectedUserObject();
	        if (uo != null) {
	          if (uo instanceof DbInterface) {
	            deleteInterface((DbInterface) uo);
	          } else if (uo instanceof DbProfile) {
	            deleteProfile((DbProfile) uo);
	          }
	        }
	        dbTree.requestFocusInWindow();
	      }
	    });
	    // Pressing Enter triggers New; show sets this again each time the dialog opens.
	    getRootPane().setDefaultButton(newButton);

	    setSize(400, 300);
	    setLocationRelativeTo(getFrame());
	  }

	  /**
	   * Rebuilds the tree on every show, so changes made to the profile manager while the dialog
	   * was hidden appear.
	   */
	  public void show() {
	    if (firstShow) {
	      // Passing the root's own user object makes refresh select the root, which enables the
	      // New button on first display.
	      refresh(rootNode.getUserObject());
	      dbTree.expandRow(0);
	      firstShow = false;
	    } else {
	      refresh(getSelectedUserObject());
	    }
	    validate();
	    getRootPane().setDefaultButton(newButton);
	    super.show();
	  }

	  /**
	   * Expanded nodes are remembered by user object in a HashSet (matched by equals). The node to
	   * select is found by identity (==), so selection is restored only if the manager returns the
	   * same instance that was passed in. Only the root, interfaces and their direct profiles are
	   * searched.
	   */
	  private void refresh(Object toSelect) {
	    Enumeration treePaths = dbTree.getExpandedDescendants(new TreePath(rootNode.getPath()));
	    Set expandedNodes = new HashSet();
	    if (treePaths != null) {
	      while (treePaths.hasMoreElements()) {
	        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) ((TreePath) treePaths.nextElement())
	            .getLastPathComponent();
	        expandedNodes.add(tn.getUserObject());
	      }
	    }
	    // Clearing the tree collapses everything and empties the selection, which is why expansion
	    // and selection are re-applied from the saved state below.
	    clearTree();
	    loadDbProfiles();
	    if (expandedNodes.contains(rootNode.getUserObject())) {
	      dbTree.expandPath(new TreePath(rootNode.getPath()));
	    }
	    if (rootNode.getUserObject() == toSelect) {
	      dbTree.setSelectionPath(new TreePath(rootNode.getPath()));
	    }
	    for (int i = 0, isize = rootNode.getChildCount(); i < isize; i++) {
	      DefaultMutableTreeNode tn;
	      tn = (DefaultMutableTreeNode) rootNode.getChildAt(i);
	      if (expandedNodes.contains(tn.getUserObject())) {
	        dbTree.expandPath(new TreePath(tn.getPath()));
	      }
	      if (tn.getUserObject() == toSelect) {
	        dbTree.setSelectionPath(new TreePath(tn.getPath()));
	      }
	      // Stops at the first profile matching by identity; later interfaces are still scanned.
	      for (int j = 0, jsize = tn.getChildCount(); j < jsize; j++) {
	        DefaultMutableTreeNode cn = (DefaultMutableTreeNode) tn.getChildAt(j);
	        if (cn.getUserObject() == toSelect) {
	          dbTree.setSelectionPath(new TreePath(cn.getPath()));
	          break;
	        }
	      }
	    }  
	  }

	  /**
	   * Builds each interface node with all its profiles before inserting it into the root in name
	   * order. It then fires one insertion event covering every root child. This relies on
	   * clearTree having emptied the root first, so indices 0..n-1 are all new nodes.
	   */
	  private void loadDbProfiles() {
	    List list = getDbProfileManager().getInterfaceList();
	    for (int i = 0, size = list.size(); i < size; i++) {
	      DbInterface dbi = (DbInterface) list.get(i);
	      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(dbi, true);
	      addDbProfiles(dbi, tn);
	      // Keeps interfaces sorted by name regardless of the order the manager returns them.
	      int insertIndex = findInsertionIndex(rootNode, dbi.getName());
	      rootNode.insert(tn, insertIndex);
	    }
	    final int[] indices = new int[rootNode.getChildCount()];
	    for (int i = 0; i < indices.length; i++) {
	      indices[i] = i;
	    }
	    dbTreeModel.nodesWereInserted(rootNode, indices);
	  }

	  private void addDbProfiles(DbInterface dbi, DefaultMutableTreeNode tn) {
	    List list = getDbProfileManager().getProfileList(dbi.getId());
	    for (int i = 0, size = list.size(); i < size; i++) {
	      DbProfile dbp = (DbProfile) list.get(i);
	      // Profile nodes never accept children, keeping the tree at three levels.
	      DefaultMutableTreeNode dbpn = new DefaultMutableTreeNode(dbp, false);
	      int insertIndex = findInsertionIndex(tn, dbp.getName());
	      tn.insert(dbpn, insertIndex);
	    }
	  }

	  /**
	   * Without the structure-changed event the tree would keep cached rows for the removed nodes.
	   */
	  private void clearTree() {
	    rootNode.removeAllChildren();
	    dbTreeModel.nodeStructureChanged(rootNode);
	  }

	  /**
	   * No selection disables all buttons; the root enables only New; an interface enables New,
	   * and Edit and Delete unless it is ODBC; a profile enables Edit and Delete.
	   */
	  private void updateButtonsState() {
	    Object uo = getSelectedUserObject();
	    boolean isInterface = uo instanceof DbInterface;
	    boolean isOdbcInterface = isInterface && ProfileManagerImpl.isOdbcInterface((DbInterface) uo);
	    boolean isProfile = uo instanceof DbProfile;
	    boolean isRootNode = uo != null && !isInterface && !isProfile;
	    newButton.setEnabled(isRootNode || isInterface);
	    // && binds tighter than ||, so this reads (non-ODBC interface) or profile.
	    editButton.setEnabled(isInterface && !isOdbcInterface || isProfile);
	    deleteButton.setEnabled(isInterface && !isOdbcInterface || isProfile);
	  }

	  private void createNewInterface() throws SchedException {
	    DbInterface dbi = getDbInterfacePropertiesDialog().createNewInterface();
	    // A null result means the user cancelled, so nothing is stored or refreshed.
	    if (dbi != null) {
	      getDbProfileManager().addInterface(dbi);
        refresh(dbi);
	    }
	  }

	  private void createNewProfile() throws SchedException {
	    // Only called from the New handler after the selection was checked to be a DbInterface, so
	    // the cast holds.
	    DbInterface dbi = (DbInterface) getSelectedUserObject();
	    DbProfile dbp = getDbProfilePropertiesDialog().createNewProfile(dbi);
	    if (dbp != null) {
	      getDbProfileManager().addProfile(dbi.getId(), dbp);
        refresh(dbp);
	    }
	  }

	  private void editInterface(DbInterface dbi) throws SchedException {
	    boolean updated = getDbInterfacePropertiesDialog().editInterface(dbi);
	    if (updated) {
	      getDbProfileManager().updateInterface(dbi);
	      refresh(dbi);
	    }
	  }

	  private void editProfile(DbProfile dbp) {
	    // The interface is taken from the selected node's parent, so the profile being edited must
	    // be the current selection; both callers ensure that.
	    DefaultMutableTreeNode parent= (DefaultMutableTreeNode) ((DefaultMutableTreeNode) dbTree.getLastSelectedPathComponent()).getParent();
	    DbInterface dbi = (DbInterface) parent.getUserObject();
	    boolean updated = getDbProfilePropertiesDialog().editProfile(dbi, dbp);
		  if (updated) {
	      // A failed update is reported in a message box, but the tree is still refreshed
	      // afterwards.
	      try {
		      getDbProfileManager().updateProfile(dbp);
		    } catch (SchedException e) {
	      	CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.update", e),
	                Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
		    }
        refresh(dbp);
		  }
	  }

	  private void deleteInterface(DbInterface dbi) throws SchedException {
	    StringBuffer strBuf = new StringBuffer(Resources.get(RES_PREFIX
	        + "interface.delete.confirmation", new Object[] {dbi.getName()}));
	    boolean confirmed = userConfirmed(strBuf.toString());
	    if (confirmed) {
	      // The row index is saved before deletion and re-applied after refresh(null), selecting
	      // whatever now occupies that row. For example, deleting the last of five visible rows
	      // (row 4) leaves four rows, and setSelectedRow clamps 4 down to 3.
	      int row = getSelectedRow();
	      getDbProfileManager().deleteInterface(dbi);
	      refresh(null);
	      setSelectedRow(row);
	    }
	  }

	  private void deleteProfile(DbProfile dbp) throws SchedException {
	    String profileName = dbp.getName();
	    String message = Resources.get(RES_PREFIX + "profile.delete.confirmation",
	        new Object[] {profileName});
	    boolean yes = userConfirmed(ControlUtil.breakMessage(message, 300, new JOptionPane()));
	    if (yes) {
	      int row = getSelectedRow();
	      getDbProfileManager().deleteProfile(dbp);
        refresh(null);
	      setSelectedRow(row);
	    }
	  }

	  private DbInterfacePropertiesDialog getDbInterfacePropertiesDialog() {
	    if (dbInterfacePropertiesDialog == null) {
	      dbInterfacePropertiesDialog = new DbInterfacePropertiesDialog(ctrl, getFrame());
	    }
	    return dbInterfacePropertiesDialog;
	  }

	  private DbProfilePropertiesDialog getDbProfilePropertiesDialog() {
	    if (dbProfilePropertiesDialog == null) {
	      dbProfilePropertiesDialog = new DbProfilePropertiesDialog(ctrl, getFrame());
	    }
	    return dbProfilePropertiesDialog;
	  }

	  /**
	   * Looked up through the controller on each call rather than cached in a field.
	   */
	  private ProfileManager getDbProfileManager() {
	    return ctrl.getBusiness().getDbProfileManager();
	  }

	  /**
	   * Returns the index of the first child whose name sorts after nodeName, ignoring case, so
	   * equal names go after existing ones. Example: children "alpha", "delta" and name "Beta"
	   * gives "Beta" > "alpha", "Beta" < "delta", so index 1. Non-interface children are cast to
	   * DbProfile, so this is only used on root and interface nodes.
	   */
	  private int findInsertionIndex(DefaultMutableTreeNode tn, String nodeName) {
	    for (int i = 0, size = tn.getChildCount(); i < size; i++) {
	      DefaultMutableTreeNode cn = (DefaultMutableTreeNode) tn.getChildAt(i);
	      Object cuo = cn.getUserObject();
	      String ns = cuo instanceof DbInterface ? ((DbInterface) cuo).getName()
	          : ((DbProfile) cuo).getName();
	      if (nodeName.compareToIgnoreCase(ns) < 0) {
	        return i;
	      }
	    }
	    return tn.getChildCount();
	  }

	  private Object getSelectedUserObject() {
	    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) dbTree.getLastSelectedPathComponent();
	    if (tn != null) {
	      return tn.getUserObject();
	    }
	    return null;
	  }

	  /**
	   * Returns 0 when nothing or more than one row is selected.
	   */
	  private int getSelectedRow() {
	    int[] rows = dbTree.getSelectionRows();
	    if (rows == null || rows.length != 1) {
	      return 0;
	    } else {
	      return rows[0];
	    }
	  }

	  /**
	   * Clamps the row into the current row range so a row number saved before a deletion still
	   * selects something.
	   */
	  private void setSelectedRow(int rowNumber) {
	    if (rowNumber < 0) {
	      rowNumber = 0;
	    } else if (rowNumber >= dbTree.getRowCount()) {
	      rowNumber = dbTree.getRowCount() - 1;
	    }
	    dbTree.setSelectionRow(rowNumber);
	  }

	  /**
	   * Only an explicit Yes confirms; any other result counts as no.
	   */
	  private boolean userConfirmed(String message) {
	    return CustomOptionPane.showConfirmDialog(this, message, Resources.get("Global.popup_title"),
	        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	  }
}
