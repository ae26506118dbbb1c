/*
 * Chooses and configures the runner for one job run. A job runs locally unless a non-local agent
 * is assigned, or least-busy selection is on outside remote mode. Local jobs get a detached runner
 * or one chosen by job and script type, and other jobs get a runner for the agent's kind. The
 * chosen runner then receives its runtime id, queue id and triggering item.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.TriggeringItem;

public class JobRunnerFactory {

  public static AbstractJobRunner createJobRunner(int mode, JID queueId, JID runtimeJobId, JobProperties job, TriggeringItem triggeringItem,
                                                  BusinessInternal jscheduler)
  {
    AbstractJobRunner runner = null;
    JobAgent agent = null;
    // There is no agent lookup in remote mode, so such a run takes the local branch whatever agent
    // id the job has.
    if (mode != JobExecutor.REMOTE_MODE &&  job.getAgentId() != null)
      agent = jscheduler.getAgents().get(job.getAgentId());
    // Non-local runs split three ways: agents for which isCsheduler or isZos holds get their own
    // runners, and everything else gets a RemoteJobRunner. A least-busy job with no agent id in
    // scheduled mode therefore gets a RemoteJobRunner with a null agent.
    if ((agent==null || agent.isLocalAgent()) && (mode == JobExecutor.REMOTE_MODE || !job.isUseLeastBusy()))
    {
      // program jobs and script types 13 and 14 never run detached
      boolean useDetachedRunner = job.isDetached()
          && (job.getType() != JobProperties.TYPE_PROGRAM)
          && (job.getType() != JobProperties.TYPE_SCRIPT
          || job.getScriptType() != JobProperties.STYPE_BATCHSCRIPT)
          && (job.getType() != JobProperties.TYPE_SCRIPT
          || job.getScriptType() != JobProperties.STYPE_JALSCRIPT);
      if (useDetachedRunner) {
        runner = new DetachedJobRunner(job, jscheduler);
      }
      else {
        switch (job.getType()) {
          case JobProperties.TYPE_PROGRAM:
            runner = new ProgramJobRunner(job, jscheduler);
            break;
          case JobProperties.TYPE_SCRIPT:
            switch (job.getScriptType()) {
              case JobProperties.STYPE_VBSCRIPT:
                runner = new VBScriptJobRunner(job, jscheduler);
                break;
              case JobProperties.STYPE_JALSCRIPT:
                runner = new JALScriptJobRunner(job, jscheduler);
                break;
              case JobProperties.STYPE_BATCHSCRIPT:
                runner = new BatchScriptJobRunner(job, jscheduler);
                break;
              // Any other script type, including an unrecognised one, runs as JavaScript.
              default:
                runner = new JavaScriptJobRunner(job, jscheduler);
                break;
            }
            break;
          case JobProperties.TYPE_SQL:
            runner = new SqlScriptJobRunner(job, jscheduler);
            break;
        }
      }
    }
    else if (agent!=null && agent.isCsheduler())
      runner = new CSchedulerJobRunner(job, jscheduler, agent);
    else if (agent!=null && agent.isZos())
      runner = new ZosMainframeJobRunner(job, jscheduler, agent);
    else
      runner = new RemoteJobRunner(job, jscheduler, agent);

    // Only the local switch can leave this null, and only for a job type other than program,
    // script and SQL.
    if (runner == null) {
      throw new RuntimeException("Failed to create job runner!");
    }

    runner.setRuntimeJobId(runtimeJobId);
    runner.setQueueId(queueId);

    // A null triggering item is replaced by an empty one, so the runner never holds null.
    if (triggeringItem == null)
      triggeringItem = new TriggeringItem();
    runner.setTriggeringItem(triggeringItem);

    return runner;
  }



}
