/*
 * Shows a Swing window listing jobs along an hourly timeline that begins three hours before the
 * current hour. perform and refresh first call getTitleString, which sets the shared start and end
 * fields. fillTable then queries the business layer for jobs, merges them with DateHeader and
 * HourHeader rows, sorts them by date and writes them into the model, where column 0 keeps each
 * row's object. The renderer, MonitorTable's screen painting and its printed pages read that
 * object to draw each row. Kill and hold act on the selected job, and a timer, the scale spinner
 * and scheduler events trigger reloads.
 */
package com.allelia.jscheduler.ui.dialogs.monitor;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobMonitorInfo;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.SchedChangeListener;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.MenuUtil;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Job Monitor dialog
 * 
 */
public class JobMonitorDialog extends JFrame
{
    /**
     * Prefix joined to the dialog's own resource keys; the kill and hold prompts use
     * MasterController and AgentController keys instead.
     */
    private static final String RES_PREFIX = "JobMonitorDialog.";
    private Logger log = Logger.getLogger(JobMonitorDialog.class);
    /**
     * Content pane of the frame; createUI places the menu/toolbar strip and the table in it, and
     * the renderer and painting take its background colour for cells that should look like
     * headers.
     */
    private Container panel;
    /**
     * Auto-refresh interval in seconds; 0 turns the timer off (see createTimerTask).
     */
    private JSpinner refreshSpinner;
    /**
     * Sets the window length: getTitleString puts end scale+3 hours and 59 minutes after start,
     * and getDateStrings builds scale+4 hour rows, so the title range and the rows stay in step.
     */
    private JSpinner scaleSpinner;
    private AbstractAction refreshAction;
    private AbstractAction killAction;
    private AbstractAction holdAction;
    private AbstractAction printAction;;
    private AbstractAction helpAction;
    private AbstractAction exitAction;
    /**
     * Attached to the scale spinner; a new scale recomputes the window and reloads the table.
     */
    private ChangeListener changeListener;
    /**
     * Attached to the refresh spinner; each change replaces the timer through createTimerTask.
     */
    private ChangeListener refreshListener;
    private MonitorTable monitorTable;
    /**
     * Model behind monitorTable; after fillTable, column 0 of each row holds its DateHeader,
     * HourHeader or JobMonitorInfo, and the renderer, selection handling, kill/hold lookup and
     * painting all test that object to decide how to treat the row.
     */
    private DefaultTableModel model;
    /**
     * Auto-refresh timer; null while the refresh interval is 0.
     */
    private Timer timer;
    private UIController ctrl;
    /**
     * Start of the displayed window, set by getTitleString to the current time minus three hours
     * with minutes cleared; hour rows, the red marker line and the early-job hour labels are all
     * measured from it.
     */
    private Date start;
    /**
     * End of the displayed window, also set by getTitleString; fillTable uses it as the upper
     * bound of the job query.
     */
    private Date end;
    /**
     * Time of the last perform call and the lower bound of the job query; refresh leaves it
     * unchanged, so reloads keep asking for jobs since the dialog was opened while start moves
     * forward with the clock.
     */
    private Date realStart;
    /**
     * Shared comparator that orders header and job rows by their dates before they are written to
     * the model.
     */
    private DateComparator comparator = new DateComparator();
    /**
     * Status icons drawn in column 1 by the renderer, picked by the JobMonitorInfo type stored in
     * that cell.
     */
    private ImageIcon schedIcon =
        Resources
            .createIcon("com/allelia/jscheduler/ui/res/jm_scheduled.gif");
    private ImageIcon queuedIcon =
        Resources.createIcon("com/allelia/jscheduler/ui/res/jm_queued.gif");
    private ImageIcon runningIcon =
        Resources.createIcon("com/allelia/jscheduler/ui/res/runnow.gif");
    private ImageIcon finishedIcon =
        Resources
            .createIcon("com/allelia/jscheduler/ui/res/jm_finished.gif");
    private ImageIcon failedIcon =
        Resources.createIcon("com/allelia/jscheduler/ui/res/log_error.gif");
    /**
     * Format for DateHeader text; dateUsualFormat below formats Date cells such as the start and
     * finish columns.
     */
    private SimpleDateFormat dateFormat = DateUtil.getDateFormatWithYear();
    private SimpleDateFormat dateUsualFormat = DateUtil.getDateTimeWithoutAm();

    /**
     * Creates job monitor frame
     * @param ctrl UI controller
     * @param frame parent frame
     */
    public JobMonitorDialog(UIController ctrl, JFrame frame)
    {
        // Order matters: createActions builds the actions and spinner listeners that createUI
        // wires into the menu and toolbar, and createTimerTask reads refreshSpinner, which exists
        // only after createUI. With the spinner's initial value 0, no timer is started.
        super();
        this.ctrl = ctrl;
        setName("JobMonitorFrame");
        panel = getContentPane();
        setResizable(true);
        setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/monitor.gif"));
        createActions();
        createUI();
        createTimerTask();
        this.setSize(800, 500);
        setLocationRelativeTo(frame);
    }

    /**
     * Creates user interface
     */
    private void createUI()
    {
        // Must run before createMenuBar below, which binds the Close item to exitAction.
        createExitAction();
        // This local panel holds the menu bar and toolbar; the field this.panel is the content
        // pane they are placed in.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, createMenuBar());
        panel.add(BorderLayout.SOUTH, createToolbar());
        // setupTable needs monitorTable to exist, as it installs the header, model and renderer on
        // it.
        monitorTable = new MonitorTable();
        setupTable();
        JScrollPane pane = new JScrollPane();
        pane.getViewport().add(monitorTable);
        // The scroll pane and its bars are kept out of the focus cycle, so keyboard focus goes to
        // the table instead.
        pane.setFocusable(false);
        pane.getVerticalScrollBar().setFocusable(false);
        pane.getHorizontalScrollBar().setFocusable(false);
        this.panel.setLayout(new BorderLayout());
        this.panel.add(BorderLayout.NORTH, panel);
        this.panel.add(BorderLayout.CENTER, pane);
        monitorTable
            .getSelectionModel()
            .addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Intermediate events while a selection is still being dragged are skipped;
                    // only the settled selection updates the actions.
                    if (e.getValueIsAdjusting())
                    {
                        return;
                    }
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    updateActionState(lsm);
                }
            });
    }

    /**
     * Create and return toolbar
     * @return toolbar
     */
    private JToolBar createToolbar()
    {
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setRollover(true);
        JButton refresh =
            ToolbarUtil.createToolBarButton(refreshAction,
                RES_PREFIX + "ttRefresh",
                RES_PREFIX + "blRefresh");
        refresh.setName("Refresh");
        JButton kill =
            ToolbarUtil.createToolBarButton(killAction,
                RES_PREFIX + "ttKill",
                RES_PREFIX + "blKill");
        kill.setName("Kill");
        // Kill and hold start disabled until a suitable job row is selected; updateActionState
        // enables them.
        killAction.setEnabled(false);
        JButton hold =
            ToolbarUtil.createToolBarButton(holdAction,
                RES_PREFIX + "ttHoldRelease",
                RES_PREFIX + "blHoldRelease");
        hold.setName("Hold");
        holdAction.setEnabled(false);
        JButton print =
            ToolbarUtil.createToolBarButton(printAction,
                RES_PREFIX + "ttPrint",
                RES_PREFIX + "blPrint");
        print.setName("Print");
        JButton help =
            ToolbarUtil.createToolBarButton(helpAction,
                RES_PREFIX + "ttHelp",
                RES_PREFIX + "blHelp");
        help.setName("Help");
        // The toolbar help button is wired through Help, since helpAction's own handler does
        // nothing.
        Help.getInstance().enableHelpOnButton(help, "Tools.JobMonitor");
        tb.add(refresh);
        tb.add(kill);
        tb.add(hold);
        tb.add(print);
        tb.add(help);
        JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
        JLabel refreshLbl = new JLabel(Resources.get(RES_PREFIX + "refreshLabel"));
        JLabel scaleLbl = new JLabel(Resources.get(RES_PREFIX + "scaleLabel"));
        // Refresh interval spinner: 0 to 999 seconds in steps of 1, starting at 0, which means no
        // auto-refresh.
        SpinnerNumberModel refreshModel = new SpinnerNumberModel(0, 0, 999, 1);
        // Scale spinner: 0 to 999, starting at 36; with 36 the window runs from start to 39 hours
        // and 59 minutes later, in 40 hour rows.
        SpinnerNumberModel scaleModel = new SpinnerNumberModel(36, 0, 999, 1);
        refreshSpinner = new JSpinner(refreshModel);
        scaleSpinner = new JSpinner(scaleModel);
        // A scale change refreshes the table, while a refresh-interval change reschedules the
        // timer.
        scaleSpinner.addChangeListener(changeListener);
        refreshSpinner.addChangeListener(refreshListener);
        refreshLbl.setLabelFor(refreshSpinner);
        scaleLbl.setLabelFor(scaleSpinner);
        jp.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        jp.add(refreshLbl);
        jp.add(refreshSpinner);
        jp.add(scaleLbl);
        jp.add(scaleSpinner);
        tb.add(jp);
        return tb;
    }

    /**
     * Create menu 
     * @param name menu name
     * @param mnemonic menu mnemonic
     * @return created menu 
     */
    private JMenu createMenu(String name, String mnemonic)
    {
        JMenu menu = new JMenu(Resources.get(RES_PREFIX + name));
        // A null mnemonic key leaves the menu without a mnemonic.
        if (mnemonic != null)
        {
            menu.setMnemonic(Resources.getMnemonic(RES_PREFIX + mnemonic));
        }
        return menu;
    }

    /**
     * Creates and return menu bar
     * @return menu bar
     */
    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu file = createMenu("fileMenu", "fileMenuMnemonic");
        // Each item takes its enabled state, icon and accelerator from its action, and setText
        // then gives it the menu-specific label from the resources.
        JMenuItem refresh = new JMenuItem(refreshAction);
        refresh.setText(Resources.get(RES_PREFIX + "refresh"));
        refresh.setMnemonic(Resources.getMnemonic(RES_PREFIX
            + "refreshMnemonic"));
        JMenuItem kill = new JMenuItem(killAction);
        kill.setText(Resources.get(RES_PREFIX + "kill"));
        kill.setMnemonic(Resources.getMnemonic(RES_PREFIX + "killMnemonic"));
        JMenuItem hold = new JMenuItem(holdAction);
        hold.setText(Resources.get(RES_PREFIX + "hold"));
        hold.setMnemonic(Resources.getMnemonic(RES_PREFIX + "holdMnemonic"));
        JMenuItem print = new JMenuItem(printAction);
        print.setText(Resources.get(RES_PREFIX + "print"));
        print.setMnemonic(Resources
            .getMnemonic(RES_PREFIX + "printMnemonic"));
        JMenuItem close = new JMenuItem(exitAction);
        close.setText(Resources.get(RES_PREFIX + "close"));
        close.setMnemonic(Resources
            .getMnemonic(RES_PREFIX + "closeMnemonic"));
        file.add(refresh);
        file.add(print);
        file.addSeparator();
        file.add(kill);
        file.add(hold);
        file.addSeparator();
        file.add(close);
        menuBar.add(file);
        MenuUtil.addHelpMenu(ctrl, menuBar, this);
        return menuBar;
    }

    /**
     * Update state of actions
     */
    private void updateActionState(ListSelectionModel lsm)
    {
        // Both start false, so an empty selection or a header row disables kill and hold.
        boolean isKillEnabled = false;
        boolean isHoldEnabled = false;
        if (!lsm.isSelectionEmpty())
        {
            // Only the first selected row counts when several are selected.
            int selectedRow = lsm.getMinSelectionIndex();
            if (selectedRow < 0)
            {
                return;
            }
            Object data = model.getValueAt(selectedRow, 0);
            if (data instanceof JobMonitorInfo)
            {
                JobMonitorInfo info = (JobMonitorInfo)data;
                int type = info.getType();
                // Kill applies to queued or running jobs, hold only to queued ones;
                // getSelectedJobId checks the same rules again when the action fires and warns if
                // they fail.
                isKillEnabled =
                    (type == JobMonitorInfo.QUEUED_JOB)
                        || (type == JobMonitorInfo.RUNNING_JOB);
                isHoldEnabled = type == JobMonitorInfo.QUEUED_JOB;
            }
        }
        killAction.setEnabled(isKillEnabled);
        holdAction.setEnabled(isHoldEnabled);
    }

    /**
     * Create Actions for menu, toolbar
     */
    private void createActions()
    {
        // Refresh, kill and hold put their work in SchedAction's actionPerformedImpl, which is
        // declared to throw SchedException; print and help below are plain AbstractActions.
        refreshAction = new SchedAction()
        {
            public void actionPerformedImpl(ActionEvent evt) throws SchedException
            {
                refresh();
            }
        };
        refreshAction.putValue(Action.SMALL_ICON, Resources
            .createIcon("com/allelia/jscheduler/ui/res/reload.gif"));
        refreshAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
            .getKeyStroke(KeyEvent.VK_F5, 0));
        killAction = new SchedAction()
        {
            public void actionPerformedImpl(ActionEvent evt) throws SchedException
            {
                killJob();
            }
        };
        killAction.putValue(Action.SMALL_ICON, Resources
            .createIcon("com/allelia/jscheduler/ui/res/qm_delete.gif"));
        killAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
            .getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK));
        holdAction = new SchedAction()
        {
            public void actionPerformedImpl(ActionEvent evt) throws SchedException
            {
                holdJob();
            }
        };
        holdAction.putValue(Action.SMALL_ICON, Resources
            .createIcon("com/allelia/jscheduler/ui/res/qm_hold_release.gif"));
        holdAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
            .getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
        printAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
                print();
            }
        };
        printAction.putValue(Action.SMALL_ICON, Resources
            .createIcon("com/allelia/jscheduler/ui/res/print.gif"));
        printAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
            KeyEvent.VK_P,
            ActionEvent.CTRL_MASK));
        // The handler is empty; help is opened by the toolbar button through
        // Help.enableHelpOnButton in createToolbar, while this action supplies the icon and the F1
        // accelerator.
        helpAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
            }
        };
        helpAction.putValue(Action.SMALL_ICON, Resources
            .createIcon("com/allelia/jscheduler/ui/res/help2.gif"));
        helpAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
            .getKeyStroke(KeyEvent.VK_F1, 0));
        Business busObj = ctrl.getBusiness();
        // Reloads the table when the business notifier reports a job that started or whose
        // execution attributes changed; only those two event kinds are passed to the listener.
        busObj.getNotifier().addListener(new SchedListener(new int[]{SchedEvent.JOB_STATUS_STARTED,
                                                                     SchedEvent.JOB_EXECUTION_ATTRS_UPDATED})
        {
        	public void eventOccurred(final SchedEvent evt)
			{
        		// The reload is posted to the Swing event thread because refresh rebuilds the
        		// table model; a SchedException is logged rather than shown.
        		SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							refresh();
						}
						catch (SchedException ex)
						{
							log.error("Exception while refreshing job monitor table", ex); //$NON-NLS-1$
						}
					}
				});
			}
        });
        // A changed scale needs a new title range and new hour rows, so the whole table is
        // rebuilt.
        changeListener = new SchedChangeListener()
        {
            public void stateChangeImpl(ChangeEvent evt) throws SchedException
            {
                refresh();
            }
        };
        refreshListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                createTimerTask();
            }
        };
    }

    /**
     * Create Exit Action
     */
    private void createExitAction()
    {
        // Close only hides the frame; the timer and the notifier listener are left in place.
        exitAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
                exit();
            }
        };
        exitAction.putValue(Action.NAME, Resources.get(RES_PREFIX + "exit"));
        exitAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
            KeyEvent.VK_F4,
            ActionEvent.ALT_MASK));
    }

    /**
     * Create TimerTask for reloading job monitor table
     */
    private void createTimerTask()
    {
        // Interval in seconds. A value of 0 cancels and drops any running timer. A positive value
        // cancels the old timer and starts a new one, because a cancelled java.util.Timer cannot
        // schedule again; for example, 5 gives a first reload after 5000 ms and then one every
        // 5000 ms.
        int refresh = ((Integer)refreshSpinner.getValue()).intValue();
        if (refresh == 0 && timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (refresh > 0)
        {
            if (timer != null)
            {
                timer.cancel();
            }
            TimerTask task = new TimerTask()
            {
                public void run()
                {
                    // The timer thread must not touch Swing, so each tick posts refresh to the
                    // event thread; a SchedException is logged and the timer keeps running.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                refresh();
                            }
                            catch (SchedException e)
                            {
                                log.error("Exception while refreshing job monitor table", e); //$NON-NLS-1$
                            }
                        }

                    });
                }
            };
            timer = new Timer();
            // Seconds are converted to milliseconds in long arithmetic, and the same value serves
            // as both the initial delay and the period.
            long interval = (long)refresh * 1000L;
            timer.schedule(task, interval, interval);
        }
    }

    /**
     * Setup table model etc
     */
    private void setupTable()
    {
        // The header is built first on the table's column model; setTableModel then fills that
        // column model with the seven columns the header paints.
        setTableHeader();
        setTableModel();
        monitorTable.setShowGrid(false);
        // One renderer serves every Object cell and chooses the look from the column index and the
        // type of the cell value.
        monitorTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
            // White line border for date rows; bkColor is the content pane's background, used for
            // cells that should look like headers.
            private Border m_nullBorder = new LineBorder(Color.white);
            private Color bkColor = panel.getBackground();

            public Component getTableCellRendererComponent(JTable tbl, Object
                obj, boolean selected, boolean focused, int row, int col)
            {
                // The superclass call sets the text from the value's toString and the default
                // colours; the code below adjusts them.
                Component comp =
                    super.getTableCellRendererComponent(
                        tbl,
                        obj,
                        selected,
                        focused,
                        row,
                        col);
                // Column 3 (the job name) is left-aligned with two leading spaces as padding; the
                // other columns are centred.
                if (col == 3)
                {
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setText("  " + getText()); //$NON-NLS-1$
                }
                else
                {
                    setHorizontalAlignment(SwingConstants.CENTER);
                }
                
                // Date rows get the italic table font, the panel background, a white border, no
                // icon and left alignment; MonitorTable also paints them across the full table
                // width.
                if (obj instanceof DateHeader)
                {
                    //clear the background
                    setForeground(monitorTable.getForeground());
                    setBackground(bkColor);
                    Font f = monitorTable.getFont();
                    setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
                    setBackground(bkColor);
                    setBorder(m_nullBorder);
                    setIcon(null);
                    setHorizontalAlignment(SwingConstants.LEFT);
                }
                else
                {
                	// Other cells use selection colours only when they are selected but not
                	// focused, and plain table colours otherwise.
                	setBackground
                    (selected && !focused ? tbl.getSelectionBackground()
                            : tbl.getBackground());
	            	setForeground
	                (selected && !focused ? tbl.getSelectionForeground()
	                            : tbl.getForeground());
	                setFont(monitorTable.getFont().deriveFont(Font.PLAIN));
	
	                
	                setIcon(null);
	                // Column 0 of job and hour rows gets the panel background, so the first column
	                // looks like a header strip.
	                if (obj instanceof JobMonitorInfo
	                    || obj instanceof HourHeader)
	                {
	                    setBackground(bkColor);
	                }
	                else if (obj instanceof Integer && col == 1)
	                {
	                    int status = ((Integer)obj).intValue();
	                    switch (status)
	                    {
	                        case JobMonitorInfo.QUEUED_JOB:
	                            setIcon(queuedIcon);
	                            break;
	                        case JobMonitorInfo.RUNNING_JOB:
	                            setIcon(runningIcon);
	                            break;
	                        case JobMonitorInfo.FINISHED_JOB:
	                            setIcon(finishedIcon);
	                            break;
	                        case JobMonitorInfo.FAILED_JOB:
	                            setIcon(failedIcon);
	                            break;
	                        case JobMonitorInfo.SCHEDULED_JOB:
	                            setIcon(schedIcon);
	                            break;
	                    }
	                    setText(null);
	                }
	                else if (obj instanceof Date)
	                {
	                    Date date = (Date)obj;
	                    setText(dateUsualFormat.format(date));
	                }
                }
                // comp is the renderer component itself, with the changes above applied.
                return comp;
            }
        });
    }

    /**
     * Creates and set table header
     */
    private void setTableHeader()
    {
        // The header is painted by hand. Column 0's title is drawn over the combined width of
        // columns 0 and 1, because column 1 (the status icons) has an empty title, and columns 2
        // onward are drawn one by one.
        JTableHeader header =
            new JTableHeader(monitorTable.getColumnModel())
            {
                // Separate renderer pane, used only to stamp the header renderer at each
                // rectangle.
                private CellRendererPane renderer = new CellRendererPane();

                public void paintComponent(Graphics g)
                {
                    Rectangle r1 = getHeaderRect(0);
                    Rectangle r2 = getHeaderRect(1);
                    Rectangle r = new Rectangle(
                        r1.x,
                        r1.y,
                        r1.width + r2.width,
                        r1.height);
                    // The header's default renderer is reused for every title; only its text
                    // changes between stamps.
                    DefaultTableCellRenderer renderer =
                        (DefaultTableCellRenderer)this
                            .getDefaultRenderer();
                    renderer.setText(
                        columnModel.getColumn(0).getHeaderValue().toString());
                    this.renderer.paintComponent(g, renderer, this, r);
                    for (int i = 2; i < columnModel.getColumnCount(); i++)
                    {
                        r = getHeaderRect(i);
                        renderer.setText(
                            columnModel.getColumn(i).getHeaderValue().toString());
                        this.renderer.paintComponent(g, renderer, this, r);
                    }
                }
            };
        // Column reordering is off because the renderer, the painting and the printing address
        // columns by fixed index, such as column 1 for status and column 3 for names.
        header.setReorderingAllowed(false);
        monitorTable.setTableHeader(header);
    }

    /**
     * Create table Model
     */
    private void setTableModel()
    {
        // Column order is fixed and relied on elsewhere: 0 holds the row object (hour, date or
        // job), 1 status, 2 job id, 3 name, 4 start, 5 finish and 6 duration.
        Vector vect = new Vector();
        vect.add(Resources.get(RES_PREFIX + "hour"));
        // The status column has no title; the custom header lets column 0's title span it.
        vect.add(""); //$NON-NLS-1$
        vect.add(Resources.get(RES_PREFIX + "jobid"));
        vect.add(Resources.get(RES_PREFIX + "jobName"));
        vect.add(Resources.get(RES_PREFIX + "jobStart"));
        vect.add(Resources.get(RES_PREFIX + "jobFinish"));
        vect.add(Resources.get(RES_PREFIX + "duration"));
        // The 10 initial empty rows are replaced when perform or refresh sets the row count.
        model = new DefaultTableModel(vect, 10);
        monitorTable.setModel(model);
        TableColumnModel colModel = monitorTable.getColumnModel();
        // Preferred screen widths; printing uses its own proportions in calculateWidths.
        colModel.getColumn(0).setPreferredWidth(45);
        colModel.getColumn(1).setPreferredWidth(35);
        colModel.getColumn(2).setPreferredWidth(70);
        colModel.getColumn(3).setPreferredWidth(300);
        colModel.getColumn(4).setPreferredWidth(140);
        colModel.getColumn(5).setPreferredWidth(140);
        colModel.getColumn(6).setPreferredWidth(140);
    }

    /**
     * Executes dialog
     */
    public synchronized void perform()
    {
        // getTitleString must run before fillTable because it sets start and end, which fillTable
        // and getDateStrings read. The method is synchronized like refresh and the print thread's
        // block on this frame, so a reload and a print do not overlap.
        String title = getTitleString();
        // realStart marks this opening; later refreshes keep querying from this moment until
        // perform runs again.
        realStart = new Date();
        model.setRowCount(0);
        try
        {
            // A failed query is logged, and the frame still opens.
            fillTable();
        }
        catch (SchedException ex)
        {
            log.error("Exception while populating job monitor table", ex); //$NON-NLS-1$
        }
        // Finished and failed jobs are dropped only here, on opening; refresh rebuilds the rows
        // without this step, so they can appear again on the next reload if the query returns
        // them.
        removeOldFinishedJobs();
        setTitle(title);
        setVisible(true);
    }

    /**
     * Reloads table
     * @throws SchedException
     */
    public synchronized void refresh() throws SchedException
    {
        // Runs the same sequence as perform, but does not reset realStart or remove finished jobs.
        // The window moves with the clock because getTitleString recomputes start and end. A
        // SchedException goes to the caller; the timer and notifier callbacks log it.
        String title = getTitleString();
        model.setRowCount(0);
        fillTable();
        setTitle(title);
    }

    /**
     * Kill job
     * @throws SchedException
     */
    public void killJob() throws SchedException
    {
        // The mode decides both the prompt and the removal path: in master mode the job is taken
        // out of its queue, and otherwise the job executor is asked to kill it.
        boolean masterMode =
            ctrl.getBusiness().getMode() == Business.MASTER_MODE;
        // Null means no row, a header row, or a job that is neither queued nor running (after a
        // warning); nothing is done then.
        JobProperties jobProp = getSelectedJobId("kill"); //$NON-NLS-1$
        if (jobProp == null)
        {
            return;
        }
        int answer = -1;
        // The master prompt is used only for master-mode jobs with no agent name; jobs with an
        // agent name in master mode, and all jobs outside master mode, get the agent prompt.
        if (masterMode && jobProp.getAgentName() == null)
        {
            answer =
                CustomOptionPane.showConfirmDialog(this, Resources.get(
                    "MasterController.jm_confirm_del_job", jobProp.getName()), //$NON-NLS-1$
                    Resources.get("MasterController.jm_popup_title"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        else
        {
            answer =
                CustomOptionPane.showConfirmDialog(this, Resources.get(
                    "AgentController.jm_confirm_del_job", jobProp.getName()), //$NON-NLS-1$
                    Resources.get("AgentController.jm_popup_title"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        // Queue id of the job, used both for removal from a queue and for the executor kill.
        JID jobId = jobProp.getQueueId();
        if (masterMode)
        {
            QueueSet queueSet =
                ctrl.getBusiness().getQueueSet();
            // Jobs that are not asynchronous are removed from the queue whose name matches the
            // job's queue name. Null names on either side count as the empty string, so a null
            // queue name matches an unnamed queue. Only the first match is used, and if no queue
            // matches, nothing is removed.
            if (!jobProp.isAsynch())
            {
                String queueName = jobProp.getQueueName();
                if (queueName == null)
                {
                    queueName = ""; //$NON-NLS-1$
                }
                for (Enumeration e = queueSet.queues(); e.hasMoreElements();)
                {
                    JobQueue queue = (JobQueue)e.nextElement();
                    String qName = queue.getName();
                    if (qName == null)
                    {
                        qName = ""; //$NON-NLS-1$
                    }
                    if (queueName.equals(qName))
                    {
                        queue.removeJob(jobId);
                        break;
                    }
                }
            }
            else
            {
                // Asynchronous jobs are removed from the background queue instead.
                queueSet.removeJobFromBackgroundQueue(jobId);
            }
        }
        else
        {
            // The table is not reloaded here; the change shows on the next refresh.
            ctrl.getBusiness().getJobExecutor().kill(jobId);
        }
    }

    /**
     * Hold job
     * @throws SchedException
     */
    public void holdJob() throws SchedException
    {
        // Outside master mode the call returns at once, without a prompt.
        boolean masterMode =
            ctrl.getBusiness().getMode() == Business.MASTER_MODE;
        if (!masterMode)
        {
            return;
        }
        // Null covers no row, a header row, or a job that is not queued (for which a warning has
        // been shown).
        JobProperties jobProp = getSelectedJobId("hold");
        if (jobProp == null)
        {
            return;
        }
        int answer =
            CustomOptionPane.showConfirmDialog(this, Resources.get(
                "MasterController.jm_confirm_hold_job", jobProp.getName()), //$NON-NLS-1$
                Resources.get("MasterController.jm_popup_title"), //$NON-NLS-1$
                JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION)
        {
            return;
        }
        JID jobId = jobProp.getQueueId();
        // The queue is found the same way as in killJob: null names compare as the empty string,
        // and the first match wins.
        String queueName = jobProp.getQueueName();
        QueueSet queueSet =
            ctrl.getBusiness().getQueueSet();
        if (queueName == null)
        {
            queueName = "";
        }
        for (Enumeration e = queueSet.queues(); e.hasMoreElements();)
        {
            JobQueue queue = (JobQueue)e.nextElement();
            String qName = queue.getName();
            if (qName == null)
            {
                qName = "";
            }
            if (queueName.equals(qName))
            {
                // holdRelease is called with true on the matching queue only; if no queue matches,
                // the job is left untouched.
                queue.holdRelease(jobId, true);
                break;
            }
        }
        // Reloads right away so the row shows its new state.
        refresh();
    }

    /**
     * Returns id of selected job
     * @return id of selected job
     */
    private JobProperties getSelectedJobId(String operationName)
    {
        // Returns the selected job's JobProperties, or null; getSelectedRow gives -1 when nothing
        // is selected.
        int selectedRow = monitorTable.getSelectedRow();
        if (selectedRow < 0)
        {
            return null;
        }
        // Header rows are not JobMonitorInfo and fall through to null without a warning.
        Object o = model.getValueAt(selectedRow, 0);
        if (o instanceof JobMonitorInfo)
        {
            int type = ((JobMonitorInfo)o).getType();
            // "kill" accepts queued or running jobs; any other operation name is handled as hold
            // and accepts only queued jobs. A rejected job type shows a warning and returns null.
            if (operationName.equals("kill"))
            {
                if (type == JobMonitorInfo.QUEUED_JOB
                    || type == JobMonitorInfo.RUNNING_JOB)
                {
                    return ((JobMonitorInfo)o).getJob();
                }
                else
                {
                    CustomOptionPane.showMessageDialog(this, Resources.get(
                        "MasterController.jm_cannot_del_job"), //$NON-NLS-1$
                    Resources.get("MasterController.jm_popup_title"), //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE);
                }
            }
            else
            {
                if (type == JobMonitorInfo.QUEUED_JOB)
                {
                    return ((JobMonitorInfo)o).getJob();
                }
                else
                {
                    CustomOptionPane.showMessageDialog(this, Resources.get(
                        "MasterController.jm_cannot_hold_job"), //$NON-NLS-1$
                    Resources.get("MasterController.jm_popup_title"), //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE);
                }
            }
        }
        return null;
    }

    private void print()
    {
        // Printing runs on its own thread so the event thread is not blocked while the job is
        // spooled, except that reloads wait until printing ends. The wait cursor is shown meanwhile.
        Thread t = new Thread()
        {
            public void run()
            {
                String errMessage = "Print Monitor table "; //$NON-NLS-1$
                setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                PrinterJob printJob = PrinterJob.getPrinterJob();
                printJob.setJobName("Job Monitor"); //$NON-NLS-1$
                PageFormat pf = printJob.defaultPage();
                // monitorTable is the Printable, and PrinterJob calls its print method page by
                // page with the default page format.
                printJob.setPrintable(monitorTable, pf);
                try
                {
                    synchronized (JobMonitorDialog.this)
                    {
                        printJob.print();
                    }
                }
                catch (PrinterException pe)
                {
                    log.error(errMessage, pe);
                }
                // Runs after normal completion and after a logged PrinterException, restoring the
                // normal cursor.
                setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            }
        };
        t.start();
    }

    /**
     * Closes dialog
     */
    private void exit()
    {
        // Hides without disposing, so a later perform can show the same frame again.
        setVisible(false);
    }

    /**
     * Fills table
     * @throws SchedException
     */
    private void fillTable() throws SchedException
    {
        // Master mode asks the job scheduler for monitor info between realStart and end; other
        // modes ask the executor for finished and failed jobs only. The results are merged with
        // the hour and date rows from getDateStrings, sorted, given date rows where needed, and
        // written to the model.
        Business busobj =
            ctrl.getBusiness();
        List lst = null;
        if (busobj.getMode() == Business.MASTER_MODE)
        {
            lst =
                busobj
                    .getJobScheduler()
                    .getJobMonitorInfo(realStart, end);
        }
        else
        {
            lst
                = busobj
                    .getJobExecutor()
                    .getFinishedAndFailedJob(realStart, end);
        }
        // Header rows come first and jobs are appended, and Collections.sort is stable, so a job
        // starting at the exact instant of an hour row sorts after that row.
        List jobList = getDateStrings();
        jobList.addAll(lst);
        Collections.sort(jobList, comparator);
        //Rows sorted before the first date header get date headers
        //for each day they belong to
        int sz = jobList.size();
        if (sz > 0)
        {
            // Finds the first DateHeader after sorting; items sorted ahead of it, such as jobs
            // from days before start's day, have no date row yet.
            int firstDateIndex = 0;
            for (int i = 0; i < sz; i++)
            {
                Object o = jobList.get(i);
                if (o instanceof DateHeader)
                {
                    firstDateIndex = i;
                    break;
                }
            }
            if (firstDateIndex > 0)
            {
                List lst1 = new ArrayList();
                Calendar calendar = Calendar.getInstance();
                Date startDate = null;
                for (int i = 0; i < firstDateIndex; i++)
                {
                    Object o = jobList.get(i);
                    Date date = null;
                    if (o instanceof JobMonitorInfo)
                    {
                        date
                            = ((JobMonitorInfo)jobList.get(i)).getStartTime();
                    }
                    else if (o instanceof HourHeader)
                    {
                    	HourHeader hh = (HourHeader)o;
                        date = hh.getDate();
                    }
                    
                    // Items ahead of the first date row are jobs or hour rows, so date is set
                    // here.
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date tmpDate = calendar.getTime();
                    if (startDate == null)
                    {
                        startDate = tmpDate;
                        lst1.add(new DateHeader(startDate));
                    }
                    else if (startDate.compareTo(tmpDate) != 0)
                    {
                        startDate = tmpDate;
                        lst1.add(new DateHeader(tmpDate));
                    }
                }
                // Re-sorting places each new date row ahead of its day's items that start after
                // midnight.
                jobList.addAll(lst1);
                Collections.sort(jobList, comparator);
            }
        }
        // Sizing the model first lets insertJobMonitorInfo write each list element into the row
        // with the same index.
        model.setRowCount(jobList.size());
        insertJobMonitorInfo(jobList);
    }

    /**
     * Returns list of time strings by hours
     * @return list of time strings by hours
     */
    private List getDateStrings()
    {
        //First row contains the date, then the hours follow from the start hour
        List lst = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        // The header takes the day of start. Only the hour is cleared, so minutes, seconds and
        // milliseconds stay those of start. The comparator places this header by that full instant.
        calendar.setTime(start);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        Date todayDate = calendar.getTime();
        DateHeader dh = new DateHeader(todayDate);
        calendar.setTime(start);
        lst.add(dh);
        // Builds one hour row for each hour from start through end, which is scale+4 rows: 40 for
        // the default 36, matching the scale+3 hours and 59 minutes that getTitleString adds to
        // start.
        int scale = ((Integer)scaleSpinner.getValue()).intValue();
        int totalDataColumns = scale + 4;
        for (int i = 0; i < totalDataColumns; i++)
        {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            Date ldate = calendar.getTime();
            // When the hour wraps to 0 after the first row, a DateHeader with the same instant is
            // added just before the hour row; because it comes first and has an equal date, the
            // stable sort keeps it ahead. The first row needs no such header, because one was
            // added above.
            if (hour == 0 && i > 0)
            {
                //insert date header where the date changes
                lst.add(new DateHeader(ldate));
            }
            lst.add(new HourHeader(ldate));
            // Calendar carries the addition into the next day, month or year.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return lst;
    }

    /**
     * Inserts job monitor data
     * @param lst list of headers and job monitor info
     */
    private void insertJobMonitorInfo(List lst)
    {
        // Header rows fill only column 0 and leave the other cells null; job rows fill all seven
        // columns.
        int sz = lst.size();
        boolean isMaster = 
            ctrl.getBusiness().getMode() == Business.MASTER_MODE;
        for (int i = 0; i < sz; i++)
        {
            Object o = lst.get(i);
            if (o instanceof DateHeader || o instanceof HourHeader)
            {
                model.setValueAt(o, i, 0);
            }
            else if (o instanceof JobMonitorInfo)
            {
                JobMonitorInfo ji = (JobMonitorInfo)o;
                int status = ji.getType();
                JobProperties job = ji.getJob();
                model.setValueAt(ji, i, 0);
                // The renderer turns this status Integer in column 1 into an icon.
                model.setValueAt(new Integer(status), i, 1);
                model.setValueAt(job.getId(), i, 2);
                // Master mode shows the job name alone; other modes put the security user name in
                // front, as "user - name", and a null user gives the text "null".
                if (isMaster)
                {
                    model.setValueAt(job.getName(), i, 3);
                }
                else
                {
                    String user = job.getSecurityUsername();
                    StringBuffer buff = new StringBuffer(String.valueOf(user));
                    buff.append(' ');
                    buff.append('-');
                    buff.append(' ');
                    buff.append(job.getName());
                    model.setValueAt(buff.toString(), i, 3);
                }
                model.setValueAt(ji.getStartTime(), i, 4);
                // Only finished or failed jobs have a finish time and a duration, which
                // DateUtil.formatCountDown turns into text; for other jobs both cells stay empty.
                if (status == JobMonitorInfo.FINISHED_JOB || status == JobMonitorInfo.FAILED_JOB)
                {
                    model.setValueAt(ji.getEndTime(), i, 5);
                    model.setValueAt(DateUtil.formatCountDown(ji.getDuration()), i, 6);
                }
                else
                {
                    model.setValueAt(null, i, 5);
                    model.setValueAt(null, i, 6);
                }
            }
        }
    }

    /**
     * Computes the displayed time interval and returns string to set in frame title
     * @return string to set in frame title
     */
    private String getTitleString()
    {
        // Sets start to the current time minus three hours with the minutes cleared (seconds and
        // milliseconds stay), and end to start plus scale+3 hours and 59 minutes. For example, at
        // 14:27:33 with scale 36, start is 11:00:33 today and end is 02:59:33 two days later, and
        // the title shows both without seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -3);
        calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        start = calendar.getTime();
        SimpleDateFormat dateFormat =
            DateUtil.getWebDateFormatWithoutSeconds();
        String str1 = dateFormat.format(start);
        int scale = ((Integer)scaleSpinner.getValue()).intValue();
        calendar.add(Calendar.HOUR_OF_DAY, scale + 3);
        calendar.add(Calendar.MINUTE, 59);
        end = calendar.getTime();
        String str2 = dateFormat.format(end);
        return Resources.get(RES_PREFIX + "title", str1, str2);
    }

    /**
     * Removes finished and failed jobs from the table
     */
    private void removeOldFinishedJobs()
    {
        // Row indexes are collected in ascending order and removed afterwards; each removal shifts
        // later rows up by one, so the i-th stored index is reduced by i. For example, rows 3, 5
        // and 9 are removed as 3, 4 and 7. Header rows stay, even when all the jobs under them are
        // gone.
        int rowCount = model.getRowCount();
        List rowsForRemove = new ArrayList();
        for(int i = 0; i < rowCount; i++)
        {
            Object o = model.getValueAt(i, 0);
            if (o instanceof JobMonitorInfo)
            {
                JobMonitorInfo info = (JobMonitorInfo)o;
                if (info.getType() == JobMonitorInfo.FAILED_JOB
                        || info.getType() == JobMonitorInfo.FINISHED_JOB)
                {
                    rowsForRemove.add(new Integer(i));
                }
            }
        }
        int removeCount = rowsForRemove.size();
        for(int i = 0; i < removeCount; i++)
        {
            Integer rInt = (Integer)rowsForRemove.get(i);
            model.removeRow(rInt.intValue() - i);
        }
    }

    /**
     * Comparator class for sort table by date
     */
    private class DateComparator implements Comparator
    {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object obj1, Object obj2)
        {
			// Orders rows by the date each one stands for: a header's own date or a job's start
			// time. Every element must be one of these three types, since any other type yields
			// null and the compareTo call would throw.
			Date date1 = getDate(obj1);
			Date date2 = getDate(obj2);
			return date1.compareTo(date2);
        }
        
        private Date getDate(Object o)
        {
        	if (o instanceof DateHeader)
        	{
        		return ((DateHeader)o).date;
        	}
        	if (o instanceof HourHeader)
        	{
        		return ((HourHeader)o).getDate();
        	}
        	if (o instanceof JobMonitorInfo)
        	{
        		return ((JobMonitorInfo)o).getStartTime();
        	}
        	return null;
        }
    }

    /**
     * Monitor table class
     */
    private class MonitorTable extends JTable implements Printable
    {
        //Renderer for printing
        private CellRendererPane rendererPane;
        /**
         * Page count used by print's bounds check; it starts at 1, so page 0 is attempted, and
         * calculateStartAndEndRows recomputes it from the row count as each page is laid out.
         */
        private int m_maxNumPage = 1;
        Border raisedBorder;
        /**
         * Left x of each of the seven printed columns, filled by calculateWidths.
         */
        private int[] columnX = new int[7];
        /**
         * Together with endRow, the half-open row range [startRow, endRow) of the page being
         * printed.
         */
        int startRow;
        int endRow;
        /**
         * Header renderer font captured by paintTableHeader and reused for column 0 of printed
         * hour and job rows.
         */
        Font defaultFont;
        /**
         * Smaller plain font for the printed data columns 1 to 6.
         */
        Font printFont = new Font(null, Font.PLAIN, 9);
        /**
         * Start time of the last job that printed an hour label on the current page; reset for
         * each page.
         */
        private Date printCurrentDate;
        
        /**
         * Constructor
         */
        public MonitorTable()
        {
            super();
            raisedBorder = BorderFactory.createRaisedBevelBorder();
        }

        /**
         * The table's UI delegate adds its CellRendererPane as a child component; keeping it here
         * lets paintComponent, paintRow and the print methods stamp renderers at any rectangle.
         */
        protected void addImpl(Component comp, Object constraints, int index)
        {
            super.addImpl(comp, constraints, index);
            if (comp instanceof CellRendererPane)
            {
                this.rendererPane = (CellRendererPane)comp;
            }
        }
        
        /* (non-Javadoc)
         * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
         */
        protected void paintComponent(Graphics g)
        {
            // After the normal paint, column 0 is painted again row by row: date rows span the
            // full width, hour rows get a raised border and possibly the red marker, and early job
            // rows may get an hour label.
            super.paintComponent(g);
            Date currentDate = null;
            for(int i = 0; i < model.getRowCount(); i++)
            {
                Object obj = model.getValueAt(i, 0);
                DefaultTableCellRenderer renderer =
                    (DefaultTableCellRenderer)getCellRenderer(
                        i,
                        0);
                if (obj instanceof DateHeader)
                {
                    // Date rows cover the whole row, so the date text runs across all columns.
                    paintRow(g, i);
                }
                else if (obj instanceof HourHeader)
                {
                    // Alignment and border are changed after prepareRenderer and before stamping,
                    // because the renderer is the very component being painted.
                    Component comp = prepareRenderer(renderer, i, 0);
                    renderer.setHorizontalAlignment(SwingConstants.CENTER);
                    renderer.setBorder(raisedBorder);
                    Rectangle r = getCellRect(i, 0, true);
                    this.rendererPane.paintComponent(g, comp, this, r);
                    Date hdate = ((HourHeader)obj).getDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(hdate);
                    calendar.add(Calendar.HOUR_OF_DAY, - 2);
                    // Hour rows carry start plus a whole number of hours, so this test is exact
                    // and puts the marker under the row for start plus two hours. For example, at
                    // 14:27 start is 11:00, and the line runs under the 13 row, just before the
                    // row for the current hour.
                    if (calendar.getTime().compareTo(start) == 0)
                    {
                        //Draw thin red line below this hour row across the table
                        Color cColor = g.getColor();
                        // The strip starts at column 0's right edge and spans the rest of the
                        // table width.
                        g.drawRect
                            (r.x + r.width,
                             r.y + r.height - 2,
                             getWidth() - r.width,
                             2);
                        g.setColor(Color.RED);
                        g.fillRect
                            (r.x + r.width,
                             r.y + r.height - 2,
                             getWidth() - r.width,
                             2);
                        g.setColor(cColor);
                    }
                }
                if (obj instanceof JobMonitorInfo)
                {
                    JobMonitorInfo info = (JobMonitorInfo)obj;
                    Rectangle r = getCellRect(i, 0, true);
                    renderer.setBackground(panel.getBackground());
                    Date startTime = info.getStartTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(start);
                    // endTime here is start minus three hours; only jobs that began before it get
                    // an hour label in column 0, and later jobs keep the text prepared from the
                    // cell value.
                    calendar.add(Calendar.HOUR_OF_DAY, -3);
                    Date endTime = calendar.getTime();
                    Component comp = prepareRenderer(renderer, i, 0);
                    if (startTime.before(endTime))
                    {
                        // Only the first job in each clock hour is labelled: currentDate remembers
                        // the last labelled start, so jobs at 05:10 and 05:40 on the same day show
                        // "5" once.
                        boolean showStartTime = true;
                        if (currentDate != null)
                        {
                            calendar.setTime(startTime);
                            int startTimeYear =
                                calendar.get(Calendar.YEAR);
                            int startTimeMonth =
                                calendar.get(Calendar.MONTH);
                            int startTimeDay =
                                calendar.get(Calendar.DAY_OF_MONTH);
                            int startTimeHour =
                                calendar.get(Calendar.HOUR_OF_DAY);
                            calendar.setTime(currentDate);
                            int currentYear =
                                calendar.get(Calendar.YEAR);
                            int currentMonth =
                                calendar.get(Calendar.MONTH);
                            int currentDay =
                                calendar.get(Calendar.DAY_OF_MONTH);
                            int currentHour =
                                calendar.get(Calendar.HOUR_OF_DAY);
                            if (startTimeYear == currentYear
                                && startTimeMonth == currentMonth
                                && startTimeDay == currentDay
                                && startTimeHour == currentHour)
                            {
                                showStartTime = false;
                            }
                        }
                        if (showStartTime)
                        {
                            calendar.setTime(startTime);
                            renderer.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                            renderer.setBorder(raisedBorder);
                            currentDate = startTime;
                        }
                    }
                    // Stamps column 0 whether or not the hour label was set.
                    this.rendererPane.paintComponent(g, comp, this, r);
                }
            }
        }
        
        /**
         * Paints row
         * @param g graphic context
         * @param row row index
         */
        private void paintRow(Graphics g, int row)
        {
            if (row == -1)
            {
                return;
            }
            // Stamps the date row's column-0 renderer over the full table width, covering the
            // row's other, empty cells.
            Rectangle r = getCellRect(row, 0, true);
            r.x = 0;
            r.width = getWidth() - 1;
            Component comp =
                prepareRenderer(getCellRenderer(row, 0), row, 0);
            rendererPane.paintComponent(g, comp, this, r);
        }

        /* (non-Javadoc)
         * @see javax.swing.JTable#isCellEditable(int, int)
         */
        public boolean isCellEditable(int row, int col)
        {
            // The table is read-only; no cell accepts editing.
            return false;
        }
        
        /**
         * Method prints given page
         * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
         */
        public int print(Graphics g, PageFormat pageFormat, int pageIndex)
        throws PrinterException
        {
            // On the first call the bound is 1 (or the count left by an earlier print), so page 0
            // proceeds, and calculateStartAndEndRows then stores the real count that later page
            // requests are checked against.
            if(pageIndex >= m_maxNumPage) return NO_SUCH_PAGE;
            // Moves the origin to the printable area, so all drawing below uses page-relative
            // coordinates from 0.
            g.translate((int)pageFormat.getImageableX(),
                        (int)pageFormat.getImageableY());
            //Calculate width and height of imageable area
            int wPage = (int)pageFormat.getImageableWidth();
            int hPage = (int)pageFormat.getImageableHeight();
            
            //Calculate height of table header and rows
            int hHeader = tableHeader.getHeight();
            int hRow = getRowHeight();
            // One row height is held back besides the header. For example, an imageable height of
            // 648 with a header of 20 and rows of 16 gives (648 - 20 - 16) / 16 = 38 rows per
            // page.
            int rowsPerPage = (hPage-hHeader-hRow)/hRow;
            
            //Calculates column x for each column and paints table header
            calculateWidths(wPage);
            // The header is repeated at the top of every page.
            paintTableHeader(g, wPage);
            
            //Calculates visible rows
            calculateStartAndEndRows(pageIndex, rowsPerPage);
            int yPos = hHeader;
            // Reset so the first early job on each page prints its hour label again.
            printCurrentDate = null;
            
            for(int i = startRow; i < endRow; i++)
            {
                Object o = model.getValueAt(i, 0);
                if (o instanceof DateHeader)
                {
                    paintDataHeader(g, i, wPage, yPos);
                }
                else if (o instanceof HourHeader)
                {
                    paintHourHeader(g, o, i, wPage, yPos);
                }
                else if (o instanceof JobMonitorInfo)
                {
                    paintJobInfo(g, o, i, wPage, yPos);
                }
                // Rows are stacked by the screen row height, starting right under the header.
                yPos += hRow;
            }
            return PAGE_EXISTS;
        }
        
        /**
         * Calculates X for each column
         * @param wPage
         */
        private void calculateWidths(int wPage)
        {
            // Fixed relative weights for the seven printed columns, summing to 860; each column
            // starts at the previous start plus its share of the page width, truncated to int. For
            // a page 540 wide, column 1 starts at 31, column 2 at 62 and column 3 at 124.
            int[] widths =
                new int[] { 50, 50, 100, 210, 170, 170, 110 };
            columnX[0] = 0;
            int sum = 0;
            for(int k = 0; k < widths.length; k++)
            {
                sum += widths[k];
            }
            // Only the first six weights set start positions; the last column runs from its start
            // to the page's right edge, as paintTableHeader and paintJobInfo compute it.
            for(int k = 0; k < widths.length-1; k++)
            {
                double wCol = (double)widths[k]/sum;
                columnX[k+1] = (int)(columnX[k] + wCol*wPage);
            }
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < widths.length; i++)
            {
                buff.append(columnX[i]);
                buff.append(' ');
            }
        }
        
        /**
         * Paints table header
         * @param g graphic context
         * @param wPage width of page
         */
        private void paintTableHeader(Graphics g, int wPage)
        {
            // Mirrors the screen header: column 0's title spans printed columns 0 and 1, then each
            // later column fills its printed span, the last one up to wPage.
            int h = tableHeader.getHeight();
            Rectangle column1 = new Rectangle(columnX[0], 0, columnX[1], h);
            Rectangle column2 = new Rectangle(columnX[1], 0, columnX[2] - columnX[1], h);
            Rectangle r = new Rectangle(
                    column1.x,
                    column1.y,
                    column1.width + column2.width,
                    column1.height);
            DefaultTableCellRenderer renderer =
                (DefaultTableCellRenderer)tableHeader.getDefaultRenderer();
            // Saved so column 0 of hour and job rows prints in the header font.
            defaultFont = renderer.getFont();
            renderer.setText(
                    columnModel.getColumn(0).getHeaderValue().toString());
            rendererPane.paintComponent(g, renderer, this, r);
            int countOfColumns = columnModel.getColumnCount();
            for (int i = 2; i < countOfColumns;i++)
            {
                if (i < countOfColumns - 1)
                {
                	r = new Rectangle(columnX[i], 0, columnX[i + 1] - columnX[i], h);
                }
                else
                {
                	r = new Rectangle(columnX[i], 0, wPage - columnX[i], h);
                }
                renderer.setText(
                        columnModel.getColumn(i).getHeaderValue().toString());
                rendererPane.paintComponent(g, renderer, this, r);
            }
        }
        
        /**
         * Calculates start and end rows
         * @param pageIndex
         * @param rowsPerPage
         */
        private void calculateStartAndEndRows(int pageIndex, int rowsPerPage)
        {
            // Also recomputes the page count. For example, 100 rows at 38 per page give 3 pages,
            // and page 2 covers rows 76 to 99, as endRow is cut from 114 to 100.
            startRow = pageIndex * rowsPerPage;
            endRow = (pageIndex+1)*rowsPerPage;
            int countOfRows = model.getRowCount();
            m_maxNumPage = countOfRows / rowsPerPage;
            if(countOfRows % rowsPerPage > 0)
            {
                m_maxNumPage++;
            }
            if(endRow > countOfRows)
            {
                endRow = countOfRows;
            }
        }
        
        /**
         * Paints data header
         * @param g graphic context
         * @param row row number
         * @param wPage width of page
         * @param y y coordinat
         */
        private void paintDataHeader(Graphics g, int row, int wPage, int y)
        {
            if (row == -1)
            {
                return;
            }
            // The column-0 cell rectangle supplies only the height; it is moved to the current
            // print line and stretched to the page width.
            Rectangle r = getCellRect(row, 0, true);
            r.x = 0;
            r.y = y;
            r.width = wPage - 1;
            DefaultTableCellRenderer renderer =
                (DefaultTableCellRenderer)getCellRenderer(row, 0);
            Component comp = prepareRenderer(renderer, row, 0);
            // The background is set after prepareRenderer, which would otherwise leave the panel
            // colour, because the component being stamped is the renderer itself.
            renderer.setBackground(Color.white);
            rendererPane.paintComponent(g, comp, this, r);
        }
        
        /**
         * Paints hours
         * @param g graphic context
         * @param obj data object which describes hour
         * @param row row number
         * @param wPage width of page
         * @param y y coordinate
         */
        private void paintHourHeader
        (
            Graphics g, Object obj, int row, int wPage, int y
        )
        {
            DefaultTableCellRenderer renderer =
                (DefaultTableCellRenderer)getCellRenderer(
                    row,
                    0);
            Component comp = prepareRenderer(renderer, row, 0);
            // Font, alignment and border are set after prepareRenderer, so they override what the
            // renderer chose for this value.
            renderer.setFont(defaultFont);
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
            renderer.setBorder(raisedBorder);
            Rectangle r = getCellRect(row, 0, true);
            // The hour label spans printed column 0 only, at the current print line.
            r.width = columnX[1];
            r.y = y;
            rendererPane.paintComponent(g, comp, this, r);
            Date hdate = ((HourHeader)obj).getDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(hdate);
            calendar.add(Calendar.HOUR_OF_DAY, - 2);
            // Uses the same marker test as the screen: the row for start plus two hours gets a red
            // strip across the rest of the page.
            if (calendar.getTime().compareTo(start) == 0)
            {
                //Draw thin red line below this hour row across the page
                Color cColor = g.getColor();
                g.drawRect(
                        r.x + r.width,
                        r.y + r.height - 2,
                        wPage - r.width,
                        2);
                g.setColor(Color.RED);
                g.fillRect(
                        r.x + r.width,
                        r.y + r.height - 2,
                        wPage - r.width,
                        2);
                g.setColor(cColor);
            }
        }
        
        /**
         * Paints job info
         * @param g graphic context
         * @param obj job monitor info
         * @param row row number
         * @param wPage width of page
         * @param y y coordinate
         */
        private void paintJobInfo
        (
            Graphics g, Object obj, int row, int wPage, int y
        )
        {
            JobMonitorInfo info = (JobMonitorInfo)obj;
            DefaultTableCellRenderer renderer =
                (DefaultTableCellRenderer)getCellRenderer(
                    row,
                    0);
            // Column 0 is laid out like an hour cell; jobs that began before start minus three
            // hours show their start hour, once per clock hour per page, tracked in
            // printCurrentDate instead of a local variable as on screen.
            Rectangle r = getCellRect(row, 0, true);
            r.width = columnX[1];
            r.y = y;
            renderer.setBackground(panel.getBackground());
            Date startTime = info.getStartTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            calendar.add(Calendar.HOUR_OF_DAY, -3);
            Date endTime = calendar.getTime();
            Component comp = prepareRenderer(renderer, row, 0);
            renderer.setFont(defaultFont);
            Date currentDate = printCurrentDate;
            if (startTime.before(endTime))
            {
                boolean showStartTime = true;
                if (currentDate != null)
                {
                    calendar.setTime(startTime);
                    int startTimeYear =
                        calendar.get(Calendar.YEAR);
                    int startTimeMonth =
                        calendar.get(Calendar.MONTH);
                    int startTimeDay =
                        calendar.get(Calendar.DAY_OF_MONTH);
                    int startTimeHour =
                        calendar.get(Calendar.HOUR_OF_DAY);
                    calendar.setTime(currentDate);
                    int currentYear =
                        calendar.get(Calendar.YEAR);
                    int currentMonth =
                        calendar.get(Calendar.MONTH);
                    int currentDay =
                        calendar.get(Calendar.DAY_OF_MONTH);
                    int currentHour =
                        calendar.get(Calendar.HOUR_OF_DAY);
                    if (startTimeYear == currentYear
                        && startTimeMonth == currentMonth
                        && startTimeDay == currentDay
                        && startTimeHour == currentHour)
                    {
                        showStartTime = false;
                    }
                }
                if (showStartTime)
                {
                    calendar.setTime(startTime);
                    renderer.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                    renderer.setBorder(raisedBorder);
                    currentDate = startTime;
                    printCurrentDate = startTime;
                }
            }
            // Columns 1 to 6 follow at the printed column starts, with the last one reaching the
            // page's right edge.
            int countOfColumns = getColumnCount();
            rendererPane.paintComponent(g, comp, this, r);
            for (int i = 1; i < countOfColumns; i++)
            {
            	r = getCellRect(row, i, true);
                r.x = columnX[i];
                r.y = y;
                if (i != countOfColumns - 1)
                {
                    r.width = columnX[i + 1] - columnX[i];
                }
                else
                {
                    r.width = wPage - columnX[i];
                }
                renderer =
                    (DefaultTableCellRenderer)getCellRenderer(row, i);
                comp = prepareRenderer(renderer, row, i);
                // Each data cell uses the small print font and the table's plain colours, so
                // selected rows print like unselected ones.
                renderer.setFont(printFont);
                renderer.setForeground(monitorTable.getForeground());
                renderer.setBackground(monitorTable.getBackground());
                rendererPane.paintComponent(g, comp, this, r);
            }
        }
    }
    
    /**
     * Class wrapes date
     */
    private class DateHeader
    {
        /**
         * Instant this date row stands for; DateComparator reads the field directly to place the
         * row.
         */
        private Date date;
        
        /**
         * Constructor
         * @param date date value
         */
        public DateHeader(Date date)
        {
            this.date = date;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            // Text of the date row, including the year, formatted with the dialog's dateFormat.
            return dateFormat.format(date);
        }
        
        /**
         * Returns date
         * @return date
         */
        public Date getDate()
        {
            return date;
        }
    }
    
    /**
     * Class wrapes hour string
     */
    private class HourHeader
    {
        /**
         * Exact instant of this hour row; for rows built by getDateStrings it is start plus whole
         * hours, which the marker-line test compares against start.
         */
        private Date date;
        private String hourStr;
        
        /**
         * Constructor
         * @param date date which contains appropriate hour
         */
        public HourHeader(Date date)
        {
            // The hour text is computed once, at construction, in the default time zone, such as
            // "13" for 13:00; toString returns it for column 0.
            this.date = date;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hourStr =
                String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return hourStr;
        }
        
        /**
         * Returns date which contains appropriate hour
         * @return date which contains appropriate hour
         */
        public Date getDate()
        {
        	return date;
        }
    }
}
