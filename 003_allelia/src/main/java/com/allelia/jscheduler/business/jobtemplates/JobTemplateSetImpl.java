package com.allelia.jscheduler.business.jobtemplates;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The JobTemplateSetImpl class implements the JobTemplateSet interface.
 * 
 * @see JobTemplateSet
 */
public class JobTemplateSetImpl implements JobTemplateSet
{
	private static Logger log = Logger.getLogger(JobTemplateSetImpl.class);
	private ArrayList templateGroups;
	private LinkMapper linkMapper;
	private Settings settings;
	private BusinessInternal business;
	private Notifier notifier;

	/**
	 * The settings, link mapper and notifier are captured once. `business` must already provide
	 * them at construction.
	 */
	public JobTemplateSetImpl(BusinessInternal business)
	{
        templateGroups = new ArrayList();
		this.business = business;
		this.settings = business.getSettings();
		this.linkMapper = business.getLinkMapper();
		this.notifier = business.getNotifier();
	}

	/**
	 * `templateGroups` is not cleared here, so each call appends the stored groups again.
	 * convertTemplatePath runs only after the stored groups are loaded, so the seeded ones are not
	 * added twice.
	 */
	public void init() throws SchedException
	{
		Iterator itTemplateGroupIds = settings.getJobTemplateGroupIds().iterator();
		while (itTemplateGroupIds.hasNext())
		{
			JobTemplateGroup templateGroup = new JobTemplateGroup();
			settings.loadJobTemplateGroup((JID) itTemplateGroupIds.next(), templateGroup);
			this.templateGroups.add(templateGroup);
			linkMapper.put(LinkMapper.JOB_TEMPLATE_GROUP_LINK, templateGroup.getId(),
				templateGroup.getName());
			Iterator itTemplateIds = settings.getJobTemplateIds(templateGroup.getId()).iterator();
			while (itTemplateIds.hasNext())
			{
				JobTemplate template = new JobTemplate();
				settings.loadJobTemplate((JID) itTemplateIds.next(), template);

				// A template whose description cannot be read is left out of the group and the
				// link mapper but stays in the settings.
				if (!loadTemplate(templateGroup.getId(), template)) continue;
				templateGroup.getTemplates().add(template);
				linkMapper.put(LinkMapper.JOB_TEMPLATE_LINK, template.getId(), template
					.getName());
			}
		}
		// A first start (new preferences file) seeds the groups and templates from template.ini.
		if (settings.isCreatedDuringProgramStartup())
			convertTemplatePath();
	}

	/**
	 * See interface for documentation
	 */
	public synchronized JobTemplateGroup add(JobTemplateGroup templateGroup)
			throws SchedException
	{
		addTemplateGroup(templateGroup);
		return templateGroup;
	}

	/**
	 * See interface for documentation
	 */
	public ArrayList getTemplateGroups()
	{
		return templateGroups;
	}

	/**
	 * This is a linear search over the in-memory groups. It returns null when none matches.
	 */
	public JobTemplateGroup getJobTemplateGroup(JID jid)
	{
		Iterator it = templateGroups.iterator();
		while (it.hasNext())
		{
			JobTemplateGroup templateGroup = (JobTemplateGroup) it.next();
			if (templateGroup.getId().equals(jid)) return templateGroup;
		}
		return null;
	}

	public JobTemplate getJobTemplate(JID jid)
	{
		Iterator itGroups = templateGroups.iterator();
		while (itGroups.hasNext())
		{
			JobTemplateGroup templateGroup = (JobTemplateGroup) itGroups.next();
			Iterator itTemplates = templateGroup.getTemplates().iterator();
			while (itTemplates.hasNext())
			{
				JobTemplate template = (JobTemplate) itTemplates.next();
				if (template.getId().equals(jid)) return template;
			}
		}
		return null;
	}

	//
	// This verifies that the template path is valid, loads the description,
	// variables and the body text.
	//
	private boolean loadTemplate(JID groupId, JobTemplate template)
	{
		// A failed description load short-circuits, so the parent id is not set and the variables
		// and body are not read.
		if (!template.loadDescription()) return false;
		template.setParentId(groupId);
		template.loadVariables();
		template.loadBody();
		return true;
	}

	public String insertBodyParameters(JobTemplate template)
	{
		return template.insertBodyVariables();
	}

	/**
	 * See interface for documentation.
	 */
	public void convertTemplatePath() throws SchedException
	{
		log.debug("convertTemplatePath start"); //$NON-NLS-1$
		BufferedReader br = null;
		try
		{
			// This reads the bundled `template.ini`. Each "[Group]" line creates and stores a
			// group. Each "Name=path" line adds a template to the most recent group.
			InputStream inFile = Resources.getStream("template.ini"); //$NON-NLS-1$			
			
			br = new BufferedReader(new InputStreamReader(inFile));

			// Read in the template.ini and create a template group for each
			// group section and then create the templates in that group

			JobTemplateGroup templateGroup = null;

			String line = ""; //$NON-NLS-1$
			while ((line = br.readLine()) != null)
			{
				// skip blank lines
				if (line.length() == 0) continue;

				if (line.substring(0, 1).equals("[")) //$NON-NLS-1$
				{
					String groupName = line.substring(1, line.lastIndexOf("]")); //$NON-NLS-1$

					templateGroup = new JobTemplateGroup();
					templateGroup.setName(groupName);
					// The group is added before any of its templates, so `addTemplate` below
					// receives a group already in the set.
					addTemplateGroup(templateGroup);
				}
				else
				{
					String[] tmp = line.split("="); //$NON-NLS-1$
					// Lines whose path contains '=' do not split into two parts and are skipped.
					if (tmp.length != 2) continue;

					JobTemplate template = new JobTemplate();

					template.setName(tmp[0]);

					template.setPath(tmp[1]);

					// A template line before any group header throws here. The catch below logs
					// the exception and ends the conversion, keeping the groups added so far.
					if (!loadTemplate(templateGroup.getId(), template)) continue;
					addTemplate(templateGroup, template);
				}
			}

			br.close();
		}
		catch (Exception e)
		{
			log.error("", e); //$NON-NLS-1$
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					log.error("", e); //$NON-NLS-1$
				}
			}
		}
		log.debug("convertTemplatePath end"); //$NON-NLS-1$
	}

	/**
	 * See interface for documentation. This adds the given template group to the database
	 * and to the current list in memory.
	 * 
	 * @param group Job Template Group to add to the database and memory list
	 * @throws SchedException
	 */
	public void addTemplateGroup(JobTemplateGroup group) throws SchedException
	{
		// The steps run in order: persist, add to memory, register with the link mapper, notify.
		// If the settings call throws, none of the later steps happen.
		settings.addJobTemplateGroup(group);
		this.templateGroups.add(group);
		linkMapper.put(LinkMapper.JOB_TEMPLATE_GROUP_LINK, group.getId(), group.getName());
        business.getNotifier().fire(new SchedEvent(group.getId(), SchedEvent.TEMPLATE_GROUP_STATUS_ADDED));
	}

	/**
	 * See interface for documentation.
	 */
	public void deleteTemplateGroup(JID jid) throws SchedException
	{
		settings.deleteJobTemplateGroup(jid);
		templateGroups.remove(getJobTemplateGroup(jid));
		linkMapper.remove(LinkMapper.JOB_TEMPLATE_GROUP_LINK, jid);
		business.getNotifier().fire(new SchedEvent(jid, SchedEvent.TEMPLATE_GROUP_STATUS_REMOVED));
	}

	/**
	 * See interface for documentation.
	 */
	public void updateTemplateGroup(JobTemplateGroup jobTemplateGroup, String name)
			throws SchedException
	{
		// The name is trimmed first. An unchanged name causes no write and no event.
		name = name.trim();
		if (name.equals(jobTemplateGroup.getName())) return;
		jobTemplateGroup.setName(name);
		settings.updateJobTemplateGroup(jobTemplateGroup.getId(), jobTemplateGroup);
		notifier.fire(new SchedEvent(jobTemplateGroup.getId(), SchedEvent.TEMPLATE_GROUP_STATUS_UPDATED));
	}

	/**
	 * See interface for documentation.
	 */
	public void addTemplate(JobTemplateGroup group, JobTemplate template) throws SchedException
	{
		// The parent id is set before persisting, so the stored template records its group.
		template.setParentId(group.getId());
		settings.addJobTemplate(template);
		group.getTemplates().add(template);
		linkMapper.put(LinkMapper.JOB_TEMPLATE_LINK, template.getId(), template.getName());
        business.getNotifier().fire(new SchedEvent(template.getId(), SchedEvent.TEMPLATE_STATUS_ADDED));
	}

	/**
	 * See interface for documentation.
	 */
	public void deleteTemplate(JID jid) throws SchedException
	{
		settings.deleteJobTemplate(jid);
		JobTemplate template = getJobTemplate(jid);
		Iterator itGroups = templateGroups.iterator();
		while (itGroups.hasNext())
			((JobTemplateGroup) itGroups.next()).getTemplates().remove(template);
		linkMapper.remove(LinkMapper.JOB_TEMPLATE_LINK, jid);
		business.getNotifier().fire(new SchedEvent(jid, SchedEvent.TEMPLATE_STATUS_REMOVED));
	}

	/**
	 * See interface for documentation.
	 */
	public void updateTemplate(JobTemplate jobTemplate, String name) throws SchedException
	{
		// The name is trimmed first. An unchanged name causes no write and no event.
		name = name.trim();
		if (name.equals(jobTemplate.getName())) return;
		jobTemplate.setName(name);
		settings.updateJobTemplate(jobTemplate.getId(), jobTemplate);
		notifier.fire(new SchedEvent(jobTemplate.getId(), SchedEvent.TEMPLATE_STATUS_UPDATED));
	}
	
    /**
     * See interface for documentation.
     */
    public JID findJobTemplate(String name, String fileName)
    {
        Iterator itGroups = this.templateGroups.iterator();
        while (itGroups.hasNext())
        {
            JobTemplateGroup templateGroup = (JobTemplateGroup) itGroups.next();
            Iterator itTemplates = templateGroup.getTemplates().iterator();
            while (itTemplates.hasNext())
            {
                JobTemplate template = (JobTemplate) itTemplates.next();
                if (name != null)
                {                    
                    // A name match is exact and case-sensitive. The file name is only consulted
                    // when `name` is null.
                    if (template.getName().equals(name)) 
                        return template.getId();
                }
                else if (fileName != null)
                {
                    // `getPath` may trigger the template's lazy load. Separators are normalized so
                    // that "a.ini" matches ".../a.ini" or "...\a.ini" but not "ba.ini".
                    String templatePath = StringUtil.replaceAll(template.getPath(), "/", "\\"); //$NON-NLS-1$//$NON-NLS-2$
                    
                    if (templatePath.endsWith("\\" + fileName)) //$NON-NLS-1$
                        return template.getId();
                }
            }
        }
        return null;        
    }	
}
