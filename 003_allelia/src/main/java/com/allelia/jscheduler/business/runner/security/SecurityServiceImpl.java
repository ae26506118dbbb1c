/*
 * Checks operating-system credentials and user permissions by running helper programs from the
 * startup directory, or, on Unix without PAM, by logging in to the FTP server on 127.0.0.1. It
 * also starts and stops one detached job run. On z/OS the credential checks return true without
 * checking anything. Each helper's standard output is read to the end before waiting for it, and
 * its result is judged by exit code on Windows or by the exact text "OK" on Unix.
 * hasRemoteControlAccess calls authNativeUser on Unix once the permission check passes, and
 * deleteSecuredProcess acts on the runner that createSecuredProcess stored.
 */
package com.allelia.jscheduler.business.runner.security;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.DetachedJobRunner;
import com.allelia.jscheduler.business.runner.javascript.ProcessOutputReader;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.AbstractFTPUtil;
import com.allelia.jscheduler.common.util.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;

public class SecurityServiceImpl implements SecurityService {
    private static Logger log = Logger.getLogger(SecurityService.class);

    private BusinessInternal business;

    /**
     * Holds the runner from the latest createSecuredProcess call; a second call replaces the
     * reference, so deleteSecuredProcess can only stop the newest run.
     */
    private DetachedJobRunner detachedJob;

    public SecurityServiceImpl(final BusinessInternal business) {
        this.business = business;
    }

    public void init() throws SchedException {
    }


    public void shutdown() {
    }

    /**
     * Returns true on success. A password rejected over FTP returns false without throwing, while
     * helper failures throw. Every exception raised inside is logged to the business logger and
     * rethrown as a SECURITY_SERVICE_ERROR.
     */
    public boolean authNativeUser(final String username, final String password) throws SchedException {
        if (business.isZos()) {
            return true;
        }

        Process p = null;
        try {
            if (!business.isUnix()) {
                String auth = business.getStartupDir() + "userchk.exe";
                log.debug("authNativeUser: " + auth);
                // An empty username or password is passed as a single space, so each argument slot
                // holds a non-empty value.
                p = Runtime.getRuntime().exec(new String[]{
                        auth, username.equals("") ? " " : username, password.equals("") ? " " : password, "/B"
                });

                // Despite its name this buffer collects the helper's standard output; draining it
                // before waitFor keeps the child from blocking on a full pipe.
                ByteArrayOutputStream stderr = new ByteArrayOutputStream();
                InputStream is = p.getInputStream();
                int value;
                while ((value = is.read()) >= 0) {
                    stderr.write(value);
                }
                p.waitFor();
                String msg = new String(stderr.toByteArray());
                // Only the exit code decides; the text is used just for the debug log and the
                // exception message.
                if (p.exitValue() != 0) {
                    log.debug(msg);
                    throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, msg);
                }
            } else {
                String auth;
                if (business.getSettings().getOptions().getAuthMethod().equals("PAM")) {
                    auth = business.getStartupDir() + "auth.pl";
                    log.debug("authNativeUser: " + auth);
                    p = Runtime.getRuntime().exec(new String[]{
                            auth, username.equals("") ? " " : username
                    });
                    // The password goes on the helper's standard input, not its command line
                    p.getOutputStream().write(((password.equals("") ? " " : password) + "\n").getBytes());
                    // Closing standard input gives the helper end-of-input after the single
                    // password line.
                    p.getOutputStream().close();

                    ByteArrayOutputStream stderr = new ByteArrayOutputStream();
                    InputStream is = p.getInputStream();
                    int value;
                    while ((value = is.read()) >= 0) {
                        stderr.write(value);
                    }
                    p.waitFor();
                    String msg = new String(stderr.toByteArray());
                    // The match is exact, so output of "OK\n" with a trailing newline counts as a
                    // failure.
                    if (!"OK".equals(msg)) {
                        log.debug(msg);
                        throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, msg);
                    }
                } else {
                    // Without PAM the credentials are checked by logging in to the local FTP server
                    log.debug("authNativeUser: " + "ftp_connect: " + "127.0.0.1");
                    FTPClient ioc = new FTPClient();
                    boolean loggedIn = false;
                    try {
                        ioc.connect("127.0.0.1", AbstractFTPUtil.DEFAULT_FTP_PORT);
                        try {
                            // A false login result leaves loggedIn false and the method returns
                            // false; only an IOException or a failed connect throws.
                            if (ioc.login(username, password)) {
                                loggedIn = true;
                                ioc.logout();
                                log.debug("authNativeUser: " + username + " login ok");
                            }
                        } catch (IOException e) {
                            log.debug("authNativeUser: " + "ftp_login_failed for user " + username + ": " + ioc.getReplyString());
                            throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, ioc.getReplyString());
                        } finally {
                            if (ioc.isConnected()) {
                                ioc.disconnect();
                            }
                        }
                    } catch (Exception e) {
                        log.debug("authNativeUser: " + "ftp_connect_failed: " + ioc.getReplyString());
                        throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, ioc.getReplyString());
                    }
                    return loggedIn;
                }
            }
        } catch (Throwable e) {
            com.allelia.jscheduler.business.log.Logger l = business.getLogger();
            String message = Resources.get("RemoteOperationsImpl.authenticationFailed");
            if (!message.endsWith(".")) {
                message += ".";
            }
            message += "\n" + e.getMessage();
            l.addLogRecord(new LogRecord(LogRecord.ERROR_TYPE, message));
            SchedException se = new SchedException(SchedException.SECURITY_SERVICE_ERROR, e);
            throw se;
        } finally {
            // On every exit a started helper is destroyed, and any exception from this cleanup is
            // ignored.
            try {
                if (p != null) {
                    p.exitValue();
                }
            } catch (IllegalThreadStateException e) {
                try {
                    p.destroy();
                } catch (Exception e1) {
                }
            } finally {
                try {
                    p.destroy();
                } catch (Exception e1) {
                }
            }
        }
        // Reached after the Windows check or the PAM check succeeds; the FTP branch returns its
        // own result earlier.
        return true;
    }

    /**
     * Only Unix outside z/OS is checked. The script path is relative to the working directory, not
     * the startup directory. Exit code 1 is the only accepted result, and any other code throws
     * with the script's output as the message.
     */
    public boolean checkNativeUser(String username) throws SchedException {
        if (!business.isUnix() || business.isZos()) {
            return true;
        }
        try {
            Process p = Runtime.getRuntime().exec(new String[]{
                    "./user.pl", username
            });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ProcessOutputReader pout = new ProcessOutputReader(p, out);
            pout.start();
            // join waits for the reader thread, so the output buffer and exit code are complete
            // before they are read.
            pout.join();
            int exitCode = pout.getExitCode();
            if (exitCode != 1) {
                throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, new String(out.toByteArray()));
            }
        } catch (Exception e) {
            throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, e);
        }
        return true;
    }

    /**
     * The job id is set on the runner before runJob; a JobException is turned into a
     * GENERAL_JOB_ERROR that keeps only its message.
     */
    public void createSecuredProcess(final JID jobId, final JobProperties properties) throws SchedException {
        log.debug("createSecuredProcess");
        detachedJob = new DetachedJobRunner(properties, business);
        detachedJob.setRuntimeJobId(jobId);
        try {
            detachedJob.runJob();
        } catch (JobException ex) {
            throw new SchedException(SchedException.GENERAL_JOB_ERROR, ex.getMessage());
        }
    }


    /**
     * Stops the runner stored by the latest createSecuredProcess, so a create must come first; the
     * job id argument plays no part.
     */
    public void deleteSecuredProcess(final JID jobId) {
        log.debug("deleteSecuredProcess()");
        detachedJob.stopExecution();
    }

    /**
     * On Unix, rcontrol.pl must print exactly "OK" before the password is checked through
     * authNativeUser. On Windows the same userchk.exe call as authNativeUser is made, but a
     * non-zero exit returns false instead of throwing and writes no business log record.
     */
    public boolean hasRemoteControlAccess(final String username, final String password) throws SchedException {
        if (business.isZos()) {
            return true;
        }

        Process p = null;
        InputStream is = null;
        try {
            if (business.isUnix()) {
                String auth = business.getStartupDir() + "rcontrol.pl";
                log.debug("hasRemoteControlAccess: " + auth);

                // The username is passed as is here, without the empty-to-space substitution used
                // elsewhere.
                p = Runtime.getRuntime().exec(new String[]{
                        auth, username,
                });

                ByteArrayOutputStream stderr = new ByteArrayOutputStream();
                is = p.getInputStream();
                int value;
                while ((value = is.read()) >= 0) {
                    stderr.write(value);
                }
                p.waitFor();

                String msg = new String(stderr.toByteArray());
                if ("OK".equals(msg)) {
                    return authNativeUser(username, password);
                } else {
                    log.debug(msg);
                    return false;
                }
            } else {
                String auth = business.getStartupDir() + "userchk.exe";
                log.debug("hasRemoteControlAccess: " + auth);
                p = Runtime.getRuntime().exec(new String[]{
                        auth, username.equals("") ? " " : username, password.equals("") ? " " : password, "/B"
                });

                ByteArrayOutputStream stderr = new ByteArrayOutputStream();
                is = p.getInputStream();
                int value;
                while ((value = is.read()) >= 0) {
                    stderr.write(value);
                }
                p.waitFor();

                // The text only feeds the debug log; the result comes from the exit code.
                String msg = new String(stderr.toByteArray());
                if (p.exitValue() != 0) {
                    log.debug(msg);
                    return false;
                }
                return true;
            }
        } catch (Throwable e) {
            throw new SchedException(SchedException.SECURITY_SERVICE_ERROR, e);
        } finally {
            try {
                if (p != null) {
                    p.exitValue();
                }
            } catch (IllegalThreadStateException e) {
                try {
                    p.destroy();
                } catch (Exception e1) {
                }
            } finally {
                try {
                    p.destroy();
                } catch (Exception e1) {
                }
            }
        }
    }
}
