/*
 * Panel holding the job database tree and wiring it to the controller: it builds the tree with its
 * model, renderer and an in-place name editor, and routes selection, mouse and popup events to
 * named controller actions. Selection changes reach the controller only while autoSelect is on,
 * which happens once a JOB_DB_OPENED event arrives or setAutoSelect is called. A rename has to
 * pass three checks: the startEditingAtPath override blocks protected jobs, isCellEditable limits
 * editing to modifiable items of certain types, and the text editor caps the name length and
 * refuses blank names. Selections made in the details table come back in through
 * selectNodeByTypeAndId.
 */
package com.allelia.jscheduler.ui.tree;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.DetailsTableSelection;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.PopupContainer;
import com.allelia.jscheduler.ui.misc.PopupMenuListener;
import com.allelia.jscheduler.ui.misc.SPlainDocument;
import com.allelia.jscheduler.ui.uimodels.JobDbTreeModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import jalt.MultiLineToolTipUI;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

public class JobDatabaseTreeView extends PopupContainer {
  private static Logger log = Logger.getLogger(JobDatabaseTreeView.class);

  private JobDatabaseTree tree;
  private JobTreeCellRenderer renderer;
  private JobTreeModelListener jobTreeModelListener;
  /**
   * Controls both publishing selection changes to the controller and selecting freshly inserted
   * nodes; the JOB_DB_OPENED listener sets it to true.
   */
  private boolean autoSelect = false;
 
  public JobDatabaseTreeView(final UIController ctrl) {
    super(ctrl);
    createUI();
  }

  /**
   * Starts editing the lead selection; the override in createUI may refuse to begin.
   */
  public void startNodeEdit() {
    tree.startEditingAtPath(tree.getLeadSelectionPath());
  }
  public void setAutoSelect(boolean autoSelect) {
    this.autoSelect = autoSelect;

  }
  public JobDatabaseTree getTree() {
    return tree;
  }

  private void createUI() {
    this.setLayout(new GridBagLayout());

    tree = new JobDatabaseTree() {
      // Checks the last selected node rather than the path argument, which matches when callers
      // pass the selected path, as startNodeEdit does.
      public void startEditingAtPath(TreePath path) {
        DefaultMutableTreeNode node =
          (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        ModelItem item = (ModelItem) node.getUserObject();
        boolean edit = true;

        // protected jobs cannot be renamed
        if (item.getType() == ModelItem.TYPE_JOB) {
          JID jobId = item.getId();
          JobDb db = ctrl.getBusiness().getJobDb();

          // A job whose protection level is above SECURE_NONE, or whose record cannot be read, is
          // not edited.
          try {
            if (db.getJob(jobId).getProtectionLevel() > JobProperties.SECURE_NONE) edit = false;
          } catch (Exception e) {
            edit = false;
          }
        }

        if (edit) {
          // Gives the model listener the item as it stands before the edit begins.
          jobTreeModelListener.setItemBeforeEditing((ModelItem) node.getUserObject());
          super.startEditingAtPath(path);
        }

      }
    };

    JobDbTreeModel model = new JobDbTreeModel(ctrl);
    tree.setModel(model);

    renderer = new JobTreeCellRenderer();
    tree.setCellRenderer(renderer);
    setFocusable(false);

    tree.setEditable(true);
    tree.setCellEditor(new DefaultTreeCellEditor(tree, renderer,
        createRealTreeCellEditor()) {

      // With a node selected, only modifiable items of the listed types go on to the default
      // click-based check, and other user objects and types are refused; with nothing selected the
      // default check decides alone.
      public boolean isCellEditable(EventObject evt) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
            .getLastSelectedPathComponent();
        if (node != null) {
          Object usrObject = node.getUserObject();
          if (usrObject instanceof ModelItem) {
            ModelItem item = (ModelItem) usrObject;
            // item types whose names may be edited
            if ((item.getType() == ModelItem.TYPE_AGENT
                || item.getType() == ModelItem.TYPE_PROFILE
                || item.getType() == ModelItem.TYPE_QUEUE
                || item.getType() == ModelItem.TYPE_CALENDAR
                || item.getType() == ModelItem.TYPE_FOLDER
                || item.getType() == ModelItem.TYPE_TEMPLATE
                || item.getType() == ModelItem.TYPE_TEMPLATE_GROUP
                || item.getType() == ModelItem.TYPE_PROFILE
                || item.getType() == ModelItem.TYPE_FOLDER
                || item.getType() == ModelItem.TYPE_JOB
                )&& item.isModifiable()) {
              return super.isCellEditable(evt);
            }
          }
          return false;
        } else {
          return super.isCellEditable(evt);
        }
      }

      // Takes the editor's icon from the item through getModelIcon instead of the renderer's
      // last-set icon, so the text field starts after the same icon and gap the row shows; with no
      // icon the offset is just the gap.
      protected void determineOffset(JTree tree, Object value,
          boolean isSelected, boolean expanded, boolean leaf, int row) {
        editingIcon = ((JobTreeCellRenderer) renderer).getModelIcon(
            (ModelItem) ((DefaultMutableTreeNode) value).getUserObject(),
            expanded);
        if (editingIcon != null) {
          offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
        } else {
          offset = renderer.getIconTextGap();
        }
      }
    });
    // With single selection, the listeners and the popup can treat getLastSelectedPathComponent as
    // the one target.
    tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);

    add(tree, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    // The popup opens only when some node is selected.
    tree.addMouseListener(new PopupMenuListener(getPopup()) {
      public void showPopup(MouseEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
            .getLastSelectedPathComponent();
        if (node != null) {
          super.showPopup(evt);
        }
      }
    });

    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
            .getLastSelectedPathComponent();

        // Publishes the selected item, or null when the selection is cleared, as the action's node
        // value.
        if (autoSelect) {
          ctrl.getActionByName("tree_node_selection_changed").putValue(
              "node",
              node != null ? node.getUserObject() : node);
        }
      }

    });

    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        // row is -1 when the press is not over a row, and then neither branch runs.
        int row = tree.getRowForLocation(evt.getX(), evt.getY());
        if (row != -1 && SwingUtilities.isLeftMouseButton(evt)
            && evt.getClickCount() >= 2) {

          // Acts on the current selection, not on the pressed location.
          DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) tree
              .getSelectionPath().getLastPathComponent();
          ModelItem selItem = (ModelItem) selNode.getUserObject();
          // Double-clicking one of these types opens its properties, a template starts a new job
          // from it, and any other type does nothing.
          if (selItem.getType() == ModelItem.TYPE_AGENT
              || selItem.getType() == ModelItem.TYPE_CALENDAR
              || selItem.getType() == ModelItem.TYPE_INTERFACE_ODBC
              || selItem.getType() == ModelItem.TYPE_INTERFACE
              || selItem.getType() == ModelItem.TYPE_PROFILE
              || selItem.getType() == ModelItem.TYPE_JOB
              || selItem.getType() == ModelItem.TYPE_QUEUE
              ) {
            ctrl.getActionByName("view_props_cmd").actionPerformed(
                new ActionEvent(this, 0, null));
          }
          if (selItem.getType() == ModelItem.TYPE_TEMPLATE) {
            ctrl.getActionByName("new_job_from_template_cmd").actionPerformed(
                new ActionEvent(this, 0, null));
          }
        } else if (row != -1 && SwingUtilities.isRightMouseButton(evt)
            && evt.getClickCount() == 1) {

          // A right-click selects the row under the pointer so the popup acts on that row.
          tree.setSelectionPath(tree.getPathForLocation(evt.getX(), evt.getY()));

        }

      }
    });

    jobTreeModelListener = new JobTreeModelListener(ctrl, tree);

    tree.getModel().addTreeModelListener(jobTreeModelListener);

    ctrl.getBusiness().getNotifier().addListener(new SchedListener(SchedEvent.JOB_DB_OPENED) {
      public void eventOccurred(SchedEvent evt) {
        // Turns on selection publishing once the database is open.
        JobDatabaseTreeView.this.autoSelect = true;
      }
    });
    
    
    tree.setDragEnabled(true);
    tree.setTransferHandler(new TreeTrasferHandler(ctrl));

    // A non-null tooltip text registers the tree with the tooltip manager, which then asks
    // getToolTipText for each pointer location.
    tree.setToolTipText("");

    MultiLineToolTipUI.initialize();
    
    ctrl.addListener("table_node_selection_changed",
        new SchedPropertyChangeAction() {
          public void propertyChangeImpl(PropertyChangeEvent evt) {
            Object obj = evt.getNewValue();
            if (obj instanceof DetailsTableSelection) {
              DetailsTableSelection selection = (DetailsTableSelection) obj;

              // Mirrors a selection made in the details table onto the tree.
              selectNodeByTypeAndId(selection.getId(), selection.getType());
            }
          }
        });

  }


  /**
   * Builds the text-field editor used inside DefaultTreeCellEditor; the document's length limit is
   * set again each time editing starts on a node.
   */
  private TreeCellEditor createRealTreeCellEditor() {

    final SPlainDocument document = new SPlainDocument(false);
    final JTextField textField = new JTextField(document, null, 0);
    textField.setBorder(UIManager.getBorder("Tree.editorBorder"));

    DefaultCellEditor editor = new DefaultCellEditor(textField) {
      public Component getTreeCellEditorComponent(JTree tree, Object value,
          boolean isSelected, boolean expanded, boolean leaf, int row) {
        Component res = super.getTreeCellEditorComponent(tree, value,
            isSelected, expanded, leaf, row);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        ModelItem item = (ModelItem) node.getUserObject();

        // Caps the typed name at the item's own maximum name length.
        document.setMaxLength(item.getMaximumNameLength());
        return res;
      }

      public boolean stopCellEditing() {
        String val = (String) getCellEditorValue();
        // A blank or whitespace-only name keeps the editor open: returning false without firing
        // leaves the edit in progress.
        if (val.trim().length() > 0) {
          fireEditingStopped();
          return true;
        }
        return false;
      }
    };

    editor.setClickCountToStart(1);
    return editor;
  }

  /**
   * Finds the top-level node of the given root type (null id), then selects, expands and focuses
   * it; does nothing if no such node exists.
   */
  public void expandRootItem(int rootType) {
    JobDbTreeModel model = (JobDbTreeModel) tree.getModel();
    DefaultMutableTreeNode node =
      model.findNodeByTypeAndId(null, rootType);
    if (node != null) {

      TreePath path = new TreePath(node.getPath());
      tree.setSelectionPath(path);
      tree.expandPath(path);

      tree.grabFocus();
    }
  }

  public void expandSelectionPath() {
    tree.expandPath(tree.getSelectionPath());
  }

  public void collapseSelectionPath() {
    tree.collapsePath(tree.getSelectionPath());
  }

  /**
   * Re-reads the row count after each expansion because expanding adds rows below; with 3 rows,
   * expanding row 0 that has two children raises the count to 5, and those children are visited
   * next.
   */
  public void expandAll() {
    int row = 0;
    int rowCount = tree.getRowCount();

    while (row < rowCount) {
      tree.expandRow(row);
      row++;
      rowCount = tree.getRowCount();
    }

  }

  /**
   * Starts at row 1 so row 0 stays expanded; collapsing a row removes its descendants' rows and
   * moves later rows up, so each next index lands on the next row still shown, while the count is
   * read only once.
   */
  public void collapseAll() {
    int row = 1;
    int rowCount = tree.getRowCount();

    while (row < rowCount) {
      tree.collapseRow(row);
      row++;
    }

  }

  /**
   * Selects a newly inserted node only while autoSelect is on.
   */
  public void selectAfterInsert(TreePath path) {
    if (autoSelect)
      tree.setSelectionPath(path);
  }

  public boolean isSelectionPathExpanded() {
    return tree.isExpanded(tree.getSelectionPath());
  }
  
  /**
   * Leaves the selection unchanged when no node matches the id and type.
   */
  public void selectNodeByTypeAndId(JID id, int type) {

    JobDbTreeModel model =
      (JobDbTreeModel) tree.getModel();

    DefaultMutableTreeNode node = model.findNodeByTypeAndId(id, type);
    if (node != null)
      tree.setSelectionPath(new TreePath(node.getPath()));
  }
 

}
