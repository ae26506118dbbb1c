package com.allelia.jscheduler.business.agent.remote;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.FileInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>RemoteAgent</code> is an interface for objects that run on <code>RemoteAgent</code> hosts.
 */
public interface RemoteAgent extends Remote {
	String RMI_NAME = "RemoteAgent";
	int DEFAULT_AGENT_PORT = 1096;

	JID getRuntimeJobId() throws RemoteException;

	/**
	 * Execute.
	 *
	 * @param id  runtime job ID
	 * @param props props  job properties
	 * @param ti   job context
	 * @throws RemoteException on error
	 */
	void executeJob(JID id,  JobProperties props, TriggeringItem ti) throws RemoteException, SchedException;

	/**
	 * Execute.
	 *
	 * @param id  runtime job ID
	 * @param props props  job properties
	 * @param ti   job context
	 * @throws RemoteException on error
	 */
	void executeJob(JID id, byte[] props, TriggeringItem ti) throws RemoteException, SchedException;

	/**
	 * Kill running job.
	 *
	 * @param runtimeId runtime job id
	 * @throws RemoteException on error
	 */
	void killJob(JID runtimeId) throws RemoteException;

	boolean testConnection(String username, String password)throws RemoteException, SchedException ;

	boolean testConnection(String encryptedUsername, String encryptedPassword, boolean dummy)throws RemoteException, SchedException ;

	int runnerCount() throws RemoteException;

	boolean checkLicense(String externalLicenseNumber) throws RemoteException;

	int transferFileToAgent(String remoteFileName, byte[] bytes, boolean isGzipped,
							boolean isCreate, boolean lastChunk) throws RemoteException, SchedException;

	byte[] transferFileFromAgent(String remoteFileName, boolean isZipped, boolean lastChunk, boolean isDeleteOnFinish)
							throws RemoteException, SchedException;

	public String[] dir(String type) throws RemoteException, SchedException;

	public boolean isDir(String path) throws RemoteException, SchedException;

	public FileInfo [] dirWithFileInfo(String dirname) throws RemoteException, SchedException;

	public void deleteFile(String path) throws RemoteException, SchedException;

	public void deleteDir(String path) throws RemoteException, SchedException;

	public void createDir(String path) throws RemoteException, SchedException;

}
