/*
 * Runs a background thread that reads framed replies from a server stream and hands them to a
 * connection object. Each frame starts with four big-endian ints (version, body length and two
 * reserved words), and a valid body is parsed into a reply. The reply is queued on the connection
 * under its monitor, and waiting threads are notified. The loop ends on client disconnect, a
 * server abort header or any read error, which marks the connection disconnected.
 */
package com.sybase.dpb;

import java.io.DataInputStream;
import java.net.SocketException;

public class AsyncSocketReader extends Thread implements SessionConstants {
	
	JDPB_Connection con;
	DataInputStream is;
	int protoVer=0, msgLength=0, reserved1=0, reserved2=0; 
	
	public AsyncSocketReader(JDPB_Connection con,DataInputStream is) {
		this.con = con;
		this.is = is;
	}
	
	public void run(){
		try  {
			// The disconnect check runs once per frame, before the blocking header read.
			while (true){
				if (con.isClientDisconnect())
					return;

				protoVer=0; msgLength=0; reserved1=0; reserved2=0;
	
				protoVer   = is.readInt();
				msgLength  = is.readInt();
				reserved1  = is.readInt();
				reserved2  = is.readInt();
	 
				// header flag 255 with an empty body marks an abnormal end from the server
				if (reserved1==255 && msgLength==0){
					if (!con.isClientDisconnect())
					     con.markDisconnected();   // nonclean abort
					return;
				}
				// A reply is queued on every pass, including when the header is rejected and
				// nothing is read into it.
				JDPB_Reply reply = new JDPB_Reply();
				if (protoVer != 24576)
					System.out.println("A communication error occurred while running socketReader. Invalid protocol version.");
				else if (msgLength > 0 && msgLength < MAX_MSG_SIZE)		
					reply.read(is, msgLength);
				else
					System.out.println("A communication error occurred while running socketReader." +
									" Invalid parameter value for message length.");
					
				// Adding and notifying while holding the connection's monitor lets threads waiting
				// on it see the new reply.
				synchronized(con) {
					con.addReply(reply);
					con.notifyAll();
				}
			}
		}
		catch (OutOfMemoryError e) {  // this is a serious problem and we will get disconnected
			System.out.println("OutOfMemoryError error occurred while running socketReader");
			System.out.println("The connection to the server is unusable and is being terminated.");
			e.printStackTrace();
			try {
				con.markDisconnected();
			}
			catch (Exception e2){  // ignore
			}
		}
		catch (SocketException se){
			if (!con.isDisconnected()){
				System.out.println ("");
				System.out.println ("A communication error occurred while running socketReader. Lost connection to the server.");
				try {
					con.markDisconnected();
				}
				catch (Exception e2){  // ignore
				}
			}
		}
		catch (Exception e) {
			System.out.println ("");
			System.out.println ("An exception occurred while running socketReader: " + e);
			e.printStackTrace();
			try {
				con.markDisconnected();
				// Wakes any thread waiting on the connection after a failure, since this reader
				// queues no further replies.
				synchronized(con) {
					con.notifyAll();
				}
			}
			catch (Exception e2){  // ignore
			}
		}
	}
	
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; a body length must be strictly between 0 and this value
	 * to be read.
	 */
	final int MAX_MSG_SIZE = 10 * 1024 * 1024;
}
