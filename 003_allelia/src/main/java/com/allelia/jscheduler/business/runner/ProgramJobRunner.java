/*
 * Runs a job as a local operating-system process and records its exit status and output in
 * jobProperties. parseJobProperties substitutes macros into the start directory and command text
 * and splits the command into cmdArray. execProcess then launches the process, through runAs with
 * the job's security credentials or through Runtime.exec, and attaches a ProcessOutputReader that
 * fills the processOutput buffer. waitForProcess joins that reader and copies exit status and
 * output into jobProperties. runJob calls these in order, with a TimeoutVerifier that can
 * interrupt the running thread, and always ends by killing the process.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.javascript.ProcessOutputReader;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;

import org.apache.log4j.Logger;

public class ProgramJobRunner extends AbstractJobRunner {

	private static Logger log = Logger.getLogger(ProgramJobRunner.class);

	private String cmdLine;
	private String[] cmdArray;
	private String startDir;
	/**
	 * Reader of a process started through runAs; killProcess and waitForProcess use it when
	 * hasSecurity(false) is true, otherwise they use processReader.
	 */
	private ProcessOutputReader securedProcessReader;
	/**
	 * Buffer handed to whichever reader is started; the Unix and non-z/OS secured branches of
	 * waitForProcess read the output from here rather than from the reader.
	 */
	private ByteArrayOutputStream processOutput;
	private ProcessOutputReader processReader;

	public ProgramJobRunner(JobProperties jobProperties, BusinessInternal business) {
		super(jobProperties, business);
	}

	protected void runJob() throws JobException {
		String logPrefix = "runJob(): ";
		log.debug(logPrefix + "start");
		parseJobProperties();
		// Both checks run before the try block, so a JobException from them leaves no process to
		// kill and no verifier running.
		checkJobSecurity();

		AbstractJobRunner.TimeoutVerifier timeoutVerifier = new AbstractJobRunner.TimeoutVerifier(Thread.currentThread());

		try {
			execProcess();
			// The verifier starts only after the process exists, so the timeout is counted from
			// launch, and a launch failure never starts it.
			timeoutVerifier.start();
			waitForProcess();
			checkJobExitCode();
			checkJobOutput();
		}
		catch (InterruptedException e) {
			log.debug(logPrefix, e);
			// Clears the interrupt flag so the JobException and the cleanup in finally are not
			// disturbed by a pending interrupt.
			Thread.interrupted();
			// The verifier being triggered means the interrupt came from the timeout, which is
			// logged as a warning; any other interrupt comes from stopExecutionImpl and is logged
			// as an error.
			if (timeoutVerifier.isTriggered()) {
				throw new JobException(createWarningLogRecord(Resources.get(LogRecord.TIMEOUT_PROCESS_TERMINATED_MESSAGE)), JobException.JOB_TERMINATED_AFTER_TIMEOUT);
			}
			else { // manual stop
				throw new JobException(createErrorLogRecord(Resources.get(LogRecord.PROCESS_TERMINATED_MESSAGE)), JobException.JOB_TERMINATED);
			}
		}
		finally {
			// Stopping the verifier keeps it from interrupting this thread after the job has
			// ended; killProcess runs on success and failure alike.
			if (timeoutVerifier.isAlive()) {
				timeoutVerifier.interrupt();
			}
			killProcess();
		}
		log.debug(logPrefix + "end");
	}

	protected void killProcess() {
		log.debug("killProcess start");
		// Uses the same hasSecurity(false) test as waitForProcess to pick the reader; the null
		// checks cover a launch that failed before a reader was assigned.
		if (hasSecurity(false) && securedProcessReader != null) {
			securedProcessReader.killProcess();
		}
		else if (processReader != null) {
			processReader.killProcess();
		}
	}

	protected void execProcess() throws JobException {
		String logPrefix = "execProcess(): ";
		try {
			log.debug(logPrefix + "command line [" + cmdLine + "] in work directory [" + startDir + "]");
			File dir = (startDir == null? null : new File(startDir));
			processOutput = new ByteArrayOutputStream(400);
			if (hasSecurity(true)) {
				Process p = runAs(jobProperties.getSecurityUsername(), jobProperties.getSecurityPassword(), cmdArray,
						dir == null ? "" : dir.getAbsolutePath());
				securedProcessReader = new ProcessOutputReader(p, processOutput);
				securedProcessReader.start();
			}
			else {
				Process p = Runtime.getRuntime().exec(cmdArray, null, dir);
				processReader = new ProcessOutputReader(p, processOutput);
				processReader.start();
			}
		}
		catch (Exception e) {
			String msg = e.getMessage();
			// replace the raw "error=267" code with a readable invalid-directory message
			if (msg.endsWith("error=267")) {
				msg = msg.replaceFirst("error=267", Resources.get(LogRecord.INVALID_DIR));
			}
			log.debug(logPrefix, e);
			// Kills anything already started before the launch failure is reported as a
			// JobException.
			killProcess();
			throwFileNotFoundJobEx(msg);
		}
	}

	/**
	 * Waits for process to finish.
	 * 
	 * @throws InterruptedException
	 *             if process was destroyed.
	 */
	protected void waitForProcess() throws InterruptedException, JobException {
		String logPrefix = "waitForProcess(): ";
		log.debug(logPrefix + "start");

		if (hasSecurity(false)) {
			securedProcessReader.join();
			// Read only after join, so the reader has finished and the exit code is final.
			int exitCode = securedProcessReader.getExitCode();
			if (business.isUnix()) {
				// exit code -77 (179 as the 8-bit Unix status) with the ERROR4234 marker in the output means the
				// user switch failed, not the script itself
				String output = new String(processOutput.toByteArray());
				// Status and output are stored before the failure test so they are recorded even
				// when the JobException below is thrown.
				jobProperties.setExitStatus(new Integer(exitCode));
				jobProperties.setOutput(output);

				try {
					securedProcessReader.killProcess();
				}
				catch (Exception e) {
					// do nothing
				}
				// The byte cast keeps only the low 8 bits, so a reported 179 and a reported -77
				// both compare as -77.
				if ((byte) exitCode == SCRIPT_DIED_EXIT_CODE && output.indexOf("ERROR4234") != -1) {
					log.debug("script failed, exitcode: " + exitCode + ", output: " + output);
					throw new JobException(createErrorLogRecord(
						Resources.get(LogRecord.PROCESS_FAILED_CODE), output), JobException.FAILED_TO_EXECUTE_PROGRAM);
				}
			}
			else if (!business.isZos()) {
				// anything runas printed to stderr is reported as a failure to create the process
				String output = new String(processOutput.toByteArray());
				String errors = new String(securedProcessReader.getErrors());
				// A nonzero exit code is only logged here; whether it counts as failure is left to
				// checkJobExitCode.
				if (exitCode != 0) {
					log.debug("runas returned exitcode: " + exitCode + ", output: " + output);
					log.debug("runas printed to stderr: " + errors);
				}
				jobProperties.setExitStatus(exitCode);
				jobProperties.setOutput(output);

				try {
					securedProcessReader.killProcess();
				}
				catch (Exception e) {
					// do nothing
				}
				// Any stderr text from runas fails the job even when the exit code is 0.
				if (!StringUtil.isNullOrEmpty(errors)) {
					throw new JobException(createErrorLogRecord(Resources.get(LogRecord.CREATE_PROCESS_FAILED_CODE),
							errors), JobException.FAILED_TO_EXECUTE_PROGRAM);
				}
			}
			else { // business.isZos()
				// On z/OS the output is taken from the reader itself, not from the processOutput
				// buffer.
				jobProperties.setExitStatus(new Integer(securedProcessReader.getExitCode()));
				jobProperties.setOutput(new String(securedProcessReader.getOutput()));
				try {
					securedProcessReader.killProcess();
				}
				catch (Exception e) {
					// do nothing
				}
			}

		}
		else {
			// Unsecured launch: wait for the reader to finish, then copy its exit code and output.
			processReader.join();
			jobProperties.setExitStatus(new Integer(processReader.getExitCode()));
			jobProperties.setOutput(new String(processReader.getOutput()));
			try {
				processReader.killProcess();
			}
			catch (Exception e) {
				// do nothing
			}
		}
		log.debug(logPrefix + "end");
	}

	protected void parseJobProperties() throws JobException {
		// StartDir
		if (jobProperties.getStartIn() != null) {
			startDir = business.getMacroParamParser().substituteParams(jobProperties.getStartIn(), jobProperties,
					getRuntimeJobId());
		}

		// A blank start directory becomes null, so Runtime.exec runs the process in the JVM's own
		// working directory.
		if (startDir != null && startDir.trim().length() == 0) {
			startDir = null;
		}

		// Existence is checked after macro substitution, so the resolved path must exist.
		if (startDir != null && !new File(startDir).exists()) {
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE),
					"START_IN"), JobException.INVALID_JOB_PROPERTIES);
		}

		// CmdLine
		cmdLine = business.getMacroParamParser().substituteParams(jobProperties.getText(), jobProperties,
				getRuntimeJobId());

		try {
			this.cmdArray = RunnerUtils.parseCommandLineWithQuotes(cmdLine);
			// The parser either throws or returns at least one element, so index 0 is present; a
			// relative name is checked against the JVM's working directory, not startDir.
			String cmd = cmdArray[0];
			File file = new File(cmd);
			if (file.exists()) {
				cmdArray[0] = file.getAbsolutePath();
			}
		}
		catch (ParseException e) {
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE),
					"COMMAND"), JobException.INVALID_JOB_PROPERTIES);
		}
	}

	protected void stopExecutionImpl() {
		// This interrupt is what runJob's catch treats as a manual stop, because the timeout
		// verifier has not triggered.
		getExecutionThread().interrupt();
	}

}
