/*
 * Matches job records that refer by name to an agent, queue, calendar or database profile. The
 * constructor picks which JobProperties fields to read from the link type and resolves their
 * indexes once. match then compares textLink against those fields, using a second field only for
 * agent and database-profile links.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.db.drivers.RecordFilter;

import org.apache.log4j.Logger;

final class JobByTextLinkFilter implements RecordFilter {
    
    private static Logger log = Logger.getLogger(JobByTextLinkFilter.class);

    private String textLink;
	
	private int linkType; 
	
    /**
     * propIndex2 is set only for agent and database-profile links and stays 0 otherwise; match
     * reads it only for those two types.
     */
    private int propIndex1, propIndex2;

	public JobByTextLinkFilter(int linkType, String textLink) {
		if (textLink == null) {
			throw new NullPointerException();
		}
        this.textLink = textLink;
		this.linkType = linkType;
		
		// 0 = agent, 1 = queue, 2 = calendar, 3 = database profile
		switch (linkType) {
		case LinkMapper.AGENT_LINK:
	        propIndex1 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "agentName");
	        propIndex2 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "agentNameList");
			break;
		case LinkMapper.QUEUE_LINK:
	        propIndex1 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "queueName");
			break;
		case LinkMapper.CALENDAR_LINK:
	        propIndex1 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "calendarName");
			break;
		case LinkMapper.DB_PROFILE_LINK:
	        propIndex1 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "dbProfileName");
	        propIndex2 = BusinessObjectUtils.getPropertyIndex(JobProperties.propertyNames, "notificationEvents.dbProfileName");
			break;
		// Any other link type fails here, so match never runs with an unset propIndex1.
		default:
			throw new IllegalArgumentException("invalid link type");
		}
	}

    public boolean match(Record record) {
    	// record code 1 marks a job record
    	if (record.getCode() == BusinessObject.JOB_TYPE) {
    		String name1 = record.getField(propIndex1).stringValue();
	        
	        if (linkType == LinkMapper.DB_PROFILE_LINK) {
	        	String name2 = record.getField(propIndex2).stringValue();
	        	return ((textLink.equals(name1)) || 
						(textLink.equals(name2)));
	        } else {
	        	if (linkType == LinkMapper.AGENT_LINK) {
	        		// An agent may be named singly or in a list; a null list falls back to the
	        		// single name, e.g. agentName "a1" with textLink "a1" matches without a list.
	        		PrimitiveList agentNameList = record.getField(propIndex2).primitiveListValue();
	        		if (agentNameList != null) {
	        			return (agentNameList.contains(textLink) || textLink.equals(name1));
	        		} else {
	        			return ((textLink.equals(name1)));
	        		}        		
	        	} else {
			        return ((textLink.equals(name1)));
	        	}
	        }
    	} else {
            return false;
    	}
    }

}
