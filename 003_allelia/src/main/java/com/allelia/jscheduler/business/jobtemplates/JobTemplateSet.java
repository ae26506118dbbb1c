package com.allelia.jscheduler.business.jobtemplates;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.util.ArrayList;

/**
 * This is a thin layer that provides access to the currently known set of job
 * templates. A job template is nothing more than a pre-defined set of job
 * properties. From these properties a job of the same definition is created.<br>
 * <br>
 * The available templates are grouped into different categories.
 */
public interface JobTemplateSet
{

    //
    // Reserved values for the jvars on job templates. The LOCAL_AGENT_NAME
    // is a
    // value that corresponds to the localhost agent and the LEAST_BUSY_NAME
    // value is one that corresponds to the least busy agent.
    //
    public static final String RES_PREFIX = "JobTemplateSet."; //$NON-NLS-1$

    /**
     * Interface constants are static and final. They keep the text that `Resources` returned when
     * the interface was first initialized, so they are localized display strings, not fixed keys.
     */
    public static final String LOCAL_AGENT_NAME = Resources.get(RES_PREFIX
            + "local"); //$NON-NLS-1$

    /**
     * This is resolved once, the same way as `LOCAL_AGENT_NAME`.
     */
    public static final String LEAST_BUSY_NAME = Resources.get(RES_PREFIX
            + "least_busy"); //$NON-NLS-1$

    /**
    * Initialization based on current settings. This loads up the template
    * groups and templates and the template files they are based on.
    * 
    * @exception SchedException Thrown when a problem is encountered while
    *                initializing the set
    */
    public void init() throws SchedException;

    /**
     * Adds the given template group and returns it.
     * 
     * @param templateGroup Job Template Group to add
     * @return The added Job Template Group
     * @throws SchedException
     */
    public JobTemplateGroup add(JobTemplateGroup templateGroup)
            throws SchedException;

    /**
     * Returns a reference to the ArrayList of JobTemplates Groups.
     * 
     * @return ArrayList of JobTemplates Groups.
     */
    public ArrayList getTemplateGroups();

    /**
     * Get a JobTemplateGroup given a JID.
     * 
     * @param jid Identifies the JobTemplateGroup to be returned.
     */
    public JobTemplateGroup getJobTemplateGroup(JID jid);

    /**
     * Get a JobTemplate given a JID.
     * 
     * @param jid Identifies the JobTemplate to be returned.
     */
    public JobTemplate getJobTemplate(JID jid);

    /**
     * Converts the template.ini resource into template groups and templates
     * in the database
     * 
     * @throws SchedException
     */
    public void convertTemplatePath() throws SchedException;

    /**
     * Add the given template group to the database
     * 
     * @param group Job Template Group to add to the database.
     * @throws SchedException
     */
    public void addTemplateGroup(JobTemplateGroup group) throws SchedException;

    /**
     * Deletes the Job Template Group with the given JID.
     * 
     * @param jid JID to delete from the Job Templates Database.
     */
    public void deleteTemplateGroup(JID jid) throws SchedException;

    /**
     * Updates the given JobTemplateGroup with the given name.
     * 
     * @param jobTemplateGroup Job Template Group to update with the given name
     * @param name New name for the given JobTemplateGroup
     * @throws SchedException
     */
    public void updateTemplateGroup(JobTemplateGroup jobTemplateGroup,
            String name) throws SchedException;

    /**
     * Add the given template to the database
     * 
     * @param group Job Template Group that the Template belongs to
     * @param jobTemplate Job Template to add to the database.
     * @throws SchedException
     */
    public void addTemplate(JobTemplateGroup group, JobTemplate jobTemplate)
            throws SchedException;

    /**
     * Deletes the Job Template with the given JID.
     * 
     * @param jid JID delete from the Job Templates Database.
     */
    public void deleteTemplate(JID jid) throws SchedException;

    /**
     * Updates the given JobTemplate with the given name.
     * 
     * @param jobTemplate Job Template to update with the given name
     * @param name New name for the given JobTemplate
     * @throws SchedException
     */
    public void updateTemplate(JobTemplate jobTemplate, String name)
            throws SchedException;
    
    /**
     * Locates and returns the JID for the first Job Template with the given name,
     * or, if no name is given, with the given file name.
     * @param name Name of the Job Template to search for
     * @param fileName File name of the Job Template to search for
     * @return Returns the JID of the first matching Job Template
     *         Otherwise, this method returns null
     */
    public JID findJobTemplate(String name, String fileName);    
}
