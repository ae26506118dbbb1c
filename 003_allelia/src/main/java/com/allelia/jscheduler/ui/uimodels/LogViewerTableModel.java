/*
 * Shows every log record, across all jobs, as a read-only six-column Swing table, newest first. It
 * fills itself from the business logger through `init`, or through a job-database-opened event
 * when empty. Notifier events then keep it in step: an added record goes on top, trimming to the
 * configured maximum; a deleted record may drop the bottom row; and a clear, log-close or
 * database-close event empties it. Every change fires the matching fine-grained table event.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class LogViewerTableModel extends AbstractTableModel {
    /**
     * Log4j logger used only to report load failures. It is separate from the business log service
     * in `logger`.
     */
    private static Logger log = Logger.getLogger(LogViewerTableModel.class);
    private static final String RES_PREFIX = "LogViewerTableModel.";
    private final String[] tabHeaders = { " ",
                                          Resources.get(RES_PREFIX + "date"),
                                          Resources.get(RES_PREFIX + "time"),
                                          Resources.get(RES_PREFIX + "jobNo"),
                                          Resources.get(RES_PREFIX + "jobName"),
                                          Resources.get(RES_PREFIX + "message") };
    /**
     * Raw list of `Object[]` rows laid out as {Integer type, dateTime, dateTime, job id, job name,
     * message}, with index 0 the newest record.
     */
    private List tableRows = new ArrayList();

    private com.allelia.jscheduler.business.log.Logger logger;
    private Settings settings;

    public int getColumnCount() {
        return tabHeaders.length;
    }

    public int getRowCount() {
        return tableRows.size();
    }

    public String getColumnName(int columnIndex) {
        return tabHeaders[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return ((Object[])tableRows.get(rowIndex))[columnIndex];
    }

    public LogViewerTableModel(UIController uiController) {
        this.logger = uiController.getBusiness().getLogger();
        this.settings = uiController.getBusiness().getSettings();

        Notifier notifier = uiController.getBusiness().getNotifier();
        notifier.addListener(new SchedListener(SchedEvent.LOG_RECORD_ADDED) {
                public void eventOccurred(SchedEvent event) throws SchedException {
                    LogRecord record = (LogRecord)event.getSource();
                    if ( record==null ) return;
                    // Same trim as in the per-job model, but every record is accepted whatever its
                    // job. With a maximum of 50 and 50 rows, index 49 is removed before the new
                    // row goes in at index 0.
                    int maximumNumberOfLogEntries = settings.getOptions().getMaximumNumberOfLogEntries();
                    if (getRowCount() >= maximumNumberOfLogEntries) {
                        int first = maximumNumberOfLogEntries - 1;
                        int last = getRowCount() - 1;
                        for (int i=last; i >= first; i--) {
                            tableRows.remove(i);
                        }
                        fireTableRowsDeleted(first, last);
                    }
                    tableRows.add(0, makeRow(record));
                    fireTableRowsInserted(0, 0);
                }
            }
        );
        notifier.addListener(new SchedListener(SchedEvent.LOG_RECORD_DELETED) {
                public void eventOccurred(SchedEvent event) {
                    LogRecord record = (LogRecord)event.getSource();
                    if ( record==null ) return;
                    if (getRowCount() > 0) {
                        int lastRow = getRowCount() - 1;
                        // The bottom row is removed only when both its timestamp (column 2) and
                        // its job id (column 3) agree with the deleted record, where two null job
                        // ids count as equal.
                        if ((record.getDateTime().equals(getValueAt(lastRow, 2))) && // TODO - generate LogRecord with unique id to remove this entry
                            (((record.getJobId() == null) && (getValueAt(lastRow, 3) == null))
                            || (record.getJobId() != null && record.getJobId().equals(getValueAt(lastRow, 3))))) {
                            tableRows.remove(lastRow);
                            fireTableRowsDeleted(lastRow, lastRow);
                        }
                    }
                }
            }
        );
        // A single listener registered for three event types, all handled the same way.
        notifier.addListener(new SchedListener(new int[]{ SchedEvent.LOG_CLEARED, SchedEvent.LOG_CLOSED, SchedEvent.JOB_DB_CLOSED }) {
                public void eventOccurred(SchedEvent event) {
                    clearLog();
                }
            }
        );
        notifier.addListener(new SchedListener(SchedEvent.JOB_DB_OPENED) {
                public void eventOccurred(SchedEvent event) {
                    // Loading only into an empty table avoids duplicating rows that are already
                    // shown.
                    if (tableRows.size() == 0) {
                        loadLog();
                    }
                }
            }
        );
    }

    /**
     * Clears, then reloads, firing a deletion event and then an insertion event.
     */
    public void init() {
        clearLog();
        loadLog();
    }

    private void clearLog() {
        // The event fires only when rows existed, since a range of 0 to -1 would be invalid.
        int rowCount = tableRows.size();
        if (rowCount > 0) {
            tableRows.clear();
            fireTableRowsDeleted(0, rowCount - 1);
        }
    }

    private void loadLog() {
        String blockName = "loadLogRecords(): ";
        try {
            // Asks the business logger for its records with a null job id and appends them in the
            // order returned, with no maximum-entry trim.
            Iterator it = logger.getLogRecordList(null).iterator();
            while ( it.hasNext() ) {
                tableRows.add(makeRow((LogRecord)it.next()));
            }
            if (tableRows.size() > 0) {
                fireTableRowsInserted(0, tableRows.size() - 1);
            }
        }
        catch ( SchedException e ) {
            // On failure the error is logged and the exception is swallowed. Rows appended before
            // the failure stay in the list, but no insertion event is fired for them.
            log.error(blockName, e);
        }
    }

    private Object[] makeRow(LogRecord record) {
        return new Object[]{ new Integer(record.getType()),
                             record.getDateTime(),
                             record.getDateTime(), // TODO - split date & time
                             record.getJobId(),
                             record.getJobName(),
                             record.getMessage() };
    }

}
