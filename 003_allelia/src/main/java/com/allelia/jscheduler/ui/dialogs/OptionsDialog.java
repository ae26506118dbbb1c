/*
 * Builds four tabbed pages of controls once in the constructor; perform() then loads the options
 * into those controls, shows the dialog, and, only when accept() has set the result flag, writes
 * every control back into the same Options object and passes it to the settings. The controls are
 * fields shared by createUI(), loadDbProfiles(), perform() and accept(), so createUI() must have
 * run before perform(). Controls left off the pages in agent mode are still created, filled and
 * written back.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.NetUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Tools > Options: edits the scheduler options of Settings. OK stores them with setOptions(),
 * which applies the server ports and fires the options-changed event. In agent mode the options
 * that only a master uses are left out.
 */
public class OptionsDialog extends BaseDialog {

	/**
	 * Prefix of every resource key read here: checkBox("trace") labels its box with the text under
	 * "OptionsDialog.trace".
	 */
	private static final String RES_PREFIX = "OptionsDialog.";

	private boolean agentMode;
	/**
	 * Set to true only by accept(); perform() clears it before showing the dialog and reads it
	 * once setVisible() returns.
	 */
	private boolean result;

	private JCheckBox confirmExitBox, saveOnExitBox, resetQueuesBox, traceBox, statisticBox, loadLogBox, clearLogBox,
			dbLogBox, syslogBox, eventLogBox, distributedBox, remoteControlBox, statusReportBox;
	private JSpinner messageTimeSpin, logEntriesSpin, syslogPortSpin, portSpin, remotePortSpin;
	private JComboBox authCombo, encodingCombo, contentTypeCombo, dbProfileCombo;
	private JTextField emailServerField, senderField, syslogServerField, syslogFacilityField, eventLogServerField,
			reportDirField;

	public OptionsDialog(UIController ctrl, JFrame frame, boolean modal, boolean agentMode) {
		super(ctrl, frame, modal, "overview", "OptionsDialog");
		this.agentMode = agentMode;
		// agentMode must be set first, since createUI() reads it to leave out the master-only
		// rows.
		createUI();
	}

	/**
	 * The label text comes from the resource RES_PREFIX + key; the box's state is set later by
	 * perform().
	 */
	private static JCheckBox checkBox(String key) {
		return ControlUtil.createCheckBoxField(key, Resources.get(RES_PREFIX + key), false);
	}

	private static JSpinner spinner(String name, int min, int max) {
		// The model starts at min and steps by 1 within min..max; the "#" pattern shows the value
		// without grouping, so 8080 reads "8080" rather than "8,080", in a field six columns wide.
		JSpinner s = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
		s.setEditor(new JSpinner.NumberEditor(s, "#"));
		((JSpinner.DefaultEditor) s.getEditor()).getTextField().setColumns(6);
		s.setName(name);
		return s;
	}

	private static void addRow(JPanel panel, int row, String labelKey, JComponent comp) {
		// A labelled row puts the label in column 0 and the control in column 1; with a null key
		// the control starts in column 0 and spans both, as the check boxes do. Only the control
		// column takes extra width (weightx 1), and a skipped row number, as in agent mode, leaves
		// an empty row of no height.
		if (labelKey != null) {
			panel.add(new JLabel(Resources.get(RES_PREFIX + labelKey)), new GridBagConstraints(0, row, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 10), 0, 0));
		}
		panel.add(comp, new GridBagConstraints(labelKey == null ? 0 : 1, row, labelKey == null ? 2 : 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
	}

	private static JPanel page() {
		return new JPanel(new GridBagLayout());
	}

	/** Adds the remaining height below the rows so they stay at the top of the page. */
	private static JPanel fill(JPanel panel) {
		// Row 99 lies below every row the pages use (at most 10), and its weighty of 1 takes all
		// the spare height.
		panel.add(new JPanel(), new GridBagConstraints(0, 99, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	private void createUI() {
		initUI();
		setTitle(Resources.get(RES_PREFIX + "title"));

		confirmExitBox = checkBox("confirmExit");
		saveOnExitBox = checkBox("saveOnExit");
		resetQueuesBox = checkBox("resetQueues");
		traceBox = checkBox("trace");
		statisticBox = checkBox("statistic");
		messageTimeSpin = spinner("MessageTimeSpinner", 0, 3600);
		// The combo lists Options.AUTH_METHOD; perform() selects by the stored value and writes
		// the selected item back cast to String, so the entries must be strings.
		authCombo = new JComboBox(Options.AUTH_METHOD);
		authCombo.setName("AuthMethodCombo");
		JPanel general = page();
		addRow(general, 0, null, confirmExitBox);
		addRow(general, 3, "messageTime", messageTimeSpin);
		addRow(general, 4, null, traceBox);
		addRow(general, 5, "authMethod", authCombo);
		// Rows 1, 2 and 6 exist only for a master; in agent mode the general page shows rows 0, 3,
		// 4 and 5.
		if (!agentMode) {
			addRow(general, 1, null, saveOnExitBox);
			addRow(general, 2, null, resetQueuesBox);
			addRow(general, 6, null, statisticBox);
		}

		emailServerField = ControlUtil.createTextField("EmailServerText", 25);
		senderField = ControlUtil.createTextField("SenderText", 25);
		// The encoding and content-type combos are read and written by index, so the order of
		// Options.MESSAGE_ENCODING and MESSAGE_CONTENT_TYPE must match the stored codes; a stored
		// code below -1 or past the last entry makes setSelectedIndex() throw
		// IllegalArgumentException.
		encodingCombo = new JComboBox(Options.MESSAGE_ENCODING);
		encodingCombo.setName("EncodingCombo");
		contentTypeCombo = new JComboBox(Options.MESSAGE_CONTENT_TYPE);
		contentTypeCombo.setName("ContentTypeCombo");
		JPanel mail = page();
		addRow(mail, 0, "emailServer", emailServerField);
		addRow(mail, 1, "sender", senderField);
		addRow(mail, 2, "encoding", encodingCombo);
		addRow(mail, 3, "contentType", contentTypeCombo);

		loadLogBox = checkBox("loadLog");
		clearLogBox = checkBox("clearLog");
		// The lower bound of 1 pairs with the Math.max(1, ...) in perform(): a stored count of 0
		// or less shows as 1 and is saved as 1 on OK.
		logEntriesSpin = spinner("LogEntriesSpinner", 1, Integer.MAX_VALUE);
		dbLogBox = checkBox("dbLog");
		dbProfileCombo = ControlUtil.createComboBox();
		dbProfileCombo.setName("DbProfileCombo");
		syslogBox = checkBox("syslog");
		syslogServerField = ControlUtil.createTextField("SyslogServerText", 20);
		syslogPortSpin = spinner("SyslogPortSpinner", NetUtil.MIN_PORT_VALUE, NetUtil.MAX_PORT_VALUE);
		syslogFacilityField = ControlUtil.createTextField("SyslogFacilityText", 10);
		eventLogBox = checkBox("eventLog");
		eventLogServerField = ControlUtil.createTextField("EventLogServerText", 20);
		JPanel log = page();
		addRow(log, 0, null, loadLogBox);
		addRow(log, 1, null, clearLogBox);
		addRow(log, 2, "logEntries", logEntriesSpin);
		addRow(log, 3, null, dbLogBox);
		addRow(log, 4, "dbProfile", dbProfileCombo);
		addRow(log, 5, null, syslogBox);
		addRow(log, 6, "syslogServer", syslogServerField);
		addRow(log, 7, "syslogPort", syslogPortSpin);
		addRow(log, 8, "syslogFacility", syslogFacilityField);
		addRow(log, 9, null, eventLogBox);
		addRow(log, 10, "eventLogServer", eventLogServerField);

		distributedBox = checkBox("distributed");
		portSpin = spinner("PortSpinner", NetUtil.MIN_PORT_VALUE, NetUtil.MAX_PORT_VALUE);
		remoteControlBox = checkBox("remoteControl");
		remotePortSpin = spinner("RemotePortSpinner", NetUtil.MIN_PORT_VALUE, NetUtil.MAX_PORT_VALUE);
		statusReportBox = checkBox("statusReport");
		reportDirField = ControlUtil.createTextField("ReportDirText", 25);
		JPanel network = page();
		// Only the port row appears in both modes; distributed mode, remote control, its port and
		// the status report rows are master-only.
		addRow(network, 1, "port", portSpin);
		if (!agentMode) {
			addRow(network, 0, null, distributedBox);
			addRow(network, 2, null, remoteControlBox);
			addRow(network, 3, "remotePort", remotePortSpin);
			addRow(network, 4, null, statusReportBox);
			addRow(network, 5, "reportDir", reportDirField);
		}

		JTabbedPane tabs = new JTabbedPane();
		tabs.setName("OptionsTabs");
		// Each page passes through fill() as it is added, so its rows keep to the top of the tab.
		tabs.addTab(Resources.get(RES_PREFIX + "generalPage"), fill(general));
		tabs.addTab(Resources.get(RES_PREFIX + "mailPage"), fill(mail));
		tabs.addTab(Resources.get(RES_PREFIX + "logPage"), fill(log));
		tabs.addTab(Resources.get(RES_PREFIX + "networkPage"), fill(network));

		layoutDialog(tabs);
	}

	/** Fills the log profile combo with "interface / profile" entries and a blank one for none. */
	private void loadDbProfiles(JID selected) {
		// Cleared first, so each perform() rebuilds the list from the profile manager's current
		// interfaces and their profiles.
		dbProfileCombo.removeAllItems();
		// The blank first item has a null id and stays selected unless a stored profile matches
		// below; choosing it saves a null log profile.
		dbProfileCombo.addItem(new ModelItem(null, "", ModelItem.TYPE_PROFILE));
		dbProfileCombo.setSelectedIndex(0);
		ProfileManager pm = ctrl.getBusiness().getDbProfileManager();
		for (Iterator i = pm.getInterfaceList().iterator(); i.hasNext();) {
			DbInterface di = (DbInterface) i.next();
			for (Iterator p = pm.getProfileList(di.getId()).iterator(); p.hasNext();) {
				DbProfile dp = (DbProfile) p.next();
				// Each entry shows its interface and profile names, as "Db1 / Nightly", and keeps
				// the profile id that perform() saves.
				dbProfileCombo.addItem(new ModelItem(dp.getId(), di.getName() + " / " + dp.getName(), ModelItem.TYPE_PROFILE));
				if (dp.getId().equals(selected)) {
					dbProfileCombo.setSelectedIndex(dbProfileCombo.getItemCount() - 1);
				}
			}
		}
	}

	private static int intValue(JSpinner spinner) {
		return ((Number) spinner.getValue()).intValue();
	}

	/**
	 * Shows the current options; OK stores the changed ones.
	 * 
	 * @return true when OK was pressed
	 */
	public boolean perform() throws SchedException {
		// The object read here is the one changed below and passed to setOptions() on OK.
		Options o = ctrl.getBusiness().getSettings().getOptions();
		confirmExitBox.setSelected(o.isAskConfirmationOnExit());
		saveOnExitBox.setSelected(o.isAutomaticallySaveChangesOnExit());
		resetQueuesBox.setSelected(o.isResetJobQueuesOnStartup());
		traceBox.setSelected(o.isTraceEnabled());
		statisticBox.setSelected(o.isEnableStatistic());
		messageTimeSpin.setValue(Integer.valueOf(o.getMaximumMessageBoxDisplayTime()));
		authCombo.setSelectedItem(o.getAuthMethod());
		emailServerField.setText(o.getEmailServer());
		senderField.setText(o.getSmtpSenderAddress());
		encodingCombo.setSelectedIndex(o.getMessageEncoding());
		contentTypeCombo.setSelectedIndex(o.getMessageContentType());
		loadLogBox.setSelected(o.isLoadLogOnStartUp());
		clearLogBox.setSelected(o.isClearLogOnStartup());
		logEntriesSpin.setValue(Integer.valueOf(Math.max(1, o.getMaximumNumberOfLogEntries())));
		dbLogBox.setSelected(o.isLogToDatabase());
		loadDbProfiles(o.getLogDatabaseProfile());
		syslogBox.setSelected(o.isLogToSyslog());
		syslogServerField.setText(o.getLogSyslogServer());
		syslogPortSpin.setValue(Integer.valueOf(o.getLogSyslogPort()));
		syslogFacilityField.setText(o.getLogSyslogFacility());
		eventLogBox.setSelected(o.isLogToWindowsEventlog());
		eventLogServerField.setText(o.getLogWindowsServer());
		distributedBox.setSelected(o.isDistributedServerMode());
		portSpin.setValue(Integer.valueOf(o.getPort()));
		remoteControlBox.setSelected(o.isRemoteControlEnabled());
		remotePortSpin.setValue(Integer.valueOf(o.getRemotePort()));
		statusReportBox.setSelected(o.isGenerateStatusReport());
		reportDirField.setText(o.getReportDirectory());

		// Cleared on every call so that a cancel or window close after an earlier OK reports
		// false.
		result = false;
		pack();
		setLocationRelativeTo(getFrame());
		// For a modal dialog this blocks until the dialog closes; accept() sets result before
		// dispose(), so the check below sees OK.
		setVisible(true);
		if (!result) {
			return false;
		}

		// Controls hidden in agent mode are written back too, with the values perform() loaded
		// into them above.
		o.setAskConfirmationOnExit(confirmExitBox.isSelected());
		o.setAutomaticallySaveChangesOnExit(saveOnExitBox.isSelected());
		o.setResetJobQueuesOnStartup(resetQueuesBox.isSelected());
		o.setTraceEnabled(traceBox.isSelected());
		o.setEnableStatistic(statisticBox.isSelected());
		o.setMaximumMessageBoxDisplayTime(intValue(messageTimeSpin));
		o.setAuthMethod((String) authCombo.getSelectedItem());
		o.setEmailServer(getFieldInput(emailServerField));
		o.setSmtpSenderAddress(getFieldInput(senderField));
		o.setMessageEncoding(encodingCombo.getSelectedIndex());
		o.setMessageContentType(contentTypeCombo.getSelectedIndex());
		o.setLoadLogOnStartUp(loadLogBox.isSelected());
		o.setClearLogOnStartup(clearLogBox.isSelected());
		o.setMaximumNumberOfLogEntries(intValue(logEntriesSpin));
		o.setLogToDatabase(dbLogBox.isSelected());
		// The id of the blank item from loadDbProfiles() is null, so choosing it stores no log
		// profile.
		o.setLogDatabaseProfile(((ModelItem) dbProfileCombo.getSelectedItem()).getId());
		o.setLogToSyslog(syslogBox.isSelected());
		o.setLogSyslogServer(getFieldInput(syslogServerField));
		o.setLogSyslogPort(intValue(syslogPortSpin));
		o.setLogSyslogFacility(getFieldInput(syslogFacilityField));
		o.setLogToWindowsEventlog(eventLogBox.isSelected());
		o.setLogWindowsServer(getFieldInput(eventLogServerField));
		o.setDistributedServerMode(distributedBox.isSelected());
		o.setPort(intValue(portSpin));
		o.enableRemoteControl(remoteControlBox.isSelected());
		o.setRemotePort(intValue(remotePortSpin));
		o.setGenerateStatusReport(statusReportBox.isSelected());
		o.setReportDirectory(getFieldInput(reportDirField));
		// Starts, stops or moves the agent and remote-control servers and fires event 36.
		ctrl.getBusiness().getSettings().setOptions(o);
		return true;
	}

	protected void accept() throws SchedException {
		// Marks OK before dispose() so perform(), waiting in setVisible(), sees true once the
		// dialog closes.
		result = true;
		dispose();
	}
}
