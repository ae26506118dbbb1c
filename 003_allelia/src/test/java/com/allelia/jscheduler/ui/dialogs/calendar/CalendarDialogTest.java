/*
 * Creates a calendar through "cmd_calendar_new" in a forked master console, then edits it through
 * "view_props_cmd". The first dialog stores the name "Holidays" and one named date. The check
 * confirms that the new calendar is exclusive and treats that date as a holiday. The second dialog
 * deletes the date and selects Inclusive. Polling waits for the stored calendar to change, since
 * the dialogs apply their changes on the event thread.
 */
package com.allelia.jscheduler.ui.dialogs.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.jobwizard.ConsoleFork;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Calendars in a running console: the new-calendar command stores the name and dates entered in
 * the dialog, and editing it deletes a date and makes the calendar inclusive.
 */
public class CalendarDialogTest {

	@Test
	public void calendarIsCreatedAndEdited() throws Exception {
		assertEquals("", ConsoleFork.run(CalendarDialogTest.class, "calendar"));
	}

	/** Child JVM entry: runs the scenario in the temporary working directory. */
	public static void main(String[] args) {
		try {
			calendar(ConsoleFork.startMaster());
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/**
	 * Posts the named action to the event thread without waiting for it to run.
	 */
	private static void command(final MasterController ctrl, final String name) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ctrl.getActionByName(name).actionPerformed(new ActionEvent(ctrl, 0, name));
			}
		});
	}

	/**
	 * Polls up to 200 times at 100 ms. A null result or any exception from the set counts as not
	 * stored yet, and after about 20 seconds an AssertionError names the missing calendar.
	 */
	private static JobCalendar find(JobCalendarSet set, String name) throws Exception {
		for (int i = 0; i < 200; i++) {
			try {
				JobCalendar cal = set.get(name);
				if (cal != null) {
					return cal;
				}
			} catch (Exception e) {
				// not stored yet
			}
			Thread.sleep(100);
		}
		throw new AssertionError("calendar " + name + " not stored");
	}

	private static void calendar(MasterController ctrl) throws Exception {
		JobCalendarSet set = ctrl.getBusiness().getJobCalendarSet();
		Calendar c = Calendar.getInstance();
		// clear resets every field, including the time of day, so only the year, month and day set
		// next are left. The stored date can then be compared exactly with isHoliday.
		c.clear();
		c.set(2030, Calendar.DECEMBER, 25);
		final Date christmas = c.getTime();

		command(ctrl, "cmd_calendar_new");
		final Window w = ConsoleFork.waitForWindow("CalendarDialog");
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JTextField) ConsoleFork.find(w, "NameText")).setText("Holidays");
				((JSpinner) ConsoleFork.find(w, "DateSpinner")).setValue(christmas);
				((JTextField) ConsoleFork.find(w, "DateNameText")).setText("Christmas");
			}
		});
		// Add puts the date from the spinner, with its name, into the dialog's list; OK then
		// stores the calendar with that one item.
		ConsoleFork.click(w, "AddButton");
		ConsoleFork.click(w, "OK_Button");
		JobCalendar cal = find(set, "Holidays");
		assertEquals(1, cal.getCalendarItems().size());
		assertEquals("Christmas", ((JobCalendarItem) cal.getCalendarItems().iterator().next()).getName());
		// The create dialog never touches the inclusive or exclusive choice, so this checks that a
		// new calendar starts out exclusive.
		assertTrue(cal.isExclusive());
		assertTrue(cal.isHoliday(christmas));

		// The selection action must hold the calendar's node, with TYPE_CALENDAR, before
		// "view_props_cmd" runs, or the properties command would not open this calendar.
		ctrl.getActionByName("tree_node_selection_changed").putValue("node", new ModelItem(cal.getId(), cal.getName(), ModelItem.TYPE_CALENDAR));
		command(ctrl, "view_props_cmd");
		final Window e = ConsoleFork.waitForWindow("CalendarDialog");
		final JTable table = (JTable) ConsoleFork.find(e, "DateTable");
		assertEquals(1, table.getRowCount());
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				// The only row is selected so that DeleteButton has a date to remove.
				table.setRowSelectionInterval(0, 0);
				((JRadioButton) ConsoleFork.find(e, "InclusiveRadio")).setSelected(true);
			}
		});
		ConsoleFork.click(e, "DeleteButton");
		ConsoleFork.click(e, "OK_Button");
		// Polls up to 20 seconds until the stored calendar is no longer exclusive, and reads it by
		// id each time.
		for (int i = 0; i < 200 && set.get(cal.getId()).isExclusive(); i++) {
			Thread.sleep(100);
		}
		JobCalendar edited = set.get(cal.getId());
		assertFalse(edited.isExclusive());
		assertEquals(0, edited.getCalendarItems().size());
	}
}
