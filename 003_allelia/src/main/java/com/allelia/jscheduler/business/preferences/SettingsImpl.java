/*
 * Persists scheduler preferences through a PrefDatabase and makes every access to it synchronized.
 * Queues, agents, calendars, job templates, database interfaces and database profiles are stored
 * as records keyed by JID, and templates and profiles sit under a parent JID. init must run first:
 * it opens the file, stamps or upgrades the format version and applies the trace logging level.
 * Configuration and Options are each read from the first record of their type, and that record is
 * created on first access. Saving options can also start or stop the remote control and agent
 * server, write mail and trace settings to the Windows registry and fire a change event.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.agent.remote.AgentServer;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.Configuration;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.WindowPlacement;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.RegistryUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SettingsImpl implements Settings {
    /**
     * Every read and write in this class goes through this store, and the constructor's mode picks
     * which implementation it is.
     */
    protected PrefDatabase prefDb;
    protected BusinessInternal business;

    /**
     * Reset by each init and set only when convertPasswordsIfNeeded actually re-encrypted
     * profiles, so it reports on the most recent open only.
     */
    private boolean passwordsWereConverted;

    public SettingsImpl(BusinessInternal businessInternal, int mode) {

        this.business = businessInternal;

        // Only NORMAL_SETTING selects PrefDatabaseImpl; any other mode value falls through to
        // PrefDatabaseCore.
        if (mode == NORMAL_SETTING) {
            prefDb = new PrefDatabaseImpl(businessInternal);
        }
        else {
            prefDb = new PrefDatabaseCore(businessInternal);
        }
    }

    /**
     * Must be called before any other accessor, because all of them assume prefDb has been opened.
     */
    public synchronized void init(String fileName) throws SchedException {
        if (fileName == null) fileName = "preferences.xml";

        // Cleared before opening so that a repeated init does not keep reporting a conversion from
        // an earlier file.
        passwordsWereConverted = false;

        prefDb.open(fileName);
        // A file created by this open holds no profiles in an older format, so it only needs the
        // current version stamp; an existing file may need its passwords upgraded first.
        if (prefDb.isCreatedDuringOpen()) {
            setLastConfVersion();
        }
         else {
            convertPasswordsIfNeeded();
        }

        // Runs after the version handling and reads options through getOptions, which adds a
        // default Options record if the file has none.
        setOptionsLoggingLevel(getOptions());
    }

    public String getStartupDir() {
        return business.getStartupDir();
    }

    /**
     * Writes only when the stored version differs from the current one, so an already current file
     * is not rewritten; any other version, higher or lower, is replaced.
     */
    private void setLastConfVersion() throws SchedException {
        Configuration conf = getConfiguration();
        if (conf.getVersion() != Configuration.CURRENT_PREFERENCES_FORMAT_VERSION) {
            conf.setVersion(Configuration.CURRENT_PREFERENCES_FORMAT_VERSION);
            storeConfiguration(conf);
        }
    }

    /**
     * Reports on the open performed by the most recent init.
     */
    public synchronized boolean isCreatedDuringProgramStartup() {
        return prefDb.isCreatedDuringOpen();
    }

    public synchronized void addQueue(JobQueue queue) throws SchedException {
        // Queues, agents, groups, DB interfaces and calendars are top-level records, so they are
        // added with a null parent.
        prefDb.add(null, queue);
    }

    public synchronized void loadQueue(JID id, JobQueue queue) {
        prefDb.get(id, queue);
    }

    public synchronized void updateQueue(JID id, JobQueue queue) throws SchedException {
        prefDb.update(id, queue);
    }

    public synchronized void deleteQueue(JID id) throws SchedException {
        prefDb.delete(id);
    }

    public synchronized Set getQueueIds() {
        return prefDb.getIdsByType(null, BusinessObject.QUEUE_TYPE);
    }

    public synchronized void addAgent(JobAgent agent) throws SchedException {
        prefDb.add(null, agent);
    }

    public synchronized void loadAgent(JID id, JobAgent agent) {
        prefDb.get(id, agent);
    }

    public synchronized void updateAgent(JID id, JobAgent agent) throws SchedException {
        prefDb.update(id, agent);
    }

    public synchronized void deleteAgent(JID id) throws SchedException {
        prefDb.delete(id);
    }

    public synchronized Set getAgentIds() {
        return prefDb.getIdsByType(null, BusinessObject.AGENT_TYPE);
    }

    public synchronized Set getJobTemplateGroupIds() {
        return prefDb.getIdsByType(null, BusinessObject.JOB_TEMPLATE_GROUP_TYPE);
    }

    public synchronized void addJobTemplateGroup(JobTemplateGroup group) throws SchedException {
        prefDb.add(null, group);
    }

    public synchronized void loadJobTemplateGroup(JID groupId, JobTemplateGroup group) {
        prefDb.get(groupId, group);
    }

    public synchronized void addJobTemplate(JobTemplate template) throws SchedException {
        // A template is stored under its group's JID, which is why getJobTemplateIds needs the
        // group id to find it again.
        JID id = template.getParentId();
        prefDb.add(id, template);
    }

    public synchronized void deleteJobTemplate(JID id) throws SchedException {
        prefDb.delete(id);
    }

    public synchronized void updateJobTemplate(JID id, JobTemplate template) throws SchedException {
        prefDb.update(id, template);
    }

    public synchronized void deleteJobTemplateGroup(JID id) throws SchedException {
        prefDb.delete(id);
    }

    public synchronized void updateJobTemplateGroup(JID id, JobTemplateGroup group) throws SchedException {
        prefDb.update(id, group);
    }

    public synchronized void loadJobTemplate(JID id, JobTemplate template) {
        prefDb.get(id, template);
    }

    public synchronized Set getJobTemplateIds(JID groupId) {
        return prefDb.getIdsByType(groupId, BusinessObject.JOB_TEMPLATE_TYPE);
    }

    /**
     * Returns null when no job database was ever recorded; a stored string that is not valid URI
     * syntax becomes a SchedException instead.
     */
    public synchronized URI getLastJobDb() throws SchedException {
        try {
            Configuration conf = getConfiguration();
            return (conf.getLastJobDb() == null) ? null : new URI(conf.getLastJobDb());
        }
        catch (URISyntaxException exc) {
            throw new SchedException(8);
        }
    }

    public synchronized Date getLastHtmlReportDate() throws SchedException {
        Configuration conf = getConfiguration();
        String str = conf.getLastHtmlReportDate();

        // Nothing stored means no report date yet, so null is returned without parsing.
        if (str == null) return null;

        SimpleDateFormat dateFormat = DateUtil.getDateFormatUsual();
        Date date = null;
        try {
            date = dateFormat.parse(str);
        }
        catch (ParseException exc) {
            // ignore it
        }

        return date;
    }

    public synchronized void setLastHtmlReportDate(Date date) throws SchedException {
        Configuration conf = getConfiguration();

        // A null date is stored as an empty string instead of a formatted date.
        if (date != null) {
            SimpleDateFormat dateFormat = DateUtil.getDateFormatUsual();
            conf.setLastHtmlReportDate(dateFormat.format(date));
        }
        else {
            conf.setLastHtmlReportDate("");
        }

        storeConfiguration(conf);
    }

    public synchronized void setLastJobDb(URI uri) throws SchedException {
        Configuration conf = getConfiguration();
        // Each configuration setter reads the whole Configuration, changes one field and writes
        // the whole record back.
        conf.setLastJobDb(uri.toString());
        storeConfiguration(conf);
    }

    public synchronized JID getLastRuntimeJobID() throws SchedException {
        Configuration conf = getConfiguration();

        return conf.getLastRuntimeJobID();
    }

    public synchronized void setLastRuntimeJobID(JID lastRuntimeJobID) throws SchedException {
        Configuration conf = getConfiguration();
        conf.setLastRuntimeJobID(lastRuntimeJobID);
        storeConfiguration(conf);
    }

    public synchronized WindowPlacement getWindowPlacement() throws SchedException {
        Configuration conf = getConfiguration();
        return conf.getWindowPlacement();
    }

    public synchronized void setWindowPlacement(WindowPlacement window) throws SchedException {
        Configuration conf = getConfiguration();
        conf.setWindowPlacement(window);
        storeConfiguration(conf);
    }

    public synchronized void setOptions(Options newOptions) throws SchedException {

        // The id is required because the update at the next step is keyed by it.
        if (newOptions.getId() == null)
            throw new IllegalArgumentException("Options ID is null!");

        try {
            // Both checks run before the update because they can switch flags off in newOptions
            // when a server fails to start, and the stored options must reflect that.
            checkRemoteControl(newOptions);
            checkAgentServer(newOptions);

            prefDb.update(newOptions.getId(), newOptions);

            // Changes the logging level only after the store succeeded, so a failed save leaves
            // the old level in place.
            setOptionsLoggingLevel(newOptions);

            // The registry values are read back through getOptions after the update, so they
            // mirror what was just stored; both trace keys take the same flag.
            if (business.isWindows()) {
                final String PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\5.0";
                RegistryUtil.setValue(PATH, "EmailInterface", "", "SMTP");
                RegistryUtil.setValue(PATH, "SMTPServer", "", getOptions().getEmailServer());
                RegistryUtil.setValue(PATH, "SMTPSender", "", getOptions().getSmtpSenderAddress());
                RegistryUtil.setValue(PATH, "TraceEnabled", "", getOptions().isTraceEnabled() ? "Y" : "N");
                RegistryUtil.setValue(PATH, "SyncTraceEnabled", "", getOptions().isTraceEnabled() ? "Y" : "N");
                // The "dword:" prefix marks this value as numeric, unlike the string values above.
                RegistryUtil.setValue(PATH, "DisplayTime", "dword:", String.valueOf(getOptions()
                        .getMaximumMessageBoxDisplayTime()));
                RegistryUtil.setValue(PATH, "SyncDriver", "", "WinSock");
            }

            // Listeners are notified only after the options were stored and the servers adjusted.
            SchedEvent event = new SchedEvent(newOptions, SchedEvent.OPTIONS_DATA_CHANGED);
            business.getNotifier().fire(event);

        }
        catch (SchedException exc) {
            // Any store or registry failure is logged before it is rethrown wrapped, so callers
            // still see the error.
            business.getLogger().addLogRecord(new LogRecord(LogRecord.ERROR_TYPE, exc.getMessage()));
            throw new SchedException(exc);
        }
    }

    private void setOptionsLoggingLevel(Options options) {
        // With tracing on, the root logger passes everything from DEBUG up; with it off, only
        // FATAL messages get through.
        Logger.getRootLogger().setLevel(options.isTraceEnabled() ? Level.DEBUG : Level.FATAL);
    }

    /**
     * Brings the agent server in line with the new options. When it should run, it starts if
     * stopped or restarts on a port change, for example running on 5000 with 5001 requested gives
     * stop then start(5001). Otherwise it stops if running.
     */
    private void checkAgentServer(Options newOptions) {
        try {
            AgentServer agentServer = business.getAgentServer();
            boolean doEnable = newOptions.isDistributedServerMode();
            // In AGENT_MODE the server is started no matter what the options flag says.
            if (business.getMode() == Business.AGENT_MODE) doEnable = true; // if server mode then must be distributed server
            if (doEnable) {
                if (!agentServer.isStarted()) {
                    agentServer.start(newOptions.getPort());
                }
                else {
                    if (newOptions.getPort() != agentServer.getPort()) {
                        agentServer.stop();
                        agentServer.start(newOptions.getPort());
                    }
                }
            }
            else {
                if (agentServer.isStarted()) {
                    agentServer.stop();
                }
            }
        }
        catch (SchedException e) {
            // On a start failure outside mode 2, distributed mode is switched off in the options
            // about to be stored. In mode 2 the flag is kept. The error is logged in every mode.
            business.getLogger().addLogRecord(new LogRecord(LogRecord.ERROR_TYPE, e.getMessage()));
            if (business.getMode() != Business.AGENT_MODE) {
                newOptions.setDistributedServerMode(false);
            }
        }

    }

    /**
     * Acts only in MASTER_MODE; in other modes the remote control is left as it is and the options
     * flag is stored unchanged.
     */
    private void checkRemoteControl(Options newOptions) {
        if (business.getMode() == Business.MASTER_MODE) {
            RemoteControl remoteControl = business.getRemoteControl();
            boolean doEnable = newOptions.isRemoteControlEnabled();
            // without GUI, Remote Control must be enabled
            if (business.isGUIDisabled()) {
                doEnable = true;
            }
            if (doEnable) {
                // Starts or restarts the server only if it is stopped or bound to another port; a
                // running server already on the requested port is left alone.
                if (!remoteControl.isStarted() || newOptions.getRemotePort() != remoteControl.getPortNumber()) {
                    if (remoteControl.isStarted()) remoteControl.stop();
                    try {
                        remoteControl.start(newOptions.getRemotePort());
                    }
                    catch (SchedException e) {
                        // The failure turns the flag off in the options about to be stored and is
                        // passed to the error handler instead of being thrown, so setOptions still
                        // goes on to save.
                        newOptions.enableRemoteControl(false);
                        business.getErrorHandler().handleRemoteControlError();
                    }
                }
            }
            else {
                if (remoteControl.isStarted()) {
                    remoteControl.stop();
                }
            }
        }
    }

    /**
     * Options is kept as one record: the first id of its type is loaded, and if there is none a
     * default Options is added and returned. Each call builds a new object, so changes only
     * persist through setOptions.
     */
    public synchronized Options getOptions() throws SchedException {
        Set ids = prefDb.getIdsByType(null, BusinessObject.OPTIONS_TYPE);
        Iterator iter = ids.iterator();
        Options options = new Options();
        if (iter.hasNext()) {
            JID id = (JID) iter.next();
            prefDb.get(id, options);
        }
        else {
            prefDb.add(null, options);
        }

        return options;
    }

    public synchronized Set getDbInterfaceIds() {
        return prefDb.getIdsByType(null, BusinessObject.DB_INTERFACE_TYPE);
    }

    /**
     * Returns the JID the store assigned, which is the parent key for that interface's profiles.
     */
    public synchronized JID addDbInterface(DbInterface dbi) throws SchedException {
        return prefDb.add(null, dbi);
    }

    public synchronized void deleteDbInterface(JID id) throws SchedException {
        prefDb.delete(id);
    }

    /**
     * The update is keyed by the interface's own id, so the object must come from an earlier load
     * or add.
     */
    public synchronized void updateDbInterface(DbInterface dbi) throws SchedException {
        prefDb.update(dbi.getId(), dbi);
    }

    /**
     * A new object is always returned and filled from the store; the result is not cached here.
     */
    public synchronized DbInterface getDbInterface(JID id) {
        DbInterface result = new DbInterface();
        prefDb.get(id, result);
        return result;
    }

    public synchronized Set getDbProfileIds(JID ifaceId) {
        return prefDb.getIdsByType(ifaceId, BusinessObject.DB_PROFILE_TYPE);
    }

    public synchronized JID addDbProfile(JID ifaceId, DbProfile dbp) throws SchedException {
        return prefDb.add(ifaceId, dbp);
    }

    public synchronized void deleteDbProfile(JID id) throws SchedException {
        prefDb.delete(id);
    }

    public synchronized void updateDbProfile(DbProfile dbp) throws SchedException {
        prefDb.update(dbp.getId(), dbp);
    }

    public synchronized DbProfile getDbProfile(JID id) {
        DbProfile result = new DbProfile();
        prefDb.get(id, result);
        return result;
    }

    /**
     * Same single-record pattern as getOptions: load the first Configuration found, or add a
     * default one when none exists.
     */
    protected synchronized Configuration getConfiguration() throws SchedException {
        Set ids = prefDb.getIdsByType(null, BusinessObject.CONFIGURATION_TYPE);
        Iterator iter = ids.iterator();
        Configuration config = new Configuration();
        if (iter.hasNext()) {
            JID id = (JID) iter.next();
            prefDb.get(id, config);
        }
        else {
            prefDb.add(null, config);
        }

        return config;
    }

    /**
     * The update is keyed by the id the configuration carries, so pass an object obtained from
     * getConfiguration.
     */
    protected synchronized void storeConfiguration(Configuration configuration) throws SchedException {
        prefDb.update(configuration.getId(), configuration);
    }

    public synchronized Set getJobCalendarIds() {
        return prefDb.getIdsByType(null, BusinessObject.JOB_CALENDAR_TYPE);
    }

    public synchronized void loadJobCalendar(JID id, JobCalendar calendar) {
        prefDb.get(id, calendar);
    }

    public synchronized void deleteJobCalendar(JID id) throws SchedException {
        prefDb.delete(id);
    }

    public synchronized void addJobCalendar(JobCalendar calendar) throws SchedException {
        prefDb.add(null, calendar);
    }

    public synchronized void updateCalendar(JobCalendar calendar) throws SchedException {
        // Keyed by the calendar's own id, unlike updateQueue or updateAgent, which take the id
        // separately.
        prefDb.update(calendar.getId(), calendar);
    }

    /**
     * True only if the most recent init re-encrypted stored passwords.
     */
    public boolean isPasswordsWereConverted() {
        return passwordsWereConverted;
    }

    private void convertPasswordsIfNeeded() throws SchedException {
        Configuration conf = getConfiguration();
        // Runs only for files older than the current format; a file already at the current version
        // is left untouched.
        if (conf.getVersion() < Configuration.CURRENT_PREFERENCES_FORMAT_VERSION) {
            // re-store every DB profile password in encrypted form
            Set dbIfaceIds = getDbInterfaceIds();
            // Profiles are nested under their interfaces, so every interface is walked to reach
            // every profile.
            for (Iterator it = dbIfaceIds.iterator(); it.hasNext();) {
                JID ifaceId = (JID) it.next();

                Set dbProfileIds = getDbProfileIds(ifaceId);
                for (Iterator i = dbProfileIds.iterator(); i.hasNext();) {
                    JID profileId = (JID) i.next();
                    DbProfile dbp = getDbProfile(profileId);
                    // Each password is read as stored and written back through the encrypting
                    // setter, then saved.
                    dbp.setPasswordWithEncryption(dbp.getPassword());
                    updateDbProfile(dbp);
                }
            }

            // The version is raised only after all profiles were updated; if one update throws,
            // the version and the flag stay as they were.
            setLastConfVersion();
            passwordsWereConverted = true;
        }
    }
}
