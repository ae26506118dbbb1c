/*
 * Read-only three-column table of agents with id, name and location. initData rebuilds the rows
 * from AgentSet and sorts them by name with compareAgentName. The id stays in column 0 so the
 * inherited findRow works.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class AgentDetailsTableModel extends AbstractDetailsTableModel 
{
	private static Logger log = Logger.getLogger(AgentDetailsTableModel.class);

	private final static String RES_PREFIX = "AgentDetailsTableModel.";

	/**
	 * Headers are read from resources once per instance; their count fixes the number of columns.
	 */
	private final String[] tabHeaders = { Resources.get(RES_PREFIX + "agent_id"),
			Resources.get(RES_PREFIX + "agent_name"), Resources.get(RES_PREFIX + "agent_location") };

	private AgentSet agentSet;

	private Comparator comp;

	public AgentDetailsTableModel(UIController ctrl) 
	{
		this.tableRows = new ArrayList(20);
		this.agentSet = ctrl.getBusiness().getAgents();

		// Rows are ordered by the name in column 1.
		comp = new Comparator() 
		{
			public int compare(Object o1, Object o2) 
			{
				Object[] ra = (Object[]) o1;
				Object[] rb = (Object[]) o2;
				String na = (String) ra[1];
				String nb = (String) rb[1];

				return SimpleSorting.compareAgentName(na, nb);
			}
		};
	}

	/**
	 * The table has no rows until this is called; each call clears and refills it from the current
	 * agent set.
	 */
	public void initData()
	{	
		tableRows.clear();
		Enumeration agents = agentSet.agents();
		while (agents.hasMoreElements()) {
			tableRows.add(makeRow((JobAgent) agents.nextElement()));
		}
		Collections.sort(tableRows, comp);
	}

	private Object[] makeRow(JobAgent agent) {
		// The cell order must match tabHeaders: id, name, location.
		Object[] rowObjects = new Object[3];
		rowObjects[0] = agent.getId();
		rowObjects[1] = agent.getName();
		rowObjects[2] = agent.getLocation();
		return rowObjects;
	}

	public int getColumnCount() {
		return tabHeaders.length;
	}

	public int getRowCount() 
	{
		if( tableRows == null )
		{
			return 0;
		}
		else
		{
	 		return tableRows.size();
		}
	}

	public String getColumnName(int column) {
		return tabHeaders[column];
	}

	/**
	 * The row and column are used directly as indexes into tableRows and the row array.
	 */
	public Object getValueAt(int row, int column) {
		Object[] rowObjects = (Object[]) tableRows.get(row);
		return rowObjects[column];
	}
}
