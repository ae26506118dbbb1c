/*
 * Describes one node of the scheduler tree: its id and parent id, display name, optional tooltip,
 * numeric type code, status bit flags and a modifiable flag. The table models read `getType` and
 * `getId` from a selected item to decide whether a job was picked. `toString` returns the name,
 * and `compareTo` picks a name comparison from `SimpleSorting` based on this item's type.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

public final class ModelItem implements Comparable {
    /**
     * Type codes tested through `getType`, for example `TYPE_JOB` by the log table models and by
     * `getMaximumNameLength`.
     */
    public static final int TYPE_DB                = 1;
    public static final int TYPE_QUEUESET          = 2;
    public static final int TYPE_AGENT_SET         = 3;
    public static final int TYPE_CALENDAR_SET      = 4;
    public static final int TYPE_FOLDER_SET        = 5;
    public static final int TYPE_QUEUE             = 6;
    public static final int TYPE_AGENT             = 7;
    public static final int TYPE_CALENDAR          = 8;
    public static final int TYPE_FOLDER            = 9;
    public static final int TYPE_JOB               = 10;
    public static final int TYPE_INTERFACE_ROOT    = 11;
    public static final int TYPE_INTERFACE         = 12;
    public static final int TYPE_INTERFACE_ODBC    = 13;
    public static final int TYPE_PROFILE           = 14;
    public static final int TYPE_TEMPLATE_GROUP_SET= 15;
    public static final int TYPE_TEMPLATE_GROUP    = 16;
    public static final int TYPE_TEMPLATE          = 17;
    public static final int TYPE_SCRIPT            = 18;

    /**
     * Powers of two, so several statuses can be combined in the single `status` int.
     */
    public static final int STATUS_DISABLED        = 1;
    public static final int STATUS_PROTECTED       = 2;
    public static final int STATUS_TEMPORARY_NODE  = 4;


    private JID id;
    private JID parentId;
    private String name;
    /**
     * Stays null unless one of the tooltip constructors sets it.
     */
    private String toolTip = null;
    private int type;
    private int status;
    private boolean modifiable;

    /**
     * Leaves id and parent id null and clears every status bit.
     */
    public ModelItem(String name, int type, boolean modifiable) {
        this.setName(name);
        this.setType(type);
        this.setModifiable(modifiable);
        status = 0;
    }

    public ModelItem(String name, String toolTip, int type, boolean modifiable) {
        this.setName(name);
        this.setToolTip(toolTip);
        this.setType(type);
        this.setModifiable(modifiable);
        status = 0;
    }

    /**
     * Items built this way are not modifiable.
     */
    public ModelItem(JID id, String name, int type) {
        this(id, name, type, false);
    }

    public ModelItem(JID id, String name, int type, boolean modifiable) {
        this(name, type, modifiable);
        this.setId(id);
    }

    public ModelItem(JID id, String name, String toolTip, int type, boolean modifiable) {
        this(name, toolTip, type, modifiable);
        this.setId(id);
    }

    /**
     * Sets every field except the tooltip, and starts with no status bits set.
     */
    public ModelItem(String name, int type, JID id, JID parentId, boolean modifiable) {
        this.setName(name);
        this.setType(type);
        status = 0;
        this.setId(id);
        this.setParentId(parentId);
        this.setModifiable(modifiable);
    }

    public ModelItem(String name, String toolTip, int type, JID id, JID parentId, boolean modifiable) {
        this.setName(name);
        this.setToolTip(toolTip);
        this.setType(type);
        status = 0;
        this.setId(id);
        this.setParentId(parentId);
        this.setModifiable(modifiable);
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public JID getId() {
        return id;
    }

    public void setId(JID id) {
        this.id = id;
    }

    public JID getParentId() {
        return parentId;
    }

    public void setParentId(JID parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True if any bit of the given mask is set. With status 5 (disabled plus temporary),
     * `getStatus(STATUS_PROTECTED)` is false.
     */
    public boolean getStatus(int statusBit) {
        return (status & statusBit) != 0;
    }

    public void setStatus(int statusBit) {
        // ORing adds the bits, and setting a bit that is already on changes nothing.
        status |= statusBit;
    }

    public void removeStatus(int statusBit) {
        // Subtracting the masked part clears exactly those bits. From 7, removing 2 gives 7 - (7 &
        // 2) = 5; removing a bit that is not set subtracts 0.
        status -= (status & statusBit); // reset statusBit
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return name;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    /**
     * The comparator is chosen from this item's type only, and both sides are compared through
     * `toString`, that is, by name. Other types, including `TYPE_PROFILE` and `TYPE_SCRIPT`, fall
     * to the default and compare as equal. Template groups and templates are compared like jobs
     * and folders.
     */
    public int compareTo(Object o) {
        switch (type) {
            case TYPE_QUEUE:
                return SimpleSorting.compareQueueName(this.toString(), o.toString());
            case TYPE_AGENT:
                return SimpleSorting.compareAgentName(this.toString(), o.toString());
            case TYPE_CALENDAR:
                return SimpleSorting.compareCalendarName(this.toString(), o.toString());
            case TYPE_FOLDER: //no break
            case TYPE_JOB: //no break
            case TYPE_TEMPLATE_GROUP: //no break
            case TYPE_TEMPLATE:
                return SimpleSorting.compareJobOrFolderName(this.toString(), o.toString());
            case TYPE_DB:
            case TYPE_QUEUESET:
            case TYPE_AGENT_SET: //no break
            case TYPE_CALENDAR_SET: //no break
            case TYPE_FOLDER_SET: //no break
            case TYPE_INTERFACE_ROOT:
            case TYPE_INTERFACE: //no break
            case TYPE_INTERFACE_ODBC: //no break
            default:
                return 0;
        }
    }

    public int getMaximumNameLength() {
        // Returns a length of 50 for jobs and -1 for every other type.
        switch (type) {
            case TYPE_JOB:
                return 50; //TODO - make constant
            default:
                return -1;
        }
    }
}
