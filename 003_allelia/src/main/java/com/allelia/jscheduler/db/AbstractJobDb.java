/*
 * Keeps a job database of job and folder records in a JobDbStorage and exposes it through JobDb,
 * with dbLocation marking whether a database is open. Jobs and folders move between objects and
 * storage records through ObjectRecordMapper or the subclass's record conversions, and lookups
 * pass a RecordFilter to the storage and wrap the returned id set in an iterator. Job dependencies
 * exist only as semaphore file names: the parent lists files to write on notification events,
 * usually with an @V"event" placeholder, and the child is scheduled by a SEMAPHORE pattern naming
 * the matching files. Creating, listing and deleting dependencies all work by building and
 * matching these names. Most data operations are synchronized on the instance, while create, load,
 * saveTo and close are not.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.ObjectRecordMapper;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.db.drivers.file.FileJobDbStorage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class AbstractJobDb implements JobDb {

    /**
     * Limit applied by cutLongString: a description, job text or SQL script longer than this is
     * truncated. It is a public, non-final static, so a change here affects every instance.
     */
    public static int               MAX_SIZE_TEXT_FIELD = 65536;
    private static Logger           log = Logger.getLogger(AbstractJobDb.class);
    /**
     * isOpened and checkOpened rely only on this field, so it must be set after a successful
     * create or load and cleared on close.
     */
    protected URI                   dbLocation;     // not null if open
    /**
     * Replaced by load with a new FileJobDbStorage, so after a load it is no longer the instance
     * passed to the constructor.
     */
    protected JobDbStorage          jobDbStorage;
    protected BusinessInternal      business;
    /**
     * Built once in the constructor and reused by every create, which only stamps a new uid on it.
     */
    protected JobDbStorageHeader    header;
    protected ObjectRecordMapper    objectRecordMapper;
    protected LinkMapper            linkMapper;

    /**
     * Placeholder in a parent's semaphore file name; isChildFileMatched replaces it with an event
     * word to get the child's file name.
     */
    private static final String V_PARAM_EVENT     = "@V\"event\"";

    /**
     * business must not be null, since its link mapper is read here. objectRecordMapper has to be
     * assigned before createJobDbStorageHeader runs, because the header asks it for the property
     * types.
     */
    public AbstractJobDb(JobDbStorage jobDbStorage, BusinessInternal business) {
        this.business = business;
        this.jobDbStorage = jobDbStorage;
        objectRecordMapper = new ObjectRecordMapper();
        this.linkMapper = business.getLinkMapper();
        createJobDbStorageHeader(); // creates the storage header
    }

    /**
     * Any open database is closed first, so a failure in close leaves the new one uncreated. The
     * uid is set before the storage writes the header, and dbLocation is set only after storage
     * creation succeeds.
     */
    public void create(URI uri) throws SchedException {
        if (dbLocation != null) {
            close();
        }

        header.setUid(UidGenerator.newUid());
        jobDbStorage.create(uri, header);
        dbLocation = uri;
    }

    /**
     * The new storage is opened and converted before the current database is touched. If
     * conversion throws, the new storage is closed and the previously open database stays in use;
     * only after success is the old one closed and replaced. close must run before the field is
     * reassigned, since it closes this.jobDbStorage.
     */
    public void load(URI uri, boolean convert) throws SchedException   {

        // create fileJobDbStorage
        JobDbStorage jobDbStorage = new FileJobDbStorage();
        jobDbStorage.open(uri, business.isJobOnDemandMode());

        // convert the job database file if needed
        boolean converted = false;
        try {
            convertJobDatabaseIfNeeded(jobDbStorage, uri);
            converted = true;
        } finally {
            if (!converted && jobDbStorage.isOpened()) {
                jobDbStorage.close();
            }
        }

        // close previous one
        if (dbLocation != null) {
            close();
        }

        // set new storage
        this.jobDbStorage = jobDbStorage;
        dbLocation = uri;
    }

    /**
     * Needs no open database. The prefix is JOB_DB_MAGIC up to and including its last space, and
     * the version is whatever follows that prefix in the first UTF string of the file. For
     * example, a magic of "ABC 1.0" gives the prefix "ABC ", and a file starting with "ABC 2.0"
     * yields "2.0". A too-short file, malformed UTF or a different leading string returns "",
     * while other I/O errors become INPUT_OUTPUT_ERROR.
     */
    public String getVersion(URI uri) throws SchedException {
        String prefix = JobDbStorage.JOB_DB_MAGIC.substring(0, JobDbStorage.JOB_DB_MAGIC.lastIndexOf(' ') + 1);
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(uri)));
            try {
                String magic = in.readUTF();
                return magic.startsWith(prefix) ? magic.substring(prefix.length()) : "";
            } finally {
                in.close();
            }
        } catch (EOFException e) {
            return "";
        } catch (UTFDataFormatException e) {
            return "";
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    /**
     * After this, the saved copy is the current database, so later save calls write to uri.
     */
    public void saveTo(URI uri) throws SchedException {
        checkOpened();
        jobDbStorage.saveAs(uri);
        dbLocation = uri;
    }

    public synchronized void save() throws SchedException {
        checkOpened();
        jobDbStorage.save();
    }

    public void close() throws SchedException {
        checkOpened();
        jobDbStorage.close();
        dbLocation = null;
    }

    /**
     * Reads the uid from the storage's own header, which after load is the one read from the file
     * rather than the field built in the constructor.
     */
    public synchronized String getDbUid() {
        checkOpened();
        return jobDbStorage.getJobDbStorageHeader().getUid();
    }

    public URI getLocation() {
        checkOpened();
        return dbLocation;
    }

    public Date getLastModifiedDateTime() {
        checkOpened();
        // dbLocation must be a file URI for the File constructor. File.lastModified returns 0 for
        // a missing file, which gives the epoch date.
        return new Date(new File(dbLocation).lastModified());
    }

    public synchronized boolean hasChanged() throws SchedException {
        checkOpened();
        return jobDbStorage.hasChanged();
    }

    public synchronized  SchedIterator getJobsByFolder(JID folderId) throws SchedException {
        checkOpened();
        // The iterator walks a set of ids taken now, so records added later are not seen.
        Set recordIds = jobDbStorage.getRecordIds(new JobByFolderFilter(folderId));
        return new JobIterator(recordIds, this);
    }

    public synchronized SchedIterator getJobsToExecute() throws SchedException {
        checkOpened();
        Set recordIds = jobDbStorage.getRecordIds(new JobToExecuteFilter());
        return new JobIterator(recordIds, this);
    }

    public synchronized SchedIterator getAllJobs() throws SchedException {
        checkOpened();
        Set recordIds = jobDbStorage.getRecordIds(new AllJobsFilter());
        return new JobIterator(recordIds, this);
    }

    public synchronized JobProperties getJob(JID id) throws SchedException {
        checkOpened();
        Record record = jobDbStorage.getRecord(id);
        JobProperties jobProperties = recordToJobProperties(record);
        // Each returned job is stamped with the uid of the database it came from.
        jobProperties.setJobDbUid(getDbUid());
        return jobProperties;
    }

    /**
     * Unlike the read methods, there is no checkOpened here, so the storage itself handles a
     * closed state. The record is stored under the job's own id.
     */
    public synchronized void updateJob(JobProperties jobProperties) throws SchedException {
        Record record = jobPropertiesToRecord(jobProperties);
        jobDbStorage.update(jobProperties.getId(), record);
    }

    public synchronized void deleteJob(JID id) throws SchedException {
        checkOpened();
        // The record is removed first, then the job is taken off the scheduler so it cannot run
        // after deletion.
        jobDbStorage.delete(id);
        business.getJobScheduler().remove(id);
    }

    public synchronized JID createJob(JobProperties jobProperties) throws SchedException {
        Record record = jobPropertiesToRecord(jobProperties);
        // The id is assigned by the storage, not taken from jobProperties.
        return jobDbStorage.add(record);
    }

    public synchronized Folder getFolder(JID id) throws SchedException {
        checkOpened();
        Record record = jobDbStorage.getRecord(id);
        Folder folder = new Folder();
        objectRecordMapper.setObjectFromRecord(record, folder);
        return folder;
    }

    public synchronized JID createFolder(Folder folder) throws SchedException {
        Record record = objectRecordMapper.createRecordFromObject(folder);
        return jobDbStorage.add(record);
    }

    /**
     * Contained jobs are removed through deleteJob so each is also unscheduled. The folder record
     * is deleted only after all its jobs are gone.
     */
    public synchronized void deleteFolder(JID JID) throws SchedException {
        checkOpened();
        // remove jobs belonging to this folder
        Set set = jobDbStorage.getRecordIds(new JobByFolderFilter(JID));
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            JID jobId = (JID) iter.next();
            deleteJob(jobId);
        }
        jobDbStorage.delete(JID);
    }

    public synchronized void updateFolder(Folder folder) throws SchedException {
        checkOpened();
        Record record = objectRecordMapper.createRecordFromObject(folder);
        jobDbStorage.update(folder.getId(), record);
    }

    public synchronized SchedIterator getFolders() throws SchedException {
        checkOpened();
        Set recordIds = jobDbStorage.getRecordIds(new FolderFilter());
        return new FolderIterator(recordIds, this);
    }

    public boolean isOpened() {
        return (dbLocation != null);
    }

    public abstract boolean isLoadedOnStartup();

    public synchronized void updateRenamedJobLinks(int type, String oldName, String newName) throws SchedException {
        // The filter selects only jobs that link to oldName through the given link type.
        Set set = jobDbStorage.getRecordIds(new JobByTextLinkFilter(type, oldName));
        // One JobProperties instance is refilled from each record in turn.
        JobProperties jobProperties = new JobProperties();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            JID id = (JID) it.next();
            Record record = jobDbStorage.getRecord(id);
            objectRecordMapper.setObjectFromRecord(record, jobProperties);
            // Queue and calendar names are replaced outright because the filter already matched
            // them. Agent and database-profile names are compared first, since a job holds several
            // of them and only the ones equal to oldName change. For a type not listed, the record
            // is rewritten unchanged.
            switch(type) {
                case LinkMapper.AGENT_LINK: // agent
                    if(oldName.equals(jobProperties.getAgentName())) {
                        jobProperties.setAgentName(newName);
                    }

                    // The agent list is rebuilt in order, with only entries equal to oldName
                    // replaced, so duplicates and positions are kept.
                    if (jobProperties.getAgentNameList() != null) {
                        PrimitiveList list = new PrimitiveList(BusinessObject.STRING_TYPE);
                        for(Iterator iter = jobProperties.getAgentNameList().iterator(); iter.hasNext(); ) {
                            String _agentName = (String)iter.next();
                            if(_agentName.equals(oldName)) {
                                list.add(newName);
                            } else {
                                list.add(_agentName);
                            }
                        }
                        jobProperties.setAgentNameList(list);
                    }
                    break;
                case LinkMapper.QUEUE_LINK: // queue
                    jobProperties.setQueueName(newName);
                    break;
                case LinkMapper.CALENDAR_LINK: // calendar
                    jobProperties.setCalendarName(newName);
                    break;
                case LinkMapper.DB_PROFILE_LINK: // database profile
                    if(oldName.equals(jobProperties.getDbProfileName())) {
                        jobProperties.setDbProfileName(newName);
                    }
                    if (oldName.equals(jobProperties.getNotificationEvents().getDbProfileName())) {
                        jobProperties.getNotificationEvents().setDbProfileName(newName);
                    }
            }
            Record rec2 = objectRecordMapper.createRecordFromObject(jobProperties);
            jobDbStorage.update(id, rec2);
        }
    }

    /**
     * Always throws here, so callers get a RuntimeException unless a subclass overrides it.
     */
    public ArrayList findJobs(String agentName, int macroIndex,
                         boolean directAgentAssignment) throws SchedException {
        throw new RuntimeException("Method is not supported");
    }

    public synchronized boolean hasFolder(JID folderId) throws SchedException {
        checkOpened();
        return jobDbStorage.hasRecord(folderId);
    }

    /**
     * Adds fName to a comma-separated list unless an identical token is already present. Tokens
     * are compared exactly, with no trimming. For example, "a.txt,b.txt" plus "c.txt" gives
     * "a.txt,b.txt,c.txt", adding "a.txt" returns the pattern unchanged, and a null or empty
     * pattern returns just fName.
     */
    private String addFileToPattern(String pattern, String fName) {
        String newPattern = null;
        if (pattern == null || "".equals(pattern)) {
            return fName;
        } else {
            boolean fExists = false;
            StringTokenizer st = new StringTokenizer(pattern, ",");
            while (st.hasMoreTokens()) {
                String f = st.nextToken();
                if (f.equals(fName)) {
                    fExists = true;
                    break;
                }
            }
            if (fExists == false) {
                newPattern = pattern + ',' + fName;
                return newPattern;
            }
        }
        return pattern;
    }

    public synchronized void createDependency(JobDependency dep) throws SchedException {

        JobProperties parent = dep.getParent();
        JobProperties child = dep.getChild();
        parent = getJob(parent.getId());
        child = getJob(child.getId());

        NotificationEvents events = parent.getNotificationEvents();
        events.getParsedFileNames();
        child.getSemPattern().getParsedFileNames();
        String parentFile = getDependencySemaphoreFileNameForParent(parent, child);
        // Event types are the indexes 0 to 4, the same range as the flag arrays used elsewhere.
        for (int eventType = 0; eventType < 5; eventType++) {
            if (dep.hasDependencyType(eventType)) {
                events.setSemaphoreFile(eventType, true);
            }
        }

        // set files to parent
        events.setSemaphoreFileNames(addFileToPattern(events.getSemaphoreFileNames(), parentFile));

        // add child file to child and schedule the child by file pattern
        child.setScheduleType(SchedPtrn.SEMAPHORE);
        SemaphorePtrn semaphore = child.getSemPattern();
        for (int eventType = 0; eventType < 5; eventType++) {
            if (dep.hasDependencyType(eventType)) {
                String childFile = getDependencySemaphoreFileNameForChild(parent, child, eventType);
                semaphore.setSemFileNamePtrn(addFileToPattern(semaphore.getSemFileNamePtrn(), childFile));
            }
        }
        // Coordinates are copied back after the reload, since getJob returned the stored values.
        parent.setCoordinates(dep.getParent().getCoordinates());
        child.setCoordinates(dep.getChild().getCoordinates());
        updateJob(parent);
        updateJob(child);
    }

    public synchronized void deleteDependency(JobDependency dep) throws SchedException {
        JobProperties parent = dep.getParent();
        JobProperties child = dep.getChild();
        parent = getJob(parent.getId());
        child = getJob(child.getId());

        String parentFile = getDependencySemaphoreFileNameForParent(parent, child);
        // set new semaphore pattern to parent
        String newParentPattern = removeSemFileFromParent(parent, parentFile);
        for (int eventType = 0; eventType < 5; eventType++) {
            if (dep.hasDependencyType(eventType)) {
                if ("".equals(newParentPattern)) {
                    parent.getNotificationEvents().setSemaphoreFile(eventType, false);
                }
            }
        }
        parent.setCoordinates(dep.getParent().getCoordinates());

        // remove child file from child
        for (int eventType = 0; eventType < 5; eventType++) {
            if (dep.hasDependencyType(eventType)) {
                // The parent's id part is needed to rebuild the child's name, because each child
                // file name contains both ids.
                String childFile = getDependencySemaphoreFileNameForChild(parent, child, eventType);
                removeSemFileFromChild(child, childFile);
            }
        }
        child.setCoordinates(dep.getChild().getCoordinates());

        // These lists are read after the first pass, so they hold only names that are still left.
        Collection parentFiles = parent.getNotificationEvents().getParsedFileNames();
        Collection childFiles = child.getSemPattern().getParsedFileNames();
        for (Iterator iterParent = parentFiles.iterator(); iterParent.hasNext(); ) {
            String pFileName = (String) iterParent.next();
            parentFile = pFileName;
            boolean noKeyword = true;
            boolean fileFound = false;
            String childFile = null;
            // if there is no keyword "@V"event", then remove only exact file name, no patterns
            if (pFileName.indexOf(V_PARAM_EVENT) != -1) {
                noKeyword = false;
            }
            // A keyword file can match at most one child file, which ends the loop early. Plain
            // names only count when they are equal.
            for (Iterator iterChild = childFiles.iterator(); iterChild.hasNext(); ) {
                String cFileName = (String) iterChild.next();

                // process plain name of the parent file
                if (noKeyword && pFileName.equals(cFileName)) {
                    int type = 0;
                    if (type < 5) {
                        // correct type, we found the file
                        fileFound = true;
                        childFile = cFileName;
                    } // otherwise skip - it is not lifecycle event file
                    continue;
                }

                int eventType = isChildFileMatched(pFileName, cFileName);
                if (eventType != NotificationEvents.NO_EVENT) {
                    fileFound = true;
                    childFile = cFileName;
                    break;
                }
            }

            if (fileFound) {
                removeSemFileFromParent(parent, parentFile);
                if (childFile != null) {
                    removeSemFileFromChild(child, childFile);
                }
            }
        }

        // if removed all, set the rest attributes of light to false
        if ("".equals(parent.getNotificationEvents().getSemaphoreFileNames())) {
            for (int type = 0; type < 5; type++) {
                parent.getNotificationEvents().setSemaphoreFile(type, false);
            }
        }
        // Nothing changes in storage until these two writes, so a failure earlier leaves both jobs
        // as they were.
        updateJob(parent);
        updateJob(child);
    }

    /**
     * Rebuilds the child's pattern from its parsed names, removing every exact occurrence of
     * childFile.
     */
    private void removeSemFileFromChild(JobProperties child, String childFile) {
        String newChildPattern = removeFileFromPattern(child.getSemPattern().getParsedFileNames(), childFile);
        child.getSemPattern().setSemFileNamePtrn(newChildPattern);
    }

    /**
     * Returns the rebuilt list so callers can tell when it became empty.
     */
    private String removeSemFileFromParent(JobProperties parent, String parentFile) {
        String newParentPattern = removeFileFromPattern(parent.getNotificationEvents().getParsedFileNames(), parentFile);
        parent.getNotificationEvents().setSemaphoreFileNames(newParentPattern);
        return newParentPattern;
    }

    /**
     * First it collects notifier jobs, meaning jobs with any of the five semaphore flags and a
     * non-null name list, and pattern jobs, meaning SEMAPHORE-scheduled jobs with a non-null
     * pattern. Then each notifier file is matched against the pattern jobs. A job in both lists
     * can be matched with itself.
     */
    public synchronized List getDependencies() throws SchedException {
        ArrayList list = new ArrayList();
        ArrayList semFileJobs = new ArrayList(), semPtrnJobs = new ArrayList();
        // 1. get list of job properties objects, which have:
        SchedIterator iterator = getAllJobs();
        while (iterator.hasNext()) {
            JobProperties jobFrom = (JobProperties)iterator.next();
            NotificationEvents events = jobFrom.getNotificationEvents();
            if ((events.isSemaphoreFile(NotificationEvents.ON_FINISH) || events.isSemaphoreFile(NotificationEvents.ON_FAILS) ||
                events.isSemaphoreFile(NotificationEvents.ON_FILE_NOT_FOUND) || events.isSemaphoreFile(NotificationEvents.ON_START) ||
                events.isSemaphoreFile(NotificationEvents.ON_LATE_START)
                ) &&
               (events.getSemaphoreFileNames() != null)) {
                // event notification by semaphore files is enabled
                semFileJobs.add(jobFrom);
            }

            SemaphorePtrn semPtrn = jobFrom.getSemPattern();
            if (jobFrom.getScheduleType() == SchedPtrn.SEMAPHORE &&
                semPtrn.getSemFileNamePtrn() != null) {
                // job is scheduled by semaphore file pattern
                semPtrnJobs.add(jobFrom);
            }
        }

        // jobs 'TO'
        // loop among all jobs which are marked to notify on events through semaphore files
        int semFileJobCount = semFileJobs.size();
        int semPattJobCount = semPtrnJobs.size();
        for (int i = 0; i < semFileJobCount; i++) {
            JobProperties fromJob = (JobProperties)semFileJobs.get(i);
            Collection files = fromJob.getNotificationEvents().getParsedFileNames();
            Iterator it = files.iterator();
            while (it.hasNext()) {
                // get next semaphore file for event notification
                String fromSemFileName = (String)it.next();

                // if keyword @V"event" exists we need to compare only parts of file name
                boolean noKeyword = true;
                if (fromSemFileName.indexOf(V_PARAM_EVENT) != -1) {
                    noKeyword = false;
                }

                boolean dependencyFound = false;
                // The found flag and this array are fresh for each parent file but shared across
                // target jobs, and the loop breaks at the first match. So each parent file yields
                // at most one dependency, to the first matching job in list order.
                boolean[] eventTypeArr = new boolean[5];

                // loop among all jobs, which are scheduled by semaphore pattern
                for (int j = 0; j < semPattJobCount; j++) {
                    JobProperties toJob = (JobProperties)semPtrnJobs.get(j);
                    Collection files2 = toJob.getSemPattern().getParsedFileNames();
                    Iterator it2 = files2.iterator();
                    while (it2.hasNext()) {
                        String semaphoreFileName2 = (String)it2.next();

                        // parseFileNames should process simple file names
                        if (noKeyword && fromSemFileName.equals(semaphoreFileName2)) {
                            // process just simple plain files
                            for (int type = 0; type < 5; type++) {
                                if (fromJob.getNotificationEvents().isSemaphoreFile(type)) {
                                    eventTypeArr[type] = true;
                                }
                                dependencyFound = true;
                            }
                        } else {
                            // Example: parent file a@V"event".txt and child file aFINISH.txt give
                            // ON_FINISH.
                            int eventType = isChildFileMatched(fromSemFileName, semaphoreFileName2);
                            if (eventType != NotificationEvents.NO_EVENT) {
                                eventTypeArr[eventType] = true;
                                dependencyFound = true;
                            }
                        }
                    }

                    if (dependencyFound) {
                        JobDependency jd = new JobDependency(fromJob, toJob);
                        fillDependencyTypes(jd, eventTypeArr);
                        list.add(jd);
                        break;
                    }
                } // all jobs loop
            }
        } // semFileJobs loop

        return list;
    }

    /**
     * Finds both directions for one job. Outgoing dependencies come when it notifies by semaphore
     * files and another job is SEMAPHORE-scheduled. Incoming ones come when it is scheduled by
     * pattern and another job has its ON_FINISH flag set. A null or empty name string means the
     * job plays no part in that direction. The job itself is skipped, and unlike getDependencies,
     * every matching job is returned.
     */
    public synchronized List getDependenciesForJob(JID objectId) throws SchedException {
        JobProperties objectProperties = getJob(objectId);
        ArrayList list = new ArrayList();

        NotificationEvents events = objectProperties.getNotificationEvents();
        String semFileNamePattern = events.getSemaphoreFileNames();
        String semPtrnPattern = objectProperties.getSemPattern().getSemFileNamePtrn();
        boolean notifyBySemaphoreFiles = false;
        boolean scheduledByPattern = false;
        Collection fromJobFiles = null, toJobFiles = null;

        notifyBySemaphoreFiles = (semFileNamePattern != null && !"".equals(semFileNamePattern));
        if(notifyBySemaphoreFiles) {
            fromJobFiles = events.getParsedFileNames();
        }

        scheduledByPattern = (semPtrnPattern != null && !"".equals(semPtrnPattern));
        if(scheduledByPattern) {
            toJobFiles = objectProperties.getSemPattern().getParsedFileNames();
        }

        if(notifyBySemaphoreFiles || scheduledByPattern) {
            SchedIterator iterator = getAllJobs();
            while (iterator.hasNext()) {
                JobProperties job = (JobProperties)iterator.next();
                if(job.getId().equals(objectProperties.getId())) {
                    continue;
                }
                if (notifyBySemaphoreFiles && job.getScheduleType() == SchedPtrn.SEMAPHORE) {
                    Collection jobFromFiles = job.getSemPattern().getParsedFileNames();
                    if (jobFromFiles.size() != 0) { // job dependency is triggered by semaphore file
                        boolean[] eventTypes = detectDependency(objectProperties, fromJobFiles, jobFromFiles);
                        if (eventTypes != null) {    // there was dependency, add it to the list
                            JobDependency jd = new JobDependency(objectProperties, job);
                            fillDependencyTypes(jd, eventTypes);
                            list.add(jd);
                        }
                    }
                }
                if (scheduledByPattern && job.getNotificationEvents().isSemaphoreFile(NotificationEvents.ON_FINISH)) {
                    Collection jobToFiles =  job.getNotificationEvents().getParsedFileNames();
                    if (jobToFiles.size() != 0) { // job dependency is triggered by semaphore file
                        // The other job is passed as the source, so plain-name matches copy its
                        // flags, not this job's.
                        boolean[] eventTypes = detectDependency(job, jobToFiles, toJobFiles);
                        if (eventTypes != null) {    // there was dependency, add it to the list
                            JobDependency jd = new JobDependency(job, objectProperties);
                            fillDependencyTypes(jd, eventTypes);
                            list.add(jd);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns one flag per event type, or null when no file in files matches any file in files2.
     * Plain names that are equal set every event flag that fromJob has enabled. Names with the
     * placeholder set only the single event they match, and the result indexes the array directly.
     */
    private boolean[] detectDependency(JobProperties fromJob, Collection files, Collection files2) {
        boolean[] eventTypeArr = new boolean[5];
        boolean dependencyFound = false;
        Iterator it = files.iterator();
        while (it.hasNext()) {
            // get next semaphore file for event notification
            String fromSemFileName = (String)it.next();

            // plain file names are compared as a whole
            boolean noKeyword = true;
            if (fromSemFileName.indexOf(V_PARAM_EVENT) != -1) {
                noKeyword = false;
            }
            Iterator it2 = files2.iterator();
            while (it2.hasNext()) {
                String semaphoreFileName2 = (String)it2.next();

                // parseFileNames should process simple file names
                if (noKeyword && fromSemFileName.equals(semaphoreFileName2)) {
                    // process just simple plain files
                    for (int type = 0; type < 5; type++) {
                        if (fromJob.getNotificationEvents().isSemaphoreFile(type)) {
                            eventTypeArr[type] = true;
                        }
                        dependencyFound = true;
                    }
                } else {
                    int eventType = isChildFileMatched(fromSemFileName, semaphoreFileName2);
                    if (eventType != NotificationEvents.NO_EVENT) {
                        eventTypeArr[eventType] = true;
                        dependencyFound = true;
                    }
                }
            }
        }
        return dependencyFound ? eventTypeArr : null;
    }

    /**
     * Replaces the whole dependency set: every existing dependency is deleted, then each listed
     * one is created. The deletions are already written through updateJob before the first
     * creation, so a failure in createDependency leaves the earlier changes in place.
     */
    public synchronized void updateDependencies(List listOfJobDependencies) throws SchedException {
        List dependencies = getDependencies();
        for (Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
            JobDependency dep = (JobDependency)iter.next();
            deleteDependency(dep);
        }
        for (Iterator iter = listOfJobDependencies.iterator(); iter.hasNext(); ) {
            JobDependency dep = (JobDependency)iter.next();
            createDependency(dep);
        }
    }

    /**
     * Builds a header describing the record layouts. The type list holds job then folder, and the
     * name and type lists hold the job's entries, a null separator, the folder's entries and
     * another null. The two lists must stay parallel and in the same order as the type list.
     */
    protected JobDbStorageHeader createJobDbStorageHeader() {
        header = new JobDbStorageHeader();
        header.setVersion(JOB_DB_FORMAT_VERSION);

        JobProperties pr = new JobProperties();
        Folder fo = new Folder();

        List objectTypes = header.getObjectTypes();
        objectTypes.add(new Integer(BusinessObject.JOB_TYPE));
        objectTypes.add(new Integer(BusinessObject.FOLDER_TYPE));

        List list = header.getObjectPropertyNames();
        list.addAll(Arrays.asList(pr.getPropertyNames()));
        list.add(null);
        list.addAll(Arrays.asList(fo.getPropertyNames()));
        list.add(null);

        List list2 = header.getObjectPropertyTypes();
        list2.addAll(objectRecordMapper.getObjectPropertyTypes(pr));
        list2.add(null);
        list2.addAll(objectRecordMapper.getObjectPropertyTypes(fo));
        list2.add(null);

        return header;
    }

    /**
     * Called by load on the newly opened storage before it replaces the current one; throwing
     * aborts the load.
     */
    protected abstract void convertJobDatabaseIfNeeded(JobDbStorage jobDbStorage, URI uri) throws SchedException;

    protected abstract JobProperties recordToJobProperties(Record record);
    
    protected abstract Record jobPropertiesToRecord(JobProperties jobProperties);

    /**
     * Throws an unchecked IllegalStateException rather than SchedException, so callers'
     * SchedException handlers do not catch it.
     */
    protected void checkOpened() {
        if (!isOpened()) {
            throw new IllegalStateException("job db is not opened!");
        }
    }

    /**
     * A job needs a non-empty name and a folder id. Either one missing gives
     * REQUIRED_PROPERTY_MISSED.
     */
    protected void checkJob(JobProperties job) throws SchedException {
        if(job.getName() == null || "".equals(job.getName())) {
            throw new SchedException(SchedException.REQUIRED_PROPERTY_MISSED);
        }
        if(job.getFolderId() == null) {
            throw new SchedException(SchedException.REQUIRED_PROPERTY_MISSED);
        }
    }

    /**
     * Changes the passed job in place; only fields longer than MAX_SIZE_TEXT_FIELD are touched,
     * and null fields are skipped.
     */
    protected void cutLongString(JobProperties iob) throws SchedException {
        String description = iob.getDescription();
        String text = iob.getText();
        String sql = iob.getNotificationEvents().getSqlScript();

        if (description != null && description.length() > MAX_SIZE_TEXT_FIELD) {
            iob.setDescription(description.substring(0, MAX_SIZE_TEXT_FIELD - 1));
        }
        if (text != null && text.length() > MAX_SIZE_TEXT_FIELD) {
            iob.setText(text.substring(0, MAX_SIZE_TEXT_FIELD - 1));
        }
        if (sql != null && sql.length() > MAX_SIZE_TEXT_FIELD) {
            iob.getNotificationEvents().setSqlScript(sql.substring(0, MAX_SIZE_TEXT_FIELD - 1));
        }
    }

    /**
     * Keeps the scheduler in step with the job: a disabled job is removed from it and an enabled
     * one is scheduled again.
     */
    protected void updateJobSchedule(JobProperties jobProperties) throws SchedException {
        if(!jobProperties.isEnabled()) {
            business.getJobScheduler().remove(jobProperties.getId());
        } else {
            business.getJobScheduler().schedule(jobProperties);
        }
    }

    /**
     * Gives the child's concrete file as the event word from the macro parser, then the parent's
     * id part, the child's id part and ".txt".
     */
    private String getDependencySemaphoreFileNameForChild(JobProperties parent, JobProperties child, int eventType) {
        String parId = getSemaphoreFileNamePart(parent);
        String childId = getSemaphoreFileNamePart(child);
        String eventTypeStr = business.getMacroParamParser().getStringForNotificationEventType(eventType);
        return eventTypeStr + parId + childId + ".txt";
    }

    private String getDependencySemaphoreFileNameForParent(JobProperties parent, JobProperties child) {
        String parId = getSemaphoreFileNamePart(parent);
        String childId = getSemaphoreFileNamePart(child);
        return V_PARAM_EVENT + parId + childId + ".txt";
    }

    /**
     * Left-pads the JID's string form with zeros to five characters. Longer ids are kept as they
     * are. For example, "42" becomes "00042" and "123456" stays "123456".
     */
    private String getSemaphoreFileNamePart(JobProperties job) {
        String id = job.getId().toString();
        String resultId = null;
        int len = id.length();
        if (len < 5) {
            int zeroCount = 5 - len;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < zeroCount; i++) {
                sb.append('0');
            }
            sb.append(id);
            resultId = sb.toString();
        } else {
            resultId = id;
        }
        return resultId;
    }

    /**
     * Joins the remaining names with commas, dropping every exact match. For example, [a, b, c]
     * without b gives "a,c", and if nothing is left the result is "".
     */
    private String removeFileFromPattern(Collection files, String semaphoreFile) {
        StringBuffer sb = new StringBuffer();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            String file = (String)it.next();
            if (!file.equals(semaphoreFile)) {
                sb.append(file);
                sb.append(',');
            }
        }
        String res = sb.toString();
        if (res.endsWith(",")) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }

    private int isChildFileMatched(String parentFileName, String childFileName) {
        int eventType = NotificationEvents.NO_EVENT;
        int posFrom = parentFileName.indexOf(V_PARAM_EVENT);
        int posTo = posFrom + V_PARAM_EVENT.length();
        if (posFrom != -1) { // if keyword exists
            String childWell = parentFileName.substring(0, posFrom) + "START" + parentFileName.substring(posTo, parentFileName.length());
            if (childWell.equals(childFileName)) {
                // semaphore file for event START found on child
                eventType = NotificationEvents.ON_START;
            } else {
                childWell = parentFileName.substring(0, posFrom) + "ERROR" + parentFileName.substring(posTo, parentFileName.length());
                if (childWell.equals(childFileName)) {
                    // semaphore file for event ERROR found on child
                    eventType = NotificationEvents.ON_FAILS;
                } else {

                    childWell = parentFileName.substring(0, posFrom) + "NOT FOUND" + parentFileName.substring(posTo, parentFileName.length());
                    if (childWell.equals(childFileName)) {
                        // semaphore file for event NOT FOUND found on child
                        eventType = NotificationEvents.ON_FILE_NOT_FOUND;
                    } else {
                        childWell = parentFileName.substring(0, posFrom) + "FINISH" + parentFileName.substring(posTo, parentFileName.length());
                        if (childWell.equals(childFileName)) {
                            // semaphore file for event FINISH found on child
                            eventType = NotificationEvents.ON_FINISH;
                        } else {

                            childWell = parentFileName.substring(0, posFrom) + "LATE" + parentFileName.substring(posTo, parentFileName.length());
                            if (childWell.equals(childFileName)) {
                                // semaphore file for event LATE found on child
                                eventType = NotificationEvents.ON_LATE_START;
                            }
                        }
                    }
                }
            }
        }
        return eventType;
    }

    /**
     * Copies every index, false ones included, so any type already set on jd that is not in the
     * array is cleared.
     */
    private void fillDependencyTypes(JobDependency jd, boolean[] eventTypeArr) {
        for(int i = 0; i < eventTypeArr.length; i++) {
            jd.setDependencyType(i, eventTypeArr[i]);
        }
    }
}
