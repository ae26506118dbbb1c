/*
 * Stores report definitions (name, header, description, SQL query, email recipients and output
 * format) in one table over a single JDBC connection held for the object's lifetime. Both
 * constructors resolve the database type and then call verifyAndCreateTable, which probes the
 * table and creates it with dialect-specific DDL when the probe fails, so the table is in place
 * before any create, update, remove or read call. createReport assigns each new id itself from the
 * latest stored id. Both write paths stamp ModifiedTime with the current time, and the reads map
 * each row back into a Report bean.
 */
package com.allelia.oblalio.report;

import com.allelia.jscheduler.common.sql.DbTypeEnum;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportFormat;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportManager {

	private static final Logger log = Logger.getLogger(ReportManager.class);
	/**
	 * Stays Undefined until a constructor resolves the type. createRepoTables accepts only MySQL,
	 * Oracle, MSSQL and DB2.
	 */
	private DbTypeEnum dbType = DbTypeEnum.Undefined;
	/**
	 * Every method shares this connection; this class closes it only when the URL constructor's
	 * table check throws, and otherwise leaves it open.
	 */
	private Connection SQLConnection = null;

	/**
	 * The password is replaced by a fixed mask before it is logged. An unsupported URL is rejected
	 * before any driver class is loaded, and Class.forName loads the driver for the resolved type
	 * before DriverManager opens the connection.
	 */
	public ReportManager(String connection, String user, String password) throws SQLException, ClassNotFoundException {
		log.debug(String.format("{connection: %1$s, user: %2$s, password: %3$s}", connection, user, "**********"));
		dbType = DBUtil.extractDBType(connection);
		log.debug(String.format("{dbType: %1$s}", dbType.toString()));

		if (dbType == DbTypeEnum.Undefined) {
			throw new SQLException("The type of the database or database connection driver selected for the logging and reporting database is not currently supported. "
					+ "Please select MySQL, SQL Server, Oracle, or DB2 database and a choose a thin JDBC driver for that database.");
		}

		Class.forName(DBUtil.driver(dbType));
		SQLConnection = DriverManager.getConnection(connection, user, password);

		// If the table check or creation throws SQLException, the new connection is closed before
		// rethrowing, because no object is returned that could close it later.
		try {
			verifyAndCreateTable();
		} catch (SQLException e) {
			try {
				SQLConnection.close();
			} catch (Exception ignore) {};
			throw e;
		}
	}

	/**
	 * Unlike the URL constructor, this one has no Undefined check and does not close the
	 * connection when the table check throws. With an unsupported type, a missing table therefore
	 * ends in the "Not compatible DB." error from createRepoTables.
	 */
	public ReportManager(Connection connection) throws SQLException {
		// connection is supplied by the caller, no driver is loaded here
		log.debug("Use direct connection: true");
		this.SQLConnection = connection;
		this.dbType = DBUtil.extractDBTypeFromConnection(connection);
		log.debug(String.format("{dbType: %1$s}", dbType.toString()));

		verifyAndCreateTable();
	}

	/**
	 * The probe only counts rows and its result is never read, so any exception, not only a
	 * missing table, leads to table creation. The method returns true when the probe or the
	 * creation succeeds. A SQLException from createRepoTables propagates after the finally block
	 * has closed the result set and statement.
	 */
	public boolean verifyAndCreateTable() throws SQLException {

		// Verify reports table
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Check for table
			log.debug("Connected to repository database.");
			stmt = SQLConnection.createStatement();
			rs = stmt.executeQuery(String.format("SELECT count(*) FROM %1$s", Report.ReportTableName));
			log.debug(String.format("Table %1$s verified", Report.ReportTableName));
			return true;
		}
		catch (Exception e) {
			log.debug(e);
			log.debug(String.format("Table %1$s could not be verified.", Report.ReportTableName));
			// With a null connection, creation is skipped and the method falls through to return
			// false.
			if (SQLConnection != null) {
				// Create Table
				log.debug(String.format("Creating new %1$s table in repository database.", Report.ReportTableName));
				createRepoTables();
				log.info(String.format("Created %1$s table in repository database.", Report.ReportTableName));
				return true;
			}
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {};
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}
		return false;
	}

	/**
	 * Creates the t24x7_reports table in the repository database.
	 *
	 */
	private void createRepoTables() throws SQLException {

		Statement stmt = null;
		try {
			stmt = SQLConnection.createStatement();
			StringBuilder query = new StringBuilder();
			query.append("CREATE TABLE ").append(Report.ReportTableName).append(" (");

			// Each branch builds the same nine columns in its database's own types. Name is
			// UNIQUE, so inserting a second report with an existing name fails. OutputFormat is
			// char(3), which fits three-letter format names such as PDF.
			if (dbType == DbTypeEnum.MySQL) {
				query.append("ReportId INT NOT NULL PRIMARY KEY, ")
					.append("Name varchar(255) CHARSET utf8 NOT NULL UNIQUE, ")
					.append("Header varchar(255) CHARSET utf8, ")
					.append("Description varchar(2000) CHARSET utf8, ")
					.append("ModifiedBy varchar(128) CHARSET utf8, ")
					.append("ModifiedTime datetime, ")
					.append("SQLQuery MEDIUMTEXT CHARSET utf8 NOT NULL, ")
					.append("EmailRecipients varchar(255) CHARSET utf8, ")
					.append("OutputFormat char(3) NOT NULL");
			} else if (dbType == DbTypeEnum.Oracle) {
				query.append("ReportId INT NOT NULL PRIMARY KEY, ")
					.append("Name nvarchar2(255) NOT NULL UNIQUE, ")
					.append("Header nvarchar2(255), ")
					.append("Description nvarchar2(2000), ")
					.append("ModifiedBy nvarchar2(128), ")
					.append("ModifiedTime date, ")
					.append("SQLQuery nclob NOT NULL, ")
					.append("EmailRecipients nvarchar2(255), ")
					.append("OutputFormat char(3) NOT NULL");
			} else if (dbType == DbTypeEnum.MSSQL) {
				query.append("ReportId INT NOT NULL PRIMARY KEY, ")
					.append("Name nvarchar(255) NOT NULL UNIQUE, ")
					.append("Header nvarchar(255), ")
					.append("Description nvarchar(2000), ")
					.append("ModifiedBy nvarchar(128), ")
					.append("ModifiedTime datetime, ")
					.append("SQLQuery nvarchar(max) NOT NULL, ")
					.append("EmailRecipients nvarchar(255), ")
					.append("OutputFormat char(3) NOT NULL");
			} else if (dbType == DbTypeEnum.DB2) {
				query.append("ReportId INT NOT NULL PRIMARY KEY, ")
					.append("Name varchar(255) NOT NULL UNIQUE, ")
					.append("Header varchar(255), ")
					.append("Description varchar(2000), ")
					.append("ModifiedBy varchar(128), ")
					.append("ModifiedTime Timestamp, ")
					.append("SQLQuery varchar(32000) NOT NULL, ")
					.append("EmailRecipients varchar(255), ")
					.append("OutputFormat char(3) NOT NULL");
			} else {
				throw new SQLException("Not compatible DB.");
			}
			// The closing parenthesis is appended after the branches so that every dialect shares
			// it.
			query.append(")");
			stmt.executeUpdate(query.toString());
			log.debug("Table t24x7_reports created");
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}
	}

	public int createReport(Report report)  throws SQLException {
		// The report's own ModifiedTime is never read; the row gets the time at which the
		// statement is filled.
		if (report == null) {
			throw new SQLException("Report ID is less than 1.");
		}

		String query = String.format("INSERT INTO %1$s(ReportId, Name, Header, Description, ModifiedBy, ModifiedTime, SQLQuery, EmailRecipients, OutputFormat) VALUES(?,?,?,?,?,?,?,?,?)",
			Report.ReportTableName);
		int reportId = 0;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Fetch latest id
			reportId = DBUtil.getLatestReportId(SQLConnection);
			// A negative latest id aborts before any statement is prepared.
			if (reportId < 0) {
				throw new SQLException("Could not get latest report ID.");
			}
			// The new id is one more than the latest stored id; for example, a latest id of 4
			// gives the new row the id 5.
			reportId++;

			/* Insert report */
			stmt = SQLConnection.prepareStatement(query);
			stmt.setInt(1, reportId);
			stmt.setString(2, report.getName());
			stmt.setString(3, report.getHeader());
			stmt.setString(4, report.getDescription());
			stmt.setString(5, report.getModifiedBy());
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			stmt.setString(7, report.getSQLQuery());
			stmt.setString(8, report.getEmailRecipients());
			// A null format is stored as PDF; otherwise the format's toString text is stored, and
			// the reads later turn that text back into a constant.
			stmt.setString(9, (report.getOutputFormat() == null ? "PDF" : report.getOutputFormat().toString()));
			stmt.executeUpdate();

			// set id
			report.setReportId(reportId);
			log.debug(String.format("Created report %1$s with reportId: %2$d", report.getName(), reportId));
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {};
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}
		return reportId;
	}

	/**
	 * Removes the report from the repository database. 
	 * 
	 * @param reportId    The ID of the report to remove.
	 * @return The report ID
	 * @throws SQLException
	 */
	public int removeReport(int reportId) throws SQLException {
		// Deleting an id that has no row is not an error, because the update count is not checked.
		// The given id is returned either way.
		if (reportId < 0) {
			throw new SQLException("Report ID is less than 1.");
		}

		String query = String.format("DELETE FROM %1$s WHERE ReportId=?", Report.ReportTableName);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Delete Report
			stmt = SQLConnection.prepareStatement(query);
			stmt.setInt(1, reportId);
			stmt.executeUpdate();
			log.debug(String.format("Deleted report with reportId: %1$d", reportId));
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {};
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}
		return reportId;
	}

	/**
	 * A null report is ignored without an error. The row is matched by the bean's ReportId, so a
	 * bean that was never saved matches no row and nothing changes. As in createReport,
	 * ModifiedTime is set to now and a null format becomes PDF.
	 */
	public void updateReport(Report report) throws SQLException {
		if (report == null) {
			return;
		}

		String query = String.format("UPDATE %1$s SET Name=?, Header=?, Description=?, ModifiedBy=?, ModifiedTime=?, SQLQuery=?, EmailRecipients=?, OutputFormat=? WHERE ReportId=?",
			Report.ReportTableName);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Update report
			stmt = SQLConnection.prepareStatement(query);
			stmt.setString(1, report.getName());
			stmt.setString(2, report.getHeader());
			stmt.setString(3, report.getDescription());
			stmt.setString(4, report.getModifiedBy());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setString(6, report.getSQLQuery());
			stmt.setString(7, report.getEmailRecipients());
			stmt.setString(8, (report.getOutputFormat() == null ? "PDF" : report.getOutputFormat().toString()));
			stmt.setInt(9, report.getReportId());

			stmt.executeUpdate();
			log.debug(String.format("Updated report %1$s with reportId: %2$d", report.getName(), report.getReportId()));
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {};
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}
	}

	/**
	 * An empty table gives an empty list. valueOf needs the stored OutputFormat text to equal a
	 * ReportFormat constant name; any other text throws IllegalArgumentException and aborts the
	 * whole list.
	 */
	public List<Report> getListReport() throws SQLException {
		List<Report> resultList = new ArrayList<Report>();
		String query = String.format("SELECT * FROM %1$s", Report.ReportTableName);

		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Get report
			stmt = SQLConnection.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				Report report = new Report();
				report.setReportId(rs.getInt("ReportId"));
				report.setName(rs.getString("Name"));
				report.setHeader(rs.getString("Header"));
				report.setDescription(rs.getString("Description"));
				report.setModifiedBy(rs.getString("ModifiedBy"));
				report.setModifiedTime(rs.getTimestamp("ModifiedTime"));
				report.setSQLQuery(rs.getString("SQLQuery"));
				report.setEmailRecipients(rs.getString("EmailRecipients"));
				report.setOutputFormat(ReportFormat.valueOf(rs.getString("OutputFormat")));
				resultList.add(report);
			}
			log.debug(String.format("Got %1$d reports from repository database.", resultList.size()));
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {};
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}

		return resultList;
	}

	/**
	 * Returns null when no row has the id. Only the first matching row is mapped, and its format
	 * text goes through the same valueOf rule as in getListReport.
	 */
	public Report getReport(int reportId) throws SQLException {
		Report report = null;
		List<Report> resultList = new ArrayList<Report>();
		String query = String.format("SELECT * FROM %1$s WHERE ReportId=?", Report.ReportTableName);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Get Report
			stmt = SQLConnection.prepareStatement(query);
			stmt.setInt(1, reportId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				report = new Report();
				report.setReportId(rs.getInt("ReportId"));
				report.setName(rs.getString("Name"));
				report.setHeader(rs.getString("Header"));
				report.setDescription(rs.getString("Description"));
				report.setModifiedBy(rs.getString("ModifiedBy"));
				report.setModifiedTime(rs.getTimestamp("ModifiedTime"));
				report.setSQLQuery(rs.getString("SQLQuery"));
				report.setEmailRecipients(rs.getString("EmailRecipients"));
				report.setOutputFormat(ReportFormat.valueOf(rs.getString("OutputFormat")));
				log.debug(String.format("Got report %1$s with reportId: %2$d", report.getName(), reportId));
			}
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {};
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}

		return report;
	}

	/**
	 * Removes the table together with all its rows. Later create, read, update or remove calls
	 * fail until verifyAndCreateTable runs again and recreates the table.
	 */
	public void dropRepoTable() throws SQLException {
		Statement stmt = null;
		try {
			stmt = SQLConnection.createStatement();
			String query = String.format("DROP TABLE %1$s", Report.ReportTableName);
			stmt.execute(query);
			log.debug(String.format("Dropped report table '%1$s'.", Report.ReportTableName));
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ignore) {};
		}
	}

}
