/*
 * Builds a resizable window that lists the queued jobs of one scheduler queue and lets the user
 * hold, release, delete or reprioritise them through actions looked up by name from the
 * UIController. The constructor builds the actions, then the widgets, then loads data, and only
 * then attaches listeners. Choosing a queue in the combo box reloads the table model for that
 * queue. Table selection changes and scheduler notifier events both end in updateActionState,
 * which enables or disables the shared actions used by the menu bar. All job data is read back
 * through QueueJobsTableModel by row index.
 */
package com.allelia.jscheduler.ui.dialogs.monitor;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.DateTableRenderer;
import com.allelia.jscheduler.ui.misc.MenuUtil;
import com.allelia.jscheduler.ui.misc.NullBorderTableRenderer;
import com.allelia.jscheduler.ui.misc.QueueComboRenderer;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;
import com.allelia.jscheduler.ui.uimodels.ModelItem;
import com.allelia.jscheduler.ui.uimodels.QueueComboModel;
import com.allelia.jscheduler.ui.uimodels.QueueJobsTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class QueueMonitorDialog extends JFrame
{
	private JComboBox queueCombo;
	private JTable jobTable;
	
	private QueueJobsTableModel jobTableModel;
	private QueueComboModel queueComboModel;
	
	private AbstractAction helpAction;
	
	private UIController ctrl;
	private Container panel;
	
	private static final String RES_PREFIX = "QueueMonitorDialog.";
	
	/**
	 * Constructor.
	 * @param parent parent frame
	 */
	public QueueMonitorDialog(UIController ctrl, JFrame parent)
	{
		this.ctrl = ctrl;
		
		setName("QueueMonitorFrame");
		
		panel = getContentPane();
		setResizable(true);
		
		setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/qmonitor.gif"));
		setTitle(Resources.get(RES_PREFIX + "title"));
	
		// createActions must run before createUI because createToolbar builds the help button from
		// helpAction; init needs both models that createUI creates.
		createActions();
		createUI();
		init();
		pack();

		// The fixed 700x400 size replaces the packed size; pack still runs first so the components
		// are laid out.
		setSize(700, 400);
		setLocationRelativeTo(parent);
		// Listeners are added after init, so selecting index 0 in init does not fire the combo
		// listener and the job list is loaded only once at startup.
		createListeners();
		Help.getInstance().enableHelpKey(this.getRootPane(), "SchedulingJobs.QueuedJobs");
	}

	public JID getSelectedQueueId()
	{
		// The combo items are cast to ModelItem, so the combo model must hold only ModelItem
		// entries and have a selected item.
		return ((ModelItem)queueCombo.getSelectedItem()).getId();
	}

	public JID getSelectedJobId()
	{
		// getSelectedRow returns -1 when no row is selected, which is turned into a null job id
		// here and a null name below.
		int row = jobTable.getSelectedRow();
		if (row < 0)
			return null;
		return jobTableModel.getJobIdByIndex(row);
	}

	public String getSelectedJobName()
	{
		int row = jobTable.getSelectedRow();
		if (row < 0)
			return null;
		return jobTableModel.getJobNameByIndex(row);
	}

	public void perform()
	{
		this.setVisible(true);
	}

	private void createUI()
	{
		JPanel top = new JPanel(new BorderLayout());
		top.add(BorderLayout.NORTH, new MainMenu());
		top.add(BorderLayout.SOUTH, createToolbar());
		
		jobTable = new JTable();
		jobTable.setName("JobTable");
		jobTableModel = new QueueJobsTableModel(ctrl);
		jobTable.setModel(jobTableModel);
		jobTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		jobTable.setDefaultRenderer(Object.class, new NullBorderTableRenderer());
        jobTable.setDefaultRenderer(Date.class, new DateTableRenderer(DateUtil.getDateTimeFormatUsual()));
                
		// Nine preferred widths for columns 0 to 8, so the table model must expose at least nine
		// columns or getColumn throws.
		int[] widths = new int[] { 24, 90, 50, 130, 90, 90, 50, 90, 130  };
        for (int i = 0; i < widths.length; i++ )
            jobTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		
        // Column 0 holds an icon value, so it gets IconRenderer instead of the default Object
        // renderer set above.
        jobTable.getColumnModel().getColumn(0).setCellRenderer(new IconRenderer());
        
		JScrollPane sc = new JScrollPane();
		sc.getViewport().add(jobTable);
        // The scroll pane and both its scroll bars are taken out of focus traversal, so keyboard
        // focus goes to the table instead.
        sc.setFocusable(false);
        sc.getVerticalScrollBar().setFocusable(false);
        sc.getHorizontalScrollBar().setFocusable(false);
		
		panel.setLayout(new BorderLayout());
		panel.add(BorderLayout.NORTH, top);
		panel.add(BorderLayout.CENTER, sc);
	}

	private JToolBar createToolbar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);

		JButton holdReleaseButton = ToolbarUtil.createToolBarButton(ctrl, "queue_monitor_hold_release_cmd", RES_PREFIX + "ttHoldRelease", RES_PREFIX + "blHoldRelease");
		holdReleaseButton.setName("HoldReleaseButton");
		
		JButton deleteSelectedButton = ToolbarUtil.createToolBarButton(ctrl, "queue_monitor_delete_cmd", RES_PREFIX + "ttDelete", RES_PREFIX + "blDelete");
		deleteSelectedButton.setName("DeleteButton");
		
		JButton deleteAllButton = ToolbarUtil.createToolBarButton(ctrl, "queue_monitor_delete_all_cmd", RES_PREFIX + "ttDeleteAll", RES_PREFIX + "blDeleteAll");
		deleteAllButton.setName("DeleteAllButton");
		
		JButton helpButton = ToolbarUtil.createToolBarButton(helpAction, RES_PREFIX + "ttHelp", RES_PREFIX + "blHelp");
		helpButton.setName("Help");
		helpButton.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/help2.gif"));
		Help.getInstance().enableHelpOnButton(helpButton, "SchedulingJobs.QueuedJobs");

		toolbar.add(holdReleaseButton);
		toolbar.add(deleteSelectedButton);
		toolbar.add(deleteAllButton);
		toolbar.add(helpButton);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		
		queueComboModel = new QueueComboModel(ctrl);
		queueCombo = new JComboBox(queueComboModel);
		queueCombo.setName("QueueCombo");

		JLabel lblQueues = new JLabel(Resources.get(RES_PREFIX + "labelQueue"));
        lblQueues.setLabelFor(queueCombo);

		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		panel.add(lblQueues);
		panel.add(queueCombo);

		// Only the width is fixed at 200 pixels; the height is kept from the combo's own preferred
		// size.
		queueCombo.setPreferredSize(new Dimension(200, queueCombo.getPreferredSize().height));
		queueCombo.setRenderer(new QueueComboRenderer(MasterPanel.queueIcon2, MasterPanel.backgroundQueueIcon));
		
		toolbar.add(panel);
		return toolbar;
	}

	private void createActions()
	{
		//-----help
		helpAction = new AbstractAction() { 
			public void actionPerformed(ActionEvent e) {
			}
		};
	}

	private void createListeners()
	{
		queueCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				initJobList();
			}
		});

		jobTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events fired while a selection is still being dragged are ignored;
				// only the final selection updates the actions.
				if (e.getValueIsAdjusting())
				{
					return;
				}

				ListSelectionModel sm = (ListSelectionModel) e.getSource();
				updateActionState(sm);
			}
		});
		
		SchedListener listener = new SchedListener(
				new int[] { SchedEvent.QUEUE_UNLOCKED, SchedEvent.QUEUED_JOB_REMOVED, SchedEvent.QUEUED_JOB_HELD_RELEASED, SchedEvent.QUEUED_JOB_PRIORITY_CHANGED })
		{
			public void eventOccurred(SchedEvent event)
			{
				// reason 19 only matters when it concerns the selected queue
				if (event.hasReason(SchedEvent.QUEUE_UNLOCKED))
				{
					// A queue unlock reloads the table only if no queue id is selected or the
					// event source equals the selected queue id, so unlocks of other queues leave
					// the table alone.
					if (getSelectedQueueId() == null || getSelectedQueueId().equals(event.getSource()))
						QueueMonitorDialog.this.initJobList();
				}
				else
				{
					// Removed, held or released and priority-changed jobs can belong to any queue,
					// so these events always reload the current queue.
					QueueMonitorDialog.this.initJobList();
				}
			}
		};
		// The listener is registered with the business layer's notifier, so scheduler changes
		// refresh this window while it is open.
		ctrl.getBusiness().getNotifier().addListener(listener);
	}

	private void init()
	{
		// The queue list is filled before index 0 is selected; the job list below then reads that
		// first queue's id.
		queueComboModel.init(true);
		queueCombo.setSelectedIndex(0);
		this.initJobList();
	}

	private void initJobList()
	{
		jobTableModel.init(this.getSelectedQueueId());
		// Reloading the model can change whether it is empty and which row is selected, so the
		// action states are recomputed right after.
		updateActionState(jobTable.getSelectionModel());
	}
	
	private void updateActionState(ListSelectionModel sm)
	{
		AbstractAction a;
        
        a = ctrl.getActionByName("queue_monitor_delete_all_cmd");
        // Delete all depends only on the table having rows, not on any selection.
        a.setEnabled(! jobTableModel.isEmpty());

		boolean selected = false;
		boolean enableHoldRelease = false;
		boolean enablePriority = false;

		boolean isHold = true;
		// The loop body runs at most once because of the break, so it works as a check on the
		// lowest selected row; with single selection that is the one selected row. With nothing
		// selected the min index is -1 and all flags keep their defaults.
		for (int minIndex = sm.getMinSelectionIndex(); minIndex >= 0; minIndex = sm.getMinSelectionIndex())
		{
			selected = true;
			
			int status = jobTableModel.getJobStatusByIndex(minIndex);
			
			// status 2: running, status 3: on hold
			if (status != QueuedJob.RUNNING_STATUS)
			{
				enablePriority = true;
				enableHoldRelease = true;
				// Example: an on-hold job sets isHold to false, so the hold/release action is
				// marked as a release; any other non-running status leaves it true, a hold.
				isHold = status != QueuedJob.ONHOLD_STATUS;
			}
			// A running job leaves priority and hold/release disabled but still counts as
			// selected, so delete stays enabled for it.
			break;
		}

        a = ctrl.getActionByName("queue_monitor_delete_cmd");
		a.setEnabled(selected);

		a = ctrl.getActionByName("queue_monitor_hold_release_cmd");
		a.setEnabled(enableHoldRelease);
		// isHold is stored on the action as the value of the qm_hold_action_attr key so that
		// whatever runs the action can tell hold from release.
		a.putValue("qm_hold_action_attr", isHold);

		a = ctrl.getActionByName("qm_set_high_priority_cmd");
		a.setEnabled(enablePriority);
		
		a = ctrl.getActionByName("qm_set_normal_priority_cmd");
		a.setEnabled(enablePriority);

		a = ctrl.getActionByName("qm_set_low_priority_cmd");
		a.setEnabled(enablePriority);		
	}

	
	private class MainMenu extends JMenuBar
	{
		public MainMenu()
		{
			JMenu jsMenu = createMenu("menuFile", "menuFileMnemonic");
			jsMenu.setName("FileMenu");
			
			JMenu subMenu = createMenu("menuFileJobPriority", "menuFileJobPriorityMnemonic");
			subMenu.setName("PriorityMenu");
			
			jsMenu.add(subMenu);
			
			// The menu items are built from the same action objects updateActionState enables and
			// disables, so their enabled state follows the table selection.
			subMenu.add(ctrl.getActionByName("qm_set_high_priority_cmd")).setName("HighPriorityMenuItem");
			subMenu.add(ctrl.getActionByName("qm_set_normal_priority_cmd")).setName("NormalPriorityMenuItem");
			subMenu.add(ctrl.getActionByName("qm_set_low_priority_cmd")).setName("LowPriorityMenuItem");
			
			jsMenu.add(ctrl.getActionByName("queue_monitor_hold_release_cmd")).setName("HoldReleaseMenuItem");
			jsMenu.add(new JSeparator());
			
			jsMenu.add(ctrl.getActionByName("queue_monitor_delete_cmd")).setName("DeleteMenuItem");
			jsMenu.add(ctrl.getActionByName("queue_monitor_delete_all_cmd")).setName("DeleteAllMenuItem");

			jsMenu.add(new JSeparator());
			
			jsMenu.add(ctrl.getActionByName("qm_exit_cmd")).setName("ExitMenuItem");
			
			this.add(jsMenu);
			
			MenuUtil.addHelpMenu(ctrl, this, QueueMonitorDialog.this);
		}
		
        private JMenu createMenu(String key, String keyMnemonic)
        {
            JMenu menu = new JMenu(Resources.get(RES_PREFIX + key));
            // When keyMnemonic is null the menu gets no mnemonic; both calls in this class pass a
            // key.
            if (keyMnemonic != null)
                menu.setMnemonic(Resources.getMnemonic(RES_PREFIX + keyMnemonic));

            return menu;
        }
	}
	
	private class IconRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The superclass call sets up colours, border and text for the cell before the icon is
			// applied.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// Values in column 0 must be ImageIcon or null; any other type would fail the cast.
			if (column == 0 && value != null)
				setIcon((ImageIcon) value);
			
			return this;
		}
	}
}
