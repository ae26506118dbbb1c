/*
 * Starts and stops the scheduler's remote-control port. init builds the RemoteOperationsImpl that
 * the listener serves, and when the mode and options allow, it asks the business object's remote
 * control to start on the configured port. start binds a ServerSocket and runs a PortListener
 * thread on it, and stop shuts that listener down. portNumber keeps the last requested port, and
 * started tells whether a listener was started and not yet stopped.
 */
package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

public class RemoteControlImpl implements RemoteControl {
  private BusinessInternal            business;
  private PortListener                 portListener;
  private int                         portNumber;
  private boolean                     started;
	private Logger                      log = Logger.getLogger(RemoteControlImpl.class);	
	protected RemoteOperations remoteOperations;
  
  /** Resources prefix  */    
  private static final String      		   RES_PREFIX = "RemoteControl.";
	
  public RemoteControlImpl(BusinessInternal business) {
    super();
    this.business = business;
  }

	/* (non-Javadoc)
	 * @see com.allelia.jscheduler.business.remotecontrol.RemoteControl#init()
	 */
	public void init() throws SchedException {	
    // Must run before start, because start hands this object to the PortListener it creates.
    remoteOperations=new RemoteOperationsImpl(business);
    
	  Settings settings = business.getSettings();
    Options options = settings.getOptions();
    
    // server mode only
    if (business.getMode() == Business.MASTER_MODE &&
        (options.isRemoteControlEnabled() || business.isGUIDisabled()) &&
        !business.isNetworkDisabled()
        ) {
      int portNumber = options.getRemotePort();
      try {
        // Starts through business.getRemoteControl() rather than by calling start on this object
        // directly.
        business.getRemoteControl().start(portNumber);
      } catch (SchedException e) {
        // A bind failure switches the option off and stores it back in the settings; the error is
        // only logged, so init still returns normally.
        options.enableRemoteControl(false);
        settings.setOptions(options);

        log.error(Resources.get(RES_PREFIX + "remoteControlError") + e);
      }
    }		
	}

	/* (non-Javadoc)
	 * @see com.allelia.jscheduler.business.remotecontrol.RemoteControl#start(int)
	 */
	public void start(int portNumber) throws SchedException {	  	  
    // Stored before binding, so getPortNumber reports the requested port even when the bind fails.
    this.portNumber=portNumber;
    
    try {
      ServerSocket socket=new ServerSocket(portNumber);      
  	  portListener=new PortListener(socket, remoteOperations, business);
      portListener.start();
      started=true;
      
    } catch (IOException e) {
      String message = Resources.get(RES_PREFIX + "socketError"); 
      log.error(message + e);
      SchedException ex = new SchedException(SchedException.CANNOT_CREATE_SOCKET, message);
      ex.initCause(e);
      throw ex; 
    }      
	}

	/* (non-Javadoc)
	 * @see com.allelia.jscheduler.business.remotecontrol.RemoteControl#stop()
	 */
	public void stop() {	  
    if(portListener!=null){
      portListener.stopExecution();
    }
	  // Cleared even when no listener was ever created.
	  started=false;
	}
	
  public int getPortNumber(){
    return portNumber;
  }

  public boolean isStarted() {
    return started;
  }

}
