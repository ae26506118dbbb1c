package com.allelia.jscheduler.ui.tree;

import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Chooses the icon for each node from its ModelItem type, and from the expanded state for
 * container types.
 */
public class JobTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    if (node.getUserObject() instanceof ModelItem) {
      ModelItem item = (ModelItem) node.getUserObject();
      // This renderer is shared, so each call overwrites the leaf, open or closed icon that the
      // superclass then paints. Nodes without a ModelItem keep whichever icon was last set for
      // that state.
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
   * Returns null for unlisted types. The cell editor then offsets by the text gap alone.
   */
  public Icon getModelIcon(ModelItem item, boolean expanded) {

    ImageIcon icon = null;
    switch (item.getType()) {
      case 1:
        icon = MasterPanel.rootIcon;
        break;
      case 2:
        icon = expanded ? MasterPanel.expandedQueueSetIcon : MasterPanel.queueSetIcon;
        break;
      case 3:
        icon = expanded ? MasterPanel.expandedAgentsIcon : MasterPanel.agentsIcon;
        break;
      case 4:
        icon = expanded ? MasterPanel.expandedCalendarSetIcon : MasterPanel.calendarSetIcon;
        break;

      case 5:

        icon = expanded ? MasterPanel.expandedJobsIcon : MasterPanel.jobsIcon;
        break;

      case 6:
        icon = MasterPanel.queueIcon;
        break;
      case 7:
        icon = MasterPanel.agentIcon;
        break;
      case 8:
        icon = MasterPanel.calendarIcon;
        break;
      case 9:
        icon = expanded ? MasterPanel.expandedFolderIcon : MasterPanel.folderIcon;
        break;
      case 10:
        // The two status flags pick one of four icons. When both are set, the combined icon takes
        // precedence over either one alone.
        boolean isProtected = item.getStatus(2);
        boolean isDisabled = item.getStatus(1);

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
      case 11:
        icon = expanded ? MasterPanel.expandedDbInterfacesRootIcon : MasterPanel.dbInterfacesRootIcon;
        break;
      case 12:
        icon = MasterPanel.dbInterfaceIcon;
        break;
      case 13:
        icon = MasterPanel.dbInterfaceOdbcIcon;
        break;
      case 14:
        icon = MasterPanel.dbProfileIcon;
        break;
      case 15:
        icon = expanded ? MasterPanel.expandedTemplateGroupSetIcon : MasterPanel.templateGroupSetIcon;
        break;
      case 16:
        icon = expanded ? MasterPanel.exTemplateGroupIcon : MasterPanel.templateGroupIcon;
        break;
      case 17:
        icon = MasterPanel.templateIcon;
        break;
      default:
        break;
    }
    return icon;
  }

}
