/*
 * Shows a dialog where the user picks a database profile from a two-level tree. The root carries a
 * resource label, its children are the profile manager's interfaces, and each interface holds its
 * profiles, with both levels sorted by name ignoring case. Every show() rebuilds the tree through
 * refresh(), which records which nodes were expanded, calls clearTree() and loadDbProfiles(), then
 * reapplies the expansion and the previous selection. A selection listener keeps OK enabled only
 * while a profile is selected. Accepting stores the selected name in nameCurrentObject and
 * cancelling resets it to empty, and callers read it through getNameCurrentObject() once the
 * dialog closes.
 */
package com.allelia.jscheduler.ui.dialogs.template;

import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.dialogs.sql.DbTreeRenderer;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

// dialog used to select a DB profile
public final class SelectDbProfilesDialog extends BaseDialog 
{
   private static final String			RES_PREFIX = "DbProfilesDialog.";
   private final DefaultMutableTreeNode	rootNode = new DefaultMutableTreeNode( Resources.get( RES_PREFIX + "rootNode" ), true );
   private final DefaultTreeModel		dbTreeModel = new DefaultTreeModel( rootNode, false );
   private final JTree					dbTree = new JTree( dbTreeModel );
   private final JButton				okButton = new SButton( Resources.get("Global.ok"));
   private final JButton				cancelButton = new SButton( Resources.get( "Global.cancel"));

   /**
    * Stays true until the first show(), which selects the root because there is no earlier
    * selection to restore.
    */
   private boolean						firstShow = true;
   /**
    * Result read by getNameCurrentObject(); it stays empty until accept() runs with a node
    * selected.
    */
   private  String						nameCurrentObject = "";

   private Logger 						log = Logger.getLogger(SelectDbProfilesDialog.class);

   public SelectDbProfilesDialog( UIController ctrl, JFrame parentFrame )
   {
      super( ctrl, parentFrame, true, "Dialogs.DatabaseSetup.DbInterface", "DbProfilesDialog" );

      setTitle( Resources.get( RES_PREFIX + "title") );
      createUI();
   }

   private void createUI()
   {
      super.initUI();

      // A non-positive row height lets the renderer decide each row's height.
      dbTree.setRowHeight( -1 );
      dbTree.setShowsRootHandles( true );
      dbTree.setAutoscrolls( true );
      dbTree.setCellRenderer( new DbTreeRenderer() );
      dbTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

      dbTree.setName( "profilesTree" );
      okButton.setName( "okButton" );
      cancelButton.setName( "cancelButton" );

      // The tree takes column 0 over four rows and all of the extra weight, so resizing the dialog
      // grows only the tree while the buttons stay stacked in column 1.
      Container content = getContentPane();
      content.setLayout( new GridBagLayout() );
      // place the dbTree
      content.add( new JScrollPane( dbTree ),
         new GridBagConstraints( 0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets( 10, 10, 10, 10 ), 0, 0 ) );

      content.add( okButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets( 10, 0, 0, 10 ), 0, 0 ) );
      content.add( cancelButton, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets( 10, 0, 10, 10 ), 0, 0 ) );

      // Fires on every selection change, including the selections that refresh() makes in code, so
      // the OK state always follows the tree.
      dbTree.addTreeSelectionListener( new TreeSelectionListener()
         {
            public void valueChanged( TreeSelectionEvent e )
            {
               updateButtonsState();
            }
         } );

      cancelButton.addActionListener( escAction );
      okButton.addActionListener( acceptAction  );
      getRootPane().setDefaultButton( okButton );

      setSize( 400, 300 );
      setLocationRelativeTo( getFrame() );
   }

   /**
    * Reloads the profiles on every opening so that changes made elsewhere appear. On the first
    * opening the root is passed as the selection and row 0 (the root) is expanded to reveal the
    * interfaces; later openings keep the user's last selection.
    */
   public void show()
   {
      if( firstShow )
      {
         refresh( rootNode.getUserObject() );
         dbTree.expandRow( 0 );
         firstShow = false;
      }
      else
      {
         refresh( getSelectedUserObject() );
      }
      validate();

      getRootPane().setDefaultButton( okButton );

      super.show();
   }

   /**
    * Rebuilds the tree while keeping its visible state. Expanded nodes are remembered by user
    * object in a HashSet (equals/hashCode), but the selection is matched with ==. A node is
    * therefore reselected only when the reloaded tree holds the very same object instance.
    */
   private void refresh( final Object selectedObject )
   {
      // remember expanded nodes
      @SuppressWarnings({ "unchecked" })
      final Enumeration<TreePath> en = dbTree.getExpandedDescendants( new TreePath( rootNode.getPath() ) );
      // Only the root and interface levels can be re-expanded below, since profile nodes are
      // created as leaves.
      final Set<Object> expandedSet = new HashSet<Object>();
      if( en != null )
      {
         while( en.hasMoreElements() )
         {
            expandedSet.add( ((DefaultMutableTreeNode)en.nextElement().getLastPathComponent()).getUserObject() );
         }
      }

      // remove all children from the tree and reload the profiles
      clearTree();
      loadDbProfiles();

      // expand nodes that were expanded before
      if( expandedSet.contains( rootNode.getUserObject() ) )
      {
         dbTree.expandPath( new TreePath( rootNode.getPath() ) );
      }
      if( rootNode.getUserObject() == selectedObject )
      {
         dbTree.setSelectionPath( new TreePath( rootNode.getPath() ) );
      }
      // Walks each interface and then its profiles; the inner break stops at the first matching
      // profile of that interface.
      for( int i = 0; i < rootNode.getChildCount(); i++ )
      {
         final DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootNode.getChildAt( i );
         if( expandedSet.contains( node.getUserObject() ) )
         {
            dbTree.expandPath( new TreePath( node.getPath() ) );
         }
         if( node.getUserObject() == selectedObject )
         {
            dbTree.setSelectionPath( new TreePath( node.getPath() ) );
         }

         for( int j = 0; j < node.getChildCount(); j++ )
         {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt( j );

            if( childNode.getUserObject() == selectedObject )
            {
               dbTree.setSelectionPath( new TreePath( childNode.getPath() ) );
               break;
            }
         }
      }
   }

   private void loadDbProfiles()
   {
      final List<DbInterface> interfaceList = getDbProfileManager().getInterfaceList();
      final int interfaceNo = interfaceList.size();
      for( int i = 0; i < interfaceNo; i++ )
      {
         final DbInterface dbInterface = interfaceList.get( i );
         final DefaultMutableTreeNode vInterface = new DefaultMutableTreeNode( dbInterface, true );
         addDbProfiles( dbInterface, vInterface );
         final int index = findInsertionIndex( rootNode, dbInterface.getName() );
         rootNode.insert( vInterface, index );
      }

      // Every root child is new after clearTree(), so the inserted indexes are just 0 to
      // interfaceNo-1, whatever sorted positions the interfaces received.
      final int indexes[] = new int[interfaceNo];
      for( int i = 0; i < interfaceNo; i++ )
         indexes[i] = i;
      dbTreeModel.nodesWereInserted( rootNode, indexes );
   }

   /**
    * Fills the interface node with that interface's profiles from the manager, each at its sorted
    * position; profile nodes do not allow children.
    */
   private void addDbProfiles( final DbInterface dbInterface, final DefaultMutableTreeNode vInterface )
   {
      final List<DbProfile> profileList = getDbProfileManager().getProfileList( dbInterface.getId() );
      final int profileNo = profileList.size();
      for( int i = 0; i < profileNo; i++ )
      {
         final DbProfile profile = profileList.get( i );
         vInterface.insert( new DefaultMutableTreeNode( profile, false ), findInsertionIndex( vInterface, profile.getName() ) );
      }
   }

   /**
    * Must run before loadDbProfiles(), whose insertion event assumes the root starts with no
    * children.
    */
   private void clearTree()
   {
      // clear whole tree
      rootNode.removeAllChildren();
      dbTreeModel.nodeStructureChanged( rootNode );
   }

   /**
    * Only a profile enables OK; the root, an interface or no selection disables it.
    */
   private void updateButtonsState()
   {
      boolean isObjectSelected = getSelectedUserObject() instanceof DbProfile;
     okButton.setEnabled( isObjectSelected );
   }

   private ProfileManager getDbProfileManager()
   {
      return ctrl.getBusiness().getDbProfileManager();
   }

   /**
    * Returns the index of the first child whose name sorts after newName ignoring case, or the
    * child count to append. With children alpha and Delta, beta is greater than alpha and less
    * than Delta, so it goes at index 1. A name equal to an existing one goes after it. Every child
    * must hold a DbInterface or a DbProfile, or the cast fails.
    */
   private int findInsertionIndex( final DefaultMutableTreeNode parentNode, final String newName )
   {
      for( int i = 0; i < parentNode.getChildCount(); i++ )
      {
         final DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt( i );
         final Object obj = node.getUserObject();
         String nodeName;
         if( obj instanceof DbInterface )
         {
            nodeName = ((DbInterface)obj).getName();
         }
         else
         {
            nodeName = ((DbProfile)obj).getName();
         }
         if( newName.compareToIgnoreCase( nodeName ) < 0 )
         {
            return i;
         }
      }
      return parentNode.getChildCount();
   }

   /**
    * Records the name of the selected interface or profile, or the empty string when nothing is
    * selected. The root's user object matches neither type, so selecting the root leaves the
    * previous value in place.
    */
   private void setSelectedProfileInterface()
   {
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)dbTree.getLastSelectedPathComponent();
      if  (selectedNode != null)
      {
         if( selectedNode.getUserObject() instanceof DbInterface )
         {
            nameCurrentObject = ((DbInterface)selectedNode.getUserObject()).getName();
         }
         if( selectedNode.getUserObject() instanceof DbProfile )
         {
            nameCurrentObject = ((DbProfile)selectedNode.getUserObject()).getName();
         }
      }
      else {  nameCurrentObject = "";}

   }
   /**
    * Clears the result so a cancelled dialog reports an empty name.
    */
   protected void cancel(  )
   {
      nameCurrentObject = "";
      super.cancel();
   }


   /**
    * The name is captured only after super.accept() returns; if that throws SchedException,
    * neither the name is recorded nor dispose() called here.
    */
   protected void accept() throws SchedException
   {
      super.accept();
      setSelectedProfileInterface();
      dispose();
   }   

   public String getNameCurrentObject() {return nameCurrentObject;}

   /**
    * Returns the selected node's user object, or null when nothing is selected; single selection
    * mode allows at most one node.
    */
   private Object getSelectedUserObject()
   {
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)dbTree.getLastSelectedPathComponent();
      return selectedNode != null ? selectedNode.getUserObject() : null;
   }
 
}
