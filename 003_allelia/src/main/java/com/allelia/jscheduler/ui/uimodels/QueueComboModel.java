/*
 * Keeps a combo box list of job queues sorted by name and in step with the queue set. init
 * rebuilds the whole list, and a listener registered in the constructor applies rename, add and
 * remove events from the business notifier as they arrive. Every entry is a ModelItem of queue
 * type inserted through addQueue, so the name order holds after each change.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;

public class QueueComboModel extends DefaultComboBoxModel {
    
    private QueueSet queueSet;
    
    public QueueComboModel(UIController ctrl){
        queueSet = ctrl.getBusiness().getQueueSet();
        ctrl.getBusiness().getNotifier().addListener(new SchedListener(new int[]{SchedEvent.QUEUE_RENAMED, SchedEvent.QUEUE_ADDED_STATUS, SchedEvent.QUEUE_REMOVED_STATUS}) {
            public void eventOccurred(SchedEvent e) {
                JID id = (JID)e.getSource();
                if (e.hasReason(SchedEvent.QUEUE_RENAMED)) {
                    JobQueue queue = queueSet.get(id);
                    Object old = getElementAt(indexOf(id));
                    // This is captured before the removal because removing the selected entry
                    // makes the list select a neighbour. After the renamed queue is re-added at
                    // its new sorted position, the new item is selected in its place.
                    boolean wasSelected = old == getSelectedItem();
                    removeElement(old);
                    addQueue(queue.getId(), queue.getName());
                    if (wasSelected) {
                        setSelectedItem(getElementAt(indexOf(id)));
                    }
                } else 
                if (e.hasReason(SchedEvent.QUEUE_ADDED_STATUS)) {
                    JobQueue queue = queueSet.get(id);
                    addQueue(queue.getId(), queue.getName());
                } else 
                if (e.hasReason(SchedEvent.QUEUE_REMOVED_STATUS)) {
                    // After the queue's entry is removed, the first entry is selected. On an empty
                    // list getElementAt(0) gives null, which clears the selection.
                    removeElement(getElementAt(indexOf(id)));
                    setSelectedItem(getElementAt(0));
                }
            }
        });
    }
    
    /**
     * Each queue is placed by addQueue, so the final order does not depend on the enumeration
     * order. The background queue has a null id and is placed by the same name ordering.
     */
    public void init(boolean showBackgroundQueue){
        removeAllElements();
        Enumeration queues = queueSet.queues();
        while (queues.hasMoreElements()){
            JobQueue qq = (JobQueue)queues.nextElement();
            addQueue(qq.getId(), qq.getName());
        }
        if(showBackgroundQueue){
            addQueue(null, QueueSet.BACKGROUND_QUEUE);
        }
    }
    
    /**
     * Inserts before the first entry whose name compares at or after name, and appends when there
     * is none. Every existing entry is cast to ModelItem.
     */
    public void addQueue(final JID id, final String name){
        int inspos = getSize();
        for (int i = 0; i < getSize(); i++) {
            ModelItem item = (ModelItem)getElementAt(i);
            if (SimpleSorting.compareQueueName(name, item.getName()) <= 0) {
                inspos = i;
                break;
            }
        }
        insertElementAt(new ModelItem(id, name, ModelItem.TYPE_QUEUE), inspos);
    }
    
    private int indexOf(JID id) {
        for (int i = 0; i < getSize(); i++) {
            ModelItem item = (ModelItem)getElementAt(i);
            if (id.equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }
}
