package com.allelia.oblalio.report;

import com.allelia.jscheduler.common.sql.DbTypeEnum;
import com.allelia.oblalio.report.beans.Report;
import com.allelia.oblalio.report.beans.ReportInstance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Database helpers shared by the report managers: the database type behind a JDBC URL, its driver
 * class and the latest ids in the report tables.
 */
public class DBUtil {
	private static final Logger log = Logger.getLogger(DBUtil.class);

	/**
	 * jdbc:mysql, jdbc:sqlserver, jdbc:oracle and jdbc:db2 URLs give their type; any other gives
	 * Undefined.
	 */
	public static DbTypeEnum extractDBType(String jdbcUrl) {
		String url = (jdbcUrl == null ? "" : jdbcUrl.toLowerCase());
		if (url.startsWith("jdbc:mysql:")) {
			return DbTypeEnum.MySQL;
		} else if (url.startsWith("jdbc:sqlserver:")) {
			return DbTypeEnum.MSSQL;
		} else if (url.startsWith("jdbc:oracle:")) {
			return DbTypeEnum.Oracle;
		} else if (url.startsWith("jdbc:db2:")) {
			return DbTypeEnum.DB2;
		}
		return DbTypeEnum.Undefined;
	}

	public static DbTypeEnum extractDBTypeFromConnection(Connection connection) throws SQLException {
		return extractDBType(connection.getMetaData().getURL());
	}

	/**
	 * The JDBC driver class for each type; null for Undefined.
	 */
	public static String driver(DbTypeEnum dbType) {
		if (dbType == DbTypeEnum.MySQL) {
			return "com.mysql.cj.jdbc.Driver";
		} else if (dbType == DbTypeEnum.MSSQL) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		} else if (dbType == DbTypeEnum.Oracle) {
			return "oracle.jdbc.driver.OracleDriver";
		} else if (dbType == DbTypeEnum.DB2) {
			return "com.ibm.db2.jcc.DB2Driver";
		}
		return null;
	}

	/**
	 * Highest ReportId stored, 0 for an empty table and -1 when it cannot be read.
	 */
	public static int getLatestReportId(Connection connection) {
		return getLatestId(connection, "ReportId", Report.ReportTableName);
	}

	/**
	 * Highest ReportInstanceId stored, 0 for an empty table and -1 when it cannot be read.
	 */
	public static int getLatestReportInstanceId(Connection connection) {
		return getLatestId(connection, "ReportInstanceId", ReportInstance.ReportInstanceTableName);
	}

	private static int getLatestId(Connection connection, String column, String table) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(String.format("SELECT MAX(%1$s) FROM %2$s", column, table));
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (SQLException e) {
			log.error(String.format("Could not read the latest %1$s from %2$s", column, table), e);
			return -1;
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
}
