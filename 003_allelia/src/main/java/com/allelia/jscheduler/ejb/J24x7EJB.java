/*
 * Declares the remote business interface of the scheduler bean, reached through
 * J24x7EJBHome.create() and called over RMI. Every method declares RemoteException, and all but
 * the j24x7 accessor pair also declare J24x7EJBException. The operations cover sessions, agent and
 * database profiles, calendars and holidays, folders, jobs and their runs, job queues, templates,
 * global variables and scripts. Results are plain Strings or Integers, or one of this package's
 * Serializable content classes. Its methods match J24x7EJBLocal one for one in name, order and
 * parameters, so a change to one belongs in both.
 */
package com.allelia.jscheduler.ejb;

import com.allelia.scheduler.j24x7;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

//--------------------------------------------------------------------------------------------------

/**
 * J24x7EJB interface
 */

//--------------------------------------------------------------------------------------------------

public interface J24x7EJB extends EJBObject {

	/**
	 * This accessor pair for a j24x7 value declares only RemoteException, unlike the calls below
	 * it.
	 */
	j24x7 getRemote24x7() throws RemoteException;
	void setRemote24x7(j24x7 remote24x7) throws RemoteException;

	/**
	 * closeSession takes no arguments, so whatever openSession sets up must be kept by the bean
	 * between the two calls.
	 */
	void openSession(Integer version, String user, String password, String database, String server) throws J24x7EJBException, RemoteException;
	void closeSession() throws J24x7EJBException, RemoteException;
	
	/**
	 * Of the add and create methods, only addCalendar, addCalendarDay, createFolder and createJob
	 * return an Integer; the rest return nothing on success.
	 */
	void addAgentProfile(String agent, String comMethod, String location, String port, String options) throws J24x7EJBException, RemoteException;
	Integer addCalendar(String name, Boolean exclusive) throws J24x7EJBException, RemoteException;
	Integer addCalendarDay(Integer calednarId, Integer startDate, Integer numDays, Integer status, String description) throws J24x7EJBException, RemoteException;
	void addDatabaseProfile(String profile, String databaseDriver, String server, String databaseName, Boolean autoCommit, String user, String password) throws J24x7EJBException, RemoteException;
	void addHoliday(Integer step, Integer mode, Integer date, String description) throws J24x7EJBException, RemoteException;
	void addJobQueue(String queue, Integer multiple) throws J24x7EJBException, RemoteException;
	/**
	 * addJobQueueEx takes the two addJobQueue arguments plus priority, enable, interval, adapt and
	 * log; updateJobQueueEx repeats this layout for updates.
	 */
	void addJobQueueEx(String queue, Integer multiple, Integer priority, Boolean enable, String interval, String adapt, String log) throws J24x7EJBException, RemoteException;
	void addTemplate(String templateName, String description, String content, String parent) throws J24x7EJBException, RemoteException;
	void changeFolder(String parentFolder, String folder) throws J24x7EJBException, RemoteException;
	Integer createFolder(String folder, String parentFolder) throws J24x7EJBException, RemoteException;
	Integer createJob(String job) throws J24x7EJBException, RemoteException;
	void deleteAgentProfile(String profile) throws J24x7EJBException, RemoteException;
	/**
	 * Calendars are addressed by an Integer id, while profiles, folders, jobs, queues and
	 * templates are addressed by String name.
	 */
	void deleteCalendar(Integer calendarId) throws J24x7EJBException, RemoteException;
	void deleteCalendarDay(Integer calednarId, Integer startDate, Integer numDays, Integer status) throws J24x7EJBException, RemoteException;
	void deleteDatabaseProfile(String profile) throws J24x7EJBException, RemoteException;
	void deleteFolder(String folder) throws J24x7EJBException, RemoteException;
	void deleteHoliday(Integer step, Integer mode, Integer date) throws J24x7EJBException, RemoteException;
	void deleteJob(String job) throws J24x7EJBException, RemoteException;
	void deleteJobQueue(String queue) throws J24x7EJBException, RemoteException;
	void deleteTemplate(String templateName, String description, Boolean files) throws J24x7EJBException, RemoteException;
	void disableJob(String job) throws J24x7EJBException, RemoteException;
	void enableJob(String job) throws J24x7EJBException, RemoteException;
	/**
	 * Listing, forecast, log and monitor getters return one String rather than a collection. Only
	 * getAgentProfile, getCalendar, getDatabaseProfile and getJobTemplateData return typed content
	 * objects.
	 */
	String getAgentList(Boolean verbose) throws J24x7EJBException, RemoteException;
	AgentProfileContent getAgentProfile(String profile) throws J24x7EJBException, RemoteException;
	CalendarContent getCalendar(Integer calendarId) throws J24x7EJBException, RemoteException;
	String getDatabaseList(Boolean verbose) throws J24x7EJBException, RemoteException;
	DatabaseProfileContent getDatabaseProfile(String profile) throws J24x7EJBException, RemoteException;
	String getFolderList(Boolean verbose) throws J24x7EJBException, RemoteException;
	String getFolderProperty(String folder, String propertyName) throws J24x7EJBException, RemoteException;
	String getForecast(Boolean verbose) throws J24x7EJBException, RemoteException;
	String getGlobalVariable(String name) throws J24x7EJBException, RemoteException;
	String getHolidays(Integer step, Boolean verbose) throws J24x7EJBException, RemoteException;
	String getJobDefinition(String job, Boolean calc) throws J24x7EJBException, RemoteException;
	String getJobList(Boolean verbose) throws J24x7EJBException, RemoteException;
	String getJobListEx(Boolean verbose, String jobListFilter) throws J24x7EJBException, RemoteException;
	String getJobLog(String job, Boolean verbose) throws J24x7EJBException, RemoteException;
	Integer getJobQueueSize(String queue) throws J24x7EJBException, RemoteException;
	String getJobQueueList(Boolean verbose) throws J24x7EJBException, RemoteException;
	String getJobQueueMonitor(String queue, Boolean verbose) throws J24x7EJBException, RemoteException;
	/**
	 * The plain and Ex variants of the job-property getter and setter take identical parameters,
	 * so the signatures alone do not show how they differ.
	 */
	String getJobProperty(String job, String propertyName) throws J24x7EJBException, RemoteException;
	String getJobPropertyEx(String job, String propertyName) throws J24x7EJBException, RemoteException;
    Integer getJobStatus(String job) throws J24x7EJBException, RemoteException;
    JobTemplateContent getJobTemplateData(String templateName) throws J24x7EJBException, RemoteException;
	/**
	 * getMonitor, killJob, holdJob, releaseJob and killShellCommand address a single run by its
	 * Integer runNumber, while runJob addresses the job by name.
	 */
	String getMonitor(Integer runNumber, Boolean verbose) throws J24x7EJBException, RemoteException;
	String getTemplate(String templateName) throws J24x7EJBException, RemoteException;
    String getTemplateCatalog() throws J24x7EJBException, RemoteException;
    String getToken(String user, String password) throws J24x7EJBException, RemoteException;
    /**
     * Despite the get prefix, getStatusReport returns void, so no report comes back through this
     * call.
     */
    void getStatusReport(String tcs) throws J24x7EJBException, RemoteException;
    Integer getUserRole(String user) throws J24x7EJBException, RemoteException;
    void logMessage(Integer messageType, String text, Integer lineNumber, String jobInfo, Boolean store) throws J24x7EJBException, RemoteException;
    void protectJob(String job, String userGroup, String roles) throws J24x7EJBException, RemoteException;
	void runJob(String job, Boolean wait) throws J24x7EJBException, RemoteException;
	void killJob(Integer runNumber) throws J24x7EJBException, RemoteException;
	void holdJob(Integer runNumber) throws J24x7EJBException, RemoteException;
	void releaseJob(Integer runNumber) throws J24x7EJBException, RemoteException;
	void killShellCommand(Integer runNumber) throws J24x7EJBException, RemoteException;
	/**
	 * runScript returns nothing, whereas utilRunScript returns a String.
	 */
	void runScript(String scriptText) throws J24x7EJBException, RemoteException;
	void runShellCommand(String shellCommand, String path, Boolean wait, Integer timeOut) throws J24x7EJBException, RemoteException;
	void setFolderProperty(String folder, String property, String value) throws J24x7EJBException, RemoteException;
	void setGlobalVariable(String name, String value) throws J24x7EJBException, RemoteException;
	void setJobProperty(String job, String property, String value) throws J24x7EJBException, RemoteException;
	void setJobPropertyEx(String job, String property, String value) throws J24x7EJBException, RemoteException;
	/**
	 * setJobTemplateData takes documentation text, a source document and rtf, while
	 * getJobTemplateData returns name, file and data, so the two do not mirror each other field
	 * for field.
	 */
	void setJobTemplateData(String templateName, String documentationText, String sourceDocument, String rtf) throws J24x7EJBException, RemoteException;
	void setTemplate(String templateName, String templateText) throws J24x7EJBException, RemoteException;
	Integer test(Integer arg1) throws J24x7EJBException, RemoteException;
	void unprotectJob(String job, String position) throws J24x7EJBException, RemoteException;
	void updateAgentProfile(String profile, String comMethod, String location, String port, String options) throws J24x7EJBException, RemoteException;
	void updateCalendar(Integer calendarId, String name, Boolean exclusive) throws J24x7EJBException, RemoteException;
	void updateDatabaseProfile(String profile, String databaseDriver, String server, String databaseName, Boolean autoCommit, String user, String password) throws J24x7EJBException, RemoteException;
	/**
	 * updateJob receives the whole new content as a single String named json.
	 */
	void updateJob(String job, String json) throws J24x7EJBException, RemoteException;
	void updateJobQueue(String queue, Integer multiple) throws J24x7EJBException, RemoteException;
	void updateJobQueueEx(String queue, Integer multiple, Integer priority, Boolean enable, String interval, String adapt, String log) throws J24x7EJBException, RemoteException;
	String utilRunScript(String script) throws J24x7EJBException, RemoteException;

}
