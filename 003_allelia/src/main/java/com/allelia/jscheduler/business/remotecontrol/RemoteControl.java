package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.common.SchedException;

/**
 * RemoteControl is enabled if specific option is set for business object. It
 * opens port for incoming connections from remote clients and process commands
 * from remote clients writing result to this socket
 */
public interface RemoteControl {
	public static final int DEFAULT_REMOTE_CONTROL_PORT = 1097;

	public void init() throws SchedException;

	public void start(int portNumber) throws SchedException;

	public boolean isStarted();
	
	public int getPortNumber();

	/**
	 * Stop remote control
	 */
	public void stop();
}
