/*
 * Runs a job in a separate JVM. runJob saves the cloned job to a work file in the Queue directory
 * and starts java -jar jscheduler.jar /JOBFILE with the runtime id in the startup directory,
 * directly or through runAs. A ProcessOutputReader thread collects the child's output and exit
 * code, and waitForProcess joins it, reading the exit status per platform for run-as launches.
 * Interruption from stopExecutionImpl or a TimeoutVerifier ends the wait; the process is then
 * killed and the work file deleted. The exit status is copied back to the caller's job, and a
 * non-zero status fails the job.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.javascript.ProcessOutputReader;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.JobPropertiesWorkFile;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 
 * create job work file, run another JScheduler JVM which will run the job
 * defined in the work file
 * 
 */
public class DetachedJobRunner extends AbstractJobRunner {

	private static final Logger log = Logger.getLogger(DetachedJobRunner.class);

	/**
	 * The caller's job; the runner works on a clone and writes only the final exit status back
	 * here.
	 */
	private JobProperties jobRef;

	private String cmdLine;

	/**
	 * Argument array that is actually executed; cmdLine holds the same command joined for logging.
	 */
	private String[] cmdArray;

	private String startDir;

	/**
	 * Buffer the reader fills with the child's output; execProcess creates a new one each time.
	 */
	private ByteArrayOutputStream processOutput;

	/**
	 * Only one of the two readers is set, depending on whether the process was launched through
	 * runAs; killProcess and waitForProcess pick it with hasSecurity(false).
	 */
	private ProcessOutputReader securedProcessReader;

	private ProcessOutputReader processReader;

	public DetachedJobRunner(JobProperties jobRef, BusinessInternal business) {
		super((JobProperties) jobRef.clone(), business);
		this.jobRef = jobRef;
	}

	public void runJob() throws JobException {
		// Save job to file
		log.debug("runJob (JobPropertiesWorkFile):");
		try {
			// The child JVM reads its job from this file by runtime id, so the file must be
			// written before the process starts.
			JobPropertiesWorkFile.saveJob(business.getStartupDir() + File.separator + "Queue" + File.separator, getRuntimeJobId(), jobProperties);
			log.debug("runJob(): jid=" + getRuntimeJobId() + "; workfile created");
		} catch (IOException ioe) {
			lastError = ioe.getMessage();
			throw new JobException(createErrorLogRecord(lastError), JobException.JOB_FAILED);
		}
		String java = BusinessInternal.JAVA_EXEC;

		// Set command line
		String[] commandLine = new String[] { java, "-jar", "jscheduler.jar", "/JOBFILE", getRuntimeJobId().toString() };
		this.cmdArray = commandLine;

		this.cmdLine = java + " -jar jscheduler.jar /JOBFILE " + getRuntimeJobId();

		this.startDir = business.getStartupDir();

		String logPrefix = "runJob(): ";
		log.debug(logPrefix + "start");
		// The verifier is given this thread and started only once the process is running;
		// isTriggered later tells a timeout apart from other interruptions.
		TimeoutVerifier timeoutVerifier = new TimeoutVerifier(Thread.currentThread());
		try {
			// Executes and gets the output from the process
			execProcess();
			// Controls timeout
			timeoutVerifier.start();
			// Waits for process to finish
			waitForProcess();
			checkJobExitCode();
			checkJobOutput();
		} catch (InterruptedException e) {
			log.debug(logPrefix, e);
			// Clears the interrupted flag so the cleanup below runs with no interrupt pending.
			Thread.interrupted(); // clears the interrupted status
			if (timeoutVerifier.isTriggered()) {
				lastError = Resources.get(LogRecord.TIMEOUT_PROCESS_TERMINATED_MESSAGE);
				throw new JobException(createWarningLogRecord(lastError), JobException.JOB_TERMINATED_AFTER_TIMEOUT);
			}
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.PROCESS_TERMINATED_MESSAGE)), JobException.JOB_TERMINATED);
		} finally {
			// Cleanup always stops the verifier, kills the child if a reader exists and deletes
			// the work file; kill and delete errors are ignored.
			if (timeoutVerifier.isAlive())
				timeoutVerifier.interrupt();
			try {
				killProcess();
			} catch (Exception e) {
			}

			// work file should be deleted only when the process is stopped
			try {
				JobPropertiesWorkFile.deleteJobFile(business.getStartupDir() + File.separator + "Queue" + File.separator, getRuntimeJobId().toLong());
				log.debug("stopExecutionImpl(): jid=" + getRuntimeJobId() + "; workfile deleted");
			} catch (IOException e) {
			}

			log.debug(logPrefix + "exit code: " + jobProperties.getExitStatus());
		}
		// A missing exit status is treated as 4, so the check below fails the job.
		if (jobProperties.getExitStatus() == null) {
			jobProperties.setExitStatus(new Integer(4));
		}
		jobRef.setExitStatus(jobProperties.getExitStatus());
		// Any non-zero status fails the job here, after checkJobExitCode and checkJobOutput have
		// already run.
		if (jobProperties.getExitStatus().intValue() != 0) {
			log.debug(logPrefix + "failed");
			lastError = Resources.get(LogRecord.JOB_FAILED_CODE, jobProperties.getExitStatus());
			throw new JobException(createErrorLogRecord(lastError), JobException.JOB_FAILED);
		}
		log.debug(logPrefix + "end");
	}

	private void killProcess() {
		String logPrefix = "killProcess ";
		log.debug(logPrefix + "start");
		// hasSecurity(false) selects the reader that execProcess created; if that reader was never
		// created, nothing is killed.
		if (hasSecurity(false) && securedProcessReader != null) {
			securedProcessReader.killProcess();
		} else if (processReader != null) {
			processReader.killProcess();
		}
	}

	private void execProcess() throws JobException {
		String logPrefix = "execProcess(): ";
		try {
			log.debug(logPrefix + "command line [" + cmdLine + "]; work directory [" + startDir + "]");
			// With a null start directory, Runtime.exec lets the child inherit this process's
			// working directory.
			File workDir = (startDir == null) ? null : new File(startDir);
			processOutput = new ByteArrayOutputStream(400);
			if (hasSecurity(true)) // Run process under different user
			{
				Process proc = runAs(jobProperties.getSecurityUsername(), jobProperties.getSecurityPassword(), cmdArray, workDir == null ? "" : workDir.getAbsolutePath());
				securedProcessReader = new ProcessOutputReader(proc, processOutput);
				securedProcessReader.start();
			} else {
				Process proc = Runtime.getRuntime().exec(cmdArray, null, workDir);
				processReader = new ProcessOutputReader(proc, processOutput);
				processReader.start();
			}
		} catch (Exception ioe) {
			String msg = ioe.getMessage();
			// When a message ends in error=267, that suffix is replaced by the localized
			// invalid-directory text.
			if (msg.endsWith("error=267")) {
				msg = msg.replaceFirst("error=267", Resources.get(LogRecord.INVALID_DIR));
			}
			lastError = msg;
			log.debug(logPrefix, ioe);
			// Any partly started process is killed before the failure is reported through
			// throwFileNotFoundJobEx.
			killProcess();
			throwFileNotFoundJobEx(msg);
		}
	}

	private void waitForProcess() throws InterruptedException, JobException {
		String logPrefix = "waitForProcess(): ";
		log.debug(logPrefix + "start");
		if (hasSecurity(false)) {
			securedProcessReader.join();
			int exitCode = securedProcessReader.getExitCode();
			// Unix
			if (business.isUnix()) {
				// On Unix the exit status comes straight from the reader, while the output is read
				// from the shared buffer.
				String out = new String(processOutput.toByteArray());
				jobProperties.setExitStatus(new Integer(securedProcessReader.getExitCode()));
				jobProperties.setOutput(out);
				// Exit status -77 (179 as the 8-bit Unix status) indicates problems with runas
				if ((byte) exitCode == SCRIPT_DIED_EXIT_CODE && out.indexOf("ERROR4234") != -1) {
					log.debug("runas failed, exitcode: " + exitCode + ", output: " + out);
					throw new JobException(createErrorLogRecord(Resources.get(LogRecord.CREATE_PROCESS_FAILED_CODE), out), JobException.FAILED_TO_EXECUTE_PROGRAM);
				}
			} else if (business.isZos()) {
				// On z/OS both the status and the output come from the reader rather than the
				// buffer.
				jobProperties.setExitStatus(securedProcessReader.getExitCode());
				jobProperties.setOutput(new String(securedProcessReader.getOutput()));
			}
			// Windows and other platforms
			else {
				String out = new String(processOutput.toByteArray());
				String err = new String(securedProcessReader.getErrors());
				// A non-zero runas exit code is only logged here.
				if (exitCode != 0) {
					log.debug("runas returned exitcode: " + exitCode + ", output: " + out);
					log.debug("runas printed to stderr: " + err);
				}
				jobProperties.setOutput(out);
				// With nothing on stderr, the exit status comes from a marker line in the output,
				// or 0 when there is none; with stderr text, runas's own code is used and the run
				// fails below.
				if (StringUtil.isNullOrEmpty(err)) {
					// try to get the exit value of runas from the job's output
					String header = "Process completed with exit code ";
					int index = out.indexOf(header);
					if (index != -1) {
						// Reads the text after the header up to the newline or end of output, trimmed.
						// For example, "exit code 3\r\n" gives "3".
						int end = out.indexOf("\n", index);
						String value = out.substring(index + header.length(), end == -1 ? out.length() : end).trim();
						// A non-numeric value after the marker raises NumberFormatException.
						jobProperties.setExitStatus(new Integer(value));
					} else {
						jobProperties.setExitStatus(0);
					}
				} else {
					jobProperties.setExitStatus(exitCode);
				}
				if (!StringUtil.isNullOrEmpty(err)) {
					throw new JobException(createErrorLogRecord(Resources.get(LogRecord.CREATE_PROCESS_FAILED_CODE), err), JobException.FAILED_TO_EXECUTE_PROGRAM);
				}
			}
		} else {
			// Without run-as, the reader's exit code and output are used as they are.
			processReader.join();
			jobProperties.setExitStatus(new Integer(processReader.getExitCode()));
			jobProperties.setOutput(new String(processReader.getOutput()));
		}
		log.debug(logPrefix + "end");
	}

	protected void stopExecutionImpl() {
		// Interrupts the thread returned by getExecutionThread; when that is the thread blocked in
		// waitForProcess, runJob reports the run as terminated.
		getExecutionThread().interrupt();
	}

}
