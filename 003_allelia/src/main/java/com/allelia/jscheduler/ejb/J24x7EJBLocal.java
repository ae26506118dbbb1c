/*
 * Offers the same operations as J24x7EJB for callers in the same container. Because it extends
 * EJBLocalObject, arguments and results are passed by reference rather than serialized, and no
 * method declares RemoteException. Business failures still surface as the checked
 * J24x7EJBException. Names, order and parameters match J24x7EJB, so adding or changing an
 * operation means editing both interfaces together.
 */
package com.allelia.jscheduler.ejb;

import com.allelia.scheduler.j24x7;

import javax.ejb.EJBLocalObject;

//--------------------------------------------------------------------------------------------------

/**
 * J24x7EJB local interface
 */

//--------------------------------------------------------------------------------------------------

public interface J24x7EJBLocal extends EJBLocalObject {
    
	/**
	 * This j24x7 accessor pair is the only part of the interface that declares no checked
	 * exception.
	 */
	j24x7 getRemote24x7();
	void setRemote24x7(j24x7 remote24x7);

	/**
	 * openSession and closeSession bracket a session. closeSession has no parameters, so the bean
	 * itself must hold what openSession established.
	 */
	void openSession(Integer version, String user, String password, String database, String server) throws J24x7EJBException;
	void closeSession() throws J24x7EJBException;
	
	void addAgentProfile(String agent, String comMethod, String location, String port, String options) throws J24x7EJBException;
	Integer addCalendar(String name, Boolean exclusive) throws J24x7EJBException;
	/**
	 * addCalendarDay and deleteCalendarDay describe a span by startDate, numDays and status. Only
	 * the add variant takes a description, and only it returns an Integer.
	 */
	Integer addCalendarDay(Integer calednarId, Integer startDate, Integer numDays, Integer status, String description) throws J24x7EJBException;
	void addDatabaseProfile(String profile, String databaseDriver, String server, String databaseName, Boolean autoCommit, String user, String password) throws J24x7EJBException;
	/**
	 * Holidays are keyed by step, mode and date: deleteHoliday needs all three, and getHolidays
	 * narrows by step alone.
	 */
	void addHoliday(Integer step, Integer mode, Integer date, String description) throws J24x7EJBException;
	void addJobQueue(String queue, Integer multiple) throws J24x7EJBException;
	void addJobQueueEx(String queue, Integer multiple, Integer priority, Boolean enable, String interval, String adapt, String log) throws J24x7EJBException;
	void addTemplate(String templateName, String description, String content, String parent) throws J24x7EJBException;
	void changeFolder(String parentFolder, String folder) throws J24x7EJBException;
	Integer createFolder(String folder, String parentFolder) throws J24x7EJBException;
	Integer createJob(String job) throws J24x7EJBException;
	void deleteAgentProfile(String profile) throws J24x7EJBException;
	void deleteCalendar(Integer calendarId) throws J24x7EJBException;
	void deleteCalendarDay(Integer calednarId, Integer startDate, Integer numDays, Integer status) throws J24x7EJBException;
	void deleteDatabaseProfile(String profile) throws J24x7EJBException;
	void deleteFolder(String folder) throws J24x7EJBException;
	void deleteHoliday(Integer step, Integer mode, Integer date) throws J24x7EJBException;
	void deleteJob(String job) throws J24x7EJBException;
	void deleteJobQueue(String queue) throws J24x7EJBException;
	/**
	 * Besides templateName, deleteTemplate takes a description and a Boolean files flag.
	 */
	void deleteTemplate(String templateName, String description, Boolean files) throws J24x7EJBException;
	void disableJob(String job) throws J24x7EJBException;
	void enableJob(String job) throws J24x7EJBException;
	String getAgentList(Boolean verbose) throws J24x7EJBException;
	AgentProfileContent getAgentProfile(String profile) throws J24x7EJBException;
	CalendarContent getCalendar(Integer calendarId) throws J24x7EJBException;
	String getDatabaseList(Boolean verbose) throws J24x7EJBException;
	DatabaseProfileContent getDatabaseProfile(String profile) throws J24x7EJBException;
	String getFolderList(Boolean verbose) throws J24x7EJBException;
	String getFolderProperty(String folder, String propertyName) throws J24x7EJBException;
	String getForecast(Boolean verbose) throws J24x7EJBException;
	String getGlobalVariable(String name) throws J24x7EJBException;
	String getHolidays(Integer step, Boolean verbose) throws J24x7EJBException;
	String getJobDefinition(String job, Boolean calc) throws J24x7EJBException;
	String getJobList(Boolean verbose) throws J24x7EJBException;
	/**
	 * getJobListEx adds a String jobListFilter to the verbose flag of getJobList.
	 */
	String getJobListEx(Boolean verbose, String jobListFilter) throws J24x7EJBException;
	String getJobLog(String job, Boolean verbose) throws J24x7EJBException;
	/**
	 * getJobQueueSize is the only queue getter returning an Integer; getJobQueueList and
	 * getJobQueueMonitor return Strings.
	 */
	Integer getJobQueueSize(String queue) throws J24x7EJBException;
	String getJobQueueList(Boolean verbose) throws J24x7EJBException;
	String getJobQueueMonitor(String queue, Boolean verbose) throws J24x7EJBException;
	String getJobProperty(String job, String propertyName) throws J24x7EJBException;
	String getJobPropertyEx(String job, String propertyName) throws J24x7EJBException;
    Integer getJobStatus(String job) throws J24x7EJBException;
    JobTemplateContent getJobTemplateData(String templateName) throws J24x7EJBException;
	String getMonitor(Integer runNumber, Boolean verbose) throws J24x7EJBException;
	String getTemplate(String templateName) throws J24x7EJBException;
    String getTemplateCatalog() throws J24x7EJBException;
    /**
     * getToken takes user and password like openSession, but returns a String and takes no
     * database or server.
     */
    String getToken(String user, String password) throws J24x7EJBException;
    void getStatusReport(String tcs) throws J24x7EJBException;
    Integer getUserRole(String user) throws J24x7EJBException;
    /**
     * logMessage carries an Integer messageType, the text, an Integer lineNumber, a jobInfo String
     * and a Boolean store flag.
     */
    void logMessage(Integer messageType, String text, Integer lineNumber, String jobInfo, Boolean store) throws J24x7EJBException;
    /**
     * protectJob takes userGroup and roles, while unprotectJob takes a position, so the pair is
     * not symmetric.
     */
    void protectJob(String job, String userGroup, String roles) throws J24x7EJBException;
	void runJob(String job, Boolean wait) throws J24x7EJBException;
	void killJob(Integer runNumber) throws J24x7EJBException;
	void holdJob(Integer runNumber) throws J24x7EJBException;
	void releaseJob(Integer runNumber) throws J24x7EJBException;
	void killShellCommand(Integer runNumber) throws J24x7EJBException;
	void runScript(String scriptText) throws J24x7EJBException;
	void runShellCommand(String shellCommand, String path, Boolean wait, Integer timeOut) throws J24x7EJBException;
	void setFolderProperty(String folder, String property, String value) throws J24x7EJBException;
	void setGlobalVariable(String name, String value) throws J24x7EJBException;
	void setJobProperty(String job, String property, String value) throws J24x7EJBException;
	void setJobPropertyEx(String job, String property, String value) throws J24x7EJBException;
	void setJobTemplateData(String templateName, String documentationText, String sourceDocument, String rtf) throws J24x7EJBException;
	void setTemplate(String templateName, String templateText) throws J24x7EJBException;
	Integer test(Integer arg1) throws J24x7EJBException;
	void unprotectJob(String job, String position) throws J24x7EJBException;
	void updateAgentProfile(String profile, String comMethod, String location, String port, String options) throws J24x7EJBException;
	/**
	 * updateCalendar takes the calendar id plus the same name and exclusive fields that
	 * CalendarContent carries.
	 */
	void updateCalendar(Integer calendarId, String name, Boolean exclusive) throws J24x7EJBException;
	void updateDatabaseProfile(String profile, String databaseDriver, String server, String databaseName, Boolean autoCommit, String user, String password) throws J24x7EJBException;
	void updateJob(String job, String json) throws J24x7EJBException;
	void updateJobQueue(String queue, Integer multiple) throws J24x7EJBException;
	void updateJobQueueEx(String queue, Integer multiple, Integer priority, Boolean enable, String interval, String adapt, String log) throws J24x7EJBException;
	String utilRunScript(String script) throws J24x7EJBException;
}
