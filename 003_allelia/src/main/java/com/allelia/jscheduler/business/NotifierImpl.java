/*
 * Delivers scheduler events to registered SchedListeners, either on the Swing event thread or,
 * when the GUI is disabled, on a single background worker. fire wraps each event in a Command
 * Runnable and picks the path. The worker and its queue are created on the first fire with the GUI
 * disabled and are reused after that. Both paths end in fireImpl, which offers the event to each
 * listener that accepts it.
 */
package com.allelia.jscheduler.business;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.SEventListenerList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Internal implementation of <code>Notifier</code> interface,
 * using <code>dl.util.concurrent</code> classes.
 */
public class NotifierImpl implements Notifier
{
    private static Logger log = Logger.getLogger(NotifierImpl.class);

    private SEventListenerList listenerList = new SEventListenerList();

    private Business business;
    /**
     * Holds up to 100 pending Commands for the executor; put blocks while it is full.
     */
    private BoundedBuffer queue;
    private QueuedExecutor executor;

    public NotifierImpl(Business business)
    {
        this.business = business;
    }

    public void clear()
    {
        listenerList.clear();
    }

    public void addListener(SchedListener l)
    {
        listenerList.add(l);
    }

    public void removeListener(SchedListener l)
    {
        listenerList.remove(l);
    }

    public void fire(SchedEvent evt)
    {
        Command command = new Command(evt);
        // With the GUI disabled, events run in order on one executor thread instead of the Swing
        // event thread.
        if (business.isGUIDisabled())
        {
            // Locking on this ensures that two first calls do not each create a queue and
            // executor.
            synchronized (this)
            {
                if (executor == null)
                {
                    startExecutor();
                }
            }
            try
            {
                queue.put(command);
            } catch (InterruptedException e)
            {
                log.error("execution of event " + command.getEvent() + " interrupted ");
            }
        } else
        {
            // With a GUI, listeners are always called on the Swing event thread.
            SwingUtilities.invokeLater(command);
        }

    }

    private void fireImpl(SchedEvent evt)
    {
        String methodName = "fireImpl(...) : ";

        try
        {
            // Reads the listeners as an array, so the loop works on what was registered when it
            // started.
            Object[] listeners = listenerList.getListenerList();
            for (int i = 0; i < listeners.length; i += 1)
            {
                SchedListener listener = (SchedListener) listeners[i];
                // Each listener decides through shouldNotify whether it wants this event.
                if (listener.shouldNotify(evt))
                {
                    listener.eventOccurred(evt);
                }
            }
        } catch (SchedException ex)
        {
            // A SchedException from any listener ends the loop, so listeners after it miss this
            // event; it is logged and not rethrown.
            log.error(methodName, ex);
        }
    }

    private void startExecutor()
    {
        queue = new BoundedBuffer(100);
        executor = new QueuedExecutor(queue);
        // restart starts the worker thread that takes Commands from the queue.
        executor.restart();
    }

    private class Command implements Runnable
    {
        private SchedEvent event;

        public Command(SchedEvent event)
        {
            this.event = event;
        }

        public SchedEvent getEvent()
        {
            return event;
        }

        public void run()
        {
            fireImpl(event);
        }
    }
}
