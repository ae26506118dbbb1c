/*
 * Base for the scheduler's business object, shared by its concrete modes. The constructor builds
 * the collaborating services, each handed a reference back to this object, and derives the startup
 * directory and master script name from JVM system properties. A subclass must assign the
 * protected logger before calling init(lsCode), and must set the disable and on-demand flags
 * beforehand, because init reads them to decide which services to start. startTicker runs a
 * background thread that fires a per-second event and calls the subclass hook tickHappened until
 * stopTicker clears the shared flag.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.agent.remote.AgentServer;
import com.allelia.jscheduler.business.agent.remote.AgentServerImpl;
import com.allelia.jscheduler.business.dde.DDEServer;
import com.allelia.jscheduler.business.license.LicenseChecker;
import com.allelia.jscheduler.business.license.LicenseCheckerImpl;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.preferences.SettingsImpl;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.JobExecutorImpl;
import com.allelia.jscheduler.business.runner.security.SecurityService;
import com.allelia.jscheduler.business.runner.security.SecurityServiceImpl;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.ProfileManagerImpl;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractBusiness implements BusinessInternal {
    private static Logger log = Logger.getLogger(AbstractBusiness.class);

	private String MASTER_CMD = "";
    private String STARTUP_DIR = "";

    private LicenseCheckerImpl licenseChecker;
    /**
     * Volatile so the ticker thread sees the false written by stopTicker and leaves its loop.
     */
    private volatile boolean tickerStarted;

    protected Settings settings;
    protected Notifier notifier;
    protected JobExecutor jobExecutor;
    protected com.allelia.jscheduler.business.log.Logger logger;
    protected ProfileManager dbProfileManager;
    protected AgentServer agentServer;
    protected SecurityService securityService;
    protected LinkMapper linkMapper;
    /**
     * Built in the field initializer, so it exists before the constructor body creates the other
     * services.
     */
    protected MacroParamParser macroParamParser = new MacroParamParserImpl(this);
    protected boolean shutdowned;
    protected DDEServer ddeServer;

    protected Set waitFinishJobs;

    protected ErrorHandler errorHandler;

    protected boolean noGUI;

    protected boolean timerDisabled;
    protected boolean networkDisabled;

    protected boolean ddeServerDisabled;

    protected boolean jobOnDemand;

    public AbstractBusiness() {
		linkMapper = new LinkMapperImpl(this);
		settings = new SettingsImpl(this, Settings.NORMAL_SETTING);
		notifier = new NotifierImpl(this);
		jobExecutor = new JobExecutorImpl(this);
		dbProfileManager = new ProfileManagerImpl(this);
        networkDisabled = false;
        jobOnDemand = false;
		agentServer = new AgentServerImpl(this);
		securityService = new SecurityServiceImpl(this);
        waitFinishJobs = Collections.synchronizedSet(new HashSet());
        licenseChecker = new LicenseCheckerImpl(this);
        ddeServer = new DDEServer(this);
        // user.dir is the JVM working directory; the trailing separator lets file names be
        // appended directly.
        STARTUP_DIR = System.getProperty("user.dir") + File.separator;
        // Example: on z/OS this gives STARTUP_DIR + "master_zos.sh", on any other system with "/"
        // as separator "master.sh", and otherwise "master.bat".
        MASTER_CMD = STARTUP_DIR + "master" + (isZos() ? "_zos.sh" : isUnix() ? ".sh" : ".bat");
    }

    /**
     * lsCode is the resource key for the startup message that is logged here. Preferences load
     * first, then the logger is set up; a null logger fails at its first use below.
     */
    protected void init(String lsCode) throws SchedException {
        settings.init("preferences.xml");

        // The log mode is set before logger.init, so the logger opens in on-demand or normal mode
        // as chosen.
        logger.setLogMode(jobOnDemand);
        try {
            logger.init(noGUI);
        } catch (Exception e) {
            log.error("*** EXCEPTION *** " + e.getMessage());
            e.printStackTrace();
        }

        dbProfileManager.init();
		// With the network disabled the agent server is never initialized, which is why shutdown
		// checks isStarted before stopping it.
		if (!networkDisabled)
	        agentServer.init();
        if (!jobOnDemand)
    	    securityService.init();
        logger.addLogAdaptors(this);
        if (!jobOnDemand)
            logger.addLogRecord(new LogRecord(LogRecord.INFO_TYPE, Resources.get(lsCode)));

        // The DDE server starts only when all three hold: not job-on-demand, not disabled, and
        // running on Windows.
        if (!jobOnDemand) if (!ddeServerDisabled) if (isWindows()) ddeServer.start();
    }

    public boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public boolean isUnix() {
        // True for every non-z/OS system whose file separator is "/", not only for classic Unix.
        return !isZos() && System.getProperty("file.separator").equals("/");
    }

    public boolean isZos() {
        // Matches os.name case-insensitively against both "z/OS" and "OS/390".
        return System.getProperty("os.name").equalsIgnoreCase("z/OS") || System.getProperty("os.name").equalsIgnoreCase("OS/390");
    }

    public LicenseChecker getLicenseManager() {
        return licenseChecker;
    }

    public MacroParamParser getMacroParamParser() {
        return macroParamParser;
    }

    /**
     * Throws if the ticker is already running; the thread only ends after stopTicker clears the
     * flag.
     */
    protected void startTicker() {
        if (tickerStarted)
            throw new IllegalStateException("ticker already started");
        tickerStarted = true;
        new Thread(new Runnable() {
            public void run() {
                while (tickerStarted) {
                    try {
                        // Sleeping comes first, so the first event fires about one second after
                        // start.
                        Thread.sleep(1000);
                        notifier.fire(new SchedEvent(AbstractBusiness.this, SchedEvent.EVERY_SECOND_TICKER));
                        tickHappened();
                    }
                    catch (SchedException ex) {
                        log.error("checkSystemTimeShift ", ex);
                    }
                    catch (InterruptedException e) {
                        log.error("ticker ", e);
                    }
                }
            }
        }).start();
    }

    /**
     * Only clears the flag; the thread finishes its current sleep and cycle before it exits.
     */
    public void stopTicker() {
        tickerStarted = false;
    }

    /**
     * Hook called on every tick, after the EVERY_SECOND_TICKER event has been fired.
     */
    abstract void tickHappened() throws SchedException;

    public boolean isGUIDisabled() {
        return noGUI;
    }

    public void setGUIDisabled(boolean noGUI) {
        this.noGUI = noGUI;
    }
    public boolean isTimerDisabled() {
        return timerDisabled;
    }

    public void setTimerDisabled(boolean timerDisabled) {
        this.timerDisabled = timerDisabled;
    }

    public boolean isDDEServerDisabled() {
        return ddeServerDisabled;
    }

    public void setDDEServerDisabled(boolean ddeServerDisabled) {
        this.ddeServerDisabled = ddeServerDisabled;
    }

    public void setNetworkDisabled(boolean networkDisabled) {
        this.networkDisabled = networkDisabled;
    }

    public boolean isNetworkDisabled() {
        return networkDisabled;
    }

    public boolean isShutdown() {
		return shutdowned;
	}
	public String getMasterCmd() {
		return MASTER_CMD;
	}
    public String getStartupDir() {
        return STARTUP_DIR;
    }

    public DDEServer getDDEServer() {
        // Returns null when DDE is disabled even though an instance exists, so callers must check
        // for null.
        return ddeServerDisabled ? null : ddeServer;
    }

    public void setJobOnDemand(boolean jobOnDemand) {
        this.jobOnDemand = jobOnDemand;
    }

    public boolean isJobOnDemandMode() {
        return jobOnDemand;
    }
}
