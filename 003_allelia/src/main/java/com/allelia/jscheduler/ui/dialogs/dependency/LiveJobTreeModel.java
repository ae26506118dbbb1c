/*
 * Keeps a Swing tree of folders and their jobs in step with the scheduler's job database. init
 * clears the root and rebuilds two levels from JobDb: folder nodes under the root, and job nodes
 * under each folder. The constructor registers six notifier listeners that then patch the tree for
 * job and folder create, delete and update events. Every insertion goes through the overridden
 * insertNodeInto with index -1, so siblings stay ordered by their ModelItem's compareTo. Nodes are
 * matched to events by comparing the JID in each node's ModelItem, and indexOf does that lookup
 * among one parent's children.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.uimodels.JobDbTreeModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.apache.log4j.Logger;

public class LiveJobTreeModel extends DefaultTreeModel
{

  /**
   * Root node, created without a user object; its children are folder nodes, and their children
   * are job nodes.
   */
  private DefaultMutableTreeNode top;

  private Business business;
  private Logger log = Logger.getLogger(LiveJobTreeModel.class);

  /**
   * The tree starts empty and init must be called to load existing folders and jobs, while the
   * listeners registered here already react to events from construction onward.
   */
  public LiveJobTreeModel(Business theBusiness)
  {
    // The model is built without a root, and top is installed through setRoot so the field and the
    // model share the same node.
    super(null);
    this.top = new DefaultMutableTreeNode();
    setRoot(top);
    this.business = theBusiness;
    initListeners();
  }

  public void init()
  {
    // Calling init again discards the whole tree before rebuilding, so it also serves as a full
    // refresh.
    top.removeAllChildren();

    // Populate tree with folders & jobs.
    // Item types: 9 = folder, 10 = job; statuses: 1 = disabled, 2 = protected.
    try
    {
      JobDb jobDb = business.getJobDb();
      SchedIterator folderIterator = jobDb.getFolders();
      while (folderIterator.hasNext())
      {
        Folder theFolder = (Folder) folderIterator.next();
        ModelItem folderItem =
                                             new ModelItem(theFolder.getName(), JobDbTreeModel.createToolTip(theFolder,
                                                                                                             ModelItem.TYPE_FOLDER), ModelItem.TYPE_FOLDER,
                                                           theFolder.getId(), null, true);
        DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folderItem);
        // Each insert fires its own structure event; the reload(top) after both loops sends one
        // notice for the finished tree.
        insertNodeInto(folderNode, top, -1);
        SchedIterator jobIterator = jobDb.getJobsByFolder(theFolder.getId());
        while (jobIterator.hasNext())
        {
          JobProperties job = (JobProperties) jobIterator.next();
          ModelItem jobItem = new ModelItem(job.getName(), JobDbTreeModel.createToolTip(job, ModelItem.TYPE_JOB),
                ModelItem.TYPE_JOB, job.getId(), folderItem.getId(), true);

          // The protection test runs second, so for a job that is both disabled and protected its
          // setStatus call comes last.
          if (!job.isEnabled())
            jobItem.setStatus(ModelItem.STATUS_DISABLED);
          if (job.getProtectionLevel() > JobProperties.SECURE_NONE)
            jobItem.setStatus(ModelItem.STATUS_PROTECTED);

          DefaultMutableTreeNode jobNode = new DefaultMutableTreeNode(jobItem);
          insertNodeInto(jobNode, folderNode, -1);
        }
      }
      reload(top);

    } catch (SchedException se)
    {
      // On a database error the tree keeps whatever folders and jobs were inserted before the
      // failure, and nothing is rethrown to the caller.
      log.error("Error accessing job database", se);
    }

  }

  // An index of -1 inserts the node in sorted order among its siblings.
  @Override
  public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index)
  {
    // A linear scan finds the first sibling whose user object compares greater than the new one,
    // and the new node goes just before it, or at the end if none does. Example: siblings A, C, E
    // and new D stop at i = 2, so D lands between C and E. An equal value goes after existing
    // equals because only a result above zero stops the scan. Both user objects must be
    // Comparable. Any index other than -1 is passed through unchanged.
    if (index == -1)
    {
      index = parent.getChildCount();
      Comparable newName = (Comparable) ((DefaultMutableTreeNode) newChild).getUserObject();
      for (int i = 0; i < index; i++)
      {
        Comparable curName = (Comparable) ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject();
        if (curName.compareTo(newName) > 0)
        {

          index = i;
          break;
        }
      }
    }
    super.insertNodeInto(newChild, parent, index);
  }

  /**
   * Each listener is an anonymous SchedListener for one event type, and event.getSource() holds
   * the JID of the job or folder concerned.
   */
  private void initListeners()
  {
    // Job added
    business.getNotifier().addListener(new SchedListener(new int[]
    {
      SchedEvent.JOB_CREATED
    })
    {

      @Override
      public void eventOccurred(SchedEvent event) throws SchedException
      {
        JobDb jobDb = business.getJobDb();
        // The job is read back from the database to learn its folder, because the event carries
        // only the JID.
        JobProperties job = jobDb.getJob((JID) event.getSource());
        JID jobParentId = job.getFolderId();

        // Find the parent node.
        Enumeration rootChildren = ((DefaultMutableTreeNode) getRoot()).children();
        // Only the first folder node whose id matches gets the job; if no folder matches, the tree
        // is left unchanged.
        while (rootChildren.hasMoreElements())
        {
          DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) rootChildren.nextElement();

          JID folderId = ((ModelItem) folderNode.getUserObject()).getId();
          if (folderId.equals(jobParentId))
          {
            // Insert the job node in the proper place
            ModelItem jobItem =
                                new ModelItem(job.getName(), ModelItem.TYPE_JOB, job.getId(), folderId, true);
            if (!job.isEnabled())
              jobItem.setStatus(ModelItem.STATUS_DISABLED);
            if (job.getProtectionLevel() > JobProperties.SECURE_NONE)
              jobItem.setStatus(ModelItem.STATUS_PROTECTED);
            DefaultMutableTreeNode jobNode = new DefaultMutableTreeNode(jobItem);
            insertNodeInto(jobNode, folderNode, -1);
            break;
          }

        }// End while

      }

    });

    // Job removed
    business.getNotifier().addListener(new SchedListener(new int[]
    {
      SchedEvent.JOB_DELETED
    })
    {

      @Override
      public void eventOccurred(SchedEvent event) throws SchedException
      {
        DefaultMutableTreeNode jobNode = null;
        JID jobId = (JID) event.getSource();

        // Iterate through the nodes to find the proper job
        // We will stop as soon as we find the first match.
        Enumeration rootChildren = ((DefaultMutableTreeNode) getRoot()).children();
        // Both loops end at the first job node whose ModelItem id equals the deleted JID, across
        // all folders; a job not in the tree is ignored.
        while (jobNode == null && rootChildren.hasMoreElements())
        {

          DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) rootChildren.nextElement();
          boolean found = false;

          Enumeration folderNodeChildren = folderNode.children();
          while (jobNode == null && folderNodeChildren.hasMoreElements())
          {
            DefaultMutableTreeNode testNode = (DefaultMutableTreeNode) folderNodeChildren.nextElement();
            ModelItem testModelItem = (ModelItem) testNode.getUserObject();
            if (jobId.equals(testModelItem.getId()))
            {
              jobNode = testNode;
              found = true;
              break;
            }
          }
          if (found)
            break;
        }

        if (jobNode != null)
          removeNodeFromParent(jobNode);
      }

    });

    // Job changed
    business.getNotifier().addListener(new SchedListener(new int[]
    {
      SchedEvent.JOB_UPDATED
    })
    {

      @Override
      public void eventOccurred(SchedEvent event) throws SchedException
      {
        JobDb jobDb = business.getJobDb();
        JID modifiedJobId = (JID) event.getSource();
        JobProperties job = jobDb.getJob(modifiedJobId);
        JID jobParentId = job.getFolderId();

        // The folder node is looked up by the folder id read from the database. If it is not in
        // the tree, the event is ignored.
        int folderIndex = indexOf(top, jobParentId);
        if (folderIndex < 0)
          return;

        DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) top.getChildAt(folderIndex);
        DefaultMutableTreeNode jobNode = null;

        // Find the job node in every folder: a job moved to another folder is still under its old
        // one.
        Enumeration rootChildren = top.children();
        while (jobNode == null && rootChildren.hasMoreElements())
        {
          Enumeration folderNodeChildren = ((DefaultMutableTreeNode) rootChildren.nextElement()).children();
          while (jobNode == null && folderNodeChildren.hasMoreElements())
          {
            DefaultMutableTreeNode testNode = (DefaultMutableTreeNode) folderNodeChildren.nextElement();
            ModelItem testModelItem = (ModelItem) testNode.getUserObject();
            if (modifiedJobId.equals(testModelItem.getId()))
            {
              jobNode = testNode;
              break;
            }
          }
        }

        // Update the job node
        if (jobNode != null)
        {
          // Only its user object is replaced, and nodeChanged repaints it. The node keeps its
          // position unless the job moved, then it is reinserted under its current folder.
          ModelItem jobItem = new ModelItem(job.getName(), ModelItem.TYPE_JOB, job.getId(), jobParentId, true);
          if (!job.isEnabled())
            jobItem.setStatus(ModelItem.STATUS_DISABLED);
          if (job.getProtectionLevel() > JobProperties.SECURE_NONE)
            jobItem.setStatus(ModelItem.STATUS_PROTECTED);
          jobNode.setUserObject(jobItem);
          // The parent is compared by reference with the node of the folder now stored in the
          // database; if they differ, the node is removed and reinserted in sorted order. A rename
          // within the same folder does not move the node, so its position reflects the old name
          // until init runs again.
          if (jobNode.getParent() != folderNode)
          {
            removeNodeFromParent(jobNode);
            insertNodeInto(jobNode, folderNode, -1);
          }
          // nodeChanged comes after any reinsert so the node is repainted with its new ModelItem
          // wherever it now sits.
          nodeChanged(jobNode);
        }

      }

    });

    // Folder added
    business.getNotifier().addListener(new SchedListener(new int[]
    {
      SchedEvent.FOLDER_CREATED
    })
    {

      @Override
      public void eventOccurred(SchedEvent event) throws SchedException
      {
        JobDb jobDb = business.getJobDb();
        JID folderId = (JID) event.getSource();
        Folder newFolder = jobDb.getFolder(folderId);

        // A new folder node starts with no job children; its jobs appear through later JOB_CREATED
        // events.
        ModelItem folderItem =
                               new ModelItem(newFolder.getName(), ModelItem.TYPE_FOLDER, newFolder.getId(), null,
                                             true);

        DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folderItem);
        insertNodeInto(folderNode, top, -1);
      }

    });

    // Folder removed
    business.getNotifier().addListener(new SchedListener(new int[]
    {
      SchedEvent.FOLDER_DELETED
    })
    {

      @Override
      public void eventOccurred(SchedEvent event) throws SchedException
      {
        JID folderId = (JID) event.getSource();
        int folderIndex = indexOf(top, folderId);
        if (folderIndex < 0)
          return;
        DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) top.getChildAt(folderIndex);
        // Removing the folder node also removes every job node beneath it from the tree.
        removeNodeFromParent(folderNode);
      }

    });

    // Folder changed
    business.getNotifier().addListener(new SchedListener(new int[]
    {
      SchedEvent.FOLDER_UPDATED
    })
    {

      @Override
      public void eventOccurred(SchedEvent event) throws SchedException
      {
        JID folderId = (JID) event.getSource();
        JobDb jobDb = business.getJobDb();
        Folder folder = jobDb.getFolder(folderId);

        int folderIndex = indexOf(top, folderId);
        if (folderIndex < 0)
          return;
        DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) top.getChildAt(folderIndex);
        // The folder keeps its index among its siblings even if its name changed.
        // reload(folderNode) tells listeners the subtree changed, and the existing job children
        // are kept.
        folderNode.setUserObject(new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, folder.getId(), null,
                                               true));
        reload(folderNode);
      }

    });

  }

  protected int indexOf(DefaultMutableTreeNode parent, JID objectId)
  {

    // Returns the position of the first child whose ModelItem id equals objectId, or -1 when none
    // matches or the parent has no children. Every child must hold a ModelItem. Example: children
    // with ids f1, f2, f3 and objectId f2 give 1.
    int retval = -1;

    int index = 0;
    Enumeration children = parent.children();
    while (retval < 0 && children.hasMoreElements())
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
      ModelItem childItem = (ModelItem) child.getUserObject();
      if (objectId.equals(childItem.getId()))
        retval = index;
      index++;
    }
    return retval;
  }

  // Override this to notify what items are movable/changable.
  public boolean isNodeModifiable(DefaultMutableTreeNode freeFloatingNode)
  {
    // Nodes without a ModelItem, and job items, are reported modifiable; only folder items ask
    // isModifiable.
    boolean retval = true;
    if (freeFloatingNode.getUserObject() instanceof ModelItem)
    {
      ModelItem modelItem = (ModelItem) freeFloatingNode.getUserObject();
      if (modelItem.getType() == ModelItem.TYPE_FOLDER)
        retval = modelItem.isModifiable();
    }

    return retval;
  }
}
