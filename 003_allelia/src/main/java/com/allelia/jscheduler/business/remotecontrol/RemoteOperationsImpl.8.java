package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.event.JobScheduler;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.report.ForecastDataSource;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobMonitorInfo;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Remote entry points for queue management and for the monitor, forecast, queue-monitor and
 * queue-list reports. Report methods fill the given StringHolder with HTML or tab-separated text
 * and return a status code. Failures also set lastError.
 */
public class RemoteOperationsImpl
        implements
            RemoteOperations {

    private BusinessInternal business;

    /**
     * Message of the most recent failure. Only failure paths set it, so a successful call leaves
     * the previous message in place.
     */
    private String lastError;

    private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

    private static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    /**
     * Closes the heading opened in getJobQueueMonitor and ends the line.
     */
    private static final String QUEUE_MONITOR_HEADER2 =
            "</H2>"
                + LINE_SEPARATOR;

    // add a new queue 
    @Override
	public Integer addJobQueue(String name, Integer maxSize) throws RemoteException {
        // Priority 0, no job dropping and empty group names. A null maxSize passes through and
        // becomes 1000 in addJobQueueEx.
        return addJobQueueEx(name, 0, maxSize, Boolean.FALSE, "", "", "");
    }
    
    @Override
	public Integer addJobQueueEx(String name, Integer priority, Integer maxSize, Boolean dropJobs, String notificationGroup, String deleteGroup, String monitorGroup) throws RemoteException {
        // names containing '[' are reserved, e.g. for the background queue
        if (name == null || name.trim().indexOf("[") != -1 || name.trim() .equals("")) {
            lastError = Resources.get("RemoteOperationsImpl.queueNameError");
            log.error(lastError);
            return OPERATION_FAILED;
        }
        
        QueueSet qs = business.getQueueSet();
        
        try {
            if (dropJobs == null) {
                dropJobs = Boolean.FALSE;
            }
            
            // Defaults for omitted values: 1000 entries, priority 0, no dropping and empty group
            // names.
            if (maxSize == null) {
                maxSize = new Integer(1000);
            }
            
            if (priority == null) {
                priority = new Integer(0);
            }
            
            if (notificationGroup == null) {
                notificationGroup = "";
            }
            
            if (deleteGroup == null) {
                deleteGroup = "";
            }

            if (monitorGroup == null) {
                monitorGroup = "";
            }
            
            qs.add(name, maxSize.intValue(), priority.intValue(), dropJobs.booleanValue(), notificationGroup, deleteGroup, monitorGroup);
            return OPERATION_SUCCESSED;
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.queueFailed");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
    }

    @Override
	public Integer deleteJobQueue(String qName) throws RemoteException {
        // Same name rule as addJobQueueEx. Blank names and names with '[' are rejected, and that
        // includes "[background]".
        if (qName == null || qName.trim().indexOf("[") != -1 || qName.trim().equals("")) {
            lastError = Resources.get("RemoteOperationsImpl.queueNameError");
            log.error(lastError);
            return OPERATION_FAILED;
        }
        
        QueueSet qs = business.getQueueSet();
        JobQueue q = getJobQueue(qName);
        
        // NOT_FOUND is kept apart from OPERATION_FAILED so callers can tell a missing queue from a
        // failed deletion.
        if (q == null) {
            lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
            return NOT_FOUND;
        }
        
        try {
            qs.del(q.getId());
            return OPERATION_SUCCESSED;
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.queueDeletionFailed");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
    }

    @Override
	public Integer getMonitor(Integer hours, StringHolder monitor, Boolean html) throws RemoteException {
        // All three arguments are required. On this path the holder is not written.
        if (hours == null || monitor == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        StringBuffer buf = new StringBuffer();
        JobDb jobDb = business.getJobDb();
        JobScheduler bEvtMngr = business.getJobScheduler();
        QueueSet qs = business.getQueueSet();
        
        SimpleDateFormat dFormat = DateUtil.getWebDateFormat();
        
        Date currentTime = null;
        Date endTime = null;
        Calendar cal = Calendar.getInstance();
        currentTime = cal.getTime();
        // The window runs from now to now plus hours. For example, hours = 24 at 10:00 gives an
        // end of 10:00 the next day. A negative value puts the end in the past.
        cal.add(Calendar.HOUR_OF_DAY, hours.intValue());
        endTime = cal.getTime();
        
        String strCurrentTime = dFormat.format(currentTime);
        String strEndTime = dFormat.format(endTime);
        
        SchedIterator itF, itJ;
        
        JobProperties job;
        Folder fldr;
        Date startTime;
        boolean isQueued = false;
        String status = null;
        JID queuedID = new JID(-1L);
        
        List jobInfos = new ArrayList();
        
        if (html.booleanValue()) {
            buf.append("<H2>Forecast period (");
            buf.append(strCurrentTime);
            buf.append(" - ");
            buf.append(strEndTime);
            buf.append(")</H2>");
            buf.append("<TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\" ");
            buf.append("bgcolor=\"white\">");
            buf
                    .append("<TR bgcolor=\"#c0dcc0\" align=\"center\">");
            buf.append("<th width=\"60\"><b>Job ID</b></th>");
            buf.append("<th><b>Job Name</b></th>");
            buf.append("<th width=\"150\"><b>Status</b></th>");
            buf.append("<th width=\"120\"><b>Start Time</b></th>");
            buf.append("<th width=\"80\" colspan=\"2\"><b>Run ID</b></th>");
            buf.append("</TR>");
            buf.append(LINE_SEPARATOR);
        } else {
            buf.append("Forecast period (");
            buf.append(strCurrentTime);
            buf.append(" - ");
            buf.append(strEndTime);
            buf.append(')');
            buf.append(LINE_SEPARATOR);
        }
        
        
        try {
            itF = jobDb.getFolders();
            while (itF.hasNext()) {
                fldr = (Folder) itF.next();
                itJ = jobDb.getJobsByFolder(fldr.getId());
                while (itJ.hasNext()) {
                    job = (JobProperties) itJ.next();
                    // Reset for each job so that queue state found for the previous job does not
                    // carry over.
                    startTime = null;
                    isQueued = false;
                    queuedID = null;
                    status = null;
                    // schedule types 0-3 have a scheduled start time
                    if (job.getScheduleType() == 0
                            || job.getScheduleType() == 1
                            || job.getScheduleType() == 2
                            || job.getScheduleType() == 3) {
                        startTime = bEvtMngr.getScheduledTime(job.getId());
                    }
                    
                    List qJobs;
                    // Synchronous jobs are looked up only in their own queue, asynchronous ones
                    // only in the background queue.
                    if (!job.isAsynch()) {
                        JobQueue q = qs.get(job.getQueueId());
                        qJobs = q.getAllQueued();
                    } else {
                        qJobs = qs.getBackgroungQueueJobs();
                    }
                    
                    QueuedJob qJob = null;
                    int sz = qJobs.size();
                    
                    for(int i = 0; i < sz; i++){
                        qJob = (QueuedJob)qJobs.get(i);
                        // Matching is by JobProperties.equals and stops at the first hit, so only
                        // the first queued run of a job is reported.
                        if (!qJob.getJobProperties().equals(job)) {
                            continue;
                        }
                        isQueued = true;
                        queuedID = qJob.getId();
                        // status 2: job is running
                        if (qJob.getStatus() == 2) {
                            startTime = qJob.getTimeStarted();
                        } else {
                            startTime = qJob.getTimeQueued();
                        }
                        
                        status = QueuedJob.statusToSting(qJob.getStatus());
                        break;
                    }
                    
                    // A queued entry with neither a start nor a queue time falls back to the start
                    // of the job's recurrence pattern.
                    if (isQueued && startTime == null) {
                        startTime = job.getRecPattern().getStart();
                    }
                    
                    // Only jobs with a known start inside the window are listed. This also means
                    // every collected entry has a non-null start time, which StartDateComparator
                    // and the formatting below rely on.
                    if (startTime != null && startTime.before(endTime)) {
                        JobMonitorInfo monitorInfo = new JobMonitorInfo(0,
                                job, startTime, null, isQueued, queuedID);
                        
                        if (status == null) {
                            status = "Awaiting";
                        }
                        
                        monitorInfo.setStatus(status);
                        jobInfos.add(monitorInfo);
                    }
                } // while
            } // while
            
            
            // Jobs from all folders are merged into one list ordered by start time.
            Collections.sort(jobInfos, new StartDateComparator());
            Iterator it = jobInfos.iterator();
            JobMonitorInfo ji;
            while (it.hasNext()) {
                ji = (JobMonitorInfo) it.next();    
                startTime = ji.getStartTime();
                isQueued = ji.getIsQueued();
                queuedID = ji.getRunID();
                status = ji.getStatus();
                job = ji.getJob();
                
                String strTime;
                strTime = dFormat.format(startTime);
                
                if (html.booleanValue()) {
                    buf.append("<TR><TD>");
                    buf.append(job.getId().toString());
                    buf.append("</TD><TD>");
                    buf.append(StringUtil.encodeHTML(job.getName()));
                    buf.append("</TD><TD>");
                    buf.append(status);
                    buf.append("</TD><TD>");
                    
                    buf.append(strTime);
                    
                    buf.append("</TD><TD>");
                    if (isQueued) {
                        buf.append(queuedID.toString());
                    } else {
                        buf.append("&nbsp;");
                    }
                    buf.append("</TD>");
                    buf.append("<TD width=\"20\">");
                    // The second Run ID column holds a "*" marker with the run id inside an HTML
                    // comment. The header above spans both Run ID columns.
                    if (isQueued) {
                    	buf.append(
                                "*<!--" + queuedID.toString() + "-->");
                    } else {
                        buf.append("&nbsp;");
                    }
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                } else {
                    buf.append(job.getId().toString());
                    buf.append('\t');
                    buf.append(job.getName());
                    buf.append('\t');
                    buf.append(status);
                    buf.append('\t');
                    buf.append(strTime);
                    buf.append('\t');
                    // Queued entries print the run id twice, matching the two Run ID columns of
                    // the HTML form. Unqueued ones add a single empty field.
                    if (isQueued) {
                        buf.append(queuedID.toString());
                        buf.append('\t');
                        buf.append(queuedID.toString());
                    } else {
                        buf.append('\t');
                    }
                    buf.append(LINE_SEPARATOR);
                }
            }

            if (html.booleanValue()) {
                buf.append("</TABLE>");
            }


            String result = buf.toString();
            monitor.setValue(result);
            
            // Results longer than 1024 characters are logged as their first 1023 characters only.
            // The holder still receives the full text.
            int printSize = 1024;
            int len = result.length();
            if (len <= printSize) {
                log.debug(result);
            } else {
                log.debug("(first 1K of data packet...) " + result.substring(0, printSize - 1));
            }
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
	public Integer getForecast(StringHolder forecast, Boolean html) throws RemoteException {
        if (forecast == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        ForecastDataSource generator = new ForecastDataSource(business);
        
        StringBuffer buf = new StringBuffer();
        try {
            generator.generate();
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }

        if (html.booleanValue()) {
            buf.append(FORECAST_HEADER);
            buf.append(LINE_SEPARATOR);
        } else {
            buf.append("7-Days Job Forecast");
            buf.append(LINE_SEPARATOR);

            buf.append("Job ID");
            buf.append('\t');
            buf.append("Job Name");
            buf.append('\t');
            buf.append("Folder Name");
            buf.append('\t');
            buf.append("Start Time");
            buf.append('\t');
            buf.append("Schedule");
            buf.append(LINE_SEPARATOR);
            buf
                    .append("----------------------------------------------------------------------------------");
            buf.append(LINE_SEPARATOR);
            buf.append(LINE_SEPARATOR);
        }

        List data = generator.getData();
        int size = data.size();
        for (int i = 0; i < size; i++){ 
            // Each row is an array of at least six strings: id, name, folder, start time, schedule
            // and group title.
            Object[] r = (Object[]) data.get(i);
            String id = (String) r[0];
            String name = (String) r[1];
            String sfolder = (String) r[2];
            String stime = (String) r[3];
            String schedule = (String) r[4];
            String groupTitle = (String) r[5];
            if (html.booleanValue()) {
                // Group headings span all five columns and show only the title.
                if (id == null && name == null && sfolder == null && sfolder == null
                        && stime == null && schedule == null) {
                    buf
                            .append("<TR height=\"40\"><TD align=\"left\" valign=\"bottom\" colspan=5><b>");
                    buf.append(groupTitle);
                    buf.append("</b>");
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                } else {
                    buf.append("<tr valign=\"top\">");
                    buf.append("<TD align=\"right\">");
                    buf.append(id);
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(StringUtil.encodeHTML(name));
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(StringUtil.encodeHTML(sfolder));
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(stime);
                    buf.append("</TD>");
                    buf.append("<td align=\"left\">");
                    buf.append(schedule);
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                }
            } else {
                // A row whose data fields are all null is a group heading and prints only its
                // title.
                if (id == null && name == null && sfolder == null && sfolder == null
                        && stime == null && schedule == null) {
                    buf.append(groupTitle);
                } else {
                    int dataLength = 5;
                    // Text rows carry the first five fields, each preceded by a tab, so every data
                    // line starts with a tab. The group title at index 5 is left out.
                    for (int j = 0; j < dataLength; ++j) {
                        buf.append('\t');
                        buf.append(r[j]);
                    }
                }
                buf.append(LINE_SEPARATOR);
            }
        }

        if (html.booleanValue()) {
            buf.append("</TABLE>");
            buf.append(LINE_SEPARATOR);
            buf.append(FORECAST_HTML_NOTES);
        } else {
            buf.append(LINE_SEPARATOR);
            buf.append(FORECAST_NOTES);
        }

        forecast.setValue(buf.toString());
        log.debug(buf.toString());

        return OPERATION_SUCCESSED;
    }

    @Override
	public Integer getJobQueueMonitor(String qName, StringHolder monitor, Boolean html) throws RemoteException {
        if (monitor == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        JobQueue q = null;
        // for background queue 
        if (!qName.equals("[background]")) {
            q = getJobQueue(qName);
        }

        StringBuffer buf = new StringBuffer();
        SimpleDateFormat dFormat = DateUtil.getWebDateFormat();
        
        // The background queue has no JobQueue object, so a null lookup is an error only for named
        // queues.
        if (q == null && !qName.equals("[background]")) {
            lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
            return NOT_FOUND;
        }
        
        Date currentTime = new Date();
        String strCurrentTime = dFormat.format(currentTime);
        if (html.booleanValue()) {
            buf.append("<H2>Queue Monitor as of ");
            buf.append(strCurrentTime);

            buf.append(QUEUE_MONITOR_HEADER2);
            buf.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\" width=\"970\" bgcolor=\"white\">");
            buf
                    .append("<TR bgcolor=\"#c0dcc0\" valign=\"bottom\" align=\"center\">");
            buf.append("<th width=\"100\"><b>Queue</b></th>");
            buf.append("<th width=\"60\"><b>Run ID</b></th>");
            buf.append("<th width=\"120\"><b>Time Job Queued</b></th>");
            buf.append("<th width=\"80\"><b>Priority</b></th>");
            buf.append("<th width=\"80\"><b>Status</b></th>");
            buf.append("<th width=\"60\"><b>Job ID</b></th>");
            buf.append("<th width=\"150\"><b>Job Name</b></th>");
            buf.append("<th width=\"120\"><b>Time Job Started</b></th>");
            buf.append("<th width=\"60\"><b>Size</b></th>");
            buf.append("<th width=\"60\"><b>Size in Queue</b></th>");
            buf.append("<th width=\"60\"><b>Ratio</b></th>");
            buf.append("<th width=\"20\">&nbsp;</th>");
            buf.append("</TR>");
            buf.append(LINE_SEPARATOR);
        }
        
        try {
            List qJobs;
            // Background jobs come from the queue set, not from a JobQueue.
            if (!qName.equals("[background]")) {
                qJobs = q.getAllQueued();
            } else {
                qJobs = business.getQueueSet().getBackgroungQueueJobs();
            }
            
            // job priorities start at 8
            int jobPriorityBase = 8;
            // An empty queue produces only the header and, for HTML, the closing tag.
            int sz = qJobs.size();
            for(int i = 0; i < sz; i++){
                QueuedJob qj = (QueuedJob)qJobs.get(i);
                JobProperties job = qj.getJobProperties();
                
                // A null queue here means the background queue was requested.
                String qname = q == null ? "[background]" : q.getName();
                String runID = qj.getId().toString();
                String timeQueued = dFormat.format(qj.getTimeQueued());

                // Job priorities are numbered from 8, so the offset maps priority 8 to index 0 of
                // job_priorities. A priority below 8 or past the end of the array throws
                // ArrayIndexOutOfBoundsException, which the SchedException handler below does not
                // catch.
                String jobPriority = JobProperties.job_priorities[job.getPriority() - jobPriorityBase].getName();

                String status = QueuedJob.statusToSting(qj.getStatus());
                String jobID = job.getId().toString();
                String jobName = job.getName();
                String timeStarted = qj.getTimeStarted() == null ? "" : dFormat.format(qj.getTimeStarted());
                String ratio = "1";
                String qSize = "1";
                String percentage = "100%";

                if (html.booleanValue()) {
                	buf.append("<TR><TD>");
                	buf.append(StringUtil.encodeHTML(qname));
                	buf.append("</TD><TD>");
                	buf.append(runID);
                	buf.append("</TD><TD>");
                	buf.append(timeQueued);
                	buf.append("</TD><TD>");
                	buf.append(jobPriority);
                	buf.append("</TD><TD>");
                	buf.append(status);
                	buf.append("</TD><TD>");
                	buf.append(jobID);
                	buf.append("</TD><TD>");
                	buf.append(StringUtil.encodeHTML(jobName));
                	buf.append("</TD><TD>");
                	buf.append(timeStarted);
                	buf.append("</TD><TD>");
                    buf.append(ratio);
                	buf.append("</TD><TD>");
                    buf.append(qSize);
                	buf.append("</TD><TD>");
                	buf.append(percentage);
                	buf.append("</TD><TD>");
                    // "*" marks a running job and "." any other status. The run id follows inside
                    // an HTML comment.
                    buf.append((status.equals("Running") ? "*" : ".") + "<!--" + runID + "-->");
                    buf.append("</TD></TR>");
                    buf.append(LINE_SEPARATOR);
                } else {
                    buf.append(qname);
                    buf.append('\t');
                    buf.append(runID);
                    buf.append('\t');
                    buf.append(timeQueued);
                    buf.append('\t');
                    buf.append(jobPriority);
                    buf.append('\t');
                    buf.append(status);
                    buf.append('\t');
                    buf.append(jobID);
                    buf.append('\t');
                    buf.append(jobName);
                    buf.append('\t');
                    buf.append(timeStarted);
		    buf.append('\t');
                    buf.append(ratio);
		    buf.append('\t');
                    buf.append(qSize);
		    buf.append('\t');
                    buf.append(percentage);
		    buf.append('\t');
		    buf.append(runID);
                    buf.append(LINE_SEPARATOR);
                }
                
            }

            if (html.booleanValue()) {
                buf.append("</TABLE>");
            }

            String result = buf.toString();
            log.debug(result);
            monitor.setValue(result);
        } catch (SchedException ex) {
            String description = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = description + ": " + ex.getCode();
            log.error(description, ex);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
	public Integer getJobQueueList(StringHolder list, Boolean html) throws RemoteException {
        if (list == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        
        StringBuffer buf = new StringBuffer();
        if (html.booleanValue()) {
            buf.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");

            buf.append("<TR><TH bgcolor=\"#c0dcc0\"><b>Job Queues</b></TH></TR>");
            buf.append(LINE_SEPARATOR);
	}

        QueueSet qs = business.getQueueSet();
        JobQueue q;

        List qList = new ArrayList();
        for (Enumeration e = qs.queues(); e.hasMoreElements();) {
            q = (JobQueue) e.nextElement();
            String name = q.getName();
            // for background queue
            if (name == null || name.equals("")) {
                name = "[background]";
            }
                
            qList.add(name);
        }

        // Sorted without regard to case, so "alpha" comes before "Beta".
        Collections.sort(qList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });     

        for (Object qNameObj: qList) {
            String qName = (String)qNameObj;
            if (html.booleanValue()) {
                buf.append("<TR>");
                buf.append("<TD>");
                buf.append(StringUtil.encodeHTML(qName));
                buf.append("</TD>");
                buf.append("</TR>");
            } else {
                buf.append(qName);
            }
            buf.append(LINE_SEPARATOR);
        }

            
        if (html.booleanValue()) {
            buf.append("</TABLE>");
        }
            
        list.setValue(buf.toString());

        return OPERATION_SUCCESSED;
    }

    // answers a request script for the short date format with the local date format
    @Override
	public Integer utilRunScript(String script, StringHolder result) throws RemoteException {
        if (result != null) {
            // the script that reads the short date format from the registry
            String dateFmtCmdPrefix = "Dim( result, string )\n";
            // The doubled escapes put two backslashes between each part of the key path in the
            // script text.
            String dateFmtCmdRegPart1 = "RegistryGetKey( \"" + 
                    	"HKEY_CURRENT_USER\\\\Control Panel\\\\International" +
                    		"\", \"sShortDate\", \"STRING\", result )\n";
            String dateFmtCmdSuffix = "FileSave( output, result )";
            String dateFormatCommand = dateFmtCmdPrefix + dateFmtCmdRegPart1 + dateFmtCmdSuffix;
		
            // Only an exact match of the whole three-line script is answered, with "\n" separators
            // and no trailing newline. Any other script leaves result unchanged and still reports
            // success.
            if (dateFormatCommand.equals(script)) {
                    log.debug("date format request");
                // set result in Java format
                result.setValue(DateUtil.localDateFormat());
                } // date request    		       
	    } 
        return OPERATION_SUCCESSED;
    }

    // returns the first token of the list and leaves the rest in the holder
    @Override
	public String getToken(StringHolder list, String delimiter) throws RemoteException {
        // A missing list or delimiter returns an empty token and leaves the holder untouched.
        if (list == null || delimiter == null) {
            return "";
        }
        String listStr = (String) list.getValue();
        StringTokenizer tk = new StringTokenizer(listStr, delimiter);
        String token = "";
        
        if (delimiter == null) {
            list.setValue("");
            return "";
        }

        if (tk.hasMoreTokens()) {
            token = tk.nextToken();
            // restStart skips the token and one delimiter length, clamped so the last token leaves
            // an empty rest. Example: "a,b,c" with "," returns "a" and leaves "b,c"; "abc" gives
            // min(4, 3) = 3, so the rest is "".
            int restStart = Math.min(token.length() + delimiter.length(), listStr.length());
            list.setValue(listStr.substring(restStart, listStr.length()));
            return token;
        }
        list.setValue("");
        return "";
    }
    
    /**
     * Orders entries by start time, earliest first. Both start times must be non-null, which holds
     * for every entry getMonitor adds.
     */
    private class StartDateComparator implements Comparator {
        @Override
        public int compare(Object ob1, Object ob2) {
            JobMonitorInfo jInfo1 = (JobMonitorInfo) ob1;
            JobMonitorInfo jInfo2 = (JobMonitorInfo) ob2;

            // Extract the start date from each object
            Date date1 = jInfo1.getStartTime();
            Date date2 = jInfo2.getStartTime();
            
            return date1.compareTo(date2);
        }
    }
    
}
