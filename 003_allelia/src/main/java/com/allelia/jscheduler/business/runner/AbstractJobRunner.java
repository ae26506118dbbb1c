/*
 * Runs one job on the calling thread and turns its outcome into log records, notifications and
 * events. execute records the thread, then startExecution checks whether the job is too late, logs
 * the start, fires start notifications and semaphore actions, and calls the subclass's runJob
 * through runJobIgnoringErrorsIfNeeded. A JobException is sorted by error code and by the stop
 * flag into failure, late-start or file-not-found handling, and finish notifications run unless
 * that handling skips them. Subclasses use the protected helpers to test the exit status against a
 * success-code expression, match output against a pattern, archive output and launch processes as
 * another user. stopExecution sets a synchronized flag that the catch path reads, and
 * TimeoutVerifier calls it once the job's timeout has passed; a runner executes only once and then
 * unregisters from the executor and its queue.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.ErrorHandler;
import com.allelia.jscheduler.business.NotificationProcessor;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.event.SemaphoreFilesHelper;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractJobRunner {

	private static final Logger log = Logger.getLogger(AbstractJobRunner.class);

	/**
	 * Error code that throwFileNotFoundJobEx puts on a JobException; startExecution compares
	 * JobException codes against it to route the failure to onFileNotFound.
	 */
	public static final int INVALID_PROCESS_EXIT_CODE = 4;

	public static final int SCRIPT_DIED_EXIT_CODE = -77;

	public static final String SCRIPT_DIED_ERROR_PREFIX = "ERROR4234";

	protected JobProperties jobProperties;

	protected BusinessInternal business;

	protected com.allelia.jscheduler.business.log.Logger logger;

	protected Notifier notifier;

	protected JobExecutor executor;

	private Thread thread;

	/**
	 * Set by stopExecution and read through isStopped, so startExecution can tell a stopped job
	 * from one that failed by itself.
	 */
	private boolean stopped;

	private TriggeringItem triggeringItem;

	private NotificationProcessor notificationProcessor;

	/**
	 * Message of the latest failure. It is cleared by execute, set on several failure paths, and
	 * passed to onFails.
	 */
	public String lastError = "";

	/**
	 * Non-null only for a queued run; it enables the late-start check and removal from the queue
	 * when the run ends.
	 */
	private JID queueId;

	/**
	 * Identity of this run. It is passed to notifications and semaphore actions and is the only
	 * field used by equals and hashCode.
	 */
	private JID runtimeJobId;

	/**
	 * Set by execute; it decides which ErrorHandler method shouldSkipFinishNotifications calls.
	 */
	private int mode;

	/**
	 * Caches the logger, notifier, executor and notification processor from business once, so
	 * business must be non-null; the run and queue ids are set later through their setters.
	 */
	protected AbstractJobRunner(JobProperties jobDef, BusinessInternal business) {
		this.jobProperties = jobDef;
		this.business = business;
		logger = business.getLogger();
		notifier = business.getNotifier();
		executor = business.getJobExecutor();
		notificationProcessor = business.getNotificationProcessor();
		runtimeJobId = null;
		queueId = null;
		stopped = false;
	}

	public JobProperties getJob() {
		return jobProperties;
	}

	public int getMode() {
		return mode;
	}

	public boolean execute(int mode) throws SchedException {
		this.mode = mode;
		// Makes a runner single-use: thread is never cleared, so any second call throws even after
		// the first run has ended.
		if (thread != null) {
			throw new IllegalStateException("Runner already executed!");
		}
		thread = Thread.currentThread();
		// Gives the worker thread a readable name, e.g. job 12 named Backup becomes "Job #12 -
		// Backup", which TimeoutVerifier also logs.
		thread.setName("Job #" + jobProperties.getId() + " - " + jobProperties.getName());
		lastError = "";
		try {
			return startExecution();
		}
		finally {
			// Reached on every path, so the executor and the queue forget this runner.
			unregisterFromEverywhere();
		}
	}

	/**
	 * Returns true when runJob completed, when its errors were ignored, or when it was ended by
	 * its timeout. Any other JobException returns false; a SchedException escapes to execute.
	 */
	private boolean startExecution() throws SchedException {
		boolean jobSuccessful = false;
		boolean skipFinishNotifications = false;
		try {
			// In on-demand mode the late-start check, start record, start notification and
			// semaphore pre-actions are all skipped, and only the job itself runs.
			if (!business.isJobOnDemandMode()) {
				checkJobExpiration();
				LogRecord log = new LogRecord(jobProperties, LogRecord.INFO_TYPE, getStartedLogMsg());
				logger.addLogRecord(log);
				onStart();
				semaphoreFileSpecificActions(true);
			}
			runJobIgnoringErrorsIfNeeded();
			jobSuccessful = true;
		}
		catch (JobException e) {
			// A timeout counts as success and still reaches the finish notifications.
			// TimeoutVerifier also sets stopped, so testing this code before isStopped keeps a
			// timed-out job from being reported as stopped.
			if (e.getErrorCode() == JobException.JOB_TERMINATED_AFTER_TIMEOUT) {
				lastError = e.getLogRecord().getMessage();
				logger.addLogRecord(e.getLogRecord());
				jobSuccessful = true;
			}
			else if (isStopped()) {
				// A stopped job gets a terminated message chosen by job type, but no finish record
				// or onFinish.
				skipFinishNotifications = true;
				if (getJob().getType() == JobProperties.TYPE_SCRIPT)
					lastError = Resources.get(LogRecord.SCRIPT_TERMINATED_MESSAGE);
				else
					lastError = Resources.get(LogRecord.PROCESS_TERMINATED_MESSAGE);
				logger.addLogRecord(new LogRecord(jobProperties, LogRecord.ERROR_TYPE, lastError));
				if (!business.isJobOnDemandMode())
					onFails(lastError);
			}
			else {
				logger.addLogRecord(e.getLogRecord());
				// A late start comes from checkJobExpiration; it sends the start-later
				// notification and never the finish ones.
				if (e.getErrorCode() == JobException.JOB_SKIPPED_DUE_LATE_START) {
					if (!business.isJobOnDemandMode())
						onStartLater();
					skipFinishNotifications = true;
				}
				else if (e.getErrorCode() == INVALID_PROCESS_EXIT_CODE) {
					if (!business.isJobOnDemandMode())
						onFileNotFound();
					// Whether finish notifications still run depends on the ErrorHandler outcome
					// for the current mode.
					skipFinishNotifications = shouldSkipFinishNotifications(e);
				}
				else {
					if (!business.isJobOnDemandMode()) {
						lastError = e.getLogRecord().getMessage();
						onFails(lastError);
					}
					skipFinishNotifications = shouldSkipFinishNotifications(e);
				}
			}
		}
		// A failure in the semaphore post-actions is reported through onFails, yet the finished
		// record and onFinish still follow.
		if (!skipFinishNotifications && !business.isJobOnDemandMode()) {
			try {
				semaphoreFileSpecificActions(false);
			}
			catch (JobException je) {
				lastError = je.getLogRecord().getMessage();
				onFails(lastError);
				logger.addLogRecord(je.getLogRecord());
			}
			logger.addLogRecord(new LogRecord(jobProperties, LogRecord.INFO_TYPE, getFinishedLogMsg()));
			onFinish();
		}
		return jobSuccessful;
	}

	private void unregisterFromEverywhere() throws SchedException {
		// Runs from execute's finally block, so the executor hears about the end even when
		// startExecution throws.
		business.getJobExecutor().notifyJobFinished(this);
		deleteFromQueue();
		// Only asks the JVM for a collection; it does not force one.
		System.gc();
	}

	/**
	 * Synchronous jobs are removed from the tail of the queue named by queueId, and asynchronous
	 * ones from the background queue by runtimeJobId; runners that were never queued skip both.
	 */
	private void deleteFromQueue() throws SchedException {
		if (queueId != null) {
			if (!jobProperties.isAsynch())
				business.getQueueSet().get(queueId).removeLastJob();
			else
				business.getQueueSet().removeJobFromBackgroundQueue(runtimeJobId);
		}
	}

	private void runJobIgnoringErrorsIfNeeded() throws JobException, SchedException {
		try {
			// Exit status is reset to 0 before each run, so a previous run's code can't leak into
			// the finish message or the exit-code check.
			jobProperties.setExitStatus(new Integer(0));
			runJob();
		}
		catch (JobException e) {
			lastError = e.getMessage();
			jobProperties.setExitStatus(new Integer(e.getErrorCode()));
			// With errors ignored, the error is logged as INFO unless logging is off, and the
			// method returns normally, so startExecution treats the run as successful.
			if (jobProperties.isIgnoreExecutionErrors()) {
				if (!jobProperties.isDoNotLog()) {
					LogRecord rec = e.getLogRecord();
					rec.setMessage(Resources.get("ErrorHandlerImpl.job_error_ignored", rec.getMessage()));
					rec.setType(LogRecord.INFO_TYPE);
					logger.addLogRecord(rec);
				}
			}
			else {
				throw e;
			}
		}
	}

	/**
	 * before is true for the pre-run actions and false for the post-run ones. Only
	 * semaphore-scheduled jobs act, and a SchedException becomes JOB_FAILED.
	 */
	private void semaphoreFileSpecificActions(boolean before) throws JobException {
		if (jobProperties.getScheduleType() == SchedPtrn.SEMAPHORE) {
			try {
				new SemaphoreFilesHelper(business, jobProperties).performSemFileActions(before, jobProperties, runtimeJobId);
			}
			catch (SchedException e) {
				throw new JobException(e.getLogRecord(), JobException.JOB_FAILED);
			}
		}
	}

	protected void checkSecurityEnabled() throws JobException {
		if (!jobProperties.isSecurityEnabled()) {
			throw new JobException(
					createErrorLogRecord(Resources.get(LogRecord.SECURITY_FAILED_CODE)),
					JobException.JOB_FAILED);
		}
	}

	/**
	 * A failed login and an error inside the security service both become JOB_FAILED, with the
	 * service message after the security-failed text.
	 */
	protected void checkJobSecurity() throws JobException {
		final String prefix = "checkJobSecurity ";
		try {
			if ((jobProperties.isSecurityEnabled()) && !business.getSecurityService().authNativeUser(jobProperties.getSecurityUsername(), jobProperties.getSecurityPassword())) {
				throw new SchedException(SchedException.SECURITY_SERVICE_ERROR);
			}
		}
		catch (SchedException ex) {
			log.debug(prefix, ex);
			throw new JobException(
					createErrorLogRecord(Resources.get(LogRecord.SECURITY_FAILED_CODE) + "\n" + ex.getMessage()),
					JobException.JOB_FAILED);
		}
	}

	/**
	 * Only queued runners with skip-if-delay enabled are checked. Example: scheduled 10:00,
	 * started 10:07, skip delay 300000 ms: spacing 420000 >= 300000, so the message gets 7 and 5
	 * minutes, rounded down by the integer division.
	 */
	private void checkJobExpiration() throws JobException {
		if (queueId != null) {
			if (jobProperties.isSkipIfDelayIsOver()) {
				long currentTime = new Date().getTime();
				long spacing = currentTime - jobProperties.getSheduledTime();
				if (spacing >= jobProperties.getSkipDelay()) {
					Long nowDelta = new Long(spacing / 60000);
					Long delayDelta = new Long(jobProperties.getSkipDelay() / 60000);
					String errMsg = Resources.get(LogRecord.JOB_SKIPPED_DUE_DELAY_CODE, nowDelta, delayDelta);
					lastError = errMsg;
					LogRecord logRecord = new LogRecord(jobProperties, LogRecord.WARNING_TYPE, errMsg);
					throw new JobException(logRecord, JobException.JOB_SKIPPED_DUE_LATE_START);
				} // end if
			}
		}
	}

	protected abstract void runJob() throws JobException, SchedException;

	/**
	 * Synchronized with isStopped. The flag is set before the subclass hook runs, so the runner
	 * thread sees stopped once the hook has ended the work.
	 */
	public final synchronized void stopExecution() {
		stopped = true;
		stopExecutionImpl();
	}

	/**
	 * Does nothing by default; subclasses override it to end whatever runJob started.
	 */
	protected void stopExecutionImpl() {
	}

	public TriggeringItem getTriggeringItem() {
		return triggeringItem;
	}

	public void setTriggeringItem(TriggeringItem triggeringItem) {
		this.triggeringItem = triggeringItem;
	}

	public JID getRuntimeJobId() {
		return runtimeJobId;
	}

	public void setRuntimeJobId(JID id) {
		runtimeJobId = id;
	}

	public JID getQueueId() {
		return queueId;
	}

	public void setQueueId(JID id) {
		queueId = id;
	}

	/**
	 * True only when security is enabled, the host is not z/OS, and the job user is set and
	 * differs, ignoring case, from the JVM's user. On Windows a bare user name gets ".\" first, so
	 * "bob" is compared as ".\bob".
	 */
	protected boolean hasSecurity(boolean printDebugMessage) {
		boolean hasSecurity = jobProperties.isSecurityEnabled() && !business.isZos();
		if (hasSecurity) {
			String loggedInUsername = System.getProperty("user.name");
			if (System.getProperty("os.name").toLowerCase().startsWith("windows") && loggedInUsername.indexOf("\\") == -1) {
				loggedInUsername = ".\\" + loggedInUsername;
			}

			String jobUsername = jobProperties.getSecurityUsername();
			if (jobUsername == null) {
				hasSecurity = false;
			} else if (loggedInUsername.equalsIgnoreCase(jobUsername)) {
				hasSecurity = false;
			}

			if (printDebugMessage) {
				if (!hasSecurity) {
					log.debug("Job RUN_AS_USER value is the same as the current user. Process will be launched in the current user session.");
				} else {
					log.debug("Job RUN_AS_USER value is not the same as the current user. Process will be launched in the a user session.");
				}
			}
		} else {
			if (printDebugMessage) {
				log.debug("Process will be launched in the current user session.");
			}
		}
		return hasSecurity;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AbstractJobRunner))
			return false;
		AbstractJobRunner other = (AbstractJobRunner) obj;
		// Runners compare by runtimeJobId alone, so two runners that both lack an id are equal.
		if (runtimeJobId != null ? !runtimeJobId.equals(other.runtimeJobId) : other.runtimeJobId != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return runtimeJobId != null ? runtimeJobId.hashCode() : 0;
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	protected synchronized Thread getExecutionThread() {
		return thread;
	}

	/**
	 * In run-now mode finish notifications are kept only when the handler returns 0. In scheduled
	 * mode the handler runs and notifications are always skipped, and in any other mode they are
	 * skipped without calling the handler.
	 */
	private boolean shouldSkipFinishNotifications(JobException e) throws SchedException {
		boolean skipFinishNotifications;
		String message = e.getMessage();
		int errorCode = e.getErrorCode();
		ErrorHandler errh = business.getErrorHandler();
		if (mode == JobExecutor.RUN_NOW_MODE) {
			if (errh.handleRunNowJobError(jobProperties, errorCode) == 0)
				skipFinishNotifications = false;
			else
				skipFinishNotifications = true;
		} // end if
		else if (mode == JobExecutor.SCHEDULED_MODE) {
			errh.handleScheduledJobError(jobProperties, errorCode, message);
			skipFinishNotifications = true;
		} // end if
		else
			skipFinishNotifications = true;
		return skipFinishNotifications;
	}

	protected String getStartedLogMsg() {
		return Resources.get(LogRecord.JOB_STARTED_CODE);
	}

	protected String getFinishedLogMsg() {
		String msg = Resources.get(LogRecord.JOB_FINISHED_CODE);
		String successExitCode = jobProperties.getSuccessExitCode();
		String requiredOutputPattern = jobProperties.getOutputPattern();
		// A success code other than [ANY] makes the message include the exit status, and an output
		// pattern adds a second sentence.
		if (!StringUtil.isNullOrEmpty(successExitCode)) {
			if (!successExitCode.equalsIgnoreCase("[ANY]")) {
				msg = Resources.get(LogRecord.JOB_FINISHED_EXT1_CODE, jobProperties.getExitStatus());
			}
		}
		if (!StringUtil.isNullOrEmpty(requiredOutputPattern))
			msg += ". " + Resources.get(LogRecord.JOB_FINISHED_EXT2_CODE);
		return msg;
	}

	protected LogRecord createErrorLogRecord(String code) {
		return new LogRecord(jobProperties, LogRecord.ERROR_TYPE, code);
	}

	protected LogRecord createErrorLogRecord(String code, String arg0) {
		return new LogRecord(jobProperties, LogRecord.ERROR_TYPE, code, arg0);
	}

	protected LogRecord createErrorLogRecord(String code, String args[]) {
		return new LogRecord(jobProperties, LogRecord.ERROR_TYPE, code, args);
	}

	protected LogRecord createWarningLogRecord(String code) {
		return new LogRecord(jobProperties, LogRecord.WARNING_TYPE, code);
	}

	protected LogRecord createWarningLogRecord(String code, String arg0) {
		return new LogRecord(jobProperties, LogRecord.WARNING_TYPE, code, arg0);
	}

	protected LogRecord createWarningLogRecord(String code, String args[]) {
		return new LogRecord(jobProperties, LogRecord.WARNING_TYPE, code, args);
	}

	protected LogRecord createInfoLogRecord(String code, String arg0) {
		return new LogRecord(jobProperties, LogRecord.INFO_TYPE, code, arg0);
	}

	protected LogRecord createInfoLogRecord(String code, String args[]) {
		return new LogRecord(jobProperties, LogRecord.INFO_TYPE, code, args);
	}

	protected void throwFileNotFoundJobEx(String msg) throws JobException {
		throw new JobException(
				createErrorLogRecord(Resources.get(LogRecord.CREATE_PROCESS_FAILED_CODE, msg)),
				INVALID_PROCESS_EXIT_CODE);
	}

	protected void throwRunTimeErrorJobEx(String code, String arg0) throws JobException {
		throw new JobException(
				createErrorLogRecord(Resources.get(code, arg0)),
				JobException.JOB_FAILED);
	}

	protected JobException createRemoteJobFailEx() {
		// An empty message is replaced by a default that is also stored in lastError, so later
		// readers see the same text.
		if (lastError == null || lastError.length() == 0)
			lastError = "Exit code: -1;";
		return new JobException(
				createErrorLogRecord(Resources.get(LogRecord.REMOTE_JOB_FAILED_CODE, lastError)),
				JobException.JOB_FAILED);
	}

	protected void checkJobExitCode() throws JobException {
		if (isJobExecutionFailedExitCode())
			throw new JobException(
					createErrorLogRecord(Resources.get(LogRecord.JOB_FAILED_CODE, jobProperties.getExitStatus())),
					JobException.JOB_FAILED);
	}

	protected void checkJobOutput() throws JobException {
		// Output is archived before the pattern check, so a failing run's output is archived too;
		// the error message uses at most 50 characters of it.
		if (jobProperties.isArchiveOutput())
			archiveOutput();
		if (isJobExecutionFailedOutput()) {
			String sout = StringUtil.leftAfterTrim(jobProperties.getOutput(), 50, true);
			throw new JobException(
					createErrorLogRecord(Resources.get(LogRecord.JOB_FAILED_OUTPUT_CODE, sout)),
					JobException.JOB_FAILED);
		}
	}

	protected File getArchiveFileName() {
		// The startup dir is joined without a separator, so it must end with one; the result is
		// Output/<id>/<id>_<time suffix>.out, and the folder is created when missing.
		File outFile = new File(business.getStartupDir() + "Output" + File.separator + jobProperties.getId());
		if (!outFile.exists())
			outFile.mkdirs();
		outFile = new File(outFile.getAbsolutePath() + File.separator + jobProperties.getId() + "_" + DateUtil.formatTimeAsFileSuffix() + ".out");
		return outFile;
	}

	protected void archiveOutput() throws JobException {
		DataOutputStream dos = null;
		try {
			// Agent mode writes no archive. Any failure, including opening the file, becomes
			// CREATE_PROCESS_FAILED; the finally block closes the stream again.
			if (business.getMode() != Business.AGENT_MODE) {
				File outFile = getArchiveFileName();
				log.debug("Writing output file " + outFile.getAbsolutePath());
				dos = new DataOutputStream(new FileOutputStream(outFile));
				String str = jobProperties.getOutput();
				if (str == null)
					str = "";
				// getBytes uses the platform default charset.
				dos.write(str.getBytes());
				dos.close();
			} // end if
		}
		catch (Exception ex) {
			throw new JobException(
					createErrorLogRecord(Resources.get(LogRecord.CREATE_PROCESS_FAILED_CODE, ex.getMessage())),
					JobException.JOB_FAILED);
		}
		finally {
			try {
				if (dos != null)
					dos.close();
			}
			catch (IOException e) {
        log.debug(e.getMessage());
			}
		}
	}

	/**
	 * User, password, /B and each argument are joined with tabs, encrypted by StringUtil and
	 * handed to runas.exe in the startup dir. An empty or null workDir leaves the child in the
	 * JVM's working directory.
	 */
	private Process runWindowsProcessAsUser(String userName, String password, String[] cmd, String workDir) throws IOException {
		String process_params = userName + "\t" + password + "\t" + "/B";
		for (int i = 0; i < cmd.length; i++){
		  process_params += "\t" + cmd[i];
		}
		process_params = StringUtil.encryptTextString(process_params);
		String[] new_cmd = { business.getStartupDir() + "runas.exe", "/E", process_params };
		File runDir = null;
		if (workDir != null && !workDir.equals("")) {
			runDir = new File(workDir);
		}
		return Runtime.getRuntime().exec(new_cmd, null, runDir);
	}

	/**
	 * Arguments that contain a space are quoted and joined with spaces, e.g. {"ls", "my dir"}
	 * becomes ls "my dir". Unix hands that line, the user and the dir to ./runas.pl, found
	 * relative to the JVM's working directory; Windows uses runWindowsProcessAsUser; z/OS runs cmd
	 * unchanged, ignoring the user and dir.
	 */
	protected Process runAs(String username, String password, String[] cmd, String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cmd.length; i++) {
			if (i != 0)
				sb.append(" ");
			String buf = cmd[i];
			if (buf.indexOf(' ') == -1)
				sb.append(buf);
			else {
				sb.append("\"");
				sb.append(buf);
				sb.append("\"");
			}
		} // end for i
		if (dir == null) {
			dir = "";
		}
		if (business.isUnix()) {
			String[] new_cmd = { "./runas.pl", username, sb.toString(), dir };
			log.debug("runAs() username=" + username + "   command=" + arrToStr(cmd) + " workDir=" + dir);
			log.debug("exec : " + arrToStr(new_cmd));
			return Runtime.getRuntime().exec(new_cmd);
		} else if (!business.isZos()) { // NT
			return runWindowsProcessAsUser(username, password, cmd, dir);
		}
		return Runtime.getRuntime().exec(cmd);
	}

	private static String arrToStr(String[] arr) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			if (i != 0)
				sb.append(",");
			sb.append(arr[i]);
		} // end for i
		return sb.toString();
	}

	/**
	 * Returns true when the exit status breaks the success-code expression. A null status, an
	 * empty code, [ANY] or an exact integer match all count as success; next come the operators
	 * <=, >=, <, > in that order, and last a comma list of values and ranges.
	 */
	protected boolean isJobExecutionFailedExitCode() {
		final String prefix = "isFailed(...) : ";
		Integer status = jobProperties.getExitStatus();
		log.debug(prefix + "exit code: " + status);
		if (status == null)
			return false;
		int statusVal = status.intValue();
		String code = jobProperties.getSuccessExitCode();
		if (StringUtil.isNullOrEmpty(code))
			return false; // can not check if success code not supplied
		code = code.trim();
		if (code.toUpperCase().equals("[ANY]"))
			return false;
		try {
			if (Integer.parseInt(code) == statusVal)
				return false;
		}
		catch (NumberFormatException ex) {
			// do nothing
		}
		// A split that changes the text means the operator is present; the first piece that parses
		// as an int decides. Example: "<=3" splits into "" and "3", "" fails to parse, and status
		// 5 > 3 means failure. <= must be tried before <, because splitting "<=3" on < leaves
		// "=3", which does not parse.
		String[] items = code.split("<=");
		if (!items[0].equals(code)) {
			for (int i = 0; i < items.length; i++) {
				try {
					int val = Integer.parseInt(items[i]);
					return statusVal > val;
				}
				catch (NumberFormatException e) {
					// do nothing
				}
			} // end for i
		} // end if
		items = code.split(">=");
		if (!items[0].equals(code)) {
			for (int i = 0; i < items.length; i++) {
				try {
					int val = Integer.parseInt(items[i]);
					return statusVal < val;
				}
				catch (NumberFormatException e) {
					// do nothing
				}
			} // end for i
		} // end if
		items = code.split("<");
		if (!items[0].equals(code)) {
			for (int i = 0; i < items.length; i++) {
				try {
					int val = Integer.parseInt(items[i]);
					return statusVal >= val;
				}
				catch (NumberFormatException e) {
					// do nothing
				}
			} // end for i
		} // end if
		items = code.split(">");
		if (!items[0].equals(code)) {
			for (int i = 0; i < items.length; i++) {
				try {
					int val = Integer.parseInt(items[i]);
					return statusVal <= val;
				}
				catch (NumberFormatException e) {
					// do nothing
				}
			} // end for i
		} // end if
		// Each entry is a single value or an a-b range in either order. Example: "0-2,5" accepts
		// 0, 1, 2 and 5, and "5-2" also accepts 2 to 5; an entry that fails to parse is skipped,
		// and no match means failure.
		items = code.split(",");
		for (int i = 0; i < items.length; i++) {
			log.debug(prefix + "Enumeration found [" + items[i] + "]");
			String[] vals = items[i].split("-");
			if (vals.length == 2) {
				try {
					int val0 = Integer.parseInt(vals[0]);
					int val1 = Integer.parseInt(vals[1]);
					if (val0 <= statusVal && statusVal <= val1)
						return false;
					if (val0 >= statusVal && statusVal >= val1)
						return false;
				}
				catch (NumberFormatException e) {
					// do nothing
				}
			}
			else {
				try {
					int val0 = Integer.parseInt(items[i].trim());
					if (statusVal == val0)
						return false;
				}
				catch (NumberFormatException e) {
					// do nothing
				}
			} // end if
		} // end for i
		return true;
	}

	protected boolean isJobExecutionFailedOutput() {
		String prefix = "isFailed(...) : ";
		String status = jobProperties.getOutput();
		log.debug(prefix + "output: " + status);
		String pattern = jobProperties.getOutputPattern();
		if (!StringUtil.isNullOrEmpty(pattern)) {
			if (status == null)
				return true;
			else if (pattern.startsWith("@REGEX:")) { // regex search
				pattern = pattern.substring(7).trim();
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(status);
				boolean found = m.find();
				return !found;
			} // end if
			else
				return status.indexOf(pattern) == -1;
		}
		return false;
	}

	private void onStart() {
		if (notificationProcessor != null)
			notificationProcessor.onStart(jobProperties, runtimeJobId, triggeringItem);
		notifier.fire(new SchedEvent(this, SchedEvent.JOB_STATUS_STARTED));
	}

	private void onFinish() {
		if (notificationProcessor != null)
			notificationProcessor.onFinish(jobProperties, runtimeJobId, triggeringItem);
	}

	private void onStartLater() {
		if (notificationProcessor != null)
			notificationProcessor.onStartLater(jobProperties, runtimeJobId, triggeringItem);
	}

	private void onFileNotFound() throws SchedException {
		// The executor handles the failure before the notifications go out; onFails does the same.
		business.getJobExecutor().processFailedJob(jobProperties, mode);
		if (notificationProcessor != null)
			notificationProcessor.onFileNotFound(jobProperties, runtimeJobId, triggeringItem);
		notifier.fire(new SchedEvent(this, SchedEvent.JOB_STATUS_FILE_NOT_FOUND));
	}

	private void onFails(String error) throws SchedException {
		business.getJobExecutor().processFailedJob(jobProperties, mode);
		if (notificationProcessor != null)
			notificationProcessor.onFails(jobProperties, runtimeJobId, error, triggeringItem);
		notifier.fire(new SchedEvent(this, SchedEvent.JOB_STATUS_FAILS));
	}

	/**
	 * Sleeps for the job's timeout on its own thread; if the watched thread is still alive, it
	 * sets triggered and stops the runner. A timeout of zero or less ends it at once, and an
	 * interrupt while sleeping is only logged.
	 */
	protected final class TimeoutVerifier extends Thread {

		private Logger log = Logger.getLogger(TimeoutVerifier.class);

		private Thread thread;

		/**
		 * Volatile because it is written on this thread and read by the runner through
		 * isTriggered.
		 */
		private volatile boolean triggered;

		TimeoutVerifier(Thread thread) {
			this.thread = thread;
		}

		public void run() {
			final String prefix = "run(): ";
			log.debug(prefix + "start");
			long maxTimeOut = jobProperties.getTimeout();
      
			if (maxTimeOut <= 0) { // no timeout, so no check needed
				log.debug(prefix + "timeout check not required");
				return;
			}
			try {
				log.debug(prefix + "sleeping. Max wait time is " + maxTimeOut + " milliseconds");
				Thread.sleep(maxTimeOut);
				log.debug(prefix + "timeout occurred");
				if (!thread.isAlive()) {
					return;
				}
				String msg = prefix + "interrupt condition detected";
				if (thread != null) {
					msg += " for thread [" + thread.getName() + "]";
				}
				log.debug(msg);
				triggered = true;
        
				stopExecution();
			}
			catch (Exception ex) {
				log.info(prefix, ex);
			}
			finally {
				log.debug(prefix + "ended");
			}
		}

		public boolean isTriggered() {
			return triggered;
		}
	}

}
