package com.allelia.jscheduler.common;

/**
 * This class should be the super class for the various event classes
 */

public class SchedEvent extends java.util.EventObject {

    // pre-defined reasons
    public final static int FOLDER_CREATED = 1;
    public final static int FOLDER_UPDATED = 2;
    public final static int FOLDER_DELETED = 3;
    public final static int JOB_DB_OPENED = 4;
    public final static int JOB_DB_CLOSED = 5;
    public final static int JOB_CREATED = 6;
    public final static int JOB_DELETED = 7;
    public final static int JOB_UPDATED = 8;
    public final static int QUEUE_ADDED_STATUS = 9;
    public final static int QUEUE_REMOVED_STATUS = 10;
    public final static int AGENT_UPDATED_STATUS = 11;
    public final static int AGENT_ADDED_STATUS = 12;
    public final static int AGENT_REMOVED_STATUS = 13;
    public final static int SCHEDULED_EXECUTION_TIME_CHANGED = 16;
    public final static int QUEUE_RENAMED = 17;
    public final static int EVERY_SECOND_TICKER = 18;
    public final static int QUEUE_UNLOCKED = 19;
    public final static int QUEUED_JOB_REMOVED = 20;
    public final static int QUEUED_JOB_HELD_RELEASED = 21;
    public final static int QUEUED_JOB_PRIORITY_CHANGED = 22;
    public final static int LOG_RECORD_ADDED = 23;
    public final static int LOG_CLEARED = 24;
    public final static int LOG_CLOSED = 25;
    public final static int LOG_RECORD_DELETED = 14;
    public final static int JOB_STATUS_STARTED = 27;
    public final static int JOB_STATUS_FAILS = 29;
    public final static int JOB_STATUS_FILE_NOT_FOUND = 30;
    public final static int JOB_EXECUTION_ATTRS_UPDATED = 32;
    public final static int CALENDAR_STATUS_REMOVED = 33;
    public final static int CALENDAR_STATUS_ADDED = 34;
    public final static int CALENDAR_STATUS_UPDATED = 35;
    public final static int OPTIONS_DATA_CHANGED = 36;
    public final static int GRAPH_CHANGED = 37;
    public final static int BUSINESS_INITIALIZED = 38;
    public final static int DB_INTERFACE_UPDATED_STATUS = 39;
    public final static int DB_INTERFACE_ADDED_STATUS = 40;
    public final static int DB_INTERFACE_REMOVED_STATUS = 41;
    public final static int DB_PROFILE_UPDATED_STATUS = 42;
    public final static int DB_PROFILE_ADDED_STATUS = 43;
    public final static int DB_PROFILE_REMOVED_STATUS = 44;
    public final static int QUEUE_RESIZED = 45;
    public final static int TEMPLATE_STATUS_REMOVED = 46;
    public final static int TEMPLATE_STATUS_ADDED = 47;
    public final static int TEMPLATE_STATUS_UPDATED = 48;
    public final static int TEMPLATE_GROUP_STATUS_REMOVED = 49;
    public final static int TEMPLATE_GROUP_STATUS_ADDED = 50;
    public final static int TEMPLATE_GROUP_STATUS_UPDATED = 51;


    // reason that this event occurred
    private int reason;
    private String errorMessage;

    /**
     * Constructs a SchedEvent object
     *
     * @param source  originator of this event
     * @param reason  int corresponding to reason of this event ( see constants at top for more info )
     * @param errorMsg error message
     */
    public SchedEvent(Object source, int reason, String errorMsg) {
        // The two-argument constructor runs first, so a null source is replaced here too.
        // errorMessage may stay null.
        this(source, reason);
        errorMessage = errorMsg;
    }

    /**
     * Constructs a SchedEvent object
     *
     * @param source  originator of this event; a null source is replaced by an empty string
     * @param reason  int corresponding to reason of this event ( see constants at top for more info )
     */
    public SchedEvent(Object source, int reason) {
        // EventObject rejects a null source, so an empty string stands in for it. getSource()
        // never returns null.
        super(source == null ? "" : source);
        this.reason = reason;
    }

    /**
     * Is this event the one we're waiting for?
     *
     * @param type one of the event constants
     */
    public boolean hasReason(int type) {
        // Reasons are compared by value only. The codes are not contiguous: 14 sits among the 20s,
        // and 15, 26, 28 and 31 have no constant.
        return reason == type;
    }

    public String toString() {
        // source is the protected field inherited from EventObject. It holds "" when the event was
        // built with a null source.
        return "source:" + source + " | reason: " + reason;
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
