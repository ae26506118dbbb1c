/*
 * Shows a dialog with a name field and a word-wrapped description area for creating or editing a
 * Folder. create and edit store the target folder in a field, then call show, which copies the
 * folder's name and description into the fields before displaying the dialog. On OK, accept
 * rejects an empty name and otherwise writes both fields back into that folder; on cancel the
 * field is set to null. create and edit return the field as it stands once show returns, so the
 * caller gets either the updated folder or null.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.Divider;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class FolderDialog extends BaseDialog 
{
	private static final String RES_PREFIX = "FolderDialog.";
	private Folder folder;
	
	// UI controls
	private JButton cancelButton, okButton;
	private JTextField nameField;
	private JTextArea descriptionField;
	
	public FolderDialog(UIController ctrl, JFrame frame, boolean create)
	{
		super(ctrl, frame,create,"overview", "FolderDialog");
		setResizable(true);
		createUI();
	}
	
	private void createUI()
	{
		super.initUI();
		setTitle(Resources.get(RES_PREFIX + "title"));
		// This overrides the setResizable(true) made in the constructor, because createUI runs
		// after it, so the dialog ends up not resizable.
		setResizable(false);
		
		// Enter anywhere in the window presses Cancel when Cancel holds the focus and OK
		// otherwise, so the default button does not override a focused Cancel.
		getRootPane().registerKeyboardAction(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (cancelButton.hasFocus())
						cancelButton.doClick();
					else
						okButton.doClick();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		
		JPanel buttonPanel = createButtonPanel();
		JPanel inputPanel = createInputPanel();
		// Two-column grid: the icon and the input panel sit on row 0, a divider spans both columns
		// on row 1, and the buttons span both columns on row 2.
		JPanel contentPanel = new JPanel(new GridBagLayout());
		
		contentPanel.add(
			new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/folderimage.gif")),
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0, 
				0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, 
				new Insets(10,10,10,0), 
				0, 
				0));
		
		contentPanel.add(
			inputPanel, 
			new GridBagConstraints(
				1, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.WEST, 
				GridBagConstraints.BOTH,
				new Insets(10,10,10,10), 
				0, 
				0));
		
		contentPanel.add(
			new Divider(), 
			new GridBagConstraints(
				0, 
				1, 
				2, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(0,0,0,0), 
				0, 
				0));
		
		contentPanel.add(
			buttonPanel, 
			new GridBagConstraints(
				0, 
				2, 
				2, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(10,10,10,10), 
				0, 
				0));
		
		getRootPane().setDefaultButton(okButton);
		setContentPane(contentPanel);
		
	    // Add action listeners to the buttons.
        cancelButton.addActionListener(escAction);
        okButton.addActionListener(acceptAction);
	}
	
	/**
	 * Creates the folder input panel.
	 * @return the input panel
	 */
	private JPanel createInputPanel()
	{
		JPanel inputPanel = new JPanel(new GridBagLayout());
		JLabel nameLabel = new JLabel(Resources.get(RES_PREFIX + "name"));
		nameField = ControlUtil.createTextField("NameText");
		JLabel descriptionLabel = new JLabel(Resources.get(RES_PREFIX + "description"));
		descriptionField = new JTextArea();
		descriptionField.setName("DescriptionText");
		descriptionField.setLineWrap(true);
	    descriptionField.setWrapStyleWord(true);
		// Keeps the family and style of the text area's default font and changes only the size, to
		// 11 points.
		Font f = new Font(
				descriptionField.getFont().getName(), 
				descriptionField.getFont().getStyle(), 
				11);
		descriptionField.setFont(f);

		JScrollPane js = new JScrollPane(
			descriptionField,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(js, BorderLayout.CENTER);
		// Keeps the scroll pane's natural width but fixes its preferred height at 100 pixels, so
		// the description area gets about that much room before it scrolls.
		js.setPreferredSize( new Dimension( js.getPreferredSize().width, 100) );
		
		inputPanel.add(
			nameLabel, 
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,0,5,0),
				0,
				0));
		
		inputPanel.add(
			nameField, 
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0,0,10,0),
				0,
				0));
		
		inputPanel.add(
			descriptionLabel, 
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				0.0,
				0.0, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0,0,5,0),
				0,
				0));
		
		// Only the scroll pane has weights of 1.0, so any extra space in the input panel goes to
		// the description area.
		inputPanel.add(
			js, 
			new GridBagConstraints(
				0,
				4,
				1,
				1,
				1.0,
				1.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0,0,0,0),
				0,
				0));
		return inputPanel;
	}

	/**
	 *  Creates the button panel for the dialog.
	 * @return the button panel
	 */
	private JPanel createButtonPanel()
	{
		okButton = new SButton(Resources.get("Global.ok"));
		okButton.setName("OK_Button");
		cancelButton = new SButton(Resources.get("Global.cancel"));
		cancelButton.setName("FolderDialog.CancelButton");
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
	    // helpButton is inherited; its weightx of 1.0 takes all extra width, and with the
	    // LINE_START anchor this keeps it at the left and pushes OK and Cancel to the right edge.
	    buttonPanel.add(
	        helpButton, 
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				1.0, 
				0.0,
				GridBagConstraints.LINE_START, 
				GridBagConstraints.NONE, 
				new Insets(0,0,0,10), 
				0, 
				0));
		
	    buttonPanel.add(
	        okButton, 
			new GridBagConstraints(
				1, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(0,0,0,10), 
				0, 
				0));
		
		buttonPanel.add(
			cancelButton, 
			new GridBagConstraints(
				2, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(0,0,0,0), 
				0, 
				0));
		return buttonPanel;
		}

	/** (non-Javadoc)
	 * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#cancel()
	 */
	protected void cancel()
	{
		// Clearing the folder makes create and edit return null after a cancel.
		folder = null;
		super.cancel();
	}
	
	@Override
	protected void accept() throws SchedException {
		// When checkFieldIsEmpty returns true, accept returns before super.accept, the folder
		// keeps its values and dispose is not called.
		if (checkFieldIsEmpty(nameField,"FolderDialog.errorEmptyFolderName"))
			return;
		
		super.accept();
		// For edit this updates the caller's own Folder object, since the field holds the same
		// reference that was passed in.
		folder.setName(nameField.getText());
		folder.setDescription(descriptionField.getText());
		dispose();
	}
	
	public Folder create() {
		folder = new Folder();
		// A new folder starts with the localized default name and an empty description, which show
		// then places in the fields.
		folder.setName(Resources.get(RES_PREFIX + "newfolder"));
		folder.setDescription("");
		
		show();
	
		return folder;
	}

	
	/**
	 * Edit a Folder object.
	 * 
	 * @param folder
	 * @return
	 */
	public Folder edit(Folder folder) {
		this.folder = folder;
		show();
		return this.folder;
	}
	
	/**
	 * Shows the dialog box.
	 */
	public void show()
	{
		// The folder field must be set before show runs; create and edit do that, and a null
		// folder here would throw a NullPointerException.
		nameField.setText(folder.getName());
		descriptionField.setText(folder.getDescription());
		// pack runs after the texts are loaded, so the dialog's size reflects the current content.
		pack();
		setLocationRelativeTo(getFrame());
		getRootPane().setDefaultButton(okButton);
		super.show();
	}
	
}
