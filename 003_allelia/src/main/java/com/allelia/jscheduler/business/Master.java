/*
 * Builds and owns the scheduler's master-side components: the no-argument constructor creates each
 * one, passing this object so the components can reach one another through its getters. init()
 * brings them up in a fixed order, and in the normal mode it also starts job templates, remote
 * control and the ticker, which are skipped in job-on-demand mode. shutdown() stops scheduling and
 * the timer before killing queued and running work and closing the database and logger. Fields
 * such as settings, notifier, logger, jobExecutor and jobOnDemand are inherited from
 * AbstractBusiness, and the setters let callers swap in other component instances.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.AgentSetImpl;
import com.allelia.jscheduler.business.agent.remote.AgentServer;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.calendar.JobCalendarSetImpl;
import com.allelia.jscheduler.business.event.JobScheduler;
import com.allelia.jscheduler.business.event.JobSchedulerImpl;
import com.allelia.jscheduler.business.event.OccurrenceCalculator;
import com.allelia.jscheduler.business.event.OccurrenceCalculatorImpl;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.business.importers.scheduler.JobImporterImpl;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSetImpl;
import com.allelia.jscheduler.business.log.LoggerImpl;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.preferences.SettingsCore;
import com.allelia.jscheduler.business.preferences.SettingsCoreImpl;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.queue.QueueSetImpl;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.business.remotecontrol.RemoteControlImpl;
import com.allelia.jscheduler.business.report.ReportManager;
import com.allelia.jscheduler.business.report.ReportManagerImpl;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.report.ReportSetImpl;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.security.SecurityService;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollectorImpl;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.db.JobDbCore;
import com.allelia.jscheduler.db.JobDbImpl;
import com.allelia.jscheduler.db.drivers.file.FileJobDbStorage;

import java.util.Enumeration;
import java.util.Set;

import org.apache.log4j.Logger;

public class Master extends AbstractBusiness {

    /**
     * Log4j logger used only for debug progress messages; the business logger that records
     * LogRecords is the separate inherited logger field.
     */
    private static Logger log = Logger.getLogger(Master.class);

    /**
     * The no-argument constructor fills this field and every component field below it except
     * errorHandler; the boolean constructor leaves them all null until the setters are called.
     */
    private JobDb jobDb;

    private QueueSet queues;

    private AgentSet agents;

    private JobTemplateSet jobTemplates;

    private JobCalendarSet calendars;

    private ReportSet reports;

    private JobScheduler jobScheduler;

    private ReportManager reportManager;

    private OccurrenceCalculator occurrenceCalculator;

    private NotificationProcessor notificationProcessor;

    private MailProcessor mailProcessor;

    private RemoteControl remoteControl;

    private JobDb leftDbCore;

    private JobDb rightDbCore;

    private SettingsCore leftSettings;

    private SettingsCore rightSettings;

    private JobImporter jobImporter;

    private PerformanceDataCollector performanceCollector;

    /**
     * This is the one component the constructor does not build, so it stays null until
     * setErrorHandler is called.
     */
    private ErrorHandler errorHandler;

    public Master() {
        // jobDb is built first because the logger on the next line takes it as an argument;
        // settings and notifier are passed with whatever values the inherited fields hold while
        // this constructor runs.
        jobDb = new JobDbImpl(new FileJobDbStorage(), this);
        logger = new LoggerImpl(settings, notifier, jobDb);
        queues = new QueueSetImpl(this);
        agents = new AgentSetImpl(this);
        jobTemplates = new JobTemplateSetImpl(this);
        calendars = new JobCalendarSetImpl(this);
        jobScheduler = new JobSchedulerImpl(this);
        reportManager = new ReportManagerImpl(this);
        reports = new ReportSetImpl(this);
        occurrenceCalculator = new OccurrenceCalculatorImpl(this);
        notificationProcessor = new NotificationProcessorImpl(this);
        mailProcessor = new MailProcessorImpl(this);
        remoteControl = new RemoteControlImpl(this);
        // The left and right pairs are separate instances built the same way, each database core
        // with its own FileJobDbStorage and both settings cores over CORE_SETTINGS, so changes
        // through one do not show in the other.
        leftDbCore = new JobDbCore(new FileJobDbStorage(), this);
        rightDbCore = new JobDbCore(new FileJobDbStorage(), this);
        leftSettings = new SettingsCoreImpl(this, Settings.CORE_SETTINGS);
        rightSettings = new SettingsCoreImpl(this, Settings.CORE_SETTINGS);
        jobImporter = new JobImporterImpl(this);
        performanceCollector = new PerformanceDataCollectorImpl(this);
    }

    /**
     * Runs on each tick of the ticker started in init() and only asks the scheduler to check
     * whether the system time has shifted.
     */
    protected void tickHappened() throws SchedException {
        jobScheduler.checkSystemTimeShift();
    }

    // creates an instance without any of the components
    public Master(boolean forTestsOnly) {
    }

    /**
     * Components are initialised in dependency order: calendars, agents and queues come before
     * reports and the scheduling engine, and a failure in any init() stops the sequence with a
     * SchedException.
     */
    public void init() throws SchedException {
        init(LogRecord.MASTER_STARTING_CODE);
        
        // The debug progress messages are written only in the normal mode, so job-on-demand runs
        // stay quiet in the log4j output.
        if (!jobOnDemand) {
            log.debug("Loading calendars...");
        }
        calendars.init();
        if (!jobOnDemand) {
            log.debug("Loading agent profiles...");
        }
        agents.init();
        if (!jobOnDemand) {
            log.debug("Loading queue managers...");
        }
        queues.init();
        if (!jobOnDemand) {
            log.debug("Initializing custom reports...");
        }
        reports.init();
        if (!jobOnDemand) {
            log.debug("Initializing scheduling engine...");
        }
        jobScheduler.init();
        
        // In job-on-demand mode the logger is switched to its log mode, and templates, remote
        // control and the ticker are not started, so tickHappened never runs.
        if (jobOnDemand) {
            logger.setLogMode(true);
        } else {
            if (!jobOnDemand) {
                log.debug("Loading job templates...");
            }
            jobTemplates.init();
            if (!jobOnDemand) {
                log.debug("Starting remote control interface...");
            }
            remoteControl.init();
            if (!jobOnDemand) {
                log.debug("Starting timer...");
            }
            startTicker();
        }
        // BUSINESS_INITIALIZED is fired in both modes and only after every component above has
        // initialised without throwing.
        getNotifier().fire(new SchedEvent(this, SchedEvent.BUSINESS_INITIALIZED));
        if (!jobOnDemand) {
            log.debug("initialization completed...");
        }
    }

    /**
     * The scheduler and ticker are stopped first so that nothing new is triggered while queues,
     * notification threads and executing jobs are being killed, and the notifier is cleared after
     * that.
     */
    public void shutdown() throws SchedException {
        log.debug("shutdown() start");
        jobScheduler.stop();
        stopTicker();
        queues.stop();
        notificationProcessor.killAll();
        jobExecutor.killAll();
        notifier.clear();
        
        // The DDE server is stopped only in the normal mode and only when one is present.
        if (!jobOnDemand && getDDEServer() != null) {
            getDDEServer().stop();
        }
        if (!jobOnDemand) {
            securityService.shutdown();
        }            
        // The database is closed only when it is open, so a repeated shutdown does not close it
        // twice.
        if (jobDb.isOpened()) {
            jobDb.close();
        }
        // The finishing record has to be added before the logger is closed below, because it is
        // written through that logger.
        if (!jobOnDemand) {
            logger.addLogRecord(new LogRecord(LogRecord.INFO_TYPE, Resources.get(LogRecord.MASTER_FINISHING_CODE)));
        }
        if (logger.isOpened()) {
            logger.close();
        }
        // The flag is set only on reaching the end; if any earlier step throws, shutdowned stays
        // false.
        shutdowned = true;
        log.debug("shutdown() end");
    }

    public AgentSet getAgentSet() {
        return agents;
    }

    public JobTemplateSet getJobTemplateSet() {
        return jobTemplates;
    }

    /**
     * The profile manager is not created by the constructor; it holds whatever was set through
     * setDbProfileManager or by the superclass.
     */
    public ProfileManager getDbProfileManager() {
        return dbProfileManager;
    }

    public void setDbProfileManager(ProfileManager dbProfileManager) {
        this.dbProfileManager = dbProfileManager;
    }

    public JobScheduler getJobScheduler() {
        return jobScheduler;
    }

    public JobDb getJobDb() {
        return jobDb;
    }

    public QueueSet getQueueSet() {
        return queues;
    }

    public ReportSet getReportSet() {
        return reports;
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

    /**
     * Returns true as soon as any queue is non-empty, and otherwise defers to the executor; for
     * example, with two empty queues and one job in the executor, the loop finds nothing and the
     * result is true from the executor check.
     */
    public boolean hasRunningQueuedJobs() {
        for (Enumeration e = queues.queues(); e.hasMoreElements();) {
            JobQueue q = (JobQueue)e.nextElement();
            if (!q.isEmpty()) {
                return true;
            }
        }
        return !jobExecutor.isEmpty();
    }

    public MailProcessor getMailProcessor() {
        return mailProcessor;
    }

    public JobCalendarSet getJobCalendarSet() {
        return calendars;
    }

    public NotificationProcessor getNotificationProcessor() {
        return notificationProcessor;
    }

    /**
     * These setters replace a component after construction; init() and shutdown() use whatever the
     * fields hold when they are called, so a replacement must happen before init() for it to be
     * initialised.
     */
    public void setQueues(QueueSet queues) {
        this.queues = queues;
    }

    public void setAgents(AgentSet agents) {
        this.agents = agents;
    }

    public void setCalendars(JobCalendarSet calendars) {
        this.calendars = calendars;
    }

    public void setReports(ReportSet reportSet) {
        this.reports = reportSet;
    }

    public void setJobScheduler(JobScheduler jobScheduler) {
        this.jobScheduler = jobScheduler;
    }

    public void setJobExecutor(JobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    public void setNotificationProcessor(NotificationProcessor notificationProcessor) {
        this.notificationProcessor = notificationProcessor;
    }

    public void setMailProcessor(MailProcessor mailProcessor) {
        this.mailProcessor = mailProcessor;
    }

    /**
     * Replacing the database does not rebuild the logger, which was constructed with the earlier
     * instance.
     */
    public void setJobDb(JobDb jobDb) {
        this.jobDb = jobDb;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    public void setLogger(com.allelia.jscheduler.business.log.Logger logger) {
        this.logger = logger;
    }

    /**
     * waitFinishJobs is an inherited field; this getter hands out the set itself, so callers can
     * change what the master holds.
     */
    public Set getWaitFinishJobs() {
        return waitFinishJobs;
    }

    public void setWaitFinishJobs(Set waitFinishJobs) {
        this.waitFinishJobs = waitFinishJobs;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public void setReportManager(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    public OccurrenceCalculator getOccurrenceCalculator() {
        return occurrenceCalculator;
    }

    public void setOccurrenceCalculator(OccurrenceCalculator occurrenceCalculator) {
        this.occurrenceCalculator = occurrenceCalculator;
    }

    /**
     * The agent server is not created by the constructor; it comes from setAgentServer or from
     * inherited state.
     */
    public AgentServer getAgentServer() {
        return agentServer;
    }

    /**
     * Always reports MASTER_MODE for this class.
     */
    public int getMode() {
        return MASTER_MODE;
    }

    public void setAgentServer(com.allelia.jscheduler.business.agent.remote.AgentServer agentServer) {
        this.agentServer = agentServer;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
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

    public RemoteControl getRemoteControl() {
        return remoteControl;
    }

    public void setRemoteControl(RemoteControl remoteControl) {
        this.remoteControl = remoteControl;
    }

    /**
     * The left and right cores and settings have getters but no setters, so the instances created
     * in the constructor are kept for the object's lifetime.
     */
    public JobDb getLeftDbCore() {
        return leftDbCore;
    }

    public JobDb getRightDbCore() {
        return rightDbCore;
    }

    public SettingsCore getLeftSettings() {
        return leftSettings;
    }

    public SettingsCore getRightSettings() {
        return rightSettings;
    }

    public JobImporter getJobImporter() {
        return jobImporter;
    }

    /**
     * Returns the collector created in the constructor; there is no setter to replace it.
     */
    public PerformanceDataCollector getPerformanceDataCollector() {
        return performanceCollector;
    }

}
