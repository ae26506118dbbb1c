/*
 * Combo box model that lists agents as ModelItems sorted by name. It can add an extra entry with a
 * null id named AgentSet.LEAST_BUSY_NAME. Either init method fills the model from AgentSet: one
 * leaves out an exclude set, the other keeps only agents whose csheduler flag matches. Both record
 * their filter. A listener on agent update, add and remove events then patches the list, applying
 * the same filter through accepts.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.Enumeration;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

public class AgentComboModel extends DefaultComboBoxModel {

	private static final Logger log = Logger.getLogger(AgentComboModel.class);

	private AgentSet agentSet;

	/**
	 * Set only by init(boolean, Set); init(boolean) keeps the value from the last call of the
	 * other init.
	 */
	private boolean insertLeastBusy;

	/** Agents left out by the last init, or null. */
	private Set exclude;

	/** Csheduler flag required by the last init, or null when it is not filtered. */
	private Boolean cshedulerFilter;

	public AgentComboModel(UIController ctrl) {
		super();
		this.agentSet = ctrl.getBusiness().getAgents();
		ctrl.getBusiness().getNotifier().addListener(
				new SchedListener(new int[] { SchedEvent.AGENT_UPDATED_STATUS, SchedEvent.AGENT_ADDED_STATUS, SchedEvent.AGENT_REMOVED_STATUS }) {
					public void eventOccurred(SchedEvent event) {
						// Each of these events carries the agent id as its source.
						JID agentId = (JID) event.getSource();
						if (event.hasReason(SchedEvent.AGENT_UPDATED_STATUS)) {
							// replace the existing entry
							JobAgent agent = agentSet.get(agentId);
							// If the agent is not listed, indexOf gives -1 and getElementAt
							// returns null, so nothing is removed and an agent that now passes the
							// filter is simply added.
							Object old = getElementAt(indexOf(agentId));
							// Selection is compared by identity before removal, because the
							// re-added entry is a new ModelItem.
							boolean wasSelected = old != null && old == getSelectedItem();
							removeElement(old);
							// Re-adding goes through addAgent, so a renamed agent moves to its new
							// sorted place, and an agent that no longer passes the filter drops
							// out.
							if (accepts(agent)) {
								addAgent(agent.getId(), agent.getName());
								if (wasSelected) {
									setSelectedItem(getElementAt(indexOf(agentId)));
								}
							}
						} else if (event.hasReason(SchedEvent.AGENT_ADDED_STATUS)) {
							// add a new entry
							JobAgent agent = agentSet.get(agentId);
							if (accepts(agent)) {
								addAgent(agent.getId(), agent.getName());
								// A newly added agent can bring the list past one entry, which is
								// when the least-busy entry becomes eligible.
								insertLeastBusy();
							}
						} else if (event.hasReason(SchedEvent.AGENT_REMOVED_STATUS)) {
							// remove the entry
							removeElement(getElementAt(indexOf(agentId)));
							// After a removal, the first entry, or null when the list is empty,
							// becomes selected.
							setSelectedItem(getElementAt(0));
							// When one agent and the least-busy entry remain, the least-busy entry
							// is removed as well.
							if (hasLeastBusy() && getSize() == 2) {
								removeElementAt(getSize() - 1);
							}
						}
					}
				});
	}

	/**
	 * Init combo model with agents. Agents that are in exclude set are not
	 * inserted into the model
	 */
	public void init(boolean hasLeastBusy, Set exclude) {
		// The filter is stored so that later events follow the same rule as this fill.
		this.insertLeastBusy = hasLeastBusy;
		this.exclude = exclude;
		this.cshedulerFilter = null;
		removeAllElements();
		for (Enumeration e = agentSet.agents(); e.hasMoreElements();) {
			JobAgent agent = (JobAgent) e.nextElement();
			if (exclude != null && exclude.contains(agent.getId())) {
				continue;
			}
			addAgent(agent.getId(), agent.getName());
		}
		// The least-busy entry is considered only after all agents are in, so it appears only when
		// at least two agents are listed.
		insertLeastBusy();
	}

	/**
	 * Init combo model with the agents whose csheduler flag matches the given value.
	 */
	public void init(boolean csheduler) {

		this.exclude = null;
		this.cshedulerFilter = Boolean.valueOf(csheduler);
		removeAllElements();

		for (Enumeration e = agentSet.agents(); e.hasMoreElements();) {
			JobAgent agent = (JobAgent) e.nextElement();
			if (agent.isCsheduler() == csheduler) {
				addAgent(agent.getId(), agent.getName());
			}
		}

		insertLeastBusy();

	}

	private boolean accepts(JobAgent agent) {
		if (exclude != null && exclude.contains(agent.getId())) {
			return false;
		}
		return cshedulerFilter == null || agent.isCsheduler() == cshedulerFilter.booleanValue();
	}

	private void insertLeastBusy() {
		// The entry is added only when enabled, not already present as the last entry, and when
		// more than one entry exists.
		if (insertLeastBusy && !hasLeastBusy() && getSize() > 1) {
			addAgent(null, AgentSet.LEAST_BUSY_NAME);
		}
	}

	private boolean hasLeastBusy() {
		// The least-busy entry counts only when it is the last entry and the list has at least two
		// entries.
		if (getSize() < 2) {
			return false;
		} else {
			ModelItem item = (ModelItem) getElementAt(getSize() - 1);
			if (item.getId() == null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Places the new item before the first existing item that compareAgentName ranks greater or
	 * equal, otherwise at the end. For example, with "A" and "C" listed, "B" goes in at index 1.
	 */
	public void addAgent(JID agentId, String name) {
		int idx = getSize();
		for (int i = 0; i < getSize(); i++) {
			if (SimpleSorting.compareAgentName(name, ((ModelItem) getElementAt(i)).getName()) <= 0) {
				idx = i;
				break;
			}
		}
		insertElementAt(new ModelItem(agentId, name, ModelItem.TYPE_AGENT), idx);
	}

	private int indexOf(JID jid) {
		for (int i = 0; i < getSize(); i++) {
			// jid must not be null; returns -1 when no entry has this id.
			if (jid.equals(((ModelItem) getElementAt(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

}
