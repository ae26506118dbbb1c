package com.oblalio;

import com.oblalio.beans.User;
import com.allelia.scheduler.jdpb_24x7;
import com.sybase.dpb.RemoteException;

/**
 * The wrapper for
 * connector
 * and
 * jdpb controls.
 * <p/>
 * Unlike ConnnectorWrapper it allows to make request
 * after user was logged in
 */
public class UserSessionWrapper {


	private User user = null;
	private jdpb_24x7 remoteControl = null;

	public User getUser() {
		return user;
	}


	public UserSessionWrapper(User user, jdpb_24x7 remoteControl) {
		this.user = user;
		this.remoteControl = remoteControl;
	}

	/**
	 * Only a return value of 1 counts as success; anything else is reported as a denied
	 * connection.
	 */
	public void openSession() throws RemoteException {
		int ret = remoteControl.opensession(
				user.getTerminal(), user.getUserName(), user.getPwd(), user.getSerial());

		if (ret != 1) {
			throw new RemoteException("Connection denied!");
		}
	}

	/**
	 * On failure the server's last error text becomes the exception message.
	 */
	public void closeSession() throws RemoteException {
		int ret = remoteControl.closesession();
		if (ret != 1) {
			throw new RemoteException(remoteControl.getLasterror());
		}
	}


}
