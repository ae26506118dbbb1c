/*
 * Listens on a server socket, starting one SocketConnection thread per accepted client, and owns a
 * small worker pool that runs whatever is placed in the shared request queue. The constructor
 * builds the queue and the pool, and run loops on accept until the socket closes. stopExecution
 * tears down in order: pool first, then every registered connection, then the server socket, whose
 * closing ends the accept loop.
 */
package com.allelia.jscheduler.business.remotecontrol;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.util.Resources;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collection;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PortListener extends Thread {
    private BoundedBuffer requestQueue;
    private PooledExecutor executor;
    private ServerSocket socket;
    private RemoteOperations server;	
    private Logger                      log = Logger.getLogger(PortListener.class);	
    private Hashtable                   childThreads = new Hashtable();
    private Business                    business;
    

    /** Resources prefix  */    
    private static final String      		   RES_PREFIX = "PortListener.";

    public PortListener(ServerSocket socket, RemoteOperations server, Business business) {
        super();
        this.socket=socket;
        this.server=server;
        this.business=business;
        
        // Capacity 100; this same buffer is the pool's work queue and is also handed to every
        // SocketConnection, so tasks placed in it are run by the pool threads.
        requestQueue = new BoundedBuffer(100);
        
        // use 2 pre-started threads that live forever
        executor = new PooledExecutor(requestQueue, 5);
        // A negative keep-alive means idle workers never time out, so with two threads created up
        // front and a maximum of 5 the pool keeps at least two threads.
        executor.setKeepAliveTime(-1);
        executor.createThreads(2);    
    }

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
	  try {
  	  while(true) {
  	    // accept blocks; when stopExecution closes the server socket it throws SocketException,
  	    // which the first catch treats as a normal stop, while any other IOException is logged and
  	    // also ends the loop.
  	    Socket socket2=socket.accept();
  	
  	    Runnable r=new SocketConnection(requestQueue, server, socket2, this, business);	    
  	    ((Thread)r).start();  	    
  	    log.debug("Client connection requested.");
  	  }
    }catch(SocketException e){
      // server socket was closed, stop listening
    }catch(IOException e){
      log.error(Resources.get(RES_PREFIX + "socketAcceptError"), e);  
    }
	}
	
	public void stopExecution(){
	  executor.shutdownNow();
	  try {
      executor.awaitTerminationAfterShutdown();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    
    // Each connection is stopped inside its own try, so one failure is logged without skipping the
    // remaining connections.
    for(SocketConnection sc: (Collection<SocketConnection>)childThreads.values()){
      try {
        sc.stopRunning();
      } catch (Exception e) {
        log.error(Resources.get(RES_PREFIX + "socketCloseError"), e);
      }    
      
  	}
    childThreads.clear();
	  
    try {
      socket.close();
    } catch (IOException e) {
      log.error(Resources.get(RES_PREFIX + "socketCloseError"), e);
    }
	}

  public void unRegisterConnection(int port) {
    childThreads.remove(new Integer(port));
    
  }

  /**
   * @param socketConnection
   */
  public void registerConnection(SocketConnection socketConnection, int port) {
    // Keyed by port, so a second registration on the same port replaces the first, and removing an
    // unknown port does nothing.
    childThreads.put(new Integer(port), socketConnection);
    
  }
}
