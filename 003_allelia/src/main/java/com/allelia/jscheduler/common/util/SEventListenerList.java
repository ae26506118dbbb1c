package com.allelia.jscheduler.common.util;

import java.util.EventListener;

/**
 * A class that holds a list of EventListeners.  A single instance
 * can be used to hold all listeners (of all types) for the instance
 * using the list. It is the responsiblity of the class using this 
 * object to implement convenience methods to secure (add) and
 * release (remove) listeners of particular types.  Or class can
 * be used without such convenience method and call {@code  add} and 
 * {@code  remove} directly on this list.
 *
 */
public final class SEventListenerList {
    /**
     * Shared empty array; add and remove compare against it by identity, not by length.
     */
    private final static Object[] NULL_ARRAY = new Object[0];
    private Object[] listenerList = NULL_ARRAY;

    /**
     * Returns the a list of {@code  EventListeners} 
     * managed by this list.  It is the responsiblity
     * of the <code>EventListenerList</code> client, to call {@code getListenerList} inside
     * an synchronized method and immediately iterate over the list while
     * still inside the same synchronized block.
     */
    public synchronized Object[] getListenerList() {
        // Returns the live array, not a copy. Every change installs a new array and never writes
        // into an old one, so a returned array stays unchanged while others add or remove.
        return listenerList;
    }

    /**
     * Returns the total number of listeners for this listener list.
     */
    public synchronized int getListenerCount() {
        return listenerList.length;
    }

    /**
     * Add the listener to the list.
     * @param t the listener to be added
     */
    public synchronized void add(EventListener t) {
        if (listenerList == NULL_ARRAY) {
            // if this is the first listener added,
            // initialize the lists
            listenerList = new Object[]{t};
        } else {
            // Otherwise copy the array and add the new listener
            int i = listenerList.length;
            Object[] tmp = new Object[i + 1];
            System.arraycopy(listenerList, 0, tmp, 0, i);

            tmp[i] = t;

            listenerList = tmp;
        }
    }

    /**
     * Remove the listener from the list.
     * @param t the listener to be removed
     */
    public synchronized boolean remove(EventListener t) {
        // Is the listener in the list?
        int index = -1;
        // Searching from the end removes the most recently added entry when the same listener was
        // added more than once. Matching is by identity, not equals.
        for (int i = listenerList.length - 1; i >= 0; i--) {
            if (listenerList[i] == t) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            // No such listener - Just leave the state of the
            // lists unchanged
            return false;
        } else {
            // Remove the listener
            int n = listenerList.length - 1;
            if (n == 0) {
                // Restores the shared empty array so the next add takes its first branch.
                listenerList = NULL_ARRAY;
            } else {
                Object[] tmp = new Object[n];
                System.arraycopy(listenerList, 0, tmp, 0, index);
                // Copies the tail after the removed slot: for length 4 and index 1, entries 2 and
                // 3 move into slots 1 and 2. This is skipped when the last entry is removed.
                if (index < tmp.length) {
                    System.arraycopy(listenerList, index + 1, tmp, index, n - index);
                }
                listenerList = tmp;
            }
            return true;
        }
    }

    /**
     * Remove all the listeners from the list.
     */
    public synchronized void clear() {
        listenerList = NULL_ARRAY;
    }
}
