/*
 * Runs as its own JVM, exported over RMI so a scheduler can drive external commands, JavaScript
 * jobs and SQL scripts inside it. exec starts a child process whose output a ProcessOutputReader
 * collects, and waitForOutput or waitForExitCode then block on it. Each blocking call stores its
 * RMI thread in thread so that stopExecution or interruptJavaScriptExecution, arriving on another
 * call, can interrupt it. The process, reader, script thread and SQL connector each occupy one
 * field, so a new job replaces the previous one's references.
 */
package com.allelia.jscheduler.business.runner.security;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptThread;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptThreadImpl;
import com.allelia.jscheduler.business.runner.javascript.ProcessOutputReader;
import com.allelia.jscheduler.business.sql.SqlConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class SecuredProcessImpl implements SecuredProcess {

    private static Logger log = Logger.getLogger(SecuredProcessImpl.class);

    private Process process;
    private Thread thread;
    private ProcessOutputReader reader;

    private JavaScriptThread jsThread;
    private SqlConnector sqlConnector;


    /**
     * Expects exactly one argument, appended to RMI_NAME to form the bound name, e.g. argument "7"
     * binds "SecuredProcess7"; any other count only logs and returns. Logging goes to the console
     * but the level is OFF, so the debug lines print nothing unless that is changed.
     */
    public static void main(String[] args) throws Exception {

        Logger.getRootLogger().removeAllAppenders();

        ConsoleAppender consoleAppender = new ConsoleAppender(new PatternLayout("%d [%t] %-5p %c - %m%n"));

        Logger.getRootLogger().addAppender(consoleAppender);
        Logger.getRootLogger().setLevel(Level.OFF);


        log.debug(System.getProperties());
        log.debug("start");

        if ((args == null) || (args.length != 1)) {

            log.debug("no cmd parameters - teminating");
        }
        else {

            log.debug("cmd parameters : " + paramToStr(args));

            log.debug("locating registry at " + LOCAL_IP + ":" + LOCAL_PORT);
            Registry registry = LocateRegistry.getRegistry(LOCAL_IP, LOCAL_PORT);
            log.debug("registry is " + registry);

            SecuredProcessImpl process = new SecuredProcessImpl();
            log.debug("started secured process " + process);

            SecuredProcess stub = (SecuredProcess) UnicastRemoteObject.exportObject(process, 0);
            log.debug("exported stub=" + stub);

            log.debug("trying to bind name " + RMI_NAME + args[0] + " for stub");
            registry.rebind(RMI_NAME + args[0], stub);

            log.debug("waiting for rmi commands");
            // Keeps main blocked forever; the helper ends only when terminated from outside.
            while (true) {

                Thread.sleep(100000);
            }
        }
    }


    public void exec(String[] cmdarray, File dir) throws IOException {

        log.debug("exec():  cmdArray=" + paramToStr(cmdarray) + "  dir=" + dir);

        process = Runtime.getRuntime().exec(cmdarray, null, dir);
        // The reader starts collecting the child's output at once; waitForOutput and
        // waitForExitCode rely on reader and process being set here.
        reader = new ProcessOutputReader(process, new ByteArrayOutputStream());
        reader.start();
    }

    public int waitForExitCode() throws IOException, InterruptedException {

        log.debug("waitForExitCode()");

        // Records the waiting thread so stopExecution can interrupt it; exitValue is read before
        // destroy, and the reader is interrupted once the child has exited.
        thread = Thread.currentThread();
        process.waitFor();

        reader.interrupt();
        int exitcode = process.exitValue();
        process.destroy();
        return exitcode;
    }

    public void execJavaScript(Business business, String source) throws InterruptedException {

        log.debug("execJavaScript()");

        thread = Thread.currentThread();
        jsThread = new JavaScriptThreadImpl(business, source);
        // Evaluates on the calling RMI thread, so this call blocks until the script returns.
        jsThread.evaluateScript();
    }

    public void interruptJavaScriptExecution() throws RemoteException {

        log.debug("stopJavaScriptExecution()  thread is " + thread);
        // Interrupts the thread recorded by the last blocking call and asks the script engine to
        // stop; nothing happens when that thread is not alive.
        if ((thread != null) && thread.isAlive()) {

            thread.interrupt();
            jsThread.stopJScript();
        }
    }

    public void execSqlScript(String jdbcDriver, String jdbcUrl, String jdbcUser, String jdbcPassword, String jdbcCatalog, boolean autoCommit, String sql) throws RemoteException, SQLException {

        log.debug("execSqlScript()");

        sqlConnector = new SqlConnector(jdbcDriver, jdbcUrl, jdbcUser, jdbcPassword, jdbcCatalog, autoCommit);
        // Kept in a field so interruptSqlExecution, arriving on another RMI call, can cancel the
        // running statement.
        sqlConnector.execute(sql, null);
    }

    public void interruptSqlExecution() {

        log.debug("execSqlScript()");
        if (sqlConnector != null) {
            try {
                // A failed cancel is ignored; with no SQL script started this does nothing.
                sqlConnector.cancel();
            } catch (SQLException ex) {
                // ignore
            }
        }
    }

    public byte[] waitForOutput(int timeout) throws IOException {

        log.debug("waitForOutput(): timeoutMs=" + timeout);

        thread = Thread.currentThread();

        try {
            // 0 waits until the reader finishes; an interrupt only ends the wait early.
            if (timeout != 0) {
                reader.join(timeout);
            } else {
                reader.join();
            }
        } catch (InterruptedException ex) {
        }

        // If the reader is still running after the timeout, the process is destroyed and cleared;
        // the "not yet exited" exception from exitValue is swallowed, so destroy runs either way.
        // The join below then waits for the reader before its output is returned.
        if (reader.isAlive()) {
            try {
                if (process != null) process.exitValue();
            } catch (IllegalThreadStateException itse) {
            } finally {
                try {
                    if (process != null) process.destroy();
                } catch (Exception ex) {
                }                                
                process = null;
            }
        }

        try {
            reader.join();
        } catch (InterruptedException ex) {
            log.debug(ex);
        }

        return reader.getOutput();
    }

    public void stopExecution() throws RemoteException {

        log.debug("stopExecution()  thread is " + thread);
        if ((thread != null) && thread.isAlive()) {

            thread.interrupt();
        }
    }

    public void killProcess() throws RemoteException
    {
        log.debug("killProcess() process is " + process);
        try
        {
            // exitValue throws IllegalThreadStateException while the child runs; the catch
            // returns, but the finally block still executes, so the process is destroyed and
            // cleared in both cases.
            if (process!=null) process.exitValue();
        }
        catch (IllegalThreadStateException e)
        {
            return;
        }
        finally
        {
            try
            {
                if (process!=null) process.destroy();
            }
            catch (Exception e)
            {
                // ignore
            }
            process = null;
        }
    }

    /**
     * Joins the array with commas for log lines, e.g. {"a","b"} gives "a,b".
     */
    private static String paramToStr(String[] p) {

        StringBuffer res = new StringBuffer();
        for (int i = 0; i < p.length; i++) {
            if (i != 0) res.append(",");
            res.append(p[i]);
        }
        return res.toString();
    }
}
