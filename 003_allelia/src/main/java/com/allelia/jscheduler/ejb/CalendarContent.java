/*
 * Carries a calendar's name and exclusive flag: the value getCalendar returns, matching the name
 * and exclusive arguments of addCalendar and updateCalendar.
 */
package com.allelia.jscheduler.ejb;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------

/**
 * CalendarContent
 */

//--------------------------------------------------------------------------------------------------

public class CalendarContent implements Serializable {
	
    private String name = null;
    private Boolean exclusive = null;
    
    //--------------------------------------------------

    /**
     * Constructor
     * 
     * @param name
     * @param exclusive
     */
    CalendarContent(String name,Boolean exclusive) {
		// Package-private constructor and no setters, so the pair is fixed once built.
		this.name = name;
		this.exclusive = exclusive;
	}
    
    //--------------------------------------------------

	public String getName() {
		return name;
	}

    //--------------------------------------------------

	public Boolean getExclusive() {
		// May return null because the field is a Boolean wrapper; auto-unboxing a null throws
		// NullPointerException.
		return exclusive;
	}
}
