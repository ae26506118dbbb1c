package com.allelia.jscheduler.ui.dialogs.sql;

import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.FileFilterImp;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Represents the dialog window that is used to create/edit a DbInterface object.
 */
public final class DbInterfacePropertiesDialog extends BaseDialog {

	private static final String	RES_PREFIX	= "DbInterfacePropertiesDialog.";

	// fields
		private final JTextField		nameField=ControlUtil.createTextField("interfaceNameText", 30);
		private final JTextField 		driverJarPathField=ControlUtil.createTextField("jdbcDriverJarPathText", 30);
		private final JTextField		driverClassNameField=ControlUtil.createTextField("jdbcDriverClassNameText", 30);
	// buttons
		private JButton okButton;
		private SButton browseJarButton = new SButton();
	/**
	 * The DbInterface object that this dialog uses to store all data typed in the fields of this window. Setting this
	 * to a non-null value indicates that this dialog is open.
	 */
	private DbInterface				dbInterface	= null;

	public DbInterfacePropertiesDialog(UIController controler,JFrame parent)
	{
		super(controler,parent, true,"Dialogs.DatabaseSetup.DbInterfaceSetup","DbInterfacePropertiesDialog");

		setTitle(Resources.get(RES_PREFIX + "title"));
		
		createUI();
	}

	/**
	 * Enables the fields of this window.
	 * 
	 * @param value
	 *            true to enable fields, false otherwise
	 */
	private void setEditable(boolean value)
	{
		nameField.setEnabled(value);
		driverJarPathField.setEnabled(value);
		driverClassNameField.setEnabled(value);
		okButton.setEnabled(value);
		browseJarButton.setEnabled(value);
	}

	/**
	 *  Creates the user interface of this window - called only once.
	 *
	 */
	private void createUI()
	{
		super.initUI();

		okButton = new SButton(Resources.get("Global.ok"));
		okButton.setName("okButton");
		final JButton cancelButton = new SButton(Resources.get("Global.cancel"));
		cancelButton.setName("cancelButton");
		browseJarButton.setName(Resources.get("Global.browse"));
		browseJarButton.setText(Resources.get("Global.browse"));
		JLabel tempLabel;	// temporary label for a field

		// add layout manager to the parent container
		Container parentContainer = getContentPane();
		parentContainer.setLayout(new GridBagLayout());

		// add labels and text fields to the parent container

		tempLabel = new JLabel(Resources.get(RES_PREFIX + "interfaceNameLabel"));
		tempLabel.setLabelFor(nameField);	
		tempLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "interfaceNameLabel.mnemonic"));		
		parentContainer.add(tempLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
		parentContainer.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 5), 0, 0));
		tempLabel = new JLabel(Resources.get(RES_PREFIX + "jdbcDriverJarPathLabel"));
		tempLabel.setLabelFor(driverJarPathField);
		tempLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "jdbcDriverJarPathLabel.mnemonic"));			
		parentContainer.add(tempLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		parentContainer.add(driverJarPathField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));	
		parentContainer.add(browseJarButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));						
		tempLabel = new JLabel(Resources.get(RES_PREFIX + "jdbcDriverClassNameLabel"));
		tempLabel.setLabelFor(driverClassNameField);	
		tempLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "jdbcDriverClassNameLabel.mnemonic"));					
		parentContainer.add(tempLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		parentContainer.add(driverClassNameField, new GridBagConstraints(1, 2, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

		final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		parentContainer.add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.LINE_END,
			GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));

		getRootPane().setDefaultButton(okButton);		// To allow proper default button to work
		// enter key is associated with ok button
		getRootPane().registerKeyboardAction(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (cancelButton.hasFocus())
					{
						cancelButton.doClick();
					}
					else
					{
						okButton.doClick();
					}
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		okButton.addActionListener(acceptAction);
		cancelButton.addActionListener(escAction);
		
		browseJarButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				browseDriverJar();
			}
		});
		pack();
		setResizable(false);

	}
	/**
	 * 
	 * Performs a file browser dialog to load in several selected files.
	 * 
	 */
	private void browseDriverJar() {
		final CustomFileChooser.CustomFileChooserOpen chooser = new CustomFileChooser.CustomFileChooserOpen(System.getProperty("user.dir"));
		// Several jars may be picked because a driver can need more than one jar.
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogTitle(Resources.get(RES_PREFIX + "browseJarDialog.title"));
		final FileFilterImp filter = new FileFilterImp();
		filter.addExtension("jar");
		filter.setDescription(Resources.get(RES_PREFIX + "browseJarDialog.jarFileDescription"));
		chooser.setFileFilter(filter);
		int ret = chooser.showSaveDialog(this);
		
    if ( ret == JFileChooser.APPROVE_OPTION ) {
     	File[] flist = chooser.getSelectedFiles();
    	StringBuffer sbuf = new StringBuffer();
    	// Joins the chosen files with the platform path separator, e.g. a.jar and b.jar become
    	// "a.jar;b.jar" on Windows and "a.jar:b.jar" elsewhere. driverJarFileExists splits on the
    	// same character, so both must stay in step.
    	for(int i=0; i < flist.length;i++)
    	{
    		if (sbuf.length()>0)
    		{
    			sbuf.append(File.pathSeparatorChar);
    		}
    		sbuf.append(flist[i].toString());
    	} 
    	// Replaces whatever path list was in the field instead of adding to it.
    	driverJarPathField.setText(sbuf.toString());
    } 
	
		
	}
	/**
	 * Shows this dialog (which will be modal) so the user can set the properties of a new Db interface.
	 * 
	 * @return the <code>DbInterface</code> object whose parameters were edited, or
	 * 	<code>null</code> if the user cancelled the interface data entry
	 */
	public DbInterface createNewInterface()
	{
		// A fresh object marks the dialog as open. Accept fills it in; cancel sets the field to
		// null, so a null return means the user cancelled.
		dbInterface = new DbInterface();
		setEditable(true);
		show();

		// show blocks until the modal dialog closes. The field is then cleared so the next call
		// starts with no interface being edited.
		final DbInterface temp = dbInterface;
		dbInterface = null;
		return temp;
	}

	/**
	 * Edits the given <code>DbInterface</code> object by opening this dialog (which will be modal) and allowing the
	 * user to set its properties.
	 * 
	 * @param interface1
	 *            the <code>DbInterface</code> object whose parameters will be edited
	 * @return <code>true</code> if the <code>DbInterface</code> object was edited, <code>false</code> if user
	 *         cancelled it
	 */
	public boolean editInterface(DbInterface interface1)
	{
		dbInterface = interface1;	// remember the DbInterface that will be edited

		// A null name means the interface has no name yet, so everything stays editable. The ODBC
		// interface gets disabled fields and OK button and can only be closed through Cancel.
		if (interface1.getName() != null)
		{
			// relies on that fact that the ODBC interface can only have this particular name
			setEditable(!interface1.getName().equals(ProfileManager.ODBC_INTERFACE_NAME));	
		}
		else
		{
			setEditable(true);
		}

		show();

		// cancel sets dbInterface to null, so a value still set here means accept stored the
		// entered data.
		boolean result = dbInterface != null;
		dbInterface = null;
		return result;
	}

	/**
	 * Overrides <code>Window.show()</code>. Sets the fields of this dialog to contain the data of the
	 * <code>DbInterface</code> that is currently being edited. Then shows this dialog.
	 */
	public void show()
	{
		// place data in the "name" and "jar file" fields
		nameField.setText(dbInterface.getName());
		// Reads from dbInterface, so it must be set by createNewInterface or editInterface before
		// the dialog is shown.
		driverJarPathField.setText(dbInterface.getDriverPath());
		driverClassNameField.setText(dbInterface.getDriverClassName());
		setLocationRelativeTo(getParent());
		getRootPane().setDefaultButton (okButton);  // To allow proper default button to work, regardless of how users change focus
		super.show();
	}
	/**
	 * Verifies if the entered data is valid. If so, stores it in the edited <code>DbInterface</code> and closes
	 * this dialog.
	 * @throws SchedException 
	 */
	protected void accept() throws SchedException {

		//check for errors
		if (checkFieldIsEmpty(nameField, RES_PREFIX + "error.emptyInterfaceName"))
		{
			return;
		}
		if (nameHasSlash())
		{
			return;
		}
		if (nameIsInUse())
		{
			return;
		}
		if (checkFieldIsEmpty(driverJarPathField, RES_PREFIX + "error.emptyJarPath"))
		{
			return;
		}
		if (checkFieldIsEmpty(driverClassNameField, RES_PREFIX + "error.emptyClassName"))
		{
			return;
		}
		// Jar files are checked before the driver is loaded so that a missing jar is reported by
		// its own name, not as a missing driver class.
		if (!driverJarFileExists())
		{
			return;
		}
		if (!driverExists())
		{
			return;
		}
		// Fields are written only after every check passes; a rejected accept returns early and
		// leaves the edited object unchanged and the dialog open.
		dbInterface.setName(getFieldInput(nameField));
		dbInterface.setDriverPath(getFieldInput(driverJarPathField));
		dbInterface.setDriverClassName(getFieldInput(driverClassNameField));
		super.accept();
		
		dispose();
	}
	/** Cancels the current editing operation (if any).
	*/
protected void cancel() {
	// createNewInterface and editInterface treat this null as a cancel.
	dbInterface = null;	// signal no interface is being edited
	super.cancel();
}

	/**
	 * Checks if the entered name has a slash.  If so, it tells the user that this is not allowed.
	 *  @return <code>true</code> if the name has a slash, <code>false</code> otherwise
	 */
	private boolean nameHasSlash()
	{
		final String name = getFieldInput(nameField);

		if (name.indexOf('/') != -1)
		{
			CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.nameHasSlash"), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
			nameField.requestFocusInWindow();
			return true;
		}
		return false;
	}

	/**
	 * Checks if the entered name is already being used by another interface.  If so, it tells the user that this is not allowed.
	 *  @return <code>true</code> if the name is already in use, <code>false</code> otherwise
	 */
	private boolean nameIsInUse()
	{
		final String name = getFieldInput(nameField);

		final List list = ctrl.getBusiness().getDbProfileManager().getInterfaceList();
		DbInterface dbInt;

		// Names are compared ignoring case, so "Oracle" and "ORACLE" clash. A match with the
		// object being edited is an identity check, which lets an interface keep its own name or
		// change only its case.
		for (int i = list.size(); --i >= 0; )
		{
			dbInt = (DbInterface)list.get(i);
			if (dbInt.getName().equalsIgnoreCase(name))
			{
				if (dbInt != this.dbInterface)
				{
					CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.nameInUse"), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
					nameField.requestFocusInWindow();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if the driver jar files exist.
	 *  @return <code>true</code> if each file individually exists, <code>false</code> otherwise
	 */
	private boolean driverJarFileExists()
	{
		// StringTokenizer skips empty tokens, so "a.jar;;b.jar" checks two files. An empty field
		// has already been rejected in accept.
		final StringTokenizer strTok = new StringTokenizer(getFieldInput(driverJarPathField), String.valueOf(File.pathSeparatorChar));
		final int tokenCount = strTok.countTokens();
		for(int i=0; i < tokenCount; i++)
		{
			final String jarFile = strTok.nextToken();
			if (!new File(jarFile).exists())
			{
				CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.jarFileDoesNotExist", jarFile), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
				driverJarPathField.requestFocusInWindow();
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the driver class exists.
	 *  @return <code>true</code> if the driver can be loaded, <code>false</code> otherwise
	 */
	private boolean driverExists()
	{
		// Uses the same separator-joined jar list that was checked above, together with the
		// entered class name.
		if (!SqlConnector.driverExists(getFieldInput(driverJarPathField), getFieldInput(driverClassNameField)))
		{
			CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.driverClassDoesNotExist"), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
			driverClassNameField.requestFocusInWindow();
			return false;
		}
		return true;
	}

}
