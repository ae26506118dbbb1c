/*
 * Builds a resizable report window with a menu bar and toolbar on top and a ReportViewer in the
 * centre. Four actions (rerun, print, save as, close) are shared by the File menu and the viewer's
 * listeners, so the constructor creates them before the UI. setReportType picks the title and help
 * key and stores the type that the rerun action reuses. generateReport asks the ReportManager to
 * build the chosen report and loads the result into the viewer, and perform shows the window.
 */
package com.allelia.jscheduler.ui.dialogs.report;

import com.allelia.jscheduler.business.report.ReportManager;
import com.allelia.jscheduler.business.report.ReportViewer;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ActionUtil;
import com.allelia.jscheduler.ui.misc.MenuUtil;

import net.sf.jasperreports.engine.JRException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class ReportDialog extends JFrame {
	private static Logger log = Logger.getLogger(ReportDialog.class);
	
	private final static String RES_PREFIX = "ReportDialog.";
	
	private Container panel;
	private ReportManager reportManager;
	private ReportViewer reportViewer;
	private AbstractAction rerunAction;
	private AbstractAction printAction;
	private AbstractAction saveAsAction;
	private AbstractAction closeAction;
		
	/**
	 * Report kind codes read by setReportType and generateReport; any other value sets no title
	 * and makes generateReport do nothing.
	 */
	public final static int FORECAST_REPORT = 0;
	public final static int JOB_SUMMARY_REPORT = 1;
	
	private int reportType;
	
	private UIController ctrl;
	
	public ReportDialog(final UIController aCtrl, JFrame frame) {
		super();
		reportManager = aCtrl.getBusiness().getReportManager();
		
		ctrl = aCtrl;
		
		setName("ReportFrame");
		
		panel = getContentPane();
		setResizable(true);
		
		setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/report.gif"));

		// Order matters: createUI hands rerunAction, closeAction and saveAsAction to the viewer,
		// and MainMenu adds all four actions, so they must exist first.
		createActions();
		createUI();
		
		// pack lays out the components, then setSize replaces the packed size with a fixed 800 by
		// 600 start size.
		pack();
		
		setSize(800, 600);
		
	
		setLocationRelativeTo(frame);
	}

	/**
	 * Perform an operation
	 */
	public void perform(int code) {
		setVisible(true);		
	}
						  
	private void createUI() {
		final String METHOD = "createUI() ";
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(BorderLayout.NORTH, new ReportDialog.MainMenu());		
		topPanel.add(BorderLayout.SOUTH, toolbar);

		try {
			// The viewer gets a null report and the toolbar placed under the menu bar; rerun,
			// close and save are tied to the same action objects as the menu items, so both paths
			// run the same code.
			reportViewer  = new ReportViewer(null, toolbar);
			reportViewer.addRerunButtonListener(rerunAction);
			reportViewer.addCloseButtonListener(closeAction);
			reportViewer.addSaveButtonListener(saveAsAction);
		} catch (JRException e) {
			// A JRException while building the viewer is logged and construction continues.
			log.error(METHOD, e);
		}
		panel.setLayout(new BorderLayout());
		panel.add(BorderLayout.NORTH, topPanel);		
		panel.add(BorderLayout.CENTER, reportViewer);		
	}
	
	/**
	 * Generate the report and load it into the viewer.
	 * 
	 * @param reportType
	 * @throws SchedException
	 * @throws JRException
	 */
	public void generateReport( int reportType ) throws SchedException, JRException {
		// Two passes: the manager first regenerates the chosen report, then the viewer reloads
		// whatever the matching getter returns after that generation.
		if ( reportType == FORECAST_REPORT ) {
			reportManager.generateJobForecastReport();
		} 
		if ( reportType == JOB_SUMMARY_REPORT ) {
			reportManager.generateJobDatabaseSummaryReport();
		}
		if ( reportType == FORECAST_REPORT ) {
			reportViewer.reload( reportManager.getJobForecastReport());
		} 
		if ( reportType == JOB_SUMMARY_REPORT ) {
			reportViewer.reload( reportManager.getJobDatabaseSummaryReport());
		}
	}

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        // The stored type is what the rerun action later passes to generateReport, so it should be
        // set before Rerun is used.
        this.reportType = reportType;
		if (reportType == FORECAST_REPORT) {
			this.setTitle(Resources.get(RES_PREFIX + "titleForecast"));
		}
		if (reportType == JOB_SUMMARY_REPORT) {
			this.setTitle(Resources.get(RES_PREFIX + "titleJobSummary"));
		}
        // Only the forecast report binds a help topic to the root pane; the job summary enables no
        // help key here.
        Help help = Help.getInstance();
        if (reportType == FORECAST_REPORT) {
            help.enableHelpKey(this.getRootPane(), "Reports.JobForecast");
        }
    }

	private void createActions() {
		rerunAction = new SchedAction() {
			public void actionPerformedImpl(ActionEvent e) throws SchedException, JRException {
				// Reads the reportType field at click time, so Rerun follows the latest
				// setReportType call.
				generateReport(reportType);
			}
		};
		ActionUtil.setupAction(rerunAction, null, null, RES_PREFIX + "menuFileRerun",
							   RES_PREFIX + "menuFileRerunMnemonic",
							   true,
							   Resources.createIcon("com/allelia/jscheduler/ui/res/reload.gif"));

		printAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				reportViewer.clickPrintButton();
			}
		};
		// The enabled flag is evaluated here during construction, when reportType still holds its
		// default 0, which equals FORECAST_REPORT, so the condition is true.
		ActionUtil.setupAction(printAction, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), null, RES_PREFIX + "menuFilePrint",
							   RES_PREFIX + "menuFilePrintMnemonic",
							   ((reportType == FORECAST_REPORT) || (reportType == JOB_SUMMARY_REPORT)),
							   Resources.createIcon("com/allelia/jscheduler/ui/res/print.gif"));

		saveAsAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				reportViewer.clickSaveButton();
			}
		};
		ActionUtil.setupAction(saveAsAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), null, RES_PREFIX + "menuFileSaveAs",
							   RES_PREFIX + "menuFileSaveAsMnemonic",
							   true,
							   Resources.createIcon("com/allelia/jscheduler/ui/res/save.gif"));

		closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Disposing releases the frame's window resources instead of only hiding it.
				dispose();
			}
		};
		ActionUtil.setupAction(closeAction, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK), null, RES_PREFIX + "menuFileClose",
							   RES_PREFIX + "menuFileCloseMnemonic",
							   true,
							   Resources.createIcon("com/allelia/jscheduler/ui/res/close.gif"));
	}
	
	/**
	 * Built while the outer constructor runs createUI, so it can read the action fields that
	 * createActions has already filled.
	 */
	private class MainMenu extends JMenuBar {
		public MainMenu() {
			JMenu fileMenu = createMenu("menuFile", "menuFileMnemonic");
			fileMenu.setName("FileMenu");
			fileMenu.add(rerunAction).setName("RerunMenuItem");
			fileMenu.add(new JSeparator());		
			fileMenu.add(printAction).setName("PrintMenuItem");		
			fileMenu.add(saveAsAction).setName("SaveAsMenuItem");		
			fileMenu.add(new JSeparator());		
			fileMenu.add(closeAction).setName("CloseMenuItem");
			add(fileMenu);
			MenuUtil.addHelpMenu(ctrl, this, ReportDialog.this);			
		}

		/**
		 * Looks up the label and mnemonic under the ReportDialog. resource prefix; a null mnemonic
		 * name skips setMnemonic.
		 */
		private JMenu createMenu(String name, String mnemonicName) {
			JMenu menu = new JMenu(Resources.get(RES_PREFIX + name));
			if (mnemonicName != null)
				menu.setMnemonic(Resources.getMnemonic(RES_PREFIX + mnemonicName));
			return menu;
		}
	}
}
