/*
 * Shows every folder and its jobs as a two-level tree and returns the JID of the chosen job
 * through getId. The tree is rebuilt from the job database each time the dialog is shown, with
 * folders, and the jobs inside each folder, sorted by ModelItem's natural order. A selection
 * listener keeps OK enabled, and id set, only while a job node is selected. accept reads the
 * selection again and hides the dialog, while cancel clears id, so a caller reads null after
 * cancelling or choosing nothing.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.tree.JobTreeCellRenderer;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * A dialog with job tree. It shows all existing folders and jobs in the tree
 * hierarchy. Allows selecting a particular job to return its JID.
 *
 */
public class JobSelectionDialog extends BaseDialog {

    private JTree jobTree;

    private SButton okButton;
    private SButton cancelButton;

    /**
     * Hidden root whose children are folder nodes and whose grandchildren are job nodes; it is
     * emptied at the start of every initTree.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private DefaultTreeModel model = new DefaultTreeModel(root);

    private JobDb jobDb;
    /**
     * Result returned by getId: a job's JID while one is selected, otherwise null, and reset to
     * null on cancel.
     */
    private JID id = null;

    private static final String RES_PREFIX = "JobSelectionDialog.";
    private static final String LOG_STR = "JobSelectionDialog";
    private static Logger log = Logger.getLogger(JobSelectionDialog.class);


    /**
     * Creates the dialog.
     *
     * @param ctrl application controller
     * @param frame application frame
     */

    public JobSelectionDialog(UIController ctrl, JFrame frame) {
        super(ctrl, frame, true, "overview", "JobSelectionDialog");
        this.ctrl = ctrl;
        jobDb = ctrl.getBusiness().getJobDb();

        // A fixed size is used instead of pack, so the window does not grow with the number of
        // tree entries.
        setSize(400, 440);

        createUI();
        setActions();
    }

    @Override
	public void show() {
        setLocationRelativeTo(getFrame());
        // Rebuilt on every show, so folders and jobs added or removed since the last showing
        // appear.
        initTree();
        super.show();
    }

    /**
     * Returns job ID, selected by user (or null);
     * @return the job ID
     */
    public JID getId() {
        return id;
    }

    /**
     * Creates the UI.
     */
    private void createUI() {
        setTitle(Resources.get(RES_PREFIX + "title"));
        super.initUI();

        okButton = new SButton();
        okButton.setText(Resources.get("Global.ok"));
        okButton.setName("ok");

        cancelButton = new SButton();
        cancelButton.setText(Resources.get("Global.cancel"));
        cancelButton.setName("cancel");

        // tree
        jobTree = new JTree(model);
        jobTree.setShowsRootHandles(true);
        // The root is hidden and root handles are shown, so folders appear as top-level expandable
        // entries.
        jobTree.setRootVisible(false);
        jobTree.setCellRenderer(new JobTreeCellRenderer());
        jobTree.setEditable(false);
        // Single selection makes getLastSelectedPathComponent in the listener the one chosen node.
        jobTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        // scroll pane
		final JScrollPane jScrollPane1 = new JScrollPane(jobTree);

        final JPanel jPanel1 = new JPanel();
        jPanel1.setLayout(new BorderLayout());
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        contentPane.add(jPanel1, BorderLayout.CENTER);

        final JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(new GridBagLayout());
        jPanel2.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 5), 0, 0));
        jPanel2.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 5), 0, 0));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(3, 2, 5, 5));

        contentPane.add(jPanel2, BorderLayout.EAST);

        // Disabled until the selection listener sees a job, so Enter through the default button
        // has no effect before then.
        okButton.setEnabled(false);
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Sets up actions for the dialog.
     */
    private void setActions() {
        // cancel
        cancelButton.addActionListener(escAction);

        // ok
        okButton.addActionListener(acceptAction);

        // tree events
        jobTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                boolean enabled = false;
                DefaultMutableTreeNode node;
                // Selecting a folder, or clearing the selection, disables OK and sets id to null,
                // so id never holds a folder's JID.
                node = (DefaultMutableTreeNode) jobTree.getLastSelectedPathComponent();

                if (node != null) {
                    ModelItem tmp = (ModelItem) node.getUserObject();
                    // type 10 is a job
                    if (tmp.getType() == ModelItem.TYPE_JOB) {
                        okButton.setEnabled(true);
                        enabled = true;
                        id = tmp.getId();
                    }
                }
                if (!enabled) {
                    okButton.setEnabled(false);
                    id = null;
                }
            }
        });
    }

    @Override
	protected void accept() {
        // Reads the selection again instead of relying on the listener; for a folder or an empty
        // selection, id keeps the null the listener already set.
        TreePath path = jobTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            ModelItem tmp = (ModelItem) node.getUserObject();
            if (tmp.getType() == ModelItem.TYPE_JOB) {
                id = tmp.getId();
            } 
        } 
        setVisible(false);
    }

    @Override
	protected void cancel() {
        // Cleared before the base cancel, so a caller reading getId after Cancel or Escape gets
        // null even if a job was highlighted.
        id = null;
        super.cancel();
    }

    /**
     * Updates the tree.
     */
    private void initTree() {
       // This local id shadows the field, so rebuilding the tree never changes the returned
       // result.
       JID id; // folder and job JIDs
       String name; // folder and job names
       Folder folder;
       JobProperties properties;

        // Old nodes are removed directly on the root; the model.reload at the end tells the tree
        // about the whole new structure.
        root.removeAllChildren();
        try {
            SchedIterator folders = jobDb.getFolders();
            // jobs is reused for each folder and cleared after that folder's nodes are added, so
            // no job is added under the next folder.
            ArrayList jobs = new ArrayList();
            ArrayList sorted = new ArrayList();

            // get all folders (type 9 is a folder)
            while (folders.hasNext()) {
                folder = (Folder) folders.next();
                id = folder.getId();
                name = folder.getName();
                sorted.add (new ModelItem(id, name, ModelItem.TYPE_FOLDER, false));
            }

            // sort names alphabetically
            Collections.sort(sorted);

            // insert the folders in the model
            Iterator it = sorted.iterator();
            while (it.hasNext()) {
                ModelItem folderItem = (ModelItem) it.next();
                id =  folderItem.getId();

                DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folderItem);
                // Inserting at the current child count appends, which keeps the sorted order in
                // the tree.
                model.insertNodeInto(folderNode, root, root.getChildCount());

                // get all jobs for the folder
                SchedIterator jobProps = jobDb.getJobsByFolder(id);
                while (jobProps.hasNext()) {
                    properties = (JobProperties) jobProps.next();
                    id = properties.getId();
                    name = properties.getName();
                    ModelItem tmp = new ModelItem(name, ModelItem.TYPE_JOB, id, folderItem.getId(), false); // it is job
                    // status 1 marks a disabled job
                    if (properties.isEnabled()) {
						tmp.removeStatus(ModelItem.STATUS_DISABLED);
                    } else {
						tmp.setStatus (ModelItem.STATUS_DISABLED);
                    }
                    jobs.add (tmp);
                }
                // sort job items
                Collections.sort(jobs);

                // add nodes for jobs
                Iterator jit = jobs.iterator();
                while (jit.hasNext()) {
                    ModelItem j = (ModelItem) jit.next();
                    // add to model
                    DefaultMutableTreeNode jobNode = new DefaultMutableTreeNode(j);
                    // Each job node is appended under its own folder node, in the sorted order.
                    model.insertNodeInto(jobNode, folderNode, folderNode.getChildCount());
                }
                jobs.clear();
            }
            sorted.clear();
            model.reload(root);
        } catch (SchedException e) {
            // On a database error the failure is logged, and the tree keeps whatever nodes were
            // inserted before it; the dialog is still shown.
            log.error(LOG_STR, e);
        }
    }
}
