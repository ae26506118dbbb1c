/*
 * Builds JDBC objects as dynamic proxies so that SqlConnector.execute receives a statement whose
 * results mix result sets and update counts. connection() returns a Connection whose
 * createStatement yields one Statement proxy. That proxy walks an array of results with a cursor
 * that getMoreResults advances, answering getResultSet and getUpdateCount for the current entry.
 * The test expects execute to return the sum of all rows read and all update counts.
 */
package com.allelia.jscheduler.business.sql;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.junit.Test;

/**
 * A script run through SqlConnector.execute over a connection whose statement returns several
 * results in turn, as a multi-statement script does.
 */
public class SqlConnectorTest {

	private static Object proxy(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SqlConnectorTest.class.getClassLoader(), new Class[] { type }, handler);
	}

	/**
	 * Default answers for primitive return types, so the proxy never returns null where Java would
	 * unbox it.
	 */
	private static Object none(Method m) {
		Class r = m.getReturnType();
		if (r == boolean.class)
			return Boolean.FALSE;
		if (r == int.class)
			return Integer.valueOf(0);
		return null;
	}

	/** A result set of one row and one column. */
	private static ResultSet oneRow() {
		final ResultSetMetaData md = (ResultSetMetaData) proxy(ResultSetMetaData.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("getColumnCount"))
					return Integer.valueOf(1);
				if (m.getName().equals("getColumnLabel"))
					return "c";
				return none(m);
			}
		});
		return (ResultSet) proxy(ResultSet.class, new InvocationHandler() {
			// The next method compares before decrementing: 1 > 0 gives true on the first call, 0
			// > 0 gives false after that, so each result set has exactly one row.
			int rows = 1;

			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("getMetaData"))
					return md;
				if (m.getName().equals("next"))
					return Boolean.valueOf(rows-- > 0);
				if (m.getName().equals("getString"))
					return "x";
				return none(m);
			}
		});
	}

	/** A connection whose statement yields the given results: a ResultSet or an update count. */
	private static Connection connection(final Object[] results) {
		final Statement st = (Statement) proxy(Statement.class, new InvocationHandler() {
			// Index of the current result. Each connection() call gets its own statement and
			// cursor.
			int cur = 0;

			public Object invoke(Object p, Method m, Object[] a) {
				boolean more = cur < results.length;
				String n = m.getName();
				if (n.equals("execute"))
					return Boolean.valueOf(results[0] instanceof ResultSet);
				if (n.equals("getUpdateCount"))
					return Integer.valueOf(more && results[cur] instanceof Integer ? ((Integer) results[cur]).intValue() : -1);
				if (n.equals("getResultSet"))
					return more && results[cur] instanceof ResultSet ? results[cur] : null;
				if (n.equals("getMoreResults")) {
					// Advances and answers true only when the new current result is a result set.
					// An update count gives false, so the caller must also check getUpdateCount.
					cur++;
					return Boolean.valueOf(cur < results.length && results[cur] instanceof ResultSet);
				}
				return none(m);
			}
		});
		return (Connection) proxy(Connection.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("createStatement"))
					return st;
				if (m.getName().equals("getAutoCommit"))
					return Boolean.TRUE;
				return none(m);
			}
		});
	}

	@Test
	public void resultsAfterAnUpdateCountAreCounted() throws Exception {
		SqlConnector sql = new SqlConnector(null, null, null, null, null, true);
		// Trace: execute gives true, and the result set gives 1 row. getMoreResults gives false
		// with count 1. Then true, and that result set gives 1 row. Then false with -1, which ends
		// it: 1 + 1 + 1 = 3.
		assertEquals(3, sql.execute(connection(new Object[] { oneRow(), Integer.valueOf(1), oneRow() }), "script"));
		// Trace: execute gives false with count 2. getMoreResults gives true, and that result set
		// gives 1 row. Then false with count 3. Then false with -1: 2 + 1 + 3 = 6.
		assertEquals(6, sql.execute(connection(new Object[] { Integer.valueOf(2), oneRow(), Integer.valueOf(3) }), "script"));
	}
}
