package com.allelia.jscheduler.common;

/**
 * Base interface for all business objects.
 */

public interface BusinessObject {

    /**
     * Sits outside the 1..13 object-type range used below. The value-type codes further down
     * (INTEGER_TYPE through PRIMITIVE_LIST_TYPE) reuse 1..9, so JOB_TYPE equals INTEGER_TYPE and
     * FOLDER_TYPE equals LONG_TYPE. A bare code is meaningful only where the caller already knows
     * which set it belongs to. Pick new object types from unused values and keep getObjectType
     * results distinct.
     */
    public static final int JOB_DB_STRUCTURE_TYPE = 255;

	/**
	 * This property represents a Job.
	 */	
	public static final int JOB_TYPE = 1;

	/**
	 * This property represents a Folder.
	 */	
	public static final int FOLDER_TYPE = 2;

	/**
	 * This property represents XML root.
	 */	
	public static final int XML_ROOT_TYPE = 3;

	/**
	 * This property represents a Queue.
	 */	
	public static final int QUEUE_TYPE = 4;

	/**
	 * This property represents a Configuration.
	 */	
	public static final int CONFIGURATION_TYPE = 5;

	/**
	 * This property represents an Agent.
	 */	
	public static final int AGENT_TYPE = 6;

	/**
	 * This property represents a Queued Job.
	 */	
	public static final int QUEUED_JOB_TYPE = 7;

	/**
	 * This property represents an Options.
	 */	
	public static final int OPTIONS_TYPE = 8;

	/**
	 * This property represents a DB Interface object.
	 */	
	public static final int DB_INTERFACE_TYPE = 9;
	/**
	 * This property represents a DBProfile.
	 */	
	public static final int DB_PROFILE_TYPE = 10;
	/**
	 * This property represents a Job Calendar.
	 */	
	public static final int JOB_CALENDAR_TYPE = 11;
	
	/**
	 * This property represents a Job Template Group.
	 */	
	public static final int JOB_TEMPLATE_GROUP_TYPE = 12;
	
	/**
	 * This property represents a Job Template.
	 */	
	public static final int JOB_TEMPLATE_TYPE = 13;
	
    /**
     * This property represents integer objects.
     */	
    public static final int INTEGER_TYPE = 1;
    
    /**
     * This property represents long objects.
     */	
    public static final int LONG_TYPE = 2;
    
    /**
     * This property represents String objects.
     */	
    public static final int STRING_TYPE = 3;
    
    /**
     * This property represents Boolean objects.
     */	
    public static final int BOOLEAN_TYPE = 4;
    
    /**
     * This property represents NULL objects.
     */	
    public static final int NULL_TYPE = 5; 

    /**
     * This property represents ID objects.
     */	
    public static final int ID_TYPE = 6; 

    /**
     * This property represents Date objects.
     */	
    public static final int DATE_TYPE = 7; 

    /**
     * This property represents Character objects.
     */	
    public static final int CHAR_TYPE = 8; 

    /**
     * This property represents a list of primitive objects.
     */	
    public static final int PRIMITIVE_LIST_TYPE = 9; 
    
    
    
	/**
	 * Returns the ID of this business object.
	 */
    public JID getId();
    
	/**
	 * Sets the ID of this business object.
	 */
    public void setId(JID id);

    /**
     * Returns the String array containing names 
     * of all the properties of this object.
     */
    public String [] getPropertyNames();

    /**
     * Returns the type of this object.
     */
    public int getObjectType();
}
