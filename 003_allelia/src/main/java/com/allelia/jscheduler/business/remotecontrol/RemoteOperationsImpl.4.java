package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * <code>RemoteOperationsImpl</code> is the main implementation of
 * <code>RemoteOperations</code> interface defined in the
 * <code>com.allelia.jscheduler.business.remotecontrol</code> package.<br>
 *
 * @see RemoteOperations
 */
public class RemoteOperationsImpl implements RemoteOperations {
	/** The property used by the Job Scheduler */
	private BusinessInternal business;

	/** The Logger */
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

	/** System dependent line separator */
	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/** In case of error, the error message is put in this attribute */
	private String lastError;

	/** Helper class with useful methods */
	private RemoteControlUtil rcUtil;

	@Override
	public Integer getJobStatus(String jobName) throws RemoteException {
		try {
			JobProperties job = getJob(jobName);

			if (job == null) {
				lastError = Resources.get(
						"RemoteOperationsImpl.jobNotFound", jobName);

				return OPERATION_FAILED;
			}

			List allQueued = business.getQueueSet().get(job.getQueueId())
					.getAllQueued();
			int status = -1;
			int size = allQueued.size();

			for (int i = 0; i < size; i++) {
				QueuedJob qj = (QueuedJob) allQueued.get(i);

				if (qj.getJobProperties().equals(job)) {
					status = qj.getStatus();
					break;
				}
			}
			
			// job is blocked in its queue
			if (status == 2) {
				return new Integer(-3);
			}
			
			int longStatus = business.getJobExecutor().getLastExecutionStatus(job.getId());
			
			if (longStatus == 1) {
				return new Integer(1);
			}
		
			if (longStatus == 2) {
				return new Integer(-1);
			}
			
			if (longStatus == 3) {
				return new Integer(-5);
			}
			
			return new Integer(0);
			
		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer createJob(String prgJobProp) throws RemoteException {
		log.debug("createJob(): " + " prgJobProp=" + prgJobProp);

		if (prgJobProp == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

		JobProperties job = new JobProperties();

		if (prgJobProp.startsWith("[Variables]")) {
			prgJobProp = prgJobProp.substring("[Variables]".length() - 1,
					prgJobProp.length());
		}

		if (prgJobProp.startsWith("[")) {
			prgJobProp = prgJobProp.substring(1, prgJobProp.length());
		}

		if (prgJobProp.endsWith("]")) {
			prgJobProp = prgJobProp.substring(0, prgJobProp.length() - 1);
		}

		JobDb jobDb = business.getJobDb();
		ArrayList logRecords = new ArrayList();

		StringTokenizer stk = new StringTokenizer(prgJobProp, LINE_SEPARATOR);
		List specifiedProperties = new LinkedList();
		Map dependentMessageProperties = new HashMap();

		while (stk.hasMoreTokens()) {
			String line = stk.nextToken();

			if (line.length() <= 1 || line.charAt(0) == ';') {
				// skip short and comment lines
				continue;
			}

			if ("[Variables]".equals(line))
				continue;

			int index = line.indexOf('=');

			if (index == -1)
				continue;

			String propName = line.substring(0, index).trim();
			specifiedProperties.add(propName);

			String propValue = line.substring(index + 1, line.length()).trim();

			if ("".equals(propValue))
				continue;

			if ("FOLDER".equals(propName)) {
				try {
					job.setFolderId(getFolder(propValue).getId());
				} catch (SchedException se) {
					throw new RemoteException(se.getMessage());
				}

				continue;
			}

			PropertyRecord rec = rcUtil.setPropertyValue(job, propName,
					propValue);

			if (rec != null) {
				logRecords.add(rec);
			}

			if (propName.startsWith("MSG_")) {
				dependentMessageProperties.put(propName, propValue);
			}
		}

		rcUtil.setDependentMessageProperties(job, dependentMessageProperties);

		try {
			if (!specifiedProperties.contains("NAME")) {
				job.setName(JobProperties.DEFAULT_JOB_NAME);
			}

			if (!specifiedProperties.contains("FOLDER")) {
				job.setFolderId(jobDb.getOrCreateDynamicFolder());
			}

			if (!specifiedProperties.contains("QUEUE")) {
				job.setQueueId(business.getQueueSet().getDefault().getId());
			}

			if (!specifiedProperties.contains("AGENT")
					&& !specifiedProperties.contains("HOST")) {
				job.setAgentId(business.getAgentSet().getLocal().getId());
			}

			if (!specifiedProperties.contains("TIME_LIST")) {
				job.getRecPattern()
						.setDailyStartTimeList(
								new PrimitiveList(7,
										Collections.EMPTY_LIST));
			}

			if (job.getCalendarId() == null) {
				job.setCalendarId(business.getJobCalendarSet().getDefault().getId());
			}

			if (job.getScheduleType() == 2) {

				RecurrencePattern rp = job.getRecPattern();

				PrimitiveList repeatTimes = rp.getRepeatTimeList();

				if (repeatTimes != null && repeatTimes.size() > 0) {
					rp.setDailyStartTimeType(2);
					rp.setDailyStartTimeList(repeatTimes);
					rp.setRepeatTimeList(null);
				} else {
					rp.setDailyStartTimeType(1);
				}
			}
			
			if (job.getScheduleType() == 3) {

				RecurrencePattern rp = job.getRecPattern();

				PrimitiveList days = rp.getRepeatDayList();

				if (days != null && days.size() > 0) {
					rp.setMonthlyType(3);
				}
			}

			if (!jobDb.hasFolder(job.getFolderId())) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						job.getFolderId());
				log.error(lastError);

				return OPERATION_FAILED;
			}

			JID jobId = jobDb.createJob(job);
			log.debug("New job created, job id " + jobId);
			
			jobDb.save();
			int jobInt = jobId.toInt();
			
			int size = logRecords.size();
			job = jobDb.getJob(jobId);
			
			com.allelia.jscheduler.business.log.Logger l = business.getLogger();

			for (int i = 0; i < size; i++) {
				PropertyRecord pr = (PropertyRecord) logRecords.get(i);
				LogRecord rec = new LogRecord(job,
						1, pr.getMessage());

				l.addLogRecord(rec);
			}

			return new Integer(jobInt);

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}
	}

	public Integer findFolder(String prgFolderProp, IntegerHolder folderId)
			throws RemoteException {
		log.debug("findFolder(): " + " prgFolderProp=" + prgFolderProp);

		if (prgFolderProp != null && folderId != null) {

			JobDb jobDb = business.getJobDb();

			try {
				SchedIterator iter = jobDb.getFolders();

				while (iter.hasNext()) {
					Folder element = (Folder) iter.next();

					if (element.getName().equals(prgFolderProp)) {
						folderId.setValue(element.getId().toInt());

						return OPERATION_SUCCESSED;
					}
				}

				return OPERATION_FAILED;

			} catch (SchedException e) {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
				log.error(message, e);

				return OPERATION_FAILED;
			}
		} else {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

	}

	@Override
	public Integer changeFolder(String prgName, String folderPrgName)
			throws RemoteException {

		JobProperties jp = null;
		Folder folder = null;

		JobDb jobDb = business.getJobDb();

		try {

			jp = getJob(prgName);
			folder = getFolder(folderPrgName);

		} catch (SchedException e) {
			if (e.getCode() == 4) {
				lastError = Resources
						.get("RemoteOperationsImpl.noSuchFolderOrJob");
			} else {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
			}

			log.error(lastError, e);

			return OPERATION_FAILED;
		}

		if (jp == null || folder == null) {
			lastError = Resources
					.get("RemoteOperationsImpl.noSuchFolderOrJob");

			return OPERATION_FAILED;
		}

		if (jp.getProtectionLevel() != 0) {
			lastError = Resources.get(
					"RemoteOperationsImpl.jobProtectedErrorSet",
					prgName);
			log.error(lastError);

			return OPERATION_FAILED;
		}

		jp.setFolderId(folder.getId());

		try {
			jobDb.updateJob(jp);
			jobDb.save();
		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseUpdateError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer createFolder(String prgFolderProp, String description,
			IntegerHolder folderId) throws RemoteException {
		log.debug("createFolder(): " + " prgFolderProp=" + prgFolderProp + ", "
				+ description);

		if (prgFolderProp == null || folderId == null) {
			lastError = Resources
					.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

		Folder folder = new Folder();
		folder.setName(prgFolderProp);
		folder.setDescription(description);

		JobDb jobDb = business.getJobDb();

		try {
			JID id = jobDb.createFolder(folder);
			folderId.setValue(new Integer(id.toInt()));
			jobDb.save();

			return OPERATION_SUCCESSED;
		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.createFolderError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer deleteFolder(String prgFolderProp) throws RemoteException {

		JobDb jobDb = business.getJobDb();

		try {
			Folder folder = null;

			try {
				folder = getFolder(prgFolderProp);
			} catch (SchedException e1) {
				if (e1.getCode() == 4) {
					lastError = Resources.get(
							"RemoteOperationsImpl.noSuchFolder", prgFolderProp);
				} else {
					String message = Resources
							.get("RemoteOperationsImpl.databaseError");
					lastError = message + ": " + e1.getCode();
				}

				log.error(lastError, e1);

				return OPERATION_FAILED;
			}

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						prgFolderProp);

				return OPERATION_FAILED;
			}

			JID id = folder.getId();

			if (jobDb.canDeleteFolder(id)) {
				jobDb.deleteFolder(id);
				jobDb.save();

				return OPERATION_SUCCESSED;
			} else {
				lastError = Resources.get("RemoteOperationsImpl.deleteFolderError");

				return OPERATION_FAILED;
			}
		} catch (SchedException e) {

			String message = Resources
					.get("RemoteOperationsImpl.deleteFolderErrorGeneral");
			lastError = message + ": " + e.getCode();

			return OPERATION_FAILED;
		}

	}

	@Override
	public Integer setGlobalVariable(String prgVariable, String prgValue)
			throws RemoteException {
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer setJobProperty(String prgJobProp, String propName,
			String propValue) throws RemoteException {

		if ("FOLDER".equals(propName) || "ID".equals(propName)
				|| "JOB_PASSWORD".equals(propName)) {
			lastError = Resources.get("RemoteOperationsImpl.propertyNotUpdatable", propName);
			log.error(lastError);

			return OPERATION_FAILED;
		}

		try {
			JobProperties job = getJob(prgJobProp);

			if (job == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound",
						prgJobProp);

				return OPERATION_FAILED;
			}

			if (job.getProtectionLevel() != 0) {
				lastError = Resources.get(
						"RemoteOperationsImpl.jobProtectedErrorSet",
						prgJobProp);
				log.error(lastError);

				return OPERATION_FAILED;
			}

			PropertyRecord rec = rcUtil.setPropertyValue(job, propName,
					propValue);

			JobDb jobDb = business.getJobDb();
			jobDb.updateJob(job);
			jobDb.save();

			if (rec != null) {
				LogRecord lr = new LogRecord(job,
						1, rec.getMessage());
				com.allelia.jscheduler.business.log.Logger l = business.getLogger();
				l.addLogRecord(lr);
			}

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer setFolderProperty(String folderProp, String propName,
			String propValue) throws RemoteException {

		JobDb jobDb = business.getJobDb();

		try {
			Folder folder = getFolder(folderProp);

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						folderProp);

				return OPERATION_FAILED;
			}

			if ("FOLDER_NAME".equals(propName)) {
				if (propValue != null) {
					folder.setName(propValue);
				}
			} else if ("DESCRIPTION".equals(propName)) {
				folder.setDescription(propValue);
			} else {
				lastError = Resources.get("RemoteOperationsImpl.noSuchProperty", propName);

				return OPERATION_FAILED;
			}

			jobDb.updateFolder(folder);
			jobDb.save();

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.findFolderError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getGlobalVariable(String prgVariable, StringHolder value)
			throws RemoteException {
		
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer getFolderProperty(String prgFolderProp, String propName,
			StringHolder prgPropValue) throws RemoteException {

		if (prgPropValue == null) {
			lastError = Resources
					.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

		try {
			Folder folder = getFolder(prgFolderProp);

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						prgFolderProp);

				return OPERATION_FAILED;
			}

			if ("FOLDER_NAME".equals(propName)) {
				prgPropValue.setValue(folder.getName());
			} else if ("DESCRIPTION".equals(propName)) {
				prgPropValue.setValue(folder.getDescription());
			} else if ("FOLDER".equals(propName)) {
				prgPropValue.setValue(folder.getId().toString());
			} else {
				lastError = Resources.get("RemoteOperationsImpl.noSuchProperty", propName);

				return OPERATION_FAILED;
			}

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.findFolderError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer protectJob(String prgJobProp, String prgProtect,
			StringHolder jobPass) throws RemoteException {

		if ((jobPass != null) && (!"".equals(jobPass.getValue()))) {
			try {
				JobProperties job = getJob(prgJobProp);

				if (job == null) {
					lastError = Resources.get(
							"RemoteOperationsImpl.jobNotFound", prgJobProp);

					return OPERATION_FAILED;
				}

				int currentLevel = job.getProtectionLevel();

				if (currentLevel > 0) {
					String currentPass = job.getProtectionPassword();
					if (currentPass != null
							&& (!currentPass.equals(jobPass.getValue()))) {
						lastError = Resources
								.get("RemoteOperationsImpl.wrongPassword");

						return OPERATION_FAILED;
					}
				} else {
					job.setProtectionPassword((String) jobPass.getValue());
				}

				if ("F".equals(prgProtect)) {
					job.setProtectionLevel(3);
				} else if ("E".equals(prgProtect)) {
					job.setProtectionLevel(2);
				} else if ("R".equals(prgProtect)) {
					job.setProtectionLevel(1);
				} else {
					lastError = Resources
							.get("RemoteOperationsImpl.invalidProtectionType");

					return OPERATION_FAILED;
				}

				JobDb jobDb = business.getJobDb();
				jobDb.updateJob(job);
				jobDb.save();

			} catch (SchedException e) {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
				log.error(message, e);

				return OPERATION_FAILED;
			}

			return OPERATION_SUCCESSED;
		} else {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}
	}

	@Override
	public Integer unprotectJob(String prgJobProp, StringHolder jobPass)
			throws RemoteException {

		if (jobPass != null) {

			try {
				JobProperties job = getJob(prgJobProp);

				if (job == null) {
					lastError = Resources.get(
							"RemoteOperationsImpl.jobNotFound", prgJobProp);

					return OPERATION_FAILED;
				}

				int currentLevel = job.getProtectionLevel();

				if (currentLevel > 0) {
					String currentPass = job.getProtectionPassword();

					if (currentPass != null
							&& (!currentPass.equals(jobPass.getValue()))) {
						log.debug("Return exception");
						lastError = Resources
								.get("RemoteOperationsImpl.wrongPassword");

						return OPERATION_FAILED;
					} else {
						if (currentPass != null && (currentPass.equals((String) jobPass.getValue()))) {
							log.debug("Updating db");

							job
									.setProtectionLevel(0);

							JobDb jobDb = business.getJobDb();
							jobDb.updateJob(job);
							jobDb.save();

						}
					}

				}

			} catch (SchedException e) {
				String message = Resources
						.get("RemoteOperationsImpl.databaseError");
				lastError = message + ": " + e.getCode();
				log.error(message, e);

				return OPERATION_FAILED;
			}

			return OPERATION_SUCCESSED;
		} else {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");

			return OPERATION_FAILED;
		}

	}

	public Integer moveJob(String prgJobProp, String prgFolderProp)
			throws RemoteException {

		try {
			JobProperties job = getJob(prgJobProp);

			if (job == null) {
				lastError = Resources
						.get("RemoteOperationsImpl.jobNotFound", prgJobProp);

				return OPERATION_FAILED;
			}

			if (job.getProtectionLevel() != 0) {
				lastError = Resources.get(
						"RemoteOperationsImpl.jobProtectedErrorSet",
						prgJobProp);
				log.error(lastError);

				return OPERATION_FAILED;
			}

			Folder folder = null;

			try {
				folder = getFolder(prgFolderProp);
			} catch (SchedException e1) {
				if (e1.getCode() == 4) {
					lastError = Resources.get(
							"RemoteOperationsImpl.noSuchFolder", prgFolderProp);
				} else {
					String message = Resources
							.get("RemoteOperationsImpl.databaseError");
					lastError = message + ": " + e1.getCode();
				}

				log.error(lastError, e1);

				return OPERATION_FAILED;
			}

			if (folder == null) {
				lastError = Resources.get("RemoteOperationsImpl.noSuchFolder",
						prgFolderProp);

				return OPERATION_FAILED;
			}

			PropertyRecord rec = rcUtil.setPropertyValue(job, "FOLDER_ID",
					folder.getId().toString());

			JobDb jobDb = business.getJobDb();
			jobDb.updateJob(job);
			jobDb.save();

			if (rec != null) {
				LogRecord lr = new LogRecord(job,
						1, rec.getMessage());
				com.allelia.jscheduler.business.log.Logger l = business.getLogger();
				l.addLogRecord(lr);
			}

		} catch (SchedException e) {
			String message = Resources
					.get("RemoteOperationsImpl.databaseError");
			lastError = message + ": " + e.getCode();
			log.error(message, e);

			return OPERATION_FAILED;
		}

		return OPERATION_SUCCESSED;
	}
}
