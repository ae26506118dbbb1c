/*
 * Keeps, for each link type, a two-way map between JIDs and names plus an optional default JID,
 * and uses it to turn a job's link names into JIDs and back. Callers fill the maps with put,
 * remove and rename; mapTextLinksToIdLinks and mapIdLinksToTextLinks then rewrite a JobProperties
 * in place, clearing the side they read from. A rename also updates the names stored in the job
 * database through updateJobDb. Every call picks its Mapping by using the int type as an array
 * index.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.db.JobDb;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class LinkMapperImpl implements LinkMapper {
    private static Logger log = Logger.getLogger(LinkMapperImpl.class);
    private BusinessInternal business;


    /**
     * One Mapping per link type, indexed by the type value; mappings[0] is also read directly as
     * the agent mapping.
     */
    private Mapping[] mappings;

    public LinkMapperImpl(BusinessInternal businessServices) {
        this.business = businessServices;

        // The type argument indexes this array directly, so any type outside 0..6 throws
        // ArrayIndexOutOfBoundsException.
        mappings = new Mapping[] {
                new Mapping(), // agent
                new Mapping(), // queue
                new Mapping(), // calendar
                new Mapping(), // db profile
                new Mapping(),
                new Mapping(),
                new Mapping() // report
        };
    }

    public synchronized void setDefaultId(int type, JID id) {
        mappings[type].setDefaultId(id);
    }

    /**
     * Not synchronized, unlike setDefaultId, so it may run while another thread sets the default.
     */
    public JID getDefaultId(int type) {
        return mappings[type].getDefaultId();
    }


    public synchronized void put(int type, JID id, String name) {
        mappings[type].put(id, name);
    }


    public synchronized void remove(int type, JID id) throws SchedException {
        mappings[type].remove(id);
    }


    /**
     * Mapping.map throws IllegalStateException for an unknown id, so oldName is never null and
     * nothing changes or is written to the database in that case.
     */
    public synchronized void rename(int type, JID id, String newName)
            throws SchedException {
        String oldName = mappings[type].map(id);
        if (oldName.equals(newName)) { // same name, do nothing.
            return;
        }
        // The in-memory rename comes before updateJobDb, so if the database update throws, the
        // mapping already holds the new name.
        mappings[type].rename(id, newName);
        updateJobDb(type, oldName, newName);
    }


    public synchronized void mapTextLinksToIdLinks(JobProperties props) {
        props.setAgentId(getDefaultOrMap(AGENT_LINK, props.getAgentName()));
        props.setAgentName(null);

        PrimitiveList agentIdList = null;

        PrimitiveList text = props.getAgentNameList();
        // The agent list is converted only when a default agent exists and the mapped main agent
        // differs from it; otherwise agentIdList stays null and the job's list is cleared below.
        if (text != null && getDefaultId(AGENT_LINK) != null && !getDefaultId(AGENT_LINK).equals(props.getAgentId())) { // multi choice agent and agent default id is different from the current single main agent of the job.
            int count = text.size();
            agentIdList = new PrimitiveList(BusinessObject.ID_TYPE);
            for (int i = 0; i < count; i++) {
                String agentName = (String) text.get(i);
                // Unknown names map to null and are skipped rather than replaced by the default;
                // with names "a" and "x" and only "a" known, the list holds one JID.
                JID agentId = mappings[0].map(agentName);
                if (agentId != null)
                    agentIdList.add(agentId);
            }
            // When no name resolved, the list is dropped; a least-busy job then falls back to the
            // default agent as its main agent.
            if (agentIdList.size() == 0) {
                agentIdList = null;
                if (props.isUseLeastBusy()) {
                    // switch to useLeastBusy only for valid configuration
                    props.setUseLeastBusy(false);
                    props.setAgentId(getDefaultId(AGENT_LINK)); // not only set the main agent to the default agent id but switch to static scheduling too.
                }
            }
        }
        props.setAgentIdList(agentIdList);
        props.setAgentNameList(null);


        // Each single link follows the same rule: a null name stays null, an unknown name becomes
        // the type's default JID (which may itself be null).
        props.setQueueId(getDefaultOrMap(QUEUE_LINK, props.getQueueName()));
        props.setQueueName(null);
        props.setCalendarId(getDefaultOrMap(CALENDAR_LINK, props.getCalendarName()));
        props.setCalendarName(null);
        props.setDbProfileId(getDefaultOrMap(DB_PROFILE_LINK,
                props.getDbProfileName()));
        props.setDbProfileName(null);

        // borrow the db profile mapping for Agent db profile.
        props.getNotificationEvents().setDbProfileId(
                getDefaultOrMap(DB_PROFILE_LINK, props.getNotificationEvents()
                        .getDbProfileName()));
        props.getNotificationEvents().setDbProfileName(null);
    }


    public synchronized void mapIdLinksToTextLinks(JobProperties props) {
        // A non-null id with no name throws IllegalStateException from Mapping.map, so every id
        // stored in the job must still be registered.
        props.setAgentName(getNullOrMap(AGENT_LINK, props.getAgentId()));
        props.setAgentId(null);
        props.setQueueName(getNullOrMap(QUEUE_LINK, props.getQueueId()));
        props.setQueueId(null);
        props.setCalendarName(getNullOrMap(CALENDAR_LINK, props.getCalendarId()));
        props.setCalendarId(null);
        props.setDbProfileName(getNullOrMap(DB_PROFILE_LINK, props.getDbProfileId()));
        props.setDbProfileId(null);

        // borrow the db profile mapping for Agent db profile.
        props.getNotificationEvents().setDbProfileName(
                getNullOrMap(DB_PROFILE_LINK, props.getNotificationEvents()
                        .getDbProfileId()));
        props.getNotificationEvents().setDbProfileId(null);

        PrimitiveList agentIdList = props.getAgentIdList();

        if (agentIdList != null) {
            PrimitiveList agentNameList = new PrimitiveList(BusinessObject.STRING_TYPE);
            int count = agentIdList.size();
            for (int i = 0; i < count; i++) {
                // Only null ids give a null name here; an unregistered id throws instead of being
                // skipped.
                String agentName = getNullOrMap(AGENT_LINK, (JID) agentIdList.get(i));
                if (agentName != null)
                    agentNameList.add(agentName);
            }
            props.setAgentNameList(agentNameList);
        }
    }


    public synchronized String map(int type, JID id) {
        return mappings[type].map(id);
    }


    public synchronized JID map(int type, String name) {
        return mappings[type].map(name);
    }



    // /////////////////////////////////////////////////////////////////
    //
    // Protected routines
    //
    // //////////////////////////////////////////////////////////////////
    protected void updateJobDb(int type, String oldName, String newName)
            throws SchedException {
        // Runs only in master mode and only for types up to DB_PROFILE_LINK, and is skipped
        // silently when the job database is not open.
        if (business.getMode() == Business.MASTER_MODE && type <= DB_PROFILE_LINK) { // jobs link by name to agents, queues, calendars and db profiles only
            JobDb jobDb = business.getJobDb();
            if (jobDb.isOpened()) {
                jobDb.updateRenamedJobLinks(type, oldName, newName);
            }
        }
    }


    /**
     * Returns null for a null name, the mapped JID for a known name, and the type's default JID
     * otherwise.
     */
    private JID getDefaultOrMap(int type, String name) {
        if (name == null) // link is set to "NO LINK"
            return null;

        JID id = mappings[type].map(name);
        if (id == null) // name is not mapped, so use default
            id = mappings[type].getDefaultId();

        return id;
    }


    private String getNullOrMap(int type, JID id) {
        if (id == null) // link is set to "NO LINK"
            return null;
        return mappings[type].map(id);
    }


    /**
     * Holds the two maps kept in step by put, remove and rename, plus the default JID, which is
     * never checked against them.
     */
    private class Mapping {
        private Map textToID;
        private Map idToText;
        private JID defaultId;

        public Mapping() {
            textToID = new HashMap();
            idToText = new HashMap();
        }

        public void setDefaultId(JID id) {
            this.defaultId = id;
        }

        public JID getDefaultId() {
            return defaultId;
        }

        /**
         * If the name already maps to another id, textToID now points to this id while the other
         * id keeps its entry in idToText.
         */
        public void put(JID id, String text) {
            textToID.put(text, id);
            idToText.put(id, text);
        }

        public void remove(JID id) {
            // Looks the name up first, so an unknown id throws IllegalStateException before either
            // map changes.
            String text = map(id);
            textToID.remove(text);
            idToText.remove(id);
        }

        public String map(JID id) {
            String text = (String) idToText.get(id);
            if (text == null) {
                throw new IllegalStateException("name not found for id: " + id);
            }
            return text;
        }

        public JID map(String text) {
            return (JID) textToID.get(text);
        }

        public void rename(JID id, String newText) {
            // Both old entries are removed before put, so the old name no longer resolves to this
            // id.
            String text = map(id);
            idToText.remove(id);
            textToID.remove(text);
            put(id, newText);
        }
    }

}
