/*
 * Writes through: each add, update and delete calls save right after the base operation, so every
 * change reaches the file at once. If the base operation throws, save is skipped.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;

import org.apache.log4j.Logger;

public class PrefDatabaseImpl extends AbstractPrefDatabase {
	private static Logger log = Logger.getLogger(PrefDatabaseImpl.class);

	public PrefDatabaseImpl(BusinessInternal bi) {
		super(bi);
	} 

	public synchronized JID add(JID jid, BusinessObject obj) throws SchedException {
		super.add(jid, obj);
		save();
		return obj.getId();
	}
	public synchronized void update(JID jid, BusinessObject obj) throws SchedException {
		super.update(jid, obj);
		save();
	}
	public synchronized void delete(JID jid) throws SchedException {
		super.delete(jid);
		save();
	}
}
