/*
 * Runs a job whose text is a batch or shell script by writing the script to a work file in the
 * startup directory's Queue folder and handing that file to the inherited program runner. runJob
 * substitutes macro parameters and picks the .bat or .sh form from the platform. It saves the
 * script and, on Unix, marks it executable with chmod through the same process methods. It then
 * rewrites the job's text into a command line before delegating. The work file is removed after
 * the run and again on stop.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/*
 * Batch Script Job
 * 
 */
public class BatchScriptJobRunner extends ProgramJobRunner {

	private static Logger log = Logger.getLogger(BatchScriptJobRunner.class);

	/**
	 * Full path of the work file; it stays empty until runJob builds it, and the save, chmod and
	 * delete helpers all read it, so runJob must set it first.
	 */
	String batchFileName = "";

	/**
	 * Stays true unless the platform is Unix; it decides the line-ending conversion, the chmod
	 * step and the /bin/sh prefix.
	 */
	boolean targetWindows = true;

	public BatchScriptJobRunner(JobProperties jobProperties, BusinessInternal business) {
		super(jobProperties, business);
	}

	protected void runJob() throws JobException {
		log.debug("runJob()");

		String script = business.getMacroParamParser().substituteParams(jobProperties.getText(), jobProperties, getRuntimeJobId());
		checkProperty(script);

		// For runtime id 42 on Unix this yields <startupDir>Queue/42.sh.
		batchFileName = business.getStartupDir() + "Queue" + File.separator + getRuntimeJobId() + ".";
		if (business.isWindows()) {
			batchFileName += "bat";
		} else if (business.isUnix()) {
			batchFileName += "sh";
			targetWindows = false;
		} else {
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.JOB_DEFINITION_INVALID_AGENT)), JobException.INVALID_JOB_PROPERTIES);
		}

		// overwrite
		jobProperties.setType(JobProperties.TYPE_PROGRAM);
		try {
			// The file must exist before chmod runs on it; any IOException here, including a
			// failed chmod, becomes a JOB_FAILED exception carrying the batch creation message.
			saveWorkFile(script);

			if (!targetWindows) {
				makeWorkFileRunnable();
			}

		} catch (IOException ioe) {
			lastError = ioe.getMessage();
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.BATCH_CREATION_ERROR_CODE), ioe.getMessage()), JobException.JOB_FAILED);
		}

		// The chmod step left its own command in the job text, so the text is replaced here with
		// the work file path; a path with a space after its first character is wrapped in double
		// quotes.
		String commandLine = batchFileName;
		if (commandLine.indexOf(' ') > 0) {
			commandLine = "\"" + commandLine + "\"";
		}
		if (!targetWindows) {
			// For example /bin/sh -c "/opt/my dir/Queue/42.sh".
			commandLine = "/bin/sh -c " + commandLine;
		}
		jobProperties.setText(commandLine);
		// Clears any exit status left on the properties, such as one from the chmod run.
		jobProperties.setExitStatus(0);

		try {
			super.runJob();
		} finally {
			// Deleting in finally removes the work file whether the script succeeds or throws.
			deleteWorkFile();
		}

	}

	private void checkProperty(String script) throws JobException {
		// Scripts that are blank, including ones left blank after substitution, are rejected with
		// SCRIPT named as the incomplete property.
		if (script == null || script.trim().length() == 0) {
			lastError = Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
			throw new JobException(createErrorLogRecord(lastError, "SCRIPT"), JobException.INVALID_JOB_PROPERTIES);
		}
	}

	protected void stopExecutionImpl() {
		log.debug("stopExecutionImpl()");
		super.stopExecutionImpl();
		// runJob's finally block also deletes the file; File.delete on a missing file just returns
		// false.
		deleteWorkFile();
		log.debug("stopExecutionImpl() completed");
	}

	private void saveWorkFile(String script) throws IOException {
		log.debug("Saving work file " + batchFileName);
		// TODO: Use buffered stream
		DataOutputStream stream = new DataOutputStream(new FileOutputStream(batchFileName));
		try {
			if (!targetWindows)
				script = script.replaceAll("\r\n", "\n");
			stream.write(script.getBytes());
		} finally {
			stream.close();
		}
		log.debug("Work file saved");
	}

	private void makeWorkFileRunnable() throws IOException {
		log.debug("Updating work file permissions to 755...");
		String commandLine = batchFileName;
		if (commandLine.indexOf(' ') > 0) {
			commandLine = "\"" + commandLine + "\"";
		}
		commandLine = "/bin/chmod 755 " + commandLine;
		// The inherited parse and exec methods read the command from the job text, so the chmod
		// command is placed there.
		jobProperties.setText(commandLine);
		// do not use runJob because of finally deleteWorkFile
		try {
			String exitCodeBak = jobProperties.getSuccessExitCode();
			// chmod is judged against exit code 0, and the job's own success code is put back
			// afterwards.
			jobProperties.setSuccessExitCode("0");
			parseJobProperties();
			execProcess();
			waitForProcess();
			checkJobExitCode();
			checkJobOutput();
			jobProperties.setSuccessExitCode(exitCodeBak);
		} catch (Exception e) {
			log.debug(e.getMessage());
			// Every failure of the chmod run is rewrapped as IOException so runJob reports it as a
			// batch creation error.
			throw new IOException(e.getMessage());
		}

	}

	private void deleteWorkFile() {
		log.debug("Deleting workfile " + batchFileName);
		try {
			File fileToDelete = new File(batchFileName);
			// The result of delete is not checked; only exceptions are logged.
			fileToDelete.delete();
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
	}

}
