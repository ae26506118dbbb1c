/*
 * Builds a real master business whose settings and job database live in a temporary folder. It
 * fills one folder with 80 unscheduled jobs so that the job database summary report has more than
 * one page. It then loads that report into a ReportViewer on the Swing event thread and collects
 * the tool bar's components by name. The test checks that the close, rerun, print, save and zoom
 * controls are present and that navigation starts on the first page. Creating Swing components
 * needs a display.
 */
package com.allelia.jscheduler.business.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedPtrn;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report viewer of the report dialog: the viewer's page controls move to the dialog's tool bar
 * and follow the report loaded into it. Needs a display (Xvfb in CI).
 */
public class ReportViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aReportOfSeveralPagesOpensOnItsFirstPage() throws Exception {
        Master business = new Master();
        business.getSettings().init(new File(tmp.getRoot(), "preferences.xml").getPath());
        business.getJobDb().create(new File(tmp.getRoot(), "jobs.jdb").toURI());
        JID folder = business.getJobDb().createFolder(new Folder("Accounting", ""));
        // Eighty jobs make the summary longer than one page; the assertion after generating the
        // report guards this, because with one page every navigation button would be disabled and
        // the checks below would fail for the wrong reason.
        for (int i = 0; i < 80; i++) {
            JobProperties job = new JobProperties();
            job.setName("Job " + i);
            job.setFolderId(folder);
            job.setScheduleType(SchedPtrn.NO_SCHEDULE);
            business.getJobDb().createJob(job);
        }
        final ReportManagerImpl reports = new ReportManagerImpl(business);
        reports.generateJobDatabaseSummaryReport();
        assertTrue(reports.getJobDatabaseSummaryReport().getPages().size() > 1);

        final Map<String, Component> controls = new HashMap<String, Component>();
        // invokeAndWait blocks until the viewer is built and loaded on the event thread, so the
        // map is complete before the assertions read it; an exception rethrown inside surfaces in
        // the test thread wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    JToolBar toolbar = new JToolBar();
                    ReportViewer viewer = new ReportViewer(null, toolbar);
                    viewer.reload(reports.getJobDatabaseSummaryReport());
                    // Components are keyed by getName(), so an unnamed component lands under the
                    // null key and a repeated name keeps only the last component.
                    for (Component c : toolbar.getComponents())
                        controls.put(c.getName(), c);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        for (String name : new String[] { "CloseButton", "RerunButton", "PrintButton", "SaveButton", "ZoomCombo" })
            assertTrue(name, controls.containsKey(name));
        // On page 1 of several, backward navigation is off and forward navigation is on; a missing
        // button gives null here and the test fails with a NullPointerException.
        assertFalse(controls.get("FirstButton").isEnabled());
        assertFalse(controls.get("PreviousButton").isEnabled());
        assertTrue(controls.get("NextButton").isEnabled());
        assertTrue(controls.get("LastButton").isEnabled());
    }
}
