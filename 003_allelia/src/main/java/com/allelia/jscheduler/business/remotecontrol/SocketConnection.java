/*
 * Serves one client socket on its own thread: run reads binary frames, each a 16-byte header of
 * four ints followed by three sub-headers and an optional body, and turns most of them into
 * Request objects placed on a shared bounded queue for other code to execute. A connection request
 * takes a session id from a static counter and registers this connection with the parent listener,
 * while some control requests are answered at once on this thread without queuing. Replies come
 * back through sendReply, which encodes the result and any by-reference holder arguments after the
 * same header layout that writeHeaders produces. The streams and socket are closed by stopRunning,
 * by an unregister frame, or when a read fails.
 */
package com.allelia.jscheduler.business.remotecontrol;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;
import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.SessionConstants;
import com.sybase.dpb.StringHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A thread for servicing incoming requests
 */
public class SocketConnection extends Thread  {

    /**
     * Request ids, compared against the unsigned byte that ends the session sub-header in run, and
     * used again in sendReply to choose the reply body.
     */
    private static final int CONNECTION_REQUEST = 0x0001;
    private static final int CLOSE_SESSION_REQUEST = 0x0002;
    private static final int DESTROY_REQUEST = 0x0004;
    private static final int CONNECTION_REQUEST_2 = 0x0003;
    private static final int METHOD_CALL = 0x0006;
    private static final int LAST_ERROR_CALL = 0x0008;

    //session state
    private static int sessionCounter = 95683279;
    /**
     * Stays zero until a connection request is handled, and run's failure path uses zero to skip
     * unregistering. Ids come from the static counter shared by every connection, so the first one
     * issued is 95683280.
     */
    private int sessionId = 0;
    /**
     * Run only puts into this buffer; the Requests are taken off and executed elsewhere.
     */
    private BoundedBuffer requestQueue;
    private Socket clientSocket;
    private RemoteOperations server;  //the server that will service the client requests
    /**
     * Receives registerConnection and unRegisterConnection calls keyed by sessionId.
     */
    private PortListener parent;  //TODO: Define interface for parent instead of referencing PortListener
    //special streams for reading/writing from the connection
    private DataOutputStream os;
    /**
     * The output stream os is written both by writeCommandResponse on this thread and by
     * sendReply.
     */
    private DataInputStream is;
    
    /**
     * Set by a connection request and reused in the disconnect log message; it is null if a close
     * request arrives before any connection request.
     */
    private String userName;

    private Logger log = Logger.getLogger(SocketConnection.class);
	private com.allelia.jscheduler.business.log.Logger logger;

    /**
     * If opening the streams fails, the error is only logged and is and os stay null.
     */
    public SocketConnection( BoundedBuffer requestQueue, RemoteOperations server, Socket connection, PortListener parent, Business business ) {
        this.clientSocket = connection;
        this.requestQueue = requestQueue;
        this.server = server;
        this.parent = parent;
        this.logger = business.getLogger();

        try {
    	    is = new DataInputStream(connection.getInputStream() );
    	    os = new DataOutputStream(connection.getOutputStream() );
        } catch (IOException e) {
        	log.error("I/O error "+e );
        }
    }

    public void setRequestQueue(BoundedBuffer requestQueue) {
        this.requestQueue = requestQueue;
    }
    
    public void setTestServer( RemoteOperations server ) {
        // Each Request captures the server when run builds it, so only requests read after this
        // call use the new one.
        this.server = server;
    }

    public int getSessionId() {
        return sessionId;
    }
    /**
     * Loops one frame at a time until an unregister frame, a client error report or an IOException
     * ends it. Frame parsing, queuing and the direct replies to CONNECTION_REQUEST_2 and
     * DESTROY_REQUEST all happen on this thread.
     */
    public void run() {
    	try {
            while (true) {
                //read packet header
                int messageFlags = is.readInt();
                int messageSize = is.readInt();
                int messageTimeout = is.readInt();
                int messageTraceId = is.readInt();

                // A zero size together with this timeout value is the unregister signal, so no
                // sub-headers follow it.
                if (messageSize == 0 && messageTimeout == 0x00FF ) {
                    log.debug("Received request to unregister session");
                    parent.unRegisterConnection(sessionId);
            	    os.close();
            	    is.close();
            	    clientSocket.close();
                    break; //the session is being logged off
                }

                String methodName = null;
                short servicename_length;
                short subsystem_length;
                short data_length = 0;
                String servicename = null;
                String subsystem = null;

                // MessagingInfo Headers
                servicename_length     = is.readShort();
                byte[] bservicename = new byte[6];
                is.readFully(bservicename); // reads all of servicename
                servicename = new String(bservicename,"UTF-8");
                byte data_format       = is.readByte();
                byte client_format     = is.readByte();

                subsystem_length     = is.readShort();
                byte[] bsubsystem = new byte[6];
                is.readFully(bsubsystem); // reads all of subsystem
                subsystem = new String(bsubsystem,"UTF-8");
                data_format            = is.readByte();
                client_format          = is.readByte();

                // The sequence number is stored on the Request and echoed in the reply header; the
                // version is read and not used.
                int SrvSeqNo    = is.readInt();
                long SrvVersion = is.readInt();

                // SubSystem Header
                data_length      = is.readShort();
                byte[] data_buf = new byte[8];
                is.readFully(data_buf);

                is.readByte(); // data buffer not currently used
                // Read unsigned, so a client-error byte compares as 0x81 (129) rather than a
                // negative value.
                short requestId = (short) is.readUnsignedByte();
                log.debug("requestId "+requestId );

                int record_headers = servicename_length + subsystem_length + data_length; //MSG header lengths
                int record_body_length = 0;

                ArrayList args = null;
                String methodSignature = null;
                // Reads the body of the packet (for calls with parameters)
                record_body_length = messageSize - record_headers;
                if (record_body_length>0) {
                    // The whole body is read first, so each branch parses from memory and
                    // readString's bounds check against available() covers this body only.
                    byte[] bodybuffer = readBody(record_body_length);
                    DataInputStream packetInputStream = new DataInputStream(new ByteArrayInputStream(bodybuffer));
                    // After registering, this branch falls through so a "connect" Request is
                    // queued; the session id reaches the client later, in sendReply.
                    if( requestId == CONNECTION_REQUEST ) {
        		    	args = new ArrayList(3);
                    	readString(packetInputStream);  //currently unused, just reading it here
                    	readString(packetInputStream);  //currently unused, just reading it here
                    	readString(packetInputStream);  //currently unused, just reading it here
                    	userName = readString(packetInputStream);
                    	String hostName = readString(packetInputStream);
                    	String locale = readString(packetInputStream);
                    	packetInputStream.readInt();
                    	methodName = "connect";
                        // The id must exist before registerConnection, which is keyed by it.
                        sessionId = getNextID();
                        args.add(userName);
                   	    args.add(hostName);
                   	    args.add(locale);
                        parent.registerConnection(this,sessionId);
                        String address = clientSocket.getInetAddress().getHostAddress();
                        String message = Resources.get(LogRecord.USER_CONNECTED,userName,address);
            			LogRecord logRecord = new LogRecord(LogRecord.INFO_TYPE,message);
            			logger.addLogRecord(logRecord);
                    } else if( requestId == CONNECTION_REQUEST_2 ) {
                    	readString(packetInputStream);  //currently unused, just reading it here
                    	readString(packetInputStream);  //currently unused, just reading it here
                        // Answered directly and not queued; continue skips the Request
                        // construction below.
                        writeCommandResponse(SrvSeqNo,SessionConstants.DPB_REPLY_INSTANCE);
                        continue;
                    } else if( requestId == METHOD_CALL ) {
                        readString(packetInputStream); //not currently used
            		    packetInputStream.readInt(); //not currently used
                        //read the method name and its signature
                        methodName = readString(packetInputStream);
                        methodSignature = readString(packetInputStream);
                        log.debug("Method name "+methodName );
                        log.debug("methodSignature "+methodSignature );
                        // The argument count excludes 'R' markers in the signature, which
                        // getMethodParams walks in step with this count.
                        short arguments = packetInputStream.readShort();
                        log.debug("arguments "+arguments );
                        if( arguments > 0 ) {
                            args = getMethodParams(arguments,methodSignature,packetInputStream);
                        }
                        //TODO: Fix this so we don't have to fudge logging of password,
					    if (methodName.toLowerCase().equals("opensession")) {
                        	//the third parameter is a password, don't log it
					    	int index = 2;
					    	// The third argument is replaced only for the debug line and then
					    	// restored, so the queued Request still carries the real value.
					    	Object password = args.get(index);
					    	args.set(index,"*****");
                        	log.debug("method params "+args );
					    	args.set(index,password);
					    }
					    else {
                        	log.debug("method params "+args );
					    }
                    } else if ( requestId == LAST_ERROR_CALL ) {
                        // No body fields are parsed for this request; only the fixed method name
                        // is set.
                        methodName = "getLastError";
                        requestId = LAST_ERROR_CALL;
                    } else if ( requestId == DESTROY_REQUEST ) {
                        // Type 0x80 makes writeHeaders zero both the version and the data level in
                        // this reply.
                        writeCommandResponse(SrvSeqNo,0x80);
                        continue;
                    } else if ( requestId == CLOSE_SESSION_REQUEST ) {
                    	// Queued as "disconnect" like a method call; sendReply later answers it
                    	// with type 0x80 when the request type is 0x84.
                    	methodName = "disconnect";
                        String message = Resources.get(LogRecord.USER_DISCONNECTED,userName);
            			LogRecord logRecord = new LogRecord(LogRecord.INFO_TYPE,message);
            			logger.addLogRecord(logRecord);
                        readString(packetInputStream);  //currently unused, just reading it here
                    } else if ( requestId == 0x81 ) {
                    	//the client reported an error
                        String errorMessage = readString(packetInputStream);
                        // No Request is queued; the session is dropped and the socket closed
                        // before the loop exits.
                        log.error("Client error "+errorMessage );
                        parent.unRegisterConnection(sessionId);
            		    stopRunning();
            		    break;
                    }

                }

                // Each field set here is read back by sendReply when the queued request is
                // answered.
                Request request = new Request(server);
                request.setMethodName(methodName);
                request.setParams(args);
                request.setConnection(this);
                request.setSequenceNumber(SrvSeqNo);
                request.setMethodSignature(methodSignature);
                request.setRequestID(requestId);
                try {
                    // Put waits while the bounded buffer is full, so a slow consumer also stops
                    // this thread from reading the socket.
                    requestQueue.put(request);
                } catch (InterruptedException e) {
                    //TODO: Need to handle this
                	log.error("Thread termination "+e );
                }
            }
        }
        catch ( IOException ioe ) {
            // connection closed or broken, the thread ends
            if (sessionId != 0) {
                // Only connections that completed a connection request were registered, hence the
                // zero check.
                parent.unRegisterConnection(sessionId);
            }
            // Reached when a read fails or the stream ends, including after stopRunning closed the
            // socket from another thread.
            stopRunning();
        }
    }

    /**
     * Body is the 40 header bytes plus one fixed int, 44 bytes in all, sent after the four-int
     * frame header.
     */
    private void writeCommandResponse(int requestSequenceNumber, int requestType) throws IOException {
        ByteArrayOutputStream messageBodyStream = new ByteArrayOutputStream();
        DataOutputStream messageBodyWriter = new DataOutputStream(messageBodyStream);
        writeHeaders(messageBodyWriter,requestSequenceNumber,requestType);
        messageBodyWriter.writeInt(0x00000F46);
        byte[] messageBody = messageBodyStream.toByteArray();
        // Same frame header values as sendReply: fixed flags, zero timeout and trace id, and a
        // size that counts only the body.
        int messageFlags = 0x6000;
        int messageSize = messageBody.length;
        int messageTimeout = 0;
        int messageTraceId = 0;


        os.writeInt(messageFlags);
        os.writeInt(messageSize);
        os.writeInt(messageTimeout);
        os.writeInt(messageTraceId);
        os.write(messageBody,0,messageSize);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192. For example, 20000 bytes take three or
     * more reads, and the end of the stream before that throws EOFException.
     */
    private byte[] readBody(int length) throws IOException {
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            // A read can return fewer bytes than asked for, which is why the loop tracks what is
            // still remaining.
            int count = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0) {
                throw new EOFException();
            }
            bodyStream.write(chunk, 0, count);
            remaining -= count;
        }
        return bodyStream.toByteArray();
    }

    /**
     * The int prefix counts the text bytes plus the trailing zero byte. For example, a prefix of 6
     * gives 5 UTF-8 bytes followed by one zero.
     */
    private String readString(DataInputStream packetInputStream) throws IOException {
        int charactersMinusOne = packetInputStream.readInt();
        // A prefix below 1, or one longer than the bytes left in the body buffer, is treated as a
        // truncated body.
        if (charactersMinusOne < 1 || charactersMinusOne - 1 > packetInputStream.available()) {
            throw new EOFException();
        }
        byte[] text = new byte[charactersMinusOne-1];
        packetInputStream.read(text);
        packetInputStream.readByte(); //this is a 0 delimiter

        return new String(text,"UTF-8");
    }

    /**
     * Walks the signature in step with the argument count and returns one list entry per argument:
     * a plain value, a class object for a null plain value, or a holder for a by-reference
     * argument.
     */
    private ArrayList getMethodParams(short arguments, String methodSignature,
                                      DataInputStream packetInputStream) throws IOException {
        try {
        	ArrayList alist = new ArrayList();
        	int i=0;
        	// Reading starts at index 1, so the first character of the signature is never treated
        	// as an argument.
        	int j=1;
        	boolean isByreference = false;
        	while (i<arguments) {
        		char argChar = methodSignature.charAt(j);
        		switch (argChar) {
        		case 'S':
        			if (!isByreference) {
        				int dataType = packetInputStream.readByte();
        				// A null string is recorded as the String class object rather than null,
        				// so the position stays filled.
        				if (dataType != -122) { // -122 marks a null string
        					String arg = readString(packetInputStream);
        					alist.add(arg);
        				}
        				else {
        					alist.add(String.class);
        				}
        			}
        			else { //byreference, which is an input-output param
    					// A by-reference argument carries a data-type byte, a type-name string, a
    					// type-code short and a second type byte, followed by the value unless
    					// that second byte is the null marker.
    					StringHolder holderToSet = null;
    			    	/* DataType */
    		     		int dt = packetInputStream.readByte();		
    			    	/* TypeName */
    		     		readString(packetInputStream);
    			    	/* TypeCode */
    		     		packetInputStream.readShort();
    		     		dt = packetInputStream.readByte();
    		     		if (dt != -122) {
    		     			String TheValue = readString(packetInputStream);
    		     			holderToSet = new StringHolder(TheValue);
    		     		}
    		     		else {
    		     			holderToSet= new StringHolder(null);
    		     		}
    					holderToSet.setDataFlags((short)3134);
    					alist.add(holderToSet);
        				// Cleared here so that only the argument right after an 'R' is read by
        				// reference.
        				isByreference = false;
        			}
        			i++;
        			break;
        		case 'L': //long
        			if (!isByreference) {
                		int dt;
        				int value;
        				dt = packetInputStream.readByte();
        				if (dt != -126) { // -126 marks a null integer
        					// 'L' values arrive as 4-byte ints and are stored as Integer.
        					value = packetInputStream.readInt();
        					alist.add(new Integer(value));
        				}
        				else {
        					alist.add(Integer.class);
        				}
                	}
                	else {
    					IntegerHolder holderToSet = null;
    			    	/* DataType */
    		     		int dt = packetInputStream.readByte();		
    			    	/* TypeName */
    		     		readString(packetInputStream);
    			    	/* TypeCode */
    		     		packetInputStream.readShort();		
    		     		dt = packetInputStream.readByte();		
    		     		if (dt != -126) {
    		     			int TheValue = packetInputStream.readInt();		
    		     			holderToSet= new IntegerHolder(new Integer(TheValue));
    		     		}
    		     		else {
    		     			holderToSet= new IntegerHolder(null);		
    		     		}
    					holderToSet.setDataFlags((short)7230);		
    					alist.add(holderToSet);
    					isByreference = false;
                	}
                	i++;
                	break;
                case 'B': //boolean
                	if (!isByreference) {
        				int dataType = packetInputStream.readByte();
        				if (dataType != -121) { // -121 marks a null boolean
        					// Boolean values use a single byte, as DataInputStream.readBoolean
        					// reads.
        					boolean arg = packetInputStream.readBoolean();
        					alist.add(new Boolean(arg));
        				}
        				else {
        					alist.add(Boolean.class);
        				}
                	}
                	else {
    					BooleanHolder holderToSet = null;
		    			/* DataType */
		     			int dt = packetInputStream.readByte();		
		    			/* TypeName */
		     			readString(packetInputStream);
		    			/* TypeCode */
		     			packetInputStream.readShort();		
		     			dt = packetInputStream.readByte();		
		     			if (dt != -121) {
		     				boolean TheValue = packetInputStream.readBoolean();		
		     				holderToSet= new BooleanHolder(new Boolean(TheValue));
		     			}
		     			else {
		     				holderToSet= new BooleanHolder(null);		
		     			}
		     			holderToSet.setDataFlags((short)1086);		
		     			alist.add(holderToSet);
    					isByreference = false;
		     		}
                	i++;
                	break;
        		// A marker, not an argument, so i is not advanced. For example, with arguments = 2
        		// and signature "xSRL", 'S' reads a plain string, 'R' sets the flag and 'L' reads
        		// an IntegerHolder.
        		case 'R': //for the next argument, need to handle it by reference
        			isByreference = true;
        			break;
        		}	
        		// Characters other than S, L, B and R are passed over without consuming any input.
        		j++;
        	}
        	return alist;
        }
        catch (Error e) {
        	// On an Error the stack trace is printed and null is returned in place of the list.
        	e.printStackTrace();
        }
		return null;
    
    }

    /**
     * Builds the whole body in memory first, so the frame size is known before any bytes are
     * written to os. IOExceptions are logged and not rethrown to the caller.
     */
    public void sendReply(Request request, Object returnValue,Object[] arguments) {
        try {
            int requestID = request.getRequestID();
            boolean sendError = false;
        	// The request type written into the header is adjusted before writeHeaders uses it.
        	if (requestID == CLOSE_SESSION_REQUEST && request.getRequestType() == 0x84) {
        		request.setRequestType(0x80); //Client expects 0x80 for close session request
        	}
            else if( requestID == CONNECTION_REQUEST ) {
        		request.setRequestType(0x82); //Client expects 0x82 for logon request 
            }
            int messageFlags = 0x6000;
            int messageSize = 0;
            int messageTimeout = 0;
            int messageTraceId = 0;

            ByteArrayOutputStream messageBodyStream = new ByteArrayOutputStream();
            DataOutputStream messageBodyWriter = new DataOutputStream(messageBodyStream);
           
            writeHeaders(messageBodyWriter, request.getSequenceNumber(), request.getRequestType());
            
            switch ( requestID ) {
            case CONNECTION_REQUEST:
                // The connection reply body is the 40 header bytes, the 4-byte session id and one
                // byte, 45 bytes in all.
                messageBodyWriter.writeInt(sessionId);
                messageBodyWriter.writeByte(0x03);
                break;
    		default:
    			if( requestID == CLOSE_SESSION_REQUEST ) {
                    writeMethodResult(messageBodyWriter,request,null,arguments);
        		} else if( requestID == METHOD_CALL  ) {
                    // Relies on openSession returning an Integer, where -1 flags the failure case.
                    if (request.getMethodName().equalsIgnoreCase("openSession") && ((Integer)returnValue).intValue() == -1) {
                    	sendError = true;
                    }
                    writeMethodResult(messageBodyWriter,request,returnValue,arguments);
                } else if ( requestID == LAST_ERROR_CALL )  {
                	writeMethodResult(messageBodyWriter,request,returnValue,arguments);
                }
            }
            
            byte[] messageBody = messageBodyStream.toByteArray();
            messageSize = messageBody.length;
            // The type is changed on the request object only after the body was built, so this
            // message's header keeps the type it was written with.
            if (sendError) {
            	request.setRequestType(0x81);
            }
            os.writeInt(messageFlags);
            os.writeInt(messageSize);
            os.writeInt(messageTimeout);
            os.writeInt(messageTraceId);
            os.write(messageBody,0,messageSize);
            
        } 
        catch( IOException ioe ) {
        	log.error( "Error sending reply" , ioe );
        }
    }

    /**
     * Writes the same three sub-headers that run parses, 40 bytes in all. The lengths 10, 18 and
     * 12 count each sub-header's own bytes.
     */
    private void writeHeaders(DataOutputStream messageBodyWriter, int SrvSeqNumber, int requestType) throws IOException {
        int dataLevel = 0x03;
        int srvVersion = 276111296;
        // Command responses of type 0x80, including the close-session reply, carry zero version
        // and data level.
        if (requestType==0x80) {
        	srvVersion = 0;
        	dataLevel = 0;
        }

        //MessagingInfo header
        messageBodyWriter.writeShort(10);
        
        String servicename = "MIBLOB";
        messageBodyWriter.writeBytes(servicename);
        messageBodyWriter.writeByte(0);//0=DATA_FORMAT_COMPACT
        messageBodyWriter.writeByte(0);//0=CONTEXT_FORMAT_NONE
        
        //SubSystem header
        messageBodyWriter.writeShort(18);
        String subsystem = "SMIMSG";
        messageBodyWriter.writeBytes(subsystem);
        messageBodyWriter.writeByte(dataLevel);//datalevel
        messageBodyWriter.writeByte(0);//0=CONTEXT_FORMAT_NONE
        messageBodyWriter.writeInt(SrvSeqNumber);
        messageBodyWriter.writeInt(srvVersion);

        messageBodyWriter.writeShort(12);
        subsystem = "SESNSRVC";
        messageBodyWriter.writeBytes(subsystem);
        messageBodyWriter.writeByte(0x00);
        // Write(int) emits only the low 8 bits, so the request type fills one byte, as run reads
        // it.
        messageBodyWriter.write(requestType);
    }

    private void writeMethodResult(DataOutputStream messageBodyWriter,Request request, Object returnValue,Object[] arguments ) throws IOException {
        // Integers are tagged 0x02 and strings 0x06 with a length prefix but no trailing zero. A
        // byte array is copied raw with no tag or length, and null or any other type writes
        // nothing.
        if( returnValue instanceof Integer ) {
            Integer intReturnValue = (Integer) returnValue;
            messageBodyWriter.writeByte(0x02);
            messageBodyWriter.writeInt(intReturnValue.intValue());
        }  else if( returnValue instanceof String) {
            String stringReturnValue = (String)returnValue;
            messageBodyWriter.writeByte(0x06);
            byte[] bval = stringReturnValue.getBytes("UTF-8");
            messageBodyWriter.writeInt(bval.length);
            messageBodyWriter.write(bval);
        } else if( returnValue instanceof byte[]) {
            byte[] bval = (byte[])returnValue;
            for (int i=0;i<bval.length;i++) {
                messageBodyWriter.write(bval[i]);
            }
        }
        
        // The count sent is the number of 'R' markers in the full signature, not the length of the
        // arguments array.
        if (arguments != null) {
            String methodSignature = request.getMethodSignature();
        	int index = 0;
        	int argsFromSignature = 0;
        	int length = methodSignature.length();
            for (index=0;index<length;index++) {
            	char argChar =  methodSignature.charAt(index);
            	if (argChar == 'R') argsFromSignature++;
            }
            if (argsFromSignature != 0) {
            	//report the number of arguments 
            	messageBodyWriter.writeInt(argsFromSignature);
            
            	// Only holder arguments are written, in array order, using the same tags and null
            	// markers that getMethodParams reads.
            	for (index=0;index<arguments.length;index++) { 
            		Object arg = arguments[index];
            		if (arg instanceof StringHolder) {
            			String argval = (String)((StringHolder)arg).getValue();
            			if (argval != null) {
            				messageBodyWriter.writeByte(0x06);
            				byte[] bval = argval.getBytes("UTF-8");
            				messageBodyWriter.writeInt(bval.length);
            				messageBodyWriter.write(bval);
            			}
            			else {
            				messageBodyWriter.writeByte(-122);
            			}
            		}
            		else if (arg instanceof IntegerHolder) {
            			Integer argval = (Integer)((IntegerHolder)arg).getValue();
            			if (argval != null) {
            				messageBodyWriter.writeByte(0x02);
            				messageBodyWriter.writeInt(argval.intValue());
            			}
            			else {
            				messageBodyWriter.writeByte(-126);
            			}
            		}
            		else if (arg instanceof BooleanHolder) {
            			Boolean argval = (Boolean)((BooleanHolder)arg).getValue();
            			if (argval != null) {
            				messageBodyWriter.writeByte(0x07);
            				messageBodyWriter.writeBoolean(argval.booleanValue());
            			}
            			else {
            				messageBodyWriter.writeByte(-121);
            			}
            		}
            	}
            }
        }
    }


    /**
     * Closing the socket makes a read blocked in run fail, which sends run down its IOException
     * path.
     */
    public void stopRunning() {
        try {
    	    os.close();
    	    is.close();
    	    clientSocket.close();
        } catch (IOException e) {
        	log.error("IO exception "+e );
        }
    }

    /**
     * Synchronized on the class because the counter is static and shared by every connection
     * thread.
     */
    private static synchronized int getNextID() {
        sessionCounter++;
        return sessionCounter;
    }

}
