/*
 * Builds a two-column table of queue id and queue name from the queue set, sorted by queue name.
 * The constructor only prepares the row list, the set and the comparator, so the table has no rows
 * until initData replaces them all and sorts them. Each row is an Object array whose index order
 * matches the column headers.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class QueueDetailsTableModel extends AbstractDetailsTableModel {

    private static Logger log = Logger.getLogger(QueueDetailsTableModel.class);
    private static final String RES_PREFIX = "QueueDetailsTableModel.";

    private final String[] tabHeaders = {
            Resources.get(RES_PREFIX + "queue_id"),
            Resources.get(RES_PREFIX + "queue_name")
    };

    private QueueSet queueSet;

    private Comparator comp;


    public QueueDetailsTableModel(UIController ctrl) {
        tableRows = new ArrayList(20);
        queueSet = ctrl.getBusiness().getQueueSet();
        // Rows are the Object arrays built by makeRow, so index 1 is the name string that the
        // comparator orders on.
        comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                return SimpleSorting.compareQueueName((String) ((Object[]) o1)[1], (String) ((Object[]) o2)[1]);
            }
        };

    }

    public void initData() {
        // Clearing first means that repeated calls rebuild the rows rather than append duplicates.
        tableRows.clear();

        Enumeration queues = queueSet.queues();
        while (queues.hasMoreElements()) {
            JobQueue queue = (JobQueue)queues.nextElement();
            tableRows.add(makeRow(queue));
        }

        Collections.sort(tableRows, comp);
    }

    private Object[] makeRow(JobQueue q) {
        return new Object[]{
                    q.getId(),
                    q.getName()
        };
    }

    public int getColumnCount() {
        return tabHeaders.length;
    }


    public int getRowCount() {
        // Returns 0 while tableRows is still null.
        return (tableRows == null) ? 0 : tableRows.size();
    }

    public String getColumnName(int columnIndex) {
        return tabHeaders[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return ((Object[])tableRows.get(rowIndex))[columnIndex];
    }
}
