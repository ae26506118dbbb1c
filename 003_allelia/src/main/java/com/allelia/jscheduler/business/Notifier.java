package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;

/**
 * This interface represents notification algorithm -
 * sending information about scheduler events to <code>SchedListener</code>
 * to update GUI.
 */
public interface Notifier
{
    /**
     * Removes all listeners from notification queue.
     */
    public void clear();

    /**
     * Registers new listener that should be waiting for events.
     * @param l listener, which should get notifications about events
     */
    public void addListener(SchedListener l);

    /**
     * Removes specified listener from the event queue.
     * @param l listener, that shouldn't more get notifications about events
     */
    public void removeListener(SchedListener l);

    /**
     * Fires specified event to all registered listeners.
     * For GUI it will be in AWT thread.
     * @param evt event to fire.
     */
    public void fire(SchedEvent evt);

}
