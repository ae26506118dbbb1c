package com.allelia.jscheduler.business.jobtemplates;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.remotecontrol.RemoteControlUtil;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.dialogs.AboutDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The JobTemplate class implements a specific Job Template
 */
public class JobTemplate implements BusinessObject
{
	/**
	 * Templates are read lazily. `load()` runs on the first call to `getPath`, `getDescription` or
	 * `setDescription` while `loaded` is false and a path is set.
	 */
	private static Logger log = Logger.getLogger(JobTemplate.class);
	private JID id; // Must be unique, used as the key for this object
	private JID parentId; // Identifies the Job Template Group this template
	// is a node in
	private String name; // Name of a template
	private String path; // Path to the INI Template File
	private String description; // Description parsed from template file
	private List jobProperties; // Properties that are used during the Add
	// Job
	private String body; // The body of the template
	private List variables; // List of TemplateVariable objects
	private boolean loaded; // Template variables, description, and body have
	// been loaded

	//
	// Names of the properties of this object
	//
	private static String[] propertyNames = { "name", "path" };

	//
	// Loads the template variables, description, and body if they haven't
	// already been loaded
	//
	private void load()
	{
		// Nothing happens while `path` is null. If the file is missing, `loaded` stays false, so
		// the next getter tries again.
		if (!loaded && path != null)
		{
			// Check to see if the path contains %HOME% and if so update it to
			// point to the user's directory
			this.path = StringUtil
				.replaceAll(path, "%HOME%", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$

			// The `%HOME%` expansion above rewrote the field itself, so `getPath` returns the
			// expanded path from now on.
			File templateFile = new File(path);
			if (templateFile.exists())
			{
				// This must be set before the loaders run. `loadDescription` calls
				// `setDescription`, which would call `load()` again while `loaded` is still false.
				this.loaded = true;
				loadDescription();
				loadVariables();
				loadBody();
			}
		}
	}

	/**
	 * The default constructor for an empty Template object.
	 */
	public JobTemplate()
	{
		name = ""; //$NON-NLS-1$
		body = ""; //$NON-NLS-1$
		jobProperties = new ArrayList();
		variables = new ArrayList();
		description = null;
		loaded = false;
	}

	/**
	 * Creates a Template for the given file, deriving the Template name from the file name
	 * and taking the path from the file.
	 * 
	 * @param file File Object for the template file
	 */
	public JobTemplate(File file)
	{
		// The name comes from the file name, with a final ".ini" of any case cut off. For example,
		// "Backup.INI" becomes "Backup" before `wordCap`.
		name = file.getName();
		if (name.toLowerCase().endsWith(".ini")) //$NON-NLS-1$
			name = name.substring(0, name.length() - 4);
		name = StringUtil.wordCap(name);
		body = ""; //$NON-NLS-1$
		jobProperties = new ArrayList();
		variables = new ArrayList();
		path = file.getPath();
		description = null;
	}

	/*
	 * @see com.allelia.jscheduler.common.BusinessObject#getObjectType()
	 */
	public int getObjectType()
	{
		return JOB_TEMPLATE_TYPE;
	}

	/**
	 * Returns the JID for this object
	 * 
	 * @return Returns the JID for this object
	 */
	public JID getId()
	{
		return id;
	}

	/**
	 * Sets the JID of the JobTemplate object.
	 * 
	 * @param id JID for the JobTemplate
	 */
	public void setId(JID id)
	{
		this.id = id;
	}

	/**
	 * Returns the ID of the parent Job Template Group that this Template belongs to.
	 * 
	 * @return Parent JID that this Template belongs to
	 */
	public JID getParentId()
	{
		return this.parentId;
	}

	/**
	 * Sets the ID of the parent Job Template Group for this Template.
	 * 
	 * @param parentId JID of the parent Job Template Group
	 */
	public void setParentId(JID parentId)
	{
		this.parentId = parentId;
	}

	/**
	 * Returns the name of the Template.
	 * 
	 * @return Name of the Template
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name of the Template.
	 * 
	 * @param name String containing the name of this Template
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the path of the Template.
	 * 
	 * @return Path of the Template
	 */
	public String getPath()
	{
		// This may trigger the lazy load, which can also rewrite `%HOME%` in the path.
		if (!loaded)
			load();

		return path;
	}

	/**
	 * Sets the path of the Template.
	 * 
	 * @param path String containing the path of this Template
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * See interface for documentation - returns the property names for this object
	 */
	public String[] getPropertyNames()
	{
		return propertyNames;
	}

	/**
	 * Returns the Template description.
	 * 
	 * @return Description of the Template.
	 */
	public String getDescription()
	{
		if (!loaded)
			load();
		return description;
	}

	/**
	 * Sets the description of the Template.
	 * 
	 * @param description Description of the Template.
	 */
	public void setDescription(String description)
	{
		// Loading first means a later lazy load cannot overwrite the description given here with
		// the one in the file.
		if (!loaded)
			load();
		this.description = description;
	}

	/**
	 * Returns the body text of the Template.
	 * 
	 * @return Body text of the Template.
	 */
	public String getBody()
	{		
		if (!loaded)
			load();
		return body;
	}

	/**
	 * Sets the body text of the Template.
	 * 
	 * @param body Body text of the Template.
	 */
	public void setBody(String body)
	{
		this.body = body;
	}

	/**
	 * Returns list of Job Properties for this Template as property=value String objects.
	 * 
	 * @return List of Job Properties for this Template.
	 */
	public List getJobProperties()
	{
		return jobProperties;
	}

	/**
	 * Sets the list of Job Properties for this Template as property=value String objects.
	 * 
	 * @param properties ArrayList of Job Properties for this Template.
	 */
	public void setJobProperties(ArrayList properties)
	{
		jobProperties = properties;
	}

	/**
	 * Returns list of TemplateVariable objects for this Template.
	 * 
	 * @return List of TemplateVariable objects for this Template.
	 */
	public List getVariables()
	{
		return variables;
	}

	/**
	 * Sets the list of TemplateVariable objects for this Template.
	 * 
	 * @param variables List of TemplateVariable objects for this Template.
	 */
	public void setVariables(List variables)
	{
		this.variables = variables;
	}

	/**
	 * Returns a copy of the Template object.
	 * 
	 * @return Copy of the Template object.
	 */
	public Object clone()
	{		
		// The lists are copied, but the `TemplateVariable` objects in them are shared with this
		// template. The path is set last. While the copy's path is still null, its
		// `setDescription` call makes `load()` a no-op, so the copied description is kept.
		JobTemplate rc = new JobTemplate();
		rc.setId(this.id);
		rc.setName(this.name);
		rc.setBody(this.body);
		rc.setDescription(this.description);
		rc.setVariables(this.variables == null ? null : new ArrayList(variables));
		rc.setJobProperties(this.jobProperties == null ? null : new ArrayList(jobProperties));
		rc.setParentId(this.parentId);
		rc.setPath(this.path);
		rc.loaded = this.loaded;
		return rc;
	}

	/**
	 * Attempts to load the description for the Template from the Template File.
	 * 
	 * @return 'true' if the Template was loaded successfully, 'false' if not.
	 */
	public boolean loadDescription()
	{
		// This returns false only when the file cannot be resolved or read. A file with no
		// "Description=" line still returns true and leaves the description unchanged.
		try
		{
			String sFile = getFile();

			if (sFile == null) return false;

			FileReader fr = new FileReader(sFile);

			BufferedReader br = new BufferedReader(fr);
			String line;

			// Read the template to find the description
			while ((line = br.readLine()) != null)
			{
				// skip blank/comments lines
				if (line.length() == 0 || line.substring(0, 1).equals(";")) continue;
				// The key match is case-sensitive and the first match wins. "Description=" with an
				// empty value, or a value that contains '=', does not split into two parts and is
				// skipped.
				String[] tmp = line.split("="); //$NON-NLS-1$
				if (tmp.length == 2 && tmp[0].equals("Description")) //$NON-NLS-1$
				{
					setDescription(tmp[1]);
					break;
				}

			}

			br.close();
		}
		catch (Exception e)
		{
			log.error(e);
			return false;
		}
		return true;
	}

	/**
	 * Reads the Variables section of the Template file and loads the Template list of
	 * variables as well as any job properties also listed in that section.
	 */
	public void loadVariables()
	{
		// The lists are built locally and always assigned at the end. If an exception occurs, the
		// entries parsed before it are kept.
		ArrayList tVariables = new ArrayList();
		ArrayList tJobProperties = new ArrayList();

		// Variable ids are 1-based and follow their order in the file.
		int id = 0;
		boolean bInVariables = false;
		BufferedReader br = null;
		try
		{
			String sFile = getFile();

			if (sFile == null) return;

			FileReader fr = new FileReader(sFile);
			br = new BufferedReader(fr);

			String line;

			// Read the template to find the variables
			while ((line = br.readLine()) != null)
			{
				// skip blank/comments lines
				if (line.length() == 0 || line.substring(0, 1).equals(";")) continue;

				// A "[" line with no ']' throws here, which ends parsing with the entries gathered
				// so far.
				if (line.substring(0, 1).equals("[")) //$NON-NLS-1$
				{
					String tmp = line.substring(1, line.lastIndexOf("]")); //$NON-NLS-1$
					if (tmp.equalsIgnoreCase("Variables"))
					{
						// The flag is never cleared. Once [Variables] is seen, lines in any later
						// section other than [Body] are also parsed as variables.
						bInVariables = true;
					}
					if (tmp.equalsIgnoreCase("Body")) //$NON-NLS-1$
					{
						// The scan stops at [Body]. Everything after it belongs to the body, which
						// `loadBody` reads.
						break;
					}
				}
				else if (bInVariables)
				{
					// See if this could be a job property
					if (!line.startsWith("%") && line.indexOf('=') != -1) //$NON-NLS-1$
						tJobProperties.add(line);

					// Any line not starting with '%' that contains '=' has already been kept whole
					// as a job property, even if it has several '='. Only two-part lines can
					// become variables.
					String[] tmp = line.split("="); //$NON-NLS-1$
					if (tmp.length != 2) continue;
					String var = tmp[0];
					// The format is "%NAME%=type,description". For example, "%SERVER%=1,Server
					// name" gives name "%SERVER%", type "1" and description "Server name". Text
					// after the last '%' of the key is dropped. A value without a comma throws.
					if (var.substring(0, 1).equals("%")) //$NON-NLS-1$
					{
						var = var.substring(0, var.lastIndexOf("%") + 1); //$NON-NLS-1$
						id++;
						TemplateVariable tvar = new TemplateVariable();
						tvar.setId(id);
						tvar.setName(var);
						var = tmp[1];
						tvar.setType(var.substring(0, var.indexOf(","))); //$NON-NLS-1$
						tvar.setDescription(var.substring(var.indexOf(",") + 1)); //$NON-NLS-1$
						tvar.setValue(""); //$NON-NLS-1$
						// Type-2 variables start with the localized yes text.
						// `insertBodyVariables` maps that text to true and any other value to
						// false.
						if (tvar.getType() == 2)
						{
							tvar.setValue(Resources.get("FillInJobTemplateDialog.yes")); //$NON-NLS-1$
						}
						tVariables.add(tvar);
					}
				}

			}

			br.close();
		}
		catch (Exception e)
		{
			log.error(e);
		}
		finally
		{
			try
			{
				if (br != null) br.close();
			}
			catch (IOException e)
			{
				log.error(e);
			}
		}

		variables = tVariables;
		jobProperties = tJobProperties;
	}

	/**
	 * Loads the body text of the Template.
	 */
	public void loadBody()
	{
		// Lines after the first [Body] header (any case) are joined with "\n", blank and ';' lines
		// included. Any further [Body] header lines are dropped.
		boolean bInBody = false;
		StringBuffer rc = new StringBuffer();

		try
		{
			// A path shorter than two characters returns with the body unchanged. An unresolvable
			// file, below, sets the body to "".
			if (this.path.length() < 2) return;
			
			String sFile = getFile();			
			if (sFile == null)
			{
				this.body = ""; //$NON-NLS-1$
				return;
			}

			FileReader fr = new FileReader(sFile);

			BufferedReader br = new BufferedReader(fr);

			String line;

			// Read the file to find the body
			while ((line = br.readLine()) != null)
			{
				if (line.equalsIgnoreCase("[Body]")) //$NON-NLS-1$
				{
					bInBody = true;
					continue;
				}

				if (bInBody)
					rc.append(line + "\n"); //$NON-NLS-1$
			}

			br.close();
		}
		catch (Exception e)
		{
			log.error(e);
		}
		this.body = rc.toString();
	}

	/**
	 * Saves the body text of the Template.
	 */
	public void saveBody(String body)
	{
		// The file is rewritten as everything before [Body], then the header, then the new body.
		// When the separator is "\\", the body's line breaks become "\r\n".
		if (body == null) body = ""; //$NON-NLS-1$

		StringBuffer sb = new StringBuffer();

		try
		{
			if (this.path.length() < 2) return;

			// The head is read completely before the writer is opened, because `FileWriter`
			// truncates the file.
			FileReader fr = new FileReader(new File(this.path).getCanonicalPath());
			BufferedReader br = new BufferedReader(fr);

			String line;

			// Read the template and copy everything to the string
			// Leave the step when [Body] is found
			while ((line = br.readLine()) != null)
			{
				if (line.equalsIgnoreCase("[Body]")) //$NON-NLS-1$
					break;

				sb.append(line + "\n"); //$NON-NLS-1$
			}

			br.close();

			FileWriter fw = new FileWriter(new File(path).getCanonicalPath());

			BufferedWriter bw = new BufferedWriter(fw);

			bw.write(sb.toString());

			if (File.separator.equals("\\")) //$NON-NLS-1$
			{
				bw.write("[Body]\r\n"); //$NON-NLS-1$
				bw.write(body.replaceAll("\n", "\r\n")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				bw.write("[Body]\n"); //$NON-NLS-1$
				bw.write(body);
			}

			bw.close();

			// The in-memory body changes only after a successful write. On any error, the old
			// value stays.
			this.body = body;
		}
		catch (Exception e)
		{
			log.error(e);
		}

	}

	/**
	 * Inserts variables into the job properties items and returns them as a list of
	 * property=value objects.
	 * 
	 * @return List of job properties for this Template
	 */
	public ArrayList insertPropertyVariables()
	{
		// This returns a new list and never modifies `jobProperties`.
		ArrayList propertiesTemp = new ArrayList();
		for (int propsIndex = 0; propsIndex < jobProperties.size(); propsIndex++)
		{
			// build a new properties list that has all of the
			// variable values swapped into it up front
			String line = (String) jobProperties.get(propsIndex);
			Iterator iter = this.variables.iterator();
			while (iter.hasNext())
			{
				// A property line that starts with a variable's name is left untouched for that
				// variable, so "%X%=%X%" stays as it is. Variables are applied in list order, so a
				// value containing a later variable's name is substituted again.
				TemplateVariable var = (TemplateVariable) iter.next();
				// Don't update properties that are JVARS
				if (var.getValue() != null && !line.startsWith(var.getName()))
					line = StringUtil.replaceAll(line, var.getName(), var.getValue());
			}
			propertiesTemp.add(line);
		}
		return propertiesTemp;
	}

	/**
	 * @return True if the template path contains a jal directory
	 */
	private boolean isLegacyTemplate()
	{
		// Separators are normalized so both "/" and "\" paths match. The check is
		// case-insensitive, and the match only counts when "\jal\" starts after the first
		// character.
		String templatePath = StringUtil.replaceAll(this.getPath(), "/", "\\"); //$NON-NLS-1$//$NON-NLS-2$
		return templatePath.toLowerCase().indexOf("\\jal\\") > 0; //$NON-NLS-1$
	}

	/**
	 * @return Script type for this template
	 */
	private int getScriptType()
	{
		// The default is 13 for legacy templates and 11 otherwise. The first JOB_TYPE that is not
		// "S" gives -1. The first SCRIPT_TYPE line ends the scan, and an unrecognized value keeps
		// the default. For example, ["JOB_TYPE=S", "SCRIPT_TYPE=VBS"] gives 12.
		int scriptType = this.isLegacyTemplate() ? JobProperties.STYPE_JALSCRIPT : JobProperties.STYPE_JAVASCRIPT;
		for (int i = 0; i < this.jobProperties.size(); i++)
		{
			if (((String) jobProperties.get(i)).startsWith("JOB_TYPE=")) //$NON-NLS-1$
			{
				if (!((String) jobProperties.get(i)).substring(9).trim().equals("S")) //$NON-NLS-1$
				{
					scriptType = JobProperties.STYPE_NONE; // Jobs Template setting is not a script job
					break;
				}
				else
					continue; // This is a script job, continue looking down the list
			}

			if (((String) jobProperties.get(i)).startsWith("SCRIPT_TYPE=")) //$NON-NLS-1$
			{
				String st = ((String) jobProperties.get(i)).substring(12).trim();
				if (st.equals("JS")) //$NON-NLS-1$
					scriptType = JobProperties.STYPE_JAVASCRIPT;
				else if (st.equals("VBS")) //$NON-NLS-1$
					scriptType = JobProperties.STYPE_VBSCRIPT;
				else if (st.equals("BAT")) //$NON-NLS-1$
					scriptType = JobProperties.STYPE_BATCHSCRIPT;
				else if (st.equals("JAL")) //$NON-NLS-1$
					scriptType = JobProperties.STYPE_JALSCRIPT;
				break; // Done with templates properties - we found what we were looking for
			}
		}
		return scriptType;
	}

	/**
	 * Inserts the variables replacing all occurrences in the Template body.
	 * 
	 * @return Template body with all variables inserted.
	 */
	public String insertBodyVariables()
	{
		if (this.body == null) return ""; //$NON-NLS-1$

		// `split` drops trailing empty lines. Every kept line gets "\n" again below, including in
		// VBS output.
		String[] body = this.body.split("\n");	 //$NON-NLS-1$
		StringBuffer bodyTemp = new StringBuffer();

		int scriptType = getScriptType();

		// JS (11) or JAL (13)
		if (scriptType == JobProperties.STYPE_JAVASCRIPT || scriptType == JobProperties.STYPE_JALSCRIPT)
		{
			bodyTemp
				.append("////////////////////////////////////////////////////////////\n" + //$NON-NLS-1$
					"// " + Resources.get("AboutDialog.programNameText") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " //$NON-NLS-1$
					+ Resources.get("AboutDialog.editionText") + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ AboutDialog.getProgramVersion() + "\n"
					+ "// " + Resources.get("JobTemplate.headerTemplateName") + " " + this.getName() + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "// " + Resources.get("JobTemplate.headerGenerated") + " " + new Date() + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "////////////////////////////////////////////////////////////\n\n"); //$NON-NLS-1$
		}
		// VBS (12)
		else if (scriptType == JobProperties.STYPE_VBSCRIPT)
		{
			bodyTemp
				.append("''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''\r\n" + //$NON-NLS-1$
					"' " + Resources.get("AboutDialog.programNameText") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " //$NON-NLS-1$
					+ Resources.get("AboutDialog.editionText") + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ AboutDialog.getProgramVersion() + "\r\n"
					+ "' " + Resources.get("JobTemplate.headerTemplateNamee") + " " + this.getName() + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "' " + Resources.get("JobTemplate.headerGenerated") + " " + new Date() + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''\r\n\r\n"); //$NON-NLS-1$
		}

		for (int paramIndex = 0; paramIndex < body.length; paramIndex++)
		{
			// Build a new string for this line and swap in all of the variables
			String bodyline = body[paramIndex];
			Iterator iter = this.variables.iterator();
			while (iter.hasNext())
			{
				TemplateVariable var = (TemplateVariable) iter.next();
				if (var.getValue() != null)
				{
					String tmpvalue = var.getValue();
					if (var.getType() == 2)
					{
						if (tmpvalue.equals(Resources.get("FillInJobTemplateDialog.yes"))) //$NON-NLS-1$
							tmpvalue = "true"; //$NON-NLS-1$
						else
							tmpvalue = "false"; //$NON-NLS-1$
					}
					// Backslashes are doubled before quotes are escaped. The other order would
					// double the backslash added for each quote. For example, a"b\ becomes a\"b\\.
					if (scriptType == JobProperties.STYPE_JAVASCRIPT || scriptType == JobProperties.STYPE_JALSCRIPT)
						tmpvalue = StringUtil.replaceAll(StringUtil.replaceAll(tmpvalue, "\\", "\\\\"), "\"", "\\\""); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// For JAL, the "@W" and "@Q" sequences are doubled after the backslash and
					// quote escaping.
					if (scriptType == JobProperties.STYPE_JALSCRIPT)
						tmpvalue = StringUtil.replaceAll(StringUtil.replaceAll(tmpvalue, "@W", "@@W"), "@Q", "@@Q"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					bodyline = StringUtil.replaceAll(bodyline, var.getName(), tmpvalue);
				}
			}
			bodyTemp.append(bodyline + "\n"); //$NON-NLS-1$
		}

		return bodyTemp.toString();
	}

	/**
	 * Creates a new Properties object with all applicable Template properties and returns
	 * it.
	 * 
	 * @return Properties object with applicable Template properties
	 */
	public JobProperties createJobFromTemplate(Business business)
	{
		// Mark the template as loaded so the current values are not reloaded from the file
		this.loaded = true;

		JobProperties jobProperties = new JobProperties();

		// Set up the default queue and calendar, if not specified in the
		// Template Job Properties then the default queue and/or calendar will be used.
		jobProperties.setCalendarId(business.getJobCalendarSet().getDefault().getId());
		// The defaults are set first so that template property lines applied below can override
		// them.
		jobProperties.setQueueId(business.getQueueSet().getDefault().getId());

		// Now re-build the body for this template with variables swapped in.
		jobProperties.setText(this.insertBodyVariables());

		// The script type is read from the unsubstituted `jobProperties`, not from the substituted
		// list.
		jobProperties.setScriptType(getScriptType());

		ArrayList properties = this.insertPropertyVariables();

		RemoteControlUtil remoteControl = new RemoteControlUtil(business);

		for (int propsIndex = 0; propsIndex < properties.size(); propsIndex++)
		{
			String line = (String) properties.get(propsIndex);
			try
			{
				// A line without '=' throws here and is skipped, like any property that cannot be
				// applied.
				remoteControl.setPropertyValue(jobProperties, line.substring(0, line
					.indexOf('=')), line.substring(line.indexOf('=') + 1));

			}
			catch (Exception e)
			{
				// Ignore properties we can't figure out what to do with
			}
		}

		// we need to have a name field - if it doesn't exist then create one
		if (jobProperties.getName() == null)
			jobProperties.setName(Resources.get("JobTemplate.newJobFromTemplate") //$NON-NLS-1$
				+ " " + this.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		return jobProperties;
	}

	/**
	 * Saves the Template file. Any changes that the caller made to the Template file; path,
	 * description, variables, etc. are now saved in the Template File on disk. NOTE: the
	 * content parameter must contains all lines of the entire file.
	 * 
	 * @throws IOException
	 */
	public void saveTemplateFile(String content) throws IOException
	{
		// The content must use bare "\n". On a "\\" separator each one becomes "\r\n", so existing
		// "\r\n" would turn into "\r\r\n".
		if (path.length() < 2) throw new IOException(Resources
			.get("LogRecord.file_not_found")); //$NON-NLS-1$
		FileWriter fw = new FileWriter(new File(path).getCanonicalPath());
		BufferedWriter bw = new BufferedWriter(fw);
		if (File.separator.equals("\\")) //$NON-NLS-1$
			content = content.replaceAll("\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		bw.write(content);
		// Only the description and body are re-read. The variables and job properties keep their
		// earlier values.
		bw.close();
		// Now reload the description and body in this object.
		loadDescription();
		loadBody();
	}

	/**
	 * Reads and copies the Template file and returns the entire file contents.
	 * 
	 * @return String holding the entire read Template file contents
	 * @throws IOException
	 */
	public String readTemplateFile() throws IOException
	{
		// Line endings come back as "\n", with a trailing "\n" even if the file lacked one. This
		// matches what `saveTemplateFile` expects.
		String sFile = getFile();
		if (sFile == null) throw new IOException(Resources
			.get("LogRecord.file_not_found")); //$NON-NLS-1$ 
		StringBuffer sb = new StringBuffer();
		FileReader fr = new FileReader(sFile);
		BufferedReader br = new BufferedReader(fr);
		String line;

		// Read the template and copy everything to the string
		while ((line = br.readLine()) != null)
			sb.append(line + "\n"); //$NON-NLS-1$

		br.close();
		return sb.toString();
	}

	/**
	 * This expands `%HOME%` permanently in `path`. It returns the canonical path, or null for a
	 * path under two characters, a missing file, or a canonicalization failure. The last two cases
	 * are logged.
	 */
	private String getFile()
	{
		// Check to see if the path contains %HOME% and if so update it to
		// point to the user's directory
		path = StringUtil
			.replaceAll(path, "%HOME%", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$

		if (path.length() < 2) return null;
		
		File file = new File(path);
		
		if (file == null)
		{
			// handle null file
			log.error("Template: '" + this.name + "' - Unable to open template file, NULL file name."); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		if (!file.exists())
		{
			log.error("Template: '" + this.name + "' - Template file '" + this.path + "' not found."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;				
		}
		
		try
		{
			return file.getCanonicalPath();
		}
		catch (IOException e)
		{
			log.error(e.getMessage());
			return null;
		}		
	}

}
