/*
 * Remote home of the scheduler bean: create() returns a J24x7EJB and declares RemoteException
 * because the call crosses RMI.
 */
package com.allelia.jscheduler.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

//--------------------------------------------------------------------------------------------------

/**
 * J24x7EJBHome interface
 */

//--------------------------------------------------------------------------------------------------

public interface J24x7EJBHome extends EJBHome {
	
	/**
	 * Interface fields are implicitly public static final. COMP_NAME is a java:comp/env name;
	 * JNDI_NAME is not.
	 */
	public String COMP_NAME = "java:comp/env/ejb/J24x7EJB";
	public String JNDI_NAME = "24x7Scheduler";
    
	//--------------------------------------------------
	
    J24x7EJB create() throws CreateException, RemoteException;
}
