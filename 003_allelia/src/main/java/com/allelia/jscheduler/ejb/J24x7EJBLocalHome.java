/*
 * Local home of the scheduler bean: create() returns a J24x7EJBLocal and declares only
 * CreateException, since local calls raise no RemoteException.
 */
package com.allelia.jscheduler.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

//--------------------------------------------------------------------------------------------------

/**
 * J24x7EJBLocalHome interface
 */

//--------------------------------------------------------------------------------------------------

public interface J24x7EJBLocalHome extends EJBLocalHome {


	/**
	 * Both names are implicitly public static final constants of the interface.
	 */
	public String COMP_NAME = "java:comp/env/ejb/J24x7EJBLocal";
	public String JNDI_NAME = "J24x7EJBLocal";

    //--------------------------------------------------

	public J24x7EJBLocal create() throws CreateException;
}
