/*
 * Runs scheduler job scripts in the Rhino JavaScript engine, either directly or under a graphical
 * debugger, and supplies the host objects those scripts call. runScript and debugScript build the
 * same scope: Rhino's standard objects plus a sealed prototype holding instances of the inner
 * classes Scheduler, Process, Directory, File, FTP, Mail, Database, Web, Time, Service and
 * ScriptLibrary, the shared DDE object and a Globals store, while a class shutter limits which
 * Java classes scripts may reach. Most host methods forward to the runner's RemoteOperationsImpl,
 * its per-run command helper or static utility classes, and rewrap failures as SchedException for
 * the script. The inner objects share the runner's fields: the command helper, the current FTP
 * helper, the open database connection, the job name and the DDE channel list. After a run, or on
 * stop(), the FTP connection and DDE channels are closed.
 */
package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.Mailer;
import com.allelia.jscheduler.business.MessageDetails;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.agent.remote.RemoteAgent;
import com.allelia.jscheduler.business.dde.DDEUtil;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.remotecontrol.RemoteOperations;
import com.allelia.jscheduler.business.remotecontrol.RemoteOperationsImpl;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.AbstractFTPUtil;
import com.allelia.jscheduler.common.util.DirFile;
import com.allelia.jscheduler.common.util.FTPSSHUtil;
import com.allelia.jscheduler.common.util.FTPSSLUtil;
import com.allelia.jscheduler.common.util.FTPUtil;
import com.allelia.jscheduler.common.util.Globals;
import com.allelia.jscheduler.common.util.MiscUtils;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.ServiceUtil;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.common.util.TimeUtil;
import com.allelia.jscheduler.common.util.WebUtil;
import com.allelia.jscheduler.common.util.ZipUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.ModalFrameUtil;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.StringHolder;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

public class JavaScriptRunner {
    /**
     * Resource-key prefixes: DEBUG_PREFIX for debugger dialog texts, RES_PREFIX for the messages
     * host methods put into SchedExceptions, for example RES_PREFIX + "invalidAgent".
     */
    private static String DEBUG_PREFIX = "Debugger."; 
    private static String RES_PREFIX = "JavaScript."; 

    private static Logger log = Logger.getLogger(JavaScriptRunner.class);
    private Business business = null;
    /**
     * Gateway for job, folder, queue, calendar, option, log and script-library operations; its
     * calls report failure by returning RemoteOperations.OPERATION_FAILED, after which
     * getLastError() supplies the text the host methods rethrow.
     */
    RemoteOperationsImpl ro = null;
    /**
     * Command helper shared by the File, Directory, Process and Database host objects; runScript
     * and debugScript assign a fresh instance when they build a scope.
     */
    private JavaScriptCommand cmd = null;
    /**
     * Current FTP helper: null until FTP.config picks a protocol or an FTP call creates the
     * plain-FTP default; its connection is closed after each run and by stop().
     */
    private AbstractFTPUtil ftpUtil = null;
    
    /**
     * Connector and connection opened by Database.connect or connectFile; they persist between
     * Database calls so execute, retrieve and exportToFile reuse the same connection.
     */
    SqlConnector sqlConnector = null;
	Connection dbConnection = null;

    /**
     * Debugger window kept between debugScript calls; while it is still valid it is shown again
     * instead of building a new scope.
     */
    JavaScriptDebuggerGUI debugGUI = null;
	
	/**
	 * Title of message dialogs and the job name in JDBC trace headers and agent log messages; it
	 * keeps this default unless debugScript sets it.
	 */
	private String jobName = "24x7 Scheduler"; 
    /**
     * Last text passed to messageBox, stdOutput or stdError, stored trimmed.
     */
    private String message = ""; 
    /**
     * Single DDE host object reused across runs; dispose() closes its channels but leaves the
     * object usable for the next scope.
     */
    private DDE dde = null;

    /**
     * The business object must also implement BusinessInternal, since the cast below throws
     * ClassCastException otherwise.
     */
    public JavaScriptRunner(Business business) {
        this.business = business;
		ro = new RemoteOperationsImpl((BusinessInternal) business);
        ftpUtil = null;
        dde = new DDE();
    }

	/**
	 * The caller must pass a Context already entered on the current thread. The script runs to
	 * completion inside this call, and the finally block closes the FTP connection and DDE
	 * channels the script left open, also when the script throws. Only an IOException from reading
	 * the source is logged here; Rhino errors raised by the script propagate to the caller after
	 * that cleanup.
	 */
	public void runScript(Context context, String script) {
		try {
		    // A fresh command helper for this run; the host objects created below reach it through
		    // the cmd field.
		    cmd = new JavaScriptCommand();
	        ScriptableObject scope = context.initStandardObjects();
	        // Rhino allows one class shutter per Context and throws SecurityException when one is
	        // already set, so the context passed in must not have one yet.
	        context.setClassShutter(new ClassShutterImpl());
	        
	        // Host objects live in a sealed prototype of the script scope
	        ScriptableObject scope2 = new ScriptableObject() {
				@Override
				public String getClassName() {
					return "scope2";
				}
	        };
	        // Rhino wraps the host objects with the class cache of the top-level scope
	        scope2.setParentScope(scope);
	 		
	        // The globals store lives under the process working directory, so runs started from
	        // the same directory share it.
	        String globalsPath = System.getProperty("user.dir") + java.io.File.separator + "globals";
	        ScriptableObject.putProperty(scope2, "Scheduler", Context.javaToJS(new Scheduler(), scope2));
	        ScriptableObject.putProperty(scope2, "Process", Context.javaToJS(new Process(), scope2));
	        ScriptableObject.putProperty(scope2, "Directory", Context.javaToJS(new Directory(), scope2));
	        ScriptableObject.putProperty(scope2, "File", Context.javaToJS(new File(), scope2));
	        ScriptableObject.putProperty(scope2, "FTP", Context.javaToJS(new FTP(), scope2));
	        ScriptableObject.putProperty(scope2, "Mail", Context.javaToJS(new Mail(), scope2));
	        ScriptableObject.putProperty(scope2, "Database", Context.javaToJS(new Database(), scope2));
	        ScriptableObject.putProperty(scope2, "Web", Context.javaToJS(new Web(), scope2));
	        ScriptableObject.putProperty(scope2, "Time", Context.javaToJS(new Time(), scope2));
	        ScriptableObject.putProperty(scope2, "DDE", Context.javaToJS(dde, scope2));
	        ScriptableObject.putProperty(scope2, "Service", Context.javaToJS(new Service(), scope2));
	        ScriptableObject.putProperty(scope2, "Globals", Context.javaToJS(new Globals(globalsPath), scope2));
	        ScriptableObject.putProperty(scope2, "ScriptLibrary", Context.javaToJS(new ScriptLibrary(), scope2));
	        // Sealing stops scripts from adding, redefining or deleting the host objects; since
	        // scope2 is only the prototype of scope, a script assignment such as File = 1 creates
	        // a property on scope that shadows the host object instead of changing it.
	        scope2.sealObject();
	        scope.setPrototype(scope2);
	        
			log.debug("runScript: JavaScriptRunner");
			try {
				context.evaluateReader(scope, new StringReader(script), null,
						0, null);
				
			} catch (IOException ex) {
	            log.error(ex);
			}
		} finally {
			try {
				if (ftpUtil != null)
					ftpUtil.closeFtpConnection();
				if (dde != null)
					dde.dispose();
			} catch (SchedException e) {
                log.error(e);
            }
		}
	}

	/**
	 * Opens the script in the Rhino debugger window and shows it modally over owner. The scope and
	 * debugger are built only on the first call or after the previous window became invalid;
	 * otherwise the existing window is reused together with the scope, host objects and command
	 * helper set up for it earlier.
	 */
	public void debugScript(UIController controller, JFrame owner, JID jid, String jobName, String script) {
		log.debug("debugJob: init - " + jobName);
		
		// Assigned before any window is built so dialogs and trace headers carry this job's name.
		this.jobName = jobName;
		
		if (this.debugGUI != null && this.debugGUI.isValid()) {
			debugGUI.setVisible(true);
		}
		else {
			JavaScriptContextFactory cxFactory;
			// Rhino lets ContextFactory.initGlobal succeed only once per process, so the factory
			// is installed only when the current global is not already a JavaScriptContextFactory;
			// later calls reuse it, and the debugger attaches to it below.
			if (ContextFactory.getGlobal() instanceof JavaScriptContextFactory) {
				cxFactory = (JavaScriptContextFactory) ContextFactory.getGlobal();
			}
			else {
				cxFactory = new JavaScriptContextFactory();
				ContextFactory.initGlobal(cxFactory);
			}

			// Enters a context from the global factory chosen above; the matching Context.exit()
			// sits in the finally block, so the context is left before the modal window is shown
			// further down.
			Context context = Context.enter();
			
			this.cmd = new JavaScriptCommand();
	
	        ScriptableObject scope = context.initStandardObjects();
	
			// A failure to set the shutter, such as Rhino's SecurityException when the context
			// already has one, is ignored and the existing shutter stays.
			try {
				context.setClassShutter(new ClassShutterImpl());
			}
			catch (Exception e) {
			}
			
			try {
		        ScriptableObject scope2 = new ScriptableObject() {
					@Override
					public String getClassName() {
						return "scope2";
					}
		        };
		        scope2.setParentScope(scope);
		        
		        String globalsPath = System.getProperty("user.dir") + java.io.File.separator + "globals";
		        
		        // Kept in a local so the debugger window can be made its parent once that window
		        // exists.
		        Scheduler schedulerObject = new Scheduler();
		 		
		        ScriptableObject.putProperty(scope2, "Scheduler", Context.javaToJS(schedulerObject, scope2));
		        ScriptableObject.putProperty(scope2, "Process", Context.javaToJS(new Process(), scope2));
		        ScriptableObject.putProperty(scope2, "Directory", Context.javaToJS(new Directory(), scope2));
		        ScriptableObject.putProperty(scope2, "File", Context.javaToJS(new File(), scope2));
		        ScriptableObject.putProperty(scope2, "FTP", Context.javaToJS(new FTP(), scope2));
		        ScriptableObject.putProperty(scope2, "Mail", Context.javaToJS(new Mail(), scope2));
		        ScriptableObject.putProperty(scope2, "Database", Context.javaToJS(new Database(), scope2));
		        ScriptableObject.putProperty(scope2, "Web", Context.javaToJS(new Web(), scope2));
		        ScriptableObject.putProperty(scope2, "Time", Context.javaToJS(new Time(), scope2));
		        ScriptableObject.putProperty(scope2, "DDE", Context.javaToJS(dde, scope2));
		        ScriptableObject.putProperty(scope2, "Service", Context.javaToJS(new Service(), scope2));
		        ScriptableObject.putProperty(scope2, "Globals", Context.javaToJS(new Globals(globalsPath), scope2));
		        ScriptableObject.putProperty(scope2, "ScriptLibrary", Context.javaToJS(new ScriptLibrary(), scope2));
		        scope2.sealObject();
		        scope.setPrototype(scope2);
		        
		        
	            log.debug("debugJob: started");
				log.debug("debugJob: initializing debugger GUI");
	
				// The provider hands this prepared scope to the debugger, so scripts started from
				// the debugger window see the same host objects.
				org.mozilla.javascript.tools.debugger.ScopeProvider provider = RunProxy
						.newScopeProvider(scope);
	
				JavaScriptDebugger db = new JavaScriptDebugger();
				this.debugGUI = new JavaScriptDebuggerGUI(controller, db, jid, jobName);
				// With a parent window set, Scheduler.messageBox shows its dialog directly over
				// the debugger instead of posting it to the event thread.
				schedulerObject.setParentWindow(debugGUI);
				debugGUI.setSize(600, 460);
				debugGUI.pack();
				debugGUI.setExtendedState(Frame.MAXIMIZED_BOTH);
				debugGUI.setVisible(true);
				
				// These flags are copied into the menu checkboxes right below, so the menu shows
				// the state the debugger really starts with.
				db.breakOnExceptions = true;
				db.breakOnEnter = false;
				db.breakFlag = true;

				debugGUI.menubar.breakOnExceptions.setSelected(db.breakOnExceptions);
				debugGUI.menubar.breakOnEnter.setSelected(db.breakOnEnter);
	
				// attachTo registers the debugger with the context factory so contexts it creates
				// are traced; the scope provider is assigned afterwards.
				db.attachTo(cxFactory);
				db.scopeProvider = provider;

			}
			catch (Exception ex) {
	            // On any setup failure the user sees the error text, the FTP connection and DDE
	            // channels are released, the context is cast to the factory's custom type and told
	            // to stop, and the method returns before the window is loaded.
	            log.debug("debugJob error: " + ex.getMessage());
                log.error(ex);
				CustomOptionPane.showMessageDialog(owner, Resources.get(DEBUG_PREFIX + "debuggerError") + 
						"\n\n" + ex.getMessage(), jobName, JOptionPane.OK_OPTION);
				try {
					if (ftpUtil != null)
						ftpUtil.closeFtpConnection();
					if (dde != null)
						dde.dispose();
				} catch (SchedException e) {
	                log.error(e);
	            }
				((JavaScriptContextFactory.JSCustomContext) context).stopJScript();
				return;
			}
			finally {
				Context.exit();
			}

		}

		// Reached on both the reuse and the build path: loads this script into the window, then
		// shows it modally over owner.
		debugGUI.debugScript(jobName, script);

		ModalFrameUtil.showAsModal(debugGUI, owner);

		
		try {
			// Any exception while bringing owner to the front, including one from a null owner, is
			// ignored.
			owner.toFront();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Releases what a running script holds: the FTP connection and each DDE channel still listed
	 * by the DDE host object. A failure closing FTP is logged and the DDE channels are disposed
	 * anyway.
	 */
	public void stop() {
		try {
			if (ftpUtil != null)
				ftpUtil.closeFtpConnection();
		} catch (SchedException e) {
            log.error(e);
        }
		if (dde != null)
			dde.dispose();
	}
	
    // Hides all other Java classes from scripts. Rhino asks the shutter for the class of every
    // Java object a script gets, so the host objects and the values they return stay visible:
    // strings, numbers, dates, arrays (java.lang.Object) and remote agent stubs (proxy classes).
    private class ClassShutterImpl implements ClassShutter {
		/**
		 * Examples: JavaScriptRunner$File passes the prefix test, java.lang.String is on the list,
		 * jdk.proxy2.$Proxy15 matches the pattern, and java.io.File is refused.
		 */
		public boolean visibleToScripts(String fullClassName) {
				return fullClassName.startsWith(JavaScriptRunner.class.getName() + "$")
						|| java.util.Arrays.asList("java.lang.String", "java.lang.Integer", "java.lang.Long",
								"java.lang.Double", "java.lang.Boolean", "java.util.Date", "java.lang.Object",
								Globals.class.getName()).contains(fullClassName)
						|| fullClassName.matches("(com\\.sun|jdk)\\.proxy[0-9]*\\.\\$Proxy[0-9]+");
        }
    }
	
	
	/**
	 * Script-facing file API: most methods forward to the per-run command helper, zip methods to
	 * ZipUtil, attribute methods to DirFile, and agent methods connect through the business agent
	 * server. TO_REMOTE and FROM_REMOTE are the direction values transferEx compares against.
	 */
	public class File {
		public String TO_REMOTE = "ToRemote";
		public String FROM_REMOTE = "FromRemote";
		public String ORIGIN_START = "START";
		public String ORIGIN_END = "END";
		public String ORIGIN_CURRENT = "CURRENT";

		public String[] splitName(String path) throws SchedException {
			return JavaScriptCommand.execSplitFileName(path);
		}

		public boolean exists(String path) throws SchedException {
			return cmd.execFileExists(path);
		}

		public void remove(String path) throws SchedException {
			cmd.execFileDelete(path);
		}

		public void rename(String oldPath, String newPath) throws SchedException {
			cmd.execFileRename(oldPath, newPath);
		}

		/**
		 * Implemented as copy followed by delete: if the copy throws, the source is untouched; if
		 * the delete throws, the file exists at both paths.
		 */
		public void move(String source, String target) throws SchedException {
			cmd.execFileCopy(source, target);
			cmd.execFileDelete(source);
		}

		public void copy(String source, String target) throws SchedException {
			cmd.execFileCopy(source, target);
		}

		/**
		 * Wraps the helper's java.util.Date in the script-side Date host object so scripts get its
		 * 1-based month accessors.
		 */
		public Date dateTime(String path) throws SchedException {
			java.util.Date date = cmd.execFileDateTime(path);
			log.debug(date);

			Date result = new Date();
			result.init(date);
			return result;
		}

		public void save(String path, String data) throws SchedException {
			cmd.execFileSave(path, data);
		}

		public long size(String path) throws SchedException {
			return cmd.execFileSize(path);
		}

		public long checksum(String path) throws SchedException {
			return cmd.execFileCheckSum(path);
		}

		public String readAll(String path) throws SchedException {
			return cmd.execFileReadAll(path);
		}

		/**
		 * Returns an integer handle that read, write, getPos, setPos and close take;
		 * Database.exportToFile uses the same sequence with the flag "Write".
		 */
		public int open(String fileName, String flag, boolean lockRegion) throws SchedException {
			return cmd.execFileOpen(fileName, flag, lockRegion);
		}

		public String read(int handle, int length) throws SchedException {
			return cmd.execFileRead(handle, length);
		}

		public void write(int handle, String data) throws SchedException {
			cmd.execFileWrite(handle, data);
		}

		public void close(int handle) throws SchedException {
			cmd.execFileClose(handle);
		}

		public int getPos(int handle) throws SchedException {
			return cmd.execFileGetPos(handle);
		}

		public void setPos(int handle, int offset, String origin) throws SchedException {
			cmd.execFileSetPos(handle, offset, origin);
		}

		/**
		 * The list is split on commas without trimming, so "a.txt, b.txt" yields "a.txt" and "
		 * b.txt" with a leading space; zipEx takes an array and skips the split.
		 */
		public void zip(String zipFileName, String sourceFiles) throws SchedException {
			ZipUtil.zip(zipFileName, sourceFiles.split(","));
		}

		public void zipEx(String zipFileName, String[] sourceFiles) throws SchedException {
			ZipUtil.zip(zipFileName, sourceFiles);
		}

		public void unzip(String zipFileName, String targetDir) throws SchedException {
			ZipUtil.unzip(zipFileName, targetDir);
		}

		/**
		 * Connects to a configured agent and returns its proxy after two checks in order: the
		 * agent must accept this scheduler's license serial number, then the credentials. When the
		 * agent is marked encrypted, the user name and authentication are encrypted first and the
		 * flag goes along to testConnection. Success is logged as an INFO message with job id 0
		 * and jobName as title.
		 */
		public RemoteAgent agentConnect(String agentName, String userName, String authentication)
				throws SchedException {
			JobAgent agent = business.getAgentSet().get(agentName);
	
			// An unknown agent name fails with IMPOSSIBLE_ACTION before any connection attempt.
			if (agent == null) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, 
					Resources.get(RES_PREFIX + "invalidAgent", agentName));
			}
	
			try {
				if (agent.isEncrypted()) {
					try {
						userName = StringUtil.encryptValue(userName);
						authentication = StringUtil.encryptValue(authentication);
					}
					catch (UnsupportedEncodingException e) {
				    	log.debug("UnsupportedEncodingException: Data encryption failed");
						throw new SchedException(SchedException.IMPOSSIBLE_ACTION);
					}
				}

				RemoteAgent proxy = business.getAgentServer().connect(agent);
	
				if (!proxy.checkLicense(business.getLicenseManager().getSerialNumber()))
					throw new Exception(Resources.get(LogRecord.REMOTE_JOB_LICENSE_WRONG_CODE));
	
				if (!proxy.testConnection(userName, authentication, agent.isEncrypted()))
					throw new Exception(Resources.get(LogRecord.SECURITY_FAILED_CODE));
	
				String msgStr = Resources.get(LogRecord.AGENT_CONTACTED_CODE, agent.getName());

				new Scheduler().logAddMessage("INFO",
						0, jobName, msgStr);
				return proxy;
			} catch (Exception e) {
				throw new SchedException(21, 
						e.getMessage());
			}
		}

		public void transfer(String remoteAgentName, String sourceFile,
				String targetFile, String userName, String password)
				throws SchedException {
			// Each call looks up, connects and checks the agent anew before copying one local file
			// to the remote target.
			RemoteAgent agent = this.agentConnect(remoteAgentName, userName, password);

			// Creates a command helper when none exists yet, so transfers also work when no scope
			// setup has assigned one.
			if (cmd == null) {
				cmd = new JavaScriptCommand();
			}

			cmd.transferTo(agent, sourceFile, targetFile);
		}

		public void transferEx(String remoteAgentName, String direction,
				String[] sourceFiles, String[] targetFiles, String userName,
				String password) throws SchedException {
			// sourceFiles[i] goes to targetFiles[i], so both arrays must have the same length;
			// this check runs before any connection.
			if (sourceFiles.length != targetFiles.length) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, 
						Resources.get(RES_PREFIX + "transferFileSizeParmFailed"));
			}

			// Direction must equal TO_REMOTE or FROM_REMOTE exactly, letter case included;
			// anything else fails without connecting. Pairs are copied in array order and a
			// failure stops the loop, leaving earlier pairs transferred.
			if (direction.equals(TO_REMOTE)) {
				RemoteAgent agent = this.agentConnect(remoteAgentName, userName, password);

				if (cmd == null) {
					cmd = new JavaScriptCommand();
				}

				for (int i = 0; i < sourceFiles.length; i++)
					cmd.transferTo(agent, sourceFiles[i], targetFiles[i]);
			}
			else if (direction.equals(FROM_REMOTE)) {
				RemoteAgent agent = this.agentConnect(remoteAgentName, userName, password);

				if (cmd == null) {
					cmd = new JavaScriptCommand();
				}

				for (int i = 0; i < sourceFiles.length; i++)
					cmd.transferFrom(agent, sourceFiles[i], targetFiles[i]);
			}
			else
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, 
					Resources.get(RES_PREFIX + "transferFileDirParmFailed"));
		}

		/**
		 * The attribute methods pass the path and int through to DirFile unchanged and rewrap any
		 * failure as INPUT_OUTPUT_ERROR with the original message.
		 */
		public void setAttr(String filePath, int fileAttribute) throws SchedException {
			try {
				DirFile.fileSetAttr(filePath, fileAttribute);
			} catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
            }
		}

		public void setAttrEx(String filePath, int fileAttribute) throws SchedException {
			try {
				DirFile.fileSetAttrEx(filePath, fileAttribute);
			} catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
            }
		}

		public void setAttrPosix(String filePath, int canOthersWrite) throws SchedException {
			try {
				DirFile.fileSetAttrPosix(filePath, canOthersWrite);
			} catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
            }
		}

		public void setAttrPosixEx(String filePath, int canOthersWrite) throws SchedException {
			try {
				DirFile.fileSetAttrPosixEx(filePath, canOthersWrite);
			} catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
            }
		}

		public int getAttr(String filePath) throws SchedException {
			try {
				return DirFile.fileGetAttr(filePath);
			} catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
            }
		}
		
		public int getAttrPosix(String filePath) throws SchedException {
			try {
				return DirFile.fileGetAttrPosix(filePath);
			} catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
            }
		}
		
	}

	/**
	 * Result of Process.runAndWait: the started process id and its captured output; toString
	 * prints "<null>" when no output was set.
	 */
	public class RunAndWaitInfo {
		private String output;
		private int pid;

		public void setOutput(String out) {
			output = out;
		}

		public void setProcessId(int pid) {
			this.pid = pid;
		}

		public String getOutput() {
			return output;
		}

		public int getProcessId() {
			return pid;
		}

		public String toString() {
			return "Process ID: " + pid + ". Output: "
					+ (output == null ? "<null>" : output);
		}
	}

	/**
	 * Result of the directory comparison methods, holding the two texts the comparison helpers
	 * filled; scripts can only read them.
	 */
	public class CompareInfo {
		private String remoteList, localList;

		public CompareInfo(String local, String remote) {
			this.localList = local;
			this.remoteList = remote;
		}

		public String getRemoteList() {
			return remoteList;
		}

		public String getLocalList() {
			return localList;
		}

		public String toString() {
			return "Remote list: "
					+ (remoteList == null ? "<null>" : remoteList)
					+ ". Local list: "
					+ (localList == null ? "<null>" : localList);
		}
	}

    /**
     * Script clock and calendar utilities. The calendar is filled in when this object is created
     * during scope setup and is not updated afterwards, so getYear through getSecond all read that
     * same instant.
     */
    public class Time {
        private Calendar calendar = new GregorianCalendar();
        
        public int getYear() { return calendar.get(Calendar.YEAR); }
        /**
         * Calendar months run 0 to 11, so the +1 gives scripts 1 to 12.
         */
        public int getMonth() { return calendar.get(Calendar.MONTH) + 1; }
        public int getDay() { return calendar.get(Calendar.DAY_OF_MONTH); }
        public int getHour() { return calendar.get(Calendar.HOUR_OF_DAY); }
        public int getMinute() { return calendar.get(Calendar.MINUTE); }
        public int getSecond() { return calendar.get(Calendar.SECOND); }
        
		/**
		 * Overload for a plain java.util.Date: wraps it in the Date host object and delegates.
		 */
		public boolean isCalendarDay(int calendarId, java.util.Date time) throws SchedException {
			Date checkDate = new Date();
			checkDate.init(time);
            return isCalendarDay(calendarId, checkDate);
        }
        
        /**
         * Fetches the calendar's days for the checked year as text and searches it for one record
         * of tab-separated year, month and day. The list gets a leading newline and the probe is
         * newline, year, tab, month, tab, day, tab, with the 1-based month, so only a whole record
         * start matches: day 3 of month 1 probes "\ny\t1\t3\t", which cannot match day 31 because
         * of the trailing tab.
         */
        public boolean isCalendarDay(int calendarId, Date checkDate) throws SchedException {
        	checkDetached();

            try {
                StringHolder strHolder = new StringHolder("");
                if (ro.getCalendarDays(new Integer(calendarId), 
                		new Integer(checkDate.getYear()), strHolder, false) == RemoteOperations.OPERATION_FAILED) {
                    throw new Exception(ro.getLastError());
                }

                String calDayList = strHolder.getValue().toString();
                String toCompare = String.format("\n%d\t%d\t%d\t",
                        new Integer[] {new Integer(checkDate.getYear()), 
							new Integer(checkDate.getMonth()),new Integer(checkDate.getDate())});
                calDayList = "\n" + calDayList;
                return calDayList.indexOf(toCompare) != -1;
            } catch (Exception e) {
                throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
            }
        }

        /**
         * Checks against the default job calendar, so a holiday here is any day listed in that
         * calendar.
         */
        public boolean isHoliday(Date checkDate) throws SchedException {
        	checkDetached();

        	return isCalendarDay(business.getJobCalendarSet().getDefault().getId().toInt(), checkDate);
        }

        /**
         * Calendar data comes from the running scheduler, so access is refused in job-on-demand
         * mode; Scheduler has the same guard.
         */
        private void checkDetached() throws SchedException {
            if (business.isJobOnDemandMode()) {
                throw new SchedException(SchedException.IMPOSSIBLE_ACTION, 
                		Resources.get(RES_PREFIX + "detachedAccessImpossible"));
            }
        }

        
		/**
		 * This and the following methods pass straight to TimeUtil and rewrap any failure as
		 * IMPOSSIBLE_ACTION with the original message.
		 */
		public java.util.Date atomicTime(String server, boolean isSet) throws SchedException {
			try {
				return TimeUtil.atomicTime(server, isSet);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						e.getMessage());
			}
		}

		public java.util.Date hostTime(String server) throws SchedException {
			try {
				return TimeUtil.hostTime(server);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						e.getMessage());
			}
		}

		public long dateDiff(java.util.Date startDate, java.util.Date endDate)
				throws SchedException {
			try {
				return TimeUtil.dateDiff(startDate, endDate);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						e.getMessage());
			}
		}

		public long timeDiff(java.util.Date startTime, java.util.Date endTime)
				throws SchedException {
			try {
				return TimeUtil.timeDiff(startTime, endTime);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						e.getMessage());
			}
		}

		public long dateTimeDiff(java.util.Date startDate, java.util.Date endDate)
				throws SchedException {
			try {
				return TimeUtil.dateTimeDiff(startDate, endDate);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						e.getMessage());
			}
		}

		public long timer(long startTime) throws SchedException {
			try {
				return TimeUtil.timer(startTime);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						e.getMessage());
			}
		}
    }

    /**
     * Script-side date with 1-based months: set takes month 1 to 12 and stores month - 1 in the
     * Calendar, and getMonth adds 1 back, so set(y, 3, d) stores Calendar month 2 and getMonth()
     * returns 3. Fields a set call does not name keep their values from creation time.
     */
    public class Date {
        private Calendar calendar = new GregorianCalendar();
        /**
         * Private initializers that File.dateTime, Time.isCalendarDay and FTP.fileDateTime use to
         * wrap an existing instant; scripts cannot call them.
         */
        private void init(java.util.Date date) {
            calendar.setTimeInMillis(date.getTime());
        }

        private void init(long time) {
            calendar.setTimeInMillis(time);
        }
        
        public void set(int year, int month, int date) {
            calendar.set(year, month - 1, date);
        }
        
        public void set(int year, int month, int date, int hour, int minute) {
            calendar.set(year, month - 1, date, hour, minute);
        }
        
        public void set(int year, int month, int date, int hour, int minute, int second) {
            calendar.set(year, month - 1, date, hour, minute, second);
        }

        /**
         * Hands a java.util.Date back for methods such as Time.dateDiff that take one.
         */
        public java.util.Date get() {
            return calendar.getTime();
        }
        
        public int getYear() { return calendar.get(Calendar.YEAR); }
        public int getMonth() { return calendar.get(Calendar.MONTH) + 1; }
        public int getDate() { return calendar.get(Calendar.DAY_OF_MONTH); }
        public int getHour() { return calendar.get(Calendar.HOUR_OF_DAY); }
        public int getMinute() { return calendar.get(Calendar.MINUTE); }
        public int getSecond() { return calendar.get(Calendar.SECOND); }
    }

	/**
	 * HTTP helpers for scripts: getFile and postData stream the response body into a local file in
	 * 1024-byte chunks, the other methods delegate to WebUtil. Failures become WEB_ERROR in the
	 * two streaming methods and IMPOSSIBLE_ACTION in the rest.
	 */
	public class Web {
		public void getFile(String url, String targetFileName) throws SchedException {
			String fileURL = url;

			OutputStream out = null;
			URLConnection conn = null;
			InputStream in = null;

			try {
				URL source = new URL(fileURL);
				String destination = targetFileName;
				// The target file is opened for writing, and so created or emptied, before the
				// connection is made; a connection or read failure therefore leaves an empty or
				// partial file, while a malformed URL fails earlier without touching it.
				out = new BufferedOutputStream(new FileOutputStream(destination));
				conn = source.openConnection();
				in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				long totalBytes = 0;
				int numRead = 0;
				log.debug("Downloading file...");
				while ((numRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, numRead);
					totalBytes += numRead;
				}
				log.debug("Written: " + targetFileName + " - " + totalBytes + " bytes");
			}
			catch (Exception e) {
				throw new SchedException(SchedException.WEB_ERROR, e.getMessage());
			}
			finally {
				// Close errors are ignored so they cannot replace the original exception or fail a
				// completed download.
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				}
				catch (IOException ioe) {
				}
			}
		}

		public void postData(String url, String postData, String targetFileName) throws SchedException {
			String fileURL = url;

			OutputStream out = null;
			URLConnection conn = null;
			InputStream in = null;

			try {
				log.debug("Sending data...");
				URL source = new URL(fileURL);
				String destination = targetFileName;
				conn = source.openConnection();
				// setDoOutput(true) must come before getOutputStream(), which otherwise refuses to
				// send a body; the body is then written with the platform default charset.
				conn.setDoOutput(true);
				out = new BufferedOutputStream(new FileOutputStream(destination));

				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				wr.write(postData);
				wr.flush();

				log.debug("Downloading response and saving to file...");
				in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				long totalBytes = 0;
				int numRead = 0;
				while ((numRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, numRead);
					totalBytes += numRead;
				}
				log.debug("Written: " + targetFileName + " - " + totalBytes + " bytes");
			}
			catch (Exception e) {
				throw new SchedException(SchedException.WEB_ERROR, e.getMessage());
			}
			finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				}
				catch (IOException ioe) {
				}
			}
		}

		public String HTMLencode(String text) throws SchedException {
			try {
				return WebUtil.encodeHTML(text);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
					.getMessage());
			}
		}

		public String stripHTML(String text) throws SchedException {
			try {
				return WebUtil.webStripHTMLTags(text);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public String URLEncode(String text) throws SchedException {
			try {
				return WebUtil.webURLEncode(text);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public void openPage(String url) throws SchedException {
			try {
				WebUtil.webOpenPage(url);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public void getDataWithLogin(String url, String userNameField, String passwordField,
				String userNameValue, String passwordValue, String buttonNameValue, String targetFileName) throws SchedException {
			try {
				WebUtil.getDataWithLogin(url, userNameField, passwordField, userNameValue,
						passwordValue, buttonNameValue, targetFileName);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public void postDataWithLogin(String url, String userNameField, String passwordField,
				String postData, String userNameValue, String passwordValue, String buttonNameValue, String targetFileName)
				throws SchedException {
			try {
				WebUtil.postDataWithLogin(url, userNameField, passwordField, postData,
						userNameValue, passwordValue, buttonNameValue, targetFileName);
			}
			catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
					.getMessage());
			}
		}
	}

    /**
     * Channel tracker around DDEUtil: channels opened here are remembered so dispose() can close
     * any a script leaves open. Failures in open, close, execute, getData and setData are rethrown
     * as DDE_ERROR.
     */
    public class DDE {
    	private List<Integer> channels = new ArrayList<Integer>(); 
    	
    	public int open(String service, String topic) throws SchedException {
    		try {
    			int index = DDEUtil.open(service, topic);
    			// An index already listed is not added twice, so a single close removes it.
    			if (!channels.contains(index))
    				channels.add(index);

    			return index;
    		}
    		catch (Exception e) {
    			throw new SchedException(SchedException.DDE_ERROR, e.getMessage());
    		}
    	}
    	
    	public void close(int channel) throws SchedException {
    		try {
    			DDEUtil.close(channel);

    			if (channels.contains(channel))
    				channels.remove(Integer.valueOf(channel));

    		}
    		catch (Exception e) {
    			throw new SchedException(SchedException.DDE_ERROR, e.getMessage());
    		}
    	}
    	
    	/**
    	 * Errors closing one channel are ignored so the remaining channels still close; the list
    	 * is cleared afterwards.
    	 */
    	public void dispose() {
    		for(Integer channel : channels) {
    			try {
    				DDEUtil.close(channel);
    			}
    			catch (Exception e) {
    			}
    		}
    		channels.clear();
    	}

    	public void execute(int channel, String command) throws SchedException {
    		try {
    			DDEUtil.execute(channel, command);
    		}
    		catch (Exception e) {
    			throw new SchedException(SchedException.DDE_ERROR, e.getMessage());
    		}
    	}

    	public String getData(int channel, String item) throws SchedException {
    		try {
    			return DDEUtil.getData(channel, item);
    		}
    		catch (Exception e) {
    			throw new SchedException(SchedException.DDE_ERROR, e.getMessage());
    		}
    	}

    	public void setData(int channel, String item, String value) throws SchedException {
    		try {
    			DDEUtil.setData(channel, item, value);
    		}
    		catch (Exception e) {
    			throw new SchedException(SchedException.DDE_ERROR, e.getMessage());
    		}
    	}
    }
    
	/**
	 * Main script API to the scheduler: job, folder, queue, agent, calendar, option and log
	 * operations, mostly through ro, plus console and message-box I/O. Most ro calls signal
	 * failure with OPERATION_FAILED, and the method then rethrows ro.getLastError() as
	 * IMPOSSIBLE_ACTION. Methods that start with checkDetached refuse to work in job-on-demand
	 * mode.
	 */
	public class Scheduler {

		/**
		 * Parent for message dialogs; only debugScript sets it, so it stays null for runs started
		 * through runScript.
		 */
		JFrame frameOrNull = null;



		public void setParentWindow(JFrame frameOrNull) {
			this.frameOrNull = frameOrNull;
		}

		/**
		 * Shows the trimmed text in a dialog titled with jobName, or falls back to console output
		 * when there is no GUI. With the GUI disabled or in job-on-demand mode the text goes to
		 * the log and stdout, and a warning record notes that message boxes cannot be used.
		 */
		public void messageBox(String message) {
			if (JavaScriptRunner.this.message == null)
				JavaScriptRunner.this.message = "";

			JavaScriptRunner.this.message = message.trim();
			log.debug("Scheduler.MessageBox(): " + JavaScriptRunner.this.message);
			
			if (business.isGUIDisabled() || business.isJobOnDemandMode()) {
				log.info(JavaScriptRunner.this.message);
				stdOutput(JavaScriptRunner.this.message);
				try {
					LogRecord lr = new LogRecord(LogRecord.WARNING_TYPE,
							Resources.get(RES_PREFIX + "cannotUseMessageBox"));
					business.getLogger().addLogRecord(lr);
				} catch (Exception e) {
				}
			}
			else {
				// With a parent window or on the event dispatch thread the dialog is shown here
				// and the script waits until it is closed; from any other thread, without a
				// parent, it is posted to the event thread with a temporary titled frame and the
				// script continues at once.
				if (frameOrNull != null || SwingUtilities.isEventDispatchThread()) {
					JOptionPane.showMessageDialog(frameOrNull, JavaScriptRunner.this.message, 
						jobName, JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					java.lang.Runnable runnable = new java.lang.Runnable() {
						// The text is copied when the Runnable is created, so later calls that
						// replace message do not change what this dialog shows.
						private String msgText = JavaScriptRunner.this.message;
						
						public void run() {
							JFrame fram = new JFrame();
							fram.setTitle(jobName);
							fram.setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/bigwatch.gif"));
							JOptionPane.showMessageDialog(fram, msgText,
									jobName, JOptionPane.INFORMATION_MESSAGE);
							fram.dispose();
						}
					};	
					javax.swing.SwingUtilities.invokeLater(runnable);
				}
			}
		}
		
		/**
		 * Writes the trimmed text to standard output and flushes at once so the line is not held
		 * in a buffer; stdError below does the same on standard error.
		 */
		public void stdOutput(String message) {
			if (JavaScriptRunner.this.message == null)
				JavaScriptRunner.this.message = "";

			JavaScriptRunner.this.message = message.trim();
			log.debug("Scheduler.stdOutput(): " + JavaScriptRunner.this.message);
			System.out.println(JavaScriptRunner.this.message);
			System.out.flush();
		}
		
		public void stdError(String message) {
			if (JavaScriptRunner.this.message == null)
				JavaScriptRunner.this.message = "";

			JavaScriptRunner.this.message = message.trim();
			log.debug("Scheduler.stdError(): " + JavaScriptRunner.this.message);
			System.err.println(JavaScriptRunner.this.message);
			System.err.flush();
		}        
		
		
		/**
		 * Outside job-on-demand mode this always throws IMPOSSIBLE_ACTION.
		 */
		public void exitProcess(int exitCode) throws SchedException {
			log.debug("Scheduler.exitProcess(): " + JavaScriptRunner.this.message);
			
			if (!business.isJobOnDemandMode()) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
					"exitProcess method can be called in detached jobs only.");
			}
		}        

		
		/**
		 * Reads standard input line by line until end of input or the first empty line, joining
		 * lines with "\n": input lines "a", "b", "" give "a\nb". A blank first line returns the
		 * empty string at once.
		 */
		public String stdInput() throws SchedException {
			StringBuffer sBuf = new StringBuffer("");

			try {
				BufferedReader br = new BufferedReader(new 
						InputStreamReader(System.in));
				
				String str;
				while (((str = br.readLine()) != null) && (str.length() != 0)) {
	                sBuf.append((sBuf.length() > 0 ? "\n" : "") + str);
	            }
			}
			catch (IOException ioe) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						ioe.getMessage());
			}

			return sBuf.toString();
		}
		

		/**
		 * Adds an INFO record to the job's log naming the calling method; when ro finds no job for
		 * the id, no record is written.
		 */
		private void logJobInvocation(int jobId, String caller)
				throws SchedException {
			JobProperties jp = ro.getJob(Integer.toString(jobId));
			if (jp != null) {
				String msgStr = Resources.get(LogRecord.JOB_TRIGGERED_BY_SCRIPT, caller);
				LogRecord lr = new LogRecord(jp, LogRecord.INFO_TYPE, msgStr);
				business.getLogger().addLogRecord(lr);
			}
		}

		/**
		 * Logs the invocation before the run, so the record exists even when the run then fails.
		 * The two boolean flags go to runJobEx unchanged and its integer result is returned to the
		 * script.
		 */
		public int runJob(int jobId) throws SchedException {
			checkDetached();
			try {
				logJobInvocation(jobId, "runJob");

				Integer res = ro.runJobEx(new Integer(jobId).toString(), 
						false, true);
				if (res == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}

				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Same sequence as runJob, with the agent name passed through to ro.runRemoteJob.
		 */
		public int runRemoteJob(int jobId, String agent) throws SchedException {
			checkDetached();
			try {
				logJobInvocation(jobId, "runRemoteJob");

				Integer res = ro.runRemoteJob(new Integer(jobId).toString(),
						false, true, agent);

				if (res == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}

				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Like runJob but hands the job to ro.queueJob; queueRemoteJob below adds the agent name.
		 */
		public int queueJob(int jobId) throws SchedException {
			checkDetached();
			try {
				logJobInvocation(jobId, "queueJob");

				Integer res = ro.queueJob(new Integer(jobId).toString());
				if (res == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());

				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public int queueRemoteJob(int jobId, String agent) throws SchedException {
			checkDetached();
			try {
				logJobInvocation(jobId, "queueRemoteJob");

				Integer res = ro.queueRemoteJob(new Integer(jobId).toString(), agent);

				if (res == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());

				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Works on the queues directly rather than through ro: the job id is removed from each
		 * queue in the queue set, null entries are skipped, and nothing reports whether any queue
		 * held the job.
		 */
		public void killJob(int jobId) throws SchedException {
			checkDetached();

			JID jid = new JID(jobId);
			
			for (Enumeration e = business.getQueueSet().queues(); e
					.hasMoreElements();) {
				JobQueue jobQueue = (JobQueue) e.nextElement();
				if (jobQueue != null)
					jobQueue.removeJob(jid);
			}

		}


		/**
		 * holdJob through setJobProperty share one shape: mode check, one ro call with the id as
		 * an Integer or its decimal string as that ro method takes it, and ro.getLastError()
		 * rethrown on OPERATION_FAILED.
		 */
		public void holdJob(int jobId) throws SchedException {
			checkDetached();
			try {
				if (ro.holdJob(new Integer(jobId)) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void releaseJob(int jobId) throws SchedException {
			checkDetached();
			try {
				if (ro.releaseJob(new Integer(jobId)) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}


		public void enableJob(int jobId) throws SchedException {
			checkDetached();
			try {
				if (ro.enableJob(new Integer(jobId).toString()) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void disableJob(int jobId) throws SchedException {
			checkDetached();
			try {
				if (ro.disableJob(new Integer(jobId).toString()) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void setJobProperty(int jobId, String propName, String propValue)
				throws SchedException {
			checkDetached();
			try {
				if (ro.setJobProperty(new Integer(jobId).toString(), propName,
						propValue) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * A failed lookup returns -1 instead of throwing.
		 */
		public int findJob(String jobNameOrPath) throws SchedException {
			checkDetached();
			try {
				StringHolder idHolder = new StringHolder("");

				int jobId = -1;
				if (ro.getJobProperty(jobNameOrPath, "ID",
						idHolder) == RemoteOperations.OPERATION_FAILED) {
					jobId = -1;
				} else {
					// A non-numeric ID value makes parseInt throw, which the catch turns into
					// IMPOSSIBLE_ACTION rather than -1.
					jobId = Integer.parseInt((String) idHolder.getValue());
				}
				return jobId;
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Unboxes element by element into a primitive array for the script.
		 */
		private int[] convertIntegerArray(Integer[] integerArray) {
			int[] arr = new int[integerArray.length];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = integerArray[i].intValue();
			}
			return arr;
		}

		/**
		 * Parses ro's job list text: records are split on the platform line separator and the id
		 * is each record's first tab-separated field, so a record "12\tname" contributes 12. A
		 * failed ro call returns an empty array instead of throwing.
		 */
		public int[] getJobs() throws SchedException {
			checkDetached();
			try {
				StringHolder strHol = new StringHolder("");
				if (ro.getJobList(strHol, false) == RemoteOperations.OPERATION_FAILED)
					return new int[0];

				String result = (String) strHol.getValue();

				String[] jobRecords = result.split(System
						.getProperty("line.separator"));

				List jobIds = new ArrayList();
				for (String jobRec : jobRecords) {
					jobIds.add(Integer.parseInt(jobRec.split("\t")[0]));
				}

				Integer[] intObjects = (Integer[]) jobIds.toArray(new Integer[0]);
				return convertIntegerArray(intObjects);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Same parsing as getJobs, applied to ro's folder list.
		 */
		public int[] getFolders() throws SchedException {
			checkDetached();
			try {
				StringHolder strHol = new StringHolder("");
				if (ro.getFolderList(strHol, false) == RemoteOperations.OPERATION_FAILED)
					return new int[0];

				String result = (String) strHol.getValue();

				String[] folderRecords = result.split(System
						.getProperty("line.separator"));

				List folderIds = new ArrayList();
				for (String folderRec : folderRecords) {
					folderIds.add(Integer.parseInt(folderRec.split("\t")[0]));
				}

				Integer[] intObjects = (Integer[]) folderIds
						.toArray(new Integer[0]);
				return convertIntegerArray(intObjects);
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Any property whose name contains PASSWORD in any letter case, such as "ftpPassword",
		 * returns seven asterisks without querying ro, so stored passwords cannot be read this
		 * way.
		 */
		public String getJobProperty(int jobId, String propName)
				throws SchedException {
			checkDetached();
			try {
				if (propName.toUpperCase().contains("PASSWORD"))
					return "*******";
				StringHolder strHolder = new StringHolder("");
				if (ro.getJobProperty(new Integer(jobId).toString(),
						propName, strHolder) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
				return (String) strHolder.getValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void deleteJob(int jobId) throws SchedException {
			checkDetached();
			try {
				if (ro.deleteJob(new Integer(jobId).toString()) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public int createJob(String jobName) throws SchedException {
			checkDetached();
			try {
				Integer res = ro.createJob(jobName);

				if (res == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}

				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Maps the type text to a numeric level for ro.logMessage: "WARNING" gives 1, "ERROR"
		 * gives 2, and anything else, including "INFO" or lower-case "warning", gives 0.
		 * File.agentConnect calls this with job id 0.
		 */
		public void logAddMessage(String type, int jobId, String title, String message) throws SchedException {
			try {
				int mtype = 0; 
				
				if (type.equals("WARNING"))
					mtype = 1;
				else if (type.equals("ERROR"))
					mtype = 2;
		    	
		    	if (ro.logMessage(new Integer(jobId), title, new Integer(mtype), 
		    			message, new Boolean(true)) == RemoteOperations.OPERATION_FAILED) {
		    		throw new Exception(ro.getLastError());
		    	}
			}
			catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, 
						e.getMessage());
			}
		}
		

		/**
		 * seconds * 1000 is int arithmetic: values above 2,147,483 overflow, and a negative
		 * product makes Thread.sleep throw IllegalArgumentException, which is not caught here.
		 * Interruption is rethrown as INPUT_OUTPUT_ERROR.
		 */
		public void pause(int seconds) throws SchedException {
			try {
				Thread.sleep(seconds * 1000);
			} catch (InterruptedException ie) {
				throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
						ie.getMessage());
			}
		}

		/**
		 * Lets a script stop with its own error code and text; the code goes straight into the
		 * SchedException.
		 */
		public void raiseError(int lastError, String errMsg)
				throws SchedException {
			throw new SchedException(lastError, errMsg);
		}


		/**
		 * Registers an agent with a fixed connection type string, the port as a decimal string and
		 * an empty final argument, returning ro's result.
		 */
		public int addAgentProfile(String agentName, String host, int port)
				throws SchedException {
			checkDetached();
			try {
				Integer res = ro.addAgentProfile(agentName, "WinSock",
						host, new Integer(port).toString(), "");
				if (res == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void deleteAgentProfile(String agentName) throws SchedException {

			checkDetached();
			try {
				if (ro.deleteAgentProfile(agentName) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}


		/**
		 * maxRunningJobsNum is boxed and passed unchanged; no range check is made here.
		 */
		public int addJobQueue(String jobQueueName, int maxRunningJobsNum)
				throws SchedException {
			checkDetached();
			try {
				Integer res = ro.addJobQueue(jobQueueName, new Integer(
						maxRunningJobsNum));
				if (res == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void deleteJobQueue(String jobQueue) throws SchedException {

			checkDetached();
			try {
				if (ro.deleteJobQueue(jobQueue) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}


		/**
		 * ro writes the new folder id into the holder, which starts at -1; on OPERATION_FAILED the
		 * method throws instead of returning it.
		 */
		public int createFolder(String parentFolder, String folderName)
				throws SchedException {
			checkDetached();
			try {
				IntegerHolder id = new IntegerHolder(new Integer(-1));

				if (ro.createFolder(parentFolder, folderName,
						id) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());

				return ((Integer) id.getValue()).intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void deleteFolder(String folderName) throws SchedException {
			checkDetached();
			try {
				if (ro.deleteFolder(folderName) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Reads the "FOLDER" property of the path as the id; unlike getFolderProperty, an ro
		 * failure yields -1, and a non-numeric value is rethrown as IMPOSSIBLE_ACTION.
		 */
		public int findFolder(String folderPath) throws SchedException {
			checkDetached();
			try {
				StringHolder idHolder = new StringHolder("");

				int folderId = -1;
				if (ro.getFolderProperty(folderPath, "FOLDER",
						idHolder) == RemoteOperations.OPERATION_FAILED) {
					folderId = -1;
				} else {
					folderId = Integer.parseInt((String) idHolder.getValue());
				}
				return folderId;
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public int setFolderProperty(String folderPath, String propName, String propValue)
				throws SchedException {

			checkDetached();
			try {
				Integer res = ro.setFolderProperty(folderPath, propName, propValue);
				if (res == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
				return res.intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public String getFolderProperty(String folderPath, String propName) throws SchedException {
			checkDetached();
			try {
				StringHolder value = new StringHolder("");
				if (ro.getFolderProperty(folderPath, propName, value) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
				return (String) value.getValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}


		/**
		 * ro stores the new calendar id in the holder; that id, not ro's status code, is returned.
		 */
		public int addCalendar(String calendarName, boolean linkCalendar)
				throws SchedException {
			checkDetached();

			try {
				IntegerHolder ih = new IntegerHolder(new Integer(0));
				Boolean linkCal = new Boolean(linkCalendar);
				Integer iRet = ro.addCalendar(calendarName, linkCal, ih);
				if (iRet == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
				return ((Integer) ih.getValue()).intValue();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void deleteCalendar(int calendarId) throws SchedException {

			checkDetached();

			try {
				if (ro.deleteCalendar(new Integer(calendarId)) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * The Date host object is 1-based, so getMonth() - 1 hands ro a 0-based month: a date set
		 * with month 3 is sent as 2. deleteCalendarDay converts the same way.
		 */
		public void addCalendarDay(int calendarId, Date date, String description)
				throws SchedException {
			checkDetached();
			try {
				if (ro
						.addCalendarDay(new Integer(calendarId), new Integer(date
								.getYear()), new Integer(date.getMonth() - 1),
								new Integer(date.getDate()), description) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		public void deleteCalendarDay(int calendarId, Date date)
				throws SchedException {

			checkDetached();
			try {
				if (ro
						.deleteCalendarDay(new Integer(calendarId), new Integer(date
								.getYear()), new Integer(date.getMonth() - 1),
								new Integer(date.getDate())) == RemoteOperations.OPERATION_FAILED)
					throw new Exception(ro.getLastError());
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}

		/**
		 * Scheduler's copy of the job-on-demand guard; ScriptLibrary calls it through a throwaway
		 * Scheduler instance.
		 */
		private void checkDetached() throws SchedException {
			if (business.isJobOnDemandMode()) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, 
						Resources.get(RES_PREFIX + "detachedAccessImpossible"));
			}
		}

		/**
		 * Tests credentials through the agent server and returns true when testConnection returns
		 * 0; no encryption or license check is done here, unlike File.agentConnect. A null name is
		 * rejected before the agent lookup.
		 */
		public boolean agentTest(String agentName, String userName, 
				String authentication) throws SchedException {
			if (agentName == null)
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						Resources.get(RES_PREFIX + "invalidAgent", "[NULL]"));
			
			JobAgent jobAgent = business.getAgentSet().get(agentName);
			
			if (jobAgent == null)
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION,
						Resources.get("JavaScript.invalidAgent", agentName));
			
			return business.getAgentServer().testConnection(jobAgent, userName, 
					authentication) == 0;
		}

		/**
		 * A null value from ro becomes the empty string. The option methods and runReport have no
		 * checkDetached call, so they also run in job-on-demand mode.
		 */
		public String getOptionValue(String optionName) throws SchedException {
			try {
				StringHolder value = new StringHolder("");
				if (ro.getOptions(optionName, value,
						false) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
				return value.getValue() == null ? "" : value.getValue()
						.toString();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e
						.getMessage());
			}
		}


		public void setOptionValue(String optionName, String optionValue) throws SchedException {
			try {
				if (ro.setOptions(optionName, optionValue) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		/**
		 * Passes the report id and parameter text to the report set and returns its result.
		 */
		public int runReport(int reportID, String parameters) throws SchedException {
			return business.getReportSet().run(new JID(reportID), parameters);
		}
		
	}

	/**
	 * Script access to the shared script library through ro; each method first applies the
	 * Scheduler job-on-demand guard and rethrows failures as IMPOSSIBLE_ACTION.
	 */
	public class ScriptLibrary {

		public String exportAll() throws SchedException {
			new Scheduler().checkDetached();

			try {
				StringHolder strHolder = new StringHolder("");
				if (ro.scriptLibraryExport(strHolder) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
				// A null export becomes the empty string.
				return strHolder.getValue() == null ? "" : strHolder.getValue().toString();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public String dir() throws SchedException {
			new Scheduler().checkDetached();

			try {
				StringHolder strHolder = new StringHolder("");
				if (ro.scriptLibraryDir(strHolder) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}

				return strHolder.getValue() == null ? "" : strHolder.getValue().toString();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public String exportStatement(String name) throws SchedException {
			new Scheduler().checkDetached();

			try {
				StringHolder strHolder = new StringHolder("");
				if (ro.scriptLibraryStatementExport(name, strHolder) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
				return strHolder.getValue().toString();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public void deleteStatement(String name) throws SchedException {
			new Scheduler().checkDetached();

			try {
				// Null or empty names are rejected before ro is called; modifyStatement also
				// rejects an empty script.
				if (StringUtil.isNullOrEmpty(name))
					throw new Exception("Null statement");
				if (ro.scriptLibraryStatementDelete(name) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public void modifyStatement(String name, String script) throws SchedException {
			new Scheduler().checkDetached();

			try {
				if (StringUtil.isNullOrEmpty(name))
					throw new Exception("Null statement");
				if (StringUtil.isNullOrEmpty(script))
					throw new Exception("Null script");

				if (ro.scriptLibraryStatementModify(name, script) == RemoteOperations.OPERATION_FAILED) {
					throw new Exception(ro.getLastError());
				}
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

	}

	/**
	 * Service control through ServiceUtil; each failure is rethrown as RUN_PROGRAM_ERROR with the
	 * original message.
	 */
	public class Service {
        public void start(String name) throws SchedException {
            try {
                ServiceUtil.start(name);
            } catch (Exception e) {
                throw new SchedException(SchedException.RUN_PROGRAM_ERROR, 
                		e.getMessage());
            }
       }

        public void stop(String name) throws SchedException {
            try {
                ServiceUtil.stop(name);
            } catch (Exception e) {
                throw new SchedException(SchedException.RUN_PROGRAM_ERROR, 
                		e.getMessage());
            }
        }

        public void pause(String name) throws SchedException {
            try {
                ServiceUtil.pause(name);
            } catch (Exception e) {
                throw new SchedException(SchedException.RUN_PROGRAM_ERROR, 
                		e.getMessage());
            }
        }

        public void resume(String name) throws SchedException {
            try {
                ServiceUtil.resume(name);
            } catch (Exception e) {
                throw new SchedException(SchedException.RUN_PROGRAM_ERROR, 
                		e.getMessage());
            }
        }

        public String getStatus(String name) throws SchedException {
            try {
                return ServiceUtil.status(name);
            } catch (Exception e) {
                throw new SchedException(SchedException.RUN_PROGRAM_ERROR, 
                		e.getMessage());
            }
        }
    }

	/**
	 * Directory operations, most forwarding to the command helper; the remote methods first
	 * connect through File.agentConnect and so share its agent lookup, license and credential
	 * checks.
	 */
	public class Directory {

		public String dir(String dirMask) {
			return cmd.execDir(dirMask);
		}

		public String[] dirEx(String dirMask) {
			return cmd.execDirEx(dirMask, false);
		}

		public String getWorkDir() {
			return cmd.execGetWorkDir();
		}

		public void setWorkDir(String newDir) throws SchedException {
			cmd.execSetWorkDir(newDir);
		}

		public void create(String dirPath) throws SchedException {
			cmd.execDirCreate(dirPath);
		}

		public void remove(String dirPath) throws SchedException {
			cmd.execDirDelete(dirPath);
		}

		public void clean(String dirPath) throws SchedException {
			cmd.execDirClean(dirPath);
		}

		public long size(String dirPath) throws SchedException {
			return cmd.execDirSize(dirPath);
		}

		public void zip(String zipFileName, String sourceDir) throws SchedException {
			ZipUtil.zipRecursive(zipFileName, sourceDir);
		}

		public void rename(String oldDir, String newDir) throws SchedException {
			cmd.execFileRename(oldDir, newDir);
		}

		public boolean exists(String dirPath) throws SchedException {
			return cmd.execDirExists(dirPath);
		}

		/**
		 * Copies into the target without clearing it first; copyReplace below empties an existing
		 * target before copying.
		 */
		public void copyMerge(String sourcePath, String targetPath) throws SchedException {
			cmd.execDirCopy(sourcePath, targetPath);
		}
		

		public void copyReplace(String sourcePath, String targetPath) throws SchedException {
			if (cmd.execDirExists(targetPath))
				cmd.execDirClean(targetPath);
			cmd.execDirCopy(sourcePath, targetPath);
		}

		/**
		 * Order matters: an existing target is deleted, then the source is copied, then the source
		 * is deleted; if the copy fails, the old target is already gone and the source remains.
		 */
		public void move(String sourcePath, String targetPath) throws SchedException {
			if (cmd.execDirExists(targetPath))
				cmd.execDirDelete(targetPath);
			cmd.execDirCopy(sourcePath, targetPath);
			cmd.execDirDelete(sourcePath);
		}

		public String[] remoteDir(String agentName, String remoteDir, String userName, 
				String authentication) throws SchedException {
			RemoteAgent agent = (new File()).agentConnect(agentName, userName, authentication);

			try {
				return agent.dir(remoteDir);
			}
			catch (Exception e) {
				throw new SchedException(SchedException.AGENT_SERVER_ERROR, e.getMessage());
			}
		}

		/**
		 * Checks existence through the helper first, so a missing path returns false without
		 * consulting java.io.File.
		 */
		public boolean isDir(String name) throws SchedException {
			log.debug("Directory.isDir(): " + " path=" + name);

			try {
				if (!exists(name)) {
					return false;
				}
				return (new java.io.File(name)).isDirectory();
			} catch (Exception e) {
				throw new SchedException(SchedException.IMPOSSIBLE_ACTION, e.getMessage());
			}
		}

		public boolean waitForUpdate(String folderName, int milliSeconds) throws SchedException {
			try {
				return DirFile.dirWaitForUpdate(folderName, milliSeconds);
			} catch (Exception e) {
				throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
			}
		}

		/**
		 * The helper fills both buffers; they come back as a CompareInfo with the local list
		 * first, matching its constructor.
		 */
		public CompareInfo compareLocalDir(String srcDir, String targetDir, boolean useNameComparisonOnly) 
				throws SchedException {
			String info = "Directory.compareLocalDir(): ";

			StringBuffer localList = new StringBuffer();
			StringBuffer remoteList = new StringBuffer();
			log.debug(info + " srcDir=" + srcDir
					+ " targetDir=" + targetDir
					+ " useNameComparisonOnly=" + useNameComparisonOnly);

			cmd.execCompareLocalDir(srcDir, targetDir,
					useNameComparisonOnly, localList, remoteList);

			log.debug(info + " srcDir=" + srcDir);
			log.debug(info + " targetDir=" + targetDir);
			return new CompareInfo(localList.toString(), remoteList.toString());
		}

		public void syncLocalDir(String srcDir, String targetDir, boolean addNew,
				boolean deleteMissing, boolean updateOld, boolean syncSubfolders) throws SchedException {
			log.debug("FTP.syncLocalDir(): " + " srcDir=" + srcDir
					+ " targetDir=" + targetDir + " addNew=" + addNew
					+ " deleteMissing=" + deleteMissing + " updateOld="
					+ updateOld + " subdir=" + syncSubfolders);

			cmd.execSyncLocalDir(srcDir, targetDir, addNew,
					deleteMissing, updateOld, syncSubfolders);
		}

		/**
		 * Connects and checks the agent before comparing; the result is built the same way as in
		 * compareLocalDir.
		 */
		public CompareInfo compareRemoteDir(String agentName, String userName, String authentication,
				String localDir, String remoteDir, boolean useNameComparisonOnly) throws SchedException {
			String info = "Directory.compareRemoteDir(): ";

			StringBuffer localList = new StringBuffer();
			StringBuffer remoteList = new StringBuffer();

			log.debug(info + " agent=" + agentName
					+ " localDir=" + localDir
					+ " remoteDir=" + remoteDir
					+ " useNameComparisonOnly=" + useNameComparisonOnly);

			RemoteAgent agent = (new File()).agentConnect(agentName, userName, authentication);

			cmd.execCompareRemoteDir(agent, localDir, remoteDir, useNameComparisonOnly,
					localList, remoteList);

			log.debug(info + " localDir=" + localDir);
			log.debug(info + " remoteDir=" + remoteDir);

			return new CompareInfo(localList.toString(), remoteList.toString());
		}

		public void syncRemoteDir(String direction, String agentName, String userName, 
				String authentication, String localDir, String remoteDir, boolean addNew,
				boolean deleteMissing, boolean updateOld, boolean syncSubfolders) throws SchedException {
			log.debug("Directory.syncRemoteDir(): "
					+ " master=" + direction + " agent=" + agentName
					+ " localDir=" + localDir + " remoteDir=" + remoteDir
					+ " addNew=" + addNew + " deleteMissing=" + deleteMissing
					+ " updateOld=" + updateOld + " subdir=" + syncSubfolders);

			RemoteAgent agent = (new File()).agentConnect(agentName, userName, authentication);

			cmd.execSyncRemoteDir(direction, agent, localDir, remoteDir,
					addNew, deleteMissing, updateOld, syncSubfolders);
		}		
	}

	/**
	 * Single-connection database access for scripts: connect or connectFile opens a connection
	 * into the runner's sqlConnector and dbConnection fields, execute, retrieve and exportToFile
	 * use it, and disconnect closes it. Opening a new connection first disconnects the previous
	 * one.
	 */
	public class Database {
		public void connect(String profileName) throws SchedException {
			if (sqlConnector != null) {
				sqlConnector.disconnect(dbConnection);
			}
			// The earlier connection has already been closed above, also when the profile name
			// turns out to be missing.
			if (profileName == null) {
                throw new SchedException(SchedException.DB_PROFILE_NOT_FOUND, 
						Resources.get(LogRecord.DB_PROFILE_NOT_FOUND_CODE));
			}
			ProfileManager pm = business.getDbProfileManager();
			DbProfile profile = pm.getProfile(profileName);
			if (profile != null) {
				// With tracing enabled, the first connection routes DriverManager logging to
				// jdbc.log in the working directory, opened in append mode, and sets a driver
				// trace system property; when a log writer already exists, a separator block with
				// the time and jobName is written instead so entries from different jobs can be
				// told apart.
				if (business.getSettings().getOptions().isTraceEnabled()) {
					PrintWriter pw = DriverManager.getLogWriter();
					if (pw == null) {
						log.debug("Enabling JDBC trace");
						try {
							DriverManager.setLogWriter(new PrintWriter(
									new FileOutputStream("jdbc.log", true)));
							System.setProperty("oracle.jdbc.Trace", Boolean.TRUE.toString());
						}
						catch (FileNotFoundException fe) {
							log.debug("Unable to write to jdbc.log file. " + fe.getMessage());
						}
					}
					else {
						pw.println("----------------------------------");
						pw.println(new java.util.Date());
						pw.println("Job: " + jobName);
						pw.println("----------------------------------");
					}
				}

				log.debug("Connecting to database...");
				// Driver path and class come from the profile's interface; URL, user, password and
				// auto-commit flag come from the profile.
				DbInterface dbInterface = pm.getProfilesInterface(profile.getId());
				sqlConnector = new SqlConnector(dbInterface.getDriverPath(),
						dbInterface.getDriverClassName(), profile.getDatabaseUrl(),
						profile.getUsername(), profile.getPasswordWithEncryption(),
						profile.isAutoCommit());
				dbConnection = sqlConnector.connect();
				log.debug("Connected");
			}
			else {
                throw new SchedException(SchedException.DB_PROFILE_NOT_FOUND, 
						Resources.get(LogRecord.DB_PROFILE_NOT_FOUND_CODE));
			}
		}

		public void connectFile(String fileName, String fileType, boolean firstRowHasNames)
				throws SchedException {
			if (sqlConnector != null) {
				sqlConnector.disconnect(dbConnection);
			}

			if ((fileName == null) || (fileType == null)) {
	            throw new SchedException(SchedException.DB_PROFILE_NOT_FOUND, 
							Resources.get(LogRecord.DB_PROFILE_NOT_FOUND_CODE));
			}

			// Every validation failure in this method, including a missing file and an unsupported
			// type, uses the DB_PROFILE_NOT_FOUND code.
			if (!cmd.execFileExists(fileName)) {	
	            throw new SchedException(SchedException.DB_PROFILE_NOT_FOUND, 
						Resources.get(LogRecord.FILE_NOT_FOUND));
			}

			// Only the types "excel" and "access", in any letter case, are accepted.
			if (!(fileType.equalsIgnoreCase("excel") || fileType.equalsIgnoreCase("access"))) {
	            throw new SchedException(SchedException.DB_PROFILE_NOT_FOUND, 
						Resources.get(LogRecord.FILE_NOT_FOUND));
			}

			ProfileManager pm = business.getDbProfileManager();

			if (business.getSettings().getOptions().isTraceEnabled()) {
				PrintWriter pw = DriverManager.getLogWriter();
				if (pw == null) {
					log.debug("Enabling JDBC trace");
					try {
						DriverManager.setLogWriter(new PrintWriter(
								new FileOutputStream("jdbc.log", true)));
						System.setProperty("oracle.jdbc.Trace", Boolean.TRUE.toString());
					}
					catch (FileNotFoundException fe) {
						log.debug("Unable to write to jdbc.log file. " + fe.getMessage());
					}
				}
				else {
					pw.println("----------------------------------");
					pw.println(new java.util.Date());
					pw.println("Job: " + jobName);
					pw.println("----------------------------------");
				}
			}

			log.debug("Connecting to file database...");

			DbInterface dbInterface = null;
			List il = pm.getInterfaceList();
			
			// Picks the first interface whose name equals ProfileManager.ODBC_INTERFACE_NAME;
			// without one the method fails, with the earlier connection already closed.
			for (int i = 0, n = il.size(); i < n; i++) {
			    DbInterface dbi = (DbInterface) il.get(i);
			    if (ProfileManager.ODBC_INTERFACE_NAME.equals(dbi.getName())) {
			    	dbInterface = dbi;
			    	break;
			    }
			}

			if (dbInterface != null) {
				// The file path goes into the ODBC connection string with backslashes turned into
				// forward slashes, so dir\book.xls becomes DBQ=dir/book.xls. The "excel" form also
				// requests read-write access and adds FIRSTROWHASNAMES=1 when firstRowHasNames is
				// set.
				String JDBCURL = "jdbc:odbc:Driver=";

				if (fileType.equalsIgnoreCase("excel")) {
					JDBCURL += "{Microsoft Excel Driver (*.xls)};"
							+ "DBQ=" + StringUtil.replaceAll(fileName, "\\", "/")
							+ ";" + "DriverID=22;" 
							+ "READONLY=false;"
							+ (firstRowHasNames ? "FIRSTROWHASNAMES=1" : "");
				}
				else {
					JDBCURL += "{Microsoft Access Driver (*.mdb)};" 
							+ "DBQ=" + StringUtil.replaceAll(fileName, "\\", "/")
							+ ";";
				}

				// File connections use no user name or password and have auto-commit on.
				sqlConnector = new SqlConnector(dbInterface.getDriverPath(),
						dbInterface.getDriverClassName(), JDBCURL, null, null, true);

				dbConnection = sqlConnector.connect();
				log.debug("Connected");
			}
			else {
	            throw new SchedException(SchedException.DB_PROFILE_NOT_FOUND, 
						Resources.get(LogRecord.DB_PROFILE_NOT_FOUND_CODE));
			}
		}

		/**
		 * Throws when nothing was ever connected; the connector is kept and only the connection is
		 * cleared, so execute and retrieve then report not connected.
		 */
		public void disconnect() throws SchedException {
			if (sqlConnector != null) {
				sqlConnector.disconnect(dbConnection);
				dbConnection = null;
				log.debug("Disconnected");
			}
			else {
                throw new SchedException(SchedException.SQL_ERROR, 
                		Resources.get("Database.not_connected"));
			}
		}

		/**
		 * Returns whatever sqlConnector.execute reports for the statement; only SQLException is
		 * rewrapped, as SQL_ERROR.
		 */
		public int execute(String SQLCommand) throws SchedException {
			if (dbConnection == null) {
                throw new SchedException(SchedException.SQL_ERROR, 
                		Resources.get("Database.not_connected"));
			}
			try {
				log.debug("Executing " + SQLCommand);
				int res = sqlConnector.execute(dbConnection, SQLCommand);
				return res;
			}
			catch (SQLException ex) {
				log.debug("Database error: " + ex.getMessage());
                throw new SchedException(SchedException.SQL_ERROR, 
						ex.getMessage());
			}
		}

		/**
		 * Builds the result as text: fields separated by tabs, rows ended by newlines, SQL NULL
		 * written as an empty field, and the final newline removed. Rows (1, "a") and (2, NULL)
		 * give "1\ta\n2\t"; no rows give the empty string.
		 */
		public String retrieve(String SQLSelect) throws SchedException {
			if (dbConnection == null) {
                throw new SchedException(SchedException.SQL_ERROR, 
                		Resources.get("Database.not_connected"));
			}
			ResultSet rset = null;
			try {
				log.debug("Executing " + SQLSelect);
				rset = sqlConnector.retrieve(dbConnection, SQLSelect);
				StringBuffer buffer = new StringBuffer("");
				ResultSetMetaData rsmd = rset.getMetaData();
				int numSelectCols = rsmd.getColumnCount();
				log.debug("Retrieving records...");
				while (rset.next()) {
					for (int i = 0; i < numSelectCols; i++) {
						if (i > 0) {
							buffer.append('\t');
						}
						Object obj = rset.getObject(i + 1);
						// wasNull() reports on the column just read by getObject, which is why it
						// follows that call directly; a NULL column appends nothing.
						boolean wasNull = rset.wasNull();
						if (!wasNull) {
							buffer.append(obj.toString());
						}
						if (i == numSelectCols - 1) {
							buffer.append('\n');
						}
					}
				}
				rset.close();
				log.debug("Closing resultset");
				if (buffer.length() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				log.debug("Finished");
				return buffer.toString();
			}
			catch (SQLException ex) {
				log.debug("Database error: " + ex.getMessage());
                throw new SchedException(SchedException.SQL_ERROR, 
						ex.getMessage());
			}
			finally {
				if (rset != null) {
					try {
						rset.close();
					}
					catch (SQLException e) {
					}
				}
			}
		}

		/**
		 * Defaults the delimiter to a tab.
		 */
		public int exportToFile(String sqlString, String exportFileName) throws SchedException {
			return exportToFile(sqlString, exportFileName, "\t");
		}

		/**
		 * Writes the rows through the File host object and returns their count. Unlike retrieve,
		 * each row, the last included, ends with the platform line separator, and a text without
		 * spaces such as "orders" is run as "SELECT * FROM orders".
		 */
		public int exportToFile(String sqlString, String exportFileName, String delimiter)
				throws SchedException {
			int numReturnedRows = 0;
			if (dbConnection == null) {
                throw new SchedException(SchedException.SQL_ERROR, 
                		Resources.get("Database.not_connected"));
			}
			File file = new File();
			Integer fileHandle = null;
			ResultSet rset = null;
			try {
				// A bare table name is turned into a full select
				if (sqlString.indexOf(" ") == -1) {
					sqlString = "SELECT * FROM " + sqlString;
				}
				fileHandle = file.open(exportFileName, "Write", false);

				String eol = System.getProperty("line.separator");
				log.debug("Executing " + sqlString);
				rset = sqlConnector.retrieve(dbConnection, sqlString);
				ResultSetMetaData rsmd = rset.getMetaData();
				int numSelectCols = rsmd.getColumnCount();
				log.debug("Retrieving records and writing them to putput file...");
				while (rset.next()) {
					numReturnedRows++;
					for (int i = 0; i < numSelectCols; i++) {
						if (i > 0) {
							file.write(fileHandle, delimiter);
						}
						Object obj = rset.getObject(i + 1);
						if (!rset.wasNull()) {
							file.write(fileHandle, obj.toString());
						}
						if (i == numSelectCols - 1) {
							file.write(fileHandle, eol);
						}
					}
				}
				log.debug("Closing resultset and output file...");
				rset.close();
				file.close(fileHandle);
				// Clearing the handle keeps the finally block from closing the file a second time.
				fileHandle = null;
				log.debug("Finished");
			}
			catch (SQLException ex) {
				log.debug("Database error: " + ex.getMessage());
                throw new SchedException(SchedException.SQL_ERROR, 
						ex.getMessage());
			}
			finally {
				// After an SQL error or a write failure the result set and output file are still
				// closed; close errors are ignored so the original exception propagates.
				if (rset != null) {
					try {
						rset.close();
					}
					catch (SQLException e) {
					}
				}
				if (fileHandle != null) {
					try {
						file.close(fileHandle);
					}
					catch (SchedException e) {
					}
				}
			}
			return numReturnedRows;
		}
	}

	/**
	 * Process control through the command helper, apart from isTaskRunning, which uses MiscUtils.
	 */
	public class Process {
		public int run(String command) throws SchedException {
			log.debug("Run " + command);
			int pid = cmd.execRun(command);
			log.debug("Run pid =" + pid);
			return pid;
		}

		/**
		 * Starts the command, waits on its pid with the given timeout, and decodes the returned
		 * bytes with the platform default charset into the output text.
		 */
		public RunAndWaitInfo runAndWait(String command, int timeout)
				throws SchedException {
			log.debug("RunAndWait command=" + command + " timeout = " + timeout);
			int pid = cmd.execRun(command);
			byte[] res = cmd.execWait(pid, timeout);
			String strres = new String(res);

			log.debug("RunAndWait result: pid=" + pid + " output=" + strres);

			RunAndWaitInfo rawi = new RunAndWaitInfo();
			rawi.setOutput(strres);
			rawi.setProcessId(pid);
			return rawi;
		}

		public void kill(int pid) throws SchedException {
			log.debug("ProcessKill pid=" + pid);
			cmd.execProcessKill(pid);
		}

		/**
		 * The helper's process list text is split into one array element per "\n"-separated line.
		 */
		public String[] list() throws SchedException {
			return cmd.execProcessList().split("\n"); 
		}

		public boolean isTaskRunning(String taskName) throws SchedException {
			try {
				return MiscUtils.isTaskRunning(taskName);
			} catch (Exception e) {
				throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
			}
		}

	}


	/**
	 * Builds a MessageDetails from the arguments, with the sender address and password as the
	 * sending account, and sends it through Mailer.
	 */
	public class Mail {

		public void send(String fromAddress, String password, String recipientAddress, String subject,
				String text) throws SchedException {
			log.debug("Mail.send()");

			MessageDetails md = new MessageDetails();

			md.setText(text);
			md.setSubject(subject);

			md.setAccount(fromAddress);
			md.setPassword(password);

			List recepient = new Vector();

			// Recipients are comma-separated; each is trimmed and blanks are dropped, so "first,
			// ,second" gives two recipients. A null list leaves the recipient list empty.
			if (recipientAddress != null) {
				String sep = ",";
				String t[] = recipientAddress.split(sep);
	
				for (int i = 0; i < t.length; i++) {
					String tmp = t[i].trim();
	
					if (tmp.length() > 0) {
						recepient.add(tmp);
					}
				}
			}

			md.setRecepient(recepient);

			log.debug("Loading mailer");

			Mailer mailer = new Mailer(md);
			log.debug("mailer.sendEmail()");
			mailer.sendEmail();


		}

		public void sendWithAttachment(String fromAddress, String password, String recipientAddress,
				String subject, String text, String attachment) throws SchedException {
			log.debug("Mail.sendWithAttachment()");

			MessageDetails md = new MessageDetails();
			md.setText(text);
			md.setSubject(subject);
			md.setAccount(fromAddress);
			md.setPassword(password);

			List recepient = new Vector();
			if (recipientAddress != null) {
				String sep = ",";
				String[] t = recipientAddress.split(sep);

				for (int i = 0; i < t.length; i++) {
					String tmp = t[i].trim();

					if (tmp.length() > 0) {
						recepient.add(tmp);
					}
				}
			}
			md.setRecepient(recepient);

			List attachmentVect = new Vector();

			// Attachment paths follow the same comma, trim and drop-blank rule as recipients.
			if (attachment != null) {
				String sep = ",";

				String[] t = attachment.split(sep);

				for (int i = 0; i < t.length; i++) {
					String tmp = t[i].trim();

					if (tmp.length() > 0) {
						attachmentVect.add(tmp);
					}
				}
			}

			md.setAttachment(attachmentVect);
			log.debug("Loading mailer");

			Mailer mailer = new Mailer(md);
			log.debug("mailer.sendEmail()");
			mailer.sendEmail();


		}
	}

	/**
	 * Script FTP client driving the runner's shared ftpUtil. config chooses the protocol
	 * implementation and sets options on it; each transfer method calls initFtpInterface first, so
	 * plain FTP with default settings is used when config was never called. The same helper, with
	 * its settings, serves later calls until the run ends and its connection is closed.
	 */
	public class FTP {

		public final int PROTOCOL_FTP = 0;
		public final int PROTOCOL_FTPS = 1;
		public final int PROTOCOL_SFTP = 2;

		/**
		 * Records the protocol chosen by config; starts as plain FTP.
		 */
		int protocol = PROTOCOL_FTP; 

		/**
		 * Parameter names match in any letter case. Values are upper-cased before comparison
		 * except for TIME FORMAT, so config("transfer mode", "binary") selects binary mode. An
		 * empty value is refused except for SET TIME COMMAND.
		 */
		public void config(String ftpParam, String value) throws SchedException {
			if (ftpParam == null || value == null) {
				throw new SchedException(SchedException.FTP_ERROR, 
					Resources.get("FTP.ftpconfig_illegal_parameter", ""));
			}

			String paramUpper = ftpParam.toUpperCase();
			if (!paramUpper.equals("TIME FORMAT"))
				value = value.toUpperCase();

			if (value.equals("") && !paramUpper.equals("SET TIME COMMAND")) {
				throw new SchedException(SchedException.FTP_ERROR, 
					Resources.get("FTP.ftpconfig_illegal_parameter", value));
			}

			log.debug("config: setting " + paramUpper + " = " + value);

			// Choosing a protocol replaces ftpUtil with a new instance and drops options set
			// earlier, so FTP PROTOCOL must be configured before the other options. Accepted
			// values: FTP; FTPS or SSL; SFTP, SECURE or SSH.
			if (paramUpper.equals("FTP PROTOCOL")) {
				if (value.equals("FTP")) {
					protocol = PROTOCOL_FTP;
					ftpUtil = new FTPUtil();
				}
				else if (value.equals("FTPS") || value.equals("SSL")) {
					protocol = PROTOCOL_FTPS;
					ftpUtil = new FTPSSLUtil();
				}
				else if (value.equals("SFTP") || value.equals("SECURE") || 
						value.equals("SSH")) {
					protocol = PROTOCOL_SFTP;
					ftpUtil = new FTPSSHUtil();
				}
				else
					throw new SchedException(SchedException.FTP_ERROR, 
						Resources.get("FTP.ftpconfig_illegal_parameter", value));
			} else {
				// Other parameters apply to the current helper, creating the plain-FTP default
				// when needed; a parameter name not handled below is accepted and ignored.
				initFtpInterface();
				
				if (paramUpper.equals("TRANSFER MODE")) {
					if (value.equals("ASCII"))
						ftpUtil.setFtp_binary_mode(false);
					else if (value.equals("BINARY"))
						ftpUtil.setFtp_binary_mode(true);
					else
						throw new SchedException(SchedException.FTP_ERROR,
							Resources.get("FTP.ftpconfig_unknown_transfer_mode", value));
				} else if (paramUpper.equals("LIST SEPARATOR")) {
					ftpUtil.setFtp_path_delimiter(value);
				} else if (paramUpper.equals("PORT")) {
					try {
						// A non-numeric port is rethrown with the port-specific message; TIME
						// OFFSET does the same for its number.
						ftpUtil.setFtp_port(Integer.parseInt(value));
					} catch (Exception e) {
						throw new SchedException(SchedException.FTP_ERROR,
								Resources.get("FTP.ftpconfig_incorrect_port", value));
					}
				} else if (paramUpper.equals("CONNECTION TYPE")) {
					if (value.equals("PASSIVE"))
						ftpUtil.setFtp_passive_mode(true);
					else if (value.equals("ACTIVE"))
						ftpUtil.setFtp_passive_mode(false);
					else
						throw new SchedException(SchedException.FTP_ERROR,
							Resources.get("FTP.ftpconfig_unknown_connection_type", value));
				} else if (paramUpper.equals("PRESERVE FILE TIMES")) {
					if (value.equals("TRUE")) {
						ftpUtil.setFtp_preserve_file_times(true);
					} else if (value.equals("FALSE")) {
						ftpUtil.setFtp_preserve_file_times(false);
					}
					else
						throw new SchedException(SchedException.FTP_ERROR,
							Resources.get("FTP.ftpconfig_trueorfalse_required", value));
				} else if (paramUpper.equals("SET TIME COMMAND")) {
					ftpUtil.setFtp_time_command(value);								
				} else if (paramUpper.equals("TIME FORMAT")) {
					ftpUtil.setFtp_time_format(value);								
				} else if (paramUpper.equals("TIME OFFSET")) {
					try {
						ftpUtil.setFtp_time_offset(Integer.parseInt(value));
					} catch (NumberFormatException e) {
						throw new SchedException(SchedException.FTP_ERROR,
							Resources.get("FTP.ftpconfig_incorrect_time_offset", value));
					}
				}
			}
		}

		/**
		 * Creates the plain FTP helper only when none exists, so a protocol chosen by config stays
		 * in effect.
		 */
		private void initFtpInterface() {
			if (ftpUtil == null)
				ftpUtil = new FTPUtil();
		}

		public void appendFile(String host, String user, String password, String localFileName,
				String remoteFileName) throws SchedException {

			log.debug("FTP.appendFile(): " + "server=" + host + " user=" + user + 
					" sourceFileName=" + localFileName + " targetFileName=" + remoteFileName);

			initFtpInterface();
			ftpUtil.execFTPFileRoutine(host, user, password, localFileName, remoteFileName,
					AbstractFTPUtil.FTP_APPEND);
		}

		public void putFile(String host, String user, String password, String localFileName,
				String remoteFileName) throws SchedException {

			log.debug("FTP.putFile(): " + "server=" + host + " user=" + user + 
					" sourceFileName=" + localFileName + " targetFileName=" + remoteFileName);

			initFtpInterface();
			ftpUtil.execFTPFileRoutine(host, user, password, localFileName, remoteFileName,
					AbstractFTPUtil.FTP_PUT);
		}

		/**
		 * The remote name comes first here and sits in the same argument position as putFile's
		 * local name, so execFTPFileRoutine always receives the source, then the target.
		 */
		public void getFile(String host, String user, String password, String remoteFileName,
				String localFileName) throws SchedException {

			log.debug("FTP.getFile(): " + "server=" + host + " user=" + user + 
					" sourceFileName=" + remoteFileName + " targetFileName=" + localFileName);

			initFtpInterface();
			ftpUtil.execFTPFileRoutine(host, user, password, remoteFileName, localFileName,
					AbstractFTPUtil.FTP_GET);
		}

		public void resumeFile(String host, String user, String password, String remoteFileName,
				String localFileName) throws SchedException {

			log.debug("FTP.resumeFile(): " + "server=" + host + " user=" + user + 
					" sourceFileName=" + remoteFileName + " targetFileName=" + localFileName);
			initFtpInterface();
			ftpUtil.execFTPFileRoutine(host, user, password, remoteFileName, localFileName,
					AbstractFTPUtil.FTP_RESUME);

		}

		public void renameFile(String host, String user, String password,
				String oldRemoteFileName, String newRemoteFileName) throws SchedException {

			log.debug("FTP.renameFile(): " + "server=" + host + " user=" + user + 
					" oldName=" + oldRemoteFileName + " newName=" + newRemoteFileName);

			initFtpInterface();
			ftpUtil.execFTPFileRoutine(host, user, password, oldRemoteFileName,
					newRemoteFileName, AbstractFTPUtil.FTP_RENAME);
		}

		public void deleteFile(String host, String user, String password, String remoteFileName)
				throws SchedException {

			log.debug("FTP.deleteFile(): " + "server=" + host + " user=" + user + 
					" file=" + remoteFileName);

			initFtpInterface();
			// Deletion has no target, so null fills that argument.
			ftpUtil.execFTPFileRoutine(host, user, password, remoteFileName, null,
					AbstractFTPUtil.FTP_DELETE);
		}

		public long fileSize(String host, String user, String password, String remoteFileName)
				throws SchedException {

			log.debug("FTP.fileSize(): " + "server=" + host + " user=" + user + 
					" file=" + remoteFileName);

			initFtpInterface();
			return ftpUtil.execFTPFileSize(host, user, password, remoteFileName);
		}

		public boolean fileExists(String host, String user, String password, String remoteFileName)
				throws SchedException {

			String msg = "FTP.fileExists(): ";

			log.debug(msg + "server=" + host + " user=" + user + " file=" + remoteFileName);

			initFtpInterface();
			boolean ret = ftpUtil.execFTPFileExists(host, user, password, remoteFileName);

			log.debug(msg + "exists=" + ret);

			return ret;
		}
		
		/**
		 * Converts the helper's Calendar through its milliseconds into the script-side Date, which
		 * gives 1-based month accessors.
		 */
		public Date fileDateTime(String host, String user, String password, String remoteFileName)
				throws SchedException {

			log.debug("FTP.fileDateTime(): " + "server=" + host + " user=" + user + 
					" file=" + remoteFileName);

			initFtpInterface();
			java.util.Calendar date = ftpUtil.execFTPFileDateTime(host, user, password, 
					remoteFileName);

			Date ret = new Date();
			ret.init(date.getTimeInMillis());

			return ret;
		}		

		public String dir(String host, String user, String password, String wildCard)
				throws SchedException {

			String msg = "FTP.dir(): ";

			log.debug(msg + "server=" + host + " user=" + user + " fileMask=" + wildCard);
			initFtpInterface();
			String ret = ftpUtil.execFTPDir(host, user, password, wildCard);

			log.debug(msg + " result=" + ret);

			return ret;
		}

		public void dirCreate(String host, String user, String password, String folderPath)
				throws SchedException {

			log.debug("FTP.dirCreate(): " + "server=" + host + " user=" + user + " dir=" + folderPath);
			initFtpInterface();
			ftpUtil.execFTPDirCreate(host, user, password, folderPath);
		}

		public void dirDelete(String host, String user, String password, String folderPath)
				throws SchedException {

			log.debug("FTP.dirDelete(): " + "server=" + host + " user=" + user + " dir=" + folderPath);
			initFtpInterface();
			ftpUtil.execFTPDirDelete(host, user, password, folderPath);
		}

		public void command(String host, String user, String password, String command)
				throws SchedException {

			log.debug("FTP.command(): " + "server=" + host + " user=" + user + " command=" + command);
			initFtpInterface();
			ftpUtil.execFTPCommand(host, user, password, command);
		}

		public CompareInfo compareDir(String host, String user, String password,
				String localDir, String remoteFolder, boolean useNameComparisonOnly)
				throws SchedException {

			String msg = "FTP.compareDir(): ";

			StringBuffer localList = new StringBuffer();
			StringBuffer remoteList = new StringBuffer();


			log.debug(msg + "server=" + host + " user=" + user + " localDir=" + localDir
					+ " remoteDir=" + remoteFolder + " useNameComparisonOnly="
					+ useNameComparisonOnly);


			initFtpInterface();
			ftpUtil.execFTPCompareDir(host, user, password, localDir, remoteFolder,
					useNameComparisonOnly, localList, remoteList);

			log.debug(msg + " localList=" + localList);
			log.debug(msg + " remoteList=" + remoteList);

			return new CompareInfo(localList.toString(), remoteList.toString());
		}


		/**
		 * Direction and the sync flags pass to the helper unchanged; host and credentials are
		 * given on each call, as with the other FTP methods.
		 */
		public void syncDir(String direction, String host, String user, String password,
				String localDir, String remoteFolder, boolean addNew,
				boolean deleteMissing, boolean updateOld, boolean subdir) throws SchedException {
			log.debug("FTP.syncLocalDir(): " + " server=" + host + " user=" + user + 
					" srcDir=" + localDir + " targetDir=" + remoteFolder + " addNew=" + addNew + 
					" deleteMissing=" + deleteMissing + " updateOld=" + updateOld + " subdir=" + subdir);

			initFtpInterface();
			ftpUtil.execFTPSyncDir(direction, host, user, password, localDir,
					remoteFolder, addNew, deleteMissing, updateOld, subdir);
		}
	}
	
}
