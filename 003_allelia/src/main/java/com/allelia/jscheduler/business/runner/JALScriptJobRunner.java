/*
 * Runs a JAL script job on Windows by turning it into a program job. The macro-substituted script
 * is encrypted into a temporary work file under the startup directory's Queue folder, and the
 * inherited program runner then launches jal.exe with that file. runJob rewrites the shared job
 * properties before it delegates, so the parent runner sees the jal.exe call rather than the
 * script. After the run, whether it returned or threw, the work file is deleted and jal.exe's .err
 * and .out side files are read, reported and removed.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class JALScriptJobRunner extends ProgramJobRunner {
    private static Logger log = Logger.getLogger(JALScriptJobRunner.class);

    /**
     * Path of the encrypted work file. It stays empty until runJob builds it, and jal.exe's side
     * files are this path plus .err or .out.
     */
    String jalFileName = "";

    public JALScriptJobRunner(JobProperties job, BusinessInternal business)
    {
        super(job, business);
    }

    protected void runJob() throws JobException
    {
        String methodName = "runJob(): ";
        if (!business.isWindows())
        {
            lastError = Resources.get(LogRecord.JALSCRIPT_NOTSUPPORTED);
            throw new JobException(createErrorLogRecord(lastError), JobException.SCRIPT_ERROR);
        }

        String script = business.getMacroParamParser().substituteParams(jobProperties.getText(), jobProperties, getRuntimeJobId());
        checkProperty(script);
        // For a runtime id that prints as 42 this gives <startup dir>Queue<separator>42.tmp. The
        // startup dir is concatenated as it is, with no separator added before Queue.
        jalFileName = business.getStartupDir()+"Queue" + File.separator + getRuntimeJobId() + ".tmp" ;
        // the encrypted script is run by jal.exe as a program job
        jobProperties.setType(JobProperties.TYPE_PROGRAM);

        try
        {
            saveWorkFile(script);
        }
        catch (IOException e)
        {
            lastError = e.getMessage();
            throw new JobException(createErrorLogRecord(Resources.get(LogRecord.BATCH_CREATION_ERROR_CODE), lastError), JobException.JOB_FAILED);
        }
        String jalExeDir = business.getStartupDir()+"JAL";
        // /VERBOSE is added when debug logging is on, or when output is archived and logging is
        // not suppressed, because && binds before ||. With debug off, archive on and doNotLog off
        // it is added; with doNotLog on it is not. Quotes are stripped from the job name so it
        // cannot end the quoted /JOB argument early, so My "x" job becomes My x job.
        String cmdText = "\"" + jalExeDir + "\\jal.exe\" /NOBANNER /DECRYPT " +
                         (log.isDebugEnabled() || jobProperties.isArchiveOutput() && !jobProperties.isDoNotLog() ? "/VERBOSE " : "") +
                         "\"" + jalFileName + "\" \"/JOB:" + jobProperties.getId() + ":" + StringUtil.replaceAll(jobProperties.getName(), "\"", "") + "\"";
        jobProperties.setText(cmdText);
        jobProperties.setStartIn(jalExeDir);
        jobProperties.setSuccessExitCode("0,1");
        jobProperties.setOutputPattern(null);
        // Exit status is preset to 0 so the check after the finally block reflects only what the
        // program run records.
        jobProperties.setExitStatus(Integer.valueOf("0"));
        String jalOutputErrorFileName = jalFileName + ".err";
        String jalOutputFileName = jalFileName + ".out";
        try
        {
            log.debug(methodName + "starting JALScript");
            super.runJob();
        }
        finally
        {
            // This block runs whether the program run returned or threw. A JobException thrown
            // inside it replaces any exception still propagating from super.runJob().
            deleteWorkFile();
            try
            {

                JavaScriptCommand action = new JavaScriptCommand();
                if (action.execFileExists(jalOutputErrorFileName))
                {
                    String jalOutErr = action.execFileReadAll(jalOutputErrorFileName);
                    action.execFileDelete(jalOutputErrorFileName);

                    // Non-empty .err text fails the job with exit status 1. The throw happens
                    // before the .out file is read or deleted.
                    if (jalOutErr != null && jalOutErr.length() > 0)
                    {
                        log.error(jalOutErr);
                        lastError = jalOutErr;
                        jobProperties.setExitStatus(Integer.valueOf("1"));
                        throw new JobException(createErrorLogRecord(Resources.get(LogRecord.SCRIPT_ERROR_CODE)+" "+jalOutErr), JobException.JOB_FAILED);
                    }
                }
                if (action.execFileExists(jalOutputFileName))
                {
                    String jalOutputText = action.execFileReadAll(jalOutputFileName);
                    action.execFileDelete(jalOutputFileName);
                    if (jalOutputText != null && jalOutputText.length() > 0)
                    {
                        jobProperties.setOutput(jalOutputText);
                        checkJobOutput();
                    }
                }
            }
            catch (SchedException e)
            {
                // Failures of the file helpers are only recorded in lastError and logged; they do
                // not fail the job by themselves.
                lastError = e.getMessage();
                log.debug(lastError);
            }
        }
        if (jobProperties.getExitStatus().intValue()!=0)
        {
            throw new JobException(createErrorLogRecord(Resources.get(LogRecord.JOB_FAILED_CODE, jobProperties.getExitStatus())), JobException.JOB_FAILED);
        }
    }

    private void checkProperty(String script) throws JobException
    {
        if (script != null && script.trim().length() != 0) {
            return;
        }
        lastError = Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
        throw new JobException(createErrorLogRecord(lastError, "SCRIPT"), JobException.INVALID_JOB_PROPERTIES);
    }

    /**
     * Stops the parent program run first, then removes the work file so an aborted run leaves no
     * encrypted script behind.
     */
    protected void stopExecutionImpl() {
        log.debug("stopExecutionImpl()");
        super.stopExecutionImpl();
        deleteWorkFile();
        log.debug("stopExecutionImpl() completed");
    }
    private void saveWorkFile(String script) throws IOException
    {
        log.debug("Saving work file " + jalFileName);

        DataOutputStream out = new DataOutputStream(new FileOutputStream(jalFileName));
        try
        {

            // String.getBytes() without a charset encodes the encrypted text in the platform
            // default encoding.
            byte bytes[] = StringUtil.encryptTextString(script).getBytes();
            out.write(bytes);

        }
        finally
        {
            out.close();
        }
        log.debug("Work file saved");
    }

    private void deleteWorkFile()
    {
        log.debug("Deleting workfile "+jalFileName);
        try
        {
            // File.delete signals a missing file by returning false, which is ignored here.
            new File(jalFileName).delete();
        }
        catch (Exception e){log.debug(e.getMessage());}
    }
}
