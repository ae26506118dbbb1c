package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.mozilla.javascript.tools.debugger.GuiCallback;

/**
 * Debugger window of a JavaScript job: the script's source with breakpoints, the commands Break,
 * Go, Step Into, Step Over and Step Out, the call stack with its variables, watches and an
 * evaluate window. The script runs in its own thread; the debugger calls back here when it
 * pauses.
 */
public class JavaScriptDebuggerGUI extends JFrame implements GuiCallback {
	static final long serialVersionUID = 5405391425471212227L;

	private static Logger log = Logger.getLogger(JavaScriptDebuggerGUI.class);

	JavaScriptDebugger debugger;
	Runnable exitAction;
	JDesktopPane desk;
	ContextWindow context;
	Menubar menubar;
	JToolBar toolbar;
	JLabel statusBar;
	String jobName = "";
	private JID jobId = null;
	private String script = null;
	public UIController ctrl = null;
	Hashtable fileWindows = new Hashtable();
	FileWindow currentWindow;

	/**
	 * Runs the script while it is being debugged; null when no script runs.
	 */
	private Thread scriptThread;

	private static EventQueue awtEventQueue;

	public JavaScriptDebuggerGUI(UIController ctrl, JavaScriptDebugger debugger, JID jobId, String jobName) {
		super("JavaScript Debugger - " + jobName);
		setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/debug.gif"));
		this.ctrl = ctrl;
		this.debugger = debugger;
		this.jobId = jobId;
		this.jobName = jobName;
		debugger.setGuiCallback(this);
		exitAction = new RunProxy(this, RunProxy.EXIT_ACTION);
		init(ctrl);
	}

	void init(UIController ctrl) {
		menubar = new Menubar(ctrl, this);
		setJMenuBar(menubar);

		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		String[] strs = { "Close", "Break", "Go", "Step Into", "Step Over", "Step Out", "Editor", "Help" };
		String[] cmds = { "Close", "Break", "Go", "StepInto", "StepOver", "StepOut", "Editor", "Help" };
		String[] imgs = { "close.gif", "debug_break.gif", "debug_go.gif", "debug_stepinto.gif",
				"debug_stepover.gif", "debug_stepout.gif", "edit.gif", "help2.gif" };
		for (int i = 0; i < strs.length; i++) {
			JButton b = ToolbarUtil.createToolBarButton(menubar, strs[i], "Debugger.tt" + cmds[i], imgs[i],
					"Debugger.bl" + cmds[i], true);
			toolbar.add(b);
			if (cmds[i].equals("Help")) {
				Help.getInstance().enableHelpOnButton(b, "Tools.JavaScriptEditor");
			}
		}
		getContentPane().add(toolbar, BorderLayout.NORTH);

		desk = new JDesktopPane();
		desk.setPreferredSize(new Dimension(600, 300));
		desk.setMinimumSize(new Dimension(150, 50));
		context = new ContextWindow(this);
		context.setPreferredSize(new Dimension(600, 160));
		context.setMinimumSize(new Dimension(50, 50));
		JSplitPane split1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, desk, context);
		split1.setOneTouchExpandable(true);
		split1.setResizeWeight(0.66);
		getContentPane().add(split1, BorderLayout.CENTER);

		statusBar = new JLabel(Resources.get("Debugger.READY"));
		statusBar.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		updateEnabled(true, false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	/**
	 * Ends a running script and closes the window.
	 */
	void exit() {
		log.debug("debugGUI: exit");
		if (scriptThread != null && exitAction != null)
			exitAction.run();
		dispose();
	}

	/**
	 * Closes the window; the debugger no longer joins the contexts scripts run in.
	 */
	public void dispose() {
		debugger.detach();
		super.dispose();
	}

	/**
	 * Closes the debugger and opens the job in the script editor.
	 */
	private void editScript() {
		String title = "Debugger.";
		try {
			MasterPanel panel = (MasterPanel) ctrl.getMainFrame().getContentPane().getComponent(0);
			JobDatabaseTreeView dbView = panel.getTreeView();
			dbView.selectNodeByTypeAndId(jobId, ModelItem.TYPE_JOB);
			DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) dbView.getTree().getSelectionPath()
					.getLastPathComponent();
			ModelItem item = (ModelItem) dtn.getUserObject();
			if (item.getType() == ModelItem.TYPE_JOB && item.getId() == jobId) {
				exit();
				(ctrl.getActionByName("edit_cmd")).actionPerformed(null);
			} else {
				throw new Exception(Resources.get(title + "editorError"));
			}
		} catch (Exception ex) {
			log.error(Resources.get(title + "debug"), ex);
			CustomOptionPane.showMessageDialog(this, Resources.get(title + "editError"),
					Resources.get(title + "debug"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows the script and waits for Go: breakpoints can be set before it runs.
	 */
	public void debugScript(String jobName, String script) {
		this.jobName = jobName == null ? "" : jobName;
		this.script = script;
		RunProxy action = new RunProxy(this, RunProxy.OPEN_FILE);
		action.fileName = this.jobName;
		action.text = script;
		SwingUtilities.invokeLater(action);
		statusBar.setText(Resources.get("Debugger.READY"));
		updateEnabled(true, true);
	}

	/**
	 * Runs the script in a thread of its own; it pauses at its first line.
	 */
	private void startScript() {
		debugger.breakFlag = true;
		final RunProxy action = new RunProxy(this, RunProxy.LOAD_FILE);
		action.fileName = jobName;
		action.text = script;
		scriptThread = new Thread(new Runnable() {
			public void run() {
				try {
					action.run();
				} catch (Throwable e) {
					// a script stopped by the exit action ends here
					log.debug("debugScript: " + e.getMessage());
				} finally {
					scriptThread = null;
				}
			}
		}, "JavaScript debug");
		scriptThread.setDaemon(true);
		statusBar.setText(Resources.get("Debugger.executing"));
		updateEnabled(false, false);
		scriptThread.start();
	}

	FileWindow getFileWindow(String url) {
		if (url == null || url.equals("<stdin>"))
			return null;
		return (FileWindow) fileWindows.get(url);
	}

	/**
	 * The file name of a path: "C:\jobs\a.js" gives "a.js".
	 */
	static String getShortName(String file) {
		int lastSlash = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
		if (lastSlash >= 0 && lastSlash + 1 < file.length())
			return file.substring(lastSlash + 1);
		return file;
	}

	/**
	 * Opens a window on a source; a line (from 1) other than -1 gets the execution point.
	 */
	void createFileWindow(JavaScriptDebugger.SourceInfo si, int line) {
		FileWindow w = new FileWindow(this, si);
		fileWindows.put(si.url(), w);
		desk.add(w);
		w.setVisible(true);
		try {
			w.setMaximum(true);
			w.setSelected(true);
		} catch (Exception exc) {
		}
		if (line != -1)
			setFilePosition(w, line);
	}

	/**
	 * Moves the execution point to a line (from 1) of a window; -1 removes it.
	 */
	void setFilePosition(FileWindow w, int line) {
		if (currentWindow != null && currentWindow != w)
			currentWindow.setPosition(-1);
		if (line == -1) {
			w.setPosition(-1);
			currentWindow = null;
			return;
		}
		try {
			w.setPosition(w.textArea.getLineStartOffset(line - 1));
			currentWindow = w;
		} catch (BadLocationException exc) {
		}
		try {
			if (w.isIcon())
				w.setIcon(false);
			w.setVisible(true);
			w.moveToFront();
			w.setSelected(true);
		} catch (Exception exc) {
		}
	}

	// GuiCallback

	public void updateSourceText(JavaScriptDebugger.SourceInfo sourceInfo) {
		RunProxy action = new RunProxy(this, RunProxy.UPDATE_SOURCE_TEXT);
		action.sourceInfo = sourceInfo;
		SwingUtilities.invokeLater(action);
	}

	/**
	 * Called on the script's thread when it pauses.
	 */
	public void enterInterrupt(JavaScriptDebugger.StackFrame lastFrame, String threadTitle, String alertMessage) {
		if (SwingUtilities.isEventDispatchThread()) {
			enterInterruptImpl(lastFrame, threadTitle, alertMessage);
		} else {
			RunProxy action = new RunProxy(this, RunProxy.ENTER_INTERRUPT);
			action.lastFrame = lastFrame;
			action.threadTitle = threadTitle;
			action.alertMessage = alertMessage;
			SwingUtilities.invokeLater(action);
		}
	}

	public boolean isGuiEventThread() {
		return SwingUtilities.isEventDispatchThread();
	}

	public void dispatchNextGuiEvent() throws InterruptedException {
		EventQueue queue = awtEventQueue;
		if (queue == null) {
			queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			awtEventQueue = queue;
		}
		AWTEvent event = queue.getNextEvent();
		if (event instanceof ActiveEvent) {
			((ActiveEvent) event).dispatch();
		} else {
			Object source = event.getSource();
			if (source instanceof Component) {
				((Component) source).dispatchEvent(event);
			} else if (source instanceof MenuComponent) {
				((MenuComponent) source).dispatchEvent(event);
			}
		}
	}

	/**
	 * Shows where the script paused: its line, the call stack (innermost frame first) and the
	 * variables of the innermost frame; an exception it threw is reported. A script stopped
	 * meanwhile (the debugger was closed) is let go on to its end.
	 */
	void enterInterruptImpl(JavaScriptDebugger.StackFrame lastFrame, String threadTitle, String alertMessage) {
		if (debugger.cx instanceof JavaScriptContextFactory.JSCustomContext
				&& ((JavaScriptContextFactory.JSCustomContext) debugger.cx).isStoppedJScript()) {
			debugger.setReturnValue(JavaScriptDebugger.GO);
			return;
		}
		int line = lastFrame.getLineNumber();
		FileWindow w = getFileWindow(lastFrame.getUrl());
		if (w != null)
			setFilePosition(w, line);
		else if (!"<stdin>".equals(lastFrame.getUrl()))
			createFileWindow(lastFrame.sourceInfo(), line);

		JavaScriptDebugger.ContextData contextData = lastFrame.contextData();
		context.context.removeAllItems();
		for (int i = 0; i < contextData.frameCount(); i++) {
			JavaScriptDebugger.StackFrame frame = contextData.getFrame(i);
			String name = frame.getFunctionName();
			context.context.addItem((name == null || name.length() == 0 ? getShortName(frame.getUrl()) : name + "()")
					+ ", line " + frame.getLineNumber());
		}
		context.context.setSelectedIndex(0);
		updateEnabled(false, true);
		context.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ContextSwitch"));

		String msg;
		if (alertMessage != null)
			msg = Resources.get("Debugger.BREAKREASON_ERROR", Integer.toString(line));
		else if (lastFrame.sourceInfo().breakableLine(line) && lastFrame.sourceInfo().breakpoint(line))
			msg = Resources.get("Debugger.BREAKREASON_BREAKPOINT", Integer.toString(line));
		else
			msg = Resources.get("Debugger.BREAKREASON_STEP", Integer.toString(line));
		statusBar.setText(msg);
		if (alertMessage != null)
			CustomOptionPane.showMessageDialog(this, msg + "\n\n" + alertMessage,
					Resources.get("Debugger.runtimeErrorTitle"), JOptionPane.ERROR_MESSAGE);
	}

	JInternalFrame getSelectedFrame() {
		JInternalFrame frame = desk.getSelectedFrame();
		if (frame == null && desk.getAllFrames().length > 0)
			frame = desk.getAllFrames()[0];
		return frame;
	}

	/**
	 * Commands of the menu, the toolbar and the source window.
	 */
	void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		int action = -1;
		if (cmd.equals("Cut") || cmd.equals("Copy") || cmd.equals("Paste")) {
			JInternalFrame frame = getSelectedFrame();
			if (frame instanceof ActionListener)
				((ActionListener) frame).actionPerformed(e);
		} else if (cmd.equals("Step Over")) {
			action = JavaScriptDebugger.STEP_OVER;
		} else if (cmd.equals("Step Into")) {
			action = JavaScriptDebugger.STEP_INTO;
		} else if (cmd.equals("Step Out")) {
			action = JavaScriptDebugger.STEP_OUT;
		} else if (cmd.equals("Go")) {
			if (debugger.currentContextData() != null)
				action = JavaScriptDebugger.GO;
			else if (scriptThread == null && script != null)
				startScript();
		} else if (cmd.equals("Break")) {
			debugger.setBreak();
		} else if (cmd.equals("Open Script in Editor") || cmd.equals("Editor")) {
			editScript();
		} else if (cmd.equals("Close")) {
			exit();
		} else if (cmd.equals("Go to Function...")) {
			new FindFunction(this, "Go to Function", "Functions:").showDialog(this);
		}
		// A step or Go resumes the paused script; the buttons wait for its next pause.
		if (action != -1 && debugger.currentContextData() != null) {
			updateEnabled(false, false);
			statusBar.setText(Resources.get("Debugger.executing"));
			if (currentWindow != null)
				currentWindow.setPosition(-1);
			debugger.setReturnValue(action);
		}
	}

	/**
	 * @param isStopped true if no script runs (not started, ended or stopped)
	 * @param isInteractive true if the user may give a command: the script is paused, or it ended
	 */
	public void updateEnabled(boolean isStopped, boolean isInteractive) {
		menubar.updateEnabled(isStopped || isInteractive);
		boolean paused = !isStopped && isInteractive;
		for (int i = 0; i < toolbar.getComponentCount(); i++) {
			JButton b = (JButton) toolbar.getComponent(i);
			String cmd = b.getActionCommand();
			if (cmd.equals("Break"))
				b.setEnabled(!isStopped && !isInteractive);
			else if (cmd.equals("Go"))
				b.setEnabled(isStopped || isInteractive);
			else if (cmd.startsWith("Step"))
				b.setEnabled(paused);
		}
		for (int i = 0; i < menubar.getDebugMenu().getItemCount(); i++) {
			if (menubar.getDebugMenu().getItem(i) != null
					&& menubar.getDebugMenu().getItem(i).getText().startsWith("Step"))
				menubar.getDebugMenu().getItem(i).setEnabled(paused);
		}
		if (paused)
			context.enable();
		else
			context.disable();
		if (paused && getExtendedState() == ICONIFIED)
			setExtendedState(MAXIMIZED_BOTH);
	}
}
