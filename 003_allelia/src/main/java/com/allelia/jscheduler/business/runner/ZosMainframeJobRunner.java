/*
 * Submits a z/OS batch job over FTP in JES mode and records its return code as the job's exit
 * status. runJob validates the properties, then execZosJob connects, logs in, switches to JES mode
 * and requests the named job, parsing the job id from the server's reply. waitForCompletion drains
 * the data stream, completes the pending command and lists the JES queue to find the job's RC=
 * value. The FTP client, job id and stream are instance fields shared by these steps, so they must
 * run in this order. stopExecutionImpl opens a second connection to delete the job, then
 * interrupts the runner thread.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * z/OS Mainframe Job Runner. Submits a job to a z/OS host over FTP (JES)
 * and waits for its exit code.
 */

public class ZosMainframeJobRunner extends AbstractJobRunner {
    private static Logger log = Logger.getLogger(ZosMainframeJobRunner.class);

    /**
     * Prefix of resource keys for this runner's own error texts.
     */
    private static String RES_PREFIX = "ZosMainframeJobRunner.";

    private String zosJobName;
    private String zosLocation;
    private String zosUsername;
    private String zosPassword;
    /**
     * Job id parsed from the server reply, used by the status listing and by killZosJob.
     */
    private String zosJobId;
    /**
     * Data stream opened by retrieveFileStream; drained, closed and set back to null in
     * waitForCompletion.
     */
    private InputStream zosJobStream;

    private FTPClient ftp;
    private Pattern jobIdParser;

    private JobAgent agent;

    public ZosMainframeJobRunner(JobProperties jobProperties, BusinessInternal business, JobAgent agent) {
        super(jobProperties, business);
        this.agent = agent;
        // Group 1 is the text between "When " and " is done", e.g. the reply "... When R5512560 is
        // done, the output will be in JCL" gives "R5512560".
        jobIdParser = Pattern.compile("When ([^\"]*) is done");
    }

    /*****
     * JobRunner Implementation
     *****************************************************/
    protected void runJob() throws JobException, SchedException {
        String method = "runJob(): ";
        log.debug(method + "start");

        parseJobProperties();
        // The verifier receives the runner thread and starts only after submission, so the timeout
        // covers the waiting and exit-code steps.
        AbstractJobRunner.TimeoutVerifier timeoutVerifier = new TimeoutVerifier(Thread.currentThread());

        try {
            execZosJob();
            timeoutVerifier.start();
            waitForCompletion();
            checkJobExitCode();
            checkJobOutput();
        } finally {
            // Runs on success and on failure; a verifier still running is interrupted so it does
            // not outlive the job.
            disconnectFtp(ftp);
            if (timeoutVerifier.isAlive()) {
                timeoutVerifier.interrupt();
            }
        }

        log.debug(method + "end");
    }

    /**
     * Accepts null or never-connected clients; disconnect errors are only logged.
     */
    private void disconnectFtp(FTPClient ftpClient) {
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                log.debug("finish ftp connection");
                ftpClient.disconnect();
            } catch (IOException e) {
                // just losing connection, ignore.
                log.debug("disconnect error", e);
            }
        }
    }

    private void execZosJob() throws JobException {
        String method = "execZosJob(): ";

        // The client goes into the field before connecting, so runJob's finally block can
        // disconnect it even when connecting fails.
        ftp = createFTPClient();
        try {
            log.debug(method + "job name [" + zosJobName + "]");

            zosConnect(ftp);

            zosJobStream = ftp.retrieveFileStream(zosJobName);
            // The request must get a 1xx preliminary reply, such as the 150 reply that carries the
            // job id, before the transfer finishes.
            checkPreliminaryPositiveCompletion();

            parseJobIdFromReplyString();

        } catch (JobException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure here is reported as a connect failure with code 5.
            lastError = Resources.get(LogRecord.ZOS_FTP_CONNECT_FAILED);
            log.error(method + lastError, e);
            throw new JobException(createErrorLogRecord(lastError), JobException.JOB_FAILED);
        }
    }

    /**
     * Each step must return a 2xx reply, otherwise a JOB_FAILED JobException ends the sequence.
     * filetype=jes switches the session to the job interface, and JESJOBNAME=* widens the job name
     * filter so the later listing can show the submitted job. Both execZosJob and killZosJob use
     * this method.
     */
    private void zosConnect(FTPClient ftp) throws IOException, JobException {
        ftp.connect(zosLocation);
        checkPositiveCompletion(ftp);

        ftp.login(zosUsername, zosPassword);
        checkPositiveCompletion(ftp);

        ftp.sendSiteCommand("filetype=jes");
        checkPositiveCompletion(ftp);

        ftp.sendSiteCommand("JESJOBNAME=*");
        checkPositiveCompletion(ftp);


    }

    /**
     * Detects the 550 "Unable to send" reply and reports the job as not found; any other reply is
     * treated as a started job.
     */
    private void checkJobNotFoundReplyString(String replyString) throws JobException {
        if (replyString.indexOf("Unable to send") != -1) {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_FTP_FAILED,
                            Resources.get(RES_PREFIX + "jobNotFound"))),
                    JobException.JOB_FAILED);
        } else {
            log.debug("z/os job started ok.");
        }
    }

    private void parseJobIdFromReplyString() throws JobException {
        //STOR command return
        //150 Y1JCL02 is in RECEIVE mode for job R5512560.. When R5512560 is done, the output will be in JCL
        //or error
//550 Unable to send JOB JCL02 to internal reader

        String replyString = ftp.getReplyString();

        // Checked first, so a rejected submission reports job-not-found rather than an unparsable
        // id.
        ZosMainframeJobRunner.this.checkJobNotFoundReplyString(replyString);

        // The whole server reply is stored as the job's output.
        jobProperties.setOutput(replyString);

        Matcher matcher = jobIdParser.matcher(replyString);
        if (matcher.find()) {
            zosJobId = matcher.group(1);
            log.debug("parsed job id: " + zosJobId);
        } else {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_FTP_FAILED,
                            Resources.get(RES_PREFIX + "cantParseJobId"))),
                    JobException.JOB_FAILED);
        }
    }

    /**
     * The data connection is read to end and closed before completePendingCommand reads the final
     * transfer reply; then parseExitCode lists the queue. Setting the stream to null keeps it from
     * being closed twice. I/O failures are reported as connect failures.
     */
    private void waitForCompletion() throws JobException {
        String method = "waitForCompletion(): ";
        log.debug(method + "start");
        try {
            if (zosJobStream != null) {
                try {
                    byte[] buf = new byte[4096];
                    while (zosJobStream.read(buf) != -1) {
                        // drain the data connection
                    }
                } finally {
                    zosJobStream.close();
                    zosJobStream = null;
                }
            }
            ftp.completePendingCommand();
            checkPositiveCompletion(ftp);
            parseExitCode();
        } catch (IOException e) {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_FTP_CONNECT_FAILED)), JobException.JOB_FAILED);
        }
        log.debug(method + "end");
    }

    protected FTPClient createFTPClient() {
        return new FTPClient();
    }

    private void checkPositiveCompletion(FTPClient ftp) throws JobException {
        log.debug(ftp.getReplyString());
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_FTP_FAILED, ftp.getReplyString())),
                    JobException.JOB_FAILED);
        }
    }

    private void checkPreliminaryPositiveCompletion() throws JobException {
        log.debug(ftp.getReplyString());
        if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_FTP_FAILED, ftp.getReplyString())),
                    JobException.JOB_FAILED);
        }
    }

    /**
     * Returns null when the line lacks the job id, so the caller keeps scanning. A matching line
     * without " RC=" gets status 1 and no exit code, e.g. the "JCL ERROR" line. With it, the line
     * gets status 2 and the four characters after "RC=" parsed as an integer, e.g. "RC=0008" gives
     * 8.
     */
    protected ZosJobStatus parseFtpListLine(String entry, String jobId) throws JobException {
        int pos = entry.indexOf(jobId);

        //Z/os job id not found - try next curson position
        if (pos == -1) {
            return null;
        }

        ZosJobStatus job = new ZosJobStatus();
        //zos heavy weight format, issuing 'rc' uses a special non standard directory listing format
        //R5524284 INCLASS01 CTJEZFLD      OUTPUT     5 MW          RC=0008
        //R5524286 INCLASS01 CTJEZFLD      OUTPUT     5 MW          JCL ERROR
        int rcPos = entry.indexOf(" RC=");
        if (rcPos == -1) {
            job.setStatus(1);
            job.setExitCode(null);
        } else {
            job.setStatus(2);
            String rc = entry.substring(rcPos + 4, rcPos + 8);
            job.setExitCode(new Integer(rc));
        }

        return job;
    }

    /**
     * Parses the ftp server listing looking for the jobId. When found
     * the exit code is stored as the job's exit status.
     * If the job is not found or has no return code, a JobException is thrown.
     *
     * @throws JobException If something goes wrong.
     */
    protected void parseExitCode() throws JobException {
        try {
            // Lists "*" through ZosFtpFileEntryParser, so each FTPFile holds one raw line; entries
            // are read one at a time and the loop stops at the first line containing the job id.
            FTPListParseEngine engine = ftp.initiateListParsing("com.allelia.jscheduler.business.runner.ZosFtpFileEntryParser", "*");

            ZosJobStatus job = null;
            while (engine.hasNext()) {
                FTPFile[] ftpFiles = engine.getNext(1);
                String rawListing = ftpFiles[0].getRawListing();

                job = parseFtpListLine(rawListing, zosJobId);
                if (job != null) {
                    break;
                }
            }

            // Status 2 is set only when an RC= value was found, so a job listed as "JCL ERROR"
            // fails here with cantParseJobStatus.
            if (job == null || job.getStatus() != 2) {
                throw new JobException(createErrorLogRecord(Resources.get(LogRecord.ZOS_FTP_FAILED, Resources.get(RES_PREFIX + "cantParseJobStatus"))), JobException.JOB_FAILED);
            }

            // The parsed code becomes the job's exit status, e.g. RC=0008 is stored as 8.
            jobProperties.setExitStatus(job.getExitCode());
        } catch (IOException e) {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_FTP_CONNECT_FAILED)), JobException.JOB_FAILED);
        }
    }

    /**
     * Retrieves the job properties relevant to the execution from the
     * properties.
     *
     * @throws JobException
     */
    private void parseJobProperties() throws JobException {
        // The expanded and trimmed job text names the job; a null or blank result reports COMMAND
        // as incomplete.
        zosJobName = business.getMacroParamParser()
                .substituteParams(jobProperties.getText(), jobProperties, getRuntimeJobId());

        if (zosJobName != null) {
            zosJobName = zosJobName.trim();
        }

        if (zosJobName == null || zosJobName.length() == 0) {
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE),
                    "COMMAND"), JobException.INVALID_JOB_PROPERTIES);
        }

        // Location and username are trimmed but the password is kept as given. When several values
        // are missing, only the first in the order AGENT, RUNAS_USER, RUNAS_PASSWORD is named.
        zosLocation = agent.getLocation() == null
                ? ""
                : agent.getLocation().trim();
        zosUsername = jobProperties.getSecurityUsername() == null
                ? ""
                : jobProperties.getSecurityUsername().trim();
        zosPassword = jobProperties.getSecurityPassword() == null
                ? ""
                : jobProperties.getSecurityPassword();

        if (zosLocation.length() == 0
                || zosUsername.length() == 0 || zosPassword.length() == 0) {
            String p;
            if (zosLocation.length() == 0) {
                p = "AGENT";
            } else if (zosUsername.length() == 0) {
                p = "RUNAS_USER";
            } else {
                p = "RUNAS_PASSWORD";
            }
            throw new JobException(createErrorLogRecord(Resources
                    .get(LogRecord.ZOS_OPTIONS_INCOMPLETE_MESSAGE), p),
                    JobException.INVALID_JOB_PROPERTIES);
        }
    }


    /**
     * The remote job is deleted first, then the runner thread is interrupted out of its wait.
     */
    protected void stopExecutionImpl() {
        killZosJob();
        getExecutionThread().interrupt();
    }

    /**
     * Uses its own FTP connection, separate from the one held by runJob, and deletes the job by id
     * in JES mode. Errors are only logged, so stopping never throws.
     */
    private void killZosJob() {
        log.debug("killZosJob start");
        FTPClient ftpClient = null;
        try {
            ftpClient = createFTPClient();
            zosConnect(ftpClient);
            ftpClient.deleteFile(zosJobId);
        } catch (IOException e) {
            log.error("ftp delete error", e);
        } catch (JobException e) {
            log.error("ftp delete error", e);
        } finally {
            disconnectFtp(ftpClient);
        }
    }

}
