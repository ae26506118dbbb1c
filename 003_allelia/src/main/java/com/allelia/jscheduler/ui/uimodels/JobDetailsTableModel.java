package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.event.ExecutionTrigger;
import com.allelia.jscheduler.business.event.JobScheduler;
import com.allelia.jscheduler.business.runner.AbstractJobRunner;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Job table model
 */
public class JobDetailsTableModel extends AbstractDetailsTableModel {

  /** log instance */
  static private Logger log = Logger.getLogger(JobDetailsTableModel.class);
 
  /** resource prefix */
  private static final String RES_PREFIX = "JobDbTableModel.";
  
  /** table header texts */
  private final String tabHeaders[] = { 
    Resources.get(RES_PREFIX + "jobid"), 
    Resources.get(RES_PREFIX + "jobname"),
    Resources.get(RES_PREFIX + "type"),
    Resources.get(RES_PREFIX + "lastrun"), 
    Resources.get(RES_PREFIX + "nextrun"), 
    Resources.get(RES_PREFIX + "fails")};  
    
  /** currently displayed folder */
  private JID currentContentOfFolder = null;  

  /** job db */
  private JobDb jobDb;

  /** job scheduler */
  private JobScheduler jobScheduler;

  /** job runner */
  private JobExecutor jobExecutor;
  
  /** comparator */
  private Comparator comparator;

  /** map of failed jobs: a job id (JID) to the number of re-tries left (Integer). */
  private HashMap failedJobs = new HashMap();
  
  /**
   * Constructor.
   * @param controller UI controller 
   */
  public JobDetailsTableModel(UIController controller) {

    // Rows are Object[] of id, name, type, last run, next run, fails. The listeners address
    // columns as getColumnCount() minus an offset, so this depends on exactly six headers.
    tableRows = new ArrayList(20);
    jobDb = controller.getBusiness().getJobDb();
    jobScheduler = controller.getBusiness().getJobScheduler();
    jobExecutor = controller.getBusiness().getJobExecutor();
    
    // init comparator
    comparator = new Comparator() {   
      public int compare(Object o1, Object o2) {
       // get job names
        String jobName1 = (String)((Object[])o1)[1];
        String jobName2 = (String)((Object[])o2)[1];
        return SimpleSorting.compareJobOrFolderName(jobName1, jobName2); 
      }
    };
    
    // register for tree node selection
    controller.addListener("tree_node_selection_changed", new SchedPropertyChangeAction() {
      
    public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException { 
      
        Object object = evt.getNewValue();
        if (object instanceof ModelItem) {
          ModelItem it = (ModelItem) object;

          // if the event was triggered by a folder (type 9)
          if (it.getType() == ModelItem.TYPE_FOLDER && !it.getId().equals(currentContentOfFolder)) {
            // Reselecting the displayed folder, or a job inside it, does not reload the table.
            currentContentOfFolder = it.getId();
            updateTableContent();
          }
          // if the event was triggered by a job (type 10)
          if (it.getType() == ModelItem.TYPE_JOB && !it.getParentId().equals(currentContentOfFolder)) {
            currentContentOfFolder = it.getParentId();
            updateTableContent();
          }
        }
      }
    });
    
    // on event 5 forget the displayed folder and clear the table
    controller.getBusiness().getNotifier().addListener(new SchedListener(SchedEvent.JOB_DB_CLOSED) {
      // Forgetting the folder makes the next selection of any folder reload, including the one
      // shown before.
      public void eventOccurred(SchedEvent evt) {
        currentContentOfFolder = null;
        int count = tableRows.size();
        // Firing is skipped for an empty table, because the range 0..count-1 would be 0..-1.
        if (count > 0) {
          tableRows.clear();
          fireTableRowsDeleted(0, count - 1);
        }
      }
    });

    // register for job has run
    controller.getBusiness().getNotifier().addListener(new SchedListener(SchedEvent.JOB_STATUS_STARTED) {
      public void eventOccurred(SchedEvent evt) {
        String lastRun = null;

        // For event 27 the source must be an AbstractJobRunner; any other source throws
        // ClassCastException.
        JID jobId = ((AbstractJobRunner) evt.getSource()).getJob().getId();

        Date d = jobExecutor.getLastRun(jobId);
        if (d != null) {
          lastRun = DateUtil.getDateTimeFormatUsual().format(d);
        } else {
          lastRun = "";
        }        

        int row = findRow(jobId);
        if (row == -1) {
          return;
        }

        Object arr[] = (Object[]) tableRows.get(row);
        // With six columns, 6 - 3 = index 3, the last-run column.
        arr[getColumnCount() - 3] = lastRun;

        fireTableDataChanged();
      }
    });

    // register for job fails and retries
    controller.getBusiness().getNotifier().addListener(new SchedListener(new int[]{SchedEvent.JOB_STATUS_FILE_NOT_FOUND, SchedEvent.JOB_STATUS_FAILS}) {
      public void eventOccurred(SchedEvent evt) {
        JobProperties jobProps = null;
        
        // Events 29 and 30 can come from a runner or from a trigger, and the job is read from
        // whichever one it is.
        Object obj = evt.getSource();
        
        if (obj instanceof AbstractJobRunner) {
          jobProps = ((AbstractJobRunner)evt.getSource()).getJob();
        } else if (obj instanceof ExecutionTrigger) {
          jobProps = ((ExecutionTrigger)evt.getSource()).getJobProperties();
        }
        
        JID jobId = jobProps.getId();

        int row = findRow(jobId);
        if (row == -1) {
          return;
        }

        Object arr[] = (Object[]) tableRows.get(row);
        // 6 - 1 = index 5, the fails column. getFails also decrements the job's retry counter, so
        // it must run exactly once per event.
        arr[getColumnCount() - 1] = getFails(jobProps);

        fireTableDataChanged();
      }
    });

    // register for business events: job added (6), deleted (7), changed (8)
    controller.getBusiness().getNotifier().addListener(new SchedListener( 
        new int[]{SchedEvent.JOB_CREATED, SchedEvent.JOB_DELETED, SchedEvent.JOB_UPDATED}) {
      public void eventOccurred(SchedEvent evt) throws SchedException {
        JobProperties changedJob;
        JID changedJobId = (JID) evt.getSource();

        if (evt.hasReason(SchedEvent.JOB_CREATED)) {
          changedJob = jobDb.getJob(changedJobId);
          JID newJobFolderId = changedJob.getFolderId();
          // Only jobs in the folder shown get a row; a repeated add event for a listed job is
          // skipped.
          if (newJobFolderId.equals(currentContentOfFolder)) {

            // add new table row
            if (findRow(changedJobId) == -1) {
              tableRows.add(makeRow(changedJob));
              Collections.sort(tableRows, comparator);
              int newIdx = findRow(changedJobId);
              fireTableRowsInserted(newIdx, newIdx);
            }
          }
        } else if (evt.hasReason(SchedEvent.JOB_DELETED)) {
          int idx = findRow(changedJobId);
          if (idx >= 0) {
            // delete table row
            tableRows.remove(idx);
            fireTableRowsDeleted(idx, idx);
          }
        } else if (evt.hasReason(SchedEvent.JOB_UPDATED)) {
          int idx = findRow(changedJobId);
          if (idx >= 0) {
            // The row is rebuilt in place without re-sorting, and its fails column goes back to
            // null because makeRow leaves it empty.
            changedJob = jobDb.getJob(changedJobId);
            // update table row
            tableRows.set(idx, makeRow(changedJob));
            fireTableRowsUpdated(idx, idx);
          }
        }
      }
    });
    
    // on event 16 recompute the "next run" column of all rows
    controller.getBusiness().getNotifier().addListener(new SchedListener(SchedEvent.SCHEDULED_EXECUTION_TIME_CHANGED) {
      public void eventOccurred(SchedEvent evt) throws SchedException {
    
        // 6 - 2 = index 4, the next-run column.
        int columnCount = getColumnCount();
        
        // loop over all known jobs
        Object[] rowData = null;
        JID jobId = null;
        JobProperties job = null;
        
        for (int r = 0; r < tableRows.size(); r++) {
          rowData = (Object[]) tableRows.get(r);
          jobId = (JID) rowData[0];
          // A SchedException with code 1 leaves that row's old next-run text and the loop
          // continues. Any other code stops the loop before fireTableDataChanged.
          try {
            job = jobDb.getJob(jobId);
            String nextRun = makeNextRunColumnValue(job);
            rowData[columnCount - 2] = nextRun;
          } catch (SchedException e) {
            // ignore error code 1, rethrow all others
            if (e.getCode() != SchedException.JOB_DB_RECORD_DELETED) throw e;
          }          
        }        
        fireTableDataChanged();
      }
    });
  }
  
  /**
   * Update table content with contents of the selected folder.
   */
  private void updateTableContent() throws SchedException {
    // first clear current table content
    tableRows.clear();
    // Rows are rebuilt with an empty fails column, while counters in failedJobs are kept.
    SchedIterator it = jobDb.getJobsByFolder(currentContentOfFolder);
    JobProperties job;
    if (it != null) {
      while (it.hasNext()) {
        job = (JobProperties) it.next();
        tableRows.add(makeRow(job));
      }
    }
    Collections.sort(tableRows, comparator);
    fireTableDataChanged();
  }
  
  /**
   * Make the "next run" column value.
   * @param job The JobProperties object
   * @return String 
   */
  private String makeNextRunColumnValue(JobProperties job) {
    String nextRun;
    // if job not enabled
    if (!job.isEnabled()) {
      nextRun = Resources.get(RES_PREFIX + "notscheduled");
    } else {
      // Types 0 to 3 look up the scheduler's time, 4 to 6 show event-based text, and any other
      // type shows not scheduled.
      switch (job.getScheduleType()) {
        // time based schedule types
        case SchedPtrn.ONE_TIME :
        case SchedPtrn.ALL_DAY :
        case SchedPtrn.DAILY :
        case SchedPtrn.MONTHLY :
          Date tobescheduled = jobScheduler.getScheduledTime(job.getId());
          if (tobescheduled == null) {
            nextRun = Resources.get(RES_PREFIX + "notscheduled");
          } else {
            nextRun = DateUtil.getDateTimeFormatUsual().format(tobescheduled);
          }
          break;
        // event based schedule types
        case SchedPtrn.SEMAPHORE :
        case SchedPtrn.EMAIL :
        case SchedPtrn.STARTUP :
          nextRun = Resources.get(RES_PREFIX + "eventbased");
          break;
        default :
          nextRun = Resources.get(RES_PREFIX + "notscheduled");
      }
    }
    return nextRun;
  }

  /**
   * Create a table row for a job.
   * @param job The JobProperties object
   * @return Object[] Object array
   */
  private Object[] makeRow(JobProperties job) {
    // fails stays null until a fail or retry event fills it through getFails.
    Object lastRun = null, nextRun = null, fails = null;

    // get job name
    String jobName = job.getName();

    // get job type
    String jobTypeString = "";
    // Type 1 is program and 2 is script; every other value is shown as SQL.
    if (job.getType() == JobProperties.TYPE_PROGRAM) {
      jobTypeString = Resources.get(RES_PREFIX + "program");
    }
    else if (job.getType() == JobProperties.TYPE_SCRIPT) {
      jobTypeString = Resources.get(RES_PREFIX + "script");
    }
    else {
      jobTypeString = Resources.get(RES_PREFIX + "sql");
    }

    // get last run from job executor
    Date d = jobExecutor.getLastRun(job.getId());
    if (d != null) {
      lastRun = DateUtil.getDateTimeFormatUsual().format(d);
    } else {
      lastRun = "";
    }

    // get next run
    nextRun = makeNextRunColumnValue(job);

    return new Object[] { job.getId(), jobName, jobTypeString, lastRun, nextRun, fails};
  }
  
  /**
   * Make the "fails" column value as "attempt/total attempts" and update
   * the re-try counter of the job.
   * @param job The JobProperties object
   * @return fails column value, empty if the job is not restarted on failure
   */
  private String getFails(JobProperties job) {
    // Example with retries = 2: the first call leaves 1 and gives "1/3", the second leaves 0 and
    // gives "2/3". The third leaves -1, drops the entry and gives "3/3", and the next call starts
    // again at "1/3".
    int retries = job.getRetries();
    // only jobs which are restarted on failure count their fails
    if (!job.isRestartIfFailed() || retries <= 0) return "";

    // how many run attempts are left over
    Integer left = (Integer) failedJobs.get(job.getId());
    // The counter is keyed by JID and survives folder switches and table reloads.
    if (left != null) {
      left = new Integer(left.intValue() - 1);
    } else {
      left = new Integer(retries - 1);
    }

    // if the row of jobs which fail is over...
    if (left.intValue() < 0) {
      // remove from the "failed jobs" map
      failedJobs.remove(job.getId());
    } else {
      // update the re-try counter
      failedJobs.put(job.getId(), left);
    }

    // the current number of attempts made is determined
    // by subtracting the number of re-try attempts left
    // from the total number of re-tries for this job
    int numAttempts = retries - left.intValue();
    
    StringBuffer buf = new StringBuffer();
    buf.append(numAttempts);
    buf.append('/');
    
    // the total number of attempts is
    // the number of re-tries plus 1, because
    // the re-try count is zero based (see above)
    buf.append(retries + 1);
    
    return buf.toString();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return tabHeaders.length;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    return (tableRows == null) ? 0 : tableRows.size();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex) {
    return tabHeaders[columnIndex];
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    return ((Object[])tableRows.get(rowIndex))[columnIndex];
  }
  
}
