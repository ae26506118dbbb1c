package com.allelia.jscheduler.business.sql;

import java.util.EventObject;

/**
 * Defines a ProfileEvent.
 */
public final class ProfileEvent extends EventObject {

    /**
     * Creates an event with the given source.
     */
    public ProfileEvent(Object source) {
        // ProfileManagerImpl passes itself as source. The event carries nothing else.
        super(source);
    }
}
