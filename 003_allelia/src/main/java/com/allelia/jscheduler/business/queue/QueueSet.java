/*
 * Declares how the scheduler's set of job queues is managed: loading them at startup, creating and
 * resizing queues under name and size rules, deleting them, and finding them by id or name. It
 * also covers a separate in-memory list of background jobs that can be added, removed or cleared.
 * The constants give the default and background queue names from resources, and a Queue directory
 * under the working directory.
 */
package com.allelia.jscheduler.business.queue;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.util.Enumeration;
import java.util.List;

/**
 * The collection of all JobQueues.
 */
public interface QueueSet {

    String DEFAULT_QUEUE = Resources.get("QueueSet.default");

    String BACKGROUND_QUEUE = Resources.get("QueueSet.background");

    /**
     * Fixed once, when the interface is initialised, from the working directory at that moment.
     */
    String QUEUE_DIR = System.getProperty("user.dir") + File.separator + "Queue";

    void init() throws SchedException;

    void stop();

    boolean isStarted();

    JobQueue add(String name, int size) throws SchedException;

    JobQueue add(final String name, final int size, final int maxDiskSize, final boolean capacityAlert
            , final String emailSender, final String password, final String alertEmail) throws SchedException;

    void modify(final String name, final int size, final int maxDiskSize, final boolean capacityAlert
            , final String emailSender, final String password, final String alertEmail) throws SchedException;

    void add(JobQueue queue) throws SchedException;

    /**
     * The id names a queue to leave out of the duplicate-name test, so that a queue can keep its
     * own name.
     */
    void checkName(String name, JID id) throws SchedException;

    void checkSize(int size) throws SchedException;

    void del(JID id) throws SchedException;

    JobQueue get(JID id);

    JobQueue get(String name);

    JobQueue getDefault();

    Enumeration queues();

    boolean hasQueuedJobWithAgent(JID agentId) throws SchedException;

    void cleanQueueContent();

    List getBackgroungQueueJobs();

    List getQueuedAndRunningJobs();

    void pubJobToBackgroundQueue(QueuedJob queuedJob);

    void removeJobFromBackgroundQueue(JID id);

    void cleanBackgroundQueue();
}
