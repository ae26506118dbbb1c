package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobMonitorInfo;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.LongHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Implementation of the
 * {@link com.allelia.jscheduler.business.remotecontrol.RemoteOperations} interface.
 */
public class RemoteOperationsImpl implements RemoteOperations {
	private BusinessInternal business;
	/**
	 * This holds the message of the most recent failed call. A successful call never clears it, so
	 * it is only meaningful right after OPERATION_FAILED.
	 */
	private String lastError;
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

	/**
	 * HTML output uses the platform line separator, so line endings depend on the server OS.
	 */
	private final static String	LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Report get record
	 */
	@Override
	public Integer getReport(Integer reportId, StringHolder name, StringHolder header, StringHolder description, StringHolder sqlQuery, IntegerHolder outputFormatHolder, StringHolder emailRecipients,
			StringHolder modifiedBy, LongHolder modifiedTime) throws RemoteException {
		Integer result = OPERATION_FAILED;
		// Any exception, including one from a missing field, becomes OPERATION_FAILED with
		// lastError set. Holders already filled before the failure keep their new values.
		try {
			Report report = business.getReportSet().get(new JID(reportId));
			name.setValue(report.getName());
			description.setValue(report.getDescription());
			sqlQuery.setValue(report.getSQLQuery());
			header.setValue(report.getHeader());
			emailRecipients.setValue(report.getEmailRecipients());
			ReportFormat outputFormat = report.getOutputFormat();
			// The numeric codes must match updateReport and createReport. An unknown or null
			// format is reported as 0 (PDF), so a read followed by a write never yields an
			// unmapped code.
			if (outputFormat == ReportFormat.PDF) {
				outputFormatHolder.setValue(0);
			} else if (outputFormat == ReportFormat.XLS) {
				outputFormatHolder.setValue(1);
			} else if (outputFormat == ReportFormat.CSV) {
				outputFormatHolder.setValue(2);
			} else
				outputFormatHolder.setValue(0);
			modifiedBy.setValue(report.getModifiedBy());
			modifiedTime.setValue(report.getModifiedTime().getTime());
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Report properties by name, either as an HTML table or as tab separated text
	 */
	@Override
	public Integer getReportEx(String reportName, StringHolder response, Boolean isHTMLFormat) throws RemoteException  {
		Integer result = OPERATION_FAILED;
		try {
			String html= null;
			
			Report report = business.getReportSet().get(reportName);
			if (report == null) {
				lastError = Resources.get("RemoteOperationsImpl.reportNotFound", reportName);
				// This exception is caught by the handler below, so the caller gets
				// OPERATION_FAILED rather than an exception. lastError ends up as the repoDbError
				// text wrapping this not-found message.
				throw new RemoteException(lastError);
			}
	        
			String out = null;
			// Unboxing a null isHTMLFormat throws, and that is reported as OPERATION_FAILED.
			if (isHTMLFormat) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(PROPERTY_HEADER).append(LINE_SEPARATOR);
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Report ID").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append(report.getReportId()).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Report Name").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append(StringUtil.encodeHTML(report.getName())).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Title").append("</TD>");
				// A null field becomes "&nbsp;" so the cell still renders. Text values are
				// HTML-encoded before insertion.
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getHeader() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getHeader()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Description").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getDescription() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getDescription()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("SQL Query").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getSQLQuery() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getSQLQuery()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Output Format").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getOutputFormat() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getOutputFormat().name()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Email Recipients").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getEmailRecipients() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getEmailRecipients()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Last Modified By").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getModifiedBy() == null ? "&nbsp;" : StringUtil.encodeHTML(report.getModifiedBy()))).append("</TD></TR>").append(LINE_SEPARATOR);
				
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append("Last Modified Time").append("</TD>");
				buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">").append((report.getModifiedTime() == null ? "&nbsp;" : report.getModifiedTime() + "")).append("</TD></TR>").append(LINE_SEPARATOR);


				buffer.append("</TD></TR>").append(LINE_SEPARATOR);
				buffer.append("</TABLE>");
				out = buffer.toString();
				
			} else {
				// There are seven tab-separated fields in a fixed order: name, title, description,
				// SQL, format, recipients, modified time. A null field becomes an empty string so
				// the column count stays at seven. Modified-by is not included.
				out = StringUtil.normalize(report.getName()) + "\t" 
				+ (report.getHeader() == null ? "" : StringUtil.normalize(report.getHeader())) + "\t" 
				+ (report.getDescription() == null ? "" : StringUtil.normalize(report.getDescription())) + "\t" 
				+ (report.getSQLQuery() == null ? "" : StringUtil.normalize(report.getSQLQuery())) + "\t" 
				+ (report.getOutputFormat() == null ? "" : StringUtil.normalize(report.getOutputFormat().name())) + "\t" 
				+ (report.getEmailRecipients() == null ? "" : StringUtil.normalize(report.getEmailRecipients())) + "\t" 
				+ (report.getModifiedTime() == null ? "" : report.getModifiedTime() + "");

			}
		
			log.debug("result " + out);

			response.setValue(out);
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
		
		
	}

	/**
	 * Report update record given report id
	 */
	@Override
	public Integer updateReport(Integer reportId, String name, String header, String description, String sqlQuery, Integer outputFormat, String emailRecipients, String modifiedBy,
			Long modifiedTime) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			ReportSet reportSet = business.getReportSet();
			// Every property is overwritten, including with nulls. A null outputFormat or
			// modifiedTime fails on unboxing before update is reached.
			Report report = reportSet.get(new JID(reportId));
			report.setName(name);
			report.setHeader(header);
			report.setDescription(description);
			report.setSQLQuery(sqlQuery);
			report.setEmailRecipients(emailRecipients);
			// Codes map 0 to PDF, 1 to XLS and 2 to CSV, and any other code is stored as PDF. This
			// must stay the inverse of the mapping in getReport and match createReport.
			report.setOutputFormat((outputFormat == 0 ? ReportFormat.PDF : (outputFormat == 1 ? ReportFormat.XLS : (outputFormat == 2 ? ReportFormat.CSV : ReportFormat.PDF))));
			report.setModifiedBy(modifiedBy);
			// modifiedTime is epoch milliseconds, the same unit getReport returns.
			report.setModifiedTime(new Date(modifiedTime));
			reportSet.update(report);
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Report execute report
	 */
	@Override
	public Integer executeReport(Integer reportId) throws RemoteException {
		try {
			// The report is scheduled first, and the resulting queue id is then queued as a job.
			JID reportQueueId = business.getReportSet().schedule(new JID(reportId));
			int queueResult = queueJob(reportQueueId.toString());
			if (queueResult == OPERATION_FAILED.intValue()) {
				// The message passed here is whatever lastError holds after queueJob. The catch
				// below then replaces lastError with the reportError text wrapping it.
				throw new SchedException(18, lastError);
			} else {
				// On success, queueResult is the run-time queue id, not OPERATION_SUCCESSED.
				log.debug("Report job run-time queue id: " + queueResult);
			}
			return OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.reportError", e.getMessage());
			return OPERATION_FAILED;
		}
	}

	/**
	 * Report delete record given report id
	 */
	@Override
	public Integer deleteReport(Integer reportId) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			business.getReportSet().del(new JID(reportId));
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Report create record
	 */
	@Override
	public Integer createReport(IntegerHolder reportId, String name, String header, String description, String sqlQuery, Integer outputFormat, String emailRecipients, String modifiedBy,
			Long modifiedTime) throws RemoteException {
		Integer result = OPERATION_FAILED;
		try {
			ReportSet reportSet = business.getReportSet();
			Report report = new Report();
			report.setName(name);
			report.setHeader(header);
			report.setDescription(description);
			report.setSQLQuery(sqlQuery);
			report.setEmailRecipients(emailRecipients);
			report.setOutputFormat((outputFormat == 0 ? ReportFormat.PDF : (outputFormat == 1 ? ReportFormat.XLS : (outputFormat == 2 ? ReportFormat.CSV : ReportFormat.PDF))));
			report.setModifiedBy(modifiedBy);
			report.setModifiedTime(new Date(modifiedTime));
			// The caller's holder receives the new id only after add succeeds. On failure it is
			// left untouched.
			int reportIdValue = reportSet.add(report);
			reportId.setValue(new Integer(reportIdValue));
			result = OPERATION_SUCCESSED;
		} catch (Exception e) {
			lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
			result = OPERATION_FAILED;
		}
		return result;
	}

	/**
	 * Used to compare jobs by start date (when sorting a collection)
	 */
	private class StartDateComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			JobMonitorInfo info1 = (JobMonitorInfo) obj1;
			JobMonitorInfo info2 = (JobMonitorInfo) obj2;
			return info1.getStartTime().compareTo(info2.getStartTime());
		}

	}

	/**
	 * Holds the outcome of parsing a database profile reference
	 */
	private class DbProfileParseResult {
		String lastError;
		Integer resultCode;
		String interfaceNameParsed;
		String profileNameParsed;

		public String getLastError() {
			return lastError;
		}

		public void setLastError(String lastError) {
			this.lastError = lastError;
		}

		public String getInterfaceNameParsed() {
			return interfaceNameParsed;
		}

		public void setInterfaceNameParsed(String interfaceNameParsed) {
			this.interfaceNameParsed = interfaceNameParsed;
		}

		public String getProfileNameParsed() {
			return profileNameParsed;
		}

		public void setProfileNameParsed(String profileNameParsed) {
			this.profileNameParsed = profileNameParsed;
		}

		public Integer getResultCode() {
			return resultCode;
		}

		public void setResultCode(Integer resultCode) {
			this.resultCode = resultCode;
		}

	}

}
