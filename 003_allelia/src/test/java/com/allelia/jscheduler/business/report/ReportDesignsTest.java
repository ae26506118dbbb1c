/*
 * Fills the job database summary and the job forecast designs through ReportManagerImpl and
 * JobSummaryDataSource. Both run over a job database with one folder holding two unscheduled jobs.
 * The text helper collects the filled text fields of every page in order, and the tests look for
 * names, counts and labels in that text. assertPdf exports a filled report and checks that the
 * file starts with a PDF header.
 */
package com.allelia.jscheduler.business.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The forecast and job database summary designs, filled from their data sources over a job
 * database and saved as PDF, as the report dialog does.
 */
public class ReportDesignsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Master business;

    @Before
    public void setUp() throws Exception {
        business = new Master();
        business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getPath());
        business.getJobDb().create(new File(tmp.getRoot(), "jobs.jdb").toURI());
        // The jobs below go in this folder; its name must show in the summary.
        JID folder = business.getJobDb().createFolder(new Folder("Accounting", "month end"));
        JobProperties job = new JobProperties();
        job.setName("Nightly backup");
        job.setFolderId(folder);
        job.setType(JobProperties.TYPE_PROGRAM);
        job.setScheduleType(SchedPtrn.NO_SCHEDULE);
        business.getJobDb().createJob(job);
        // A disabled SQL job next to an enabled program job gives the summary counts: total 2,
        // disabled 1, SQL 1.
        JobProperties disabled = new JobProperties();
        disabled.setName("Invoice import");
        disabled.setFolderId(folder);
        disabled.setType(JobProperties.TYPE_SQL);
        disabled.setScheduleType(SchedPtrn.NO_SCHEDULE);
        disabled.setEnabled(false);
        business.getJobDb().createJob(disabled);
    }

    /**
     * Joins the full text of each text element, one per line, page by page. The count checks rely
     * on a label's element being followed directly by its value's element.
     */
    private static String text(JasperPrint print) {
        StringBuilder sb = new StringBuilder();
        for (Iterator pages = print.getPages().iterator(); pages.hasNext();) {
            for (Iterator it = ((JRPrintPage) pages.next()).getElements().iterator(); it.hasNext();) {
                JRPrintElement e = (JRPrintElement) it.next();
                if (e instanceof JRPrintText)
                    sb.append(((JRPrintText) e).getFullText()).append('\n');
            }
        }
        return sb.toString();
    }

    private void assertPdf(JasperPrint print) throws Exception {
        File pdf = tmp.newFile();
        // Each check exports to its own new temp file.
        JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
        // ISO-8859-1 maps each byte to one char, so the first four chars are the first four bytes
        // of the file.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
    }

    @Test
    public void summaryListsTheJobsAndTheirCounts() throws Exception {
        ReportManagerImpl reports = new ReportManagerImpl(business);
        // Generate is called before the report is fetched.
        reports.generateJobDatabaseSummaryReport();
        JasperPrint print = reports.getJobDatabaseSummaryReport();
        String text = text(print);
        assertTrue(text, text.contains("Nightly backup") && text.contains("Invoice import") && text.contains("Accounting"));
        // Each label is checked with its value on the next line: 2 jobs, 1 disabled, 1 SQL.
        assertTrue(text, text.contains("Total jobs\n2\n") && text.contains("Disabled jobs\n1\n") && text.contains("SQL jobs\n1\n"));
        assertPdf(print);
    }

    @Test
    public void summaryCountsStartAfreshOnEachGeneration() throws Exception {
        JobSummaryDataSource source = new JobSummaryDataSource(business);
        source.generate();
        // A second generate must not add to the first. The counts stay 2, 1 and 1, not 4, 2 and 2.
        source.generate();
        assertEquals(2, source.getTotalJobs());
        assertEquals(1, source.getDisabledJobs());
        assertEquals(1, source.getSQLjobs());
    }

    @Test
    public void forecastListsTheWeekDayByDay() throws Exception {
        ReportManagerImpl reports = new ReportManagerImpl(business);
        reports.generateJobForecastReport();
        JasperPrint print = reports.getJobForecastReport();
        String text = text(print);
        // The forecast names the job database by its absolute path.
        assertTrue(text, text.contains(new File(business.getJobDb().getLocation()).getAbsolutePath()));
        // The labels come from the resource bundle, so the check follows the running locale. The
        // today label must appear before the tomorrow label.
        String today = Resources.get("ForecastDataSource.today"), tomorrow = Resources.get("ForecastDataSource.tomorrow");
        assertTrue(text, text.indexOf(today) >= 0 && text.indexOf(tomorrow) > text.indexOf(today));
        assertPdf(print);
    }
}
