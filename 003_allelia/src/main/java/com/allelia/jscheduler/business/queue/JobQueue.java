/*
 * Keeps a named, file-backed queue of jobs waiting to run and starts them one at a time. Each
 * queued job is written to its own encrypted ".q" file under the queue's directory, and only a
 * small JobOrderInfo per job is held in memory, sorted before the head is taken. put() stores
 * files and order info, then processQueuedJobIfPresents() repeatedly calls get() to mark the head
 * running and hand it to the JobExecutor. lastRunJobId blocks further starts until removeLastJob()
 * clears it. init() rebuilds the cache from the files, so it must run before jobs are added or
 * taken.
 */
package com.allelia.jscheduler.business.queue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.MessageDetails;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.ObjectRecordMapper;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.statistic.PerformanceDataCollector;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.Record;
import com.oblalio.license.RecordCipher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JobQueue implements BusinessObject {
  private static Logger log = Logger.getLogger(JobQueue.class);
  

  /**
   * Capacity limits in jobs; a size of UNLIMITED_QUEUE_SIZE (0) or less makes put() skip every
   * capacity check and alert.
   */
  public static final int DEFAULT_QUEUE_SIZE = 1000;
  public static final int MAX_QUEUE_SIZE = 1000;
  public static final int MIN_QUEUE_SIZE = 1;
  
  public static final int MAX_QUEUE_DISK_SIZE = 10;
  public static final int MIN_QUEUE_DISK_SIZE = 1;
  public static final int UNLIMITED_QUEUE_SIZE = 0;
  /**
   * Default for maxDiskSize, which the constructor sets.
   */
  public static final int MAX_DISK_SIZE = 0;
  
  /**
   * Passed to linkMapper.rename() in modifyName() when the queue's name changes.
   */
  public static final int NAME_CODE = 1;
  
  protected String locator;
  protected String name;
  protected int size;
  protected int maxDiskSize;
  protected boolean capacityAlert;
  protected String emailSender;
  protected String emailPassword;
  protected String alertRecipient;
  private JID id;

  // order info of the queued jobs; the jobs themselves are kept in files
  private List cache;
  /**
   * Run-time id of the job that get() last marked running; while it is non-null get() returns
   * null, so at most one job from this queue runs at a time.
   */
  private JID lastRunJobId;
  /**
   * Run-time id assigned by the last putImpl() call, exposed by getLastAddedId().
   */
  private JID lastAddedRunJobId;
  
  private Settings settings;
  private Notifier notifier;
  private BusinessInternal business;
  private LinkMapper linkMapper;
  
  private static String[] propertyNames = new String[] {"name", "size", "capacityAlert", "emailSender", "emailPassword", "alertRecipient"};
  
  public String[] getPropertyNames() {
    return propertyNames;
  }

  public int getObjectType() {
    return QUEUE_TYPE;
  }

  public JID getLastAddedId() {
    return lastAddedRunJobId;
  }
  
  public JID getId() {
    return id;
  }

  public void setId(JID id) {
    this.id = id;
  }

  public JobQueue() {}
  
  /**
   * Only this constructor wires in the business services and creates the cache; an instance made
   * with the no-argument constructor has neither.
   */
  public JobQueue(BusinessInternal business) {
    this.business = business;
    linkMapper = business.getLinkMapper();
    settings = business.getSettings();
    notifier = business.getNotifier();
    name = null;
    cache = new LinkedList();
    lastRunJobId = null;
    size = DEFAULT_QUEUE_SIZE;
    maxDiskSize = MAX_DISK_SIZE;
    capacityAlert = false;
    emailSender = null;
    alertRecipient = null;
  }
  
  /**
   * Any failure here, including I/O, is rethrown as a SchedException with INPUT_OUTPUT_ERROR.
   */
  public void init() throws SchedException {
    try {
      boolean resetOnStartup = false;
      
      try {
        // If the option cannot be read the queue keeps its stored jobs, since the flag stays
        // false.
        resetOnStartup = settings.getOptions().isResetJobQueuesOnStartup();
      } catch (Exception ex) {
        log.error("Couldn't read 'reset queue on startup' settings", ex);
      }
      
      File dir = new File(makePath(null));
      // Creates the queue directory if needed so that listFiles() below reads an existing
      // directory.
      mkDir();
      
      File[] files =  dir.listFiles();
      // listFiles() gives null when the path is not a readable directory; the cache then stays
      // empty.
      if (files == null) {
        return;
      }
      
      boolean processQueue = false;
      
      for (int i = 0; i < files.length; i++) {
        String name = files[i].getName();
        if (files[i].isFile() && name.endsWith(".q")) {
          QueuedJob queuedJob = null;
          try {
            if (!resetOnStartup) {
              queuedJob = loadJob(files[i]);
            } else {
              // With reset on startup every stored job file is deleted and nothing is loaded.
              files[i].delete();
            }
          } catch (IOException ex) { // we must handle corrupted file
            log.error(ex.getMessage());
            log.error("File " + name + " is corrupted. This file will be ignored and deleted.");
            try {
              files[i].delete();
            } catch (Exception ex2) {
            }
          }
          if (queuedJob != null) {
            // A job saved as running cannot resume, so its file is dropped instead of being
            // requeued.
            if (queuedJob.getStatus() == QueuedJob.RUNNING_STATUS || resetOnStartup) { // we need to reset status of the running jobs
              deleteJob(queuedJob.getId());
            } else {
              // Re-registers semaphore jobs in the business wait list so a later put() of the same
              // job is ignored.
              checkSemJobWaitList(queuedJob.getJobProperties());
              JobOrderInfo info = createJobOrderInfo(queuedJob);
              cache.add(info);
              processQueue = true;
            }
          }
        }
      }

      if (processQueue) {
        processQueuedJobIfPresents();
      }
    } catch (Exception ex) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ex);
    }
  }

  public void mkDir() {
    File f = new File(makePath(null));
    if (!f.exists()) {
      f.mkdirs();
    }
  }
  
  public void rmDir() {
    File f = new File(makePath(null));
    if (f.exists()) {
      deleteDir(f);
    }
  }
  
  /**
   * Deletes depth-first and stops at the first child that cannot be removed, returning false
   * without touching the rest.
   */
  private boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i=0; i<children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
	    }
    }
    return dir.delete();
  }
  
  public synchronized boolean containsJobRunTimeID(JID jobId) {
    // The running job stays in the cache until removeLastJob(), so this check and the search both
    // look at it.
    if (jobId.equals(lastRunJobId)) {
      return true;
    }
    return findByRunTimeId(jobId) >= 0;
  }
  
  /**
   * @param jobId - the main job id
   * @return true if the queue contains at least one job with this id
   */
  public synchronized boolean containsJobID(JID jobId) {
    return findByJobId(jobId) >= 0;
  }

  /**
   * Removes all instances of the job with the specified ID
   * @param jobId - the main job id
   */
  public synchronized void removeMultipleJobInstances(JID jobId) {
    // iterate over a copy, removeJob modifies the cache
    for (Iterator it = new LinkedList(cache).iterator(); it.hasNext();) {
      JobOrderInfo jobInfo = (JobOrderInfo) it.next();
      if (jobInfo.getJobId().equals(jobId)) {
        removeJob(jobInfo.getQueuedJobId());
      }
    }
  }
  
  public synchronized void removeJob(JID jobRuntimeId) {
    // The running job is not deleted here; the executor is asked to kill it and its file and cache
    // entry remain.
    if (jobRuntimeId.equals(lastRunJobId)) {
      business.getJobExecutor().kill(jobRuntimeId);
    } else {
      int i = findByRunTimeId(jobRuntimeId); 
      if (i == -1) {
        log.error("removeJob: unable to find job with run-time #" + jobRuntimeId);
        return;
      }
      deleteJob(jobRuntimeId);
      cache.remove(i);
    }
    // The removal event fires for the running and the waiting case, but not when the id was not
    // found.
    notifier.fire(new SchedEvent(jobRuntimeId, SchedEvent.QUEUED_JOB_REMOVED));
  }
  
  public synchronized void removeLastJob() throws IllegalStateException, SchedException {
    if (lastRunJobId == null) {
      // it can happen if we have stopped the queue and previous 
      // removed job lead to corresponding events
      return;
    }
    // Sorting matches the order get() used, so index 0 is the entry that get() marked running.
    Collections.sort(cache);
    
    PerformanceDataCollector collector = business.getPerformanceDataCollector();
    if (business.getSettings().getOptions().isEnableStatistic() && business.getMode() == Business.MASTER_MODE) {
          try {
            // The statistics record needs the job's main id, so the job file is read back before
            // it is deleted.
            QueuedJob job = loadJob(new File(makePath(lastRunJobId)));
            collector.addJobTimeLeftQueue(job.getJobProperties().getId(), new Date());
          } catch (IOException e) {
            log.error("Couldn't load job ", e);
          }
    }
    cache.remove(0);
    deleteJob(lastRunJobId);
    lastRunJobId = null;
    // Clearing lastRunJobId first lets this call start the next waiting job.
    processQueuedJobIfPresents();
  }

  public synchronized void clean() {
    // Here we want to first copy all possible values. Then as a part of the removeJob 
    // we delete other than selected values (selected by the outer cycle) from the same map.
    Set allJobIDs = new HashSet();
    for (Iterator it = cache.iterator(); it.hasNext();) {
      JobOrderInfo info = (JobOrderInfo) it.next();
      allJobIDs.add(info.getQueuedJobId());
    }
    for (Iterator it = allJobIDs.iterator(); it.hasNext();) {
      JID jobLoop = (JID) it.next();
      removeJob(jobLoop);
    }
  }
  
  /**
   * Only the head of the sorted cache is considered: if it is on hold this returns null even when
   * jobs behind it are waiting.
   */
  public synchronized QueuedJob get() throws SchedException {
    try {
      if (lastRunJobId != null || cache.isEmpty()) {
        return null;
      }
      Collections.sort(cache);
      Iterator it = cache.iterator();
  
      QueuedJob queuedJob = null;
  
      if (it.hasNext()) {
        JobOrderInfo info = (JobOrderInfo) it.next();
        if(info.getStatus() != QueuedJob.ONHOLD_STATUS) {
          queuedJob = loadJob(new File(makePath(info.getQueuedJobId())));
          queuedJob.setStatus(QueuedJob.RUNNING_STATUS);
          queuedJob.setTimeStarted(new Date());
          // The running status is written to the file so that init() can recognise and drop the
          // job after a restart.
          saveJob(queuedJob);
          // Replaces the head's order info so the cached status matches the file.
          cache.set(0, createJobOrderInfo(queuedJob));
          lastRunJobId = info.getQueuedJobId();
        }
      }
      
      return queuedJob;
    } catch (IOException ex) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ex);
    }
  }
  
  public synchronized void put(List propertyList, List itemList) throws SchedException {
    try {
      // Items are paired with properties by position, so both lists must be the same length; this
      // check is not wrapped in a SchedException.
      if (itemList != null && itemList.size() != propertyList.size()) {
        throw new IllegalStateException("not enough triggering items!");
      }
      boolean processQueue = false;
      int listSize = cache.size();
      int i = 0;
      for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
        JobProperties job = (JobProperties) iter.next();

        if (getSize() > UNLIMITED_QUEUE_SIZE ) {
          // Warns once the queue is at least 80% full: with size 1000 the record is written from
          // 800 queued jobs on, as a warning below 1000 and as an error at 1000. It repeats for
          // each job put while above the threshold.
          if (cache.size() >= 0.8 * getSize()) {
            String message = Resources.get("LogRecord.queueAlert.message", new Object[] {getName(), Integer.toString(getSize()), Integer.toString(cache.size())});
            business.getLogger().addLogRecord(new LogRecord(cache.size() < getSize() ? LogRecord.WARNING_TYPE : LogRecord.ERROR_TYPE, message));
            if (getCapacityAlert() && getAlertRecipient() != null) {
              try {
                String hostname = "";
                try {
                  // If the host name lookup fails the subject is built with an empty name.
                  hostname = InetAddress.getLocalHost().getCanonicalHostName();
                } catch (Exception ex) {
                  // just ignore, no hostname
                }
                MessageDetails details = new MessageDetails();
                details.setSubject(Resources.get("LogRecord.queueAlert.subject", hostname.toUpperCase())); 
                details.setText(message);
                details.setAccount(getEmailSender());
                details.setPassword(getPasswordWithEncryption());
                details.setRecepient(getParsedEmailRecepients());
                business.getMailProcessor().createMailer(details, job).sendEmail();
                business.getLogger().addLogRecord(new LogRecord(LogRecord.INFO_TYPE, Resources.get("LogRecord.queueAlertSent")));
              } catch (Exception ex) {
                //this could be because of the error in the parameter
                log.error(ex);
                business.getLogger().addLogRecord(new LogRecord(LogRecord.ERROR_TYPE, Resources.get(LogRecord.SEND_EMAIL_ERROR_CODE)));
              }
            }
          }
          if (cache.size() >= getSize()) {
            business.getLogger().addLogRecord(new LogRecord(job, LogRecord.WARNING_TYPE, Resources.get(LogRecord.QUEUE_SIZE_EXCEEDED, getName(), job.getName())));  //if exceeds the queue size, then just don't add this job to the queue
            // Returning here also skips the remaining jobs in the list and the processing step at
            // the end of this method.
            return;
          }
        }
        if (job.getSheduledTime() == 0) {
          // A scheduled time of zero is read as "not set" and replaced with the current time in
          // milliseconds.
          job.setSheduledTime(new Date().getTime());
        }
        putImpl(job, itemList == null ? null : (TriggeringItem) itemList.get(i));
        i++;
      }

      // Processing runs only when the cache grew; jobs skipped as semaphore duplicates do not
      // count.
      processQueue = cache.size() > listSize ? true : false;
      if (processQueue) {
        processQueuedJobIfPresents();
      }
    } catch (IOException ex) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ex);
    }
  }

  private void putImpl(JobProperties job, TriggeringItem item) throws IOException, SchedException  {
    // A semaphore job already in the wait list is silently not queued again.
    if (checkSemJobWaitList(job)) {
      return;
    }
    QueuedJob jobElement = new QueuedJob();
    
    // Each queued copy gets a fresh run-time id from the executor, so the same job can be queued
    // several times under different ids.
    lastAddedRunJobId = business.getJobExecutor().getNextRuntimeID();
    
    jobElement.setId(lastAddedRunJobId);
    jobElement.setJobProperties(job);
    if (item != null) {
      jobElement.setTriggeringItem(item);
    }
    // The file is written before the cache entry is added, so a failed write leaves the cache
    // unchanged.
    saveJob(jobElement);
    JobOrderInfo info = createJobOrderInfo(jobElement);
    cache.add(info);
    
    JID jobId = job.getId();
    PerformanceDataCollector collector = business.getPerformanceDataCollector();
    if (business.getSettings().getOptions().isEnableStatistic() && business.getMode() == Business.MASTER_MODE) {
      collector.addQueueName(jobId, this.name);
      collector.addJobTimePutInQueue(jobId, new Date());
      collector.addOrderInQueue(jobId, cache.size());
    }
  }

  /**
   * Loads every job file in queue order; one unreadable file makes the whole call fail with a
   * SchedException.
   */
  public synchronized List getAllQueued() throws SchedException {
    try {
      Collections.sort(cache);
      List list = new LinkedList();
      Iterator it = cache.iterator();
      while (it.hasNext()) {
        JobOrderInfo info = (JobOrderInfo) it.next();
        QueuedJob queuedJob = loadJob(new File(makePath(info.getQueuedJobId())));
        list.add(queuedJob); 
      }
      return list;
    } catch (IOException ex) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ex);
    }
  }

  public synchronized void holdRelease(JID jobRuntimeId, boolean hold) throws SchedException {
    try {
      int i = findByRunTimeId(jobRuntimeId); 
      if (i == -1) {
        throw new IllegalStateException("Can't find queued job #" + jobRuntimeId);
      }
      JobOrderInfo oldInfo = (JobOrderInfo) cache.get(i);
      int oldStatus = oldInfo.getStatus();
      // Holding is allowed only from awaiting and releasing only from on hold; any other state
      // throws IllegalStateException naming the current state.
      if (hold && oldStatus != QueuedJob.AWAITING_STATUS) {
        String prefix = "Job #" + jobRuntimeId + " must be in 'awaiting start' state. Current job state: ";
        String suffix;
        if (oldStatus == QueuedJob.ONHOLD_STATUS) {
          suffix = "'on hold'";
        } else if (oldStatus == QueuedJob.RUNNING_STATUS) {
          suffix = "'running'";
        } else {
          suffix = "'unknown'";
        }
        throw new IllegalStateException(prefix + suffix);
      }
      if (!hold && oldStatus != QueuedJob.ONHOLD_STATUS) {
        String prefix = "Job #" + jobRuntimeId + " must be in 'on hold' state. Current job state: ";
        String suffix;
        if (oldStatus == QueuedJob.AWAITING_STATUS) {
          suffix = "'awaiting start'";
        } else if (oldStatus == QueuedJob.RUNNING_STATUS) {
          suffix = "'running'";
        } else {
          suffix = "'unknown'";
        }
        throw new IllegalStateException(prefix + suffix);
      }
      QueuedJob queuedJob = loadJob(new File(makePath(oldInfo.getQueuedJobId())));
      queuedJob.setStatus(hold?QueuedJob.ONHOLD_STATUS:QueuedJob.AWAITING_STATUS);
      saveJob(queuedJob);
      JobOrderInfo newInfo = createJobOrderInfo(queuedJob);
      cache.set(i, newInfo);
      // A released job can now be started; when a job is already running the queue waits for
      // removeLastJob() instead.
      if (!hold && lastRunJobId == null) {
        // If queue is not waiting for job, then run job, because hold queue have no victim now.
        processQueuedJobIfPresents();
      }
      // here, as soon as we want to process less-priority job from the queue -- we need to verify if this 
      // later job is on hold. The easiest way is to generate an event.
      notifier.fire(new SchedEvent(jobRuntimeId, SchedEvent.QUEUED_JOB_HELD_RELEASED));
    } catch (IOException ex) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ex);
    }
  }
  
  public synchronized void changePriority(JID jobRuntimeId, int priority) throws SchedException{
    try {
      int i = findByRunTimeId(jobRuntimeId);
      if (i == -1) {
        throw new IllegalStateException("Can't find job #" + jobRuntimeId);
      }
      JobOrderInfo oldInfo = (JobOrderInfo) cache.get(i);
      // A running job cannot change priority; for others the new priority takes effect at the next
      // sort in get() or getAllQueued().
      if (oldInfo.getStatus() == QueuedJob.RUNNING_STATUS) {
        throw new IllegalStateException("Can't change priority of already running job #" + jobRuntimeId);
      }
      QueuedJob queuedJob = loadJob(new File(makePath((oldInfo.getQueuedJobId()))));
      queuedJob.getJobProperties().setPriority(priority);
      saveJob(queuedJob);
      JobOrderInfo newInfo = createJobOrderInfo(queuedJob);
      cache.set(i, newInfo);
      notifier.fire(new SchedEvent(jobRuntimeId, SchedEvent.QUEUED_JOB_PRIORITY_CHANGED));
    } catch (IOException ex) {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ex);
    }
  }

  public synchronized boolean isEmpty() {
    return cache.isEmpty();
  }
    
  public synchronized void modifyName(String newName) throws SchedException {    
      // Trimming means a name differing only in surrounding spaces counts as unchanged.
      newName = newName.trim();
      
      if (newName.equals(getName())) {
        return;
      }
      
      if (isDefaultQueue()) {
        throw new SchedException(SchedException.ACCESS_CONFLICT_DEFAULT_QUEUE);
      }
      
      if (newName.startsWith("[")) {
        throw new SchedException(SchedException.INVALID_QUEUE_NAME, LogRecord.QUEUE_INVALID_NAME);
      }
      
      business.getQueueSet().checkName(newName, id);
      // The old directory path is taken before the name changes, because makePath() builds the
      // path from getName().
      File oldDir = new File(makePath(null));
      linkMapper.rename(NAME_CODE, id, newName);
      name = newName;
      // The directory is moved after the name changes, so the new path comes from the new name and
      // the stored job files follow it.
      oldDir.renameTo(new File(makePath(null)));
      settings.updateQueue(id, this);
      notifier.fire(new SchedEvent(getId(), SchedEvent.QUEUE_RENAMED));
  }
  
  public synchronized void modifySize(int newSize) throws SchedException {
	  if (newSize == getSize()) {
          return;
      }
      
	  business.getQueueSet().checkSize(newSize);
	  
	  setSize(newSize);
	  settings.updateQueue(id, this);
	  notifier.fire(new SchedEvent(getId(), SchedEvent.QUEUE_RESIZED));
  }
  
  /**
   * Linear search by run-time id; returns the cache index, or -1 when absent.
   */
  private int findByRunTimeId(JID jobId) {
    int n = 0;
    for (Iterator it = cache.iterator(); it.hasNext();) {
      JobOrderInfo info = (JobOrderInfo) it.next();
      if (info.getQueuedJobId().equals(jobId)) {
        return n;
      }
      n++;
    }
    return -1;
  }

  /**
   * Finds the first entry whose main job id matches; several entries can share one main job id.
   */
  private int findByJobId(JID jobId) {
    int n = 0;
    for (Iterator it = cache.iterator(); it.hasNext();) {
      JobOrderInfo info = (JobOrderInfo) it.next();
      if (info.getJobId().equals(jobId)) {
        return n;
      }
      n++;
    }
    return -1;
  }

  /**
   * Reused by every makePath() call to avoid a new buffer; each call resets it and returns a fresh
   * String.
   */
  private StringBuffer pathBuilder = new StringBuffer(256);

  /**
   * Without a job id this gives the queue directory, QUEUE_DIR + separator + name; with one it
   * adds the job file, e.g. an id printing as 42 gives QUEUE_DIR/name/42.q.
   */
  private String makePath(JID jobId) {
    pathBuilder.setLength(0);
    pathBuilder.append(QueueSet.QUEUE_DIR);
    pathBuilder.append(File.separator);
    pathBuilder.append(getName());
    if (jobId != null) {
      pathBuilder.append(File.separator);
      pathBuilder.append(jobId.toString());
      pathBuilder.append(".q");
    }
    return  pathBuilder.toString();
  }
  
  private void deleteJob(JID jobId) {
    File file = new File(makePath(jobId));
    file.delete();
  }
  
  /**
   * Reads back exactly the layout saveJob() writes: job id, record length, encrypted job record,
   * job DB uid, then queued element id, record length and its encrypted record.
   */
  private QueuedJob loadJob(File file) throws IOException {
    DataInputStream diStream = new DataInputStream(new FileInputStream(file));
    try {
      ObjectRecordMapper mapper = new ObjectRecordMapper();
      // de-serialize job first:
      JID jobId = new JID(diStream);
      byte[] rec1 = new byte[diStream.readInt()];
      diStream.read(rec1);
      rec1 = RecordCipher.getInstance().decrypt(rec1);
      Record record1 = new Record(rec1);
      // The record bytes do not carry the id, so it is set from the value read just before them.
      record1.setId(jobId);
      JobProperties jobProp = new JobProperties();
      mapper.setObjectFromRecord(record1, jobProp);
      jobProp.setJobDbUid(readJobDbUid(diStream));

      // de-serialize job queue element:
      JID jobEleId = new JID(diStream);
      byte[] rec2 = new byte[diStream.readInt()];
      diStream.read(rec2);
      rec2 = RecordCipher.getInstance().decrypt(rec2);
      Record record2 = new Record(rec2);
      record2.setId(jobEleId);
      QueuedJob queuedJob = new QueuedJob();
      mapper.setObjectFromRecord(record2, queuedJob);
      queuedJob.setJobProperties(jobProp);
      return queuedJob;
    } finally {
      diStream.close();
    }
  }
  
  /**
   * A count of 0 means no uid was stored and yields null; a short read also yields null.
   */
  private String readJobDbUid(DataInputStream diStream) throws IOException {
    int count = diStream.readInt();
    if (count != 0) {
      byte[] value = new byte[count];
      int bytesRead = diStream.read(value, 0, count);
      if (bytesRead == count) {
        return new String(value, "UTF-8");
      }
    }
    return null;
  }
  
  /**
   * Overwrites any existing file for this run-time id, so saving after a status or priority change
   * replaces the whole file.
   */
  private void saveJob(QueuedJob job) throws IOException  {
    DataOutputStream doStream = new DataOutputStream(new FileOutputStream(makePath(job.getId())));
    try {
      ObjectRecordMapper mapper = new ObjectRecordMapper();
      // serialize job first:
      JobProperties jobProp = job.getJobProperties();
      Record record1 = mapper.createRecordFromObject(jobProp);
      byte[] jobRec = record1.toByteArray();
      doStream.write(jobProp.getId().toByteArray());
      doStream.writeInt(jobRec.length);
      doStream.write(RecordCipher.getInstance().encrypt(jobRec));
      // Writes a length prefix with UTF-8 bytes, or a zero length when the uid is null, matching
      // readJobDbUid().
      writeJobDbUid(jobProp, doStream);

      // serialize job queue element:
      Record record2 = mapper.createRecordFromObject(job);
      byte[] eleRec = record2.toByteArray();
      doStream.write(job.getId().toByteArray());
      doStream.writeInt(eleRec.length);
      doStream.write(RecordCipher.getInstance().encrypt(eleRec));
    } finally {
      doStream.close();
    }
  }
  
  private void writeJobDbUid(JobProperties jobProp, DataOutputStream doStream) throws IOException {
    String jobDbUid = jobProp.getJobDbUid();
    if (jobDbUid != null) {
      byte[] value = jobDbUid.getBytes("UTF-8");
      doStream.writeInt(value.length);
      doStream.write(value);
    } else {
      doStream.writeInt(0);
    }
  }
  
  /**
   * Copies the fields the queue orders and searches by, so the cache never needs the full job.
   */
  private JobOrderInfo createJobOrderInfo(QueuedJob job) {
    JobOrderInfo info = new JobOrderInfo();
    JobProperties p = job.getJobProperties();
    info.setQueuedJobId(job.getId());
    info.setJobId(p.getId());
    info.setPriority(p.getPriority());
    info.setStatus(job.getStatus());
    info.setTimeQueued(job.getTimeQueued());
    return info;
  }
  
  /**
   * Queues are equal when their ids are equal, whatever their names or contents.
   */
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof JobQueue)) return false;
    JobQueue o = (JobQueue) obj;
    return id.equals(o.id);
  }

  public int hashCode() {
    return id.hashCode();
  }
   
  /**
   * Returns true only for a semaphore job whose id is already in the shared wait list; otherwise
   * it adds the id (for semaphore jobs) and returns false.
   */
  private boolean checkSemJobWaitList(JobProperties job) {
    boolean success = false;
    if (job.getScheduleType() == SchedPtrn.SEMAPHORE) {
      if (business.getWaitFinishJobs().contains(job.getId())) {
        success = true;
      } else {
        business.getWaitFinishJobs().add(job.getId());
      }
    }
    return success;
  }
  
  
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public boolean isDefaultQueue() {
    return QueueSet.DEFAULT_QUEUE.equals(name);
  }

  public boolean isBackgroundQueue() {
      return QueueSet.BACKGROUND_QUEUE.equals(name);
  }
  
  
  public String toString() {
    return BusinessObjectUtils.objToString(this);
  }
  

  /**
   * Throws IllegalStateException when the run-time id is not queued, rather than returning a
   * status code.
   */
  protected synchronized int getJobStatus(JID jobRuntimeId) {
    int i = findByRunTimeId(jobRuntimeId); 
    if (i == -1) {
      throw new IllegalStateException("Can't find job #" + jobRuntimeId);
    }
    JobOrderInfo oldInfo = (JobOrderInfo) cache.get(i);
    return oldInfo.getStatus();
  }
  
  /**
   * Does nothing while the queue set is stopped, so jobs put before start stay stored until
   * something calls this again.
   */
  private void processQueuedJobIfPresents() throws SchedException {
    if (!business.getQueueSet().isStarted()) {
      return;
    }
    
    QueuedJob queuedJob = null;
    JobExecutor je = business.getJobExecutor();
    
    // A normal job leaves lastRunJobId set, so the next get() returns null and the loop ends after
    // one start.
    while ((queuedJob = get()) != null) { // there are job(s) in the queue, lets start one
        je.executeJobInAnotherThread(this.id, queuedJob.getId(), queuedJob.getJobProperties(), queuedJob.getTriggeringItem());
        JobProperties jp = queuedJob.getJobProperties();
        // An asynchronous job is moved to the background queue and removed here, which frees this
        // queue so the loop can start the next job.
        if(jp.isAsynch() == true) {
               
            // The job's start time is used as its queued time in the background queue.
            queuedJob.setTimeQueued(queuedJob.getTimeStarted());
            business.getQueueSet().pubJobToBackgroundQueue(queuedJob);
            removeLastJob(); 
            PerformanceDataCollector collector = business.getPerformanceDataCollector();
            if (business.getSettings().getOptions().isEnableStatistic() && business.getMode() == Business.MASTER_MODE) {
                    collector.addJobTimeLeftQueue(jp.getId(), new Date());
            }
        }
    }
    
    log.debug("QUEUE_UNLOCKED");
    // The event is fired on every call that gets past the started check, whether or not a job was
    // started.
    notifier.fire(new SchedEvent(this.id, SchedEvent.QUEUE_UNLOCKED));
  }
  
  public synchronized int getSize() {
    return size;
  }

  public synchronized void setSize(int size) {
    this.size = size;
  }

  public synchronized int getMaxDiskSize() {
    return maxDiskSize;
  }

  public synchronized void setMaxDiskSize(int maxDiskSize) {
    this.maxDiskSize = maxDiskSize;
  }

  public synchronized boolean getCapacityAlert() {
    return capacityAlert;
  }

  public synchronized void setCapacityAlert(boolean capacityAlert) {
    this.capacityAlert = capacityAlert;
  }

  public synchronized String getEmailSender() {
    return emailSender;
  }

  public synchronized void setEmailSender(String emailSender) {
    this.emailSender = emailSender;
  }

  public synchronized String getAlertRecipient() {
    return alertRecipient;
  }

  public synchronized void setAlertRecipient(String alertRecipient) {
    this.alertRecipient = alertRecipient;
  }

  public synchronized String getEmailPassword() {
    return emailPassword;
  }
  
  public synchronized void setEmailPassword(String emailPassword) {
    this.emailPassword = emailPassword;
  }
  
  /**
   * Returns the decrypted form of the stored password; if decryption fails on encoding, the stored
   * value is returned as is.
   */
  public synchronized String getPasswordWithEncryption() {
    String passwordWithEncryption = emailPassword;
    if (emailPassword != null) {
      try {
        passwordWithEncryption = StringUtil.decryptValue(emailPassword);
      } catch (UnsupportedEncodingException ex) {
        log.error("" , ex);
      }
    }
    return passwordWithEncryption;
  }
  
  /**
   * Stores the password encrypted; on an encoding failure the previous value is kept.
   */
  public synchronized void setPasswordWithEncryption(String emailPassword) {
    if (emailPassword != null) {
      try {
        this.emailPassword = StringUtil.encryptValue(emailPassword);
      } catch (UnsupportedEncodingException ex) {
        log.error("", ex);
      }
    } else {
      this.emailPassword = null;
    }
    
  }
  
  /**
   * Splits the recipient setting on commas and drops blank parts, so "ops, ,admin" gives two
   * recipients; no setting gives an empty list.
   */
  private Collection getParsedEmailRecepients() {
      List recipients = new Vector();
      if (alertRecipient != null) {
        String recipicentsArray[] = this.alertRecipient.split(",");
        for (int i = 0; i < recipicentsArray.length; i++) {
          String recipient = recipicentsArray[i].trim();
          if (recipient.length() > 0) {
            recipients.add(recipient);
          }
        }
      }
      return recipients;
  }
  
  /**
   * Copies only configuration: the clone has no id, and its cache and running state start empty
   * through the constructor.
   */
  public Object clone() {
    JobQueue clone = new JobQueue(business);
    clone.setName(name);
    clone.setSize(size);
    clone.setMaxDiskSize(maxDiskSize);
    clone.setEmailSender(emailSender);
    clone.setEmailPassword(emailPassword);
    clone.setAlertRecipient(alertRecipient);
    clone.setCapacityAlert(capacityAlert);
    return clone;
  }
}
