/*
 * A dialog that lists user names with a user type in an editable two-column table. The table is
 * filled from a tab-separated file whose path comes from a resource, and that file is rewritten
 * from the table when OK is pressed. The constructor builds the UI, loads the file and then wires
 * the buttons, in that order. New and Delete change only the table model, so nothing reaches the
 * file until accept runs.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class UsersDialog extends BaseDialog {

	private static final String RES_PREFIX = "UsersDialog."; //$NON-NLS-1$

	private SButton newBtn;
	private SButton delBtn;
	private SButton okBtn;
	private SButton cancelBtn;

	/**
	 * Static, so each new dialog replaces the table that every instance's listeners and methods
	 * read through this field.
	 */
	private static JTable userTable;

	/**
	 * Creates new dialog.
	 */
	public UsersDialog(final UIController controller, final JFrame parent) {
		super(controller, parent, true, "Tools.UserGroups", "UsersDialog"); //$NON-NLS-1$
		super.initUI();
		setTitle(Resources.get(RES_PREFIX + "title")); //$NON-NLS-1$

		// createUI must run first: loadUsers fills the table it creates, and createActions
		// attaches listeners to the buttons it creates.
		createUI();
		loadUsers();
		createActions();
		setLocationRelativeTo(parent);
	}

	private void createUI() {
		// Becomes the editor for the type column, so a type is picked from these four entries
		// rather than typed.
		JComboBox userTypeComboBox = new JComboBox();
		userTypeComboBox.addItem("Administrators");
		userTypeComboBox.addItem("Power Users");
		userTypeComboBox.addItem("Operators");
		userTypeComboBox.addItem("Guests");

		DefaultTableModel model = new DefaultTableModel();
		userTable = new JTable(model);
		model.addColumn(Resources.get(RES_PREFIX + "col1")); //$NON-NLS-1$
		userTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		model.addColumn(Resources.get(RES_PREFIX + "col2")); //$NON-NLS-1$
		TableColumn myCol = userTable.getColumnModel().getColumn(1);
		myCol.setPreferredWidth(120);
		myCol.setCellEditor(new DefaultCellEditor(userTypeComboBox));
		((DefaultCellEditor) userTable.getDefaultEditor(String.class)).setClickCountToStart(1);
		JScrollPane userPane = new JScrollPane(userTable);

		newBtn = new SButton(Resources.get(RES_PREFIX + "buttonNew"));
		delBtn = new SButton(Resources.get(RES_PREFIX + "buttonDelete"));
		cancelBtn = new SButton(Resources.get(RES_PREFIX + "buttonCancel"));
		okBtn = new SButton(Resources.get(RES_PREFIX + "buttonOk"));

		Container cont = getContentPane();
		cont.setLayout(new GridBagLayout());

		cont.add(userPane, new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		cont.add(new JPanel(new BorderLayout()), new GridBagConstraints(0, 1, 4, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 8), 0, 0));

		cont.add(helpButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		// This empty panel is the only one here with horizontal weight 1, so it takes any extra
		// width and keeps the button box at the right edge.
		cont.add(new JPanel(new BorderLayout()), new GridBagConstraints(1, 2, 2, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		Box buttBox = new Box(BoxLayout.X_AXIS);
		buttBox.add(newBtn);
		buttBox.add(Box.createHorizontalStrut(4));
		buttBox.add(delBtn);
		buttBox.add(Box.createHorizontalStrut(4));
		buttBox.add(okBtn);
		buttBox.add(Box.createHorizontalStrut(4));
		buttBox.add(cancelBtn);
		cont.add(buttBox, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

		// Create hotkeys
		createHotKeys();

		this.pack();
		this.setResizable(false);
	}

	private void createHotKeys() {
		cancelBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonCloseMnemonic"));
		okBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonOkMnemonic"));
		helpButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonHelpMnemonic"));
		newBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonNewMnemonic"));
		delBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonDelMnemonic"));

	}

	private void createActions() {
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});

		cancelBtn.addActionListener(escAction);

		newBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultTableModel model = (DefaultTableModel) userTable.getModel();
				// A new row has an empty name and the type Guests; accept skips it unless a name
				// is entered.
				Object[] newRow = { "", "Guests" };
				model.addRow(newRow);
				int index = userTable.getRowCount() - 1;
				setSelectedRow(index);
			}
		});

		delBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultTableModel model = (DefaultTableModel) userTable.getModel();
				// Deletes the selected row, or the last row when nothing is selected. With 3 rows
				// and none selected, row 2 is removed and setSelectedRow(2) does nothing because
				// only rows 0 to 1 remain. On an empty table the row is -1, removeRow throws, and
				// the catch below ignores it.
				int row = (userTable.getSelectedRow() == -1) ? userTable.getRowCount() - 1 : userTable
						.getSelectedRow();

				try {
					model.removeRow(row);
					setSelectedRow(row);
				}
				catch (Exception ex2) {
					;
				}

			}
		});

	}

	public void accept() {
		// Commits an edit still in progress so the typed value is in the model before the rows are
		// written.
		if (userTable.isEditing()) {
			userTable.getCellEditor().stopCellEditing();
		}
		DefaultTableModel model = (DefaultTableModel) userTable.getModel();
		int rows = model.getRowCount();
		File passFile = new File(Resources.get(RES_PREFIX + "file"));
		try {
			// The whole file is recreated from the table, so rows deleted in the dialog disappear
			// from it.
			if (passFile.exists()) {
				passFile.delete();
			}

			FileOutputStream fos = new FileOutputStream(passFile);
			DataOutputStream dis = new DataOutputStream(fos);
			PrintStream ps = new PrintStream (dis);

			for (int i = 0; i < rows; i++) {
				String name = (String) model.getValueAt(i, 0);
				name = (name == null) ? "" : name.trim();
				String userType = (String) model.getValueAt(i, 1);
				userType = (userType == null) ? "" : userType.trim();

				// Rows whose trimmed name or type is empty are not written. For example, " bob "
				// with Operators is saved as "bob", a tab, then "Operators".
				if (!name.equals("") && !userType.equals("")) {
					ps.println(name + "\t" + userType);
				}
			}

			// PrintStream does not throw on write errors, so the error flag is read here. It is
			// then rethrown with the file path, which keeps the dialog open and shows the path in
			// the error message.
			boolean failed = ps.checkError();
			ps.close();

			dis.close();
			if (failed) {
				throw new IOException(passFile.getPath());
			}

			this.dispose();
		}
		catch (Exception ex2) {
			CustomOptionPane.showMessageDialog(this, ex2.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}

	}

	public void perform() {
		this.setVisible(true);
	}

	public void show() {
		super.show();
	}

	private void loadUsers() {
		DefaultTableModel model = (DefaultTableModel) userTable.getModel();
		// Clears any existing rows so the table shows only what the file holds.
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}

		File usersFile = new File(Resources.get(RES_PREFIX + "file"));
		try {
			// Check users
			if (usersFile.exists()) {
				FileInputStream fis = new FileInputStream(usersFile);
				DataInputStream dis = new DataInputStream(fis);

				// Reads one line per pass until the stream reports no bytes available.
				while (dis.available() != 0) {
					// Read line
					String[] userLine = dis.readLine().split("\t");
					// Lines with fewer than two tab-separated fields are skipped, and fields after
					// the second are ignored. For example, "alice\tOperators\tx" loads as alice
					// with Operators.
					if (userLine.length < 2) {
						continue;
					}

					Object[] newRow = { userLine[0], userLine[1] };
					model.addRow(newRow);
				}
				dis.close();
			}
		}
		catch (Exception ex2) {
			// A read error leaves any rows loaded before it in the table.
			CustomOptionPane.showMessageDialog(this, ex2.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}

	}

	public void setSelectedRow(int row) {
		// Rows below 0 or past the last row are ignored, which covers the delete of the last row
		// and an empty table.
		if (row == -1 || row > userTable.getRowCount() - 1) {
			return;
		}
		userTable.setRowSelectionInterval(row, row);
		userTable.scrollRectToVisible(userTable.getCellRect(row, 0, true));
		// Deferred until pending events are handled. It then rereads the current selection and
		// marks column 0 of that row as the editing cell after focusing the table.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int row = userTable.getSelectedRow();
				userTable.requestFocusInWindow();
				if (row >= 0) {
					userTable.setEditingRow(row);
					userTable.setEditingColumn(0);
				}
			}
		});
	}
}
