/*
 * Forwards each RemoteAgent call to a remote object through Java RMI's RemoteRef. A static
 * initializer runs once per class load and resolves the reflective Method for every interface
 * operation. Along the way it caches the Class objects for parameter types in static fields. Each
 * stub method packs its arguments into an Object array, boxing primitives, and calls ref.invoke
 * with that Method and a fixed long that identifies the operation. Results come back as Object and
 * are cast or unboxed to the declared return type. Runtime, remote and SchedException failures
 * pass through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.allelia.jscheduler.business.agent.remote;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.FileInfo;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final stub whose only per-instance state is the RemoteRef given to its constructor. Every Method
 * and Class field below is static and shared by all instances, so two stubs for different agents
 * differ only in the reference they call through.
 */
public final class RemoteAgentImpl_Stub extends RemoteStub implements RemoteAgent {

    /**
     * Fixed at 2. RemoteStub is Serializable, so a stub sent between processes must carry the same
     * value on both sides to deserialize.
     */
    private static final long serialVersionUID = 2;

    /**
     * Reflective handles for the interface methods, one per overload, filled in by the static
     * initializer and passed to ref.invoke. The numeric suffix only keeps names distinct. The two
     * executeJob and the two testConnection entries differ by parameter list, so each stub method
     * must use the handle that matches its own signature.
     */
    private static java.lang.reflect.Method $method_checkLicense_0;

    private static java.lang.reflect.Method $method_createDir_1;

    private static java.lang.reflect.Method $method_deleteDir_2;

    private static java.lang.reflect.Method $method_deleteFile_3;

    private static java.lang.reflect.Method $method_dir_4;

    private static java.lang.reflect.Method $method_dirWithFileInfo_5;

    /**
     * Overload taking JID, JobProperties and TriggeringItem; the next field is the overload with a
     * byte array in the middle position.
     */
    private static java.lang.reflect.Method $method_executeJob_6;

    private static java.lang.reflect.Method $method_executeJob_7;

    private static java.lang.reflect.Method $method_getRuntimeJobId_8;

    private static java.lang.reflect.Method $method_getTempDir_9;

    private static java.lang.reflect.Method $method_isDir_10;

    private static java.lang.reflect.Method $method_killJob_11;

    private static java.lang.reflect.Method $method_runnerCount_12;

    /**
     * The two-String overload; the next field is the overload that adds a boolean.
     */
    private static java.lang.reflect.Method $method_testConnection_13;

    private static java.lang.reflect.Method $method_testConnection_14;

    private static java.lang.reflect.Method $method_transferFileFromAgent_15;

    private static java.lang.reflect.Method $method_transferFileToAgent_16;

    /**
     * Class objects cached by the static initializer. Each starts null and is loaded through
     * classForName the first time a lookup needs it, so each name is resolved at most once per
     * class load.
     */
    static Class remoteAgentClass;
    
    static Class stringClass;

    static Class jidClass;
    
    static Class jobPropertiesClass;
    
    static Class triggeringItemClass;
    
    static Class byteArrayClass;

    static {
        // A lookup failure aborts class initialization, so the stub never runs with some Method
        // fields left null.
        try {
        	// This conditional repeats before every lookup. Only the first pass finds
        	// remoteAgentClass null and loads it; later passes reuse the cached value.
        	Class asClass = remoteAgentClass == null 
          				  ? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
          				  : remoteAgentClass;
            // getMethod on the interface needs the exact parameter list. Here that is a single
            // String, and a mismatch throws NoSuchMethodException.
            $method_checkLicense_0 = asClass.getMethod("checkLicense", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_createDir_1 = asClass.getMethod("createDir", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_deleteDir_2 = asClass.getMethod("deleteDir", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_deleteFile_3 = asClass.getMethod("deleteFile", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_dir_4 = asClass.getMethod("dir", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_dirWithFileInfo_5 = asClass.getMethod("dirWithFileInfo", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // Parameter order JID, JobProperties, TriggeringItem must match the interface
            // declaration exactly, or getMethod fails and the whole initializer aborts.
            $method_executeJob_6 = asClass.getMethod("executeJob", 
					(new Class[] {jidClass == null 
				  				 ? jidClass = classForName("com.allelia.jscheduler.common.JID") 
				  				 : jidClass, 
				  				 jobPropertiesClass == null 
	  				 			 ? jobPropertiesClass = classForName("com.allelia.jscheduler.common.JobProperties") 
	  				 			 : jobPropertiesClass,
	  				  			 triggeringItemClass == null 
  				 			 	? triggeringItemClass = classForName("com.allelia.jscheduler.common.TriggeringItem") 
  				 			 	: triggeringItemClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // "[B" is the JVM name of byte[], which Class.forName accepts. It is what separates
            // this executeJob overload from the JobProperties one above.
            $method_executeJob_7 = asClass.getMethod("executeJob", 
					(new Class[] {jidClass == null 
				  				 ? jidClass = classForName("com.allelia.jscheduler.common.JID") 
				  				 : jidClass, 
				  				 byteArrayClass == null 
  								 ? byteArrayClass = classForName("[B") 
  								 : byteArrayClass, 
				  				 triggeringItemClass == null 
				 			 	? triggeringItemClass = classForName("com.allelia.jscheduler.common.TriggeringItem") 
				 			 	: triggeringItemClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // An empty Class array selects the no-argument method.
            $method_getRuntimeJobId_8 = asClass.getMethod("getRuntimeJobId", 
                          			new Class[] {});
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_getTempDir_9 = asClass.getMethod("getTempDir", 
                          			new Class[] {});
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_isDir_10 = asClass.getMethod("isDir", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_killJob_11 = asClass.getMethod("killJob", 
              								(new Class[] { jidClass == null 
              								  				 ? jidClass = classForName("com.allelia.jscheduler.common.JID") 
              								  				 : jidClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            $method_runnerCount_12 = asClass.getMethod("runnerCount", 
                          			new Class[] {});
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // Both parameters use the cached String class. The second conditional finds it already
            // set by the first, or by earlier lookups.
            $method_testConnection_13 = asClass.getMethod("testConnection", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass, 
              								  			 stringClass == null 
              								  			 ? stringClass = classForName("java.lang.String") 
              								  			 : stringClass }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // Primitive boolean parameters are matched with Boolean.TYPE rather than
            // Boolean.class, because the interface declares boolean; the wrapper class would not
            // match.
            $method_testConnection_14 = asClass.getMethod("testConnection", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass, 
              								  			 stringClass == null 
              								  			 ? stringClass = classForName("java.lang.String") 
              								  			 : stringClass, 
              								  			 java.lang.Boolean.TYPE }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // Signature is String followed by three primitive booleans, in that order.
            $method_transferFileFromAgent_15 = asClass.getMethod("transferFileFromAgent", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass, 
              								  			 java.lang.Boolean.TYPE, 
              								  			 java.lang.Boolean.TYPE, 
              								  			 java.lang.Boolean.TYPE }));
            asClass = remoteAgentClass == null 
		  			? remoteAgentClass = classForName("com.allelia.jscheduler.business.agent.remote.RemoteAgent") 
		  			: remoteAgentClass;
            // Signature is String, byte[], then three primitive booleans. byteArrayClass is
            // already cached if the second executeJob lookup loaded it.
            $method_transferFileToAgent_16 = asClass.getMethod("transferFileToAgent", 
              								(new Class[] { stringClass == null 
              								  				 ? stringClass = classForName("java.lang.String") 
              								  				 : stringClass, 
              								  			 byteArrayClass == null 
              								  			 ? byteArrayClass = classForName("[B") 
              								  			 : byteArrayClass, 
              								  			 java.lang.Boolean.TYPE, 
              								  			 java.lang.Boolean.TYPE, 
              								  			 java.lang.Boolean.TYPE }));
        } catch (java.lang.NoSuchMethodException e) {
            // The caught exception is dropped and only this fixed message surfaces. Because an
            // Error thrown from a static initializer leaves the class unusable, any later attempt
            // to use the stub class fails as well.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors

    public RemoteAgentImpl_Stub(RemoteRef $param_RemoteRef_1) {
        // RemoteStub keeps the reference in its protected ref field, which every method below
        // calls invoke on.
        super($param_RemoteRef_1);
    }

    // methods from remote interfaces

    // implementation of checkLicense(String)
    public boolean checkLicense(String $param_String_1)
            throws java.rmi.RemoteException {
        // Every stub method follows the same pattern. Invoke with the cached Method, boxed
        // arguments and an operation-specific long, then map the failure. That long is paired with
        // this Method in the call, so the value and the handle must stay matched.
        try {
            Object $result = ref.invoke(
                this, $method_checkLicense_0, (new Object[] {$param_String_1
                                                            }),
                5693130785729159268L);
            // The reply arrives as a Boolean and is unboxed. A null reply raises
            // NullPointerException, which the first catch rethrows unchanged.
            return ((Boolean)$result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error. That way the
     * static initializer only catches NoSuchMethodException, and a missing class still stops
     * initialization. The message from the caught exception is kept; its cause is not.
     */
    static java.lang.Class classForName(String $name) 
    {
        try {
    	    return Class.forName($name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }    	
    }

    // implementation of createDir(String)
    public void createDir(String $param_String_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        // The invoke result is ignored for void operations; completing without an exception is the
        // whole outcome.
        try {
            ref.invoke(this, $method_createDir_1,
                       (new Object[] {$param_String_1}), 4340537384345205495L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of deleteDir(String)
    public void deleteDir(String $param_String_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // Same shape as createDir; only the Method handle and the operation long differ.
            ref.invoke(this, $method_deleteDir_2,
                       (new Object[] {$param_String_1}), -4653585161950669113L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of deleteFile(String)
    public void deleteFile(String $param_String_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // A deleteFile failure on the agent surfaces as SchedException or, for transport
            // trouble, RemoteException.
            ref.invoke(this, $method_deleteFile_3,
                       (new Object[] {$param_String_1}),
                       -8487335724984782172L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of dir(String)
    public String[] dir(String $param_String_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        // The reply is cast to String[]. A null reply is returned as null, and a reply of another
        // type raises ClassCastException, which the RuntimeException clause rethrows.
        try {
            Object $result = ref.invoke(
                this, $method_dir_4, (new Object[] {$param_String_1}),
                -1797388798107403360L);
            return ((String[])$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of dirWithFileInfo(String)
    public FileInfo[] dirWithFileInfo(String $param_String_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // Returns the agent's FileInfo array by cast, so FileInfo must be loadable on this
            // side for the reply to deserialize before the cast is reached.
            Object $result = ref.invoke(
                this, $method_dirWithFileInfo_5,
                (new Object[] {$param_String_1}), -608062870499902022L);
            return ((FileInfo[])$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of executeJob(JID, JobProperties, TriggeringItem)
    public void executeJob(JID $param_JID_1,
    				JobProperties $param_JobProperties_2,
    				TriggeringItem $param_TriggeringItem_3)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        	// Arguments go into the array in declared order: JID, JobProperties, TriggeringItem.
        	// This order must match the parameter list of $method_executeJob_6.
        	try {
        		ref.invoke(this, $method_executeJob_6,
        				(new Object[] {$param_JID_1, $param_JobProperties_2, $param_TriggeringItem_3}), 1204632869087839034L);
        	} catch (RuntimeException e) {
        		throw e;
        	} catch (java.rmi.RemoteException e) {
        		throw e;
        	} catch (com.allelia.jscheduler.common.SchedException e) {
        		throw e;                	
        	} catch (Exception e) {
        		throw new java.rmi.UnexpectedException(
        				"undeclared checked exception", e);
        	}
    }

    // implementation of executeJob(JID, byte[] bytes, TriggeringItem )
    public void executeJob(JID $param_JID_1, byte[] bytes,
    				TriggeringItem $param_TriggeringItem_3)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
        	// The byte array travels as one element of the argument array alongside the JID and
        	// TriggeringItem. It uses $method_executeJob_7, whose second parameter type is byte[].
        	ref.invoke(this, $method_executeJob_7,
        			(new Object[] {$param_JID_1, bytes, $param_TriggeringItem_3}), 7738216764110183906L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;                	
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of getRuntimeJobId()
    public JID getRuntimeJobId()
            throws java.rmi.RemoteException {
        try {
            // No-argument operations pass null instead of an empty argument array.
            Object $result = ref.invoke(this, $method_getRuntimeJobId_8,
                                        null, -3733745207585683798L);
            // A null reply is returned as null; any non-JID reply raises ClassCastException.
            return ((JID)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of getTempDir()
    public String getTempDir()
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // Unlike getRuntimeJobId, this operation declares SchedException, so that exception
            // passes through instead of being wrapped.
            Object $result = ref.invoke(this, $method_getTempDir_9, null,
                                        2709401349213157380L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of isDir(String)
    public boolean isDir(String $param_String_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // As with checkLicense, the Boolean reply is unboxed, so a null reply ends in
            // NullPointerException rather than false.
            Object $result = ref.invoke(this, $method_isDir_10,
                                        (new Object[] {$param_String_1}),
                                        -2519022120754713776L);
            return ((Boolean)$result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of killJob(JID)
    public void killJob(JID $param_JID_1)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // Only the JID is sent; the reply is ignored.
            ref.invoke(this, $method_killJob_11,
                       (new Object[] {$param_JID_1}), 4697320989746945861L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of runnerCount()
    public int runnerCount()
            throws java.rmi.RemoteException {
        try {
            // The reply must be an Integer. It is unboxed to int, so a null reply throws
            // NullPointerException.
            Object $result = ref.invoke(this, $method_runnerCount_12, null,
                                        7034483467514698044L);
            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            // runnerCount declares no SchedException, so a SchedException from the remote side
            // would arrive here wrapped in UnexpectedException.
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of testConnection(String, String)
    public boolean testConnection(String $param_String_1, String path)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // Uses $method_testConnection_13, the two-String overload. Passing the three-parameter
            // handle with this two-element array would misdescribe the call.
            Object $result = ref.invoke(this, $method_testConnection_13,
                                        (new Object[] {$param_String_1, path}),
                                        4979304348976862521L);
            return ((Boolean)$result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of testConnection(String, String, boolean)
    public boolean testConnection(String $param_String_1,
                                  String $param_String_2, boolean doCreate)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // doCreate is boxed to the shared Boolean constants because the argument array holds
            // objects. The third element must match the Boolean.TYPE parameter looked up for
            // $method_testConnection_14.
            Object $result = ref.invoke(
                this, $method_testConnection_14,
                (new Object[] {$param_String_1, $param_String_2,
                               (doCreate ? java.lang.Boolean.TRUE
                                             : java.lang.Boolean.FALSE)}),
                -7300757387002315010L);
            return ((Boolean)$result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of transferFileFromAgent(String, boolean, boolean,
    // boolean)
    public byte[] transferFileFromAgent(String $param_String_1,
                                        boolean $param_boolean_2,
                                        boolean $param_boolean_3,
                                        boolean $param_boolean_4)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // The three flags are boxed in parameter order; swapping two would silently change
            // their meaning on the agent. The byte[] reply is cast, and a null reply is returned
            // as null.
            Object $result = ref.invoke(
                this, $method_transferFileFromAgent_15,
                (new Object[] {$param_String_1,
                               ($param_boolean_2 ? java.lang.Boolean.TRUE
                                                     : java.lang.Boolean.FALSE),
                               ($param_boolean_3 ? java.lang.Boolean.TRUE
                                                     : java.lang.Boolean.FALSE),
                               ($param_boolean_4 ? java.lang.Boolean.TRUE
                                                     : java.lang.Boolean.FALSE)}),
                4816192674695143254L);
            return ((byte[])$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of transferFileToAgent(String, byte[], boolean, boolean,
    // boolean)
    public int transferFileToAgent(String $param_String_1,
                                    byte[] $param_arrayOf_Byte_2,
                                    boolean $param_boolean_3,
                                    boolean $param_boolean_4,
                                    boolean $param_boolean_5)
            throws com.allelia.jscheduler.common.SchedException, java.rmi.RemoteException {
        try {
            // Five arguments are sent in declared order: the path, the byte array and three boxed
            // flags. The reply is unboxed as an Integer, so a null reply throws
            // NullPointerException.
            Object $result = ref.invoke(
                this, $method_transferFileToAgent_16,
                (new Object[] {$param_String_1, $param_arrayOf_Byte_2,
                               ($param_boolean_3 ? java.lang.Boolean.TRUE
                                                     : java.lang.Boolean.FALSE),
                               ($param_boolean_4 ? java.lang.Boolean.TRUE
                                                     : java.lang.Boolean.FALSE),
                               ($param_boolean_5 ? java.lang.Boolean.TRUE
                                                     : java.lang.Boolean.FALSE)}),
                -3539037753810737429L);
            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.allelia.jscheduler.common.SchedException e) {
            // Any other checked exception falls through to the final clause and is wrapped, as in
            // every stub method.
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
}
