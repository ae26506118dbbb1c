package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.importers.scheduler.ImportResult;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.JobTransferable;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.tree.JobTreeCellRenderer;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * The Class used for setting the features of the Importer dialog
 *
 */
public class CrossImportDialog extends BaseDialog 
{
  private static final String RES_PREFIX = "CrossImportDialog.";
  private Logger log = Logger.getLogger(CrossImportDialog.class);

  private Business business;

  private DefaultMutableTreeNode leftTop = new DefaultMutableTreeNode();
  private DefaultMutableTreeNode rightTop = new DefaultMutableTreeNode();

  private DefaultTreeModel leftModel = new DefaultTreeModel(leftTop);
  private DefaultTreeModel rightModel = new DefaultTreeModel(rightTop);

  private JobTreeCellRenderer renderer = new JobTreeCellRenderer();

  private JTree leftTree = new JTree(leftModel);
  private JTree rightTree = new JTree(rightModel);
  private SButton copyToLeftButton = new SButton();
  private SButton saveButton = new SButton();
  private SButton exitButton = new SButton();

  private JLabel rightLabel = new JLabel();

  private SButton connectButton = new SButton();

  private AbstractAction connectAction;

  private boolean isLeftLoaded = false;
  private boolean isRightLoaded = false;

  private boolean leftTreeHasChanged = false;
  
  private HashMap hmCSchedJobs = new HashMap();
  
  private JobImporter jobImporter;
  
  private ProgressDialog progressDialog;

  /**
   * Instantiates a new cross import dialog
   *
   * @param ctrl A reference to the MasterController object
   * @param parent The parent of this dialog in particular the javascheduler manager
   */
  public CrossImportDialog(MasterController ctrl, JFrame parent)
  {
    // createActions must run before createUI, because createMiddlePanel binds connectAction to the
    // connect button; setActions runs after, once the buttons and trees exist.
    super(ctrl, parent, true, "Dialogs.Importers.CrossImportDialog", "CrossImportDialog");
    this.business = ctrl.getBusiness();

    this.setTitle(Resources.get(RES_PREFIX + "title"));
    this.setResizable(false);
    createActions();
    createUI();
    setActions();

    setSize(700,430);
    this.setLocationRelativeTo(parent);
    
    progressDialog = new ProgressDialog(ctrl, parent);
  }

  /**
   * Builds the layout of the dialog
   */
  private void createUI()
  {
    // Creates the Panel on the left (holding the left Tree
    JPanel leftPanel = createLeftPanel();

    // Creates the Panel on the right (holding the right Tree
    JPanel rightPanel = createRightPanel();

    // Creates the Panel holding the center buttons
    JPanel middlePanel = createMiddlePanel();

    JPanel panel = (JPanel)getContentPane();

    JPanel namedCriteriaPanel= new JPanel(new GridBagLayout());

    // Left and right panels share extra width 0.6 to 0.4; the middle column has weight 0 and fill
    // NONE, so the buttons keep their natural size.
    GridBagConstraints leftConstraints = new GridBagConstraints(0,0,1,1,0.6,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0);
    namedCriteriaPanel.add(leftPanel, leftConstraints);

    GridBagConstraints midConstraints = new GridBagConstraints(1,0,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,0,0,0),0,0);
    namedCriteriaPanel.add(middlePanel, midConstraints);

    GridBagConstraints rightConstraints = new GridBagConstraints(2,0,1,1,0.4,1.0,GridBagConstraints.EAST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0);
    namedCriteriaPanel.add(rightPanel, rightConstraints);

    panel.add(namedCriteriaPanel);

    super.initUI();
  }

  private JPanel createLeftPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    Border border = BorderFactory.createEmptyBorder(5,0,5,0);
    JLabel leftLabel = new JLabel();
    leftLabel.setText(Resources.get(RES_PREFIX + "javaSchedulerDBLabel"));
    leftLabel.setBorder(border);

    leftTree.setRootVisible(false);
    leftTree.setEditable(false);
    leftTree.setCellRenderer(renderer);
    leftTree.setShowsRootHandles(true);
    leftTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    panel.add(new JScrollPane(leftTree), BorderLayout.CENTER);
    panel.add(leftLabel, BorderLayout.NORTH);
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    return panel;
  }


  private JPanel createRightPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    Border border = BorderFactory.createEmptyBorder(5,0,5,0);
    rightLabel.setText(Resources.get(RES_PREFIX + "cSchedulerDBLabel") + " - " + Resources.get(RES_PREFIX + "cSchedulerNotConnectedLabel"));
    rightLabel.setBorder(border);

    rightTree.setRootVisible(false);
    rightTree.setEditable(false);
    rightTree.setCellRenderer(renderer);
    rightTree.setShowsRootHandles(true);
    rightTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    panel.add(new JScrollPane(rightTree), BorderLayout.CENTER);
    panel.add(rightLabel, BorderLayout.NORTH);
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    return panel;
  }

  private JPanel createMiddlePanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    Box vbox = Box.createVerticalBox();
    vbox.add(Box.createVerticalStrut(30));
    connectButton.setAction(connectAction);
    connectButton.setName(RES_PREFIX + "Connect");
    connectButton.setText(Resources.get(RES_PREFIX + "connectButton"));
    connectButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "connectButtonMnemonic")); 
    connectButton.setToolTipText(Resources.get(RES_PREFIX + "connectTooltip"));
    connectButton.setMargin(new Insets(0,9,0,9));
    vbox.add(connectButton);

    vbox.add(Box.createVerticalStrut(150));
    copyToLeftButton.setText("<<");
    copyToLeftButton.setName("Copy2Left");
    copyToLeftButton.setMargin(new Insets(0,9,0,9));
    vbox.add(copyToLeftButton);

    vbox.add(Box.createVerticalStrut(120));
    saveButton.setText(Resources.get(RES_PREFIX + "saveButton"));
    saveButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "saveButtonMnemonic")); 
    saveButton.setName(RES_PREFIX + "Save");
    saveButton.setMargin(new Insets(0,9,0,9));
    vbox.add(saveButton);

    vbox.add(Box.createVerticalStrut(5));
    exitButton.setText(Resources.get(RES_PREFIX + "exitButton"));
    exitButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "exitButtonMnemonic")); 
    exitButton.setName(RES_PREFIX + "Exit");
    exitButton.setMargin(new Insets(0,9,0,9));
    vbox.add(exitButton);
    vbox.add(Box.createVerticalStrut(5));

    exitButton.setFocusable(false);

    panel.add(vbox);

    return panel;
  }

  private JPanel createToolbarPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    panel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

    connectButton = new SButton(connectAction);
    connectButton.setName(RES_PREFIX + "Connect");
    connectButton.setText(Resources.get(RES_PREFIX + "connectButton"));
    connectButton.setToolTipText(Resources.get(RES_PREFIX + "connectTooltip"));
    
    panel.add(connectButton, BorderLayout.WEST);
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,0,0));
    return panel;
  }

  /**
   * Creates the actions for the ui elements
   */
  private void createActions()
  {
    connectAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // jobImporter is replaced below, so pending copies are offered for saving first. The left
        // tree is then cleared and refilled from the local database, because loadJavaSchedDb
        // appends nodes and does not clear them.
        if(leftTreeHasChanged)
        {
          saveDB();
          leftTop.removeAllChildren();
          leftModel.reload(leftTop);
          loadJavaSchedDb();
          loadOccured();
        }
        
        EstablishConnectionDialog diag = new EstablishConnectionDialog(ctrl, getFrame());
        diag.show();
        // A null importer means no connection was made; the right tree is emptied and copying
        // stays disabled.
        JobImporter previousImporter = jobImporter;
        jobImporter = diag.getJobImporter();
        if(previousImporter != null && previousImporter != jobImporter)
        {
          try
          {
            previousImporter.disconnect();
          }
          catch (SchedException e1)
          {
            log.error("connectAction " + e1);
          }
        }
        if(jobImporter != null)
        {
          loadCSchedDb(jobImporter);
          isRightLoaded = true;
          rightLabel.setText(Resources.get(RES_PREFIX + "cSchedulerDBLabel") + " - " + diag.getAgentName());
        }
        else
        {
          isRightLoaded = false;
          rightTop.removeAllChildren();
          rightModel.reload(rightTop);
          rightLabel.setText(Resources.get(RES_PREFIX + "cSchedulerDBLabel") + " - " + Resources.get(RES_PREFIX + "cSchedulerNotConnectedLabel"));
        }
        loadOccured();
      }
    };

    escAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    };
  }

  /**
   * Set the cross import dialog actions
   */
  private void setActions()
  {
    leftTree.setTransferHandler(new ManagerTransferHandler(leftTree));
    leftTree.setDragEnabled(true);

    rightTree.setTransferHandler(new ManagerTransferHandler(rightTree));
    rightTree.setDragEnabled(true);

    exitButton.addActionListener(escAction);

    copyToLeftButton.addActionListener(new SchedAction()
    {
      public void actionPerformedImpl(ActionEvent e) throws SchedException
      {
        // Copying needs a selected node on the right; the left selection chooses the target
        // folder. With no left selection, an empty left tree and a selected job, an "Imported
        // Jobs" folder is created to hold the job. A selected folder with no left selection is
        // copied as a new top-level folder. Any other case does nothing.
        TreePath selectionPath = leftTree.getSelectionPath();
        TreePath rightSelectionPath = rightTree.getSelectionPath();
        if(rightSelectionPath == null)
          return;
        DefaultMutableTreeNode rightNode = (DefaultMutableTreeNode)rightSelectionPath.getLastPathComponent();
        ModelItem rightModelItem = (ModelItem)rightNode.getUserObject();
        if(rightSelectionPath != null)
        {
          if(selectionPath != null)
          {
            DefaultMutableTreeNode selectedNode =(DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            copyJob(rightNode, selectedNode);
          }
          // Firsttime Use or no selected folder
          else if(leftTop.getChildCount() == 0 && rightModelItem.getType() == ModelItem.TYPE_JOB)
          {
            Folder folder = new Folder();
            folder.setName("Imported Jobs");
            
            JID newFolderID = jobImporter.createFolder(folder);
            ModelItem item = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, newFolderID, null, true);
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(item);
            insertNodeInto(leftModel, n, leftTop, -1);
            leftModel.reload(leftTop);
            
            copyJob(rightNode, n);
          }
          else if(rightModelItem.getType() == ModelItem.TYPE_FOLDER)
          {
            copyJob(rightNode, null);
          }

        }

      }
    });
    
    saveButton.addActionListener(new SchedAction()
    {
      public void actionPerformedImpl(ActionEvent e)
      {
        saveDB();
      }      
    });
  }

  public void show()
  {
    // The load flags are reset so copying stays disabled until a connection is made. leftTop is
    // not cleared here; cancel empties both trees so the next show does not add the local folders
    // a second time.
    isLeftLoaded = false;
    isRightLoaded = false;

    leftModel.reload(leftTop);
    rightModel.reload(rightTop);

    loadJavaSchedDb();
    
    loadOccured();
    
    saveButton.setEnabled(leftTreeHasChanged);
    
    // This runs after loadJavaSchedDb, which sets copyToLeftButton as the default button, so
    // connect is the default when the dialog opens.
    this.getRootPane().setDefaultButton(connectButton);
    
    this.rightLabel.setText(Resources.get(RES_PREFIX + "cSchedulerDBLabel") + " - " + Resources.get(RES_PREFIX + "cSchedulerNotConnectedLabel"));
      
    super.show();
  }


  protected void cancel()
  {
    // Pending copies are offered for saving before the trees are emptied and the importer is
    // disconnected. A disconnect failure is only logged, and the dialog still closes.
    saveDB();
    
    leftTop.removeAllChildren();
    rightTop.removeAllChildren();
    this.setVisible(false);
    try
    {
      if(jobImporter != null)
        jobImporter.disconnect();
    }
    catch (SchedException e1)
    {
      log.error("createActions " + e1);
    }
  }

  /**
   * Fills the left tree with the folders and jobs of the local job database
   */
  private void loadJavaSchedDb()
  {
    JobDb ds = business.getJobDb();

    try
    {
      DefaultMutableTreeNode parentFolder;
      DefaultMutableTreeNode parentJob;

      DefaultTreeModel model = leftModel;
      DefaultMutableTreeNode top = leftTop;
      JTree tree = leftTree;


      ModelItem itemF;
      ModelItem itemJ;

      SchedIterator iter1 = ds.getFolders();
      while (iter1.hasNext())
      {
        Folder f = (Folder) iter1.next();
        itemF = new ModelItem(f.getName(), ModelItem.TYPE_FOLDER, f.getId(), null, true);
        parentFolder = new DefaultMutableTreeNode(itemF);
        insertNodeInto(model, parentFolder, top, -1);


        SchedIterator iter2 = ds.getJobsByFolder(f.getId());
        while (iter2.hasNext())
        {
          JobProperties j = (JobProperties) iter2.next();

          if (j != null)
          {
            itemJ = new ModelItem(j.getName(), ModelItem.TYPE_JOB, j.getId(), itemF.getId(), true);
            // Status 1 is set for disabled jobs and status 2 for jobs with a protection level
            // above 0.
            if(j.isEnabled())
              itemJ.removeStatus(ModelItem.STATUS_DISABLED);
            else
              itemJ.setStatus(ModelItem.STATUS_DISABLED);
            
            if(j.getProtectionLevel() > JobProperties.SECURE_NONE)
              itemJ.setStatus(ModelItem.STATUS_PROTECTED);
            else
              itemJ.removeStatus(ModelItem.STATUS_PROTECTED);

            if (!j.isEnabled())
              itemJ.setStatus(ModelItem.STATUS_DISABLED);

            parentJob = new DefaultMutableTreeNode(itemJ);
            insertNodeInto(model, parentJob, parentFolder, -1);
          }
        }
      }

      // Expand the tree and select the first item.
      tree.expandPath(new TreePath(top.getPath()));
      if(top.getChildCount() > 0)
      {
        DefaultMutableTreeNode firstItem = (DefaultMutableTreeNode)top.getChildAt(0);
        tree.setSelectionPath(new TreePath(firstItem.getPath()));
      }
      this.isLeftLoaded = true;
      
      this.getRootPane().setDefaultButton(copyToLeftButton);

    }
    catch (SchedException e)
    {
      log.error("loadJavaSchedDb " + e);

    }
  }

  private void loadCSchedDb(JobImporter ji)
  {
    // A null folder list leaves the right tree as it was.
    progressDialog.perform(ji);
    List list = progressDialog.getFolderList();
    if(list == null) 
      return;
    
    Folder f1 = null;
    DefaultMutableTreeNode parentFolder;
    DefaultMutableTreeNode parentJob;

    DefaultTreeModel model = rightModel;
    DefaultMutableTreeNode top = rightTop;
    JTree tree = rightTree;



    top.removeAllChildren();
    model.reload(top);

    ModelItem itemF;
    ModelItem itemJ;

    Iterator iter1 = list.iterator();
    while (iter1.hasNext())
    {
      f1 = (Folder) iter1.next();
      itemF = new ModelItem(f1.getName(), ModelItem.TYPE_FOLDER, f1.getId(), null, true);
      parentFolder = new DefaultMutableTreeNode(itemF);
      insertNodeInto(model, parentFolder, top, -1);


      try
      {
        List jobPropsList = ji.getRemoteJobs(f1.getId());
        Iterator iter2 = jobPropsList.iterator();

        while (iter2.hasNext())
        {
          // The per-job catch keeps one failing job from stopping the rest of the folder. If
          // getRemoteJobs fails, the folder node is shown with no jobs.
          try
          {
            JobProperties j = (JobProperties) iter2.next();
            // hmCSchedJobs maps each remote job id to its properties; copyJob looks up a dragged
            // or selected job here, so the job must have been loaded before it can be copied.
            hmCSchedJobs.put(j.getId(), j);

            if (j != null)
            {
              itemJ = new ModelItem(j.getName(), ModelItem.TYPE_JOB, j.getId(), itemF.getId(), true);
              if(j.isEnabled())
                itemJ.removeStatus(ModelItem.STATUS_DISABLED);
              else
                itemJ.setStatus(ModelItem.STATUS_DISABLED);
              
              if(j.getProtectionLevel() > JobProperties.SECURE_NONE)
                itemJ.setStatus(ModelItem.STATUS_PROTECTED);
              else
                itemJ.removeStatus(ModelItem.STATUS_PROTECTED);
  
              if (!j.isEnabled())
                itemJ.setStatus(ModelItem.STATUS_DISABLED);
  
              parentJob = new DefaultMutableTreeNode(itemJ);
              insertNodeInto(model, parentJob, parentFolder, -1);
            }
          }
          catch(Exception ex)
          {
            log.error("loadCSchedDb " + ex);
          }
        }
      }
      catch (SchedException ex)
      {
        log.error("loadCSchedDb " + ex);
      }

    }

    // Expand the tree and select the first item.
    tree.expandPath(new TreePath(top.getPath()));
    if(top.getChildCount() > 0)
    {
      DefaultMutableTreeNode firstItem = (DefaultMutableTreeNode)top.getChildAt(0);
      tree.setSelectionPath(new TreePath(firstItem.getPath()));
    }
    this.isRightLoaded = true;
    
  }

  /**
   * Asks whether to save the copied jobs and saves them if confirmed
   */
  private void saveDB()
  {
    // The flag is cleared whether the user answers yes or no and whether the save succeeds, so the
    // same changes are never offered twice.
    if(leftTreeHasChanged)
    {
      // You have made changes do you want to save them?
      String msg = Resources.get(RES_PREFIX + "messageConfirmSave");
      String title = Resources.get(RES_PREFIX + "titleConfirmSave");
      int result = CustomOptionPane.showConfirmDialog(this.getFrame(), msg, title, JOptionPane.YES_NO_OPTION);
      if(result == JOptionPane.YES_OPTION)
      {
        try
        {
          ImportResult imp = jobImporter.save();
          ImportResultDialog importResultDialog = new ImportResultDialog(ctrl, getFrame(), imp);
          importResultDialog.show();
        }
        catch (SchedException e)
        {
          log.error("saveDB " + e);
          CustomOptionPane.showMessageDialog(this.getFrame(), e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
      }
      
      leftTreeHasChanged = false;
      saveButton.setEnabled(false);
    }
    
    
  }

  /**
   * Enables copying and sets the tree backgrounds depending on whether both trees are loaded
   */
  private void loadOccured()
  {
    // Copying is enabled only when both trees are loaded; the grey background marks the trees as
    // inactive.
    boolean b = isLeftLoaded & isRightLoaded;
    copyToLeftButton.setEnabled(b);
    if(!b)
    {
      leftTree.setBackground(this.getContentPane().getBackground());
      rightTree.setBackground(this.getContentPane().getBackground());
    }
    else
    {
      leftTree.setBackground(Color.white);
      rightTree.setBackground(Color.white);
    }
    // Both trees share one renderer, and their backgrounds are always equal, so the left tree's
    // color serves both.
    renderer.setBackgroundNonSelectionColor(leftTree.getBackground());
  }

  // Item type 9 is a folder, 10 is a job.
  private void copyJob(DefaultMutableTreeNode rightNode, DefaultMutableTreeNode leftNode) throws SchedException
  {
    DefaultTreeModel model = leftModel;
    ModelItem itemRight = (ModelItem)rightNode.getUserObject();

    // First find the new folder. It can be a folder that
    // is sleceted on the left (or if a job is selected then
    // it will be the parent ID of that job).
    JID newFolderId = null;
    // When a job is selected on the left, the target is its parent folder, and leftNode moves up
    // to that folder node so the new job is inserted beside it. With no left node, newFolderId
    // stays null.
    if(leftNode != null)
    {
      ModelItem selectedItem = (ModelItem)leftNode.getUserObject();
      if(selectedItem.getType() == ModelItem.TYPE_FOLDER)
      {
        newFolderId = selectedItem.getId();
      }
      else if(selectedItem.getType() == ModelItem.TYPE_JOB)
      {
        newFolderId = selectedItem.getParentId();
        leftNode = (DefaultMutableTreeNode)leftNode.getParent();
      }
    }

    JID jobId = itemRight.getId();

    boolean isSaiProteced = false;
    String msg = "";
    if(itemRight.getType() == ModelItem.TYPE_JOB)
    {
      JobProperties prop = (JobProperties)hmCSchedJobs.get(jobId);

      // Jobs with protection level 0 or 1 are copied. Higher levels are refused and reported in
      // one error message after the loop.
      if(prop.getProtectionLevel() <= JobProperties.SECURE_READ_ONLY)
      {
        prop.setFolderId(newFolderId);
        insertJobNode(prop, newFolderId, model, leftNode);
        
        jobImporter.copyJob(prop);
        leftTreeHasChanged = true;
      }
      else
      {
        isSaiProteced = true;
        msg = Resources.get(RES_PREFIX + "messageProtectedJob");
      }
    }
    else if(itemRight.getType() == ModelItem.TYPE_FOLDER)
    {
      Folder f = new Folder();
      f.setName(itemRight.getName());
      // A copied folder gets a new id from the importer and goes in at the top level. All its
      // remote jobs are fetched by the remote folder id and copied into it under the same
      // protection rule.
      JID newFolderID = jobImporter.createFolder(f);
      
      ModelItem item = new ModelItem(f.getName(), ModelItem.TYPE_FOLDER, newFolderID, null, false);
      DefaultMutableTreeNode n = new DefaultMutableTreeNode(item);
      insertNodeInto(leftModel, n, leftTop, -1);
      leftModel.reload(leftTop);
      
      
      List jobList = jobImporter.getRemoteJobs(jobId);
      int cnt = jobList.size();
      for(int i=0; i < cnt; i++)
      {
        JobProperties prop = (JobProperties)jobList.get(i);

        if(prop.getProtectionLevel() <= JobProperties.SECURE_READ_ONLY)
        {
          prop.setFolderId(newFolderID);
          insertJobNode(prop, newFolderID, model, n);
          
          jobImporter.copyJob(prop);
          leftTreeHasChanged = true;
        }
        else
        {
          isSaiProteced = true;
        }
      }
      if(isSaiProteced)
      {
        msg = Resources.get(RES_PREFIX + "messageProtectedJobs");
      }
    }
    if(isSaiProteced)
    {
      CustomOptionPane.showMessageDialog(this.getFrame(), msg, Resources.get(RES_PREFIX + "titlePreferencesManager"), JOptionPane.ERROR_MESSAGE);
    }
    
    // Save is enabled only after at least one job was copied.
    saveButton.setEnabled(leftTreeHasChanged);
  }

  private void insertJobNode(JobProperties  prop, JID newFolderId, DefaultTreeModel model, DefaultMutableTreeNode parent)
  {
    ModelItem item1 = null;
    DefaultMutableTreeNode n1 = null;

    // Only the disabled status is set here; protection status is not shown on copied nodes.
    item1 = new ModelItem(prop.getName(), ModelItem.TYPE_JOB, prop.getId(), newFolderId, true);
    if(!prop.isEnabled())
      item1.setStatus(ModelItem.STATUS_DISABLED);

    n1 = new DefaultMutableTreeNode(item1);

    insertNodeInto(model, n1, parent, -1);
  }
  
  private void insertNodeInto(DefaultTreeModel model, MutableTreeNode newChild, MutableTreeNode parent, int childIndex)
  {
    // An index of -1 means sorted insertion: the new node goes before the first child whose user
    // object compares greater, or at the end. Equal names go after existing ones. For children
    // "A","C", a new "B" gets index 1; an empty parent gives index 0. User objects must be
    // Comparable. Any other index is passed through unchanged.
    if(childIndex == -1) //add new child sorted
    {
      int cnt = parent.getChildCount();
      childIndex = cnt;
      Comparable name = (Comparable)((DefaultMutableTreeNode)newChild).getUserObject();
      for(int i = 0; i < cnt; i++)
      {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
        Comparable cname = (Comparable)child.getUserObject();
        int result = cname.compareTo(name);
        if(result > 0)
        {
          childIndex = i;
          break;
        }
      }
    }

    model.insertNodeInto(newChild, parent, childIndex);
  }

  /**
   * Transfer handler for dragging jobs and folders between the two trees
   */
  public class ManagerTransferHandler extends TransferHandler
  {
    /**
     * The Tree this handler belongs to
     */
    private JTree tree;

    /**
     * Create a new Transfer Handler
     * 
     * @param tree The JTree
     */
    public ManagerTransferHandler(JTree tree)
    {
      this.tree = tree;
    }

    /**
     * 
     * @param component 
     * @return the Transferable
     */
    protected Transferable createTransferable(JComponent component)
    {
      Transferable transferable = null;

      //Get a reference to the highlighted node in the JTree:
      //---------------------------------------------------------------
      TreePath fromPath = this.tree.getSelectionPath();
      if (fromPath != null)
      {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)fromPath.getLastPathComponent();
        // The transferable records which tree the drag began in, so importData can ignore drops
        // back onto the same tree.
        boolean isFromLeft = leftTree == this.tree;
        //Create the Transferable object from the selected node
        transferable = new JobTransferable(selectedNode,isFromLeft,0);

        //Return the Transferable object
        return transferable;

      }
      return null;
    }

    /**
     * Set the allowable actions
     * 
     * @param c The JComponent
     * @return Whether you can copy or not
     */
    public int getSourceActions(JComponent c)
    {
      // Only COPY is offered, so a drag never removes the node from its source tree.
      return COPY;
    }

    /**
     * 
     * @param c The JComponent
     * @param flavors the DataFlavours
     * @return always true
     */
    public boolean canImport(JComponent c, DataFlavor[] flavors)
    {
      boolean canImport = true;
      return canImport;
    }

    /**
     * 
     * @param c The Jcomponent
     * @param t The Transferable item being imported
     * @return always false
     */
    public boolean importData(JComponent c, Transferable t)
    { 
      //If data exists on the Metadata data flavour:
      //-----------------------------------------------
      if(t.isDataFlavorSupported(JobTransferable.FLAVOUR))
      {
        try
        {
          //Get the dropped metadata object:
          //---------------------------------
          Object obj = t.getTransferData(JobTransferable.FLAVOUR);
          
          if(obj instanceof JobTransferable)
          {
            JobTransferable jobTransferable = (JobTransferable) obj;

            boolean isToLeft = leftTree == this.tree;
            boolean isFromLeft = jobTransferable.isLeft();

            // Only drops from the right tree onto the left tree are handled. The target is the
            // receiving tree's current selection, not the point where the node was dropped.
            if(!isFromLeft && isToLeft)
            {
              DefaultMutableTreeNode rightNode = jobTransferable.getSourceNode();
  
              TreePath selectionPath = this.tree.getSelectionPath();
              if(selectionPath != null)
              {
                DefaultMutableTreeNode selectedNode =(DefaultMutableTreeNode)selectionPath.getLastPathComponent();
                copyJob(rightNode, selectedNode);
              }
            // Firsttime Use or no selected folder
            else if(leftTop.getChildCount() == 0)
            {
              ModelItem rightModelItem = (ModelItem)rightNode.getUserObject();
              if(rightModelItem.getType() == ModelItem.TYPE_JOB)
              {
                Folder folder = new Folder();
                folder.setName("Imported Jobs");
                
                JID newFolderID = jobImporter.createFolder(folder);
                ModelItem item = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, newFolderID, null, true);
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(item);
                insertNodeInto(leftModel, n, leftTop, -1);
                leftModel.reload(leftTop);
              
                copyJob(rightNode, n);
              }
              else if(rightModelItem.getType() == ModelItem.TYPE_FOLDER)
              {
                copyJob(rightNode, null);
              }
            }
                 
            }
          }
        }
        catch (Exception ex)
        {
          log.error("importData " + ex);
        }
      }
      // Returning false means the drop is never reported as an import, even after a copy.
      return false;
    }
  }
}
