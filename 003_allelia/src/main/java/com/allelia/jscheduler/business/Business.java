package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.remote.AgentServer;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.event.JobScheduler;
import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.license.LicenseChecker;
import com.allelia.jscheduler.business.log.Logger;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.preferences.SettingsCore;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.business.report.ReportManager;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.db.JobDb;

/**
 * Represents scheduler as set of interacting objects
 */
public interface Business {

    int MASTER_MODE = 1;
    int AGENT_MODE = 2;

    /**
     * This method is called at the startup of scheduler, it opens log database,
     * initializes security service and agent server if network is enabled,
     * creates and adds log adapters
     *
     * @throws SchedException
     */
    void init() throws SchedException;

    /**
     * This method shutdowns all critical system components before exit
     * @throws SchedException
     */
    void shutdown() throws SchedException;

    /**
     * Agent sets this only after every shutdown step has completed.
     */
    boolean isShutdown();

    /**
     * Gets object that handles the errors happened implicitly(in notification mechanism for example).
     * @see com.allelia.jscheduler.business.ErrorHandler
     * @return error handler object
     */
    ErrorHandler getErrorHandler();

    /**
     * Sets object that handles the errors happened implicitly(in notification mechanism for example)
     * @param errorHandler error handler object
     */
    void setErrorHandler(ErrorHandler errorHandler);

    /**
     * @return the object that keeps info about queues and queue order
     */
    QueueSet getQueueSet();

    /**
     * @return the object that keeps management functionality for notification DB profiles 
     */
    ProfileManager getDbProfileManager();

    /**
     * @return the object that manages job events queue
     */
    JobScheduler getJobScheduler();

    /**
     * @return the object that keeps agents info
     */
    AgentSet getAgentSet();

    default AgentSet getAgents() {
        return getAgentSet();
    }

    /**
     * @return the object that keeps jobs templates
     */
    JobTemplateSet getJobTemplateSet();

    /**
     * @return the object that keeps job calendars
     */
    JobCalendarSet getJobCalendarSet();

    /**
     * @return the object that keeps job reports
     */
    ReportSet getReportSet();

	/**
	 * @return the object that keeps job data
	 */
	JobDb getJobDb();

    /**
     * @return the object that keeps application settings
     */
    Settings getSettings();
    JobExecutor getJobExecutor();

    Logger getLogger();
    Notifier getNotifier();

    /**
     * Agent throws RuntimeException here, so call it only in scheduler mode.
     */
    boolean hasRunningQueuedJobs();

    ReportManager getReportManager();

    AgentServer getAgentServer();

    /**
     * 1 is scheduler mode and 2 is agent mode. Code such as LinkMapperImpl branches on this value.
     */
    int getMode();

    /**
     * AbstractBusiness passes this flag to logger.init(), so it must be set before init().
     */
    boolean isGUIDisabled();

    void setGUIDisabled(boolean noGUI);

    boolean isTimerDisabled();

    void setTimerDisabled(boolean timerDisabled);

    /**
     * Checked in init() to decide whether the agent server starts; changing it afterwards has no
     * effect there.
     */
    boolean isNetworkDisabled();

    void setNetworkDisabled(boolean networkDisabled);

    LicenseChecker getLicenseManager();

    RemoteControl getRemoteControl();

    /**
     * Agent returns null from these four accessors and from getJobImporter().
     */
    JobDb getLeftDbCore();

    JobDb getRightDbCore();

    SettingsCore getLeftSettings();

    SettingsCore getRightSettings();

    JobImporter getJobImporter();

    PerformanceDataCollector getPerformanceDataCollector();

    /**
     * In this mode init() skips the security service, the startup log record and the DDE server.
     */
    boolean isJobOnDemandMode();
}
