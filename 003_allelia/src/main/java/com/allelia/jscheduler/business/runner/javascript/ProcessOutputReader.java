/*
 * Drains a child process's output on a separate thread into a byte buffer supplied by the caller,
 * and also copies standard error into a second buffer. The run loop reads standard output to its
 * end, then reads standard error, and repeats until the process has exited. getOutput and
 * getErrors are therefore complete only once the thread finishes. The kill helpers end a process
 * either through its Process handle or by running a kill command for a process id.
 */
package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.common.SchedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProcessOutputReader extends Thread {
    private Process J_Process;
    private ByteArrayOutputStream  stdOutAndStdErr;
    private ByteArrayOutputStream  stdErr;

    public ProcessOutputReader(Process pr,
                               ByteArrayOutputStream stdOutAndStdErr) {
        this.J_Process = pr;
        this.stdOutAndStdErr = stdOutAndStdErr;
        stdErr = new ByteArrayOutputStream();
    }

    public void killProcess() {
        // exitValue throws IllegalThreadStateException while the process still runs, which leads
        // to destroy in the catch; an already exited process is also passed to destroy, with any
        // errors ignored.
        try {
            if (this.J_Process != null) {
                J_Process.exitValue();

                try {
                    J_Process.destroy();
                } catch (Exception ignore) {
                }
            }
        } catch (IllegalThreadStateException e) {
            J_Process.destroy();
        }
    }

    public static void killProcessExternal(int pid) {
        try {
            JavaScriptCommand jsc2 = new JavaScriptCommand();
            String cmd = "";

            // A slash file separator selects the Unix-style command, and anything else selects the
            // kill.exe form; for pid 42 the latter is "kill.exe 42".
            if (System.getProperty("file.separator").equals("/"))
                cmd = "/bin/sh \"kill "
                      + (new Integer(pid)).toString()
                      + "\"";
            else
                cmd = "kill.exe "
                      + (new Integer(pid)).toString();

            // Failures to start or wait are swallowed, so the caller gets no sign of whether the
            // kill worked.
            jsc2.execWait(jsc2.execRun(cmd),
                          3000);
        } catch (SchedException se) {
        }
    }

    public void run() {
        InputStream istdOut = J_Process.getInputStream();
        InputStream istdErr = J_Process.getErrorStream();
        int Zeichen;

        try {
            while (true) {
                // Standard output is read byte by byte, and standard error is read only after
                // standard output reports end of stream.
                if ((Zeichen = istdOut.read()) != -1) {
                    stdOutAndStdErr.write(Zeichen);
                } else {
                    while ((Zeichen = istdErr.read()) != -1) {
                        stdOutAndStdErr.write(Zeichen);
                        stdErr.write(Zeichen);
                    }
                    // While the process still runs, exitValue throws and the loop sleeps 100 ms
                    // before reading both streams again.
                    try {
                        J_Process.exitValue();
                        break;
                    } catch (IllegalThreadStateException itse) {
                        Thread.sleep(100);
                    }
                }
            }
        } catch (IOException ioe) {
        } catch (InterruptedException ie) {
        }
    }

    public byte[] getOutput() {
        return stdOutAndStdErr.toByteArray();
    }

    public byte[] getErrors() {
        return stdErr.toByteArray();
    }

    /**
     * Throws IllegalThreadStateException if the process has not exited yet.
     */
    public int getExitCode() {
        return J_Process.exitValue();
    }
}
