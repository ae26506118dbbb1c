package com.allelia.jscheduler.business.remotecontrol;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Failures are reported by returning OPERATION_FAILED and storing a message in lastError rather
 * than by throwing.
 */
public class RemoteOperationsImpl implements RemoteOperations {

	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);		
	/**
	 * This holds the message of the most recent failure. A later success does not clear it.
	 */
	private String lastError;
	/**
	 * The platform line separator is used, so output line endings depend on the host system.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * 
	 * @param jobId        Job id
	 * @param text		   Job definition in text or html format
	 * @param isHTMLFormat Format flag: true for html, false for text 
	 * @exception RemoteException
	 */
	@Override
	public Integer getJobDefinition(String jobId, StringHolder text, Boolean isHTMLFormat) throws RemoteException {
		// Both the holder and the format flag are required. On null the method fails before any
		// lookup and leaves text unchanged.
		if (text == null || isHTMLFormat == null){
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}
		try{
			JobProperties job = getJob(jobId);
			StringBuffer buf = new StringBuffer();
			// The text format is a single [Variables] section of KEY=value lines with no escaping;
			// a null value gives "KEY=".
			if (!isHTMLFormat){
				int jobPropsSize = jobProps.length;
				buf.append("[Variables]");
				buf.append(LINE_SEPARATOR);
				for (int i=0; i<jobPropsSize; i++){
					String property = jobProps[i];
					Object value = rcUtil.getPropertyValue(job, property);
					buf.append(property);
					buf.append('=');
					if (value != null) buf.append(value.toString());
					buf.append(LINE_SEPARATOR);
				}
			}else{
				// HTML output is one table with six headed sections: General, Job Definition,
				// Schedule and Triggers, Notification Events, Notification Actions and Properties,
				// Error Handling.
				buf.append("<table BORDER=\"1\" WIDTH=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
				buf.append(LINE_SEPARATOR);
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" ALIGN=\"left\" width=\"100%\"><strong>General</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				int genJobPropsSize = generalJobNames.length;
				for (int i=0; i<genJobPropsSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = generalJobNames[i];
					String t2 = generalJobProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					// STATUS is not read through getPropertyValue; it is shown from isEnabled as a
					// localized enabled or disabled word.
					if (!t2.equals("STATUS")){
						Object t3 = rcUtil.getPropertyValue(job, t2);
						if (t3 == null) t3 = "";
						t3 = rcUtil.stringToHTMLString(t3.toString().trim());
						buf.append(t3.toString().trim().equals("")? "&nbsp;" : t3.toString());
					}else{
						buf.append(job.isEnabled()? Resources.get("PropsTableModel.enabled") : Resources.get("PropsTableModel.disabled"));
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Job Definition</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				String[] propertyNames = null;
				String[] jobPropertiesTmp = null;
				
				// Only types 1 (program), 3 (SQL) and 2 (script) select a row set, matching the
				// names used in the JOB_TYPE switch.
				if (job.getType() == 1) {
					propertyNames = prgJobPropNames;
					jobPropertiesTmp = prgJobProperties;
				}else if (job.getType() == 3) {
					propertyNames = sqlJobPropNames;
					jobPropertiesTmp = sqlJobProperties;
				}else if (job.getType() == 2) {
					propertyNames = scrJobPropNames;
					jobPropertiesTmp = scrJobProperties;
				}
				int propertyNamesSize = propertyNames.length;
				for (int i=0; i<propertyNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = propertyNames[i];
					String t2 = jobPropertiesTmp[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					// SCRIPT and SQL cells are NOWRAP so long script lines are not wrapped by the
					// table.
					if (t2.equals("SCRIPT") || t2.equals("SQL")){
						buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" NOWRAP>");
					}else{
						buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					}
					// These three keys bypass getPropertyValue and are formatted directly from job
					// fields.
					if (t2.equals("TIMEOUT") || t2.equals("JOB_TYPE") || t2.equals("MULTI_INSTANCE_CONTROL")){
						if (t2.equals("TIMEOUT")){
							// The timeout is held in milliseconds and shown in whole minutes,
							// truncated; 150000 ms shows as 2.
							buf.append(Integer.toString((int)(job.getTimeout() / 60000L)));
						}else if (t2.equals("JOB_TYPE")){
							String sjt = "";
							switch (job.getType()){
							case 1: sjt = Resources.get("PropsTableModel.program");break;
							case 2: sjt = Resources.get("PropsTableModel.job_script");break;
							case 3: sjt = Resources.get("PropsTableModel.sql_script");break;
							}
							buf.append(sjt);
						}else if (t2.equals("MULTI_INSTANCE_CONTROL")){
							// multi-instance control codes start at 15
							buf.append(JobProperties.multi_instance_controls[job.getMultiInstanceControl()-15].getName());
						}
					}else{
						Object t3 = rcUtil.getPropertyValue(job, t2);
						String t4 = t3 == null ? "" : t3.toString().trim();
						if (t2.equals("SCRIPT") || t2.equals("SQL")){
							// show only the first 7 lines of long scripts
							String[] strs = t4.split("[\n]");
							if (strs.length > 7){
								String t5 = "";
								for (int j=0; j<7; j++) 
									t5 = t5 + strs[j]+"\n";
								// The first 7 lines are converted before the gray note is
								// appended, so the note's own markup is never passed through
								// stringToHTMLString. For example, 10 lines give "(3 lines
								// more...)" and 8 lines give "(1 line more...)".
								t5 = rcUtil.stringToHTMLString(t5);
								t5 = t5 + "<br><i><font color=\"gray\">("+(strs.length-7)+" line"+(strs.length==8?"":"s")+" more...)</font></i>";
								t4 = t5;
							}else{
								t4 = rcUtil.stringToHTMLString(t4);
							}
						}else{
							t4 = rcUtil.stringToHTMLString(t4);
						}
						// Y and N flags are compared after conversion and shown as Yes and No. An
						// empty value becomes &nbsp; so the cell is not left empty.
						if ("Y".equals(t4)){
							buf.append("Yes");
						}else if ("N".equals(t4)){
							buf.append("No");
						}else{
							buf.append(t4.isEmpty()?"&nbsp;":t4);
						}
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Schedule and Triggers</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				int schedNamesSize = scheduleNames.length;
				for (int i=0; i<schedNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = scheduleNames[i];
					String t2 = scheduleProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					// Schedule rows branch on the display label t1, not the key t2, so renaming a
					// label in scheduleNames silently changes which branch renders that row.
					if (t1.equals("Schedule Type") || t1.equals("Start Time") || t1.equals("End Time") || t1.equals("Email Account") || t1.equals("Email Subject & Message") || t1.equals("Semaphore File Rule")){
						if (t1.equals("Schedule Type")){
							String pattern = BusinessObjectUtils.patternToString(job);
							if (pattern == null) pattern = Resources.get("SchedPtrn.noschedule");
							// The pattern text does not go through stringToHTMLString, so angle
							// brackets become square brackets to keep them from opening tags in
							// the table.
							buf.append(pattern.replaceAll("<", "[").replaceAll(">", "]")+"");
						}else if (t1.equals("Start Time")){
							// Start date and start time are joined with a space, and only when the
							// recurrence pattern has a start.
							if (job.getRecPattern().getStart() != null)
								buf.append(rcUtil.stringToHTMLString(rcUtil.getPropertyValue(job, "START_DATE").toString()+" "+rcUtil.getPropertyValue(job, "START_TIME").toString()));
							else
								buf.append("&nbsp;");
						}else if (t1.equals("End Time")){
							Date end = job.getRecPattern().getEnd();
							// An end time is shown only for schedule type 1 with an end date set;
							// every other case gets a blank cell.
							if (job.getScheduleType() == 1 && end != null) 
								buf.append(rcUtil.stringToHTMLString(rcUtil.getPropertyValue(job, "END_DATE").toString()+" "+rcUtil.getPropertyValue(job, "END_TIME").toString()));
							else
								buf.append("&nbsp;");
						}else if (t1.equals("Email Account")){
							Object t4 = job.getEmailPattern().getPopUsername();
							if (t4 != null)
								buf.append(t4.toString().trim().equals("") ? "&nbsp;" : rcUtil.stringToHTMLString(t4.toString()));
							else
								buf.append("&nbsp;");
						}else if (t1.equals("Email Subject & Message")){
							String t3 = job.getEmailPattern().getSubject();
							if (t3 == null) t3 = "";
							t3 = rcUtil.stringToHTMLString(t3.trim());
							String t4 = job.getEmailPattern().getText();
							if (t4 == null) t4 = "";
							t4 = rcUtil.stringToHTMLString(t4.trim());
							if (t3.equals("") && t4.equals("")){
								buf.append("&nbsp;");
							}else{
								if (t3.equals("")) t3 = "";
								if (t4.equals("")) t4 = "";
								// Subject and message are joined with '/', e.g. "Report/See
								// attached". When only one is present the result is "/text" or
								// "subject/".
								buf.append(t3+'/'+t4);
							}
						}else if (t1.equals("Semaphore File Rule")){
							String rule = BusinessObjectUtils.semRuleToString(job.getSemPattern());
							buf.append(rule == null ? rule : rcUtil.stringToHTMLString(rule));
						}
					}else{
						Object t3 = rcUtil.getPropertyValue(job, t2);
						String t4 = t3 == null ? "" : rcUtil.stringToHTMLString(t3.toString().trim());
						if ("Y".equals(t4)){
							buf.append("Yes");
						}else if ("N".equals(t4)){
							buf.append("No");
						}else{
							buf.append(t4.isEmpty()?"&nbsp;":t4);
						}
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Notification Events</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				int eventNamesSize = eventNames.length;
				for (int i=0; i<eventNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = eventNames[i];
					String t2 = eventProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					Object t3 = rcUtil.getPropertyValue(job, t2);
					String t4 = t3 == null ? "" : rcUtil.stringToHTMLString(t3.toString().trim());
					if ("Y".equals(t4)){
						buf.append("Yes");
					}else if ("N".equals(t4)){
						buf.append("No");
					}else{
						buf.append(t4.isEmpty()?"&nbsp;":t4);
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Notification Actions and Properties</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				int actionNamesSize = actionNames.length;
				for (int i=0; i<actionNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = actionNames[i];
					String t2 = actionProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					Object t3 = rcUtil.getPropertyValue(job, t2);
					String t4 = t3 == null ? "" : t3.toString().trim();
					// SQL commands in notifications are cut to the first 7 lines, the same way as
					// job scripts.
					if (t2.equals("MSG_SQL")){
						String[] strs = t4.split("[\n]");
						if (strs.length > 7){
							String t5 = "";
							for (int j=0; j<7; j++) 
								t5 = t5 + strs[j]+"\n";
							t5 = rcUtil.stringToHTMLString(t5);
							t5 = t5 + "<br><i><font color=\"gray\">("+(strs.length-7)+" line"+(strs.length==8?"":"s")+" more...)</font></i>";
							t4 = t5;
						}else{
							t4 = rcUtil.stringToHTMLString(t4);
						}
					}else{
						t4 = rcUtil.stringToHTMLString(t4);
					}
					if ("Y".equals(t4)){
						buf.append("Yes");
					}else if ("N".equals(t4)){
						buf.append("No");
					}else{
						buf.append(t4.isEmpty()?"&nbsp;":t4);
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
				buf.append("<TR>");
				buf.append(LINE_SEPARATOR);
				buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" width=\"100%\"><strong>Error Handling</strong></td>");
				buf.append(LINE_SEPARATOR);
				buf.append("</TR>");
				buf.append(LINE_SEPARATOR);
				int errorNamesSize = errorNames.length;
				for (int i=0; i<errorNamesSize; i++){
					buf.append("<TR>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\" width=\"191\">");
					String t1 = errorNames[i];
					String t2 = errorProperties[i];
					buf.append(t1);
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
					if (t2.equals("DELAY") || t2.equals("RETRY_INTERVAL")){
						// The delay is in milliseconds and shown in minutes; the retry interval is
						// turned from milliseconds into seconds (90000 gives 90) before
						// formatting.
						if (t2.equals("DELAY"))
							buf.append(Long.toString(job.getSkipDelay()/60000L));
						else if (t2.equals("RETRY_INTERVAL"))
							buf.append(DateUtil.formatTimeSeconds((int)job.getRestartIn()/1000));
					}else{
						Object t3 = rcUtil.getPropertyValue(job, t2);
						String t4 = t3 == null ? "" : rcUtil.stringToHTMLString(t3.toString().trim());
						if ("Y".equals(t4)){
							buf.append("Yes");
						}else if ("N".equals(t4)){
							buf.append("No");
						}else{
							buf.append(t4.isEmpty()?"&nbsp;":t4);
						}
					}
					buf.append("</TD>");
					buf.append(LINE_SEPARATOR);
					buf.append("</TR>");
					buf.append(LINE_SEPARATOR);
				}
			}
			// The holder is filled only on success; every failure path leaves it untouched.
			text.setValue(buf.toString());
			return OPERATION_SUCCESSED;
		} catch (SchedException e) {
			// Only SchedException is turned into OPERATION_FAILED, with the localized message plus
			// the exception code in lastError. Other exceptions propagate to the caller.
			String t = Resources.get("RemoteOperationsImpl.databaseError");
			lastError = t + ": " + e.getCode();
			log.error(t, e);
			return OPERATION_FAILED;
		}
	}
	
	/**
	 * Each label array is paired by index with its key array: label i is shown and key i is looked
	 * up. Both arrays in a pair must stay the same length and order.
	 */
	private String[] generalJobNames = {"Job No", "Job Name", "Status", "Description"};
	private String[] generalJobProperties = {"ID", "NAME", "STATUS", "DESCRIPTION"};
	private String[] prgJobPropNames = {"Type", "Command", "Start in", "Host", "Asynchronous", "Detached", "Queue", "Priority", "Multi-instance Control", "Timeout (minutes)", "Logging Enabled", "Output Archiving Enabled ", "Run as"};
	private String[] prgJobProperties = {"JOB_TYPE", "COMMAND", "START_IN", "HOST", "ASYNC", "DETACHED", "QUEUE", "PRIORITY", "MULTI_INSTANCE_CONTROL", "TIMEOUT", "LOG", "ARCHIVE_OUTPUT", "RUNAS_USER"};
	private String[] sqlJobPropNames = {"Type", "SQL", "Profile", "Host", "Asynchronous", "Detached", "Queue", "Priority", "Multi-instance Control", "Timeout (minutes)", "Logging Enabled", "Output Archiving Enabled ", "Run as"};
	private String[] sqlJobProperties = {"JOB_TYPE", "SQL", "PROFILE", "HOST", "ASYNC", "DETACHED", "QUEUE", "PRIORITY", "MULTI_INSTANCE_CONTROL", "TIMEOUT", "LOG", "ARCHIVE_OUTPUT", "RUNAS_USER"};
	private String[] scrJobPropNames = {"Type", "Script", "Script Type", "Host", "Asynchronous", "Detached", "Queue", "Priority", "Multi-instance Control", "Timeout (minutes)", "Logging Enabled", "Output Archiving Enabled ", "Run as"};
	private String[] scrJobProperties = {"JOB_TYPE", "SCRIPT", "SCRIPT_TYPE", "HOST", "ASYNC", "DETACHED", "QUEUE", "PRIORITY", "MULTI_INSTANCE_CONTROL", "TIMEOUT", "LOG", "ARCHIVE_OUTPUT", "RUNAS_USER"};
	/**
	 * These labels are matched literally in getJobDefinition; change a label here and in that
	 * comparison together.
	 */
	private String[] scheduleNames = {"Schedule Type", "Start Time", "End Time", "Semaphore file", "Semaphore File Rule", "Email Account", "Email Subject & Message", "Polling Interval (minutes)", "Skip Late Job", "Skip Holidays", "Slide Holidays", "Job Calendar"};
	private String[] scheduleProperties = {"schedType", "START_DATE", "END_DATE", "FILE", "DELETE_RULE", "EMAIL_ACCOUNT", "EMAIL_SUBJECT", "POLLING_INTERVAL", "SKIP", "SKIP_HOLIDAY", "SLIDE_HOLIDAY", "CALENDAR"};
	private String[] eventNames = {"Start", "Finish", "Not Found", "Execution Error", "Late Job"};
	private String[] eventProperties = {"MSG_START", "MSG_FINISH", "MSG_NOTFOUND", "MSG_ERROR", "MSG_LATE"};
	/**
	 * This array is paired by index with actionProperties, so the two must stay the same length
	 * and order.
	 */
	private String[] actionNames = {"Send Email", "Account", "Recipient", "Execute SQL Command", "Database Profile", "SQL Command(s)", "Create Semaphore Files", "Semaphore File(s)", "Run External Program", "Command Line", "Timeout (minutes)", "Run Another Job", "Linked Job ID"};
	private String[] errorNames = {"Max. Delay (minutes)", "Exit Code Condition", "Output Pattern", "Disable on Error", "Ignore Errors", "Retry After Error", "Number of Retries", "Retry Interval (seconds)"};
	private String[] errorProperties = {"DELAY", "EXIT_CODE", "OUTPUT_PATTERN", "DISABLE_ON_ERROR", "IGNORE_ERRORS", "RETRY_ON_ERROR", "NUMBER_OF_RETRIES", "RETRY_INTERVAL"};
	private RemoteControlUtil rcUtil;

}
