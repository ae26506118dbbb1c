/*
 * Draws the template tree's cells. Group nodes show the group name with an open or closed group
 * icon, template nodes show the template name with the template icon, and any other node gets the
 * default rendering. getModelIcon chooses among the static icons held by MasterPanel.
 */
package com.allelia.jscheduler.ui.dialogs.template;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.ui.MasterPanel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

final class TemplateTreeRenderer extends DefaultTreeCellRenderer 
{
   public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
         boolean hasFocus )
   {
      // The icons are set on this renderer just before each super call, because
      // DefaultTreeCellRenderer picks among its open, closed and leaf icons during that call, and
      // the values persist into later cells.
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      if( node.getUserObject() instanceof JobTemplateGroup )
      {
		 JobTemplateGroup tGroup = (JobTemplateGroup)(node.getUserObject());
         if( expanded ) setOpenIcon( getModelIcon( tGroup, expanded ) );
         else           setClosedIcon( getModelIcon( tGroup, expanded ));
         return super.getTreeCellRendererComponent( tree, tGroup.getName(), selected, expanded, leaf, row, hasFocus );
      }   
      else if( node.getUserObject() instanceof JobTemplate )
      {
    	 final JobTemplate template = (JobTemplate)(node.getUserObject());
    	 setLeafIcon( getModelIcon( template, expanded));
         return super.getTreeCellRendererComponent( tree, template.getName(), selected, expanded, leaf, row, hasFocus );
      }
      else
      {
    	 return super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus ); 
      }   
   }
     
   /**
    * Returns the expanded or collapsed group icon for a group, the template icon for a template,
    * and null for any other business object.
    */
   public Icon getModelIcon( BusinessObject boElement, boolean expanded)
   {
      ImageIcon icon = null;
      if( boElement instanceof JobTemplateGroup )
      {
    	 icon = expanded ? MasterPanel.exTemplateGroupIcon : MasterPanel.templateGroupIcon;
      }   
      if( boElement instanceof JobTemplate )
      {
    	 icon = MasterPanel.templateIcon;
      }   
      return icon;
   }
   
}
