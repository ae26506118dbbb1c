/*
 * Keeps the job agents in an in-memory list and mirrors every change into Settings for storage,
 * into the LinkMapper id-to-name table, and into notifier events. init must run before the other
 * methods. It loads the stored agents, makes sure a local agent exists, and records that agent's
 * id as the AGENT_LINK default, which getLocal later reads back. Public methods other than init
 * are synchronized on this set.
 */
package com.allelia.jscheduler.business.agent;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class AgentSetImpl implements AgentSet {
	private static Logger log = Logger.getLogger(AgentSetImpl.class);

	/**
	 * Agents stay in load or add order. Every lookup is a linear scan that returns the first
	 * match.
	 */
	private ArrayList agents;
	private LinkMapper linkMapper;
	private Settings settings;
	private BusinessInternal business;

	public AgentSetImpl(BusinessInternal business) {
		this.agents = new ArrayList(5);
		this.business = business;
		this.settings = business.getSettings();
		this.linkMapper = business.getLinkMapper();
	}

	public void init() throws SchedException {
		Set allAgentIds = settings.getAgentIds();
		JID localAgentId = null;
		for (Iterator it = allAgentIds.iterator(); it.hasNext(); ) {
			JID id = (JID)it.next();
			JobAgent agent = new JobAgent();
			settings.loadAgent(id, agent);
			// If several stored agents report themselves as local, the last one loaded becomes the
			// default id.
			if (agent.isLocalAgent())	{
				localAgentId=agent.getId();
			}
			agents.add(agent);
			linkMapper.put(LinkMapper.AGENT_LINK, agent.getId(), agent.getName());
		}
		// With no local agent stored, one is created under the resource-defined name. It goes
		// through addAgent, so it is persisted and announced, but it skips checkName.
		if (localAgentId == null) {
			JobAgent agent = new JobAgent();
			agent.setName(LOCAL_AGENT_NAME);
			addAgent(agent);
			localAgentId = agent.getId();
		}
		linkMapper.setDefaultId(LinkMapper.AGENT_LINK, localAgentId);
	}

	/**
	 * The name must be non-null and unused by every agent. Passing a null id to find(name, id)
	 * means no agent is excluded from the comparison.
	 */
	public synchronized JobAgent add(JobAgent agent) throws SchedException {
		checkName(agent.getName(), null);
		addAgent(agent);
		return agent;
	}

	public synchronized void del(JID id) throws SchedException {
		// An unknown id throws IllegalStateException from get, not SchedException.
		JobAgent agent = get(id);
		if (agent.isLocalAgent()) {
			throw new SchedException(SchedException.ACCESS_CONFLICT_LOCAL_AGENT);
		}
		if (business.getQueueSet().hasQueuedJobWithAgent(id)) {
			throw new SchedException(SchedException.AGENT_USED_IN_QUEUED_JOBS);
		}
		// Removal happens only after both refusal checks have passed: the local agent, and an
		// agent used by a queued job.
		agents.remove(agent);
		linkMapper.remove(LinkMapper.AGENT_LINK, id);
		settings.deleteAgent(id);
		business.getNotifier().fire(new SchedEvent(id, SchedEvent.AGENT_REMOVED_STATUS));
	}

	public synchronized JobAgent get(JID id) {
		JobAgent agent = find(id);
		if (agent == null) {
			throw new IllegalStateException("Agent not found. ID="+id);
		}
		return agent;
	}

	public synchronized JobAgent get(String name) {
		JobAgent agent = find(name);
		if (agent == null) {
			throw new IllegalStateException("Agent not found. Name="+name);
		}
		return agent;
	}

	/**
	 * Fields are copied into the stored instance rather than replacing it, so references already
	 * handed out see the change. The update is refused if either the incoming or the stored object
	 * is the local agent.
	 */
	public synchronized void update(JobAgent agent) throws SchedException {
		JobAgent oldObj = find(agent.getId());
		if (oldObj == null) {
			throw new IllegalStateException("Agent not found. ID="+agent.getId());
		}
		if (agent.isLocalAgent() || oldObj.isLocalAgent()) {
			throw new SchedException(SchedException.ACCESS_CONFLICT_LOCAL_AGENT);
		}
		// The agent's own id is excluded from the check, so keeping the same name passes. Renaming
		// agent A to the name of agent B throws DUPLICATE_AGENT before anything is changed.
		checkName(agent.getName(), agent.getId());
		linkMapper.rename(LinkMapper.AGENT_LINK, agent.getId(), agent.getName());
		oldObj.setLocation(agent.getLocation());
		oldObj.setName(agent.getName());
		oldObj.setPort(agent.getPort());
		oldObj.setCsheduler(agent.isCsheduler());
		oldObj.setZos(agent.isZos());
		oldObj.setEncrypted(agent.isEncrypted());
		settings.updateAgent(agent.getId(), oldObj);
		business.getNotifier().fire(new SchedEvent(agent.getId(), SchedEvent.AGENT_UPDATED_STATUS));
	}

	public synchronized JobAgent getLocal() {
		JobAgent agent = find(linkMapper.getDefaultId(LinkMapper.AGENT_LINK));
		if (agent == null) {
			throw new IllegalStateException("Local agent not found");
		}
		return agent;
	}

	public synchronized Enumeration agents() {
		// The list is copied under the lock, so later add and del calls do not affect this
		// enumeration. Calling nextElement after hasMoreElements returns false throws
		// ArrayIndexOutOfBoundsException.
		final Object[] snapshot = agents.toArray();
		return new Enumeration() {
			int pos=-1;
			public boolean hasMoreElements() {
				return pos+1<snapshot.length;
			}
			public Object nextElement() {
				return snapshot[++pos];
			}
		};
	}

	private void addAgent(JobAgent agent) throws SchedException {
		// Storage comes first: if settings.addAgent throws, the list and the link map are left
		// untouched and no event fires.
		settings.addAgent(agent);
		agents.add(agent);
		linkMapper.put(LinkMapper.AGENT_LINK, agent.getId(), agent.getName());
		business.getNotifier().fire(new SchedEvent(agent.getId(), SchedEvent.AGENT_ADDED_STATUS));
	}

	/**
	 * Returns the first agent with this name whose id is not the given id.
	 */
	private JobAgent find(String name, JID id) {
		JobAgent agent = null;
		for (int i=0; agent==null && i<agents.size(); i++) {
			JobAgent obj = (JobAgent)agents.get(i);
			if (!obj.getId().equals(id) && obj.getName().equals(name)) {
				agent = (JobAgent)agents.get(i);
			}
		}
		return agent;
	}

	private JobAgent find(JID id) {
		JobAgent agent = null;
		for (int i=0; agent==null && i<agents.size(); i++) {
			if (((JobAgent)agents.get(i)).getId().equals(id)) {
				agent = (JobAgent)agents.get(i);
			}
		}
		return agent;
	}

	private JobAgent find(String name) {
		JobAgent agent = null;
		for (int i=0; agent==null && i<agents.size(); i++) {
			if (((JobAgent)agents.get(i)).getName().equals(name)) {
				agent = (JobAgent)agents.get(i);
			}
		}
		return agent;
	}

	private void checkName(String name, JID id) throws SchedException {
		// A null name is also reported as DUPLICATE_AGENT.
		if (name == null || find(name, id) != null) {
			throw new SchedException(SchedException.DUPLICATE_AGENT);
		}
	}
}
