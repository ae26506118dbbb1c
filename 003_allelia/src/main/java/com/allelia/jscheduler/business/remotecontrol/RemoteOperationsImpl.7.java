package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RemoteOperationsImpl implements RemoteOperations
{
	private BusinessInternal business;
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

	// used to store last error description
	private String lastError;

	private static final String LINE_SEPARATOR =
		System.getProperty("line.separator"); // NOI18N

	// properties that stay readable on protected jobs
	private String[] unprotectedJobProperties =
	{
		"ID", "NAME", "STATUS", "DESCRIPTION", "PROTECTION", "FOLDER", "FOLDER_NAME", "JOB_TYPE"
	};

	private RemoteControlUtil rcUtil;

	@Override
	public Integer getJobPropertyEx(String jobId, String propertyNames, StringHolder values)
		throws RemoteException
	{
		if (propertyNames == null || values == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull"); // NOI18N
			return OPERATION_FAILED;
		}
		try
		{
			JobProperties jobProps = getJob(jobId);
			values.setValue("");
			if (jobProps == null)
			{
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId); // NOI18N
				log.error(lastError);
				return OPERATION_FAILED;
			}
			StringBuffer returnBuf = new StringBuffer();
			StringTokenizer st = new StringTokenizer(propertyNames, ",");
			boolean isUnprotected = false;
			int protection = jobProps.getProtectionLevel();
			if (protection == 0 || protection == 1) { // these levels allow reading every property
				isUnprotected = true;
			}
			while (st.hasMoreTokens())
			{
				String propName = st.nextToken();
				if (!isUnprotected)
				{
					boolean isRestricted = true;
					// check protected status
					for (int i=0; i < unprotectedJobProperties.length; i++)
					{
						if (unprotectedJobProperties[i].equals(propName)) {
							isRestricted = false;
							break;
						}
					}
					if (isRestricted)
					{
						lastError = Resources
							.get("RemoteOperationsImpl.jobProtectedErrorGet", jobId); // NOI18N
						log.error(lastError);
						return OPERATION_FAILED;
					}
				}
				Object propValue = rcUtil.getPropertyValue(jobProps, propName);
				if (propValue != null)
				{
					if (returnBuf.length() > 0) returnBuf.append("\t"); // NOI18N
					returnBuf.append(propValue.toString());
				}
			}
			values.setValue(returnBuf.toString());
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.databaseError"); // NOI18N
			lastError = text + ": " + e.getCode(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer setJobPropertyEx(String jobName, String propertyNames, String values)
		throws RemoteException
	{
		if (propertyNames == null || values == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull"); // NOI18N
			return OPERATION_FAILED;
		}
		try
		{
			JobProperties job = getJob(jobName);
			List names = new ArrayList();
			List vals = new ArrayList();

			StringTokenizer st = new StringTokenizer(propertyNames, ","); // NOI18N
			while (st.hasMoreTokens())
			{
				names.add(st.nextToken());
			}
			st = new StringTokenizer(values, "\t");
			while (st.hasMoreTokens())
			{
				vals.add(st.nextToken());
			}
			int propsUpdated = Math.min(names.size(), vals.size());
			Map messages = new HashMap();
			for (int i = 0; i < propsUpdated; i++)
			{
				String name = (String) names.get(i);
				String value = (String) vals.get(i);
				rcUtil.setPropertyValue(job, name, value);
				if (name.startsWith("MSG_"))
				{ // NOI18N
					messages.put(name, value);
				}
			}
			rcUtil.setDependentMessageProperties(job, messages);
			JobDb db = business.getJobDb();
			db.updateJob(job);
			db.save();
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = text + ": " + e.getCode();
			log.error(text, e);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer updateJob(String name, String ini_data) throws RemoteException
	{
		if (ini_data == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull"); // NOI18N
			return OPERATION_FAILED;
		}
		try
		{
			Arrays.asList(jobProps);
			JobProperties job = getJob(name);
			//strip front [
			if (ini_data.startsWith("["))
			{
				ini_data = ini_data.substring(1, ini_data.length());
			}

			//strip end ]
			if (ini_data.endsWith("]"))
			{
				ini_data = ini_data.substring(0, ini_data.length() - 2);
			}

			JobDb db = business.getJobDb();

			List propRecords = new ArrayList();

			StringTokenizer st = new StringTokenizer(ini_data, LINE_SEPARATOR);
			String property; //property name
			String value; //property value
			Map messages = new HashMap();
			List propNames = new LinkedList();
			while (st.hasMoreTokens())
			{
				String row = st.nextToken();
				row = row.trim();
				if (row.length() > 1 && row.charAt(0) != ';'
					&& !"[Variables]".equals(row))
				{
					int firstEqual = row.indexOf('='); // NOI18N
					if (firstEqual == -1 || firstEqual == row.length() - 1)
					{
						if (firstEqual != -1 && firstEqual == row.length() - 1)
						{
							property = row.substring(0, firstEqual);
							property = property.trim();
							propNames.add(property);
							if ("DAY_LIST".equals(property))
							{  // NOI18N
								// an empty day list drops the repeat time list
								RecurrencePattern recPattern =
									job.getRecPattern();
								if (job.getScheduleType() == 2)
								{
									recPattern
										.setDailyStartTimeType(1);
								}
								else if (job.getScheduleType() == 3)
								{
									int weekNumber = recPattern.getWeekNumber();
									int dayInMonth = recPattern.getDayInMonth();
									int dayInWeek = recPattern.getDayInWeek();

									if (weekNumber > 0 && dayInWeek > 0)
									{
										recPattern
											.setMonthlyType(2);
									}
									else if (dayInMonth > 0)
									{
										recPattern
											.setMonthlyType(1);
									}
								}
								recPattern.setRepeatTimeList(null);

							}
							else if ("TIME_LIST".equals(property))
							{ // NOI18N
								// an empty time list drops the daily start time list
								RecurrencePattern recPattern =
									job.getRecPattern();
								if (job.getScheduleType() == 2)
								{
									recPattern
										.setDailyStartTimeType(1);
								}
								else if (job.getScheduleType() == 1)
								{
									recPattern
										.setRepeatType(5);
								}
								recPattern.setDailyStartTimeList(null);
							}
						}
						continue;
					}

					property = row.substring(0, firstEqual);
					property = property.trim();
					propNames.add(property);
					if (firstEqual != -1 && firstEqual != row.length() - 1)
					{
						value = row.substring(firstEqual + 1, row.length()).trim();
						if ("".equals(value))
						{
							continue;
						}
						if ("FOLDER".equals(property) || "FOLDER_ID".equals(property))
						{ // NOI18N
							if (value != null && !"".equals(value))
							{
								job.setFolderId(new JID(value));
							}
							continue;
						}

						if ("ID".equals(property))
						{ // NOI18N
							continue;
						}

						PropertyRecord propRecord =
							rcUtil.setPropertyValue(job, property, value);
						if (propRecord != null)
						{
							propRecords.add(propRecord);
						}

						// message properties
						if (property.startsWith("MSG_"))
						{
							messages.put(property, value);
						}
					}
				}
			}
			rcUtil.setDependentMessageProperties(job, messages);

			if (job.getScheduleType() == 2)
			{
				RecurrencePattern recPattern = job.getRecPattern();
				PrimitiveList timeList = recPattern.getRepeatTimeList();
				if (timeList == null || timeList.size() <= 0)
				{
					recPattern
							.setDailyStartTimeType(1);

				}
				else
				{
					recPattern
						.setDailyStartTimeType(2);

					// make sure the start time is part of the daily start times
					String dateStartTime = DateUtil.getTime24Hours().format(recPattern.getStart());
					String timeList24hrs = DateUtil.listToString(timeList, 1);
					List start24Times = Arrays.asList(timeList24hrs.split(", "));

					if (!start24Times.contains(dateStartTime)) // NOI18N
					{
						try
						{
							timeList.add(DateUtil.parseTime(dateStartTime));
						}
						catch (ParseException e)
						{
						}
					}
					recPattern.setDailyStartTimeList(timeList);
					recPattern.setRepeatTimeList(null);
				}
			}
			if (job.getScheduleType() == 3)
			{

				RecurrencePattern recPattern = job.getRecPattern();
				recPattern.getWeekNumber();
				int dayInMonth = recPattern.getDayInMonth();
				int dayInWeek = recPattern.getDayInWeek();
				PrimitiveList repeatList = recPattern.getRepeatDayList();
				if (repeatList != null && repeatList.size() > 0)
				{
					recPattern.setMonthlyType(3);
				}
				else
				{
					if (dayInWeek > 0)
					{
						recPattern
							.setMonthlyType(2);
					}
					else if (dayInMonth > 0)
					{
						recPattern.setMonthlyType(1);
					}
				}
			}
			if (job.getScheduleType() == 1)
			{
				RecurrencePattern recPattern = job.getRecPattern();
				PrimitiveList timeList = recPattern.getRepeatTimeList();
				if (timeList != null && timeList.size() > 0)
				{
					recPattern
						.setRepeatType(6);
					recPattern.setDailyStartTimeList(null);

				}
				else
				{
					recPattern.setRepeatType(5);
				}
			}

			if (propNames.contains("FOLDER")) // NOI18N
				if (!db.hasFolder(job.getFolderId()))
				{
					lastError =
						Resources.get("RemoteOperationsImpl.noSuchFolder", job.getFolderId()); // NOI18N
					log.error(lastError);
					return OPERATION_FAILED;
				}

			db.updateJob(job);
			db.save();

			com.allelia.jscheduler.business.log.Logger logger = business.getLogger();
			log.debug("Logger "+logger);
			int size = propRecords.size();
			log.debug("Records size "+size);
			for (int i = 0; i < size; i++)
			{
				PropertyRecord propRecord = (PropertyRecord) propRecords.get(i);
				logger.addLogRecord(new LogRecord(job, 1, propRecord.getMessage()));
			}
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.databaseError"); // NOI18N
			lastError = text + ": " + e.getCode(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer addTemplate(String templateFolder, String templateName, String sourceFileName, String body)
			throws RemoteException
	{
		// 1. Check if group exists
		JobTemplateSet jtSet = business.getJobTemplateSet();
		ArrayList groupList = jtSet.getTemplateGroups();
		int s = groupList.size();
		JobTemplateGroup templateGroup = null;
		for (int i = 0; i < s; i++)
		{
			if (((JobTemplateGroup) groupList.get(i)).getName().equals(
					templateFolder))
			{
				templateGroup = (JobTemplateGroup) groupList.get(i);
			}
		}
		// 2. If group not exists create new group
		if (templateGroup == null)
		{
			templateGroup = new JobTemplateGroup();
			templateGroup.setName(templateFolder);
			try
			{
				jtSet.addTemplateGroup(templateGroup);
			}
			catch (SchedException e)
			{
				String text =
					Resources.get("RemoteOperationsImpl.addTemplateGroupError",
						templateFolder); // NOI18N
				lastError = text + ": " + e.getCode(); // NOI18N
				log.error(text, e);
				return OPERATION_FAILED;
			}

		}
		// 3. Save template data to the file
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(sourceFileName));
			out.write(body);
			out.close();
		}
		catch (IOException e)
		{
			String text =
				Resources.get("RemoteOperationsImpl.writeTemplateFileError",
					sourceFileName); // NOI18N
			lastError = text + ": " + e.getMessage(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}

		// 4. Save the template
		try
		{
			JobTemplate t = new JobTemplate();
			t.setName(templateName);
			t.setPath(sourceFileName);
			t.loadVariables();
			t.loadBody();
			jtSet.addTemplate(templateGroup, t);
		}
		catch (SchedException e)
		{
			String text = Resources.get("RemoteOperationsImpl.templateAddError"); // NOI18N
			lastError = text + ": " + e.getCode(); // NOI18N
			log.error(text, e);
			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer deleteTemplate(String templateFolder,
	                              String templateName, Boolean deleteFile) throws RemoteException
	{
		JobTemplateSet jtSet = business.getJobTemplateSet();
		ArrayList groupList = jtSet.getTemplateGroups();
		int g = groupList.size();
		for (int i = 0; i < g; i++)
		{
			JobTemplateGroup templateGroup =
				(JobTemplateGroup) groupList.get(i);
			if (templateGroup.getName().equals(templateFolder))
			{
				List templateList = templateGroup.getTemplates();
				int t = templateList.size();
				for (int j = 0; j < t; j++)
				{
					JobTemplate template =
						(JobTemplate) templateList.get(j);
					if (template.getName().equals(templateName))
					{
						File templateFile =
								new File(template.getPath());
						try
						{
							// delete the template file if requested
							if (deleteFile && templateFile.exists())
							{
								templateFile.delete();
							}
							// and delete template
							jtSet.deleteTemplate(template.getId());
						}
						catch (SecurityException e)
						{
							String text =
								Resources.get("RemoteOperationsImpl.delTemplateFileError",
									templateFile.getName());
							lastError = text + ": " + e.getMessage();
							log.error(text, e);
							return OPERATION_FAILED;
						}
						catch (SchedException e)
						{
							String text =
								Resources.get("RemoteOperationsImpl.delTemplateError"); // NOI18N
							lastError = text + ": " + e.getCode(); // NOI18N
							log.error(text, e);
							return OPERATION_FAILED;
						}
						return OPERATION_SUCCESSED;
					}
				}
			}
		}
		lastError =
			Resources.get("RemoteOperationsImpl.templateNotFound",
				templateFolder + ":" + templateName); // NOI18N
		return NOT_FOUND;
	}

	@Override
	public Integer setJobTemplateData(String sourceFileName, String templateData, String templateVars,
	                                  String templatePath) throws RemoteException
	{
		//TODO Code these operations
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getJobTemplateData(String sourceFileName,
	                                  StringHolder templateData, StringHolder templateVars,
	                                  StringHolder templatePath) throws RemoteException
	{
		//TODO Code these operations
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer updateAgentProfile(String name, String profile, String location,
	                                  String port, String options) throws RemoteException
	{
		JobAgent agent = getJobAgent(name);
		if (agent != null)
		{ // Agent name exists
			agent.setLocation(location);
			// There is a try here to handle corner case where user will put non
			// numerical value into port field
			try
			{
				if (port != null)
				{
					agent.setPort(Integer.parseInt(port));
				}
			}
			catch (NumberFormatException e)
			{
				lastError = Resources.get("RemoteOperationsImpl.portInvalid");
				log.error(lastError, e);
				return OPERATION_FAILED;
			}
			boolean setCs = false;
			setCs = "3.x".equalsIgnoreCase(options);
			agent.setCsheduler(setCs);
			boolean setZos = false;
			setZos = "z/os".equalsIgnoreCase(options);
			agent.setZos(setZos);
			boolean encrypt = false;
			encrypt = "encrypt".equalsIgnoreCase(options);
			agent.setEncrypted(encrypt);

			try
			{
				business.getAgentSet().update(agent);
			}
			catch (SchedException e)
			{
				String text = Resources.get("RemoteOperationsImpl.agentUpdateError"); // NOI18N
				lastError = text + ": " + e.getCode(); // NOI18N
				log.error(text, e);
				return OPERATION_FAILED;
			}
			return OPERATION_SUCCESSED;
		}
		else
		{ // Agent name not found
			lastError =
				Resources.get("RemoteOperationsImpl.agentNotFound", name); // NOI18N
			return NOT_FOUND;
		}
	}

	/**
	 * The ODBC parameters are going to be edited only for the existing profiles
	 */
	@Override
	public Integer updateDatabaseProfile(String profileName,
	                                     String driver, String driverPath,
	                                     String databaseUrl, Boolean driverless, String userId,
	                                     String password) throws RemoteException
	{
		DbProfile dbProfile;
		DbInterface dbInterface;
		if (profileName != null)
		{
			ProfileManager profileManager = business.getDbProfileManager();

			// check driver path and class name
			if (profileName.indexOf('/') != -1) {
				DbProfileParseResult result = parseDbProfileWithParameters(profileName, driver, driverPath, databaseUrl, false);
				if (OPERATION_FAILED.equals(result.getResultCode()))
				{
					lastError = result.getLastError();
					return OPERATION_FAILED;
				}
				String interfaceName = result.getInterfaceNameParsed();
				String profileNameOnly = result.getProfileNameParsed();
				dbInterface = getDbInterfaceByName(interfaceName);
				try
				{
					if (dbInterface == null)
					{
						lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
						return OPERATION_FAILED;
					}
					else
					{
						dbInterface.setDriverPath(driverPath);
						dbInterface.setDriverClassName(driver);
						dbProfile = getDbProfileByName(dbInterface.getId(), profileNameOnly);
						if (dbProfile == null) {
							lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", profileNameOnly);
							return OPERATION_FAILED;
						}
					}
					dbProfile.setUsername(userId);
					dbProfile.setPasswordWithEncryption(password);
					dbProfile.setAutoCommit(true);
					dbProfile.setDatabaseUrl(databaseUrl);
					profileManager.updateInterface(dbInterface);
					profileManager.updateProfile(dbProfile);
				}
				catch (SchedException e)
				{
					lastError = Resources.get("RemoteOperationsImpl.databaseError");
					return OPERATION_FAILED;
				}
			}
			else {
				dbProfile = getOdbcDbProfileByName(profileName);
				if (dbProfile == null)
				{
					lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
					return NOT_FOUND;
				}
				if (profileName.indexOf('/') == -1)
				{
					if (databaseUrl != null)
					{
						dbProfile.setDatabaseUrl("JDBC:ODBC:" + databaseUrl);
					}
					else
					{
						dbProfile.setDatabaseUrl(null);
					}
					dbProfile.setUsername(userId);
					dbProfile.setPasswordWithEncryption(password);
					try
					{
						profileManager.updateProfile(dbProfile);
					}
					catch (SchedException e)
					{
						String text = Resources.get("RemoteOperationsImpl.profileUpdateError"); // NOI18N
						lastError = text + ": " + e.getCode();
						log.error(text, e);
						return OPERATION_FAILED;
					}
				}
			}
		}
		else
		{
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer updateJobQueue(String queueName, Integer maxAgents)
		throws RemoteException
	{
		//set the required values
		Integer priority = new Integer(0);
		Boolean logAlert = Boolean.FALSE;
		String startAlertUser = "";
		String endAlertUser = "";
		String maxAlertUser = "";

		return updateJobQueueEx(queueName, priority, maxAgents, logAlert,
			startAlertUser, endAlertUser, maxAlertUser);
	}

	@Override
	public Integer updateJobQueueEx(String queueName, Integer priority,
	                                Integer maxAgents, Boolean logAlert, String startAlert,
	                                String endAlert, String maxAlert) throws RemoteException
	{
		//gets the JobQueue name
		if (queueName == null || queueName.trim().equals("[background]")
			|| queueName.trim().equals(""))
		{ // NOI18N
			lastError = Resources.get("RemoteOperationsImpl.queueNameError"); // NOI18N
			log.error(lastError);
			return OPERATION_FAILED;
		}

		if (getJobQueue(queueName) == null)
		{
			lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
			return NOT_FOUND;
		}
		// the QueueSet from business gives access to
		//the modify & quit functions
		QueueSet qs = business.getQueueSet();
		//checking if arguments are null and giving them proper values
		try
		{
			if (logAlert == null)
			{
				logAlert = Boolean.FALSE;
			}
			if (maxAgents == null)
			{
				maxAgents = new Integer(1000);
			}
			if (priority == null)
			{
				priority = new Integer(0);
			}
			if (startAlert == null)
			{
				startAlert = "";
			}
			if (endAlert == null)
			{
				endAlert = "";
			}
			if (maxAlert == null)
			{
				maxAlert = "";
			}

			qs.modify(queueName, maxAgents, priority, logAlert, startAlert,
				endAlert, maxAlert);
		}
		catch (Exception ex)
		{
			String text = Resources.get("RemoteOperationsImpl.queueFailed"); // NOI18N
			lastError = ex.getMessage();
			log.error(text, ex);
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

    /**
     * Holds the outcome of parsing a database profile name.
     */
    private class DbProfileParseResult
    {
	String interfaceNameParsed;
	String profileNameParsed;
	String lastError;
	Integer resultCode;

	public String getLastError()
	{
	    return lastError;
	}

	public void setLastError(String lastError)
	{
	    this.lastError = lastError;
	}

	public String getInterfaceNameParsed()
	{
	    return interfaceNameParsed;
	}

	public void setInterfaceNameParsed(String interfaceNameParsed)
	{
	    this.interfaceNameParsed = interfaceNameParsed;
	}

	public String getProfileNameParsed()
	{
	    return profileNameParsed;
	}

	public void setProfileNameParsed(String profileNameParsed)
	{
	    this.profileNameParsed = profileNameParsed;
	}

	public Integer getResultCode()
	{
	    return resultCode;
	}

	public void setResultCode(Integer resultCode)
	{
	    this.resultCode = resultCode;
	}
    }
}
