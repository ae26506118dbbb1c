/*
 * Provides a Swing window for stepping through one job's VBScript under a VBScriptDebugger, with
 * file windows on a desktop pane, a context pane for variables and the call stack, a toolbar, a
 * menu bar and a status line. User commands arrive in actionPerformed, which sends start, step,
 * continue or stop commands to the static ScriptDebugger and passes the chosen step constant to
 * the debugger through setReturnValue. The debugger calls back through updateSourceText and
 * enterInterrupt; when called off the event dispatch thread these queue a RunProxy with
 * invokeLater, and enterInterruptImpl then refreshes the variables, stack, status text and button
 * states. Starting a run opens the COM event listener, and each path that stops the script also
 * closes that listener. Toolbar lookups find the script's window by calling
 * getFileWindow(getScriptName()), so that window must be registered under the job name.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.MessageDialogWrapper;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;
import com.allelia.jscheduler.ui.tree.JobDatabaseTreeView;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Kit;

/**
 * Intended for use with the VBScript language debugger within JScheduler.
 */
public class VBScriptDebuggerGUI extends JFrame implements VBScriptDebuggerGUICallback
{
  /**
   * Serial Version UID
   */
  static final long serialVersionUID = -8217029773456711621L;

  private static Logger log = Logger.getLogger(VBScriptDebuggerGUI.class);

  // Return values passed to the debugger
  private static final int STEP_OVER = 0;
  private static final int STEP_INTO = 1;
  private static final int STEP_OUT  = 2;
  private static final int GO        = 3;
  private static final int EXIT      = 5;

  // RunProxy commands
  private static final int COMPILE_FILE       = 1;
  /**
   * These commands are passed as the second RunProxy constructor argument, together with the
   * action's public fields (fileName, text, title, sourceInfo, breakReason, stopLine) that the
   * chosen command reads.
   */
  private static final int LOAD_FILE          = 2;
  private static final int UPDATE_SOURCE_TEXT = 3;
  private static final int ENTER_INTERRUPT    = 4;

    /**
     * This debugger receives step results through setReturnValue and the breakFlag and
     * breakpointFlag settings; the constructor points its callback field back at this frame.
     */
    VBScriptDebugger debugger;

    /**
     * COM event sink for the script engine. StartListener is called when Go starts a run, and
     * CloseListener runs on Break, Close, Editor, exit and the end of a run.
     */
    _DebuggerEvent eventListener = null;

    private __DebuggerEvent event = null;

    /**
     * Runs synchronously at the start of exit(), before the script is stopped and the frame is
     * disposed.
     */
    Runnable exitAction;

    JDesktopPane desk;
    ContextWindow context;
    Menubar menubar;
    JToolBar toolbar;
    EvalWindow evalWindow;
    JSplitPane split1;
    JLabel statusBar;

    private String jobName = "";
    private JID jobId = null;
    private String script = "";
    /**
     * JScheduler REQUIRED value : Identifies the MainFrame user controller.
     * The user controller provides the dialog panel with all requested
     * system-level functionality, including acquiring requested resources.
     */
    public UIController ctrl = null;

    /**
     * Maps a name to a JFrame; addTopLevel fills it and never stores this frame itself.
     */
    Hashtable toplevels = new Hashtable();
    /**
     * Keyed by SourceInfo.url(). The toolbar commands look windows up by getScriptName(), so they
     * only find a window whose url equals the job name.
     */
    Hashtable fileWindows = new Hashtable();
    /**
     * The window that shows the execution marker. setFilePosition and createFileWindow clear the
     * marker in the previous window before they set this field, so only one window shows a
     * position at a time.
     */
    FileWindow currentWindow;

    /**
     * Created on first use in chooseFile and reused after that.
     */
    JFileChooser dlg;

    /**
     * Static, so it is shared by every instance; dispatchNextGuiEvent fills it from the system
     * event queue on its first call.
     */
    private static EventQueue awtEventQueue;


  /**
   * Constructor for VBScriptDebuggerGUI.  This JFrame is used as an extension
   * of JScheduler for purposes of debugging VBScript-based script content.
   * @param ctrl : The main UI controller associated with JScheduler.
   * @param debugger : The script-specific debugger that discovered the event
   *                   worth breaking for.  The debugger processes the results
   *                   of script execution after breaking.
   * @param jobId : Id of the job being debugged.
   * @param jobName : Name of the job being debugged.
   */
    public VBScriptDebuggerGUI(UIController ctrl, VBScriptDebugger debugger, JID jobId, String jobName) throws COMException
    {
        super("VBScript Debugger - " + jobName);

    this.jobId = jobId;
    this.jobName = jobName;
    // Sets the taskbar (and other) icon
    setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/debug.gif"));

        this.ctrl = ctrl;
        this.debugger = debugger;
    // Establish back reference from debugger context to the current instance.
        debugger.callback = this;

        // Creates the COM event sink for the debugger event ProgID and attaches a
        // __DebuggerEventImpl that refers to this frame, so that engine events reach this GUI.
        eventListener = new _DebuggerEvent(DebuggerEvent.progID);
          event = new __DebuggerEventImpl(this);
          eventListener.addEventListener(__DebuggerEvent.class, event);

        // EXIT_ACTION proxy that exit() runs before it sends STOP to the engine.
        exitAction = new RunProxy(this, RunProxy.EXIT_ACTION);

        // Builds the UI last, after the callback and listener are wired, because init uses ctrl
        // and creates the ContextWindow that refers to this frame.
        init(ctrl);
    }

    /**
     * getScriptName gets the name of the script being debugged
     * @return String containing the name of the script
     */
    public String getScriptName()
    {
        // The job name also serves as the key for finding the script's FileWindow in fileWindows.
        return this.jobName;
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
    }

    void addTopLevel(String name, JFrame window)
    {
        if (window != this) {
            toplevels.put(name, window);
        }
    }

    /**
     * Builds the menu bar, a toolbar without floating, a vertical split with the file desktop
     * above the context pane, and a status label below the split.
     */
    void init(UIController ctrl)
    {
        menubar = new Menubar(ctrl, this);
        setJMenuBar(menubar);

        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        // The three arrays are parallel and must keep the same length and order. strs holds the
        // labels, cmds forms the resource keys "Debugger.tt"+cmd and "Debugger.bl"+cmd, and imgs
        // holds the icons. The last argument is true only for Close, Go, Help and Editor.
        String[] strs = { "Close", "Break", "Go", "Step Into",
            "Step Over", "Step Out", "Editor", "Help" };
        String[] cmds = { "Close", "Break", "Go", "StepInto", "StepOver",
            "StepOut", "Editor", "Help" };
        String[] imgs = { "close.gif", "debug_break.gif", "debug_go.gif", "debug_stepinto.gif", "debug_stepover.gif",
            "debug_stepout.gif", "edit.gif", "help2.gif" };
        for (int i = 0; i < strs.length; i++) {
            JButton b = ToolbarUtil.createToolBarButton(menubar, strs[i],
                    "Debugger.tt" + cmds[i], imgs[i], "Debugger.bl" + cmds[i],
                    strs[i].equals("Close") || strs[i].equals("Go") || strs[i].equals("Help") || strs[i].equals("Editor"));
            toolbar.add(b);
            if (cmds[i].equals("Help")) {
                Help.getInstance().enableHelpOnButton(b, "VBScript.Debugger");
            }
        }
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(contentPane, BorderLayout.CENTER);

        // The desktop prefers 600x300 and the context pane 600x120. setResizeWeight(0.66) gives
        // about two thirds of any extra height to the desktop.
        desk = new JDesktopPane();
        desk.setPreferredSize(new Dimension(600, 300));
        desk.setMinimumSize(new Dimension(150, 50));

        context = new ContextWindow(this);
        context.setPreferredSize(new Dimension(600, 120));
        context.setMinimumSize(new Dimension(50, 50));

        split1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, desk, context);
        split1.setOneTouchExpandable(true);
        setResizeWeight(split1, 0.66);
        contentPane.add(split1, BorderLayout.CENTER);

        statusBar = new JLabel(Resources.get("Debugger.READY"));
        statusBar.setBorder(BorderFactory.createEtchedBorder());
        contentPane.add(statusBar, BorderLayout.SOUTH);

        // Closing the window runs the same teardown as the Close command, so the engine is stopped
        // and the debugger receives EXIT.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
              exit();
            }
        });
    }

    /**
     * Tears down the session in a fixed order: the exit action runs, then STOP is sent, then the
     * listener is closed, then EXIT is sent to the debugger, and last the frame is disposed.
     * Exceptions from STOP are logged or ignored, so the return value and dispose always run.
     */
    void exit()
    {
    log.debug("debugGUI: exit");

      if (exitAction != null)
      {
      exitAction.run();
      }

        try
        {
      // The finally block closes the COM listener even when STOP throws, for example when the
      // script has already completed.
      try { ScriptDebugger.debug(DebuggerCommand.STOP); }
      finally { eventListener.CloseListener(); }
        }

    // Expected exception if script already executed
    catch (ScriptCompletedException e1) { }
    catch (InvalidScriptException e1) { log.debug("debugGUI: InvalidScriptException: " + e1.getMessage()); }
    catch (Exception e1) { log.debug("debugGUI: unexpected exception: " + e1.getMessage()); }

  // Sends EXIT (5) only after the engine has been told to stop, so the debugger's wait ends with
  // the session already shut down.
  debugger.setReturnValue(EXIT);
    log.debug("debugGUI: exit");
  this.dispose();
    }

    /**
     * Locates the main frame's MasterPanel as the first component of its content pane, selects
     * this job in the job tree, and opens the editor only when the selected node is this job. Any
     * failure, including a tree with no selection (where getSelectionPath returns null), ends in
     * the catch, which logs the error and shows the editError dialog.
     */
    private void editScript() {
        String title = "Debugger.";
        try {
      MasterPanel ro = (MasterPanel) ctrl.getMainFrame().getContentPane().getComponent(0);
          JobDatabaseTreeView dbView = ro.getTreeView();
          dbView.selectNodeByTypeAndId(jobId, ModelItem.TYPE_JOB);

          DefaultMutableTreeNode dtn = (DefaultMutableTreeNode)dbView.getTree().getSelectionPath().getLastPathComponent();
          ModelItem utn = (ModelItem)dtn.getUserObject();
          // exit() runs before the edit_cmd action so the debug session is torn down and this
          // frame is disposed before the editor opens.
          if (utn.getType() == ModelItem.TYPE_JOB && utn.getId() == jobId) {
              // Close out before we try to edit
              exit();
              // Open the job in the editor
              (ctrl.getActionByName("edit_cmd")).actionPerformed(null);
          } else {
              // A selected node that is not this job is turned into an exception, so it reaches
              // the same logged error dialog as any other failure.
              throw new Exception(Resources.get(title + "editorError"));
          }
        } catch (Exception ex) {
          log.error(Resources.get(title + "debug"), ex);
          CustomOptionPane.showMessageDialog(this,
             Resources.get(title + "editError"),
             Resources.get(title + "debug"),
             JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns null for a null name and for "<stdin>"; any other name is looked up by url and may
     * also give null.
     */
    FileWindow getFileWindow(String name)
    {
        if (name == null) { return null; }
        if (!name.equals("<stdin>")) {
            return (FileWindow)fileWindows.get(name);
        }
        return null;
    }

    /**
     * Takes the text after the last '/', or after the last '\\' only when there is no '/'. For
     * example "C:\\jobs\\a.vbs" gives "a.vbs", "x/y\\z" gives "y\\z", and "dir/" (trailing slash)
     * is returned whole.
     */
    static String getShortName(String file) {
        int lastSlash = file.lastIndexOf('/');
        if (lastSlash < 0) {
            lastSlash = file.lastIndexOf('\\');
        }
        String shortName = file;
        if (lastSlash >= 0 && lastSlash + 1 < file.length()) {
            shortName = file.substring(lastSlash + 1);
        }
        return shortName;
    }

    /**
     * Assumes the Window menu layout: fixed items at indices 0 to 3, a separator at 4, and file
     * entries from index 5 labelled "N name". It removes the entry whose name part matches the
     * short url, then renumbers the entries after it. For example, with count 8 and entries "1 a",
     * "2 b", "3 c", removing b (i=6) relabels the item that moves into index 6 from "3 c" to "2
     * c".
     */
    void removeWindow(FileWindow w)
    {
        fileWindows.remove(w.getUrl());
        JMenu windowMenu = getWindowMenu();
        int count = windowMenu.getItemCount();
        JMenuItem lastItem = windowMenu.getItem(count - 1);
        String shortName = getShortName(w.getUrl());
        for (int i = 5; i < count; i++) {
            JMenuItem item = windowMenu.getItem(i);
            if (item != null) {
                String txt = item.getText();
                String fileName = txt.substring(txt.indexOf(' ') + 1);
                if (fileName.equals(shortName)) {
                    windowMenu.remove(item);
                    // When count is 6 the removed entry was the only file entry, so the separator
                    // at index 4 is removed as well and renumbering is skipped.
                    if (count == 6) {
                        windowMenu.remove(4); // Remove separator
                        break;
                    }
                    // Shift the remaining numbers
                    int num = i - 4;
                    while (i < count - 1) {
                        JMenuItem other = windowMenu.getItem(i);
                        if (other != null) {
                            txt = other.getText();
                            if (txt.equals("More Windows...")) {
                                break;
                            }
                            int space = txt.indexOf(' ');
                            other.setText((char)('0' + num) + " " +
                                               txt.substring(space + 1));
                            other.setMnemonic('0' + num);
                            num++;
                        }
                        i++;
                    }
                    if (count - 6 == 0 && (lastItem != item)) {
                        if (lastItem.getText().equals("More Windows...")) {
                            windowMenu.remove(lastItem);
                        }
                    }
                    break;
                }
            }
        }
        windowMenu.revalidate();
    }

    void showStopLine()
    {
    }

    void createFileWindow(VBScriptDebugger.SourceInfo si, int line)
    {
        String url = si.url();
        FileWindow w = new FileWindow(this, si);

        fileWindows.put(url, w);

        if (line != -1) {
            if (this.currentWindow != null)
        currentWindow.setPosition(-1);
            try {
                int start = w.textArea.getLineStartOffset(line - 1);
                w.setPosition(start);
            } catch (BadLocationException ble) {
                try {
                    w.setPosition(w.textArea.getLineStartOffset(0));
                } catch (BadLocationException noWay) {
          w.setPosition(-1);
                }
            }
        }

        desk.add(w);
        if (line != -1) {
            currentWindow = w;
        }
        w.setVisible(true);
        try {
            w.setMaximum(true);
            w.setSelected(true);
            w.moveToFront();
        } catch (Exception exc) { }
    }

    /**
     * A line of -1 clears the marker in w and, if w held the marker, drops currentWindow.
     * Otherwise the marker moves from the previous window to the start of the 1-based line in w. A
     * BadLocationException is thrown before any state changes, so the marker stays where it was,
     * but the window is still deiconified and brought forward.
     */
    void setFilePosition(FileWindow w, int line) 
    {
        JTextArea textArea = w.textArea;
        try {
            if (line == -1) {
                w.setPosition(-1);
        if (currentWindow == w) {
                    currentWindow = null;
                }
            } else {
                int start = textArea.getLineStartOffset(line - 1);
                if (currentWindow != null && currentWindow != w) {
                    currentWindow.setPosition(-1);
                }
                w.setPosition(start);
                currentWindow = w;
            }
        } catch (BadLocationException exc) { }

    if (w.isIcon()) {
        desk.getDesktopManager().deiconifyFrame(w);
        }
        desk.getDesktopManager().activateFrame(w);
        try {
            w.show();
            w.toFront();
            w.setSelected(true);
        } catch (Exception exc) { }
    }

    /**
     * Callback function used to access the source text corresponding with the
     * script by an instance of the script debugger.
     * @param si : A SourceInfo instance containing the relevant source text.
     */
    public void updateSourceText(VBScriptDebugger.SourceInfo si) 
    {
        // The source update is posted to the event dispatch thread, and sourceInfo is set on the
        // proxy before it is queued.
        RunProxy action = new RunProxy(this, UPDATE_SOURCE_TEXT);
      action.sourceInfo = si;
      SwingUtilities.invokeLater(action);
    }

    /**
     * Callback function used to break (and wait for further instructions)
     * within the script debugger.
     * @param breakReason : The specific vbscript reason for the interruption
     * @param stopLine : The line number at which the interruption occured.
     */
    public void enterInterrupt(int breakReason, int stopLine)
    {
        // On the event dispatch thread the break is handled at once. Otherwise it is queued and
        // this call returns without waiting for the UI to update.
        if (SwingUtilities.isEventDispatchThread()) {
            enterInterruptImpl(breakReason, stopLine);
        } else {
            RunProxy action = new RunProxy(this, ENTER_INTERRUPT);
        action.title = jobName;
        action.breakReason = breakReason;
        action.stopLine = stopLine;
            SwingUtilities.invokeLater(action);
        }
    }

    /**
     * debugScript
     * @param jobName String - The name of the script to debug
     * @param script  String - The contents of the script
     * Note: the script is loaded asynchronously on the event dispatch thread.
     */
    public void debugScript(String jobName, String script)
    {
    // A null name becomes "" so getScriptName() and window lookups never see null.
    if (jobName == null) { jobName = ""; }

    this.jobName = jobName;
    this.script = script;

    if (script != null)
    {
            // fileName is the job name, the same key that getFileWindow(getScriptName()) uses
            // later. The load runs later on the event dispatch thread.
            RunProxy action = new RunProxy(this, LOAD_FILE);
            action.fileName = jobName;
        action.title = jobName;
            action.text = script;
            SwingUtilities.invokeLater(action);
    }
    else
    {
      // With no script text, no window is created and only the title reports the problem.
      setTitle(jobName + " - Job script not available");
    }
    }

    public boolean isGuiEventThread()
    {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Pumps one event by hand. getNextEvent blocks until an event is available. ActiveEvents
     * dispatch themselves, other events go to their Component or MenuComponent source, and events
     * from any other source are dropped.
     */
    public void dispatchNextGuiEvent() throws InterruptedException
    {
        EventQueue queue = awtEventQueue;
        if (queue == null) {
            queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            awtEventQueue = queue;
        }
        AWTEvent event = queue.getNextEvent();
        if (event instanceof ActiveEvent) {
            ((ActiveEvent)event).dispatch();
        } else {
            Object source = event.getSource();
            if (source instanceof Component) {
                ((Component)source).dispatchEvent(event);
            } else if (source instanceof MenuComponent) {
                ((MenuComponent)source).dispatchEvent(event);
            }
        }
    }

    /**
     * Break reasons -1, 5, 6 and 7 end the run (isInterruption). For these, after the message is
     * shown, the engine is stopped, the listener is closed and the marker is cleared. Other
     * reasons pause the run: the variables, the top stack frame and the stack list are refreshed
     * so the user can inspect them and then step or continue.
     */
    void enterInterruptImpl(int breakReason, int stopLine) 
    {
        boolean isInterruption = false;
        String msg = null;

        // Marks the debugger as halted at a break; each step or Go command clears this flag again.
        debugger.breakpointFlag = true;

    // Scripting interrupt or EOF
        if ((breakReason == -1) || (breakReason == 5) || (breakReason == 7) || (breakReason == 6)) {
            isInterruption = true;
        }

    // Only positive lines move the marker. Errors such as a missing window for the script name are
    // ignored.
    if (stopLine > 0)
    {
            try { getFileWindow(getScriptName()).setLine(stopLine); } catch (Exception ee) { }
    }

        if (!isInterruption)
    {
      // Order matters: the variable tree gets a new model first, contextSwitch(0) then selects the
      // top frame, and updateModel then reads the values for that frame.
      context.thisTable.resetTree(new VariableModel(debugger));

            debugger.contextSwitch(0);

      context.tableModel.updateModel();

      try
      {
        context.context.removeAllItems();
        // getStack returns one frame per line; for example "Main\nSub1" gives two combo entries.
        // Any failure leaves the list as far as it was filled.
        String[] items = ScriptDebugger.getStack().split("\n");

        for (String item : items)
        {
        context.context.addItem(item);
        }
      }
      catch (Exception ignore) {}
    }

        switch (breakReason) {
        case 0:
            msg = Resources.get("Debugger.BREAKREASON_STEP",
                                Integer.toString(stopLine + 1));
            break;

        case 1:
            msg = Resources.get("Debugger.BREAKREASON_BREAKPOINT",
                                Integer.toString(stopLine + 1));
            break;

        case 2:
            msg = Resources.get("Debugger.BREAKREASON_DEBUGGER_BLOCK",
                                Integer.toString(stopLine + 1));
            break;

        case 3:
            msg = Resources.get("Debugger.BREAKREASON_HOST_INITIATED",
                                Integer.toString(stopLine + 1));
            break;

        case 4:
            msg = Resources.get("Debugger.BREAKREASON_LANGUAGE_INITIATED",
                                Integer.toString(stopLine + 1));
            break;

        // The engine's last error text is appended after ". \n\n" when it can be read. The whole
        // message is also stored as debugger.lastProcessedException so the debugger can report the
        // failure.
        case 6:
            msg = Resources.get("Debugger.BREAKREASON_ERROR",
                                Integer.toString(stopLine + 1));
            log.debug(msg);
            String lastErr = "";
      try
      {
        lastErr = ScriptDebugger.getLastScriptError();
        msg += ". \n\n" + lastErr;
      }
      catch (Exception e) {}

            // Register the error with the debugger
            debugger.lastProcessedException = new Exception(msg);
            break;

        case -1:
          msg = Resources.get("Debugger.finished", Integer.toString(stopLine + 1));
          break;

        default:
            msg = Resources.get("Debugger.BREAKREASON_DEBUGGER_HALT");
      }

        log.debug(msg);

        if (msg != null) {
            statusBar.setText(msg);
            // Only runtime errors (reason 6) also show a modal error dialog; every other reason
            // only updates the status bar.
            if (breakReason == 6) {
                String category = Resources.get("Debugger.runtimeErrorTitle");
                MessageDialogWrapper.showMessageDialog(this, msg, category,
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
        // An ending run gives (stopped, not interactive), so Go is on and Break and the step
        // buttons are off. A pause gives (running, interactive), which enables Break, Go and the
        // step buttons.
        updateEnabled(isInterruption, !isInterruption);

        if (isInterruption)
    {
        try
        {
          // Exceptions from STOP, such as on a script that has already completed, are swallowed,
          // so the listener may stay open if STOP throws.
          debugger.breakFlag = true;

          context.disable();
          ScriptDebugger.debug(DebuggerCommand.STOP);
          eventListener.CloseListener();
            } catch (Exception exc) { }

      try
      {
        FileWindow w = getFileWindow(getScriptName());
        // Setting currentPos to -1 and repainting the header removes the execution marker from the
        // script window.
        w.currentPos = -1;
            w.fileHeader.repaint();
      } catch (Exception e1) { }
    }
  }


    /**
     * Menu index 3 is the Window menu; removeWindow depends on its fixed layout.
     */
    JMenu getWindowMenu()
    {
        return menubar.getMenu(3);
    }

    /**
     * Starts in the user.dir directory. After a file is chosen, user.dir is set to that file's
     * parent, so the next dialog opens there; this is a JVM-wide system property. Returns the
     * canonical path, or null on cancel, IOException or SecurityException.
     */
    String chooseFile(String title)
    {
        if (dlg == null) { dlg = new JFileChooser(); }
        dlg.setDialogTitle(title);
        File CurrentDir = null;
        String cwd = System.getProperty("user.dir");
        if (cwd != null) {
            CurrentDir = new File(cwd);
        }
        if (CurrentDir != null) { dlg.setCurrentDirectory(CurrentDir); }

        int returnVal = dlg.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) { return null; }
        try {
            String result = dlg.getSelectedFile().getCanonicalPath();
            File dir = dlg.getSelectedFile().getParentFile();
            Properties props = System.getProperties();
            props.put("user.dir", dir.getPath());
            System.setProperties(props);
            return result;
        } catch (IOException exc) {
        } catch (SecurityException exc) { }
        return null;
    }

    /**
     * Returns the first showing frame in getAllFrames order, otherwise the last frame; the desktop
     * must hold at least one frame.
     */
    JInternalFrame getSelectedFrame()
    {
        JInternalFrame[] frames = desk.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].isShowing()) {
                return frames[i];
            }
        }
        return frames[frames.length - 1];
    }

    // ActionListener
    void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        int action = -1;

        try {
            if (cmd.equals("Cut") || cmd.equals("Copy") || cmd.equals("Paste"))
            {
                JInternalFrame frame = getSelectedFrame();
                if (frame != null && frame instanceof ActionListener) {
                    ((ActionListener)frame).actionPerformed(e);
                }
            } else if (cmd.equals("Step Over")) {
                // Stepping requires a running script; otherwise DebuggerNotStartedException ends
                // in the notStartedError dialog. The controls stay disabled until the next
                // interrupt enables them again.
                if (!ScriptDebugger.isExecuting()) { throw new DebuggerNotStartedException(); }
                action = STEP_OVER;
                debugger.breakpointFlag = false;
                updateEnabled(false, false);
                statusBar.setText(Resources.get("Debugger.executing"));
                ScriptDebugger.debug(DebuggerCommand.STEP_OVER);
            } else if (cmd.equals("Step Into")) {
                if (!ScriptDebugger.isExecuting()) { throw new DebuggerNotStartedException(); }
                action = STEP_INTO;
                debugger.breakpointFlag = false;
                updateEnabled(false, false);
                statusBar.setText(Resources.get("Debugger.executing"));
                ScriptDebugger.debug(DebuggerCommand.STEP_IN);
            } else if (cmd.equals("Step Out")) {
                if (!ScriptDebugger.isExecuting()) { throw new DebuggerNotStartedException(); }
                action = STEP_OUT;
                debugger.breakpointFlag = false;
                updateEnabled(false, false);
                statusBar.setText(Resources.get("Debugger.executing"));
                ScriptDebugger.debug(DebuggerCommand.STEP_OUT);
            } else if (cmd.equals("Go")) {
                action = GO;
                debugger.breakpointFlag = false;
          updateEnabled(false, false);

          // A running script is continued. Otherwise a new run starts from the current window's
          // source text, with the breakpoints set and START sent.
          if (ScriptDebugger.isExecuting())
          {
            statusBar.setText(Resources.get("Debugger.executing"));
                    ScriptDebugger.debug(DebuggerCommand.CONTINUE);
          }
          else
          {
            // StartListener opens the COM listener here, so every path that stops the run
            // afterwards, including the cancel branch below, must call CloseListener.
            ScriptDebugger.setScript(getFileWindow(getScriptName()).sourceInfo.source(), eventListener.StartListener());

            // Array index i is passed as breakpoint i-1; for example breaks[3] set gives
            // setBreakpoint(2).
            boolean[] breaks = getFileWindow(getScriptName()).sourceInfo.breakpoints;
            int loop         = 0;
            boolean hasBreaks = false;

            for (boolean breakpoint : breaks)
            {
              if (breakpoint)
              {
              hasBreaks = true;
              ScriptDebugger.setBreakpoint(loop - 1);
              }
              loop++;
            }

                // Without breakpoints the user must confirm. Cancel restores the stopped state,
                // closes the listener and returns before the return-value block, so the debugger
                // gets no value.
                if (hasBreaks == false)
            {
              int ans = JOptionPane.showConfirmDialog(this,
                Resources.get("Debugger.noBreakpointsMessage"),
                Resources.get("Debugger.noBreakpointsTitle"),
                JOptionPane.OK_CANCEL_OPTION);

              if (ans != JOptionPane.OK_OPTION)
              {
                updateEnabled(true, false);
                eventListener.CloseListener();
                return;
              }
            }

            context.enable();

            // Both flags are cleared before START so the new run begins in an unbroken state.
            debugger.breakFlag = false;
                    debugger.breakpointFlag = false;

            statusBar.setText(Resources.get("Debugger.executing"));
                    ScriptDebugger.debug(DebuggerCommand.START);
          }
            } else if (cmd.equals("Break") || cmd.equals("End")) {
            debugger.breakFlag = true;
                context.disable();
                updateEnabled(true, false);
              ScriptDebugger.debug(DebuggerCommand.STOP);
                eventListener.CloseListener();
                getFileWindow(getScriptName()).setLine(0);
                statusBar.setText("");
        } else if (cmd.equals("Editor")) {
          // STOP is sent only while executing, because stopping a completed script raises
          // ScriptCompletedException. editScript later calls exit(), which sends STOP and
          // CloseListener again and ignores their failures.
          if (ScriptDebugger.isExecuting())
          {
            ScriptDebugger.debug(DebuggerCommand.STOP);
          }

          eventListener.CloseListener();
          debugger.breakFlag = true;
          this.setVisible(false);
          context.disable();
          getFileWindow(getScriptName()).setLine(0);
          statusBar.setText("");
          System.gc();
          editScript();
            } else if (cmd.equals("Close")) {
          // Same teardown as Editor, except that it ends in exit() instead of opening the editor.
          if (ScriptDebugger.isExecuting())
          {
            ScriptDebugger.debug(DebuggerCommand.STOP);
          }

          eventListener.CloseListener();
          debugger.breakFlag = true;
          this.setVisible(false);
          context.disable();
          getFileWindow(getScriptName()).setLine(0);
          statusBar.setText("");
          System.gc();
          exit();
            } else if (cmd.equals("Open")) {
                // The file is read on the event dispatch thread, and compiling then runs on a new
                // thread so the UI stays responsive.
                String file = chooseFile("Select a file to compile");
                if (file != null) {
                    String text = readFile(file);
                    if (text != null) {
              RunProxy action2 = new RunProxy(this, COMPILE_FILE);
                        action2.fileName = file;
                        action2.text = text;
                        Thread t = new Thread(action2);
                        t.start();
                    }
                }
            } else if (cmd.equals("Load")) {
                String file = chooseFile("Select a file to execute");
                if (file != null) {
                    String text = readFile(file);
                    if (text != null) {
            RunProxy action2 = new RunProxy(this, LOAD_FILE);
                        action2.fileName = file;
                        action2.text = text;
                        Thread t = new Thread(action2);
                        t.start();
                    }
                }
            } else if (cmd.equals("More Windows...")) {
                // Nothing to do
            } else if (cmd.equals("Cut") || cmd.equals("Copy") || cmd.equals("Paste")) {
                // Already handled above
            } else if (cmd.equals("Go to Function...")) {
                new FindFunction(this, "Go to Function", "Functions:").showDialog(this);
            } else if (cmd.equals("Tile")) {
                // Uses x rows and y columns with x*y >= count. For example, 5 frames give x=2, y=3
                // and 7 frames give x=y=3; each cell is width/y by height/x. With no frames y is
                // 0, the division throws ArithmeticException, and the final catch shows it.
                JInternalFrame[] frames = desk.getAllFrames();
                int count = frames.length;
                // arrange the frames in a grid of x rows and y columns
                int x = (int)Math.sqrt(count), y = x;
                if (x*y < count) {
                    y++;
                    if (x*y < count) {
                        x++;
                    }
                }
                Dimension s = desk.getSize();
                int w = s.width/y, h = s.height/x;
                int x2 = 0, y2 = 0;

                for (int i = 0; i < x; i++) {
                    for (int j = 0; j < y; j++) {
                        int f_num = i*y+j;

                        if (f_num >= frames.length) {
                            break;
                        }
                        JInternalFrame f = frames[i*y+j];

                        try {
                            f.setIcon(false);
                            f.setMaximum(false);
                        } catch (Exception exc) { }

                        desk.getDesktopManager().setBoundsForFrame(f,x2,y2,w,h);

                        x2 = x2+w;
                    }
                    x2 = 0;
                    y2 = y2+h;
                }
            } else if (cmd.equals("Cascade")) {
                // The offset step is the desktop height divided by the frame count, capped at 30.
                // For example, height 300 with 4 frames gives offsets 0, 30, 60 and 90 from the
                // last frame to the first, each frame keeping its preferred size. With no frames
                // the division throws, and the final catch reports it.
                JInternalFrame[] frames = desk.getAllFrames();
                int count = frames.length;
                int x = 0, y = 0;
                int lowest = desk.getHeight();

                int h = lowest/count;
                if (h > 30)
                    h = 30;
                int w;
                int fh;

                // set the bounds
                for (int i=count-1; i>=0; i--) {
                    JInternalFrame f = frames[i];
                    try {
                        f.setIcon(false);
                        f.setMaximum(false);
                    } catch (Exception exc) { }
                    Dimension s = f.getPreferredSize();
                    w = (int)s.getWidth();
                    fh = (int)s.getHeight();

                    desk.getDesktopManager().setBoundsForFrame(f,
                        Math.round(x),
                        Math.round(y),
                        Math.round(w),
                        Math.round(fh));

                    x = x+h;
                    y = y+h;
                }
            } else {
                // Any other command is taken as a window key; unknown names do nothing.
                FileWindow item = getFileWindow(cmd);
                if (item != null) {
                    FileWindow frame = item;

                    try {
                        // deiconify frame
                        if (frame.isIcon()) {
                            frame.setIcon(false);
                        }

                        frame.setVisible(true);
                        frame.moveToFront();
                        frame.setSelected(true);
                    } catch(Exception ex) {
                    }
                }
            }
        }
        catch (DebuggerNotStartedException dnse) {
            String category = Resources.get("Debugger.debuggerErrorTitle");
            MessageDialogWrapper.showMessageDialog(this,
                                          Resources.get("Debugger.notStartedError"), category,
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch (InvalidScriptException ex) {
                String category = Resources.get("Debugger.runtimeErrorTitle");
                MessageDialogWrapper.showMessageDialog(this,
                                              ex.getMessage(), category,
                                              JOptionPane.ERROR_MESSAGE);
        }
    // Expected exception if script already executed
    catch (ScriptCompletedException ex) {  }
        catch (Exception ex) {
            String category = Resources.get("Debugger.unexpectedErrorTitle");
            MessageDialogWrapper.showMessageDialog(this, ex.getMessage(), category, JOptionPane.ERROR_MESSAGE);
        }

        if (action != -1) {
            updateEnabled(false, false);
            debugger.setReturnValue(action);
        }
    }

    /**
     * updateEnabled
     * @param isStopped - True if script execution has been stopped or has ended
     * @param isInteractive - True if the GUI is interactive
     */
    public void updateEnabled(boolean isStopped, boolean isInteractive) {
        menubar.updateEnabled(isStopped, isInteractive);
        int numChildren = toolbar.getComponentCount();
        for (int i = 0; i < numChildren; i++) {
            JButton b = (JButton)toolbar.getComponent(i);
            String cmd = b.getActionCommand();
            if ( !(cmd.equals("Close") || cmd.equals("Editor") || cmd.equals("Help"))) {
                if (cmd.equals("Break")) {
                    b.setEnabled(!isStopped);
                } else if (cmd.equals("Go")) {
                    b.setEnabled(isStopped | isInteractive);
                } else {
                    b.setEnabled(isInteractive);
                }
            } else {
                b.setEnabled(true);
            }
        }
        // When user input is needed, the frame is restored from iconified and raised. While
        // running with no input needed, the execution marker is cleared instead.
        if (isStopped | isInteractive) {
            toolbar.setEnabled(true);
            // Deiconify if necessary
            if (getExtendedState() == ICONIFIED) {
                setExtendedState(MAXIMIZED_BOTH);
            }
            toFront();
        } else if (currentWindow != null) {
          currentWindow.setPosition(-1);
        }
        if (isStopped) {
          context.disable();
        } else {
          context.enable();
            }
        }

    /**
     * Looks setResizeWeight up by reflection and skips it silently if the lookup or call fails, in
     * which case the split keeps its default weighting.
     */
    static void setResizeWeight(JSplitPane pane, double weight) {
        try {
            Method m = JSplitPane.class.getMethod("setResizeWeight",
                                                       new Class[] { Double.TYPE });
            m.invoke(pane, new Object[] { new Double(weight) });
        } catch (NoSuchMethodException exc) {
        } catch (IllegalAccessException exc) {
        } catch (InvocationTargetException exc) { }
    }

    /**
     * Reads the whole file with Kit.readReader and closes the reader in finally. An IOException is
     * shown in a dialog and gives null, and callers skip the action on null.
     */
    String readFile(String fileName)
    {
        String text = null;
        try {
            Reader r = new FileReader(fileName);
            try {
                text = Kit.readReader(r);
            } finally {
                r.close();
            }
        } catch (IOException ioe) {
            String msg = ioe.getMessage();
            MessageDialogWrapper.showMessageDialog(this, msg,
                        "Error reading " + fileName, JOptionPane.ERROR_MESSAGE);
            text = null;
        }
        return text;
    }

}
