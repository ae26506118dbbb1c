/*
 * Lays out one grid of labelled fields once, then edit() loads values, shows the modal dialog and
 * returns the flag accept() sets; after a true return the getters read the controls. The three
 * alert fields are enabled only while the capacity alert box is checked, kept in step by the box's
 * listener and by edit() after loading. accept() refuses an empty name and leaves the dialog open.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.misc.ControlUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * New/edit form of a job queue. edit() fills the form and reports whether OK was pressed; the
 * getters then give the entered values, which the caller hands to QueueSet.
 */
public class QueueDialog extends BaseDialog {

	private static final String RES_PREFIX = "QueueDialog.";

	private JTextField nameField, senderField, recipientsField;
	private JPasswordField passwordField;
	private JSpinner maxJobsSpinner, maxSizeSpinner;
	private JCheckBox alertBox;
	/**
	 * Set only by accept(); edit() clears it before showing and returns it.
	 */
	private boolean result;

	public QueueDialog(MasterController ctrl, JFrame frame) {
		// Always modal, so setVisible() in edit() blocks until OK or close.
		super(ctrl, frame, true, "overview", "QueueDialog");
		setResizable(false);
		createUI();
	}

	private void createUI() {
		initUI();
		nameField = ControlUtil.createTextField("NameText", 25);
		// QueueSet accepts 1 to 1000 jobs.
		maxJobsSpinner = new JSpinner(new SpinnerNumberModel(1, JobQueue.MIN_QUEUE_SIZE, JobQueue.MAX_QUEUE_SIZE, 1));
		maxJobsSpinner.setName("MaxJobsSpinner");
		// Disk size runs from 0 up to int range and starts at 0; the editor is widened to six
		// columns.
		maxSizeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
		maxSizeSpinner.setName("MaxSizeSpinner");
		((JSpinner.DefaultEditor) maxSizeSpinner.getEditor()).getTextField().setColumns(6);
		alertBox = ControlUtil.createCheckBoxField("CapacityAlertCheck", Resources.get(RES_PREFIX + "capacityAlert"), false);
		senderField = ControlUtil.createTextField("SenderText", 25);
		passwordField = ControlUtil.createPasswordField("PasswordText");
		recipientsField = ControlUtil.createTextField("RecipientsText", 25);
		alertBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableAlertFields();
			}
		});

		JPanel input = new JPanel(new GridBagLayout());
		addRow(input, 0, "name", nameField);
		addRow(input, 1, "maxJobs", maxJobsSpinner);
		addRow(input, 2, "maxSize", maxSizeSpinner);
		addRow(input, 3, null, alertBox);
		addRow(input, 4, "sender", senderField);
		addRow(input, 5, "password", passwordField);
		addRow(input, 6, "recipients", recipientsField);

		layoutDialog(input);
		pack();
	}

	/**
	 * Unlike the options dialog, the control always sits in column 1, so the unlabelled alert box
	 * lines up with the fields and column 0 stays empty on its row.
	 */
	private static void addRow(JPanel panel, int row, String labelKey, JComponent comp) {
		if (labelKey != null) {
			panel.add(new JLabel(Resources.get(RES_PREFIX + labelKey)), new GridBagConstraints(0, row, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 10), 0, 0));
		}
		panel.add(comp, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));
	}

	private void enableAlertFields() {
		senderField.setEnabled(alertBox.isSelected());
		passwordField.setEnabled(alertBox.isSelected());
		recipientsField.setEnabled(alertBox.isSelected());
	}

	/**
	 * Shows the form with the given values.
	 * 
	 * @return true when OK was pressed
	 */
	public boolean edit(boolean isNew, String name, int maxJobs, int maxDiskSize, boolean capacityAlert,
			String emailSender, String password, String recipients) {
		setTitle(Resources.get(RES_PREFIX + (isNew ? "titleNew" : "titleEdit")));
		nameField.setText(name);
		// Clamps into the spinner's range first: with the 1 to 1000 range, 5000 shows as 1000 and
		// 0 as 1.
		maxJobsSpinner.setValue(Integer.valueOf(Math.max(JobQueue.MIN_QUEUE_SIZE, Math.min(JobQueue.MAX_QUEUE_SIZE, maxJobs))));
		// A negative size shows as 0, the spinner's lower bound.
		maxSizeSpinner.setValue(Integer.valueOf(Math.max(0, maxDiskSize)));
		alertBox.setSelected(capacityAlert);
		senderField.setText(emailSender);
		passwordField.setText(password);
		recipientsField.setText(recipients);
		// Needed here because setSelected() above fires no action event, so the listener does not
		// run.
		enableAlertFields();
		// Cleared on every call so a close after an earlier OK returns false.
		result = false;
		setLocationRelativeTo(getFrame());
		setVisible(true);
		return result;
	}

	protected void accept() throws SchedException {
		// When this check reports an empty name the dialog stays open and result stays false.
		if (checkFieldIsEmpty(nameField, RES_PREFIX + "errorEmptyName")) {
			return;
		}
		result = true;
		dispose();
	}

	public String getQueueName() {
		// The getters read the controls after the dialog is disposed; they hold the last values
		// shown or entered.
		return getFieldInput(nameField);
	}

	public int getQueueMaxJobs() {
		return ((Number) maxJobsSpinner.getValue()).intValue();
	}

	public int getQueueMaxSize() {
		return ((Number) maxSizeSpinner.getValue()).intValue();
	}

	public boolean getQueueNearCapacityAlert() {
		return alertBox.isSelected();
	}

	public String getAlertEmailSender() {
		return getFieldInput(senderField);
	}

	public String getAlertEmailPassword() {
		// getPassword() gives a char array, turned into a String for the caller.
		return new String(passwordField.getPassword());
	}

	public String getAlertEmailRecipients() {
		return getFieldInput(recipientsField);
	}
}
