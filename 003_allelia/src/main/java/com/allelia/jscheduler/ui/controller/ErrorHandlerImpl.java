/*
 * Answers the business layer's error callbacks through Swing dialogs parented on the controller's
 * main frame, or through the log when the GUI is disabled. In agent mode, or with the GUI
 * disabled, the job and yes/no handlers show nothing, and run-now and yes/no requests get
 * NO_OPTION back. The two server-error handlers set a shared flag that isServerStartFailed
 * reports, and nothing resets it once it is set.
 */
package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.business.ErrorHandler;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.dialogs.ErrorDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ErrorHandlerImpl implements ErrorHandler {
  private static Logger log = Logger.getLogger(ErrorHandlerImpl.class);

  private UIController ctrl;

  private static final String RES_PREFIX = "ErrorHandlerImpl.";
  /**
   * When true, job errors and yes/no prompts are suppressed, while the server-error handlers still
   * show a dialog unless the GUI is disabled.
   */
  private boolean agentMode;
  private boolean serverStartFailed;

  public ErrorHandlerImpl(UIController ctrl, boolean agentMode) {
    this.ctrl = ctrl;
    this.agentMode = agentMode;
    this.serverStartFailed = false;
  }

  /* (non-Javadoc)
   * @see com.allelia.jscheduler.business.ErrorHandler#handleRunNowJobError(com.allelia.jscheduler.common.JobProperties, int)
   */
  public int handleRunNowJobError(JobProperties properties, int errorCode) {
    String msg = null;
    // Without a GUI the caller receives NO_OPTION, as if the user had declined to continue.
    if (agentMode || ctrl.getBusiness().isGUIDisabled()) {
      return JOptionPane.NO_OPTION;
    }

    switch (errorCode) {
      case JobException.INVALID_JOB_PROPERTIES:
        msg = Resources.get(RES_PREFIX + "invalid_definition");
        break;
      // FAILED_TO_EXECUTE_PROGRAM has no break of its own and falls through, so it gets the same
      // unable_to_execute message as FILE_NOT_FOUND, filled with the job text.
      case JobException.FAILED_TO_EXECUTE_PROGRAM:
        ;
      case JobException.FILE_NOT_FOUND:
        msg = Resources.get(RES_PREFIX + "unable_to_execute", properties.getText());
        break;
      case JobException.JOB_FAILED:
        msg = Resources.get(RES_PREFIX + "job_failed", properties.getName());
        break;
      case JobException.SQL_ERROR:
        msg = Resources.get(RES_PREFIX + "job_failed", properties.getName());
        break;
      case JobException.SCRIPT_ERROR:
        msg = Resources.get(RES_PREFIX + "script_job_failed");
        break;
    }

    // The message is wrapped to a width of 300 before the continue question is appended after a
    // blank line, and the user's answer is returned as the result.
    msg = ControlUtil.breakMessage(msg, 300, new JOptionPane());
    int response = CustomOptionPane.showConfirmDialog(ctrl.getMainFrame(),
                                                      msg + "\n\n" +
                                                      Resources.get(RES_PREFIX +
        "continue"),
                                                      Resources.get(
        "Global.popup_title"),
                                                      JOptionPane.YES_NO_OPTION,
                                                      true);
    return response;
  }

  public int handleMessageBoxYesNoRequest(String aMessage, String aTitle,
                                          int aButtons) {
    if (agentMode || ctrl.getBusiness().isGUIDisabled()) {
      return JOptionPane.NO_OPTION;
    }
    int response = CustomOptionPane.showConfirmDialog(ctrl.getMainFrame(),
        aMessage,
        Resources.get(
        "Global.popup_title") + " - " +
                                                      aTitle,
        aButtons, true);
    return response;
  }

  public void handleScheduledJobError(JobProperties properties,
                                      int errorCode, String logFileName) throws
                                         SchedException {
    if (agentMode || ctrl.getBusiness().isGUIDisabled()) {
      return;
    }

    // A maximum display time of zero or less counts as infinite, and in that case no ErrorDialog
    // is shown; any positive value shows the dialog with the job's log file name.
    boolean infiniteDisplayTime =
        (ctrl.getBusiness().getSettings().getOptions().
         getMaximumMessageBoxDisplayTime()
          <= 0);
    if (!infiniteDisplayTime) {
      new ErrorDialog(ctrl, ctrl.getMainFrame(), properties, logFileName).
          show();
    }

  }

  public void handleAgentServerError() {
    serverStartFailed = true;
    // The port stays 0 if reading the options throws, so the message is still produced, with 0 in
    // place of the port.
    int port = 0;
    try {
      port = ctrl.getBusiness().getSettings().getOptions().getPort();
    }
    catch (Exception ex) {
    }

    // With the GUI disabled the failure goes to the log instead of a modal dialog.
    if (ctrl.getBusiness().isGUIDisabled()) {
      log.error(Resources.get(RES_PREFIX + "cant_start_agent",
                              new Integer(port)));
    }
    else {
      CustomOptionPane.showMessageDialog(
          ctrl.getMainFrame(),
          Resources.get(RES_PREFIX + "cant_start_agent",
                        new Integer(port)),
          Resources.get("Global.popup_title"),
          JOptionPane.ERROR_MESSAGE);
    }

  }

  public void handleRemoteControlError() {
    serverStartFailed = true;
    // Same pattern as the agent server error, but reporting the remote control port.
    int port = 0;
    try {
      port = ctrl.getBusiness().getSettings().getOptions().getRemotePort();
    }
    catch (Exception ex) {
    }
    if (ctrl.getBusiness().isGUIDisabled()) {
      log.error(Resources.get(RES_PREFIX + "cant_start_remote_control",
                              new Integer(port)));
    }
    else {
      CustomOptionPane.showMessageDialog(ctrl.getMainFrame(),
                                         Resources.get(RES_PREFIX +
          "cant_start_remote_control",
          new Integer(port)),
          Resources.get("Global.popup_title"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * True once either server-error handler has run.
   */
  public boolean isServerStartFailed() {
    return serverStartFailed;
  }
}
