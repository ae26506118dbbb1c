/*
 * Holds the log records of the job selected in the tree as a read-only Swing table, newest first.
 * A tree selection event picks the job and reloads its records from the business logger through
 * `init`. Notifier events then edit the rows in place: an added record is inserted at the top,
 * trimming the oldest rows so the configured maximum is kept. A deleted record may remove the
 * bottom row, and a cleared log empties the table. `matchingRecord` filters incoming records
 * against both the current job id and the current job database uid.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.log.Logger;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LogViewTableModel extends AbstractTableModel {
    private static final String RES_PREFIX = "LogViewerTableModel.";
    /**
     * The blank first header sits over the record type column.
     */
    private final String[] tabHeaders = { " ",
                                          Resources.get(RES_PREFIX + "date"),
                                          Resources.get(RES_PREFIX + "time"),
                                          Resources.get(RES_PREFIX + "message") };
    /**
     * Raw list of `Object[]` rows laid out as {Integer type, dateTime, dateTime, message}, with
     * index 0 the newest record.
     */
    private List data = new ArrayList();

    private Logger logger;
    private Settings settings;
    private JobDb jobDb;
    private JID currentJobId;
    /**
     * Database uid of the job database at selection time; `matchingRecord` requires it to be
     * non-null.
     */
    private String currentJobDbId;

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
        return ((Object[])data.get(rowIndex))[columnIndex];
    }

    public LogViewTableModel(UIController uiController) {
        this.logger = uiController.getBusiness().getLogger();
        this.settings = uiController.getBusiness().getSettings();
        this.jobDb = uiController.getBusiness().getJobDb();

        currentJobId = null;
        currentJobDbId = null;

        uiController.addListener("tree_node_selection_changed", new SchedPropertyChangeAction() {
                public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException {
                    Object newValue = evt.getNewValue();

                    // The reset makes a non-job selection clear the table and stops later events
                    // from matching.
                    currentJobId = null;
                    currentJobDbId = null;
                    if (newValue instanceof ModelItem) {
                        ModelItem modelItem = (ModelItem)newValue;
                        if (modelItem.getType() == ModelItem.TYPE_JOB) {
                            currentJobId = modelItem.getId();
                            currentJobDbId = jobDb.getDbUid();
                        }
                    }
                    init(currentJobId);
                    fireTableDataChanged();
                }
            }
        );
        Notifier notifier = uiController.getBusiness().getNotifier();
        notifier.addListener(new SchedListener(SchedEvent.LOG_RECORD_ADDED) {
                public void eventOccurred(SchedEvent event) throws SchedException {
                    LogRecord record = (LogRecord)event.getSource();
                    if ( record==null ) return;
                    // Non-matching records are ignored, so the table only grows for the selected
                    // job.
                    if (matchingRecord(record)) {
                        int maximumNumberOfLogEntries = settings.getOptions().getMaximumNumberOfLogEntries();
                        // Trims so that the size after the insert equals the maximum. With a
                        // maximum of 100: at 100 rows, index 99 is removed and 100 remain after
                        // the insert; at 105 rows, after the setting was lowered, indexes 99 to
                        // 104 are removed.
                        if (data.size() >= maximumNumberOfLogEntries) {
                            int first = maximumNumberOfLogEntries - 1;
                            int last = data.size() - 1;
                            // Removing from the end downwards keeps the indexes still to be
                            // removed valid.
                            for (int i=last; i >= first; i--) {
                                data.remove(i);
                            }
                            // The deletion is announced before the insertion, so the view's row
                            // indexes stay consistent with the list.
                            fireTableRowsDeleted(first, last);
                        }
                        // New records go to index 0, keeping the newest-first order.
                        data.add(0, makeRow(record));
                        fireTableRowsInserted(0, 0);
                    }
                }
            }
        );
        notifier.addListener(new SchedListener(SchedEvent.LOG_RECORD_DELETED) {
                public void eventOccurred(SchedEvent event) {
                    LogRecord record = (LogRecord)event.getSource();
                    if (record==null) return;
                    if ((matchingRecord(record)) && (getRowCount() > 0)) {
                        // Only the bottom row, which is the oldest, is ever considered for
                        // removal. It is compared by the timestamp stored in column 2, since a
                        // record has no unique key.
                        int lastRow = getRowCount() - 1;
                        if (record.getDateTime().equals(getValueAt(lastRow, 2))) { // TODO - generate LogRecord with unique id to remove this entry
                            data.remove(lastRow);
                            fireTableRowsDeleted(lastRow, lastRow);
                        }
                    }
                }
            }
        );
        notifier.addListener(new SchedListener(SchedEvent.LOG_CLEARED) {
                public void eventOccurred(SchedEvent event) throws SchedException {
                    // Passing null always leaves the table empty, even while a job is still
                    // selected.
                    init(null);
                    fireTableDataChanged();
                }
            }
        );
    }

    /**
     * Loads the job's records in the order the logger returns them. It applies no maximum-entry
     * trim and fires no event, so callers must fire `fireTableDataChanged` afterwards.
     */
    public void init(JID jid) throws SchedException {
        data.clear();
        if (jid == null) return;
        Iterator it = logger.getLogRecordList(jid).iterator();
        while ( it.hasNext() ) {
            data.add(makeRow((LogRecord)it.next()));
        }
    }

    private Object[] makeRow(LogRecord record) {
        // The type is boxed so the table can render column 0, and the `dateTime` value fills both
        // the date and time columns.
        return new Object[]{ new Integer(record.getType()),
                             record.getDateTime(),
                             record.getDateTime(),
                             record.getMessage() };
    }

    private boolean matchingRecord(LogRecord record) {
        // A record matches when its job id equals the selected one and a database uid was recorded
        // at selection. A record without a database uid matches any database, while one that has a
        // uid must equal the current one.
        return (  (currentJobId != null)
               && (currentJobId.equals(record.getJobId()))
               && (currentJobDbId != null)
               && (currentJobDbId.equals(record.getJobDbUid()) || (record.getJobDbUid()==null)) );
    }

}
