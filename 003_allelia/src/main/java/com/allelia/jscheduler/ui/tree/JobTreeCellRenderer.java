/*
 * Draws each job-database tree row with an icon chosen from the row item's type and state.
 * getTreeCellRendererComponent sets the icon slot that the default renderer will use for the row,
 * then lets it build the label. getModelIcon holds the type-to-icon table and is also called by
 * the tree view's cell editor to work out the editing offset.
 */
package com.allelia.jscheduler.ui.tree;

import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class JobTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    // Nodes without a ModelItem keep whichever icon an earlier row left in the slot, since one
    // renderer instance is reused for all rows.
    if (node.getUserObject() instanceof ModelItem) {
      ModelItem item = (ModelItem) node.getUserObject();
      // Only the slot matching the leaf and expanded state is set, because the default renderer
      // picks its icon from exactly that state.
      if (leaf) {
        setLeafIcon(getModelIcon(item, expanded));
      } else if (expanded) {
        setOpenIcon(getModelIcon(item, expanded));
      } else {
        setClosedIcon(getModelIcon(item, expanded));
      }
    }

    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
        row, hasFocus);
  }

  /**
   * Container types switch to an open variant when expanded, while single items ignore expanded.
   * Unlisted types give null, so the row shows no icon and the editor offset is just the gap.
   */
  public Icon getModelIcon(ModelItem item, boolean expanded) {

    ImageIcon icon = null;
    switch (item.getType()) {
      case ModelItem.TYPE_DB:
        icon = MasterPanel.rootIcon;
        break;
      case ModelItem.TYPE_QUEUESET:
        icon = expanded ? MasterPanel.expandedQueueSetIcon : MasterPanel.queueSetIcon;
        break;
      case ModelItem.TYPE_AGENT_SET:
        icon = expanded ? MasterPanel.expandedAgentsIcon : MasterPanel.agentsIcon;
        break;
      case ModelItem.TYPE_CALENDAR_SET:
        icon = expanded ? MasterPanel.expandedCalendarSetIcon : MasterPanel.calendarSetIcon;
        break;

      case ModelItem.TYPE_FOLDER_SET:

        icon = expanded ? MasterPanel.expandedJobsIcon : MasterPanel.jobsIcon;
        break;

      case ModelItem.TYPE_QUEUE:
        icon = MasterPanel.queueIcon;
        break;
      case ModelItem.TYPE_AGENT:
        icon = MasterPanel.agentIcon;
        break;
      case ModelItem.TYPE_CALENDAR:
        icon = MasterPanel.calendarIcon;
        break;
      case ModelItem.TYPE_FOLDER:
        icon = expanded ? MasterPanel.expandedFolderIcon : MasterPanel.folderIcon;
        break;
      case ModelItem.TYPE_JOB:
        // Jobs combine two status flags into four icons: protected and disabled together get their
        // own icon, otherwise protection is checked before disabled.
        boolean isProtected = item.getStatus(ModelItem.STATUS_PROTECTED);
        boolean isDisabled = item.getStatus(ModelItem.STATUS_DISABLED);

        if (isProtected && isDisabled) {
          icon = MasterPanel.jobProtectedAndDisabled;
        } else if (isProtected) {
          icon = MasterPanel.jobIconProtected;
        } else if (isDisabled) {
          icon = MasterPanel.jobIconDisabled;
        } else {
          icon = MasterPanel.jobIcon;
        }
        break;
      case ModelItem.TYPE_INTERFACE_ROOT:
        icon = expanded ? MasterPanel.expandedDbInterfacesRootIcon : MasterPanel.dbInterfacesRootIcon;
        break;
      case ModelItem.TYPE_INTERFACE:
        icon = MasterPanel.dbInterfaceIcon;
        break;
      case ModelItem.TYPE_INTERFACE_ODBC:
        icon = MasterPanel.dbInterfaceOdbcIcon;
        break;
      case ModelItem.TYPE_PROFILE:
        icon = MasterPanel.dbProfileIcon;
        break;
      case ModelItem.TYPE_TEMPLATE_GROUP_SET:
        icon = expanded ? MasterPanel.expandedTemplateGroupSetIcon : MasterPanel.templateGroupSetIcon;
        break;
      case ModelItem.TYPE_TEMPLATE_GROUP:
        icon = expanded ? MasterPanel.exTemplateGroupIcon : MasterPanel.templateGroupIcon;
        break;
      case ModelItem.TYPE_TEMPLATE:
        icon = MasterPanel.templateIcon;
        break;
      default:
        break;
    }
    return icon;
  }

}
