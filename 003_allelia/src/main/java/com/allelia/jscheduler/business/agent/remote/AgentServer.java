package com.allelia.jscheduler.business.agent.remote;

import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.SchedException;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public interface AgentServer {
	int CONNECTION_OK = 0;
	int CONNECTION_FAILED = 1;
	int LICENSE_INCORRECT = 2;

	/**
	 * Starts server after initial log into business.
	 * @throws SchedException on error
	 */
	public void init()throws SchedException;

	/**
	 * Starts server.
	 * @param port started
	 * @throws SchedException on error
	 */
	public void start(int port) throws SchedException;

	/**
	 * Stops server.
	 * @throws IllegalStateException if server already stopped
	 */
	public void stop();

	/**
	 * Checks whether server is started.
	 * @return <code>true</code> if server is started; <code>false</code> otherwise
	 */
	public boolean isStarted();

	/**
	 * Returns binding port.
	 * @return binding port
	 */
	public int getPort();

	RemoteAgent connect(JobAgent agent) throws RemoteException, NotBoundException;

	/**
	 * Executes a test connection to the agent.
	 *
	 * @param agent to connect to
	 * @return connection result code
	 */
	int testConnection(JobAgent agent, String username, String password);
}
