package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.tree.JobTreeCellRenderer;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import javax.swing.Icon;

/**
 * Tree cell renderer of the preferences tree.
 */
public final class PrefsTreeCellRenderer extends JobTreeCellRenderer {

    /**
     * Database interfaces root icon.
     * 数据库接口根目录
     */
    private static final Icon DB_INTERFACES_ROOT_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db_closed.gif");

    /**
     * Icon for "Database" element of preferences tree.
     * 数据库配置
     */
    private static final Icon DB_INTERFACE_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db-interface.gif");

    /**
     * Icon for element of preferences tree with ODBC profile.
     */
    private static final Icon DB_INTERFACE_ODBC_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db-interface-odbc.gif");

    /**
     * Icon for database profile element of preferences tree.
     */
    private static final Icon DB_PROFILE_ICON = Resources.createIcon("com/allelia/jscheduler/ui/res/db-profile.gif");

    /**
     * Returns icon for preference's model item.
     * 获取相应的ICON图片
     * @param item model item
     * @param active flag
     * @return icon
     */
    @Override
    public Icon getModelIcon(ModelItem item, boolean active) {
        Icon res = null;

        // Types 11 to 14 get the preference icons, and active is ignored for them. All other types
        // use the parent renderer. The icons are loaded once and shared by every renderer.
        switch (item.getType()) {
        case ModelItem.TYPE_INTERFACE_ROOT: {
            res = DB_INTERFACES_ROOT_ICON;
            break;
        }
        case ModelItem.TYPE_INTERFACE: {
            res = DB_INTERFACE_ICON;
            break;
        }

        case ModelItem.TYPE_INTERFACE_ODBC: {
            res = DB_INTERFACE_ODBC_ICON;
            break;
        }

        case ModelItem.TYPE_PROFILE: {
            res = DB_PROFILE_ICON;
            break;
        }

        default:
            res = super.getModelIcon(item, active);
        }

        return res;
    }

}
