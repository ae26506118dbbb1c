package com.allelia.jscheduler.common;

import java.util.EventListener;

/**
 * This class should be the super class for the various listener classes
 */

public abstract class SchedListener implements EventListener {

    // set of reasons this listener is interested in...
    private int[] mask;

    /**
     * Constructs a SchedListener object
     *
     * @param mask  ints corresponding to reasons of this event ( see SchedEvent constants for more info )
     */
    public SchedListener(int[] mask) {
        super();
        // The array is stored as given, not copied. Later changes to the caller's array change
        // which events pass.
        this.mask = mask;
    }


    /**
     * Constructs a SchedListener object
     *
     * @param reason  int corresponding to reason of this event ( see SchedEvent constants for more info )
     */
    public SchedListener(int reason) {
        super();
        this.mask = new int[] {reason};
    }


    /**
     * Will this event notify have any interest to this listener?
     *
     * @param evt  event
     */
    public boolean shouldNotify(SchedEvent evt) {
        // mask must not be null. An empty mask means this listener is never notified.
        for (int i = 0; i < mask.length; i++) {
            // This is an OR over the mask: one matching reason is enough. Duplicate reasons in the
            // mask are harmless.
            if (evt.hasReason(mask[i])) return true;
        }
        return false;
    }



   /**
     * Invoked when an event occurred.
     */
    public abstract void eventOccurred(SchedEvent theEvent) throws SchedException;

}
