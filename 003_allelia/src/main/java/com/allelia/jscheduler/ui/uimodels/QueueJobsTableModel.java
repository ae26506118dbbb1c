/*
 * Shows the jobs of one queue, or of the background queue, as table rows. Each row holds a status
 * icon, the queue name, the queued job id, the queued and started times, the priority name, the
 * status text, and the job id and name. init replaces the whole row list for a given queue and
 * fires one data-changed event, after which the index accessors read fields from a chosen row.
 * Each row also carries a tenth, undisplayed cell with the numeric status, which
 * getJobStatusByIndex reads.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class QueueJobsTableModel extends AbstractTableModel{
    private static Logger log = Logger.getLogger(QueueJobsTableModel.class);
    private static final String RES_PREFIX = "QueueJobsTableModel.";
    /**
     * The three icons are created once per model and shared by every row with the matching status;
     * makeRow picks one for each row.
     */
    private ImageIcon heldIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/jm_queued_held.gif");
    private ImageIcon queuedIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/jm_queued.gif");
    private ImageIcon runningIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/runnow.gif");

    /**
     * Nine headers define the visible columns. The row arrays hold ten cells, so the last cell,
     * the status code, is never shown but can still be read by index.
     */
    public static final String[] headers = {
            "     ",
            Resources.get(RES_PREFIX + "headerQueue"),
            Resources.get(RES_PREFIX + "headerJobNum"),
            Resources.get(RES_PREFIX + "headerTimeQueued"),
            Resources.get(RES_PREFIX + "headerPriority"),
            Resources.get(RES_PREFIX + "headerStatus"),
            Resources.get(RES_PREFIX + "headerJobId"),
            Resources.get(RES_PREFIX + "headerJobName"),
            Resources.get(RES_PREFIX + "headerTimeJobStarted")
    };

    private List  data = new ArrayList();
    private QueueSet queues;
    private UIController ctrl;

    public QueueJobsTableModel(UIController ctrl) {
        queues = ctrl.getBusiness().getQueueSet();
        this.ctrl = ctrl;
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return headers.length;
    }

    public String getColumnName(int i){
        return headers[i];
    }

    public Class getColumnClass(int columnIndex) {
        // Columns 3 and 8 hold the queued and started times. Reporting Date for them lets a JTable
        // use its date renderer.
        if (columnIndex == 3 || columnIndex == 8) {
            return Date.class;
        }
        return Object.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Object[] row = (Object[])data.get(rowIndex);
        return row[columnIndex];
    }

    public void init(JID queueId) {
        String dm = "init(...) : ";
        data.clear();

        try {
            List queued;
            // A null queueId selects the jobs of the background queue instead of a named queue.
            if (queueId != null) {
                queued = queues.get(queueId).getAllQueued();
            } else {
                queued = queues.getBackgroungQueueJobs();
            }
            for (Iterator iterator = queued.iterator(); iterator.hasNext();) {
                QueuedJob qj = (QueuedJob)iterator.next();
                Object[] row = makeRow(qj);
                if (row != null) {
                    data.add(row);
                }
            }
        } catch (SchedException ex) {
            log.error(dm, ex);
        }
        fireTableDataChanged();
    }

    public JID getJobIdByIndex(int index) {
        // Index 2 is the QueuedJob's own id, not the job properties id shown in column 6.
        return (JID)((Object[])data.get(index))[2];
    }

    public String getJobNameByIndex(int index) {
        return (String)((Object[])data.get(index))[7];
    }

    public int getJobStatusByIndex(int index) {
        // Reads the hidden tenth cell, which holds the raw status that makeRow stored.
        return ((Integer)((Object[])data.get(index))[9]).intValue();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    private Object[] makeRow(QueuedJob qj) {
        JobProperties jp = qj.getJobProperties();
        Business business = ctrl.getBusiness();
        JID id = jp.getQueueId();
        JobQueue queue = null;
        // Any exception while looking up the job's queue drops the row, because init skips a null
        // result.
        try {
            queue = business.getQueueSet().get(id);
        } catch (Exception e) {
            return null;
        }
        int qStat = qj.getStatus();
        ImageIcon icon = null;
        // Any status other than awaiting, running or on hold leaves the icon null, so the first
        // cell stays empty.
        switch (qStat) {
        case QueuedJob.AWAITING_STATUS:
            icon = queuedIcon;
            break;
        case QueuedJob.RUNNING_STATUS:
            icon = runningIcon;
            break;
        case QueuedJob.ONHOLD_STATUS:
            icon = heldIcon;
            break;
        }
        if (icon != null) {
            icon.setDescription("");
        }
        // Subtracting PRIORITY_LOW from the priority gives a zero-based index into job_priorities,
        // so the lowest priority maps to entry 0.
        return new Object[]{
                    icon,
                    queue.getName(),
                    qj.getId(),
                    qj.getTimeQueued(),
                    JobProperties.job_priorities[jp.getPriority() - JobProperties.PRIORITY_LOW].getName(),
                    QueuedJob.statusToSting(qStat),
                    jp.getId(),
                    jp.getName(),
                    qj.getTimeStarted(),
                    new Integer(qStat)
        };
    }
}
