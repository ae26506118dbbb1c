/*
 * Buffers preference edits and, when the open file is the working directory's preferences.xml,
 * copies them into the application's live queue, calendar, agent, template-group and database
 * profile sets on save. add, update and delete record their objects in pending lists after or
 * before the base operation. save writes the file first, then replays pending adds, updates and
 * deletes in that order and empties the lists. close drops whatever is still pending. For any
 * other file the class behaves like its base.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PrefDatabaseCore extends AbstractPrefDatabase {

	/** the preferences file whose changes are also applied to the live object sets on save */
	private final static String CURRENT = System.getProperty("user.dir") + File.separator + "preferences.xml";

	/**
	 * Objects added since the last save, in call order.
	 */
	private ArrayList objList = new ArrayList();
	/**
	 * Only agents and calendars are acted on at save.
	 */
	private ArrayList updated = new ArrayList();
	private JobCalendarSet calendarSet;
	private AgentSet agentSet;
	private QueueSet queueSet;
	private JobTemplateSet jobTemplateSet;
	private ProfileManager profileManager;
	/**
	 * Maps an added object to the JID given to add; save uses it only for DbProfile, and a profile
	 * added with a null JID is never registered live.
	 */
	private HashMap idMap = new HashMap();
	/**
	 * Live DbInterface and DbProfile objects to remove at save.
	 */
	private ArrayList deleted = new ArrayList();
	
	public PrefDatabaseCore(BusinessInternal bi) {
		super(bi);
		calendarSet = bi.getJobCalendarSet();
		agentSet = bi.getAgents();
		jobTemplateSet = bi.getJobTemplateSet();
		queueSet = bi.getQueueSet();
		profileManager = bi.getDbProfileManager();
	}

	/**
	 * The base add runs first, so if it throws, nothing is buffered.
	 */
	public synchronized JID add(JID jid, BusinessObject obj) throws SchedException {
		super.add(jid, obj);
		if (isActive()) {
			objList.add(obj);
			if (jid != null) {
				idMap.put(obj, jid);
			}
		}
		return obj.getId();
	}
	
	public synchronized void update(JID jid, BusinessObject obj) throws SchedException {
		super.update(jid, obj);
		if (isActive()) {
			updated.add(obj);
		}
	}
	
	/**
	 * The element type is read before super.delete, while the element can still be found. If the
	 * profile manager holds no live object for the JID, the item was only added in this session,
	 * so its pending add is dropped: adding then deleting an interface before save leaves the live
	 * set untouched.
	 */
	public synchronized void delete(JID jid) throws SchedException {
		if (isActive()) {
			int type = super.parseElementType(findElement(jid));
			// 9: database interface, 10: database profile
			if (type == BusinessObject.DB_INTERFACE_TYPE) {
				DbInterface di = profileManager.getInterface(jid);
				if (di != null) {
					deleted.add(di);
				} else {
					removePending(jid);
				}
			} else if (type == BusinessObject.DB_PROFILE_TYPE) {
				DbProfile dp = profileManager.getProfile(jid);
				if (dp != null) {
					deleted.add(dp);
				} else {
					removePending(jid);
				}
			}
		}
		super.delete(jid);
	}
	
	/**
	 * If the file write throws, the pending lists stay intact for a later save. Adds run before
	 * deletes, so an object both added and deleted in one session never reaches the live sets.
	 */
	public synchronized void save() throws SchedException {
		super.save();
		if (isActive()) {

			for (int i = 0, n = objList.size(); i < n; ++i) {
				Object o = objList.get(i);
				if (o instanceof JobQueue) {
					JobQueue jq = (JobQueue) o;
        	queueSet.add(jq);
				} else if (o instanceof JobCalendar) {
					JobCalendar jc = (JobCalendar) o;
					calendarSet.addJobCalendar(jc);
				} else if (o instanceof JobAgent) {
					JobAgent a = (JobAgent) o;
        	agentSet.add(a);
				} else if (o instanceof JobTemplateGroup) {
					JobTemplateGroup jtg = (JobTemplateGroup) o;
					jobTemplateSet.add(jtg);
				} else if (o instanceof DbInterface) {
					DbInterface di = (DbInterface) o;
					profileManager.addInterface(di);
				} else if (o instanceof DbProfile) {
					DbProfile dp = (DbProfile) o;
					JID jid = (JID) idMap.get(dp);
					if (jid != null) {
						profileManager.addProfile(jid, dp);
					}
				}
			}

			// Dispatch is by object type; updates of other types are not copied to live sets.
			for (int i = 0, n = updated.size(); i < n; ++i) {
				BusinessObject o = (BusinessObject) updated.get(i);
				int objectType = o.getObjectType();
				// 6: agent, 11: job calendar
				if (objectType == BusinessObject.AGENT_TYPE) {
					agentSet.update((JobAgent) o);
				} else if (objectType == BusinessObject.JOB_CALENDAR_TYPE) {
					calendarSet.updateCalendar((JobCalendar) o);
				}
			}

			for (int i = 0, n = deleted.size(); i < n; ++i) {
				Object o = deleted.get(i);
				if (o instanceof DbInterface) {
					DbInterface di = (DbInterface) o;
					profileManager.deleteInterface(di);
				} else if (o instanceof DbProfile) {
					DbProfile dp = (DbProfile) o;
					profileManager.deleteProfile(dp);
				}
			}
			
			// Reached only if every live-set call succeeded; otherwise a later save replays the
			// whole list again.
			objList.clear();
			updated.clear();
			idMap.clear();
			deleted.clear();
		}
	}
	/**
	 * Pending changes are discarded without being applied.
	 */
	public synchronized void close() {
		if (isActive()) {
			objList.clear();
			updated.clear();
			idMap.clear();
			deleted.clear();
		}
		super.close();
	}
	/** Drops a pending add that was never saved to the live sets. */
	private void removePending(JID jid) {
		// Walking backwards keeps indexes valid after a removal, so every entry with this id is
		// removed; a null JID matches nothing.
		for (int i = objList.size() - 1; i >= 0; --i) {
			BusinessObject o = (BusinessObject) objList.get(i);
			if (jid != null && jid.equals(o.getId())) {
				objList.remove(i);
				idMap.remove(o);
			}
		}
	}
	private boolean isActive() {
		// An exact string match, so another spelling of the same path counts as inactive.
		return CURRENT.equals(fileName);
	}
}
