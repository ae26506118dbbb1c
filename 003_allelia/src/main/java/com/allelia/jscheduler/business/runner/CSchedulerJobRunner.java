/*
 * Runs a job on a remote agent through a remote-session client, turning the job into a script that
 * the agent executes. runJob starts a worker thread that calls executeOnRemote, then blocks on
 * finishWaitMonitor until the worker or stopExecutionImpl sets finished; it rethrows any error
 * stored in occuredError on the calling thread. executeOnRemote opens a session using the agent's
 * location and port, the job's credentials and the license serial. It maps id links to text links
 * on a clone of the job and sends a program, JavaScript or database script depending on the job
 * type. Result codes other than 1 become job failures, and the session is closed at the end.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.scheduler.j24x7;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import org.apache.log4j.Logger;

public class CSchedulerJobRunner extends AbstractJobRunner {

	private static Logger log = Logger.getLogger(CSchedulerJobRunner.class);

	private static final String RES_PREFIX = "RemoteOperationsImpl.";

	private j24x7 remote;

	private JobAgent agent;

	/**
	 * Lock and wait object shared by runJob, the worker thread and stopExecutionImpl; finished is
	 * set under it before each notify.
	 */
	private Object finishWaitMonitor;

	/**
	 * Error handed from the worker thread or a stop request to runJob, which throws it once the
	 * wait ends.
	 */
	private JobException occuredError;

	private boolean finished;

	public CSchedulerJobRunner(JobProperties jobRef, BusinessInternal business, JobAgent agent) {
		super(jobRef, business);
		this.agent = agent;
		finishWaitMonitor = new Object();
	}

	protected void runJob() throws JobException {
		String logPrefix = "runJob(): ";
		log.debug(logPrefix + "start");
		checkSecurityEnabled();

		// Run CScheduler job on the remote agent
		new Thread(new Runnable() {

			public void run() {
				try {
					executeOnRemote();
				} catch (JobException e) {
					occuredError = e;
				} catch (RuntimeException e) {
					log.error("executeOnRemote ", e);
					// Unchecked errors are logged and reported as a generic remote-job failure, so
					// runJob still throws a JobException.
					occuredError = createRemoteJobFailEx();
				} finally {
					// Signalling in finally makes sure runJob wakes even when executeOnRemote
					// fails.
					synchronized (finishWaitMonitor) {
						// notify main thread
						finished = true;
						finishWaitMonitor.notify();
					}
				}

			}
		}).start();

		synchronized (finishWaitMonitor) {
			try {
				// Looping on finished guards against spurious wakeups and covers a worker that
				// finished before this wait began.
				while (!finished) {
					finishWaitMonitor.wait();
				}
			} catch (InterruptedException e) {
				log.error(logPrefix, e);
				// The interrupt flag is restored, and the run is reported as failed unless an
				// error was already recorded.
				Thread.currentThread().interrupt();
				if (occuredError == null) {
					occuredError = createRemoteJobFailEx();
				}
			}
		}

		if (occuredError != null) {
			throw occuredError;
		}

		log.debug(logPrefix + "end");
	}

	protected void stopExecutionImpl() {
		synchronized (finishWaitMonitor) {
			// Stopping wakes runJob with a failure straight away; nothing here interrupts the
			// worker thread.
			occuredError = createRemoteJobFailEx();
			finished = true;
			finishWaitMonitor.notify();
		}
	}

	/**
	 * Factory for the remote client that subclasses can override; executeOnRemote calls it once
	 * per run.
	 */
	protected j24x7 createRemote() {
		return new j24x7();
	}

	private void executeOnRemote() throws JobException {
		String logPrefix = "executeOnRemote ";
		try {
			PerformanceDataCollector pdc = business.getPerformanceDataCollector();
			try {
				if (business.getSettings().getOptions().isEnableStatistic()) {
					// Agent names are recorded for statistics only in master mode with statistics
					// enabled; a failure to load options is logged and does not stop the job.
					if (business.getMode() == Business.MASTER_MODE) {
						pdc.addAgentName(jobProperties.getId(), agent.getName());
					}
				}
			} catch (SchedException se) {
				log.error("Can't load options", se);
			}
			String licenseSerial = business.getLicenseManager().getSerialNumber();
			remote = createRemote();
			// establish session with remote agent
			checkResultCode(remote.openSession(agent.getLocation(), new Integer(agent.getPort()), jobProperties.getSecurityUsername(), jobProperties.getSecurityPassword(), licenseSerial));
			JobProperties tmpJP = (JobProperties) jobProperties.clone();
			// The script text is built from this clone after its id links are mapped to text
			// links.
			business.getLinkMapper().mapIdLinksToTextLinks(tmpJP);
			switch (tmpJP.getType()) {
			case JobProperties.TYPE_PROGRAM: { // Program or Script
				// get timeout in seconds
				int timeout = tmpJP.getTimeout() == 0L ? 0 : (int) tmpJP.getTimeout() / 1000;
				String workDir = tmpJP.getStartIn() == null ? "" : tmpJP.getStartIn();
				String command = tmpJP.getText();
				boolean runAsMode = tmpJP.isSecurityEnabled() && tmpJP.getSecurityUsername() != null && !tmpJP.getSecurityUsername().equals("");
				if (runAsMode) {
					command = "runas \"" + tmpJP.getSecurityUsername() + "\" \"" + tmpJP.getSecurityPassword() + "\" " + command;
				}
				// Escaping runs after the runas prefix is added, so the quotes around user and
				// password are escaped too.
				command = escapeCommandLine(command);
				// The command, work directory and timeout fill the placeholders of the
				// Global.cscheduler_program_script resource template.
				String runScriptOnRemote = Resources.get("Global.cscheduler_program_script", new String[] { command, workDir, Integer.toString(timeout) });
				// the runas command line holds the password, so it is not logged
				if (!runAsMode) {
					log.debug(runScriptOnRemote);
				}
				// Program runs also check the exit code the agent reports, not just the call
				// result.
				checkProgramCode(remote.runScript(runScriptOnRemote));
				break;
			}
			case JobProperties.TYPE_SCRIPT: { // Java Script
				if (tmpJP.isSecurityEnabled() && tmpJP.getSecurityUsername() != null && !tmpJP.getSecurityUsername().equals("")) {
					// runas mode is not supported for remote Java Script runs
					String msg = Resources.get("RemoteOperationsImpl.notSupportedCSchedulerJob");
					log.error(msg);
					throw createRemoteJobFailEx();
				}
				// Line breaks are flattened to spaces before the text is sent.
				String javaScript = escapeScript(tmpJP.getText());
				log.debug(javaScript);
				checkResultCode(remote.runScript(javaScript));
				break;
			}
			case JobProperties.TYPE_SQL: { // Database
				if (tmpJP.isSecurityEnabled() && tmpJP.getSecurityUsername() != null && !tmpJP.getSecurityUsername().equals("")) {
					// runas mode is not supported for remote DB Script runs
					String msg = Resources.get("RemoteOperationsImpl.notSupportedCSchedulerJob");
					log.error(msg);
					throw createRemoteJobFailEx();
				}
				String dbScript = escapeScript(tmpJP.getText());
				String runDBScriptOnRemote = Resources.get("Global.cscheduler_database_script", new String[] { tmpJP.getDbProfileName(), dbScript });
				log.debug(runDBScriptOnRemote);
				checkResultCode(remote.runScript(runDBScriptOnRemote));
				break;
			}
			}

		} catch (RemoteException re) {
			// TODO: find documented error codes from the remote
			log.error(logPrefix, re);
			// The error text is the agent failure message with the remote exception message
			// appended when there is one.
			lastError = Resources.get(LogRecord.AGENT_FAILED_CODE, agent.getName()) + (re.getMessage() == null ? "" : ". " + re.getMessage());
			throw new JobException(createErrorLogRecord(lastError), JobException.JOB_FAILED);
		} finally {
			// close session with remote agent
			if (remote != null && remote.connectedToRemote == true) {
				try {
					remote.closeSession();
				} catch (RemoteException re) {
					log.error(logPrefix, re);
				}
			}
		}

	}

	private void checkResultCode(Integer code) throws JobException {
		// Any code other than 1 becomes a generic remote-job failure.
		if (code.intValue() != 1) {
			throw createRemoteJobFailEx();
		}
	}

	private void checkProgramCode(Integer code) throws JobException, RemoteException {
		if (code.intValue() != 1) {
			// A failed program call is reported through throwFileNotFoundJobEx with the job's own
			// text.
			throwFileNotFoundJobEx(jobProperties.getText());
		}

		// retrieve the exit code of the program from the remote agent
		StringHolder exitInt = new StringHolder("");
		remote.getGlobalVariable("GLOBAL.proc_exit_code", exitInt);
		// The agent returns the exit code as a string; a value that is not an integer raises
		// NumberFormatException, which the worker thread turns into a generic failure.
		Integer exitStatus = new Integer((String) exitInt.getValue());
		// When the agent reports -1, the exit status is left unchanged and the exit code check is
		// skipped.
		if (exitStatus.intValue() != -1) {
			jobProperties.setExitStatus(exitStatus);
			checkJobExitCode();
		}
	}

	/**
	 * Puts a backslash before every double quote and copies the rest unchanged; for example say
	 * "hi" becomes say \"hi\".
	 */
	protected static String escapeCommandLine(String cmdline) {
		int startPos = 0;
		int pos = 0;
		StringBuffer sb = new StringBuffer(cmdline.length());
		while ((pos = cmdline.indexOf('"', startPos)) != -1) {
			sb.append(cmdline.substring(startPos, pos));
			sb.append("\\\"");
			startPos = pos + 1;
		}
		// add ending chars if needed
		int len = cmdline.length();
		if (startPos < len) {
			sb.append(cmdline.substring(startPos, len));
		}
		return sb.toString();
	}

	/**
	 * Replaces each CR and LF with a space, so the length is unchanged; "a\r\nb" becomes "a  b"
	 * with two spaces.
	 */
	protected static String escapeScript(String script) {
		StringBuffer sb = new StringBuffer(script);
		for (int i = 0; i < sb.length(); i++) {
			// replace every \n or \r character by a space character
			if (sb.charAt(i) == '\n' || sb.charAt(i) == '\r') {
				sb.setCharAt(i, ' ');
			}
		}
		return sb.toString();
	}

	protected String getStartedLogMsg() {
		return Resources.get(LogRecord.REMOTE_JOB_STARTED_CODE);
	}

	/**
	 * Starts from the plain finished message, switches to the one with the exit status when an
	 * exit code rule other than [ANY] is set, and appends the output note when an output pattern
	 * is set.
	 */
	protected String getFinishedLogMsg() {
		String msg = Resources.get(LogRecord.REMOTE_JOB_FINISHED_CODE);
		String validExitStatus = jobProperties.getSuccessExitCode();
		String validOutput = jobProperties.getOutputPattern();
		if (!StringUtil.isNullOrEmpty(validExitStatus) && !validExitStatus.equalsIgnoreCase("[ANY]")) {
			msg = Resources.get(LogRecord.JOB_FINISHED_EXT1_CODE, jobProperties.getExitStatus());
		}
		if (!StringUtil.isNullOrEmpty(validOutput)) {
			msg += ". " + Resources.get(LogRecord.JOB_FINISHED_EXT2_CODE);
		}
		return msg;
	}

}
