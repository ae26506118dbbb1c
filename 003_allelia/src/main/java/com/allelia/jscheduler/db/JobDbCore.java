/*
 * Job database over JobDbStorage that becomes active when it is loaded from the location of the
 * business's currently opened job database. While active, created jobs and folders are kept in
 * historyList with negated ids instead of going to storage, and getJob and getJobsByFolder also
 * look them up there. save replays the kept entries in order into business.getJobDb(), mapping
 * staged folder ids to the ids that database assigns, before the base save runs. When not active
 * it defers to AbstractJobDb.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class JobDbCore extends AbstractJobDb {
    
    private static Logger log = Logger.getLogger(JobDbCore.class);
    
    /**
     * Staged Folder and JobProperties objects in creation order; order matters because a folder
     * must be replayed before the jobs that point at its staged id.
     */
    protected ArrayList historyList;
    
    /**
     * True only after a load finds business.getJobDb() opened at the same URI; every load resets
     * it to false first.
     */
    protected boolean isActive;
    
    public JobDbCore(JobDbStorage storage, BusinessInternal business) {
        super(storage, business); 
        historyList = new ArrayList();
    }
    
    /**
     * isActive is cleared before super.load so that a failing load leaves the database inactive,
     * and history is cleared so nothing staged earlier is replayed against this location.
     */
    public synchronized void load(URI location, boolean activate) throws SchedException {
        isActive = false;
        super.load(location, activate);
        historyList.clear();
        JobDb jobDb = business.getJobDb();
        if (jobDb.isOpened() && jobDb.getLocation().equals(location)) {
            isActive = true;
        }
    }
    
    public synchronized void save() throws SchedException {
        if (isActive) {
            // store job updated in storage
            int n = historyList.size();
            
            // Maps each staged folder id to the id returned by the real createFolder.
            HashMap folderHashMap = new HashMap();

            // Always handles index 0 and removes it at the end, so the n passes consume the list
            // front to back.
            for(int i = 0; i < n; i++) {
                Object obj = historyList.get(0);
                if (obj instanceof JobProperties) {
                    JobProperties props = (JobProperties) obj;
                    // A job staged inside a staged folder carries that folder's negated id; it is
                    // swapped for the created id if that folder was already replayed.
                    JID id = (JID) folderHashMap.get(props.getFolderId());
                    if (id != null) {
                        props.setFolderId(id);
                    } 
                    
                    // Links are turned from names into ids, and a missing queue or calendar id
                    // gets the set's default, before the job goes to the real database.
                    linkMapper.mapTextLinksToIdLinks(props);
                    if (props.getQueueId() == null) {
                        props.setQueueId(business.getQueueSet().getDefault().getId());
                    }
                    if (props.getCalendarId() == null) {
                        props.setCalendarId(business.getJobCalendarSet().getDefault().getId());
                    }
                    
                    business.getJobDb().createJob(props);
                } else if (obj instanceof Folder) {
                    Folder folder = (Folder) obj;
                    
                    JID pendingId = folder.getId();
                    JID createdId = business.getJobDb().createFolder(folder);
                    folderHashMap.put(pendingId, createdId);
                    // Also rewrites later staged jobs, starting at 1 because the folder itself is
                    // still at 0; e.g. a folder staged as -5 and created as 12 gives every later
                    // job with folderId -5 the value 12.
                    for (int j = 1; j < historyList.size(); j++) {
                        Object later = historyList.get(j);
                        if (later instanceof JobProperties && pendingId.equals(((JobProperties) later).getFolderId())) {
                            ((JobProperties) later).setFolderId(createdId);
                        }
                    }
                }
                historyList.remove(0);
            }
            
            // Each entry is removed once created; an exception midway leaves only the entries not
            // yet created in the list.
            folderHashMap.clear();
            historyList.clear();
        } 
        // Runs whether or not the database is active, after any staged entries have been created.
        super.save();
    }

    public synchronized SchedIterator getJobsByFolder(JID folderId) throws SchedException {
        checkOpened();
        Set jobIdSet = jobDbStorage.getRecordIds(new JobByFolderFilter(folderId));
        // Adds staged jobs by their negated ids to the ids the storage filter already returned.
        if (isActive) {
            int n = historyList.size();
            for(int i = 0; i < n; i++) {
                Object obj = historyList.get(i);
                if (obj instanceof JobProperties) {
                    JobProperties job = (JobProperties) obj;
                    if (job.getFolderId().equals(folderId)) {
                        jobIdSet.add(job.getId());
                    }
                }
            }    
        }    
        return new JobIterator(jobIdSet, this);
    }

    public synchronized JobProperties getJob(JID id) throws SchedException {
        // Positive ids are looked up in storage; zero or negative ids are searched only in
        // historyList and give null when absent.
        if (id.toLong() > 0) {
            return super.getJob(id);
        } else {
            // verify if job exists only in memory (updated but not stored)
            int n = historyList.size();
            for(int i = 0; i < n; i++) {
                Object obj = historyList.get(i);
                if (obj instanceof JobProperties) {
                    JobProperties job = (JobProperties) obj;
                    if (job.getId().equals(id)) {
                        return job;
                    } 
                }
            }
        }
        return null;
    }
    
    public synchronized JID createFolder(Folder folder) throws SchedException {
        if (!isActive) {
            return super.createFolder(folder);
        } else {
            checkOpened();
            // Negates the folder's own id, e.g. 3 becomes -3; an id of 0 stays 0.
            JID folderId = new JID(folder.getId().toLong() * -1);
            folder.setId(folderId);
            historyList.add(folder);
            return folderId;
        }
    }


    public synchronized JID createJob(JobProperties props) throws SchedException {
        checkOpened();
        // The open and job checks run before the branch, so an invalid job fails even when it
        // would only be staged.
        checkJob(props);
        if (!isActive) {
            return super.createJob(props);
        } else {
            // Same negation as for folders, e.g. job id 7 is staged as -7, which getJob then finds
            // only in historyList.
            JID jobId = new JID(props.getId().toLong() * -1);
            props.setId(jobId);
            historyList.add(props);
            return jobId;
        }
    }

    public boolean isLoadedOnStartup() {
        return false;
    }

    /**
     * While active, reports a change whenever anything is staged, without asking storage.
     */
    public boolean hasChanged() throws SchedException {
        if (!isActive) {
            return super.hasChanged();
        } else {
            return historyList.size() > 0;
        }
    }
    
    public synchronized void close() throws SchedException {
        if (isActive) {
            historyList.clear();
        }
        super.close();
    }
    
    /**
     * No conversion is done: any storage header other than the expected header fails with
     * JOB_DB_OLD_FORMAT.
     */
    protected void convertJobDatabaseIfNeeded(JobDbStorage jobDbStorage, URI location) throws SchedException {
        if (jobDbStorage.getJobDbStorageHeader().equals(header)) {
            return;
        }
        throw new SchedException(SchedException.JOB_DB_OLD_FORMAT);
    }


    protected JobProperties recordToJobProperties(Record record) {
        JobProperties jobProps = new JobProperties();
        objectRecordMapper.setObjectFromRecord(record, jobProps);
        return jobProps;
    }
    
    protected Record jobPropertiesToRecord(JobProperties jobProps) {
        return objectRecordMapper.createRecordFromObject(jobProps);
    }
    
    /**
     * This method and the ones after it are not available in this class and always throw
     * IllegalStateException.
     */
    public void disableJob(JID id) throws SchedException {
    	throw new IllegalStateException("unsupported for JobDbCore");
    }

	public JID getOrCreateDynamicFolder() {
    	throw new IllegalStateException("unsupported for JobDbCore");
	}

	public boolean canDeleteJob(JID jobId) {
    	throw new IllegalStateException("unsupported for JobDbCore");
	}

	public boolean canDeleteFolder(JID folderId) {
    	throw new IllegalStateException("unsupported for JobDbCore");
	}

	public boolean isFolderEmpty(JID folderId) {
    	throw new IllegalStateException("unsupported for JobDbCore");
	}

	public boolean canEnableFolder(JID folderId) {
    	throw new IllegalStateException("unsupported for JobDbCore");
	}

	public boolean canDisableFolder(JID folderId) {
    	throw new IllegalStateException("unsupported for JobDbCore");
	}

}
