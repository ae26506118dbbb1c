/*
 * Holds the server address, port and credentials given at construction and, once connect succeeds,
 * the live connection and the remote-control object built on it. Call connect first: until then
 * getRemoteControl returns null, and disconnect needs the connection it creates. Any failure
 * during connect is rethrown as JDPBConnectException carrying only the original message.
 */
package com.oblalio;

import com.oblalio.utils.JDPBConnectException;
import com.allelia.scheduler.jdpb_24x7;
import com.sybase.dpb.JDPB_Connection;

/**
 * The class to wrap connector if it is connected.
 */
public class ConnectorWrapper {

	private JDPB_Connection con = null;
	private jdpb_24x7 remoteControl = null;
	private String userName = "";
	private String pwd = "";
	private String serial = "";
	private String server = "";
	private int port = -1;

	public ConnectorWrapper(String userName,
	                        String pwd, String server, int port, String serial) {
		this.userName = userName;
		this.pwd = pwd;
		this.server = server;
		this.serial = serial;
		this.port = port;
	}


	/**
	 * Connect to the server.
	 */
	public void connect() throws JDPBConnectException {
		try {
			con = new JDPB_Connection();
			// The serial is sent with a "_JAVA_" prefix, so serial "123" goes out as "_JAVA_123".
			con.connect(server, port, userName, "_JAVA_" + serial, pwd);
			remoteControl = new jdpb_24x7(con);
		} catch (Throwable throwable) {
			throw new JDPBConnectException(throwable.getMessage());
		}
	}

	public jdpb_24x7 getRemoteControl() {
		return remoteControl;
	}

	public String getUserName() {
		return userName;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}


	public void disconnect(){
		con.disconnect();
	}


}
