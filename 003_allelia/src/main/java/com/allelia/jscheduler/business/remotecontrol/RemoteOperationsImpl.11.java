package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class RemoteOperationsImpl implements RemoteOperations
{
    private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

    private BusinessInternal business;

    private String lastError;

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public Integer setOptions(String name, String value) throws RemoteException {
            try {
                Settings settings = business.getSettings();
                Options options = settings.getOptions();
                if ("DisplayTime".equals(name)) {
                    int time = 0;
                    try {
                        time = Integer.parseInt(value);
                        options.setMaximumMessageBoxDisplayTime(time);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                } else if ("ConfirmExit".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setAskConfirmationOnExit(true);
                    } else if ("N".equals(value)) {
                        options.setAskConfirmationOnExit(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("SaveOnExit".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setAutomaticallySaveChangesOnExit(true);
                    } else if ("N".equals(value)) {
                        options.setAutomaticallySaveChangesOnExit(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }

                } else if ("ClearQueue".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setResetJobQueuesOnStartup(true);
                    } else if ("N".equals(value)) {
                        options.setResetJobQueuesOnStartup(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("SMTPContents".equals(name)) {
                    int i = -1;
                    for (int j = 0; j<Options.MESSAGE_CONTENT_TYPE.length;j++) {
                        if (Options.MESSAGE_CONTENT_TYPE[j].equalsIgnoreCase(value)) {
                            i = j;
                            options.setMessageContentType(j);
                            break;
                        }
                    }

                    if (i == -1) {
                        StringBuffer sb = new StringBuffer();
                        for (int k=0; k<Options.MESSAGE_CONTENT_TYPE.length;k++) {
                            sb.append(Options.MESSAGE_CONTENT_TYPE[k]);
                            if (k!=Options.MESSAGE_CONTENT_TYPE.length-1) {
                                sb.append(',');
                            }
                        }
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", sb.toString());
                        return OPERATION_FAILED;
                    }

                } else if ("SMTPFormat".equals(name)) {
                     if ("mime".equals(value)) {
                        options.setMessageEncoding(1);
                     } else if ("uuencode".equals(value)) {
                        options.setMessageEncoding(3);
                     } else if ("base64".equals(value)) {
                        options.setMessageEncoding(2);
                     } else if ("none".equals(value)) {
                        options.setMessageEncoding(0);
                     }
                     else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "mime, uuencode, base64, none");
                        return OPERATION_FAILED;
                     }
                } else if ("emailProtocol".equals(name)) {
                    int i = -1;
                    for (int j = 0; j < Options.MESSAGE_EMAIL_PROTOCOL.length; j++) {
                        if (Options.MESSAGE_EMAIL_PROTOCOL[j].equalsIgnoreCase(value)) {
                            i = j;
                            options.setEmailProtocol(Options.MESSAGE_EMAIL_PROTOCOL[j]);
                            break;
                        }
                    }
                    if (i == -1) {
                        StringBuffer sb = new StringBuffer();
                        for (int k=0;k<Options.MESSAGE_EMAIL_PROTOCOL.length;k++) {
                            sb.append(Options.MESSAGE_EMAIL_PROTOCOL[k]);
                            if (k!=Options.MESSAGE_EMAIL_PROTOCOL.length-1) {
                                sb.append(',');
                            }
                        }
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", sb.toString());
                        return OPERATION_FAILED;
                    }
                } else if ("SMTPServer".equals(name)) {
                    options.setEmailServer(value);
                } else if ("SMTPSender".equals(name)) {
                    options.setSmtpSenderAddress(value);
                } else if ("LoadLog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLoadLogOnStartUp(true);
                    } else if ("N".equals(value)) {
                        options.setLoadLogOnStartUp(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("MaxLogEntries".equals(name)) {
                    try {
                        int count = Integer.parseInt(value);
                        options.setMaximumNumberOfLogEntries(count);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                } else if ("ClearLog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setClearLogOnStartup(true);
                    } else if ("N".equals(value)) {
                        options.setClearLogOnStartup(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("SyncPort".equals(name)) {
                    try {
                        int port = Integer.parseInt(value);
                        options.setPort(port);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }

                } else if("GenerateReport".equals(name)) {
                  if ("Y".equals(value)) {
                        options.setGenerateStatusReport(true);
                    } else if ("N".equals(value)) {
                        options.setGenerateStatusReport(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if ("ReportDir".equals(name)) {
                  options.setReportDirectory(value);
                } else if ("FailSaveMode".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setDistributedServerMode(true);
                    } else if ("N".equals(value)) {
                        options.setDistributedServerMode(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("StatisticsEnabled".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setEnableStatistic(true);
                    } else if ("N".equals(value)) {
                        options.setEnableStatistic(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogToDatabase".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLogToDatabase(true);
                    } else if ("N".equals(value)) {
                        options.setLogToDatabase(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogDatabaseProfile".equals(name)) {
                    DbProfile profile = business.getDbProfileManager().getProfile(value);
                    if (profile == null) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                    options.setLogDatabaseProfile(profile.getId());
                } else if("LogToSyslog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLogToSyslog(true);
                    } else if ("N".equals(value)) {
                        options.setLogToSyslog(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogSyslogFacility".equals(name)) {
                    options.setLogSyslogFacility(value);
                } else if("LogSyslogServer".equals(name)) {
                    options.setLogSyslogServer(value);
                } else if("LogSyslogPort".equals(name)) {
                    try {
                        int port = Integer.parseInt(value);
                        options.setLogSyslogPort(port);
                    } catch (NumberFormatException e) {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueError");
                        return OPERATION_FAILED;
                    }
                } else if("LogToWindowsEventlog".equals(name)) {
                    if ("Y".equals(value)) {
                        options.setLogToWindowsEventlog(true);
                    } else if ("N".equals(value)) {
                        options.setLogToWindowsEventlog(false);
                    } else {
                        lastError = Resources.get("RemoteOperationsImpl.optionValueErrorEnum", "Y,N");
                        return OPERATION_FAILED;
                    }
                } else if("LogWindowsServer".equals(name)) {
                    options.setLogWindowsServer(value);
                }
                settings.setOptions(options);
            }catch(SchedException ex) {
                lastError = Resources.get("RemoteOperationsImpl.optionAccessError");
                return OPERATION_FAILED;
            }
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer addCalendarDay(Integer id, Integer year, Integer month, Integer day, String name) throws RemoteException {
        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            JobCalendarItem calItem = new JobCalendarItem();
            calItem.setYear(year);
            calItem.setMonth(month);
            calItem.setDay(day);
            calItem.setName(name);
            calendar.getCalendarItems().add(calItem);
            calSet.updateCalendar(calendar);

        } catch (SchedException e) {
            // 37: calendar not found
            if (e.getCode() == 37)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            else
                lastError = Resources.get("RemoteOperationsImpl.addCalendarDateError");

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteCalendarDay(Integer id, Integer year, Integer month, Integer day) throws RemoteException {
        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            JobCalendarItem calItem = new JobCalendarItem();
            calItem.setYear(year);
            calItem.setMonth(month);
            calItem.setDay(day);
            calendar.getCalendarItems().remove(calItem);
            calSet.updateCalendar(calendar);

        } catch (SchedException e) {
            if (e.getCode() == 37)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            else
                lastError = Resources.get("RemoteOperationsImpl.deleteCalendarDateError");

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getCalendarDays(Integer id, Integer year, StringHolder list, Boolean includeHtml)
            throws RemoteException {
        if (id == null || year == null || list == null || includeHtml == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        try {
            StringBuffer sb = new StringBuffer();

            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));

            int y = year.intValue();
            SimpleDateFormat format = DateUtil.dateFormatWithWeekday();
            Calendar calendarInstance = Calendar.getInstance();
            calendarInstance.set(Calendar.HOUR_OF_DAY, 0);
            calendarInstance.set(Calendar.MINUTE, 0);
            calendarInstance.set(Calendar.SECOND, 0);

            if (includeHtml.booleanValue()) {
                sb.append(CALENDAR_HEADER1);
                sb.append(LINE_SEPARATOR);
            }
            Set calendarItems = calendar.getCalendarItems();
            for (Iterator iter = calendarItems.iterator(); iter.hasNext();) {
                JobCalendarItem item = (JobCalendarItem) iter.next();
                // -1 selects all years
                if (item.getYear() != y && y != -1) continue;

                String name = item.getName();
                if (name == null) name = "";

                calendarInstance.set(Calendar.YEAR, item.getYear());
                calendarInstance.set(Calendar.MONTH, item.getMonth());
                calendarInstance.set(Calendar.DAY_OF_MONTH, item.getDay());

                if (includeHtml.booleanValue()) {
                    sb.append("<TR><TD>");
                    sb.append(format.format(calendarInstance.getTime()).replaceFirst("\n", "<br>"));
                    sb.append("</TD><TD>");
                    sb.append(name.trim().equals("") ? "&nbsp;" : name.trim());
                    sb.append("</TD></TR>");
                } else {
                    sb.append(item.getYear());
                    sb.append("\t");
                    sb.append(item.getMonth()+1);
                    sb.append("\t");
                    sb.append(item.getDay());
                    sb.append("\t");
                    sb.append(name);
                }
                sb.append(LINE_SEPARATOR);
            }
            if (includeHtml.booleanValue()) {
                sb.append("</TABLE>");
            }

            list.setValue(sb.toString());
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            if (e.getCode() == 37)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            log.error(lastError, e);
            return OPERATION_FAILED;
        }

    }

    @Override
    public Integer addCalendar(String name, Boolean isExcludable, IntegerHolder id) throws RemoteException {
        JobCalendar calendar = new JobCalendar();
        calendar.setName(name);
        calendar.setExclusive(isExcludable);
        JobCalendarSet calSet = business.getJobCalendarSet();
        try {
            calSet.addJobCalendar(calendar);
            id.setValue(new Integer(calendar.getId().toInt()));
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            lastError = Resources.get("RemoteOperationsImpl.addCalendarError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer deleteCalendar(Integer id) throws RemoteException {
        JobCalendarSet calSet = business.getJobCalendarSet();
        try {
            calSet.remove(new JID(id.intValue()));
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            lastError = Resources.get("RemoteOperationsImpl.removeCalendarError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer updateCalendar(Integer id, String name, Boolean isExcludable) throws RemoteException {
        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            if (!calendar.isDefaultCalendar()) {
                calendar.setName(name);
            }
            calendar.setExclusive(isExcludable);
            calSet.updateCalendar(calendar);
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            if (e.getCode() == 37)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);
            else
                lastError = Resources.get("RemoteOperationsImpl.updateCalendarError");

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer getCalendar(Integer id, StringHolder calName, BooleanHolder isExcludable) throws RemoteException {

        try {
            JobCalendarSet calSet = business.getJobCalendarSet();
            JobCalendar calendar = calSet.get(new JID(id.intValue()));
            calName.setValue(calendar.getName());
            isExcludable.setValue(new Boolean(calendar.isExclusive()));
            return OPERATION_SUCCESSED;

        } catch (SchedException e) {
            if (e.getCode() == 37)
                lastError = Resources.get("RemoteOperationsImpl.calendarNotFound",id);

            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    @Override
    public Integer getCalendarList(StringHolder list, Boolean includeHtml) throws RemoteException {
        if (list == null || includeHtml == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        JobCalendarSet calSet = business.getJobCalendarSet();
        Collection coll = calSet.jobCalendars();
        StringBuffer sb = new StringBuffer();
        if (includeHtml.booleanValue()) {
            sb.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\">" +
                    "<TR><TH bgcolor=\"#c0dcc0\"><b>Job Calendars</b></TH></TR>");
            sb.append(LINE_SEPARATOR);
        }
        JobCalendar jobCalendar;
        for (Iterator iter = coll.iterator(); iter.hasNext();) {
            jobCalendar = (JobCalendar) iter.next();
            if (includeHtml.booleanValue()) {
                sb.append("<TR><TD>");
                sb.append(jobCalendar.getName());
                sb.append("</TD><TD>");
                sb.append(jobCalendar.isExclusive());
                sb.append("</TD></TR>");
            } else {
                sb.append(jobCalendar.getId());
                sb.append("\t");
                sb.append(jobCalendar.getName());
                sb.append("\t");
                sb.append(jobCalendar.isExclusive());
            }
            sb.append(LINE_SEPARATOR);
        }
        if (includeHtml.booleanValue()) {
            sb.append("</TABLE>");
        }
        list.setValue(sb.toString());
        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer connect(String userName, String password, String options) throws Throwable {
        log.debug("Connect called. Parameters: " + userName + ", " + "*****" + ", " + "*****");
        return OPERATION_SUCCESSED;
    }

    @Override
    public void disconnect() {
        log.debug("disconnect called");
    }

    @Override
    public Integer shutdownServer() throws RemoteException {
        log.debug("shutdownServer called");
        try {
            business.shutdown();
        } catch(SchedException ex) {
            lastError = Resources.get("RemoteOperationsImpl.shutdownError");
            return OPERATION_FAILED;
        }
        return POSTPONED_SHUTDOWN;
    }

    public JobProperties getJob(String jobNameOrId) throws SchedException {
        try {
            boolean jobFound = false;
            JobProperties job = null;
            JobDb db = business.getJobDb();
            try {
                long l = Long.parseLong(jobNameOrId);
                if (l == 0) throw new NumberFormatException();
                job = db.getJob(new JID(l));
                jobFound = true;
            } catch (NumberFormatException e) {
                // not a numeric id; look the job up by name
            } catch (IllegalArgumentException e) {
                return job;
            }
            if (jobFound) {
                if (job != null) {
                    return job;
                }
            }
            boolean nameFound = false;
            for (SchedIterator it = db.getFolders(); it.hasNext();) {
                Folder folder = (Folder) it.next();
                for (SchedIterator j = db.getJobsByFolder(folder.getId()); j.hasNext();) {
                    JobProperties jj = (JobProperties) j.next();
                    if (jj.getName().equals(jobNameOrId)) {
                        job = jj;
                        nameFound = true;
                        break;
                    }
                }
                if (nameFound) {
                    break;
                }
            }

            return job;
        }catch(Exception ex) {
            throw new SchedException(ex);
        }
    }

    private Folder getFolder(String folderName) throws SchedException {
        try {
            Folder folder = null;

            boolean folderFound = false;
            JobDb db = business.getJobDb();
            try {
                long l = Long.parseLong(folderName);
                folder = db.getFolder(new JID(l));
                folderFound = true;
            } catch (NumberFormatException e) {
                // not a numeric id; look the folder up by name
            } catch (IllegalArgumentException e) {
                return folder;
            }

            if (folderFound) {
                if (folder != null) {
                    return folder;
                }
            }

            for (SchedIterator it = db.getFolders(); it.hasNext();) {
                Folder f = (Folder) it.next();
                if (f.getName().equals(folderName)) {
                    folder = f;
                    break;
                }
            }

            return folder;
        } catch (Exception ex) {
            throw new SchedException(ex);
        }
    }

    private String getTitleString(String str) {
        String convertedStr = str.toUpperCase();
        char firstLetter = convertedStr.charAt(0);
        String restOfLetters = convertedStr.toLowerCase();
        return firstLetter+restOfLetters.substring(1,restOfLetters.length());
    }
}
