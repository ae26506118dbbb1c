package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.business.runner.security.SecurityService;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements the remote control operations of the scheduler.
 */
public class RemoteOperationsImpl implements RemoteOperations {
	private BusinessInternal business;
	private String sessionUser;
	private String lastError;
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);
	private static final String LINE_SEPARATOR;

	static {
		LINE_SEPARATOR = System.getProperty("line.separator");
	}
	@Override
	public Integer getJobOutputFileContent(String jobId, String fileName, StringHolder fileContent, Boolean encodeHtml) throws RemoteException {
		if ((fileContent == null) || (encodeHtml == null) || (jobId == null) || (fileName == null)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			try {
				JobProperties jobProps = getJob(jobId);
				if (jobProps == null) {
					lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				String startupdir = business.getStartupDir() + "Output" + File.separator;
				String jobDir = File.separator + "Output" + File.separator + jobProps.getId() + File.separator;
				if (fileName.startsWith(jobDir)) {
					fileName = fileName.substring(jobDir.length());
				}
				String absFileName = RunnerUtils.getAbsoluteLogFileName(startupdir, jobProps.getId(), fileName);
				log.debug("Reading " + absFileName);
				File f = new File(absFileName);
				if (f.exists()) {
					readFile(absFileName, fileContent);
				} else {
					fileContent.setValue("");
				}
				log.debug(((String)fileContent.getValue()).length() + " characters read");
				if (encodeHtml) {
					fileContent.setValue(StringUtil.encodeHTML((String)fileContent.getValue()));
				}
				return RemoteOperations.OPERATION_SUCCESSED;
			} catch (SchedException e) {
				String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = errorMessage + ": " + e.getCode();
				log.error(errorMessage, e);
				return RemoteOperations.OPERATION_FAILED;
			}
		}
	}
	@Override
	public Integer runScript(String folderId) throws RemoteException {
		return RemoteOperations.OPERATION_SUCCESSED;
	}
	@Override
	public Integer writeFile(String fileName, String data) throws RemoteException {
		try {
			FileWriter fr = new FileWriter(new File(fileName));
			fr.write(data);
			fr.flush();
			fr.close();
		} catch (IOException e) {
			lastError = e.getMessage();
			log.error(lastError, e);
			return RemoteOperations.OPERATION_FAILED;
		}
		return RemoteOperations.OPERATION_SUCCESSED;
	}
	@Override
	public Integer readFile(String fileName, StringHolder data) throws RemoteException {
		try {
			File f = new File(fileName);
			FileReader fr = new FileReader(new File(fileName));
			char[] chars = new char[(int) f.length()];
			// The file length is in bytes, so fewer characters may be read
			int count = 0;
			int n;
			while (count < chars.length && (n = fr.read(chars, count, chars.length - count)) > 0) {
				count += n;
			}
			fr.close();
			data.setValue(new String(chars, 0, count));
		} catch (IOException e) {
			lastError = e.getMessage();
			log.error(lastError, e);
			return RemoteOperations.OPERATION_FAILED;
		}
		return RemoteOperations.OPERATION_SUCCESSED;
	}
	@Override
	public Integer runShellCommand(String cmdLine, String workingDir, Boolean isBackground, Integer waitTimeout) throws RemoteException {
		if ((isBackground == null) || (waitTimeout == null)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			String[] cmdArray = null;
			File f = null;
			Process p = null;
			try {
				cmdArray = RunnerUtils.parseCommandLineWithQuotes(cmdLine);
			} catch (ParseException e) {
				String errMessage = Resources.get("RemoteOperationsImpl.commandLineInvalid");
				lastError = errMessage + ": " + e.getMessage();
				log.error(lastError, e);
				return RemoteOperations.OPERATION_FAILED;
			}
			if ((workingDir == null) || "".equals(workingDir)) {
				f = new File(System.getProperty("user.dir"));
			} else {
				f = new File(workingDir);
			}
			try {
				p = RunnerUtils.runProcess(cmdArray, null, f);
			} catch (IOException e) {
				String errMessage = Resources.get("RemoteOperationsImpl.execProcessFailed");
				lastError = errMessage + ": " + e.getMessage();
				log.error(lastError, e);
				return RemoteOperations.OPERATION_FAILED;
			}

			RunnerUtils.waitForProcess(p, 1000 * waitTimeout.intValue(), !isBackground.booleanValue());
			return RemoteOperations.OPERATION_SUCCESSED;
		}
	}
	@Override
	public Integer runJob(String jobId, Boolean runInBackground) throws RemoteException {
		return (runJobEx(jobId, runInBackground, Boolean.FALSE).intValue() > 0) ? RemoteOperations.OPERATION_SUCCESSED : RemoteOperations.OPERATION_FAILED;
	}

	public Integer runNestedJob(String jobId) throws RemoteException {
		return (runJobEx(jobId, Boolean.FALSE, Boolean.TRUE).intValue() > 0) ? RemoteOperations.OPERATION_SUCCESSED : RemoteOperations.OPERATION_FAILED;
	}

	@Override
	public Integer runJobEx(String jobId, Boolean runInBackground, Boolean isNestedCall) throws RemoteException {
		return runRemoteJob(jobId, runInBackground, isNestedCall, null);
	}

	public Integer runRemoteJob(String jobId, Boolean runInBackground, Boolean isNestedCall, String agentName) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			JobProperties jobProps = getJob(jobId);
			if (jobProps == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			if (jobProps.getProtectionLevel() == 3) {
				lastError = Resources.get("RemoteOperationsImpl.runProtectedJobError", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			// If an agent is requested for the run
			if (agentName != null) {
				// Lookup for existed agent.
				JobAgent agent = getJobAgent(agentName);
				if (agent == null) {
					lastError = Resources.get("RemoteOperationsImpl.agentNotFound", agentName);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// If agent is requested then the target security should be enabled.
				if (!jobProps.isSecurityEnabled()) {
					lastError = Resources.get("RemoteOperationsImpl.runRemoteJobNotSecured", jobId);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// Create a copy of the job properties object.
				jobProps = (JobProperties) jobProps.clone();
				// Overwrite agent Id and Name.
				jobProps.setAgentId(agent.getId());
				jobProps.setAgentName(agentName);
				// Reset agent list.
				jobProps.setAgentIdList(null);
				jobProps.setAgentNameList(null);
			}
			JobExecutor je = business.getJobExecutor();
			JID runtimeID = je.getNextRuntimeID();
			if (runInBackground.booleanValue()) {
				je.executeJobInAnotherThread(null, runtimeID, jobProps, null);
				retVal = new Integer(runtimeID.toInt());
			} else {
				// Run mode: 1 for a nested run, 2 otherwise
				boolean wasRun = je.execute(null, runtimeID, null, jobProps, isNestedCall.booleanValue() ? 1 : 2, null);
				if (wasRun) {
					retVal = new Integer(runtimeID.toInt());
				} else {
					lastError = Resources.get("RemoteOperationsImpl.runJobFailed");
				}
			}
		} catch (SchedException e) {
			String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = errorMessage + ": " + e.getCode();
			log.error(errorMessage, e);
		}
		return retVal;
	}

	public Integer queueJob(String jobId) throws RemoteException {
		return queueRemoteJob(jobId, null);
	}

	public Integer queueRemoteJob(String jobId, String agentName) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			JobProperties jobProps = getJob(jobId);
			if (jobProps == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			if (jobProps.getProtectionLevel() == 3) {
				lastError = Resources.get("RemoteOperationsImpl.runProtectedJobError", jobId);
				log.error(lastError);
				return RemoteOperations.OPERATION_FAILED;
			}
			// If an agent is requested for the run
			if (agentName != null) {
				// Lookup for existed agent.
				JobAgent agent = getJobAgent(agentName);
				if (agent == null) {
					lastError = Resources.get("RemoteOperationsImpl.agentNotFound", agentName);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// If agent is requested then the target security should be enabled.
				if (!jobProps.isSecurityEnabled()) {
					lastError = Resources.get("RemoteOperationsImpl.runRemoteJobNotSecured", jobId);
					log.error(lastError);
					return RemoteOperations.OPERATION_FAILED;
				}
				// Create a copy of the job properties object.
				jobProps = (JobProperties) jobProps.clone();
				// Overwrite agent Id and Name.
				jobProps.setAgentId(agent.getId());
				jobProps.setAgentName(agentName);
				// Reset agent list.
				jobProps.setAgentIdList(null);
				jobProps.setAgentNameList(null);
			}

			JobQueue jobQueue = business.getQueueSet().get(jobProps.getQueueId());
			List queuedJobs = Collections.singletonList(jobProps);
			jobQueue.put(queuedJobs, null);
			retVal = new Integer(jobQueue.getLastAddedId().toInt());
		} catch (SchedException e) {
			String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = errorMessage + ": " + e.getCode();
			log.error(errorMessage, e);
		}
		return retVal;
	}

	/**
	 * Kill the specified job, and remove it from the job queue.
	 */
	@Override
	public Integer killJob(Integer runtimeId) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			// Retrieve the Job Run real data.
			JID jobRunID = new JID(runtimeId.intValue());
			// Lookup for the job Runtime ID in queues
			QueueSet queueSet = business.getQueueSet();
			for (Enumeration queues = queueSet.queues(); queues.hasMoreElements(); ) {
				JobQueue queue = (JobQueue) queues.nextElement();
				if (queue != null && queue.containsJobRunTimeID(jobRunID)) {
					queue.removeJob(jobRunID);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			// Lookup for the job Runtime ID in background running jobs
			Iterator iter = queueSet.getBackgroungQueueJobs().iterator();
			while (iter.hasNext()) {
				QueuedJob job = (QueuedJob)iter.next();
				if(job.getId().equals(jobRunID)) {
					queueSet.removeJobFromBackgroundQueue(jobRunID);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			lastError = Resources.get("RemoteOperationsImpl.killJobNotFoundError");
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.killJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}

	@Override
	public Integer killShellCommand(Integer processHandle) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			RunnerUtils.killProcess(processHandle);
			retVal = RemoteOperations.OPERATION_SUCCESSED;
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.killJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}

	/**
	 * Hold the specified job.
	 */
	@Override
	public Integer holdJob(Integer runtimeId) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			// Retrieve the Job Run real data.
			JID jobRunID = new JID(runtimeId.intValue());
			// Lookup for the job in Queues
			QueueSet queueSet = business.getQueueSet();
			for (Enumeration queues = queueSet.queues(); queues.hasMoreElements(); ) {
				JobQueue queue = (JobQueue) queues.nextElement();
				if (queue != null && ((queue.containsJobRunTimeID(jobRunID)))) {
					queue.holdRelease(jobRunID, true);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			lastError = Resources.get("RemoteOperationsImpl.holdJobNotFoundError");
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.holdJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}

	/**
	 * Release the specified job.
	 */
	@Override
	public Integer releaseJob(Integer runtimeId) throws RemoteException {
		Integer retVal = RemoteOperations.OPERATION_FAILED;
		try {
			// Retrieve the Job Run real data.
			JID jobRunID = new JID(runtimeId.intValue());
			// Lookup for the job in Queues
			QueueSet queueSet = business.getQueueSet();
			for (Enumeration queues = queueSet.queues(); queues.hasMoreElements(); ) {
				JobQueue queue = (JobQueue) queues.nextElement();
				if (queue != null && (queue.containsJobRunTimeID(jobRunID))) {
					queue.holdRelease(jobRunID, false);
					return RemoteOperations.OPERATION_SUCCESSED;
				}
			}
			lastError = Resources.get("RemoteOperationsImpl.holdJobNotFoundError");
		} catch (Exception e) {
			String errMessage = Resources.get("RemoteOperationsImpl.holdJobError");
			lastError = errMessage + ": " + e.getMessage();
			log.error(errMessage, e);
		}
		return retVal;
	}


	@Override
	public Integer openSession(String clientInfo, String userName, String password, String sessionOptions) throws RemoteException {
		if (userName == null) {
			userName = "";
		}
		if (password == null) {
			password = "";
		}

		if (userName.equals("") || password.equals("")) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			log.debug("Open session called. Parameters " + clientInfo + ", " + userName + ", " + "*****" + ",  " + "*****");
			SecurityService securityService = business.getSecurityService();
			try {
				if (!securityService.hasRemoteControlAccess(userName, password)) {
					throw new SchedException(43);
				}
				sessionUser = userName;
				return RemoteOperations.OPERATION_SUCCESSED;
			} catch (SchedException ex) {
				String errMessage = Resources.get("RemoteOperationsImpl.authenticationFailed");
				lastError = errMessage + ": " + ex.getCode();
				log.error(errMessage, ex);
				return RemoteOperations.OPERATION_FAILED;
			}
		}
	}

	@Override
	public Integer getTemplate(String templatePath, StringHolder templateContents) throws RemoteException {
		try {
			if (templatePath == null || templatePath.equals("")) {
				templateContents.setValue("");
				return RemoteOperations.OPERATION_SUCCESSED;
			}
			String path = StringUtil.replaceAll(templatePath, "%HOME%", System.getProperty("user.dir"));
			JobTemplate tmpl = new JobTemplate(new File(path));
			templateContents.setValue(tmpl.readTemplateFile());
			return RemoteOperations.OPERATION_SUCCESSED;
		} catch (Exception e) {
			log.error(e);
			lastError = Resources.get("RemoteOperationsImpl.errorFileReading");
			return RemoteOperations.OPERATION_FAILED;
		}
	}

	@Override
	public Integer getTemplateCatalog(StringHolder templateCatalog) throws RemoteException {
		StringBuffer strBuf = new StringBuffer("");
		ArrayList templGroups = business.getJobTemplateSet().getTemplateGroups();
		for (int i = 0; i < templGroups.size(); i++) {
			JobTemplateGroup group = (JobTemplateGroup) templGroups.get(i);
			strBuf.append("[" + group.getName() + "]\n");
			List templs = group.getTemplates();
			for (int j = 0; j < templs.size(); j++) {
				JobTemplate template = (JobTemplate) templs.get(j);
				strBuf.append(template.getName() + "=" + template.getPath() + "\n");
			}
			strBuf.append("\n");
		}
		templateCatalog.setValue(strBuf.toString());
		return RemoteOperations.OPERATION_SUCCESSED;
	}

	@Override
	public Integer getUserRole(String userName) throws RemoteException {
		// Reading 'users' file and obtaining user's role.
		// Roles: 0 administrator, 1 power user, 2 operator, 3 guest.
		File file = new File(Resources.get("UsersDialog.file"));
		int userRole;
		userRole = 3;
		try {
			// Without a users file every user gets role 0.
			if (!file.exists()) return new Integer(0);
			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			while (in.available() != 0) {
				String str[] = in.readLine().split("\t");
				if (userName.equalsIgnoreCase(str[0])) {
					if (str[1].equals("Administrators")) {
						userRole = 0;
						break;
					} else if (str[1].equals("Power Users")) {
						userRole = 1;
						break;
					} else if (str[1].equals("Operators")) {
						userRole = 2;
						break;
					} else if (str[1].equals("Guests")) {
						userRole = 3;
						break;
					}
				}
			}
			in.close();
		} catch (Exception e) {
			log.debug(this, e);
		}

		return new Integer(userRole);
	}

	@Override
	public Integer getJobList(StringHolder jobList, Boolean isHtml) throws RemoteException {
		if (jobList == null || isHtml == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			JobDb jobDb = business.getJobDb();
			StringBuffer buf = new StringBuffer();
			SimpleDateFormat dateFormat = DateUtil.getDateTimeFormatTextualWithoutSeconds();
			boolean isHtmlOutput = isHtml.booleanValue();
			if (isHtmlOutput) {
				buf.append("<H2>Job List (User: ").append(System.getProperty("user.name"));
				buf.append(" Time: ").append(dateFormat.format(new Date()));
				buf.append(")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\">");
				buf.append("<TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Job ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Job Name</b></th></TR>");
				buf.append(LINE_SEPARATOR);
			}

			try {
				for (SchedIterator folderIter = jobDb.getFolders(); folderIter.hasNext(); ) {
					Folder folder = (Folder) folderIter.next();
					for (SchedIterator jobIter = jobDb.getJobsByFolder(folder.getId()); jobIter.hasNext(); ) {
						JobProperties job = (JobProperties) jobIter.next();
						String jobName = job.getName();
						String jobId = job.getId().toString();
						if (!isHtmlOutput) {
							buf.append(jobId);
							buf.append("\t");
							buf.append(jobName);
						} else {
							buf.append("<TR><TD>");
							buf.append(jobId);
							buf.append("</TD><TD>");
							buf.append(StringUtil.encodeHTML(jobName));
							buf.append("</TD></TR>");
						}
						buf.append(LINE_SEPARATOR);
					}
				}
				if (isHtmlOutput) buf.append("</TABLE>");

				String strToReturn = buf.toString();
				jobList.setValue(strToReturn);
				int LOG_SIZE = 1024;
				int length = strToReturn.length();
				log.debug(length <= LOG_SIZE ? strToReturn
						: "(first " + (LOG_SIZE / 1024) + "K of data packet...) "
						+ strToReturn.substring(0, LOG_SIZE - 1));
			} catch (SchedException e) {
				String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = errorMessage + ": " + e.getCode();
				log.error(errorMessage, e);
				return RemoteOperations.OPERATION_FAILED;
			}
			return RemoteOperations.OPERATION_SUCCESSED;
		}
	}

	public Integer getFolderJobList(String folderName, StringHolder jobList) throws RemoteException {
		if (jobList == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return RemoteOperations.OPERATION_FAILED;
		} else {
			JobDb jobDb = business.getJobDb();
			StringBuffer buf = new StringBuffer();
			try {
				for (SchedIterator folderIter = jobDb.getFolders(); folderIter.hasNext();) {
					Folder folder = (Folder) folderIter.next();
					if (folder.getId().toString().equals(folderName) || folder.getName().equals(folderName)) {
						for (SchedIterator jobIter = jobDb.getJobsByFolder(folder.getId());
								jobIter.hasNext();) {
							JobProperties job = (JobProperties) jobIter.next();
							String jobName = job.getName();
							String jobId = job.getId().toString();
							buf.append("<TR><TD>");
							buf.append(jobId);
							buf.append("</TD><TD>");
							buf.append(StringUtil.encodeHTML(jobName));
							buf.append("</TD></TR>");
							buf.append(LINE_SEPARATOR);
						}
						break;
					}
				}
				String strToReturn = buf.toString();
				jobList.setValue(strToReturn);
				log.debug(buf.toString());
			} catch (SchedException e) {
				String errorMessage = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = errorMessage + ": " + e.getCode();
				log.error(errorMessage, e);
				return RemoteOperations.OPERATION_FAILED;
			}
			return RemoteOperations.OPERATION_SUCCESSED;
		}
	}

	@Override
	public Integer getStatusReport(String jobOutputFileName) throws RemoteException {
		// No report is produced; always reports success.
		return RemoteOperations.OPERATION_SUCCESSED;
	}

	@Override
	public Integer setTemplate(String templatePath, String templateContents) throws RemoteException {
		try {
			if (templatePath.length() < 2) {
				lastError = Resources.get("RemoteOperationsImpl.errorFileWriting");
				return RemoteOperations.OPERATION_FAILED;
			}
			FileWriter fw = new FileWriter(templatePath);
			BufferedWriter tmpBW1 = new BufferedWriter(fw);
			tmpBW1.write(templateContents);
			tmpBW1.close();
		} catch (Exception e) {
			log.error(e);
			lastError = Resources.get("RemoteOperationsImpl.errorFileWriting");
			return RemoteOperations.OPERATION_FAILED;
		}
		return RemoteOperations.OPERATION_SUCCESSED;
	}
}
