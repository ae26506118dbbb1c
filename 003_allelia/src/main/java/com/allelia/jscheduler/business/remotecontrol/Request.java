package com.allelia.jscheduler.business.remotecontrol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * Request object is used to deliver result and to open socket for the result
 * when incoming request is placed to bounded buffer for processing by
 * PortListener. Process method is called using reflection.
 * 
 */
public class Request implements Runnable {

	private String methodName;
	private ArrayList params;
	private RemoteOperations server;
	private SocketConnection connection;
	private int sequenceNumber;
	private String methodSignature;
	private int requestType;
	private int requestID;
	private Logger log = Logger.getLogger(Request.class);	
	
	public Request(RemoteOperations server) {
		this.server=server;
	}

	public void run() {
		Object result = null;
		Class[] paramTypes = null;
		
    if (params != null) {
      int n = params.size();
      paramTypes = new Class[n];
      Object obj=null;
      for (int i = 0; i < n; i++) {
        obj=params.get(i);
        
        if(obj instanceof Class){
          paramTypes[i] = (Class)obj;
        }else{
          paramTypes[i] = params.get(i).getClass(); 
        }
      }
    }
    Object[] invocationParams = null;
      try {
	      Method method = null;

      Method[] allServerMethods = server.getClass().getMethods();
      
	      for (Method m2 : allServerMethods) {
	        if (m2.getName().equalsIgnoreCase(methodName)) {
	          method = m2;
	          break;
	        }
	      }
	      
				if (params != null) {
          ListIterator li=params.listIterator();
					while (li.hasNext()) {
						Object element = li.next();
            
            // a Class placeholder stands for a null argument
            if(element instanceof Class){
              li.remove();
              li.add(null);              
            }
	        }
					
					invocationParams = params.toArray();
				}

				result = method.invoke(server, invocationParams);
				requestType = 132;
      
			} catch (Exception e) {
				requestType = 129;
				result=RemoteOperations.OPERATION_FAILED;
				log.error("Method invocation error " + methodName + " params "+ params, e);
			} 
      finally{
        connection.sendReply(this, RemoteOperations.POSTPONED_SHUTDOWN.equals(result)?RemoteOperations.OPERATION_SUCCESSED:result, invocationParams);
        
        if(RemoteOperations.POSTPONED_SHUTDOWN.equals(result)){
          System.exit(0);
        }
      }
	}

	/**
	 * @return Returns the methodName.
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @param methodName
	 *            The methodName to set.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return Returns the params.
	 */
	public ArrayList getParams() {
		return params;
	}

	/**
	 * @param params
	 *            The params to set.
	 */
	public void setParams(ArrayList params) {
		this.params = params;
	}

	/**
	 * @return Returns the server.
	 */
	public RemoteOperations getServer() {
		return server;
	}

	/**
	 * @param server
	 *            The server to set.
	 */
	public void setServer(RemoteOperations server) {
		this.server = server;
	}

	/**
	 * @param connection
	 */
	public void setConnection(SocketConnection connection) {
		this.connection = connection;
	}
	/**
	 * @return Returns the sequenceNumber.
	 */
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	/**
	 * @return Returns the methodSignature.
	 */
	public String getMethodSignature() {
		return methodSignature;
	}

	/**
	 * @param sequenceNumber
	 *            The sequenceNumber to set.
	 */
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	/**
	 * @param methodSignature The methodSignature to set.
	 */
	public void setMethodSignature(String methodSignature) {
		this.methodSignature = methodSignature;
	}

	/**
	 * @param requestType
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;		
	}
	
	public int getRequestType(){
		return this.requestType;
	}

	/**
	 * @param requestID
	 */
	public void setRequestID(int requestID) {
		this.requestID=requestID;		
	}
	
	public int getRequestID(){
		return this.requestID;
	}
}
