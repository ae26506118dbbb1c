/*
 * Runs a job whose text is VBScript, and only on Windows hosts. runJob expands macro parameters,
 * rejects a blank script, and creates a VBScriptThread through the overridable createVbsThread. It
 * then runs the script with the job's timeout, blocking the calling thread. An interruption, from
 * a timeout or from stopExecutionImpl, becomes a JOB_TERMINATED JobException. A script runtime
 * error becomes a SCRIPT_ERROR whose message carries line, column, error number and text. The
 * finally block asks the script thread to stop once it exists, whatever the outcome.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptRuntimeException;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptThread;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptThreadImpl;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * VBScript Job Runner. Executes a job that contains contents of VBScript.
 */

public class VBScriptJobRunner extends AbstractJobRunner {
    private static Logger log = Logger.getLogger(VBScriptJobRunner.class);

    /**
     * Script thread of the current run; the finally block in runJob uses it to stop the script.
     */
    private VBScriptThread  vbsThread;
    AbstractJobRunner.TimeoutVerifier timeoutVerifier;

    protected VBScriptJobRunner(JobProperties jobProperties, BusinessInternal business) {
        super(jobProperties, business);
    }

    /*****
    *  JobRunner Implementation
    *****************************************************/
    protected void runJob() throws JobException {
        // The platform check comes first, so on other hosts the job fails before any parameter
        // substitution.
        if (!business.isWindows()){
            lastError = Resources.get(LogRecord.VBSCRIPT_NOTSUPPORTED);
            throw new JobException(createErrorLogRecord(lastError), JobException.SCRIPT_ERROR);
        }

        String method = "runJob(): ";

        String vbscript = business.getMacroParamParser().substituteParams(jobProperties.getText(), jobProperties, getRuntimeJobId());
        checkProperty(vbscript);

        try {
            log.debug(method + "starting VBScript");
            log.debug(method + "job not using user authentication");
            vbsThread = createVbsThread(vbscript);
            // Blocks until the script ends or the timeout passed here applies.
            vbsThread.runScript(jobProperties.getTimeout());
            log.debug(method + "script evaluated");

        } catch (InterruptedException e) {
            // The interrupt flag is cleared so code that runs later on this thread does not see a
            // leftover interrupt.
            log.debug(method, e);
            // Clear interrupted status
            Thread.interrupted();
            // must have timed out or been stopped
            throw new JobException(createErrorLogRecord(Resources.get(LogRecord.SCRIPT_TERMINATED_MESSAGE)), JobException.JOB_TERMINATED);
        } catch (VBScriptRuntimeException e) {
            int lineEx = e.lineNumber();
            int lineCharEx = e.columnNumber();
            String messageEx = e.getMessage();
            int numberEx = e.errorNumber();
            log.debug(method + "wrapped exception" + ": line: " + lineEx + ": column" + lineCharEx + ": number: " +  numberEx + ": message: " + (messageEx == null ? "null" : messageEx));
            lastError = Resources.get(LogRecord.SCRIPT_ERROR_CODE);
            if (lineEx != 0) {
                lastError = lastError + ": Line " + lineEx;
                if (lineCharEx != 0) {
                    lastError = lastError + ", Column " + lineCharEx;
                }
            }
            // A null or empty message is replaced by fallback text, so the error line never ends
            // blank.
            if (StringUtil.isNullOrEmpty(messageEx)) {
                if (numberEx == 1001) {
                    //vb24x7 extension call error
                    messageEx = "vb24x7 extension call failed";
                }
                else {
                    messageEx = "Unknown error";
                }
            }
            lastError = lastError + ": Error #" + numberEx + ": " + messageEx;
            throw new JobException(createErrorLogRecord(lastError), JobException.SCRIPT_ERROR);
        } finally {
            // vbsThread is null only if creating the thread failed. Exceptions while stopping are
            // swallowed so they cannot replace the exception already being thrown.
            if (vbsThread != null) {
                log.debug(method + "stopping local vbs thread");
                try {
                    vbsThread.stopVBScript();
                } catch (Exception e) {
                    // ignore exceptions on stop
                }
            }
            log.debug(method + "job finished");
        }
    }

    /**
     * Throws when the expanded script is null or only whitespace, naming "SCRIPT" as the
     * incomplete property.
     */
    private void checkProperty(String vbscript) throws JobException {
        if (vbscript == null || vbscript.trim().length() == 0) {
            lastError = Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
            throw new JobException(createErrorLogRecord(lastError, "SCRIPT"), JobException.INVALID_JOB_PROPERTIES);
        }
    }


    /**
     * Interrupts the runner thread blocked in runScript; runJob's InterruptedException handler
     * turns that into JOB_TERMINATED.
     */
    protected void stopExecutionImpl() {
        log.debug("stopExecution");
        getExecutionThread().interrupt();
    }

    /**
     * Overridable factory for the script thread.
     */
    protected VBScriptThread createVbsThread(String vbscript) {
        return new VBScriptThreadImpl(business, vbscript);
    }
}
