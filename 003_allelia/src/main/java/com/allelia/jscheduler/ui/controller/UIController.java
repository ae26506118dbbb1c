/*
 * Abstract Swing controller that keeps the application's actions in one list, finds them by
 * command string, builds and places the main window, and runs the exit sequence. The constructor
 * takes settings and the job executor from the Business object, and init then registers the shared
 * menu actions and installs the global error handler. Subclasses implement createMainFrame() and
 * loadData(); the protected createMainFrame(panel) builds and positions the frame. Closing the
 * window runs the registered exit action, and exit() disposes the frame. Disposing fires
 * windowClosed, which saves the window placement, shuts the business layer down and ends the JVM.
 */
package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.WindowPlacement;
import com.allelia.jscheduler.common.util.LegacyCodeConvertionUtils;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.MainFrame;
import com.allelia.jscheduler.ui.MainPanel;
import com.allelia.jscheduler.ui.dialogs.LogViewerDialog;
import com.allelia.jscheduler.ui.dialogs.OptionsDialog;
import com.allelia.jscheduler.ui.dialogs.UsersDialog;
import com.allelia.jscheduler.ui.dialogs.monitor.JobMonitorDialog;
import com.allelia.jscheduler.ui.misc.ActionUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public abstract class UIController
{
	private static Logger log = Logger.getLogger(UIController.class);
	/**
	 * Always resolves to "UIController." even in subclasses, so "menuFileExit" is looked up as
	 * "UIController.menuFileExit" in the resources.
	 */
	private final static String RES_PREFIX = UIController.class.getSimpleName() + ".";
	
    /**
     * Action command keys
     */
    public final static String NEW_JOB_ACTION               = "new_job_cmd";
    public final static String JOB_FROM_TEMPLATE_ACTION     = "new_job_from_template_cmd";
    public final static String NEW_TEMPLATE_ACTION          = "new_template_cmd";
    public final static String NEW_TEMPLATE_GROUP_ACTION    = "new_template_group_cmd";
    public final static String NEW_FOLDER_ACTION            = "new_folder_cmd";
    public final static String OPEN_JOB_DATABASE_ACTION     = "open_job_db_cmd";
    public final static String PROTECT_JOB_ACTION           = "protect_job_cmd";
    public final static String DISABLE_JOB_ACTION           = "disable_job_cmd";
    public final static String DISABLE_FOLDER_ACTION        = "disable_folder_cmd";
    public final static String DUPLICATE_ACTION             = "duplicate_cmd";
    public final static String RENAME_ACTION                = "rename_cmd";
    public final static String NEW_JOB_DATABASE_ACTION      = "new_job_db.cmd";
    public final static String DELETE_ACTION                = "delete_job_cmd";
    public final static String FILE_SAVE_ACTION             = "file_save_cmd";
    public final static String FILE_SAVEAS_ACTION           = "file_saveas_cmd";
    public final static String PRINT_ACTION                 = "print_cmd";
    public final static String PRINT_JOB_LIST_ACTION        = "print_job_list";
    public final static String PRINT_JOB_PROPERTIES_ACTION  = "print_job_properties";
    public final static String PRINT_JOB_LOG_ACTION         = "print_job_log";
    public final static String PRINT_SETUP_ACTION           = "print_setup";
    public final static String FIND_ACTION                  = "find_cmd";
    public final static String RUN_NOW_ACTION               = "run_now_cmd";
    public final static String EDIT_ACTION                  = "edit_cmd";
    public final static String EDIT_FROM_WIZARD_ACTION      = "edit_from_wizard_cmd";
    public final static String DEBUG_ACTION                 = "debug_cmd";
    public final static String START_MONITOR_ACTION         = "start_monitor_cmd";
    public final static String VIEW_HELP_ACTION             = "view_help_cmd";
    public final static String CLEAR_LOG_ACTION             = "clear_log_cmd";
    public final static String VIEW_PROPS_ACTION            = "view_props_cmd";
    public final static String JOB_QUEUES_ACTION            = "job_queues_cmd";
    public final static String TREE_NODE_SELECTIONCHANGED   = "tree_node_selection_changed";
    public final static String TABLE_NODE_SELECTIONCHANGED  = "table_node_selection_changed";
    public final static String JOB_AGENT_ACTION             = "job_agent_cmd";
    public final static String EXIT_ACTION                  = "exit_cmd";
    public final static String VIEW_DETAILS_ACTION          = "view_details_cmd";
    public final static String VIEW_PROPERTIES_ACTION       = "view_properties_cmd";
    public final static String VIEW_JOB_LOG_ACTION          = "view_job_log_cmd";
    public final static String VIEW_EXPAND_FOLDER_ACTION    = "view_expand_folder_cmd";
    public final static String VIEW_COLLAPSE_FOLDER_ACTION  = "view_collapse_folder_cmd";
    public final static String VIEW_QUEUES_ACTION           = "view_queues_cmd";
    public final static String VIEW_AGENTS_ACTION           = "view_agents_cmd";
    public final static String VIEW_DATABASES_ACTION        = "view_databases_cmd";
    public final static String VIEW_TEMPLATES_ACTION        = "view_templates_cmd";
    public final static String VIEW_CALENDARS_ACTION        = "view_calendars_cmd";
    public final static String VIEW_JOBS_ACTION             = "view_jobs_cmd";
    public final static String VIEW_EXPAND_ALL_ACTION       = "view_expand_all_cmd";
    public final static String VIEW_COLLAPSE_ALL_ACTION     = "view_collapse_all_cmd";
    public final static String TOOLS_VIEW_LOG_ACTION        = "view_log_cmd";
    public final static String TOOLS_QUEUE_MONITOR_ACTION   = "queue_monitor_cmd";
    public final static String TOOLS_DB_PROFILES_ACTION     = "db_profiles_cmd";
    public final static String TOOLS_IMPORT_CRON_ACTION     = "import_cron_action_cmd";
    public final static String TOOLS_IMPORT_WINTASKS_ACTION = "import_wintasks_action_cmd";
    public final static String TOOLS_EXPORT_DB_ACTION       = "export_db_cmd";
    public final static String TOOLS_OPTIONS_ACTION         = "tools_options_cmd";
    public final static String TOOLS_DB_MANAGER             = "tools_db_manager";
    public final static String TOOLS_PREFS_MANAGER          = "tools_prefs_manager";
    public final static String TOOLS_CROSS_IMPORT           = "tools_cross_import";
    public final static String TOOLS_JAL_LIBRARY            = "tools_jal_library";
    public final static String TOOLS_JAL_LIBRARY_EXPORT     = "tools_jal_library_export";
    public final static String TOOLS_JAL_2_JS               = "tools_jal_2_js";
    public final static String TOOLS_JOB_DEPENDENCY         = "tools_job_dependency";
    public final static String TOOLS_USERS_ACTION           = "tools_users_cmd";
    public final static String CMD_CALENDAR_NEW             = "cmd_calendar_new";
    public final static String CMD_REPORT_NEW               = "cmd_report_new";
    public final static String FORECAST_REPORT_ACTION       = "forecast_report_cmd";
    public final static String SERVER_LOAD_BALANCING_ACTION  = "server_load_balancing_cmd";
    public final static String JOB_QUEUE_UTILIZATION_ACTION = "job_queue_utilization_cmd";
    public final static String JOB_SUMMARY_REPORT_ACTION    = "job_summary_report_cmd";
    public final static String STATUS_REPORT_ACTION         = "status_report_cmd";
    public final static String CUSTOM_REPORT_ACTION         = "custom_report_cmd";

    /**
     * Job Queue actions
     */
    public final static String QM_HOLD_RELEASE_ACTION   = "queue_monitor_hold_release_cmd";
    public final static String QM_DELETE_ACTION         = "queue_monitor_delete_cmd";
    public final static String QM_DELETE_ALL_ACTION     = "queue_monitor_delete_all_cmd";
    public final static String QM_SET_HIGH_PRIORITY     = "qm_set_high_priority_cmd";
    public final static String QM_SET_NORMAL_PRIORITY   = "qm_set_normal_priority_cmd";
    public final static String QM_SET_LOW_PRIORITY      = "qm_set_low_priority_cmd";
    public final static String QM_EXIT_ACTION           = "qm_exit_cmd";
    public final static String QM_HOLD_OR_RELEASE_ATTR  = "qm_hold_action_attr";

    public final static String NEW_DB_PROFILE       = "new_db_profile";
    public final static String NEW_DB_INTERFACE     = "new_db_interface";
    public final static String DELETE_DB_INTERFACE  = "delete_db_interface";
    public final static String DELETE_DB_PROFILE    = "delete_db_profile";


    /**
     * Raw list of AbstractAction in registration order; lookups scan it linearly, so if two
     * actions share a command the first registered one wins.
     */
    protected List actions;
    protected Business business;
    protected MainFrame mainFrame;
    protected Settings settings;
    protected JobExecutor jobExecutor;
    /**
     * init registers exit without creating it, so a subclass must assign it before calling init;
     * getActionByName calls getValue on every entry and the window-closing handler looks it up by
     * EXIT_ACTION.
     */
    protected AbstractAction exit;
    protected AbstractAction jobMonitor;
    protected AbstractAction queueMonitor;

    /**
     * Each dialog is built on its first use by its action and then reused for later invocations.
     */
    protected LogViewerDialog logViewerDlg;
    protected OptionsDialog optionsDlg;
    protected JobMonitorDialog monitorDlg;
    protected UsersDialog usersDlg;


    /**
     * Settings and the job executor are read once here, so later replacements inside Business are
     * not seen by this controller.
     */
    public UIController(Business business)
    {
        this.business = business;
        this.settings = business.getSettings();
        this.jobExecutor = business.getJobExecutor();

        // Initial capacity only; the list grows as more actions are registered, including by
        // subclasses.
        actions = new ArrayList(10);
    }

    /**
     * Registers the actions every controller shares; subclasses can register more through
     * registerAction, and all of them become findable by command string.
     */
    public void init() throws SchedException
	{
		registerAction(new SchedAction()
		{
			public void actionPerformedImpl(ActionEvent e) throws SchedException
			{
				business.getLogger().clear();
			}
		}, null, CLEAR_LOG_ACTION, "menuFileClearLog", "menuFileClearLogMnemonic", true, null);

		// Bound to Alt+F4 and to the window close button through windowClosing, so both paths go
		// through the same exit action.
		registerAction(exit, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK), EXIT_ACTION, "menuFileExit", "menuFileExitMnemonic", true, null);

		registerAction(new SchedAction()
		{
			public void actionPerformedImpl(ActionEvent e)
			{
				if (logViewerDlg == null)
				{
					logViewerDlg = new LogViewerDialog(UIController.this, mainFrame);
				}
				logViewerDlg.perform();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK), TOOLS_VIEW_LOG_ACTION, "menuToolsLogViewer", "menuToolsLogViewerMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/log.gif"));

		// The returned action is kept in jobMonitor; its state flag is true only in agent mode,
		// while the other actions here pass true.
		jobMonitor = registerAction(new SchedAction()
		{
			public void actionPerformedImpl(ActionEvent e)
			{
				if (monitorDlg == null)
				{
					monitorDlg = new JobMonitorDialog(UIController.this, mainFrame);
				}
				monitorDlg.perform();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK), START_MONITOR_ACTION, "menuToolsJobMonitor", "menuToolsJobMonitorMnemonic", business.getMode() == Business.AGENT_MODE, Resources.createIcon("com/allelia/jscheduler/ui/res/monitor.gif"));

		registerAction(new SchedAction()
		{
			public void actionPerformedImpl(ActionEvent e)
			{
				if (usersDlg == null)
				{
					usersDlg = new UsersDialog(UIController.this, mainFrame);
				}
				usersDlg.perform();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK), TOOLS_USERS_ACTION, "menuToolsUsers", "menuToolsUsersMnemonic", true, null);

		registerAction(new SchedAction()
		{
			public void actionPerformedImpl(ActionEvent e) throws SchedException
			{
				if (optionsDlg == null)
				{
					// The last argument tells the dialog whether the application runs in agent
					// mode; it is fixed when the dialog is first created.
					optionsDlg = new OptionsDialog(UIController.this, mainFrame, true, business.getMode() == Business.AGENT_MODE);
				}
				optionsDlg.perform();
			}
		}, null, TOOLS_OPTIONS_ACTION, "menuToolsOptions", "menuToolsOptionsMnemonic", true, null);

		// register global error handler
		business.setErrorHandler(new ErrorHandlerImpl(this, business.getMode() == Business.AGENT_MODE));
	}

    abstract public void createMainFrame() throws SchedException;

    abstract public void loadData();

    /**
     * @return Returns the mainFrame.
     */
    public JFrame getMainFrame()
    {
        return mainFrame;
    }

    public Business getBusiness()
    {
        return business;
    }

    /**
     * Compares the given command with each action's ACTION_COMMAND_KEY and returns null when
     * nothing matches; a null command throws because equals is called on it.
     */
    public AbstractAction getActionByName(String action)
    {
        Iterator iterator = actions.iterator();
        while (iterator.hasNext())
        {
            AbstractAction act = (AbstractAction)iterator.next();
            if (action.equals(act.getValue(Action.ACTION_COMMAND_KEY)))
            {
                return act;
            }
        }
        return null;
    }

    /**
     * Unknown commands are ignored silently, so a listener registered before its action exists is
     * never attached.
     */
    public void addListener(String action, PropertyChangeListener listener)
    {
        AbstractAction act = getActionByName(action);
        if (act != null) act.addPropertyChangeListener(listener);
    }

    /**
     * Same lookup as addListener; nothing happens if the command is not registered.
     */
    public void removeListener(String action, PropertyChangeListener listener)
    {
        AbstractAction act = getActionByName(action);
        if (act != null) act.removePropertyChangeListener(listener);
    }


    /**
     * Resource keys get RES_PREFIX added and null keys stay null; the same action object is
     * returned so callers can keep it in a field, as init does for jobMonitor.
     */
    public AbstractAction registerAction(AbstractAction action,
                                         KeyStroke key,
                                         String command,
                                         String labelKey,
                                         String mnemonicKey,
                                         boolean state,
                                         ImageIcon icon)
    {
        ActionUtil.setupAction(action, key, command,
                               labelKey == null ? null : RES_PREFIX + labelKey,
                               mnemonicKey == null ? null : RES_PREFIX + mnemonicKey,
                               state, icon);
        actions.add(action);
        return action;
    }
    
	/**
	 * The keys are prefixed the same way as in registerAction; if the command is unknown,
	 * ActionUtil receives null.
	 */
	public void updateAction(String command, String labelKey, String mnemonicKey)
	{
		ActionUtil.updateAction(getActionByName(command), labelKey == null ? null : RES_PREFIX + labelKey, mnemonicKey == null ? null : RES_PREFIX + mnemonicKey);
	}
	
	
	/**
	 * The frame is made visible first so the legacy-import prompt has a shown parent; the prompt
	 * appears only in master mode and only when a legacy installation is detected.
	 */
	public void showMainFrame()
	{
		mainFrame.setVisible(true);
		if (business.getMode() == Business.MASTER_MODE)
		{
			boolean legacyVersion = LegacyCodeConvertionUtils.isLegacyVersionInstalled();
			if (legacyVersion)
			{
				int option = CustomOptionPane.showConfirmDialog
                (
                	mainFrame,
                	Resources.get(RES_PREFIX + "legacy_confirm_import"),
                	Resources.get("Global.popup_title"),
                	CustomOptionPane.YES_NO_OPTION
                );
				if (option == CustomOptionPane.YES_OPTION)
				{
					// The wait cursor is reset in finally, so a failed conversion does not leave
					// the frame showing it.
					mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try
					{
						// The cast to Master relies on the master-mode check above; the legacy
						// installation is disabled only when the conversion returns true.
						boolean refreshGUI = LegacyCodeConvertionUtils.convertLegacyVersion((Master)business);
						if (refreshGUI)
						{
							LegacyCodeConvertionUtils.disableLegacyVersion();
						}
					}
					finally
					{
						mainFrame.setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		}
	}

    /**
     * Builds the frame around the given panel, wires the close handling, and restores the saved
     * placement clamped to the screen.
     */
    protected void createMainFrame(MainPanel panel) throws SchedException
    {
        mainFrame = new MainFrame(this);
        mainFrame.setName("SchedulerFrame");
        mainFrame.setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/bigwatch.gif"));
        // Must run after mainFrame is assigned, because setTitle returns without effect while the
        // frame is null.
        setTitle();
        mainFrame.getContentPane().setLayout(new BorderLayout());
        mainFrame.getContentPane().add(panel, BorderLayout.CENTER);
        // Closing does nothing by itself so that the exit action can ask for confirmation and
        // cancel; only dispose() leads to windowClosed.
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener
        (
            new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    String ctx = "windowClosed(...) : ";
                    try
                    {
                        // When the window is maximized only the state is stored, and the position
                        // and size keep whatever values a new WindowPlacement starts with.
                        WindowPlacement wp = new WindowPlacement();
                        wp.setState(mainFrame.getExtendedState());
                        if (wp.getState() != Frame.MAXIMIZED_BOTH)
                        {
                            wp.setX(mainFrame.getX());
                            wp.setY(mainFrame.getY());
                            wp.setWidth(mainFrame.getWidth());
                            wp.setHeight(mainFrame.getHeight());
                        }
                        settings.setWindowPlacement(wp);
                        business.shutdown();
                        // Runs after placement is saved and business is shut down; the JVM ends
                        // here even if other windows are open.
                        System.exit(0);
                    }
                    catch (Throwable t)
                    {
                        log.error(ctx, t);
                        // Any failure while saving or shutting down still terminates the process,
                        // with status -1 instead of 0.
                        System.exit(-1);
                    }
                }

                public void windowClosing(WindowEvent e)
                {
                    // Routes the close button through the registered exit action; this throws if
                    // no action with EXIT_ACTION was registered.
                    getActionByName(EXIT_ACTION).actionPerformed(new ActionEvent(this, 0, null));
                }
            }
        );
        // pack lays out the components, and setBounds below then replaces the packed size with the
        // saved one.
        mainFrame.pack();
        // keep the restored window within the screen
        WindowPlacement wp = settings.getWindowPlacement();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Moves the window left when its right edge would leave the screen: with a 1920-pixel
        // screen, width 800 and x 1500, 1500 > 1120 so x becomes 1120; with width 2500 the value
        // is -580, so x is 0 and width becomes 1720.
        if (wp.getX() > screenSize.width - wp.getWidth())
        {
            int val = screenSize.width - wp.getWidth();
            if (val < 0)
            {
                val = 0;
                wp.setWidth(screenSize.width-200);
            }
            wp.setX(val);
        }
        // Same clamping vertically: with a 1080-pixel screen and height 1300, y becomes 0 and
        // height 880.
        if (wp.getY() > screenSize.height - wp.getHeight())
        {
            int val = screenSize.height - wp.getHeight();
            if (val < 0)
            {
                val = 0;
                wp.setHeight(screenSize.height-200);
            }
            wp.setY(val);
        }
        mainFrame.setBounds(wp.getX(), wp.getY(), wp.getWidth(), wp.getHeight());
        // The extended state is applied after the bounds, so a maximized window keeps the saved
        // normal bounds for when it is restored.
        mainFrame.setExtendedState(wp.getState());
    }

    /**
     * In agent mode, or before the frame exists, the title is left untouched; otherwise the title
     * marks the master only in distributed server mode.
     */
    protected void setTitle() throws SchedException
    {
        if (mainFrame == null || business.getMode() == Business.AGENT_MODE)
        {
            return;
        }
        if (business.getSettings().getOptions().isDistributedServerMode())
        {
            mainFrame.setTitle(Resources.get("MainFrame.title", Resources.get("MainFrame.master")));
        }
        else
        {
            mainFrame.setTitle(Resources.get("MainFrame.title", ""));
        }
        // Keeps the tray icon tooltip in step with the frame title when a tray icon exists.
        if (mainFrame.trayIcon != null)
        {
            mainFrame.trayIcon.setToolTip(mainFrame.getTitle());
        }
    }

    /**
     * Running jobs only trigger a warning and do not stop the exit; the frame is disposed when
     * confirmation is off or the user answers yes, and disposal fires windowClosed.
     */
    protected void exit() throws SchedException
    {
        if (!jobExecutor.isEmpty())
        {
            CustomOptionPane.showMessageDialog(mainFrame, Resources.get(RES_PREFIX + "running_jobs_exit"), Resources.get("Global.popup_title"), CustomOptionPane.WARNING_MESSAGE);
        }
        // Suffix added to the confirmation text: it names the master in distributed master mode or
        // the agent in agent mode, and is empty otherwise.
        String s = "";
        if (business.getMode() == Business.MASTER_MODE && business.getSettings().getOptions().isDistributedServerMode())
        {
            s = " " + Resources.get("MainFrame.master");
        }
        if (business.getMode() == Business.AGENT_MODE)
        {
            s = " " + Resources.get("MainFrame.agent");
        }

        if (!settings.getOptions().isAskConfirmationOnExit() ||
            CustomOptionPane.showConfirmDialog(mainFrame,
                                               Resources.get(RES_PREFIX + "sure_exit", s),
                                               Resources.get("Global.popup_title"),
                                               CustomOptionPane.YES_NO_OPTION) == CustomOptionPane.YES_OPTION)
        {
            mainFrame.dispose();
        }
    }
}
