/*
 * Produces the job forecast and job database summary reports and keeps the latest filled print of
 * each for its getter. Each template is compiled once on first use and cached in a field. Each
 * generate call builds a fresh data source from the database, fills the cached template with
 * parameters and rows, and stores the result. All public methods are synchronized on the instance,
 * so a getter waits until a running generate call has finished. A getter returns null until its
 * generate call has succeeded, and a failed fill leaves the previous print in place.
 */
package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperCompileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReportManagerImpl implements ReportManager {
    private static final Logger log = Logger.getLogger(ReportManagerImpl.
        class);

    private BusinessInternal business;
    /**
     * Compiled lazily and kept for the life of this object.
     */
    private JasperReport compiledForecastReport;
    private JasperReport compiledJobDataBaseSummaryReport;
    
    /**
     * Null until the first successful fill.
     */
    private JasperPrint filledForecastReport;
    private JasperPrint filledJobDataBaseReport;

    public ReportManagerImpl(BusinessInternal business) {
        this.business = business;
    }

    /**
     * Generate forecast report for next week
     *
     * @throws SchedException generation failed
     */
    public synchronized void generateJobForecastReport() throws
        SchedException {

        String logHead = "generateJobForecastReport() ";
        java.util.Map params;

        try {
            // If compilation throws, the field stays null and the next call tries again.
            if (compiledForecastReport == null)
                compiledForecastReport = compileTemplate("forecast.jrxml");

            params = new HashMap();
            // The absolute path of the job database location, shown in the report as FileName.
            params.put("FileName", new File(business.getJobDb().getLocation()).getAbsolutePath());
            params.put("Time", DateUtil.getDateTimeWithWeekday().format(new Date()));
            
            // A new data source on each call, so the rows reflect the database at this moment.
            ForecastDataSource fds = new ForecastDataSource(business);
            fds.generate();

            // The fill reads rows from fds through next() and getFieldValue(). The field is
            // assigned only if the fill returns normally.
            filledForecastReport = JasperFillManager.fillReport(compiledForecastReport,
                params, fds);
        }
        catch (JRException ex) {
            // Report library failures reach callers as SchedException with REPORT_ERROR; a
            // SchedException from generate() passes through unchanged.
            throw new SchedException(SchedException.REPORT_ERROR, ex);
        }
    }

    /**
     * Generate Job database summary report
     *
     * @throws SchedException generation failed
     */
    public synchronized void generateJobDatabaseSummaryReport() throws
        SchedException {

        String logHead = "generateJobDatabaseSummaryReport() ";
        java.util.Map params;

        try {
            if (compiledJobDataBaseSummaryReport == null)
            	compiledJobDataBaseSummaryReport = compileTemplate("summary.jrxml");
            
            // Set on every call, cached template included; with no rows the report still prints
            // its other sections, without a detail band.
            compiledJobDataBaseSummaryReport.setWhenNoDataType(net.sf.jasperreports.engine.type.WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);

            params = new HashMap();
            params.put("FileName", new File(business.getJobDb().getLocation()).getAbsolutePath());
            params.put("FileTime", DateUtil.getDateTimeWithWeekday().format(business.getJobDb().getLastModifiedDateTime()));
            params.put("Time", DateUtil.getDateTimeWithWeekday().format(new Date()));
            

            
            JobSummaryDataSource sds = new JobSummaryDataSource(business);
            // The counters are valid only after generate(), so the parameters below are read after
            // it.
            sds.generate();

            // The counters are passed as Strings.
            params.put("TotalJobs", String.valueOf(sds.getTotalJobs()));
            params.put("ActiveJobs", String.valueOf(sds.getActiveJobs()));
            params.put("DisabledJobs", String.valueOf(sds.getDisabledJobs()));
            params.put("ProtectedJobs", String.valueOf(sds.getProtectedJobs()));	
            params.put("TimeWatch", String.valueOf(sds.getTimeWatch()));
            params.put("FileWatch", String.valueOf(sds.getFileWatch()));
            params.put("EmailWatch", String.valueOf(sds.getEmailWatch()));
            params.put("SystemWatch", String.valueOf(sds.getSystemWatch()));
            params.put("NotScheduled", String.valueOf(sds.getNotScheduled()));
            params.put("ProgramJobs", String.valueOf(sds.getProgramJobs()));
            params.put("SQLjobs", String.valueOf(sds.getSQLjobs()));
            params.put("ScriptJobs", String.valueOf(sds.getScriptJobs()));
            
            filledJobDataBaseReport= JasperFillManager.fillReport(compiledJobDataBaseSummaryReport,
                params, sds);
        }
        catch (JRException ex) {
            throw new SchedException(SchedException.REPORT_ERROR, ex);
        }
    }

    /**
     * Return generated jobForecastReport
     *
     * @return generated jobForecastReport
     */
    public synchronized JasperPrint getJobForecastReport() {
        // Null until generateJobForecastReport() has succeeded at least once.
        return filledForecastReport;
    }

    /**
     * Return generated job Summary data base report
     *
     * @return job Summary data base report
     */
    public synchronized JasperPrint getJobDatabaseSummaryReport() {
        // Null until generateJobDatabaseSummaryReport() has succeeded at least once.
        return filledJobDataBaseReport;
    }

    private static JasperReport compileTemplate(String name) throws JRException {
        // Loads the named template from the application resources.
        InputStream in = Resources.getStream(name);
        try {
            return JasperCompileManager.compileReport(in);
        }
        finally {
            // The stream is closed whether or not compilation succeeded. A close failure is only
            // logged, so it never replaces the compile result or the compile exception.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    log.warn("Could not close template " + name, e);
                }
            }
        }
    }

    
}
