/*
 * Runs one script on a dedicated low-priority thread while the caller waits in join. Another
 * thread can end the script through stopVBScript, which closes the runner's engine. Errors caught
 * in run are kept in ex, and runScript rethrows only VBScriptRuntimeException.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.allelia.jscheduler.business.Business;

import org.apache.log4j.Logger;

public class VBScriptThreadImpl extends Thread implements VBScriptThread {
  private static Logger log = Logger.getLogger(VBScriptThreadImpl.class);
  private VBScriptRunner vbs;
  private String script;
  /**
   * Volatile so that other threads polling isStoppedVBScript see updates. It is true before start
   * and after run finishes.
   */
  volatile boolean stopped = true;
  private Throwable ex;
  private long timeout;

  /**
   * Because this calls start, each instance can run only once. A second call makes Thread.start
   * throw IllegalThreadStateException.
   */
  public void runScript(long timeOut) throws InterruptedException {
    // A timeout of 0 becomes -1. Negative values pass through, and the runner treats them as no
    // limit too.
    if (timeOut == 0)
      // -1 is infinite timeout
      this.timeout = -1;
    else
      this.timeout = timeOut;

    String logPrefix = "runScript(): ";
    log.debug(logPrefix + "starting vbs thread");
    start();
    log.debug(logPrefix + "waiting");
    // The caller blocks until the script ends, either normally, by timeout, or through
    // stopVBScript.
    join();
    if (getError() != null) {
      log.debug(logPrefix + "script terminated with exception: " + getError());
      if (getError() instanceof VBScriptRuntimeException) {
        log.debug(logPrefix + "rethrow instanceOf VBScriptRuntimeException");
        // Throwables of other types stay only in getError and are not rethrown.
        throw (VBScriptRuntimeException) getError();
      }
    }
  }

  public VBScriptThreadImpl(Business business, String script) {
    this.vbs = new VBScriptRunner(business);
    this.script = script;
    // One step above the lowest priority.
    setPriority(MIN_PRIORITY + 1);
    setName("VBScript");
  }

  public void run() {
    log.debug("vbsthread started");
    try {
      stopped = false;
      vbs.runScript(this.script, this.timeout);
    } catch (Throwable e) {
      ex = e;
      log.debug(e);
    } finally {
      // if no Throwable, then ex will be null,
      // if there was Throwable, then ex holds error
      stopped = true;
      log.debug("vbsthread stopped");
    }
  }

  public void stopVBScript() {
    log.debug("stopVBScript()");
    this.vbs.stop();
  }

  public boolean isStoppedVBScript() {
    return stopped;
  }

  public Throwable getError() {
    return this.ex;
  }
}
