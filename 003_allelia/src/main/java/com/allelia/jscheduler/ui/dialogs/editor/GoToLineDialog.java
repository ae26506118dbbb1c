/*
 * Dialog that moves the caret of a jEdit text area to the start of a line typed by the user,
 * counted from 1. show refreshes a label with the document's current line count. goToLine parses
 * the input, checks it against the editor's line range, then either moves the caret and calls
 * cancel, or reports the error in a message. The OK button is enabled only while the number field
 * holds text.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import org.syntax.jedit.JEditTextArea;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**  
 * Go to line dialog 
 */
public class GoToLineDialog extends BaseDialog
{
	/**
	 * Prefix for every resource key the dialog uses, such as "GoToLineDialog.title".
	 */
	private static final String RES_PREFIX = "GoToLineDialog.";

	private JTextField numberField;
	private JLabel numberLabel;
	private JLabel commentLabel;
	private SButton OkButton;
	private SButton CancelButton;
	private JEditTextArea editor;
	
	///////////////////////////////////////////////////////////////////////////
	/// Methods 
	///////////////////////////////////////////////////////////////////////////

	GoToLineDialog(UIController uiController, JDialog parent, JEditTextArea editor)
	{
		// The widgets are built before the actions are attached to them, and editor is assigned
		// last, so show and goToLine must not run before the constructor returns.
		super(uiController, parent, true, "overview", "GoToLineDialog");
		super.initUI();
		this.setTitle(Resources.get(RES_PREFIX+"title"));
		createUI();
		createActions();
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
		this.editor = editor;
	}

	private void createUI()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new GridBagLayout());

		numberField = new JTextField();

		numberLabel = new JLabel(Resources.get(RES_PREFIX+"labelNumber"));
		numberLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX+"labelNumberMnemonic"));
		numberLabel.setLabelFor(numberField);

		commentLabel = new JLabel(Resources.get(RES_PREFIX+"labelComment"));
		
		OkButton = new SButton(Resources.get(RES_PREFIX+"buttonOk"),true);
		OkButton.setEnabled(false);
		OkButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"buttonOkMnemonic"));

		CancelButton = new SButton(Resources.get(RES_PREFIX+"buttonCancel"),true);
		CancelButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"buttonCancelMnemonic"));


		panel.add(numberLabel,
									new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(3,8,0,3), 0,0));

		// The internal x padding of 70 widens the otherwise empty field.
		panel.add(numberField,
									new GridBagConstraints(1,0,2,1,0,0,GridBagConstraints.EAST,
									GridBagConstraints.HORIZONTAL,new Insets(3,8,0,8),70,0));


		panel.add(commentLabel, 
									new GridBagConstraints(0,1,2,1,0,0,GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(5,8,0,5),0,0));

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(OkButton,
									new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE,new Insets(5,3,3,5),0,0));

		buttonPanel.add(CancelButton,
									new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE,new Insets(5,3,3,5),0,0));

		// Button row spans all three columns below the label rows.
		panel.add(buttonPanel,
									new GridBagConstraints(0, 2, 3, 1,0, 0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		

		this.getContentPane().add(panel);
	}


	/**
	 * Show dialog 
	 */
	public void show()
	{
		this.getRootPane().setDefaultButton(OkButton);

		// The number of child elements of the root element is the document's line count, passed as
		// an argument to the label text; it is read on each show so later edits are reflected.
		commentLabel.setText(Resources.get(RES_PREFIX+"labelComment", new Integer(editor.getDocument().getDefaultRootElement().getElementCount())));
		
		super.show();
	}

	private void createActions()
	{
		OkButton.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				goToLine();
			}
		});

		// Cancel reuses escAction from the base dialog, so it behaves the same as pressing Escape.
		CancelButton.addActionListener(escAction);

		numberField.addCaretListener(new CaretListener()
		{
			/** 
			 * Disable/enable buttons */
			public void caretUpdate(CaretEvent e)
			{
				// Typing or clearing moves the field's caret, so OK is enabled exactly while the
				// field is non-empty.
				OkButton.setEnabled(numberField.getText().length()>0);
			}
		});
	}

	private void goToLine()
	{
		String lineStr = "";
		int linenum = -1;

		try
		{
			lineStr = numberField.getText();
			// Input is 1-based, so one is subtracted: "1" gives line index 0.
			linenum = Integer.parseInt(lineStr)-1;

			int minValue = 0;
			// With 10 lines the valid indexes are 0 to 9; input "11" gives 10 and is rejected.
			int maxValue = editor.getLineCount()-1;

			if ((linenum>=minValue) &&
					(linenum<=maxValue))
			{
				// The caret goes to the first offset of the chosen line, and only then is cancel
				// called.
				editor.setCaretPosition(editor.getLineStartOffset(linenum));
				cancel();
			}
			else
			{
				// The bounds are turned back into 1-based numbers, so a 10-line document reports 1
				// and 10.
				CustomOptionPane.showMessageDialog(this,
								Resources.get(RES_PREFIX+"errorNumberMustBeBeetween",
								new Integer(minValue+1), new Integer(maxValue+1)),
								Resources.get(RES_PREFIX+"errorTitle"),
								JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (NumberFormatException nfe)
		{
			// Any text that is not a plain integer, including letters or surrounding spaces, ends
			// up here.
			CustomOptionPane.showMessageDialog(this,
							Resources.get(RES_PREFIX+"errorInvalidLineNumber"),
							Resources.get(RES_PREFIX+"errorTitle"),
							JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
