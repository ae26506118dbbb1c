/*
 * Turns an in-place rename in the job tree into an update of the renamed object. Before editing
 * starts, the caller hands over the node's ModelItem through setItemBeforeEditing. When the edit
 * ends, treeNodesChanged finds the edited node and schedules its reselection. If the editor left a
 * String in the node, it restores that ModelItem and renames the matching object: a profile,
 * interface, job, folder, queue, agent, calendar, template group or template. Removals also
 * reselect a node, here the last node of the event path, while inserts and structure changes are
 * ignored.
 */
package com.allelia.jscheduler.ui.tree;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Listener for model changes - renaming of nodes and related DB modifications.
 */
final class JobTreeModelListener implements TreeModelListener {

	private static Logger log = Logger.getLogger(JobTreeModelListener.class);

	/**
	 * The node's ModelItem captured when editing began; its type and id decide which object
	 * treeNodesChanged renames.
	 */
	private ModelItem itemBeforeEditing;

	private UIController ctrl;

	private JTree tree;

	public JobTreeModelListener(UIController ctrl, JTree tree) {
		this.ctrl = ctrl;
		this.tree = tree;
	}

	/**
	 * treeNodesChanged reads whatever value the last call left here, so this must be called for
	 * the node being edited before the edit commits.
	 */
	public void setItemBeforeEditing(ModelItem itemBeforeEditing) {
		this.itemBeforeEditing = itemBeforeEditing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesChanged(final TreeModelEvent event) {
		String logPrefix = "treeNodesChanged() ";
		final DefaultMutableTreeNode node = findChangedNode(event);
		// Reselection is queued before the String check, so it happens even when no rename
		// follows.
		selectNodeLater(node);
		// Only a String user object is a freshly edited name; any other object means there is
		// nothing to save.
		if ((node.getUserObject() instanceof String) == false) {
			return;
		}
		try {
			String newName = (String) node.getUserObject();
			// The ModelItem goes back into the node before any update runs, so the node does not
			// keep the raw String even if the update below throws.
			node.setUserObject(itemBeforeEditing);
			JobDb jobDb = ctrl.getBusiness().getJobDb();
			QueueSet queues = ctrl.getBusiness().getQueueSet();
			AgentSet agents = ctrl.getBusiness().getAgents();
			JobCalendarSet calendarSet = ctrl.getBusiness().getJobCalendarSet();
			JobTemplateSet jobTemplateSet = ctrl.getBusiness().getJobTemplateSet();

			// The type of the original item picks the store that receives the new name; any type
			// not listed reaches default and nothing is saved.
			switch (itemBeforeEditing.getType()) {

			// database profile
			case ModelItem.TYPE_PROFILE: {
				// Profiles and interfaces are renamed by the same read, rename, write-back
				// sequence against the profile manager.
				DbProfile profile = ctrl.getBusiness().getDbProfileManager().getProfile(itemBeforeEditing.getId());
				profile.setName(newName);
				ctrl.getBusiness().getDbProfileManager().updateProfile(profile);
				break;
			}

			// database interface
			case ModelItem.TYPE_INTERFACE: {
				DbInterface dbInterface = ctrl.getBusiness().getDbProfileManager().getInterface(
						itemBeforeEditing.getId());
				dbInterface.setName(newName);
				ctrl.getBusiness().getDbProfileManager().updateInterface(dbInterface);
				break;
			}

			// job
			case ModelItem.TYPE_JOB: {
				JobProperties jobProperties = jobDb.getJob(itemBeforeEditing.getId());
				jobProperties.setName(newName);
				jobDb.updateJob(jobProperties);
				break;
			}

			// folder
			case ModelItem.TYPE_FOLDER: {
				Folder folder = jobDb.getFolder(itemBeforeEditing.getId());
				folder.setName(newName);
				jobDb.updateFolder(folder);
				break;
			}

			// queue
			case ModelItem.TYPE_QUEUE: {
				try {
					// A SchedException from modifyName is shown as a duplicate-name warning here
					// and does not reach the outer catch.
					queues.get(itemBeforeEditing.getId()).modifyName(newName);
				} catch (SchedException e) {
					CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources.get("Global.queues_duplicate"),
							Resources.get("Global.popup_title"), JOptionPane.WARNING_MESSAGE);
				}
				break;
			}

			// agent
			case ModelItem.TYPE_AGENT: {
				try {
					// The name is set on the result of clone() and passed to update, rather than
					// on the instance returned by get; an update failure is reported as a
					// duplicate name.
					JobAgent agent = (JobAgent) agents.get(itemBeforeEditing.getId()).clone();
					agent.setName(newName);
					agents.update(agent);
				} catch (SchedException e) {
					CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources.get("Global.agents_duplicate"),
							Resources.get("Global.popup_title"), JOptionPane.WARNING_MESSAGE);
				}
				break;
			}

			// calendar
			case ModelItem.TYPE_CALENDAR: {
				// Calendars also use a clone, but the renamed copy must pass verify before it is
				// stored.
				JobCalendar calendar = (JobCalendar) calendarSet.get(itemBeforeEditing.getId()).clone();
				calendar.setName(newName);
				try {
					calendar.verify();
				} catch (Exception e) {
					log.info("Error occurred : " + e.getMessage());
					CustomOptionPane.showMessageDialog(null, Resources.get("CalendarDialog.error.dlg.message",
							new String[] { (e.getMessage()) }), Resources.get("CalendarDialog.error.dlg.title"),
							JOptionPane.WARNING_MESSAGE);
					// On a failed check the method returns with nothing saved; the message dialog
					// shows the exception text.
					return;
				}
				try {
					// A SchedException at this point is reported as a duplicate calendar name.
					calendarSet.updateCalendar(calendar);
				} catch (SchedException e) {
					CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources
							.get("Global.calendars_duplicate"), Resources.get("Global.popup_title"),
							JOptionPane.WARNING_MESSAGE);
				}
				break;
			}
			// job template group
			case ModelItem.TYPE_TEMPLATE_GROUP: {
				// Template groups and templates take the looked-up object and the new name in a
				// single call.
				jobTemplateSet.updateTemplateGroup(jobTemplateSet.getJobTemplateGroup(itemBeforeEditing.getId()),
						newName);
				break;
			}
			// job template
			case ModelItem.TYPE_TEMPLATE: {
				jobTemplateSet.updateTemplate(jobTemplateSet.getJobTemplate(itemBeforeEditing.getId()), newName);
				break;
			}
			default:
			}

		} catch (SchedException e) {
			// Other SchedExceptions, from lookups or from the profile, interface, job, folder and
			// template updates, are only logged; the user sees no dialog.
			log.error(logPrefix, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesInserted(TreeModelEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesRemoved(TreeModelEvent e) {
		// For a removal the event path ends at the parent of the removed nodes, so the parent
		// becomes selected.
		selectNodeLater((DefaultMutableTreeNode) e.getTreePath().getLastPathComponent());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeStructureChanged(TreeModelEvent e) {
	}

	/**
	 * Selection is deferred with invokeLater so that it runs after the current model event has
	 * been fully handled.
	 */
	private void selectNodeLater(DefaultMutableTreeNode node) {
		final TreePath path = new TreePath(node.getPath());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tree.setSelectionPath(path);
			}
		});
	}

	/**
	 * Returns the changed child node, or the last node of the event path if the event carries no child indices.
	 */

	private DefaultMutableTreeNode findChangedNode(TreeModelEvent event) {
		// The event path ends at the parent of the changed children, or at the root itself when
		// the root changed.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getTreePath().getLastPathComponent();
		try {
			int[] indices = event.getChildIndices();
			// With no child indices, getChildIndices gives null, indices[0] throws
			// NullPointerException and the path's last node is kept. Only the first changed child
			// is used.
			node = (DefaultMutableTreeNode) node.getChildAt(indices[0]);
		} catch (NullPointerException e) {
			// no node found
		}
		return node;
	}
}
