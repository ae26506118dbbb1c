/*
 * Polls for semaphore files at a fixed interval in minutes and queues the job when they appear.
 * setup rejects intervals under one minute and times the first check one interval after now; each
 * checkImpl times the next check the same way and starts a thread running doStartFileCheck. That
 * thread asks SemaphoreFilesHelper for matching files and, when some match and the job is not
 * among the wait-finish jobs, logs them and queues the job with their names. An empty or null file
 * pattern instead disables the job and fires a failure event.
 */
package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SemaphoreExecutionTrigger extends ExecutionTrigger {
	private static Logger log =
		Logger.getLogger(SemaphoreExecutionTrigger.class);

	public SemaphoreExecutionTrigger(
		BusinessInternal business,
		JobProperties props)
		throws IllegalArgumentException {
		super(props, props.getSemPattern(), business);
	}

	@Override
	public boolean setup(Date since) {
		int step = ((SemaphorePtrn) getPattern()).getPollIntervalMin();
		if (step < 1) {
			String err =
				"semaphore check interval for job "
					+ getJobProperties().getId()
					+ " may not be less than 1 ";
			log.error("setup(Date since) " + err);
			return false;
		}
		// The since argument is not used; the first check is timed from the current time.
		Date startTime = getOccurrence(new Date());
		setStartTime(startTime);
		return startTime != null;
	}

	private Date getOccurrence(Date since) {
		Date res;
		// Example: an interval of 5 gives since plus 300000 ms.
		res =
			new Date(
				since.getTime()
					+ ((SemaphorePtrn) getPattern()).getPollIntervalMin()
						* 60
						* 1000);
		return res;
	}

	@Override
	public boolean checkImpl(Date since) {
		// Always returns false: the job is queued by the background search, not by this return
		// value.
		setStatus(CHECKING_STATUS);
		startFileCheck();
		setStartTime(getOccurrence(since));
		setCounterShown(false);
		return false;
	}

	protected void startFileCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doStartFileCheck();
			}

		}).start();
	}

	protected void doStartFileCheck() {
		try {
			SemaphoreFilesHelper sh =
				new SemaphoreFilesHelper(business, jobProperties);
			String pattern =
				((SemaphorePtrn) getPattern()).getSemFileNamePtrn();

			String validateStr = "";

			TriggeringItem item;
			item = new TriggeringItem();
			if (validateStr.equals(pattern) || pattern == null) {
				String msg =
					Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
				LogRecord rec =
					new LogRecord(
						jobProperties,
						LogRecord.ERROR_TYPE,
						msg,
						"FILE");
				business.getLogger().addLogRecord(rec);
				business.getJobDb().disableJob(getID());
				business.getNotifier().fire(
					new SchedEvent(this, SchedEvent.JOB_STATUS_FAILS));
			} else {

				// findSemaphoreFiles may sleep while file sizes settle; this happens on this
				// thread, not in the caller of checkImpl.
				List files = sh.findSemaphoreFiles();
				if (files != null
					&& !business.getWaitFinishJobs().contains(getID())) {
					String fileNames = formatFileNames(files);
					String message =
						Resources.get(
							LogRecord.SEMAPHORE_TRIGGERED_CODE,
							fileNames);
					LogRecord rec =
						new LogRecord(
							jobProperties,
							LogRecord.INFO_TYPE,
							message);
					item.setFiles(fileNames);
					business.getLogger().addLogRecord(rec);
					business.getJobScheduler().queueJobs(
						Collections.singletonList(jobProperties),
						Collections.singletonList(item));
				}
			}
			// Reached only without a SchedException; otherwise this method leaves the status at
			// CHECKING_STATUS.
			setStatus(ENABLED_STATUS);
		} catch (SchedException ex) {
			log.error("startFileCheck", ex);
		}
	}

	/**
	 * Joins absolute paths with ", "; an empty list gives an empty string.
	 */
	private String formatFileNames(List files) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			sb.append(file.getAbsolutePath());
			if (i < files.size() - 1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
