/*
 * Builds a Master over a temporary preferences file and gives it a NotifierImpl before the
 * template set is made. It adds a group and a template to the set, then deletes both, and checks
 * that lookups by id and by name no longer find them.
 */
package com.allelia.jscheduler.business.jobtemplates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.NotifierImpl;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job template groups and templates kept in the preferences and in memory. */
public class JobTemplateSetImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A deleted template and a deleted group are no longer found. */
	@Test
	public void deletedAreGone() throws Exception {
		Master business = new Master(true);
		business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getAbsolutePath());
		business.setNotifier(new NotifierImpl(business));
		JobTemplateSetImpl templates = new JobTemplateSetImpl(business);
		JobTemplateGroup group = new JobTemplateGroup();
		group.setName("Backups");
		templates.addTemplateGroup(group);
		JobTemplate template = new JobTemplate();
		template.setName("Nightly");
		templates.addTemplate(group, template);

		templates.deleteTemplate(template.getId());
		assertNull(templates.getJobTemplate(template.getId()));
		// A name lookup with a null second argument must also miss once the template is deleted.
		assertNull(templates.findJobTemplate("Nightly", null));
		templates.deleteTemplateGroup(group.getId());
		// The group goes second, after its only template is already gone.
		assertFalse(templates.getTemplateGroups().contains(group));
	}
}
