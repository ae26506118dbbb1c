/*
 * Wraps one remote scheduler session. openSession builds a JDPB_Connection, connects it and wraps
 * it in a jdpb_24x7 proxy; after that, nearly every other public method forwards its arguments
 * unchanged to the matching lower-case proxy method and returns that call's result. The fields
 * activeCon, proxy and connectedToRemote are the shared session state: openSession sets them, and
 * closeSession clears them, either when called directly or from finalize. Calls must come in the
 * order openSession, then any forwarding method, then closeSession. With no session, each
 * forwarding method prints ERROR_PROXY and returns null without calling out, and RemoteException
 * from the proxy reaches the caller.
 */
package com.allelia.scheduler;

import com.sybase.dpb.JDPB_Connection;
import com.sybase.dpb.RemoteException;

/**
 * One instance holds at most one session at a time, because opening a new session first closes the
 * old one. This class has no locking, so callers on several threads share the three session fields
 * without any guard.
 */
public class j24x7 {

    /**
     * Int codes from 0 to 4. SECURITY_OFF is 0, and the roles run from ROLE_ADMIN at 1 to
     * ROLE_GUEST at 4. getUserRole hands back the server's Integer without checking it against
     * these.
     */
    public static final int SECURITY_OFF        = 0;
    public static final int ROLE_ADMIN          = 1;
    public static final int ROLE_STANDARD       = 2;
    public static final int ROLE_RESTRICTED     = 3;
    public static final int ROLE_GUEST          = 4;

    /**
     * Severity levels in the order RC_INFO 0 < RC_WARNING 1 < RC_ERROR 2. logMessage passes its
     * severity argument to the server as given, with no check against these values.
     */
    public static final int RC_ERROR            = 2;
    public static final int RC_WARNING          = 1;
    public static final int RC_INFO             = 0;

    /**
     * Connection for the current session. openSession replaces it with a new object on every call,
     * and closeSession sets it to null only after disconnect returns. If disconnect throws, the
     * old object stays here.
     */
    JDPB_Connection activeCon = null;
    /**
     * A non-null proxy is the test every forwarding method uses for an open session. closeSession
     * nulls it before disconnecting, so later calls stop forwarding even if disconnect fails.
     */
    jdpb_24x7       proxy     = null;
    /**
     * openSession sets this true as soon as connect returns, before the server-side opensession
     * call. closeSession sets it false once it gets past its proxy check. finalize and
     * getLastError test this flag, while the forwarding methods test proxy instead. Being public,
     * callers can also change it directly.
     */
    public boolean connectedToRemote = false;


    /**
     * Printed with print rather than println, so no line break follows it and several failed calls
     * in a row run together on one output line.
     */
    private static final String ERROR_PROXY = "ERROR: Session not opened!";


    // finalize()
    // This function being a catch all function, will attempt to close
    // the connection to the remote scheduler server if there are any
    // outstanding connections.
    //
    protected void finalize()
    {
        // Tests connectedToRemote rather than proxy, so if the flag is true while proxy is null,
        // closeSession only prints ERROR_PROXY and returns null. The JVM gives no promise that
        // finalize ever runs, so callers should call closeSession themselves rather than rely on
        // this.
        if( connectedToRemote )
        {
            try
            {
                this.closeSession();
            }
            catch( com.sybase.dpb.RemoteException ex )
            {
                System.out.println( "Exception: " + ex.getMessage() );
            }
            catch( Throwable t )
            {
                System.out.println( "Exception: " + t.getMessage() );
            }
        }
    }


    public String getLastError()
		throws RemoteException
    {
		// Needs both the flag and a proxy. On the no-session path it returns a fixed message
		// instead of null, unlike the forwarding methods.
		if( connectedToRemote && proxy != null )
		{
			// Asks the server for its last error text, and a RemoteException here propagates to
			// the caller.
			return proxy.getLasterror();
		}
		return "Not connected. Unable to retrieve last error message from server.";
    }

    public java.lang.Integer test(java.lang.Integer value)
		throws RemoteException
    {
        // Returning null here, the same as every forwarding method, differs from openSession's -1
        // failure code. Unboxing this null into an int throws NullPointerException, so callers
        // should test for null first.
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.test(value);
    }
    // add agent profile
    public java.lang.Integer addAgentProfile(
             java.lang.String agentName
            ,java.lang.String host
            ,java.lang.String port
            ,java.lang.String username
            ,java.lang.String password
		)
		throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The port goes to the server as a String here, while openSession takes its port as an
        // Integer. Four of the five arguments are Strings, so swapping two of them still compiles
        // but sends the wrong fields.
        return proxy.addagentprofile(
                 agentName
                ,host
                ,port
                ,username
                ,password
			);
    }

    //AddDatabaseProfile
    public java.lang.Integer addDatabaseProfile(
         java.lang.String name
        ,java.lang.String server
        ,java.lang.String database
        ,java.lang.String username
        ,java.lang.Boolean isEncrypted
        ,java.lang.String password
        ,java.lang.String defaultOptions
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Six of the seven arguments are Strings, so a swap compiles and sends wrong fields
        // without any error. isEncrypted is a Boolean object, so a null is forwarded as null
        // rather than read as false. updateDatabaseProfile uses the same argument order.
        return proxy.adddatabaseprofile(
             name
            ,server
            ,database
            ,username
            ,isEncrypted
            ,password
            ,defaultOptions
		);
    }

    // AddHoliday
    public java.lang.Integer addHoliday(
         java.lang.Integer year
        ,java.lang.Integer month
        ,java.lang.Integer day
        ,java.lang.String description
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Year, month and day go as separate Integers with no range or calendar check here. For
        // example, month 13 is forwarded as is, and what it yields is up to the server.
        return proxy.addholiday(
             year
            ,month
            ,day
            ,description
		);
    }

    /**
     * With no proxy, this prints ERROR_PROXY, returns null and leaves connectedToRemote unchanged.
     * Otherwise the method ends with the flag false, unless the server call throws something other
     * than RemoteException.
     */
    public java.lang.Integer closeSession()
		throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The server-side close runs first. If it throws RemoteException, the local connection is
        // still closed and the session state cleared below, and the exception then reaches the
        // caller.
        Integer retVal = null;
        RemoteException closeEx = null;
        try
        {
            // Only RemoteException is caught here. Any other exception from the proxy leaves
            // closeSession at once, with proxy, activeCon and the flag untouched.
            retVal = proxy.closesession();
        }
        catch( com.sybase.dpb.RemoteException ex )
        {
            closeEx = ex;
        }
        try
        {
            // proxy is cleared first so that even if disconnect throws, no later call forwards
            // through it. If activeCon is null, the disconnect call throws NullPointerException,
            // which the Throwable catch prints.
            proxy           = null;
            activeCon.disconnect();
            // Skipped when disconnect throws, so activeCon can stay set after a failed disconnect;
            // the next openSession overwrites it.
            activeCon       = null;
        }
        catch( com.sybase.dpb.RemoteException ex )
        {
            System.out.println( "Exception: " + ex.getMessage() );
        }
        catch( Throwable t )
        {
            System.out.println( "Exception: " + t.getMessage() );
        }
        // Runs after both try blocks, so the flag drops even when disconnect failed.
        connectedToRemote = false;
        if( null != closeEx )
        {
            // Example: the server close throws and disconnect succeeds. proxy and activeCon are
            // then null, the flag is false, and the caller gets the server's exception instead of
            // a return value.
            throw closeEx;
        }
        // This is the server's close result, reached only when the server-side close did not
        // throw.
        return retVal;
    }

    // DeleteAgentProfile
    public java.lang.Integer deleteAgentProfile(
        java.lang.String agentName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // agentName selects the profile on the server. It is the same key that addAgentProfile and
        // updateAgentProfile take as their first argument.
        return proxy.deleteagentprofile(
             agentName
		);
    }

    // DeleteDatabaseProfile
    public java.lang.Integer deleteDatabaseProfile(
        java.lang.String name
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // name is the profile key, the same one addDatabaseProfile and getDatabaseProfile use.
        return proxy.deletedatabaseprofile(
            name
		);
    }

    // DeleteHoliday
    public java.lang.Integer deleteHoliday(
         java.lang.Integer year
        ,java.lang.Integer month
        ,java.lang.Integer day
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Takes the same year, month and day triple as addHoliday but no description, so only the
        // date goes to the server.
        return proxy.deleteholiday(
             year
            ,month
            ,day
		);
    }

    // DeleteJob
    public java.lang.Integer deleteJob(
        java.lang.String jobName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Sends a single job name and no pattern, unlike runJob, getJobStatus and getStatusReport.
        return proxy.deletejob(
            jobName
		);
    }

    // DisableJob
    public java.lang.Integer disableJob(
        java.lang.String jobName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // disableJob and enableJob each send only the job name as one separate server call. This
        // class keeps no record of which jobs are disabled.
        return proxy.disablejob(
            jobName
		);
    }

    // EnableJob
    public java.lang.Integer enableJob(
        java.lang.String jobName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.enablejob(
            jobName
		);
    }

    // GetAgentList
    public java.lang.Integer getAgentList(
         com.sybase.dpb.StringHolder agentList
        ,java.lang.Boolean headerFlag
    )
    throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // agentList is the caller's own holder object, handed to the proxy as is, so its contents
        // after return are whatever the server call left there. On the no-session path the holder
        // is never touched.
        return proxy.getagentlist(
             agentList
            ,headerFlag
        );
    }

    // GetDatabaseList
    public java.lang.Integer getDatabaseList(
         com.sybase.dpb.StringHolder databaseList
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The returned Integer and the list in databaseList are separate results from the same
        // server call.
        return proxy.getdatabaselist(
             databaseList
            ,headerFlag
		);
    }

    // GetJobDefinition
    public java.lang.Integer getJobDefinition(
        java.lang.String jobName
        ,com.sybase.dpb.StringHolder definition
        ,java.lang.Boolean includeJCLFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // includeJCLFlag is forwarded as a Boolean object, so a null is passed on as null rather
        // than read as false here.
        return proxy.getjobdefinition(
            jobName
            ,definition
            ,includeJCLFlag
		);
    }

    // GetJobStatus
    public java.lang.Integer getJobStatus(
        java.lang.String jobNamePattern
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Takes a name pattern but no holder, so the returned Integer is its only result.
        return proxy.getjobstatus(
            jobNamePattern
		);
    }

    // CreateJob
    public java.lang.Integer createJob(
        java.lang.String jobName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Only the name is sent here. updateJob is the call in this class that carries JCL text
        // for a job.
        return proxy.createjob(
            jobName
		);
    }

    // ChangeFolder
    public java.lang.Integer changeFolder(
        java.lang.String changeFolderTo
        ,java.lang.String oldValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Both Strings go to the server in this order. oldValue is a plain input String, not a
        // holder, so nothing is written back to it.
        return proxy.changefolder(
            changeFolderTo
            ,oldValue
		);
    }

    // CreateFolder
    public java.lang.Integer createFolder(
        java.lang.String changeFolderTo
        ,java.lang.String relativeTo
        ,com.sybase.dpb.IntegerHolder output
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // output is an IntegerHolder, so a number written by the proxy comes back through it,
        // separate from the returned Integer.
        return proxy.createfolder(
            changeFolderTo
            ,relativeTo
            ,output
		);
    }

    // DeleteFolder
    public java.lang.Integer deleteFolder(
        java.lang.String folderToDelete
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Sends one path String. Nothing here checks whether the folder exists or is empty.
        return proxy.deletefolder(
            folderToDelete
		);
    }

    // SetGlobalVariable
    public java.lang.Integer setGlobalVariable(
        java.lang.String variableName
        ,java.lang.String value
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The value set here as a String is what getGlobalVariable reads back through a
        // StringHolder for the same variableName.
        return proxy.setglobalvariable(
            variableName
            ,value
		);
    }

    // SetJobProperty
    public java.lang.Integer setJobProperty(
         java.lang.String jobName
        ,java.lang.String property
        ,java.lang.String value
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // setJobPropertyEx has the same three String parameters but calls a different proxy
        // method, so choosing between them matters even though both compile alike.
        return proxy.setjobproperty(
            jobName
            ,property
            ,value
		);
    }

    // SetFolderProperty
    public java.lang.Integer setFolderProperty(
        java.lang.String folderPath
        ,java.lang.String key
        ,java.lang.String keyValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Keyed by folderPath and key. getFolderProperty reads with the same two Strings and
        // returns the value through a holder.
        return proxy.setfolderproperty(
            folderPath
            ,key
            ,keyValue
		);
    }

    public java.lang.Integer getFolderProperty(
        java.lang.String folderPath
        ,java.lang.String key
        ,com.sybase.dpb.StringHolder keyValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // keyValue is the output slot here, while in setFolderProperty the same name is an input
        // String.
        return proxy.getfolderproperty(
            folderPath
            ,key
            ,keyValue
		);
    }

    // ProtectJob
    public java.lang.Integer protectJob(
        java.lang.String jobName
        ,java.lang.String password
        ,com.sybase.dpb.StringHolder protectedJob
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The password String goes to the proxy as given, and protectedJob receives the holder
        // output. unprotectJob takes only a name and no password.
        return proxy.protectjob(
            jobName
            ,password
            ,protectedJob
		);
    }

    // UnprotectJob
    public java.lang.Integer unprotectJob(
         java.lang.String protectedJobName
        ,com.sybase.dpb.StringHolder unprotectedJobName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.unprotectjob(
            protectedJobName
            ,unprotectedJobName
		);
    }

    // GetGlobalVariable
    public java.lang.Integer getGlobalVariable(
        java.lang.String variableName
        ,com.sybase.dpb.StringHolder variableValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The value arrives in variableValue. The returned Integer is a separate result from the
        // same server call.
        return proxy.getglobalvariable(
            variableName
            ,variableValue
		);
    }

    // GetHolidays
    public java.lang.Integer getHolidays(
         java.lang.Integer year
        ,com.sybase.dpb.StringHolder holidays
        ,java.lang.Boolean includeDescriptionFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Year is the only filter here, while addHoliday and deleteHoliday also need month and
        // day.
        return proxy.getholidays(
            year
            ,holidays
            ,includeDescriptionFlag
		);
    }

    public java.lang.Integer getJobProperty(
         java.lang.String jobName
        ,java.lang.String propertyName
        ,com.sybase.dpb.StringHolder propertyValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // getJobPropertyEx has the identical parameter list but reaches getjobpropertyex, so
        // picking the wrong one compiles and calls a different server method.
        return proxy.getjobproperty(
            jobName
            ,propertyName
            ,propertyValue
		);
    }

    // LogMessage
    public java.lang.Integer logMessage(
          java.lang.Integer severity
        ,java.lang.String programName
        ,java.lang.Integer msgNumber
        ,java.lang.String message
        ,java.lang.Boolean postToMailFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // severity and msgNumber are Integer objects forwarded without range checks.
        // postToMailFlag is passed as given, null included.
        return proxy.logmessage(
            severity
            ,programName
            ,msgNumber
            ,message
            ,postToMailFlag
		);
    }

    // GetJobListEx
    public java.lang.Integer getJobListEx(
         com.sybase.dpb.StringHolder jobList
        ,java.lang.Boolean headerFlag
        ,java.lang.String Options
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Options is a third argument beyond getJobList's two. Its capital O is only a parameter
        // name and has no effect on the call.
        return proxy.getjoblistex(
            jobList
            ,headerFlag
            ,Options
		);
    }

    // GetFolderList
    public java.lang.Integer getFolderList(
         com.sybase.dpb.StringHolder folderList
        ,java.lang.Boolean includeSubFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // includeSubFlag is forwarded as given, and this wrapper does no recursion of its own.
        return proxy.getfolderlist(
            folderList
            ,includeSubFlag
		);
    }

    // GetJobLog
    public java.lang.Integer getJobLog(
        java.lang.String jobName
        ,com.sybase.dpb.StringHolder jobLog
        ,java.lang.Boolean includeSubFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Output goes to jobLog. includeSubFlag shares its name with getFolderList's flag but goes
        // to a different server call.
        return proxy.getjoblog(
            jobName
            ,jobLog
            ,includeSubFlag
		);
    }

    // RunScript
    public java.lang.Integer runScript(
        java.lang.String script
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The script text is sent as one String. There is no holder, so unlike utilRunScript no
        // message text comes back, only the Integer.
        return proxy.runscript(
            script
		);
    }

    // RunShellCommand
    public java.lang.Integer runShellCommand(
         java.lang.String cmdTxtStmt
        ,java.lang.String cmdInitDir
        ,java.lang.Boolean promptUser
        ,java.lang.Integer timeout
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // timeout and promptUser are forwarded unchanged. No local timer runs, so this method
        // returns only when the proxy call returns. killShellCommand takes a command instance
        // number, not this text.
        return proxy.runshellcommand(
            cmdTxtStmt
            ,cmdInitDir
            ,promptUser
            ,timeout
		);
    }

    // RunJob
    public java.lang.Integer runJob(
         java.lang.String jobNamePattern
        ,java.lang.Boolean silentFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Takes a pattern String, as getJobStatus and getStatusReport do. silentFlag is forwarded
        // as given.
        return proxy.runjob(
            jobNamePattern
            ,silentFlag
		);
    }

    // KillJob
    public java.lang.Integer killJob(
        java.lang.Integer jobInstance
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Targets a job by Integer instance number rather than by name; holdJob and releaseJob
        // take the same kind of argument.
        return proxy.killjob(
            jobInstance
		);
    }

    // HoldJob
    public java.lang.Integer holdJob(
        java.lang.Integer jobInstance
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // holdJob and releaseJob are separate server calls, and this class keeps no record of
        // which instances are held.
        return proxy.holdjob(
            jobInstance
		);
    }

    // ReleaseJob
    public java.lang.Integer releaseJob(
        java.lang.Integer jobInstance
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.releasejob(
            jobInstance
		);
    }

    // KillShellCommand
    public java.lang.Integer killShellCommand(
        java.lang.Integer commandInstance
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Takes the command instance number, not the command text given to runShellCommand.
        return proxy.killshellcommand(
            commandInstance
		);
    }

    //OpenSession
    public java.lang.Integer openSession(
         java.lang.String host
        ,java.lang.Integer port
        ,java.lang.String username
        ,java.lang.String password
        ,java.lang.String clientName
	)
	throws RemoteException
    {
        // This fixed name is sent to the server as the program name on every session open, and
        // callers cannot change it.
        String programName = "24x7 Java API";

        // An open session is closed first, and its failures are only printed.
        if( null != proxy )
        {
            // Throwable is caught here, unlike in closeSession's server step, so a failed close
            // never stops the new open. In that case the old proxy can stay set until a successful
            // connect below replaces it.
            try
            {
                closeSession();
            }
            catch( Throwable t )
            {
                System.out.println( "Exception: " + t.getMessage() );
            }
        }

        // A fresh connection object is made on every call. An earlier open session is closed
        // above before activeCon is replaced.
        activeCon = new JDPB_Connection();

        try
        {
            // The fourth argument is clientName with a fixed prefix, so clientName "Reports" gives
            // "_JAVA_Reports". Port is passed as the Integer given.
            activeCon.connect( host, port, username, "_JAVA_" + clientName, password );

            // Set once connect returns, before the server-side opensession call. If opensession
            // then throws, the flag and proxy stay set and the method still returns -1.
            connectedToRemote = true;
            proxy             = new jdpb_24x7( activeCon );

            // On success this returns the server's result directly. Here clientName is sent
            // without the prefix that connect received.
            return proxy.opensession(
                 programName
                ,username
                ,password
                ,clientName
			);
        }
        catch( com.sybase.dpb.RemoteException ex )
        {
            System.out.println( "Exception: " + ex.getMessage() );
        }
        catch( Throwable t )
        {
            System.out.println( "Exception: " + t.getMessage() );
        }

        // Reached only after a caught exception. -1 marks a local failure to open, distinct from
        // the null the forwarding methods return when there is no session. Because Throwable is
        // caught, errors such as OutOfMemoryError also end here.
        return new Integer(-1);
    }

    // GetTemplate
    public java.lang.Integer getTemplate(
        java.lang.String templateName
        ,com.sybase.dpb.StringHolder templateConfigurationData
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // templateConfigurationData is an output holder here but a plain input String in
        // setTemplate.
        return proxy.gettemplate(
            templateName
            ,templateConfigurationData
		);
    }

    // GetTemplateCatalog
    public java.lang.Integer getTemplateCatalog(
        com.sybase.dpb.StringHolder catalogList
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The only argument is the output holder, so no name or filter goes to the server.
        return proxy.gettemplatecatalog(
            catalogList
		);
    }

    // GetUserRole
    public java.lang.Integer getUserRole(
        java.lang.String userToGetRoleFrom
    )
    throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Takes any user name as a String, not only the session's own user. The returned Integer
        // comes straight from the server with no mapping to the ROLE_ constants.
        return proxy.getuserrole(
            userToGetRoleFrom
        );
    }

    // GetJobList
    public java.lang.Integer getJobList(
         com.sybase.dpb.StringHolder jobList
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // This is the two-argument form; getJobListEx adds an Options String.
        return proxy.getjoblist(
            jobList
            ,headerFlag
		);
    }

    // GetStatusReport
    public java.lang.Integer getStatusReport(
         java.lang.String jobNamePattern
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Like getJobStatus, it sends a pattern and has no holder, so its only result is the
        // Integer.
        return proxy.getstatusreport(
            jobNamePattern
		);
    }

    // SetTemplate
    public java.lang.Integer setTemplate(
         java.lang.String templateName
        ,java.lang.String templateConfigurationData
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Pairs with getTemplate by templateName. Both Strings go to the proxy unchanged.
        return proxy.settemplate(
            templateName
            ,templateConfigurationData
		);
    }

    // GetJobPropertyEx
    public java.lang.Integer getJobPropertyEx(
         java.lang.String jobName
        ,java.lang.String propertyName
        ,com.sybase.dpb.StringHolder propertyValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getjobpropertyex(
            jobName
            ,propertyName
            ,propertyValue
		);
    }

    // SetJobPropertyEx
    public java.lang.Integer setJobPropertyEx(
         java.lang.String jobName
        ,java.lang.String property
        ,java.lang.String value
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.setjobpropertyex(
            jobName
            ,property
            ,value
		);
    }

    // UpdateJob
    public java.lang.Integer updateJob(
        java.lang.String jobName
        ,java.lang.String jclText
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // jclText carries the job's text as one String. getJobDefinition is the call in this class
        // that has a JCL flag.
        return proxy.updatejob(
            jobName
            ,jclText
		);
    }

    // AddTemplate
    public java.lang.Integer addTemplate(
        java.lang.String templateName
        ,java.lang.String description
        ,java.lang.String catalog
        ,java.lang.String ddmDtas
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Four Strings in fixed order: templateName, description, catalog, then ddmDtas. A swap
        // compiles without error and sends the wrong fields.
        return proxy.addtemplate(
            templateName
            ,description
            ,catalog
            ,ddmDtas
		);
    }

    // DeleteTemplate
    public java.lang.Integer deleteTemplate(
        java.lang.String templateName
        ,java.lang.String catalog
        ,java.lang.Boolean force
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // force is forwarded as a Boolean object, so a null reaches the proxy as null.
        return proxy.deletetemplate(
            templateName
            ,catalog
            ,force
		);
    }

    // SetJobTemplateData
    public java.lang.Integer setJobTemplateData(
        java.lang.String jobName
        ,java.lang.String property
        ,java.lang.String catalog
        ,java.lang.String ddmtas
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // getJobTemplateData is the call that reads jobData, templateName and catalog back through
        // three holders.
        return proxy.setjobtemplatedata(
            jobName
            ,property
            ,catalog
            ,ddmtas
		);
    }

    // GetJobTemplateData
    public java.lang.Integer getJobTemplateData(
        java.lang.String jobName
        ,com.sybase.dpb.StringHolder jobData
        ,com.sybase.dpb.StringHolder templateName
        ,com.sybase.dpb.StringHolder catalog
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getjobtemplatedata(
            jobName
            ,jobData
            ,templateName
            ,catalog
		);
    }

    // UpdateAgentProfile
    public java.lang.Integer updateAgentProfile(
         java.lang.String agentName
        ,java.lang.String input2
        ,java.lang.String input3
        ,java.lang.String input4
        ,java.lang.String input5
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The four Strings after agentName are passed by position to updateagentprofile. Their
        // meaning is set by that proxy method, not by their names here.
        return proxy.updateagentprofile(
             agentName
            ,input2
            ,input3
            ,input4
            ,input5
		);
    }

    //UpdateDatabaseProfile
    public java.lang.Integer updateDatabaseProfile(
        java.lang.String name
        ,java.lang.String server
        ,java.lang.String database
        ,java.lang.String username
        ,java.lang.Boolean isEncrypted
        ,java.lang.String password
        ,java.lang.String defaultOptions
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Uses the same seven-argument order as addDatabaseProfile, so one set of values fits both
        // calls.
        return proxy.updatedatabaseprofile(
            name
            ,server
            ,database
            ,username
            ,isEncrypted
            ,password
            ,defaultOptions
		);
    }
    // UpdateJobQueue
    public java.lang.Integer updateJobQueue(
        java.lang.String jobQueueName
        ,java.lang.Integer maximumActiveJobs
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // This is the two-argument form; updateJobQueueEx adds five more settings.
        return proxy.updatejobqueue(
            jobQueueName
            ,maximumActiveJobs
		);
    }
    // UpdateJobQueueEx
    public java.lang.Integer updateJobQueueEx(
         java.lang.String jobQueueName
        ,java.lang.Integer maximumActiveJobs
        ,java.lang.Integer competingJobs
        ,java.lang.Boolean purgeOption
        ,java.lang.String download
        ,java.lang.String keepDays
        ,java.lang.String keepCopies
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // download, keepDays and keepCopies are Strings. No parsing happens here, so the server
        // receives the text as given.
        return proxy.updatejobqueueex(
             jobQueueName
            ,maximumActiveJobs
            ,competingJobs
            ,purgeOption
            ,download
            ,keepDays
            ,keepCopies
		);
    }
    // AddJobQueue
    public java.lang.Integer addJobQueue(
        java.lang.String jobQueueName
        ,java.lang.Integer maximumActiveJobs
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.addjobqueue(
            jobQueueName
            ,maximumActiveJobs
		);
    }
    // AddJobQueueEx
    public java.lang.Integer addJobQueueEx(
         java.lang.String jobQueueName
        ,java.lang.Integer maximumActiveJobs
        ,java.lang.Integer competingJobs
        ,java.lang.Boolean purgeOption
        ,java.lang.String download
        ,java.lang.String keepDays
        ,java.lang.String keepNumVersions
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The last parameter is keepNumVersions where updateJobQueueEx says keepCopies. Both fill
        // the seventh position of their proxy calls.
        return proxy.addjobqueueex(
             jobQueueName
            ,maximumActiveJobs
            ,competingJobs
            ,purgeOption
            ,download
            ,keepDays
            ,keepNumVersions
		);
    }
    // DeleteJobQueue
    public java.lang.Integer deleteJobQueue(
        java.lang.String jobQueueName
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The queue is named by the same String key that addJobQueue and updateJobQueue take.
        return proxy.deletejobqueue(
            jobQueueName
		);
    }
    // GetMonitor
    public java.lang.Integer getMonitor(
        java.lang.Integer monitorType
        ,com.sybase.dpb.StringHolder monitorData
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // monitorType is an Integer code forwarded unchecked, and this class defines no constants
        // for its values.
        return proxy.getmonitor(
            monitorType
            ,monitorData
            ,headerFlag
		);
    }
    // GetForecast
    public java.lang.Integer getForecast(
        com.sybase.dpb.StringHolder forecastData
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getforecast(
            forecastData
            ,headerFlag
		);
    }
    // GetJobQueueMonitor
    public java.lang.Integer getJobQueueMonitor(
        java.lang.String jobQueueName
        ,com.sybase.dpb.StringHolder monitorData
        ,java.lang.Boolean includeHeaderFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Same shape as getMonitor, but keyed by queue name instead of a type code.
        return proxy.getjobqueuemonitor(
            jobQueueName
            ,monitorData
            ,includeHeaderFlag
		);
    }
    // GetJobQueueList
    public java.lang.Integer getJobQueueList(
        com.sybase.dpb.StringHolder jobQueueList
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getjobqueuelist(
            jobQueueList
            ,headerFlag
		);
    }
    // UtilRunScript
    public java.lang.Integer utilRunScript(
         java.lang.String script
        ,com.sybase.dpb.StringHolder returnMessage
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // returnMessage receives text from the server-side run, in addition to the returned
        // Integer.
        return proxy.utilrunscript(
             script
            ,returnMessage
		);
    }
    // GetToken
    public java.lang.String getToken(
        com.sybase.dpb.StringHolder token
        ,java.lang.String password
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            // This method returns a String, not an Integer, so its null stands apart from any
            // numeric code. token is a holder the proxy fills, and the returned String is a
            // separate result.
            return null;
        }
        return proxy.gettoken(
             token
            ,password
		);
    }
    // GetJobQueueSize
    public java.lang.Integer getJobQueueSize(
         java.lang.String queueName
        ,com.sybase.dpb.IntegerHolder jobQueueSize
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // On the no-session path the IntegerHolder is never touched, so it keeps the caller's
        // starting value. Check the returned null before reading it.
        return proxy.getjobqueuesize(
            queueName
            ,jobQueueSize
		);
    }
    // GetAgentProfileEx
    public java.lang.Integer getAgentProfileEx(
         java.lang.String agentName
        ,com.sybase.dpb.StringHolder agentProfileInformation
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The Ex form returns all details in one String holder, where getAgentProfile uses four
        // separate holders.
        return proxy.getagentprofileex(
            agentName
            ,agentProfileInformation
            ,headerFlag
		);
    }
    // GetAgentProfile
    public java.lang.Integer getAgentProfile(
         java.lang.String agentName
        ,com.sybase.dpb.StringHolder host
        ,com.sybase.dpb.StringHolder portNumber
        ,com.sybase.dpb.StringHolder username
        ,com.sybase.dpb.StringHolder password
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Four separate holders receive host, port, username and password. The port arrives as a
        // String, matching addAgentProfile's String port.
        return proxy.getagentprofile(
            agentName
            ,host
            ,portNumber
            ,username
            ,password
		);
    }
    // GetDatabaseProfileEx
    public java.lang.Integer getDatabaseProfileEx(
         java.lang.String databaseProfileName
        ,com.sybase.dpb.StringHolder databaseProfileInformation
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Same single-holder form as getAgentProfileEx, applied to database profiles.
        return proxy.getdatabaseprofileex(
            databaseProfileName
            ,databaseProfileInformation
            ,headerFlag
		);
    }
    // GetDatabaseProfile
    public java.lang.Integer getDatabaseProfile(
         java.lang.String databaseProfileName
        ,com.sybase.dpb.StringHolder server
        ,com.sybase.dpb.StringHolder DefaultDatabase
        ,com.sybase.dpb.StringHolder username
        ,com.sybase.dpb.BooleanHolder isEncrypted
        ,com.sybase.dpb.StringHolder password
        ,com.sybase.dpb.StringHolder defaultOptions
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // isEncrypted is a BooleanHolder, the one output here that is not a String.
        // DefaultDatabase's capital D is only a parameter name.
        return proxy.getdatabaseprofile(
             databaseProfileName
            ,server
            ,DefaultDatabase
            ,username
            ,isEncrypted
            ,password
            ,defaultOptions
		);
    }
    // GetProcessList
    public java.lang.Integer getProcessList(
        com.sybase.dpb.StringHolder output
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getprocesslist(
            output
            ,headerFlag
		);
    }
    // GetEventLog
    public java.lang.Integer getEventLog(
         java.lang.String fromDateTime
        ,java.lang.Integer numRecords
        ,com.sybase.dpb.StringHolder eventLog
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // fromDateTime goes as a String with no parsing here, so its format is whatever the server
        // accepts. numRecords is forwarded as given.
        return proxy.geteventlog(
             fromDateTime
            ,numRecords
            ,eventLog
            ,headerFlag
		);
    }
    // RestartServer
    public java.lang.Integer restartServer(
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Sends no arguments and leaves proxy, activeCon and connectedToRemote as they are, so
        // this class does not treat the session as ended afterwards.
        return proxy.restartserver();
    }
    // ShutdownServer
    public java.lang.Integer shutdownServer(
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Like restartServer, it changes no local state, so proxy stays non-null and later calls
        // still forward. Call closeSession to clear the state.
        return proxy.shutdownserver();
    }
    // GetOptions
    public java.lang.Integer getOptions(
         java.lang.String optionName
        ,com.sybase.dpb.StringHolder optionValue
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // setOptions sends the same optionName with a plain String value, where this call returns
        // the value through a holder.
        return proxy.getoptions(
             optionName
            ,optionValue
            ,headerFlag
		);
    }
    // SetOptions
    public java.lang.Integer setOptions(
        java.lang.String optionName
        ,java.lang.String optionValue
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.setoptions(
            optionName
            ,optionValue
		);
    }
    //GetVersion
    public java.lang.Integer getVersion(
         com.sybase.dpb.StringHolder Comment
        ,com.sybase.dpb.StringHolder buildDate
        ,com.sybase.dpb.IntegerHolder majorVersion
        ,com.sybase.dpb.IntegerHolder minorVersion
        ,com.sybase.dpb.IntegerHolder maintenanceNumber
	)
    throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // None of the five holders is combined here into one version string; the caller reads each
        // holder after the call.
        return proxy.getversion(
            Comment
            ,buildDate
            ,majorVersion
            ,minorVersion
            ,maintenanceNumber
		);
      }
		// AddCalendarDay
      public java.lang.Integer addCalendarDay(
            java.lang.Integer calendarID
           ,java.lang.Integer year
           ,java.lang.Integer monthNumber
           ,java.lang.Integer dayNumber
           ,java.lang.String description
		)
		throws RemoteException
      {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // calendarID is an Integer key, the kind addCalendar writes into its IntegerHolder. The
        // date goes as year, monthNumber and dayNumber with no range checks.
        return proxy.addcalendarday(
            calendarID
           ,year
           ,monthNumber
           ,dayNumber
           ,description
			);
        }
    // DeleteCalendarDay
    public java.lang.Integer deleteCalendarDay(
        java.lang.Integer calendarID
        ,java.lang.Integer year
        ,java.lang.Integer monthNumber
        ,java.lang.Integer dayNumber
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // Sends the same key and date as addCalendarDay, minus the description.
        return proxy.deletecalendarday(
            calendarID
            ,year
            ,monthNumber
            ,dayNumber
		);
    }
    // GetCalendarDays
    public java.lang.Integer getCalendarDays(
        java.lang.Integer calendarID
        ,java.lang.Integer year
        ,com.sybase.dpb.StringHolder output
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getcalendardays(
            calendarID
            ,year
            ,output
            ,headerFlag
		);
    }
    // AddCalendar
    public java.lang.Integer addCalendar(
         java.lang.String calendarName
        ,java.lang.Boolean defaultCalendar
        ,com.sybase.dpb.IntegerHolder calendarID
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // defaultCalendar is forwarded as given, and calendarID is an output holder the proxy
        // fills.
        return proxy.addcalendar(
            calendarName
            ,defaultCalendar
            ,calendarID
		);
    }
    // DeleteCalendar
    public java.lang.Integer deleteCalendar(
        java.lang.Integer calendarID
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.deletecalendar(
            calendarID
		);
    }
    // UpdateCalendar
    public java.lang.Integer updateCalendar(
         java.lang.Integer calendarID
        ,java.lang.String calendarName
        ,java.lang.Boolean defaultCalendar
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.updatecalendar(
             calendarID
            ,calendarName
            ,defaultCalendar
		);
    }
    // GetCalendar
    public java.lang.Integer getCalendar(
         java.lang.Integer calendarID
        ,com.sybase.dpb.StringHolder calendarName
        ,com.sybase.dpb.BooleanHolder defaultCalendar
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The name and default flag come back through holders; updateCalendar sends the same two
        // as plain values.
        return proxy.getcalendar(
             calendarID
            ,calendarName
            ,defaultCalendar
		);
    }
    // GetCalendarList
    public java.lang.Integer getCalendarList(
        com.sybase.dpb.StringHolder calendarList
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getcalendarlist(
            calendarList
            ,headerFlag
		);
    }
    // GetDriverList
    public java.lang.Integer getDriverList(
        com.sybase.dpb.StringHolder odbcDriverList
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getdriverlist(
            odbcDriverList
            ,headerFlag
		);
    }
    // GetJobQueueEx
    public java.lang.Integer getJobQueueEx(
         java.lang.String jobQueueName
        ,com.sybase.dpb.StringHolder jobQueueDetails
        ,java.lang.Boolean headerFlag
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        return proxy.getjobqueueex(
            jobQueueName
            ,jobQueueDetails
            ,headerFlag
		);
    }
    //ReadFile
    public java.lang.Integer readFile(
         java.lang.String fullyQualifiedFileName
        ,com.sybase.dpb.StringHolder contents
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // The path is sent to the proxy as given, and the file is not opened by this JVM. The
        // contents come back as one String in the holder.
        return proxy.readfile(
            fullyQualifiedFileName
            ,contents
		);
    }
    //WriteFile
    public java.lang.Integer writeFile(
        java.lang.String fullyQualifiedFileName
        ,java.lang.String dataIn
	)
	throws RemoteException
    {
        if( null == proxy )
        {
            System.out.print( ERROR_PROXY );
            return null;
        }
        // dataIn is sent whole as one String, and no local file is written here.
        return proxy.writefile(
            fullyQualifiedFileName
            ,dataIn
		);
    }

}
;
