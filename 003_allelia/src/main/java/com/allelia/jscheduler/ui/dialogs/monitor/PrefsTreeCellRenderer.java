/*
 * Picks tree icons for database interface and profile items, and leaves every other item type to
 * the inherited renderer. The four icons are loaded once per class and shared by all instances.
 */
package com.allelia.jscheduler.ui.dialogs.monitor;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.tree.JobTreeCellRenderer;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import javax.swing.Icon;

public final class PrefsTreeCellRenderer extends JobTreeCellRenderer {
    private static final Icon DB_INTERFACES_ROOT_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db_closed.gif");
    private static final Icon DB_INTERFACE_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db-interface.gif");
    private static final Icon DB_INTERFACE_ODBC_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db-interface-odbc.gif");
    private static final Icon DB_PROFILE_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db-profile.gif");

    /**
     * The wasExpanded flag is ignored for the four types handled here, so their icons stay the
     * same whether the node is open or closed.
     */
    public Icon getModelIcon(ModelItem item, boolean wasExpanded) {
        Icon icon = null;

        // item types: 11 interfaces root, 12 interface, 13 ODBC interface, 14 profile
        switch ( item.getType() ) {
            case ModelItem.TYPE_INTERFACE_ROOT:
                icon = DB_INTERFACES_ROOT_ICON;
                break;
            case ModelItem.TYPE_INTERFACE:
                icon = DB_INTERFACE_ICON;
                break;
            case ModelItem.TYPE_INTERFACE_ODBC:
                icon = DB_INTERFACE_ODBC_ICON;
                break;
            case ModelItem.TYPE_PROFILE:
                icon = DB_PROFILE_ICON;
                break;
            // Any other type, including job items, falls back to the parent renderer, which gets
            // the expanded flag.
            default:
                icon = super.getModelIcon(item, wasExpanded);
        }
        return icon;
    }
}
