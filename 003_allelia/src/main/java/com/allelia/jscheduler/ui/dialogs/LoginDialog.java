/*
 * Asks for a user name and password and reports whether the user confirmed. Callers fill in the
 * name with setData, which also blanks the password. They then call perform, which shows the
 * dialog and returns the result flag, and afterwards read the fields with getDataUsername and
 * getDataPassword. OK is wired to the inherited acceptAction and Cancel to escAction; only accept
 * sets the flag to true.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.SButton;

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
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/** This dialog lets the user specify  user name and password. */
public class LoginDialog extends BaseDialog
{
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(LoginDialog.class);

	/** The prefix for the resource-file entries. */
	private static final String RES_PREFIX = "LoginDialog.";
	
	private JButton btOk,btCancel;
	private JTextField usernameField;
	private JTextField passwordField;
	/**
	 * Reset to false by each call to perform and set to true only in accept, so closing the dialog
	 * any other way reports false.
	 */
	private boolean result; 
	
	/** Creates the dialog.*/
	public LoginDialog(UIController ctrl, JFrame parent)
	{
		super(ctrl, parent, true, "Dialogs.RemoteAgents.RemoteHostProfile", "LoginDialog");
		setResizable(false);
		createUI();
	}

	/** Initializes the UI.*/
	private void createUI()
	{
		super.initUI();
		setTitle(Resources.get(RES_PREFIX+"title"));
	
		// Enter anywhere in the window clicks Cancel if Cancel has focus, and clicks OK otherwise.
		getRootPane().registerKeyboardAction(new ActionListener()
		{			
			public void actionPerformed(ActionEvent e)
			{
				if (btCancel.hasFocus()) btCancel.doClick();
				else                     btOk.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		JPanel contentPanel = new JPanel(new GridBagLayout());
		
		contentPanel.add(
			new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/login.gif")),
			new GridBagConstraints(0, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(10, 10, 0, 10), 0, 0));
		
		contentPanel.add(
			new JLabel(Resources.get(RES_PREFIX+"desc")),
			new GridBagConstraints(1, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(10, 0, 0, 10), 0, 0));

		contentPanel.add(
			createInputPanel(),
			new GridBagConstraints(1, 1, 1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 0, 0, 30), 0, 0));

		contentPanel.add(
			createButtonPanel(),
			new GridBagConstraints(1, 2, 1, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(10, 0, 10, 30), 0, 0));
		
		getRootPane().setDefaultButton(btOk);
				
		setContentPane(contentPanel);
		
		pack();
	}
		
	/** the input-panel. */
	private JPanel createInputPanel()
	{
		JPanel pInput= new JPanel(new GridBagLayout());
		
		// user name
		JLabel lbUsername = new JLabel(Resources.get(RES_PREFIX+"user"));
		usernameField = ControlUtil.createTextField("UsernameText");
		lbUsername.setLabelFor(usernameField);
		
		// password
		JLabel lbPassword = new JLabel(Resources.get(RES_PREFIX+"password"));
		// The password field is held as a JTextField, so getDataPassword reads it through getText.
		passwordField = ControlUtil.createPasswordField("PasswordText");
		lbPassword.setLabelFor(passwordField);
		
		// add to input panel
		pInput.add(lbUsername,
			new GridBagConstraints(0, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),  0, 0));
		pInput.add(usernameField,
			new GridBagConstraints(1, 0, 1, 1, 1, 0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0),  0, 0));
		pInput.add(lbPassword,
			new GridBagConstraints(0, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0),  0, 0));
		pInput.add(passwordField,
			new GridBagConstraints(1, 1, 1, 1, 1, 0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		
		return pInput;
	}
			
	/** Panel with the OK and Cancel buttons. */
	private JPanel createButtonPanel()
	{
		JPanel pButtons = new JPanel(new GridBagLayout());
		
		btOk = new SButton(Resources.get("Global.ok"));
		btOk.setName("OK_Button");
		btOk.addActionListener(acceptAction); 
		getRootPane().setDefaultButton(btOk);
		
		btCancel = new SButton(Resources.get("Global.cancel"));
		btCancel.setName("CancelButton");
		btCancel.addActionListener(escAction);
	  	
		pButtons.add(btOk, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		pButtons.add(btCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0,  
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 2, 0, 0), 0, 0));
	
		return pButtons;
	}

	/** Sets the data for the dialog.	 */
	public void setData(String user)
	{
		// Blanks the password each time, so an earlier entry is not shown again.
		usernameField.setText(user);		
		passwordField.setText("");
	}
	
	public String getDataUsername()
	{
		return usernameField.getText();
	}
	
	public String getDataPassword()
	{
		return passwordField.getText();
	}
	
	
	/** Main method of the dialog. */
	public boolean perform()
	{
		// perform reads result after setVisible returns. That value reflects the user's choice
		// only if setVisible blocks until the dialog is closed.
		result = false;
		setVisible(true);
		return result;
	}
	
	/**
	 * Will be executed, when the OK-button was pressed.
	 * Marks the dialog as accepted and closes it.
	 * Override of super-method.
	 */
	protected void accept() throws SchedException
	{
		// The base class's accept runs first. If it throws SchedException, result stays false and
		// the dialog stays open.
		super.accept();

		result = true;
		dispose();
	}
  
	/**
	 * Positions the dialog relative to its frame and
	 * shows it.
	 */
	public void show()
	{
		
		// Centres the dialog on its frame each time it is shown.
		setLocationRelativeTo(getFrame());
		
		super.show();
	}
}
