/*
 * A job tree whose folders can be locked so that only one folder can be opened. enableFolder
 * points the renderer at that folder, collapses every folder, makes only that folder modifiable
 * and then expands it. enableAllFolders lifts the lock. setExpandedState enforces the lock by
 * ignoring expand and collapse requests on folders that are not modifiable.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.ui.tree.JobDatabaseTree;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class LiveJobTree extends JobDatabaseTree {

  private DisabledTreeNodeRenderer renderer;

  public LiveJobTree() {
    renderer = new DisabledTreeNodeRenderer();
    setCellRenderer(renderer);
  }

  public void enableAllFolders() {

    renderer.setEnabledFolderID(null);

    // ii is fixed before the loop, but collapsing rows shrinks the row count, so later
    // getPathForRow calls can return null. Those rows are skipped.
    int i, ii = getRowCount();

    for (i = 0; i < ii; i++) {
      TreePath tp = getPathForRow(i);
      if (tp != null) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        ModelItem item = (ModelItem) node.getUserObject();
        if (item.getType() == ModelItem.TYPE_FOLDER) {
          item.setModifiable(true);
        }
      }
      collapseRow(i);
    }

    repaint();

  }


  public void enableFolder(JID enabledFolderID) {

    renderer.setEnabledFolderID(enabledFolderID);

    int i, ii = getRowCount();

    //collapse all folders
    for (i = 0; i < ii; i++) {
      TreePath tp = getPathForRow(i);
      if (tp != null) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        ModelItem item = (ModelItem) node.getUserObject();
        if (item.getType() == ModelItem.TYPE_FOLDER) {
          // The folder is marked modifiable first so that the collapse passes setExpandedState.
          // Only afterwards is it locked, unless its id matches the enabled folder.
          item.setModifiable(true);
          collapseRow(i);
          item.setModifiable(item.getId().equals(enabledFolderID));
        }
      } else {
        collapseRow(i);
      }
    }

    // find the folder with the given id and then expand it
    ii = getRowCount();
    for (i = 0; i < ii; i++) {
      TreePath tp = getPathForRow(i);
      if (tp != null) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        ModelItem item = (ModelItem) node.getUserObject();
        if (item.getType() == ModelItem.TYPE_FOLDER) {
          if (item.getId().equals(enabledFolderID)) {
            expandRow(i);
            break;
          }
        }
      }
    }

  }

  // folders that are not modifiable cannot be expanded or collapsed
  protected void setExpandedState(TreePath p, boolean bool) {

    if (p != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
      if (node == null) {
        return;
      }
      // Every row's user object is assumed to be a ModelItem. A null node or a null item leaves
      // the expanded state unchanged.
      ModelItem item = (ModelItem) node.getUserObject();
      if (item == null) {
        return;
      }
      if ((item.getType() == ModelItem.TYPE_FOLDER) && (!item.isModifiable())) {
        return;
      }
    }

    super.setExpandedState(p, bool);

  }

}
