/*
 * Offers the four script types as a combo box list and converts the current selection back to a
 * type constant. Each entry is a ModelItem whose JID wraps one STYPE_ constant, and addType always
 * appends, so the list keeps the order of the init calls.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.Resources;

import javax.swing.DefaultComboBoxModel;

public class ScriptTypeComboModel extends DefaultComboBoxModel {

    public ScriptTypeComboModel() {
    }

    public void init() {
        removeAllElements();
        addType(JobProperties.STYPE_JAVASCRIPT, Resources.get("JobWizard.javaScriptType"));
        addType(JobProperties.STYPE_VBSCRIPT, Resources.get("JobWizard.vbScriptType"));
        addType(JobProperties.STYPE_JALSCRIPT, Resources.get("JobWizard.jalScriptType"));
        addType(JobProperties.STYPE_BATCHSCRIPT, Resources.get("JobWizard.batScriptType"));
        // This selects by display string rather than by ModelItem, so the selected item is a
        // String until the user picks an entry; getType handles both cases.
        setSelectedItem(Resources.get("JobWizard.javaScriptType"));
    }

    private void addType(int typeId, String name) {
        int inspos = getSize();
        insertElementAt(new ModelItem(new JID(typeId), name, ModelItem.TYPE_SCRIPT), inspos);
    }

    /**
     * A ModelItem selection yields its wrapped id as an int, and a String selection is matched
     * against the entry names. Returns -1 when nothing is selected or no name matches.
     */
    public int getType() {
        Object selected = getSelectedItem();
        if (selected instanceof ModelItem) {
            ModelItem item = (ModelItem)selected;
            return ((item).getId()).toInt();
        } else {
            String name = (String)selected;
            ModelItem item;
            for (int i = 0; i < getSize(); i++) {
                item = (ModelItem)getElementAt(i);
                if (item.getName().equals(name)) {
                    return (item.getId()).toInt();
                }
            }
        }
        return -1;
    }
}
