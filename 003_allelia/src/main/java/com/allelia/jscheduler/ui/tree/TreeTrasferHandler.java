/*
 * Drag and drop, and other TransferHandler transfers, of jobs inside the job tree. On export, the
 * selected job, or the children of the selected folder, become a string of job ids separated by
 * newlines. The source item's name and type are remembered for the move confirmation. On import,
 * each id is assigned to the target folder: the selected folder itself, or the folder of a
 * selected job. A move updates the existing jobs after a yes/no confirmation; a copy creates new
 * jobs. The action field, set in exportAsDrag and reset in exportDone, chooses between the two.
 */
package com.allelia.jscheduler.ui.tree;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 * Implements Drag & Drop for Job Tree
 */
public class TreeTrasferHandler extends TransferHandler {
	private JFrame mainFrame;

	private UIController ctrl;

	private static Logger log = Logger.getLogger(TreeTrasferHandler.class);

	private final static String RES_PREFIX = "TreeTransferHandler.";

	/**
	 * Drags overwrite this in exportAsDrag, and exportDone sets it back to COPY. Other transfers
	 * use the default COPY.
	 */
	private int action = TransferHandler.COPY;

	/**
	 * Name of the item last exported, used in the move confirmation message built by importString.
	 */
	private String nameSource = "";

	/**
	 * Type of the item last exported; it is 0 until the first export. importString appends it to
	 * the resource keys for the move dialog.
	 */
	private int typeSource = 0;

	public TreeTrasferHandler(UIController ctrl) {
		super();
		this.ctrl = ctrl;
	}

	/**
	 * Builds the newline-separated list of job ids for the selected job or for all children of the selected folder.
	 */
	protected String exportString(JComponent component) {
		JTree tree = (JTree) component;
		StringBuffer sourceJIDs = new StringBuffer();
		// Only the last selected node is exported, and its user object must be a ModelItem.
		DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		ModelItem model = (ModelItem) sourceNode.getUserObject();
		nameSource = model.getName();
		typeSource = model.getType();

		// job
		if (typeSource == ModelItem.TYPE_JOB) {
			// A single job exports its id with no trailing newline.
			sourceJIDs.append(model.getId());
			return sourceJIDs.toString();
		}

		// folder
		if (typeSource == ModelItem.TYPE_FOLDER) {
			// Each child of a folder is taken as a job. Every id gets a trailing newline, so two
			// children give "id1\nid2\n". String.split drops the trailing empty piece, so the
			// import sees two ids.
			for (int i = 0; i < sourceNode.getChildCount(); i++) {
				JID jobId = ((ModelItem) ((DefaultMutableTreeNode) sourceNode.getChildAt(i)).getUserObject()).getId();
				sourceJIDs.append(jobId + "\n");
			}
			return sourceJIDs.toString();
		}
		// Other types give null, which makes createTransferable return null so nothing is
		// transferred.
		return null;
	}

	/**
	 * Moves or copies the given jobs into the folder of the selected target node.
	 */
	protected void importString(final JComponent component, String jids) throws SchedException {

		JTree tree = (JTree) component;
		// The target is the tree's current selection at import time.
		DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		ModelItem model = (ModelItem) targetNode.getUserObject();
		String[] jobIDs = jids.split("\n");
		JobDb jobDb = ctrl.getBusiness().getJobDb();

		// Drops on any other type return quietly, and importData still reports success.
		if (model.getType() != ModelItem.TYPE_JOB && model.getType() != ModelItem.TYPE_FOLDER)
			return;

		if (action == TransferHandler.MOVE) {
			String targetNodeName = "";

			if (model.getType() == ModelItem.TYPE_JOB) {
				// Dropping on a job targets that job's parent folder, whose name is looked up for
				// the message.
				targetNodeName = jobDb.getFolder(model.getParentId()).getName();
			}
			if (model.getType() == ModelItem.TYPE_FOLDER) {
				targetNodeName = model.getName();
			}

			// Both resource keys end in the source type number. The message is filled with the
			// source name and the target folder name.
			String message = Resources.get(RES_PREFIX + "confirmmove" + typeSource, new String[] { nameSource,
					targetNodeName });
			String title = Resources.get(RES_PREFIX + "title" + typeSource);

			int result = CustomOptionPane.showConfirmDialog(this.mainFrame, message, title,
					JOptionPane.YES_NO_OPTION);
			// Any answer other than yes leaves every job unchanged.
			if (result == JOptionPane.YES_OPTION) {

				for (int i = 0; i < jobIDs.length; i++) {
					JobProperties jobProperties = jobDb.getJob(new JID(jobIDs[i]));
					int type = model.getType();
					if (type == ModelItem.TYPE_JOB) {
						jobProperties.setFolderId(model.getParentId());
					}
					if (type == ModelItem.TYPE_FOLDER) {
						jobProperties.setFolderId(model.getId());
					}
					jobDb.updateJob(jobProperties);
				}
			}
		}

		// Copy and move are exclusive: a move leaves action at MOVE, so this branch is skipped.
		if (action == TransferHandler.COPY) {
			for (int i = 0; i < jobIDs.length; i++) {
				JobProperties jobProperties = jobDb.getJob(new JID(jobIDs[i]));
				int type = model.getType();
				if (type == ModelItem.TYPE_JOB) {
					jobProperties.setFolderId(model.getParentId());
				}
				if (type == ModelItem.TYPE_FOLDER) {
					jobProperties.setFolderId(model.getId());
				}
				// Each copy is created from the fetched properties of the original, with only the
				// folder id changed.
				jobDb.createJob(jobProperties);
			}
		}

	}

	/**
	 * @see javax.swing.TransferHandler#exportAsDrag(javax.swing.JComponent, java.awt.event.InputEvent, int)
	 */
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// Recorded before the drag starts, as exportDone, which sets it back to copy, may already
		// run inside super.exportAsDrag when no drag starts. importString reads it to choose
		// between move and copy.
		this.action = action;
		super.exportAsDrag(comp, e, action);
	}

	/**
	 * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
	 */
	protected void exportDone(JComponent source, Transferable data, int action) {
		// Resetting to COPY after each export makes later imports not started by exportAsDrag copy
		// rather than move.
		super.exportDone(source, data, action);
		this.action = TransferHandler.COPY;
	}

	/**
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	protected Transferable createTransferable(JComponent c) {
		// A null string means there is nothing to export, so no transfer is created.
		String s = exportString(c);
		if (s == null) {
			return null;
		}
		return new StringSelection(s);
	}

	/**
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	public int getSourceActions(JComponent c) {
		// Both actions are offered; the user's drag gesture chooses one and exportAsDrag records
		// it.
		return COPY_OR_MOVE;
	}

	/**
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	public boolean importData(JComponent c, Transferable t) {
		try {
			// Transfers without the string flavor are rejected before any data is read.
			if (canImport(c, t.getTransferDataFlavors())) {
				try {
					String importString = (String) t.getTransferData(DataFlavor.stringFlavor);
					// This returns true whenever importString returns normally, including when it
					// ignored an unsupported target.
					importString(c, importString);
					return true;
				} catch (UnsupportedFlavorException e) {
					log.error("importData ", e);
				} catch (IOException e) {
					log.error("importData ", e);
				}
			}
		} catch (SchedException e) {
			// A SchedException stops the loop; jobs handled before it keep their changes, and
			// false is returned.
			log.error("importData ", e);
		}
		return false;
	}

	/**
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		// Only the data flavors are checked here, not the type of the target node.
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.stringFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

}
