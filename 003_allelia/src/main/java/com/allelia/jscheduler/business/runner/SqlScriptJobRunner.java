/*
 * Runs a job whose text is a SQL script against the database described by the job's DB profile.
 * runJob expands macro parameters and rejects a blank script or a missing or unknown profile with
 * an INVALID_JOB_PROPERTIES JobException. It then passes the profile and its driver interface to
 * executeScript. executeScript can turn on JDBC tracing to jdbc.log, then builds a SqlConnector
 * and stores it in the synchronized sqlConnector field, so stopExecutionImpl on another thread can
 * cancel the running statement. SQL failures become SQL_ERROR JobExceptions that carry the driver
 * message.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * SQL Script Job Runner. Executes a job that contains SQL Script.
 */

public class SqlScriptJobRunner extends AbstractJobRunner {
    private static Logger log = Logger.getLogger(SqlScriptJobRunner.class);

    /**
     * Connector of the script now running, or null when idle; it is read and written only under
     * the instance lock so a stop request from another thread can reach it.
     */
    private SqlConnector sqlConnector;

    public SqlScriptJobRunner(JobProperties jobProperties, BusinessInternal business) {
        super(jobProperties, business);
    }

    /*****
     * JobRunner Implementation
     *****************************************************/
    protected void runJob() throws JobException {
        log.debug("runJob()");

        // Parameters are substituted before validation, so a script made only of macros that
        // expand to blank text is still rejected as incomplete.
        String command = business.getMacroParamParser().substituteParams(
                jobProperties.getText(), jobProperties, getRuntimeJobId());
        checkProperty(command);

        // Checked after the script text, so a job missing both reports the SQL property first.
        JID dbProfileId = jobProperties.getDbProfileId();
        if (dbProfileId == null) {
            lastError = Resources
                    .get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
            throw new JobException(createErrorLogRecord(lastError, "PROFILE"),
                    JobException.INVALID_JOB_PROPERTIES);
        }

        ProfileManager dbProfileManager = business.getDbProfileManager();
        DbProfile profile = dbProfileManager.getProfile(dbProfileId);

        // A null profile means the id matched no stored profile; that is reported as a not-found
        // error instead of being dereferenced.
        if (profile != null ) {
            executeScript(profile,
                    dbProfileManager.getProfilesInterface(profile.getId()), command);
        } else {
            lastError = Resources
                    .get(LogRecord.DB_PROFILE_NOT_FOUND_CODE);
            throw new JobException(createErrorLogRecord(lastError),
                    JobException.INVALID_JOB_PROPERTIES);
        }
    }

    /**
     * Throws when the expanded script is null or only whitespace, naming "SQL" as the incomplete
     * property; lastError is set before throwing so the message stays on the runner.
     */
    private void checkProperty(String command) throws JobException {
        if (command == null || command.trim().length() == 0) {
            lastError = Resources
                    .get(LogRecord.JOB_DEFINITION_INCOMPLETE_MESSAGE);
            throw new JobException(createErrorLogRecord(lastError, "SQL"),
                    JobException.INVALID_JOB_PROPERTIES);
        }
    }

    private void executeScript(DbProfile profile, DbInterface dbInterface, String command) throws JobException {
        String method = "executeScript(): ";
        log.debug(method + "script=" + command);
        try {
            log.debug(method + "starting SQL Script");
            log.debug(method + "job not using user authentication");
            try {
                // The JDBC log writer is global to DriverManager, so a writer installed earlier is
                // reused and only a new banner is appended to it.
                PrintWriter printWriter = DriverManager.getLogWriter();

                if (business.getSettings().getOptions().isTraceEnabled()) {
                    if (printWriter == null) {
                        log.debug("Enabling JDBC trace");
                        // Opened in append mode relative to the working directory, so traces of
                        // successive runs pile up in one file.
                        printWriter = new PrintWriter(new FileOutputStream("jdbc.log", true));
                        DriverManager.setLogWriter(printWriter);
                    }

                    printWriter.println("----------------------------------");
                    printWriter.println(new Date());
                    printWriter.println("Job: "+getJob().getName());
                    printWriter.println("Run-time #: "+getRuntimeJobId());
                    printWriter.println("----------------------------------");
                }
            } catch (Exception e) {
                log.debug("Unable to write to jdbc.log file. "+e.getMessage());
            }

            // The password comes from the profile through getPasswordWithEncryption, and the
            // profile's auto-commit flag is passed to the connector.
            SqlConnector connector = createSqlConnector(dbInterface.getDriverPath(),
                    dbInterface.getDriverClassName(),
                    profile.getDatabaseUrl(),
                    profile.getUsername(),
                    profile.getPasswordWithEncryption(),
                    profile.isAutoCommit());
            // Stored before execute so that a concurrent stopExecutionImpl can cancel the
            // statement while it runs.
            setSqlConnector(connector);
            File archiveFileName = null;
            // Output is archived only for scheduled runs with archiving enabled; in on-demand
            // mode, or without the option, execute receives a null file.
            if (!business.isJobOnDemandMode() && jobProperties.isArchiveOutput()) {
                archiveFileName = getArchiveFileName();
            }
            // Windows line endings are normalised first, e.g. "SELECT 1;\r\nSELECT 2;" is passed
            // as "SELECT 1;\nSELECT 2;".
            int statusRowsAffected = connector.execute(command.replaceAll("\r\n", "\n"), archiveFileName);
            business.getLogger().addLogRecord(
                    createInfoLogRecord(Resources.get(LogRecord.SQL_STATUR_ROWS_AFFECTED),
                            Integer.toString(statusRowsAffected)));
            // Clears the connector after the run so a later stop request finds nothing to cancel.
            setSqlConnector(null);
            log.debug("script executed");
        } catch (SQLException e) {
            System.out.println(e.getMessage());
            lastError = Resources.get(LogRecord.SQL_ERROR_CODE, e.getMessage());
            throw new JobException(createErrorLogRecord(lastError), JobException.SQL_ERROR);
        } finally {
            log.debug(method + "job finished");
        }
    }

    /**
     * Overridable factory, so a subclass can supply its own connector.
     */
    protected SqlConnector createSqlConnector(String dbDriverPath, String dbDriverClassName, String url, String username, String password, boolean autoCommit) {
        return new SqlConnector(dbDriverPath, dbDriverClassName, url, username, password, autoCommit);
    }

    /**
     * Stops by cancelling the running statement through the connector; if no script is running,
     * nothing happens.
     */
    protected void stopExecutionImpl() {
        log.debug("stopExecutionImpl()");
        log.debug("interrupt query execution");
        cancelSqlQuery();
    }

    private synchronized void setSqlConnector(SqlConnector sqlConnector) {
        this.sqlConnector = sqlConnector;
    }

    /**
     * Shares the lock with setSqlConnector, so the connector cannot change between the null check
     * and cancel; a failed cancel is only logged.
     */
    private synchronized void cancelSqlQuery() {
        if (sqlConnector != null) {
            try {
                sqlConnector.cancel();
            } catch (SQLException e) {
                log.debug(e);
            }
        }
    }

}
