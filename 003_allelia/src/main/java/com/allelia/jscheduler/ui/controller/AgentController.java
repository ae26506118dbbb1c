/*
 * Configures the main window for agent mode: init installs an exit action before running the
 * inherited setup, createMainFrame builds the frame around an AgentPanel and titles it, and
 * loadData is left empty so this controller loads no job data through it.
 */
package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.AgentPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AgentController extends UIController {

  private AgentPanel mainPanel;

  public AgentController(Business aBusiness) {
    super(aBusiness);
  }

  @Override
  public void init() throws SchedException {
    exit = new SchedAction() {
      @Override
      public void actionPerformedImpl(ActionEvent e) throws SchedException {
        exit();
      }
    };
    super.init();
  }

  @Override
  public void createMainFrame() throws SchedException {
    mainPanel = new AgentPanel(this);
    createMainFrame(mainPanel);
    getMainFrame().setTitle(Resources.get("MainFrame.title",
                                          Resources.get("MainFrame.agent")));

    // Apply very specific settings for the tray
    if ( mainFrame.trayIcon != null ) {
      mainFrame.trayIcon.setToolTip(mainFrame.getTitle());
      // No queue monitor for the agent tray
      AbstractAction queueMonitorAction =
          getActionByName("queue_monitor_cmd");
      if (queueMonitorAction != null) {
        queueMonitorAction.setEnabled(false);
      }

    }
  }

  @Override
  public void loadData() {
  }

}
