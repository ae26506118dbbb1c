/*
 * Hosts the local RemoteAgentImpl in an RMI registry it creates, and reaches or tests other
 * agents. The fields started, registry and port form the server state. start sets them and stop
 * clears them; calling start while started, or stop while stopped, throws IllegalStateException.
 * init chooses from the options and the business mode whether to start. testConnection picks FTP,
 * a j24x7 session or RMI according to the agent's flags.
 */
package com.allelia.jscheduler.business.agent.remote;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.scheduler.j24x7;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class AgentServerImpl implements AgentServer {
	private static Logger log = Logger.getLogger(AgentServerImpl.class);

	private BusinessInternal business;
	private boolean started;
	private Registry registry;
	private int port;
	/**
	 * Created once, then exported on each start and unexported on each stop, so restarts reuse the
	 * same object.
	 */
	private RemoteAgent server;

	public AgentServerImpl(BusinessInternal business) {
		this.business = business;
		// -1 marks the server as not bound. stop resets it to this value.
		port = -1;
		this.server = new RemoteAgentImpl(business);
	}

	public void init()throws SchedException{
		Options opt = business.getSettings().getOptions();
		if(opt.isDistributedServerMode() || business.getMode()==Business.AGENT_MODE){
			try{
				start(opt.getPort());
			}catch(SchedException se){
				// In agent mode a start failure is swallowed and the options are kept. Otherwise
				// distributed server mode is switched off and saved. start has already called the
				// error handler in both cases.
				if(business.getMode()!=Business.AGENT_MODE){
					opt.setDistributedServerMode(false);
					business.getSettings().setOptions(opt);
				}
			}
		}
	}
	public void start(int port) throws SchedException {
		if (started) {
			throw new IllegalStateException("already started");
		}
		try {
			this.port = port;
			registry = LocateRegistry.createRegistry(port);
			// The remote object is exported on the same port as the registry it is bound in.
			RemoteAgent stub = (RemoteAgent)UnicastRemoteObject.exportObject(server, port);
			registry.rebind(RemoteAgent.RMI_NAME, stub);
			// Set only after rebind succeeds, so a failed start leaves the server marked as
			// stopped.
			started = true;
		} catch (RemoteException e) {
			// A null registry means createRegistry itself failed and there is nothing to undo.
			// Otherwise both exports are forced off so a later start can create them again.
			if (registry != null) {
				try {
					UnicastRemoteObject.unexportObject(server, true);
				} catch (RemoteException ignored) {
				}
				try {
					UnicastRemoteObject.unexportObject(registry, true);
				} catch (RemoteException ignored) {
				}
				registry = null;
			}
			business.getErrorHandler().handleAgentServerError();
			throw new SchedException(SchedException.AGENT_SERVER_ERROR, e);
		}
	}

	public void stop() {
		String rethrowMessage = "stop ";
		if (started) {
			try {
				// With force set to true, objects are unexported even if calls are still in
				// progress.
				UnicastRemoteObject.unexportObject(server, true);
				UnicastRemoteObject.unexportObject(registry, true);
				registry = null;
				port = -1;
			} catch (RemoteException e) {
				log.debug(rethrowMessage, e);
			}
			// Cleared even when unexport fails, so start can be attempted again.
			started = false;
		} else {
			throw new IllegalStateException("already stopped");
		}
	}

	public boolean isStarted() {
		return started;
	}

	public int getPort() {
		return port;
	}

	public RemoteAgent connect(JobAgent agent) throws RemoteException, NotBoundException {
		// Agents with the isCsheduler flag are refused here; testConnection handles them without
		// RMI.
		if (agent.isCsheduler() == true)	throw new IllegalArgumentException("Unsupported agent type");
		Registry registry = LocateRegistry.getRegistry(agent.getLocation(), agent.getPort(),
				new RMIClientSocketFactory(){
					public Socket createSocket(String host, int port) throws IOException {
						Socket socket = new Socket(host, port);
						// A 5000 ms read timeout makes a stalled remote call fail with a socket
						// timeout instead of blocking.
						socket.setSoTimeout(5000);
						return socket;
					}
		});
		return (RemoteAgent)registry.lookup(RemoteAgent.RMI_NAME);
	}

	/**
	 * Returns LICENSE_INCORRECT from early exits in the j24x7 and RMI branches. Any Throwable,
	 * including RemoteException, NotBoundException and IllegalArgumentException, is logged and
	 * gives CONNECTION_FAILED.
	 */
	public int testConnection(JobAgent agent, String username, String password) {
		boolean success = false;
		try {
			if (agent.isZos()) {
				FTPClient ftp = new FTPClient();
				try {
					ftp.connect(agent.getLocation());
					log.debug(ftp.getReplyString());
					// Both the connect reply and the login reply must be 2xx positive completions.
					// For example, 230 after login succeeds and 530 fails.
					if (FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
						ftp.login(username, password);
						log.debug(ftp.getReplyString());
						if (FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
							success = true;
						}
					}
				} finally {
					// Runs on every path, including exceptions, so the FTP connection is never
					// left open.
					if (ftp.isConnected()) {
						ftp.disconnect();
					}
				}
			} else if (agent.isCsheduler()) {
				j24x7 scheduler = null;
				try {
					String serial = business.getLicenseManager().getSerialNumber();
					if (agent.isCsheduler()) serial="";
					scheduler = new j24x7();
					Integer res = scheduler.openSession(agent.getLocation(), new Integer(agent.getPort()), username, password, serial);
					log.debug("openSession result " + res );
					// Success needs openSession to return 1 and test(1) to return 1.
					if (res.intValue() == 1) {
						Integer test_result= scheduler.test(new Integer(1));
						if(test_result.intValue()==1)	success= true;
					}
					if (success == false) {
						// This particular openSession code is reported as LICENSE_INCORRECT
						// instead of being logged as an error.
						if (agent.isCsheduler() && res.intValue()==-2048) {
							log.debug("Invalid license.");
							return LICENSE_INCORRECT;
						}
						String errmsg = scheduler.getLastError();
						log.error("testConnection: "+errmsg);
					}
				} finally {
					// The session is closed only if the scheduler reports a live remote
					// connection.
					if (scheduler != null && scheduler.connectedToRemote==true) {
						scheduler.closeSession();
					}
				}
			} else {
				RemoteAgent server = connect(agent);
				// The license is checked before the credentials, so a rejected serial yields
				// LICENSE_INCORRECT whatever the username and password are.
				boolean licenseOK = server.checkLicense(business.getLicenseManager().getSerialNumber());
				if (!licenseOK) {
					log.debug("Invalid license.");
					return LICENSE_INCORRECT;
				}
				// Agents with the isEncrypted flag receive StringUtil.encryptValue output through
				// the three-argument overload. If encoding fails, the call reports
				// CONNECTION_FAILED without contacting the agent.
				if (agent.isEncrypted()) {
					try {
						username = StringUtil.encryptValue(username);
						password = StringUtil.encryptValue(password);
					} catch (UnsupportedEncodingException e) {
						log.debug("Data encryption failed");
						return CONNECTION_FAILED;
					}
					success = server.testConnection(username, password, true);
				} else {
					success = server.testConnection(username, password);
				}
			}
		} catch (Throwable e) {
			log.debug("testConnection ", e);
		}
		return success ? CONNECTION_OK : CONNECTION_FAILED;
	}
}
