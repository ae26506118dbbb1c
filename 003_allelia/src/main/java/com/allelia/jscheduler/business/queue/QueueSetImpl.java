/*
 * Keeps the job queues in a list, with every public method synchronized on this object. init
 * builds queues from the stored settings, registers each one with the link mapper, and creates a
 * default queue when none is stored. add and init share addQueue, which stores the queue in the
 * list, on disk, in settings and in the link map, then announces it. Lookups scan the list in
 * order. A separate linked list holds background QueuedJobs; taking a job out of it also kills
 * that job and fires an event.
 */
package com.allelia.jscheduler.business.queue;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class QueueSetImpl implements QueueSet {

    /**
     * JobQueue objects in the order they were added or loaded; find returns the first one that
     * matches.
     */
    private ArrayList queues;
    private BusinessInternal business;
    private LinkMapper linkMapper;
    private Settings settings;
    /**
     * Set by init and cleared by stop; in this class it is only read back by isStarted.
     */
    private boolean started;
    /**
     * Unordered QueuedJobs until getBackgroungQueueJobs sorts the list in place.
     */
    private List backgroundQueue;

    /**
     * The link mapper and settings are fetched once here and reused by every later call.
     */
    public QueueSetImpl(BusinessInternal business) {
        this.business = business;
        this.linkMapper = business.getLinkMapper();
        this.settings = business.getSettings();
        this.queues = new ArrayList(5);
        this.backgroundQueue = new LinkedList();
    }

    /**
     * started is set before loading, so it reads true even if a later step throws.
     */
    public synchronized void init() throws SchedException {
        this.started = true;
        JobQueue queue;
        JID defaultId = null;
        Set queueIds = settings.getQueueIds();
        Iterator iterator = queueIds.iterator();
        while (iterator.hasNext()) {
            queue = new JobQueue(business);
            settings.loadQueue((JID) iterator.next(), queue);
            // If several stored queues report being the default, the last one loaded wins.
            if (queue.isDefaultQueue()) defaultId = queue.getId();
            queues.add(queue);
            linkMapper.put(LinkMapper.QUEUE_LINK, queue.getId(), queue.getName());
            // With the timer disabled, the queue only gets its directory and queue.init is
            // skipped.
            if (!business.isTimerDisabled()) {
                queue.init();
            } else {
                queue.mkDir();
            }
        }
        // No stored default: a queue named DEFAULT_QUEUE is created through addQueue, so it is
        // also saved and announced, and its id becomes the default at the end.
        if (defaultId == null) {
            queue = new JobQueue(business);
            queue.setName(DEFAULT_QUEUE);
            this.addQueue(queue);
            if (!business.isTimerDisabled()) {
                queue.init();
            } else {
                queue.mkDir();
            }
            defaultId = queue.getId();
        }
        linkMapper.setDefaultId(LinkMapper.QUEUE_LINK, defaultId);
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * The duplicate-id test comes before the size and name tests. A null id is passed to
     * checkName, so a queue with any existing name is refused.
     */
    public synchronized void add(JobQueue queue) throws SchedException {
        if (this.find(queue.getId()) != null)
            throw new SchedException(SchedException.DUPLICATE_QUEUE, LogRecord.QUEUE_NAME_NOT_UNIQUE);
        this.checkSize(queue.getSize());
        this.checkName(queue.getName(), null);
        this.addQueue(queue);
    }

    public synchronized JobQueue add(String name, int size) throws SchedException {
        // Creates the queue with zero disk size, no alert and null mail fields.
        return this.add(name, size, 0, false, null, null, null);
    }

    public synchronized JobQueue add(String name, final int size, final int maxDiskSize
            , final boolean capacityAlert, final String emailSender, final String password, final String alertEmail) throws SchedException {
        // Trimming comes before the checks, so " Q " is stored as "Q". The name is validated
        // before the size, so a bad name is reported first.
        name = name.trim();
        checkName(name, null);
        checkSize(size);
        JobQueue queue = new JobQueue(business);
        queue.setName(name);
        queue.setMaxDiskSize(maxDiskSize);
        queue.setSize(size);
        queue.setCapacityAlert(capacityAlert);
        queue.setEmailSender(emailSender);
        queue.setPasswordWithEncryption(password);
        queue.setAlertRecipient(alertEmail);
        // The queue is stored only after every setter has run.
        this.addQueue(queue);
        return queue;
    }

    public synchronized void modify(final String name, final int size) throws SchedException {
        // Unlike the two-argument add, this clears the mail fields to empty strings rather than
        // null.
        this.modify(name, size, 0, false, "", "", "");
    }

    public synchronized void modify(final String name, final int size, final int maxDiskSize
            , final boolean capacityAlert, final String emailSender, final String password, final String alertEmail) throws SchedException {
        if (name == null)
            throw new SchedException(SchedException.INVALID_QUEUE_NAME, LogRecord.QUEUE_INVALID_NAME);
        String queueName = name.trim();
        // Walks a snapshot, matching on the trimmed name.
        Enumeration enumeration = queues();
        JobQueue queue = null;
        while (enumeration.hasMoreElements()) {
            JobQueue q = (JobQueue) enumeration.nextElement();
            if (q.getName().equals(queueName)) {
                queue = q;
                break;
            }
        }
        if (queue == null)
            throw new SchedException(SchedException.INVALID_QUEUE_NAME, LogRecord.QUEUE_INVALID_NAME);
        if (queue.isBackgroundQueue())
            throw new SchedException(SchedException.BACKGROUND_QUEUE_NOT_MODIFIABLE, LogRecord.QUEUE_NOT_MODIFIABLE);
        // checkSize is not called here, so the size is accepted or refused by setSize alone. Any
        // exception from any setter is reported as an invalid size.
        try {
            queue.setMaxDiskSize(maxDiskSize);
            queue.setSize(size);
            queue.setCapacityAlert(capacityAlert);
            queue.setEmailSender(emailSender);
            queue.setPasswordWithEncryption(password);
            queue.setAlertRecipient(alertEmail);
        } catch (Exception e) {
            throw new SchedException(SchedException.INVALID_QUEUE_SIZE, LogRecord.QUEUE_INVALID_SIZE);
        }
        settings.updateQueue(queue.getId(), queue);
        // QUEUE_RESIZED is fired for every successful modify, even when only the alert settings
        // changed.
        business.getNotifier().fire(new SchedEvent(queue.getId(), SchedEvent.QUEUE_RESIZED));
    }

    public synchronized void checkName(String name, JID id) throws SchedException {
        if (name == null)
            throw new SchedException(SchedException.INVALID_QUEUE_NAME, LogRecord.QUEUE_INVALID_NAME);
        name = name.trim();
        // Rejects a trimmed name that is empty or begins with "[", e.g. "  " or "[x]".
        if (name.equals("") || name.startsWith("["))
            throw new SchedException(SchedException.INVALID_QUEUE_NAME, LogRecord.QUEUE_INVALID_NAME);
        // A queue whose id equals the given id is ignored, so renaming queue A to its own name
        // passes, while another queue's name fails.
        if (find(name, id) != null)
            throw new SchedException(SchedException.DUPLICATE_QUEUE, LogRecord.QUEUE_NAME_NOT_UNIQUE);
    }

    public synchronized void checkSize(int size) throws SchedException {
        // Both bounds are inclusive: MIN_QUEUE_SIZE and MAX_QUEUE_SIZE themselves pass.
        if (size < JobQueue.MIN_QUEUE_SIZE || size > JobQueue.MAX_QUEUE_SIZE)
            throw new SchedException(SchedException.INVALID_QUEUE_SIZE, LogRecord.QUEUE_INVALID_SIZE);
    }

    public synchronized void del(JID id) throws SchedException {
        // An unknown id raises IllegalStateException from get, not SchedException.
        JobQueue queue = get(id);
        if (queue.isDefaultQueue())
            throw new SchedException(SchedException.ACCESS_CONFLICT_DEFAULT_QUEUE);
        // Both refusals happen before anything is changed. After that, the directory, list entry,
        // link, settings and event are handled in turn.
        if (!queue.isEmpty())
            throw new SchedException(SchedException.QUEUE_NOT_EMPTY, LogRecord.QUEUE_NOT_EMPTY);
        queue.rmDir();
        queues.remove(queue);
        linkMapper.remove(LinkMapper.QUEUE_LINK, id);
        settings.deleteQueue(id);
        business.getNotifier().fire(new SchedEvent(id, SchedEvent.QUEUE_REMOVED_STATUS));
    }

    public synchronized JobQueue get(JID id) {
        JobQueue queue = find(id);
        // Unlike find, a missing queue is an unchecked error, not a null.
        if (queue == null) throw new IllegalStateException("Queue not found. ID=" + id);
        return queue;
    }

    public synchronized JobQueue get(String name) {
        JobQueue queue = find(name);
        if (queue == null) throw new IllegalStateException("Queue not found. Name=" + name);
        return queue;
    }

    public synchronized JobQueue getDefault() {
        // Relies on the default id that init gives the link mapper.
        JobQueue queue = find(linkMapper.getDefaultId(LinkMapper.QUEUE_LINK));
        if (queue == null) throw new IllegalStateException("Default queue not found");
        return queue;
    }

    public synchronized Enumeration queues() {
        // A copy taken under the lock is walked, so an add or delete during a walk does not shift
        // positions.
        final Object[] snapshot = queues.toArray();
        return new Enumeration() {
            // Starts at -1 so the first nextElement pre-increments to index 0.
            int pos = -1;

            public boolean hasMoreElements() {
                return pos + 1 < snapshot.length;
            }

            public Object nextElement() {
                return snapshot[++pos];
            }
        };
    }

    public synchronized boolean hasQueuedJobWithAgent(JID agentId) throws SchedException {
        Iterator iterator = queues.iterator();
        JobQueue queue;
        while (iterator.hasNext()) {
            queue = (JobQueue) iterator.next();
            // A SchedException from getAllQueued is passed to the caller, unlike in
            // getQueuedAndRunningJobs.
            List list = queue.getAllQueued();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                QueuedJob qj = (QueuedJob) iter.next();
                JobProperties pty = qj.getJobProperties();
                PrimitiveList idList = pty.getAgentIdList();
                // Matches a job whose single agent id equals agentId, or whose agent id list
                // contains it.
                if (agentId.equals(pty.getAgentId()) || (idList != null && idList.contains(agentId)))
                    return true;
            }
        }
        return false;
    }

    public synchronized void cleanQueueContent() {
        // Removes the whole Queue directory tree on disk; the in-memory queues and settings stay
        // as they are.
        recursiveRemoveDir(new File(QUEUE_DIR));
    }

    public synchronized List getBackgroungQueueJobs() {
        // sort the queued jobs in background queue by the queue time
        Collections.sort(backgroundQueue, new Comparator() {
            public int compare(Object o1, Object o2) {
                QueuedJob job1 = (QueuedJob) o1;
                QueuedJob job2 = (QueuedJob) o2;
                return job1.getTimeQueued().compareTo(job2.getTimeQueued());
            }
        });
        // The field itself is returned, not a copy, so the caller sees later additions and
        // removals.
        return backgroundQueue;
    }

    public synchronized void pubJobToBackgroundQueue(QueuedJob queuedJob) {
        // No duplicate test: the same job can be added twice, and removeJobFromBackgroundQueue
        // then removes only the first entry.
        backgroundQueue.add(queuedJob);
    }

    public synchronized void removeJobFromBackgroundQueue(JID id) {
        Iterator iterator = backgroundQueue.iterator();
        QueuedJob queuedJob;
        while (iterator.hasNext()) {
            queuedJob = (QueuedJob) iterator.next();
            if (queuedJob.getId().equals(id)) {
                doRemoveJob(iterator, id);
                break;
            }
        }
    }

    public synchronized List<QueuedJob> getQueuedAndRunningJobs() {
        List<QueuedJob> jobs = new ArrayList<QueuedJob>();
        // Uses the snapshot enumeration over every queue and concatenates what getAllQueued
        // returns.
        Enumeration queues = queues();
        JobQueue jobQueue = null;
        while (queues.hasMoreElements()) {
            jobQueue = (JobQueue) queues.nextElement();
            try {
                jobs.addAll(jobQueue.getAllQueued());
            } catch (SchedException e) {
                // a queue that cannot be read is skipped
            }
        }
        return jobs;
    }

    public synchronized void cleanBackgroundQueue() {
        Iterator iterator = backgroundQueue.iterator();
        QueuedJob queuedJob;
        while (iterator.hasNext()) {
            queuedJob = (QueuedJob) iterator.next();
            // Every job is removed through doRemoveJob, so each one is killed and gets its own
            // event.
            doRemoveJob(iterator, queuedJob.getId());
        }
    }

    /**
     * Removes through the caller's iterator, so the loop over the list stays valid. The executor
     * kill and the event come after the removal.
     */
    private void doRemoveJob(Iterator iterator, JID id) {
        iterator.remove();
        business.getJobExecutor().kill(id);
        business.getNotifier().fire(new SchedEvent(id, SchedEvent.QUEUED_JOB_REMOVED));
    }

    /**
     * Does no validation; add and init are responsible for the checks.
     */
    private void addQueue(JobQueue queue) throws SchedException {
        queues.add(queue);
        queue.mkDir();
        settings.addQueue(queue);
        linkMapper.put(LinkMapper.QUEUE_LINK, queue.getId(), queue.getName());
        business.getNotifier().fire(new SchedEvent(queue.getId(), SchedEvent.QUEUE_ADDED_STATUS));
    }

    /**
     * The loop condition stops at the first match, so only one queue is returned.
     */
    private JobQueue find(String name, JID id) {
        JobQueue queue = null;
        for (int i = 0; queue == null && i < queues.size(); i++) {
            JobQueue q = (JobQueue) queues.get(i);
            // the queue with the given id itself is not counted
            if (!q.getId().equals(id) && q.getName().equals(name)) {
                queue = (JobQueue) queues.get(i);
            }
        }
        return queue;
    }

    private JobQueue find(JID id) {
        JobQueue queue = null;
        for (int i = 0; queue == null && i < queues.size(); i++) {
            if (((JobQueue) queues.get(i)).getId().equals(id)) {
                queue = (JobQueue) queues.get(i);
            }
        }
        return queue;
    }

    private JobQueue find(String name) {
        JobQueue queue = null;
        for (int i = 0; queue == null && i < queues.size(); i++) {
            if (((JobQueue) queues.get(i)).getName().equals(name)) {
                queue = (JobQueue) queues.get(i);
            }
        }
        return queue;
    }

    private void recursiveRemoveDir(File dir) {
        // list returns null when the path is missing or is not a directory, and then nothing is
        // done.
        String[] files = dir.list();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            File file = new File(dir.getAbsolutePath(), files[i]);
            if (file.isDirectory())
                recursiveRemoveDir(file);
            else if (file.isFile())
                file.delete();
        }
        // delete results are ignored, so if a file could not be deleted, its directory stays
        // because it is not empty.
        dir.delete();
    }
}
