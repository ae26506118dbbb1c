package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Every operation reports its outcome as a status code (OPERATION_SUCCESSED, OPERATION_FAILED or
 * NOT_FOUND). Failures put a readable message in lastError instead of throwing. There is one
 * lastError per instance, and a successful call does not clear it, so it always holds the message
 * of the most recent failure.
 */
public class RemoteOperationsImpl implements RemoteOperations {
    private BusinessInternal business;

    private String lastError;

    /**
     * Log4J logger
     */
    private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Holds the outcome of splitting an "interface/profile" name. Callers compare resultCode with
     * OPERATION_FAILED and, on failure, copy lastError into the outer lastError.
     */
    private class DbProfileParseResult {
        private String lastError;

        private String interfaceNameParsed;
        private String profileNameParsed;
        private Integer resultCode;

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

    /**
     * Returns the message of the most recent failed call. Because success does not reset it, read
     * it only after a call returned a failure code.
     */
    @Override
    public String getLastError() throws RemoteException {
        return lastError;
    }

    @Override
    public Integer test(Integer value) throws RemoteException {
        return value;
    }

    @Override
    public Integer addAgentProfile(String agentName, String protocol, String location, String port, String agentType) throws RemoteException {
        if (agentName == null || protocol == null || location == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        if ("WinSock".equalsIgnoreCase(protocol)) {
            JobAgent jobAgent = new JobAgent();
            jobAgent.setName(agentName);
            jobAgent.setLocation(location);
            try {
                // A non-numeric port such as "80a" fails the whole call before anything is added.
                // The numeric range is not checked here.
                if (port != null)
                    jobAgent.setPort(Integer.parseInt(port));
            } catch (NumberFormatException e) {
                lastError = Resources.get("RemoteOperationsImpl.portInvalid");
                log.error(lastError, e);
                return OPERATION_FAILED;
            }
            // agentType is a single string, so at most one of the 3.x, z/os and encrypt flags is
            // set. A null or unrecognised type sets none of them.
            if ("3.x".equalsIgnoreCase(agentType)) {
                jobAgent.setCsheduler(true);
            }
            if ("z/os".equalsIgnoreCase(agentType)) {
                jobAgent.setZos(true);
            }
            if ("encrypt".equalsIgnoreCase(agentType)) {
                jobAgent.setEncrypted(true);
            }

            AgentSet agentSet = business.getAgentSet();
            try {
                agentSet.add(jobAgent);
            } catch (SchedException e) {
                // The SchedException code is appended after a colon, so the client can tell which
                // store failure occurred.
                String s = "RemoteOperationsImpl.agentAddError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            lastError = Resources.get("RemoteOperationsImpl.communicationError");
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer addDatabaseProfile(String profileName, String driverClassName, String driverPath, String databaseUrl, Boolean autoCommit, String username, String password) throws RemoteException {
        if (profileName == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        ProfileManager pm = business.getDbProfileManager();
        // a name without "/" denotes an ODBC profile, otherwise "interface/profile"
        if (profileName.indexOf('/') == -1) {
            log.fatal("" + pm.hasDbProfileName(profileName, null));
            // Duplicate names are rejected before the ODBC profile is built.
            if (pm.hasDbProfileName(profileName, null)) {
                lastError = Resources.get("RemoteOperationsImpl.dbProfileExists");
                return OPERATION_FAILED;
            }

            DbInterface odbcInterface = getODBCInterface();

            DbProfile dbProfile = new DbProfile();
            dbProfile.setName(profileName);
            dbProfile.setAutoCommit(true);
            dbProfile.setUsername(username);
            dbProfile.setPasswordWithEncryption(password);
            // A null URL leaves the profile's URL unset rather than storing just the prefix.
            if (databaseUrl != null)
                dbProfile.setDatabaseUrl("JDBC:ODBC:" + databaseUrl);
            try {
                pm.addProfile(odbcInterface.getId(), dbProfile);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.cannotAddProfile";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            DbProfileParseResult result = this.parseDbProfileWithParameters(profileName, driverClassName, driverPath, databaseUrl, true);
            if (OPERATION_FAILED.equals(result.getResultCode())) {
                this.lastError = result.getLastError();
                return OPERATION_FAILED;
            }

            String interfaceName = result.getInterfaceNameParsed();
            String parsedProfileName = result.getProfileNameParsed();

            // An interface is created only when none has this name. An existing interface keeps
            // its own driver path and class name, and the values passed in are then not used.
            DbInterface dbInterface = this.getDbInterfaceByName(interfaceName);

            try {
                if (dbInterface == null) {
                    dbInterface = new DbInterface();
                    dbInterface.setName(interfaceName);
                    dbInterface.setDriverPath(driverPath);
                    dbInterface.setDriverClassName(driverClassName);

                    // The id returned by addInterface must be set on the interface before
                    // addProfile reads dbInterface.getId() below.
                    JID interfaceId = pm.addInterface(dbInterface);
                    dbInterface.setId(interfaceId);
                }

                DbProfile dbProfile = new DbProfile();
                dbProfile.setName(parsedProfileName);
                dbProfile.setUsername(username);
                dbProfile.setPasswordWithEncryption(password);
                dbProfile.setAutoCommit(true);
                dbProfile.setDatabaseUrl(databaseUrl);

                pm.addProfile(dbInterface.getId(), dbProfile);
            } catch (SchedException e) {
                this.lastError = Resources.get("RemoteOperationsImpl.databaseError");
                return OPERATION_FAILED;
            }
        }

        // Auto-commit is always on, so the value that was passed is only reported as ignored.
        addPropertyIgnoredLogRecord("AutoCommit", null, null);

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer addHoliday(Integer holidayYear, Integer holidayMonth, Integer holidayDay, String description) throws RemoteException {
        if (holidayYear == null || holidayMonth == null || holidayDay == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        int year = holidayYear;
        if (year < 1900 || year > 3000) {
            lastError = Resources.get("RemoteOperationsImpl.yearInvalid");
            return OPERATION_FAILED;
        }
        int month = holidayMonth;
        if (month < 1 || month > 12) {
            lastError = Resources.get("RemoteOperationsImpl.monthInvalid");
            return OPERATION_FAILED;
        }
        int day = holidayDay;
        if (day < 1 || day > 31) {
            lastError = Resources.get("RemoteOperationsImpl.dayInvalid");
            return OPERATION_FAILED;
        }

        JobCalendarItem jobCalendarItem = new JobCalendarItem();
        jobCalendarItem.setYear(year);
        // calendar items store zero-based months
        jobCalendarItem.setMonth(month - 1);
        jobCalendarItem.setDay(day);

        JobCalendarSet jcSet = business.getJobCalendarSet();
        JobCalendar jc = jcSet.getDefault();
        Set jcItems = jc.getCalendarItems();
        jcItems.add(jobCalendarItem);

        try {
            jcSet.updateCalendar(jc);
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.databaseError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        // The description is not stored; it is only recorded as an ignored property.
        addPropertyIgnoredLogRecord("Description", null, null);

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer closeSession() throws RemoteException {

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteAgentProfile(String agentName) throws RemoteException {
        AgentSet agentSet = business.getAgentSet();
        JobAgent jobAgent = this.getJobAgent(agentName);
        JID agentId = null;
        if (jobAgent != null)
            agentId = jobAgent.getId();
        if (agentId != null) {
            try {
                agentSet.del(agentId);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.delAgentError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            lastError = Resources.get("RemoteOperationsImpl.agentNotFound", agentName);
            return NOT_FOUND;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteDatabaseProfile(String profileName) throws RemoteException {
        ProfileManager pm = business.getDbProfileManager();
        if (profileName.indexOf('/') != -1) {
            DbProfileParseResult result = this.parseDbProfile(profileName, new DbProfileParseResult(), false);
            if (OPERATION_FAILED.equals(result.getResultCode())) {
                this.lastError = result.getLastError();
                return OPERATION_FAILED;
            }

            String interfaceName = result.getInterfaceNameParsed();
            String parsedProfileName = result.getProfileNameParsed();

            DbInterface dbInterface = this.getDbInterfaceByName(interfaceName);

            try {
                if (dbInterface == null) {
                    this.lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
                    return OPERATION_FAILED;
                }

                DbProfile dbProfile = this.getDbProfileByName(dbInterface.getId(), parsedProfileName);

                if (dbProfile == null) {
                    this.lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", parsedProfileName);
                    return OPERATION_FAILED;
                }

                pm.deleteProfile(dbProfile);
            } catch (SchedException e) {
                this.lastError = Resources.get("RemoteOperationsImpl.databaseError");
                return OPERATION_FAILED;
            }
        } else {
            DbInterface odbcInterface = this.getODBCInterface();

            DbProfile profile = null;
            List profileList = pm.getProfileList(odbcInterface.getId());

            for (int i = 0, n = profileList.size(); i < n; i++) {
                DbProfile iProfile = (DbProfile) profileList.get(i);
                // The ODBC profile name is matched case-sensitively.
                if (iProfile.getName().equals(profileName)) {
                    profile = iProfile;
                    break;
                }
            }
            if (profile == null) {
                lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
                return NOT_FOUND;
            }

            try {
                pm.deleteProfile(profile);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.delProfileError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteHoliday(Integer holidayYear, Integer holidayMonth, Integer holidayDay) throws RemoteException {
        if (holidayYear == null || holidayMonth == null || holidayDay == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }
        int year = holidayYear;
        int month = holidayMonth - 1;
        int day = holidayDay;

        JobCalendarSet jcSet = business.getJobCalendarSet();
        JobCalendar jc = jcSet.getDefault();
        Set jcItems = jc.getCalendarItems();
        JobCalendarItem jobCalendarItemFound = null;
        JobCalendarItem jobCalendarItem;
        // Only the first matching item is removed, so each call deletes at most one entry.
        for (Iterator iter = jcItems.iterator(); iter.hasNext(); ) {
            jobCalendarItem = (JobCalendarItem) iter.next();
            if (jobCalendarItem.getYear() == year
                    && jobCalendarItem.getMonth() == month
                    && jobCalendarItem.getDay() == day) {
                jobCalendarItemFound = jobCalendarItem;
                break;
            }
        }
        if (jobCalendarItemFound != null) {
            jcItems.remove(jobCalendarItemFound);

            try {
                jcSet.updateCalendar(jc);
            } catch (SchedException e) {
                String s = "RemoteOperationsImpl.databaseError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
                log.error(Resources.get(s), e);
                return OPERATION_FAILED;
            }
        } else {
            lastError = Resources.get("RemoteOperationsImpl.holidayNotFound");
            return NOT_FOUND;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer deleteJob(String jobName) throws RemoteException {
        JobDb jobDb = business.getJobDb();

        JobProperties jobProperties = null;
        try {
            jobProperties = getJob(jobName);
        } catch (SchedException e) {
            // code 4: job record not found
            if (e.getCode() == 4) {
                lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
            } else {
                String s = "RemoteOperationsImpl.databaseError";
                lastError = Resources.get(s);
                lastError += ": " + e.getCode();
            }
            log.error(lastError, e);
            return OPERATION_FAILED;
        }

        try {
            if (jobProperties != null) {
                if (!jobDb.canDeleteJob(jobProperties.getId())) {
                    lastError = Resources.get("RemoteOperationsImpl.jobProtectedError", jobName);
                    log.error(lastError);
                    return OPERATION_FAILED;
                }
                jobDb.deleteJob(jobProperties.getId());
                // The deletion is saved before success is returned.
                jobDb.save();
            } else {
                lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);

                return OPERATION_FAILED;
            }
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.deleteJobError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer disableJob(String jobName) throws RemoteException {
        JobDb jobDb = business.getJobDb();

        JobProperties jobProperties = null;
        try {
            jobProperties = getJob(jobName);
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.databaseError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }
        if (jobProperties == null) {
            lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        if (jobProperties.getProtectionLevel() != 0) {
            lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorSet", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        jobProperties.setEnabled(false);
        try {
            jobDb.updateJob(jobProperties);
            jobDb.save();
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.disableJobError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer enableJob(String jobName) throws RemoteException {
        JobDb jobDb = business.getJobDb();

        JobProperties jobProperties = null;
        try {
            jobProperties = getJob(jobName);
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.databaseError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }
        if (jobProperties == null) {
            lastError = Resources.get("RemoteOperationsImpl.jobNotFound", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        if (jobProperties.getProtectionLevel() != 0) {
            lastError = Resources.get("RemoteOperationsImpl.jobProtectedErrorSet", jobName);
            log.error(lastError);
            return OPERATION_FAILED;
        }
        jobProperties.setEnabled(true);
        try {
            jobDb.updateJob(jobProperties);
            jobDb.save();
        } catch (SchedException e) {
            String s = "RemoteOperationsImpl.enableJobError";
            lastError = Resources.get(s);
            lastError += ": " + e.getCode();
            log.error(Resources.get(s), e);
            return OPERATION_FAILED;
        }

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getAgentList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        AgentSet agentSet = business.getAgentSet();
        Enumeration e = agentSet.agents();
        List agentList = new ArrayList();
        StringBuffer returnedStr = new StringBuffer();
        if (html) {
            returnedStr.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            returnedStr.append("<b>Remote Agent Profiles</b>");
            returnedStr.append("</TH></TR>");
            returnedStr.append(LINE_SEPARATOR);
        }

        JobAgent jobAgent;
        String agentName;
        while (e.hasMoreElements()) {
            jobAgent = (JobAgent) e.nextElement();
            agentName = jobAgent.getName();
            if (!AgentSet.LOCAL_AGENT_NAME.equals(agentName)) {
                agentList.add(agentName);
            }
        }
        // Names are sorted case-insensitively, so "beta" and "Alpha" come out as "Alpha", "beta".
        Collections.sort(agentList, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        // iter.next() is called exactly once in each branch, which keeps the loop in step with
        // hasNext().
        for (Iterator iter = agentList.iterator(); iter.hasNext(); ) {
            if (html) {
                returnedStr.append("<TR><TD>");
                returnedStr.append((String) iter.next());
                returnedStr.append("</TD></TR>");
                returnedStr.append(LINE_SEPARATOR);
            } else {
                returnedStr.append((String) iter.next());
                returnedStr.append(LINE_SEPARATOR);
            }
        }

        if (html) {
            returnedStr.append("</TABLE>");
        }

        result.setValue(returnedStr.toString());

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getDriverList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer buffer = new StringBuffer();
        if (html) {
            buffer.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            buffer.append("<b>Database Interfaces</b>");
            buffer.append("</TH></TR>");
            buffer.append(LINE_SEPARATOR);
        }

        ProfileManager profileManager = business.getDbProfileManager();
        List interfaceList = profileManager.getInterfaceList();
        this.appendDbInterfacesToStringBuffer(interfaceList, html, buffer);

        if (html) {
            buffer.append("</TABLE>");
        }

        result.setValue(buffer.toString());
        log.debug(buffer.toString());

        return OPERATION_SUCCESSED;
    }

    @Override
    public Integer getDatabaseList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer buffer = new StringBuffer();
        if (html) {
            buffer.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            buffer.append("<b>Database Profiles</b>");
            buffer.append("</TH></TR>");
            buffer.append(LINE_SEPARATOR);
        }

        ProfileManager profileManager = business.getDbProfileManager();
        List interfaceList = profileManager.getInterfaceList();

        for (int i = 0, n = interfaceList.size(); i < n; i++) {
            DbInterface dbInterface = (DbInterface) interfaceList.get(i);
            List profileList = profileManager.getProfileList(dbInterface.getId());

            appendDbProfilesToStringBuffer(profileList, html, buffer, true, null);
        }

        if (html) {
            buffer.append("</TABLE>");
        }

        result.setValue(buffer.toString());
        log.debug(buffer.toString());

        return OPERATION_SUCCESSED;
    }

    /**
     * ODBC profiles are listed first. After them come the profiles of the first interface in
     * getInterfaceList order whose name is not the ODBC interface name, and only that one
     * interface.
     */
    public Integer getODBCDatabaseList(StringHolder result, Boolean html) throws RemoteException {
        if (result == null || html == null) {
            lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
            return OPERATION_FAILED;
        }

        StringBuffer buffer = new StringBuffer();
        if (html) {
            buffer.append("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><TR><TH bgcolor=\"#c0dcc0\">");
            buffer.append("<b>Database Profiles</b>");
            buffer.append("</TH></TR>");
            buffer.append(LINE_SEPARATOR);
        }


        ProfileManager profileManager = business.getDbProfileManager();
        List profileList = profileManager.getProfileList(getODBCInterface().getId());
        appendDbProfilesToStringBuffer(profileList, html, buffer, true, null);

        List interfaceList = profileManager.getInterfaceList();
        for (Iterator it = interfaceList.iterator(); it.hasNext(); ) {
            DbInterface dbInterface = (DbInterface) it.next();
            if (!ProfileManager.ODBC_INTERFACE_NAME.equals(dbInterface.getName())) {
                profileList = profileManager.getProfileList(dbInterface.getId());
                appendDbProfilesToStringBuffer(profileList, html, buffer, false, dbInterface.getName());
                break;
            }
        }

        if (html) {
            buffer.append("</TABLE>");
        }

        result.setValue(buffer.toString());
        log.debug(buffer.toString());
        return OPERATION_SUCCESSED;
    }
}
