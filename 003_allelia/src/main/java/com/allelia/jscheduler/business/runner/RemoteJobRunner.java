/*
 * Runs a job on a remote agent over RMI. runJob checks security, connects either to the least busy
 * listed agent or to the primary agent and then its backups, and checks the license. It then
 * obtains a remote job id and sends the remote agent a clone of the job properties with id links
 * mapped to text links, encrypted when the agent requires it. The remoteAgent field holds the
 * connection: connectTo overwrites it on each successful connect, and connectLeastBusy resets it
 * to the chosen agent. stopExecutionImpl needs both remoteAgent and remoteJobId to kill the remote
 * job.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.agent.remote.RemoteAgent;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class RemoteJobRunner extends AbstractJobRunner {

	private static Logger log = Logger.getLogger(RemoteJobRunner.class);

	private JobAgent agent;
	private JID remoteJobId;
	
	
	/**
	 * Stub of the last agent connected by connectTo; runJob, connectLeastBusy and
	 * stopExecutionImpl all use this single field.
	 */
	protected RemoteAgent remoteAgent;

	public RemoteJobRunner(JobProperties jobProperties, BusinessInternal business, JobAgent agent) {
		super(jobProperties, business);
		this.agent = agent;
	}

	public void runJob() throws JobException {
		String logPrefix = "runJob ";

		try {
			checkSecurityEnabled();
			connect();

			String serialNumber = business.getLicenseManager().getSerialNumber();

			if (!remoteAgent.checkLicense(serialNumber)) {
				throw new JobException(createErrorLogRecord(Resources.get(LogRecord.REMOTE_JOB_LICENSE_WRONG_CODE)),
						5);
			}
			
			final String msg = Resources.get(LogRecord.AGENT_CONTACTED_CODE, agent.getName());

			logger.addLogRecord(new LogRecord(jobProperties, LogRecord.INFO_TYPE, msg));

			remoteJobId = remoteAgent.getRuntimeJobId();
			// Link mapping is applied to the clone that is sent, not to this runner's
			// jobProperties object.
			JobProperties tmpJobProperties = (JobProperties)jobProperties.clone();
			business.getLinkMapper().mapIdLinksToTextLinks(tmpJobProperties);

			PerformanceDataCollector dataCollector = business.getPerformanceDataCollector();
			// The agent name is recorded for statistics only when statistics are enabled and this
			// node is in master mode.
			if (business.getSettings().getOptions().isEnableStatistic() && business.getMode() == Business.MASTER_MODE) {
				dataCollector.addAgentName(jobProperties.getId(), agent.getName());
			}

			if (agent.isEncrypted()) {
				byte[] encryptedData;
				try {
					// The raw data is encrypted for encrypted agents; an IOException here fails
					// the job as invalid properties.
					encryptedData = StringUtil.encryptValue(tmpJobProperties.getRawData());
				}
				catch (IOException e) {
					throw new JobException(createErrorLogRecord(Resources.get(LogRecord.DATA_ENCRYPTION_ERROR)),
							JobException.INVALID_JOB_PROPERTIES);
				}
				remoteAgent.executeJob(remoteJobId, encryptedData, getTriggeringItem());
			}
			else {
				remoteAgent.executeJob(remoteJobId, tmpJobProperties, getTriggeringItem());
			}
			
			// runJob returns once executeJob has been called; completion of the remote job is not
			// waited for here.
			return;
		}
		catch (RemoteException e) {
			// A RemoteException is logged as an error and a SchedException only at debug level;
			// both keep their message in lastError before the common failure exception is thrown.
			log.error(logPrefix, e);
			this.lastError = e.getMessage();
			throw createRemoteJobFailEx();
		}
		catch (SchedException e) {
			log.debug(logPrefix, e);
			this.lastError = e.getMessage();
			throw createRemoteJobFailEx();
		}
	}
	
	protected String getStartedLogMsg() {
		return Resources.get(LogRecord.REMOTE_JOB_STARTED_CODE);
	}

	protected String getFinishedLogMsg() {
		String message = Resources.get(LogRecord.REMOTE_JOB_FINISHED_CODE);
		String exitCodeStr = jobProperties.getSuccessExitCode();
		String patternStr = jobProperties.getOutputPattern();
		// An exit code of "[ANY]", in any case, or none at all, keeps the plain message; a
		// specific code such as "0" switches to the message that shows the actual exit status.
		if (!StringUtil.isNullOrEmpty(exitCodeStr) && !exitCodeStr.equalsIgnoreCase("[ANY]")) {
			message = Resources.get(LogRecord.JOB_FINISHED_EXT1_CODE, jobProperties.getExitStatus());
		}
		if (!StringUtil.isNullOrEmpty(patternStr)) {
			message += ". " + Resources.get(LogRecord.JOB_FINISHED_EXT2_CODE);
		}
		return message;
	}

	protected void stopExecutionImpl() {
		String logPrefix = "destroy ";
		// Before runJob has obtained a remote job id there is nothing to kill, so stopping does
		// nothing.
		if (remoteAgent != null && remoteJobId != null) {
			try {
				remoteAgent.killJob(remoteJobId);
			}
			catch (RemoteException e) {
				log.error(logPrefix, e);
			}
		}
	}

	private void connect() throws JobException {
		if (jobProperties.isUseLeastBusy()) {
			connectLeastBusy();
		}
		else {
			connectBackupHost();
		}
	}

	private void connectLeastBusy() throws JobException {
		String logPrefix = "connectLeastBusy ";
		JobAgent least = null;
		RemoteAgent leastRemoteAgent = null;

		List agents = new ArrayList();

		addAgentList(agents);

		if (agents.isEmpty()) {
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE),
					"AGENT"), JobException.INVALID_JOB_PROPERTIES);
		}

		// Starting at Integer.MAX_VALUE means the first reachable agent is always taken as the
		// current minimum.
		int min = Integer.MAX_VALUE;

		for (Iterator i = agents.iterator(); i.hasNext();) {
			JobAgent current = (JobAgent) i.next();
			if (current.isCsheduler()) {
				throw new JobException(createErrorLogRecord(Resources.get(LogRecord.JOB_DEFINITION_INVALID_AGENT)),
						JobException.INVALID_JOB_PROPERTIES);
			}
			boolean connectFailed = true;

			if (connectTo(current)) {
				try {
					int runnerCount = remoteAgent.runnerCount();
					// The strict comparison keeps the earlier agent on ties: runner counts 2, 1, 1
					// select the second agent.
					if (runnerCount < min) {
						min = runnerCount;
						least = current;
						leastRemoteAgent = remoteAgent;
					}
					connectFailed = false;
				}
				catch (RemoteException e) {
					log.error(logPrefix, e);
				}
			}

			if (connectFailed) {
				// Only a failure on the final agent with no agent chosen yet is fatal; every other
				// failure is just logged and the loop continues.
				connectFailed(!i.hasNext() && least == null, current);
			}
		}
		// connectTo overwrote remoteAgent with every agent it reached, so the stub of the chosen
		// agent is restored here.
		remoteAgent = leastRemoteAgent;
		agent = least;
	}

	private void connectFailed(boolean last, JobAgent agent) throws JobException {
		if (!last) {
			logger.addLogRecord(createErrorLogRecord(Resources.get(LogRecord.AGENT_FAILED_CODE, agent.getName())));
		}
		else {
			throw new JobException(createErrorLogRecord(Resources.get(LogRecord.AGENT_FAILED_CODE, agent.getName())),
					JobException.JOB_FAILED);
		}
	}

	private void addAgentList(List agents) {
		if (jobProperties.getAgentIdList() != null) {
			for (Iterator i = jobProperties.getAgentIdList().iterator(); i.hasNext();) {
				JID id = (JID) i.next();
				agents.add(business.getAgents().get(id));
			}
		}
	}

	private void connectBackupHost() throws JobException {
		List agents = new ArrayList();

		// The primary agent is tried first, then the listed agents in order; the loop ends
		// connected or by the exception on the last failure.
		agents.add(agent);
		addAgentList(agents);

		for (Iterator i = agents.iterator(); i.hasNext();) {
			JobAgent current = (JobAgent) i.next();
			if (connectTo(current)) {
				agent = current;
				break;
			}
			connectFailed(!i.hasNext(), current);
		}
	}

	// if failed then do not overwrite remoteAgent
	protected boolean connectTo(JobAgent agent) {
		String logPrefix = "connect ";
		boolean connect = false;
		try {
			// remoteAgent is assigned only when connect returns, so a failed attempt leaves the
			// previous stub in place.
			remoteAgent = business.getAgentServer().connect(agent);
			connect = true;
		}
		catch (RemoteException e) {
			log.debug(logPrefix, e);
		}
		catch (NotBoundException e) {
			log.debug(logPrefix, e);
		}
		return connect;
	}
}
