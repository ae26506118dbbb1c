/*
 * Builds and maintains a Swing tree model with a root and seven category nodes: queues, calendars,
 * agents, database interfaces, reports, job templates and job folders. The constructor captures
 * the business sets, and init fills each category from its set, loading folders and jobs only when
 * the job database is open. Three listeners registered on the business notifier then keep the tree
 * in step by inserting, removing or re-inserting nodes when add, remove or update events arrive.
 * Every node holds a ModelItem whose JID is used for lookups by walking children. Inserts with
 * index -1 go through the overridden insertNodeInto, which sorts the node into place and asks the
 * job database tree view to select it.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.report.ReportBO;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.tree.JobDatabaseTreeView;
import com.allelia.oblalio.report.beans.Report;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The tree model used in the Jobdb to organize the interface jobs and job
 * queues.
 */
public class JobDbTreeModel extends DefaultTreeModel {

	private static Logger log = Logger.getLogger(JobDbTreeModel.class);
	private static final String RES_PREFIX = "JobDbTreeModel.";
	/**
	 * Root node; its ModelItem label starts as the closed-database resource text and is replaced
	 * by the datastore path when the JOB_DB_OPENED event is handled.
	 */
	private DefaultMutableTreeNode root;
	/**
	 * Category nodes under the root, assigned only in init; every handler, lookup and fill method
	 * works on these same instances.
	 */
	private DefaultMutableTreeNode queueSet;
	private DefaultMutableTreeNode calendarSet;
	private DefaultMutableTreeNode dbInterfaceSet;
	private DefaultMutableTreeNode agentSet;
	private DefaultMutableTreeNode folderSet;
	private DefaultMutableTreeNode jobTemplateSet;
	private DefaultMutableTreeNode reportSet;
	/**
	 * Business facade and the sets taken from it; the listeners read the current object from these
	 * sets using the JID or id carried as each event's source.
	 */
	private Business business;
	private JobDb jobDb;
	private QueueSet queues;
	private AgentSet agents;
	private ReportSet reports;
	private JobCalendarSet calendars;
	private ProfileManager profileManager;
	private JobTemplateSet jobTemplates;
	/**
	 * Cast to MasterController in insertNodeInto and the folder-update handler to reach the tree
	 * view, so a controller of another class makes those calls throw ClassCastException.
	 */
	private UIController ctrl;


	/**
	 * Passes a null root to the superclass because the real root is built and set in init; the
	 * sets must be captured first, since init's fill methods read them.
	 */
	public JobDbTreeModel(UIController ctrl) {
		super(null);
		this.ctrl = ctrl;
		business = ctrl.getBusiness();
		jobDb = business.getJobDb();
		queues = business.getQueueSet();
		agents = business.getAgentSet();
		calendars = business.getJobCalendarSet();
		profileManager = business.getDbProfileManager();
		jobTemplates = business.getJobTemplateSet();
		reports = business.getReportSet();
		init();
	}


	/**
	 * Adds a queue node without a tooltip; the -1 index in the shared overload places it in sorted
	 * order among the queue nodes.
	 */
	public void insertQueueNode(JID id, String name, boolean isDeleteable) {
		insertNodeInto(id, name, ModelItem.TYPE_QUEUE, isDeleteable, queueSet);
	}


	public void insertCalendarNode(JID id, String name, String tooltip, boolean isDeleteable) {
		insertNodeInto(id, name, tooltip, ModelItem.TYPE_CALENDAR, isDeleteable, calendarSet);
	}


	/**
	 * The group node with id templateGroupId must already be a child of the template category,
	 * because findTemplateNode searches only that level and yields the parent used for the insert.
	 */
	public void insertTemplateNode(JID templateGroupId, JID id, String name, String tooltip, boolean isDeleteable) {
		insertNodeInto(id, name, tooltip, ModelItem.TYPE_TEMPLATE, isDeleteable, findTemplateNode(templateGroupId));
	}


	public void insertTemplateGroupNode(JID id, String name, String tooltip, boolean isDeleteable) {
		insertNodeInto(id, name, tooltip, ModelItem.TYPE_TEMPLATE_GROUP, isDeleteable, jobTemplateSet);
	}


	/**
	 * Returns the live folder category node itself, so callers see and affect the model's actual
	 * children.
	 */
	public DefaultMutableTreeNode getFolderSet() {
		return folderSet;
	}


	/**
	 * Creates the root and categories, fills them, then registers the listeners; the category
	 * fields are all assigned before any listener that reads them is added.
	 */
	private void init() {
		final String message = "init() : ";
		// Initialize the empty tree
		root = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "dbclosed"), ModelItem.TYPE_DB, false));
		// The root is set before any child is inserted so the insertion events below refer to the
		// model's current root.
		setRoot(root);

		// Create the node lists
		queueSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "queues"), ModelItem.TYPE_QUEUESET, false));
		calendarSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "cals"), ModelItem.TYPE_CALENDAR_SET, false));
		agentSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "agents"), ModelItem.TYPE_AGENT_SET, false));
		folderSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "jobs"), ModelItem.TYPE_FOLDER_SET, false));
		dbInterfaceSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "databases"), ModelItem.TYPE_INTERFACE_ROOT, false));
		dbInterfaceSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "databases"), ModelItem.TYPE_INTERFACE_ROOT, false));
		// The report category takes the literal type 19, while its report children take 20.
		reportSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "reports"), 19, false));
		jobTemplateSet = new DefaultMutableTreeNode(new ModelItem(Resources.get(RES_PREFIX + "templates"), ModelItem.TYPE_TEMPLATE_GROUP_SET, false));

		// Add the static elements placeholders
		insertNodeInto(queueSet, root, 0);
		insertNodeInto(calendarSet, root, 1);
		insertNodeInto(agentSet, root, 2);
		insertNodeInto(dbInterfaceSet, root, 3);
		insertNodeInto(reportSet, root, 4);
		insertNodeInto(jobTemplateSet, root, 5);
		insertNodeInto(folderSet, root, 6);

		// Fill out the static elements
		initQueueList();
		initAgentList();
		initCalendarList();
		initDatabaseList();
		initReportList();
		initTemplateList();

		// Additionally initialize the job folders and jobs, if we have an open
		// datastore
		if (jobDb.isOpened()) {
			try {
				initFolderList();
			} catch (SchedException e) {
				// A failure while listing folders is logged, and init still goes on to register
				// the listeners.
				log.error(message, e);
			}
		}

		// Keep the queue, agent, report, calendar and template nodes in sync with their sets
		business.getNotifier().addListener(new SchedListener(new int[] { SchedEvent.QUEUE_ADDED_STATUS, SchedEvent.QUEUE_REMOVED_STATUS, SchedEvent.QUEUE_RENAMED, SchedEvent.QUEUE_RESIZED, SchedEvent.AGENT_ADDED_STATUS, SchedEvent.AGENT_REMOVED_STATUS, SchedEvent.AGENT_UPDATED_STATUS, SchedEvent.CALENDAR_STATUS_ADDED, SchedEvent.CALENDAR_STATUS_UPDATED, SchedEvent.CALENDAR_STATUS_REMOVED, SchedEvent.TEMPLATE_STATUS_ADDED, SchedEvent.TEMPLATE_STATUS_UPDATED, SchedEvent.TEMPLATE_STATUS_REMOVED, SchedEvent.TEMPLATE_GROUP_STATUS_ADDED, SchedEvent.TEMPLATE_GROUP_STATUS_UPDATED, SchedEvent.TEMPLATE_GROUP_STATUS_REMOVED,
			61, 60, 62 }) {
			// Reasons 61, 60 and 62 act on reports as insert, removal and update; 61 and 62 carry
			// an Integer report id that is wrapped in a JID, while 60 carries a JID directly.
			@Override
			public void eventOccurred(SchedEvent evt) throws SchedException {
				if (evt.hasReason(SchedEvent.QUEUE_ADDED_STATUS)) {
					JobQueue queue = queues.get((JID) evt.getSource());
					String name = queue.getName();
					// Only the queue whose name equals QueueSet.DEFAULT_QUEUE gets a
					// non-deleteable node; every other queue is deleteable.
					insertQueueNode(queue.getId(), name, !(QueueSet.DEFAULT_QUEUE.equals(name)));
				} else if (evt.hasReason(SchedEvent.QUEUE_REMOVED_STATUS)) {
					JID id = (JID) evt.getSource();
					// When no queue node has the id, nothing is removed, so a removal for an
					// unknown or already removed queue has no effect.
					int idx = indexOf(queueSet, id);
					if (idx >= 0) {
						removeNodeFromParent((DefaultMutableTreeNode) queueSet.getChildAt(idx));
					}
				} else if (evt.hasReason(SchedEvent.QUEUE_RENAMED) || evt.hasReason(SchedEvent.QUEUE_RESIZED)) {
					// Rename and resize share one path: the name is refreshed, then the node is
					// removed and reinserted with -1 so it moves to its sorted place, and
					// nodeStructureChanged lets views reload the possibly reordered list.
					JID id = (JID) evt.getSource();
					int idx = indexOf(queueSet, id);
					if (idx >= 0) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) queueSet.getChildAt(idx);
						((ModelItem) node.getUserObject()).setName(queues.get(id).getName());
						removeNodeFromParent(node);
						insertNodeInto(node, queueSet, -1);
						nodeChanged(node);
						nodeStructureChanged(queueSet);
					}

				} else if (evt.hasReason(SchedEvent.AGENT_ADDED_STATUS)) {
					JobAgent agent = agents.get((JID) evt.getSource());
					// Agent nodes carry a tooltip, and only the local agent is made
					// non-deleteable.
					insertNodeInto(agent.getId(), agent.getName(), JobDbTreeModel.createToolTip(agent, ModelItem.TYPE_AGENT), ModelItem.TYPE_AGENT, !agent.isLocalAgent(), agentSet);

				} else if (evt.hasReason(SchedEvent.AGENT_REMOVED_STATUS)) {
					JID id = (JID) evt.getSource();
					int idx = indexOf(agentSet, id);
					if (idx >= 0) {
						removeNodeFromParent((DefaultMutableTreeNode) agentSet.getChildAt(idx));
					}
				} else if (evt.hasReason(SchedEvent.AGENT_UPDATED_STATUS)) {
					JobAgent agent = agents.get((JID) evt.getSource());
					// The node is located by the agent's own id after fetching the agent, then
					// given the new name and tooltip and moved to its sorted position.
					int idx = indexOf(agentSet, agent.getId());
					if (idx >= 0) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) agentSet.getChildAt(idx);
						ModelItem mi = (ModelItem) node.getUserObject();
						mi.setName(agent.getName());
						mi.setToolTip(JobDbTreeModel.createToolTip(agent, ModelItem.TYPE_AGENT));
						removeNodeFromParent(node);
						insertNodeInto(node, agentSet, -1);
						nodeChanged(node);
						nodeStructureChanged(agentSet);
					}

				} else if (evt.hasReason(61)) {
					// The report node is deleteable only when the report id is zero or more, so id
					// 5 gives a deleteable node and id -1 does not.
					Report report = reports.get(new JID(((Integer) evt.getSource()).intValue()));
					ReportBO rbo = new ReportBO(report);
					insertNodeInto(new JID(report.getId()), report.getName(), JobDbTreeModel.createToolTip(rbo, 20), 20, (report.getId() >= 0), reportSet);

				} else if (evt.hasReason(60)) {
					JID id = (JID) evt.getSource();
					int idx = indexOf(reportSet, id);
					if (idx >= 0) {
						removeNodeFromParent((DefaultMutableTreeNode) reportSet.getChildAt(idx));
					}
				} else if (evt.hasReason(62)) {
					// The existing item gets its new name and tooltip, then the whole report
					// category is rebuilt from the set; the index is looked up again because the
					// rebuilt category holds new node objects.
					Report report = reports.get(new JID(((Integer) evt.getSource()).intValue()));
					ReportBO rbo = new ReportBO(report);
					int idx = indexOf(reportSet, new JID(report.getId()));
					if (idx >= 0) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) reportSet.getChildAt(idx);
						ModelItem mi = (ModelItem) node.getUserObject();
						mi.setName(report.getName());
						mi.setToolTip(JobDbTreeModel.createToolTip(rbo, 20));
						// rebuild all report nodes with their current data
						initReportList();
						idx = indexOf(reportSet, new JID(report.getId()));
						DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) reportSet.getChildAt(idx);
						nodeChanged(newNode);
						// initReportList's removeAllChildren and its inserts change the category,
						// so nodeStructureChanged lets views reload the whole report list.
						nodeStructureChanged(reportSet);
					}

				} else if (evt.hasReason(SchedEvent.CALENDAR_STATUS_ADDED)) {
					JobCalendar calendar = calendars.get((JID) evt.getSource());
					String name = calendar.getName();
					// A calendar named JobCalendarSet.DEFAULT_CALENDAR_NAME is made
					// non-deleteable; all others are deleteable.
					insertCalendarNode(calendar.getId(), name, JobDbTreeModel.createToolTip(calendar, ModelItem.TYPE_CALENDAR), !(JobCalendarSet.DEFAULT_CALENDAR_NAME.equals(name)));
				} else if (evt.hasReason(SchedEvent.CALENDAR_STATUS_UPDATED)) {
					JobCalendar calendar = calendars.get((JID) evt.getSource());
					// Calendar updates refresh name and tooltip and move the node to its sorted
					// position, as the queue and agent updates do.
					int idx = indexOf(calendarSet, calendar.getId());
					if (idx >= 0) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) calendarSet.getChildAt(idx);
						ModelItem mi = (ModelItem) node.getUserObject();
						mi.setName(calendar.getName());
						mi.setToolTip(JobDbTreeModel.createToolTip(calendar, ModelItem.TYPE_CALENDAR));
						removeNodeFromParent(node);
						insertNodeInto(node, calendarSet, -1);
						nodeChanged(node);
						nodeStructureChanged(calendarSet);
					}

				} else if (evt.hasReason(SchedEvent.CALENDAR_STATUS_REMOVED)) {
					JID id = (JID) evt.getSource();
					int idx = indexOf(calendarSet, id);
					if (idx >= 0) {
						removeNodeFromParent((DefaultMutableTreeNode) calendarSet.getChildAt(idx));
					}
				} else if (evt.hasReason(SchedEvent.TEMPLATE_STATUS_ADDED)) {
					JobTemplate template = jobTemplates.getJobTemplate((JID) evt.getSource());
					String name = template.getName();
					// The template node goes under its group node, found by the template's parent
					// id, and is always deleteable.
					insertTemplateNode(template.getParentId(), template.getId(), name, JobDbTreeModel.createToolTip(template, ModelItem.TYPE_TEMPLATE), true);
				} else if (evt.hasReason(SchedEvent.TEMPLATE_STATUS_UPDATED)) {
					JobTemplate template = jobTemplates.getJobTemplate((JID) evt.getSource());
					// The group node is found first by the template's parent id, then the template
					// node inside it; if either lookup misses, the tree is left unchanged.
					int idx = indexOf(jobTemplateSet, template.getParentId());
					if (idx >= 0) {
						DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) jobTemplateSet.getChildAt(idx);
						int x = indexOf(parentNode, template.getId());
						if (x >= 0) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode.getChildAt(x);
							ModelItem mi = (ModelItem) node.getUserObject();
							mi.setName(template.getName());
							mi.setToolTip(JobDbTreeModel.createToolTip(template, ModelItem.TYPE_TEMPLATE));
							removeNodeFromParent(node);
							insertNodeInto(node, parentNode, -1);
							nodeChanged(node);
							nodeStructureChanged(parentNode);
						}
					}
				} else if (evt.hasReason(SchedEvent.TEMPLATE_STATUS_REMOVED)) {
					// The template set has already dropped the template, so its node is found by id.
					JID id = (JID) evt.getSource();
					// Each group is searched in turn, and the loop stops after the first group
					// holding the id.
					for (int idx = 0; idx < jobTemplateSet.getChildCount(); idx++) {
						DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) jobTemplateSet.getChildAt(idx);
						int x = indexOf(parentNode, id);
						if (x >= 0) {
							removeNodeFromParent((DefaultMutableTreeNode) parentNode.getChildAt(x));
							break;
						}
					}
				} else if (evt.hasReason(SchedEvent.TEMPLATE_GROUP_STATUS_ADDED)) {
					JobTemplateGroup group = jobTemplates.getJobTemplateGroup((JID) evt.getSource());
					String name = group.getName();
					// Template groups are added directly under the template category, deleteable
					// and with a tooltip.
					insertTemplateGroupNode(group.getId(), name, JobDbTreeModel.createToolTip(group, ModelItem.TYPE_TEMPLATE_GROUP), true);
				} else if (evt.hasReason(SchedEvent.TEMPLATE_GROUP_STATUS_UPDATED)) {
					JobTemplateGroup group = jobTemplates.getJobTemplateGroup((JID) evt.getSource());
					// Updating a group moves only the group node; its template children travel
					// with it.
					int idx = indexOf(jobTemplateSet, group.getId());
					if (idx >= 0) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) jobTemplateSet.getChildAt(idx);
						ModelItem mi = (ModelItem) node.getUserObject();
						mi.setName(group.getName());
						mi.setToolTip(JobDbTreeModel.createToolTip(group, ModelItem.TYPE_TEMPLATE_GROUP));
						removeNodeFromParent(node);
						insertNodeInto(node, jobTemplateSet, -1);
						nodeChanged(node);
						nodeStructureChanged(jobTemplateSet);
					}

				} else if (evt.hasReason(SchedEvent.TEMPLATE_GROUP_STATUS_REMOVED)) {
					// The template set has already dropped the group, so its node is found by id.
					int idx = indexOf(jobTemplateSet, (JID) evt.getSource());
					if (idx >= 0) {
						removeNodeFromParent((DefaultMutableTreeNode) jobTemplateSet.getChildAt(idx));
					}
				}
			}
		});

		// Keep the folder and job nodes in sync with the job database
		business.getNotifier().addListener(new SchedListener(new int[] { SchedEvent.JOB_DB_OPENED, SchedEvent.FOLDER_CREATED, SchedEvent.FOLDER_DELETED, SchedEvent.FOLDER_UPDATED, SchedEvent.JOB_CREATED, SchedEvent.JOB_DELETED, SchedEvent.JOB_UPDATED }) {
			// Handles the database open event and folder and job changes; folder and job sources
			// are cast to JID.
			@Override
			public void eventOccurred(SchedEvent evt) throws SchedException {
				if (evt.hasReason(SchedEvent.JOB_DB_OPENED)) {
					// The root label becomes the absolute path of the datastore location.
					String datastoreName = new File(jobDb.getLocation()).getAbsolutePath();
					Object o = JobDbTreeModel.this.getRoot();
					DefaultMutableTreeNode currentRoot = (DefaultMutableTreeNode) o;
					((ModelItem) currentRoot.getUserObject()).setName(datastoreName);
					initFolderList();
					// initFolderList rebuilds the folder branch partly through removeAllChildren,
					// which fires no model event, so this structure change makes views reload the
					// whole tree.
					nodeStructureChanged(root);

				} else if (evt.hasReason(SchedEvent.FOLDER_CREATED)) {
					// Events arrive later on the event thread, so a folder made right after the
					// database opened (the first start's folder) is already loaded by reason 4.
					if (findFolderNode((JID) evt.getSource()) == null) {
						// Passing true skips the folder's jobs, so the new folder node starts
						// without job children; jobs are added later by the JOB_CREATED handler.
						insertFolder(jobDb.getFolder((JID) evt.getSource()), true);
					}
				} else if (evt.hasReason(SchedEvent.FOLDER_DELETED)) {
					int idx = indexOf(folderSet, (JID) evt.getSource());
					removeNodeFromParent((DefaultMutableTreeNode) folderSet.getChildAt(idx));
				} else if (evt.hasReason(SchedEvent.FOLDER_UPDATED)) {
					int idx = indexOf(folderSet, (JID) evt.getSource());
					// The folder node is selected and its expanded state read before the move,
					// because removing a node drops its expanded state in the view; the state is
					// restored after reinsertion.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) folderSet.getChildAt(idx);
					ModelItem mi = (ModelItem) node.getUserObject();
					Folder folder = jobDb.getFolder((JID) evt.getSource());
					mi.setName(folder.getName());
					mi.setToolTip(JobDbTreeModel.createToolTip(folder, ModelItem.TYPE_FOLDER));
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
					JobDatabaseTreeView tree = ((MasterController) ctrl).getJobDataBaseTree();
					tree.selectAfterInsert(new TreePath(node.getPath()));
					boolean isExpanded = tree.isSelectionPathExpanded();
					removeNodeFromParent(node);
					// Reinserting with -1 puts the renamed folder into its sorted position among
					// the other folders.
					insertNodeInto(node, parent, -1);
					nodeChanged(node);
					if (isExpanded) {
						tree.expandSelectionPath();
					}
				} else if (evt.hasReason(SchedEvent.JOB_CREATED)) {
					JobProperties properties = jobDb.getJob((JID) evt.getSource());
					JID id = properties.getFolderId();
					// Only direct children of the folder category are compared with the job's
					// folder id; if no folder matches, the job is not added to the tree.
					for (Enumeration<?> children = folderSet.children(); children.hasMoreElements();) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
						JID thisId = ((ModelItem) node.getUserObject()).getId();
						if (thisId.equals(id)) {
							insertNodeInto(properties, node);
							break;
						}
					}
				} else if (evt.hasReason(SchedEvent.JOB_DELETED)) {
					// findJobNode searches inside every folder, and a null result means the job is
					// not shown, so nothing is removed.
					DefaultMutableTreeNode jobNode = findJobNode((JID) evt.getSource());
					if (jobNode != null) {
						removeNodeFromParent(jobNode);
					}
				} else if (evt.hasReason(SchedEvent.JOB_UPDATED)) {
					// Status flags, name, tooltip and parent id are refreshed, then the node is
					// reinserted under the node for the job's current folder id, so a job moved to
					// another folder changes branch here.
					JobProperties properties = jobDb.getJob((JID) evt.getSource());
					DefaultMutableTreeNode jobNode = findJobNode(properties.getId());
					ModelItem mi = (ModelItem) jobNode.getUserObject();
					setModelItemFromJobProperties(mi, properties);
					mi.setName(properties.getName());
					mi.setToolTip(JobDbTreeModel.createToolTip(properties, ModelItem.TYPE_JOB));
					mi.setParentId(properties.getFolderId());
					removeNodeFromParent(jobNode);
					DefaultMutableTreeNode folderNode = findFolderNode(properties.getFolderId());
					insertNodeInto(jobNode, folderNode, -1);
					nodeChanged(jobNode);
				}
			}
		});

		// Keep the database interface and profile nodes in sync with the profile manager
		business.getNotifier().addListener(
			new SchedListener(new int[] { SchedEvent.DB_INTERFACE_ADDED_STATUS, SchedEvent.DB_INTERFACE_REMOVED_STATUS, SchedEvent.DB_INTERFACE_UPDATED_STATUS, SchedEvent.DB_PROFILE_ADDED_STATUS, SchedEvent.DB_PROFILE_REMOVED_STATUS, SchedEvent.DB_PROFILE_UPDATED_STATUS }) {
				// Interface and profile nodes are ordered by findInsertionIndex, a
				// case-insensitive name order, rather than by the ModelItem ordering used for
				// index -1.
				@Override
				public void eventOccurred(SchedEvent evt) throws SchedException {
					if (evt.hasReason(SchedEvent.DB_PROFILE_ADDED_STATUS)) {
						DbProfile profile = profileManager.getProfile((JID) evt.getSource());
						// The owning interface is obtained from the profile id, and the profile
						// node is inserted under that interface's node.
						DbInterface iface = profileManager.getProfilesInterface((JID) evt.getSource());
						ModelItem mi = new ModelItem(profile.getName(), JobDbTreeModel.createToolTip(profile, ModelItem.TYPE_PROFILE), ModelItem.TYPE_PROFILE, profile.getId(), iface.getId(), true);
						DefaultMutableTreeNode node = new DefaultMutableTreeNode(mi);
						DefaultMutableTreeNode parent = findInterfaceNode(iface.getId());
						insertNodeInto(node, parent, findInsertionIndex(parent, mi.getName()));
						nodeChanged(node);

					} else if (evt.hasReason(SchedEvent.DB_PROFILE_REMOVED_STATUS)) {
						DefaultMutableTreeNode node = findProfileNode((JID) evt.getSource());
						if (node != null) {
							removeNodeFromParent(node);
						}
					} else if (evt.hasReason(SchedEvent.DB_PROFILE_UPDATED_STATUS)) {
						DbProfile profile = profileManager.getProfile((JID) evt.getSource());
						DbInterface iface = profileManager.getProfilesInterface((JID) evt.getSource());
						// The parent id is reset to the interface the profile currently belongs
						// to, and the node is moved under that interface's node in name order.
						DefaultMutableTreeNode node = findProfileNode(profile.getId());
						ModelItem mi = (ModelItem) node.getUserObject();
						mi.setName(profile.getName());
						mi.setToolTip(JobDbTreeModel.createToolTip(profile, ModelItem.TYPE_PROFILE));
						mi.setParentId(iface.getId());
						removeNodeFromParent(node);
						DefaultMutableTreeNode parent = findInterfaceNode(iface.getId());
						insertNodeInto(node, parent, findInsertionIndex(parent, mi.getName()));
						nodeChanged(node);

					} else if (evt.hasReason(SchedEvent.DB_INTERFACE_ADDED_STATUS)) {
						DbInterface iface = profileManager.getInterface((JID) evt.getSource());
						// The new item uses the interface id both as its id and as its parent id,
						// and always takes TYPE_INTERFACE regardless of the interface name.
						ModelItem mi = new ModelItem(iface.getName(), JobDbTreeModel.createToolTip(iface, ModelItem.TYPE_INTERFACE), ModelItem.TYPE_INTERFACE, iface.getId(), iface.getId(), true);
						DefaultMutableTreeNode node = new DefaultMutableTreeNode(mi);
						insertNodeInto(node, dbInterfaceSet, findInsertionIndex(dbInterfaceSet, mi.getName()));
						nodeChanged(node);

					} else if (evt.hasReason(SchedEvent.DB_INTERFACE_REMOVED_STATUS)) {
						DefaultMutableTreeNode node = findInterfaceNode((JID) evt.getSource());
						if (node != null) {
							// Removing an interface node also removes the profile nodes beneath
							// it.
							removeNodeFromParent(node);
						}
					} else if (evt.hasReason(SchedEvent.DB_INTERFACE_UPDATED_STATUS)) {
						DbInterface iface = profileManager.getInterface((JID) evt.getSource());
						DefaultMutableTreeNode node = findInterfaceNode(iface.getId());
						ModelItem mi = (ModelItem) node.getUserObject();
						mi.setName(iface.getName());
						mi.setToolTip(JobDbTreeModel.createToolTip(iface, ModelItem.TYPE_INTERFACE));
						mi.setParentId(iface.getId());
						removeNodeFromParent(node);
						insertNodeInto(node, dbInterfaceSet, findInsertionIndex(dbInterfaceSet, mi.getName()));
						nodeChanged(node);
					}
				}
			});
	}


	/**
	 * Each queue is re-added through the sorting insert, which fires its own insertion event and
	 * asks the view to select the node.
	 */
	private void initQueueList() {
		queueSet.removeAllChildren();
		for (Enumeration<?> c = queues.queues(); c.hasMoreElements();) {
			JobQueue queue = (JobQueue) c.nextElement();
			insertNodeInto(queue.getId(), queue.getName(), ModelItem.TYPE_QUEUE, !queue.isDefaultQueue(), queueSet);
		}
	}


	private void initAgentList() {
		agentSet.removeAllChildren();
		for (Enumeration<?> c = agents.agents(); c.hasMoreElements();) {
			JobAgent agent = (JobAgent) c.nextElement();
			insertNodeInto(agent.getId(), agent.getName(), JobDbTreeModel.createToolTip(agent, ModelItem.TYPE_AGENT), ModelItem.TYPE_AGENT, !agent.isLocalAgent(), agentSet);
		}
	}


	/**
	 * Report children take type 20 and are deleteable only for ids of zero or more.
	 */
	private void initReportList() {
		reportSet.removeAllChildren();
		for (Enumeration<?> c = reports.reports(); c.hasMoreElements();) {
			Report obj = (Report) c.nextElement();
			ReportBO rbo = new ReportBO(obj);
			insertNodeInto(new JID(obj.getId()), obj.getName(), JobDbTreeModel.createToolTip(rbo, 20), 20, (obj.getId() >= 0), reportSet);
		}
	}


	/**
	 * Interface and profile nodes are attached with DefaultMutableTreeNode.insert, which fires no
	 * model events, and one nodesWereInserted call follows; each interface gets its profiles
	 * before it joins the tree, and null list entries are skipped.
	 */
	private void initDatabaseList() {
		dbInterfaceSet.removeAllChildren();
		List<DbInterface> interfaces = profileManager.getInterfaceList();
		int size = interfaces.size();
		for (int i = 0; i < size; i++) {
			DbInterface iface = interfaces.get(i);
			if (iface != null) {
				int innerType = ModelItem.TYPE_INTERFACE;
				boolean innerEnabled = true;
				// An interface named exactly ODBC gets TYPE_INTERFACE_ODBC and a disabled item;
				// createToolTip builds the same text for both interface types.
				if (iface.getName().equals("ODBC")) {
					innerType = ModelItem.TYPE_INTERFACE_ODBC;
					innerEnabled = false;
				} else {
					innerType = ModelItem.TYPE_INTERFACE;
				}
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ModelItem(iface.getId(), iface.getName(), JobDbTreeModel.createToolTip(iface, innerType), innerType, innerEnabled));
				addDbProfiles(iface, node);
				// Interfaces stay in case-insensitive name order: inserting Oracle, db2, MySQL in
				// turn yields db2, MySQL, Oracle.
				int idx = findInsertionIndex(dbInterfaceSet, iface.getName());
				dbInterfaceSet.insert(node, idx);
			}
		}

		// Fire this afterwards
		int[] indices = new int[size];
		for (int i = 0; i < size; i++) {
			indices[i] = i;
		}
		nodesWereInserted(dbInterfaceSet, indices);
	}


	/**
	 * Adds the profiles with insert, so no events fire; this works because the interface node is
	 * not yet in the tree and the caller reports insertions afterwards.
	 */
	private void addDbProfiles(DbInterface iface, DefaultMutableTreeNode node) {
		List<DbProfile> profiles = profileManager.getProfileList(iface.getId());
		int size = profiles.size();
		for (int i = 0; i < size; i++) {
			DbProfile profile = profiles.get(i);
			DefaultMutableTreeNode profileNode = new DefaultMutableTreeNode(new ModelItem(profile.getName(), JobDbTreeModel.createToolTip(profile, ModelItem.TYPE_PROFILE), ModelItem.TYPE_PROFILE, profile
				.getId(), iface.getId(), true));
			int idx = findInsertionIndex(node, profile.getName());
			node.insert(profileNode, idx);
		}
	}


	/**
	 * Follows the same pattern as initDatabaseList: groups get their templates before joining the
	 * category, insert fires no events, and one nodesWereInserted call reports the groups.
	 */
	private void initTemplateList() {
		jobTemplateSet.removeAllChildren();
		List<JobTemplateGroup> templateGroups = jobTemplates.getTemplateGroups();
		int size = templateGroups.size();
		for (int i = 0; i < size; i++) {
			JobTemplateGroup group = templateGroups.get(i);
			int innerType = ModelItem.TYPE_TEMPLATE_GROUP;
			boolean innerEnabled = true;
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ModelItem(group.getId(), group.getName(), JobDbTreeModel.createToolTip(group, innerType), innerType, innerEnabled));
			addTemplates(group, node);
			int idx = findInsertionIndex(jobTemplateSet, group.getName());
			jobTemplateSet.insert(node, idx);
		}

		// Fire this afterwards
		int[] indices = new int[size];
		for (int i = 0; i < size; i++) {
			indices[i] = i;
		}
		nodesWereInserted(jobTemplateSet, indices);
	}


	/**
	 * Templates are sorted into the group node by case-insensitive name and take the group id as
	 * their parent id.
	 */
	private void addTemplates(JobTemplateGroup group, DefaultMutableTreeNode node) {
		List<JobTemplate> templates = group.getTemplates();
		int size = templates.size();
		for (int i = 0; i < size; i++) {
			JobTemplate template = templates.get(i);
			DefaultMutableTreeNode templateNode = new DefaultMutableTreeNode(new ModelItem(template.getName(), JobDbTreeModel.createToolTip(template, ModelItem.TYPE_TEMPLATE), ModelItem.TYPE_TEMPLATE, template
				.getId(), group.getId(), true));
			int idx = findInsertionIndex(node, template.getName());
			node.insert(templateNode, idx);
		}
	}


	/**
	 * Returns the index of the first child whose name sorts after name ignoring case, or the child
	 * count to append; equal names go after existing ones, so inserting b into A, B, C returns 2.
	 */
	private int findInsertionIndex(DefaultMutableTreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			Object o = ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject();
			String currentName;
			if (o instanceof ModelItem) {
				currentName = ((ModelItem) o).getName();
			} else {
				currentName = ((ModelItem) o).getName();
			}
			// Every child must hold a ModelItem user object, or the cast in the loop fails.
			if (name.compareToIgnoreCase(currentName) < 0) {
				return (i);
			}
		}
		return (parent.getChildCount());
	}


	private void initCalendarList() {
		calendarSet.removeAllChildren();
		// The cast assumes jobCalendars yields JobCalendar elements; only the default calendar is
		// made non-deleteable.
		for (JobCalendar calendar : (Collection<JobCalendar>) calendars.jobCalendars()) {
			insertNodeInto(calendar.getId(), calendar.getName(), JobDbTreeModel.createToolTip(calendar, ModelItem.TYPE_CALENDAR), ModelItem.TYPE_CALENDAR, !calendar.isDefaultCalendar(), calendarSet);
		}
	}


	/**
	 * The folder category is cleared and refilled with each folder and its jobs; an exception from
	 * next or insertFolder is logged and the loop moves on to the next folder.
	 */
	private void initFolderList() throws SchedException {
		final String message = "initFolderList() : ";
		folderSet.removeAllChildren();
		for (SchedIterator folders = jobDb.getFolders(); folders.hasNext();) {
			try {
				insertFolder((Folder) folders.next(), false);
			} catch (SchedException e) {
				log.error(message, e);
			}
		}
	}


	/**
	 * Builds a multi-line tooltip from resource labels and the object's fields; the type selects a
	 * block, and obj must be of the class that block casts to, so type 20 expects a ReportBO. A
	 * type without a block, such as TYPE_QUEUE, yields an empty string.
	 */
	public static String createToolTip(BusinessObject obj, int type) {
		StringBuffer info = new StringBuffer();
		if (type == ModelItem.TYPE_AGENT) {
			JobAgent ob = (JobAgent) obj;
			info.append(Resources.get(RES_PREFIX + "agentNameTooltip") + " ");
			info.append(ob.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "agentLocationTooltip") + " ");
			if (ob.getLocation() != null) {
				info.append(ob.getLocation());
			}
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "agentPortTooltip") + " ");
			info.append(ob.getPort());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "agentTypeTooltip") + " ");
			// isCsheduler selects the Windows label; any other agent gets the Linux label.
			if (ob.isCsheduler()) {
				info.append(Resources.get(RES_PREFIX + "agentWindowsTooltip"));
			} else {
				info.append(Resources.get(RES_PREFIX + "agentLinuxTooltip"));
			}
			info.append("\n");
		}
		if (type == 20) {
			ReportBO ob = (ReportBO) obj;
			info.append(Resources.get(RES_PREFIX + "repNameTooltip") + " ");
			info.append(ob.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "repTitleTooltip") + " ");
			if (ob.getHeader() != null) {
				info.append(ob.getHeader());
			}
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "repDescTooltip") + " ");
			if (ob.getDescription() != null) {
				info.append(ob.getDescription());
			}
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "repFormatTooltip") + " ");
			// The output format is shown by its enum constant name.
			info.append(ob.getOutputFormat().name());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "repEmailTooltip") + " ");
			if (ob.getEmailRecipients() != null) {
				info.append(ob.getEmailRecipients());
			}
			info.append("\n");
		}
		if (type == ModelItem.TYPE_FOLDER) {
			Folder folder = (Folder) obj;
			info.append(Resources.get(RES_PREFIX + "folderNameTooltip") + " ");
			info.append(folder.getName());
			info.append("\n");
			if (folder.getDescription() != null && folder.getDescription().length() > 0) {
				// Folder and template descriptions wrap at 38 characters and job descriptions at
				// 44, and breakStringByEnter keeps at most two wrapped lines.
				info.append(JobDbTreeModel.breakStringByEnter(folder.getDescription(), 38));
			} else {
				info.append(Resources.get(RES_PREFIX + "noDescriptionTooltip"));
			}
			info.append("\n");
		}
		if (type == ModelItem.TYPE_JOB) {
			JobProperties ob = (JobProperties) obj;
			info.append(Resources.get(RES_PREFIX + "jobIDTooltip") + " ");
			info.append(ob.getId());
			info.append(" - ");
			info.append(ob.getName());
			info.append("\n");
			// Only program and SQL jobs get a type label; for other types that line is left empty.
			if (ob.getType() == JobProperties.TYPE_PROGRAM) {
				info.append(Resources.get(RES_PREFIX + "commandTooltip"));
			}
			if (ob.getType() == JobProperties.TYPE_SQL) {
				info.append(Resources.get(RES_PREFIX + "dataBaseCommandsTooltip"));
			}
			info.append("\n");
			if (ob.getDescription() != null && ob.getDescription().length() > 0) {
				info.append(JobDbTreeModel.breakStringByEnter(ob.getDescription(), 44));
			} else {
				info.append(Resources.get(RES_PREFIX + "noDescriptionTooltip"));
			}
			info.append("\n");
		}

		if (type == ModelItem.TYPE_CALENDAR) {
			JobCalendar calendar = (JobCalendar) obj;
			info.append(Resources.get(RES_PREFIX + "calendarNameTooltip") + " ");
			info.append(calendar.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "calendarTypeTooltip") + " ");
			if (calendar.isExclusive()) {
				info.append(Resources.get(RES_PREFIX + "calendarExclusiveTooltip"));
			} else {
				info.append(Resources.get(RES_PREFIX + "calendarInclusiveTooltip"));
			}
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "calendarDateTooltip") + " ");
			ArrayList<JobCalendarItem> dates = calendar.getDates();
			// At most three dates are listed; reaching a fourth appends ... instead, so a calendar
			// with five dates shows three dates followed by ....
			int maxcounter = 0;
			for (JobCalendarItem item : dates) {
				if (maxcounter == 3) {
					info.append("...");
					break;
				}
				Calendar cal = Calendar.getInstance();
				// The item's month goes straight into Calendar.set, whose month field is
				// zero-based, and the time of day stays that of the current instant.
				cal.set(item.getYear(), item.getMonth(), item.getDay());
				// Dates use the FULL style of the default locale.
				DateFormat currentDateFmt = DateFormat.getDateInstance(DateFormat.FULL);
				String sDate = currentDateFmt.format(cal.getTime());
				info.append(sDate + "\n");
				maxcounter++;
			}
			info.append("\n");
		}

		if (type == ModelItem.TYPE_PROFILE) {
			DbProfile dbiProfile = (DbProfile) obj;
			info.append(Resources.get(RES_PREFIX + "profileNameTooltip") + " ");
			info.append(dbiProfile.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "databaseURLTooltip") + " ");
			info.append(dbiProfile.getDatabaseUrl());
			info.append("\n");
		}
		// The ODBC interface type and the ordinary interface type share this block, so both get
		// the same tooltip text.
		if (type == ModelItem.TYPE_INTERFACE_ODBC || type == ModelItem.TYPE_INTERFACE) {
			DbInterface dbiInterface = (DbInterface) obj;
			info.append(Resources.get(RES_PREFIX + "interfaceNameTooltip") + " ");
			info.append(dbiInterface.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "driversClassTooltip") + " ");
			info.append(dbiInterface.getDriverClassName());
			info.append("\n");
		}
		if (type == ModelItem.TYPE_TEMPLATE_GROUP) {
			JobTemplateGroup group = (JobTemplateGroup) obj;
			info.append(Resources.get(RES_PREFIX + "groupNameTooltip") + " ");
			info.append(group.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "groupIDTooltip") + " ");
			info.append(group.getId());
			info.append("\n");
		}
		if (type == ModelItem.TYPE_TEMPLATE) {
			JobTemplate template = (JobTemplate) obj;
			info.append(Resources.get(RES_PREFIX + "templateNameTooltip") + " ");
			info.append(template.getName());
			info.append("\n");
			info.append(Resources.get(RES_PREFIX + "templateIDTooltip") + " ");
			info.append(template.getId());
			info.append("\n");

			if (template.getDescription() != null && template.getDescription().length() > 0) {
				info.append(JobDbTreeModel.breakStringByEnter(template.getDescription(), 38));
			} else {
				info.append(Resources.get(RES_PREFIX + "noDescriptionTooltip"));
			}
			info.append("\n");

		}

		return info.toString();
	}


	/**
	 * Wraps trimmed text into at most two lines of up to maxlen characters and adds an ellipsis
	 * when text remains; for example, aaaa bbbb cccc dddd with maxlen 6 gives aaaa, then bbbb,
	 * then ..., while text no longer than maxlen is returned unchanged.
	 */
	public static String breakStringByEnter(String aux, int maxlen) {
		int maxlines = 2;
		int currentlines = 0;
		int maxlength = maxlen;
		int pos = 0;
		aux = aux.trim();
		String datatotransfer = aux;
		StringBuffer outfinal = new StringBuffer();
		while (currentlines < maxlines & datatotransfer.length() > maxlength) {
			String checkenter = datatotransfer.substring(0, maxlength);
			// A newline inside the window becomes the break point first.
			pos = checkenter.indexOf('\n');

			if (pos < 0) {
				// A space or newline right at the cut position allows a break exactly at
				// maxlength; otherwise the last space inside the window is used, and with no space
				// the text is cut at maxlength.
				if (datatotransfer.charAt(maxlength) == ' ' | (datatotransfer.charAt(maxlength) == '\n')) {
					pos = maxlength;
				} else {
					pos = checkenter.lastIndexOf(" ");
				}

			}
			if (pos < 0) {
				pos = maxlength;
			}
			// When the remainder ends within two characters of the break point, it is kept whole
			// as the final line instead of being split.
			if ((datatotransfer.length() - 1) <= pos + 1) {
				outfinal.append(datatotransfer + "\n");
				datatotransfer = "";
			} else {
				String line1 = datatotransfer.substring(0, pos);
				outfinal.append(line1 + "\n");
				// The character at the break point, usually the space or newline, is dropped
				// before the next line.
				datatotransfer = datatotransfer.substring(pos + 1);
			}
			currentlines++;
		}
		// Reaching the two-line limit appends an ellipsis instead of the rest; otherwise the
		// unbroken remainder follows.
		if (currentlines == maxlines) {
			outfinal.append("...");
		} else {
			outfinal.append(datatotransfer);
		}
		return outfinal.toString();
	}


	/**
	 * Jobs sit one level below folders, so each folder's children are searched until the first
	 * match; the result is null when no folder holds the id.
	 */
	public DefaultMutableTreeNode findJobNode(JID id) {
		DefaultMutableTreeNode jobNode = null;
		for (Enumeration<?> folders = folderSet.children(); jobNode == null && folders.hasMoreElements();) {
			jobNode = findSubNode(id, (DefaultMutableTreeNode) folders.nextElement());
		}
		return jobNode;
	}


	/**
	 * Profiles sit under interface nodes and are found the same way, one level down.
	 */
	public DefaultMutableTreeNode findProfileNode(JID id) {
		DefaultMutableTreeNode profileNode = null;
		for (Enumeration<?> interfaces = dbInterfaceSet.children(); profileNode == null && interfaces.hasMoreElements();) {
			profileNode = findSubNode(id, (DefaultMutableTreeNode) interfaces.nextElement());
		}
		return profileNode;
	}


	public ModelItem getFirstFolder() {
		DefaultMutableTreeNode folderNode = null;
		ModelItem modelFolderNode = null;
		// getFirstChild throws NoSuchElementException when the folder category has no children,
		// rather than returning null.
		folderNode = (DefaultMutableTreeNode) folderSet.getFirstChild();
		if (folderNode != null) {
			modelFolderNode = (ModelItem) folderNode.getUserObject();
		}
		return (modelFolderNode);
	}


	/**
	 * Looks only at direct children of the folder category.
	 */
	private DefaultMutableTreeNode findFolderNode(JID id) {
		return findSubNode(id, folderSet);
	}


	private DefaultMutableTreeNode findInterfaceNode(JID id) {
		return findSubNode(id, dbInterfaceSet);
	}


	private DefaultMutableTreeNode findTemplateNode(JID id) {
		return findSubNode(id, jobTemplateSet);
	}


	/**
	 * A null id returns the category node itself. Types 9 and 10 both fall back to the folder
	 * category, and 17 and 16 both fall back to the template category. With an id, type 17
	 * searches the children of each template group. An unlisted type returns null.
	 */
	public DefaultMutableTreeNode findNodeByTypeAndId(JID id, int type) {
		// Search based on the node type
		DefaultMutableTreeNode found = null;
		switch (type) {
		case ModelItem.TYPE_AGENT:
			if (id == null) {
				return agentSet;
			} else {
				found = findSubNode(id, agentSet);
			}
			break;

		case 20:
			if (id == null) {
				return reportSet;
			} else {
				found = findSubNode(id, reportSet);
			}
			break;

		case ModelItem.TYPE_QUEUE:
			if (id == null) {
				return queueSet;
			} else {
				found = findSubNode(id, queueSet);
			}
			break;

		case ModelItem.TYPE_CALENDAR:
			if (id == null) {
				return calendarSet;
			} else {
				found = findSubNode(id, calendarSet);
			}
			break;

		case ModelItem.TYPE_FOLDER:
			if (id == null) {
				return folderSet;
			} else {
				found = findFolderNode(id);
			}
			break;

		// A job lookup goes through findJobNode, which searches inside each folder, while a null
		// id returns the folder category.
		case ModelItem.TYPE_JOB:
			if (id == null) {
				return folderSet;
			} else {
				found = findJobNode(id);
			}
			break;

		case ModelItem.TYPE_TEMPLATE_GROUP:
			if (id == null) {
				return jobTemplateSet;
			} else {
				found = findSubNode(id, jobTemplateSet);
			}
			break;
		case ModelItem.TYPE_TEMPLATE:
			if (id == null) {
				return jobTemplateSet;
			} else {
				for (Enumeration<?> groups = jobTemplateSet.children(); found == null && groups.hasMoreElements();) {
					found = findSubNode(id, (DefaultMutableTreeNode) groups.nextElement());
				}
			}
			break;
		case ModelItem.TYPE_PROFILE:
			if (id == null) {
				return dbInterfaceSet;
			} else {
				found = findProfileNode(id);
			}
			break;
		}
		// Done
		return found;
	}


	/**
	 * Checks only direct children of parent and stops at the first child whose ModelItem id equals
	 * id; id is the receiver of equals, so it must not be null.
	 */
	private DefaultMutableTreeNode findSubNode(JID id, DefaultMutableTreeNode parent) {
		DefaultMutableTreeNode found = null;
		for (Enumeration<?> nodes = parent.children(); found == null && nodes.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			JID thisId = ((ModelItem) node.getUserObject()).getId();
			if (id.equals(thisId)) {
				found = node;
			}
		}
		return found;
	}


	private int indexOf(DefaultMutableTreeNode parent, JID id) {
		int idx = -1;
		int i = 0;
		// i is incremented after each visited child, so it equals that child's position when idx
		// is set; the result is -1 when nothing matches.
		for (Enumeration<?> nodes = parent.children(); idx < 0 && nodes.hasMoreElements(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			JID thisId = ((ModelItem) node.getUserObject()).getId();
			if (id.equals(thisId)) {
				idx = i;
			}
		}
		return idx;
	}


	/**
	 * Insert a folder in the tree, together with all job entries in the
	 * folder unless they are to be skipped.
	 * 
	 * @param folder
	 *            The folder
	 * @param skipJobs
	 *            Do not insert the folder's jobs
	 */
	private void insertFolder(Folder folder, boolean skipJobs) {
		// The folder node is inserted before its jobs, so each job insert has a parent already in
		// the model and fires its own event.
		final String message = "insertFolder() ";

		// Add to tree
		ModelItem mi = new ModelItem(folder.getName(), JobDbTreeModel.createToolTip(folder, ModelItem.TYPE_FOLDER), ModelItem.TYPE_FOLDER, folder.getId(), null, true);
		DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(mi);
		insertNodeInto(folderNode, folderSet, -1);

		// Add the jobs if needed
		if (!skipJobs) {
			try {
				for (SchedIterator jobs = jobDb.getJobsByFolder(mi.getId()); jobs.hasNext();) {
					JobProperties properties = (JobProperties) jobs.next();
					ModelItem job = new ModelItem(properties.getName(), JobDbTreeModel.createToolTip(properties, ModelItem.TYPE_JOB), ModelItem.TYPE_JOB, properties.getId(), mi.getId(), true);
					// The item is new, so flags are only set here; setModelItemFromJobProperties
					// also clears them for items that are reused.
					if (!properties.isEnabled()) {
						job.setStatus(ModelItem.STATUS_DISABLED);
					}
					if (properties.getProtectionLevel() > JobProperties.SECURE_NONE) {
						job.setStatus(ModelItem.STATUS_PROTECTED);
					}
					// Job nodes created here do not allow children, so they stay leaves.
					insertNodeInto(new DefaultMutableTreeNode(job, false), folderNode, -1);
				}
			} catch (SchedException e) {
				log.error(message, e);
			}
		}
	}


	/**
	 * Insert a new job into the tree.
	 * 
	 * @param job
	 *            The new job
	 * @param folderNode
	 *            The folder node in which it should be inserted
	 */
	private void insertNodeInto(JobProperties job, DefaultMutableTreeNode folderNode) {
		// The job's parent id is taken from the folder node's ModelItem, not from the job
		// properties.
		JID parentId = ((ModelItem) folderNode.getUserObject()).getId();
		ModelItem mi = new ModelItem(job.getName(), JobDbTreeModel.createToolTip(job, ModelItem.TYPE_JOB), ModelItem.TYPE_JOB, job.getId(), parentId, true);
		setModelItemFromJobProperties(mi, job);
		insertNodeInto(new DefaultMutableTreeNode(mi), folderNode, -1);
	}


	/**
	 * Sets or clears each flag so that an updated item matches the current properties; for
	 * example, a re-enabled job loses STATUS_DISABLED.
	 */
	private void setModelItemFromJobProperties(ModelItem jobItem, JobProperties properties) {
		// Disabled or enabled
		if (properties.isEnabled()) {
			jobItem.removeStatus(ModelItem.STATUS_DISABLED);
		} else {
			jobItem.setStatus(ModelItem.STATUS_DISABLED);
		}
		// Protected
		if (properties.getProtectionLevel() > JobProperties.SECURE_NONE) {
			jobItem.setStatus(ModelItem.STATUS_PROTECTED);
		} else {
			jobItem.removeStatus(ModelItem.STATUS_PROTECTED);
		}
	}


	/**
	 * Builds a ModelItem without a tooltip and sorts it into set via index -1.
	 */
	private void insertNodeInto(JID id, String name, int type, boolean deleteable, DefaultMutableTreeNode set) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ModelItem(id, name, type, deleteable));
		insertNodeInto(node, set, -1);
	}


	/**
	 * Same as the overload above, but the ModelItem also carries a tooltip.
	 */
	private void insertNodeInto(JID id, String name, String toolTip, int type, boolean deleteable, DefaultMutableTreeNode set) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ModelItem(id, name, toolTip, type, deleteable));
		insertNodeInto(node, set, -1);
	}


	/**
	 * Index -1 selects sorted placement: the node goes before the first child whose ModelItem
	 * compares greater, or at the end, so children A and C with new item B give index 1, and equal
	 * items go after existing ones. Other indices are used as given, and user objects must be
	 * Comparable.
	 */
	@Override
	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
		if (index == -1) {
			// Add in alphabetical order
			int min = 0;
			int max = parent.getChildCount();
			index = max;
			Comparable item = (Comparable) ((DefaultMutableTreeNode) newChild).getUserObject();
			for (int i = min; i < max; i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
				Comparable cmp = (Comparable) child.getUserObject();
				if (cmp.compareTo(item) > 0) {
					index = i;
					break;
				}
			}
		}
		super.insertNodeInto(newChild, parent, index);
		JobDatabaseTreeView tree = ((MasterController) ctrl).getJobDataBaseTree();
		// When the view exists, the newly inserted node is selected in it; a null view skips the
		// selection.
		if (tree != null) {
			tree.selectAfterInsert(new TreePath(((DefaultMutableTreeNode) newChild).getPath()));
		}
	}

}
