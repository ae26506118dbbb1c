package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.tree.JobTreeCellRenderer;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree renderer that can restrict interaction to a single folder item.
 */
public class DisabledTreeNodeRenderer extends JobTreeCellRenderer {

  private JID enabledFolderID = null;

  public void setEnabledFolderID(JID id) {
    enabledFolderID = id;
  }

  /**
   * Renders model items of type 10 and non-model nodes with the default job tree renderer;
   * other model items are drawn as folders, greyed out and disabled unless they match the
   * enabled folder id (all are enabled when no id is set).
   * @return the component used to draw the cell
   */
  public Component getTreeCellRendererComponent(JTree jtree, Object obj, boolean isSelected, boolean isExpanded, boolean isLeaf, int i, boolean focusOnTheElement) {

    // Assumes every tree value is a DefaultMutableTreeNode. Any other node type throws
    // ClassCastException.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
    if ((node.getUserObject()) instanceof ModelItem) {

      if ((((ModelItem)node.getUserObject()).getType()) == ModelItem.TYPE_JOB) {
				return super.getTreeCellRendererComponent(jtree, obj, isSelected, isExpanded, isLeaf, i, focusOnTheElement);
      }
			// The text is set here because super is bypassed for these items, so none of its cell
			// setup runs.
			setText(jtree.convertValueToText(obj, isSelected, isExpanded, isLeaf, i, focusOnTheElement));

			boolean enableNode = true;
			if (enabledFolderID != null) {
			  // With a folder id set, only the item whose id equals it is enabled.
			  enableNode = ((ModelItem)node.getUserObject()).getId().equals(enabledFolderID);
      }
			this.setEnabled(enableNode);

			if (isSelected && enableNode) {
			  this.setForeground(getTextSelectionColor());
      } else if (enableNode) {
        this.setForeground(getTextNonSelectionColor());
      } else {
        this.setForeground(Color.LIGHT_GRAY);
      }

			if (enableNode) {
				// The inherited selected flag drives the selection background, so a disabled node
				// is never painted as selected.
				selected = isSelected;
				if (isExpanded) {
					this.setIcon(MasterPanel.expandedFolderIcon);
				} else {
          this.setIcon(MasterPanel.folderIcon);
        }
			} else {
        selected = false;
				// A disabled label paints its disabled icon, so the normal icon is left as it was.
				this.setDisabledIcon(MasterPanel.disabledFolderIcon);
			}
      return this;

    }
    return super.getTreeCellRendererComponent(jtree, obj, isSelected, isExpanded, isLeaf, i, focusOnTheElement);
  }

}
