/*
 * Shows the properties of whatever is selected in the scheduler tree as a two-column label/value
 * table for a Swing JTable. A listener registered in the constructor on the controller's
 * "tree_node_selection_changed" event turns the selected ModelItem into either a plain resource
 * label or a business object looked up by id. It stores the result in dbObject and fires a full
 * table change. getRowCount then sizes the table from the tag array matching dbObject's class, and
 * getValueAt returns the tag in column 0 and the matching value in column 1, using the row index
 * as a position in that array. The tag arrays and the value switches must be kept in step, because
 * adding or moving one tag shifts every later row.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.oblalio.report.beans.Report;

import java.beans.PropertyChangeEvent;
import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Extends AbstractTableModel, so listener bookkeeping and fireTableChanged come from the base
 * class; isCellEditable is not overridden, so every cell stays read-only.
 */
public class PropsTableModel extends AbstractTableModel {

	/**
	 * Prefix for every key looked up in Resources here, so "general" is fetched as the key
	 * "PropsTableModel.general".
	 */
	private static final String RES_PREFIX = "PropsTableModel.";
	
    /**
     * Agent row labels: index 0 is the section header and indexes 1 to 4 line up with the cases in
     * the JobAgent branch of getValueAt; the array length is also the agent row count.
     */
    private static final Object[] agentTags = {
    	new PropHeader ( Resources.get( RES_PREFIX + "general")),
    	Resources.get( RES_PREFIX + "agent_name"),
		Resources.get( RES_PREFIX + "agent_location"),	   
		Resources.get( RES_PREFIX + "agent_port"),
		Resources.get( RES_PREFIX + "agent_type")    
	};

	/**
	 * Report row labels; indexes 1 to 6 line up with the Report cases in getValueAt, and index 0
	 * has no value.
	 */
	private static final Object[] reportTags = {
		new PropHeader ( Resources.get( RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "report_name"),
		Resources.get( RES_PREFIX + "report_title"),
		Resources.get( RES_PREFIX + "report_desc"),
		Resources.get( RES_PREFIX + "report_format"),
		Resources.get( RES_PREFIX + "report_recipients"),
		Resources.get( RES_PREFIX + "report_sql")
	};

	/**
	 * Calendar row labels; row 1 is the name and row 2 the exclusive or inclusive type.
	 */
	private static final Object[] calendarTags = {
    	new PropHeader ( Resources.get(RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "calendar_name"), 
		Resources.get( RES_PREFIX + "calendar_type")
	};

	/**
	 * Queue row labels; row 1 is the name and row 2 the size.
	 */
	private static final Object[] queueTags = {
		new PropHeader ( Resources.get(RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "queue_name"),
		Resources.get( RES_PREFIX + "queue_size")
	};

	/**
	 * Database interface row labels; rows 1 to 3 match the DbInterface branch, which is used for
	 * both interface node types.
	 */
	private static final Object[] dbIntarfaceTags = {
		new PropHeader( Resources.get(RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "db_interface_name"),
		Resources.get( RES_PREFIX + "db_interface_path"),
		Resources.get( RES_PREFIX + "db_interface_class")
	};

	/**
	 * Database profile row labels; rows 1 to 3 match the DbProfile branch.
	 */
	private static final Object[] dbProfileTags = {
		new PropHeader( Resources.get(RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "db_profile_name"),
		Resources.get( RES_PREFIX + "db_profile_url"),
		Resources.get( RES_PREFIX + "db_profile_user")
	};

	/**
	 * Template group row labels; rows 1 and 2 match the JobTemplateGroup branch.
	 */
	private static final Object[] templateGroupTags = {
		new PropHeader ( Resources.get(RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "group_id"), 		
		Resources.get( RES_PREFIX + "group_name")
	};

	/**
	 * Template row labels; rows 1 to 5 match the JobTemplate branch.
	 */
	private static final Object[] templateTags = {
		new PropHeader( Resources.get( RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "template_id"),
		Resources.get( RES_PREFIX + "template_name"),
		Resources.get( RES_PREFIX + "template_description"),
		Resources.get( RES_PREFIX + "template_path"),
		Resources.get( RES_PREFIX + "template_body")
	};

	/**
	 * Folder row labels; rows 1 to 3 match the Folder branch.
	 */
	private static final Object[] folderTags = {
		new PropHeader ( Resources.get(RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "folder_no"), 		
		Resources.get( RES_PREFIX + "folder_name"),
		Resources.get( RES_PREFIX + "description")
	};

	/**
	 * Job row labels, 63 entries in all, with PropHeader section headers at indexes 0, 5, 18, 31,
	 * 37, 52 and 61; getValueAt has no value case for those, so their column 1 is empty. Entries 7
	 * and 8 are overwritten in getValueAt according to the job type, and because the array is
	 * static, every instance of this model sees the new labels.
	 */
	private static final Object[] jobTags = {
		new PropHeader( Resources.get( RES_PREFIX + "general")),
		Resources.get( RES_PREFIX + "job_no"),			  //1
		Resources.get( RES_PREFIX + "job_name"),
		Resources.get( RES_PREFIX + "status"),
		Resources.get( RES_PREFIX + "description"),
		
		new PropHeader ( Resources.get( RES_PREFIX + "job_definition")),
		Resources.get( RES_PREFIX + "type"),
		Resources.get( RES_PREFIX + "command"),
		Resources.get( RES_PREFIX + "start_in"),
		Resources.get( RES_PREFIX + "host"),
		Resources.get( RES_PREFIX + "asynchronous"),
		Resources.get( RES_PREFIX + "detached"),
		Resources.get( RES_PREFIX + "multiinstance"),
		Resources.get( RES_PREFIX + "queue"),
		Resources.get( RES_PREFIX + "priority"),
		Resources.get( RES_PREFIX + "timeout"),
		Resources.get( RES_PREFIX + "logging"),
		Resources.get( RES_PREFIX + "archive_output"),
		
		new PropHeader( Resources.get( RES_PREFIX + "sched_and_trig")),
		Resources.get( RES_PREFIX + "schedule_type"),
		Resources.get( RES_PREFIX + "start_time"),
		Resources.get( RES_PREFIX + "end_time"),
		Resources.get( RES_PREFIX + "semaphore_file"),
		Resources.get( RES_PREFIX + "sem_file_rule"),
		Resources.get( RES_PREFIX + "email_account"),
		Resources.get( RES_PREFIX + "email_subj_and_msg"),
		Resources.get( RES_PREFIX + "poll_interval"),
		Resources.get( RES_PREFIX + "skip_late_job"),
		Resources.get( RES_PREFIX + "skip_holidays"),
		Resources.get( RES_PREFIX + "slide_holidays"),
		Resources.get( RES_PREFIX + "calendar"),
		
		new PropHeader( Resources.get( RES_PREFIX + "notification_events")),
		Resources.get( RES_PREFIX + "start"),
		Resources.get( RES_PREFIX + "finish"),
		Resources.get( RES_PREFIX + "not_found"),
		Resources.get( RES_PREFIX + "execution_error"),
		Resources.get( RES_PREFIX + "late_job"),
	 
		new PropHeader( Resources.get( RES_PREFIX + "notif_actions_and_props")),
		Resources.get( RES_PREFIX + "send_email"),
		Resources.get( RES_PREFIX	+ "account"),
		Resources.get( RES_PREFIX	+ "recipients"),
	
		Resources.get( RES_PREFIX	+ "execute_sql_command"),
		Resources.get( RES_PREFIX	+ "profile"),
		Resources.get( RES_PREFIX	+ "sql_commands"),
		
		Resources.get( RES_PREFIX	+ "create_sem_files"),
		Resources.get( RES_PREFIX	+ "sem_files"),
		
		Resources.get( RES_PREFIX	+ "run_external_program"),
		Resources.get( RES_PREFIX	+ "cmd_line"),
		Resources.get( RES_PREFIX	+ "notif_timeout"),
		
		Resources.get( RES_PREFIX	+ "run_another_job"),
		Resources.get( RES_PREFIX	+ "job_id_or_name"),
		
		Resources.get( RES_PREFIX	+ "send_trap"),
		
		new PropHeader ( Resources.get( RES_PREFIX	+ "error_handling")),
		Resources.get( RES_PREFIX	+ "max_delay"),
		Resources.get( RES_PREFIX	+ "exit_code"),
		Resources.get( RES_PREFIX	+ "output_pattern"),
		Resources.get( RES_PREFIX	+ "disable_on_error"),
		Resources.get( RES_PREFIX	+ "ignore_error"),
		Resources.get( RES_PREFIX	+ "retry_after_error"),
		Resources.get( RES_PREFIX	+ "number_of_retries"),
		Resources.get( RES_PREFIX	+ "retry_interval"),
		
		new PropHeader ( Resources.get( RES_PREFIX	+ "security")),
		Resources.get( RES_PREFIX	+ "runas")
	};
	
	/**
	 * What the table shows: null for nothing, a String for a group node (shown as one header row),
	 * or one of the business objects tested in getRowCount and getValueAt.
	 */
	private Object dbObject;
	/**
	 * A single header object is reused for every group node; getValueAt rewrites its text on each
	 * call, so it always carries the current label.
	 */
	private PropHeader generalHeader;
	/**
	 * Last selected tree item; it is set and read only inside the selection listener.
	 */
	private ModelItem node;
		
	/**
	 * Business collections are taken once in the constructor; the selection listener looks objects
	 * up in them by node id.
	 */
	private JobDb jobDb;
	private QueueSet queueSet;
	private JobCalendarSet calendarSet;
	private AgentSet agentSet;
	private ReportSet reportSet;		
	private ProfileManager profileManager;
	private JobTemplateSet jobTemplateSet;
				
	/**
	 * Used to register the selection listener and, in getValueAt, to resolve profile, agent, queue
	 * and calendar names.
	 */
	private UIController ctrl;
				
	/**
	 * dbObject starts as null, so the table has zero rows until the first selection event arrives.
	 */
	public PropsTableModel( UIController ctrl) {
		this.ctrl = ctrl;
		this.generalHeader = new PropHeader();
		
		this.jobDb = ctrl.getBusiness().getJobDb();
		this.queueSet = ctrl.getBusiness().getQueueSet();
		this.calendarSet = ctrl.getBusiness().getJobCalendarSet();
		this.agentSet = ctrl.getBusiness().getAgentSet();
		this.reportSet = ctrl.getBusiness().getReportSet();
		this.profileManager = ctrl.getBusiness().getDbProfileManager();
		this.jobTemplateSet = ctrl.getBusiness().getJobTemplateSet();		
		
		// Runs on each tree selection change. Whatever it assigns to dbObject fully replaces the
		// previous content, and fireTableChanged makes the JTable re-query getRowCount and every
		// cell.
		ctrl.addListener("tree_node_selection_changed",new SchedPropertyChangeAction(){
			public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException{
				Object newVal = evt.getNewValue();
				
				// Cleared first, so a node whose type has no case (such as 18) leaves an empty
				// table. For a value that is not a ModelItem, the change event is fired for the
				// empty table before returning.
				node = null;
				dbObject = null;
				
				// Any new value that is not a ModelItem, including null when the selection is
				// cleared, ends with an empty table.
				if( newVal instanceof ModelItem) {
					node = (ModelItem) newVal;	
				} else {
					fireTableChanged( new TableModelEvent( PropsTableModel.this));
					return;
				}
				
				// node type decides which business object is shown
				switch( node.getType()) {
					// Group nodes get a resource label instead of a business object; getRowCount
					// turns a String into a single header row.
					case ModelItem.TYPE_DB:
						dbObject = Resources.get( RES_PREFIX + "db_node");
						break;
						
					case ModelItem.TYPE_QUEUESET:
						dbObject = Resources.get( RES_PREFIX + "queue_set_node");
						break;
													
					case ModelItem.TYPE_AGENT_SET:
						dbObject = Resources.get( RES_PREFIX + "agent_set_node");
						break;
					
					case ModelItem.TYPE_CALENDAR_SET:
						dbObject = Resources.get( RES_PREFIX + "calendar_set_node");
						break;
						
					case ModelItem.TYPE_FOLDER_SET:
						dbObject = Resources.get( RES_PREFIX + "folder_set_node");
						break;
						
					// Entity nodes are resolved by id in the matching set; if the lookup yields
					// null, getRowCount returns zero and the table stays empty.
					case ModelItem.TYPE_QUEUE:
						dbObject = queueSet.get( node.getId());
						break;			
									
					case ModelItem.TYPE_AGENT:
						dbObject = agentSet.get( node.getId());
						break;
						
					case ModelItem.TYPE_CALENDAR:
						dbObject = calendarSet.get( node.getId());
						break;
									
					case ModelItem.TYPE_FOLDER:										
						// hasFolder is checked first, so an id with no folder leaves dbObject null
						// and the table empty instead of reaching getFolder.
						if( jobDb.hasFolder( node.getId())) {
							dbObject = jobDb.getFolder( node.getId());
						}
						break;		
						
					case ModelItem.TYPE_JOB:
						dbObject = jobDb.getJob( node.getId());
						break;
						
					case ModelItem.TYPE_INTERFACE_ROOT:
						dbObject = Resources.get( RES_PREFIX + "interface_set_node");
						break;
						
					// This case and the next resolve through the same getInterface lookup and are
					// both shown with the DbInterface rows.
					case ModelItem.TYPE_INTERFACE:
						dbObject = profileManager.getInterface( node.getId());
						break;
					
					case ModelItem.TYPE_INTERFACE_ODBC:
						dbObject = profileManager.getInterface( node.getId());
						break;
										
					case ModelItem.TYPE_PROFILE:
						dbObject = profileManager.getProfile( node.getId());
						break;
						
					case ModelItem.TYPE_TEMPLATE_GROUP_SET:
						dbObject = Resources.get( RES_PREFIX + "templates_set_node");
						break;
					
					case ModelItem.TYPE_TEMPLATE_GROUP:
						dbObject = jobTemplateSet.getJobTemplateGroup( node.getId());
						break;
						
					case ModelItem.TYPE_TEMPLATE:
						dbObject = jobTemplateSet.getJobTemplate( node.getId());
						break;
										
					// Value 19 shows the report set label, and 20 looks a report up by id in
					// reportSet, in the same way as the named cases above.
					case 19:
						dbObject = Resources.get( RES_PREFIX + "report_set_node");
						break;
										
					case 20:
						dbObject = reportSet.get( node.getId());
						break;
					
				}
				
				//refresh the screen
				fireTableChanged( new TableModelEvent( PropsTableModel.this));
				
			}		
		});			
	}
	
		
	/**
	 * Returning null leaves both column headers blank; the PropHeader rows inside the table act as
	 * section titles instead.
	 */
	public String getColumnName( int column) {
		return null;
	}
			
    /**
     * Column 0 holds the label and column 1 the value.
     */
    public int getColumnCount() {
		return 2;
    }
    
    /**
     * Counts rows from the tag array for dbObject's class, headers included: a JobProperties gives
     * 63 rows and a Folder 4. A String gives exactly one row because no later branch matches it,
     * and null or an unrecognised class gives zero.
     */
    public int getRowCount() {
    	int count = 0;
    	
    	if ( dbObject != null) {
    		
    		if( dbObject instanceof String) {
    			count = 1;
    		}
    		    		
			if ( dbObject instanceof Folder) {
				count = folderTags.length;
	    	} else if ( dbObject instanceof JobProperties) {
	    		count = jobTags.length;
	    	} else if ( dbObject instanceof JobQueue) {
				count = queueTags.length;
			} else if ( dbObject instanceof JobCalendar) {
				count = calendarTags.length;
			} else if ( dbObject instanceof JobAgent) {
				count = agentTags.length;
			} else if( dbObject instanceof Report) {
				count = reportTags.length;
			} else if( dbObject instanceof DbProfile) {
				count = dbProfileTags.length;
			} else if( dbObject instanceof DbInterface) {
				count = dbIntarfaceTags.length;
			} else if( dbObject instanceof JobTemplateGroup) {
				count = templateGroupTags.length;
			} else if( dbObject instanceof JobTemplate) {
				count = templateTags.length;
			} 
    	}
 
        return count;
    }

    /**
     * Every column reports String.class. Non-String values such as PropHeader or ids are still
     * displayed through their toString by the default renderer.
     */
    public Class getColumnClass( int columnIndex) {
    	return String.class;    
    }

	/**
	 * Column 0 returns the tag at the row position and column 1 the value computed for that row.
	 * Rows with no case, such as header rows and row 0, return null and show as empty cells. The
	 * row must lie within the tag array for dbObject's class, which holds as long as the JTable
	 * asks only for rows below getRowCount.
	 */
	public Object getValueAt( int row, int column)	{
		Object ret = null;	
		
		// The try turns a NullPointerException from any getter chain below into an empty cell, so
		// the exception never reaches the painting code. For example, a job whose getText returns
		// null fails in replaceAll and gets an empty cell.
		try {
			if( dbObject != null) {
				if( dbObject instanceof String) {
					if( column == 0) {
						// The one-row String case answers only column 0, with the shared header
						// set to the label; column 1 stays null.
						generalHeader.setHeader( (String) dbObject);
						ret = generalHeader;	
					}	
				} else if( dbObject instanceof Folder) {				
					if( column == 0) {
						ret = folderTags[row];	
					} else if( column == 1) { 					
						Folder folder =  (Folder) dbObject;			
																	
						switch( row) {
							case 1:
								ret = folder.getId(); 
								break;	
							case 2:
								ret = folder.getName(); 
								break;
							case 3:
								ret = folder.getDescription();	
						}												
					}		
				} else if( dbObject instanceof JobQueue) {
					if( column == 0) {
						ret = queueTags[row];	
					} else if( column == 1) { 					
						JobQueue queue =  (JobQueue) dbObject;								
						
						switch( row) {
							case 1:
								ret = queue.getName();
								break; 
							case 2:
								// Numbers are turned into Strings to match the String column
								// class; the port in row 3 of agents is handled the same way.
								ret = Integer.toString( queue.getSize()); 
								break;	
						}												
					}					
				} else if( dbObject instanceof JobCalendar) {
					if( column == 0) {	
						ret = calendarTags[ row];						
					} else if( column == 1) {
						JobCalendar calendar = ( JobCalendar) dbObject;
						
						switch( row) {
							case 1: 
								ret = calendar.getName();
								break;
								
							case 2:
								// The calendar type comes from the exclusive flag: true shows the
								// exclusive label and false the inclusive one.
								ret = calendar.isExclusive() ? Resources.get( "Global.calendar_exclusive") : Resources.get( "Global.calendar_inclusive");
								break;	
						}	
					}
				} else if( dbObject instanceof JobAgent) {
					if( column == 0) {
						ret = agentTags[row];	
					} else if( column == 1) { 					
						JobAgent agent =  ( JobAgent) dbObject;
					
						switch( row) {
							case 1:
								ret = agent.getName();
								break;	
								
							case 2:
								ret = agent.getLocation();
								break;
								
							case 3:
								ret = Integer.toString( agent.getPort());
								break;	
								
							case 4:
								// The first matching test in this order wins, so an agent that is
								// both Cscheduler and encrypted shows as Cscheduler. The
								// local-agent name check applies only when all three flags are
								// false.
								if( agent.isCsheduler()) {
									ret = Resources.get( "AgentProps.cscheduler");		
								} else if( agent.isZos()) {
									ret = Resources.get( "AgentProps.zos");
								} else if( agent.isEncrypted()) {
									ret = Resources.get( "AgentProps.jagent_use_encryption");									
								} else if( agent.getName().equals( AgentSet.LOCAL_AGENT_NAME)) {
									ret = Resources.get( "AgentProps.self");
								} else {
									ret = Resources.get( "AgentProps.jagent");		
								}						
						}										
					}					
				} else if( dbObject instanceof Report) {
					if( column == 0) {
						ret = reportTags[ row];				
					} else if( column == 1) {
						Report report = (Report) dbObject;
				
						switch( row) {
							case 1:
								ret = report.getName();
								break;
							case 2:
								ret = report.getHeader();
								break;
							case 3:
								ret = report.getDescription();
								break;
							case 4:
								ret = report.getOutputFormat().name();
								break;
							case 5:
								ret = report.getEmailRecipients();
								break;
							case 6:
								ret = report.getSQLQuery();
								break;
						}	
					}	
				} else if( dbObject instanceof DbProfile) {
					if( column == 0) {	
						ret = dbProfileTags[ row];						
					} else if( column == 1) {
						DbProfile profile = ( DbProfile) dbObject; 					
						
						switch( row) {
							case 1:
								ret = profile.getName();
								break;
							case 2:
								ret = profile.getDatabaseUrl();
								break;
							case 3:
								ret = profile.getUsername();
								break;
							
						}
					}
				} else if( dbObject instanceof DbInterface) {
					if( column == 0) {
						ret = dbIntarfaceTags[row];	
					} else if( column == 1) { 					
						DbInterface iface =  ( DbInterface) dbObject;	
						
						switch( row) {
							case 1:
								ret = iface.getName();
								break;
								
							case 2:
								ret = iface.getDriverPath();
								break;		
							case 3:
								ret = iface.getDriverClassName();
								break;
						}		
					}													
				} else if( dbObject instanceof JobTemplateGroup) {
					if( column == 0) {
						ret = templateGroupTags[row];	
					} else if( column == 1) { 					
						JobTemplateGroup group =  ( JobTemplateGroup) dbObject;
					
						switch( row) {
							case 1:
								ret = group.getId();
								break;	
								
							case 2:
								ret = group.getName();
								break;								
						}												
					}					
				} else if( dbObject instanceof JobTemplate) {
					if( column == 0) {
						ret = templateTags[ row];			
					} else if( column == 1) {
						JobTemplate desc = ( JobTemplate) dbObject;			
						
						switch( row) {
							case 1:
								ret = desc.getId();
								break;	
							case 2:
								ret = desc.getName();
								break;
							case 3:
								ret = desc.getDescription();
								break;
							case 4:
								ret = desc.getPath();
								break;
							case 5:
								ret = desc.getBody();
								break;						
						}
					}					
				} else if( dbObject instanceof JobProperties) {
	        	// For a job, the labels in rows 7 and 8 depend on its type, so the type is read
	        	// before either column is answered.
	        	JobProperties desc =  ( JobProperties)dbObject;
	        	int jobType = desc.getType();
	        	
	        	// labels of rows 7 and 8 depend on the job type: 1 - program, 3 - SQL script, 2 - job script
	        	if( jobType == JobProperties.TYPE_PROGRAM) {	        	
	        		// Writing into the static jobTags array changes the label for every later read
	        		// in every instance. A job type outside these three keeps whatever labels the
	        		// previous job left.
	        		jobTags[7] = Resources.get( RES_PREFIX + "command");
	        		jobTags[8] = Resources.get( RES_PREFIX + "start_in");		  
	        	} else if(  jobType == JobProperties.TYPE_SQL) {
	        		jobTags[7] = Resources.get( RES_PREFIX + "sql");
	        		jobTags[8] = Resources.get( RES_PREFIX + "dbprofile");
	        	} else if(  jobType == JobProperties.TYPE_SCRIPT) {
					jobTags[7] = Resources.get( RES_PREFIX + "jobScript");
	        		jobTags[8] = Resources.get( RES_PREFIX + "scriptType");
	        	}
								
	        	
				// The schedule type is read once and decides which of rows 20 to 30 get a value.
				int sheduleType = desc.getScheduleType();
				                   
	        	if( column == 0) {
					ret = jobTags[row];
					
					// For a daily schedule with several start times, row 20's label switches to
					// the start date label, matching the date plus time list that column 1 builds
					// for the same case.
					if( row == 20
						&& sheduleType == SchedPtrn.DAILY
						&& desc.getRecPattern().getDailyStartTimeType() == RecurrencePattern.DAILY_START_MULTIPLE_TIMES ) {
						
						ret = Resources.get( RES_PREFIX + "start_date");
					}	
					 
	        	} else if( column == 1) {					
	        		
	        		switch( row) {
		     	 		case 1:
					    	ret = desc.getId();
					    	
					    	break;	
		    		
		    		case 2: 
		    			ret = desc.getName(); 		
	        			break;
	        			
					case 3: 
						// The enabled flag becomes the localized enabled or disabled text.
						ret = desc.isEnabled() ? Resources.get( RES_PREFIX + "enabled") : Resources.get( RES_PREFIX + "disabled"); 		
	        			break;	
						
		    		case 4:			    			
		    			ret = desc.getDescription(); 
		    			
		    			break;	
		    			
	        			
					// An unrecognised job type leaves the Type cell empty.
					case 6:
					    //"Type",
						switch(((JobProperties)dbObject).getType()) {
							case JobProperties.TYPE_PROGRAM: 
								ret = Resources.get( RES_PREFIX + "program"); 		    			
	        					break;
	        					
							case JobProperties.TYPE_SCRIPT: 
								ret = Resources.get( RES_PREFIX + "job_script"); 		    			
	        					
								break;
								
							case JobProperties.TYPE_SQL: 
								ret = Resources.get( RES_PREFIX + "sql_script"); 		    			
	        					
								break;						
						}
						break;
						
							
		    		case 7: 
		    			// Line breaks and tabs are flattened so the command or script fits on one
		    			// table line: "a\r\nb\tc" becomes "a  b   c".
		    			ret = desc.getText().replaceAll("\r"," ").replaceAll("\n"," ").replaceAll("\t", "   "); 
		    			
		    			break;
		    			
					// The value follows the label set above: the start-in directory for a program,
					// the script type name for a script, and for SQL the name of the profile found
					// by id. A null profile id leaves the cell empty; if getProfile returns null,
					// the NullPointerException handler leaves it empty too.
					case 8: 
						if ( jobType == JobProperties.TYPE_PROGRAM) {
					    	//"Start In",
						    ret = ( ( JobProperties) dbObject).getStartIn();
						}
						if( jobType == JobProperties.TYPE_SCRIPT) {
							ret = ( ( JobProperties) dbObject).getScriptTypeName();
						}
						if ( jobType == JobProperties.TYPE_SQL) {
							JID profId = ( ( JobProperties) dbObject).getDbProfileId();
															
							if ( profId != null) {
								ret = ( ctrl.getBusiness().getDbProfileManager().getProfile( profId)).getName(); 
							}
						}
						break;
						
					case 9:
						//"Host",
						try {
							// An IllegalStateException from the agent lookup leaves the host
							// empty; a null agent instead ends in the outer NullPointerException
							// handler with the same result.
							JID agentId = ( ( JobProperties) dbObject).getAgentId();
							ret = ( ctrl.getBusiness().getAgentSet().get( agentId)).getName();
				
							} catch (IllegalStateException e) {
								ret = null;
							}
					    	break;
					    	
					case 10:
					    //"Asynchronous",
					    ret = booleanToString( ( ( JobProperties) dbObject).isAsynch());
					    
					    break;
					    
					case 11:    					    
					    //"Detached",
						ret = booleanToString( ( ( JobProperties) dbObject).isDetached());
					    		
					   	break;
					   	
	        		case 12:
					    //"Multi-instance",	    					    	
					    ret = JobProperties.multi_instance_controls[( ( JobProperties) dbObject).getMultiInstanceControl() - JobProperties.MULTI_INSTANCE_QUEUEJOB].getName();
					    
					    break;
					    
					case 13:
					    //"Queue",
					    try {
					    	JID queueId = ( ( JobProperties) dbObject).getQueueId();
					    	ret = ( ctrl.getBusiness().getQueueSet().get( queueId)).getName();
					    } catch (IllegalStateException e) {
					    	ret = null;
					    }
					    
					    break;
							
					case 14:
					    //"Priority",
					    ret = JobProperties.job_priorities[( ( JobProperties) dbObject).getPriority() - JobProperties.PRIORITY_LOW].getName();
					    
					    break;
					    
					case 15:
					    //"Timeout(min)",
					    ret = Integer.toString((int)( ( ( JobProperties) dbObject).getTimeout() / 1000 / 60));
					    
						break;  
						
					case 16:
					    //"Logging",
					    ret = booleanToString( !( ( ( JobProperties) dbObject).isDoNotLog()));
					    break; 
					    
					case 17:
					   	//"Archive Output"
						ret = booleanToString( ( ( JobProperties) dbObject).isArchiveOutput());
						
						break;
						
					case 19:
					    // The whole schedule description for row 19 is built by
					    // BusinessObjectUtils.patternToString from the job.
					    ret = BusinessObjectUtils.patternToString(((JobProperties)dbObject));
					    
					    break;
					    
					case 20:
						//"Start time"
						Date startDate = ( ( JobProperties) dbObject).getRecPattern().getStart();
												
						// A start is shown only for the ALL_DAY, ONE_TIME, DAILY and MONTHLY
						// schedule types, and only when it is set; other types leave the cell
						// empty.
						if( ( sheduleType == SchedPtrn.ALL_DAY 
						    || sheduleType == SchedPtrn.ONE_TIME
						    || sheduleType == SchedPtrn.DAILY
						    || sheduleType == SchedPtrn.MONTHLY)
						    && startDate != null) {
						    					    
						    if( sheduleType == SchedPtrn.DAILY 
								&& desc.getRecPattern().getDailyStartTimeType() == RecurrencePattern.DAILY_START_MULTIPLE_TIMES) {
						    		
						    		// A daily job with several start times shows the date, " / ",
						    		// and then the list of times; every other case shows one
						    		// date-time without seconds.
						    		ret = new StringBuffer()
										.append( DateUtil.getDateTextual().format( startDate))
										.append( " / ")
										.append( DateUtil.listToString( desc.getRecPattern().getDailyStartTimeList(), DateUtil.TIME_LIST));						    				    	   
						    
						    } else {
								ret = DateUtil.getDateTimeFormatTextualWithoutSeconds().format( startDate);
						    }    	
						}
						
						break;
						
					case 21:
						//"End time"
						Date endDate = ( ( JobProperties) dbObject).getRecPattern().getEnd();
												
						// An end time is shown only for the ALL_DAY schedule type with a non-null
						// end.
						if( sheduleType == SchedPtrn.ALL_DAY	    
							&& endDate != null) {
								
							ret = DateUtil.getDateTimeFormatTextualWithoutSeconds().format( endDate);
						}
						
						break;	
						
						
					case 22: 
						//"Semaphore file",
				    	if( sheduleType == SchedPtrn.SEMAPHORE) {
			    			ret = ( ( JobProperties) dbObject).getSemPattern().getSemFileNamePtrn();
				    	}
				    	
				    	break;
				    	
					case 23:
						//"Sem file rule"
						if( sheduleType == SchedPtrn.SEMAPHORE) {
			    			ret = BusinessObjectUtils.semRuleToString( ( ( JobProperties) dbObject).getSemPattern());
				    	}
				    	
				    	break;						
													
														
					case 24: 
						//"Email account"
			    		if( sheduleType == SchedPtrn.EMAIL) {	    	
			    			ret = ( ( JobProperties) dbObject).getEmailPattern().getPopUsername();	    			    			    			
			    		}
						
						break;
						
					case 25: 
						//"Email subj. and msg."
					   	if( sheduleType == SchedPtrn.EMAIL) {
					   		ret = ( ( JobProperties) dbObject).getEmailPattern().getSubject() + "/"
					   			+ ( ( JobProperties) dbObject).getEmailPattern().getText();
					   	}
					   	
					   	break;	
					case 26: 
						//"Poll interval(min)",
					    if( sheduleType == SchedPtrn.EMAIL) {
					    	ret = Integer.toString( ( ( JobProperties) dbObject).getEmailPattern().getPollInterval());
					    } else if( sheduleType == SchedPtrn.SEMAPHORE) {
					    	ret = Integer.toString( ( ( JobProperties) dbObject).getSemPattern().getPollIntervalMin());
					    }
					    
					    break;
					    
					 case 27:
    					    //"Skip if delay is over",
						ret = booleanToString(  ( ( JobProperties) dbObject).isSkipIfDelayIsOver());					    	
											
						break;
										
					case 28:
						//"Skip weekly holidays"
						if( sheduleType == SchedPtrn.DAILY) {
							ret = booleanToString(  ( ( JobProperties) dbObject).isSkipWeeklyHoliday());							
						}
									    	
						break;
						
					case 29:
						//"Shift monthly holiday"			    
						if( sheduleType == SchedPtrn.MONTHLY) {					
							ret = booleanToString(  ( ( JobProperties) dbObject).isShiftMonthlyHoliday());
						}
						
						break;
						
					case 30:
						//"Calendar"				    
					    if( sheduleType == SchedPtrn.ALL_DAY 
					    	|| sheduleType == SchedPtrn.DAILY
					    	|| sheduleType == SchedPtrn.MONTHLY) {
					    	
					    	JID calId = ( ( JobProperties) dbObject).getCalendarId();  	
					    	JobCalendarSet calendarSet = ctrl.getBusiness().getJobCalendarSet();					    	
					    	
					    	// Any exception from the calendar lookup is swallowed and leaves the
					    	// cell empty.
					    	try {
					    		
								ret = calendarSet.get( calId).getName();
							} catch (Exception e) {								
							}
					    	
					    }
					    
					    break;
					    
					
					case 32:
						//"Start", 
						ret = hasNotificationsForEvent( NotificationEvents.ON_START, ( JobProperties) dbObject);								
						break;
					
					case 33:
						//"Finish"
						ret = hasNotificationsForEvent( NotificationEvents.ON_FINISH, ( JobProperties) dbObject);						
						break;
						
					case 34: 
						//"Not found", 
						ret = hasNotificationsForEvent( NotificationEvents.ON_FILE_NOT_FOUND, ( JobProperties) dbObject);
						break;	
						
					case 35: 
						//"Execution error", 
						ret = hasNotificationsForEvent( NotificationEvents.ON_FAILS, ( JobProperties) dbObject);
						break;
						
					case 36:
						//Skip Late Job
						ret = hasNotificationsForEvent( NotificationEvents.ON_LATE_START, ( JobProperties) dbObject);
						break;
						
					//epilog actions & event props
					case 38:
						//"Send email", 
						ret = booleanToString( hasNotificationsType( SEND_EMAIL, ( JobProperties) dbObject));
									 	
					   	break;
					   	
					case 39:	
						//"Account"						
						if( hasNotificationsType( SEND_EMAIL,( JobProperties) dbObject))
						 	ret = ( ( JobProperties) dbObject).getNotificationEvents().getEmailAccount();
						
						break;
						
					case 40:
						//"Recipients", 			    
						if( hasNotificationsType( SEND_EMAIL,( JobProperties) dbObject))
							ret = ( ( JobProperties) dbObject).getNotificationEvents().getEmailRecepients();
										
					    break;
					    
					case 41:
						//"Execute SQL command",
						ret = booleanToString( hasNotificationsType( EXECUTE_SQL, ( JobProperties) dbObject));
												
						break;
								
					case 42:
						//"Profile"
						if( hasNotificationsType( EXECUTE_SQL,( JobProperties) dbObject))
							ret = ( ( JobProperties) dbObject).getNotificationEvents().getDbProfileName();
						    
					    break;
					    
					case 43:
						//"SQL commands", 
						if( hasNotificationsType( EXECUTE_SQL,( JobProperties) dbObject))
							ret = ( ( JobProperties) dbObject).getNotificationEvents().getSqlScript();	
						    
					    break;
					    
					case 44:
						//"Create semaphore files", 
						ret = booleanToString( hasNotificationsType( CREATE_SEM_FILES, ( JobProperties) dbObject));
										
						break;
						
					case 45:
						//"Files"
						if( hasNotificationsType( CREATE_SEM_FILES,( JobProperties) dbObject))
							ret = ( ( JobProperties) dbObject).getNotificationEvents().getSemaphoreFileNames();
											    
					    break;
					    
					case 46:
						//"Run external program", 
						ret = booleanToString( hasNotificationsType( RUN_PROGRAM,( JobProperties) dbObject));
												
						break;
						
					case 47: 
						//"Cmd line"
						if( hasNotificationsType( RUN_PROGRAM,( JobProperties) dbObject))
							ret = ( ( JobProperties) dbObject).getNotificationEvents().getRunProgram();
									    
					    break;
					    
					case 48:
						//"Timeout(min)"			
						if( hasNotificationsType( RUN_PROGRAM,( JobProperties) dbObject))
							ret = Long.toString( ( ( JobProperties) dbObject).getRunProgramTimeout() / 1000 / 60);
						    
					    break;
					    
					case 49:
						//"Run another job", 
						ret = booleanToString( hasNotificationsType( RUN_JOB,( JobProperties) dbObject));					
						break;
					    
					case 50:
						//"Job ID / Name"
						if( hasNotificationsType( RUN_JOB,( JobProperties) dbObject))
							ret = ( ( JobProperties) dbObject).getNotificationEvents().getRunJob();										    
					    break;
					    
					case 51:

						//"Send SNMP Trap", 
						ret = booleanToString( hasNotificationsType( SEND_TRAP, ( JobProperties) dbObject));
												
						break;						
						
					case 53: 
						//"Max delay (min)", 
						ret = Long.toString( ( ( JobProperties) dbObject).getSkipDelay() / 1000 / 60);
						break;
					case 54: 
						//"Exit code", 
						ret = ( ( JobProperties) dbObject).getSuccessExitCode();
						break;
						
					case 55:
						//"Output pattern", 
						ret = ( ( JobProperties) dbObject).getOutputPattern();
						
					    break;	
							
					case 56:
						//"Disable on error"
						ret = booleanToString( ( ( JobProperties) dbObject).isDisableIfFailed());
							
					    break; 
					    
					case 57:
					    //"Ignore error"
						ret = booleanToString( ( ( JobProperties) dbObject).isIgnoreExecutionErrors());
						
						break; 
						
					case 58:
					    //"Retry after error"
						ret = booleanToString( ( ( JobProperties) dbObject).isRestartIfFailed());	
				
					    break;
					    
					case 59:
					    //"Number of retries"
					    if( ( ( JobProperties) dbObject).isRestartIfFailed())
							ret = Integer.toString( ( ( JobProperties) dbObject).getRetries());
						
					    break;
					    
					case 60:
						//"Retry interval"
						if( ( ( JobProperties) dbObject).isRestartIfFailed())
							ret = DateUtil.formatTimeSeconds(( int) ( ( JobProperties) dbObject).getRestartIn() / 1000);			
						
						break;	
					
					case 62:
					    //"Run as"
						ret = ( ( JobProperties) dbObject).getSecurityUsername();							
					    break; 
							
	        		}
	        	}
			    } 			    
			}

		} catch (NullPointerException e) {
					ret = null;
		}					
		
		return ret;
	}
			
	
	/**
	 * Reports whether the given action kind is set for any notification event. It checks indexes 0
	 * through 4 in turn and stops at the first true; a notifType outside the six constants matches
	 * no case and yields false.
	 */
	private boolean hasNotificationsType( int notifType, JobProperties desc) {
		boolean result = false;
		
		// check every notification event
		for (int i = 0; i < 5; i++) {
			
			switch ( notifType){		
				 case SEND_EMAIL:
				 	
				 	result =  desc.getNotificationEvents().isEmail(i);
				 				 	
				 	break;					 	
					
				case RUN_PROGRAM:
					
					result = desc.getNotificationEvents().isProgram(i);
									
					break;
							
				case RUN_JOB:
					
					result = desc.getNotificationEvents().isJob(i);
									
					break;
							
				case EXECUTE_SQL:
					
					result = desc.getNotificationEvents().isDatabase(i);
									
					break;
							
				case CREATE_SEM_FILES:
					
					result = desc.getNotificationEvents().isSemaphoreFile(i);
									
					break;
					
				case SEND_TRAP:
					
					result = desc.getNotificationEvents().isSnmp(i);
									
					break;						
			}
			
			//out of the loop if found any
			if (result) {
				break;
			}		
		}
		
		return result;
	}
	
	/**
	 * Gives yes for one event when any of its email, database, semaphore file, job or program
	 * notifications is set, and no otherwise.
	 */
	private String hasNotificationsForEvent( int eventType, JobProperties properties) {
		return booleanToString( properties.getNotificationEvents().isEmail( eventType)
				|| properties.getNotificationEvents().isDatabase( eventType)
				|| properties.getNotificationEvents().isSemaphoreFile( eventType)				
				|| properties.getNotificationEvents().isJob( eventType)
				|| properties.getNotificationEvents().isProgram( eventType));		
	}
	
	/**
	 * Turns a flag into the localized yes or no text used throughout the value column.
	 */
	private String booleanToString( boolean what) {
		return what ? Resources.get( RES_PREFIX + "yes") : Resources.get( RES_PREFIX + "no");
	}
	
	/**
	 * Action kinds, used only to select a branch in hasNotificationsType; these values are never
	 * passed on to NotificationEvents.
	 */
	private static final int SEND_EMAIL = 0;
	private static final int CREATE_SEM_FILES = 1;
	private static final int RUN_PROGRAM = 2;
	private static final int RUN_JOB = 3;
	private static final int EXECUTE_SQL = 4;
	private static final int SEND_TRAP = 5;
	
	/**
	 * Marks a section header row: column 0 returns a PropHeader instead of a plain String, so
	 * header rows can be told apart from labels by type, and toString supplies the text shown.
	 */
	public static final class PropHeader {
		private String header;
		
		/**
		 * The no-argument form leaves the text null until setHeader is called; generalHeader is
		 * created this way.
		 */
		public PropHeader() {			
		} 
		
		public PropHeader( String header) {
			this.header = header;
		}
		
		public void setHeader( String header) {
			this.header = header;
		}
		
		/**
		 * Returns the header text, which is null if none was ever set.
		 */
		public String toString() {
			return this.header;
		}
	}	
}
