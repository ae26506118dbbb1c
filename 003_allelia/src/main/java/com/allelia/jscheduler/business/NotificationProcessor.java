/*
 * Callbacks the engine makes as a job instance runs: start, finish, failure with a cause, file not
 * found and start later. Each of these receives the job's properties, the instance id and the item
 * that triggered the run. killAll and getEventTypeName apply to the processor as a whole.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.TriggeringItem;

/**
 * Carries out a job's notifications (mail, SNMP trap, another job, script) on its run events.
 */
public interface NotificationProcessor {

    void onStart(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem);

    void onFinish(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem);

    void onFails(JobProperties properties, JID jobInstanceId, String cause, TriggeringItem triggeringItem);

    void onFileNotFound(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem);

    void onStartLater(JobProperties properties, JID jobInstanceId, TriggeringItem triggeringItem);

    void killAll();

    /**
     * Turns an event type code into the name to show for it.
     */
    String getEventTypeName(int eventType);
}
