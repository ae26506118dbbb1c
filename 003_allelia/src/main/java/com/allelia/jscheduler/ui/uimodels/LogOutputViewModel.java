/*
 * Shows, as a read-only Swing table, the archived output files of the job selected in the tree,
 * one row per file with a date, a time and a file reference. A tree selection event sets the
 * current job and whether that job archives output, then `init` rebuilds the rows from the file
 * names that `RunnerUtils.getLogFiles` returns for the output directory. A new log record for the
 * current job triggers the same rebuild, but only while `captureOutput` is true. A log-cleared
 * event always rebuilds. `init` fires no table event itself, so each caller follows it with
 * `fireTableDataChanged`.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.AbstractBusiness;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LogOutputViewModel extends AbstractTableModel {
    private static final String RES_PREFIX = "LogOutputViewModel.";
    /**
     * Column count and names come from this array, so every row built by `makeRow` must carry
     * exactly these three values in this order.
     */
    private final String[] tabHeaders = { Resources.get(RES_PREFIX + "date"),
                                          Resources.get(RES_PREFIX + "time"),
                                          Resources.get(RES_PREFIX + "file") };
    /**
     * Raw list of `Object[]` rows laid out as {date, date, "absolute|relative" file string}.
     */
    private List data = new ArrayList();

    private JobDb jobDb;
    private JID currentJobId;
    private String currentJobDbId;
    private String outputDir;

    /**
     * True only when a job is selected and its stored properties have archive output enabled. It
     * gates the rebuild on newly added log records.
     */
    private boolean captureOutput;

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public int getColumnCount() {
        return tabHeaders.length;
    }

    public int getRowCount() {
        return data.size();
    }

    public String getColumnName(int columnIndex) {
        return tabHeaders[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The value is read straight from the stored row array, so column indexes must follow the
        // `tabHeaders` order.
        return ((Object[])data.get(rowIndex))[columnIndex];
    }

    public LogOutputViewModel(UIController uiController) {
        AbstractBusiness business = (AbstractBusiness)uiController.getBusiness();
        // The startup directory string is concatenated directly with "Output", with no separator
        // added between them, and a trailing separator is appended.
        this.outputDir = business.getStartupDir() + "Output" + File.separator;
        this.jobDb = business.getJobDb();

        currentJobId = null;
        currentJobDbId = null;

        uiController.addListener("tree_node_selection_changed", new SchedPropertyChangeAction() {
                public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException {
                    Object newValue = evt.getNewValue();

                    // All three fields are reset first, so selecting anything that is not a job
                    // leaves the table empty and capture off.
                    currentJobId = null;
                    currentJobDbId = null;
                    captureOutput = false;
                    if (newValue instanceof ModelItem) {
                        ModelItem modelItem = (ModelItem)newValue;
                        if (modelItem.getType() == ModelItem.TYPE_JOB) {
                            currentJobId = modelItem.getId();
                            currentJobDbId = jobDb.getDbUid();
                            // If the id is null or the job is missing from the database,
                            // `captureOutput` stays false.
                            JobProperties job = (currentJobId == null) ? null : jobDb.getJob(currentJobId);
                            captureOutput = (job == null) ? false : job.isArchiveOutput();
                        }
                    }
                    // With a null id, `init` only clears the rows.
                    init(currentJobId);
                    fireTableDataChanged();
                }
            }
        );
        Notifier notifier = uiController.getBusiness().getNotifier();
        notifier.addListener(new SchedListener(SchedEvent.LOG_RECORD_ADDED) {
                public void eventOccurred(SchedEvent event) throws SchedException {
                    // The whole list is reread from the output directory rather than one row being
                    // inserted, because a log record carries no file name to build a row from.
                    if (!captureOutput) return;
                    LogRecord record = (LogRecord)event.getSource();
                    if ( record==null ) return;
                    if (matchingRecord(record)) {
                        init(currentJobId);
                        fireTableDataChanged();
                    }
                }
            }
        );
        notifier.addListener(new SchedListener(SchedEvent.LOG_CLEARED) {
                public void eventOccurred(SchedEvent event) throws SchedException {
                    // The files are reread for the current job, whatever `captureOutput` holds,
                    // rather than the table simply being emptied.
                    init(currentJobId);
                    fireTableDataChanged();
                }
            }
        );
    }

    /**
     * Clears the rows, then rebuilds them from the directory listing. A null job or a null listing
     * gives an empty table, and files whose suffix cannot be parsed are left out. Rows keep the
     * order of the listing.
     */
    public void init(JID jobid) throws SchedException {
        data.clear();
        if (jobid == null) return;
        String[] files = getLogFiles(jobid);
        if (files == null) return;
        for (int i=0; i < files.length; i++) {
            Object[] row = makeRow(jobid, files[i]);
            if (row!=null) {
                data.add(row);
            }
        }
    }

    private String[] getLogFiles(JID jobid) {
        return RunnerUtils.getLogFiles(outputDir, jobid);
    }

    /**
     * Derives the row date from the file name. Say the job id prints as "7" and the file is
     * "7_<suffix>.OUT": substring(2) drops the id and one following character, lowercasing turns
     * ".OUT" into ".out", and every ".out" is then removed, leaving "<suffix>" for `DateUtil` to
     * parse.
     */
    private Object[] makeRow(JID jobId, String logFileName) {
        try {
            String s = logFileName.substring(jobId.toString().length()+1).toLowerCase();
            s = StringUtil.replaceAll(s, ".out", "");
            java.util.Date date = DateUtil.formatTimeFromFileSuffix(s);
            // The same `Date` object fills both the date and the time columns.
            return new Object[]{ date, date, getLogFileName(jobId, logFileName) };
        }
        catch (ParseException e) {
            // A null row tells `init` to skip this file.
            return null;
        }
    }

    private boolean matchingRecord(LogRecord record) {
        // Matches by job id alone; unlike the log table model, it does not check the database uid.
        return ((currentJobId != null) && currentJobId.equals(record.getJobId()));
    }

    private String getLogSearchMask(JID jobId) {
        return RunnerUtils.getLogSearchMask(outputDir, jobId);
    }

    private String getLogFileName(JID jobId, String fileName) {
        // Column 2 carries both paths in one string, separated by '|', so whoever reads that
        // column has to split it.
        return RunnerUtils.getAbsoluteLogFileName(outputDir, jobId, fileName) + "|" + RunnerUtils.getRelativeLogFileName(jobId, fileName);
    }
}
