/*
 * Builds a seven-day forecast of scheduled job runs as flat rows for a JasperReports fill, then
 * hands them out one row at a time. generate() asks the job scheduler for runs between now and
 * 23:59:59 six days ahead and sorts them by start time. It then walks that list once while
 * stepping a calendar day by day, adding a header row for each day followed by that day's runs.
 * next() and getFieldValue() share the index cursor over the rows, so generate() must run before
 * either of them.
 */
package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ForecastDataSource implements JRDataSource {
    private static final Logger log = Logger.getLogger(ForecastDataSource.class);
    private static final String RES_PREFIX = "ForecastDataSource.";
    private BusinessInternal business;
    /**
     * Each element is an Object[6] of job id, job name, folder name, formatted start time,
     * schedule type name and day label; header rows hold null in the first five slots.
     */
    private List data;
    private int index;

    public ForecastDataSource(BusinessInternal business) {
        this.business = business;
    }

    /**
     * Query job database for a week of forecast data.
     *
     * @throws SchedException generation failed
     */
    public void generate() throws SchedException {
        // A new list on each call, so a repeated generate() replaces the earlier rows instead of
        // appending to them.
        data = new ArrayList(7);

        // determine first date
        Date startDate = new Date();
        // The window starts at the current moment, not at midnight, so runs earlier today fall
        // outside the query.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        // determine last date
        cal.add(Calendar.DAY_OF_MONTH, 6);
        // The end is the last second of the sixth day after today; for example, Monday 10:00 gives
        // Sunday 23:59:59, which spans seven calendar days.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date endDate = cal.getTime();

        // now iterate date by date through the week
        List runs = business.getJobScheduler().getScheduledRunsForTimePeriod(startDate, endDate, false);
        // The loop below takes runs in order and leaves a day at the first run past that day's
        // end, so the list must be in start-time order (JobRun.compareTo).
        Collections.sort(runs);
        // Rewinds the calendar so that day 1 ends at today's 23:59:59.
        cal.setTime(startDate);
        // The run cursor persists across days: each run is placed under exactly one day, and no
        // run is examined twice.
        int i = 0;
        JobDb db = business.getJobDb();
        for (int day = 1; day <= 7; day++) {
            // Day 1 keeps today's date; each later pass moves one day forward before fixing the
            // time at 23:59:59.
            if (day > 1)
                cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            // An inclusive upper bound for the current day.
            Date ed = cal.getTime();
            // Days 1 and 2 get a localized prefix before the formatted date; from day 3 on the
            // label is the date alone.
            String dayLabel = "";
            if (day == 1)
                dayLabel = Resources.get(RES_PREFIX + "today") + " - ";
            if (day == 2)
                dayLabel = Resources.get(RES_PREFIX + "tomorrow") + " - ";
            dayLabel += DateUtil.getDateWithWeekday().format(ed);

            // group header row for the day
            data.add(new Object[]{null, null, null, null, null, dayLabel});
            // iterate over run instances that take place within that day
            for (; i < runs.size(); i++) {
                JobRun run = (JobRun)runs.get(i);

                // after() is strict, so a run at exactly 23:59:59 stays in the current day. A
                // later run ends this day's loop and leaves i on that run for the next day.
                if (run.getStartTime().after(ed))
                    break;
                // Each run costs one job lookup and one folder lookup in the database.
                JobProperties props = db.getJob(run.getJobId());
                String folderName = db.getFolder(props.getFolderId()).getName();
                // The day label is repeated in every run row so the report can group rows on the
                // DayGroup field.
                data.add(new Object[]{run.getJobId().toString(),
                                      props.getName(),
                                      folderName,
                                      DateUtil.getDateTimeFormatUsual().
                                      format(run.getStartTime()),
                                      SchedPtrn.shed_types[props.
                                      getScheduleType()].getName(),
                                      dayLabel});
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
        // generate() always adds seven header rows, so after it returns the first call succeeds;
        // next() then returns false once the cursor passes the last row.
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
        // Field names are matched exactly against the array slots; any other name returns null.
        Object obj = null;
        String name = field.getName();
        if ("Id".equals(name))
            obj = ((Object[])data.get(index))[0];
        else if ("Name".equals(name))
            obj = ((Object[])data.get(index))[1];
        else if ("Folder".equals(name))
            obj = ((Object[])data.get(index))[2];
        else if ("StartTime".equals(name))
            obj = ((Object[])data.get(index))[3];
        else if ("Schedule".equals(name))
            obj = ((Object[])data.get(index))[4];
        else if ("DayGroup".equals(name))
            obj = ((Object[])data.get(index))[5];
        return obj;
    }

    public List getData() {
        return data;
    }
}
