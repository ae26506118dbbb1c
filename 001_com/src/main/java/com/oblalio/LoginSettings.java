/*
 * Keeps the port (default 1096) and the connection method in static fields, so a value set through
 * any instance is seen by every instance.
 */
package com.oblalio;

/**
 * The class to store login settings.
 */
public class LoginSettings {

	private static int port = 1096;
	private static String method = "Winsock";

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		LoginSettings.port = port;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		LoginSettings.method = method;
	}

}
