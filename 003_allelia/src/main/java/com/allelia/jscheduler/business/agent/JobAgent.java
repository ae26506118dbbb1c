/*
 * Holds one job agent's settings as a business object: an id, a name, a network location and port,
 * and three flags for the agent kind. getAgentTypeName turns the flags into a localized label.
 * Equality and hashing rest on the id alone. clone copies every field into a new instance.
 */
package com.allelia.jscheduler.business.agent;

import com.allelia.jscheduler.business.agent.remote.RemoteAgent;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.Resources;

import org.apache.log4j.Logger;

public class JobAgent implements BusinessObject {
	private static Logger log = Logger.getLogger(JobAgent.class);
	private JID id;

	private String name = null;

	private String location = null;

	/**
	 * Starts at the remote agent default port until setPort replaces it.
	 */
	private int port = RemoteAgent.DEFAULT_AGENT_PORT;

	private boolean csheduler = false;

	private boolean zos = false;

	private boolean encrypted = false;

	/**
	 * Lists the six property names returned by getPropertyNames, each matching one getter and
	 * setter pair below.
	 */
	private static String[] propertyNames = { "name", "location", "port",
			"csheduler", "zos", "encrypted" };

	private static final String RES_PREFIX = "AgentProps.";

	/**
	 * Index order matters to getAgentTypeName: 0 plain, 1 encrypted, 2 csheduler, 3 zos; labels
	 * are looked up once, when the class loads.
	 */
	public static String[] AGENT_TYPE_NAME = {
			Resources.get(RES_PREFIX + "jagent"),
			Resources.get(RES_PREFIX + "jagent_use_encryption"),
			Resources.get(RES_PREFIX + "cscheduler"),
			Resources.get(RES_PREFIX + "zos") };

	public JobAgent() {
		super();
	}

	public String[] getPropertyNames() {
		return propertyNames;
	}

	public int getObjectType() {
		return AGENT_TYPE;
	}

	public JID getId() {
		return id;
	}

	public void setId(JID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only the name decides this; a null name gives false, since equals is called on the constant.
	 */
	public boolean isLocalAgent() {
		return AgentSet.LOCAL_AGENT_NAME.equals(name);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isCsheduler() {
		return csheduler;
	}

	public void setCsheduler(boolean csheduler) {
		this.csheduler = csheduler;
	}

	public boolean isZos() {
		return zos;
	}

	public void setZos(boolean zos) {
		this.zos = zos;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Flags are checked by precedence; for example, zos and encrypted both true returns index 3,
	 * and csheduler outranks both.
	 */
	public String getAgentTypeName() {
		if (isCsheduler())
			return AGENT_TYPE_NAME[2];
		else if (isZos())
			return AGENT_TYPE_NAME[3];
		else if (isEncrypted())
			return AGENT_TYPE_NAME[1];
		else
			return AGENT_TYPE_NAME[0];
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof JobAgent))
			return false;

		JobAgent agent = (JobAgent) obj;
		// The id must be set before comparing or hashing, as it is dereferenced directly.
		if (!id.equals(agent.id))
			return false;

		return true;
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return BusinessObjectUtils.objToString(this);
	}

	/**
	 * The new copy shares the same id reference.
	 */
	public Object clone() {
		JobAgent ret = new JobAgent();
		ret.setId(id);
		ret.setName(name);
		ret.setLocation(location);
		ret.setPort(port);
		ret.setCsheduler(csheduler);
		ret.setZos(zos);
		ret.setEncrypted(encrypted);
		return ret;
	}

}
