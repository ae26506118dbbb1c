/*
 * Holds the four string settings of one agent profile (communication method, location, port and
 * options) as the value that getAgentProfile in J24x7EJB and J24x7EJBLocal returns. Serializable
 * lets it pass by value through the remote interface.
 */
package com.allelia.jscheduler.ejb;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------

/**
 * AgentProfileContent
 */

//--------------------------------------------------------------------------------------------------

public class AgentProfileContent implements Serializable {
	
    private String comMethod = null;
    private String location = null;	
    private String port = null;
    private String options = null;
    
    //--------------------------------------------------
    
    /**
     * Constructor
     * 
     * @param comMethod
     * @param location
     * @param port
     * @param options
     */
    AgentProfileContent(String comMethod,String location,String port,String options) {
		
    	// The constructor is package-private, so only classes in com.allelia.jscheduler.ejb can
    	// build one. There are no setters, so the four values stay as given, nulls included.
    	this.comMethod = comMethod;
		this.location = location;
		this.port = port;
		this.options = options;
	}
    
    //--------------------------------------------------

    public String getComMethod() {
		return comMethod;
	}

    //--------------------------------------------------

	public String getLocation() {
		return location;
	}
	
    //--------------------------------------------------

	public String getPort() {
		// The port is kept as a String, so no numeric or range check happens here.
		return port;
	}
	
    //--------------------------------------------------

    public String getOptions() {
    	return options;
	}
}
