/*
 * Runs a standalone RMI registry whose server sockets listen only on the address given in args[0],
 * on the port given in args[1]. Client sockets use the default RMI factory. The main thread then
 * sleeps forever so the process stays up.
 */
package com.allelia.jscheduler.business;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RMISocketFactory;

public class RegistryServer {
	/**
	 * args[0] - bind address
	 * args[1] - port
	 * @param args arguments
	 * @throws Exception on error
	 */
	public static void main(final String[] args) throws Exception {
		// Fewer than two arguments fail immediately, with no message.
		if (args == null || args.length< 2)	throw new RuntimeException();
		LocateRegistry.createRegistry(
				Integer.parseInt(args[1]),
				RMISocketFactory.getDefaultSocketFactory(),
				new RMIServerSocketFactory(){
			public ServerSocket createServerSocket(int port)throws IOException {
				// A backlog of 0 makes ServerSocket use its default queue length.
				return new ServerSocket(port, 0, InetAddress.getByName(args[0]));
			}
		});
		for (;;) Thread.sleep(100000);
	}
}
