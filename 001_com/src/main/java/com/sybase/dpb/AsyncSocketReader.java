/*
 * Runs as a thread that reads length-framed replies and queues them on a JDPB_Connection. Each
 * frame is four big-endian ints (version, body length, two reserved words) followed by a body that
 * JDPB_Reply.read consumes. The connection's monitor guards the queue. Most exits also mark the
 * connection disconnected.
 */
package com.sybase.dpb;

import java.io.DataInputStream;
import java.net.SocketException;

public class AsyncSocketReader extends Thread implements SessionConstants
{
    /******************************************************************************
     * Reader for the socket message stream.  Loops continuously reading messages *
     * from the server.  New messages are added to the queue in the connection    *
     * object and other threads are notified via notifyAll().                     *
     ******************************************************************************/

    JDPB_Connection con;
    DataInputStream is;
    int protoVer;
    int msgLength;
    int reserved1;
    int reserved2;

    public AsyncSocketReader(JDPB_Connection con,
            			     DataInputStream socketInputStream) {
        this.con = con;
        is       = socketInputStream;
    }


    /**
     * The flag is tested only between frames, so a disconnect requested while readInt blocks takes
     * effect only after the next frame arrives or the read fails.
     */
    public void run() {
        try {
            while (!con.isClientDisconnect()) {
                // Zeroing first means a header cut short by an exception leaves zeros rather than
                // the previous frame's values.
                protoVer  = 0;
                msgLength = 0;
                reserved1 = 0;
                reserved2 = 0;
                protoVer  = is.readInt();
                msgLength = is.readInt();
                reserved1 = is.readInt();
                reserved2 = is.readInt();

                //
                // Check for a Client Thread disconnecting.
                //
                if (reserved1 == 0x00ff && msgLength == 0) {
                    // A zero-length frame with reserved1 0x00ff ends the thread. Marking is
                    // skipped when the client side has already disconnected.
                    if (!con.isClientDisconnect()) {
                        con.markDisconnected();
                    }
                    return;
                }
                //
                // Check for invalid param values.
                //
                if (msgLength >= MAX_MSG_SIZE) {
                    // The limit is 10485760 bytes (10 × 1024 × 1024), and a length equal to it is
                    // refused too.
                    System.out.println("A communication error occurred while " +
                                  "running socketReader. Invalid parameter value " +
                                  "for message length.");
                    System.out.println("The connection to the server is " +
                                  "unusable and is being terminated.");
                    try{con.markDisconnected();}catch(Exception ignore){}
                    try{is.close();}catch(Exception ignore){}
                    System.out.println("socketInputStream has been closed.");

                    return;
                }

                //
                // Read in the new reply and add to the reply list.
                //
                JDPB_Reply reply = new JDPB_Reply();

                // The reply must consume exactly msgLength bytes, so that the next readInt starts
                // on a header.
                reply.read(is, msgLength);

                // notifyAll needs the monitor of con, or it throws IllegalMonitorStateException;
                // holding the monitor also pairs the add with the wake-up.
                synchronized(con) {
                    con.addReply(reply);
                    con.notifyAll();
                }
            }
            return;
        } catch (OutOfMemoryError error) {
            System.out.println("OutOfMemoryError error occurred while " +
                              "running socketReader");
            System.out.println("The connection to the server is unusable " +
                              "and is being terminated.");
            error.printStackTrace();
            try{con.markDisconnected();}catch(Exception ignore){}
            try{is.close();}catch(Exception ignore){}
            System.out.println("socketInputStream has been closed.");
        } catch (SocketException se) {
            // A socket failure after the connection is already marked disconnected passes
            // silently.
            if (!con.isDisconnected()) {
                System.out.println("");
                System.out.println("A communication error occurred while " +
                                  "running socketReader. Lost connection to " +
                                  "the server.");
                try{con.markDisconnected();}catch(Exception ignore){}
            }
        } catch (Exception ex) {
            // Other exceptions, EOFException at stream end among them, are logged, mark the
            // connection disconnected and wake waiting threads before the thread ends.
            System.out.println("");
            System.out.println("An exception occurred while running socketReader: " + ex);
            ex.printStackTrace();
            try{con.markDisconnected();}catch(Exception ignore){}
            // Waiting threads are woken so they see the disconnect instead of blocking for a reply
            // that will never come.
            synchronized(con) {
                con.notifyAll();
            }
        }
    }

    final int MAX_MSG_SIZE = 10485760;    // 10MB
}
