package com.sybase.dpb;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.algorithms.Finding;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

/**
 * JDPB_Connection class is the entry point to the client-side interface.
 * <p>
 * Normally the first method called on an instance of this class 
 * is the connect method which connects to a DPB server. This 
 * instance is subsequently used as a gateway for creating
 * <code>JDPB_Dispatch</code> objects for accessing the Java objects
 * in the server. Before the client-side application exits (does a System.exit
 * e.g.) the <code>disconnect</code> method should be called on the
 * <code>JDPB_Connection</code> instance to terminate gracefully
 * the connection to the server.
 * <p>
 * Another crucial service provided by the <code>JDPB_Connection</code>
 * instance to its "children" (JDPB_Dispatch, JDPB_Request and JDPB_Reply
 * instances) is the ability to send/receive messages to/from the
 * server and to associate a particular request with a reply message.
 * <p> 
 * One more service provided by the <code>JDPB_Connection</code> instance
 * is the ability for JDPB_Dispatch instances that have received a 
 * reference to a remote object to register themselves as target objects
 * for calls on the remote object from their local proxy. It is the 
 * responsibility of the proxy object when it is garbage collected to ask 
 * <code>JDPB_Connection</code> to unregister it from the table.
 */

public class JDPB_Connection implements SessionConstants, Serializable
{
    private Array       repliesQueue;           // Reply queue
    private HashMap     objRefTable;            // List of remote JavaProxyObjects receiving callbacks
    private int	        port = -1;
    private String	serverIP;
    private String	clientMachineName;
    private String	userName;               /*OS or windows user name*/
    private String      defaultUserName;
    private String	userId;                 /*Java Proxy user name*/
    private String	password;
    private String	connectString;
    private int         sessionID;
    private byte        connectionPrivilege;
    private boolean     bIsConnected = false;   // Remembers conn state
    private boolean     bClientDisconnect = false;  // Client asked for disconnection ?

    private AsyncSocketReader   socketReader;
    // socket to server
    private Socket	clientSocket;
    
    DataOutputStream os;
    DataInputStream  is;

     /**
     * Default constructor for our class
     */
    public JDPB_Connection()
    {
	initialize();
    }

    /**
     * Constructor for our class
     * @param servIP IP address of the server machine
     * @param activePort DPB server port
     * @param cMachName Local machine name to be used throughout this connection
     * @param uName Local User name to be used throughout this connection
     * @param uId DPB server (database) user name
     * @param pw DPB server (database) user password
     * @param cStr Server (database) server name
     */
   public JDPB_Connection(String servIP, int activePort, String cMachName, String uName, String uId, String pw, String cStr) 
          throws Throwable
    {
	initialize();
	serverIP = servIP;  
	port = activePort;
	clientMachineName = cMachName;
	userName = uName;
	userId = uId;
	password = pw;
	connectString = cStr;
	connect();
    }

   /**
     * Constructor for our class
     * @param servIP IP address of the server machine
     * @param activePort DPB server port
     * @param uId DPB server (database) user name
     * @param pw DPB server (database) user password
     * @param cStr Server (database) server name
     */  
   public JDPB_Connection(String servIP, int activePort, String uId, String pw, String cStr) 
          throws Throwable
    {
	initialize();
	serverIP = servIP;  
	port = activePort;
	userId = uId;
	password = pw;
	connectString = cStr;
	connect();
    }
    
   /**
     * Constructor for our class
     * @param servIP IP address of the server machine
     * @param activePort DPB server port
     */
    public JDPB_Connection(String servIP, int activePort) throws Throwable
    {
	initialize();
	serverIP = servIP;  
	port = activePort;
	connect();
    }

    /* Common initialization code used by the JDPB_Connection constructors. */ 
    private void initialize()
    {
	repliesQueue = new Array(); 
        objRefTable  = new HashMap (true);
        // left null so that connect() fills in this machine's host name and the OS user name
        clientMachineName = null;
        userName  = null;
        userId = "";
        password = "";
        connectString = "";
        
    }

    /** 
     * (Synchronized) Method adds a new Reply to the queue.
     * Invoked by the client socket reader thread (receiving data from server). 
     * @param newReply A <code>JDPB_Reply</code> object
     * @return <code>void</code>
     */
    public synchronized void addReply (JDPB_Reply newReply)
    {
        repliesQueue.add ( newReply );
    }

    /** 
     * (Synchronized) Method returns true if the reply queue is empty. 
     * @return <code>boolean</code>
     */
    public synchronized boolean isReplyQueueEmpty()
    {
        return repliesQueue.isEmpty();
    }

     /**
     * Set port
     * @param activePort Server (DPB) port address
     * @return <code>void</code>
     */
    public void setPort(int activePort)
    {
	port = activePort;
    }

    /**
     * Get port
     * @return An <code>int</code>.
     */
    public int getPort() 
    {
	return port;
    }
    
    /**
     * Set Server address
     * @param servIP Server IP address
     * @return <code>void</code>
     */    
    public void setServerAddress(String servIP)
    {
	serverIP = servIP;
    }

    /**
     * Get Server IP address
     * @return An <code>String</code>.
     */
    public String getServerAddress() 
    {
	return serverIP;
    }
    
    /**
     * Set Client machine name.
     * @param machName  Client machine name.
     * @return <code>void</code>
     */    
    public void setClientMachineName(String machName)
    {
	clientMachineName = machName;
    }

    /**
     * Get Client machine name.
     * @return An <code>String</code>.
     */
    public String getClientMachineName() 
    {
	return clientMachineName;
    }

    /**
     * Set Client User Name.
     * @param uName  Client User Name.
     * @return <code>void</code>
     */    
    public void setDefaultUserName(String uName)
    {
	userName = uName;
    }

    /**
     * Get Client User Name.
     * @return An <code>String</code>.
     */
    public String getDefaultUserName() 
    {
	return userName;
    }
    
    /**
     * Set DPB Server (e.g. database) User Name.
     * @param uId  Server User Name.
     * @return <code>void</code>
     */
    public void setUserId(String uId)
    {
	userId = uId;
    }

   /**
    * Get DPB Server (e.g. database) User Name.
    * @return An <code>String</code>.
    */
    public String getUserId() 
    {
	return userId;
    }

    /**
     * Set Server Password.
     * @param pw  Server Password.
     * @return <code>void</code>
     */
    public void setPassword(String pw)
    {
	password = pw;
    }

    /**
     * Get Server Password.
     * @return An <code>String</code>.
     */
    public String getPassword() 
    {
	return password;
    }

    /**
     * Set Server Connect String.
     * @param cStr  Server Connect String.
     * @return <code>void</code>
     */
    public void setConnectString(String cStr)
    {
	connectString = cStr;
    }

   /**
    * Get Server Connect String.
    * @return An <code>String</code>.
    */
    public String getConnectString() 
    {
	return connectString;
    }

    /**
     * Get a reply from the replies queue. Synchronized method. Waits
     * until the reply with the given sequence number arrives.
     * @return A <code>JDPB_Reply</code> object.
     */
    public synchronized JDPB_Reply  getReply(int seqNum)
    {
        try 
        {
            while (true)
            {
                // Check if any data in the queue ...
                if ( isReplyQueueEmpty() == false )
                {
                    // Get the queue and check for this request ...
                    CompareSeqNumber  comp = new CompareSeqNumber( seqNum );
                    JDPB_Reply        myReply =
                        (JDPB_Reply)  Finding.detect( repliesQueue, comp );
                    if ( myReply != null )
                    {
                        // Now we have a match ..
                        // Remove the reply from the queue and return it
                        repliesQueue.remove( myReply );
                        return myReply;
                    }
                }
                // The reader thread has lost the server: no reply will come.
                if ( isDisconnected() )
                    throw new JDPB_ConnectionException("Lost connection to the server.");
                wait ();
            }    
        }
	catch(InterruptedException e)
        {
	    throw new JDPB_ConnectionException(e);
        }
    }

    /**
     * Connects to a server.
     * @param servIP IP address of the server machine
     * @param activePort DPB server port
     * @param uId DPB server (database) user name
     * @param pw DPB server (database) user password
     * @param cStr Server (database) server name
     * @return <code>void</code>.
     * @throws Throwable if an exception is encountered.
     */    
    public synchronized void connect(String servIP, int activePort, String uId, String pw, String cStr) throws Throwable
    {
	serverIP = servIP;  
	port = activePort;
	userId = uId;
	password = pw;
	connectString = cStr;
	// all other properties remain the same
	connect();  
    }

    /**
     * Connects to a server.
     * 
     * @param servIP IP address of the server machine
     * @param activePort DPB server port
     * @return <code>void</code>.
     * @throws Throwable if an exception is encountered.
     */
    public synchronized void connect(String servIP, int activePort) throws Throwable
    {
	serverIP = servIP;  
	port = activePort;
	userId = "";
	password = "";
	connectString = "";
	// all other properties remain the same
	connect();
    }

    /**
     * Connects to a server.
     * @return <code>void</code>
     */    
    public synchronized void connect() throws Throwable
    // synchronized with all its connect relatives
    {
        // Do we have all object properties to compose the hello message:...
	boolean bConnOK = true;
        if ( serverIP == null || port == -1 ||
             userId   == null || password == null || 
             connectString == null )
        {
            System.err.println
                ("JDPB_Connection.connnect() : null object properties or invalid port number." );
            return;
        }

	clientSocket = new Socket(serverIP, port);
	if(clientMachineName == null){
		InetAddress myIPaddr = InetAddress.getLocalHost();
		clientMachineName = myIPaddr.getHostName();
	}
                                           
	if(userName == null){
		final String uName = "user.name";
		
		try 
                {
                    // An untrusted applet will get a
                    // security exception when getting property;
                    // if that happens, use defaultUserName if it
                    // has been set, else use a fixed default.
			userName = System.getProperty(uName);
		}
		catch(SecurityException e)
		{
                        if (defaultUserName == null)
			    userName = "JavaProxyDPBClientApplet";
                        else
                            userName = defaultUserName;
		}
	  }
            	
	// Prepare streams for data transfer
	os = new DataOutputStream(clientSocket.getOutputStream());
	is = new DataInputStream(clientSocket.getInputStream());
	
	if(bConnOK)
	{
	    bIsConnected = true;

	    // Now start up the SocketReader thread
	    socketReader = new AsyncSocketReader(this, is);
	    socketReader.start();
            
            // Create the JDPB_Request message body and write it out to the stream
            JDPB_Request request = new JDPB_Request();
            // Write Blob header ...
	    request.setBlobHeader ((byte) 0, (byte) 0);
            // Write SMI message header ...
	    request.setSmiMsgHeader ((byte) 0, (byte) 0, 0);
            // Write DPB session header (create session) ...
	    request.setDpbSessionHeader (1);
	    request.writeHeaders();
            // Write the createSession body ...
            request.writeCreateSession (clientMachineName, userName, userId, 
                                		    password, connectString, 0);
            
	    // get the seq# for matching up the reply ...
            int seqNum = request.getSeqNumber();
	    sendMessage( request );

            // Wait a moment for the reply to arrive
            // then retrieve it from the queue ...
            while (true)
            {
                wait(1000);
                if ( isReplyQueueEmpty() == false )
                {
                    // Get the queue and check for this request ...
                    CompareSeqNumber  comp = new CompareSeqNumber ( seqNum );
                    JDPB_Reply        myReply =
                        (JDPB_Reply) Finding.detect( repliesQueue, comp );
                    if ( myReply != null )
                    {
                        // Now we have a match ..
                        // Retrieve sessionID and connectionPriviledge ...
                        sessionID = myReply.readSessionID();
                        connectionPrivilege = myReply.readConPrivilege();

                        // Remove the reply from the queue and return
                        repliesQueue.remove( myReply );
                        return;
                    } // if ( myReply != null )
                } // if ( isReplyQueueEmpty() ...
                if ( isDisconnected() )
                    throw new JDPB_ConnectionException("Lost connection to the server.");
            } // while (true)
            
	} // if(bConnOK)
    } // connect()

    /**
     * Disconnects from a server. Only executed if it is properly 
     * connected to the server.
     * @return <code>void</code>.
     * @throws JDPB_ConnectionException if an I/O error is encountered.
     */
    public synchronized void disconnect()
    // synchronized with connect methods
    {
        if ( ! bIsConnected )
            return;
            
        // Tell our Client reader thread it shouldn't complain
        // about disconnection
        bClientDisconnect = true;
        
        // Send a created disconnect request to server.
        JDPB_Request request = new JDPB_Request();
        request.writeDisconnect();

        // While at it, grab the seqNumber before it gets changed ...
        int seqNum = request.getSeqNumber();

        sendMessage( request );
        
        // Wait for server to reply.
        JDPB_Reply rp = getReply( seqNum );
        bIsConnected = false;   // Either way, server won't talk to us :)
        
        // 128 is the disconnect reply message type
        if (rp.getMsgType() != 128)
        {
            System.out.println("DPB_DISCONNECT request failed!");
            return;
        }

        // Server replied, lets disconnect!
        // Disconnect is indicated by sending an "empty" trace that looks like this :)
	int protoVer  = 0x00006000;
	int msgLength = 0;
	int reserved1 = 0x000000FF;
	int reserved2 = 0x00000000;
        
        try
        {
            // Write the trace ...
            os.writeInt( protoVer );
            os.writeInt( msgLength );
            os.writeInt( reserved1 );
            os.writeInt( reserved2 );
        }
        catch(IOException e)
        {
	    throw new JDPB_ConnectionException(e);
        }
        finally
        {
            // Return to the default state ...
            closeStreams();
        }
    }

    /**
     * Method returns the current sessionID of the connection.
     * @return <code>int</code>.
     */
    public int getSessionID()
    {
        return sessionID;
    }

    /**
     * Allows <code>JDPB_Dispatch</code> to add a reference 
     * to a object of a class implementing Remotable.  This reference
     * will then be used for calls from the server on that object.  A
     * <code>JDPB_Dispatch</code> object that handles a remote object
     * must register itself after receiving the remote object reference.
     * (e.g. return a remote object to a remote call)
     * @return <code>void</code>
     */
    void addToRefTable(Object key, JDPB_Dispatch callDispatcher)
    {
        objRefTable.add(key,callDispatcher);
    }

    /**
     * Allows <code>JDPB_Dispatch</code> to remove itself
     * from this remote reference table.
     * @return <code>void</code>
     */
    void removeFromRefTable(Object key)
    {
        objRefTable.remove(key,1);
    }
    
    /**
     * Method sends a DPB request to the server.
     * @param requestMsg A <code>JDPB_Request</code> message to be sent.
     * @return <code>void</code>.
     */
    public synchronized void sendMessage(JDPB_Request requestMsg) {
	byte[] messageByteArray = requestMsg.toByteArray();
	int protoVer  = 0x00006000;
	int msgLength = messageByteArray.length;
	int reserved1 = 0x00000000;
	int reserved2 = 0x00000000;

	try
	{
	    os.writeInt(protoVer);
	    os.writeInt(msgLength);
	    os.writeInt(reserved1);
	    os.writeInt(reserved2);
	    os.write(messageByteArray, 0, msgLength);
	}
	catch(IOException e)
	{
	    throw new JDPB_ConnectionException(e);
	}
    }

   /**
    * Method returns true if the state of the connection is disconnected.
    * @return <code>boolean</code>.
    */
    boolean isDisconnected() 
    {
        return !bIsConnected;
    }

   /**
    * Method returns true if the state of the connection is connected.
    * @return <code>boolean</code>.
    */
   public boolean isConnected() 
   {
       return bIsConnected;
   }
   
   /**
    * Method returns true if the client disconnected the connection.
    * @return <code>boolean</code>.
    */
   public boolean isClientDisconnect() 
   {
       return bClientDisconnect;
   }

   /**
    * This method is called when disconnection from the remote side is detected
    * @return <code>void</code>.
    */
    public void markDisconnected()
    {
	closeStreams(); // would be a socket error, but close the streams anyway
	bIsConnected = false;
	synchronized (this) { notifyAll(); } // wake getReply: no reply will come
    }

    private void closeStreams()
    {
	if (os != null) {
	    try {
		os.close();
	    }
	    catch(IOException e)
	    {
		System.out.println("DataOutputStream.close() failed");
		e.printStackTrace();
	    }
	    os = null;
	}
	if (is != null) {
	    try {
		is.close();
	    }
	    catch(IOException e)
	    {
		System.out.println("DataInputStream.close() failed");
		e.printStackTrace();
	    }
	    is = null;
	}
	if (clientSocket != null) {
	    try {
		clientSocket.close();
	    }
	    catch(IOException e)
	    {
		System.out.println("Socket.close() failed");
		e.printStackTrace();
	    }
	    clientSocket = null;
	}
    } // closeStreams() 
}
