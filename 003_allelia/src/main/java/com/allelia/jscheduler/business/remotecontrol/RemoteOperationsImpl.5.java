package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Implements the <code>RemoteOperations</code> interface for remote clients
 * (programs or Java Server Pages).
 */
public class RemoteOperationsImpl implements RemoteOperations
{
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);
	private BusinessInternal business;
	/**
	 * Holds the message of the most recent failure. Methods here only set it on failure and never
	 * reset it on success.
	 */
	private String lastError;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Names of properties that can still be read from a protected job. Matching is exact and
	 * case-sensitive, so "name" does not match "NAME".
	 */
	private String[] unprotectedJobProperties = {
		"ID",
		"NAME",
		"STATUS",
		"DESCRIPTION",
		"PROTECTION",
		"FOLDER",
		"FOLDER_NAME",
		"JOB_TYPE"
	};
	private RemoteControlUtil rcUtil;

	/**
	 * Protection levels 0 and 1 expose every property. Any other level exposes only the names in
	 * unprotectedJobProperties. getJobProperty applies the same rule inline.
	 */
	private boolean isPropertyReadable(JobProperties jp, String propertyName)
	{
		int protection = jp.getProtectionLevel();
		if (protection == 0 || protection == 1) return true;
		for (int i = 0; i < unprotectedJobProperties.length; i++) {
			if (unprotectedJobProperties[i].equals(propertyName)) return true;
		}
		return false;
	}
	
	/**
	 * Writes the default calendar's items for the given year into holidays. Plain mode gives one
	 * date per line; HTML mode gives table rows after CALENDAR_HEADER1. A null argument sets
	 * lastError, leaves holidays untouched and fails. A year with no items yields an empty string,
	 * or just the header and closing tag in HTML mode.
	 */
	public Integer getHolidays(Integer year, StringHolder holidays, Boolean html) throws com.sybase.dpb.RemoteException
	{
		if (year == null || holidays == null || html == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		JobCalendar jobCalendar = business.getJobCalendarSet().getDefault();
		
		int _year = year.intValue();
		Iterator it = jobCalendar.getCalendarItems().iterator();
		// One Calendar instance is reused for every item. Calendar.set takes a zero-based month,
		// so item.getMonth() is read as 0 = January.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(DateUtil.localDateFormat());
		StringBuffer buf = new StringBuffer();
		
		if (html.booleanValue()) {
			buf.append(CALENDAR_HEADER1);
			buf.append(LINE_SEPARATOR);
		}
		
		while(it.hasNext()) {
			JobCalendarItem item = (JobCalendarItem)it.next();
			if (item.getYear() == _year) {
				calendar.set(_year, item.getMonth(), item.getDay());
				String dateString = formatter.format(calendar.getTime());
				String name = item.getName();
				// A null name is treated as empty, so the HTML cell gets &nbsp;.
				if (name == null) name = "";
								
				if (html.booleanValue()) {
					buf.append("<TR>").append(LINE_SEPARATOR);
					buf.append("<TD>");
					buf.append(dateString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append("<TD>");
					// Need this to make cell to look regular.
					if (name.trim().equals("")) name = "&nbsp;";
					else name = StringUtil.encodeHTML(name.trim());
					buf.append(name);
					buf.append("</TD>").append(LINE_SEPARATOR);
				}
				else {
					// Plain mode lists dates only; holiday names are not written.
					buf.append(dateString);
					buf.append(LINE_SEPARATOR);
				}
			}
		}
		
		if (html.booleanValue()) buf.append("</TABLE>");
		
		log.debug(buf.toString());
		holidays.setValue(buf.toString());
		return OPERATION_SUCCESSED;
	}

	/**
	 * holder must be non-null. On success it holds the value's toString(), or "" when the property
	 * value is null.
	 */
	public Integer getJobProperty(String jobID, String propertyName, StringHolder holder) throws com.sybase.dpb.RemoteException
	{		
		try {
			JobProperties jp = (JobProperties)getJob(jobID);
			// Cleared before any check, so a missing or protected job leaves "" rather than a
			// value from an earlier call. If getJob throws, holder is left unchanged.
			holder.setValue("");
			if (jp == null) {
				lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID);
				log.error(lastError);
				return OPERATION_FAILED;
			}
			
			int protection = jp.getProtectionLevel();
			// if job is not protected this check is unnecessary
			if (protection != 0 && protection != 1) {
				boolean isJobProtected = true;
				for (int i = 0; i < unprotectedJobProperties.length; i++) {
					if (unprotectedJobProperties[i].equals(propertyName)) {
						isJobProtected = false;
						break;
					}
				}
				if (isJobProtected == true) {
					lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorGet", jobID);
					log.error(lastError);
					return OPERATION_FAILED;
				}
			}

			Object value = rcUtil.getPropertyValue(jp, propertyName);
			if (value != null) {
				holder.setValue(value.toString());
			}
		}
		catch (SchedException se) {
			String msg = Resources.get("RemoteOperationsImpl.databaseError");
			// The exception code is appended so the remote caller can tell database failures
			// apart.
			lastError = msg + ": " + se.getCode();
			log.error(msg, se);
			return OPERATION_FAILED;
		}
		
		return OPERATION_SUCCESSED;
	}

	/**
	 * A jobID of 0 logs a record tied to no job, with userName stored as the job name. Otherwise
	 * the job must exist and userName is ignored.
	 */
	public Integer logMessage(Integer jobID, String userName, Integer type, String message, Boolean debugging)
		throws com.sybase.dpb.RemoteException
	{
		if (jobID == null || type == null || message == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		
        int sourceID = jobID.intValue();
        log.debug("sourceID " + sourceID);
        JobProperties job = null;
		LogRecord lr;
		
		// map remote message type (0 info, 1 warning, 2 error) to log record type
		int logType = 0;
        // Example: remote type 2 (error) becomes record type 3. Any type outside 0..2 leaves
        // logType at 0.
        switch (type.intValue()) {
            case 0:
                logType = 2;
                break;
            case 1:
                logType = 1;
                break;
            case 2:
                logType = 3;
                break;
        }
        log.debug("Type " + logType);
        
		// Job ID 0 is never looked up in the database.
		if (sourceID != 0) {
			try {
				job = (JobProperties)getJob(jobID.toString());
				if (job == null) {
					lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID.toString());
					log.error(lastError);
					return OPERATION_FAILED;
				}
				log.debug("job " + job.getName());
				lr = new LogRecord(job, logType, message);
			} catch (SchedException e) {
				String msg = Resources.get("RemoteOperationsImpl.databaseError");
				lastError = msg + ": " + e.getCode();
				log.error(msg, e);
				return OPERATION_FAILED;
			}
		}
		else {
			lr = new LogRecord(logType, message);
			lr.setJobName(userName);
		}
		// The timestamp is the time this call runs, not a time supplied by the caller.
		lr.setDateTime(new Date());

		com.allelia.jscheduler.business.log.Logger logger = business.getLogger();
		log.debug("Log record " + lr);
		logger.addLogRecord(lr);
		
		return OPERATION_SUCCESSED;
	}

    /**
     * columnList is a comma-separated list of property names. Each row holds the job ID, the job
     * name, then one value per listed column. Folders come in the order getFolders returns them,
     * and jobs within a folder are sorted by name ignoring case.
     */
    public Integer getJobListEx(StringHolder holder, Boolean html, String columnList) throws RemoteException
    {
        if (holder == null || html == null || columnList == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        JobDb jobDb = business.getJobDb();

        StringBuffer buf = new StringBuffer();
        SimpleDateFormat formatter = DateUtil.getDateTimeFormatTextualWithoutSeconds();
        if (html.booleanValue()) {
            buf.append("<H2>Job List (User: ");
            buf.append(StringUtil.encodeHTML(System.getProperty("user.name")));
            buf.append(" Time: ");
            buf.append(formatter.format(new Date()));
            String listHeader = ")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Job ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Job Name</b></th></TR>";
            // the closing </TR> is cut off so that column headers can follow
            buf.append(StringUtil.encodeHTML(listHeader.substring(0, listHeader.length()-5)));
            
            // header cells for the requested columns
            StringTokenizer st = new StringTokenizer(columnList, ",");
            while (st.hasMoreTokens()) {
            	buf.append("<th bgcolor=\"#c0dcc0\" align=\"left\">");
            	String tmp = st.nextToken();
            	// A name with underscores gets one title per part, each followed by a space. For
            	// example, "FOLDER_NAME" becomes getTitleString("FOLDER") + " " +
            	// getTitleString("NAME") + " ".
            	int index = tmp.indexOf('_');
            	if (index == -1) {
            		buf.append(StringUtil.encodeHTML(getTitleString(tmp)));
            	}
            	else {
            		StringTokenizer st1 = new StringTokenizer(tmp, "_");
            		while (st1.hasMoreTokens()) {
            			buf.append(StringUtil.encodeHTML(getTitleString(st1.nextToken())));
            			buf.append(' ');
            		}
            	}
            	buf.append("</b></th>");
            }
            
            buf.append("</TR>");
            buf.append(LINE_SEPARATOR);
        }
        
        try {
            SchedIterator folders = jobDb.getFolders();
            while (folders.hasNext()) {
                Folder f = (Folder)folders.next();
                SchedIterator jobs = jobDb.getJobsByFolder(f.getId());
                List jobList = new ArrayList();
                while (jobs.hasNext()) {
                    JobProperties jp = (JobProperties)jobs.next();
                    jobList.add(jp);
                }
                
                // sort jobList by name
                Collections.sort(jobList, new Comparator<JobProperties>() {
                    public int compare(JobProperties j1, JobProperties j2)
                    {
                        // compareToIgnoreCase needs every job name to be non-null.
                        return j1.getName().compareToIgnoreCase(j2.getName());
                    }
                });
                
                for (int i=0; i<jobList.size(); i++) {
                	JobProperties jp = (JobProperties)jobList.get(i);
                    
                    String jobName = jp.getName();
                    String jobStringID = jp.getId().toString();
                    
                    if (html.booleanValue() == false) {
                    	buf.append(jobStringID); buf.append("\t");
                        buf.append(jobName);
            			
            			StringTokenizer st = new StringTokenizer(columnList, ",");
            			while (st.hasMoreTokens()) {
            				buf.append("\t");
            				String key = st.nextToken();
            				// Unreadable or null values still get their tab, so the columns stay
            				// aligned with columnList.
            				Object value = isPropertyReadable(jp, key) ? rcUtil.getPropertyValue(jp, key) : null;
            				if (value != null) buf.append(value);
            				else buf.append("");
            			}
            			buf.append(LINE_SEPARATOR);
            		}
                    else 
                    {
                        buf.append("<TR><TD>"); buf.append(jobStringID); buf.append("</TD><TD>");
                        buf.append(StringUtil.encodeHTML(jobName)); buf.append("</TD>");
            			
            			StringTokenizer st = new StringTokenizer(columnList, ",");
            			while (st.hasMoreTokens()) {
            				buf.append("<TD>");
            				String key = st.nextToken();
            				// Values are HTML-encoded here but written raw in plain mode.
            				Object value = isPropertyReadable(jp, key) ? rcUtil.getPropertyValue(jp, key) : null;
            				if (value != null) buf.append(StringUtil.encodeHTML(value.toString()));
            				else buf.append("");
            				buf.append("</TD>");
            			}
            			buf.append(LINE_SEPARATOR);    
                    }
                }
            }
            if (html.booleanValue()) buf.append("</TABLE>");
            
            String result = buf.toString();
            holder.setValue(result);
            int length = result.length();
            // Only about the first 1K characters are logged, so large packets do not flood the
            // debug log.
            log.debug(length <= 1024 ? result : "(first 1K of data packet...) "+result.substring(0, 1023));

        }
        catch (SchedException se) {
            String msg = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = msg + ": " + se.getCode();
            log.error(msg, se);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }
    
    /**
     * Writes one row per folder in getFolders order: the folder ID, then its name (tab-separated
     * in plain mode).
     */
    public Integer getFolderList(StringHolder holder, Boolean html) throws RemoteException
    {
        if (holder == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
        }
        
        JobDb jobDb = business.getJobDb();
        
        StringBuffer buf = new StringBuffer();
        SimpleDateFormat formatter = DateUtil.getDateTimeFormatTextualWithoutSeconds();
        if (html.booleanValue()) {
            buf.append("<H2>Folder List (User: ");
            buf.append(System.getProperty("user.name"));
            buf.append(" Time: ");
            buf.append(formatter.format(new Date()));
            buf.append(")</H2><TABLE border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\"><TR><th bgcolor=\"#c0dcc0\" align=\"left\" width=\"60\"><b>Folder ID</b></th><th bgcolor=\"#c0dcc0\" align=\"left\"><b>Folder Name</b></th></TR>");
            buf.append(LINE_SEPARATOR);
        }
        
        try {
            SchedIterator folders = jobDb.getFolders();
            while (folders.hasNext()) {
                Folder f = (Folder)folders.next();
            
                String folderName = (String)f.getName();
                String folderID = f.getId().toString();
                
                if (html.booleanValue() == false) {
                	buf.append(folderID);
                	buf.append("\t");
                    buf.append(folderName);
                }
                else {
                	buf.append("<TR><TD>"); buf.append(folderID); buf.append("</TD><TD>");
                    buf.append(StringUtil.encodeHTML(folderName)); buf.append("</TD></TR>");
                }
                buf.append(LINE_SEPARATOR);
            }
            if (html.booleanValue()) buf.append("</TABLE>");

            holder.setValue(buf.toString());
            log.debug(buf.toString());
        }
        catch (SchedException se) {
            String msg = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = msg + ": " + se.getCode();
            log.error(msg, se);
            return OPERATION_FAILED;
        }
        
        return OPERATION_SUCCESSED;
    }
    
    /**
     * A jobID of "0" returns the log for all jobs, which is passed to the logger as a null ID. Any
     * other value must name an existing job. Plain rows hold date, time, type, job ID (0 when
     * none), a constant 0, job name and message, all tab-separated.
     */
    public Integer getJobLog(String jobID, StringHolder logXML, Boolean html) throws com.sybase.dpb.RemoteException
	{
		List logList;

		if (logXML == null || html == null) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		
		try {
			JobProperties jp = null;
			// This is a string comparison, so "00" is treated as a job ID rather than "all". A
			// null jobID is not "0" and goes to getJob.
			boolean allJobs = "0".equals(jobID);
			
			com.allelia.jscheduler.business.log.Logger logger = business.getLogger();
			if (allJobs == false) {
				jp = (JobProperties)getJob(jobID);
				if (jp == null) {
					lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID);
					log.error(lastError);
					return OPERATION_FAILED;
				}
				logList = logger.getLogRecordList(jp.getId());
			}
			else {
				logList = logger.getLogRecordList(null);
			}

			int logSize = logList.size();
			StringBuffer buf = new StringBuffer();
            SimpleDateFormat dateFormat = DateUtil.getWebDateFormatWithoutTime();
            SimpleDateFormat timeFormat = DateUtil.getWebTimeFormat();
			String align = "<td align=\"center\">";
			String imgTag = null;
			
			if (html.booleanValue()) {
				buf.append(allJobs ? LOG_ALL_HEADER : LOG_HEADER);
				buf.append(LINE_SEPARATOR);
			}
            
			for (int i = 0; i < logSize; i++) {
				LogRecord lr = (LogRecord)logList.get(i);
                Date dt = lr.getDateTime();
				String dateString = dateFormat.format(dt);
				String timeString = timeFormat.format(dt);
				
				// map log record type to remote message type (0 info, 1 warning, 2 error)
				int type = 0;
				// This is the reverse of the mapping in logMessage: record type 2 becomes 0, 1
				// stays 1, and 3 becomes 2.
				switch (lr.getType()) {
					case 2:
						type = 0;
						imgTag = align + "<img width=\"16\" height=\"16\" border=\"0\" SRC=\"info.gif\"</td>";
						break;
					case 1:
						type = 1;
						imgTag = align + "<img width=\"16\" height=\"16\" border=\"0\" SRC=\"excl.gif\"</td>";
						break;
					case 3:
						type = 2;
						imgTag = align + "<img width=\"16\" height=\"16\" border=\"0\" SRC=\"stop.gif\"</td>";
						break;
					default:
						break;
				}
									
				if (html.booleanValue()) {
					buf.append("<tr valign=\"top\">").append(LINE_SEPARATOR);
					buf.append(align);
					buf.append(imgTag);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append(align);
					buf.append(dateString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append(align);
					buf.append(timeString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					// The all-jobs table has two extra columns, job ID and job name, to match
					// LOG_ALL_HEADER.
					if (allJobs) {
						buf.append(align);
						JID id = lr.getJobId();
						if (id != null) buf.append(id);
						else buf.append("0");
						buf.append("</TD>").append(LINE_SEPARATOR);
						buf.append(align);
						buf.append(StringUtil.encodeHTML(lr.getJobName()));
						buf.append("</TD>").append(LINE_SEPARATOR);
					}
					buf.append("<td align=\"left\">");
					String msgString = lr.getMessage();
					msgString = StringUtil.encodeHTML(msgString);
                    buf.append(msgString);
					buf.append("</TD>").append(LINE_SEPARATOR);
					buf.append("</TD></TR>").append(LINE_SEPARATOR);
				}
				else {
					buf.append(dateString);
					buf.append("\t");
					buf.append(timeString);
					buf.append("\t");
					buf.append(type);
					buf.append("\t");
					JID id = lr.getJobId();
					if (id != null) buf.append(id);
					else buf.append("0");
					buf.append("\t");
					// The fifth plain-mode field is always 0.
					buf.append(0);
					buf.append("\t");
					buf.append(lr.getJobName());
					buf.append("\t");
					buf.append(lr.getMessage());
					buf.append(LINE_SEPARATOR);					
				}
			}
			
			if (html.booleanValue()) buf.append("</TABLE>");
			String result = buf.toString();
			logXML.setValue(result);
            int length = result.length();
            log.debug(length <= 1024 ? result : "(first 1K of data packet...) "+result.substring(0, 1023));
		}
		catch (SchedException se) {
			String msg = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = msg + ": " + se.getCode();
			log.error(msg, se);
			return OPERATION_FAILED;
		}
		
		return OPERATION_SUCCESSED;
	}
    
    /**
     * Lists the job's files from the Output directory under the startup directory. Each name is
     * expected to be the job ID, one separator character, a date suffix, then ".out". The date and
     * time columns come from that suffix.
     */
    public Integer getJobOutputFiles(String jobID, StringHolder jobOutputItems, Boolean html) throws RemoteException
    {
        if (jobOutputItems == null || html == null || jobID == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        try {
            JobProperties jp = (JobProperties)getJob(jobID);
            if (jp == null) {
                lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobID);
                log.error(lastError);
                return OPERATION_FAILED;
            }
            
            // business.getStartupDir() is concatenated directly with "Output", so it must already
            // end with a separator.
            String outputDir = business.getStartupDir() + "Output" + File.separator;
            String[] logFileList = RunnerUtils.getLogFiles(outputDir, jp.getId());
            
            // A null list is treated as a job with no output files.
            if (logFileList == null) logFileList = new String[0];
            
            // extract dates from names ...
            StringBuffer buf = new StringBuffer();
            SimpleDateFormat dateFormat = DateUtil.getWebDateFormatWithoutTime();
            SimpleDateFormat timeFormat = DateUtil.getWebTimeFormat();
            
            if (html.booleanValue()) {
                buf.append(OUTPUT_HEADER);
                buf.append(LINE_SEPARATOR);
            }
            
            for (int i = 0; i < logFileList.length; i++) {
                // Skips the ID plus one separator character. For example, for job 12 the first 3
                // characters are dropped.
                String dateStr = logFileList[i].substring(jp.getId().toString().length()+1).toLowerCase();
                // The name was lowercased first, so ".OUT" is removed too. Every occurrence of
                // ".out" is removed, not only the trailing one.
                dateStr = StringUtil.replaceAll(dateStr, ".out", "");
                Date dt = null;
                try {
                    dt = DateUtil.formatTimeFromFileSuffix(dateStr);
                } catch (ParseException e) {;}
                String dateString = dateFormat.format(dt);
                String timeString = timeFormat.format(dt);

                if (html.booleanValue()) {
                    buf.append("<tr valign=\"top\">").append(LINE_SEPARATOR);
                    buf.append("<td align=\"center\">");
                    buf.append(dateString);
                    buf.append("</TD>").append(LINE_SEPARATOR);
                    buf.append("<td align=\"center\">");
                    buf.append(timeString);
                    buf.append("</TD>").append(LINE_SEPARATOR);
                    buf.append("<td align=\"left\">");
                    String fileName = logFileList[i];
                    // Backslashes are doubled so a Windows path survives inside the single-quoted
                    // JavaScript string. For example, C:\Out\a becomes C:\\Out\\a.
                    buf.append("<a href=\"JavaScript:showOutputFile("+ jp.getId() +", '"+ 
                               StringUtil.replaceAll(fileName, "\\", "\\\\") +"');\">" + 
                               StringUtil.encodeHTML(RunnerUtils.getRelativeLogFileName(jp.getId(), logFileList[i])) +
                               "</a>");
                    buf.append("</TD>").append(LINE_SEPARATOR);
                    buf.append("</TD></TR>").append(LINE_SEPARATOR);
                }
                else {
                    buf.append(dateString);
                    buf.append("\t");
                    buf.append(timeString);
                    buf.append("\t");
                    // Plain mode shows only the name relative to the job, while the HTML link
                    // passes the full file name.
                    buf.append(RunnerUtils.getRelativeLogFileName(jp.getId(), logFileList[i]));
                    buf.append(LINE_SEPARATOR);                 
                }
            }
            
            if (html.booleanValue()) buf.append("</TABLE>");
            String result = buf.toString();
            jobOutputItems.setValue(result);
            int length = result.length();
            log.debug(length <= 1024 ? result : "(first 1K of data packet...) "+result.substring(0, 1023));
        }
        catch (SchedException se) {
            String msg = Resources.get("RemoteOperationsImpl.databaseError");
            lastError = msg + ": " + se.getCode();
            log.error(msg, se);
            return OPERATION_FAILED;
        }
        
        return OPERATION_SUCCESSED;
    }
}
