/*
 * Modal dialog that lists the debugger's function names in sorted order and jumps to the chosen
 * function's source. Choosing one, by the Select button, the default-button Enter key or a
 * double-click, hides the dialog, looks up the function's source, opens or reuses the file window
 * for its URL and highlights its first line. Because the dialog is modal, showDialog blocks until
 * one of those paths or Cancel/Escape hides it, then returns the stored value.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * FindFunction.
 * Find function dialog.
 */

class FindFunction extends JDialog implements ActionListener {
	static final long serialVersionUID = 559491015232880916L;
	
	private String value = null;
	private JList list;

	VBScriptDebuggerGUI debugGUI;
	JButton setButton; 
	JButton refreshButton;
	JButton cancelButton;

	/**
	 * Display the dialog.
	 * @return The selected value, or <code>null</code> if the Cancel button
	 *          was pressed.
	 */
	public String showDialog(Component comp) {
		// Cleared first so a choice from an earlier showing is never returned after a cancel.
		value = null;
		setLocationRelativeTo(comp);
		setVisible(true);
		return value;
	}

	/**
	 * Sets the value.
	 */
	private void setValue(String newValue) {
		value = newValue;
		list.setSelectedValue(value, true);
	}

	/**
	 * This method gets called when a button is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (c.equals("Cancel")) {
			setVisible(false);
			value = null;
		} else if (c.equals("Select")) {
			// With nothing selected the dialog simply stays open.
			if (list.getSelectedIndex() < 0)
				return;
			try {
				value = (String) list.getSelectedValue();
			} catch (ArrayIndexOutOfBoundsException ex) {
				return;
			}
			setVisible(false);
			com.allelia.jscheduler.business.runner.vbscript.VBScriptDebugger.FunctionSource finfo = debugGUI.debugger
					.functionSourceByName(value);
			// If the name has no source info the dialog is still hidden and the name is still
			// returned, but no window is opened.
			if (finfo != null) {
				com.allelia.jscheduler.business.runner.vbscript.VBScriptDebugger.SourceInfo info = finfo.sourceInfo();
				String f = info.url();
				int line = finfo.firstLine();
				FileWindow fWindow = debugGUI.getFileWindow(f);
				// The window is created and then fetched again by URL, so the later calls use the
				// registered window.
				if (fWindow == null) {
					debugGUI.createFileWindow(info, line);
					fWindow = debugGUI.getFileWindow(f);
					fWindow.setPosition(-1);
				}
				// The selection runs from the start of the function's first line to one before the
				// next line's start. For example, positions 120 and 150 select 120 to 149. When
				// the next position is less than the start, the selection runs to the end of the
				// document.
				int pos = fWindow.getPosition(line-1);
				int end = fWindow.getPosition(line) - 1;
				if (end < pos)
					end = fWindow.textArea.getDocument().getLength();
				// FileTextArea.select scrolls the line into view; the two caret calls then extend
				// the selection across the line.
				fWindow.textArea.select(pos);
				fWindow.textArea.setCaretPosition(pos);
				fWindow.textArea.moveCaretPosition(end);
				// Failures while moving focus are ignored; the selection has already been made.
				try {
					fWindow.show();
					debugGUI.requestFocus();
					fWindow.requestFocus();
					fWindow.textArea.requestFocus();
				} catch (Exception e1) {
				}
			}
		}
	}

	FindFunction(VBScriptDebuggerGUI gui, String title, String message) {
		super(gui, title, true);
		debugGUI = gui;

		//Create and initialize the buttons.
		cancelButton = new JButton("Cancel");
		setButton = new JButton("Select");
		cancelButton.addActionListener(this);
		setButton.addActionListener(this);
		getRootPane().setDefaultButton(setButton);

		//Main part of the dialog is a list
		list = new JList(new DefaultListModel());
		DefaultListModel model = (DefaultListModel) list.getModel();
		model.clear();
		// Names are sorted in place before filling the model, and Select is enabled only when
		// there is at least one name.
		String[] flist = gui.debugger.functionNames();
		java.util.Arrays.sort(flist);
		for (int i = 0; i < flist.length; i++) {
			model.addElement(flist[i]);
		}
		list.setSelectedIndex(0);
		setButton.setEnabled(flist.length > 0);
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.addMouseListener(new MouseHandler());
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(320, 240));
		listScroller.setMinimumSize(new Dimension(250, 80));
		listScroller.setAlignmentX(LEFT_ALIGNMENT);

		//Build the list panel
		JPanel textPane = new JPanel();
		textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));
		JLabel label = new JLabel(message);
		label.setLabelFor(list);
		textPane.add(label);
		textPane.add(Box.createRigidArea(new Dimension(0, 5)));
		textPane.add(listScroller);
		textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		//Build the button panel
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(cancelButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(setButton);

		//Put everything together, using the content pane's BorderLayout.
		Container contentPane = getContentPane();
		contentPane.add(textPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		pack();
		//Close the dialog on Escape.
		KeyAdapter escapeHandler = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					e.consume();
					value = null;
					setVisible(false);
				}
			}
		};
		addKeyListener(escapeHandler);
		list.addKeyListener(escapeHandler);
		cancelButton.addKeyListener(escapeHandler);
		setButton.addKeyListener(escapeHandler);}

	/**
	 * A double-click runs the same Select path through doClick.
	 */
	class MouseHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				setButton.doClick();
			}
		}
	}
}
