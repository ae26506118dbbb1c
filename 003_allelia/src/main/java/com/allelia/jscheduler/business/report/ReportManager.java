package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.common.SchedException;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Interface to the Report Manager.
 *
 */
public interface ReportManager {
    /**
     * Generate forecast report for next week
     *
     * @throws SchedException generation failed
     */
    public void generateJobForecastReport() throws SchedException;

    /**
     * Generate Job database summary report
     *
     * @throws SchedException generation failed
     */
    public void generateJobDatabaseSummaryReport() throws SchedException;

    /**
     * Return generated report.
     *
     * @return generated report
     */
    public JasperPrint getJobForecastReport();
    /**
     * Return generated job Summary report.
     *
     * @return generated report
     */
    public JasperPrint getJobDatabaseSummaryReport();
}
