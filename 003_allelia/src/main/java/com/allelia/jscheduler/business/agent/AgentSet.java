package com.allelia.jscheduler.business.agent;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.util.Enumeration;

public interface AgentSet {
	String RES_PREFIX = "AgentSet.";
	String LOCAL_AGENT_NAME = Resources.get(RES_PREFIX + "local");
	String LEAST_BUSY_NAME = Resources.get(RES_PREFIX + "least_busy");

	/**
	 * Initializes the set.<br>
	 * Loads the stored agents and creates the local agent if none of them is local.
	 *
	 * @throws SchedException on error
	 */
	void init() throws SchedException;

	JobAgent add(JobAgent object) throws SchedException;

	void del(JID id) throws SchedException;

	JobAgent get(JID id);

	JobAgent get(String name);

	void update(JobAgent object) throws SchedException;

	JobAgent getLocal();

	Enumeration agents();
}
