package com.allelia.jscheduler.business.sql;

import java.util.EventListener;

/**
 * Defines a listener of the profile event.
 */
public interface ProfileListener extends EventListener {
    /**
     * Processes the profileChanged <code>Event</code>.
     *
     * @param event  the <code>ProfileEvent</code>.
     */
    public void profileChanged(ProfileEvent event);
}
