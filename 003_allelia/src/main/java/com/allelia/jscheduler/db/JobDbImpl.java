package com.allelia.jscheduler.db;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.EmailPtrn;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.drivers.AllRecordFilter;
import com.allelia.jscheduler.db.drivers.file.FileJobDbStorage;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Job database implementation.
 */
public class JobDbImpl extends AbstractJobDb {
	private static  Logger log = Logger.getLogger(JobDbImpl.class);

    /**
     * Notifier of business object events.
     */
    private Notifier notifier;

    /**
     * true if database was loaded during start.
     */
    private boolean loadedOnStartup;

    /**
     * Create a Job Database.
     * @param dbStorage Job storage class instance, used to store Job records.
     * @param businessObj Business class containing all business objects, used by Job Database.
     */
    public JobDbImpl(JobDbStorage dbStorage, BusinessInternal businessObj) {
        super(dbStorage, businessObj);
        notifier = businessObj.getNotifier();
    }

    /**
     * Create job database at given url.
     * @param url where database is created.
     * @throws SchedException
     */
    public synchronized void create(URI url) throws SchedException {
        // The location is saved and the scheduler started only after the storage call succeeds.
        // Event 4 is fired last, so a failure in any step fires no event.
        super.create(url);
        saveLastJobDbLocation();
        startJobScheduler();
        notifier.fire(new SchedEvent(this, SchedEvent.JOB_DB_OPENED));
    }

    /**
     * Load job database from given url.
     * @param url url where database is stored.
     * @param atStartup true, when the database is loaded on startup.
     * @throws SchedException
     */
    public synchronized void load(URI url, boolean atStartup)
            throws SchedException {
        super.load(url, atStartup);
        // This must be set before startJobScheduler(), which reads it through isLoadedOnStartup().
        loadedOnStartup = atStartup;
        saveLastJobDbLocation();
        startJobScheduler();
        notifier.fire(new SchedEvent(this, SchedEvent.JOB_DB_OPENED));
    }

    /**
     *	This method will save job database to new given url.
     * @param url the url where is saved database.
     * @throws SchedException
     */
    public synchronized void saveTo(URI url) throws SchedException {
        super.saveTo(url);
        saveLastJobDbLocation();
    }

    /**
     * Close job database.
     * @throws SchedException
     */
    public synchronized void close() throws SchedException {
        super.close();
        // The scheduler is stopped only if the storage closed without error, and event 5 follows
        // both.
        business.getJobScheduler().stop();
        notifier.fire(new SchedEvent(this, SchedEvent.JOB_DB_CLOSED));
    }

    /**
     * Update job properties in database.
     */
    public synchronized void updateJob(JobProperties properties) throws SchedException {
    	String sMethod = "updateJob(JobProperties) : ";
    	log.debug(sMethod + "start");
        checkOpened();
        // The clone is checked, shortened and stored, while the caller's object keeps its original
        // strings. The schedule update below uses the caller's object, not the clone.
        JobProperties clonedJob = (JobProperties) properties.clone();
        checkJob(clonedJob);
        cutLongString(clonedJob);
        //updating job in database
        super.updateJob(clonedJob);
        updateJobSchedule(properties);
        notifier.fire(new SchedEvent(properties.getId(), SchedEvent.JOB_UPDATED));
    	log.debug(sMethod + "end");
    }

    /** Disables a given job and logs it.
     * @param jobId - id of the job to be disabled
     * @throws SchedException
     */
    public void disableJob(JID jobId) throws SchedException {
        // This method is not synchronized. Only the updateJob call inside it takes the lock, so
        // the scheduler change, the record update and the log entry do not run as one unit.
        business.getJobScheduler().disableJob(jobId);
        JobProperties jp = getJob(jobId);
        jp.setEnabled(false);
        updateJob(jp);
        //log
        LogRecord criterion =
            new LogRecord(jp, LogRecord.WARNING_TYPE, Resources.get(LogRecord.JOB_DISABLED_CODE));
        // The log record is added only after the update has succeeded.
        business.getLogger().addLogRecord(criterion);
    }

    /**
     * Delete job in database.
     */
    public synchronized void deleteJob(JID jobId) throws SchedException {
        super.deleteJob(jobId);
        notifier.fire(new SchedEvent(jobId, SchedEvent.JOB_DELETED));
    }

    /**
     * Create job in database.
     */
    public synchronized JID createJob(JobProperties jobProperties)
            throws SchedException {
        checkOpened();
        JobProperties clonedJob = (JobProperties) jobProperties.clone();
        checkJob(clonedJob);
        cutLongString(clonedJob);
        JID id = super.createJob(clonedJob);
        // Only the clone was stored, so the new id and database uid are copied back onto the
        // caller's object before it is used for scheduling.
        jobProperties.setId(id);
        jobProperties.setJobDbUid(getDbUid());
        updateJobSchedule(jobProperties);
        notifier.fire(new SchedEvent(id, SchedEvent.JOB_CREATED));
        return id;
    }

    /** Creates a new Folder in the database
     * @param folder - Folder object to be persisted in the database
     * @return           JID   of the newly created folder
     * @throws SchedException
     */
    public synchronized JID createFolder(Folder folder)
            throws SchedException {
        JID folderId = super.createFolder(folder);
        notifier.fire(new SchedEvent(folderId, SchedEvent.FOLDER_CREATED));
        return folderId;
    }

    /**
     * Get or create dynamic folder id. If dynamic folder is missing in database, this method will create it.
     * @return id of dynamic folder
     * @throws SchedException on database error
     */
    public JID getOrCreateDynamicFolder() throws SchedException {
        Folder dynamicFolder = null;
        SchedIterator folders = getFolders();
        // A name that does not match resets the variable, so null after the loop means no dynamic
        // folder was found.
        while (folders.hasNext()) {
            dynamicFolder = (Folder) folders.next();
            if (Folder.DYNAMIC_JOBS_FOLDER_NAME.equals(dynamicFolder.getName())) {
                break;
            } else {
                dynamicFolder = null;
            }
        }
        if (dynamicFolder == null) {
            dynamicFolder = new Folder(Folder.DYNAMIC_JOBS_FOLDER_NAME, null);
            dynamicFolder.setDynamicJobs(true);
            // Only this createFolder call takes the lock. The search above runs unlocked.
            return createFolder(dynamicFolder);
        } else {
            return dynamicFolder.getId();
        }
    }

    /** Deletes folder with given folderId from the database.
     * @param folderId - id of the folder to be deleted
     * @throws SchedException
     */
    public synchronized void deleteFolder(JID folderId)
            throws SchedException {
        super.deleteFolder(folderId);
        notifier.fire(new SchedEvent(folderId, SchedEvent.FOLDER_DELETED));
    }

    /**
     * Update folder in database.
     * @param folder
     * @throws SchedException
     */
    public synchronized void updateFolder(Folder folder)
            throws SchedException {
    	String sMethod = "updateFolder(Folder) : ";
    	log.debug(sMethod + "start");
        super.updateFolder(folder);
        notifier.fire(new SchedEvent(folder.getId(), SchedEvent.FOLDER_UPDATED));
    	log.debug(sMethod + "end");
    }

    public boolean isLoadedOnStartup() {
        return loadedOnStartup;
    }

    /**
     * Find jobs in database filtered by category + text.
     */
    public ArrayList findJobs(String text, int category, boolean matchCase)
            throws SchedException {
        ArrayList jobIds = new ArrayList();
        String adoptedText = null;
        if (!matchCase) {
            //normalized case for case-insensitive comparison
            adoptedText = text.toUpperCase().toLowerCase();
        }
        SchedIterator folders = getFolders();
        // One list is reused for every job and cleared after each job is checked.
        ArrayList stringsToSearch = new ArrayList();
        // Only jobs reached through the folders from getFolders() are searched.
        while (folders.hasNext()) {
            Folder folder = (Folder) folders.next();
            SchedIterator jobs = getJobsByFolder(folder.getId());
            while (jobs.hasNext()) {
                JobProperties job = (JobProperties) jobs.next();
                int scheduleType = job.getScheduleType();
                // Category 0 searches the name, 1 the text, 2 the notification fields, 3 the
                // description, and 4 the pattern fields of schedule types 4 and 5. Any other
                // category adds no strings, so no job matches.
                switch (category) {
                    case FIND_BY_JOB_NAME:
                        stringsToSearch.add(job.getName());
                        break;
                    case FIND_BY_PROGRAM_NAME:
                        String text1 = job.getText();
                        if (text1 != null) {
                            stringsToSearch.add(text1);
                        }
                        break;
                    case FIND_BY_MESSAGE:
                        NotificationEvents eventSet = job.getNotificationEvents();
                        String userAccountName = eventSet.getEmailAccount();
                        if (userAccountName != null) {
                            stringsToSearch.add(userAccountName);
                        }
                        String emailRecipients = eventSet.getEmailRecepients();
                        if (emailRecipients != null) {
                            stringsToSearch.add(emailRecipients);
                        }
                        String dbProfileName = eventSet.getDbProfileName();
                        if (dbProfileName != null) {
                            stringsToSearch.add(dbProfileName);
                        }
                        String inlineSQLScript = eventSet.getSqlScript();
                        if (inlineSQLScript != null) {
                            stringsToSearch.add(inlineSQLScript);
                        }
                        String filesToMonitor = eventSet.getSemaphoreFileNames();
                        if (filesToMonitor != null) {
                            stringsToSearch.add(filesToMonitor);
                        }
                        String runProgram = eventSet.getRunProgram();
                        if (runProgram != null) {
                            stringsToSearch.add(runProgram);
                        }
                        break;
                    case FIND_BY_DESCRIPTION:
                        String description = job.getDescription();
                        if (description != null) {
                            stringsToSearch.add(description);
                        }
                        break;
                    case FIND_BY_TRIGGER:
                        if (scheduleType == SchedPtrn.SEMAPHORE
                                ) {
                            SemaphorePtrn semPtrn = job.getSemPattern();
                            String fileNamePattern = semPtrn.getSemFileNamePtrn();
                            if (fileNamePattern != null) {
                                stringsToSearch.add(fileNamePattern);
                            }
                            String moveDirPattern = semPtrn.getMoveDir();
                            if (moveDirPattern != null) {
                                stringsToSearch.add(moveDirPattern);
                            }
                            String renameSuffixPattern = semPtrn.getRenameSuffix();
                            if (renameSuffixPattern != null) {
                                stringsToSearch.add(renameSuffixPattern);
                            }
                        } else if (scheduleType == SchedPtrn.EMAIL
                                ) {
                            EmailPtrn emailPtrn = job.getEmailPattern();
                            String from = emailPtrn.getPopUsername();
                            if (from != null) {
                                stringsToSearch.add(from);
                            }
                            String subject = emailPtrn.getSubject();
                            if (subject != null) {
                                stringsToSearch.add(subject);
                            }
                            String body = emailPtrn.getText();
                            if (body != null) {
                                stringsToSearch.add(body);
                            }
                            String popServer = emailPtrn.getPopServer();
                            if (popServer != null) {
                                stringsToSearch.add(popServer);
                            }
                            String popName = emailPtrn.getPopUsername();
                            if (popName != null) {
                                stringsToSearch.add(popName);
                            }
                        }
                        break;
                    default:
                }
                int size = stringsToSearch.size();
                for (int i = 0; i < size; i++) {
                    String stringToSearch = (String) stringsToSearch.get(i);
                    if (matchCase) {
                        // The first matching string adds the job and stops the loop, so each id
                        // appears at most once.
                        if (stringToSearch.indexOf(text) != -1) {
                            jobIds.add(job.getId());
                            break; //adding job once is enough
                        }
                    } else {
                        if (stringToSearch.toUpperCase().toLowerCase().
                                indexOf(adoptedText) != -1) {
                            jobIds.add(job.getId());
                            break; //adding job once is enough
                        }
                    }
                }
                stringsToSearch.clear(); //cleans list of strings for searching text in next job
            }
        }
        return jobIds;
    }

    /**
     * check if job strategy allows this job to be deleted. (it's enough to check only protection level)
     */
    public boolean canDeleteJob(JID jobId) throws SchedException {
        JobProperties job = getJob(jobId);
        // Only jobs with protection level 0 can be deleted.
        return (job.getProtectionLevel() == JobProperties.SECURE_NONE);
    }

    /**
     * check if job strategy allows this folder, together with all jobs inside to be deleted. (it's enough to
     * check all jobs' protection level)
     */
    public boolean canDeleteFolder(JID folderId) throws SchedException {
        SchedIterator jobs = getJobsByFolder(folderId);
        while (jobs.hasNext()) {
            JobProperties job = (JobProperties) jobs.next();
            // Any protected job blocks deletion of the folder. A folder with no jobs can always be
            // deleted.
            if (job.getProtectionLevel() > JobProperties.SECURE_NONE) {
                return false;
            }
        }
        return true;
    }

    public boolean isFolderEmpty(JID folderId) throws SchedException {
        SchedIterator jobs = getJobsByFolder(folderId);
        if (jobs.hasNext()) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized boolean canEnableFolder(JID folderId)
            throws SchedException {
        int enabledJobsCounter = 0;
        int jobsCounter = 0;
        SchedIterator jobs = getJobsByFolder(folderId);
        while (jobs.hasNext()) {
            jobsCounter++;
            JobProperties job = (JobProperties) jobs.next();
            if (job.isEnabled()) {
                enabledJobsCounter++;
            }
        }
        // This is true when at least one job is disabled. An empty folder gives false.
        boolean OK = (jobsCounter > 0 && enabledJobsCounter < jobsCounter);
        return OK;
    }

    /**
     * Check whether we can disable folder. If any job is enabled then return true, otherwise false.
     * @param folderId folder id
     * @return if at least one job is enabled then return true, otherwise false
     * @throws SchedException on database error
     */
    public synchronized boolean canDisableFolder(JID folderId) throws SchedException {
        int enabledJobsCounter = 0;
        int jobsCounter = 0;
        SchedIterator jobs = getJobsByFolder(folderId);
        while (jobs.hasNext()) {
            jobsCounter++;
            JobProperties job = (JobProperties) jobs.next();
            if (job.isEnabled()) {
                enabledJobsCounter++;
            }
        }
        // This is true when at least one job is enabled. An empty folder gives false.
        boolean OK = (jobsCounter > 0 && enabledJobsCounter > 0);
        return OK;
    }

    @Override
    protected JobProperties recordToJobProperties(Record record) {
        JobProperties properties = new JobProperties();
        objectRecordMapper.setObjectFromRecord(record, properties);
        // Text links are turned into id links only after the record fields have been copied in.
        linkMapper.mapTextLinksToIdLinks(properties);
        return properties;
    }

    @Override
    protected Record jobPropertiesToRecord(JobProperties job) {
        // This changes the given job in place, turning its id links into text links before the
        // record is built.
        linkMapper.mapIdLinksToTextLinks(job);
        return objectRecordMapper.createRecordFromObject(job);
    }

    @Override
    protected void convertJobDatabaseIfNeeded(JobDbStorage dbStorage, URI url)
            throws SchedException {
        // Header equals ignores version and uid, so conversion only runs when the record types or
        // property layouts differ.
        if (dbStorage.getJobDbStorageHeader().equals(header)) {
            return;
        }
        JobDbStorage tmpStorage = new FileJobDbStorage();
        // The temporary file name is the database path with the current milliseconds appended, for
        // example "/data/jobs.db" becomes "/data/jobs.db1700000000000". new File(url) accepts only
        // file: URIs.
        File tmpDbFile = new File(new File(url).getAbsolutePath() + System.currentTimeMillis());
        try {
            // The converted database keeps the uid of the original one. Note that this changes the
            // shared header field.
            header.setUid(dbStorage.getJobDbStorageHeader().getUid());
            tmpStorage.create(tmpDbFile.toURI(), header);
            //convert records into the temporary storage
            convertRecords(dbStorage, tmpStorage);
            // Both storages must be closed before the original file can be deleted and replaced.
            tmpStorage.save();
            tmpStorage.close();
            dbStorage.close();
            //delete database file and move converted file here
            File origDbFile = new File(url);
            // The delete must succeed before the rename. Either failure throws code 31. After a
            // failed delete the finally block removes the temporary file; after a failed rename it
            // is the only copy, so it is kept.
            boolean deleted = origDbFile.delete();
            if (!deleted) {
                throw new SchedException(SchedException.CANNOT_CONVERT_FILE_FORMAT, "can't replace file with converted one");
            }
            boolean renamed = tmpDbFile.renameTo(origDbFile);
            if (!renamed) {
                tmpDbFile = null;
                throw new SchedException(SchedException.CANNOT_CONVERT_FILE_FORMAT, "can't replace file with converted one");
            }
            //reopen file to use converted file
            dbStorage.open(url, false);
        } finally {
            // This runs on every path. After a successful rename the temporary file no longer
            // exists, so nothing is deleted.
            if (tmpStorage.isOpened()) {
                tmpStorage.close();
            }
            if (tmpDbFile != null && tmpDbFile.exists()) {
                tmpDbFile.delete();
            }
        }
    }

    /**
     * Convert records from old database version to new.
     * @param originalStorage original storage
     * @param newStorage new storage
     * @throws SchedException on errors
     */
    private void convertRecords(JobDbStorage originalStorage, JobDbStorage newStorage)
            throws SchedException {
        Map origPropNamesByObjType = new HashMap();
        Map origPropTypesByObjType = new HashMap();
        createPropertyMapping(originalStorage, origPropNamesByObjType, origPropTypesByObjType);
        Map newPropNamesByObjType = new HashMap();
        Map newPropTypesByObjType = new HashMap();
        createPropertyMapping(newStorage, newPropNamesByObjType, newPropTypesByObjType);
        // These two objects act only as templates for each new record. They are reused for every
        // record, and only their id changes.
        BusinessObject folder = new Folder();
        BusinessObject job = new JobProperties();
        //convert record fields
        Set idSet = originalStorage.getRecordIds(new AllRecordFilter());
        for (Iterator iter = idSet.iterator(); iter.hasNext();) {
            JID recordId = (JID) iter.next();
            Record oldRecord = originalStorage.getRecord(recordId);
            BusinessObject newObj = null;
            // Code 1 is a job record and code 2 is a folder record. Any other code aborts the
            // whole conversion.
            switch (oldRecord.getCode()) {
                case BusinessObject.JOB_TYPE:
                    newObj = job;
                    break;
                case BusinessObject.FOLDER_TYPE:
                    newObj = folder;
                    break;
                default:
                    throw new SchedException(SchedException.CANNOT_CONVERT_FILE_FORMAT,
                            "unsupported record type");
            }
            newObj.setId(recordId);
            Record newRecord = objectRecordMapper.createRecordFromObject(newObj);
            // Field i of the old record is taken to match position i in the old property list for
            // its record type, so the two must line up one to one.
            for (int i = 0; i < oldRecord.getFieldCount(); i++) {
                List origPropNames = (List) origPropNamesByObjType.get(new Integer(oldRecord.getCode()));
                List origPropTypes = (List) origPropTypesByObjType.get(new Integer(oldRecord.getCode()));
                String propName = (String) origPropNames.get(i);
                Integer propType = (Integer) origPropTypes.get(i);
                List newPropNames = (List) newPropNamesByObjType.get(new Integer(oldRecord.getCode()));
                List newPropTypes = (List) newPropTypesByObjType.get(new Integer(oldRecord.getCode()));
                // Properties may move to a new position but may not disappear or change type. For
                // example, a property at old index 3 that is found at new index 5 gets field code
                // 5.
                if (!newPropNames.contains(propName)) {
                    throw new SchedException(SchedException.CANNOT_CONVERT_FILE_FORMAT,
                            "new format has no such property " + propName);
                }
                int newNameIdx = newPropNames.indexOf(propName);
                if (!newPropTypes.get(newNameIdx).equals(propType)) {
                    throw new SchedException(SchedException.CANNOT_CONVERT_FILE_FORMAT,
                            "new format has property " + propName + " with another type " + propType);
                }
                Field field = oldRecord.getField(i);
                field.setCode(newNameIdx);
                newRecord.setField(field);
            }
            // The converted record keeps the JID it had in the original storage.
            newStorage.addWithSpecifiedId(newRecord);
        }
    }

    /**
     * Create property mapping. This method analyses job database storage format and all field names and field types,
     * and then puts every record format in maps.
     * @param storage job database storage
     * @param propNameMap variable where all property names are related to record type
     * @param propTypeMap variable where all property types are related to record type
     */
    private void createPropertyMapping(JobDbStorage storage, Map propNameMap, Map propTypeMap) {
        // The header keeps all property names and types in flat lists, with each type's section
        // ended by a null name. For example, types [1, 2] and names [a, b, null, c, null] map type
        // 1 to [a, b] and type 2 to [c]. The stored sublists are views backed by the header's
        // lists.
        List objTypes = storage.getJobDbStorageHeader().getObjectTypes();
        List propNames = storage.getJobDbStorageHeader().getObjectPropertyNames();
        List propTypes = storage.getJobDbStorageHeader().getObjectPropertyTypes();
        int offset = 0;
        for (Iterator iter = objTypes.iterator(); iter.hasNext();) {
            Integer objType = (Integer) iter.next();
            int nullIdx;
            for (nullIdx = offset; nullIdx < propNames.size(); nullIdx++) {
                if (propNames.get(nullIdx) == null) {
                    break;
                }
            }
            propNameMap.put(objType, propNames.subList(offset, nullIdx));
            propTypeMap.put(objType, propTypes.subList(offset, nullIdx));
            // Skip past the null separator. If the last section has no trailing null, it runs to
            // the end of the list.
            offset = nullIdx + 1;
        }
    }

    /**
     * Save job database location to settings.
     * @throws SchedException on errors
     */
    private void saveLastJobDbLocation() throws SchedException {
        business.getSettings().setLastJobDb(getLocation());
    }

    private void startJobScheduler() throws SchedException {
        // create() never resets loadedOnStartup, so after create the value from the last load is
        // used, or false if load was never called.
        business.getJobScheduler().start(isLoadedOnStartup());
    }
}
