/*
 * Runs a script job in-process. The job text, after macro substitution and an emptiness check, is
 * handed to a JavaScriptThread and evaluated while a TimeoutVerifier watches the calling thread.
 * Rhino errors become script-error records with internal package prefixes removed. An interrupt of
 * the calling thread ends the run, and it is reported as a timeout when the verifier says it
 * triggered. Whatever the outcome, the finally block stops the verifier and the script thread.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptThread;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptThreadImpl;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import org.apache.log4j.Logger;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.WrappedException;

/**
 * Evaluates the job text as JavaScript in a JavaScriptThread. Failures map to these job error
 * codes: 2 for an empty script, 9 for a script error, 7 for an interrupted run, 8 for a timeout.
 */
public class JavaScriptJobRunner extends AbstractJobRunner {
  private static Logger log = Logger.getLogger(JavaScriptJobRunner.class);

  private JavaScriptThread jsThread;

  /**
   * Watches the thread that calls runJob. The interrupt handler asks it whether it fired, and the
   * finally block interrupts it if it is still alive.
   */
  AbstractJobRunner.TimeoutVerifier timeoutVerifier;

  protected JavaScriptJobRunner(JobProperties job, BusinessInternal jscheduler)
  {
    super(job, jscheduler);
  }

  protected void runJob() throws JobException
  {
    String methodName = "runJob(): ";
    String script = business.getMacroParamParser().substituteParams(
        jobProperties.getText(), jobProperties, getRuntimeJobId());
    if (log.isDebugEnabled())
      log.debug(methodName + "script: " + script);
    checkProperty(script);

    try {
      if (log.isDebugEnabled()) { log.debug(methodName + "starting JavaScript"); }
      if (log.isDebugEnabled()) {
        log.debug(methodName + "job not using user authentication");
      }
        // execute script
      jsThread = createJSThread(script);
      // The verifier starts before evaluation so that it can act on a script that runs too long.
      // createJSThread supplies the script thread, and subclasses may override it.
      timeoutVerifier = new AbstractJobRunner.TimeoutVerifier(Thread.currentThread());
      timeoutVerifier.start();
      jsThread.evaluateScript();

      if (log.isDebugEnabled()) { log.debug(methodName + "script evaluated"); }

    }catch (WrappedException ex){

      // This catch must come before the RhinoException catch, because Rhino's WrappedException
      // extends RhinoException. It carries Java exceptions thrown from inside the script.
      Throwable wrappedEx= ex.getWrappedException();
      String errMessage = wrappedEx.getMessage();

      // When the wrapped exception has no message, the wrapper's own text is used with its class
      // prefix removed.
      if (errMessage == null){
        errMessage = StringUtil.replaceAllAnyCase(ex.toString(),
            "org.mozilla.javascript.WrappedException: ", "");
      }

    /* strip internal package names from the message */
      errMessage = StringUtil.replaceAllAnyCase(errMessage,
          "com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner$", "");
      errMessage = StringUtil.replaceAllAnyCase(errMessage,
          "com.allelia.jscheduler.business.runner.javascript.", "").trim();

      // A message with no space, such as a bare class name left after stripping, gets a generic
      // explanation appended.
      if (errMessage.indexOf(" ") == -1)
        errMessage += " operation not supported, invalid parameters.";

      if (log.isDebugEnabled()) { log.debug(methodName + "wrapped exception: " + ex.toString());}
      
      lastError = Resources.get(LogRecord.SCRIPT_ERROR_CODE)+
      (ex.lineNumber() == 0 ? ": " : ": Line " + (ex.lineNumber() + 1)
          + ": ") + errMessage;

      throw new JobException(createErrorLogRecord(lastError), JobException.SCRIPT_ERROR);

    }catch (RhinoException ex){

      // js script error
      if (log.isDebugEnabled()) { log.debug(methodName + "script error in line #" + ex.lineNumber()); }
      // In this case the line is shown only when Rhino has the source text of the failing line.
      lastError = Resources.get(LogRecord.SCRIPT_ERROR_CODE)+
      (ex.lineSource() == null ? ": " : ": Line " + (ex.lineNumber() + 1)
          + ": ") + ex.getMessage();

      /* strip internal package names from the message */
      lastError = StringUtil.replaceAllAnyCase(lastError,
          "com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner$", "");
      lastError = StringUtil.replaceAllAnyCase(lastError,
          "com.allelia.jscheduler.business.runner.javascript.", "").trim();

      throw new JobException(createErrorLogRecord(lastError), JobException.SCRIPT_ERROR);

    }catch (InterruptedException e) {

      if (log.isDebugEnabled()){log.debug(methodName,e);}
      // Clears the interrupt flag so that later blocking calls on this thread are not cut short.
      Thread.interrupted();
      if (timeoutVerifier != null && timeoutVerifier.isTriggered())
        throw new JobException(createWarningLogRecord(Resources.get(LogRecord.TIMEOUT_PROCESS_TERMINATED_MESSAGE)), JobException.JOB_TERMINATED_AFTER_TIMEOUT);
      throw new JobException(createErrorLogRecord(
          Resources.get(LogRecord.SCRIPT_TERMINATED_MESSAGE)),
          JobException.JOB_TERMINATED);

    } finally  {
      // Runs on every exit from the try. Any failure of stopJScript is ignored, so the finally
      // block cannot replace the job's own exception.
      if (timeoutVerifier != null && timeoutVerifier.isAlive())
        timeoutVerifier.interrupt();
      if (jsThread != null) {
        if (log.isDebugEnabled())
          log.debug(methodName + "stopping local js thread");
        try
        {
          jsThread.stopJScript();
        } catch (Exception e) {}
      }
      if (log.isDebugEnabled())
        log.debug(methodName + "job finished");
    }
  }

  private void checkProperty(final String script) throws JobException
  {
    if (script == null || script.trim().length() == 0)
    {
      lastError = Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
      throw new JobException(createErrorLogRecord(lastError, "SCRIPT"), JobException.INVALID_JOB_PROPERTIES);
    }
  }

  protected void stopExecutionImpl()
  {
    if (log.isDebugEnabled())
      log.debug("stopExecution");

    // Interrupts the thread executing runJob. runJob treats this as termination if evaluateScript
    // reacts with an InterruptedException.
    getExecutionThread().interrupt();
  }

  protected JavaScriptThread createJSThread(String script)
  {
    return new JavaScriptThreadImpl(business, script);
  }
}
