package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.util.Properties;

/**
 * Answers remote queries for the scheduler's option settings and its version. Option values are
 * read from business settings on every call and never cached here.
 */
public class RemoteOperationsImpl implements RemoteOperations
{
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    static private final String OPTIONS_HEADER 
        = "<table BORDER=\"1\" WIDTH=\"100%\" "
        + "cellspacing=\"0\" cellpadding=\"4\" bgcolor=\"white\">" 
        + LINE_SEPARATOR;
	private BusinessInternal business;
    /**
     * Set only when an options lookup throws SchedException and never cleared on success, so it
     * may describe an earlier failed call.
     */
    private String lastError;

	/**
	 * htmlFormat must be non-null: it is unboxed in both branch tests. An empty propertyName with
	 * htmlFormat true builds the full HTML table. A non-empty propertyName with htmlFormat false
	 * returns that single option as plain text. Any other combination, or an unknown name, leaves
	 * value untouched and still reports success.
	 */
	@Override
	public Integer getOptions(String propertyName, StringHolder value,
			Boolean htmlFormat) throws RemoteException 
	{
        StringBuffer buf = new StringBuffer();
        String option;
        try {
			Options options = business.getSettings().getOptions();
			// The empty-name test comes first, so an HTML request for one named property matches
			// neither branch and returns nothing.
			if ("".equals(propertyName) && htmlFormat.booleanValue()) {
                String tag;
                buf.append(OPTIONS_HEADER);
                buf.append(LINE_SEPARATOR);
                buf.append("<TR>");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                        + "ALIGN=\"left\" width=\"100%\"><strong>General</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
				// The label cell is passed whole to addOptionRow, which writes it unchanged, so
				// every label must be a complete <td> element.
				option = ("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" " +
                    "width=\"191\">Maximum message box display time (minutes). 0 value disables display of message boxes.</td>"); 
				addOptionRow(buf, option, String.valueOf(options
							.getMaximumMessageBoxDisplayTime()), "DisplayTime");
				option = null;
                tag = (options.isAskConfirmationOnExit()?"Yes":"No");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Ask confirmation on exit</td>";
                // The last argument becomes an HTML comment after the value cell. It is the same
                // name the plain-text branch accepts, which lets a client match each table row to
                // a single-property query. Keep both in step when adding or renaming an option.
                addOptionRow(buf, option, tag, "ConfirmExit");
                tag = (options.isAutomaticallySaveChangesOnExit()?"Yes":"No");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Automatically save changes on exit</td>";
                addOptionRow(buf, option, tag, "SaveOnExit");
                tag = (options.isResetJobQueuesOnStartup()?"Yes":"No");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Reset job queues on startup</td>";
                addOptionRow(buf, option, tag, "ClearQueue");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                        + "width=\"100%\"><strong>Email and Pager options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>"); 
                buf.append(LINE_SEPARATOR);
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Email interface</td>", "SMTP", "EmailInterface");
                 // The stored option is used as an index into the constant array. An out-of-range
                 // value throws ArrayIndexOutOfBoundsException, which is not caught here and
                 // reaches the remote caller.
                 addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP message content type</td>", 
                    StringUtil.encodeHTML(
                     Options.MESSAGE_CONTENT_TYPE [options.getMessageContentType()]), 
                     "SMTPContents");
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP message encoding</td>", 
                    StringUtil.encodeHTML(
                    Options.MESSAGE_ENCODING [options.getMessageEncoding()]),
                    "SMTPFormat");
                // The trailing &nbsp; keeps the cell visible when the server name is empty.
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP (email) server</td>", 
                    StringUtil.encodeHTML(options.getEmailServer()) + "&nbsp;", 
                    "SMTPServer");
                addOptionRow(buf, "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">SMTP sender address</td>", 
                    StringUtil.encodeHTML(options.getSmtpSenderAddress()) + "&nbsp;", 
                    "SMTPSender");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Job log options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLoadLogOnStartUp()?"Yes":"No");
                option =
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                        + "width=\"191\">Load log on start up</td>";
                addOptionRow(buf, option, tag, "LoadLog");
				option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Maximum number of log records</td>";
				addOptionRow(buf, option, 
                    String.valueOf(options.getMaximumNumberOfLogEntries()), "MaxLogEntries");
                tag = (options.isClearLogOnStartup()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Clear log on start up</td>";
                addOptionRow(buf, option, tag, "ClearLog");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                        + "width=\"100%\"><strong>Debug options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isEnableStatistic()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Job execution statistics enabled</td>";
                addOptionRow(buf, option, tag, "StatisticsEnabled");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Status reports</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isGenerateStatusReport()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Generate real-time status reports (HTML)</td>";
                addOptionRow(buf, option, tag, "GenerateReport");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Report directory</td>";
                addOptionRow(buf, option, StringUtil.encodeHTML(options.getReportDirectory()), "ReportDir");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Log - Database Adapter</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLogToDatabase()?"Yes":"No");
                option = 
                    "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                    + "width=\"191\">Write to database table</td>";
                addOptionRow(buf, option, tag, "LogToDatabase");
                // The profile is looked up by the stored identifier and may be absent. A missing
                // profile shows as an empty cell here and as an empty string in plain-text mode.
                DbProfile dbProfile = business.getDbProfileManager()
                        .getProfile(options.getLogDatabaseProfile());
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Database Profile</td>";
                addOptionRow(buf, option, dbProfile == null ? "&nbsp;" 
                        : StringUtil.encodeHTML(dbProfile.getName()), "LogDatabaseProfile");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Log - Syslog Adapter</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLogToSyslog()?"Yes":"No");
                option = 
                   "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                   + "width=\"191\">Write to syslog</td>";
                addOptionRow(buf, option, tag, "LogToSyslog");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Syslog server</td>";
                addOptionRow(buf, option, StringUtil.encodeHTML(options.getLogSyslogServer()), "LogSyslogServer");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Syslog port</td>";
                // The syslog port is rendered as its decimal string, the same form the plain-text
                // branch returns.
                addOptionRow(buf, option, new Integer(options.getLogSyslogPort()).toString(), "LogSyslogPort");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                       + "width=\"191\">Syslog facility</td>";
                addOptionRow(buf, option, options.getLogSyslogFacility(), "LogSyslogFacility");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Log - Windows Event Log Adapter</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isLogToWindowsEventlog()?"Yes":"No");
                option = 
                   "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                   + "width=\"191\">Write to event log</td>";
                addOptionRow(buf, option, tag, "LogToWindowsEventlog");
                option = "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                        + "width=\"191\">Windows server</td>";
                addOptionRow(buf, option, 
                    StringUtil.encodeHTML(options.getLogWindowsServer()), "LogWindowsServer");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Server options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
                tag = (options.isDistributedServerMode()?"Yes":"No");
                option = 
                     "<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
                     + "width=\"191\">Distributed Server mode enabled</td>";
                addOptionRow(buf, option, tag, "FailSaveMode");
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>Distributed service configuration</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);
				option = ("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
						+ "width=\"191\">Driver</td>");
				// Fixed value, also returned verbatim for "SyncDriver" in plain-text mode. Change
				// both together.
				addOptionRow(buf, option, "WinSock", "SyncDriver");
				option = ("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\" "
						+ "width=\"191\">Port</td>");
				addOptionRow(buf, option, String.valueOf(options.getPort()),
						"SyncPort");
				
                buf.append("<tr valign=\"top\">");
                buf.append(LINE_SEPARATOR);
                buf.append("<td colspan=\"2\" bgcolor=\"#c0dcc0\" " 
                          + "width=\"100%\"><strong>z/OS mainframe options</strong></td>");
                buf.append(LINE_SEPARATOR);
                buf.append("</TR>");
                buf.append(LINE_SEPARATOR);

				// The table is built in full before it is handed over, so the holder is set once
				// and only on success.
				buf.append("</TABLE>");
				value.setValue(buf.toString());                
			} else if (!htmlFormat.booleanValue()) {
				if ("DisplayTime".equals(propertyName)) {
					value.setValue(String.valueOf(options
							.getMaximumMessageBoxDisplayTime()));
                } else if ("ConfirmExit".equals(propertyName)) {
                    if (options.isAskConfirmationOnExit()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
    			} else if ("SaveOnExit".equals(propertyName)) {
	    		    if (options.isAutomaticallySaveChangesOnExit()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
	    			}
    		    } else if ("ClearQueue".equals(propertyName)) {
                    if (options.isResetJobQueuesOnStartup()) {
                        value.setValue("Yes");
	    			} else {
		    			value.setValue("No");
                    }
                } else if ("SMTPContents".equals(propertyName)) {
                    value.setValue(Options.MESSAGE_CONTENT_TYPE 
                                        [options.getMessageContentType()]);
    			} else if ("SMTPFormat".equals(propertyName)) {
	    			value.setValue(Options.MESSAGE_ENCODING 
                        [options.getMessageEncoding()]);
                } else if ("SMTPServer".equals(propertyName)) {
                    value.setValue(options.getEmailServer());
                } else if ("SMTPSender".equals(propertyName)) {
                    value.setValue(options.getSmtpSenderAddress());
			    } else if ("LoadLog".equals(propertyName)) {
                    if (options.isLoadLogOnStartUp()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
					}
                } else if ("MaxLogEntries".equals(propertyName)) {
                    value.setValue(String.valueOf(options
                            .getMaximumNumberOfLogEntries()));
                } else if ("ClearLog".equals(propertyName)) {
                    if (options.isClearLogOnStartup()) {
                        value.setValue("Yes");
    				} else {
	    				value.setValue("No");
                    }
                } else if ("SyncPort".equals(propertyName)) {
                    value.setValue(String.valueOf(options.getPort()));
                } else if ("EmailInterface".equals(propertyName)) {
                    // Constant answer, matching the fixed "SMTP" row in the HTML table.
                    value.setValue("SMTP");
			    } else if ("SyncDriver".equals(propertyName)) {
				    value.setValue("WinSock");
                } else if ("GenerateReport".equals(propertyName)) {
                    if (options.isGenerateStatusReport()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("ReportDir".equals(propertyName)) {
                        value.setValue(options.getReportDirectory());
    			} else if ("FailSaveMode".equals(propertyName)) {
	    			if(options.isDistributedServerMode()) {
                        value.setValue("Yes");
    				} else {
	    				value.setValue("No");
                    }                   
                } else if ("StatisticsEnabled".equals(propertyName)) {
                    if( options.isEnableStatistic()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogToDatabaser".equals(propertyName)) {
                    if (options.isLogToDatabase()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogDatabaseProfile".equals(propertyName)) {
                    DbProfile dbProfile = business.getDbProfileManager()
                            .getProfile(options.getLogDatabaseProfile());
                    value.setValue(dbProfile == null ? "" : dbProfile.getName());
                } else if ("LogToSyslog".equals(propertyName)) {
                    if (options.isLogToSyslog()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogSyslogServer".equals(propertyName)) {
                    value.setValue(options.getLogSyslogServer());
                 } else if ("LogSyslogPort".equals(propertyName)) {
                    value.setValue(String.valueOf(options.getLogSyslogPort()));
                 } else if ("LogSyslogFacility".equals(propertyName)) {
                    value.setValue(options.getLogSyslogFacility());
                } else if ("LogToWindowsEventlog".equals(propertyName)) {
                    if (options.isLogToWindowsEventlog()) {
                        value.setValue("Yes");
                    } else {
                        value.setValue("No");
                    }
                } else if ("LogWindowsServer".equals(propertyName)) {
                    value.setValue(options.getLogWindowsServer());
                }
        }
		} catch (SchedException e) {
			lastError = Resources
					.get("RemoteOperationsImpl.optionAccessError");
			return OPERATION_FAILED;
		}
		return OPERATION_SUCCESSED;
	}

    /**
     * This method adds HTML strings to the output buffer
     */
	private void addOptionRow(StringBuffer buf, String columnDisplayName, String value, String tag) {
		String column = "";

        // The value is written as given, so callers must pass text that is already HTML-encoded.
        if((value != null ) && (!value.equals(""))) {
            // callers pass values that are already HTML-encoded where needed
            StringUtil.encodeHTML(value);
            column = value;
        } else {
            column = "&nbsp;";
        }

        buf.append("<tr valign=\"top\">");
        buf.append(LINE_SEPARATOR);
        buf.append(columnDisplayName);
        // Line separators keep each cell on its own line of the generated HTML; browsers ignore
        // them.
        buf.append(LINE_SEPARATOR);
        buf.append("<td ALIGN=\"left\" bgcolor=\"#FFFFFF\">");
        buf.append(column);
        buf.append("</td><!--");
        buf.append(tag);
        buf.append("-->");
		buf.append(LINE_SEPARATOR);
		buf.append("</TR>");
        buf.append(LINE_SEPARATOR);
	}

    /**
     * Product name is always "Java". Platform combines the host OS name with the running JVM
     * version, for example "Linux; JVM 17". The return value is always 1.
     */
    @Override
    public Integer getVersion(StringHolder productName, StringHolder platform, IntegerHolder majorVersion,
            IntegerHolder minorVersion, IntegerHolder buildNumber) throws RemoteException 
    {
        productName.setValue("Java");
        platform.setValue(System.getProperty("os.name") + "; JVM "
                    + System.getProperty("java.version"));
        // build.properties must define build.number and version. A missing version throws
        // NullPointerException, and non-numeric parts throw NumberFormatException, neither of
        // which is caught here.
        Properties p = Resources.getResourceAsProperties("build.properties");
        String value = p.getProperty("build.number");
        String releaseBuildNumber = p.getProperty("release.build.number");
        // When a release build number exists it is joined to the base number with a dot, e.g.
        // "120" and "3" give "120.3", before the combined string is parsed as an Integer.
        if (releaseBuildNumber != null) {
            value += "." + releaseBuildNumber;
        }
        buildNumber.setValue(new Integer(value));
        value = p.getProperty("version");
        // The version is split at its first dot: "5.2" gives major 5 and minor 2. The version must
        // contain a dot. With more than one dot, e.g. "5.2.1", the minor part becomes "2.1" and
        // fails to parse as an Integer.
        int dot = value.indexOf('.');
        String major = value.substring(0, dot);
        String minor = value.substring(dot + 1, value.length());
        majorVersion.setValue(new Integer(major));
        minorVersion.setValue(new Integer(minor));
        return new Integer(1);
    }
}
