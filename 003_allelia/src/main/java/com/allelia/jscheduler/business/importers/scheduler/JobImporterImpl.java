/*
 * Imports folders and job definitions from a remote scheduler agent session into this program's
 * job database. After connect opens the session, getFolderList returns the folder list. In the
 * same pass it fetches and parses every job definition into JobProperties with temporary negative
 * ids, caching them per folder for getRemoteJobs. copyJob and createFolder only queue items. save
 * writes the queued folders first, moves jobs onto the new folder ids, creates the jobs and
 * returns their collected property records. disconnect closes the session and drops whatever is
 * still queued.
 */
package com.allelia.jscheduler.business.importers.scheduler;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.remotecontrol.PropertyRecord;
import com.allelia.jscheduler.business.remotecontrol.RemoteControlUtil;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.scheduler.j24x7;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class JobImporterImpl implements JobImporter {
    private Business business;
    private j24x7 server  ;
    /**
     * PropertyRecords returned by rcUtil while definitions are parsed. save picks out each copied
     * job's records by object identity.
     */
    private ArrayList recordList = new ArrayList();
    private ArrayList copiedJobs = new ArrayList();
    private ArrayList createdFolders = new ArrayList();
    /**
     * Maps a folder JID to the list of jobs parsed for that folder, and is rebuilt on every
     * getFolderList. Jobs with no known folder sit under a null key. Lookups rely on JID's equals
     * and hashCode.
     */
    private HashMap folderJobMap = new HashMap();
    private boolean connected = false;
    private RemoteControlUtil rcUtil;
    private static final String TAB = "\t";
    /**
     * Used as a StringTokenizer delimiter set, so each character is a separate delimiter. With
     * "\r\n", either character splits the text and empty lines are dropped.
     */
    private static final String ENTER = System.getProperty("line.separator");
    private static final String FOLDER = "FOLDER";
    private static final String VARIABLE_HEADER = "[Variables]";
    private static final String TEMPLATE_HEADER = "[Template]";
    private static final String BODY_HEADER = "[Body]";

    /**
     * getJobDefinition return codes that are not treated as errors. The job is then built from its
     * job-list line and marked fully protected.
     */
    private static final int JOB_PROTECTED = -0x3;
    private static final int STATE_UNKNOWN = -0x4;

    private Logger log = Logger.getLogger(JobImporterImpl.class);
    private String dateFormat;
    /**
     * Initial value of the holders that receive the folder and job lists; setDefault replaces it.
     */
    private String defaultStr = "";
    /**
     * Shared by jobs and folders and decremented before each use, so temporary ids run -1, -2, …
     * and are unique within a session. It is reset on connect and on disconnect.
     */
    private int idCounter = 0;

    public JobImporterImpl(Business business) {
        this.business = business;
        server = new j24x7();
        rcUtil = new RemoteControlUtil(business);
    }


    @Override
    public void connect(String host, int port, String login, String password) throws SchedException {
        Integer ret = null;
        idCounter = 0;
        try {
            // A RemoteException becomes REMOTE_OPERATION_FAILED. A negative return leaves
            // connected false and makes checkResult throw REMOTE_OPERATION_ERROR.
            ret = server.openSession(host, new Integer(port), login, password, "");
            if (ret.intValue()>=0) {
                connected = true;
            }
        } catch (RemoteException e) {
            throw new SchedException(SchedException.REMOTE_OPERATION_FAILED);
        }
        checkResult(ret);
    }

    @Override
    public void disconnect() throws SchedException {
        // Calling disconnect without a connection throws the unchecked IllegalStateException.
        checkConnected();
        Integer ret= null;

        try {
            // connected is cleared before checkResult, so a negative close result still leaves the
            // importer disconnected with its queues emptied.
            ret = server.closeSession();
            connected = false;
            copiedJobs.clear();
        } catch (RemoteException e) {
            throw new SchedException(SchedException.REMOTE_OPERATION_FAILED);
        }

        idCounter = 0;
        copiedJobs.clear();
        createdFolders.clear();
        checkResult(ret);
    }

    @Override
    public List getFolderList() throws SchedException {
        checkConnected();

        ArrayList list = new ArrayList();
        StringHolder holder = new StringHolder(defaultStr);
        Integer ret = null;

        // The script reads the short date format from the registry and returns it as output. It is
        // stored in dateFormat and later put in front of each job definition.
        String script = "Dim( result, string )\n" +
                        "RegistryGetKey( \"HKEY_USERS\\\\.DEFAULT\\\\Control Panel\\\\International\", \"sShortDate\", \"STRING\", result )\n" +
                        "FileSave( output, result )";

        try {
            StringHolder h = new StringHolder("");
            server.utilRunScript(script, h);
            dateFormat = (String)h.getValue();

            ret = server.getFolderList(holder, Boolean.FALSE);
        } catch (RemoteException e) {
            throw new SchedException(SchedException.REMOTE_OPERATION_FAILED);
        }

        checkResult(ret);

        final String ss = (String)holder.getValue();
        // Folder lines have the form "id<TAB>name". For example, "12\tReports" gives id 12 and
        // name Reports, and lines without a tab are skipped.
        final StringTokenizer strTokenizer = new  StringTokenizer(ss, ENTER);
        while (strTokenizer.hasMoreTokens()) {
            String token = strTokenizer.nextToken();
            int num = token.indexOf(TAB);
            if (num!=-1) {
                Folder folder = new Folder();
                String id = token.substring(0, num);
                folder.setId(new JID( id));
                num+=TAB.length();
                if (num>token.length()) continue;
                // A tab as the last character gives an empty folder name.
                String name = token.substring(num, token.length());
                folder.setName(name);
                list.add(folder);
            }
        }

        StringHolder listEx =  new StringHolder(defaultStr);
        try {
            // Each job-list line starts with the job id and a tab. For protected jobs, its second
            // and third fields are also read as the name and folder id.
            ret = server.getJobListEx(listEx, Boolean.FALSE, FOLDER);
        } catch (RemoteException e) {
            throw new SchedException(SchedException.REMOTE_OPERATION_FAILED);
        }

        checkResult(ret);
        final String list2 = (String)listEx.getValue();
        // Cleared so that repeated calls rebuild the cache instead of appending to it.
        folderJobMap.clear();
        StringTokenizer strTokenizer2 = new  StringTokenizer(list2, ENTER);
        StringHolder holder2 = new StringHolder(defaultStr);
        while (strTokenizer2.hasMoreTokens()) {
            String token = strTokenizer2.nextToken();
            int num = token.indexOf(TAB);
            if (num!=-1) {
                String id = token.substring(0, num);
                holder2.setValue("");
                String description = null;
                String sql = null;
                String msgSql = null;
                String jobScript = null;
                String monthOfYear = null;
                JobProperties job =  new JobProperties();
                Integer defRet = null;
                try {
                    // The definition result decides the branch below.
                    defRet = server.getJobDefinition(id, holder2, Boolean.FALSE);
                    StringHolder sh = new StringHolder("");
                    // These texts are fetched one by one because the matching keys are skipped
                    // when the definition is parsed. They are applied after parsing, and
                    // ALL_DAY_TYPE is applied last of all.
                    ret = server.getJobProperty(id, "SQL", sh);
                    sql = (String)sh.getValue();
                    sh.setValue("");
                    ret = server.getJobProperty(id, "SCRIPT", sh);
                    jobScript = (String)sh.getValue();
                    sh.setValue("");
                    ret = server.getJobProperty(id, "DESCRIPTION", sh);
                    description = (String)sh.getValue();
                    sh.setValue("");

                    ret = server.getJobProperty(id, "MSG_SQL", sh);
                    msgSql = (String)sh.getValue();
                    sh.setValue("");

                    ret = server.getJobProperty(id, "ALL_DAY_TYPE", sh);
                    monthOfYear = (String)sh.getValue();

                } catch (RemoteException e) {
                    throw new SchedException(SchedException.REMOTE_OPERATION_FAILED);
                }

                //handling protected and unknown jobs
                JID folderId = null;
                // defRet is unboxed and compared with the two tolerated codes, and any other
                // negative value throws. The protected branch reads three tab fields, so a shorter
                // line makes StringTokenizer throw NoSuchElementException.
                if (defRet!=JOB_PROTECTED && defRet!=STATE_UNKNOWN) {
                    checkResult(defRet);
                } else {
                    StringTokenizer tok = new  StringTokenizer(token, TAB);
                    tok.nextToken();
                    job.setName(tok.nextToken());
                    job.setSecuredLevel(JobProperties.SECURE_FULL_PROTECTED, "");
                    folderId = new JID(tok.nextToken());
                }
                String s =(String)holder2.getValue();
                // Adding the date format as an ordinary key=value line lets rcUtil apply it like
                // any other property.
                s = "tDateFormatStr=" + dateFormat + ENTER+s;


                StringTokenizer tokenizer = new StringTokenizer(s, ENTER);
                // Lines after [Template] or [Body] are skipped until [Variables] appears. Lines
                // before any header are parsed, and the header lines themselves contain no '=' and
                // are ignored.
                boolean commentSection = false;
                // Set before parsing so that a monthly-type key in the definition can override it.
                job.getRecPattern().setMonthlyType(RecurrencePattern.RUN_ON_THE);
                Map messages = new HashMap();
                while (tokenizer.hasMoreTokens()) {
                    String var = tokenizer.nextToken();

                    if (TEMPLATE_HEADER.equals(var)) {
                        commentSection = true;
                    };

                    if (VARIABLE_HEADER.equals(var)) {
                        commentSection = false;
                    };
                    if (BODY_HEADER.equals(var)) {
                        commentSection = true;
                    };

                    // Skips lines of zero or one character and lines starting with ';'.
                    if (commentSection==false && var.length()>1 && var.charAt(0)!=';') {

                        // key=value line
                        int index = var.indexOf('=');
                        // The first '=' splits the line, so "NAME=a=b" gives key NAME and value
                        // "a=b". Lines like "KEY=" with nothing after the '=' are ignored.
                        if (index!=-1 && index!=var.length()-1) {
                            String key = var.substring(0, index).trim();

                            //skip properties that are not applied from the definition
                            if ("SQL".equals(key) || "SCRIPT".equals(key) || "DESCRIPTION".equals(key) || "MSG_SCRIPT".equals(key) || "MSG_SQL".equals(key))
                                continue;

                            String value = var.substring(index+1, var.length()).trim();

                            // A FOLDER key (FOLDER_ID from this program's own server) replaces any
                            // folder taken from the list line.
                            if (FOLDER.equals(key) || "FOLDER_ID".equals(key)) {
                                // A folder key in the definition replaces the folder taken from
                                // the list line. Without one, folderId stays null unless the job
                                // is protected.
                                folderId = new JID(value);
                                continue;
                            }

                            // A non-null record is kept in recordList so that save can return it
                            // with the job.
                            PropertyRecord rec = rcUtil.setPropertyValue(job, key, value);

                            if (rec!=null)
                                recordList.add(rec);

                            // MSG_ values are gathered and handed to setDependentMessageProperties
                            // once all lines have been applied.
                            if (key.startsWith("MSG_")) {
                                messages.put(key, value);
                            }
                        }
                    }
                }

                rcUtil.setDependentMessageProperties(job, messages);
                job.setFolderId(folderId);
                idCounter--;
                job.setId(new JID(idCounter));

                // Jobs are grouped by folder for getRemoteJobs, creating each folder's list on
                // first use.
                ArrayList list3 = (ArrayList)folderJobMap.get(folderId);
                if (list3==null) {
                    list3 = new ArrayList();
                    folderJobMap.put(folderId,list3);
                }
                list3.add(job);
                job.setDescription(description);

                // SQL job
                if (job.getType()==JobProperties.TYPE_SQL)
                    job.setText(sql);

                // script job
                if (job.getType()==JobProperties.TYPE_SCRIPT)
                    job.setText(jobScript);

                job.getNotificationEvents().setSqlScript(msgSql);

                // Falls back to the business defaults when the definition names no calendar or
                // queue.
                if (job.getCalendarId()==null)
                    job.setCalendarId(business.getJobCalendarSet().getDefault().getId());

                if (job.getQueueId()==null)
                    job.setQueueId(business.getQueueSet().getDefault().getId());

                // Applied last so it overrides whatever the definition lines set; its record is
                // not collected.
                if (monthOfYear!=null) {
                    rcUtil.setPropertyValue(job, "ALL_DAY_TYPE", monthOfYear);
                }
            }
        }

        return list;
    }

    @Override
    public List getRemoteJobs(JID folderId) throws SchedException {
        // Returns the cached list itself from the last getFolderList call. An unknown folder gives
        // a new empty list, and no connection check is made.
        ArrayList jobs = (ArrayList)folderJobMap.get(folderId);
        if (jobs==null)
            jobs = new ArrayList();

        return jobs;
    }

    @Override
    public void copyJob(JobProperties job) {
        // Only queued; nothing is written until save.
        copiedJobs.add(job);
    }

    @Override
    public JID createFolder(Folder folder) {
        // Uses the same counter as jobs, so a folder's temporary id never equals a job's id from
        // the same session.
        idCounter--;
        JID id = new JID(idCounter);

        createdFolders.add(folder);
        folder.setId(id);

        return id;
    }


    @Override
    public ImportResult save() throws SchedException {

        ArrayList copiedRecords = new ArrayList();
        JobDb jobDb = business.getJobDb();
        HashMap idMap = new HashMap();
        // Folders are created first so that jobs can be moved to them. For example, a job queued
        // with temporary folder -3 gets the id that createFolder returned for -3. Jobs in existing
        // folders keep their folder id.
        int l = createdFolders.size();
        for (int i =0; i<l; i++) {
            Folder folder = (Folder)createdFolders.get(i);
            JID newId = jobDb.createFolder(folder);
            idMap.put(folder.getId() , newId);
        }

        l = copiedJobs.size();
        for (int i =0; i<l; i++) {
            JobProperties job = (JobProperties)copiedJobs.get(i);
            JID id =  (JID)idMap.get(job.getFolderId());

            if (id!=null)
                job.setFolderId(id);

            jobDb.createJob(job);
            // Collects only the records whose job is this exact object.
            List records = getRecords(job);
            copiedRecords.addAll(records);
        }

        // One database save after all folders and jobs are created.
        jobDb.save();
        // The count is taken before the queues are cleared. If an exception is thrown earlier, the
        // queues remain filled.
        ImportResult result = new ImportResult(copiedRecords, copiedJobs.size());

        copiedJobs.clear();
        createdFolders.clear();

        idMap.clear();
        return result;
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Connection was not established");
        }
    }

    private void checkResult(Integer ret) throws SchedException {
        // Any negative agent return code is reported as REMOTE_OPERATION_ERROR.
        if (ret.intValue()<0) {
            throw new SchedException(SchedException.REMOTE_OPERATION_ERROR);
        }
    }

    private ArrayList getRecords(JobProperties job) {
        ArrayList records =  new ArrayList();
        int l = recordList.size();
        for (int j = 0; j<l; j++) {
            PropertyRecord rec =   (PropertyRecord)recordList.get(j);
            // Compared by reference, so only records produced for this same JobProperties instance
            // match.
            if (rec.getJob()==job ) {
                records.add(rec);
            }
        }
        return records;
    }

    /**
     * Lets subclasses replace the remote server object created in the constructor.
     */
    protected void setServer(j24x7 server) {
        this.server = server;
    }

    protected boolean isConnected() {
        return connected;
    }

    protected void setDefault(String ss) {
        defaultStr = ss;
    }
}
