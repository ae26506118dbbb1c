package com.allelia.jscheduler.business.remotecontrol;

import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.LongHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

/**
 * RemoteOperations define set of operations that can be used from remote
 * clients. Operations are called from Request using reflection mechanism if
 * incoming request is string that conforms to RemoteOperations methods
 * signature. It's not intented as standard j2ee rpc protocol but rather as
 * wrapper for scheduler's functionality from any languages
 * 
 * The roles are defined in constant section
 */
public interface RemoteOperations {
  /** Operation is executed successfully */
  public static final Integer OPERATION_SUCCESSED = new Integer(1);

  /** Error in operation occurred. Cause can be determined by getLastError call */
  public static final Integer OPERATION_FAILED = new Integer(-1);

  /** Requested item is not found */
  public static final Integer NOT_FOUND = new Integer(-4);
  
  /** Shutdown of the server is successfully scheduled  */
  public static final Integer POSTPONED_SHUTDOWN = new Integer(-100);

  /** User roles */
  public static final int USER_ADMIN = 0;
  public static final int USER_POWER = 1;
  public static final int USER_OPER = 2;
  public static final int USER_GUEST = 3;

  public String getLastError() throws RemoteException;

  public Integer test(Integer i) throws RemoteException;

  /**
   * @param name
   * @param host
   * @param port
   * @param user
   * @param password
   * @return OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer addAgentProfile(String name, String host, String port,
      String user, String password)
      throws RemoteException;

  /**
   * @param name
   * @param server
   * @param database
   * @param user
   * @param encrypted
   * @param password
   * @param driverName
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer addDatabaseProfile(String name, String server, String database,
      String user, Boolean encrypted, String password, String driverName)
      throws RemoteException;

  /**
   * @param year
   * @param month
   * @param day
   * @param description
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer addHoliday(Integer year, Integer month,
      Integer day, String description) throws RemoteException;

  public Integer closeSession() throws RemoteException;

  /**
   * @param name
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer deleteAgentProfile(String name)
      throws RemoteException;

  /**
   * @param name
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer deleteDatabaseProfile(String name)
      throws RemoteException;

  /**
   * @param year
   * @param month
   * @param day
   * @return OPERATION_SUCCESSED
   * @throws RemoteException
   */
  public Integer deleteHoliday(Integer year, Integer month, Integer day)
      throws RemoteException;

  /**
   * Deletes the specified job
   * @param name
   * @return OPERATION_SUCCESSED Job is successfully deleted
   *         NOT_FOUND       Job with specified name doesn't exist 
   *         OPERATION_FAILED General failure (see error statement) 
   * @throws RemoteException
   */
  public Integer deleteJob(String name)
      throws RemoteException;

  /**
   * Disables the specified job
   * @param name
   * @return OPERATION_SUCCESSED
   * @throws RemoteException
   */
  public Integer disableJob(String name) throws RemoteException;

  /**
   * Enables the specified job
   * @param name
   * @return OPERATION_SUCCESSED
   * @throws RemoteException
   */
  public Integer enableJob(String name) throws RemoteException;

  public Integer getAgentList(StringHolder result, Boolean value)
      throws RemoteException;

  public Integer getDatabaseList(StringHolder result, Boolean value)
      throws RemoteException;

  public Integer getDriverList(StringHolder result, Boolean value)
      throws RemoteException;

  public Integer getJobDefinition(String name, StringHolder result, Boolean value)
      throws RemoteException;

  public Integer getJobStatus(String name) throws RemoteException;
  
  public Integer createJob(String definition) throws RemoteException;
  
  public Integer changeFolder(String jobName, String folderName) throws RemoteException;
  
  public Integer createFolder(String jobName, String folderName, IntegerHolder folderId) throws RemoteException;
  
  public Integer deleteFolder(String folderName) throws RemoteException;
  
  public Integer setGlobalVariable(String name, String value) throws RemoteException;

  /**
   * @param jobName
   * @param propertyName
   * @param propertyValue
   * @throws RemoteException
   */
  public Integer setJobProperty(String jobName, String propertyName,
      String propertyValue) throws RemoteException;
  
  /**
   * @param folderName
   * @param propertyName
   * @param propertyValue
   * @throws RemoteException
   */
  public Integer setFolderProperty(String folderName, String propertyName,
      String propertyValue) throws RemoteException;
  
  /**
   * Get folder property. Returns folder property defined by propertyName from folder with
   * name equal to folderName, or from parent of folder if first folder doesn't have such property,
   * recursive traverse upwards to root (until root property is found) 
   * @param folderName
   * @param propertyName
   * @return Number of values  
   * @throws RemoteException
   */  
  public Integer getFolderProperty(String folderName, String propertyName,
      StringHolder propertyValue) throws RemoteException;

  /**
   * Defines password protection for job with given name
   * @param jobName
   * @param password  
   * @return OPERATION_SUCCESSED OPERATION_FAILED
   * @throws RemoteException
   */
  public Integer protectJob(String jobName, String password, StringHolder result) throws RemoteException;
  
  /**
   * Removes password protection for job with given name
   * @param jobName
   * @return OPERATION_SUCCESSED OPERATION_FAILED
   * @throws RemoteException
   */
  public Integer unprotectJob(String jobName, StringHolder result) throws RemoteException;

  public Integer getGlobalVariable(String key, StringHolder result)
      throws RemoteException;

  public Integer getHolidays(Integer year, StringHolder result, Boolean value)
      throws RemoteException;

  public Integer getJobProperty(String jobName, String propertyName,
      StringHolder propertyValue) throws RemoteException;

  /**
   * Write user message to internal log
   * 
   * @param jobID the job the message is about, or 0 for none
   * @param userName stored as the job name when jobID is 0
   * @param type
   *    0=INFO,
   *    1=WARNING,
   *    2=ERROR
   * @param message
   * @param debugging
   * @return Operation status
   */  
  public Integer logMessage(Integer jobID, String userName, Integer type,
      String message, Boolean debugging) throws RemoteException;

  /**
   * @param result
   * @param xml
   * @param nameFilter
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer getJobListEx(StringHolder result, Boolean xml, String nameFilter) throws RemoteException;
  
  /**
   * @param result
   * @param xml
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer getFolderList(StringHolder result, Boolean xml) throws RemoteException;

  /**
   * @param name
   * @param result
   * @param value
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer getJobLog(String name, StringHolder result, Boolean value)
      throws RemoteException;

  /**
   * @param name
   * @param result
   * @param value
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer getJobOutputFiles(String name, StringHolder result, Boolean value)
      throws RemoteException;

  /**
   * @param name1
   * @param name2
   * @param result
   * @param value
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer getJobOutputFileContent(String name1, String name2,
      StringHolder result, Boolean value) throws RemoteException;

  /**
   * @param script
   * @return Integer id of new job
   * @throws RemoteException
   */
  public Integer runScript(String script) throws RemoteException;

  /**
   * Runs shell command on local host
   * @param script
   * @param workingDirectory
   * @param redirectOutputToLocalFile
   * @param secondsTimeout
   * @return Integer id of new job
   * @throws RemoteException
   */
  public Integer runShellCommand(String script, String workingDirectory,
      Boolean redirectOutputToLocalFile, Integer secondsTimeout)
      throws RemoteException;

  public Integer runJob(String name, Boolean createOutputFile)
          throws RemoteException;
  /**
   * Runs job using specified parameters
   * @param name
   * @param createOutputFile
   *  Create output file for ongoing job and subscribe for its output
   * @param returnExistingJobs
   *  Return job Id if there is already job in specified queue (see option in start job options) 
   * @return Id of the newly started job
   * @throws RemoteException
   */
  public Integer runJobEx(String name, Boolean createOutputFile,
      Boolean returnExistingJobs) throws RemoteException;

  /**
   * @param name
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer killJob(Integer name) throws RemoteException;

  /**
   * @param id
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer killShellCommand(Integer id) throws RemoteException;

  /**
   * @param name job id
   * @return OPERATION_SUCCESSED/OPERATION_FAILED
   * @throws RemoteException
   */
  public Integer holdJob(Integer name) throws RemoteException;

  /**
   * @param name
   * @return int OPERATION_SUCCESSED Operation status
   * @throws RemoteException
   */
  public Integer releaseJob(Integer name) throws RemoteException;

  public Integer openSession(String userName, String password, String clientInfo, String installStamp)
      throws RemoteException;

  public Integer getTemplate(String name, StringHolder result) throws RemoteException;
  public Integer getTemplateCatalog(StringHolder result) throws RemoteException;
  public Integer getUserRole(String name) throws RemoteException;
  public Integer getJobList(StringHolder result, Boolean value) throws RemoteException;
  public Integer getStatusReport(String name) throws RemoteException;
  public Integer setTemplate(String name, String template) throws RemoteException;
  public Integer getJobPropertyEx(String jobName, String propertyName, StringHolder propertyValue) throws RemoteException; 
  public Integer setJobPropertyEx(String jobName, String propertyDef, String propertyValue) throws RemoteException;
  public Integer updateJob(String name, String definition) throws RemoteException;
  public Integer addTemplate(String name, String category, String description, String definition) throws RemoteException;
  public Integer deleteTemplate(String name, String category, Boolean removeJobs) throws RemoteException;
  public Integer setJobTemplateData(String jobName, String key, String value, String category) throws RemoteException;
  public Integer getJobTemplateData(String jobName, StringHolder key, StringHolder value, StringHolder category) throws RemoteException;
  public Integer updateAgentProfile(String name, String host, String port, String user, String password) throws RemoteException;
  public Integer updateDatabaseProfile(String name, String servername, String databasename, String user, Boolean isWinAuth, String password, String driverName) throws RemoteException;
  public Integer updateJobQueue(String jobQueueName, Integer minProcesses) throws RemoteException;
  public Integer updateJobQueueEx(String jobQueueName, Integer minProcesses, Integer maxProcesses, Boolean enabled, String initScriptEngine, String initTemplate, String initInput) throws RemoteException;
  public Integer addJobQueue(String jobQueueName, Integer minProcesses) throws RemoteException;
  public Integer addJobQueueEx(String jobQueueName, Integer minProcesses, Integer maxProcesses, Boolean enabled, String initScriptEngine, String initTemplate, String initInput) throws RemoteException;
  public Integer deleteJobQueue(String jobQueueName) throws RemoteException;
  public Integer getMonitor(Integer type, StringHolder result, Boolean xml) throws RemoteException;
  public Integer getForecast(StringHolder result, Boolean value) throws RemoteException;
  public Integer getJobQueueMonitor(String jobQueueName, StringHolder result, Boolean xml) throws RemoteException;
  public Integer getJobQueueList(StringHolder result, Boolean xml) throws RemoteException;
  public Integer utilRunScript(String scriptEngine, StringHolder scriptText) throws RemoteException;
  public String getToken(StringHolder userName, String password) throws RemoteException;
  public Integer getJobQueueSize(String jobQueueName,IntegerHolder jobQueueSize) throws RemoteException;
  public Integer getAgentProfileEx(String profileName, StringHolder value, Boolean xml) throws RemoteException;
  public Integer getAgentProfile(String profileName, StringHolder host, StringHolder port, StringHolder user, StringHolder password) throws RemoteException;
  public Integer getDatabaseProfileEx(String profileName, StringHolder value, Boolean xml) throws RemoteException;
  public Integer getDatabaseProfile(String profileName, StringHolder serverName, StringHolder databaseName, StringHolder user, BooleanHolder isWinAuth, StringHolder password, StringHolder driver) throws RemoteException;
  public Integer getProcessList(StringHolder statusSummary, Boolean xml) throws RemoteException;
  public Integer getEventLog(String tokens, Integer maxInternalRecords, StringHolder xmlData, Boolean durationFormat) throws RemoteException;
  public Integer restartServer() throws RemoteException;
  public Integer getOptions(String name, StringHolder value, Boolean xml) throws RemoteException;
  public Integer setOptions(String name, String value) throws RemoteException;
  public Integer connect(String userName, String password, String clientName) throws Throwable;
  public Integer getVersion(StringHolder productVersion, StringHolder environment, IntegerHolder expirationPeriod, IntegerHolder remainingPeriod, IntegerHolder isServer) throws RemoteException;
  public Integer shutdownServer() throws RemoteException;
  public void disconnect();
  public Integer addCalendarDay(Integer calendarId, Integer year, Integer month, Integer day, String description) throws RemoteException;
  public Integer deleteCalendarDay(Integer calendarId, Integer year, Integer month, Integer day) throws RemoteException;
  public Integer getCalendarDays(Integer calendarId, Integer year, StringHolder result, Boolean xml) throws RemoteException;
  public Integer addCalendar(String calendarName, Boolean defineWeekend, IntegerHolder calendarId) throws RemoteException;
  public Integer deleteCalendar(Integer calendarId) throws RemoteException;
  public Integer updateCalendar(Integer calendarId, String calendarName, Boolean defineWeekend) throws RemoteException;
  public Integer getCalendar(Integer calendarId, StringHolder calendarName, BooleanHolder weekendDefined) throws RemoteException;
  public Integer getCalendarList(StringHolder result, Boolean xml) throws RemoteException;
  public Integer writeFile(String filePath, String content) throws RemoteException;
  public Integer readFile(String filePath, StringHolder content) throws RemoteException;
  public Integer scriptLibraryExport(StringHolder result) throws RemoteException;
  public Integer scriptLibraryDir(StringHolder result) throws RemoteException;
  public Integer scriptLibraryStatementExport(String statementName, StringHolder result) throws RemoteException;
  public Integer scriptLibraryStatementDelete(String statementName) throws RemoteException;
  public Integer scriptLibraryStatementModify(String statementName, String statementContent) throws RemoteException;
  public Integer getJobDependencies(Integer jobId, StringHolder dependeciesXml) throws RemoteException;
  public Integer setJobDependencies(String dependecies) throws RemoteException;
  public Integer getReport(Integer reportId, StringHolder name, StringHolder header, StringHolder description, StringHolder sqlQuery, IntegerHolder outputFormat, StringHolder emailRecipients, StringHolder modifiedBy, LongHolder modifiedTime) throws RemoteException;
  public Integer getReportEx(String reportName, StringHolder response, Boolean isHTMLFormat) throws RemoteException;
  public Integer updateReport(Integer reportId, String name, String header, String description, String sqlQuery, Integer outputFormat, String emailRecipients, String modifiedBy, Long modifiedTime) throws RemoteException;
  public Integer executeReport(Integer reportId) throws RemoteException;
  public Integer deleteReport(Integer reportId) throws RemoteException;
  public Integer createReport(IntegerHolder reportId, String name, String header, String description, String sqlQuery, Integer outputFormat, String emailRecipients, String modifiedBy, Long modifiedTime) throws RemoteException;
}
