/*
 * Lets the user choose a job template from a tree of template groups and turns that template into
 * job properties. create() clears the result and calls show(), which rebuilds the tree from the
 * business layer's template set. Once show() returns, create() sets the given folder id on
 * whatever properties were produced. Selecting a node updates the OK button and the description
 * area. OK or a left double-click on a template runs accept(), which passes the template to a
 * reused FillInJobTemplateDialog and closes this dialog only when that returns properties;
 * cancelling nulls the result, so create() then returns null.
 */
package com.allelia.jscheduler.ui.dialogs.template;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

public final class SelectTemplateDialog extends BaseDialog 
{
   private static final String			RES_PREFIX = "SelectTemplateDialog.";
   private final DefaultMutableTreeNode	rootNode = new DefaultMutableTreeNode();
   private final DefaultTreeModel		templateTreeModel = new DefaultTreeModel( rootNode );
   private final JTree					templateTree = new JTree( templateTreeModel );
   private final JButton				okButton = new SButton( Resources.get("Global.ok") );
   private final JButton				cancelButton = new SButton( Resources.get( "Global.cancel" ) );
   private final JTextArea				descTextArea = new JTextArea();
   private final JPanel				    descPanel = new JPanel( new BorderLayout() );
   
   /**
    * Created on the first accept and reused for later templates.
    */
   private FillInJobTemplateDialog fillInJobTemplateDialog = null;
   /**
    * Outcome of the last fill-in; it is null after cancel, or when the fill-in produced nothing.
    */
   private JobProperties jobProperties;
   private boolean						firstShow = true;
   private Logger log = Logger.getLogger(SelectTemplateDialog.class);
   
   public SelectTemplateDialog( UIController ctrl, JFrame parentFrame )
   {
      super( ctrl, parentFrame, true,  "Dialogs.Templates.FillInJobTemplateDialog" , "SelectTemplate");
      setTitle( Resources.get( RES_PREFIX + "title" ) ); 
      createUI();
   }
   
   private void createUI()
   {
      super.initUI();

      templateTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
      templateTree.setEditable( false );
      templateTree.setAutoscrolls( true );
      templateTree.setCellRenderer( new TemplateTreeRenderer() );

      templateTree.setName( "templatesTree" );
      okButton.setName( "okButton" );
      cancelButton.setName( "cancelButton" );
      
      // Disabled at first because nothing is selected on first display; updateButtonsState()
      // enables it for templates.
      okButton.setEnabled( false );
       
      Container content = getContentPane();
      content.setLayout( new GridBagLayout() );
      // place the templateTree
      content.add( new JScrollPane( templateTree ), 
         new GridBagConstraints( 0, 0, 1, 3, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 10, 10, 0, 0), 0, 0 ) );
       
      content.add( okButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 10, 10, 0, 10), 0, 0 ) );
      content.add( cancelButton, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             new Insets( 10, 10, 10, 10), 0, 0 ) );
      // An empty filler below the buttons takes the rest of column 1, so the buttons stay at the
      // top.
      content.add( new JPanel(), new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
              new Insets( 10, 10, 10, 10), 0, 0 ) );
      
      descTextArea.setEditable( false );
      descTextArea.setWrapStyleWord( true );
      descTextArea.setRows( 3 );
      descTextArea.setColumns( 40 );
      descTextArea.setEditable( false );
      
      final JScrollPane scrollPane = new JScrollPane( descTextArea );
      scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
      descPanel.add( scrollPane, BorderLayout.CENTER );
      // The description sits under the tree with vertical weight 0.3 against the tree's 1.0, so
      // the tree gets most of any extra height.
      content.add( descPanel, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets( 10, 10, 10, 0), 0, 0 ) );
  
     
      templateTree.addTreeSelectionListener( new TreeSelectionListener()
      {
         public void valueChanged( TreeSelectionEvent e )
         {
            updateButtonsState();
         }
      } );
       
      //double click on a template accepts it
      templateTree.addMouseListener( new MouseAdapter()
      {
         // Only a left double-click on a template accepts. A double-click on a group is left to
         // the tree's own toggling. A SchedException from accept() is printed to standard error.
         public void mouseClicked( MouseEvent e )
         {
            final Object selectedUserObject = getSelectedUserObject();
           	if( SwingUtilities.isLeftMouseButton( e ) )
            {
               if( e.getClickCount() >= 2 && selectedUserObject instanceof JobTemplate  )
               {
            	  try  { accept(); }
            	  catch ( SchedException exc ){ exc.printStackTrace(); }
               }
            }
         }
      } );
      
      cancelButton.addActionListener( escAction );
      okButton.addActionListener( acceptAction  );
      getRootPane().setDefaultButton( okButton );

      setSize( 400, 440 );
      setLocationRelativeTo( getFrame() );
   }

   protected void cancel(  )
   {
      jobProperties = null;
      super.cancel();
   }
   
   /**
    * The cast expects a template: OK is enabled only for templates and the double-click handler
    * checks the type. When the fill-in dialog yields no properties, this dialog stays open so
    * another template can be tried.
    */
   protected void accept() throws SchedException
   {
      Object selectedObject = getSelectedUserObject();
      if( selectedObject != null )
      {
         fillInJobTemplate( (JobTemplate)selectedObject );
         if (jobProperties != null)
         {
            super.accept();
            super.dispose();
         }   
      }   
   }   

   /**
    * Rebuilds the tree on every show. expandRow(0) has to reach the root, so on later shows the
    * root is made visible again before refreshing; with the root hidden, row 0 would be the first
    * group. Hiding the root afterwards leaves the groups as the top level, with handles to open
    * them.
    */
   public void show()
   {
      if( firstShow )
      {
         refresh();
         templateTree.expandRow( 0 );
         templateTree.setShowsRootHandles( true );
         templateTree.setRootVisible( false );
         firstShow = false;
      }
      else
      {
         templateTree.setRootVisible( true );
         refresh();
         templateTree.expandRow( 0 );
         templateTree.setShowsRootHandles( true );
         templateTree.setRootVisible( false );
         firstShow = false;
      }

      getRootPane().setDefaultButton( okButton );

      super.show();
   }
   
   /**
    * Reads jobProperties after show() returns; the folder id is set only when a template was
    * filled in.
    */
   public JobProperties create( JID newFolderId)
   {
      jobProperties = null;
      show();
      if (jobProperties != null)   jobProperties.setFolderId( newFolderId);
      return jobProperties;
   }
   
   private void refresh()
   {
      // remove all children from the tree and reload the templates
      clearTree();
      loadTemplates();
   }

   /**
    * Each group is inserted at index 0 of the root and each template at index 0 of its group, and
    * every insert is reported to the model. As a result both levels appear in reverse of list
    * order: groups A, B, C are shown as C, B, A.
    */
   private void loadTemplates()
   {
      List<JobTemplateGroup> groups = getJobTemplateSet().getTemplateGroups();
      
      for( int i = 0; i < groups.size(); i++ )
      {
         JobTemplateGroup group = groups.get( i );
         DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode( group, true );
         templateTreeModel.insertNodeInto( groupNode, rootNode, 0 );

         List<JobTemplate> templates = group.getTemplates();
         for( int j = 0; j < templates.size(); j++ )
         {
            JobTemplate template = templates.get( j );
            DefaultMutableTreeNode templateNode = new DefaultMutableTreeNode( template, true );
            templateTreeModel.insertNodeInto( templateNode, groupNode, 0 );
         }
      }
   }

   private void clearTree()
   {
      rootNode.removeAllChildren();
      templateTreeModel.nodeStructureChanged( rootNode );
   }
   
   /**
    * A group selection shows a fixed resource message, and a template shows its description passed
    * through ControlUtil.breakMessage with the panel width less 15 pixels. Anything else,
    * including no selection, clears the text.
    */
   private void updateButtonsState()
   {
      final Object selectedUserObject = getSelectedUserObject();
      boolean isTemplateGroupSelected = selectedUserObject instanceof JobTemplateGroup;
      boolean isTemplateSelected = selectedUserObject instanceof JobTemplate;
      okButton.setEnabled( isTemplateSelected);
      if( isTemplateGroupSelected ) descTextArea.setText( Resources.get( RES_PREFIX + "templateGroupSelected" ) );
      if( isTemplateSelected )
      {
         descTextArea.setText( ControlUtil.breakMessage( ((JobTemplate)selectedUserObject).getDescription(), descPanel.getWidth() - 15, descTextArea ) );
      }
      if( !isTemplateGroupSelected && !isTemplateSelected) descTextArea.setText( "" );
   }
   
   /**
    * Builds the fill-in dialog only once; whatever its createNewJobFromTemplate returns becomes
    * this dialog's outcome.
    */
   private void fillInJobTemplate (JobTemplate jTemplate  )
   {   
      if( fillInJobTemplateDialog == null)  fillInJobTemplateDialog = new FillInJobTemplateDialog(  ctrl, getFrame());
        
      jobProperties = fillInJobTemplateDialog.createNewJobFromTemplate(jTemplate);   
   }
     
   private JobTemplateSet getJobTemplateSet()
   {
      return ctrl.getBusiness().getJobTemplateSet();
   }
     
   /**
    * Returns the selected node's user object, or null when nothing is selected.
    */
   private Object getSelectedUserObject()
   {
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)templateTree.getLastSelectedPathComponent();
      return selectedNode != null ? selectedNode.getUserObject() : null;
   }

}
