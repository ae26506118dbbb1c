package com.allelia.jscheduler.business.importers.scheduler;

import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

import java.util.List;

/**
 * Reads folders and jobs from a remote agent. Jobs and folders picked with copyJob and
 * createFolder are only staged until save writes them.
 */
public interface JobImporter {
    /**
     *
     * @param host agent host
     * @param port agent port
     * @param login user name
     * @param password
     * @throws com.allelia.jscheduler.common.SchedException with 34 code if the call fails, 35 if the agent returns an error
     */
    void connect (String host , int port , String login, String password)  throws SchedException;

    /**
     * Staged jobs and folders that have not been saved are dropped.
     */
    void disconnect () throws SchedException;

    /**
     * @return all folders from agent, each folder has only id and name filled
     */
    List getFolderList() throws SchedException;

    /**
     * @param folderId - Id of folder containing jobs
     * @return all jobs in folder
     */
    List getRemoteJobs( JID folderId) throws SchedException;

    /**
     * Copy job to jscheduler
     */
    void copyJob(JobProperties job);

    /**
     * Create folder in jscheduler
     * @return id of created folder
     */
    JID createFolder (Folder folder);

    /**
     * Saving imported jobs to database
     * @return records of copied jobs
     */
    ImportResult save() throws SchedException;
}
