package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;

import java.util.Set;

/**
 * Store of the settings objects (configuration, options, queues, agents, DB interfaces and
 * profiles, calendars, template groups and templates) kept in one preferences file. Objects are
 * records under a parent; a null parent is the top level.
 */
public interface PrefDatabase {

	/**
	 * Opens the file, or starts a new one when it does not exist (null: preferences.xml in the
	 * working directory).
	 */
	public void open(String fileName) throws SchedException;

	public void close();

	public void save() throws SchedException;

	public boolean hasChanged();

	/**
	 * True when open found no file and started a new one.
	 */
	public boolean isCreatedDuringOpen();

	/**
	 * Stores obj under parent with a new id, which is also set on obj.
	 */
	public JID add(JID parent, BusinessObject obj) throws SchedException;

	public void update(JID jid, BusinessObject obj) throws SchedException;

	/**
	 * Deletes the object with its children.
	 */
	public void delete(JID jid) throws SchedException;

	/**
	 * Fills obj from the stored object; an unknown id leaves obj as it is.
	 */
	public void get(JID jid, BusinessObject obj);

	/**
	 * Ids of the objects of the given type directly under parent (null: the top level).
	 */
	public Set getIdsByType(JID parent, int type);
}
