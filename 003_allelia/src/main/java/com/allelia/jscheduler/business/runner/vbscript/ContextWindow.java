/*
 * Builds the debugger's lower pane from a stack selector, a variables table, a watch table and a
 * command line, and switches them on and off as a group with the panel.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.ui.misc.DebuggerPopupMenu;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Lower pane of the debugger: the call stack of the paused script and its variables on the left,
 * the watches and the evaluate window on the right.
 */
class ContextWindow extends JPanel {
	static final long serialVersionUID = -1846931208446316071L;

	VBScriptDebuggerGUI debugGUI;
	JComboBox context;
	MyTreeTable thisTable;
	Evaluator evaluator;
	MyTableModel tableModel;
	EvalTextArea cmdLine;

	ContextWindow(VBScriptDebuggerGUI debugGUI) {
		super(new BorderLayout());
		this.debugGUI = debugGUI;
		context = new JComboBox();
		thisTable = new MyTreeTable(new VariableModel(), DebuggerPopupMenu.GLOBAL_VARIABLES, debugGUI);
		JPanel left = new JPanel(new BorderLayout());
		left.add(context, BorderLayout.NORTH);
		left.add(new JScrollPane(thisTable), BorderLayout.CENTER);

		evaluator = new Evaluator(debugGUI);
		// Holds the evaluator's own table model instance, so both refer to the same watch data.
		tableModel = evaluator.tableModel;
		cmdLine = new EvalTextArea(debugGUI);
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Watch", new JScrollPane(evaluator));
		tabs.add("Evaluate", new JScrollPane(cmdLine));

		// Stack and variables sit on the left, the watch and evaluate tabs on the right, and extra
		// width is split evenly when the pane is resized.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, tabs);
		split.setOneTouchExpandable(true);
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
		// Starts with every part disabled.
		disable();
	}

	/**
	 * Component.enable and disable do not reach child components, so these overrides pass the
	 * state on to the four parts explicitly.
	 */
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
}
