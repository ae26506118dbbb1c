package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.MiscUtils;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.oblalio.report.beans.Report;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RemoteOperationsImpl
implements RemoteOperations
{
    private final static String LINE_SEPARATOR =
        System.getProperty("line.separator");


    private BusinessInternal business;
    private Logger log = Logger.getLogger(RemoteOperationsImpl.class);
    private String lastError;
    private HashMap defaultOptions = new HashMap();
    private RemoteControlUtil rcUtil;

    private class DbProfileParseResult
    {
        Integer resultCode;
        String interfaceNameParsed;
        String profileNameParsed;

        String lastError;

        /**
         * @return Returns the lastError.
         */
        public String getLastError() {
            return lastError;
        }

        /**
         * @param lastError The lastError to set.
         */
        public void setLastError(String lastError) {
            this.lastError = lastError;
        }

        /**
         * @return Returns the interfaceNameParsed.
         */
        public String getInterfaceNameParsed() {
            return interfaceNameParsed;
        }

        /**
         * @param interfaceNameParsed The interfaceNameParsed to set.
         */
        public void setInterfaceNameParsed(String interfaceNameParsed) {
            this.interfaceNameParsed = interfaceNameParsed;
        }

        /**
         * @return Returns the profileNameParsed.
         */
        public String getProfileNameParsed() {
            return profileNameParsed;
        }

        /**
         * @param profileNameParsed The profileNameParsed to set.
         */
        public void setProfileNameParsed(String profileNameParsed) {
            this.profileNameParsed = profileNameParsed;
        }

        /**
         * @return Returns the resultCode.
         */
        public Integer getResultCode() {
            return resultCode;
        }

        /**
         * @param resultCode The resultCode to set.
         */
        public void setResultCode(Integer resultCode) {
            this.resultCode = resultCode;
        }
    }

    //***************************************************************~~~~~~~~~~private helper method

    private JobAgent getJobAgent(String agentName) {
        try {
            return business.getAgentSet().get(agentName);
        }
        catch (Exception e) {
            return null;
        }
    }

    private JobQueue getJobQueue(String queueName) {
        Enumeration queues = business.getQueueSet().queues();
        JobQueue jq = null;

        while (queues.hasMoreElements()) {
            jq = (JobQueue)queues.nextElement();
            if (jq.getName().equals(queueName)) break;
            else jq = null;
        }
        return jq;
    }

    public Integer getJobQueueEx(String name,StringHolder queue_data,Boolean html) throws RemoteException
    {
        if (queue_data==null || html==null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        JobQueue jq = getJobQueue(name);
        if (jq==null) {
            lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
            return NOT_FOUND;
        }

        StringBuffer sb = new StringBuffer();
        if (html.booleanValue()) {
            sb.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Job Queues</b></TH></TR>");
            sb.append(LINE_SEPARATOR);
            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Queue Name");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(StringUtil.encodeHTML(jq.getName()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Maximum Number of Queued Jobs");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(jq.getSize()==1000?"Unlimited":String.valueOf(jq.getSize()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Maximum Disk Space Allocation");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(jq.getMaxDiskSize()==0?"Unlimited":String.valueOf(jq.getMaxDiskSize()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Send Email Alert When Queue Is At or Near Capacity");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(String.valueOf(jq.getCapacityAlert()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Email Sender/Account");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(StringUtil.encodeHTML(jq.getEmailSender()));
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Email Password");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            if (jq.getPasswordWithEncryption()==null||"".equals(jq.getPasswordWithEncryption()))
                sb.append("&nbsp;");
            else
            {
                for (int i=0,l=jq.getPasswordWithEncryption().length(); i<l; i++)
                    sb.append('*');
            }
            sb.append("</TD></TR>");
            sb.append(LINE_SEPARATOR);

            sb.append("<TR>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append("Recipients");
            sb.append("</TD>");
            sb.append("<td align=\"left\" valign=\"top\">");
            sb.append(StringUtil.encodeHTML(jq.getAlertRecipient()));
            sb.append("</TD></TR>");

            sb.append("</TABLE>");
        }
        else
        {
            sb.append(jq.getName()); sb.append('\t');
            sb.append(String.valueOf(jq.getSize())); sb.append('\t');
            sb.append(String.valueOf(jq.getMaxDiskSize())); sb.append('\t');
            sb.append(String.valueOf(jq.getCapacityAlert())); sb.append('\t');
            sb.append(jq.getEmailSender()); sb.append('\t');
            sb.append(jq.getPasswordWithEncryption()); sb.append('\t');
            sb.append(jq.getAlertRecipient());
        }

        queue_data.setValue(sb.toString());
        // only the HTML form masks the password, so only that form is logged
        if (html.booleanValue())
            log.debug(sb.toString());
        return OPERATION_SUCCESSED;
    }

    //***************************************************************~~~~~~~~~~private helper method

    private DbInterface getODBCInterface()
    {
        ProfileManager pm = business.getDbProfileManager();
        DbInterface result = null;
        List iface_list = pm.getInterfaceList();
        int n = iface_list.size();
        for (int j=0; j<n; j++) {
            DbInterface di = (DbInterface) iface_list.get(j);
            if (ProfileManager.ODBC_INTERFACE_NAME.equals(di.getName())) {
                result = di;break;
            }
        }
        return result;
    }

    private DbInterface getDbInterfaceByName(String db_interface_name)
    {
        ProfileManager pm = business.getDbProfileManager();
        DbInterface result = null;
        List iface_list = pm.getInterfaceList();
        int n = iface_list.size();
        for (int j=0; j<n; j++) {
            DbInterface di = (DbInterface) iface_list.get(j);
            if (db_interface_name.equals(di.getName())) {
                result = di;break;
            }
        }
        return result;
    }

    private DbProfile getOdbcDbProfileByName(String name)
    {
        ProfileManager pm = business.getDbProfileManager();
        DbInterface odbc = getODBCInterface();
        DbProfile result = null;
        List profile_list = pm.getProfileList(odbc.getId());
        int n = profile_list.size();
        for (int j=0; j<n; j++) {
            DbProfile dp = (DbProfile) profile_list.get(j);
            if (dp.getName().equals(name)) {
                result = dp;break;
            }
        }
        return result;
    }

    private DbProfile getDbProfileByName(JID dbInterfaceId, String name)
    {
        ProfileManager pm = business.getDbProfileManager();
        DbProfile result = null;
        List profile_list = pm.getProfileList(dbInterfaceId);
        int n = profile_list.size();
        for (int j=0; j<n; j++) {
            DbProfile dp = (DbProfile) profile_list.get(j);
            if (dp.getName().equals(name)) {
                result = dp;break;
            }
        }
        return result;
    }

    private void addPropertyIgnoredLogRecord(String propertyName, 
        JobProperties jp, String log_msg)
    {
        com.allelia.jscheduler.business.log.Logger logger = 
            business.getLogger();
        LogRecord lr = null;
        if (jp==null)
        {
            lr = new LogRecord(1, log_msg);
                lr.setJobName(LogRecord.GLOBAL_LOG_NAME);
        }
        else
        {
            lr = new LogRecord(jp, 1, log_msg);
            JID jid = jp.getId();
            if (jid==null)
            {
                if (log_msg==null)
                    log_msg = 
                        Resources.get("RemoteOperationsImpl.creatingPropertyNotUsed", propertyName);
                lr.setMessage(log_msg);
                lr.setJobName(LogRecord.GLOBAL_LOG_NAME);
            }
        }
        logger.addLogRecord(lr);
    }

    //***************************************************************~~~~~~~~~~private helper method

    private void initDefaultOptionsMap() {
        defaultOptions.put("EmailInterface", "SMTP");
        defaultOptions.put("SyncDriver", "WinSock");
    }

    private DbProfileParseResult parseDbProfileWithParameters(
        String dbProfileNameIn, String scheme, String dbInterface, String data_source,
        boolean isCreatingProfile)
    {
        DbProfileParseResult r = new DbProfileParseResult();
        if (scheme==null || "".equals(scheme) ||
            dbInterface==null || "".equals(dbInterface) ||
            data_source==null || "".equals(data_source))
        {
            r.setLastError(Resources.get("RemoteOperationsImpl.requiredParamMissed"));
            r.setResultCode(OPERATION_FAILED);
            return r;
        }

        return parseDbProfile(dbProfileNameIn, r, isCreatingProfile);
    }

    //***************************************************************~~~~~~~~~~private helper method

    private DbProfileParseResult parseDbProfile(String dbProfileNameIn, 
        DbProfileParseResult r, boolean isCreatingProfile)
    {
        StringTokenizer st = new StringTokenizer(dbProfileNameIn, "/");

        int n = st.countTokens();

        if (n < 2) {
            r.setLastError(Resources.get("RemoteOperationsImpl.dbProfileInterfaceNameEmpty"));
            r.setResultCode(OPERATION_FAILED);
            return r;
        }
        else if (n > 2) {
            r.setLastError(Resources.get("RemoteOperationsImpl.dbProfileNameInvalid"));
            r.setResultCode(OPERATION_FAILED);
            return r;
        }

        String dbInterfaceNameParsed = st.nextToken();
        String dbProfileNameParsed = st.nextToken();
        if (isCreatingProfile)
        {
            ProfileManager pm = business.getDbProfileManager();
            if (pm.hasDbProfileName(dbProfileNameParsed, null))
            {
                r.setLastError(Resources.get("RemoteOperationsImpl.dbProfileNameBusy", dbProfileNameParsed));
                r.setResultCode(OPERATION_FAILED);
                return r;
            }
        }
        r.setProfileNameParsed(dbProfileNameParsed);
        r.setInterfaceNameParsed(dbInterfaceNameParsed);
        r.setResultCode(OPERATION_SUCCESSED);
        return r;
    }
    
    //***************************************************************~~~~~~~~~~private helper method

    private void appendDbProfilesToStringBuffer(List profile_list,
                                                boolean html, StringBuffer sb,
                                                boolean profileNameOnly,
                                                String dbInterfaceNameIn)
    {
        for (int j=0,n=profile_list.size(); j<n; j++)
        {
            DbProfile dp = (DbProfile) profile_list.get(j);
            String pfName = dp.getName();

            if (html) {

                sb.append("<TR><TD>");
                    if (!profileNameOnly) {
                        sb.append(StringUtil.encodeHTML(dbInterfaceNameIn)).append('/').
                            append(StringUtil.encodeHTML(pfName));
                    }
                    else
                    {
                        sb.append(StringUtil.encodeHTML(pfName));
                    }
                sb.append("</TD></TR>");
                sb.append(LINE_SEPARATOR);
            }
            else {
                if (!profileNameOnly) {
                    sb.append(dbInterfaceNameIn).append('/').append(pfName);
                }
                else
                    sb.append(pfName);
                sb.append(LINE_SEPARATOR);
            }
        }
    }

    //***************************************************************~~~~~~~~~~private helper method

    private void appendDbInterfacesToStringBuffer(List interface_list,
                                                  boolean html, StringBuffer sb)
    {
        for (int j=0,n=interface_list.size(); j<n; j++) {
            DbInterface di = (DbInterface) interface_list.get(j);
            String ifaceName = di.getName();
            String dr_path = di.getDriverPath();
            String dr_class_name = di.getDriverClassName();

            if (html) {

                sb.append("<TR><TD>");
                sb.append(StringUtil.encodeHTML(ifaceName));
                sb.append("</TD><TD>");
                sb.append(StringUtil.encodeHTML(dr_path));
                sb.append("</TD><TD>");
                sb.append(StringUtil.encodeHTML(dr_class_name));
                sb.append("</TD></TR>");
                sb.append(LINE_SEPARATOR);
            }
            else {
                sb.append(ifaceName).append("\t").append(dr_path).
                    append("\t").append(dr_class_name);
                sb.append(LINE_SEPARATOR);
            }
        }
    }
    
    //***************************************************************~~~~~~~~~~private helper method

    private String scriptLibraryComand(String scriptLibraryCmd,
        boolean isOutRequested, String statement)
        throws SchedException, IOException 
    {
        String libraryDataOut = null;
        String jalDirName = System.getProperty("user.dir") + 
            java.io.File.separator + "JAL";
        File fScriptLibraryFile = java.io.File.createTempFile("24x7_", null);
        String scriptLibraryFile = fScriptLibraryFile.getCanonicalPath();

        String[] cmds;
        if (statement==null)
            cmds = new String [] {jalDirName+File.separator+"jal.exe", 
                "/LIBRARY", "/"+scriptLibraryCmd, scriptLibraryFile};
        else
            cmds = new String [] {jalDirName+File.separator+"jal.exe", 
                "/LIBRARY", "/"+scriptLibraryCmd, statement, scriptLibraryFile};

        File fJalDir = new File(jalDirName);
        RunnerUtils.runProcessAndWait(cmds, fJalDir);

        if (isOutRequested && fScriptLibraryFile.exists())
        {
            JavaScriptCommand jsc = new JavaScriptCommand();
            libraryDataOut = jsc.execFileReadAll(scriptLibraryFile);
        }
        if (fScriptLibraryFile.exists())
        {
            fScriptLibraryFile.delete();
        }
        return libraryDataOut;
    }


    public Integer scriptLibraryExport(StringHolder library_data)
    throws RemoteException
    {
        try {
            String jal_data = scriptLibraryComand("EXPORT", true, null);
            library_data.setValue(jal_data);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    public Integer scriptLibraryDir(StringHolder list_data)
    throws RemoteException {
        try {
            String jal_data = scriptLibraryComand("DIR", true, null);
            list_data.setValue(jal_data);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    public Integer scriptLibraryStatementExport(String statementName, StringHolder library_data)
    throws RemoteException
    {
        try {
            String jal_data = scriptLibraryComand("DESCRIBE", true, statementName);
            library_data.setValue(jal_data);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    public Integer scriptLibraryStatementDelete(String statementName)
    throws RemoteException
    {
        try {
            scriptLibraryComand("DELETE", false, statementName);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    public Integer scriptLibraryStatementModify(String statementName, String library_data)
    throws RemoteException
    {
        try {
            String jalDirName = System.getProperty("user.dir") + 
                java.io.File.separator + "JAL";
            File fScriptLibraryFile = java.io.File.createTempFile("24x7_", null);
            String scriptLibraryFile = fScriptLibraryFile.getCanonicalPath();

            JavaScriptCommand jsc = new JavaScriptCommand();
            jsc.execFileSave(scriptLibraryFile, library_data);

            String[] cmds = new String [] {jalDirName+File.separator+"jal.exe", 
                "/LIBRARY", "/"+"MODIFY", statementName, scriptLibraryFile};
            File fJalDir = new File(jalDirName);
            RunnerUtils.runProcessAndWait(cmds, fJalDir);

            if (fScriptLibraryFile.exists())
                fScriptLibraryFile.delete();
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.scriptLibraryIOError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    public Integer getJobDependencies(Integer jobID, StringHolder result_xml)
    throws RemoteException
    {
        try {
            JID jobId = (jobID==null)?null:new JID(jobID.intValue());
            String exportXML = rcUtil.getJobDependenciesXML(jobId);
            result_xml.setValue(exportXML);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.dependenciesExportError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    public Integer setJobDependencies(String dependenciesXml)
    throws RemoteException
    {
        try {
            rcUtil.setJobDependenciesFromXML(dependenciesXml);
            return OPERATION_SUCCESSED;
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.dependenciesImportError");
            log.error(lastError, e);
            return OPERATION_FAILED;
        }
    }

    //***************************************************************~~~~~~~~~~private helper method

    private DbProfile getLogDbProfile()
    throws SchedException
    {
        DbProfile logProfile = null; 
        Options o = business.getSettings().getOptions();
        if (o.isLogToDatabase())
        {
            ProfileManager pm = business.getDbProfileManager();
            logProfile = pm.getProfile(o.getLogDatabaseProfile());
        }
        return logProfile;
    }

    private DbProfile getLogDbProfile(boolean loadDriver)
    throws SchedException
    {
        DbProfile logProfile = getLogDbProfile();

        if (logProfile==null)
            return logProfile;

        if (loadDriver)
        try {
            ProfileManager pm = business.getDbProfileManager();
            DbInterface dbi = pm.getProfilesInterface(logProfile.getId());
            SqlConnector.loadDriver(dbi);
            if (System.getProperty("java.class.path").
                indexOf(dbi.getDriverPath()) == -1)
            {
                MiscUtils.classPathAddFile(dbi.getDriverPath());
            }
        }
        catch (Exception e)
        {
            throw new SchedException(e);
        }

        return logProfile;
    }

    public Integer getReportList(StringHolder reportList, Boolean html)
    throws RemoteException
    {
        if (reportList==null || html==null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer sb = new StringBuffer();
        try {
            Enumeration reports = business.getReportSet().reports();
            final ArrayList tmp_array = new ArrayList();

            if (html.booleanValue()) {
                sb.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\"><b>Reports</b></TH></TR>");
                sb.append(LINE_SEPARATOR);
            }

            while (reports.hasMoreElements()) {
                Report r = (Report)reports.nextElement();
                if (html.booleanValue()) {
                    tmp_array.add(r.getName());
                }
                else {
                    tmp_array.add(String.valueOf(r.getReportId()) +
                        '\t' + r.getName());
                }
            }

            Collections.sort(tmp_array,
                new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        String reportName_1 = (obj1 instanceof String) ? 
                            (String) obj1 : "";
                        String reportName_2 = (obj2 instanceof String) ?
                                (String) obj2 : "";
                        return reportName_1.compareToIgnoreCase(reportName_2);
                    }
                }
            );

            for (Iterator it=tmp_array.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                if (html.booleanValue()) {
                    sb.append("<TR><TD>");
                    sb.append(StringUtil.encodeHTML((String)obj));
                    sb.append("</TD></TR>");
                    sb.append(LINE_SEPARATOR);
                }
                else {
                    sb.append((String)obj);
                    sb.append(LINE_SEPARATOR);
                }
            }
        }
        catch (Exception e) {
            lastError = Resources.get("RemoteOperationsImpl.repoDbError", e.getMessage());
            return OPERATION_FAILED;
        }
        if (html.booleanValue()) {
            sb.append("</TABLE>");
        }

        reportList.setValue(sb.toString());

        return OPERATION_SUCCESSED;
    }
}
