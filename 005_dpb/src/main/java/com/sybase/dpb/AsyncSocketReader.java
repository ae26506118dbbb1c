package com.sybase.dpb;

import java.io.DataInputStream;
import java.net.SocketException;

/**
 *  Asynchronous socket reader.
 *  Client class uses this as a bkgnd reader for asynchronous processing
 *  of server replies. Replies get added to the connection's reply queue
 *  as they arrive and are matched upon any later retrieval requests.
 */
public class AsyncSocketReader extends Thread implements SessionConstants
{
    JDPB_Connection     con;
    DataInputStream     is;

    int protoVer;
    int msgLength;
    int reserved1;
    int reserved2;
    
    // Constructor
    public AsyncSocketReader( JDPB_Connection con, DataInputStream is )
    {
	this.con = con;
	this.is  = is;
    }

    // Thread runner method implementation (java.lang.Runnable)
    public void run()
    {
	try
	{
            // Read server replies & queue 'm up ...
	    while (true)
	    {
                // Re-initialize for each loop iteration
		protoVer  = 0;
                msgLength = 0;
                reserved1 = 0;
                reserved2 = 0;
                
                // Read the DPB transport level header.
		protoVer  = is.readInt();
                msgLength = is.readInt();
                reserved1 = is.readInt();
                reserved2 = is.readInt();
                
                // Disconnect message sent by server ?
                if ( (reserved1 == 0xff) && (msgLength == 0) )
                {
                    // Server asked for disconnect!
                    if ( ! con.isClientDisconnect() ) con.markDisconnected();
                    return;   // Reader thread ends here ...
                }
                
                // All ok then ... continue processing the req.

                // Read message i.e. a Reply from the server.
		JDPB_Reply reply = new JDPB_Reply();
                reply.read( is, msgLength );

                // Queue the reply into JDPB_Connection.repliesQueue
                synchronized (con)
                {
                    con.addReply ( reply );
                    // Notify possibly waiting methods in con ...
                    con.notifyAll();
                }
	    } // while (true)
        }
        catch (OutOfMemoryError e)
        {
            
            System.out.println("OutOfMemoryError error occurred while running socketReader");
            System.out.println("The connection to the server is unusable and is being terminated.");
            try 
            {
               con.markDisconnected(); 
               is.close();
               is = null;
               con = null;
            } catch (Exception ee) {} 
            System.gc();
	}
        catch (SocketException e)
        {
            if (!con.isDisconnected())
            {
                System.out.println("");
	        System.out.println("A communication error occurred while running socketReader. Lost connection to the server.");
                try { con.markDisconnected(); } catch (Exception ie) {}
            }
        }
        catch(Exception e)
        {
            System.out.println("");
	    System.out.println("An exception occurred while running socketReader: " + e);
	    e.printStackTrace();
            // Mark the connection lost and wake the threads waiting for replies.
            if (!con.isDisconnected())
            {
                try { con.markDisconnected(); } catch (Exception ie) {}
            }
            synchronized (con)
            {
                con.notifyAll();
            }
        }
	
    } // public void run()
}
