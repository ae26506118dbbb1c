/*
 * A log4j appender that writes each event as one row of t24x7_log through a JDBC connection and a
 * prepared INSERT, both opened on first use. When connecting or inserting fails, the error goes to
 * the appender's errorHandler and the connection is dropped, so the next event tries to reconnect.
 * The static createLogTable uses its own short-lived connection to create the table and its time
 * index.
 */
package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.business.sql.SqlConnector;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j Appender that transfer events to the designated database table.
 * <p/>
 */
public class DbAppender extends AppenderSkeleton implements Appender {
    /**
     * prepareInsert fills the six placeholders in this column order.
     */
    private static final String LOG_INSERT_QUERY = "INSERT INTO t24x7_log (event_host, event_time, event_severity, job_id, job_name, message_text)" +
            " VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * createLogTable swaps DATETIME for DATE when the interface is named Oracle.
     */
    private static final String LOG_CREATE_TABLE_QUERY = "CREATE TABLE t24x7_log (event_host VARCHAR(100)," +
            " event_time DATETIME," +
            " event_severity INT," +
            " job_id INT," +
            " job_name VARCHAR(255)," +
            " message_text VARCHAR(2000))";
    private static final String LOG_INDEX_TABLE_QUERY = "CREATE INDEX i24x7_log_time ON t24x7_log(event_time)";
    private static Logger log = Logger.getLogger(DbAppender.class);
    private Connection connection;
    private PreparedStatement sqlStatement;
    private DbProfile dbProfile;
    private DbInterface dbIface;
    
    private static DbAppender instance;

    public DbAppender(DbInterface dbIface, DbProfile dbProfile) {
        // Each construction replaces the static instance. Events given to a DbAppender go through
        // that appender's own connection.
        instance = this;
        
        this.dbIface = dbIface;
        this.dbProfile = dbProfile;
    }
    
    @Override
    protected void append(LoggingEvent event) {
        processEvent(event);
    }
    
    private void disconnect() {
        try {
            if (connection != null) { connection.close(); }
        } catch (Exception e) { }
    }

    /**
     * Connects only when no connection is held. If connecting or preparing fails, the connection
     * stays null and the current event is skipped.
     */
    private void newConnection() {
        if (connection == null) {
            SqlConnector sqlConn =
                    new SqlConnector(dbIface.getDriverPath(), dbIface.getDriverClassName(),
                            dbProfile.getDatabaseUrl(), dbProfile.getUsername(),
                            dbProfile.getPasswordWithEncryption(), dbProfile.isAutoCommit());
            try {
                connection = sqlConn.connect();
                sqlStatement = connection.prepareStatement(LOG_INSERT_QUERY);
            } catch (SchedException e) {
                errorHandler.error("Error loading database driver and/or connecting to log database", e, ErrorCode.GENERIC_FAILURE);
                connection = null;
            } catch (SQLException e) {
                errorHandler.error("Error preparing INSERT query for log operations", e, ErrorCode.GENERIC_FAILURE);
                disconnect();
                connection = null;
            }
        }
    }
    
    /**
     * Reads the HOST, JOB_ID and JOB_NAME properties that AbstractLogAdaptor.getLoggingEvent puts
     * on each event; JOB_ID is 0 there for events without a job. Level ERROR maps back to
     * ERROR_TYPE and WARN to WARNING_TYPE; every other level is stored as INFO_TYPE.
     */
    private void prepareInsert(LoggingEvent event) throws SQLException {
        sqlStatement.setString(1, event.getProperty(DbLogAdaptor.HOST_PROP));
        sqlStatement.setTimestamp(2, new Timestamp(event.getTimeStamp()));

        int logSeverity = LogRecord.INFO_TYPE;
        if (event.getLevel() == Level.ERROR) {
            logSeverity = LogRecord.ERROR_TYPE;
        } else if (event.getLevel() == Level.WARN) {
            logSeverity = LogRecord.WARNING_TYPE;
        }
        sqlStatement.setInt(3, logSeverity);
        sqlStatement.setInt(4, Integer.parseInt(event.getProperty(DbLogAdaptor.JOB_ID_PROP)));
        sqlStatement.setString(5, event.getProperty(DbLogAdaptor.JOB_NAME_PROP));
        sqlStatement.setString(6, event.getMessage().toString());
    }

    @Override
    public boolean requiresLayout() {
        // No layout is applied; the event message text is stored as-is.
        return false;
    }

    @Override
    public void finalize() {
        // Releases the connection if the appender is garbage-collected without close() being
        // called.
        close();
        super.finalize();
    }

    private void processEvent(LoggingEvent event) {
        if (connection == null) { newConnection(); }
        try {
            if (connection != null) {
                prepareInsert(event);
                
                sqlStatement.executeUpdate();
            }
        } catch (SQLException e) {
            // The failed event is not retried. Dropping the connection makes the next event
            // reconnect and prepare the statement again.
            errorHandler.error("Error executing log INSERT query", e, ErrorCode.FLUSH_FAILURE);
            log.debug(e);
            disconnect();
            connection = null;
        }
    }
    
    public void close() {
        disconnect();
        // Sets AppenderSkeleton's closed flag after releasing the connection.
        closed = true;
    }    
    
    /**
     * Exceptions, including a failure because the table already exists, propagate to the caller;
     * the connection is closed in every case.
     */
    public static void createLogTable(DbInterface dbIface, DbProfile dbProfile) throws SchedException, SQLException {
        SqlConnector sqlConn =
            new SqlConnector(dbIface.getDriverPath(), dbIface.getDriverClassName(),
                    dbProfile.getDatabaseUrl(), dbProfile.getUsername(),
                    dbProfile.getPasswordWithEncryption(), dbProfile.isAutoCommit()); 
        Connection connection = null;
        try {
            connection = sqlConn.connect();
            String query = LOG_CREATE_TABLE_QUERY;
            if (dbIface.getName().equalsIgnoreCase("Oracle")) {
                query = query.replaceAll("DATETIME", "DATE");
            }
            connection.prepareStatement(query).executeUpdate();
            // The index is created only if the table creation above succeeded.
            connection.prepareStatement(LOG_INDEX_TABLE_QUERY).executeUpdate();
        } finally {
            try {
                if (connection != null) { connection.close(); }
            } catch (SQLException e) { }
        }
    }
}
