/*
 * Starts the scheduler process. main reads the command-line switches and may enforce a JVM version
 * prefix. startup then builds the business and UI objects for master, agent or a one-shot job-run
 * mode (internal id 3, built as master). In console mode it checks the license, prints a banner
 * and loads data, then either sleeps forever or runs one job and exits with a status code. In GUI
 * mode it builds the main frame and shows it only when the license check passes. A shutdown hook
 * saves and shuts down the business objects, and the static jobNameOrId and evalDialog fields
 * carry state from main to the later helpers.
 */
package com.allelia.jscheduler;

import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessFactory;
import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.license.LicenseChecker;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.JobPropertiesWorkFile;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.controller.UIControllerFactory;
import com.allelia.jscheduler.ui.dialogs.EvaluationDialog;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.STheme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JSchedulerStarter {

	private static Logger log = Logger.getLogger(JSchedulerStarter.class);
	private static final String RES_PREFIX = "SchedulerStarter.";
	/**
	 * Used only when build.properties cannot be read, and compared as a prefix of the runtime
	 * version string.
	 */
	private static final String REQUIRED_JVM_VERSION = "1.7";
	
	/**
	 * Created on the first evaluation prompt and reused by later prompts.
	 */
	private static EvaluationDialog evalDialog = null;
	
	/**
	 * Sentinel for jobId and jobRuntimeId meaning the value was not given; both stay -1 unless
	 * /job or /jobfile supplies one.
	 */
	private static int UNKNOWN_ID = -1;
	/**
	 * Marks that the /job value was not an integer, so runJobOnDemand must look the job up by the
	 * name kept in jobNameOrId.
	 */
	private static int LATE_ID_BINDING = -2;
	/**
	 * Raw text following /job, used for the name lookup and in the not-found message.
	 */
	private static String jobNameOrId = null;
	   

	/**
	 * Makes two passes over args: the first decides whether the JVM check runs, the second sets
	 * mode and flags. Matching ignores case, and later switches override earlier ones, so "/agent
	 * /job 5" ends in job mode with jobId 5.
	 */
	public static void main(String[] args) {
		// check JVM version
		int checkJvmVersion = 1; // no-args means yes
		// The check is skipped for anyJVM and for both job-run switches, so detached and on-demand
		// job processes start on any runtime.
		if (args != null && args.length > 0) {
			for (int argIndex=0; argIndex<args.length; argIndex++) {
				if (args[argIndex].equalsIgnoreCase("anyJVM") || 
					args[argIndex].equalsIgnoreCase("/JOBFILE") || // disable JVM check for detached jobs
					args[argIndex].equalsIgnoreCase("/JOB")) { // disable JVM check for jobs on demand
					checkJvmVersion = 0;
					break;
				}
			}
		}
		String versionStr = null;
		// getProperty can throw a SecurityException under a security manager; the VM version is
		// tried next, then a placeholder text.
		try {
			versionStr = System.getProperty("java.runtime.version");
		} catch (Exception e) {
			try {
				versionStr = System.getProperty("java.vm.version");
			} catch (Exception exc) {
				versionStr = "Unknown Java Version - this version might be incompatible!";
			}
		}
		if (checkJvmVersion != 0) {
			try {
				String requiredVersionStr = REQUIRED_JVM_VERSION;
				try {
					// The required prefix is read from the bundled build.properties key
					// jvm.version.required; if that read throws, the message is printed and the
					// constant is kept.
					Properties buildProperties = Resources.getResourceAsProperties("build.properties");
					requiredVersionStr = buildProperties.getProperty("jvm.version.required");
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				// Prefix test: a required "1.7" accepts "1.7.0_80-b15" but rejects "1.8.0_20".
				if (!versionStr.startsWith(requiredVersionStr)) {
					System.out.println("ERROR: Unsupported Java version. Version " + requiredVersionStr + " is required! You are using " + versionStr); 
					System.out.println("\n\nExiting in 10 seconds.... Press Enter key to exit now.\n");
					// Waits up to 10 seconds, polling ready() so the read never blocks, and stops
					// early on CR (13), LF (10) or end of stream (-1); the exit code is 1 either
					// way.
					InputStreamReader inputReader = new InputStreamReader(System.in);
					BufferedReader bufferedReader = new BufferedReader(inputReader);
					long timeOwTimeout = System.currentTimeMillis()+10000;
					while (System.currentTimeMillis() < timeOwTimeout) {
						if (bufferedReader.ready()) {
							int ch = bufferedReader.read();
							if (ch == 13 || ch == 10 || ch == -1) {
								break;
							}
						}
						// Gives other threads a turn between polls of the input.
						Thread.yield();
					}
					System.exit(1);
				}
			} catch (Exception e) {
				// Any other failure during the check, such as reading stdin, also ends the process
				// with code 1.
				System.out.println(e.getMessage());
				System.exit(1); 
			}
		}

		// Runs after the version check, so the messages above go only to stdout.
		configureDefaultLoggingIfNeeded();

		log.debug("JVM version: " + versionStr);
		log.debug("Current time with timezone: " + new Date());

		// process arguments
		String logMsg = "main(...) : ";
		log.debug(logMsg + "start");
		// Without switches the process starts in master mode with GUI and timer.
		int modeId = Business.MASTER_MODE; 
		boolean noGUI = false;
		boolean noTimer = false;
		int jobId = UNKNOWN_ID;
		long jobRuntimeId = UNKNOWN_ID;
		if (args != null && args.length > 0) {
			for (int i=0; i<args.length; i++) {
				if (args[i].equalsIgnoreCase("/agent") || args[i].equalsIgnoreCase("agent")) {
					modeId = Business.AGENT_MODE;
				}
				if (args[i].equalsIgnoreCase("/nogui") || args[i].equalsIgnoreCase("nogui")) {
					noGUI = true;
				}
				if (args[i].equalsIgnoreCase("/notimer") || args[i].equalsIgnoreCase("notimer")) {
					noTimer = true;
					log.debug("NOTE: Starting scheduler with /NOTIMER options. The scheduling and event monitoring engine is going to be disabled in this instance.");
				}
				if (args[i].equalsIgnoreCase("/job")) { // run job on demand
					noTimer = true;
					noGUI = true;
					// 3 is the internal run-job mode; startup builds master-mode objects for it
					// and passes a separate job-run flag.
					modeId = 3; // run job mode
					if (i < args.length-1) { // job definition ID is here
						jobNameOrId = args[i+1];
						try {
							// A numeric value is a job definition ID, and zero or a negative value
							// exits with code 1. Non-numeric text such as "Nightly" switches to
							// lookup by name.
							jobId = Integer.parseInt(jobNameOrId);
							if (jobId <= 0) {
								String msg = Resources.get(RES_PREFIX + "MissingJobId");
								log.error(msg);
								System.out.println(msg);
								System.exit(1);
							}
						} catch (NumberFormatException exc) {
							jobId = LATE_ID_BINDING; // late job ID binding ("jobNameOrId" contains job name and not a job ID)
						}

						log.debug(logMsg + "job on demand: id=" + jobId);

					} else { // missed job definition ID
						String msg = Resources.get(RES_PREFIX + "MissingJobId");
						log.error(msg);
						System.out.println(msg);
						System.exit(1);
					}
				}
				if (args[i].equalsIgnoreCase("/jobfile")) { // run detached job
					noTimer = true;
					noGUI = true;
					modeId = 3; // run job mode
					if (i < args.length-1) { // job runtime ID is here
						// Parsed as a long; non-numeric text throws NumberFormatException, which
						// ends main before startup.
						jobRuntimeId = new Long(args[i+1]).longValue();
						log.debug(logMsg + "job on demand: runtime id=" + jobRuntimeId);
					} else { // missed job runtime ID
						String msg = Resources.get(RES_PREFIX + "MissingJobId");
						log.error(msg);
						System.out.println(msg);
						System.exit(1);
					}
				}
			}
		}

		// When neither /job nor /jobfile was given, both ids are still -1.
		startup(modeId, noGUI, noTimer, jobId, jobRuntimeId);

		log.debug(logMsg + "end");
	}

	/**
	 * Initializes empty Log4J configuration with default settings.
	 */
	private static void configureDefaultLoggingIfNeeded() {
		// An existing root appender means a configuration file was already applied, and it is then
		// left unchanged.
		boolean isLog4JAlreadyInitialized = Logger.getRootLogger().getAllAppenders().hasMoreElements();
		if (!isLog4JAlreadyInitialized) {
			// Log4J configuration can be empty if the log.config file is corrupted.
			// If it so, then add at least one basic appender and tune the root logger.
			BasicConfigurator.configure();
			// With this fallback only ERROR and above reach the console appender added by
			// BasicConfigurator.
			Logger.getRootLogger().setLevel(Level.ERROR);
		}
	}

	/**
	 * Order matters: the look-and-feel is set before any Swing component is built, the UI
	 * controller is created and initialized before business.init, and settings are read after
	 * init. Any Throwable leads to a fatal log entry, an optional dialog, business shutdown and
	 * exit -1.
	 */
	private static void startup(int modeId, boolean noGUI, boolean noTimer, int jobId, long jobRuntimeId) {
		String logMsg = "startup() : ";
		log.debug(logMsg + "start");

		// load L&F
		if (noGUI) {
			// Headless runs tell Resources not to build images.
			Resources.setDoNotCreateImages(true);
		} else {
			// A look-and-feel failure is ignored, and Swing keeps its default.
			try {
				PlasticLookAndFeel.setPlasticTheme(new STheme());
				PlasticLookAndFeel.setFontPolicy(FontPolicies.getLooks1xPlasticPolicy());
				PlasticLookAndFeel.setHighContrastFocusColorsEnabled(true);
				UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
			} catch (Exception e) {
			}
		}

		Business business = null;
		try {
			// initialize business objects
			int realModeId = modeId;
			// Job mode builds master-mode objects; the last createBusiness argument tells the
			// factory this is a single job run.
			if (modeId == 3) { // run job mode
				realModeId = Business.MASTER_MODE;
			}
			log.debug(logMsg + "creating business objects");
			business = BusinessFactory.createBusiness(realModeId, noGUI, noTimer, modeId==3);
			// initialize UI objects
			log.debug(logMsg + "creating UI controller");
			UIController uiController = UIControllerFactory.createUIController(realModeId, business);
			uiController.init();
			
			try {
				log.debug(logMsg + "initializing business objects");
				// The cast to Master relies on job mode having requested the business in master
				// mode.
				if (modeId == 3) { // run job mode
					((Master) business).setJobOnDemand(true);
				}
				business.init(); 
			
				Settings settings = business.getSettings();

				log.debug(logMsg + "loading preferences");

				Options options = settings.getOptions();

				// The first-start date is stamped when this startup created the settings or when
				// the stored value is -1, then written back through setOptions.
				if (settings.isCreatedDuringProgramStartup()) {
					options.setFirstStartDate(System.currentTimeMillis());
					settings.setOptions(options);
				} else if (options.getFirstStartDate() == -1) { // previous version of application 
					options.setFirstStartDate(System.currentTimeMillis());
					settings.setOptions(options);
				}

				try {
					// With trace on, DriverManager logging is appended to jdbc.log in the working
					// directory; if that file cannot be opened the trace is silently skipped.
					if (options.isTraceEnabled()) {
						DriverManager.setLogWriter(new PrintWriter(new FileOutputStream("jdbc.log", true)));
						System.setProperty("oracle.jdbc.Trace", Boolean.TRUE.toString());
						// for debugging MS SQL driver
						try {
    						// access to the high level logger "com.microsoft.sqlserver.jdbc" is needed
    						Logger MSLogger = Logger.getLogger("com.microsoft.sqlserver.jdbc");
    						// This is the log4j logger named after the driver package, raised to
    						// DEBUG.
    						MSLogger.setLevel(Level.DEBUG);
    					} catch (Exception mse) {}
					} 
				} catch (FileNotFoundException fnfe) {
				}

				// add the PostgreSQL driver if it is not registered yet
				try {
					// Adds a PostgreSQL interface only when none with that name (any case) exists,
					// so repeated starts add no duplicates; any error is logged at debug only.
					List interfList = business.getDbProfileManager().getInterfaceList();
					boolean hasPostgres = false;
					for (Iterator i = interfList.iterator(); i.hasNext();){
						DbInterface item = (DbInterface) i.next();
						if (item.getName().equalsIgnoreCase("PostgreSQL")) {
							hasPostgres = true;
							break;
						}
					}
					if (!(hasPostgres)) {
						DbInterface interf = new DbInterface();
						interf.setName("PostgreSQL");
						interf.setDriverClassName("org.postgresql.Driver");
						interf.setDriverPath("./drivers/pg/postgresql-9.4-1202.jdbc4.jar");
						business.getDbProfileManager().addInterface(interf);
					}
				} catch (Exception e) {
					log.debug(e);
				}

				if (modeId != 3) { // not job-on-demand mode
					// Skipped in job mode, so on-demand runs print no password notice.
					showConvertedPasswordsMessageIfNeeded(settings, noGUI);
				}
				
			} catch (SchedException e) {
				// A SchedException from init or settings is reported, but startup goes on.
				log.debug(logMsg + e.getMessage());
				if (!noGUI) {
					CustomOptionPane.showMessageDialog(null, Resources.get("SchedulerStarter.settingsFileConvertError") + "\n" + e.getMessage(), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
				} else {
					System.out.println("ERROR: " + Resources.get("SchedulerStarter.settingsFileConvertError") + "\n" + e.getMessage());
				}
			}

			log.debug(logMsg + "Setting shutdown event hook");
			// Registered even when the settings step above failed.
			addShutdownHook(business, modeId);
			
			// Hosts other than Windows need /usr/bin/perl; a missing one is reported, but startup
			// goes on.
			if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
				File perlFile = new File("/usr/bin/perl");
				if (!perlFile.exists()) {
					String msg = Resources.get(RES_PREFIX + "perlError");
					System.out.println("ERROR: " + msg);
					log.error(msg);
					if (!noGUI) {
						CustomOptionPane.showMessageDialog(null, msg, Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
					}
				}	
			}
			
			if (noGUI) { 
				// A console start exits with -1 when the error handler recorded a failed server
				// start.
				if (business.getErrorHandler().isServerStartFailed()) {
					System.exit(-1);
				}

				boolean checkValue;
					
				LicenseChecker licChecker = business.getLicenseManager();
				// With a license file, its content must verify; without one, the trial must not be
				// expired and the remaining days are printed. Either failure exits with -1.
				if (licChecker.isLicenseFileExist()) {
					// check license
					checkValue = licChecker.checkLicenseInFile();
					if (!checkValue) {
						System.out.println(Resources.get(RES_PREFIX + "fileCorrupted"));
					}
				} else {
					checkValue = !licChecker.isExpired();
					if (!checkValue) {
						System.out.println(Resources.get(RES_PREFIX + "licenseExpired"));
					} else {
						int numberOfTrialDays = licChecker.getNumberOfTrialDays();
						System.out.println(Resources.get(RES_PREFIX + "evaluation", new Integer(numberOfTrialDays)));
					}
				}
				if (!checkValue) {
					System.exit(-1);
				}

				// output greeting and load data
				String copyright = Resources.get(RES_PREFIX + "copyright");

				String msg1 = null;
				// The banner is chosen by mode: master, job run (3), otherwise agent.
				if (modeId == Business.MASTER_MODE) { // server
					msg1 = Resources.get(RES_PREFIX + "serverStart");
				} else if (modeId == 3) {
					msg1 = Resources.get(RES_PREFIX + "jobStart");
				} else { // agent
					msg1 = Resources.get(RES_PREFIX + "agentStart");
				}
				String msg2 = Resources.get(RES_PREFIX + "abort");
				System.out.println(copyright);
				System.out.println(msg1);
				System.out.println();
				System.out.println(msg2);
				System.out.println("");

				log.debug(logMsg + "loading job db");
				// Job data is loaded before both the server loop and the single job run.
				uiController.loadData();

				if (modeId != 3) {
					log.debug(logMsg + "ready to run jobs");
					// Console server and agent modes keep the main thread alive forever; the
					// process ends through System.exit or a termination signal, either of which
					// runs the shutdown hook.
					while (true) {
						Thread.sleep(100000);
					}
				} else {
					// Ends the process itself; an IOException thrown from it falls into the catch
					// below and exits -1.
					runJobOnDemand(jobId, jobRuntimeId, business, logMsg);
				}
			} else {
				log.debug(logMsg + "creating user interface...");
				uiController.createMainFrame();

				log.debug(logMsg + "ready to run jobs");
				// The frame is already built but is shown only when checkLicense returns true.
				if (checkLicense(uiController)) {
					uiController.showMainFrame();
				}
			}
		} catch (Throwable e) {
			// A failure while reporting or shutting down is only logged, and the exit with -1
			// still happens.
			try {
				log.fatal(logMsg, e);
				if (!noGUI) {
					CustomOptionPane.showMessageDialog(null, Resources.get("SchedulerStarter.fatalError") + "\n\n" + e.getMessage(), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
				}
				if (business != null) {
					business.shutdown();
				}
			} catch (Throwable ee) {
				log.fatal(e);
			}
			System.exit(-1);
		}
		
		log.debug(logMsg + "end");
	}
    
	/**
	 * Picks the job source from whichever id main set: a name lookup, a job definition ID, or a
	 * detached workfile in the Queue directory under the working directory. Exit codes are 0 for
	 * success, 1 for a failed run and 2 for a missing job or a SchedException.
	 */
	private static void runJobOnDemand(int jobId, long jobRuntimeId, Business business, String logMsg) throws IOException {
		com.allelia.jscheduler.business.log.Logger businessLogger = business.getLogger();
		try {
			JobProperties job = null;
			if (jobId == LATE_ID_BINDING) {
				logMsg = logMsg + "job on demand: ";
				// search by job name ("jobNameOrId" contains job name)
				log.debug(logMsg + "searching job by name \"" + jobNameOrId + "\"");
				// When several jobs share the name only the first match is used; no match leaves
				// job null.
				ArrayList idList = business.getJobDb().findJobs(jobNameOrId, JobDb.FIND_BY_JOB_NAME, false);
				if (idList.size() > 0) {
					log.debug(logMsg + "loading job definition by job ID " + ((JID) idList.get(0)));
					job =  business.getJobDb().getJob((JID) idList.get(0));
				}
			} else if (jobId != UNKNOWN_ID) {
				logMsg = logMsg + "job on demand: ";
				log.debug(logMsg + "loading job definition by job ID " + jobId);
				job =  business.getJobDb().getJob(new JID(jobId));
				if (job == null) {
					// The warning goes to the business log, and the null job then exits with code
					// 2 below.
					businessLogger.addLogRecord(new LogRecord(LogRecord.WARNING_TYPE, Resources.get("RemoteOperationsImpl.noSuchJob", Integer.valueOf(jobId))));
				}
			} else if (jobRuntimeId != UNKNOWN_ID) {
				logMsg = logMsg + "detached job: ";
				log.debug(logMsg + "loading workfile");
				job = JobPropertiesWorkFile.loadJob(System.getProperty("user.dir") + File.separator + "Queue" + File.separator, jobRuntimeId);
				log.debug(logMsg + "deleting workfile");
				// The workfile is deleted right after loading, so a detached run consumes it and
				// the same runtime id cannot run again; if loading throws, no delete happens.
				JobPropertiesWorkFile.deleteJobFile(System.getProperty("user.dir") + File.separator + "Queue" + File.separator, jobRuntimeId);
			}
			if (job == null) {
				// Names the runtime id for detached runs, otherwise the raw /job text, which is
				// the numeric string for ID runs.
				String msg = Resources.get(RES_PREFIX + "jobNotFound", (jobRuntimeId != UNKNOWN_ID) ? (Object) Long.valueOf(jobRuntimeId) : (Object) jobNameOrId);
				log.error(msg);
				System.out.println(msg);
				System.exit(2);
			}
			
			// Forces a synchronous run in this thread, so the status checked below is the finished
			// run's status.
			job.setDetached(false);
			job.setAsynch(false); // run one job in the current thread 
			
			// Detached runs never write start or finish records here, whatever the job's own flag
			// says.
			boolean doNotLog = (job.isDoNotLog() || (jobRuntimeId != UNKNOWN_ID)); // Do not log detached jobs
			
			if (!doNotLog) {
				businessLogger.addLogRecord(new LogRecord(job, LogRecord.INFO_TYPE, Resources.get(LogRecord.JOB_STARTED_ONDEMAND_CODE)));
			}

			// remove user name and password
			job.setSecurityUsername(null);
			// Clears the username and turns security off before execution.
			job.setSecurityEnabled(false);
	    
			JobExecutor executor = business.getJobExecutor();
			log.debug(logMsg + "running");
			
			// A runtime JID exists only for detached runs; -1 means none.
			JID runtimeJID = (jobRuntimeId == -1L) ? null : new JID(jobRuntimeId);
			boolean isSucc = executor.execute(null, runtimeJID, null, job, JobExecutor.RUN_NOW_MODE, null);
			if (isSucc) {
				// A true result from execute is not enough: the last recorded status must also
				// differ from STATUS_FAILED.
				isSucc = (executor.getLastExecutionStatus(job.getId()) != JobExecutor.STATUS_FAILED);
			} 
			if (!isSucc) {
				log.debug(logMsg + "failed");
				if (!doNotLog) {
					businessLogger.addLogRecord(new LogRecord(job, LogRecord.ERROR_TYPE, job.getLastError()));
				}
				String msg = Resources.get("RemoteOperationsImpl.runJobFailed");
				log.error(msg);
				System.exit(1);
			} else {
				log.debug(logMsg + "completed");
				if (!doNotLog) {
					businessLogger.addLogRecord(new LogRecord(job, LogRecord.INFO_TYPE, Resources.get(LogRecord.JOB_FINISHED_CODE)));
				}
				System.exit(0);
			}
		} catch (SchedException e) {
			String baseMsg = Resources.get(RES_PREFIX + "databaseError");
			String msg = baseMsg + ": " + e.getCode();
			log.error(msg, e);
			System.out.println(msg);
			System.exit(2);
		}
	}
	    
	/**
	 * Runs at JVM exit, including every System.exit in this class, and does nothing when the
	 * business is null or already shut down. Only master mode saves the job database first, so job
	 * mode (3) skips the save. Errors from save are swallowed so shutdown is still attempted.
	 */
	private static void addShutdownHook(final Business business, final int modeId) {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				if (business != null && !business.isShutdown()) {	
					if (modeId == Business.MASTER_MODE) { // server
						try {
							business.getJobDb().save();
						} catch (SchedException e) {
						}
					}
					try {
						business.shutdown();
					} catch (SchedException e) {
					}
				}
			}
		}));
	}

	/**
	 * Without a license file the evaluation dialog decides. With a file that fails verification,
	 * the user either accepts evaluation (YES) or quits with exit code 0.
	 */
	private static boolean checkLicense(UIController uiController) throws SchedException {
		LicenseChecker licChecker = uiController.getBusiness().getLicenseManager();
		if (!licChecker.isLicenseFileExist()) {
			// evaluation
			return showEvaluationDialog(uiController, licChecker);
		} 
 
		if (licChecker.checkLicenseInFile()) {
			return true;
		} else {
			if (CustomOptionPane.showConfirmDialog(uiController.getMainFrame(),
				Resources.get(RES_PREFIX + "wrongNumber"), Resources.get(RES_PREFIX + "warning"), 
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				// evaluation
				return showEvaluationDialog(uiController, licChecker);
			} else {
				System.exit(0);
				return false;
			}
		}
	}
	
	/**
	 * Reads isExpired before showing the dialog; canStart then decides whether the main frame is
	 * shown.
	 */
	private static boolean showEvaluationDialog(UIController uiController, LicenseChecker licChecker) throws SchedException { 
		boolean isExpired = licChecker.isExpired(); 
		if (evalDialog == null) {
			evalDialog = new EvaluationDialog(uiController);
		}
		evalDialog.showDialog(isExpired);
		return evalDialog.canStart();
	}

	/**
	 * The notice appears only when the settings report converted passwords; console runs get the
	 * NoGui text.
	 */
	private static void showConvertedPasswordsMessageIfNeeded(Settings settings, boolean noGUI) {
		if (settings.isPasswordsWereConverted()) {
			if (noGUI) {
				System.out.println(Resources.get(RES_PREFIX + "passwordsConvertedNoGui"));
			} else {
				CustomOptionPane.showMessageDialog(null, Resources.get(RES_PREFIX + "passwordsConverted"), Resources.get("Global.popup_title"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
}
