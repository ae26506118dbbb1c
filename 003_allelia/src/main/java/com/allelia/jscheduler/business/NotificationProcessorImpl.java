/*
 * Sends a job's lifecycle notifications (start, finish, failure, program not found, late start)
 * through whichever channels the job's NotificationEvents enables for that event: email, SNMP
 * trap, semaphore files, JavaScript, triggering another job, an external program and an SQL
 * command. Each public on* method tags the TriggeringItem with the event, and the process* helpers
 * return early unless some notification is configured for it. processEventImpl then tries every
 * channel in a fixed order. It turns each channel's SchedException into a log record and reports
 * whether all of them succeeded. Programs started for notifications are kept in childProcesses
 * while they run, so killAll can destroy them.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptThread;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptThreadImpl;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.snmpTrap;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Realization of <code>NotificationProcessor</code> interface.
 */
public class NotificationProcessorImpl implements NotificationProcessor
{
    private static Logger log = Logger.getLogger(NotificationProcessorImpl.class);

    private BusinessInternal business;
    /**
     * Synchronized list of Process objects that runProgram has started and not yet finished
     * waiting for; killAll reads it through a snapshot and empties it.
     */
    private List childProcesses;

    public NotificationProcessorImpl(BusinessInternal business)
    {
        this.business = business;
        childProcesses = Collections.synchronizedList(new ArrayList());
    }

    public void onStart(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem)
    {
        // The event type is set before processing because the same TriggeringItem is handed to
        // executeJob, so a job run by this notification carries the event that caused it.
        triggeringItem.setNotificationEventType(NotificationEvents.ON_START);
        processEvent(properties, jobInstanceId, NotificationEvents.ON_START,
                     LogRecord.START_MESSAGE_SENT_NOTIFICATION_MESSAGE, triggeringItem);
    }

    public void onFinish(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem)
    {
        triggeringItem.setNotificationEventType(NotificationEvents.ON_FINISH);
        processEvent(properties, jobInstanceId, NotificationEvents.ON_FINISH,
                     LogRecord.FINISH_MESSAGE_SENT_NOTIFICATION_MESSAGE, triggeringItem);
    }

    private void processEvent(JobProperties properties, JID jobInstanceId, int eventType, String logRecordTemplate, TriggeringItem triggeringItem)
    {
        // With no notification configured for this event, nothing is sent and nothing is logged.
        if (properties.getNotificationEvents().isNotificationExistsFor(eventType))
        {
            // The success record is added only when every channel succeeded; failures have already
            // been logged one by one inside processEventImpl.
            if (processEventImpl(properties, jobInstanceId, eventType, null, triggeringItem))
            {
                LogRecord logRecord = new LogRecord(properties, LogRecord.INFO_TYPE, Resources.get(logRecordTemplate));
                business.getLogger().addLogRecord(logRecord);
            }
        }
    }


    public void onFails(JobProperties properties, JID jobInstanceId, String cause, TriggeringItem triggeringItem)
    {
        triggeringItem.setNotificationEventType(NotificationEvents.ON_FAILS);
        // The cause text reaches the email, trap and semaphore file messages.
        processOnFailEvent(properties, jobInstanceId, NotificationEvents.ON_FAILS, cause, triggeringItem);
    }

    public void onFileNotFound(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem)
    {
        triggeringItem.setNotificationEventType(NotificationEvents.ON_FILE_NOT_FOUND);
        processOnFileNotFound(properties, jobInstanceId, NotificationEvents.ON_FILE_NOT_FOUND,
                              LogRecord.ERROR_MESSAGE_SENT, triggeringItem);
    }

    public void onStartLater(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem)
    {
        triggeringItem.setNotificationEventType(NotificationEvents.ON_LATE_START);
        processOnStartLater(properties, jobInstanceId, NotificationEvents.ON_LATE_START,
                            LogRecord.LATE_JOB_START_MESSAGE_SENT, triggeringItem);
    }

    private void processOnFileNotFound(JobProperties properties, JID jobInstanceId, int eventType, String messageKey, TriggeringItem triggeringItem)
    {
        // messageKey is passed in the error-string slot, but getMessage does not read that value
        // for the file-not-found event, so the texts use only id, name and time.
        if (properties.getNotificationEvents().isNotificationExistsFor(eventType))
        {
            if (processEventImpl(properties, jobInstanceId, eventType,
                                 messageKey, triggeringItem))
            {
                LogRecord logRecord = new LogRecord(properties, LogRecord.INFO_TYPE,
                                                    Resources.get(LogRecord.ERROR_MESSAGE_SENT));
                business.getLogger().addLogRecord(logRecord);
            }
        }
    }

    private void processOnFailEvent(JobProperties properties, JID jobInstanceId, int eventType, String errorString, TriggeringItem triggeringItem)
    {
        if (properties.getNotificationEvents().isNotificationExistsFor(eventType))
        {
            if (processEventImpl(properties, jobInstanceId, eventType, errorString, triggeringItem))
            {
                LogRecord logRecord = new LogRecord(properties, LogRecord.INFO_TYPE,
                                                    Resources.get(LogRecord.ERROR_MESSAGE_SENT));
                business.getLogger().addLogRecord(logRecord);
            }
        }
    }

    private void processOnStartLater(JobProperties properties, JID jobInstanceId, int eventType, String messageKey, TriggeringItem triggeringItem)
    {
        if (properties.getNotificationEvents().isNotificationExistsFor(eventType))
        {
            if (processEventImpl(properties, jobInstanceId, eventType, messageKey, triggeringItem))
            {
                // Also echoes the resource key and its resolved text to standard output before
                // logging the same text as an info record.
                System.out.println("error message = " + messageKey + "  " + Resources.get(messageKey));
                LogRecord logRecord = new LogRecord(properties, LogRecord.INFO_TYPE,
                                                    Resources.get(messageKey));
                business.getLogger().addLogRecord(logRecord);
            }
        }
    }

    /**
     * Channels run in a fixed order: email, trap, semaphore files, script, triggered job, program,
     * SQL. A failure in one does not stop the ones after it. Each failure only clears ok and is
     * logged, so the caller learns only whether all of them succeeded. Channels that are not
     * enabled for eventType return without error and count as success.
     */
    private boolean processEventImpl(JobProperties properties, JID jobInstanceId, int eventType, String errorString, TriggeringItem triggeringItem)
    {
        boolean ok = true;

        try
        {
            sendEmail(properties, eventType, errorString);
        } catch (SchedException ex)
        {
            ok = false;
            logSchedException(ex);
        }

        try
        {
            sendTrap(properties, eventType, errorString);
        } catch (SchedException ex)
        {
            ok = false;
            logSchedException(ex);
        }

        // createSemaphoreFiles logs its own failures and reports them as false instead of
        // throwing.
        if (!createSemaphoreFiles(properties, eventType, errorString, jobInstanceId))
        {
            ok = false;
        }

        try
        {
            runScript(properties, eventType, jobInstanceId);
        } catch (SchedException ex)
        {
            ok = false;
            logSchedException(ex);
        }

        try
        {

            // The log record is written on the triggered job, not this one, before it runs.
            // Because it shares a try block with executeJob, a job that cannot be resolved here
            // throws before executeJob is reached.
            if (properties.getNotificationEvents().isJob(eventType))
            {
                // getJobToRun is called again inside executeJob, so the target job is looked up
                // twice per event.
                JobProperties jp = getJobToRun(properties);
                LogRecord logRecord = new LogRecord(jp, LogRecord.INFO_TYPE,
                                                    Resources.get(LogRecord.JOB_TRIGGERED_BY_NOTIFICATION_MESSAGE,
                                                                  getEventTypeName(eventType),
                                                                  properties.getName(),
                                                                  jobInstanceId));
                business.getLogger().addLogRecord(logRecord);
            }

            executeJob(properties, jobInstanceId, eventType, triggeringItem);

        } catch (SchedException ex)
        {
            ok = false;
            logSchedException(ex);
        }

        try
        {
            runProgram(properties, eventType, jobInstanceId);
        } catch (SchedException ex)
        {
            ok = false;
            logSchedException(ex);
        }

        try
        {
            executeSqlCommand(properties, eventType, jobInstanceId);
        } catch (SchedException ex)
        {
            ok = false;
            logSchedException(ex);
        }

        return ok;
    }

    private void logSchedException(SchedException ex)
    {
        // Only exceptions that carry a log record reach the scheduler log; every exception still
        // goes to the debug log.
        LogRecord logRecord = ex.getLogRecord();
        if (logRecord != null)
        {
            business.getLogger().addLogRecord(logRecord);
        }
        log.debug("logSchedException(): ", ex);
    }

    /**
     * The message is built even when email is off. For event 2 the error slot of the text holds
     * the cause.
     */
    private void sendEmail(JobProperties properties, int eventType, String errorString) throws SchedException
    {
        // The text is built before the isEmail check, so getMessage runs for every event even when
        // email is not enabled.
        String text = getMessage(eventType, "email", properties, errorString);
        NotificationEvents notificationEvents = properties.getNotificationEvents();
        if (notificationEvents.isEmail(eventType))
        {
            // Throws before any MessageDetails or Mailer is created when the recipient list is
            // empty.
            checkEmailNotificationParameters(properties);

            MessageDetails md = new MessageDetails();
            md.setSubject(Resources.get("NotificationProcessor.email.subject", properties.getName()));
            md.setText(text);
            md.setAccount(notificationEvents.getEmailAccount());
            md.setPassword(notificationEvents.getEmailPassword());
            md.setRecepient(notificationEvents.getParsedEmailRecepients());

            Mailer mailer = business.getMailProcessor().createMailer(md, properties);
            mailer.sendEmail();
        }
    }

    private void sendTrap(JobProperties properties, int eventType, String errorString) throws SchedException
    {
        // The trap carries the same "email" text as the email body; the job id goes as the
        // separate first argument.
        String text = getMessage(eventType, "email", properties, errorString);
        if (properties.getNotificationEvents().isSnmp(eventType))
        {
            snmpTrap st = new snmpTrap();
            try
            {
                st.send(properties.getId(), text);
            } catch (IOException ex)
            {
                String s = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, ex.getMessage());
                LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, s);
                // An IOException from the trap becomes an SNMP_TRAP_ERROR whose warning record
                // holds the exception message.
                throw new SchedException(SchedException.SNMP_TRAP_ERROR, logRecord);
            }
        }
    }

    private void checkEmailNotificationParameters(JobProperties properties) throws SchedException
    {
        if (properties.getNotificationEvents().getParsedEmailRecepients().size() == 0)
        {

            String key = Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE, "MSG_RECIPIENT");
            String msg = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, Resources.toCauseString(key), "MSG_RECIPIENT");
            throw new SchedException(SchedException.INVALID_JOB_DEFINITION, new LogRecord(properties, LogRecord.WARNING_TYPE, msg));
        }
    }

    private String getMessage(int eventType, String destType, JobProperties properties, String errorString)
    {
        // The key is the root, the destination type and a per-event suffix. For example, destType
        // "semaphoreFile" and a finish event give
        // "NotificationProcessor.semaphoreFile.jobFinished", filled with job id and name.
        String rootKey = "NotificationProcessor." + destType;
        String resourceKey = null;
        String[] params = null;

        String dateTimeString = getDateTimeMessage();

        String text = null;

        switch (eventType)
        {
            case NotificationEvents.ON_START:
                resourceKey = rootKey + ".jobStarted";
                params = new String[]{
                    properties.getId().toString(),
                    properties.getName()
                };
                text = Resources.get(resourceKey, params);
                break;

            case NotificationEvents.ON_FINISH:
                resourceKey = rootKey + ".jobFinished";
                params = new String[]{
                    properties.getId().toString(),
                    properties.getName()
                };
                text = Resources.get(resourceKey, params);
                break;

            case NotificationEvents.ON_FAILS:
                resourceKey = rootKey + ".jobExecutionError";
                // A failure without a cause falls back to the current time. The third and fourth
                // parameters are then the same timestamp.
                if (errorString == null)
                {
                    errorString = dateTimeString;
                }
                params = new String[]{
                    properties.getId().toString(),
                    properties.getName(),
                    dateTimeString,
                    errorString
                };
                text = Resources.get(resourceKey, params);
                break;

            case NotificationEvents.ON_FILE_NOT_FOUND:
                resourceKey = rootKey + ".jobProgramNotFound";
                params = new String[]{
                    properties.getId().toString(),
                    properties.getName(),
                    dateTimeString,
                };
                text = Resources.get(resourceKey, params);
                break;

            case NotificationEvents.ON_LATE_START:
                resourceKey = rootKey + ".jobSartedLate";
                long shedTime = properties.getSheduledTime();
                // Whole minutes since the scheduled time, truncated. For example, scheduled
                // 10:00:00 and now 10:07:30 gives 450000 ms, which is 450 s and 7 minutes.
                long elapsed = (System.currentTimeMillis() - shedTime) / 1000 / 60;

                params = new String[]{
                    properties.getId().toString(),
                    properties.getName(),
                    Long.toString(elapsed),
                    getDateTimeMessage(new Date(properties.getSheduledTime())),
                    dateTimeString
                };
                text = Resources.get(resourceKey, params);
                break;
        }
        // An eventType not matched by any case returns null; createSemaphoreFiles checks for that,
        // but sendEmail and sendTrap pass it on.
        return text;
    }

    private String getDateTimeMessage()
    {
        Date d = new Date();
        return getDateTimeMessage(d);
    }


    private String getDateTimeMessage(Date d)
    {
        SimpleDateFormat format = DateUtil.getDateFormatUsual();
        SimpleDateFormat tf = DateUtil.getTimeFormatUsual();
        String date = format.format(d);
        String time = tf.format(d);
        // Joins the DateUtil date and time formats with a slash, in the form date/time.
        String tm = date + '/' + time;
        return tm;
    }

    private void executeSqlCommand(JobProperties properties, int eventType, JID jobInstanceId) throws SchedException
    {

        try
        {

            NotificationEvents notificationEvents = properties.getNotificationEvents();
            if (notificationEvents.isDatabase(eventType))
            {

                String sql = notificationEvents.getSqlScript();
                // Macros in the script are replaced for this job and instance before the
                // blank-script check in checkSqlParameters, so a script that expands to whitespace
                // is rejected.
                sql = business.getMacroParamParser().substituteParams(sql, properties, jobInstanceId);

                ProfileManager profileManager = business.getDbProfileManager();
                JID profileId = notificationEvents.getDbProfileId();
                DbProfile profile = profileManager.getProfile(profileId);
                // Profile and script are validated before the driver interface is fetched or any
                // connection is made.
                checkSqlParameters(profile, sql, properties);
                DbInterface iface = profileManager.getProfilesInterface(profileId);

                // The connection uses the interface's driver path and class with the profile's
                // URL, user, password and auto-commit flag.
                SqlConnector sqlConnector = new SqlConnector(iface.getDriverPath(),
                        iface.getDriverClassName(),
                        profile.getDatabaseUrl(),
                        profile.getUsername(),
                        profile.getPasswordWithEncryption(),
                        profile.isAutoCommit());


                sqlConnector.execute(sql, null);
            }
        } catch (SQLException ex)
        {
            // Only SQLException is wrapped here, as SQL_ERROR with the driver's message; other
            // exceptions propagate unchanged.
            String s = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, ex.getMessage());
            LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, s);
            throw new SchedException(SchedException.SQL_ERROR, logRecord);
        }
    }

    private void checkSqlParameters(DbProfile profile, String sql,
                                    JobProperties properties) throws SchedException
    {
        boolean ok = profile != null;
        if (ok)
        {
            // The script is checked only when a profile exists.
            ok = (sql != null && sql.trim().length() != 0);
        }

        if (!ok)
        {
            // A missing profile takes priority: with both profile and script missing, the reported
            // key is MSG_PROFILE.
            String key = (profile == null) ? "MSG_PROFILE" : "MSG_SQL";
            String msg = Resources.get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE, key);
            String s = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, Resources.toCauseString(msg));
            throw new SchedException(SchedException.INVALID_JOB_DEFINITION, new LogRecord(properties, LogRecord.WARNING_TYPE, s));
        }
    }

    private boolean createSemaphoreFiles(JobProperties properties, int eventType, String errorString, JID jobInstanceId)
    {
        boolean ok = true;
        String text = getMessage(eventType, "semaphoreFile", properties, errorString);

        // When semaphore files are off for this event the method returns true, so it does not
        // lower processEventImpl's result.
        if (properties.getNotificationEvents().isSemaphoreFile(eventType) && text != null)
        {
            Collection files = properties.getNotificationEvents().getParsedFileNames();
            MacroParamParser macroParser = business.getMacroParamParser();

            Iterator itr = files.iterator();
            while (itr.hasNext())
            {
                String fileName = (String) itr.next();
                // Each configured name goes through macro substitution, so one entry can give a
                // different path for each job instance.
                fileName = macroParser.substituteParams(fileName, properties, jobInstanceId);
                // The loop does not stop at a failed file; every remaining file is still
                // attempted, and any single failure makes the result false.
                boolean ok1 = createSemaphoreFile(fileName, text, properties);
                if (!ok1)
                {
                    ok = false;
                }
            }
        }

        return ok;
    }

    private boolean createSemaphoreFile(String fileName, String text, JobProperties properties)
    {
        boolean ok = true;
        try
        {
            // Opened with append false, so an existing file is overwritten with the new message.
            PrintWriter w = new PrintWriter(new FileOutputStream(fileName, false));
            w.print(text);
            w.flush();
            w.close();
        } catch (FileNotFoundException ex)
        {
            // Only FileNotFoundException (missing directory, no permission) is caught; it becomes
            // a warning record and a false result.
            String msg = Resources.get(LogRecord.SEMAPHORE_CREATION_ERROR_CODE, fileName);
            LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, msg);
            business.getLogger().addLogRecord(logRecord);
            ok = false;
        }
        return ok;
    }

    private void executeJob(JobProperties properties, JID jobInstanceId, int eventType, TriggeringItem triggeringItem) throws SchedException
    {
        if (properties.getNotificationEvents().isJob(eventType))
        {
            JobProperties jp = getJobToRun(properties);
            // The target job runs in SCHEDULED_MODE under this job's instance id, with the tagged
            // TriggeringItem; a false return becomes GENERAL_JOB_ERROR.
            boolean ok = business.getJobExecutor().execute(null, null, jobInstanceId, jp, JobExecutor.SCHEDULED_MODE, triggeringItem);
            if (!ok)
            {
                String msg = Resources.get("LogRecord.notification.job_trigger_failed",
                                           jp.getName(),
                                           getEventTypeName(eventType));
                String s = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, msg);
                LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, s);
                throw new SchedException(SchedException.GENERAL_JOB_ERROR, logRecord);
            }
        }
    }

    private JobProperties getJobToRun(JobProperties properties) throws SchedException
    {
        NotificationEvents notificationEvents = properties.getNotificationEvents();
        try
        {
            // The run-job setting must be a decimal job id. For example, "42" looks up JID 42,
            // while "abc" throws NumberFormatException.
            Integer idValue = new Integer(Integer.parseInt(notificationEvents.getRunJob()));
            JID jid = new JID(idValue.intValue());
            JobDb jobDb = business.getJobDb();
            JobProperties jp = jobDb.getJob(jid);
            if (jp.isEnabled())
            {
                return jp;
            }
            // A job that exists but is disabled is reported the same way as one that cannot be
            // found.
            throw makeJobNotFoundEx(properties);
        } catch (NumberFormatException ex)
        {
            // A non-numeric id and a SchedException from the database lookup both become the same
            // INVALID_JOB_DEFINITION error naming the configured run-job value.
            throw makeJobNotFoundEx(properties);
        } catch (SchedException schedEx)
        {
            throw makeJobNotFoundEx(properties);
        }
    }

    private SchedException makeJobNotFoundEx(JobProperties properties)
    {
        NotificationEvents notificationEvents = properties.getNotificationEvents();
        String msg = Resources.get(LogRecord.JOB_NOT_FOUND_NOTIFICATION_MESSAGE,
                                   notificationEvents.getRunJob());
        LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, msg);
        return new SchedException(SchedException.INVALID_JOB_DEFINITION, logRecord);
    }

    private void runProgram(JobProperties properties, int eventType, JID jobInstanceId) throws SchedException
    {
        NotificationEvents notificationEvents = properties.getNotificationEvents();

        String command = notificationEvents.getRunProgram();
        // Macros are replaced before the blank check, so a command that expands to whitespace
        // becomes null and is skipped without error.
        command = business.getMacroParamParser().substituteParams(command, properties, jobInstanceId);
        if (command != null && command.trim().length() == 0)
        {
            command = null;
        }

        try
        {
            if (command != null && notificationEvents.isProgram(eventType))
            {
                String[] parts = RunnerUtils.parseCommandLineWithQuotes(command);
                Process process = RunnerUtils.runProcess(parts);
                // The process is registered before waiting so that killAll can destroy it while it
                // is still running.
                childProcesses.add(process);
                // Waits up to the job's run-program timeout; the third argument is passed as true.
                RunnerUtils.waitForProcess(process,
                                           properties.getRunProgramTimeout(),
                                           true);
                // Removed only after a normal wait; if waiting throws, the process stays listed
                // until killAll clears it.
                childProcesses.remove(process);
            }
        } catch (IOException ex)
        {
            String msg = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, ex.getMessage());
            LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, msg);
            throw new SchedException(SchedException.RUN_PROGRAM_ERROR, logRecord);
        } catch (ParseException ex)
        {
            // A command line that cannot be parsed is reported with the command text itself
            // instead of the exception message.
            String msg = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, command);
            LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, msg);
            throw new SchedException(SchedException.RUN_PROGRAM_ERROR, logRecord);

        }

    }

    private void runScript(JobProperties properties, int eventType, JID jobInstanceId) throws SchedException
    {
        NotificationEvents notificationEvents = properties.getNotificationEvents();

        String script = notificationEvents.getJsScript();
        // Macros are replaced first; a blank result becomes null, so nothing is evaluated and no
        // error is raised.
        script = business.getMacroParamParser().substituteParams(script, properties, jobInstanceId);
        if (script != null && script.trim().length() == 0)
        {
            script = null;
        }

        try
        {
            if (script != null && notificationEvents.isScript(eventType))
            {
                JavaScriptThread jsThread = new JavaScriptThreadImpl(business, script);
                jsThread.evaluateScript();
                // Busy-waits, yielding the CPU, until the script thread reports it has stopped, so
                // this channel blocks until the script ends.
                while (!jsThread.isStoppedJScript())
                {
                    Thread.yield();
                }
            }
        } catch (Exception ex)
        {
            String runnerClassPrefix = "com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner$";
            String runnerPackagePrefix = "com.allelia.jscheduler.business.runner.javascript.";
            String msg = Resources.get(LogRecord.NOTIFICATION_FAILED_MESSAGE, ex.getMessage());
            // The class prefix must be stripped before the package prefix, since the package
            // prefix is its start. In the other order "JavaScriptRunner$" would be left in the
            // message.
            msg = StringUtil.replaceAllAnyCase(msg, runnerClassPrefix, "");
            msg = StringUtil.replaceAllAnyCase(msg, runnerPackagePrefix, "");
            msg = msg.trim();
            LogRecord logRecord = new LogRecord(properties, LogRecord.WARNING_TYPE, msg);
            throw new SchedException(SchedException.SCRIPT_ERROR, logRecord);
        }
    }

    public void killAll()
    {
        // Iterates over a snapshot so that removing entries, here or from runProgram, does not
        // disturb the loop.
        List temp = new ArrayList(childProcesses);
        Iterator itr = temp.iterator();

        while (itr.hasNext())
        {
            Process p = (Process) itr.next();
            try
            {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // which is what triggers the destroy below.
                try
                {
                    //check if process has been finished
                    p.exitValue();
                } catch (IllegalThreadStateException ex2)
                {
                    //process isn't finished yet - destroy it
                    try
                    {
                        p.destroy();
                    } catch (Exception ex)
                    {
                        //do nothing
                    }
                }
            } finally
            {
                // Destroys the process again whatever the check found, swallowing any error, so
                // each listed process gets a destroy call.
                try
                {
                    if (p != null)
                    {
                        p.destroy();
                    }
                } catch (Exception ex)
                {
                }
            }
            // Each process is removed from the shared list after it is handled.
            childProcesses.remove(p);
        }
    }

    public String getEventTypeName(int eventType)
    {
        // An unknown event type stays empty and returns "" after the replace and trim.
        String ret = "";
        switch (eventType)
        {
            case NotificationEvents.ON_START:
                ret = Resources.get("EventTableModel.jobstart");
                break;

            case NotificationEvents.ON_FINISH:
                ret = Resources.get("EventTableModel.jobfinish");
                break;

            case NotificationEvents.ON_FAILS:
                ret = Resources.get("EventTableModel.joberror");
                break;

            case NotificationEvents.ON_FILE_NOT_FOUND:
                ret = Resources.get("EventTableModel.filenotfound");
                break;

            case NotificationEvents.ON_LATE_START:
                ret = Resources.get("EventTableModel.latejobstart");
                break;
        }
        //remove linebreaks, because resources
        //contain linebreaks for correct localization work
        //but we don't need it here, just in one string
        ret = ret.replace("\n", " ");

        // Newlines were turned into spaces above; trim drops those at either end, as in
        // "Job\nstart\n", which comes out as "Job start".
        return ret.trim();
    }
}
