/*
 * Internal frame that wraps one 24-by-80 EvalTextArea in a scroll pane, shows itself on
 * construction, and forwards enabling and action events to the text area.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

class EvalWindow extends JInternalFrame implements ActionListener {
	static final long serialVersionUID = -2860585845212160176L;

	EvalTextArea evalTextArea;

	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		evalTextArea.setEnabled(flag);
	}

	public EvalWindow(String title, VBScriptDebuggerGUI debugGUI) {
		// Resizable, not closable, maximizable and iconifiable.
		super(title, true, false, true, true);

		evalTextArea = new EvalTextArea(debugGUI);
		evalTextArea.setRows(24);
		evalTextArea.setColumns(80);
		JScrollPane scroll = new JScrollPane(evalTextArea);
		setContentPane(scroll);
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		evalTextArea.actionPerformed(e);
	}
}
