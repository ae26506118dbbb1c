/*
 * Declares the preference operations the business layer uses. For queues, agents, job template
 * groups and templates, database interfaces and profiles, and calendars, it offers add, load,
 * update, delete and id listings. It also offers get/set pairs for single stored values such as
 * the last job database, window placement and options. The load methods declare no checked
 * exception, while most methods that change stored data declare SchedException.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.WindowPlacement;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import java.net.URI;
import java.util.Date;
import java.util.Set;

public interface Settings {

	/**
	 * With no bits set, a bit test against CORE_SETTINGS separates the two flags.
	 */
	public final static int NORMAL_SETTING = 0x00000000;
	public final static int CORE_SETTINGS = 0x00000001;
	/**
	 * Windows registry key paths under HKEY_LOCAL_MACHINE. Each doubled backslash is a Java escape
	 * for one key separator.
	 */
	public final static String JAL_REGISTRY_PATH =
    "HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc."
    + "\\24x7 Scheduler\\5.0";
	public final static String LEGACY_REGISTRY_PATH =
    "HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc."
    + "\\24x7 Scheduler\\3.0";
	/**
	 * The same legacy key under Wow6432Node, the branch where 64-bit Windows keeps registry
	 * entries of 32-bit programs.
	 */
	public final static String LEGACY_REGISTRY_PATH_Wow6432Node =
		"HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\SoftTree Technologies, Inc."
		+ "\\24x7 Scheduler\\3.0";

	public void init(String fileName) throws SchedException;
	public String getStartupDir();
	public boolean isCreatedDuringProgramStartup();
	
	public void addQueue(JobQueue jq) throws SchedException;
	public void loadQueue(JID jid, JobQueue jq);
	public void updateQueue(JID jid, JobQueue jq) throws SchedException;
	public void deleteQueue(JID id) throws SchedException;
	/**
	 * Returns a raw Set of ids.
	 */
	public Set getQueueIds();

	public void addAgent(JobAgent a) throws SchedException;
	public void loadAgent(JID jid, JobAgent a);
	public void updateAgent(JID jid, JobAgent a) throws SchedException;
	public void deleteAgent(JID id) throws SchedException;
	public Set getAgentIds();

	public void addJobTemplateGroup(JobTemplateGroup jtg) throws SchedException;
	public void deleteJobTemplateGroup(JID jid) throws SchedException;
	public void updateJobTemplateGroup(JID jid, JobTemplateGroup jtg) throws SchedException;
	public void loadJobTemplateGroup(JID jid, JobTemplateGroup jtg);

	public void addJobTemplate(JobTemplate jt) throws SchedException;
	public void deleteJobTemplate(JID jid) throws SchedException;
	public void updateJobTemplate(JID jid, JobTemplate jt) throws SchedException;
	public void loadJobTemplate(JID jid, JobTemplate jt);

	public Set getJobTemplateGroupIds();
	/**
	 * Lists only the templates of the group with the given id.
	 */
	public Set getJobTemplateIds(JID jtgId);
  
	public URI getLastJobDb() throws SchedException;
	public void setLastJobDb(URI uri) throws SchedException;

	public JID getLastRuntimeJobID() throws SchedException;
	public void setLastRuntimeJobID(JID jobId) throws SchedException;

	public WindowPlacement getWindowPlacement() throws SchedException;
	public void setWindowPlacement(WindowPlacement wp) throws SchedException;

	public void setOptions(Options opt) throws SchedException;
	public Options getOptions() throws SchedException;

	public Set getDbInterfaceIds();
	/**
	 * Unlike addQueue, it returns the JID, so the caller learns the id of the new entry.
	 */
	public JID addDbInterface(DbInterface dbi) throws SchedException;
	public void deleteDbInterface(JID jid) throws SchedException;
	/**
	 * It takes no JID, so the entry to change is identified from the object itself.
	 */
	public void updateDbInterface(DbInterface dbi) throws SchedException;
	public DbInterface getDbInterface(JID jid);

	public Set getDbProfileIds(JID dbiId);
	/**
	 * The profile is added under the interface whose id is given; getDbProfileIds lists profiles
	 * per interface the same way.
	 */
	public JID addDbProfile(JID dbiId, DbProfile dbp) throws SchedException;
	public void deleteDbProfile(JID jid) throws SchedException;
	public void updateDbProfile(DbProfile dbp) throws SchedException;
	public DbProfile getDbProfile(JID jid);

	public Set getJobCalendarIds();
	public void loadJobCalendar(JID jid, JobCalendar jc);
	public void deleteJobCalendar(JID jid) throws SchedException;
	public void addJobCalendar(JobCalendar jc) throws SchedException;
	public void updateCalendar(JobCalendar jc) throws SchedException;

	public Date getLastHtmlReportDate() throws SchedException;
	public void setLastHtmlReportDate(Date lastHtmlReportDate)
		throws SchedException;
    public boolean isPasswordsWereConverted();
}
