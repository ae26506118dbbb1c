package com.allelia.jscheduler.business.importers.wintask;

// ----------------------------------------------
// Sample Output
// ----------------------------------------------
// Folder: \
// HostName:                             MY-PC
// TaskName:                             \InfinityReports Backup
// Next Run Time:                        11/18/2010 7:00:01 PM
// Status:                               Ready
// Last Run Time:                        N/A
// Last Result:                          0
// Creator:                              System error number: 1
// Schedule:                             N/A
// Task To Run:                          C:\Tests\ct-firefox\go-firefox-ct.bat
// Start In:                             N/A
// Comment:                              N/A
// Scheduled Task State:                 Enabled
// Scheduled Type:                       Monthly
// Start Time:                           7:00:00 PM
// Start Date:                           11/18/2010
// End Date:                             N/A
// Days:                                 18
// Months:                               January, February, March, April, May, June, July, August, September, 
// Repeat: Every:                        N/A
// Repeat: Until: Time:                  N/A
// Repeat: Until: Duration:              N/A
// Repeat: Stop If Still Running:        N/A
//
// HostName:                             MY-PC
// TaskName:                             \LetsetNoteAppAutoUpdater
// Next Run Time:                        12/20/2008 8:00:00 AM
// Last Run Time:                        N/A
// Last Result:                          0
// Creator:                              System error number: 1
// Start In:                             N/A
// Scheduled Task State:                 Enabled
// Idle Time:                            Disabled
// Power Management:                     Stop On Batteries
// Run As User:                          SomeUser
// Delete Task If Not Rescheduled:       Enabled
// Stop Task If Runs X Hours and X Mins: 72:00:00
// Schedule:                             Scheduling data is not available in this format.
// Schedule Type:                        On demand only
// Start Time:                           N/A
// Comment:                              N/A
// Scheduled Task State:                 Disabled
// Source:                               N/A
// Type:                                 N/A
// Action:                               JLLTSLETNOTEAPAUPD
// Status:                               Disabled

class SchTask {
	/**
	 * Every field holds the trimmed text after its label. It stays null when the label never
	 * appeared or its value was "N/A" or empty. Nothing here is parsed into dates or numbers.
	 */
	String HostName = null;
	String TaskName = null;
    String NextRunTime = null;
	String Status = null;
	String LastRunTime = null;
    String LastResult = null;
    String Creator = null;
    String Schedule = null;
	String TaskToRun = null;
    String StartIn = null;
	String Comment = null;
    String ScheduledTaskState = null;
    String ScheduledType = null;
    String StartTime = null;
	String StartDate = null;
    String EndDate = null;
    String Days = null;
	String Months = null;
    String RunAsUser = null;
    String DeleteTaskIfNotRescheduled = null;
	String StopTaskIfRunsXHoursAndXMins = null;
    String RepeatEvery = null;
    String RepeatUntilTime = null;
	String RepeatUntilDuration = null;
    String RepeatStopIfStillRunning = null;
    String IdleTime = null;
	String PowerManagement = null;
	
	/**
	 * Takes the lines of one task block, one "Label: value" pair per element. The array and every
	 * element must be non-null, or a NullPointerException is thrown. Lines that match no label,
	 * such as blank separators, are skipped.
	 */
	public SchTask(String[] fields_) {
		// Labels must sit at the very start of the line, so a line with leading spaces sets
		// nothing. No label is a prefix of another ("Schedule:" needs the colon right after
		// "Schedule"), so each line fills at most one field.
		for (int i = 0; i < fields_.length; i++) {
			String line = fields_[i];
			
			// These are separate ifs checked for every line, not an else-if chain, so when a label
			// repeats within a block the last occurrence wins. In the second sample "Scheduled
			// Task State:" appears as Enabled and then Disabled, which leaves Disabled.
			if (line.startsWith("HostName:")) {
				HostName = line.substring("HostName:".length()).trim();
			}
			if (line.startsWith("TaskName:")) {
				TaskName = line.substring("TaskName:".length()).trim();
			}
		    if (line.startsWith("Next Run Time:")) {
		    	NextRunTime = line.substring("Next Run Time:".length()).trim();
		    }
			if (line.startsWith("Status:")) {
				Status = line.substring("Status:".length()).trim();
			}
			if (line.startsWith("Last Run Time:")) {
				LastRunTime = line.substring("Last Run Time:".length()).trim();
			}
		    if (line.startsWith("Last Result:")) {
		    	LastResult = line.substring("Last Result:".length()).trim();
		    }
		    if (line.startsWith("Creator:")) {
		    	Creator = line.substring("Creator:".length()).trim();
		    }
		    if (line.startsWith("Schedule:")) {
		    	Schedule = line.substring("Schedule:".length()).trim();
		    }
			if (line.startsWith("Task To Run:")) {
				TaskToRun = line.substring("Task To Run:".length()).trim();
			}
		    if (line.startsWith("Start In:")) {
		    	StartIn = line.substring("Start In:".length()).trim();
		    }
			if (line.startsWith("Comment:")) {
				Comment = line.substring("Comment:".length()).trim();
			}
		    if (line.startsWith("Scheduled Task State:")) {
		    	ScheduledTaskState = line.substring("Scheduled Task State:".length()).trim();
		    }
		    if (line.startsWith("Scheduled Type:")) {
		    	ScheduledType = line.substring("Scheduled Type:".length()).trim();
		    }
			if (line.startsWith("Start Time:")) {
				StartTime = line.substring("Start Time:".length()).trim();
			}
		    if (line.startsWith("Start Date:")) {
		    	StartDate = line.substring("Start Date:".length()).trim();
		    }
			if (line.startsWith("End Date:")) {
				EndDate = line.substring("End Date:".length()).trim();
			}
		    if (line.startsWith("Days:")) {
		    	Days = line.substring("Days:".length()).trim();
		    }
		    if (line.startsWith("Months:")) {
		    	Months = line.substring("Months:".length()).trim();
		    }
		    if (line.startsWith("Run As User:")) {
		    	RunAsUser = line.substring("Run As User:".length()).trim();
		    }
			if (line.startsWith("Delete Task If Not Rescheduled:")) {
				DeleteTaskIfNotRescheduled = line.substring("Delete Task If Not Rescheduled:".length()).trim();
			}
		    if (line.startsWith("Stop Task If Runs X Hours and X Mins:")) {
		    	StopTaskIfRunsXHoursAndXMins = line.substring("Stop Task If Runs X Hours and X Mins:".length()).trim();
		    }
		    if (line.startsWith("Repeat: Every:")) {
		    	RepeatEvery = line.substring("Repeat: Every:".length()).trim();
		    }
		    if (line.startsWith("Repeat: Until: Time:")) {
		    	RepeatUntilTime = line.substring("Repeat: Until: Time:".length()).trim();
		    }
			if (line.startsWith("Repeat: Until: Duration:")) {
				RepeatUntilDuration = line.substring("Repeat: Until: Duration:".length()).trim();
			}
		    if (line.startsWith("Repeat: Stop If Still Running:")) {
		    	RepeatStopIfStillRunning = line.substring("Repeat: Stop If Still Running:".length()).trim();
		    }
			if (line.startsWith("Idle Time:")) {
				IdleTime = line.substring("Idle Time:".length()).trim();
			}
			if (line.startsWith("Power Management:")) {
				PowerManagement = line.substring("Power Management:".length()).trim();
			}
		}
		
		// Normalising after the loop acts on each field's final value. A repeated label whose last
		// value is N/A therefore ends as null, even if an earlier line had data.
		this.HostName = normalizeNA(this.HostName);
		this.TaskName = normalizeNA(this.TaskName);
	    this.NextRunTime = normalizeNA(this.NextRunTime);
		this.Status = normalizeNA(this.Status);
		this.LastRunTime = normalizeNA(this.LastRunTime);
	    this.LastResult = normalizeNA(this.LastResult);
	    this.Creator = normalizeNA(this.Creator);
	    this.Schedule = normalizeNA(this.Schedule);
		this.TaskToRun = normalizeNA(this.TaskToRun);
	    this.StartIn = normalizeNA(this.StartIn);
		this.Comment = normalizeNA(this.Comment);
	    this.ScheduledTaskState = normalizeNA(this.ScheduledTaskState);
	    this.ScheduledType = normalizeNA(this.ScheduledType);
		this.StartTime = normalizeNA(this.StartTime);
	    this.StartDate = normalizeNA(this.StartDate);
		this.EndDate = normalizeNA(this.EndDate);
	    this.Days = normalizeNA(this.Days);
		this.Months = normalizeNA(this.Months);
	    this.RunAsUser = normalizeNA(this.RunAsUser);
		this.DeleteTaskIfNotRescheduled = normalizeNA(this.DeleteTaskIfNotRescheduled);
	    this.StopTaskIfRunsXHoursAndXMins = normalizeNA(this.StopTaskIfRunsXHoursAndXMins);
	    this.RepeatEvery = normalizeNA(this.RepeatEvery);
	    this.RepeatUntilTime = normalizeNA(this.RepeatUntilTime);
		this.RepeatUntilDuration = normalizeNA(this.RepeatUntilDuration);
	    this.RepeatStopIfStillRunning = normalizeNA(this.RepeatStopIfStillRunning);
		this.IdleTime = normalizeNA(this.IdleTime);
		this.PowerManagement = normalizeNA(this.PowerManagement);
	}
	
	/**
	 * Only the exact, case-sensitive strings "N/A" and "" become null. Null and any other text,
	 * including "n/a" or a lone space, pass through unchanged.
	 */
	private String normalizeNA(String str_) {
		if (str_!=null && (str_.equals("N/A") || str_.equals("")))
			return null;
		return str_;
	}
}
