/*
 * Implements the scheduler in agent mode, where only the services an agent host needs are
 * available: executor, notifier, logger, settings, security, agent server and DB profiles.
 * Accessors for master-only services throw a RuntimeException, while a few others return null.
 * init runs the shared startup with the agent start code, starts the ticker and then announces
 * BUSINESS_INITIALIZED. shutdown stops the ticker, kills jobs, clears listeners, stops the DDE and
 * agent servers, shuts down security, logs a finishing message, closes the log and finally marks
 * the object as shut down.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.remote.AgentServer;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.event.JobScheduler;
import com.allelia.jscheduler.business.event.OccurrenceCalculator;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.log.LoggerImpl;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.preferences.SettingsCore;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.business.report.ReportManager;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.security.SecurityService;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import java.util.Set;

import org.apache.log4j.Logger;

public class Agent extends AbstractBusiness {
    private static Logger log = Logger.getLogger(Agent.class);

    public Agent() {
        // The logger must be assigned here because the base init dereferences it; it uses the
        // settings and notifier that the base constructor has already built.
        logger = new LoggerImpl(settings, notifier, null);

        // The queue object is not kept; only the directory that mkDir creates for the default
        // queue remains.
        JobQueue jobQueue = new JobQueue(this);
        jobQueue.setName(QueueSet.DEFAULT_QUEUE);
    
        jobQueue.mkDir();
    }
    /**
     * Agents do no per-tick work of their own, so each tick only fires the EVERY_SECOND_TICKER
     * event.
     */
    void tickHappened() throws SchedException {}

    /**
     * Unlike the no-argument constructor, this leaves the logger unset and creates no queue
     * directory, so setLogger must be called before init.
     */
    public Agent(boolean r) {
        if (r) return;
    }

    /**
     * BUSINESS_INITIALIZED is fired last, so listeners only hear of it once the services are up
     * and the ticker is running.
     */
    public void init() throws SchedException {
        init(LogRecord.AGENT_STARTING_CODE);

        startTicker();

        getNotifier().fire(new SchedEvent(this, SchedEvent.BUSINESS_INITIALIZED));
    }

    public void shutdown() throws SchedException {
        log.debug("shutdown() start");

    	// Stopping the ticker first means no tick events are fired while the services are being
    	// torn down.
    	stopTicker();

         jobExecutor.killAll();

        notifier.clear();

        // getDDEServer returns null when DDE is disabled, hence the check.
        if (getDDEServer() != null) getDDEServer().stop();

        // The agent server is not started when the network is disabled, so it is only stopped if
        // it is running.
        if (agentServer.isStarted()) agentServer.stop();

        securityService.shutdown();

        // This is written before the logger is closed, because a closed log cannot record it.
        logger.addLogRecord(new LogRecord(LogRecord.INFO_TYPE, Resources.get(LogRecord.AGENT_FINISHING_CODE)));

        if (logger.isOpened()) {
            logger.close();
        }

		// Set last, so if any earlier step throws, isShutdown keeps reporting false.
		shutdowned = true;

        log.debug("shutdown() end");
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public ProfileManager getDbProfileManager() {
        return dbProfileManager;
    }

    public Settings getSettings() {
        return settings;
    }

    public JobExecutor getJobExecutor() {
        return jobExecutor;
    }

    public com.allelia.jscheduler.business.log.Logger getLogger() {
        return logger;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public boolean hasRunningQueuedJobs() {
        // Master-only services throw in agent mode instead of returning null, so a misuse fails at
        // once.
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public AgentServer getAgentServer() {
        return agentServer;
    }

    public int getMode() {
        // Always AGENT_MODE for this class.
        return AGENT_MODE;
    }

    public MailProcessor getMailProcessor() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public OccurrenceCalculator getOccurrenceCalculator() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public Set getWaitFinishJobs() {
        return waitFinishJobs;
    }

    public QueueSet getQueueSet() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public JobScheduler getJobScheduler() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public AgentSet getAgentSet() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public JobTemplateSet getJobTemplateSet() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public JobCalendarSet getJobCalendarSet() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public ReportSet getReportSet() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

	public JobDb getJobDb() {
		throw new RuntimeException("Unsupported in agent mode!");
	}

    public ReportManager getReportManager() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

    public RemoteControl getRemoteControl() {
        throw new RuntimeException("Unsupported in agent mode!");
    }

	public void disableJob(JID lJID) {
		throw new RuntimeException("Unsupported in agent mode!");
	}
    /**
     * The logger built in the constructor keeps the original settings and notifier, so replacing
     * them here does not change what the logger uses.
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    public void setJobExecutor(JobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    public void setLogger(com.allelia.jscheduler.business.log.Logger logger) {
        this.logger = logger;
    }

    public void setDbProfileManager(ProfileManager dbProfileManager) {
        this.dbProfileManager = dbProfileManager;
    }

    public void setAgentServer(AgentServer agentServer) {
        this.agentServer = agentServer;
    }

    public SecurityService getSecurityService() {
        return securityService;
    }

    public LinkMapper getLinkMapper() {
        return linkMapper;
    }

    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }

    public JobDb getLeftDbCore() {
        // These accessors return null rather than throwing, so callers in agent mode must check
        // for null.
        return null;
    }

    public JobDb getRightDbCore() {
        return null;
    }

    public SettingsCore getLeftSettings() {
        return null;
    }

    public SettingsCore getRightSettings() {
        return null;
    }

    public JobImporter getJobImporter() {
        return null;
    }

    public NotificationProcessor getNotificationProcessor() {
        return null;
    }

    public PerformanceDataCollector getPerformanceDataCollector() {
        return null;
    }
}
