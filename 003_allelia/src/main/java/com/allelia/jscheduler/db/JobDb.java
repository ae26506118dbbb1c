/*
 * Defines what a job database offers: creating, loading, saving and closing a store at a URI,
 * reading and changing jobs, folders and job dependencies, updating renamed links and searching
 * jobs. Jobs and folders are iterated through SchedIterator, and nearly every method may throw
 * SchedException. JobDbCore implements it and stages created jobs and folders in memory while
 * another opened database has the same location.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobDependency;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface JobDb {
    
   public static final int JOB_DB_FORMAT_VERSION = 3;
   
   /**
    * The FIND_BY_ constants are the int codes 0 to 5, of the same int kind as the findType
    * parameter of findJobs.
    */
   public static final int FIND_BY_JOB_NAME = 0; 
   
   public static final int FIND_BY_PROGRAM_NAME = 1; 
   
   public static final int FIND_BY_MESSAGE = 2; 

   public static final int FIND_BY_DESCRIPTION = 3; 
   
   public static final int FIND_BY_TRIGGER = 4;
   
   public static final int FIND_BY_SCRIPT = 5;

   public void create(URI location) throws SchedException;
   
   /**
    * JobDbCore also compares location with the business job database's location here to decide
    * whether later creates are only staged.
    */
   public void load(URI location, boolean activate) throws SchedException;

   /**
    * The format version the job database file names in its magic text (e.g. "4.0"), or "" for a
    * file without it.
    */
   public String getVersion(URI location) throws SchedException;
   
   public void saveTo(URI location) throws SchedException;
   
   public void save() throws SchedException;
   
   public void close() throws SchedException;
   
   public String getDbUid();
   
   public URI getLocation();
   
   public Date getLastModifiedDateTime();
   
   public boolean hasChanged() throws SchedException;
   
   public SchedIterator getJobsByFolder(JID folderId) throws SchedException;
   
   public SchedIterator getJobsToExecute() throws SchedException;
   
   public SchedIterator getAllJobs() throws SchedException;
   
   public JobProperties getJob(JID id) throws SchedException;
   
   /**
	* Update job properties in the job database.
	* @throws SchedException
	*/
   public void updateJob(JobProperties job) throws SchedException;
   
   public void disableJob(JID id) throws SchedException;
     
   public void deleteJob(JID id) throws SchedException;   
   
   /**
    * create new job
    * @param job
    * @return job id
    * @throws SchedException
    */
   public JID createJob(JobProperties job) throws SchedException;
   
   public Folder getFolder(JID id) throws SchedException;
   
   public JID createFolder(Folder folder) throws SchedException;
   
   public void deleteFolder(JID id) throws SchedException;
   
   public void updateFolder(Folder folder) throws SchedException;
   
   public SchedIterator getFolders() throws SchedException;
   
   public boolean isOpened();
   
   public boolean isLoadedOnStartup();
   
   public void updateRenamedJobLinks(int linkType, String oldName, String newName) throws SchedException;
   
   public ArrayList findJobs(String findWhat, int findType, boolean wholeWord) throws SchedException;

   public boolean hasFolder(JID folderId) throws SchedException;
   
   //job dependency management
    public void createDependency(JobDependency dependency) throws SchedException;
    public List getDependencies() throws SchedException;
    public void deleteDependency(JobDependency dependency) throws SchedException;
    public void updateDependencies(List dependencies) throws SchedException;
    public List getDependenciesForJob(JID jobId) throws SchedException;
    /**
     * JobDbCore throws IllegalStateException for this method, for the can- and is- checks below
     * and for disableJob.
     */
    JID getOrCreateDynamicFolder() throws SchedException;
    boolean canDeleteJob(JID id) throws SchedException;
    boolean canDeleteFolder(JID id) throws SchedException;
    boolean isFolderEmpty(JID id) throws SchedException;
    boolean canEnableFolder(JID id) throws SchedException;
    boolean canDisableFolder(JID id) throws SchedException;
}
