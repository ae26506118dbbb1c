/*
 * Contract for starting jobs, tracking the active runners and answering queries about a job's last
 * run, status and error. Callers pass a mode constant to execute. getLastExecutionStatus returns
 * one of the status constants, and processFailedJob takes one of them as input.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;

import java.util.Date;
import java.util.List;

public interface JobExecutor {

  /**
   * The mode passed through execute to the runner factory. With REMOTE_MODE the factory does no
   * agent lookup and builds a local runner.
   */
  public static final int RUN_NOW_MODE = 1;
  public static final int SCHEDULED_MODE = 2;
  public static final int REMOTE_MODE = 3;

  /**
   * JobExecutorImpl reports STATUS_UNKNOWN both for a job with no recorded run and for a run still
   * in progress.
   */
  public static final int STATUS_SUCCESSFULLY_FINISHED = 1;
  public static final int STATUS_FAILED = 2;
  public static final int STATUS_UNKNOWN = 3;

  public void executeJobInAnotherThread(final JID queueId, final JID runtimeJobId, final JobProperties job, final TriggeringItem triggeringItem);

  public boolean execute(JID queueId, JID runtimeJobId, JID parentRuntimeJobId, JobProperties job, int mode, TriggeringItem triggeringItem) throws SchedException;

  public void notifyJobFinished(AbstractJobRunner runner);

  public void kill(JID runtimeJobId);

  public boolean isEmpty();

  public boolean contains(JID runtimeJobId);

  public void killAll();

  public int runnerCount();

  /**
   * @param jobId job ID
   */
  public Date getLastRun(JID jobId);

  /**
   * @param jobId job ID
   * Can be STATUS_SUCCESSFULLY_FINISHED|STATUS_FAILED|STATUS_UNKNOWN
   *
   */
  public int getLastExecutionStatus(final JID jobId);

  /**
   * @param runtimeJobId run-time job ID
   */
  public LogRecord getLastErrorInfo(JID runtimeJobId);

  /**
   * @param jobId job ID
   */
  public Date getFinishedTime(final JID jobId);

  /**
   * @return Returns the list of all finished and failed jobs as {JobMonitorInfo} instances
   */
  public List getFinishedAndFailedJob(Date from, Date to);
  
  /**
   * Supplies the runtime id that execute uses when it is given none.
   */
  public JID getNextRuntimeID() throws SchedException;
  
  public void processFailedJob(final JobProperties job, int lastStatus) throws SchedException;

  /**
   * @param runtimeJobId
   */
  public TriggeringItem getLastTriggeredEventProperties(final JID runtimeJobId);

}
