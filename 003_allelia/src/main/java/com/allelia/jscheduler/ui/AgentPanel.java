package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.ui.controller.UIController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * ====================================================================================
 *	"AgentPanel.java"  -  agent client interface visual panel
 * ------------------------------------------------------------------------------------
 * 	Key words: agent client UI panel
 * ====================================================================================
 *
 * DESCRIPTION
 *	1. This is GUI graphic component
 * 	2. It extends <tt>MainPanel</tt>
 *	3. It builds the main menu, the toolbar, an empty central area and a status bar
 *
 */
public class AgentPanel extends MainPanel {

	/**
	 * The north area holds the menu and toolbar, the centre holds an empty bordered panel, and the
	 * south holds the status bar.
	 */
	public AgentPanel(UIController controller) {
		super(controller);
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());
		// The menu sits above the toolbar, and the toolbar is placed at WEST so it keeps its
		// preferred width instead of stretching across the row.
		panel.add(BorderLayout.NORTH, new MainMenu());
		panel.add(BorderLayout.WEST, createToolbarPanel());
		add(BorderLayout.NORTH, panel);

		JPanel agentsPanel = new JPanel();
		agentsPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		add(BorderLayout.CENTER, agentsPanel);

		add(BorderLayout.SOUTH, createStatusBar());
	}
	
	/**
	 * Returns a toolbar panel which joins the main toolbar with all other custom buttons
	 *
	 * @return a panel with the app toolbar
	 *
	 * @see com.allelia.jscheduler.ui.MainPanel#createToolbar
	 *
	 */
	private JToolBar createToolbarPanel() {
		JToolBar toolbar = createToolbar();

		// These buttons are added after those from createToolbar, so they appear to the right of
		// the base buttons in this order.
		toolbar.add(createViewLogTButton());
		toolbar.add(createJobMonitorTButton());
		toolbar.add(createHelpTButton());

		return toolbar;
	}

	/**
	 * The <tt>MainMenu</tt> class represents the main menu for the client application
	 */
	private class MainMenu extends JMenuBar {

		MainMenu() {
			init();
		}

		private void init() {
			// The call order fixes the menu order: File, Tools, Help.
			createFileMenu();
			createToolsMenu();
			add(createHelpMenu());
		}

		/**
		 * Builds the <i>File</i> pull-down menu and adds it to the menu bar
		 */
		private void createFileMenu() {
			// This starts from MainPanel's File menu and appends the agent items, with Exit kept
			// last after a separator.
			JMenu menu = AgentPanel.this.createFileMenu();
			menu.add(createClearLogMenuItem());

			menu.add(new JSeparator());
			menu.add(createExitMenuItem());

			this.add(menu);
		}

		/**
		 * Builds the <i>Tools</i> pull-down menu and adds it to the menu bar
		 */
		private void createToolsMenu() {
			JMenu menu = AgentPanel.this.createToolsMenu();
			menu.add(createLogViewerMenuItem());
			menu.add(createJobMonitorMenuItem());
			menu.add(new JSeparator());
			menu.add(createOptionsMenuItem());

			this.add(menu);
		}
	}

	/**
	 * Returns the panel that serves as a status bar
	 *
	 * @return a panel with the GUI status bar
	 */
	private JPanel createStatusBar() {
		JPanel statusBar = new JPanel(new GridBagLayout());

		// The empty label has weightx 1.0 and takes all the spare width, which pushes the clock to
		// the right edge. A gridheight of 0 is REMAINDER.
		statusBar.add(new JLabel(""),
				new GridBagConstraints(0, 0, 1, GridBagConstraints.REMAINDER, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

		statusBar.add(createClockLabel(),
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(1,2,0,0), 0, 0));

		return statusBar;
	}
}
