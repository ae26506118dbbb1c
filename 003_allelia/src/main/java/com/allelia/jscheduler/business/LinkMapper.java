package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

/**
 * links always have form: [name] => [id]
 */
public interface LinkMapper {
    /**
     * These values index LinkMapperImpl's array of mappings, so they must stay contiguous from 0.
     * A new type needs a new slot there, otherwise it throws ArrayIndexOutOfBoundsException.
     */
    public static final int AGENT_LINK = 0;
    public static final int QUEUE_LINK = 1;
    public static final int CALENDAR_LINK = 2;
    public static final int DB_PROFILE_LINK = 3;
    public static final int JOB_TEMPLATE_GROUP_LINK = 4;
    public static final int JOB_TEMPLATE_LINK = 5;
    /**
     * On rename the type is also passed to the job database, so renumbering changes which links it
     * updates. map(int, JID) throws IllegalStateException for an unknown id, while map(int,
     * String) returns null for an unknown name.
     */
    public static final int REPORT_LINK = 6;

	/**
	 * Sets a default value for link type when no link mapped.
	 *
	 * @param type one of the link {@linkplain LinkMapper} constants
	 * @param id default link value
	 */
	void setDefaultId(int type, JID id);

	/**
	 * Gets a default value for link type when no link mapped.
	 *
	 * @return default id for link type
	 */
	JID getDefaultId(int type);

	/**
	 * Adds a link to mapping.
	 *
	 * @param type one of the link {@linkplain LinkMapper} constants
	 * @param id link id
	 * @param name link name
	 */
	void put(int type, JID id, String name);

	/**
	 * Removes a link from mapping.
	 *
	 * @param type one of the link {@linkplain LinkMapper} constants
	 * @param id link id the name of which to remove from mapping
	 * @throws SchedException
	 */
    void remove(int type, JID id) throws SchedException;

	/**
	 * Changes a link's name.
	 *
	 * @param type one of the link {@linkplain LinkMapper} constants
	 * @param id link id
	 * @param name new link name
	 * @throws SchedException
	 */
    void rename(int type, JID id, String name) throws SchedException;

	/**
	 * For all links within jobProps gets id by name and sets.
	 *
	 * @param jobProps job properties which contain definitions of names of links
	 */
	void mapTextLinksToIdLinks(JobProperties jobProps);

	/**
	 * For all links within jobProps gets name by id and sets.
	 * 
	 * @param jobProps job properties which contain definitions of ids of links
	 */
	void mapIdLinksToTextLinks(JobProperties jobProps);

	/**
	 * Gets name by link type and id.
	 *
	 * @param type one of the link {@linkplain LinkMapper} constants
	 * @param id link id
	 * @return the name mapped to link id
	 */
	String map(int type, JID id);

	/**
	 * Gets id by link type and name.
	 *
	 * @param type one of the link {@linkplain LinkMapper} constants
	 * @param name link name
	 * @return the id mapped to link name
	 */
	JID map(int type, String name);
}
