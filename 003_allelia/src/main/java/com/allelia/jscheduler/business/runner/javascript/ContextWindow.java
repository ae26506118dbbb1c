package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Lower pane of the debugger: the call stack of the paused script and the variables of the
 * selected frame on the left, the watches and the evaluate window on the right.
 */
class ContextWindow extends JPanel implements ActionListener {
	static final long serialVersionUID = 2306040975490228051L;

	JavaScriptDebuggerGUI debugGUI;
	JComboBox context;
	MyTreeTable thisTable;
	Evaluator evaluator;
	MyTableModel tableModel;
	EvalTextArea cmdLine;

	ContextWindow(JavaScriptDebuggerGUI debugGUI) {
		super(new BorderLayout());
		this.debugGUI = debugGUI;
		context = new JComboBox();
		context.setActionCommand("ContextSwitch");
		context.addActionListener(this);
		thisTable = new MyTreeTable(new VariableModel(), DebuggerPopupMenu.LOCAL_VARIABLES, debugGUI);
		thisTable.resetTree(new VariableModel());
		JPanel left = new JPanel(new BorderLayout());
		left.add(context, BorderLayout.NORTH);
		left.add(new JScrollPane(thisTable), BorderLayout.CENTER);

		evaluator = new Evaluator(debugGUI);
		tableModel = evaluator.tableModel;
		cmdLine = new EvalTextArea(debugGUI);
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Watch", new JScrollPane(evaluator));
		tabs.add("Evaluate", new JScrollPane(cmdLine));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, tabs);
		split.setOneTouchExpandable(true);
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
		disable();
	}

	public void enable() {
		super.enable();
		setPartsEnabled(true);
	}

	public void disable() {
		super.disable();
		setPartsEnabled(false);
	}

	private void setPartsEnabled(boolean enabled) {
		context.setEnabled(enabled);
		thisTable.setEnabled(enabled);
		evaluator.setEnabled(enabled);
		cmdLine.setEnabled(enabled);
	}

	/**
	 * A frame chosen in the stack list ("ContextSwitch"): shows its variables and line, and makes
	 * it the frame the watches and the evaluate window work in.
	 */
	public void actionPerformed(ActionEvent e) {
		int index = context.getSelectedIndex();
		JavaScriptDebugger.ContextData contextData = debugGUI.debugger.currentContextData();
		if (index < 0 || contextData == null || index >= contextData.frameCount())
			return;
		JavaScriptDebugger.StackFrame frame = contextData.getFrame(index);
		debugGUI.debugger.contextSwitch(index);
		thisTable.resetTree(new VariableModel(debugGUI.debugger, frame.scope()));
		tableModel.updateModel();
		FileWindow w = debugGUI.getFileWindow(frame.getUrl());
		if (w != null)
			debugGUI.setFilePosition(w, frame.getLineNumber());
	}
}
