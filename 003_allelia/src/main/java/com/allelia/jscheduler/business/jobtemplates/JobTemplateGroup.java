package com.allelia.jscheduler.business.jobtemplates;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;

import java.util.ArrayList;
import java.util.List;

/**
 * JobTemplate Group class - represents the Job Template Group nodes in the tree.
 *
 */
public class JobTemplateGroup implements BusinessObject
{
    private JID id;
    private String name;
    /**
     * The list starts empty so templates can be added without a null check.
     */
    private List templates = new ArrayList();

    //
    // Names of the properties of this object
    //
    private static String[] propertyNames =
    {
        "name"
    };

    /**
     * See interface for method documentation
     */
    public JID getId()
    {
        return id;
    }

    /**
	 * @see com.allelia.jscheduler.common.BusinessObject#getObjectType()
	 */
	public int getObjectType()
	{
		return JOB_TEMPLATE_GROUP_TYPE;
	}

    /**
     * Sets the JID of the JobTemplateGroup object.
     *
     * @param id JID for the JobTemplateGroup
     */
    public void setId(JID id)
    {
        this.id = id;
    }

    /**
     * Return the name of the JobTemplate Group.
     *
     * @return Name of the JobTemplate Group
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Set the name of the JobTemplate Group.
     *
     * @param name Name of the JobTemplate Group
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the list of Job Templates in this Job Template Group.
     *
     * @return List of Job Template objects in this Template Group
     */
    public List getTemplates()
    {
        return this.templates;
    }
    
    /**
     * Sets the List of Job Templates for this Job Template Group
     * @param templates List of Job Template objects in this Job Template Group
     */
    public void setTemplates(List templates)
    {
    	// The list is stored as given, not copied. `JobTemplateSetImpl` adds templates to whatever
    	// list is held here.
    	this.templates = templates;
    }

    /**
     * See interface for documentation - returns the property names for this object
     */
    public String[] getPropertyNames()
    {
        return propertyNames;
    }
}
