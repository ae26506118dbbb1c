package com.allelia.jscheduler.common;

import com.allelia.jscheduler.business.ObjectRecordMapper;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.NamedInt;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.Record;

import java.io.IOException;
import java.io.Serializable;

/**
 * This is a data object to represent a JScheduler Job. It contains all Job
 * properties. It also has some functionality for conversion to and from byte
 * array ( {@link #getRawData()} and {@link #setFromRawData(byte[])} ) so that
 * the object could be saved in a database.
 * 
 */
public class JobProperties implements BusinessObject, Serializable {

	/**
	 * Prefix for every resource key of this class, e.g. "JobProperties.newjob" for the default
	 * name and "JobProperties.low" for a priority label. These lookups run once, when the class is
	 * initialized.
	 */
	private static final String RES_PREFIX = "JobProperties.";

	/**
	 * Default Job name.
	 */
	public static final String DEFAULT_JOB_NAME = Resources.get(RES_PREFIX
			+ "newjob");

	/**
	 * The type, window, priority, script and multi-instance constants take distinct values from 1
	 * to 18, so a value from one of these groups never equals one from another. STYPE_NONE (-1)
	 * and the SECURE_ levels (0 to 3) sit outside that run, and the SECURE_ levels overlap the
	 * TYPE_ values.
	 */
	public static final int TYPE_PROGRAM = 1;

	public static final int TYPE_SCRIPT = 2;

	public static final int TYPE_SQL = 3;

	public static final int WINDOW_TYPE_NORMAL = 4;

	public static final int WINDOW_TYPE_MAX = 5;

	public static final int WINDOW_TYPE_MIN = 6;

	public static final int WINDOW_TYPE_HIDDEN = 7;

	public static final int PRIORITY_LOW = 8;

	public static final int PRIORITY_NORMAL = 9;

	public static final int PRIORITY_HIGH = 10;

	public static final int STYPE_NONE = -1;

	public static final int STYPE_JAVASCRIPT = 11;

	public static final int STYPE_VBSCRIPT = 12;

	public static final int STYPE_JALSCRIPT = 13;

	public static final int STYPE_BATCHSCRIPT = 14;

	/**
	 * Short names used by setScriptTypeByName and getScriptTypeName to stand for the STYPE_
	 * constants.
	 */
	public static final String JAVASCRIPT = "JS";

	public static final String VBSCRIPT = "VBS";

	public static final String JALSCRIPT = "JAL";

	public static final String BATCHSCRIPT = "BAT";

	/**
	 * A pattern telling the scheduler to skip any exit code when determining
	 * job result status (fail/success).
	 */
	public static final String DEFAULT_DISREGARD_EXIT_CODE = "[ANY]";

	/**
	 * Control of multiple asynch job instances. - run job all the time.
	 */
	public static final int MULTI_INSTANCE_QUEUEJOB = 15;

	/**
	 * Control of multiple asynch job instances. - skip schedule of the job if
	 * the job has another instance running.
	 */
	public static final int MULTI_INSTANCE_SKIPJOB = 16;

	/**
	 * Control of multiple asynch job instances. - post error if trying to start
	 * the job when it is already running.
	 */
	public static final int MULTI_INSTANCE_RAISEERROR = 17;

	/**
	 * Control of multiple asynch job instances. - kill the existing job and
	 * start the job again.
	 */
	public static final int MULTI_INSTANCE_KILLJOB = 18;

	/**
	 * Pairs each priority constant with its label from Resources, in the order low, normal, high.
	 */
	public final static NamedInt[] job_priorities = {
			new NamedInt(PRIORITY_LOW, Resources.get(RES_PREFIX + "low")),
			new NamedInt(PRIORITY_NORMAL, Resources.get(RES_PREFIX + "normal")),
			new NamedInt(PRIORITY_HIGH, Resources.get(RES_PREFIX + "high")),

	};

	/**
	 * Same pairing for the four multi-instance policies, in queue, skip, raise-error, kill order.
	 */
	public final static NamedInt[] multi_instance_controls = {
			new NamedInt(MULTI_INSTANCE_QUEUEJOB, Resources.get(RES_PREFIX
					+ "instance_queuejob")),
			new NamedInt(MULTI_INSTANCE_SKIPJOB, Resources.get(RES_PREFIX
					+ "instance_skipjob")),
			new NamedInt(MULTI_INSTANCE_RAISEERROR, Resources.get(RES_PREFIX
					+ "instance_raiseerror")),
			new NamedInt(MULTI_INSTANCE_KILLJOB, Resources.get(RES_PREFIX
					+ "instance_killjob")) };

	/**
	 * Job is not protected.
	 */
	public static final int SECURE_NONE = 0;

	/**
	 * Job is protected as read only.
	 */
	public static final int SECURE_READ_ONLY = 1;

	/**
	 * Job is protected as execute only.
	 */
	public static final int SECURE_EXECUTE_ONLY = 2;

	/**
	 * Job is fully protected by a password.
	 */
	public static final int SECURE_FULL_PROTECTED = 3;

	private JID id;
	private String jobDbUid;

	public String[] getPropertyNames() {
		return propertyNames;
	}

	/**
	 * Returns the type of the object.
	 * 
	 * @return type of the object.
	 */
	public int getObjectType() {
		return JOB_TYPE;
	}

	/**
	 * Identifyer of the object.
	 * 
	 * @return the ID of the object
	 */
	public JID getId() {
		return id;
	}

	/**
	 * Set the ID of the object.
	 * 
	 * @param p_id
	 *            id of the object
	 */
	public void setId(JID p_id) {
		this.id = p_id;
	}

	/**
	 * This is a universal identifyer <code>String</code> to identify the Job
	 * template. This can be used to determine if a Job template comes from the
	 * same source ore is a copy of another Job template.
	 * 
	 * @return the UID
	 */
	public String getJobDbUid() {
		return jobDbUid;
	}

	/**
	 * This is a universal identifyer <code>String</code> to identify the Job
	 * template. This can be used to determine if a Job template comes from the
	 * same source ore is a copy of another Job template.
	 * 
	 * @param uid
	 *            the jobDbUid to set
	 */
	public void setJobDbUid(String uid) {
		this.jobDbUid = uid;
	}

	/**
	 * Initializes the object to the default values.
	 */
	public JobProperties() {
		// Defaults for a new job: enabled, program type with JavaScript preselected as script
		// type, no protection, detached and synchronous, queued when instances overlap, and normal
		// priority. Fields not assigned here keep the Java defaults of null, false or 0. These
		// include queueName, agentName, calendarName, restartIfFailed, doNotLog,
		// skipIfDelayIsOver, ignoreExecutionErrors and the holiday flags.
		queueId = null;
		agentId = null;

		calendarId = null;
		dbProfileId = null;

		this.name = null;
		this.enabled = true;
		this.description = null;

		this.type = TYPE_PROGRAM;
		this.scriptType = STYPE_JAVASCRIPT;

		this.folderId = null;

		this.protectionLevel = SECURE_NONE;
		this.protectionPassword = null;

		this.timeout = 0;

		this.text = null;

		this.startIn = null;

		this.agentNameList = null;
		this.agentIdList = null;
		this.useLeastBusy = false;

		this.asynch = false;
		this.detached = true;

		this.multiInstanceControl = MULTI_INSTANCE_QUEUEJOB;

		// The "[ANY]" pattern makes a new job disregard the exit code when deciding success, as
		// DEFAULT_DISREGARD_EXIT_CODE describes.
		this.successExitCode = DEFAULT_DISREGARD_EXIT_CODE;
		this.outputPattern = null;
		this.lastError = null;

		this.priority = PRIORITY_NORMAL;
		this.scheduleType = SchedPtrn.DAILY;

		// The recurrence pattern is built from scheduleType, so scheduleType must be assigned
		// before this line.
		this.recPattern = new RecurrencePattern(this.scheduleType);
		this.semPattern = new SemaphorePtrn();
		this.emailPattern = new EmailPtrn();
		this.notificationEvents = new NotificationEvents();

		// 60000 ms is a 60 s allowed gap between scheduled and actual start, the limit that
		// skipIfDelayIsOver refers to.
		this.skipDelay = 60000;
		this.disableIfFailed = true;
		this.retries = 1;
		// With these defaults a failed run gets one retry after 1000 ms (1 s). restartIfFailed
		// itself is left false.
		this.restartIn = 1000;

		this.dbProfileName = null;

		// Agrees with the null username below, so this field and isSecurityEnabled start out
		// consistent.
		this.securityEnabled = false;
		this.securityUsername = null;
		this.securityPassword = null;

		coordinates = new PrimitiveList(INTEGER_TYPE);

		archiveOutput = true;

	}

	/**
	 * Copy constructor behind clone(). Strings and the Integer exit status are shared since they
	 * are immutable. Mutable members are handled case by case below.
	 */
	private JobProperties(JobProperties src) {
		// id and jobDbUid are copied as well, so the copy is equal to the source under equals and
		// hashCode and keeps the same template UID.
		id = src.id;
		jobDbUid = src.jobDbUid;

		this.name = src.name;
		this.enabled = src.enabled;
		this.description = src.description;

		this.type = src.type;
		this.scriptType = src.scriptType;

		this.folderId = src.folderId;

		this.protectionLevel = src.protectionLevel;
		this.protectionPassword = src.protectionPassword;

		this.text = src.text;

		this.startIn = src.startIn;

		this.asynch = src.asynch;
		this.detached = src.detached;

		this.multiInstanceControl = src.multiInstanceControl;

		this.timeout = src.timeout;

		this.queueName = src.queueName;
		this.queueId = src.queueId;

		this.agentName = src.agentName;
		this.agentId = src.agentId;
		// The agent lists are cloned when present, so the copy can change its agents without
		// touching the source. A null list stays null.
		this.agentNameList = (src.agentNameList == null) ? null
				: (PrimitiveList) (src.agentNameList.clone());
		this.agentIdList = (src.agentIdList == null) ? null
				: (PrimitiveList) (src.agentIdList.clone());
		this.useLeastBusy = src.useLeastBusy;

		this.securityEnabled = src.securityEnabled;
		this.securityUsername = src.securityUsername;
		this.securityPassword = src.securityPassword;

		this.priority = src.priority;

		this.dbProfileName = src.dbProfileName;
		this.dbProfileId = src.dbProfileId;

		this.restartIn = src.restartIn;
		this.retries = src.retries;
		this.restartIfFailed = src.restartIfFailed;
		this.disableIfFailed = src.disableIfFailed;
		this.archiveOutput = src.archiveOutput;
		this.doNotLog = src.doNotLog;
		this.skipIfDelayIsOver = src.skipIfDelayIsOver;
		this.skipDelay = src.skipDelay;

		this.sheduledTime = src.sheduledTime;
		this.ignoreExecutionErrors = src.ignoreExecutionErrors;
		this.runProgramTimeout = src.runProgramTimeout;

		this.executeStatus = src.executeStatus;
		this.executeOutput = src.executeOutput;

		this.calendarName = src.calendarName;
		this.calendarId = src.calendarId;

		this.shiftMonthlyHoliday = src.shiftMonthlyHoliday;
		this.skipWeeklyHoliday = src.skipWeeklyHoliday;

		this.scheduleType = src.scheduleType;

		this.successExitCode = src.successExitCode;
		this.outputPattern = src.outputPattern;

		// Each sub-object is rebuilt through its copy constructor, giving the copy its own
		// recurrence, semaphore, e-mail and notification settings.
		this.recPattern = new RecurrencePattern(src.recPattern);
		this.semPattern = new SemaphorePtrn(src.semPattern);
		this.emailPattern = new EmailPtrn(src.emailPattern);
		this.notificationEvents = new NotificationEvents(src.notificationEvents);

		// Like the agent lists, coordinates is cloned when present, so changing the list through
		// the copy leaves the source untouched.
		this.coordinates = (src.coordinates == null) ? null
				: (PrimitiveList) (src.coordinates.clone());

		// The copy never carries over the last failure detail, whatever the source held.
		this.lastError = null;
	}

	/**
	 * A sub-object that contains data for the semaphore file schedule type
	 */
	private SemaphorePtrn semPattern;

	/**
	 * @return the <code>SemaphorPtrn</code> for this Job
	 * @see #getScheduleType()
	 */
	public SemaphorePtrn getSemPattern() {
		return semPattern;
	}

	/**
	 * @param semPattern
	 *            the {@link SemaphorePtrn} to use in the Job
	 * @see #setScheduleType(int)
	 */
	public void setSemPattern(SemaphorePtrn semPattern) {
		this.semPattern = semPattern;
	}

	/**
	 * A sub-object that contains data for the recurrence pattern based job
	 * schedule
	 */
	private RecurrencePattern recPattern;

	/**
	 * @return the <code>RecurrencePattern</code> for this Job
	 * @see #getScheduleType()
	 */
	public RecurrencePattern getRecPattern() {
		return recPattern;
	}

	/**
	 * @param recPattern
	 *            the {@link RecurrencePattern} to use in the Job
	 * @see #setScheduleType(int)
	 */
	public void setRecPattern(RecurrencePattern recPattern) {
		this.recPattern = recPattern;
	}

	/**
	 * Schedule type. This property indicates how the Job is triggered.
	 */
	private int scheduleType;

	/**
	 * TRUE if the job is enabled, FALSE otherwise
	 */
	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getProtectionLevel() {
		return protectionLevel;
	}

	public String getProtectionPassword() {
		return protectionPassword;
	}

	public void setProtectionLevel(int val) {
		protectionLevel = val;
	}

	public void setProtectionPassword(String val) {
		protectionPassword = val;
	}

	/**
	 * Sets both protection fields in one call. Neither value is checked, so the level need not be
	 * one of the SECURE_ constants.
	 */
	public void setSecuredLevel(int lev, String pass) {
		protectionLevel = lev;
		protectionPassword = pass;
	}

	/**
	 * Job protection level: one of the SECURE_XXX constants.
	 */
	private int protectionLevel;

	/**
	 * Password to protect this job.
	 */
	private String protectionPassword;

	/**
	 * The description of the job
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The name of the job
	 */
	private String name;

	/**
	 * @return the Job name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the <code>JobProperties</code>.
	 * 
	 * @param name
	 *            the name to use
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Calendar name to use withthe calendar-controlled schedule type.
	 */
	private String calendarName;

	/**
	 * Job type: TYPE_PROGRAM, TYPE_SCRIPT or TYPE_SQL
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Script type: one of the STYPE_XXX constants
	 * <p>
	 */
	private int scriptType;

	public int getScriptType() {
		return scriptType;
	}

	/**
	 * Sets the <code>JobProperties</code>' script type
	 * 
	 * @param type
	 *            scrip type to use
	 */
	public void setScriptType(int type) {
		scriptType = type;
	}

	/**
	 * Sets the <code>JobProperties</code>' script type using string descriptor
	 * 
	 * @param stType
	 *            The string descriptor for the type of the job
	 */
	public void setScriptTypeByName(String stType) {
		setScriptType(getScriptTypeIDByName(stType));
	}

	/**
	 * Returns the script type in string
	 * 
	 * @return the string descriptor of the job
	 */
	public String getScriptTypeName() {
		return getScriptTypeNameByID(scriptType);
	}

	/**
	 * Returns the IDentifyer of the script type by its string type
	 * 
	 * @param stType
	 *            The string descriptor of the type -
	 *            <code>JobProperties.JAVASCRIPT</code>,
	 *            <code>JobProperties.VBSCRIPT</code>,
	 *            <code>JobProperties.JALSCRIPT</code>, or
	 *            <code>JobProperty.BATCHSCRIPT</code>
	 * @return int one of either <code>JobProperties.STYPE_JAVASCRIPT</code>,
	 *         <code>JobProperties.STYPE_VBSCRIPT</code>,
	 *         <code>JobProperties.STYPE_JALSCRIPT</code>,
	 *         <code>JobProperty.STYPE_BATCHSCRIPT</code>, or
	 *         <code>JobProperties.STYPE_NONE</code>
	 */
	public int getScriptTypeIDByName(String stType) {
		// Matching is exact and case sensitive, so "js" gives STYPE_NONE. Calling equals on the
		// constant means a null argument does not throw and also maps to STYPE_NONE.
		int ret = STYPE_NONE;
		if (JAVASCRIPT.equals(stType))
			ret = STYPE_JAVASCRIPT;
		else if (VBSCRIPT.equals(stType))
			ret = STYPE_VBSCRIPT;
		else if (JALSCRIPT.equals(stType))
			ret = STYPE_JALSCRIPT;
		else if (BATCHSCRIPT.equals(stType))
			ret = STYPE_BATCHSCRIPT;
		return ret;
	}

	/**
	 * Returns the string identifyer of the type by its integer value
	 * 
	 * @param stId
	 *            The integer descriptor of the type -
	 *            <code>JobProperties.STYPE_JAVASCRIPT</code>,
	 *            <code>JobProperties.STYPE_VBSCRIPT</code>, or
	 *            <code>JobProperty.STYPE_JALSCRIPT</code>, or
	 *            <code>JobProperty.STYPE_BATCHSCRIPT</code>
	 * @return String one of either <code>JobProperties.JAVASCRIPT</code>,
	 *         <code>JobProperties.VBSCRIPT</code>,
	 *         <code>JobProperty.JALSCRIPT</code>, or
	 *         <code>JobProperty.BATCHSCRIPT</code>
	 */
	public String getScriptTypeNameByID(int stId) {
		// Any id outside the four script constants, STYPE_NONE included, falls through to "JS". So
		// setScriptTypeByName("PY") stores STYPE_NONE, but getScriptTypeName then returns "JS".
		String ret = JAVASCRIPT;
		switch (stId) {
		case STYPE_JAVASCRIPT:
			ret = JAVASCRIPT;
			break;
		case STYPE_VBSCRIPT:
			ret = VBSCRIPT;
			break;
		case STYPE_BATCHSCRIPT:
			ret = BATCHSCRIPT;
			break;
		case STYPE_JALSCRIPT:
			ret = JALSCRIPT;
			break;
		}
		return ret;
	}

	/**
	 * The program/Script body
	 */
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The initial directory where the program starts.
	 */
	private String startIn;

	/**
	 * @return the directory where the <code>JobProperties</code>'s program
	 *         starts
	 */
	public String getStartIn() {
		return startIn;
	}

	/**
	 * Sets the directory where the <code>JobProperties</code> will start up.
	 * 
	 * @param startIn
	 *            the startIn to set
	 */
	public void setStartIn(String startIn) {
		this.startIn = startIn;
	}

	/**
	 * Folder ID of job
	 */
	private JID folderId;

	public JID getFolderId() {
		return folderId;
	}

	public void setFolderId(JID folderId) {
		this.folderId = folderId;
	}

	/**
	 * Will the associated job be run in asynchronous mode
	 */
	private boolean asynch;

	public boolean isAsynch() {
		return asynch;
	}

	public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}

	/**
	 * Will the associated job be run in detached mode
	 */
	private boolean detached;

	/**
	 * @return TRUE if the job should be run in detached mode
	 */
	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/**
	 * Execution control of multiple asynch job instances: one of the
	 * MULTI_INSTANCE_XXX constants.
	 */
	private int multiInstanceControl;

	public int getMultiInstanceControl() {
		return multiInstanceControl;
	}

	public void setMultiInstanceControl(int multiInstanceControl) {
		this.multiInstanceControl = multiInstanceControl;
	}

	/**
	 * A comma delimited str of integer exit codes identifying a successful run
	 * of the program or script.
	 */
	private String successExitCode;

	public String getSuccessExitCode() {
		return successExitCode;
	}

	public void setSuccessExitCode(String successExitCode) {
		this.successExitCode = successExitCode;
	}

	/**
	 * A regular expression which should be found in the output of a successful
	 * job execution.
	 */
	private String outputPattern;

	public String getOutputPattern() {
		return outputPattern;
	}

	public void setOutputPattern(String outputPattern) {
		this.outputPattern = outputPattern;
	}

	/**
	 * Details of the last detected failure.
	 */
	private String lastError;

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	/**
	 * Timeout in miliseconds
	 */
	private long timeout;

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Sets the timeout in milliseconds
	 * 
	 * @param timeout
	 *            the time-out to use in milliseconds
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * The name of the queue associated with the job
	 */
	private String queueName;

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * The name of the agent which should run this job
	 */
	private String agentName;

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	/**
	 * Job priority
	 */
	private int priority;

	/**
	 * @return One of either <code>PRIORITY_LOW</code>,
	 *         <code>PRIORITY_NORMAL</code>, or <code>PRIORITY_HIGH</code>
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets the priority of the <code>JobProperties</code>. This should be one
	 * of: <code>PRIORITY_LOW</code>, <code>PRIORITY_NORMAL</code>, or
	 * <code>PRIORITY_HIGH</code>
	 * 
	 * @param priority
	 *            the priority to set
	 * 
	 * 
	 */
	public void setPriority(int priority) {
		this.priority = priority;

	}

	/**
	 * The id of the job queue. Used at runtime. The name is provided at design
	 * time.
	 */
	private JID queueId;

	public JID getQueueId() {
		return queueId;
	}

	public void setQueueId(JID queueId) {
		this.queueId = queueId;
	}

	/**
	 * Agent id. Used at runtime. The agentName is specified at design time.
	 */
	private JID agentId;

	public JID getAgentId() {
		return agentId;
	}

	public void setAgentId(JID agentId) {
		this.agentId = agentId;
	}

	/**
	 * E-mail pattern settings for the <code>JobProperties</code>
	 */
	private EmailPtrn emailPattern;

	public EmailPtrn getEmailPattern() {
		return emailPattern;
	}

	public void setEmailPattern(EmailPtrn emailPattern) {
		this.emailPattern = emailPattern;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	/**
	 * Sets the <code>JobProperties</code>' schedule type.
	 * 
	 * @param scheduleType
	 *            the schedule type to use
	 */
	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String toString() {
		return BusinessObjectUtils.objToString(this);
	}

	/**
	 * Notification event settings for the job.
	 */
	private NotificationEvents notificationEvents;

	public NotificationEvents getNotificationEvents() {
		return notificationEvents;
	}

	public void setNotificationEvents(NotificationEvents notificationEvents) {
		this.notificationEvents = notificationEvents;
	}

	/**
	 * Returns null until setExitStatus supplies a value, since the default constructor never
	 * assigns one.
	 */
	public Integer getExitStatus() {
		return executeStatus;
	}

	/**
	 * Returns the string representation of the exit status code of the last
	 * executed instance of the job
	 * 
	 * @return The string representation of the exit status
	 */
	public String getStringExitStatus() {
		// A null status yields the text under "JobProperties.exit.status.unknown" instead of a
		// number. Otherwise the result is the Integer's decimal form, e.g. "0".
		if (executeStatus != null)
			return executeStatus.toString();

		return Resources.get(RES_PREFIX + "exit.status.unknown");
	}

	public void setExitStatus(Integer executeStatus) {
		this.executeStatus = executeStatus;
	}

	/**
	 * The exit status of the program that is run during execution by the agent.
	 */
	private Integer executeStatus;

	public String getOutput() {
		return executeOutput;
	}

	public void setOutput(String executeOutput) {
		this.executeOutput = executeOutput;
	}

	/**
	 * The ouptut of the program that is run during execution by the agent.
	 */
	private String executeOutput;

	/**
	 * The id of the calendar associated with the job. Used at runtime. The name
	 * is provided at design time.
	 */
	private JID calendarId;

	public JID getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(JID calendarId) {
		this.calendarId = calendarId;
	}

	/**
	 * Delay in milliseconds before job restart when failed.
	 */
	private long restartIn;

	public long getRestartIn() {
		return restartIn;
	}

	/**
	 * @param restartIn
	 *            measured in miliseconds
	 * @see #setRestartIfFailed(boolean)
	 */
	public void setRestartIn(long restartIn) {
		this.restartIn = restartIn;
	}

	/**
	 * Max number of retries when failed
	 */
	private int retries;

	public int getRetries() {
		return retries;
	}

	/**
	 * @see #setRestartIfFailed(boolean)
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * The property should be read as "Restart time if failed".
	 */
	private boolean restartIfFailed;

	public boolean isRestartIfFailed() {
		return restartIfFailed;
	}

	public void setRestartIfFailed(boolean restartIfFailed) {
		this.restartIfFailed = restartIfFailed;
	}

	/**
	 * If set job's schedule will be disabled if a single run fails.
	 */
	private boolean disableIfFailed;

	public boolean isDisableIfFailed() {
		return disableIfFailed;
	}

	public void setDisableIfFailed(boolean disableIfFailed) {
		this.disableIfFailed = disableIfFailed;
	}

	/**
	 * Set it to have the Job archive its output when stored.
	 * 
	 */
	private boolean archiveOutput;

	public boolean isArchiveOutput() {
		return archiveOutput;
	}

	public void setArchiveOutput(boolean value) {
		this.archiveOutput = value;
	}

	/**
	 * Set it to have the Job not leave logs.
	 * 
	 */
	private boolean doNotLog;

	public boolean isDoNotLog() {
		return doNotLog;
	}

	public void setDoNotLog(boolean value) {
		this.doNotLog = value;
	}

	/**
	 * If set job will be skipped if there in more than skipDelay besetween the
	 * scheduled and actual start time of the job.
	 * 
	 */
	private boolean skipIfDelayIsOver;

	public boolean isSkipIfDelayIsOver() {
		return skipIfDelayIsOver;
	}

	public void setSkipIfDelayIsOver(boolean skipIfDelayIsOver) {
		this.skipIfDelayIsOver = skipIfDelayIsOver;
	}

	/**
	 * Latency in milliseconds between scheduled and actual start time. If it is
	 * more than this value then job will be skipped.
	 */
	private long skipDelay;

	public long getSkipDelay() {
		return skipDelay;
	}

	public void setSkipDelay(long skipDelay) {
		this.skipDelay = skipDelay;
	}

	/**
	 * The scheduled time which is used internally in calculation of Skip
	 * operation.
	 */
	private long sheduledTime;

	/**
	 * @return Time in milliseconds
	 */
	public long getSheduledTime() {
		return sheduledTime;
	}

	/**
	 * @param sheduledTime
	 *            measured in miliseconds
	 */
	public void setSheduledTime(long sheduledTime) {
		this.sheduledTime = sheduledTime;
	}

	/**
	 * Flag controling how agent identifyes abortion of job due to execution
	 * errors: any execution error or just timeout.
	 * 
	 */
	private boolean ignoreExecutionErrors;

	public boolean isIgnoreExecutionErrors() {
		return ignoreExecutionErrors;
	}

	public void setIgnoreExecutionErrors(boolean value) {
		this.ignoreExecutionErrors = value;
	}

	/**
	 * Timeout in miliseconds. Specifies the maximum execution time for the
	 * program/script launched in synchronous mode by the agent.
	 */
	private long runProgramTimeout;

	public long getRunProgramTimeout() {
		return runProgramTimeout;
	}

	public void setRunProgramTimeout(long value) {
		this.runProgramTimeout = value;
	}

	/**
	 * Flag controling how scheduler should manage execution on holidays in
	 * monthly schedule types.
	 * 
	 */
	private boolean shiftMonthlyHoliday;

	public boolean isShiftMonthlyHoliday() {
		return shiftMonthlyHoliday;
	}

	public void setShiftMonthlyHoliday(boolean value) {
		this.shiftMonthlyHoliday = value;
	}

	/**
	 * This flag should be read as "Skip days if at holydays".
	 * 
	 */
	private boolean skipWeeklyHoliday;

	public boolean isSkipWeeklyHoliday() {
		return skipWeeklyHoliday;
	}

	public void setSkipWeeklyHoliday(boolean value) {
		this.skipWeeklyHoliday = value;
	}

	/**
	 * Name of the database profile associated with the job
	 */
	private String dbProfileName;

	public String getDbProfileName() {
		return dbProfileName;
	}

	public void setDbProfileName(String dbProfileName) {
		this.dbProfileName = dbProfileName;
	}

	/**
	 * The id of the db profile associated with the job. Used at runtime. The
	 * name is provided at design time.
	 */
	private JID dbProfileId;

	public JID getDbProfileId() {
		return dbProfileId;
	}

	public void setDbProfileId(JID dbProfileId) {
		this.dbProfileId = dbProfileId;
	}

	/**
	 * The password of the "security accout" which is used to run this program
	 * on the agent
	 */
	private String securityPassword;

	/**
	 * @return The password of the "security account" of the
	 *         <code>JobProperties</code>
	 */
	public String getSecurityPassword() {
		return securityPassword;
	}

	/**
	 * @param securityPassword
	 *            the security password to use
	 */
	public void setSecurityPassword(String securityPassword) {
		this.securityPassword = securityPassword;
	}

	/**
	 * The username of the "security accout" which is used to run this program
	 * on the agent
	 */
	private String securityUsername;

	/**
	 * @return String The Username of the security account used by the
	 *         <code>JobProperties</code>
	 */
	public String getSecurityUsername() {
		return securityUsername;
	}

	/**
	 * @param securityUsername
	 *            The <code>JobProperties</code>' security account username
	 */
	public void setSecurityUsername(String securityUsername) {
		this.securityUsername = securityUsername;
		// A non-empty username switches securityEnabled on, and a null or empty one switches it
		// off, keeping the field in step with what isSecurityEnabled reports.
		if (securityUsername != null)
			this.securityEnabled = !(securityUsername.equals(""));
		else
			this.securityEnabled = false;
	}

	/**
	 * The result is recomputed from securityUsername on every call and never reads the
	 * securityEnabled field. So setSecurityEnabled(true) with a null or empty username still
	 * reports false here, and any non-empty username reports true whatever the field holds.
	 */
	public boolean isSecurityEnabled() {
		return (securityUsername == null) ? false : !(securityUsername
				.equals(""));
	}

	/**
	 * If set the user specified in securityUsername should be used to execute
	 * the program on the agent
	 */
	private boolean securityEnabled;

	/**
	 * @param securityEnabled
	 *            Whether the <code>JobProperties</code> is secure
	 */
	public void setSecurityEnabled(boolean securityEnabled) {
		this.securityEnabled = securityEnabled;
	}

	private PrimitiveList agentNameList;

	public PrimitiveList getAgentNameList() {
		return agentNameList;
	}

	public void setAgentNameList(PrimitiveList agentNameList) {
		this.agentNameList = agentNameList;
	}

	private PrimitiveList agentIdList;

	public PrimitiveList getAgentIdList() {
		return agentIdList;
	}

	public void setAgentIdList(PrimitiveList agentIdList) {
		this.agentIdList = agentIdList;
	}

	private boolean useLeastBusy = false;

	public boolean isUseLeastBusy() {
		return this.useLeastBusy;
	}

	public void setUseLeastBusy(boolean value) {
		this.useLeastBusy = value;
	}

	/**
	 * X and Y coordinates of the <code>JobProperties</code> layout
	 */
	private PrimitiveList coordinates;

	public PrimitiveList getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(PrimitiveList coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Identity rests on id alone. Two objects with the same id are equal even when every other
	 * property differs, which is why a clone of a job with an id matches its source.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;

		if (!(other instanceof JobProperties))
			return false;

		JobProperties or = (JobProperties) other;

		// A job whose id is not set yet equals only itself.
		return (this.id != null && this.id.equals(or.id));
	}

	public int hashCode() {
		// A job whose id is not set yet hashes to 0. The hash changes once the id is set, so the
		// id has to be set before the object goes into a hash-based collection to be found again.
		return this.id == null ? 0 : this.id.hashCode();
	}

	/**
	 * Returns a copy built by the private copy constructor rather than Object.clone, so the class
	 * does not need to implement Cloneable.
	 */
	public Object clone() {
		return new JobProperties(this);
	}

	/**
	 * This method allows to store the object in the DB. It provides a
	 * conversion of the job properties to a raw data array.
	 */
	public byte[] getRawData() throws IOException {
		// Serializes the whole object through ObjectRecordMapper. The bytes are the form
		// setFromRawData expects back.
		ObjectRecordMapper mapper = new ObjectRecordMapper();
		Record r = mapper.createRecordFromObject(this);
		return r.toByteArray();
	}

	/**
	 * This method allows to read the Job properties object from the DB or from
	 * file. Read the object from a raw data array.
	 * 
	 * @param data
	 *            raw data as returned by getRawData method
	 */
	public void setFromRawData(byte[] data) throws IOException {
		// Overwrites this object's properties in place from bytes produced by getRawData. It does
		// not create a new instance.
		ObjectRecordMapper mapper = new ObjectRecordMapper();
		Record r = new Record(data);
		mapper.setObjectFromRecord(r, this);
	}

	/**
	 * Linear search over propertyNames. An unknown or null name gives -1 rather than an exception,
	 * because equals with a null argument is false.
	 */
	public static int getPropertyIndex(String propName) {
		for (int i = 0; i < propertyNames.length; i++) {
			if (propertyNames[i].equals(propName))
				return i;
		}
		return -1;
	}

	/**
	 * Each name's position is its index, as returned by getPropertyIndex and noted beside each
	 * entry. Inserting or reordering entries shifts every later index, so a stored or hard-coded
	 * index would then name a different property. Dotted names address fields of the recPattern,
	 * semPattern, emailPattern and notificationEvents sub-objects. id, jobDbUid, lastError,
	 * executeStatus and executeOutput have no entry.
	 */
	public static final String propertyNames[] = { "name", // 0
			"enabled", // 1
			"description", // 2
			"type", // 3
			"scriptType", // 4
			"folderId", // 5
			"protectionLevel", // 6
			"protectionPassword", // 7
			"text", // 8
			"startIn", // 9
			"asynch", // 10
			"detached", // 11
			"multiInstanceControl", // 12
			"timeout", // 13
			"queueName", // 14
			"dbProfileName", // 15
			"dbProfileId", // 16
			"queueId", // 17
			"calendarName", // 18
			"calendarId", // 19
			"shiftMonthlyHoliday", // 20
			"skipWeeklyHoliday", // 21
			"agentName", // 22
			"agentId", // 23
			"agentIdList", // 24
			"agentNameList", // 25
			"useLeastBusy", // 26
			"securityEnabled", // 27
			"securityUsername", // 28
			"securityPassword", // 29
			"priority", // 30
			"restartIfFailed", // 31
			"restartIn", // 32
			"retries", // 33
			"disableIfFailed", // 34
			"archiveOutput", // 35
			"doNotLog", // 36
			"skipIfDelayIsOver", // 37
			"skipDelay", // 38
			"sheduledTime", // 39
			"ignoreExecutionErrors", // 40
			"runProgramTimeout", // 41
			"coordinates", // 42
			"scheduleType", // 43
			"recPattern.type", // 44
			"recPattern.start", // 45
			"recPattern.monthlyType", // 46
			"recPattern.dayInMonth", // 47
			"recPattern.dayInWeek", // 48
			"recPattern.end", // 49
			"recPattern.repeatEveryMin", // 50
			"recPattern.repeatRangeMax", // 51
			"recPattern.repeatRangeMin", // 52
			"recPattern.repeatType", // 53
			"recPattern.repeatTimeList", // 54
			"recPattern.repeatDayList", // 55
			"recPattern.shiftForHolidays", // 56
			"recPattern.skipOnHolidays", // 57
			"recPattern.weekdays", // 58
			"recPattern.weekNumber", // 59
			"recPattern.dailyStartTimeType", // 60
			"recPattern.dailyStartTimeList", // 61
			"semPattern.semFileNamePtrn", // 62
			"semPattern.semFilesAction", // 63
			"semPattern.moveDir", // 64
			"semPattern.renameSuffix", // 65
			"semPattern.pollIntervalMin", // 66
			"semPattern.pollSizeIntervalSec", // 67
			"emailPattern.popServer", // 68
			"emailPattern.popUsername", // 69
			"emailPattern.popPassword", // 70
			"emailPattern.subject", // 71
			"emailPattern.text", // 72
			"emailPattern.saveAttachment", // 73
			"emailPattern.pollInterval", // 74
			"notificationEvents.email", // 75
			"notificationEvents.database", // 76
			"notificationEvents.semaphoreFile", // 77
			"notificationEvents.script", // 78
			"notificationEvents.scriptType", // 79
			"notificationEvents.snmp", // 80
			"notificationEvents.job", // 81
			"notificationEvents.program", // 82
			"notificationEvents.semaphoreFileNames", // 83
			"notificationEvents.runProgram", // 84
			"notificationEvents.runJob", // 85
			"notificationEvents.emailAccount", // 86
			"notificationEvents.emailPassword", // 87
			"notificationEvents.emailRecepients", // 88
			"notificationEvents.emailAttachments", // 89
			"notificationEvents.sqlScript", // 90
			"notificationEvents.dbProfileName", // 91
			"notificationEvents.dbProfileId", // 92
			"successExitCode", // 93
			"outputPattern", // 94

	};
}
