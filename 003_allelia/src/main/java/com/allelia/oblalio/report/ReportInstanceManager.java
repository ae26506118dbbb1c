/*
 * Keeps a table of report runs in a repository database, one row per run. Each row holds file
 * name, state, message, runner, time, report ID and report name. Building a manager picks the
 * database dialect, connects, and probes the table, creating it with vendor-specific column types
 * when the probe fails. After that, create, update, read, delete and drop each prepare a statement
 * on the one shared connection and close it in a finally block. A caller inserts a run with
 * createReportInstance, which writes the new ID back onto the object, and can then pass that same
 * object to updateReportInstance.
 */
package com.allelia.oblalio.report;

import com.allelia.jscheduler.common.sql.DbTypeEnum;
import com.allelia.oblalio.report.beans.ReportInstance;
import com.allelia.oblalio.report.beans.ReportState;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportInstanceManager {

	/**
	 * Set once by each constructor. It selects which CREATE TABLE dialect createTable emits.
	 */
	private DbTypeEnum dbType;
	private static final Logger log = Logger.getLogger(ReportInstanceManager.class);

	/**
	 * The one connection every method uses. The URL-based constructor opens it, and the
	 * Connection-based constructor stores the caller's.
	 */
	private java.sql.Connection SQLConnection = null;

	public ReportInstanceManager(String connection, String user, String password)
			throws java.sql.SQLException, java.lang.ClassNotFoundException {
		log.debug(String.format("{connection: %1$s, user: %2$s, password: %3$s}", connection, user, "**********"));

		// The database type is read from the JDBC URL. An unsupported URL yields Undefined and is
		// rejected before any driver is loaded or connection opened.
		this.dbType = DBUtil.extractDBType(connection);

		log.debug(String.format("{dbType: %1$s}", this.dbType.toString()));

		if (this.dbType == DbTypeEnum.Undefined)
			throw new java.sql.SQLException(
					"The type of the database or database connection driver selected for the logging and reporting database is not currently supported. Please select MySQL, SQL Server, Oracle, or DB2 database and a choose a thin JDBC driver for that database.");

		java.lang.Class.forName(DBUtil.driver(this.dbType));

		this.SQLConnection = java.sql.DriverManager.getConnection(connection, user, password);

		// If the table cannot be verified or created, the new connection is closed before
		// rethrowing, because the caller never gets an object that could close it.
		try {
			verifyAndCreateTable();
		} catch (java.sql.SQLException e) {
			try {
				this.SQLConnection.close();
			} catch (Exception ignore) {
			}
			throw e;
		}
	}

	/**
	 * ReportInstanceManager(Connection connection)
	 *
	 * @param connection
	 *            connection is used to connect to the repository database
	 * @exception java.sql.SQLException
	 *                is thrown if any error occurs during database access
	 * 
	 */
	public ReportInstanceManager(Connection connection) throws java.sql.SQLException {
		log.debug("Use direct connection: true");

		this.SQLConnection = connection;

		// Here the type comes from the live connection rather than a URL. On failure the
		// connection is not closed, since the caller supplied it.
		this.dbType = DBUtil.extractDBTypeFromConnection(connection);

		log.debug(String.format("{dbType: %1$s}", this.dbType.toString()));

		verifyAndCreateTable();
	}

	public boolean verifyAndCreateTable() throws java.sql.SQLException {
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;

		try {
			log.debug("Connected to repository database.");

			stmt = this.SQLConnection.createStatement();
			// A count over the table serves only as an existence probe. Any exception, whatever
			// its cause, is taken to mean the table is missing.
			rs = stmt.executeQuery(String.format("SELECT count(*) FROM %1$s", ReportInstance.ReportInstanceTableName));

			log.debug(String.format("Table %1$s verified", ReportInstance.ReportInstanceTableName));

			return true;
		} catch (Exception e) {
			log.debug(e);
			log.debug(String.format("Table %1$s could not be verified.", ReportInstance.ReportInstanceTableName));

			// A null connection makes createStatement throw above and returns false here.
			// Otherwise CREATE TABLE is attempted, and its SQLException escapes through the
			// finally block.
			if (SQLConnection != null) {
				log.debug(String.format("Creating new %1$s table in repository database.",
						ReportInstance.ReportInstanceTableName));

				createTable();

				log.info(String.format("Created %1$s table in repository database.",
						ReportInstance.ReportInstanceTableName));

				return true;
			}

			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	private void createTable() throws java.sql.SQLException {
		java.sql.Statement stmt = null;

		try {
			stmt = SQLConnection.createStatement();

			StringBuilder createSQL = new StringBuilder();

			createSQL.append("CREATE TABLE ").append(ReportInstance.ReportInstanceTableName).append(" (");

			// Every dialect declares the same eight columns in the same order, matching the INSERT
			// and UPDATE statements below. Only the types differ, for example nvarchar2 and date
			// on Oracle against varchar and timestamp on DB2.
			if (this.dbType == DbTypeEnum.MySQL) {
				createSQL.append("ReportInstanceId INT NOT NULL PRIMARY KEY, ")
						.append("FileName varchar(2048) CHARSET utf8 NOT NULL, ")
						.append("ReportState varchar(25) CHARSET utf8, ")
						.append("Message varchar(2000) CHARSET utf8, ")
						.append("ExecutedBy varchar(128) CHARSET utf8, ").append("ExecutedTime datetime, ")
						.append("ReportId INT, ").append("ReportName varchar(255) CHARSET utf8");
			} else if (dbType == DbTypeEnum.Oracle) {
				createSQL.append("ReportInstanceId INT NOT NULL PRIMARY KEY, ")
						.append("FileName nvarchar2(2000) NOT NULL, ").append("ReportState nvarchar2(25), ")
						.append("Message nvarchar2(2000), ").append("ExecutedBy nvarchar2(128), ")
						.append("ExecutedTime date, ").append("ReportId INT NULL, ")
						.append("ReportName nvarchar2(255)");
			} else if (dbType == DbTypeEnum.MSSQL) {
				createSQL.append("ReportInstanceId INT NOT NULL PRIMARY KEY, ")
						.append("FileName nvarchar(2048) NOT NULL, ").append("ReportState nvarchar(25), ")
						.append("Message nvarchar(2000), ").append("ExecutedBy nvarchar(128), ")
						.append("ExecutedTime datetime, ").append("ReportId INT, ")
						.append("ReportName nvarchar(255)");
			} else if (dbType == DbTypeEnum.DB2) {
				createSQL.append("ReportInstanceId INT NOT NULL PRIMARY KEY, ")
						.append("FileName varchar(2048) NOT NULL , ").append("ReportState varchar(25), ")
						.append("Message varchar(2000), ").append("ExecutedBy varchar(128), ")
						.append("ExecutedTime timestamp, ").append("ReportId INT, ").append("ReportName varchar(255)");
			} else {
				// Thrown before anything is executed. The finally block still closes the
				// statement.
				throw new java.sql.SQLException("Incompatible database type.");
			}

			createSQL.append(")");

			stmt.executeUpdate(createSQL.toString());

			log.debug(String.format("Table %1$s created", ReportInstance.ReportInstanceTableName));

		} finally {

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}

		}
	}

	public int createReportInstance(ReportInstance report) throws java.sql.SQLException {
		// A null instance inserts nothing and returns -1 as its ID.
		if (report == null)
			return -1;

		String query = String.format(
				"INSERT INTO %1$s (ReportInstanceId, FileName, ReportState, Message, ExecutedBy, ExecutedTime, ReportId, ReportName) VALUES(?,?,?,?,?,?,?,?)",
				ReportInstance.ReportInstanceTableName);

		int ReportInstanceId = 0;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try {

			log.debug("Getting last executed report instance id...");

			// The new ID is the latest existing ID plus one, so 41 becomes 42. A negative result
			// is treated as failure. If the insert fails because another run has taken that ID
			// meanwhile, the next free ID is tried.
			while (true) {
				ReportInstanceId = com.allelia.oblalio.report.DBUtil.getLatestReportInstanceId(this.SQLConnection);

				if (ReportInstanceId < 0) {
					throw new java.sql.SQLException("Could not get latest report ID.");
				}

				ReportInstanceId += 1;

				log.debug(String.format("Preparing report instance %1$s with ReportInstanceId: %2$d",
						report.getReportName(), ReportInstanceId));

				stmt = this.SQLConnection.prepareStatement(query);
				stmt.setInt(1, ReportInstanceId);
				stmt.setString(2, report.getFileName());
				stmt.setString(3, report.getReportStateString());
				stmt.setString(4, report.getMessage());
				stmt.setString(5, report.getExecutedBy());
				// ExecutedTime is always stamped with the current clock, not taken from the
				// instance.
				stmt.setTimestamp(6, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
				stmt.setInt(7, report.getReportId());
				stmt.setString(8, report.getReportName());

				try {
					stmt.executeUpdate();
					break;
				} catch (java.sql.SQLException e) {
					// After a failed insert the latest ID is read again. For example, if 42 failed
					// and the latest is now 42 or more, another run took it, so the statement is
					// closed and the loop tries 43. If the latest is still 41, the error is not an
					// ID clash and is rethrown.
					if (com.allelia.oblalio.report.DBUtil
							.getLatestReportInstanceId(this.SQLConnection) < ReportInstanceId) {
						throw e;
					}
					stmt.close();
				}
			}

			// The assigned ID is written back so a later updateReportInstance on this same object
			// targets the new row.
			report.setReportInstanceId(ReportInstanceId);

			log.debug(String.format("Created report instance %1$s with ReportInstanceId: %2$d with state %3$s",
					report.getReportName(), ReportInstanceId, report.getReportStateString()));

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}

		}

		return ReportInstanceId;
	}

	public int removeReportInstance(int ReportInstanceId) throws java.sql.SQLException {
		// Negative IDs are rejected, while 0 passes. The method returns the given ID whether or
		// not any row matched.
		if (ReportInstanceId < 0)
			throw new java.sql.SQLException("Report ID is less than 1.");

		String query = String.format("DELETE FROM %1$s WHERE ReportInstanceId=?",
				ReportInstance.ReportInstanceTableName);

		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try {
			stmt = this.SQLConnection.prepareStatement(query);
			stmt.setInt(1, ReportInstanceId);

			stmt.executeUpdate();

			log.debug(String.format("Deleted report instance with ReportInstanceId: %1$d", ReportInstanceId));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}

		}

		return ReportInstanceId;

	}

	public void updateReportInstance(ReportInstance report) throws java.sql.SQLException {
		if (report == null) {
			return;
		}
		// Every column is overwritten from the object, matched by its ReportInstanceId. If that ID
		// was never assigned by createReportInstance, no intended row is changed.
		String query = String.format(
				"UPDATE %1$s SET FileName=?, ReportState = ?, Message = ?, ExecutedBy = ?, ExecutedTime = ?, ReportId = ?, ReportName = ? WHERE ReportInstanceId=?",
				ReportInstance.ReportInstanceTableName);

		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try {
			stmt = this.SQLConnection.prepareStatement(query);
			stmt.setString(1, report.getFileName());
			stmt.setString(2, report.getReportStateString());
			stmt.setString(3, report.getMessage());
			stmt.setString(4, report.getExecutedBy());
			// ExecutedTime is reset to now on each update, so it holds the time of the last state
			// change rather than of the insert.
			stmt.setTimestamp(5, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
			stmt.setInt(6, report.getReportId());
			stmt.setString(7, report.getReportName());
			stmt.setInt(8, report.getReportInstanceId());

			stmt.executeUpdate();

			log.debug(String.format("Updated report %1$s with ReportInstanceId: %2$d", report.getReportName(),
					report.getReportInstanceId()));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}

		}
	}

	public List<ReportInstance> getListReportInstance() throws java.sql.SQLException {
		List<ReportInstance> resultList = new ArrayList<ReportInstance>();

		String query = String.format("SELECT * FROM %1$s", ReportInstance.ReportInstanceTableName);

		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;

		try {
			stmt = this.SQLConnection.createStatement();
			rs = stmt.executeQuery(query);

			while (rs.next()) {
				ReportInstance report = new ReportInstance();

				report.setReportInstanceId(rs.getInt("ReportInstanceId"));
				report.setFileName(rs.getString("FileName"));
				// The stored state must be the name of a ReportState constant. A null or unknown
				// value makes valueOf throw and aborts the whole listing.
				report.setReportState(ReportState.valueOf(rs.getString("ReportState")));
				report.setMessage(rs.getString("Message"));
				report.setExecutedBy(rs.getString("ExecutedBy"));
				report.setExecutedTime(rs.getTimestamp("ExecutedTime"));
				// getInt returns 0 when ReportId is SQL NULL.
				report.setReportId(rs.getInt("ReportId"));
				report.setReportName(rs.getString("ReportName"));

				resultList.add(report);
			}

			log.debug(String.format("Got %1$d reports from repository database.", resultList.size()));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}

		}

		return resultList;
	}

	public ReportInstance getReportInstance(int ReportInstanceId) throws java.sql.SQLException {

		ReportInstance report = null;

		String query = String.format("SELECT * FROM %1$s WHERE ReportInstanceId=?",
				ReportInstance.ReportInstanceTableName);

		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try {

			stmt = this.SQLConnection.prepareStatement(query);
			stmt.setInt(1, ReportInstanceId);

			rs = stmt.executeQuery();
			// Only the first matching row is read, and the method returns null when no row has
			// that ID.
			if (rs.next()) {
				report = new ReportInstance();

				report.setReportInstanceId(rs.getInt("ReportInstanceId"));
				report.setFileName(rs.getString("FileName"));
				report.setReportState(ReportState.valueOf(rs.getString("ReportState")));
				report.setMessage(rs.getString("Message"));
				report.setExecutedBy(rs.getString("ExecutedBy"));
				report.setExecutedTime(rs.getTimestamp("ExecutedTime"));
				report.setReportId(rs.getInt("ReportId"));
				report.setReportName(rs.getString("ReportName"));

				log.debug(String.format("Got report %1$s with ReportInstanceId: %2$d", report.getReportName(),
						ReportInstanceId));
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {
			}

		}

		return report;
	}

	public void dropRepoTable() throws java.sql.SQLException {
		java.sql.Statement stmt = null;

		try {

			stmt = this.SQLConnection.createStatement();

			String query = String.format("DROP TABLE %1$s", ReportInstance.ReportInstanceTableName);

			// After this the other methods fail until verifyAndCreateTable or a new manager
			// recreates the table.
			stmt.execute(query);

			log.debug(String.format("Dropped report table '%1$s'.", ReportInstance.ReportInstanceTableName));

		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (java.lang.Exception ignore) {
			}
		}
	}

}
