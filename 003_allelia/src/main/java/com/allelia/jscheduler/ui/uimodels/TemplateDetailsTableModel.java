/*
 * Shows the templates of one template group as a two-column table of id and name, sorted by name.
 * A tree-selection listener decides which group is shown and reloads all rows only when that group
 * changes. A notifier listener then patches single rows as templates are added, removed or
 * updated. currentContentOfTemplate is the state the two listeners share: it names the group on
 * display and stays null until a group or template node is first selected.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class TemplateDetailsTableModel extends AbstractDetailsTableModel {

    private static Logger log = Logger.getLogger(TemplateDetailsTableModel.class);
    private static final String RES_PREFIX = "TemplateDetailsTableModel.";

    private final String[] tabHeaders = {
            Resources.get(RES_PREFIX + "template_id"),
            Resources.get(RES_PREFIX + "template_name")
    };

    /**
     * Holds the id of the group whose templates fill the table; it is null until the first group
     * or template selection.
     */
    private JID currentContentOfTemplate = null;

    private JobTemplateSet jobTemplateSet;

    private Comparator comparator;

    public TemplateDetailsTableModel(UIController ctrl) {
        tableRows = new ArrayList(20);
        jobTemplateSet = ctrl.getBusiness().getJobTemplateSet();
        comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                String s1 = (String) ((Object[]) o1)[1];
                String s2 = (String) ((Object[]) o2)[1];
                return SimpleSorting.compareJobOrFolderName(s1, s2);
            }
        };

        ctrl.addListener("tree_node_selection_changed", new SchedPropertyChangeAction() {
            public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException {
                Object newVal = evt.getNewValue();
                // Only ModelItem values count. A group node gives its own id, a template node
                // gives its parent group's id, and any other node type leaves selId null.
                if (newVal instanceof ModelItem) {
                    ModelItem item = (ModelItem)newVal;
                    JID selId = null;
                    if (item.getType() == ModelItem.TYPE_TEMPLATE_GROUP) {
                        selId = item.getId();
                    } else if (item.getType() == ModelItem.TYPE_TEMPLATE) {
                        selId =  item.getParentId();
                    }
                    // A null selId keeps the current group and its rows, and selecting the group
                    // already shown skips the reload.
                    if ((currentContentOfTemplate == null) && (selId != null)) {
                        currentContentOfTemplate = selId;
                        updateTableContent();
                    } else if ((currentContentOfTemplate != null) && (selId != null)) {
                        if (!currentContentOfTemplate.equals(selId)) {
                            currentContentOfTemplate = selId;
                            updateTableContent();
                        }
                    }
                }
            }
        });

        ctrl.getBusiness().getNotifier().addListener(new SchedListener(new int[]{SchedEvent.TEMPLATE_STATUS_ADDED, SchedEvent.TEMPLATE_STATUS_REMOVED, SchedEvent.TEMPLATE_STATUS_UPDATED}) {
            public void eventOccurred(SchedEvent e) throws SchedException {
                JID id = (JID)e.getSource();
                if (e.hasReason(SchedEvent.TEMPLATE_STATUS_ADDED)){
                    JobTemplate template = jobTemplateSet.getJobTemplate(id);
                    // The row is added only if it is absent and the shown group's template list
                    // holds the id, so templates of other groups never appear. Sorting happens
                    // before findRow, so the insert event reports the row's final sorted position.
                    if (findRow(id) == -1 && isInCurrentGroup(id)) {
                        tableRows.add(makeRow(template));
                        Collections.sort(tableRows, comparator);
                        int row = findRow(id);
                        fireTableRowsInserted(row, row);
                    }
                } else if (e.hasReason(SchedEvent.TEMPLATE_STATUS_REMOVED)){
                    // findRow gives -1 for an id with no row, which covers templates outside the
                    // shown group.
                    int row = findRow(id);
                    if (row >= 0) {
                        TemplateDetailsTableModel.this.tableRows.remove(row);
                        fireTableRowsDeleted(row, row);
                    }
                } else if (e.hasReason(SchedEvent.TEMPLATE_STATUS_UPDATED)){
                    int row = findRow(id);
                    if (row >= 0) {
                        JobTemplate template = jobTemplateSet.getJobTemplate(id);
                        // The updated row replaces the old one in place. The list is not re-sorted
                        // here, so a renamed template keeps its position until the next full
                        // reload.
                        tableRows.set(row, makeRow(template));
                        fireTableRowsUpdated(row, row);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all rows for currentContentOfTemplate. When that group no longer exists, the table
     * is left empty and a data-changed event still updates the view.
     */
    private void updateTableContent() throws SchedException {
        tableRows.clear();
        if (jobTemplateSet.getJobTemplateGroup(currentContentOfTemplate) == null) {
            fireTableDataChanged();
            return;
        }
        Iterator iterator = jobTemplateSet.getJobTemplateGroup(currentContentOfTemplate).getTemplates().iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                JobTemplate jobTemplate = (JobTemplate)iterator.next();
                tableRows.add(makeRow(jobTemplate));
            }
        }
        Collections.sort(tableRows, comparator);
        fireTableDataChanged();
    }

    /**
     * Returns false when no group is shown or the shown group no longer exists. Otherwise it scans
     * the group's templates linearly for a matching id.
     */
    private boolean isInCurrentGroup(JID id) throws SchedException {
        if (currentContentOfTemplate == null
                || jobTemplateSet.getJobTemplateGroup(currentContentOfTemplate) == null) {
            return false;
        }
        Iterator iterator = jobTemplateSet.getJobTemplateGroup(currentContentOfTemplate).getTemplates().iterator();
        while (iterator.hasNext()) {
            if (id.equals(((JobTemplate) iterator.next()).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the id at index 0 and the name at index 1, which the comparator and getValueAt rely on.
     */
    private Object[] makeRow(JobTemplate t) {
        return new Object[]{
                    t.getId(),
                    t.getName()
        };
    }

    public int getColumnCount() {
        return tabHeaders.length;
    }


    public int getRowCount() {
        return (tableRows == null) ? 0 : tableRows.size();
    }

    public String getColumnName(int columnIndex) {
        return tabHeaders[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return ((Object[])tableRows.get(rowIndex))[columnIndex];
    }
}
