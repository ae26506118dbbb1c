/*
 * Job editor built once in the constructor as four tab pages. create() and edit() both go through
 * perform(). perform() refreshes the combo models and the SQL pages, copies the job into every
 * control with load(), shows the dialog, and then disposes the SQL pages and returns job. accept()
 * checks the required fields and both lists before save() writes the controls back into that same
 * copy; cancel() sets job to null, and that value is what the caller gets. getEditingJob() saves
 * into the copy mid-edit so the script editor sees unsaved input. The schedule combo drives which
 * card shows and which fields are enabled. Durations kept in milliseconds by the job are edited in
 * seconds.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.EmailPtrn;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.AgentComboModel;
import com.allelia.jscheduler.ui.uimodels.CalendarComboModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;
import com.allelia.jscheduler.ui.uimodels.QueueComboModel;
import com.allelia.jscheduler.ui.uimodels.ScriptTypeComboModel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

/**
 * The job editor behind New Job and job Properties. Its pages (general, schedule, run options,
 * notifications) edit a copy of the job; create() and edit() return that copy on OK and null on
 * cancel. A read-only protected job is shown with OK disabled.
 */
public class JobWizard extends BaseDialog {

	/**
	 * Only debug lines for time or day lists that save() could not parse.
	 */
	private static Logger log = Logger.getLogger(JobWizard.class);

	private static final String RES_PREFIX = "JobWizard.";

	/**
	 * Card names in job-type order: combo index i holds job type TYPE_PROGRAM + i, so this order
	 * must match those constants.
	 */
	private static final String[] JOB_TYPE_CARDS = { "program", "script", "sql" };

	/** Schedule types 0..3 use the time page, 4 the file page, 5 the e-mail page, 6..7 none. */
	private static final String[] SCHEDULE_CARDS = { "time", "time", "time", "time", "file", "email", "none", "none" };

	/**
	 * Gives access to the business sets, the script editor action and the combo models.
	 */
	private MasterController controller;

	/** The copy of the job being edited; null after a cancel. */
	private JobProperties job;

	/**
	 * Returned by layoutDialog, disabled for read-only jobs and made the default button.
	 */
	private JButton btOk;
	private JTabbedPane tabs;

	// general page
	private JTextField nameField, commandField, startInField;
	/**
	 * scriptText holds a script job's text; the external editor's result is copied back into it.
	 */
	private JTextArea descriptionField, scriptText;
	private JCheckBox enabledBox;
	private JComboBox jobTypeCombo, scriptTypeCombo;
	private ScriptTypeComboModel scriptTypeModel;
	private CardLayout jobTypeLayout;
	private JPanel jobTypePanel;
	/**
	 * The SQL job card, loaded and saved only for SQL jobs.
	 */
	private SqlJobWizardPage sqlPage;

	// schedule page
	private JComboBox scheduleCombo, calendarCombo, monthlyTypeCombo, weekNumberCombo, dayInWeekCombo, semActionCombo;
	/**
	 * Refreshed on every perform() so newly added calendars are listed.
	 */
	private CalendarComboModel calendarModel;
	private CardLayout scheduleLayout;
	private JPanel schedulePanel;
	/**
	 * Date and time spinners hold Dates, the other spinners Integers; intValue() reads the integer
	 * ones.
	 */
	private JSpinner startDate, startTime, endDate, repeatEvery, dayInMonth, semPoll, semSizePoll, emailPoll;
	private JCheckBox repeatAtBox, multipleTimesBox, shiftHolidayBox, saveAttachmentBox;
	/**
	 * Box i matches bit i of the recurrence pattern's weekday mask; box 0 shows the first short
	 * weekday name, which is Sunday.
	 */
	private JCheckBox[] weekdayBoxes = new JCheckBox[7];
	private JTextField timeListField, dayListField, semFileField, popServerField, popUserField, subjectField, bodyField;
	private JPasswordField popPasswordField;
	private JLabel rangeLabel;
	/**
	 * Holds only the repeat time range chosen in TimeRangeDialog. load() replaces it with a copy
	 * of the job's pattern, and save() copies only its min and max.
	 */
	private RecurrencePattern range = new RecurrencePattern(SchedPtrn.ALL_DAY);
	/**
	 * Not shown in any control; they change only through the semaphore options dialog.
	 */
	private String semMoveDir, semRenameSuffix;
	/**
	 * Created on first use and reused afterwards, as is the options dialog below.
	 */
	private TimeRangeDialog timeRangeDlg;
	private SemaphoreFileOptionsDialog semOptionsDlg;

	// run page
	private JComboBox queueCombo, agentCombo, priorityCombo, instanceCombo;
	private QueueComboModel queueModel;
	private AgentComboModel agentModel;
	private JLabel agentListLabel;
	/**
	 * Backup agent ids, replaced by the agent dialog's selection and written back by save().
	 */
	private PrimitiveList agentIdList;
	private SelectAgentDialog selectAgentDlg;
	/**
	 * Run options each map to one boolean job property in load() and save().
	 */
	private JCheckBox asynchBox, detachedBox, ignoreErrorsBox, restartBox, disableBox, skipBox, archiveBox, noLogBox;
	/**
	 * Timeouts, restart delay and skip delay are in seconds here; the job stores milliseconds.
	 */
	private JSpinner timeoutSpin, runTimeoutSpin, retriesSpin, restartInSpin, skipDelaySpin;
	private JTextField userField, exitCodeField, outputPatternField;
	private JPasswordField userPasswordField;

	// notification page
	private EventTableModel eventModel;
	/**
	 * Its enabled state follows the job's protection level on each perform().
	 */
	private TableCheckBoxRenderer eventRenderer;
	private JTextField recipientsField, attachmentsField, accountField, semNamesField, runJobField, runProgramField;
	private JPasswordField accountPasswordField;
	/**
	 * Holds the SQL notification settings, read from and written to the job's notification events.
	 */
	private SqlJobWizardPage notifySqlPage;

	public JobWizard(MasterController controller, JFrame frame, boolean modal) {
		super(controller, frame, modal, "overview", "JobWizard");
		this.controller = controller;
		// All pages and controls are built once here and reused for every job.
		createUI();
	}

	private void createUI() {
		initUI();
		setTitle(Resources.get(RES_PREFIX + "title"));

		tabs = new JTabbedPane();
		tabs.setName("JobWizardTabs");
		tabs.addTab(Resources.get(RES_PREFIX + "generalPage"), createGeneralPage());
		tabs.addTab(Resources.get(RES_PREFIX + "schedulePage"), createSchedulePage());
		tabs.addTab(Resources.get(RES_PREFIX + "runPage"), createRunPage());
		tabs.addTab(Resources.get(RES_PREFIX + "notifyPage"), createNotifyPage());

		// layoutDialog returns the OK button it creates, kept so perform() can enable or disable
		// it.
		btOk = layoutDialog(tabs);
		pack();
	}

	/** Adds a label (when labelKey is given) and a component as one row of a GridBag panel. */
	private static void addRow(JPanel panel, int row, String labelKey, JComponent comp) {
		// The label goes in column 0 and the component in column 1. Without a label the component
		// spans both columns.
		if (labelKey != null) {
			panel.add(new JLabel(Resources.get(RES_PREFIX + labelKey)), new GridBagConstraints(0, row, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		}
		panel.add(comp, new GridBagConstraints(labelKey == null ? 0 : 1, row, labelKey == null ? 2 : 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
	}

	/** Pushes the rows of a GridBag panel to its top. */
	private static void addFiller(JPanel panel, int row) {
		// The empty panel takes all the vertical weight, so the rows above stay at the top.
		panel.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private static JCheckBox checkBox(String key) {
		// The key is both the component name and the suffix of its resource label; the box starts
		// unchecked.
		return ControlUtil.createCheckBoxField(key, Resources.get(RES_PREFIX + key), false);
	}

	private static JSpinner numberSpinner(int min, int max) {
		// Starts at min with step 1. The "#" pattern shows no grouping separator, so 1440 is shown
		// as "1440".
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(6);
		return spinner;
	}

	private static JPanel flow(JComponent[] comps) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		for (int i = 0; i < comps.length; i++) {
			p.add(comps[i]);
		}
		return p;
	}

	private JPanel createGeneralPage() {
		JPanel page = new JPanel(new GridBagLayout());
		nameField = ControlUtil.createTextField("NameText", 30);
		descriptionField = new JTextArea(3, 30);
		descriptionField.setName("DescriptionText");
		descriptionField.setLineWrap(true);
		enabledBox = checkBox("enabled");
		jobTypeCombo = ControlUtil.createComboBox();
		jobTypeCombo.setName("JobTypeCombo");
		// Items are added in JOB_TYPE_CARDS order, so the selected index maps straight to a job
		// type.
		for (int i = 0; i < JOB_TYPE_CARDS.length; i++) {
			jobTypeCombo.addItem(Resources.get(RES_PREFIX + "jobType." + JOB_TYPE_CARDS[i]));
		}

		// program card
		JPanel programCard = new JPanel(new GridBagLayout());
		commandField = ControlUtil.createTextField("CommandText", 30);
		startInField = ControlUtil.createTextField("StartInText", 30);
		addRow(programCard, 0, "command", commandField);
		addRow(programCard, 1, "startIn", startInField);
		addFiller(programCard, 2);

		// script card
		JPanel scriptCard = new JPanel(new GridBagLayout());
		scriptTypeModel = new ScriptTypeComboModel();
		scriptTypeModel.init();
		scriptTypeCombo = new JComboBox(scriptTypeModel);
		scriptTypeCombo.setName("ScriptTypeCombo");
		scriptText = new JTextArea(10, 30);
		scriptText.setName("ScriptText");
		JButton editButton = new SButton(Resources.get(RES_PREFIX + "editScript"));
		editButton.setName("EditScriptButton");
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The editor works on getEditingJob(), which carries the text typed so far, and
				// writes its text back into that job when it closes.
				controller.getActionByName("edit_from_wizard_cmd").actionPerformed(e);
				// Reads the text back from job, the object getEditingJob() handed to the editor.
				scriptText.setText(job.getText());
			}
		});
		addRow(scriptCard, 0, "scriptType", flow(new JComponent[] { scriptTypeCombo, editButton }));
		scriptCard.add(new JScrollPane(scriptText), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));

		// The key prefix "JobWizard." selects this page's resource labels.
		sqlPage = new SqlJobWizardPage(controller, "JobWizard.");
		jobTypeLayout = new CardLayout();
		jobTypePanel = new JPanel(jobTypeLayout);
		jobTypePanel.add(programCard, JOB_TYPE_CARDS[0]);
		jobTypePanel.add(scriptCard, JOB_TYPE_CARDS[1]);
		jobTypePanel.add(sqlPage, JOB_TYPE_CARDS[2]);
		jobTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A selected index of -1 (nothing selected) falls back to the program card.
				jobTypeLayout.show(jobTypePanel, JOB_TYPE_CARDS[Math.max(0, jobTypeCombo.getSelectedIndex())]);
			}
		});

		addRow(page, 0, "name", nameField);
		addRow(page, 1, "description", new JScrollPane(descriptionField));
		addRow(page, 2, null, enabledBox);
		addRow(page, 3, "jobType", jobTypeCombo);
		page.add(jobTypePanel, new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		return page;
	}

	private JPanel createSchedulePage() {
		JPanel page = new JPanel(new GridBagLayout());
		scheduleCombo = ControlUtil.createComboBox();
		scheduleCombo.setName("ScheduleTypeCombo");
		// The item index is the schedule type, which SCHEDULE_CARDS, load() and save() all rely
		// on.
		for (int i = 0; i < SchedPtrn.shed_types.length; i++) {
			scheduleCombo.addItem(SchedPtrn.shed_types[i]);
		}
		calendarModel = new CalendarComboModel(controller);
		calendarCombo = new JComboBox(calendarModel);
		calendarCombo.setName("CalendarCombo");
		shiftHolidayBox = checkBox("shiftHoliday");

		// time card: one-time, all day, daily and monthly schedules
		JPanel timeCard = new JPanel(new GridBagLayout());
		startDate = ControlUtil.createDateSpinner("StartDateSpinner", ControlUtil.DATE_USUAL);
		startTime = ControlUtil.createDateSpinner("StartTimeSpinner", ControlUtil.TIME_WITHOUT_SECONDS);
		endDate = ControlUtil.createDateSpinner("EndDateSpinner", ControlUtil.DATE_USUAL);
		// One minute to one day, counted in minutes.
		repeatEvery = numberSpinner(1, 1440);
		repeatEvery.setName("RepeatEverySpinner");
		rangeLabel = new JLabel();
		JButton rangeButton = new SButton(Resources.get(RES_PREFIX + "timeRange"));
		rangeButton.setName("TimeRangeButton");
		rangeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Created lazily; the same dialog is reused on later clicks.
				if (timeRangeDlg == null) {
					timeRangeDlg = new TimeRangeDialog(controller, getFrame());
				}
				timeRangeDlg.setRange(range);
				// The range changes only when the dialog is confirmed; the job itself is updated
				// later, in save().
				if (timeRangeDlg.doDialog(range)) {
					range.setRepeatRangeMin(timeRangeDlg.getStartTime());
					range.setRepeatRangeMax(timeRangeDlg.getEndTime());
					showRange();
				}
			}
		});
		repeatAtBox = checkBox("repeatAt");
		multipleTimesBox = checkBox("multipleTimes");
		timeListField = ControlUtil.createTextField("TimeListText", 20);
		JPanel days = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The array is indexed by Calendar's day constants: element 0 is unused and 1 is Sunday,
		// hence i + 1.
		String[] dayNames = new java.text.DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			weekdayBoxes[i] = ControlUtil.createCheckBoxField("Weekday" + i, dayNames[i + 1], false);
			days.add(weekdayBoxes[i]);
		}
		monthlyTypeCombo = ControlUtil.createComboBox();
		monthlyTypeCombo.setName("MonthlyTypeCombo");
		weekNumberCombo = new JComboBox();
		weekNumberCombo.setName("WeekNumberCombo");
		dayInWeekCombo = new JComboBox();
		dayInWeekCombo.setName("DayInWeekCombo");
		// Item index + 1 is the monthly type code compared in updateScheduleControls and stored in
		// save().
		for (int i = 1; i <= 3; i++) {
			monthlyTypeCombo.addItem(Resources.get(RES_PREFIX + "monthlyType" + i));
		}
		// weekNumber 1..4 or LAST (5); dayInWeek SUNDAY..SATURDAY (1..7), WEEKDAY, WEEKEND, DAY (8..10)
		for (int i = 1; i <= 5; i++) {
			weekNumberCombo.addItem(Resources.get(RES_PREFIX + "weekNumber" + i));
		}
		// Codes 1 to 7 take the locale's short day names; 8 to 10 come from resource keys such as
		// "JobWizard.dayInWeek8".
		for (int i = 1; i <= 10; i++) {
			dayInWeekCombo.addItem(i <= 7 ? dayNames[i] : Resources.get(RES_PREFIX + "dayInWeek" + i));
		}
		// Spinner bounds 1 to 31; load() clamps the stored value into this range.
		dayInMonth = numberSpinner(1, 31);
		dayInMonth.setName("DayInMonthSpinner");
		dayListField = ControlUtil.createTextField("DayListText", 20);
		// One listener serves all four controls that change which fields apply.
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateScheduleControls();
			}
		};
		scheduleCombo.addActionListener(enabler);
		repeatAtBox.addActionListener(enabler);
		multipleTimesBox.addActionListener(enabler);
		monthlyTypeCombo.addActionListener(enabler);

		addRow(timeCard, 0, "start", flow(new JComponent[] { startDate, startTime }));
		addRow(timeCard, 1, "end", endDate);
		addRow(timeCard, 2, "repeatEvery", flow(new JComponent[] { repeatEvery, rangeButton, rangeLabel }));
		addRow(timeCard, 3, null, repeatAtBox);
		addRow(timeCard, 4, null, multipleTimesBox);
		addRow(timeCard, 5, "timeList", timeListField);
		addRow(timeCard, 6, "weekdays", days);
		addRow(timeCard, 7, "monthlyType", monthlyTypeCombo);
		addRow(timeCard, 8, "dayInMonth", dayInMonth);
		addRow(timeCard, 9, "weekNumber", flow(new JComponent[] { weekNumberCombo, dayInWeekCombo }));
		addRow(timeCard, 10, "dayList", dayListField);
		addRow(timeCard, 11, "calendar", flow(new JComponent[] { calendarCombo, shiftHolidayBox }));
		addFiller(timeCard, 12);

		// file card: semaphore file trigger
		JPanel fileCard = new JPanel(new GridBagLayout());
		semFileField = ControlUtil.createTextField("SemFileText", 30);
		semActionCombo = new JComboBox();
		semActionCombo.setName("SemActionCombo");
		// Item index is the semaphore file action code stored by save().
		for (int i = 0; i < SemaphorePtrn.semFile_actions.length; i++) {
			semActionCombo.addItem(SemaphorePtrn.semFile_actions[i]);
		}
		JButton semOptions = new SButton(Resources.get(RES_PREFIX + "semOptions"));
		semOptions.setName("SemOptionsButton");
		semOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (semOptionsDlg == null) {
					semOptionsDlg = new SemaphoreFileOptionsDialog(controller, getFrame());
				}
				// The dialog starts from the current move and rename values and gets the selected
				// action index. Both values are kept only when it returns true.
				semOptionsDlg.setMoveOption(semMoveDir);
				semOptionsDlg.setRenameOption(semRenameSuffix);
				if (semOptionsDlg.doDialog(semActionCombo.getSelectedIndex())) {
					semMoveDir = semOptionsDlg.getMoveOption();
					semRenameSuffix = semOptionsDlg.getRenameOption();
				}
			}
		});
		// Poll interval 1 to 1440. The file size check interval below allows 0 to 3600.
		semPoll = numberSpinner(1, 1440);
		semPoll.setName("SemPollSpinner");
		semSizePoll = numberSpinner(0, 3600);
		semSizePoll.setName("SemSizePollSpinner");
		addRow(fileCard, 0, "semFile", semFileField);
		addRow(fileCard, 1, "semAction", flow(new JComponent[] { semActionCombo, semOptions }));
		addRow(fileCard, 2, "semPoll", semPoll);
		addRow(fileCard, 3, "semSizePoll", semSizePoll);
		addFiller(fileCard, 4);

		// e-mail card: POP3 trigger
		JPanel emailCard = new JPanel(new GridBagLayout());
		popServerField = ControlUtil.createTextField("PopServerText", 30);
		popUserField = ControlUtil.createTextField("PopUserText", 30);
		popPasswordField = ControlUtil.createPasswordField("PopPasswordText");
		subjectField = ControlUtil.createTextField("SubjectText", 30);
		bodyField = ControlUtil.createTextField("BodyText", 30);
		saveAttachmentBox = checkBox("saveAttachment");
		// E-mail poll interval 1 to 1440.
		emailPoll = numberSpinner(1, 1440);
		emailPoll.setName("EmailPollSpinner");
		addRow(emailCard, 0, "popServer", popServerField);
		addRow(emailCard, 1, "popUser", popUserField);
		addRow(emailCard, 2, "popPassword", popPasswordField);
		addRow(emailCard, 3, "subject", subjectField);
		addRow(emailCard, 4, "body", bodyField);
		addRow(emailCard, 5, null, saveAttachmentBox);
		addRow(emailCard, 6, "emailPoll", emailPoll);
		addFiller(emailCard, 7);

		scheduleLayout = new CardLayout();
		schedulePanel = new JPanel(scheduleLayout);
		schedulePanel.add(timeCard, "time");
		schedulePanel.add(fileCard, "file");
		schedulePanel.add(emailCard, "email");
		// The empty "none" card is shown for schedule types 6 and 7.
		schedulePanel.add(new JPanel(), "none");

		addRow(page, 0, "scheduleType", scheduleCombo);
		page.add(schedulePanel, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		return page;
	}

	/** Shows the page of the schedule type and enables the fields its rules read. */
	private void updateScheduleControls() {
		// -1 (nothing selected) is treated as type 0. For a daily job with multiple times checked,
		// the time list and weekday boxes are enabled while the end date, repeat and monthly
		// controls are disabled.
		int type = Math.max(0, scheduleCombo.getSelectedIndex());
		scheduleLayout.show(schedulePanel, SCHEDULE_CARDS[type]);
		boolean allDay = type == SchedPtrn.ALL_DAY, daily = type == SchedPtrn.DAILY, monthly = type == SchedPtrn.MONTHLY;
		// Index + 1 gives the 1-based monthly type that the RecurrencePattern RUN_ON_* constants
		// are compared with.
		int monthlyType = monthlyTypeCombo.getSelectedIndex() + 1;
		endDate.setEnabled(allDay);
		repeatAtBox.setEnabled(allDay);
		// A repeat interval applies only to all-day jobs that repeat every N minutes rather than
		// at listed times.
		repeatEvery.setEnabled(allDay && !repeatAtBox.isSelected());
		multipleTimesBox.setEnabled(daily);
		// One time list serves two cases: an all-day job's repeat-at times, or a daily job's
		// several start times.
		timeListField.setEnabled((allDay && repeatAtBox.isSelected()) || (daily && multipleTimesBox.isSelected()));
		for (int i = 0; i < 7; i++) {
			weekdayBoxes[i].setEnabled(daily);
		}
		monthlyTypeCombo.setEnabled(monthly);
		dayInMonth.setEnabled(monthly && monthlyType == RecurrencePattern.RUN_ON_DAY);
		weekNumberCombo.setEnabled(monthly && monthlyType == RecurrencePattern.RUN_ON_THE);
		dayInWeekCombo.setEnabled(monthly && monthlyType == RecurrencePattern.RUN_ON_THE);
		dayListField.setEnabled(monthly && monthlyType == RecurrencePattern.RUN_ON_DAY_LIST);
		// Holiday shifting is offered only for monthly schedules, as is the calendar row's
		// checkbox.
		shiftHolidayBox.setEnabled(monthly);
	}

	private void showRange() {
		// Shows the range's start and end times formatted by DateUtil.formatTime.
		rangeLabel.setText(Resources.get(RES_PREFIX + "rangeText", DateUtil.formatTime(range.getRepeatRangeMin()),
				DateUtil.formatTime(range.getRepeatRangeMax())));
	}

	private JPanel createRunPage() {
		JPanel page = new JPanel(new GridBagLayout());
		// The queue, agent and calendar models are filled again in perform(), before load()
		// selects values in them.
		queueModel = new QueueComboModel(controller);
		queueCombo = new JComboBox(queueModel);
		queueCombo.setName("QueueCombo");
		agentModel = new AgentComboModel(controller);
		agentCombo = new JComboBox(agentModel);
		agentCombo.setName("AgentCombo");
		agentListLabel = new JLabel();
		JButton agentsButton = new SButton(Resources.get(RES_PREFIX + "agentList"));
		agentsButton.setName("AgentListButton");
		agentsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectAgentDlg == null) {
					selectAgentDlg = new SelectAgentDialog(controller, getFrame());
				}
				// The main agent is left out of its own backup list.
				Set exclude = new HashSet();
				// An item whose id is null stands for least-busy agent selection; see save(). In
				// that case nothing is excluded.
				ModelItem main = (ModelItem) agentCombo.getSelectedItem();
				if (main != null && main.getId() != null) {
					exclude.add(main.getId());
				}
				selectAgentDlg.init(agentIdList, exclude);
				selectAgentDlg.show();
				// The list and the label are always replaced with what the dialog reports after it
				// closes.
				agentIdList = selectAgentDlg.getSelectedAgentIds();
				agentListLabel.setText(selectAgentDlg.getSelectedAgentNamesString());
			}
		});
		// Index = priority - PRIORITY_LOW, in both load() and save().
		priorityCombo = new JComboBox(JobProperties.job_priorities);
		priorityCombo.setName("PriorityCombo");
		// Index = multi-instance control - MULTI_INSTANCE_QUEUEJOB.
		instanceCombo = new JComboBox(JobProperties.multi_instance_controls);
		instanceCombo.setName("InstanceCombo");
		asynchBox = checkBox("asynch");
		detachedBox = checkBox("detached");
		ignoreErrorsBox = checkBox("ignoreErrors");
		// Seconds, from 0 up to Integer.MAX_VALUE; save() multiplies by 1000L.
		timeoutSpin = numberSpinner(0, Integer.MAX_VALUE);
		timeoutSpin.setName("TimeoutSpinner");
		runTimeoutSpin = numberSpinner(0, Integer.MAX_VALUE);
		runTimeoutSpin.setName("RunTimeoutSpinner");
		userField = ControlUtil.createTextField("UserText", 20);
		userPasswordField = ControlUtil.createPasswordField("UserPasswordText");
		exitCodeField = ControlUtil.createTextField("ExitCodeText", 20);
		outputPatternField = ControlUtil.createTextField("OutputPatternText", 20);
		restartBox = checkBox("restart");
		// Retry count 0 to 1000.
		retriesSpin = numberSpinner(0, 1000);
		retriesSpin.setName("RetriesSpinner");
		restartInSpin = numberSpinner(0, Integer.MAX_VALUE);
		restartInSpin.setName("RestartInSpinner");
		disableBox = checkBox("disableIfFailed");
		skipBox = checkBox("skipIfLate");
		skipDelaySpin = numberSpinner(0, Integer.MAX_VALUE);
		skipDelaySpin.setName("SkipDelaySpinner");
		archiveBox = checkBox("archiveOutput");
		noLogBox = checkBox("doNotLog");

		addRow(page, 0, "queue", queueCombo);
		addRow(page, 1, "agent", agentCombo);
		addRow(page, 2, "agentBackup", flow(new JComponent[] { agentsButton, agentListLabel }));
		addRow(page, 3, "priority", priorityCombo);
		addRow(page, 4, "multiInstance", instanceCombo);
		addRow(page, 5, null, flow(new JComponent[] { asynchBox, detachedBox, ignoreErrorsBox }));
		addRow(page, 6, "timeout", flow(new JComponent[] { timeoutSpin, new JLabel(Resources.get(RES_PREFIX + "runTimeout")), runTimeoutSpin }));
		addRow(page, 7, "user", flow(new JComponent[] { userField, new JLabel(Resources.get(RES_PREFIX + "userPassword")), userPasswordField }));
		addRow(page, 8, "exitCode", exitCodeField);
		addRow(page, 9, "outputPattern", outputPatternField);
		addRow(page, 10, null, flow(new JComponent[] { restartBox, new JLabel(Resources.get(RES_PREFIX + "retries")), retriesSpin,
				new JLabel(Resources.get(RES_PREFIX + "restartIn")), restartInSpin }));
		addRow(page, 11, null, flow(new JComponent[] { skipBox, skipDelaySpin }));
		addRow(page, 12, null, flow(new JComponent[] { disableBox, archiveBox, noLogBox }));
		// Narrows the password field that shares row 7 with the user field.
		userPasswordField.setColumns(10);
		addFiller(page, 13);
		return page;
	}

	private JPanel createNotifyPage() {
		JPanel page = new JPanel(new GridBagLayout());
		// Column 0 holds row labels and column c holds event c - 1. Each row is one notification
		// action, addressed by the EventTableModel row constants.
		eventModel = new EventTableModel();
		JTable table = new JTable(eventModel);
		table.setName("EventTable");
		// Every column except the label column is drawn as a checkbox by the shared renderer,
		// which perform() enables or disables.
		eventRenderer = new TableCheckBoxRenderer(true);
		for (int i = 0; i < eventModel.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(EventTableModel.colWidth[i]);
			if (i > 0) {
				table.getColumnModel().getColumn(i).setCellRenderer(eventRenderer);
			}
		}
		JScrollPane tableScroll = new JScrollPane(table);
		tableScroll.setPreferredSize(new Dimension(450, 130));
		recipientsField = ControlUtil.createTextField("RecipientsText", 30);
		attachmentsField = ControlUtil.createTextField("AttachmentsText", 30);
		accountField = ControlUtil.createTextField("AccountText", 30);
		accountPasswordField = ControlUtil.createPasswordField("AccountPasswordText");
		semNamesField = ControlUtil.createTextField("SemNamesText", 30);
		runJobField = ControlUtil.createTextField("RunJobText", 30);
		runProgramField = ControlUtil.createTextField("RunProgramText", 30);
		// The key prefix "JobWizard.notify." gives this page its own labels.
		notifySqlPage = new SqlJobWizardPage(controller, "JobWizard.notify.");

		addRow(page, 0, null, tableScroll);
		addRow(page, 1, "recipients", recipientsField);
		addRow(page, 2, "attachments", attachmentsField);
		addRow(page, 3, "account", accountField);
		addRow(page, 4, "accountPassword", accountPasswordField);
		addRow(page, 5, "semNames", semNamesField);
		addRow(page, 6, "runJob", runJobField);
		addRow(page, 7, "runProgram", runProgramField);
		page.add(notifySqlPage, new GridBagConstraints(0, 8, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		return page;
	}

	/**
	 * Opens the wizard on a new job in the given folder.
	 * 
	 * @return the new job, or null when cancelled
	 */
	public JobProperties create(JID folderId) {
		// A new job starts with the default name, the given folder, the default queue, the local
		// agent and the default calendar.
		JobProperties props = new JobProperties();
		props.setName(JobProperties.DEFAULT_JOB_NAME);
		props.setFolderId(folderId);
		props.setQueueId(controller.getBusiness().getQueueSet().getDefault().getId());
		props.setAgentId(controller.getBusiness().getAgentSet().getLocal().getId());
		props.setCalendarId(controller.getBusiness().getJobCalendarSet().getDefault().getId());
		return perform(props);
	}

	/**
	 * Opens the wizard on a copy of the given job.
	 * 
	 * @return the changed copy, or null when cancelled
	 */
	public JobProperties edit(JobProperties props) {
		// Working on a clone leaves the caller's job untouched on cancel; on OK the changed clone
		// is returned.
		return perform((JobProperties) props.clone());
	}

	/**
	 * The job being edited, with the values entered so far (edit_from_wizard_cmd edits its text).
	 */
	public JobProperties getEditingJob() {
		// Writes the current controls into the copy without any checks, so lists that don't parse
		// keep their earlier values.
		save(job);
		return job;
	}

	private JobProperties perform(JobProperties props) {
		// Set first, because getEditingJob(), accept() and cancel() all work on this field.
		job = props;
		// The two SQL pages are set up for this run and disposed once the dialog has closed.
		sqlPage.init();
		notifySqlPage.init();
		queueModel.init(false);
		agentModel.init(true, null);
		calendarModel.init();
		// Filled only after the models are refreshed, so select() can find the job's queue, agent
		// and calendar.
		load(job);
		// Every open starts on the general page.
		tabs.setSelectedIndex(0);
		// For a read-only job only OK, the two SQL pages and the event table are switched off; the
		// other controls stay editable but can't be saved through OK.
		boolean editable = job.getProtectionLevel() != JobProperties.SECURE_READ_ONLY;
		btOk.setEnabled(editable);
		sqlPage.setAllEnabled(editable);
		notifySqlPage.setAllEnabled(editable);
		eventModel.setEditable(editable);
		eventRenderer.setEnabled(editable);
		pack();
		setLocationRelativeTo(getFrame());
		// Enter triggers OK.
		getRootPane().setDefaultButton(btOk);
		setVisible(true);
		// accept() or cancel() has run: job holds the saved copy or null.
		sqlPage.dispose();
		notifySqlPage.dispose();
		// The saved copy after OK, or null after cancel.
		return job;
	}

	private static void select(JComboBox combo, JID id) {
		// A null id matches the item whose id is null. If no item matches, the combo's selection
		// is left unchanged.
		for (int i = 0; i < combo.getItemCount(); i++) {
			JID itemId = ((ModelItem) combo.getItemAt(i)).getId();
			if (id == null ? itemId == null : id.equals(itemId)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
	}

	private static JID selectedId(JComboBox combo) {
		ModelItem item = (ModelItem) combo.getSelectedItem();
		// Null when nothing is selected, or when the least-busy item is selected.
		return item == null ? null : item.getId();
	}

	private static String toText(PrimitiveList list, int objectType) {
		return DateUtil.listToString(list, objectType);
	}

	/**
	 * Spinner values from SpinnerNumberModel are Numbers.
	 */
	private static int intValue(JSpinner spinner) {
		return ((Number) spinner.getValue()).intValue();
	}

	/** Copies the job into the controls. */
	private void load(JobProperties p) {
		// Each page is filled in turn; the schedule controls' enabled states are set once at the
		// end.
		nameField.setText(p.getName());
		descriptionField.setText(p.getDescription());
		enabledBox.setSelected(p.isEnabled());
		// Type TYPE_PROGRAM + i selects item i.
		jobTypeCombo.setSelectedIndex(p.getType() - JobProperties.TYPE_PROGRAM);
		// The job's text goes to the command field for program jobs and to the script area for
		// script jobs; the field that doesn't apply is cleared.
		commandField.setText(p.getType() == JobProperties.TYPE_PROGRAM ? p.getText() : "");
		startInField.setText(p.getStartIn());
		scriptText.setText(p.getType() == JobProperties.TYPE_SCRIPT ? p.getText() : "");
		for (int i = 0; i < scriptTypeModel.getSize(); i++) {
			// Selects the script type item whose id equals the job's script type. With no match
			// the previous selection stays.
			if (((ModelItem) scriptTypeModel.getElementAt(i)).getId().toInt() == p.getScriptType()) {
				scriptTypeModel.setSelectedItem(scriptTypeModel.getElementAt(i));
			}
		}
		// Only SQL jobs load the SQL page; other types leave it as perform()'s init() set it.
		if (p.getType() == JobProperties.TYPE_SQL) {
			sqlPage.load(p);
		}

		RecurrencePattern rp = p.getRecPattern();
		// Both spinners get the same Date; one shows the day and the other the time, which save()
		// combines again.
		startDate.setValue(rp.getStart());
		startTime.setValue(rp.getStart());
		// A missing end date shows DEFAULT_END_DATE.
		endDate.setValue(rp.getEnd() == null ? new Date(RecurrencePattern.DEFAULT_END_DATE) : rp.getEnd());
		// Raised to at least 1 to fit the spinner's minimum.
		repeatEvery.setValue(Integer.valueOf(Math.max(1, rp.getRepeatEveryMin())));
		// A copy, so the time-range dialog changes the job only through save().
		range = new RecurrencePattern(rp);
		showRange();
		repeatAtBox.setSelected(rp.getRepeatType() == RecurrencePattern.REPEAT_AT);
		multipleTimesBox.setSelected(rp.getDailyStartTimeType() == RecurrencePattern.DAILY_START_MULTIPLE_TIMES);
		// A daily job shows its start-time list here; every other type shows the repeat-at time
		// list.
		timeListField.setText(toText(p.getScheduleType() == SchedPtrn.DAILY ? rp.getDailyStartTimeList()
				: rp.getRepeatTimeList(), DateUtil.TIME_LIST));
		for (int i = 0; i < 7; i++) {
			// A mask of 3 (bits 0 and 1) checks boxes 0 and 1.
			weekdayBoxes[i].setSelected((rp.getWeekdays() & (1 << i)) != 0);
		}
		// Codes are 1-based. A stored 0 or a negative value selects the first item instead of an
		// invalid index.
		monthlyTypeCombo.setSelectedIndex(Math.max(0, rp.getMonthlyType() - 1));
		// Clamped into the spinner's 1 to 31 range.
		dayInMonth.setValue(Integer.valueOf(Math.max(1, Math.min(31, rp.getDayInMonth()))));
		weekNumberCombo.setSelectedIndex(Math.max(0, rp.getWeekNumber() - 1));
		dayInWeekCombo.setSelectedIndex(Math.max(0, rp.getDayInWeek() - 1));
		dayListField.setText(toText(rp.getRepeatDayList(), DateUtil.INTEGER_LIST));
		select(calendarCombo, p.getCalendarId());
		shiftHolidayBox.setSelected(p.isShiftMonthlyHoliday());

		SemaphorePtrn sp = p.getSemPattern();
		semFileField.setText(sp.getSemFileNamePtrn());
		// The stored action code is used directly as the item index.
		semActionCombo.setSelectedIndex(sp.getSemFilesAction());
		semMoveDir = sp.getMoveDir();
		semRenameSuffix = sp.getRenameSuffix();
		// Raised to at least 1 to fit the spinner; the e-mail poll value below is raised the same
		// way.
		semPoll.setValue(Integer.valueOf(Math.max(1, sp.getPollIntervalMin())));
		semSizePoll.setValue(Integer.valueOf(sp.getPollSizeIntervalSec()));

		EmailPtrn ep = p.getEmailPattern();
		popServerField.setText(ep.getPopServer());
		popUserField.setText(ep.getPopUsername());
		popPasswordField.setText(ep.getPopPassword());
		subjectField.setText(ep.getSubject());
		bodyField.setText(ep.getText());
		saveAttachmentBox.setSelected(ep.isSaveAttachment());
		emailPoll.setValue(Integer.valueOf(Math.max(1, ep.getPollInterval())));
		// Set after all schedule fields are filled; updateScheduleControls() at the end sets the
		// card and enabled states.
		scheduleCombo.setSelectedIndex(p.getScheduleType());

		select(queueCombo, p.getQueueId());
		if (p.isUseLeastBusy()) {
			// A job that uses the least-busy agent selects the item whose id is null.
			select(agentCombo, null);
		} else {
			select(agentCombo, p.getAgentId());
		}
		agentIdList = p.getAgentIdList();
		StringBuffer names = new StringBuffer();
		// Ids that no longer match an agent are left out of the label; the names are joined with
		// commas.
		for (int i = 0; agentIdList != null && i < agentIdList.size(); i++) {
			JobAgent agent = controller.getBusiness().getAgentSet().get((JID) agentIdList.get(i));
			if (agent != null) {
				names.append(names.length() > 0 ? "," : "").append(agent.getName());
			}
		}
		agentListLabel.setText(names.toString());
		priorityCombo.setSelectedIndex(p.getPriority() - JobProperties.PRIORITY_LOW);
		instanceCombo.setSelectedIndex(p.getMultiInstanceControl() - JobProperties.MULTI_INSTANCE_QUEUEJOB);
		asynchBox.setSelected(p.isAsynch());
		detachedBox.setSelected(p.isDetached());
		ignoreErrorsBox.setSelected(p.isIgnoreExecutionErrors());
		// Milliseconds to whole seconds by integer division, so 90500 ms shows as 90.
		timeoutSpin.setValue(Integer.valueOf((int) (p.getTimeout() / 1000)));
		runTimeoutSpin.setValue(Integer.valueOf((int) (p.getRunProgramTimeout() / 1000)));
		userField.setText(p.getSecurityUsername());
		userPasswordField.setText(p.getSecurityPassword());
		exitCodeField.setText(p.getSuccessExitCode());
		outputPatternField.setText(p.getOutputPattern());
		restartBox.setSelected(p.isRestartIfFailed());
		retriesSpin.setValue(Integer.valueOf(p.getRetries()));
		restartInSpin.setValue(Integer.valueOf((int) (p.getRestartIn() / 1000)));
		disableBox.setSelected(p.isDisableIfFailed());
		skipBox.setSelected(p.isSkipIfDelayIsOver());
		skipDelaySpin.setValue(Integer.valueOf((int) (p.getSkipDelay() / 1000)));
		archiveBox.setSelected(p.isArchiveOutput());
		noLogBox.setSelected(p.isDoNotLog());

		NotificationEvents ne = p.getNotificationEvents();
		// Column 1 is event 0. All six action rows are copied for each event.
		for (int col = 1; col < eventModel.getColumnCount(); col++) {
			int ev = col - 1;
			eventModel.setValueAt(Boolean.valueOf(ne.isEmail(ev)), EventTableModel.SEND_EMAIL_ROW_INDEX, col);
			eventModel.setValueAt(Boolean.valueOf(ne.isSnmp(ev)), EventTableModel.SEND_SNMP_TRAP_ROW_INDEX, col);
			eventModel.setValueAt(Boolean.valueOf(ne.isSemaphoreFile(ev)), EventTableModel.CREATE_SEMAPHORE_ROW_INDEX, col);
			eventModel.setValueAt(Boolean.valueOf(ne.isJob(ev)), EventTableModel.RUN_JOB_ROW_INDEX, col);
			eventModel.setValueAt(Boolean.valueOf(ne.isProgram(ev)), EventTableModel.RUN_PROGRAM_ROW_INDEX, col);
			eventModel.setValueAt(Boolean.valueOf(ne.isDatabase(ev)), EventTableModel.RUN_SQL_COMMAND_ROW_INDEX, col);
		}
		// Notifies the table once, after all cells are set.
		eventModel.fireTableDataChanged();
		recipientsField.setText(ne.getEmailRecepients());
		attachmentsField.setText(ne.getEmailAttachments());
		accountField.setText(ne.getEmailAccount());
		accountPasswordField.setText(ne.getEmailPassword());
		semNamesField.setText(ne.getSemaphoreFileNames());
		runJobField.setText(ne.getRunJob());
		runProgramField.setText(ne.getRunProgram());
		notifySqlPage.load(ne);
		// Applies the loaded schedule type to the card and the enabled fields.
		updateScheduleControls();
	}

	/** Parses a comma separated list of HH:mm times (type 7) or days of month (type 1). */
	private static PrimitiveList parseList(String text, boolean times) throws ParseException {
		// Tokens are split on commas and spaces, so "1, 15,31" gives [1, 15, 31]. Empty text gives
		// an empty list.
		PrimitiveList list = new PrimitiveList(times ? BusinessObject.DATE_TYPE : BusinessObject.INTEGER_TYPE);
		for (StringTokenizer st = new StringTokenizer(text, ", "); st.hasMoreTokens();) {
			String token = st.nextToken();
			try {
				Object value = times ? (Object) DateUtil.parseTime(token) : (Object) Integer.valueOf(token);
				// A day outside 1 to 31, for example "32", is refused with the token as the
				// exception message.
				if (!times && (((Integer) value).intValue() < 1 || ((Integer) value).intValue() > 31)) {
					throw new ParseException(token, 0);
				}
				list.add(value);
			} catch (NumberFormatException e) {
				// Non-numeric days are reported the same way, with the bad token as the message.
				throw new ParseException(token, 0);
			}
		}
		return list;
	}

	private static String nullIfEmpty(String s) {
		// Empty strings are stored as null. A string of blanks is kept unless the caller trims it
		// first.
		return s == null || s.length() == 0 ? null : s;
	}

	/** Copies the controls into the job. Lists that don't parse are left as they were. */
	private void save(JobProperties p) {
		// The name is trimmed, but an empty name is not refused here; accept() checks that first.
		p.setName(nameField.getText().trim());
		p.setDescription(nullIfEmpty(descriptionField.getText()));
		p.setEnabled(enabledBox.isSelected());
		// Index i becomes job type TYPE_PROGRAM + i.
		p.setType(jobTypeCombo.getSelectedIndex() + JobProperties.TYPE_PROGRAM);
		p.setScriptType(scriptTypeModel.getType());
		p.setStartIn(nullIfEmpty(startInField.getText()));
		// The text comes from the card of the chosen type; SQL jobs let the SQL page store its own
		// values.
		if (p.getType() == JobProperties.TYPE_PROGRAM) {
			p.setText(commandField.getText());
		} else if (p.getType() == JobProperties.TYPE_SCRIPT) {
			p.setText(scriptText.getText());
		} else {
			sqlPage.save(p);
		}

		int scheduleType = scheduleCombo.getSelectedIndex();
		p.setScheduleType(scheduleType);
		RecurrencePattern rp = p.getRecPattern();
		// Only schedule types up to MONTHLY are time patterns. For file, e-mail and the remaining
		// types the pattern's own type is left as it was.
		if (scheduleType <= SchedPtrn.MONTHLY) {
			rp.setType(scheduleType);
		}
		// The day comes from the date spinner and the hour and minute from the time spinner, with
		// seconds and milliseconds cleared; 14:30 on the chosen day becomes that day at
		// 14:30:00.000.
		Calendar start = Calendar.getInstance();
		start.setTime((Date) startDate.getValue());
		Calendar time = Calendar.getInstance();
		time.setTime((Date) startTime.getValue());
		start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		rp.setStart(start.getTime());
		rp.setEnd((Date) endDate.getValue());
		rp.setRepeatEveryMin(intValue(repeatEvery));
		// Only the range's limits are copied from the field filled by the time-range dialog.
		rp.setRepeatRangeMin(range.getRepeatRangeMin());
		rp.setRepeatRangeMax(range.getRepeatRangeMax());
		rp.setRepeatType(repeatAtBox.isSelected() ? RecurrencePattern.REPEAT_AT : RecurrencePattern.REPEAT_EVERY);
		rp.setDailyStartTimeType(multipleTimesBox.isSelected() ? RecurrencePattern.DAILY_START_MULTIPLE_TIMES
				: RecurrencePattern.DAILY_START_ONE_TIME);
		try {
			// An empty list is stored as null. Daily jobs store it as start times and all other
			// types as repeat times.
			PrimitiveList times = parseList(timeListField.getText(), true);
			times = times.isEmpty() ? null : times;
			if (scheduleType == SchedPtrn.DAILY) {
				rp.setDailyStartTimeList(times);
			} else {
				rp.setRepeatTimeList(times);
			}
		} catch (ParseException e) {
			// On a parse failure the stored list keeps its old value; accept() refuses such input,
			// but getEditingJob() can get here with it.
			log.debug("time list not parsed: " + e.getMessage());
		}
		// The boxes are passed in order 0 to 6, matching the bits load() reads.
		rp.setWeekdays(RecurrencePattern.encodeWeekDays(weekdayBoxes[0].isSelected(), weekdayBoxes[1].isSelected(),
				weekdayBoxes[2].isSelected(), weekdayBoxes[3].isSelected(), weekdayBoxes[4].isSelected(),
				weekdayBoxes[5].isSelected(), weekdayBoxes[6].isSelected()));
		// The monthly rules are kept as they were unless the job is monthly.
		if (scheduleType == SchedPtrn.MONTHLY) {
			// Index + 1 gives the 1-based codes used by load().
			rp.setMonthlyType(monthlyTypeCombo.getSelectedIndex() + 1);
			rp.setDayInMonth(intValue(dayInMonth));
			rp.setWeekNumber(weekNumberCombo.getSelectedIndex() + 1);
			rp.setDayInWeek(dayInWeekCombo.getSelectedIndex() + 1);
			try {
				// An empty day list is stored as null; a bad one keeps the old list.
				PrimitiveList days = parseList(dayListField.getText(), false);
				rp.setRepeatDayList(days.isEmpty() ? null : days);
			} catch (ParseException e) {
				log.debug("day list not parsed: " + e.getMessage());
			}
		}
		// Null when no calendar is selected.
		p.setCalendarId(selectedId(calendarCombo));
		p.setShiftMonthlyHoliday(shiftHolidayBox.isSelected());

		SemaphorePtrn sp = p.getSemPattern();
		// The file pattern is trimmed; blank becomes null.
		sp.setSemFileNamePtrn(nullIfEmpty(semFileField.getText().trim()));
		sp.setSemFilesAction(semActionCombo.getSelectedIndex());
		sp.setMoveDir(semMoveDir);
		sp.setRenameSuffix(semRenameSuffix);
		sp.setPollIntervalMin(intValue(semPoll));
		sp.setPollSizeIntervalSec(intValue(semSizePoll));

		EmailPtrn ep = p.getEmailPattern();
		ep.setPopServer(nullIfEmpty(popServerField.getText().trim()));
		ep.setPopUsername(nullIfEmpty(popUserField.getText()));
		// Password fields give char arrays, turned into a String that is null when empty.
		ep.setPopPassword(nullIfEmpty(new String(popPasswordField.getPassword())));
		ep.setSubject(nullIfEmpty(subjectField.getText()));
		ep.setText(nullIfEmpty(bodyField.getText()));
		ep.setSaveAttachment(saveAttachmentBox.isSelected());
		ep.setPollInterval(intValue(emailPoll));

		p.setQueueId(selectedId(queueCombo));
		JID agentId = selectedId(agentCombo);
		// Least busy is set only when an item is selected and its id is null; with no selection it
		// is false.
		p.setUseLeastBusy(agentCombo.getSelectedItem() != null && agentId == null);
		p.setAgentId(agentId);
		p.setAgentIdList(agentIdList);
		p.setPriority(priorityCombo.getSelectedIndex() + JobProperties.PRIORITY_LOW);
		p.setMultiInstanceControl(instanceCombo.getSelectedIndex() + JobProperties.MULTI_INSTANCE_QUEUEJOB);
		p.setAsynch(asynchBox.isSelected());
		p.setDetached(detachedBox.isSelected());
		p.setIgnoreExecutionErrors(ignoreErrorsBox.isSelected());
		// Multiplying by 1000L is done in long arithmetic, so even Integer.MAX_VALUE seconds
		// converts without int overflow.
		p.setTimeout(intValue(timeoutSpin) * 1000L);
		p.setRunProgramTimeout(intValue(runTimeoutSpin) * 1000L);
		p.setSecurityUsername(nullIfEmpty(userField.getText().trim()));
		p.setSecurityPassword(nullIfEmpty(new String(userPasswordField.getPassword())));
		p.setSuccessExitCode(nullIfEmpty(exitCodeField.getText().trim()));
		p.setOutputPattern(nullIfEmpty(outputPatternField.getText()));
		p.setRestartIfFailed(restartBox.isSelected());
		p.setRetries(intValue(retriesSpin));
		p.setRestartIn(intValue(restartInSpin) * 1000L);
		p.setDisableIfFailed(disableBox.isSelected());
		p.setSkipIfDelayIsOver(skipBox.isSelected());
		p.setSkipDelay(intValue(skipDelaySpin) * 1000L);
		p.setArchiveOutput(archiveBox.isSelected());
		p.setDoNotLog(noLogBox.isSelected());

		NotificationEvents ne = p.getNotificationEvents();
		// The reverse of load(): cell (row, c) sets event c - 1 for that row's action, and
		// anything but Boolean.TRUE counts as off.
		for (int col = 1; col < eventModel.getColumnCount(); col++) {
			int ev = col - 1;
			ne.setEmail(ev, Boolean.TRUE.equals(eventModel.getValueAt(EventTableModel.SEND_EMAIL_ROW_INDEX, col)));
			ne.setSnmp(ev, Boolean.TRUE.equals(eventModel.getValueAt(EventTableModel.SEND_SNMP_TRAP_ROW_INDEX, col)));
			ne.setSemaphoreFile(ev, Boolean.TRUE.equals(eventModel.getValueAt(EventTableModel.CREATE_SEMAPHORE_ROW_INDEX, col)));
			ne.setJob(ev, Boolean.TRUE.equals(eventModel.getValueAt(EventTableModel.RUN_JOB_ROW_INDEX, col)));
			ne.setProgram(ev, Boolean.TRUE.equals(eventModel.getValueAt(EventTableModel.RUN_PROGRAM_ROW_INDEX, col)));
			ne.setDatabase(ev, Boolean.TRUE.equals(eventModel.getValueAt(EventTableModel.RUN_SQL_COMMAND_ROW_INDEX, col)));
		}
		ne.setEmailRecepients(nullIfEmpty(recipientsField.getText().trim()));
		ne.setEmailAttachments(nullIfEmpty(attachmentsField.getText().trim()));
		ne.setEmailAccount(nullIfEmpty(accountField.getText().trim()));
		ne.setEmailPassword(nullIfEmpty(new String(accountPasswordField.getPassword())));
		ne.setSemaphoreFileNames(nullIfEmpty(semNamesField.getText().trim()));
		ne.setRunJob(nullIfEmpty(runJobField.getText().trim()));
		ne.setRunProgram(nullIfEmpty(runProgramField.getText().trim()));
		// The notification SQL page writes its values first. An empty SQL script is then stored as
		// null.
		notifySqlPage.save(ne);
		ne.setSqlScript(nullIfEmpty(ne.getSqlScript()));
	}

	/**
	 * Refuses a field the scheduler needs when it is empty, then stores the controls in the job
	 * and closes.
	 */
	protected void accept() throws SchedException {
		// The same index-to-type mapping as save().
		int type = jobTypeCombo.getSelectedIndex() + JobProperties.TYPE_PROGRAM;
		int scheduleType = scheduleCombo.getSelectedIndex();
		// The checks run in order and stop at the first empty required field: the name, then the
		// command for program jobs, then the file pattern for semaphore schedules, then the POP
		// server for e-mail schedules.
		if (checkFieldIsEmpty(nameField, RES_PREFIX + "errorEmptyName")
				|| (type == JobProperties.TYPE_PROGRAM && checkFieldIsEmpty(commandField, RES_PREFIX + "errorEmptyCommand"))
				|| (scheduleType == SchedPtrn.SEMAPHORE && checkFieldIsEmpty(semFileField, RES_PREFIX + "errorEmptySemFile"))
				|| (scheduleType == SchedPtrn.EMAIL && checkFieldIsEmpty(popServerField, RES_PREFIX + "errorEmptyPopServer"))) {
			return;
		}
		// A time list is required for all-day jobs that repeat at listed times and for daily jobs
		// with several start times.
		boolean times = (scheduleType == SchedPtrn.ALL_DAY && repeatAtBox.isSelected())
				|| (scheduleType == SchedPtrn.DAILY && multipleTimesBox.isSelected());
		try {
			// Both lists are parsed whatever the schedule type, so a bad token in either one
			// blocks OK.
			PrimitiveList timeList = parseList(timeListField.getText(), true);
			parseList(dayListField.getText(), false);
			// A required but empty time list is refused with the field's text as the message.
			if (times && timeList.isEmpty()) {
				throw new ParseException(timeListField.getText(), 0);
			}
		} catch (ParseException e) {
			// The message shows the text that could not be parsed.
			CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "errorList", e.getMessage()),
					Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only now is the copy written; perform() returns it after the dialog closes.
		save(job);
		dispose();
	}

	protected void cancel() {
		// Nulling the copy first is what makes create() and edit() return null.
		job = null;
		super.cancel();
	}
}
