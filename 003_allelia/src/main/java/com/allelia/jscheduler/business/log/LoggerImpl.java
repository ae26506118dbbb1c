package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FileUtils;

/**
 * Writes log records to the log file and forwards them to the configured log adaptors. <p>
 */
public class LoggerImpl implements Logger {
    
    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(LoggerImpl.class);

    private Settings settings;
    private Notifier notifier;
    private JobDb jobDb;
    /**
     * Kept newest first: index 0 is the most recent record. The list order decides which records
     * survive trimming and in what order they are returned.
     */
    private List recordList; // list of RecordPosition objects      
    private RandomAccessFile logFile;
    private boolean fileOnly = false; 
    /**
     * After every append, this is the end of our own last line. Any line found beyond it was
     * written by another writer.
     */
    private long lastRecordPos = 0; // the position to start loading records from when a new record is added.
    private HtmlLogger htmlLogger = null; 

    // instances of AbstractLogAdaptor
    ArrayList logAdaptors = new ArrayList();

    /**
     * Constructor. The log file is opened in the init method.<p>
     */
    public LoggerImpl(Settings settings, Notifier notifier, JobDb jobDb) {
        this.settings = settings;
        this.notifier = notifier;
        this.jobDb = jobDb;
    }

    /**
     * Sets the log mode. <p>
     *
     * @param fileOnly true to only write to the file without keeping the record positions in memory
     */
    @Override
    public void setLogMode(boolean fileOnly) {
        this.fileOnly = fileOnly;
    }

    /**
     * Opens the log file and loads the positions of the existing records. <p>
     *
     * @param archiveOnStart whether an existing log file should be archived under a time-stamped name
     *
     * @throws SchedException to scheduler
     */
    @Override
    public void init(boolean archiveOnStart) throws SchedException {
        try {
            if (logFile != null) {
                throw new IllegalStateException("Log file is already opened!");
            }

            Options options = settings.getOptions();

            // Relative path, so the file is resolved against the process working directory.
            File curLog = new File("scheduler.log");

            if (curLog.exists()) {
                // possibly clean it up
                if (options.isClearLogOnStartup() && !fileOnly) { // we can't delete the file if already open
                    curLog.delete();
                    curLog.createNewFile();
                } else if (archiveOnStart) { // archive the current log for future reference.
                    if (!fileOnly) {
                        SimpleDateFormat df = new SimpleDateFormat("-yyyyMMdd-HHmmss");
                        Date dt = Calendar.getInstance().getTime();
                        // The name is "scheduler" plus the "-yyyyMMdd-HHmmss" stamp plus ".log".
                        // Two archives within the same second would get the same name.
                        String archiveFN = "scheduler.log"
                                .substring(0, "scheduler.log".lastIndexOf("."))
                                + df.format(dt)
                                + ".log";
                        curLog.renameTo(new File(archiveFN));
                        curLog = new File("scheduler.log");
                        curLog.createNewFile();
                    }
                } else if (curLog.length() > 1048576L) {
                    int selected =
                            CustomOptionPane.showConfirmDialog(
                                    null,
                                    Resources.get("FileLogStorage.log_file_over_1MB", MAX_LOG_FILE_SIZE),
                                    Resources.get("Global.popup_title"),
                                    JOptionPane.YES_NO_OPTION);

                    // Any answer other than YES archives the file, including closing the dialog.
                    // Only YES keeps appending to the large file.
                    if (selected != JOptionPane.YES_OPTION) {
                        // archive current file
                        SimpleDateFormat df = new SimpleDateFormat("-yyyyMMdd-HHmmss");
                        Date dt = Calendar.getInstance().getTime();
                        String archiveFN = "scheduler.log"
                                .substring(0, "scheduler.log".lastIndexOf("."))
                                + df.format(dt)
                                + ".log";

                        curLog.renameTo(new File(archiveFN));
                        curLog = new File("scheduler.log");
                        curLog.createNewFile();
                    }
                }
            } else {
                curLog.createNewFile();
            }

            // try to open the log file up to 10 times before giving up and throwing an exception back.
            int tries = 10;
            IOException lastException = null;

            // Up to 10 attempts 100 ms apart, so about one second, before the last IOException is
            // rethrown. An interrupt during the wait is ignored.
            while (tries > 0) {
                try {
                    logFile = new RandomAccessFile(curLog, "rw"); // the constants are case-sensitive!
                    break;
                } catch (IOException e) {
                    lastException = e;
                    tries--;
                    try { // wait a while and retry
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        ;
                    }
                }
            }

            if (tries == 0) {
                throw lastException;
            }

            recordList = new ArrayList();

            // load existing data
            logFile.seek(0);

            long curPos = 0;
            String rec;

            /* Read each line, then make note of the position of the next line and so forth. */
            while ((rec = logFile.readLine()) != null) {
                if (!fileOnly) {
                    LogRecord lrec = parseLogRecord(rec);
                    RecordPosition recInf = new RecordPosition(lrec.getDateTime(), lrec.getJobId(),
                            lrec.getJobDbUid(), curPos, options.isLoadLogOnStartUp());
                    // Inserting at the head and then sorting in reverse gives newest first.
                    // Because the sort is stable, records with equal times keep the later file
                    // line first.
                    recordList.add(0, recInf);
                    curPos = logFile.getFilePointer();
                }
            }

            // The next append scans for foreign lines from here, so lines read now are not added
            // twice.
            lastRecordPos = curPos;
            /* Now sort the list. */
            Collections.sort(recordList, Collections.reverseOrder());
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    @Override
    public boolean isOpened() {
        return logFile != null;
    }

    /**
     * Get the log records for a specific job.<p>
     *
     * The scheduler should have read the log file at this point, so it need only retrieve whatever records are needed.
     *
     * @param jobId Job for which Logs should be retrieved, null for all records.
     *
     * @return the list of records for a specific job ID.
     *
     * @throws SchedException to scheduler
     */
    @Override
    public synchronized List getLogRecordList(JID jobId) throws SchedException {
        try {
            checkOpened();

            List result = new LinkedList();

            // when set, records are loaded disregarding their visibility
            boolean loadVisible =
                    settings.getOptions().isLoadLogOnStartUp() && !fileOnly;

            int maxRecs = settings.getOptions().getMaximumNumberOfLogEntries();
            int i = 0;
            String jobDbUid = jobDbUid();
            // i counts every entry examined, not every match. Only the first maxRecs (newest)
            // entries are considered, and a limit of 0 or less returns an empty list.
            for (Iterator itr = recordList.iterator(); itr.hasNext() && i < maxRecs; i++) {
                RecordPosition curRec = (RecordPosition) itr.next();

                if (curRec.fits(jobId, jobDbUid)) {
                    if (loadVisible || curRec.isVisible()) {
                        /* This one is to be retrieved. */
                        logFile.seek(curRec.getPos());

                        // The shared file pointer is moved here. addLogRecord therefore always
                        // seeks to lastRecordPos itself before reading.
                        LogRecord lrec = parseLogRecord(readUtf8Line());

                        if (lrec != null) {
                            result.add(lrec);
                        }
                    }
                }
            }

            return result;
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    /**
     * Add a log record to the log file.
     *
     * @param lrec LogRecord to write to file.
     */
    @Override
    public synchronized void addLogRecord(LogRecord lrec) {
        addLogRecord(lrec, true);
    }

    /**
     * Add a log record to the log file.
     *
     * @param lrec LogRecord to write to file.
     * @param log2DB whether the record is also passed to the log adaptors
     */
    private void addLogRecord(LogRecord lrec, boolean log2DB) {
        String methodTag = "addLogRecord(...) : ";
        // Outside the try, so a closed logger throws IllegalStateException to the caller. Every
        // later failure is only logged.
        checkOpened();
        int limit;

        if (shouldNotLogRecord(lrec)) {
            return;
        }

        try {
            Options options = settings.getOptions();
            limit = options.getMaximumNumberOfLogEntries();

            if (limit <= 0) { // no valid limit configured, use a default of 3000 records
                limit = 3000;
            }

            // Overwrites the record's time with now, so a new record is the newest in the list.
            prepareLogRecord(lrec);

            SimpleDateFormat df = DateUtil.getDateTimeFormatUsual();
            StringBuffer sb = new StringBuffer(20);

            // One line per record: date, type, db uid, job id, job name and message, separated by
            // tabs. null fields are written as "null", which parseLogRecord turns back into null.
            // parseLogRecord assigns fields by position in LogRecord.PROPERTY_NAMES, so the two
            // orders must agree.
            sb.append(df.format(lrec.getDateTime())).append('\t').append(lrec.getType()).append('\t').append(lrec.getJobDbUid()).
                    append('\t').append(lrec.getJobId()).append('\t').append(lrec.getJobName()).append('\t').
                    append(normalizeMessage(lrec.getMessage()));

            // check if there are any records that were added to the file by others since the last synchronization.
            long pos = lastRecordPos;
            long newPos;

            if (!fileOnly) {
                // Another writer of the same file may have appended lines since our last write.
                // They are taken into the list before our own record.
                logFile.seek(lastRecordPos);

                /* This is where we go through whatever been added after last sync was performed. */
                String line;

                while ((line = logFile.readLine()) != null) {
                    newPos = logFile.getFilePointer();
                    log.debug("found asynchronous log message");

                    try {
                        LogRecord newLRec = parseLogRecord(line);

                        // This one is OK, add it to the list.
                        RecordPosition newRecInf = new RecordPosition(newLRec.getDateTime(), newLRec.getJobId(),
                                newLRec.getJobDbUid(), pos, true);

                        // we need to ensure the list size is not larger than the limit. Kick out any extra.
                        int recListSize = recordList.size();

                        if (recListSize >= limit) {
                            try {
                                // Removes from the tail, that is the oldest, until size is limit -
                                // 1, leaving room for the new entry. Size 3002 with limit 3000
                                // removes indexes 3001, 3000 and 2999, then the add brings it back
                                // to 3000. Each removed entry fires event 14.
                                for (int i = recListSize; i >= limit; i--) {
                                    // the i'th record should no longer be displayed. 
                                    RecordPosition recInf = ((RecordPosition) recordList.get(i - 1));
                                    LogRecord osLrec = new LogRecord();
                                    
                                    osLrec.setJobId(recInf.getJobId());
                                    osLrec.setJobDbUid(recInf.getJobDbUid());
                                    osLrec.setDateTime(recInf.datetime);

                                    recordList.remove(i - 1);
                                    notifier.fire(new SchedEvent(osLrec, SchedEvent.LOG_RECORD_DELETED));
                                }
                            } catch (Exception e) {
                                log.debug(e.getMessage());
                            }
                        }

                        recordList.add(0, newRecInf);
                        // A foreign record may be older than entries already held, so the
                        // newest-first order has to be restored.
                        Collections.sort(recordList, Collections.reverseOrder());

                        notifier.fire(new SchedEvent(newLRec,
                                SchedEvent.LOG_RECORD_ADDED));

                    } catch (Exception e) {
                        log.debug(e.getMessage());
                    }

                    log.debug("asynchronous log message inserted");
                    pos = newPos;
                    // Re-seeking makes the next readLine continue after this line, even if a
                    // listener called from fire() moved the shared file pointer.
                    logFile.seek(pos);
                }
            }

            // newPos is where our record will start, which is stored as its position below.
            newPos = logFile.length();
            logFile.seek(newPos); // go to the end of file to add the record.

            /* Write the line to disk and then call the notifier to fire notification.*/
            while (logFile.readLine() != null) { // cycle through to the end of file
                ;
            }

            // Each record ends with a single '\n', so readLine returns it as one line.
            byte[] logData = sb.append('\n').toString().getBytes("UTF-8");

            logFile.write(logData); // added the record to the file
            // Set after our own write so that the next scan does not mistake this record for a
            // foreign one.
            lastRecordPos = logFile.getFilePointer(); // remember the position after the record so we don't need to move up to this point next time we need to append records

            if (!fileOnly) {
                RecordPosition recInf = new RecordPosition(lrec.getDateTime(), lrec.getJobId(), lrec.getJobDbUid(),
                        newPos, true);

                // we need to ensure the list size is not larger than the limit. Kick out any extra.
                int recListSize = recordList.size();

                if (recListSize >= limit) {
                    try {
                        for (int i = recListSize; i >= limit; i--) {
                            // the i'th record should no longer be displayed. 
                            RecordPosition recInf2 = ((RecordPosition) recordList.get(i - 1));
                            LogRecord osLrec = new LogRecord();
                            
                            osLrec.setJobId(recInf2.getJobId());
                            osLrec.setJobDbUid(recInf2.getJobDbUid());
                            osLrec.setDateTime(recInf2.datetime);

                            recordList.remove(i - 1);
                            notifier.fire(new SchedEvent(osLrec, SchedEvent.LOG_RECORD_DELETED));
                        }
                    } catch (Exception e) {
                        log.debug(e.getMessage());
                    }
                }

                // Added at the head without sorting, because prepareLogRecord stamped it with the
                // current time.
                recordList.add(0, recInf);
                notifier.fire(new SchedEvent(lrec, SchedEvent.LOG_RECORD_ADDED));
            }
            
            // False only for adaptor error records written by fireLogAdaptors. Passing them on
            // would hand a failing adaptor its own error again and could recurse.
            if (log2DB) { // if TRUE, the record is written to whatever external log adaptor used (sys log, db or event log):
                try {
                    fireLogAdaptors(lrec);
                } catch (Exception e) {
                    log.error("Error processing log adaptors", e);
                }
            }

            try {
                /* If the user has chosen to generate reports, regenerate them from the current log records. */
                if (settings.getOptions().isGenerateStatusReport()) {
                    generateReports();
                }
            } catch (SchedException e) {
                log.error("Can't get options ",e);
            }
        } catch (Exception e) {
            // Every failure after checkOpened is only logged, so adding a record never throws to
            // the caller.
            log.info(methodTag, e);
        }
    }

    private String normalizeMessage(String message) {
        if (message != null) {
            // Replaces a CR LF pair with one space and each other CR, LF or tab with a space, so a
            // message cannot split the line or shift fields. For example "a\r\nb\tc" becomes "a b
            // c".
            message = message.replaceAll("\r\n|[\r\n\t]", " ");
        }
        return message;
    }

    private void prepareLogRecord(LogRecord lrec) {
        /* set the date, in case the log was prepared a while back */
        lrec.setDateTime(new Date());

        if (lrec.getJobId() == null) { // This is a general record.
            lrec.setJobName(LogRecord.GLOBAL_LOG_NAME);
            lrec.setJobDbUid(null);
        } else {
            String dbUid = lrec.getJobDbUid();
            // A uid of another database, or any uid while no database is open, is stored as null,
            // which marks the record as local.
            if (dbUid != null && !dbUid.equals(this.jobDbUid())) {
                // we should mark the lrec as a local one
                lrec.setJobDbUid(null);
            }
        } // leave the log name alone.

    }

    /* Get jobDbUid we are current operate against */
    private String jobDbUid() {
        return ((jobDb != null) && (jobDb.isOpened())) ? jobDb.getDbUid() : null;
    }

    private boolean shouldNotLogRecord(LogRecord lrec) {
        try {
            JobProperties jprops = lrec.getJobProperties();

            if (jprops == null) {
                return false;
            }
            
            return jprops.isDoNotLog();
        } catch (Exception e) {
            // Any failure reading the job properties means the record is logged.
            return false;
        }
    }

    /**
     * Clear or empty the log file.
     * 
     * @throws SchedException
     *             on error
     */
    @Override
    public synchronized void clear() throws SchedException {
        try {
            checkOpened();
            recordList = new ArrayList(); // create a new list
            // Truncates the open file in place; the handle stays open for further appends.
            logFile.setLength(0); // clear contents
            clearOutputFiles();
            
            /* Fire event to tell everyone that the log has been cleared. */
            notifier.fire(new SchedEvent(this,
                    SchedEvent.LOG_CLEARED));

            if (settings.getOptions().isGenerateStatusReport()) {
                generateReports();
            }
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    /**
     * Close any open resources (e.g. file) used by logger. The log file is trimmed to the configured maximum
     * number of records.
     * 
     * @throws SchedException
     *             on error
     */
    @Override
    public synchronized void close() throws SchedException {
        try {
            if (isOpened()) {
                int limit = settings.getOptions().getMaximumNumberOfLogEntries();
                if (limit <= 0) { // no valid limit configured, use the default of 3000 records, as adding does
                    limit = 3000;
                }

                // Trimming happens only when more entries are held than the limit and positions
                // are kept, that is when fileOnly is not set.
                if (recordList.size() > limit && !fileOnly) {
                    // go through the records and write to a temporary file before closing it
                    File tmp = new File("scheduler.log" + System.currentTimeMillis()); // essentially a temporary file
                    RandomAccessFile tmpWrt = new RandomAccessFile(tmp, "rw");

                    // Index limit - 1 is the oldest kept entry, so the temporary file gets the
                    // newest limit records in oldest-to-newest order.
                    for (int i = limit - 1; i >= 0; i--) {
                        // copy records from least recent to most recent within the limit. 
                        RecordPosition recInf = ((RecordPosition) recordList.get(i));

                        // write to log file:
                        logFile.seek(recInf.getPos());
                        tmpWrt.write(logFile.readLine().getBytes("ISO-8859-1"));
                        tmpWrt.write('\n');
                    }

                    logFile.close(); // this resource is no longer needed
                    tmpWrt.close();

                    File dst = new File("scheduler.log");
                    dst.delete();
                    // The original is deleted first, because renaming onto an existing file may
                    // fail on some platforms.
                    tmp.renameTo(dst); // the temporary file takes the log file's name
                } else {
                    logFile.close();
                }
                // Cleared so that isOpened is false and init may open the file again.
                logFile = null;
                notifier.fire(new SchedEvent(this, SchedEvent.LOG_CLOSED));
            }
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    /***************************************************************************
     *                          LOG REPORT GENERATION                                              
     ***************************************************************************/
    /**
     * Allows customization of HTML report generation.
     *
     * @param reportDir directory the reports are written to
     *
     * @return the HTML logger
     */
    protected HtmlLogger generateHtmlLogger(String reportDir) {
        return new HtmlLogger(reportDir);
    }

    /**
     * Generate HTML Reports for logs using a set of standard objects. Those
     * objects can be customized by deriving classes -- create new instance of
     * HTML report generation classes. <p>
     *
     * In the final analysis, the only class that must be glued to the scheduler
     * is the one obtained from generateHtmlLogger().
     */
    private void generateReports() {
        String rptDir = null;

        if (htmlLogger == null) { // get configured report directory
            try {
                rptDir = settings.getOptions().getReportDirectory();
            } catch (SchedException e) {
                log.error("Can't get options ",e);
            }
            // With no report directory configured, reports go to the working directory. Once the
            // HtmlLogger exists, its own directory is reused.
            if (rptDir == null || "".equals(rptDir)) {
                rptDir = System.getProperty("user.dir");
            }
        } else { // take the existing dir!
            rptDir = htmlLogger.getReportDir();
        }

        // generate host name
        String hostName;

        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // An unknown host leaves the host name empty rather than stopping the report.
            hostName = "";
        }

        // Keys are the midnight of each day. Insertion order follows the newest-first record list,
        // so the newest day comes first.
        Map records = new LinkedHashMap();
        Date latestDate = null;

        // Get last html report date
        Date lastHtmlDt = null;
        
        List logRecList;
        
        try {
            lastHtmlDt = settings.getLastHtmlReportDate();
            logRecList = getLogRecordList(null);
        } catch (SchedException e) {
            log.error("Can't get log records ",e);
            return;
        }
        
        int nRecords = logRecList.size();

        for (int i = 0; i < nRecords; i++) {
            LogRecord lrec = (LogRecord) logRecList.get(i);
            java.util.Date dt = lrec.getDateTime();

            String gifName = null;
            int lrecLevel = lrec.getType();

            if (lrecLevel == LogRecord.INFO_TYPE) {
                gifName = "info.gif";
            } else if (lrecLevel == LogRecord.WARNING_TYPE) {
                gifName = "excl.gif";
            } else if (lrecLevel == LogRecord.ERROR_TYPE) {
                gifName = "stop.gif";
            }

            String str = DateUtil.getDateTimeWithoutAm().format(dt);
            String msg = lrec.getMessage();
            String lJobName = lrec.getJobName();
            String lJobId = lrec.getJobId() == null ? "--" : lrec.getJobId().toString();
            HtmlLogRecord rec = new HtmlLogRecord(hostName, gifName, str, lJobId, lJobName, msg);

            // now goes into the array of records
            Calendar cld = Calendar.getInstance();

            if (latestDate == null) {
                latestDate = getDatePart(dt);
            }
            cld.setTime(latestDate);

            int Yrs = cld.get(Calendar.YEAR);
            int Mts = cld.get(Calendar.MONTH);
            int Dys = cld.get(Calendar.DAY_OF_MONTH);
            cld.setTime(dt);

            int Yrs2 = cld.get(Calendar.YEAR);
            int Mts2 = cld.get(Calendar.MONTH);
            int Dys2 = cld.get(Calendar.DAY_OF_MONTH);

            // latestDate changes only when a record falls on another calendar day than the
            // previous one.
            if ((Yrs != Yrs2) || (Mts != Mts2)
                    || (Dys != Dys2)) {
                // a new date
                latestDate = getDatePart(dt);
            }

            // A day is included only if its midnight is not before the midnight of the last report
            // day. With no last report date, nothing is included.
            if ((lastHtmlDt != null) && (latestDate.compareTo(getDatePart(lastHtmlDt)) >= 0)) { // generate
                ArrayList dayRecords = (ArrayList) records.get(latestDate);

                if (dayRecords == null) { // brand new
                    dayRecords = new ArrayList();
                    records.put(latestDate, dayRecords);
                }
                dayRecords.add(rec);
            }

        } // end for.

        // An empty entry for today makes sure report files are still written when no day
        // qualifies.
        if (records.size() == 0) { // create dummy report at least
            records.put(getDatePart(new Date()), new ArrayList());
        }

        // Send the report directory over to the HtmlLogger:
        if (htmlLogger == null) {
            htmlLogger = generateHtmlLogger(rptDir);
        } else {
            htmlLogger.setReportDir(rptDir);
        }

        try {
            htmlLogger.generateReportFiles(records);
            // Updated only when the files were written without an exception.
            settings.setLastHtmlReportDate(new Date());
        } catch (Exception e) {
            log.error("Error generating HTML report files", e);
        }
    }

    /**
     * Converts a tab delimited line of the log file to a LogRecord. <p>
     *
     * The DateTime is in the usual full format.
     *
     * @param lrecString A log record, delimited with tab.
     *
     * @return the parsed log record
     */
    @SuppressWarnings("unchecked")
    private LogRecord parseLogRecord(String lrecString) {
        String methodTag = "parseLogRecord(...) : ";
        // Only a null line gives null. Parse failures below still return the record with the
        // fields set so far.
        if (lrecString == null) {
            return null;
        }

        LogRecord lrec = null;

        try {
            lrec = new LogRecord();

            // go through the attributes
            int pos = 0;

            DateFormat usualDf = DateUtil.getDateTimeFormatUsual(); // only one object

            for (int i = 0; i < LogRecord.PROPERTY_NAMES.length; i++) {
                String prop = LogRecord.PROPERTY_NAMES[i]; // the property for which we are setting to a certain value
                Class ptype = PropertyUtils.getPropertyType(lrec, prop);
                int len = 0;

                if (pos > lrecString.length()) {
                    break;
                }

                // For "ab\tcd" at pos 0 the first tab is at 2, so len is 2 and the token is "ab".
                // Then pos becomes 3, no tab follows, len is 2 and the token is "cd".
                if (lrecString.indexOf('\t', pos) != -1) {
                    len = lrecString.indexOf('\t', pos) - pos;
                } else {
                    len = lrecString.length() - pos;
                }

                String tok = lrecString.substring(pos, (len + pos));
                Object val = null;

                if ("null".equals(tok)) {
                    // null value
                    val = null;
                } else {
                    if (ptype.equals(Date.class)) {
                        val = usualDf.parse(tok);
                    } else if (ptype.equals(Integer.TYPE)) {
                        val = Integer.valueOf(tok);
                    } else if (ptype.equals(JID.class)) {
                        val = new JID(Long.parseLong(tok));
                    } else if (ptype.equals(String.class)) {
                        val = tok;
                    } else {
                        // A property type not handled here stops parsing; the fields before it
                        // stay set.
                        throw new ParseException(lrecString, pos);
                    }
                }
                PropertyUtils.setProperty(lrec, prop, val);
                pos += len + 1;
            }
        } catch (ParseException e) {
            log.error(methodTag, e);
        } catch (IllegalAccessException e) {
            log.error(methodTag, e);
        } catch (InvocationTargetException e) {
            log.error(methodTag, e);
        } catch (NoSuchMethodException e) {
            log.error(methodTag, e);
        }

        return lrec;
    }

    private String readUtf8Line() throws IOException {
        String line = logFile.readLine();
        return line == null ? null : new String(line.getBytes("ISO-8859-1"), "UTF-8");
    }

    private void checkOpened() {
        if (logFile == null) {
            throw new IllegalStateException("log file is not open.");
        }
    }

    /**
     * Returns just the date part of a DateTime object.<p>
     *
     * @param dt The full date to get the date part of.
     *
     * @return what it says.
     */
    private Date getDatePart(Date dt) {
        // Midnight in the default time zone, so records are grouped by local calendar day.
        Calendar cld = Calendar.getInstance();
        cld.setTime(dt);
        cld.set(Calendar.HOUR_OF_DAY, 0); // 0 H
        cld.set(Calendar.MINUTE, 0); // 0 M
        cld.set(Calendar.SECOND, 0); // 0 S
        cld.set(Calendar.MILLISECOND, 0);
        
        return cld.getTime();
    }
    
    private void addLogAdaptor(Business job,
            AbstractLogAdaptor adaptor,
            String id) throws SchedException {
        // begin runs before the adaptor is added, so an adaptor whose begin throws is never added.
        adaptor.begin(job, id);
        logAdaptors.add(adaptor);
    }

    /**
     * Adds log adaptors.
     *
     * @param job business in concern
     */
    @Override
    public synchronized void addLogAdaptors(Business job) {
        try {
            // add and start external logs adaptor if defined. 
            Options opt = settings.getOptions();

            if (opt.isLogToDatabase()) {
                addLogAdaptor(job, new DbLogAdaptor(), "Database");
            }

            if (opt.isLogToSyslog()) {
                addLogAdaptor(job, new SysLogAdaptor(), "Syslog");
            }

            if (opt.isLogToWindowsEventlog()) {
                addLogAdaptor(job, new EventLogAdaptor(), "WindowsEventLog");
            }
        } catch (SchedException e) {
            // log the failure
            addLogRecord(e.getLogRecord());
        }
    }

    /**
     * Removes all log adaptors.
     */
    @Override
    public synchronized void removeLogAdaptors() {
        Iterator itr = logAdaptors.iterator();

        while (itr.hasNext()) {
            AbstractLogAdaptor adaptor = (AbstractLogAdaptor) itr.next();

            if (adaptor != null) {
                // Null entries are skipped; every other adaptor is ended before the list is
                // cleared.
                adaptor.end();
            }
        }

        logAdaptors.clear();
    }

    /**
     * Handle the firing of log records to the log adaptors.
     *
     * A failure of an adaptor is logged to the log file only.<P>
     *
     * @param lrec the newly created log record.
     */
    private synchronized void fireLogAdaptors(LogRecord lrec) {
        Iterator itr = logAdaptors.iterator();

        while (itr.hasNext()) {
            AbstractLogAdaptor adaptor = (AbstractLogAdaptor) itr.next();

            try {
                // A failing adaptor does not stop the others from getting the record.
                adaptor.processRecord(lrec);
            } catch (Exception e) {
                addLogRecord(new LogRecord(LogRecord.ERROR_TYPE, Resources.get(LogRecord.LOG_ADAPTOR_ERROR, new Object[]{adaptor.getAdaptorType(), e.getMessage()}
                )), false);
            }
        }
    }

    /* Cleanup output files */
    private void clearOutputFiles() {
        try {
            // Plain concatenation, so the startup directory must already end with a separator. An
            // IOException leaves the files in place and is ignored.
            String directoryName = settings.getStartupDir() + "Output";
            File dir = new File(directoryName);
            FileUtils.cleanDirectory(dir);
        } catch (IOException e) {
        }
    }

    /**
     * Record location object. The whole list of these is kept in memory, so it
     * holds only what is needed to find and filter a record in the log file. <p>
     *
     * Records may be flagged invisible; they are then only returned when the
     * options load the log on startup.
     */
    private class RecordPosition implements java.lang.Comparable {
        private JID jobId;
        private String jobDbUid;
        private long pos;
        private boolean visible;
        private Date datetime; // used for sorting.

        RecordPosition(Date dt, JID jid, String uid, long pos, boolean visible) {
            this.jobId = jid;
            this.jobDbUid = uid;
            this.pos = pos;
            this.visible = visible;
            this.datetime = dt;
        }

        /**
         * Orders by date time; a missing date time sorts first.
         *
         * @param o the other record position
         *
         * @return the comparison result
         */
        @Override
        public int compareTo(Object o) {
            if (o == null) {
                return -1;
            }

            RecordPosition other = (RecordPosition) o;

            if ((this.datetime == null) && (other.datetime == null)) {
                return 0;
            } else if (this.datetime == null) {
                return -1;
            } else if (other.datetime == null) {
                return 1;
            } else {
                if (this.datetime.before(other.datetime)) {
                    return -1;
                } else if (this.datetime.after(other.datetime)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        JID getJobId() {
            return jobId;
        }

        void setJobId(JID jobId) {
            this.jobId = jobId;
        }

        public String getJobDbUid() {
            return jobDbUid;
        }

        public void setJobDbUid(String jobDbUid) {
            this.jobDbUid = jobDbUid;
        }

        long getPos() {
            return pos;
        }

        void setPos(long pos) {
            this.pos = pos;
        }

        boolean isVisible() {
            return visible;
        }

        void setVisible(boolean v) {
            this.visible = v;
        }

        /**
         * This record is wanted if its job matches the given one and its
         * job db uid is the same (or null if local). <p>
         *
         * When jid is null, all records are wanted.
         *
         * @param jid the wanted job, or null for all
         * @param uid the current job db uid
         *
         * @return whether the record fits
         */
        boolean fits(JID jid, String uid) {
            if (jid == null) {
                return true;
            } else {
                // Matches only the given job, and only when the record has the current db uid or a
                // null uid (local).
                return (((jobId != null) && (jobId.equals(jid))) ?
                (
                        (uid != null && uid.equals(this.jobDbUid)) || /* the job is from the same db */
                (this.jobDbUid == null)) : /* or a local job */
                                            false);
            }
        }

        @SuppressWarnings("unused")
        private boolean isGlobalRecord() {
            return jobId == null;
        }

        @SuppressWarnings("unused")
        private boolean isExecutedRemotely() {
            return jobId != null && jobDbUid == null;
        }
    }
}
