/*
 * Edits one JobCalendar in place. setCalendar must run before create() or edit(), because
 * perform() reads the calendar's name, mode and dates into the controls. The dates live in a
 * sorted set of cloned items that the table model also shows, and add, delete and import change
 * the set and the model together. Nothing reaches the calendar until accept() gets past verify().
 * Only then are the name, the exclusive flag and the edited set written to it, and modified is
 * set. Export wraps the current set in a temporary JobCalendar and hands it to the calendar set's
 * exporter.
 */
package com.allelia.jscheduler.ui.dialogs.calendar;

import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.DateTableModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits a job calendar: its name, whether the listed dates are holidays (exclusive) or the only
 * working days, and the dates themselves. The dates are edited on copies; OK writes them and the
 * other values into the calendar given to setCalendar() and makes isModified() true.
 */
public class CalendarDialog extends BaseDialog {

	/**
	 * Prefix of every resource key this dialog reads; for example, the add button's label comes
	 * from "CalendarDialog.add".
	 */
	private static final String RES_PREFIX = "CalendarDialog.";

	private MasterController controller;
	/**
	 * Set through setCalendar() and dereferenced by perform() and accept(), so it must be non-null
	 * before create() or edit().
	 */
	private JobCalendar calendar;
	/**
	 * Cleared at the start of each perform() and set only at the end of a successful accept().
	 */
	private boolean modified;

	/** The dates being edited, kept sorted; the table shows the same items. */
	private Set items = new TreeSet();
	/**
	 * Its rows must stay in step with the items set: the add, delete and import paths each update
	 * both.
	 */
	private DateTableModel dateModel;
	private JTable dateTable;
	private JTextField nameField, dateNameField;
	private JRadioButton exclusiveButton, inclusiveButton;
	private JSpinner dateSpinner;

	public CalendarDialog(MasterController controller, JFrame frame) {
		super(controller, frame, true, "overview", "CalendarDialog");
		this.controller = controller;
		// The controls are built once here; every later create() or edit() refills the same
		// controls.
		createUI();
	}

	private void createUI() {
		initUI();
		nameField = ControlUtil.createTextField("NameText", 25);
		exclusiveButton = new JRadioButton(Resources.get(RES_PREFIX + "exclusive"));
		exclusiveButton.setName("ExclusiveRadio");
		inclusiveButton = new JRadioButton(Resources.get(RES_PREFIX + "inclusive"));
		inclusiveButton.setName("InclusiveRadio");
		// The group allows only one of the two modes to be selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(exclusiveButton);
		group.add(inclusiveButton);

		dateModel = new DateTableModel(controller);
		dateTable = new JTable(dateModel);
		dateTable.setName("DateTable");
		JScrollPane tableScroll = new JScrollPane(dateTable);
		tableScroll.setPreferredSize(new Dimension(350, 200));

		dateSpinner = ControlUtil.createDateSpinner("DateSpinner", ControlUtil.DATE_USUAL);
		dateNameField = ControlUtil.createTextField("DateNameText", 15);
		JButton addButton = new SButton(Resources.get(RES_PREFIX + "add"));
		addButton.setName("AddButton");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The new item takes its date from the spinner and its name from the text field,
				// which may be empty.
				JobCalendarItem item = JobCalendarItem.createJobCalendarItem((Date) dateSpinner.getValue());
				item.setName(dateNameField.getText());
				// A date already listed is not added twice.
				if (items.add(item)) {
					// addItem returns the row where the model placed the item, and that row is
					// then selected.
					int row = dateModel.addItem(item);
					dateTable.getSelectionModel().setSelectionInterval(row, row);
				}
			}
		});
		JButton deleteButton = new SButton(Resources.get(RES_PREFIX + "delete"));
		deleteButton.setName("DeleteButton");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] rows = dateTable.getSelectedRows();
				// Rows are removed from the highest index down, so each removal leaves the
				// remaining indices valid; with rows {1, 3}, deleting row 1 first would shift old
				// row 3 to row 2.
				for (int i = rows.length - 1; i >= 0; i--) {
					// The item the model returns from delete is the one dropped from the sorted
					// set, which keeps the set and the table matching.
					items.remove(dateModel.delete(rows[i]));
				}
			}
		});
		JButton importButton = new SButton(Resources.get(RES_PREFIX + "import"));
		importButton.setName("ImportButton");
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// true selects the import path.
				transferDates(true);
			}
		});
		JButton exportButton = new SButton(Resources.get(RES_PREFIX + "export"));
		exportButton.setName("ExportButton");
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false selects the export path, which writes the current list.
				transferDates(false);
			}
		});

		// Two-column grid: the name row, the two mode buttons, the table (which takes all the
		// spare space) and then the add/delete row.
		JPanel input = new JPanel(new GridBagLayout());
		input.add(new JLabel(Resources.get(RES_PREFIX + "name")), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 10), 0, 0));
		input.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));
		input.add(exclusiveButton, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
		input.add(inclusiveButton, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		input.add(tableScroll, new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
		JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(dateSpinner);
		datePanel.add(dateNameField);
		datePanel.add(addButton);
		datePanel.add(deleteButton);
		input.add(datePanel, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 0, 3, 0), 0, 0));

		// The import and export buttons go to the base dialog's layout together with the input
		// panel.
		layoutDialog(input, importButton, exportButton);
		pack();
	}

	/**
	 * Reads the dates from a file into the list (importing) or writes the listed dates to a file,
	 * through the calendar set's own format.
	 */
	private void transferDates(boolean importing) {
		// Both choosers start in the process's working directory, read from the user.dir system
		// property.
		JFileChooser fc = importing ? (JFileChooser) new CustomFileChooser.CustomFileChooserOpen(System.getProperty("user.dir"))
				: new CustomFileChooser.CustomFileChooserSave(System.getProperty("user.dir"));
		int answer = importing ? fc.showOpenDialog(this) : fc.showSaveDialog(this);
		// Closing or cancelling the chooser leaves the list unchanged.
		if (answer != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Only the dates are carried in this temporary calendar; its name and mode are not used
		// here.
		JobCalendar dates = new JobCalendar();
		// An import fills a fresh empty set. An export passes the live edited set, so unsaved
		// edits are exported too.
		dates.setCalendarItems(importing ? new TreeSet() : items);
		try {
			if (importing) {
				controller.getBusiness().getJobCalendarSet().importDates(fc.getSelectedFile(), dates);
				// The imported dates replace the whole list rather than being merged with it, and
				// setItems clones them first.
				setItems(dates.getCalendarItems());
			} else {
				controller.getBusiness().getJobCalendarSet().exportDates(fc.getSelectedFile(), dates);
			}
		} catch (SchedException e) {
			// On failure the message includes the exception text. For an import, setItems has not
			// run, so the list keeps its previous dates.
			CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.dlg.message", e.getMessage()),
					Resources.get(RES_PREFIX + "error.dlg.title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Shows copies of the given items. */
	private void setItems(Set source) {
		// A new set is built from clones, so edits in the dialog never touch the source items
		// before OK. The set also stops being shared with any calendar that an earlier accept()
		// gave it to.
		items = new TreeSet();
		for (Iterator it = source.iterator(); it.hasNext();) {
			items.add(((JobCalendarItem) it.next()).clone());
		}
		// The model is pointed at the same set object, so the set and the table start out
		// identical.
		dateModel.setItems(items);
	}

	/**
	 * The calendar that create() and edit() change in place.
	 */
	public void setCalendar(JobCalendar calendar) {
		// The reference is kept as is; accept() writes straight into this object.
		this.calendar = calendar;
	}

	public void create() {
		// New and edit differ only in the title; both load whatever calendar setCalendar gave.
		perform(Resources.get(RES_PREFIX + "titleNew"));
	}

	public void edit() {
		perform(Resources.get(RES_PREFIX + "titleEdit"));
	}

	/**
	 * True when the last create() or edit() ended with OK.
	 */
	public boolean isModified() {
		return modified;
	}

	private void perform(String title) {
		setTitle(title);
		// Reset first, so a dialog closed without OK reports false even after an earlier
		// successful edit.
		modified = false;
		nameField.setText(calendar.getName());
		exclusiveButton.setSelected(calendar.isExclusive());
		// Set explicitly as well, so exactly one mode shows even though the group already allows
		// only one.
		inclusiveButton.setSelected(!calendar.isExclusive());
		// Copies the calendar's dates into a fresh set of clones for editing.
		setItems(calendar.getCalendarItems());
		// The add row is reset on every open: the date spinner goes to the current moment and the
		// name field is cleared.
		dateSpinner.setValue(new Date());
		dateNameField.setText("");
		setLocationRelativeTo(getFrame());
		setVisible(true);
	}

	/**
	 * A calendar with no name is refused with the calendar's own message.
	 */
	protected void accept() throws SchedException {
		// A table cell still being edited is committed first, so its value is in the items before
		// they are stored.
		if (dateTable.isEditing()) {
			dateTable.getCellEditor().stopCellEditing();
		}
		// The name is tried on the calendar itself because verify() checks the calendar. The old
		// name is kept so a refused name can be rolled back.
		String oldName = calendar.getName();
		calendar.setName(getFieldInput(nameField));
		try {
			calendar.verify();
		} catch (Exception e) {
			// The calendar is left with its previous name, and the exclusive flag and dates are
			// not written.
			calendar.setName(oldName);
			CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "error.dlg.message", e.getMessage()),
					Resources.get(RES_PREFIX + "error.dlg.title"), JOptionPane.ERROR_MESSAGE);
			// Focus goes back to the name field and the dialog stays open for correction.
			nameField.requestFocusInWindow();
			return;
		}
		calendar.setExclusive(exclusiveButton.isSelected());
		// The calendar receives this exact set, not a copy; the next perform() builds a new set,
		// so later edits don't alias it.
		calendar.setCalendarItems(items);
		modified = true;
		// accept() closes the dialog only on this success path.
		dispose();
	}
}
