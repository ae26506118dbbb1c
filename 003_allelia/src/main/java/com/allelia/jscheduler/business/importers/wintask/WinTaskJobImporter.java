package com.allelia.jscheduler.business.importers.wintask;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * <p>
 * High-lever API to import Windows Task Scheduler and AT definitions from the
 * localhost.
 * <p>
 */

public final class WinTaskJobImporter {

	// ======================================================================
	private static Logger log = Logger.getLogger(WinTaskJobImporter.class);

	/**
	 * Name of command-line interface to retrieve the localhost WinTask
	 * definitions.
	 */
	public static final String WINTASK_CMD_INTERFACE = "schtasks.exe /query /v /fo list";

	/** Command execution timeout limit in seconds. */
	public static final int	WINTASK_CMD_TIMEOUT			= 3 * 60;

	public static final String FOLDER_NAME_PATTERN = "Windows Tasks from host {0}";
	public static final String FOLDER_DESCRIPTION_PATTERN = "Jobs imported from Windows Task Scheduler and AT interfaces from host {0}.";
	private static final String RES_PREFIX = "WinTasksImporter."; 

	// ======================================================================
	private final Business business;

	private final String folderNamePattern;
	private final String folderDescriptionPattern;	
	/**
	 * Generated calendars cover this many years, starting from the first year used by each method.
	 */
	private final int YEAR_FRAME = 10;
	private int successfullyImportedJobsCount;
	private final Map skippedWinTaskJobs = new HashMap();
	
	// ======================================================================	
	/**
	 * Main class constructor
	 * 
	 */
	public WinTaskJobImporter(Business business) {
		this.business = business;
		this.folderNamePattern = FOLDER_NAME_PATTERN;
		this.folderDescriptionPattern = FOLDER_DESCRIPTION_PATTERN;
	}

	// ======================================================================	
	public void importJobs(JFrame frame) throws SchedException {
		// Counters are reset so that the getters report only the latest import.
		successfullyImportedJobsCount = 0;
		skippedWinTaskJobs.clear();
		// - gather definitions into job properties of this host
		JavaScriptCommand cmd = new JavaScriptCommand();
		// The timeout constant is in seconds and execWait takes milliseconds, so 3 * 60 * 1000 =
		// 180000 ms.
		int pid = cmd.execRun(WINTASK_CMD_INTERFACE);
		byte[] output = cmd.execWait(pid, WINTASK_CMD_TIMEOUT*1000);
		
		// - parse details
		JobProperties[] jobs = parseJobDefinitions(new String(output));
		
		JID targetFolderId = null;
		
		// - check if there's a destination folder
		String folderName = MessageFormat.format(
				folderNamePattern, getFolderPatternParameters());  		
		for(SchedIterator folders = business.getJobDb().getFolders();
			folders.hasNext();){
			Folder folder = (Folder)folders.next();
			
			// An existing folder for this host is reused, so repeated imports land in the same
			// folder.
			if(folder.getName().equals(folderName)){
					// - if it exists then we don't create it again
					targetFolderId = folder.getId();
					break;
			}
		}
		
		// - create folder if necessary
		if(targetFolderId == null){				
			targetFolderId = createFolder();
		}
		
		// Import all jobs
		for(int idx=0; idx < jobs.length; idx++){
			// One failed job does not stop the rest; it is recorded in the skipped map under its
			// id.
			try{
				addJob(targetFolderId, jobs[idx]);
				successfullyImportedJobsCount++;
			}catch(SchedException e){
				log.debug(e);
				skippedWinTaskJobs.put(jobs[idx].getId(), jobs[idx]);
			}
		}
		
		// - success dialog
		CustomOptionPane.showMessageDialog(
				frame,
				Resources.get(RES_PREFIX + "import_completed",
						new Object[] {
							Integer.valueOf(successfullyImportedJobsCount),
							Integer.valueOf(skippedWinTaskJobs.size())
						}),
				Resources.get("Global.popup_title"),
				skippedWinTaskJobs.size() > 0 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);		
	}
	
	// ======================================================================
	// PRIVATE
	// ======================================================================
	/**
	 * Parse all task definitions from the string.
	 * 
	 * @param String
	 *            Localhost command line output.
	 * @return JobProperties[] Parsed job properties of the localhost.
	 */
	private JobProperties[] parseJobDefinitions(String taskString) throws SchedException {
		ArrayList schedTasks = new ArrayList();
		ArrayList schedList = new ArrayList();

		// The output lists one task per block, and blocks are separated by a blank line; the CRLF
		// separators match the Windows line endings of the command output.
		String[] taskEntries = taskString.split("\r\n\r\n");
		for(int idx=0; idx<taskEntries.length; idx++){
			String[] taskFields = taskEntries[idx].split("\r\n");
			// Blocks with one line or none carry no task fields and are skipped.
			if(taskFields.length > 1){
				// - fill entry with task details
				SchTask task;
				// A block that SchTask cannot parse is logged and dropped; it never reaches the
				// skipped-jobs map or the counts shown to the user.
				try{
					task = new SchTask(taskFields);
					schedTasks.add(task);
				}catch(Exception e){
					log.error(e.getMessage());
				}
			}
		}
		
		SchTask[] tasks = (SchTask[])schedTasks.toArray(new SchTask[0]);		
		for(int idx=0; idx<tasks.length; idx++){
			SchTask task = tasks[idx];
			try{
				if (task.TaskName != null) {
					JobProperties schedEntry = new JobProperties();
					// - Set default queue and calendar for all tasks
					schedEntry.setQueueId(business.getQueueSet().getDefault().getId());
					schedEntry.setCalendarId(business.getJobCalendarSet().getDefault().getId());

					schedEntry.setName(task.TaskName);
					
					if(task.ScheduledTaskState != null)
						schedEntry.setEnabled(!task.ScheduledTaskState.equals("Disabled"));									

					// - Schedule type - must be defined before all other attributes
					if(task.ScheduledType != null){
						if (task.ScheduledType.equals("Daily") || 
							task.ScheduledType.equals("Minute")) {
							schedEntry.setScheduleType(SchedPtrn.ALL_DAY);
						} else if (task.ScheduledType.equals("Weekly")) {
							schedEntry.setScheduleType(SchedPtrn.DAILY);
						} else if (task.ScheduledType.equals("Monthly")) {
							schedEntry.setScheduleType(SchedPtrn.MONTHLY);
						} else if (task.ScheduledType.equals("Once")) {
							schedEntry.setScheduleType(SchedPtrn.ONE_TIME);
						} else if (task.ScheduledType.equals("At System Startup")) {
							schedEntry.setScheduleType(SchedPtrn.STARTUP);
						} else {
							schedEntry.setScheduleType(SchedPtrn.NO_SCHEDULE);
						}
					}
					
					// - All other Schedule details
					if(task.Comment != null)
						schedEntry.setDescription(task.Comment);
					if (task.TaskToRun != null) 
						schedEntry.setText(task.TaskToRun);
					if (task.StartIn != null) 
						schedEntry.setStartIn(task.StartIn);
					if (task.RunAsUser != null) 
						schedEntry.setSecurityUsername(task.RunAsUser);

					// The value is "hours:minutes". For example, "72:00" gives 60 * (72 * 60 + 0)
					// = 259200 seconds. A value without a colon fails outside the
					// NumberFormatException catch, and the outer catch then drops the whole task.
					if (task.StopTaskIfRunsXHoursAndXMins != null) {
						try{
							String[] timeouts = task.StopTaskIfRunsXHoursAndXMins.split(":");
							
							// hours and minutes converted to seconds
							schedEntry.setTimeout(60*(Integer.parseInt(timeouts[0])*60 + 
									Integer.parseInt(timeouts[1])));
						}catch(NumberFormatException e){
							log.error("Invalid numeric format "+e);
						}
					}
					
					// StartDate replaces the date part and keeps the existing time; StartTime
					// below then replaces the time part, so the date must be applied before the
					// time.
					if (task.StartDate != null) {
						RecurrencePattern rp = schedEntry.getRecPattern();						
						try{
							rp.setStart(DateUtil.datePlusTime(
									DateUtil.getDateFormatUsual().parse(task.StartDate),
									rp.getStart(), false));
						}catch(ParseException e){
							log.error("Invalid date format "+e);
						}
					}
					if (task.StartTime != null) {
						RecurrencePattern rp = schedEntry.getRecPattern();
						try{
							// - find out if seconds field is present or not.
							
							DateFormat format = (task.StartTime.indexOf(":") < 
									task.StartTime.lastIndexOf(":") ?
											DateUtil.getWebTimeFormat() : 
											DateUtil.getWebTimeFormatWithoutSeconds());
								
							Date time = format.parse(task.StartTime);
						
							rp.setStart(DateUtil.datePlusTime(rp.getStart(), time, false));						
						}catch(ParseException e){
							log.error("Invalid time format "+e);
						}						
					}
					
					if (task.EndDate != null) {
						RecurrencePattern rp = schedEntry.getRecPattern();						
						try{
							rp.setEnd(DateUtil.getDateFormatUsual().parse(task.EndDate));
						}catch(ParseException e){
							log.error("Invalid date format "+e);
						}
					}
					
					// - schedule type definitions
					if (task.Days != null) {
						String[] daysOfWeek = task.Days.split(",");
						RecurrencePattern rp = schedEntry.getRecPattern();
						// schtasks may list days abbreviated and after a blank ("MON, FRI"); as in
						// getDayNumbers, a name is known by its first three letters, and it is
						// widened to the full name.
						for (int i = 0; i < daysOfWeek.length; i++) {
							daysOfWeek[i] = daysOfWeek[i].trim();
							for (String name : new String[] {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"})
								if (daysOfWeek[i].toUpperCase().startsWith(name.substring(0, 3)))
									daysOfWeek[i] = name;
						}
						// Weekdays are rebuilt from scratch as a bit set, Sunday = 1 through
						// Saturday = 0x40. For example, "MONDAY,FRIDAY" gives 2 | 0x20 = 0x22.
						rp.setWeekdays(0);						
						for(int daysIdx=0; daysIdx<daysOfWeek.length; daysIdx++){
							if(schedEntry.getScheduleType() == SchedPtrn.DAILY){
								int weekdaysValue = rp.getWeekdays();
								if ("SUNDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 1);								
								}else if ("MONDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 2);								
								}else if ("TUESDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 4);
								}else if ("WEDNESDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 8);								
								}else if ("THURSDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 0x10);								
								}else if ("FRIDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 0x20);								
								}else if ("SATURDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setWeekdays(weekdaysValue | 0x40);								
								}
							}else { // monthly
								// For non-weekly types only one weekday is kept, and a later name
								// overwrites an earlier one. Numeric entries set the day of the
								// month instead.
								if ("SUNDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.SUNDAY);								
								}else if ("MONDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.MONDAY);								
								}else if ("TUESDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.TUESDAY);
								}else if ("WEDNESDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.WEDNESDAY);								
								}else if ("THURSDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.THURSDAY);								
								}else if ("FRIDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.FRIDAY);								
								}else if ("SATURDAY".equalsIgnoreCase(daysOfWeek[daysIdx])){
									rp.setDayInWeek(Calendar.SATURDAY);								
								}else if(StringUtil.IsInteger(daysOfWeek[daysIdx])){
									rp.setDayInMonth(Integer.parseInt(daysOfWeek[daysIdx]));
								}
							}
						}
					}
	                if (task.Months != null) {
	                    String[] months = task.Months.split(",");
	                    // A full list of twelve months means every month, so the default calendar
	                    // is kept; any shorter list gets its own inclusive calendar.
	                    if (months.length < 12) // 12 months and 'every month'
	                        schedEntry.setCalendarId(createCalendarByMonths(
	                                schedEntry.getName(),
	                                months));
	                } 
		                
					if(task.Schedule != null){
						String schedule = task.Schedule;
						
						// "Every N days" is mapped by size. N up to 6 becomes a monthly schedule,
						// 7 becomes weekly on the start date's weekday, and anything larger
						// becomes an explicit calendar.
						if(schedule.matches(".* every ?[0-9]+ days.*")){
							// - Task scheduled for Every # day or every day
							String everyPart = schedule.substring(schedule.indexOf(" every ")+7);
							int dayFrames = Integer.parseInt(
									everyPart.substring(0, everyPart.indexOf(" days")).trim());
								
							if(dayFrames <= 6){
								// - This task is better handled via monthly schedule type
								schedEntry.setScheduleType(SchedPtrn.MONTHLY);
								RecurrencePattern rp = schedEntry.getRecPattern();
								rp.setDayInMonth(1);
								
								PrimitiveList repeatDaysList =
									new PrimitiveList(BusinessObject.INTEGER_TYPE);
								
								// Day 1 plus every N-th day after it within the month. For N = 3
								// this gives 1, 4, 7, ..., 28, and the sequence restarts on day 1
								// each month.
								for(int i=1+dayFrames; i<31; i+=dayFrames){
									repeatDaysList.add(Integer.valueOf(i));
								}
								
								rp.setRepeatDayList(repeatDaysList);								
								
							}else if(dayFrames == 7){
								// - This task is better handled via weekly schedule type
								schedEntry.setScheduleType(SchedPtrn.DAILY);								
								RecurrencePattern rp = schedEntry.getRecPattern();
								
								Date startDate = rp.getStart();
								Calendar cal = Calendar.getInstance();
								cal.setTime(startDate);
								// DAY_OF_WEEK 1=SUNDAY .. 7=SATURDAY maps to weekday bits 1 .. 0x40
								rp.setWeekdays(1 << (cal.get(Calendar.DAY_OF_WEEK) - 1));								
								
							}else{
								// - Weekly and monthly basis is not sufficient here. Use inclusive calendar							
								RecurrencePattern rp = schedEntry.getRecPattern();
								
								Date startDate = rp.getStart();
								Calendar cal = Calendar.getInstance();
								cal.setTime(startDate);
								schedEntry.setCalendarId(createCalendarByDays(
										schedEntry.getName(), cal, dayFrames));
							}
						} else if (schedule.matches(".*of every ?[0-9]+ weeks.*")) {
							// - Inclusive calendar is the only possibility for either
							//   Weekly or Monthly
							String everyPart = schedule.substring(schedule.indexOf("of every ")+9);
							int weeksFrames = Integer.parseInt(
									everyPart.substring(0, everyPart.indexOf(" weeks")).trim());

							RecurrencePattern rp = schedEntry.getRecPattern();
							
							Date startDate = rp.getStart();
							Calendar cal = Calendar.getInstance();
							cal.setTime(startDate);
							
							// This needs task.Days. When it is absent the exception is caught by
							// the outer catch and the task is dropped.
							String[] daysNumbers = task.Days.split(",");
							
							schedEntry.setCalendarId(createCalendarByWeeks(
									schedEntry.getName(), daysNumbers, cal, weeksFrames));							
						}
					}
					
					// all other attributes
					if (task.RepeatEvery != null) {
						String[] parts = task.RepeatEvery.split(" ");
						// A repeat interval turns the job into type 1 whatever was set before. For
						// example, "2 Hour(s)" gives 120 minutes.
						if (((parts.length > 0) && StringUtil.IsInteger(parts[0]))) {
							int timevalue = Integer.parseInt(parts[0]);
							if (task.RepeatEvery.contains("Minute")) {
								schedEntry.setScheduleType(SchedPtrn.ALL_DAY);
								schedEntry.getRecPattern().setRepeatEveryMin(timevalue);
							} else if (task.RepeatEvery.contains("Hour")) {
								schedEntry.setScheduleType(SchedPtrn.ALL_DAY);
								schedEntry.getRecPattern().setRepeatEveryMin(timevalue * 60);
							}
						}
					}
					
					schedList.add(schedEntry);
				}
			} catch (Exception e) {
				// A failure drops only this task; the remaining tasks are still converted.
				log.error(MessageFormat.format("Wintask \"{0}\" processing exception: {1}", task.TaskName, e.getMessage()));
			}
		}

		return (JobProperties[])schedList.toArray(new JobProperties[0]);
	}
	
	/**
	 * Get an int value of the month's name
	 * @param String Abbreviated month name (eg. Jan, May, Dec)
	 * @return int Month value (1-12)
	 */
	private int getMonthNumber(String monthName) throws SchedException {
		String[] months = new String[]{
				"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", 
				"AUG", "SEP", "OCT", "NOV", "DEC"};
		
		boolean found = false;
		int idx;
		
		String effectiveName=monthName.trim().toUpperCase();
		
		for(idx=0; idx<months.length; idx++){
			// Names are matched by prefix and case-insensitively, so "January" and "jan" both give
			// 1. An unknown name throws, which makes createCalendarByMonths fail and the task get
			// dropped.
			if(effectiveName.startsWith(months[idx])){
				found = true;
				break;
			}
		}
		
		if(!found)
			throw new SchedException(SchedException.CALENDAR_IMPORT_ERROR);
		
		return idx+1;
	}
	
	/**
	 * Get an int array of the days' numbers
	 * @param String Abbreviated day names (eg. Mon, Wed, Fri, etc.)
	 * @return int[] A table of ints which denotes which week days are enabled.
	 */
	private int[] getDayNumbers(String[] days){
		int[] ret = new int[days.length];
		int idx, i;
		
		// "Everyday" as the only entry selects all seven day indexes.
		if(days.length == 1 && days[0].equals("Everyday"))
			return new int[]{0, 1, 2, 3, 4, 5, 6};
		
		i=0;
		String[] daysOfWeek = new String[]{
				"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
		
		
		for(idx=0; idx<days.length; idx++){
			for(int innerIdx=0; innerIdx<daysOfWeek.length; innerIdx++){
				if(days[idx].trim().toUpperCase().startsWith(daysOfWeek[innerIdx])){
					ret[i] = innerIdx;
					i++;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Check if a provided day number is on the days' number list
	 * @param int[] Week days as defined by getDayNumbers.
	 * @param int Day that is to be checked
	 * @return boolean True is day is contained in daysTable, false otherwise
	 */
	private boolean isDayChosen(int[] daysTable, int day){
		for(int idx=0; idx<daysTable.length; idx++){
			if(day == daysTable[idx])
				return true;
		}
		
		return false;
	}

	private int getMonthLastDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Create a new inclusive calendar 
	 * @param String Calendar name
	 * @return JobCalendar The new, not yet registered, inclusive calendar.
	 */
	private JobCalendar createInclusiveCalendar(String name){	
		// Name clashes get suffixes " (2)", " (3)" and so on until a free name is found. A lookup
		// that throws counts as "no such calendar". The returned calendar is not registered yet;
		// each caller registers it.
		int calNum=2;
		JobCalendar cal = null;
		String baseName = name;
		
		// - If a calendar of this name already exists, try another name
		// until there is no such name on list
		try{
			cal = business.getJobCalendarSet().get(name);			
		}catch(SchedException e){}
		
		while(cal != null){
			name = baseName + " ("+calNum+")";
			calNum++;
			try{
				cal = business.getJobCalendarSet().get(name);				
			}catch(SchedException e){}
		}
		
		cal = new JobCalendar();
		cal.setName(name);
		cal.setDefaultCalendar(false);
		cal.setExclusive(false); 

		return cal;
	}
	
	/**
	 * Create a JobCalendar object
	 * @param String AT task name
	 * @param Calendar Start time set on calendar for offset
	 * @param int Interval between days
	 * @return JID Id of the created calendar
	 */		
	private JID createCalendarByDays(String name,
			 Calendar startCal,
			 int dayFrames) throws SchedException {
		log.debug("Generating new by-days calendar "+name);
		// An interval of 0 would never move the start past now, so it is rejected.
		if(dayFrames == 0)
			throw new SchedException(SchedException.CALENDAR_IMPORT_ERROR);
		
		JobCalendar calendar = createInclusiveCalendar(name);
		Set calItems = calendar.getCalendarItems();
		
		Date now = Calendar.getInstance().getTime();
		long todayLong = now.getTime();  

		Calendar dateCal = Calendar.getInstance();

		// - move calendar start to the first occurrence not before now
		while(startCal.getTime().getTime() < todayLong){
			startCal.add(Calendar.DAY_OF_YEAR, dayFrames);
		}
		
		//	- generate entries for YEAR_FRAME years
		int currYear = startCal.get(Calendar.YEAR);
				
		for(int year=currYear; year<currYear+YEAR_FRAME; year++){
			for(int month=0; month<12; month++){
				int lastDay = getMonthLastDay(year, month);
				for(int day=1; day<=lastDay; day++){
					dateCal.set(year, month, day);
					
					// Each date on or after the next occurrence is added, and the next occurrence
					// then moves N days ahead.
					if(dateCal.getTime().getTime() >= startCal.getTime().getTime()){
		            	calItems.add(JobCalendarItem.createJobCalendarItem(
		            			""+year+","+month+","+day+","));
		            	startCal.add(Calendar.DAY_OF_YEAR, dayFrames);
					}
				}
			}
		}
		
		business.getJobCalendarSet().addJobCalendar(calendar);
		return calendar.getId(); 
	}

	/**
	 * Create a JobCalendar object
	 * @param String AT task name
	 * @param String[] Day names
	 * @param Calendar Start time set on calendar for offset
	 * @param int Interval between weeks
	 * @return JID Id of the created calendar
	 */	
	private JID createCalendarByWeeks(String name,
			String[] days,
			Calendar startCal,
			int weekFrames) throws SchedException {
		log.debug("Generating new by-weeks calendar "+name);
		if(weekFrames == 0)
			throw new SchedException(SchedException.CALENDAR_IMPORT_ERROR);
		
		int[] daysNumbers = getDayNumbers(days);
		JobCalendar calendar = createInclusiveCalendar(name);
		Set calItems = calendar.getCalendarItems();
		
		Calendar dateCal = Calendar.getInstance();
		Calendar offCal = (Calendar)startCal.clone();
		
		// Week entries start from the current year rather than the task's start year.
		int currYear = Calendar.getInstance().get(Calendar.YEAR);

		//- generate entries for YEAR_FRAME years
		for(int year=currYear; year<currYear+YEAR_FRAME; year++){
			for(int month=0; month<12; month++){
				int lastDay = getMonthLastDay(year, month);
				for(int day=1; day<=lastDay; day++){
					dateCal.set(year, month, day);
					
					int dayNumber = dateCal.get(Calendar.DAY_OF_WEEK) - 1;
					
					if(dateCal.getTime().getTime() >= startCal.getTime().getTime()){
						if(isDayChosen(daysNumbers, dayNumber)){
							calItems.add(JobCalendarItem.createJobCalendarItem(
									""+year+","+month+","+day+","));
							if(daysNumbers[0] == dayNumber)
								offCal.add(Calendar.DAY_OF_YEAR, weekFrames*7);	
						}
						
						if(dayNumber == 6)
							startCal = (Calendar)offCal.clone();
					}
				}
			}
		}
		
		business.getJobCalendarSet().addJobCalendar(calendar);
		return calendar.getId(); 
	}

	/**
	 * Create a JobCalendar object
	 * @param String AT task name
	 * @param String[] Month names
	 * @return JID Id of the created calendar
	 * @throws SchedException 
	 */
	private JID createCalendarByMonths(String name,
						 String[] months) throws SchedException{
		log.debug("Generating new by-months calendar "+name);
		JobCalendar calendar = createInclusiveCalendar(name);
		Set calItems = calendar.getCalendarItems();
		
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		
		// - Add new items to calendar
		for(int year=currYear; year<currYear+YEAR_FRAME; year++){
			for ( String monthStr : months) {
				int monthInt = getMonthNumber(monthStr);
				int lastDay = getMonthLastDay(year, monthInt-1);
				for(int day=1; day<=lastDay; day++){
					calItems.add(JobCalendarItem.createJobCalendarItem(
							""+year+","+(monthInt-1)+","+day+","));
				}
			}
		}
		
		business.getJobCalendarSet().addJobCalendar(calendar);
		return calendar.getId();		
	}

	private JID createFolder() throws SchedException{
		String folderName = MessageFormat.format(folderNamePattern, getFolderPatternParameters());
		String folderDescription =  MessageFormat.format(folderDescriptionPattern, getFolderPatternParameters());
		log.debug("Adding folder "+folderName);
		Folder folder = new Folder(folderName, folderDescription);
		
		return business.getJobDb().createFolder(folder);
	}
	
	private void addJob(JID folderId, JobProperties job) throws SchedException{
		log.debug("Adding job "+job.getName());
		job.setFolderId(folderId);
		// Imported jobs keep the user name but have security turned off, and no password is
		// imported.
		job.setSecurityEnabled(false);

		business.getJobDb().createJob(job);
	}
	
	private Object[] getFolderPatternParameters(){
		// The host name is upper-cased so the folder name is the same however the resolver spells
		// it.
		return new Object[] {getHostName().toUpperCase()};
	}
	
	private String getHostName(){
		String hostName;
		try{
			hostName = InetAddress.getLocalHost().getCanonicalHostName();
		}catch(UnknownHostException e){
			// When the host cannot be resolved the folder is named after "LOCALHOST".
			hostName = "LocalHost";
		}
		
		return hostName;
	}

	// ======================================================================
	// PUBLIC
	// ======================================================================
	public int getSuccessfullyImportedJobsCount() {
		return successfullyImportedJobsCount;
	}
	
	public Map getSkippedJobs() {
		// This is a read-only view, so it reflects later imports by the same instance.
		return Collections.unmodifiableMap(skippedWinTaskJobs);
	}
}
// ==========================================================================
