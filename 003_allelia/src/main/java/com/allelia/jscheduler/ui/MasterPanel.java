/*
 * Builds the scheduler's main window panel: a job database tree on the left inside a scroll pane,
 * a four-tab view (details, properties, log, output) on the right, a menu bar and toolbar on top,
 * and a status bar showing a countdown to the next scheduled execution plus a clock. Every menu
 * item, popup item and toolbar button wraps an action that the UIController looks up by name, so
 * this class only arranges them. Two listeners keep the log and output tabs in step with what is
 * selected or updated, and a third restarts a one-second countdown timer whenever the scheduler's
 * next execution time changes. The builder methods and these listeners share the rightPane,
 * treeView, countdownLabel and countdownPopup fields, so the constructor must create each of them
 * before any code that uses it.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CheckBoxMenuItem;
import com.allelia.jscheduler.ui.misc.MenuUtil;
import com.allelia.jscheduler.ui.misc.PopupContainer;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;
import com.allelia.jscheduler.ui.tree.JobDatabaseTreeView;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class MasterPanel extends MainPanel {
	
	
	/**
	 * Each image constant is loaded once, through Resources.createIcon from a classpath path, when
	 * the class is initialised, so every user of these public fields shares the same ImageIcon
	 * objects.
	 */
	public static final ImageIcon rootIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/database.gif");

	/**
	 * The closed and opened variants come in pairs, such as queueSetIcon and expandedQueueSetIcon,
	 * one for each state of a set node.
	 */
	public static final ImageIcon queueSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/queue_closed.gif");
	
	public static final ImageIcon expandedQueueSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/queue_opened.gif");

	public static final ImageIcon queueIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/queue.gif");
	
	public static final ImageIcon queueIcon2 = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/queue2.gif");

	public static final ImageIcon queueMonitorIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/qmonitor.gif");

	public static final ImageIcon backgroundQueueIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/background_queue.gif");

	public static final ImageIcon agentsIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/agents_closed.gif");
	
	public static final ImageIcon expandedAgentsIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/agents_opened.gif");

	public static final ImageIcon agentIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/agent.gif");

	public static final ImageIcon calendarSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/calendar_closed.gif");
	
	public static final ImageIcon expandedCalendarSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/calendar_opened.gif");

	public static final ImageIcon calendarIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/calendar.gif");

	public static final ImageIcon jobsIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/jobs_closed.gif");
	
	public static final ImageIcon expandedJobsIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/jobs_opened.gif");

	public static final ImageIcon newJobIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/newjob.gif");

	public static final ImageIcon jobIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/job.gif");
	
	/**
	 * A job has separate images for disabled, protected, and both together
	 * (jobProtectedAndDisabled), so a job's image can show both flags at once.
	 */
	public static final ImageIcon jobIconDisabled = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/disable.gif");
	
	public static final ImageIcon jobIconProtected = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/protected.gif");
	
	public static final ImageIcon jobProtectedAndDisabled = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/disprotected.gif");

	
	public static final ImageIcon folderIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/cfolder.gif");
	
	public static final ImageIcon expandedFolderIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/exfolder.gif");

	public static final ImageIcon disabledFolderIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/dfolder.gif");

	public static final ImageIcon dbInterfacesRootIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/db_closed.gif");

	public static final ImageIcon expandedDbInterfacesRootIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/db_opened.gif");
	
	public static final ImageIcon dbInterfaceIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/db-interface.gif");
	
	public static final ImageIcon dbInterfaceOdbcIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/db-interface-odbc.gif");
	
	public static final ImageIcon dbProfileIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/db-profile.gif");
	
	public static final ImageIcon templateIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/template.gif");
	
	public static final ImageIcon templateGroupIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/template_group.gif");
	
	public static final ImageIcon exTemplateGroupIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/ex_template_group.gif");
	
	public static final ImageIcon templateGroupSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/templates_closed.gif");
	
	public static final ImageIcon expandedTemplateGroupSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/templates_opened.gif");
	
	public static final ImageIcon reportSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/report_closed.gif");
	
	public static final ImageIcon expandedReportSetIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/report_opened.gif");

	public static final ImageIcon reportIcon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/report.gif");

	public static final ImageIcon dbEditorSQLConstruct = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/editor_sql_construct.gif");
	
	public static final ImageIcon Icon = 
		Resources.createIcon("com/allelia/jscheduler/ui/res/db-interfaces-root.gif");
	
// -----------------------------------------------------------------------------
	
	private JSplitPane vertSplitPane;
	/**
	 * Created in createDBInfoView; selectNextJob also uses it to highlight the job that runs next.
	 */
	private JobDatabaseTreeView treeView;
	/**
	 * Tab indices are fixed by the order in which createJobInfoView adds the tabs: 0 details, 1
	 * properties, 2 log, 3 output. The listeners switch tabs 2 and 3 on and off by these numbers,
	 * so reordering the tabs would change which tabs they affect.
	 */
	private JTabbedPane rightPane;
	
	/**
	 * This is the Details tab. It receives the initial focus and shares the tree's context menu.
	 */
	private DetailsView jobInfo;
	private PropsView propsInfo;
	private LogView logInfo;
	private OutputView outputInfo;
		
	/**
	 * Shows either the "off" text or the formatted time left. The countdown TimerTask rewrites it
	 * once a second.
	 */
	private JLabel countdownLabel;
	/**
	 * Created in createStatusBar after the mouse listener that shows it. This is safe because the
	 * listener reads the field only when a click happens.
	 */
	private JPopupMenu countdownPopup;

// -----------------------------------------------------------------------------
	
	public MasterPanel(UIController ctrl) {
		// ctrl and help are inherited fields, and later steps use both, so the superclass
		// constructor must run first.
		super(ctrl);
		
		// Replaces the look and feel's global button focus map with one whose only bindings are
		// ENTER press and release, mapped to the "pressed" and "released" button actions. A
		// focused button then fires on ENTER. The change is application-wide and applies to
		// buttons whose UI is installed after this point.
		UIManager.getDefaults().put("Button.focusInputMap", 
				new UIDefaults.LazyInputMap(new Object[] {
				"ENTER", "pressed",
				"released ENTER", "released"
		}));

		setLayout(new BorderLayout());
		
		// createDBInfoView assigns treeView and createJobInfoView assigns rightPane. Both must run
		// before the split pane is built and before setEnabledAt is called.
		JScrollPane dbInfoView = createDBInfoView();
		createJobInfoView();
		// Only the log tab is disabled at start-up. The output tab stays enabled until the first
		// tree selection or job event decides its state.
		rightPane.setEnabledAt(2, false);
		
		vertSplitPane = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				dbInfoView,
				rightPane);
		// Continuous layout repaints both sides while the divider is dragged, and a narrow 5-pixel
		// divider is used without one-touch arrows.
		vertSplitPane.setContinuousLayout(true);
		vertSplitPane.setOneTouchExpandable(false);
		vertSplitPane.setDividerSize(5);
		
		vertSplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		// Must come after vertSplitPane is assigned, because it installs an input map on that
		// component.
		removeF8KeyAssignment();
		JToolBar toolBar = createToolbarPanel();
		// The toolbar sits in the WEST slot so it keeps its preferred width. The menu bar added to
		// the NORTH slot further down places the menu above it.
		JPanel jPanel2 = new JPanel();
		jPanel2.setLayout(new BorderLayout());
		jPanel2.add(BorderLayout.WEST, toolBar);
		add(BorderLayout.NORTH, jPanel2);
		
		// Extra width is shared 30/70 between tree and tabs. For example, if the window grows by
		// 100 pixels, the tree gains 30 and the tab pane gains 70.
		vertSplitPane.setResizeWeight(0.3);
		

		add(BorderLayout.CENTER, vertSplitPane);

		// The menu bar is an ordinary component placed in this panel, not set on a frame, so it
		// moves with the panel's layout.
		jPanel2.add(BorderLayout.NORTH, new MainMenu());
		
		// The status bar must be built here because createStatusBar also registers the countdown
		// listener that drives countdownLabel.
		add(BorderLayout.SOUTH, createStatusBar());
		
		help.enableHelp(toolBar, "overview");
		help.enableHelp(jobInfo, "overview");
		help.enableHelp(treeView, "overview");
		
		// Gives the Details view initial focus through the inherited setFocused.
		setFocused(jobInfo);
	}

//-----------------------------------------------------------------------------

	private void removeF8KeyAssignment() {
		// Takes the look and feel's shared split-pane ancestor map, installs it as vertSplitPane's
		// UI map, and then deletes the plain F8 binding. No copy is made, so the removal changes
		// the map object that was fetched from the UI defaults. If the look and feel has no such
		// key, map is null and the remove call throws a NullPointerException.
		String splitPaneKey = "SplitPane.ancestorInputMap";
		
		InputMap map = (InputMap)UIManager.get(splitPaneKey);

		SwingUtilities.replaceUIInputMap(vertSplitPane, JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, map);

		map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
	}

// -----------------------------------------------------------------------------


	public JobDatabaseTreeView getTreeView() {
		return treeView;
	}
	
// -----------------------------------------------------------------------------

	public JTabbedPane getTabControl() {
		// Gives callers the tab pane whose indices 0 to 3 hold details, properties, log and output
		// in that order.
		return rightPane;
	}

// -----------------------------------------------------------------------------

	public PropsView getPropsInfo() {
		return propsInfo;
	}
	
// -----------------------------------------------------------------------------

	public LogView getLogView() {
		return logInfo;
	}

// -----------------------------------------------------------------------------

	public OutputView getOutputView() {
		return outputInfo;
	}
	
// -----------------------------------------------------------------------------

	private void createJobInfoView() {
		// The four views are built here, before any listener that refers to them is registered.
		rightPane = new JTabbedPane(JTabbedPane.TOP);
		
		jobInfo = new DetailsView(ctrl);
		propsInfo = new PropsView(ctrl);
		logInfo = new LogView(ctrl);
		outputInfo = new OutputView(ctrl);
		
		// JTabbedPane.add returns the component it added, so setName labels the view panel itself
		// and not the tab title. Titles come from resource keys.
		rightPane.add(Resources.get("MainPanel.tabDetails"), jobInfo)
			.setName("DetailsTab");
		rightPane.add(Resources.get("MainPanel.tabProps"), propsInfo)
			.setName("PropertiesTab");
		rightPane.add(Resources.get("MainPanel.tabLog"), logInfo)
			.setName("LogTab");
		rightPane.add(Resources.get("MainPanel.tabOutput"), outputInfo)
			.setName("OutputTab");
		
		// log and output tabs are only available for jobs (item type 10)
		ctrl.addListener("tree_node_selection_changed", new SchedPropertyChangeAction() {
			// The event's new value is the selected tree item. Any value that is not a ModelItem,
			// such as null, is ignored, and the tabs keep their current state.
			public void propertyChangeImpl(PropertyChangeEvent event) {
				Object newSelection = event.getNewValue();
				if (newSelection instanceof ModelItem) {
					ModelItem modelItem = (ModelItem)newSelection;
					int itemType = modelItem.getType();
					if (itemType != ModelItem.TYPE_JOB) {
						rightPane.setEnabledAt(2, false);
						rightPane.setEnabledAt(3, false);
						// A disabled tab can stay selected, so when the log or output tab is
						// showing and a non-job is chosen, the view falls back to Details. For
						// example, if the output tab (3) is showing and a folder is clicked, tabs
						// 2 and 3 are disabled and tab 0 is selected.
						if (rightPane.getSelectedIndex() >= 2) {
							rightPane.setSelectedIndex(0);
						}
					} else {
						rightPane.setEnabledAt(2, true);
						rightPane.setEnabledAt(3, true);
					}
				}
			}
		});
		
		// A JOB_UPDATED event turns both tabs back on without checking what is currently selected
		// in the tree.
		ctrl.getBusiness().getNotifier().addListener(new SchedListener(SchedEvent.JOB_UPDATED) {
			public void eventOccurred(SchedEvent ev) {
				rightPane.setEnabledAt(2, true);
				rightPane.setEnabledAt(3, true);
			}
		});
		
// context menu on Details and Properties
		addMenuItemsTree(jobInfo);
		// Details and Properties get the same popup as the tree. Each call builds new menu items,
		// because a Swing component can have only one parent, but all the items wrap the same
		// named controller actions.
		addMenuItemsTree(propsInfo);
	}

// -----------------------------------------------------------------------------

	private JScrollPane createDBInfoView() {

		treeView = new JobDatabaseTreeView(ctrl);
		
		JScrollPane jScrollPane2 = new JScrollPane();
		// The tree goes into the viewport. The scroll pane and its bars are made non-focusable so
		// that keyboard focus traversal skips them and lands on the views.
		jScrollPane2.getViewport().add(treeView);
		jScrollPane2.setFocusable(false);
		jScrollPane2.getVerticalScrollBar().setFocusable(false);
		jScrollPane2.getHorizontalScrollBar().setFocusable(false);

		// One arrow click or wheel unit scrolls 12 pixels, which is roughly one tree row.
		jScrollPane2.getVerticalScrollBar().setUnitIncrement(12);
		
		// Mouse clicks on the tree will not request focus. Keyboard traversal can still reach it.
		treeView.setRequestFocusEnabled(false);

// context menu on JobDatabaseTreeView
		addMenuItemsTree(treeView);
		
		return jScrollPane2;
	}
	
// -----------------------------------------------------------------------------

	private void selectNextJob() {
		// The scheduler supplies the ID of the next job to run. The tree then looks for a node
		// that has both that ID and the job type.
		JID nextJobId = ctrl.getBusiness().getJobScheduler().getNextScheduledJobId();

		treeView.selectNodeByTypeAndId(nextJobId, ModelItem.TYPE_JOB);
	}
	
// -----------------------------------------------------------------------------
	
	private JPanel createStatusBar() {
		JPanel jPanel3 = new JPanel(new GridBagLayout());

		// This label is not stored and stays empty. It is there only to take up the stretchable
		// left part of the bar.
		JLabel statusLabel = new JLabel("");
		// Shows the "off" text until the first SCHEDULED_EXECUTION_TIME_CHANGED event starts a
		// countdown.
		countdownLabel = new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/clock2.gif"), JLabel.LEFT);
		countdownLabel.setText(Resources.get("MainPanel.statusbaroff"));
		
		countdownLabel.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				// A left double-click jumps to the next job. Any other click is checked as a
				// possible popup trigger.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					selectNextJob();
				} else {
					checkPopup(e);
				}
			}

			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			
			// Platforms differ on whether press or release is the popup trigger, so both events
			// are checked.
			public void mousePressed(MouseEvent e) {
				checkPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				checkPopup(e);
			}
			
			private void checkPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					countdownPopup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		
		countdownPopup = new JPopupMenu();
		
		// The popup's only entry does the same thing as a double-click on the countdown label.
		SchedAction showNextJobAction = new SchedAction() {
			public void actionPerformedImpl(ActionEvent ev) {
				selectNextJob();
			}
		};
		showNextJobAction.putValue(Action.NAME, Resources.get("MainPanel.showNextJob"));
		countdownPopup.add(new JMenuItem(showNextJobAction));
		
		// Column 0 spans the remaining rows, has horizontal weight 1 and fills horizontally, so it
		// takes all spare width and pushes the right-hand group to the edge.
		jPanel3.add(statusLabel, new GridBagConstraints(
	            0, 0, 1, GridBagConstraints.REMAINDER, 1, 0, 
	            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
	            new Insets(0, 0, 0, 0), 0, 0));

		// Items flow right-aligned with 5-pixel gaps and no vertical gap: separator, countdown,
		// separator, clock. The clock label comes from the inherited createClockLabel.
		JPanel statusBarPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		addVerticalSeparator(statusBarPanel);
		statusBarPanel.add(countdownLabel);
		addVerticalSeparator(statusBarPanel);
		statusBarPanel.add(createClockLabel());
		
		// Column 1 has zero weight and no fill, so it keeps its preferred size, with 1 pixel of
		// top inset and 2 pixels of left inset.
		jPanel3.add(statusBarPanel, new GridBagConstraints(
	            1, 0, 1, 1, 0, 0, 
	            GridBagConstraints.WEST, GridBagConstraints.NONE, 
	            new Insets(1, 2, 0, 0), 0, 0));

		
		// Each time the next execution time changes, the old countdown is stopped and a new one is
		// started. The method is synchronized so two events cannot both replace countDown at once
		// and leave a timer running.
		ctrl.getBusiness().getNotifier().addListener(new SchedListener(SchedEvent.SCHEDULED_EXECUTION_TIME_CHANGED) {

			Timer countDown = null;
			public synchronized void eventOccurred(SchedEvent ev) {

				// This value is read once per event and captured as final, so the task counts down
				// to a fixed moment until the next event replaces it.
				final Date nextPending = ctrl.getBusiness().getJobScheduler().getNextScheduledExecutionTime();
				if (countDown != null) {
					// cancel stops any further runs of the old timer. A tick that is already
					// running still finishes.
					countDown.cancel();
				}

				if (nextPending != null) {
					countDown = new Timer();
				
					// The first tick runs at once, so the label updates without a delay, and later
					// ticks follow every 1000 ms on the Timer's own background thread, not the
					// Swing event thread.
					countDown.schedule(new TimerTask() {
						public void run() {
							// The time left is the target minus now. For example, a target of
							// 12:00:10.000 read at 12:00:07.500 gives 2500 ms. Once the target has
							// passed, the value is negative, and the formatting is left to
							// DateUtil.formatCountDown.
							long millis = nextPending.getTime() - new Date().getTime();
							countdownLabel.setText(DateUtil.formatCountDown(millis));
						}
					}, 0, 1000);
				
				} else {
					// A null time means nothing is scheduled. The old timer has already been
					// cancelled, so this text stays until the next event.
					countdownLabel.setText(Resources.get("MainPanel.statusbaroff"));
				}
			}
		});
		
		return jPanel3;
	}
	
// -----------------------------------------------------------------------------
	
	private void addVerticalSeparator(JPanel panel) {
		// A 1×16-pixel grey panel acts as a thin vertical divider line between the status bar
		// items.
		JPanel p = new JPanel();
		p.setBackground(Color.GRAY);
		p.setPreferredSize(new Dimension(1, 16));
		panel.add(p);
	}
	
	
// -----------------------------------------------------------------------------
	
	private void addMenuItemsTree(PopupContainer component) {
		
		// The tree, Details and Properties views all receive this popup layout. The items are
		// created fresh on each call, but they take their enabled and checked state from the
		// shared named actions.
		component.addPopupMenuItem(new JMenuItem(ctrl.getActionByName("view_props_cmd")));
		component.addPopupMenuSeparator();
		
		// This New submenu lists the same commands as File | New, except the job database entry,
		// and adds the report item.
		JMenu newMenu = MenuUtil.createMenu("menuFileNew", "menuFileNewMnemonic");
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_job_cmd")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_job_from_template_cmd")));
		newMenu.add(new JSeparator());
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_folder_cmd")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_template_cmd")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_template_group_cmd")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("job_queues_cmd")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("job_agent_cmd")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_db_interface")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("new_db_profile")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("cmd_calendar_new")));
		newMenu.add(new JMenuItem(ctrl.getActionByName("cmd_report_new")));
		
		component.addPopupMenuItem(newMenu);
		
		component.addPopupMenuItem(new JMenuItem(ctrl.getActionByName("delete_job_cmd")));
		// The disable and protect commands are check items, so they can show the on/off state of
		// the current item.
		component.addPopupMenuItem(new CheckBoxMenuItem(ctrl.getActionByName("disable_job_cmd")));
		component.addPopupMenuItem(new CheckBoxMenuItem(ctrl.getActionByName("protect_job_cmd")));
		component.addPopupMenuItem(new JMenuItem(ctrl.getActionByName("duplicate_cmd")));
		component.addPopupMenuItem(new JMenuItem(ctrl.getActionByName("rename_cmd")));
		component.addPopupMenuSeparator();
		component.addPopupMenuItem(new JMenuItem(ctrl.getActionByName("run_now_cmd")));

		component.addPopupMenuItem(new JMenuItem(ctrl.getActionByName("edit_cmd")));
	}

// -----------------------------------------------------------------------------

	private JToolBar createToolbarPanel() {
		// The inherited createToolbar supplies the bar. Each button is built from a controller
		// action name and two resource keys, and setName gives it a fixed component name.
		JToolBar toolBar = createToolbar();

		JButton newJobButton = ToolbarUtil.createToolBarButton(ctrl, "new_job_cmd", "MainPanel.ttNewJob", "MainPanel.blNewJob");
		newJobButton.setName("NewJobButton");
		
		JButton newFolderButton = ToolbarUtil.createToolBarButton(ctrl, "new_folder_cmd", "MainPanel.ttNewFolder", "MainPanel.blNewFolder");
		newFolderButton.setName("NewFolderButton");
		
		JButton deleteButton = ToolbarUtil.createToolBarButton(ctrl, "delete_job_cmd", "MainPanel.ttDelete", "MainPanel.blDelete");
		deleteButton.setName("DeleteButton");
		
		// Disable is a toggle button, matching the check item used for the same action in the
		// menus.
		JToggleButton disableButton = ToolbarUtil.createToggleButton(ctrl, "disable_job_cmd", "MainPanel.ttDisable", "MainPanel.blDisable");
		disableButton.setName("DisableButton");
		
		JButton saveButton = ToolbarUtil.createToolBarButton(ctrl, "file_save_cmd", "MainPanel.ttSave", "MainPanel.blSave");
		saveButton.setName("SaveButton");
		
		JButton printButton = ToolbarUtil.createToolBarButton(ctrl, "print_job_properties", "MainPanel.ttPrint", "MainPanel.blPrint");
		printButton.setName("PrintButton");
		
		JButton findButton = ToolbarUtil.createToolBarButton(ctrl, "find_cmd", "MainPanel.ttFind", "MainPanel.blFind");
		findButton.setName("FindButton");
		
		JButton runNowButton = ToolbarUtil.createToolBarButton(ctrl, "run_now_cmd", "MainPanel.ttRunNow", "MainPanel.blRunNow");
		runNowButton.setName("RunNowButton");
		
		JButton propertiesButton = ToolbarUtil.createToolBarButton(ctrl, "view_props_cmd", "MainPanel.ttProperties", "MainPanel.blProperties");
		propertiesButton.setName("PropertiesButton");
		
		JButton editButton = ToolbarUtil.createToolBarButton(ctrl, "edit_cmd", "MainPanel.ttEdit", "MainPanel.blEdit");
		editButton.setName("EditButton");
		
		JButton debugButton = ToolbarUtil.createToolBarButton(ctrl, "debug_cmd", "MainPanel.ttDebug", "MainPanel.blDebug");
		debugButton.setName("DebugButton");

		JButton queueButton = ToolbarUtil.createToolBarButton(ctrl, "queue_monitor_cmd", "MainPanel.ttQueue", "MainPanel.blQueue");
		queueButton.setName("QueueButton");

		JButton dependencyButton = ToolbarUtil.createToolBarButton(ctrl, "tools_job_dependency", "MainPanel.ttDependency", "MainPanel.blDependency");
		dependencyButton.setName("DependencyButton");

		// The order in which buttons are added, not the order in which they were created, sets
		// their position. For example, Debug appears before Properties and Edit. The log, job
		// monitor and help buttons come from inherited factories.
		toolBar.add(newJobButton);
		toolBar.add(newFolderButton);
		toolBar.add(deleteButton);
		toolBar.add(disableButton);
		toolBar.add(saveButton);
		toolBar.add(printButton);
		toolBar.add(findButton);
		toolBar.add(runNowButton);
		toolBar.add(debugButton);
		toolBar.add(propertiesButton);
		toolBar.add(editButton);
		toolBar.add(createViewLogTButton());
		toolBar.add(createJobMonitorTButton());
		toolBar.add(queueButton);
		toolBar.add(dependencyButton);
		toolBar.add(createHelpTButton());
		
		return toolBar;
	}
	
// =============================================================================
	
	private class MainMenu extends JMenuBar {
		
		MainMenu() {
			init();
		}

// -----------------------------------------------------------------------------
		
		private void init() {
			// The call order sets the menu order from left to right: File, View, Report, Tools,
			// Help. The first four methods add their own menus, while createHelpMenu returns its
			// menu for init to add.
			createFileMenu();
			createViewMenu();
			createReportMenu();
			createToolsMenu();
			add(createHelpMenu());
		}
		
// -----------------------------------------------------------------------------
		
		private void createFileMenu() {
			// Each local is null-initialised, assigned once below, and named so it can be found by
			// that name.
			JMenuItem fileSaveMenuItem = null;
			JMenuItem fileSaveAsMenuItem = null;
			JMenuItem fileOpenMenuItem = null;
			JMenuItem newJobMenuItem = null;
			JMenuItem newJobFromTemplateMenuItem = null;
			JMenuItem newFolderMenuItem = null;
			JMenuItem newTemplateMenuItem = null;
			JMenuItem newTemplateGroupMenuItem = null;
			JMenuItem newJobDbMenuItem = null;
			JMenuItem newJobQueueMenuItem = null;
			JMenuItem newRemoteAgentMenuItem = null;
			JMenuItem newDbInterfaceMenuItem = null;
			JMenuItem newDbProfileMenuItem = null;
			JMenuItem newCalendarMenuItem = null;
			JMenuItem newReportMenuItem = null;
			JMenuItem deleteMenuItem = null;
			JMenuItem disableJobMenuItem = null;
			JMenuItem protectJobMenuItem = null;
			JMenuItem duplicateJobMenuItem = null;
			JMenuItem viewPropertiesMenuItem = null;
			JMenuItem renameMenuItem = null;
			JMenuItem findMenuItem = null;
			JMenuItem runNowMenuItem = null;
			JMenuItem editScriptMenuItem = null;
			JMenuItem debugScriptMenuItem = null;
			JMenuItem printSetupMenuItem = null;
			JMenuItem printJobListMenuItem = null;
			JMenuItem printJobProperties = null;
			JMenuItem printLogMenuItem = null;
			
			// This call must name MasterPanel.this explicitly, because an unqualified
			// createFileMenu here would mean this same inner method and call itself endlessly. The
			// inherited method supplies the base File menu.
			JMenu fileMenu = MasterPanel.this.createFileMenu();
			
// File | New
			JMenu newMenu = MenuUtil.createMenu("menuFileNew", "menuFileNewMnemonic");
			newMenu.setName("FileNewMenu");
			
			newJobMenuItem = new JMenuItem(ctrl.getActionByName("new_job_cmd"));
			newJobMenuItem.setName("NewJobMenuItem");
			newJobFromTemplateMenuItem = new JMenuItem(ctrl.getActionByName("new_job_from_template_cmd"));
			newJobFromTemplateMenuItem.setName("NewJobFromTemplateMenuItem");
			newFolderMenuItem = new JMenuItem(ctrl.getActionByName("new_folder_cmd"));
			newFolderMenuItem.setName("NewFolderMenuItem");
			newTemplateMenuItem = new JMenuItem(ctrl.getActionByName("new_template_cmd"));
			newTemplateMenuItem.setName("NewTemplateMenuItem");
			newTemplateGroupMenuItem = new JMenuItem(ctrl.getActionByName("new_template_group_cmd"));
			newTemplateGroupMenuItem.setName("NewTemplateGroupMenuItem");
			newJobDbMenuItem = new JMenuItem(ctrl.getActionByName("new_job_db.cmd"));
			newJobDbMenuItem.setName("NewJobDbMenuItem");
			newJobQueueMenuItem = new JMenuItem(ctrl.getActionByName("job_queues_cmd"));
			newJobQueueMenuItem.setName("NewJobQueueMenuItem");
			newRemoteAgentMenuItem = new JMenuItem(ctrl.getActionByName("job_agent_cmd"));
			newRemoteAgentMenuItem.setName("NewRemoteAgentMenuItem");
			
			newDbInterfaceMenuItem = new JMenuItem(ctrl.getActionByName("new_db_interface"));
			newDbInterfaceMenuItem.setName("NewDbInterfaceMenuItem");
			newDbProfileMenuItem = new JMenuItem(ctrl.getActionByName("new_db_profile"));
			newDbProfileMenuItem.setName("NewDbProfileMenuItem");
			newCalendarMenuItem = new JMenuItem(ctrl.getActionByName("cmd_calendar_new"));
			newCalendarMenuItem.setName("NewCalendarMenuItem");
			newReportMenuItem = new JMenuItem(ctrl.getActionByName("cmd_report_new"));
			newReportMenuItem.setName("NewReportMenuItem");
			
			newMenu.add(newJobMenuItem);
			newMenu.add(newJobFromTemplateMenuItem);
			newMenu.add(new JSeparator());
			newMenu.add(newFolderMenuItem);
			newMenu.add(newTemplateMenuItem);
			newMenu.add(newTemplateGroupMenuItem);
			newMenu.add(newJobQueueMenuItem);
			newMenu.add(newRemoteAgentMenuItem);
			newMenu.add(newDbInterfaceMenuItem);
			newMenu.add(newDbProfileMenuItem);
			newMenu.add(newCalendarMenuItem);
			newMenu.add(new JSeparator());
			// The job database item is placed last in the New submenu, after its own separator and
			// apart from the item types above it.
			newMenu.add(newJobDbMenuItem);

			fileMenu.add(newMenu);

// -----------------------------------------------------------------------------
			
			fileOpenMenuItem = new JMenuItem(ctrl.getActionByName("open_job_db_cmd"));
			fileOpenMenuItem.setName("FileOpenMenuItem");
			fileMenu.add(fileOpenMenuItem);
			
			fileMenu.add(new JSeparator());
			
			deleteMenuItem = new JMenuItem(ctrl.getActionByName("delete_job_cmd"));
			deleteMenuItem.setName("DeleteMenuItem");
			fileMenu.add(deleteMenuItem);
			disableJobMenuItem = new CheckBoxMenuItem(ctrl.getActionByName("disable_job_cmd"));
			disableJobMenuItem.setName("DisableJobMenuItem");
			fileMenu.add(disableJobMenuItem);
			protectJobMenuItem = new CheckBoxMenuItem(ctrl.getActionByName("protect_job_cmd"));
			protectJobMenuItem.setName("ProtectJobMenuItem");
			fileMenu.add(protectJobMenuItem);
			duplicateJobMenuItem = new JMenuItem(ctrl.getActionByName("duplicate_cmd"));
			duplicateJobMenuItem.setName("DuplicateJobMenuItem");
			fileMenu.add(duplicateJobMenuItem);
			
			fileMenu.add(new JSeparator());

			fileSaveMenuItem = new JMenuItem(ctrl.getActionByName("file_save_cmd"));
			fileSaveMenuItem.setName("SaveMenuItem");
			fileMenu.add(fileSaveMenuItem);
			fileSaveAsMenuItem = new JMenuItem(ctrl.getActionByName("file_saveas_cmd"));
			fileSaveAsMenuItem.setName("SaveAsMenuItem");
			fileMenu.add(fileSaveAsMenuItem);
			
			// The clear-log item comes from an inherited factory, not from a named controller
			// action.
			fileMenu.add(createClearLogMenuItem());
			
			fileMenu.add(new JSeparator());

			viewPropertiesMenuItem = new JMenuItem(ctrl.getActionByName("view_props_cmd"));
			viewPropertiesMenuItem.setName("ViewPropsMenuItem");
			fileMenu.add(viewPropertiesMenuItem);
			renameMenuItem = new JMenuItem(ctrl.getActionByName("rename_cmd"));
			renameMenuItem.setName("RenameMenuItem");
			fileMenu.add(renameMenuItem);
			findMenuItem = new JMenuItem(ctrl.getActionByName("find_cmd"));
			findMenuItem.setName("FindMenuItem");
			fileMenu.add(findMenuItem);

			fileMenu.add(new JSeparator());

			runNowMenuItem = new JMenuItem(ctrl.getActionByName("run_now_cmd"));
			runNowMenuItem.setName("RunNowMenuItem");
			fileMenu.add(runNowMenuItem);
			debugScriptMenuItem = new JMenuItem(ctrl.getActionByName("debug_cmd"));
			debugScriptMenuItem.setName("DebugScriptMenuItem");
			fileMenu.add(debugScriptMenuItem);
			editScriptMenuItem = new JMenuItem(ctrl.getActionByName("edit_cmd"));
			editScriptMenuItem.setName("EditScriptMenuItem");
			fileMenu.add(editScriptMenuItem);
			
			fileMenu.add(new JSeparator());

			// The print submenu holds the job list, job properties and log, while print setup
			// stays directly in the File menu.
			JMenu printMenu = MenuUtil.createMenu("menuFilePrint", "menuFilePrintMnemonic");
			printMenu.setName("FilePrintMenu");
			
			printJobListMenuItem = new JMenuItem(ctrl.getActionByName("print_job_list"));
			printJobListMenuItem.setName("PrintJobListMenuItem");
			printJobProperties = new JMenuItem(ctrl.getActionByName("print_job_properties"));
			printJobProperties.setName("menuFilePrintJobProperties");
			printLogMenuItem = new JMenuItem(ctrl.getActionByName("print_job_log"));
			printLogMenuItem.setName("PrintLogMenuItem");
			printMenu.add(printJobListMenuItem);
			printMenu.add(printJobProperties);
			printMenu.add(printLogMenuItem);

			fileMenu.add(printMenu);
			printSetupMenuItem = new JMenuItem(ctrl.getActionByName("print_setup"));
			printSetupMenuItem.setName("PrintSetupMenuItem");
			fileMenu.add(printSetupMenuItem);
			
			fileMenu.add(new JSeparator());
			
			// The exit item comes from the inherited factory and is always the last entry.
			fileMenu.add(MasterPanel.this.createExitMenuItem());
			
			add(fileMenu);
		}
		
// -----------------------------------------------------------------------------
		
		private void createViewMenu() {
			JMenuItem viewDetails = null;
			JMenuItem viewProperties = null;
			JMenuItem viewJobLog = null;
			
// View menu
			JMenu viewMenu = MenuUtil.createMenu("menuView", "menuViewMnemonic");
			viewMenu.setName("ViewMenu");
			
			// The first three items point to the detail, properties and log views, and the Go To
			// submenu lists the top-level tree sections.
			viewDetails = new JMenuItem(ctrl.getActionByName("view_details_cmd"));
			viewDetails.setName("ViewDetails");
			viewMenu.add(viewDetails);
			
			viewProperties = new JMenuItem(ctrl.getActionByName("view_properties_cmd"));
			viewProperties.setName("ViewProperties");
			viewMenu.add(viewProperties);
			
			viewJobLog = new JMenuItem(ctrl.getActionByName("view_job_log_cmd"));
			viewJobLog.setName("ViewJobLog");
			viewMenu.add(viewJobLog);
			
			viewMenu.add(new JSeparator());
			
			JMenuItem viewQueues = null;
			JMenuItem viewAgents = null;
			JMenuItem viewCalendars = null;
			JMenuItem viewDatabases = null;
			JMenuItem viewTemplates = null;
			JMenuItem viewJobs = null;
			
			JMenu goToMenu = MenuUtil.createMenu("menuViewGoTo", "menuViewGoToMnemonic");
			goToMenu.setName("GoToMenu");

			viewQueues = new JMenuItem(ctrl.getActionByName("view_queues_cmd"));
			viewQueues.setName("ViewQueues");
			viewAgents = new JMenuItem(ctrl.getActionByName("view_agents_cmd"));
			viewAgents.setName("ViewAgents");
			viewCalendars = new JMenuItem(ctrl.getActionByName("view_calendars_cmd"));
			viewCalendars.setName("ViewCalendars");
			viewDatabases = new JMenuItem(ctrl.getActionByName("view_databases_cmd"));
			viewDatabases.setName("ViewDatabases");
			viewTemplates = new JMenuItem(ctrl.getActionByName("view_templates_cmd"));
			viewTemplates.setName("ViewTemplates");
			viewJobs = new JMenuItem(ctrl.getActionByName("view_jobs_cmd"));
			viewJobs.setName("ViewJobs");

			// Items are added in a different order from the one in which they were created:
			// calendars come before agents.
			goToMenu.add(viewQueues);
			goToMenu.add(viewCalendars);
			goToMenu.add(viewAgents);
			goToMenu.add(viewDatabases);
			goToMenu.add(viewTemplates);
			goToMenu.add(viewJobs);
			
			viewMenu.add(goToMenu);
			
			viewMenu.add(new JSeparator());

			
			JMenuItem expandAll = null;
			JMenuItem collapseAll = null;
			
			// Expand and collapse act on the whole tree through named controller actions.
			expandAll = new JMenuItem(ctrl.getActionByName("view_expand_all_cmd"));
			expandAll.setName("ViewExpandAll");
			collapseAll = new JMenuItem(ctrl.getActionByName("view_collapse_all_cmd"));
			collapseAll.setName("ViewCollapseAll");
			
			viewMenu.add(expandAll);
			viewMenu.add(collapseAll);
			
			add(viewMenu);
		}
		
// -----------------------------------------------------------------------------
		
		private void createReportMenu() {
			JMenuItem statusReport = null;
			JMenuItem forecastReport = null;
			JMenuItem performanceReport = null;
			JMenuItem timingsReport = null;
			JMenuItem queueReport = null;
			JMenuItem serverReport = null;
			JMenuItem databaseReport = null;
			JMenuItem customReport = null;
			
// Report menu
			JMenu reportMenu = MenuUtil.createMenu("menuReport", "menuReportMnemonic");
			reportMenu.setName("ReportMenu");
			
			// Status and forecast reports form the first group. Queue and server reports form the
			// second, followed by the database summary and the custom report, each group separated
			// by a divider.
			statusReport = new JMenuItem(ctrl.getActionByName("status_report_cmd"));
			statusReport.setName("StatusReportMenuItem");
			reportMenu.add(statusReport);
			
			forecastReport = new JMenuItem(ctrl.getActionByName("forecast_report_cmd"));
			forecastReport.setName("ForecastReportMenuItem");
			reportMenu.add(forecastReport);
			
			reportMenu.add(new JSeparator());
			
			performanceReport = MenuUtil.createMenuItem("menuReportJobPerformanceTrends",
					"menuReportJobPerformanceTrendsMnemonic", null, null);
			performanceReport.setName("PerformanceReportMenuItem");
			timingsReport = MenuUtil.createMenuItem("menuReportJobTimingConflict",
					"menuReportJobTimingConflictMnemonic", null, null);
			timingsReport.setName("TimingReportMenuItem");
			
			queueReport = new JMenuItem(ctrl.getActionByName("job_queue_utilization_cmd"));
			queueReport.setName("QueueReportMenuItem");
			reportMenu.add(queueReport);
			
			serverReport = new JMenuItem(ctrl.getActionByName("server_load_balancing_cmd"));
			serverReport.setName("ServerReportMenuItem");
			reportMenu.add(serverReport);
			
			reportMenu.add(new JSeparator());

			databaseReport = new JMenuItem(ctrl.getActionByName("job_summary_report_cmd"));
			databaseReport.setName("DatabaseReportMenuItem");
			reportMenu.add(databaseReport);
			
			performanceReport.setEnabled(false);
			timingsReport.setEnabled(false);
			queueReport.setEnabled(true);
			serverReport.setEnabled(true);
			
			
			reportMenu.add(new JSeparator());

			customReport = new JMenuItem(ctrl.getActionByName("custom_report_cmd"));
			customReport.setName("CustomReportMenuItem");
			reportMenu.add(customReport);
			
			add(reportMenu);
		}
			
// -----------------------------------------------------------------------------
			
		private void createToolsMenu() {
			JMenuItem jobMonitorMenuItem = null;
			JMenuItem queueMonitorMenuItem = null;
			JMenuItem depEditorMenuItem = null;
			JMenuItem importExportMenuItem = null;
			JMenuItem dbProfileMenuItem = null;
			JMenuItem jobManagerMenuItem = null;
			JMenuItem prefsManagerMenuItem = null;
			JMenuItem optionsMenuItem = null;
			JMenuItem importCronMenuItem = null;
			JMenuItem importWinTasksMenuItem = null;
			JMenuItem crossImportMenuItem = null;
			JMenuItem tmp = null;
			JMenuItem scriptLibraryMenuItem = null;
			JMenuItem scriptLibraryExportMenuItem = null;
			JMenuItem convertJALMenuItem = null;
			
			
			
			// Qualified with MasterPanel.this for the same reason as the File menu: an unqualified
			// call would resolve to this inner method.
			JMenu toolsMenu = MasterPanel.this.createToolsMenu();

// Tools menu
			
			toolsMenu.add(createLogViewerMenuItem());
			
			jobMonitorMenuItem = new JMenuItem(ctrl.getActionByName("start_monitor_cmd"));
			jobMonitorMenuItem.setName("JobMonitorMenuItem");
			toolsMenu.add(jobMonitorMenuItem);
			queueMonitorMenuItem = new JMenuItem(ctrl.getActionByName("queue_monitor_cmd"));
			queueMonitorMenuItem.setName("QueueMonitorMenuItem");
			toolsMenu.add(queueMonitorMenuItem);
			depEditorMenuItem = new JMenuItem(ctrl.getActionByName("tools_job_dependency"));
			depEditorMenuItem.setName("DepEditorMenuItem");
			toolsMenu.add(depEditorMenuItem);
			
			toolsMenu.add(new JSeparator());
			
			jobManagerMenuItem = new JMenuItem(ctrl.getActionByName("tools_db_manager"));
			jobManagerMenuItem.setName("JobManagerMenuItem");
			toolsMenu.add(jobManagerMenuItem);
			prefsManagerMenuItem = new JMenuItem(ctrl.getActionByName("tools_prefs_manager"));
			prefsManagerMenuItem.setName("PrefsManagerMenuItem");
			toolsMenu.add(prefsManagerMenuItem);
			
			toolsMenu.add(new JSeparator());

			
			// The script library items and the conversion item share a group, set off by
			// separators.
			scriptLibraryMenuItem = new JMenuItem(ctrl.getActionByName("tools_jal_library"));
			scriptLibraryMenuItem.setName("ScriptLibraryMenuItem");
			toolsMenu.add(scriptLibraryMenuItem);
			convertJALMenuItem = new JMenuItem(ctrl.getActionByName("tools_jal_2_js"));
			convertJALMenuItem.setName("ConvertJAL2JSMenuItem");
			toolsMenu.add(convertJALMenuItem);

			toolsMenu.add(new JSeparator());

			importExportMenuItem = new JMenuItem(ctrl.getActionByName("export_db_cmd"));
			importExportMenuItem.setName("ImportExportMenuItem");
			toolsMenu.add(importExportMenuItem);
			dbProfileMenuItem = new JMenuItem(ctrl.getActionByName("db_profiles_cmd"));
			dbProfileMenuItem.setName("DbProfileMenuItem");
			scriptLibraryExportMenuItem = new JMenuItem(ctrl.getActionByName("tools_jal_library_export"));
			scriptLibraryExportMenuItem.setName("ScriptLibraryExportMenuItem");
			toolsMenu.add(scriptLibraryExportMenuItem);
			
			toolsMenu.add(new JSeparator());

			// The three import actions form their own group.
			importCronMenuItem = new JMenuItem(ctrl.getActionByName("import_cron_action_cmd"));
			importCronMenuItem.setName("ImportCronAction");
			toolsMenu.add(importCronMenuItem);
			importWinTasksMenuItem = new JMenuItem(ctrl.getActionByName("import_wintasks_action_cmd"));
			importWinTasksMenuItem.setName("ImportWinTasksAction");
			toolsMenu.add(importWinTasksMenuItem);
			crossImportMenuItem = new JMenuItem(ctrl.getActionByName("tools_cross_import"));
			crossImportMenuItem.setName("CrossImportrMenuItem");
			toolsMenu.add(crossImportMenuItem);
			
			
			toolsMenu.add(new JSeparator());
			
			// The users and options items come from inherited factories and end the Tools menu.
			tmp = createUsersMenuItem();
			toolsMenu.add(tmp);
			optionsMenuItem = createOptionsMenuItem();
			toolsMenu.add(optionsMenuItem);
			
			add(toolsMenu);
		}
	
// -----------------------------------------------------------------------------
		
	}

}
