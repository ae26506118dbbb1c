/*
 * Runs jobs synchronously through runners built by JobRunnerFactory and keeps three kinds of
 * shared state. It holds the list of active runners, a per-job record of the latest run's start,
 * end and success, and links from a parent runtime id to the child run it started. execute adds a
 * runner and records the run; runners leave the list through notifyJobFinished or killAll.
 * processFailedJob, given a status, either schedules a delayed restart while retries remain or
 * lets disableJob decide whether to disable the job.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobMonitorInfo;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class JobExecutorImpl implements JobExecutor {

  private static Logger log = Logger.getLogger(JobExecutorImpl.class);

  /**
   * Used only as the initial capacity of lastRunMap and jobOrderMap; neither map is trimmed to
   * this size.
   */
  public final int MAX_MAP_ENTRIES = 32768;

  private BusinessInternal business;

  private List runners;

  /**
   * Maps a job id to the JobExecuteInfo of its most recent run; a new run of the same job replaces
   * the entry.
   */
  private LinkedHashMap lastRunMap = new LinkedHashMap(MAX_MAP_ENTRIES);

  /**
   * Maps a parent runtime id to the runtime id of the child run it started. execute fills it and
   * kill follows it.
   */
  private Map jobOrderMap = Collections.synchronizedMap(new HashMap(MAX_MAP_ENTRIES));

  /**
   * Maps a job id to the number of restarts still left. An absent entry means no restart sequence
   * is in progress.
   */
  private Map restartOnFail;

  public JobExecutorImpl(final BusinessInternal business) {
    super();
    this.business = business;
    this.runners = Collections.synchronizedList(new ArrayList());
    this.restartOnFail = Collections.synchronizedMap(new TreeMap());
  }

  /**
   * Synchronized so that two callers cannot read and advance the persisted last id at once. In
   * on-demand mode the stored id is returned unchanged.
   */
  public synchronized JID getNextRuntimeID() throws SchedException{
    Settings settings = this.business.getSettings();
    JID lastRuntimeJobID = settings.getLastRuntimeJobID();
    if(!this.business.isJobOnDemandMode()){
    	lastRuntimeJobID = JID.nextId(lastRuntimeJobID);
    	settings.setLastRuntimeJobID(lastRuntimeJobID);
    }
    return lastRuntimeJobID;
  }

  public boolean execute(final JID queueId, JID runtimeJobId, final JID parentRuntimeJobId, final JobProperties job, final int mode, final TriggeringItem triggeringItem) throws SchedException{

    if (runtimeJobId == null) {
      runtimeJobId = this.getNextRuntimeID();
    }
    if (parentRuntimeJobId != null) {
      this.jobOrderMap.put(parentRuntimeJobId, runtimeJobId);
    }

    final AbstractJobRunner runner = JobRunnerFactory.createJobRunner(mode, queueId, runtimeJobId, job, triggeringItem, this.business);

    runners.add(runner);
    Date date = new Date();
    // The record starts with success true and no end time, so getLastExecutionStatus reports
    // STATUS_UNKNOWN while the run is in progress.
    JobExecuteInfo info = new JobExecuteInfo(date, true, job);
    synchronized (this) {
      lastRunMap.put(job.getId(), info);
    }



    // Runs the job on the calling thread; the record is completed only after this returns.
    boolean success = runner.execute(mode);


    info.success = success;
    if (!success) {
      job.setLastError(runner.lastError);
      log.error("Job errors: " + runner.lastError);

      if (this.business.isJobOnDemandMode()){
        System.out.println("ERROR: " + runner.lastError);
      }
    }
    else {
      job.setLastError(null);
      // a success ends the restarts, so the next failure gets all its retries again
      this.restartOnFail.remove(job.getId());
    }

    // Setting the end time turns the record from running into finished or failed for the status
    // and monitor queries.
    info.setEndTime(new Date());
    // job finished event
    SchedEvent event = new SchedEvent(job.getId(), SchedEvent.JOB_EXECUTION_ATTRS_UPDATED);
    business.getNotifier().fire(event);
    PerformanceDataCollector performanceDataCollector = this.business.getPerformanceDataCollector();
    // Statistics are saved only when enabled and in master mode. The start is the date taken
    // before the run, and the end is taken now.
    if (this.business.getSettings().getOptions().isEnableStatistic() && this.business.getMode() == Business.MASTER_MODE){
      JID jobId = job.getId();
      performanceDataCollector.addJobStartTime(jobId, date);
      performanceDataCollector.addJobEndTime(jobId, new Date());
      performanceDataCollector.save(jobId);
    }

    return success;
  }

  public void executeJobInAnotherThread(final JID queueId, final JID runtimeJobId, final JobProperties job,
      final TriggeringItem triggeringItem)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // Runs in scheduled mode with no parent. A SchedException is only logged, because no
          // caller waits on this thread.
          execute(queueId, runtimeJobId, null, job, JobExecutor.SCHEDULED_MODE, triggeringItem);
        }
        catch (SchedException e)
        {
          log.error("executeJobInAnotherThread ", e);
        }
      }
    }).start();
  }

  /**
   * Removes the runner by identity, along with the jobOrderMap entry in which it was the parent.
   * It can run while killAll waits, because wait releases the monitor. No notify is sent, so
   * killAll sees the change at its next one-second check.
   */
  public synchronized void notifyJobFinished(final AbstractJobRunner runner) {
    JobProperties job = runner.getJob();
    JID jobId = job.getId();
    this.business.getWaitFinishJobs().remove(jobId);
    this.jobOrderMap.remove(runner.getRuntimeJobId());

    Iterator iterator = runners.iterator();
    while (iterator.hasNext()) {
      if (runner == iterator.next()) {
        iterator.remove();
        break;
      }
    }


  }

  /**
   * Lists finished and failed runs whose start lies strictly between from and to. Runs with no end
   * time are added as running only in agent mode, whatever their start.
   */
  public synchronized List getFinishedAndFailedJob(Date from, Date to) {
    List jobs = new ArrayList();
    Iterator iterator = lastRunMap.keySet().iterator();
    while(iterator.hasNext()){
      JID jobId = (JID)iterator.next();
      JobExecuteInfo info = (JobExecuteInfo)lastRunMap.get(jobId);
      Date endTime = info.getEndTime();
      Date lastRun = info.getLastRun();

      if(endTime != null){
        if (lastRun.after(from) && lastRun.before(to)){
          JobProperties job = info.getJob();
          if (job != null) {
            JobMonitorInfo monitorInfo = new JobMonitorInfo(info.isSuccess() ? JobMonitorInfo.FINISHED_JOB : JobMonitorInfo.FAILED_JOB, job, lastRun, endTime);
            jobs.add(monitorInfo);
          }
        }
      }else{
        if (this.business.getMode() == Business.AGENT_MODE){
          JobProperties job = info.getJob();

          JobMonitorInfo monitorInfo = new JobMonitorInfo(JobMonitorInfo.RUNNING_JOB, job, lastRun);
          jobs.add(monitorInfo);
        }
      }
    }

    return jobs;
  }

  public void kill(final JID runtimeJobId) {
    AbstractJobRunner runner = findRunner(runtimeJobId);
    if (runner == null) {
      log.warn("killJob: unable to find job with run-time #" + runtimeJobId + " Job has been already gone.");
      return;
    }

    // Carries the kill to the end of a chain of child runs. With links A to B and B to C,
    // getLastParentJob(A) returns B, removing B's link yields C, and kill(C) finds no child and
    // stops C. A and B are not stopped here.
    JID parenrRuntimeJobId = getLastParentJob(runtimeJobId);

    parenrRuntimeJobId = (JID) jobOrderMap.remove(parenrRuntimeJobId);
    if (parenrRuntimeJobId != null) {
      kill(parenrRuntimeJobId);
    }
    else {
      runner.stopExecution();
    }

  }

  public synchronized boolean isEmpty() {
    return runners.isEmpty();
  }

  public boolean contains(final JID runtimeJobId) {
    return findRunner(runtimeJobId) != null;
  }

  public synchronized void killAll() {
    String methodName = "killAll() ";
    if (log.isDebugEnabled()) {
      log.debug(methodName + "start");
    }

    // Works on a copy so that stopping runners cannot disturb the iteration. A failure for one
    // runner is logged and the others are still stopped.
    List waitingRunners = new ArrayList(this.runners);
    for (Iterator iterator = waitingRunners.iterator(); iterator.hasNext(); ) {
      try {
        AbstractJobRunner runner = (AbstractJobRunner) iterator.next();
        JID jobId = runner.getJob().getId();
        JID runtimeJobId = runner.getRuntimeJobId();
        runner.stopExecution();
        this.business.getWaitFinishJobs().remove(jobId);
        this.jobOrderMap.remove(runtimeJobId);
      } catch (Exception e) {
        log.error(methodName, e);
      }
    }
    try {
      // Waits up to 15 seconds, in one-second steps, for runners to leave the list, then clears
      // whatever remains. An interrupt skips the clear.
      int timeout = 15000;
      while (!this.runners.isEmpty() && timeout > 0) {
        wait(1000);
        timeout -= 1000;
      }
      this.runners.clear();
    } catch (InterruptedException e1) {
      log.error(methodName, e1);
    }

  }

  public int runnerCount(){
    return this.runners.size();
  }

  public Date getLastRun(JID jobId) {
    JobExecuteInfo info = (JobExecuteInfo)this.lastRunMap.get(jobId);
    Date result = null;
    if(info != null){
      result = info.getLastRun();
    }
    return result;

  }

  public int getLastExecutionStatus(final JID jobId) {
    JobExecuteInfo info = (JobExecuteInfo)this.lastRunMap.get(jobId);
    if(info != null){
      if(info.getEndTime() != null){
        if(info.isSuccess()){
          return STATUS_SUCCESSFULLY_FINISHED;
        }else{
          return STATUS_FAILED;
        }
      }else{
        return STATUS_UNKNOWN;
      }
    }else{
      return STATUS_UNKNOWN;
    }
  }

  public Date getFinishedTime(final JID jobId){
    JobExecuteInfo info = (JobExecuteInfo)this.lastRunMap.get(jobId);
    Date result = null;
    if(info != null){
      result = info.getEndTime();
    }
    return result;
  }

  protected HashMap getLastRunMap(){
     return  this.lastRunMap;
  }

 /**
  * Returns the first runner whose runtime id equals the given one, or null for a null id or no
  * match.
  */
 private synchronized AbstractJobRunner findRunner(final JID runtimeJobId){
   if(runtimeJobId == null)
     return null;
   AbstractJobRunner result = null;
   for (Iterator iterator = this.runners.iterator(); iterator.hasNext();
      ) {
     AbstractJobRunner runner = (AbstractJobRunner) iterator.next();
     if(runtimeJobId.equals(runner.getRuntimeJobId())){
       result = runner;
       break;
     }
   }
    return result;
  }

 /**
  * Returns the id whose child is the last link of the chain starting at runtimeJobId. For A to B
  * it returns A, for A to B to C it returns B, and with no child it returns runtimeJobId.
  */
 private JID getLastParentJob(JID runtimeJobId) {
    JID parentJobId = (JID) jobOrderMap.get(runtimeJobId);
    if (parentJobId == null) {
      return runtimeJobId;
    }
    if (jobOrderMap.get(parentJobId) == null) {
      return runtimeJobId;
    }
    return getLastParentJob(parentJobId);
  }

  public void processFailedJob(final JobProperties job, int lastStatus) throws SchedException {
    if (lastStatus == JobExecutor.STATUS_UNKNOWN)
      return;
	if(this.business.isJobOnDemandMode()){
		return;
	}	
    // A restart needs the restart flag, a positive retry count and a status other than success.
    // Every other case goes to disableJob, which acts only when the job is marked to be disabled
    // on failure.
    if (job.isRestartIfFailed() && job.getRetries() > 0 && lastStatus != JobExecutor.STATUS_SUCCESSFULLY_FINISHED) {
      restartJob(job);
    } else {
      disableJob(job);
    }
  }

  /**
   * Expects the runner to still be in the active list, because findRunner returns null otherwise.
   */
  public TriggeringItem getLastTriggeredEventProperties(final JID runtimeJobId) {
    return this.findRunner(runtimeJobId).getTriggeringItem();
  }

  public LogRecord getLastErrorInfo(JID runtimeJobId) {
    AbstractJobRunner runner = findRunner(runtimeJobId);
    LogRecord result = new LogRecord( runner.getJob(), LogRecord.ERROR_TYPE, runner.lastError);
    return result;

  }


  /**
   * Counts down the stored restarts. With retries set to 3, the first failure stores 3 and logs
   * attempt 1 of 4, and later failures store 2 and 1 as attempts 2 and 3. The fourth failure
   * reaches 0, clears the entry, logs the last-restart record and hands the job to disableJob.
   */
  private void restartJob(JobProperties job) throws SchedException {
    Integer timesRemaining = (Integer) this.restartOnFail.get(job.getId());

    if (timesRemaining != null)
      timesRemaining = Integer.valueOf(timesRemaining.intValue() - 1);
    else
      timesRemaining = Integer.valueOf(job.getRetries());

    if (timesRemaining.intValue() <= 0) {
      this.restartOnFail.remove(job.getId());
      disableJob(job);
      String logRecordCode = Resources.get(LogRecord.LAST_RESTART_JOB_RECORD);
      this.business.getLogger().addLogRecord(new LogRecord(job, LogRecord.WARNING_TYPE, logRecordCode));
    }
    else {
      int numTries = 1 + job.getRetries() - timesRemaining.intValue();
      // The delay in the log record is restartIn divided by 1000, while the scheduler receives
      // restartIn itself cast to int.
      long delay = job.getRestartIn() / 1000;
      String logRecordCode = Resources.get(LogRecord.RESTART_JOB_RECORD, Integer.valueOf(numTries),
          Integer.valueOf(1 + job.getRetries()), Long.valueOf(delay));
      this.business.getLogger().addLogRecord(new LogRecord(job, LogRecord.WARNING_TYPE, logRecordCode));
      this.restartOnFail.put(job.getId(), timesRemaining);
      this.business.getJobScheduler().addShiftedOneTimeJobTask(job, (int)job.getRestartIn());
    }

  }

  private void disableJob(final JobProperties job) throws SchedException {
    if (job.isDisableIfFailed()) {
      if(!this.business.isJobOnDemandMode()){
        this.business.getJobDb().disableJob(job.getId());
      }
    }

  }

  /**
   * Record of one run kept in lastRunMap. execute writes its success field directly, and a null
   * end time means the run has not finished.
   */
  protected class JobExecuteInfo {
    private Date lastRun;
    private boolean success;
    private JobProperties job;
    private Date endTime;

    public JobExecuteInfo(Date date, boolean success, JobProperties job) {
      this.lastRun = date;
      this.success = success;
      this.job = job;
    }

    public Date getLastRun() {
      return lastRun;
    }

    public boolean isSuccess() {
      return success;
    }

    public void setEndTime(Date endTime){
      this.endTime = endTime;
    }

    public Date getEndTime(){
      return this.endTime;
    }

    public JobProperties getJob() {
      return job;
    }
  }

}
