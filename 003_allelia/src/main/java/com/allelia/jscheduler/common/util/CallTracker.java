package com.allelia.jscheduler.common.util;

/**
 * A convenience interface to Tracker.getClassContext(). It relies upon
 * the protected SecurityManager.getClassContext() method.
 */

public final class CallTracker {
    /**
     * Get the execution stack as a Class[] array.
     */

    public static final Class[] getExecutionStack() {
        return tracker.getClassContext();
    }

    /**
     * Get the Class of the code that called the calling code.
     */

    public static final Class getCallerClass() {
        // Index 0 is Tracker, 1 is CallTracker and 2 the caller; 3 is that caller's caller, so
        // wrapping this call shifts the result.
        return tracker.getClassContext()[3];
    }

    /**
     * Prevent construction.
     */

    private CallTracker() {
    }

    /**
     * This security manager exists just as a convenience interface to getClassContext().
     */

    private static final class Tracker extends SecurityManager {
        protected Class[] getClassContext() {
            return super.getClassContext();
        }
    }

    private static final Tracker tracker = new Tracker();
}
