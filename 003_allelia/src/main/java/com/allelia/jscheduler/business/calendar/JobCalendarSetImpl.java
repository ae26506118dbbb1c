/*
 * Keeps job calendars in memory by id and keeps that map in step with persistent settings and with
 * the link mapper's id-to-name entries. init loads every stored calendar and creates a default one
 * if none is flagged. Each add, update or remove writes to the settings, updates the map and the
 * link mapper, restarts the job scheduler and then fires a calendar event. Lookups and changes are
 * synchronized on this object; the import and export methods are not.
 */
package com.allelia.jscheduler.business.calendar;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.DateUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class JobCalendarSetImpl implements JobCalendarSet {

	// map jobcalendars vs. key = JID
	private Map calendars = new TreeMap();

	private LinkMapper linkMapper;

	private Settings settings;

	private BusinessInternal business;

	private static final Logger log = Logger.getLogger(JobCalendarSetImpl.class);

	public JobCalendarSetImpl(BusinessInternal business) {
		this.business = business;
		this.settings = business.getSettings();
		this.linkMapper = business.getLinkMapper();
	}

	/**
	 * Calendars come from the ids held in settings. If several are flagged as default, the last
	 * one loaded becomes the default id. If none is flagged, a new exclusive default calendar is
	 * stored through addCal, and its id is read only after that call.
	 */
	public void init() throws SchedException {

		Set set = settings.getJobCalendarIds();
		JID defaultCalendarId = null;

		for (Iterator it = set.iterator(); it.hasNext();) {
			JobCalendar cal = new JobCalendar();
			settings.loadJobCalendar((JID) it.next(), cal);
			if (cal.isDefaultCalendar())
				defaultCalendarId = cal.getId();
			this.calendars.put(cal.getId(), cal);
			this.linkMapper.put(LinkMapper.CALENDAR_LINK, cal.getId(), cal
					.getName());
		}

		if (defaultCalendarId == null) {
			// add default
			JobCalendar cal = new JobCalendar();
			cal.setName(DEFAULT_CALENDAR_NAME);
			cal.setDefaultCalendar(true);
			cal.setExclusive(true);
			this.addCal(cal);
			defaultCalendarId = cal.getId();
		}
		// add default calendar to linkMapper
		this.linkMapper.setDefaultId(LinkMapper.CALENDAR_LINK,
				defaultCalendarId);
	}

	/**
	 * Names must be unique. The calendar is stored before the scheduler restarts, so the restarted
	 * scheduler can see it, and listeners are notified last.
	 */
	public synchronized void addJobCalendar(JobCalendar cal) throws SchedException {
		if (find(cal.getName(), null) != null)
			throw new SchedException(SchedException.DUPLICATE_JOB_CALENDAR);

		addCal(cal);

		// re-start scheduler
		rescheduleAll();

		// fire
		business.getNotifier().fire(
				new SchedEvent(cal.getId(), SchedEvent.CALENDAR_STATUS_ADDED));

	}

	private void addCal(JobCalendar cal) throws SchedException {
		this.settings.addJobCalendar(cal);
		this.calendars.put(cal.getId(), cal);
		this.linkMapper.put(LinkMapper.CALENDAR_LINK, cal.getId(), cal.getName());
	}

	/**
	 * Linear search by each calendar's own id rather than a map lookup by key.
	 */
	private JobCalendar find(JID id) {
		for (Iterator it = this.calendars.keySet().iterator(); it.hasNext();) {
			JID key = (JID) it.next();
			JobCalendar cal = (JobCalendar) this.calendars.get(key);
			if (cal.getId().equals(id))
				return cal;
		}
		return null;
	}

	public synchronized JobCalendar get(JID id) throws SchedException {
		JobCalendar cal = find(id);
		if (cal == null)
			throw new SchedException(SchedException.CALENDAR_NOT_FOUND,
					"Job Calendar not found. ID = " + id);
		return cal;
	}

	public synchronized JobCalendar get(String name) throws SchedException {
		JobCalendar cal = find(name, new JID(-1L));
		if (cal == null)
			throw new SchedException(SchedException.CALENDAR_NOT_FOUND,
					"Job Calendar not found. NAME = " + name);
		return cal;
	}

	/**
	 * The default id comes from the link mapper, which init sets. An unchecked exception is thrown
	 * if that calendar is not in the map.
	 */
	public synchronized JobCalendar getDefault() {
		JobCalendar cal = find(this.linkMapper
				.getDefaultId(LinkMapper.CALENDAR_LINK));
		if (cal == null)
			throw new IllegalStateException(
					"Default Job Calendar is not found");
		return cal;

	}

	/**
	 * Returns the map's values collection itself, not a copy.
	 */
	public synchronized Collection jobCalendars() {
		return this.calendars.values();
	}

	/**
	 * Excluding the calendar's own id from the name check lets it keep its current name. The put
	 * replaces the stored calendar that has the same id.
	 */
	public synchronized void updateCalendar(JobCalendar cal) throws SchedException {
		// check name dup
		if (find(cal.getName(), cal.getId()) != null)
			throw new SchedException(SchedException.DUPLICATE_JOB_CALENDAR);

		this.settings.updateCalendar(cal);
		this.calendars.put(cal.getId(), cal);
		this.linkMapper.rename(LinkMapper.CALENDAR_LINK, cal.getId(), cal.getName());
		// re-start scheduler
		rescheduleAll();

		business.getNotifier().fire(
				new SchedEvent(cal.getId(),
						SchedEvent.CALENDAR_STATUS_UPDATED));

	}

	/**
	 * get throws if the id is unknown, and the default calendar can never be removed.
	 */
	public synchronized void remove(JID id) throws SchedException {
		JobCalendar cal = this.get(id);
		if (cal.isDefaultCalendar())
			throw new SchedException(SchedException.ACCESS_CONFLICT_DEFAULT_JOB_CALENDAR);
		this.calendars.remove(id);
		this.linkMapper.remove(LinkMapper.CALENDAR_LINK, id);
		settings.deleteJobCalendar(id);
		// re-start scheduler
		rescheduleAll();
		// fire
		business.getNotifier().fire(
				new SchedEvent(id, SchedEvent.CALENDAR_STATUS_REMOVED));
	}

	/**
	 * Writes one line per item: the item's date at midnight, formatted with
	 * DateUtil.getDateTimeWithoutAm, then a tab, then the item's name. parseCalItem reads this
	 * same layout back.
	 */
	public void exportDates(File file, JobCalendar cal) throws SchedException {
		BufferedWriter bw = null;
		try {
			try {
				bw = new BufferedWriter(new FileWriter(file));
				SimpleDateFormat df = DateUtil.getDateTimeWithoutAm();
				// create time
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				for (Iterator it = cal.getCalendarItems().iterator(); it.hasNext();) {
					JobCalendarItem item = (JobCalendarItem) it.next();
					c.set(Calendar.YEAR, item.getYear());
					c.set(Calendar.MONTH, item.getMonth());
					c.set(Calendar.DAY_OF_MONTH, item.getDay());
					bw.write(df.format(c.getTime()) + '\t' + item.getName()
							+ System.getProperty("line.separator"));
				}
			} finally {
				if (bw != null)
					bw.close();
			}
		} catch (IOException io) {
			throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, io);
		}

	}

	/**
	 * Every line is parsed before the calendar is changed, so a bad line throws and leaves the
	 * items as they were. The HashSet merges duplicate lines. Only the in-memory item set changes
	 * here; nothing is persisted or rescheduled in this method.
	 */
	public void importDates(File file, JobCalendar cal) throws SchedException {
		// Parse file to calendar items
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				String line;
				Set set = new HashSet();
				while ((line = br.readLine()) != null) {
					JobCalendarItem item = parseCalItem(line);
					set.add(item);
				}
				// The items are cleared before the empty check, so an empty file leaves the
				// calendar with no items and then throws.
				cal.getCalendarItems().clear();
				if (set.size() == 0)
					throw new SchedException(SchedException.CALENDAR_IMPORT_ERROR);
				cal.getCalendarItems().addAll(set);
			} finally {
				br.close();
			}
		} catch (IOException io) {
			throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, io);
		}
	}

	/**
	 * A line must split on tabs into one or two tokens. StringTokenizer skips empty tokens, so a
	 * blank line gives zero tokens and is rejected. The first token must parse strictly in the
	 * export format, and the optional second token becomes the item name, which defaults to "".
	 */
	private JobCalendarItem parseCalItem(String line) throws SchedException {
		SimpleDateFormat df = DateUtil.getDateTimeWithoutAm();
		df.setLenient(false);
		StringTokenizer tok = new StringTokenizer(line, "\t");
		if (tok.countTokens() != 2 && tok.countTokens() != 1)
			throw new SchedException(SchedException.CALENDAR_IMPORT_ERROR);
		Date d = null;
		try {
			d = df.parse(tok.nextToken());
		} catch (ParseException pe) {
			throw new SchedException(SchedException.CALENDAR_IMPORT_ERROR, pe);
		}
		JobCalendarItem item = JobCalendarItem.createJobCalendarItem(d);
		String name = "";
		if (tok.hasMoreTokens())
			name = tok.nextToken();
		item.setName(name);
		return item;
	}

	/**
	 * Returns the first calendar whose name matches exactly, case included, skipping the entry
	 * whose key equals idToExclude.
	 */
	private JobCalendar find(String name, JID idToExclude) {
		for (Iterator it = this.calendars.keySet().iterator(); it.hasNext();) {
			JID key = (JID) it.next();
			JobCalendar cal = (JobCalendar) this.calendars.get(key);
			if (!key.equals(idToExclude))
				if (cal.getName().equals(name))
					return cal;
		}
		return null;
	}

	/**
	 * Stops and then restarts the job scheduler, passing false to start, so that calendar changes
	 * take effect.
	 */
	private void rescheduleAll() throws SchedException {
		// re-start scheduler
		business.getJobScheduler().stop();
		business.getJobScheduler().start(false);
	}

}
