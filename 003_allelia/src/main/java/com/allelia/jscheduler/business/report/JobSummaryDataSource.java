/*
 * Reads every job from the job database, sorts the jobs by id, and turns each job whose folder
 * exists into a seven-column row for a JasperReports fill. While doing so it tallies counters that
 * the caller reads through the getters and passes to the report as parameters. Jobs with
 * protection above read-only count only as protected, and their schedule and run-under text is
 * masked. Other jobs feed the active/disabled, schedule-type and job-type counters. next() and
 * getFieldValue() share the index cursor, so generate() must run first.
 */
package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class JobSummaryDataSource implements JRDataSource {
    private static final Logger log = Logger.getLogger(JobSummaryDataSource.class);
    private static final String RES_PREFIX = "JobSummaryDataSource.";
    private BusinessInternal business;
    /**
     * Each element is an Object[7] of id, disabled flag as "true" or "false", protection text,
     * schedule text, run-under account and folder name.
     */
    private List data;
    private int index;
    /**
     * The counters are filled by generate() and read by ReportManagerImpl after it returns.
     */
    private int TotalJobs = 0;
    private int ActiveJobs = 0;
    private int DisabledJobs = 0;
    private int ProtectedJobs = 0;
    private int TimeWatch = 0;
    private int FileWatch = 0;
    private int EmailWatch = 0;
    private int SystemWatch = 0;
    private int NotScheduled = 0;
    private int ProgramJobs = 0;
    private int SQLjobs = 0;
    private int ScriptJobs = 0;

    public JobSummaryDataSource(BusinessInternal business) {
        this.business = business;
    }

    /**
     * Extract job summary data from database.
     *
     * @throws SchedException generation failed
     */
    public void generate() throws SchedException {
        // A new list on each call, so a repeated generate() replaces the earlier rows.
        data = new ArrayList(7);
        JobDb db = business.getJobDb();
        // All jobs are copied into a list first so they can be sorted before rows are built.
        SchedIterator it = business.getJobDb().getAllJobs();
        List list = new ArrayList();
        while (it.hasNext())
            list.add((JobProperties)it.next());
        // Zeroing the counters here means a second generate() on the same instance does not add to
        // the previous totals.
        TotalJobs=0;
        ActiveJobs = 0;
        DisabledJobs = 0;
        ProtectedJobs = 0;
        TimeWatch = 0;
        FileWatch = 0;
        EmailWatch = 0;
        SystemWatch = 0;
        NotScheduled = 0;
        ProgramJobs = 0;
        SQLjobs = 0;
        ScriptJobs = 0;
        // Sorting by job id makes the row order independent of the order the iterator returns.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                JobProperties j1 = (JobProperties)o1;
                JobProperties j2 = (JobProperties)o2;
                return j1.getId().compareTo(j2.getId());
            }
        });
        for (int i = 0; i < list.size(); i++) {

            JobProperties j = (JobProperties)list.get(i);
            // A job whose folder is not in the database is skipped entirely: it gets no row and is
            // counted in no total.
            if (db.hasFolder(j.getFolderId())) {
                String folderName = db.getFolder(j.getFolderId()).getName();
                String ProtectionLevel = "";
                String Schedule = "";
                String RunUnder = "";
                // A protection level matching none of these cases leaves the protection column
                // empty.
                switch (j.getProtectionLevel()) {
                case JobProperties.SECURE_NONE:
                    ProtectionLevel = Resources.get(RES_PREFIX + "notProtected"); break;
                case JobProperties.SECURE_READ_ONLY:
                    ProtectionLevel = Resources.get(RES_PREFIX + "readOnly"); break;
                case JobProperties.SECURE_EXECUTE_ONLY:
                    ProtectionLevel = Resources.get(RES_PREFIX + "executeOnly"); break;
                case JobProperties.SECURE_FULL_PROTECTED:
                    ProtectionLevel = Resources.get(RES_PREFIX + "fullProtection");
                }
                // execute-only and full protection hide the job details
                if (j.getProtectionLevel() > JobProperties.SECURE_READ_ONLY) {
                    // The test is numeric, so any level above SECURE_READ_ONLY is masked. A
                    // protected job is counted neither as active nor as disabled, so Active +
                    // Disabled + Protected always equals TotalJobs.
                    RunUnder = Resources.get(RES_PREFIX + "isProtected");
                    Schedule = Resources.get(RES_PREFIX + "isProtected");
                    ProtectedJobs++;
                }
                else {
                    if (j.isEnabled())
                        ActiveJobs++;
                    else
                        DisabledJobs++;
                    // With a null username the run-under column stays empty.
                    if (j.getSecurityUsername() != null)
                        RunUnder = j.getSecurityUsername();
                    // Schedule fills the Schedule column (index 4). Protected jobs show the
                    // isProtected text there instead of the schedule name.
                    Schedule = SchedPtrn.shed_types[j.getScheduleType()].getName();
                    // Each schedule counter is tested on its own. A schedule type outside these
                    // five checks adds to no schedule counter, so the schedule counters need not
                    // add up to the unprotected total.
                    if (j.getScheduleType() == SchedPtrn.ONE_TIME || j.getScheduleType() == SchedPtrn.ALL_DAY || j.getScheduleType() == SchedPtrn.DAILY || j.getScheduleType() == SchedPtrn.MONTHLY)
                        TimeWatch++;
                    if (j.getScheduleType() == SchedPtrn.STARTUP)
                        SystemWatch++;
                    if (j.getScheduleType() == SchedPtrn.NO_SCHEDULE)
                        NotScheduled++;
                    if (j.getScheduleType() == SchedPtrn.EMAIL)
                        EmailWatch++;
                    if (j.getScheduleType() == SchedPtrn.SEMAPHORE)
                        FileWatch++;
                    // The job-type counters work the same way: a type other than these three is
                    // counted in none of them.
                    if (j.getType() == JobProperties.TYPE_PROGRAM)
                        ProgramJobs++;
                    if (j.getType() == JobProperties.TYPE_SQL)
                        SQLjobs++;
                    if (j.getType() == JobProperties.TYPE_SCRIPT)
                        ScriptJobs++;
                }
                // Protected jobs still show their real id, name and disabled flag; only the
                // schedule and run-under columns are masked.
                data.add(new Object[]{j.getId().toString(),
                         j.getName(),
                         String.valueOf(!j.isEnabled()),
                         ProtectionLevel,
                         Schedule,
                         RunUnder,
                         folderName});
                // Counts only jobs that produced a row, so TotalJobs equals the number of rows.
                TotalJobs++;

            }
        }
        // -1 makes the first next() land on row 0.
        index = -1;
    }

    /**
     * Continue to next row.
     *
     * @return more data exists
     * @throws JRException
     */
    public boolean next() throws JRException {
        // If no job has an existing folder, the list is empty and the first call returns false.
        index++;
        return index < data.size();
    }

    /**
     * Return field value for the current row.
     *
     * @param field field being requested
     * @return value
     * @throws JRException
     */
    public Object getFieldValue(JRField field) throws JRException {
        // Field names must match exactly as written here; any other name returns null.
        Object obj = null;
        String name = field.getName();
        if ("Id".equals(name))
            obj = ((Object[])data.get(index))[0];
        else if ("Name".equals(name))
            obj = ((Object[])data.get(index))[1];
        else if ("Disabled".equals(name))
            obj = ((Object[])data.get(index))[2];
        else if ("Protecteded".equals(name))
            obj = ((Object[])data.get(index))[3];
        else if ("Schedule".equals(name))
            obj = ((Object[])data.get(index))[4];
        else if ("RunUnderAccount".equals(name))
            obj = ((Object[])data.get(index))[5];
        else if ("Folder".equals(name))
            obj = ((Object[])data.get(index))[6];
        return obj;
    }

    public List getData() {
        return data;
    }

    public int getTotalJobs() {
        return TotalJobs;
    }

    /**
     * Setters overwrite a counter, but the next generate() zeroes and recounts it.
     */
    public void setTotalJobs(int TotalJobs) {
        this.TotalJobs = TotalJobs;
    }

    public int getActiveJobs() {
        return ActiveJobs;
    }

    public void setActiveJobs(int ActiveJobs) {
        this.ActiveJobs = ActiveJobs;
    }

    public int getDisabledJobs() {
        return DisabledJobs;
    }

    public void setDisabledJobs(int DisabledJobs) {
        this.DisabledJobs = DisabledJobs;
    }

    public int getProtectedJobs() {
        return ProtectedJobs;
    }

    public void setProtectedJobs(int ProtectedJobs) {
        this.ProtectedJobs = ProtectedJobs;
    }

    public int getTimeWatch() {
        return TimeWatch;
    }

    public void setTimeWatch(int TimeWatch) {
        this.TimeWatch = TimeWatch;
    }

    public int getFileWatch() {
        return FileWatch;
    }

    public void setFileWatch(int FileWatch) {
        this.FileWatch = FileWatch;
    }

    public int getEmailWatch() {
        return EmailWatch;
    }

    public void setEmailWatch(int EmailWatch) {
        this.EmailWatch = EmailWatch;
    }

    public int getSystemWatch() {
        return SystemWatch;
    }

    public void setSystemWatch(int SystemWatch) {
        this.SystemWatch = SystemWatch;
    }

    public int getNotScheduled() {
        return NotScheduled;
    }

    public void setNotScheduled(int NotScheduled) {
        this.NotScheduled = NotScheduled;
    }

    public int getProgramJobs() {
        return ProgramJobs;
    }

    public void setProgramJobs(int ProgramJobs) {
        this.ProgramJobs = ProgramJobs;
    }

    public int getSQLjobs() {
        return SQLjobs;
    }

    public void setSQLjobs(int SQLjobs) {
        this.SQLjobs = SQLjobs;
    }

    public int getScriptJobs() {
        return ScriptJobs;
    }

    public void setScriptjobs(int ScriptJobs) {
        this.ScriptJobs = ScriptJobs;
    }


}
