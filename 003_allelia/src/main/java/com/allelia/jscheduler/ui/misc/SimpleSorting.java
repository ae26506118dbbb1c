package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.queue.QueueSet;

/**
 * Special list sorting.
 * 排序
 * 
 */
public final class SimpleSorting {

    /**
     * Compares queues by their names (for sort algorithm).
     * Default queue must be first.
     * 排序，按照队列名字
     * @param o first queue name
     * @param l second queue name
     * @return comparison result
     */
    public static int compareQueueName(String o, String l) {
    	
        // The default queue sorts first and the background queue second. All other names compare
        // case-insensitively. Both names must be non-null.
        return QueueSet.DEFAULT_QUEUE.equals(l) ? 1 :
                	o.equals(QueueSet.DEFAULT_QUEUE) ? -1 : 
                		QueueSet.BACKGROUND_QUEUE.equals(l) ? 1 : 
                			o.equals(QueueSet.BACKGROUND_QUEUE) ? -1 : o.compareToIgnoreCase(l);
    }
    
    /**
     * Compares agents by their names (for sort algorithm).
     * Local agent must be first, "Least Busy" - last.
     * 按照AGENT 名称 排序
     * @param o first agent name
     * @param l second agent name
     * @return comparison result
     */
    public static int compareAgentName(String o, String l) {
    	 
        // The local agent sorts first and "Least Busy" sorts last. Other names compare
        // case-insensitively.
        return AgentSet.LOCAL_AGENT_NAME.equals(l) ? 1 :
        		o.equals(AgentSet.LOCAL_AGENT_NAME) ? -1 : 
                	AgentSet.LEAST_BUSY_NAME.equals(l) ? -1 : 
                		o.equals(AgentSet.LEAST_BUSY_NAME) ? 1 : o.compareToIgnoreCase(l);
    }
    
    /**
     * Compares reports by their names (for sort algorithm).
     * 按照报告名排序
     * @param o first report name
     * @param l second report name
     * @return comparison result
     */
    public static int compareReportName(String o, String l) {
    	 
        // Case-insensitive, so "a" and "A" compare equal.
        return o.compareToIgnoreCase(l);
    }
    
    /**
     * Compares calendars by their names (for sort algorithm).
     * 按照calendar 名称排序
     * @param o first calendar name
     * @param l second calendar name
     * @return comparison result
     */
    public static int compareCalendarName(String o, String l) {
    	 
        // The default calendar sorts first. Other names compare case-insensitively.
        return JobCalendarSet.DEFAULT_CALENDAR_NAME.equals(l) ? 1 : 
        	o.equals(JobCalendarSet.DEFAULT_CALENDAR_NAME) ? -1 : o.compareToIgnoreCase(l);
    }

    /**
     * Compares jobs or folder by their names (for sort algorithm).
     * 按照名称排序
     * @param o first job or folder name
     * @param l second job or folder name
     * @return comparison result
     */
    public static int compareJobOrFolderName(String o, String l) {
    	 
        // Case-insensitive, so "a" and "A" compare equal.
        return o.compareToIgnoreCase(l);
    }

}
