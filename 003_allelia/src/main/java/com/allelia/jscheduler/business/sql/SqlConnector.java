package com.allelia.jscheduler.business.sql;

import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class connects to a database and executes a SQL script.<p>
 *
 * Typical usage:
 * <pre>
 * SqlConnector sc = new SqlConnector(sqlDriverPath, sqlDriverClass, sqlUrl,
 *                                    sqlUsername, sqlPasswordEnc, autoCommit);
 * sc.execute(cmdstring, outputFile);
 * </pre>
 */
public class SqlConnector {

	private static final String RES_PREFIX = "SqlConnector."; //$NON-NLS-1$

	private static Logger log = Logger.getLogger(SqlConnector.class);

	/**
	 * Vendor error code. A first warning with this code does not abort execute when the database
	 * product name contains "Sybase".
	 */
	private static final int AVOID_SQLE = 20001;

	// variable referencing the current sql statement allowing us to cancel
	private Statement sqlStatement;

    // path to the driver libraries
    private String driverPath;

    // database driver class
    private String driverClass;

    // database url
    private String databaseUrl;

    // database user on whose behalf the connection is being made
    private String username;

    // database access password
    private String passwordEnc;

    // autocommit flag
    private boolean autoCommit;

    private Driver driver;

    private PrintStream out = null;

    /**
     *  Constructor for the SqlConnector object
     */
	public SqlConnector(String driverPath, String driverClass,
			String databaseUrl, String username, String passwordEnc,
			boolean autoCommit) {
		this.driverPath = driverPath;
		this.driverClass = driverClass;

		this.databaseUrl = databaseUrl;
		this.username = username;
		this.passwordEnc = passwordEnc;
		this.autoCommit = autoCommit;
		this.driver = null;
	}

    /**
     *  Check if the driver exists
     *
     * @param driverLib  Driver library
     * @param driverClass  Driver class
     * @return true if the driver class can be loaded
     */
	public static boolean driverExists(String driverLib, String driverClass) {
		// Returns true only if the class loads and instantiates as a Driver. loadDriver reports
		// those failures as SQLException, which is caught here and gives false.
		boolean ret = false;

		try {
			// Each call loads the driver in a fresh class loader. The instance is deregistered at
			// once, so nothing stays registered with DriverManager.
			DriverManager.deregisterDriver(loadDriver(driverLib, driverClass));
			ret = true;

	        System.gc();

		}
		catch (SQLException sqle) {
	        return ret;
		}

		return ret;
	}

    /**
     * Tests the username and password provided.
     *
     * @throws SchedException if no connection can be made with the account
     */
	public void tryDatabaseAccount() throws SchedException {
		Connection con = null;

		try {
			con = connect(driverPath, driverClass, databaseUrl, username,
					passwordEnc, autoCommit);
		} catch (Exception e) {
			// Any failure, including a wrong driver class or a rejected URL, is reported as
			// SchedException code 13.
			throw new SchedException(SchedException.SQL_ERROR, e);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					// just ignore the exception
				}
			}

			try {
				// this.driver is null if loading failed. Any exception from deregistering is
				// swallowed, so cleanup never hides the original error.
				DriverManager.deregisterDriver(this.driver);
			} catch (Exception e1) {
				// just ignore the exception
			}
			this.driver = null;

			System.gc();
		}
	}

	/***************************************************************************
	 * Connect.
	 *
	 * @return the database connection.
	 */
	public Connection connect() throws SchedException {
		try {
			Connection con = connect(driverPath, driverClass, databaseUrl,
					username, passwordEnc, autoCommit);
			return con;
		} catch (SQLException e) {
			SchedException se = new SchedException(SchedException.SQL_ERROR, e);
			throw se;
		}
	}

	/***************************************************************************
	 * Disconnect connection.
	 *
	 * @param con
	 *            the connection to close, may be null
	 */
	public void disconnect(Connection con) {
		// Closes the output file that execute(String, File) may have opened. Later prints then go
		// to System.out.
		if (out != null) {
			out.close();
			out = null;
		}

		if (con != null) {
			try {
				con.close();
			} catch (SQLException sqle) {
				// don't care
			}
		}

		try {
			DriverManager.deregisterDriver(this.driver);
		} catch (Exception e) {
			// just ignore the exception
		}
		this.driver = null;

		System.gc();

	}

    /**
     * Establishes a connection with the database
     * @param driverPath The path to drivers classes in .jar or .zip format
     * @param driverClass The driver master class that is in the driver
     * @param databaseUrl The database url of the form "jdbc:subprotocol:subname"
     * @param username The username on whose behalf it is being made
     * @param passwordEnc The password
     * @param autoCommit autoCommit flag as specified in the sqlAutoCommit field
     * @return A JDBC database connection
     * @throws SQLException
     */
    private Connection connect(
        String driverPath,
        String driverClass,
        String databaseUrl,
        String username,
        String passwordEnc,
        boolean autoCommit
    )
        throws SQLException {
        Connection con = null;


        Driver driver = loadDriver(driverPath, driverClass);

        // Kept so disconnect and execute can deregister it later. Each connect replaces the
        // previous reference.
        this.driver = driver;

        log.debug(driver);

        // throw an error if the driver is correct but it doesn't handle the
        // database we're looking for
        if (!driver.acceptsURL(databaseUrl)) {
            throw new SQLException(

                Resources.get(RES_PREFIX + "driverDoesNotSupportURL")); //$NON-NLS-1$
        }

        Properties props = new Properties();

        if (username != null) {
            props.put("user", username); //$NON-NLS-1$
        }

        if (passwordEnc != null) {
            // The value is passed to the driver exactly as stored in passwordEnc.
            props.put("password", passwordEnc); //$NON-NLS-1$
        }

//		fix JRE library path for MS auth dlls
		if(driverClass.endsWith(".SQLServerDriver") && databaseUrl.contains("integratedSecurity=true")) {
			try {
				SQLConnectorLibPathFixer.fixLibPathForMSSQL();
			} catch(Exception x) { };
		}

        con = driver.connect(databaseUrl, props);
        con.setAutoCommit(autoCommit);

        return con;
    }


    /**
     * Loads the drivers listed in the configuration in some driver path and
     * returns  the driver master class specified if available
     * @param driverPath The path to drivers classes in .jar or .zip format
     * @param driverClass The driver master class that is in the driver
     * @return JDBC Driver with class specified in the alocation specified
     * @throws SQLException
     */
    private static Driver loadDriver(String driverPath, String driverClass)
        throws SQLException {
        try {
            log.debug(
                "loadDriver()  driverPath=" + driverPath + " driverClass=" + //$NON-NLS-1$ //$NON-NLS-2$
                driverClass
            );

            // process drivers into array of urls
            String pathSepString = String.valueOf(File.pathSeparatorChar);

            // also accept ';' as a separator where the path separator is ':'
            if (pathSepString.equals(":")) { //$NON-NLS-1$
                pathSepString += ";"; //$NON-NLS-1$
            }

            // Example: on a system where the separator is ':', "a.jar;b.jar" yields two URLs. An
            // empty driverPath yields none, and the class can then only come from the parent
            // loader.
            StringTokenizer st = new StringTokenizer(driverPath, pathSepString);
            int count = st.countTokens();
            URL[] urls = new URL[count];
            log.debug("parsed urls: " + count); //$NON-NLS-1$

            for (int i = 0; i < count; i++) {
                File f = new File(st.nextToken());
                // canonicalize paths containing "." segments
                if(f.toURI().toString().indexOf("/./")>0 || f.toURI().toString().indexOf("\\.\\")>0  ) {
                    // If canonicalization fails, the path is kept as written.
                    try { f = new File(f.getCanonicalPath()); } catch(IOException ioe) {}
                }
                urls[i] = f.toURL();
                log.debug("url #" + i + " " + urls[i]); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // load the driver specified in the parameter
            URLClassLoader clsLoader = new URLClassLoader(urls);

            log.debug(clsLoader);

            Class<?> cls = clsLoader.loadClass(driverClass);

            // A class that is not a java.sql.Driver raises ClassCastException, which is rethrown
            // as SQLException.
            return (Driver) cls.newInstance();
        } catch (ClassCastException e) {
            throw new SQLException(e.getMessage());
        } catch (MalformedURLException mue) {
            throw new SQLException(mue.getMessage());
        } catch (ClassNotFoundException cnfe) {
            log.debug(cnfe);
            throw new SQLException(cnfe.getMessage());
        } catch (IllegalAccessException iae) {
            throw new SQLException(iae.getMessage());
        } catch (InstantiationException ie) {
            throw new SQLException(ie.getMessage());
        }
    }

    /**
     * Connects to the database and Executes the given SQL statement
     * @param script The SQL script to execute
     * @param outputFile The file receiving the output, may be null
     * @returns the total number of rows updated and fetched
     * @throws SQLException
     */
    public int execute(String script, File outputFile) throws SQLException {
        int result = 0;

        if (outputFile != null) {
            log.debug("Writing output file " + outputFile.getAbsolutePath()); //$NON-NLS-1$

            try {
                // If the file cannot be opened, this is only logged, and output goes to System.out
                // instead.
                out = new PrintStream(new FileOutputStream(outputFile));
            } catch (FileNotFoundException e) {
                log.debug(e.getMessage());
            }
        }

        Connection con = null;

        try {
            con = connect(driverPath, driverClass, databaseUrl, username, passwordEnc, autoCommit);
        	Date d1 = new Date();
            result = execute(con, script);
            Date d2 = new Date();
            print("-----------------------------------------");
            // Elapsed milliseconds are converted to seconds. For example, 1500 ms prints as 1.5.
            Float f = (float) ((d2.getTime()-d1.getTime()) / 1000.0);
            print("Script execution time: " + f.toString() + " seconds.");

        } finally {
            if (out != null) {
                out.close();
                out = null;
            }

            try {
                // The connection is closed and the driver deregistered even when the script fails,
                // so each execute call leaves no driver registered.
                if (con != null) con.close();
            } catch (SQLException e) {
                // just ignore the exception
            }

            con = null;

            try {
                DriverManager.deregisterDriver(this.driver);
            } catch (Exception e) {
                // just ignore the exception
            }

            this.driver = null;
            System.gc();
        }

        return result;
    }

    /**
     * Executes the given SQL statement on the given connection
     * @param con Connection
     * @param sqlStatementString SQL statement
	 * @returns the total number of rows updated and fetched
	 * @throws SQLException
     */
	public int execute(Connection con, String sqlStatementString)
			throws SQLException {
		this.print("Executing SQL script");

		this.print(sqlStatementString); //$NON-NLS-1$

		this.print("");

		try {
			int totalAffected = 0;
			int affected = 0;

					// Kept in a field so cancel() can reach the running statement. The finally
					// block resets it to null.
					this.sqlStatement = con.createStatement();
					boolean isNext = this.sqlStatement.execute(sqlStatementString);
					SQLWarning warning = this.sqlStatement.getWarnings();
					Integer error_code = (warning == null) ? null : warning.getErrorCode();
					// Return errors from executing statement, except the Sybase code to be ignored
					String sqlWarn = logWarnings(warning);
					// A warning becomes an error unless it is code 20001 on Sybase. logWarnings
					// returns null for a null warning, so error_code is never unboxed while null.
					// It also returns null for a warning with code 0 and no SQL state.
					if( sqlWarn != null &&
							(error_code != AVOID_SQLE ||
							! con.getMetaData().getDatabaseProductName().contains("Sybase")))
						throw new SQLException(sqlWarn);

					try {
						affected = this.sqlStatement.getUpdateCount();
						// -1 means the current result is a result set, or there are no more
						// results.
						if (affected != -1) {
							totalAffected += affected;
							this.print("Rows updated: " + affected);
						}
					} catch (SQLException e) {
						this.print("Row count for updates is not available");
					}
					if (isNext || affected != -1) {
						ResultSet rs = null;
						try {
							rs = this.sqlStatement.getResultSet();

							if (rs != null) {
								log.debug("Fetching returned result set...");

								// Rows of the first result set are counted in the total, but no
								// "Rows fetched" line is printed for them.
								totalAffected += this.printResultSet(rs);
							}

							try {

								// An SQLException while advancing ends this loop quietly, and
								// execution continues with the summary.
								while (this.sqlStatement.getMoreResults() || this.sqlStatement.getUpdateCount() != -1) {

									try {
										affected = this.sqlStatement.getUpdateCount();

										if (affected != -1) {
											totalAffected += affected;
											this.print("Rows updated: " + affected);
										}
									} catch (SQLException e) {
										this.print("Row count for updates is not available");
									}

									rs = this.sqlStatement.getResultSet();

									if (rs != null) {
										this.print("Fetching returned result set...");

										int rowCnt = this.printResultSet(rs);
										this.print("Rows fetched: " + rowCnt);

										totalAffected += rowCnt;
									}
								}
							} catch (SQLException sqle) {
								// ignore it, there are no more results
								log.debug("No more results...");
							}

							if(rs != null) rs.close();

						} catch (SQLException sqle) {
							this.print("ERROR: " + sqle.getMessage());
							throw sqle;
						}
					}

			this.print("-----------------------------------------");

			this.print("Total rows affected: " + totalAffected);

			try {
				logWarnings(this.sqlStatement.getWarnings());
			} catch(Exception x) {};


			// commit when autocommit is off
			if(!con.getAutoCommit())
				con.commit();

			// fetch any remaining result sets
			while(this.sqlStatement.getMoreResults()) {
				ResultSet rs = this.sqlStatement.getResultSet();
				if (rs != null) {
					log.debug("Fetching returned result set...");

					int rc = this.printResultSet(rs);
					this.print("Rows fetched: " + rc);

					totalAffected += rc;
				}

				if(rs != null) rs.close();
			}

			this.sqlStatement.close();

			return totalAffected;
		} catch (SQLException sqle) {
			this.print("-----------------------------------------");
			this.print("DB Error=" + sqle.getMessage());

			// execute an explicit rollback
			// for those db drivers that have autocommit off

			try {
				if (!con.getAutoCommit())
					con.rollback();
				// The original exception is always rethrown, whether or not the rollback itself
				// fails.
				throw sqle;
			} catch (SQLException uncSQLE) {
				throw sqle; // throw original exception
			}
		} finally {
			Statement stmt = this.sqlStatement;
			this.sqlStatement = null;
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// just ignore the exception
				}
			}
		}
	}


    /**
     * Executes the given SQL statement
     * @param con Connection
     * @param sqlStatementString SQL statement
     * @returns ResultSet
     * @throws SQLException
     */
    public ResultSet retrieve(Connection con, String sqlStatementString)
        throws SQLException {
        try {

            // The statement and result set stay open for the caller. Because the field is reset in
            // finally, cancel() cannot reach this statement once retrieve returns.
            this.sqlStatement = con.createStatement();
            ResultSet rs = this.sqlStatement.executeQuery(sqlStatementString);

            return rs;

        }
        catch (SQLException sqle) {
        	this.print("-----------------------------------------");
			this.print("DB Error=" + sqle.getMessage());

			// execute an explicit rollback
			// for those db drivers that have autocommit off

			rollback(con);
			throw sqle;
        }
        finally {
            this.sqlStatement = null;
        }

    }

    /**
     * Convenience method to rollback the current connection without throwing an exception
     * @param con The JDBC Connection that needs to be rolled back
     */
    private void rollback(Connection con) {
    	try {
    	    if (!con.getAutoCommit())
    	        con.rollback();

    	} catch (SQLException s) {
    		// just ignore and continue
    	}

    }

    /**
     * Cancels the current operation on this connector, Useful for canceling
     * super long running queries.
     * @throws SQLException
     */
    public void cancel() throws SQLException {

    	// cancel only has an effect while execute(Connection, String) is running. Afterwards the
    	// field is null.
    	Statement stmt = this.sqlStatement;
    	if (stmt != null)
    	    stmt.cancel();
    }

    /**
     *  Prints a result set to the output
     *
     * @param results the result set to print
     * @return the number of rows printed
     */
    private int printResultSet(ResultSet results)
        throws SQLException {

        ResultSetMetaData md = results.getMetaData();
        int rowCnt = 0;

        int columns = md.getColumnCount();

        // Output is comma-separated without quoting. Null values print nothing, so a row 1,NULL
        // appears as "1,".
        print("-----------------------------------------", true, false); //$NON-NLS-1$

        for (int x = 1; x <= columns; x++) {
            if (x > 1) {
                print(",", false, false); //$NON-NLS-1$
            }

            print(md.getColumnLabel(x), false, false); //$NON-NLS-1$
        }

        print("", true, false); //$NON-NLS-1$

        print("-----------------------------------------", true, false); //$NON-NLS-1$

        // process values one by one
        while (results.next()) {
            ++rowCnt;

            for (int i = 1; i <= columns; ++i) {
                if (i > 1)
                    print(",", false, false); //$NON-NLS-1$

                try {
                    // A value that cannot be read as a string prints a placeholder, and the rest
                    // of the row continues.
                    print(results.getString(i), false, false);
                }
                catch (Exception e) {
                    print("[value cannot be cast to string]", false, false); //$NON-NLS-1$
                }

                // process warnings if any
                SQLWarning rsWarning = results.getWarnings();
                // Warnings here are only printed. The return value is ignored, so they never abort
                // printing.
                logWarnings(rsWarning);
            }

            print(""); //$NON-NLS-1$
        }

        return rowCnt;
    }

    /**
     * Prints any warnings returned from executing SQL statment.
     * @param warning SQLWarning reported when executing. May be null
     * @return Null if there are no warnings or the first warning has neither
     *    error code nor SQL state, otherwise the message of the first warning.
     * @throws SQLException
     */
    private String logWarnings(SQLWarning warning)
        throws SQLException {
        String warns = null;

        SQLWarning firstWarning = warning;

        if (firstWarning != null) {
            log.debug("\n *** Database Warning ***\n"); //$NON-NLS-1$
            warns = firstWarning.getMessage();

            while (warning != null) {
                print("SQLState: " + warning.getSQLState()); //$NON-NLS-1$

                print("Message:  " + warning.getMessage()); //$NON-NLS-1$

                print("DB Code:   " + warning.getErrorCode()); //$NON-NLS-1$

                print(""); //$NON-NLS-1$

                warning = warning.getNextWarning();
            }
        }

        // A first warning with neither error code nor SQL state is printed but not reported back
        // as an error.
        if ((firstWarning != null) && (firstWarning.getErrorCode() == 0)
            && (firstWarning.getSQLState() == null)) {
            // a warning without error code and SQL state is not treated as an error
            warns = null;
        }

        return warns;
    }

    /**
     *  Prints a text to output <b>with newline at the end</b>. If an output
     *  file stream is open the text is written to it instead of System.out.
     *
     * @param text  text to print
     */
    private void print(
        String text)
    {
        print(
            text,
            true,
            true);
    }

    /**
     *  Prints a text to output. If an output file stream is open
     *  the text is written to it instead of System.out.
     *
     * @param text  text to print
     * @param newLine  add newline character at the end of the text
     * @param log  write also to log
     */
    private void print(
        String text,
        boolean newLine,
        boolean log)
    {
        // Null text prints nothing, not even the newline.
        if (text == null)
            return;

        PrintStream streamToUse = out;

        if (streamToUse == null)
            streamToUse = System.out;

        streamToUse.print(text);

        if (newLine) {
            streamToUse.println();
            // The stream is flushed only at line ends, so a partly written row may stay buffered.
            streamToUse.flush();
        }

        // log only text printed without a newline, skipping column separators
        if (log && !text.equals(",") && !newLine) { //$NON-NLS-1$
            this.log.debug(text);
        }
    }
}
