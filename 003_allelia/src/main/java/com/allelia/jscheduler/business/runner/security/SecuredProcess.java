/*
 * Remote RMI contract for a helper process that runs an external command, a JavaScript job or an
 * SQL script for the caller, who can then wait for its output or exit code, interrupt it or kill
 * it. The implementation binds itself in the registry at LOCAL_IP and LOCAL_PORT under RMI_NAME
 * followed by an identifier.
 */
package com.allelia.jscheduler.business.runner.security;

import com.allelia.jscheduler.business.Business;

import java.io.File;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

public interface SecuredProcess extends Remote {

    public static final String RMI_NAME = "SecuredProcess";
    public static final int LOCAL_PORT = 12321;
    public static final String LOCAL_IP = "127.0.0.1";


    void exec(String[] cmdarray, File dir) throws IOException;

    /**
     * Blocks until the process started by exec ends, so exec must be called first.
     */
    int waitForExitCode() throws IOException, InterruptedException;

    void execJavaScript(Business business, String script) throws RemoteException, InterruptedException;

    void interruptJavaScriptExecution() throws RemoteException;

    void execSqlScript(String jdbcDriver, String jdbcUrl, String jdbcUser, String jdbcPassword, String jdbcCatalog, boolean autoCommit, String sql) throws RemoteException, SQLException;

    void interruptSqlExecution() throws RemoteException;

    /**
     * timeout is in milliseconds; the implementation treats 0 as no limit.
     */
    byte[] waitForOutput(int timeout) throws IOException;

    void stopExecution() throws RemoteException;

    void killProcess() throws RemoteException;

}
