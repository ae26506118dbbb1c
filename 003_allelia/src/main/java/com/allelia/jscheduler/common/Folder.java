package com.allelia.jscheduler.common;

import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.Resources;

/**
 * Represents the Folder business object.
 */

public class Folder implements BusinessObject
{
    private static final String RES_PREFIX = "Folder.";
    
    /**
     * Resolved from resources once, at class load, so the name is display text and not a fixed
     * key.
     */
    public static final String DYNAMIC_JOBS_FOLDER_NAME = Resources.get(RES_PREFIX + "dynamicJobs");

    private JID id;

    /* Folder Fields */
    private String name;
    private String description;
    private boolean dynamicJobs;
    
    /**
     * Shared by all instances and handed out directly by getPropertyNames, so the order and
     * content must not be changed at runtime.
     */
    private static String[] propertyNames = { "name",
					       "description",
					       "dynamicJobs"
					   	  };
    
    //	BEGIN: Implementation of BusinessObject interface 
    public String [] getPropertyNames() 
    {
        return propertyNames;
    }

    public int getObjectType() 
    {
        return BusinessObject.FOLDER_TYPE;
    }

	public JID getId() {
		return id;
	}
	
	public void setId(JID id) {
        this.id = id;
	}
    //	END: Implementation of BusinessObject interface 

    public Folder()
    {
    	// Leaves name and description null and dynamicJobs false.
    	super();
	}

    /**
     * Creates new instance of Folder.
     *
     * @param name holds folder name.
     * @param description holds folder's description.
     */
	public Folder(String name, String description)
    {
        this();
        
        this.name = name;
        this.description = description;
        dynamicJobs = false;
    }
    
    /**
     * Returns the name of this Folder.
     *
     * @return the name of this Folder.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Sets the name of this Folder.
     *
     * @param name the new name for this Folder.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns this Folder's description.
     *
     * @return this Folder's description.
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Sets the description of this Folder.
     *
     * @param description the new description for this Folder.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    /**
     * Returns <code>true</code> if contains dynamic Jobs
     *
     * @return <code>true</code> if contains dynamic Jobs.
     */
    public boolean isDynamicJobs()
    {
        return dynamicJobs;
    }
    
    /**
     * Sets the dynamicJobs flag. 
     * 
     * @param dynamicJobs the new value for dynamicJobs flag. 
     */
    public void setDynamicJobs(boolean dynamicJobs)
    {
        this.dynamicJobs = dynamicJobs;
    }

    /**
     * Returns stringified representation of the <code>Folder</code>
     *
     * @return stringified representation of the <code>Folder</code>
     */
    public String toString()
    {
        return BusinessObjectUtils.objToString(this);
    }

    /**
     * Copies only name and description. The copy has a null id and dynamicJobs false whatever the
     * source holds. It does not go through super.clone.
     */
    public Object clone() 
    {
        Folder aFolder = new Folder(name, description);
        
        return aFolder;
    }
}
