/*
 * Edits a custom report's properties: name, title, description, output format, email recipients
 * and an SQL query typed in a syntax-highlighting editor. setReport copies a Report into the
 * fields through setData, and create or edit shows the form with a matching title. accept checks
 * the name and query, then writes the fields back into that same Report object through getData.
 * perform clears result, shows the dialog and returns whether accept completed. Reports with a
 * negative id are shown read-only.
 */
package com.allelia.jscheduler.ui.dialogs.report;

import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.dialogs.editor.SimpleEditor;
import com.allelia.jscheduler.ui.dialogs.editor.SimpleEditorDialog;
import org.syntax.jedit.SyntaxDocument;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TextAreaDefaults;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class ReportPropertiesDialog extends BaseDialog {
	private static Logger log = Logger.getLogger(ReportPropertiesDialog.class);

	private static final String RES_PREFIX = "CustomReportDialog.";
	private static final String EMPTY_STRING = "";

    /**
     * Set only by a successful accept; callers can clear it again through setModified.
     */
    private boolean isModified = false;
	private Report report;

	private JButton btOk;
	private JButton btCancel;

	private JTextField nameField;
	private JTextField titleField;
	private JTextArea descField;
	private JComboBox outputFormatField;
	private JTextField emailRecipientsField;
	private SimpleEditor sqlField;

	/**
	 * Answer returned by perform: false unless accept got past its checks.
	 */
	private boolean result;

	public ReportPropertiesDialog(UIController aCtrl, JFrame aFrame) {
		super(aCtrl, aFrame, true, "Dialogs.Reports.CustomReportPropertiesDialog", "CustomReportPropertiesDialog");
		setResizable(false);
		createUI();
	}

	public void setReport(Report r) {
		// setData runs at once on r, so r must not be null; the fields it fills already exist
		// because the constructor ran createUI.
		report = r;
		setData(report);
	}

	public void create() {
		setTitle(Resources.get(RES_PREFIX + "titleNew"));
		setVisible(true);
	}

	public void edit() {
		setTitle(Resources.get(RES_PREFIX + "titleEdit"));
		setVisible(true);
	}

	private void createUI() {
		super.initUI();
		setTitle(Resources.get(RES_PREFIX + "titleNew"));
		// Enter anywhere in the window presses Cancel when Cancel has focus and OK otherwise, so
		// Enter on a focused Cancel does not accept the form.
		this.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (btCancel.hasFocus())
					btCancel.doClick();
				else
					btOk.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.add(createInputPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		mainPanel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		// OK is also the root pane's default button; show sets it again each time the dialog
		// opens.
		getRootPane().setDefaultButton(btOk);
		setContentPane(mainPanel);

		// Cancel is wired to the inherited escAction, while OK got acceptAction in
		// createButtonPanel.
		btCancel.addActionListener(escAction);
		pack();
	}

	private JPanel createInputPanel() {
		JPanel p = new JPanel(new GridBagLayout());

		JLabel nameLabel = new JLabel(Resources.get(RES_PREFIX + "repName"));
		nameField = ControlUtil.createTextField("NameText");
		nameLabel.setLabelFor(nameField);

		JLabel titleLabel = new JLabel(Resources.get(RES_PREFIX + "repTitle"));
		titleField = ControlUtil.createTextField("TitleText");
		titleLabel.setLabelFor(titleField);

		JLabel descLabel = new JLabel(Resources.get(RES_PREFIX + "repDesc"));
		descField = new JTextArea(4, 80);
		descField.setName("DescText");
		JScrollPane descFieldSP = new JScrollPane(descField,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		descLabel.setLabelFor(descFieldSP);

		JLabel formatLabel = new JLabel(Resources.get(RES_PREFIX + "repFormat"));
		// Items are localized labels in PDF, CSV, XLS order; setData and getData match them by
		// prefix, so each label must start with its format name, e.g. a label beginning with
		// "CSV".
		outputFormatField = new JComboBox(new String[]{Resources.get(RES_PREFIX + "pdf"), Resources.get(RES_PREFIX + "csv"), Resources.get(RES_PREFIX + "xls")});
		formatLabel.setLabelFor(outputFormatField);

		JLabel emailLabel = new JLabel(Resources.get(RES_PREFIX + "repEmail"));
		emailRecipientsField = ControlUtil.createTextField("RecipientsText");
		emailLabel.setLabelFor(emailRecipientsField);

		JLabel sqlLabel = new JLabel(Resources.get(RES_PREFIX + "repSQL"));

		SimpleEditorDialog.EditorStatusBar statusBar;
		// No status bar is attached to the SQL editor.
		statusBar = null;

		TextAreaDefaults defaults;

		// The editor is built from these settings: a fresh SyntaxDocument, 80 columns by 10 rows,
		// undo on and bookmarks off.
		defaults = TextAreaDefaults.getDefaults();
		defaults.document = new SyntaxDocument();
		defaults.cols = 80;
		defaults.rows = 10;
		defaults.enableUndo = true;
		defaults.enableBookmark = false;

		sqlField = new SimpleEditor(defaults, statusBar);
		sqlField.setMode(0);

		p.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		p.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

		p.add(titleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		p.add(titleField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

		p.add(descLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		// Fill NONE keeps the scroll pane at the preferred size of the 4 by 80 text area instead
		// of stretching like the text fields.
		p.add(descFieldSP, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

		p.add(formatLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		p.add(outputFormatField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

		p.add(emailLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		p.add(emailRecipientsField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

		p.add(sqlLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		sqlField.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		p.add(sqlField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));

		return p;
	}

	private JPanel createButtonPanel() {
		JPanel buttons = new JPanel(new GridBagLayout());
		btOk = new SButton(Resources.get("Global.ok"));
		btOk.setName("OK_Button");
		btOk.addActionListener(acceptAction);
		btCancel = new SButton(Resources.get("Global.cancel"));
		btCancel.setName("CancelButton");
		// An empty panel with weight 1.0 takes the spare width, pushing OK, Cancel and Help to the
		// right edge.
		buttons.add(new JPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		buttons.add(btOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttons.add(btCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		buttons.add(helpButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		return buttons;
	}

	/**
	 * Switches every input and OK together; Cancel and the help button are not touched.
	 */
	private void setEditable(boolean editable) {
		nameField.setEnabled(editable);
		titleField.setEnabled(editable);
		descField.setEnabled(editable);
		outputFormatField.setEnabled(editable);
		emailRecipientsField.setEnabled(editable);
		sqlField.setEnabled(editable);
		btOk.setEnabled(editable);
	}

	public void setData(Report report) {
		nameField.setText(report.getName());
		titleField.setText(report.getHeader());
		descField.setText(report.getDescription());
		// A missing format is written back into the report as PDF, so setData can change the
		// Report it is given.
		if (report.getOutputFormat() == null)
			report.setOutputFormat(ReportFormat.PDF);
		// Selects the last item whose label starts with the enum name; e.g. format CSV picks index
		// 1 if that label begins with "CSV". With no match the current selection stays.
		for (int i = 0; i < outputFormatField.getItemCount(); i++)
			if (outputFormatField.getItemAt(i).toString().startsWith(report.getOutputFormat().name()))
				outputFormatField.setSelectedIndex(i);
		emailRecipientsField.setText(report.getEmailRecipients());
		sqlField.setText(report.getSQLQuery());
		// A negative id marks the report read-only, disabling all fields and OK through
		// setEditable.
		boolean editable = true;
		if (report.getId() < 0)
			editable = false;
		setEditable(editable);
	}

	/**
	 * Retrieves the data entered in the field and set it to report
	 *
	 * @param report
	 */
	public void getData(Report report) {
		report.setName(nameField.getText());
		report.setHeader(titleField.getText());
		report.setDescription(descField.getText());
		report.setEmailRecipients(emailRecipientsField.getText());
		report.setSQLQuery(sqlField.getText());
		// Prefix match back to the enum; a label that starts with none of PDF, CSV or XLS falls
		// back to PDF.
		String s = outputFormatField.getSelectedItem().toString();
		report.setOutputFormat(
				s.startsWith("PDF") ? ReportFormat.PDF :
						s.startsWith("CSV") ? ReportFormat.CSV :
								s.startsWith("XLS") ? ReportFormat.XLS : ReportFormat.PDF);
	}

	public boolean perform() {
		// Cleared first so a second perform does not return the earlier answer; only accept sets
		// it to true.
		this.result = false;
		this.setVisible(true);

		return result;
	}

	protected void accept() throws SchedException {

		String name = nameField.getText();
		String query = sqlField.getText();

		// Only the exact empty string counts as blank; a name or query of spaces passes.
		boolean nameIsBlank = EMPTY_STRING.equals(name) ? true : false;
		boolean queryIsBlank = EMPTY_STRING.equals(query) ? true : false;

		// On a blank field an error box is shown and the method returns with result still false
		// and the dialog left open.
		if (nameIsBlank || queryIsBlank) {
			CustomOptionPane.showMessageDialog(this,
					Resources.get(RES_PREFIX + "fieldsEmpty"),
					Resources.get(RES_PREFIX + "error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The inherited accept runs before anything is stored; if it throws, result, isModified
		// and the report stay unchanged.
		super.accept();
		result = true;
		isModified = true;
		// Fields are copied into the Report passed to setReport, so the caller sees the edits in
		// that same object.
		getData(report);
		this.dispose();
	}


	public void show() {
		// Positions the dialog relative to the owner frame each time it is shown.
		setLocationRelativeTo(getFrame());
		getRootPane().setDefaultButton(btOk);						
		super.show();
	}

	public boolean isModified() {
		return isModified;
	}

	public void setModified(boolean modified) {
		isModified = modified;
	}
}
