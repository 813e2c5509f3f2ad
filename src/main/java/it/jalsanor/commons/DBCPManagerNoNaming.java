/*
 * Connection manager that skips naming lookups: the constructor loads the JDBC driver class and
 * openX opens each connection directly from DriverManager using the inherited urlDB.
 */
package it.jalsanor.commons;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class DBCPManagerNoNaming extends DBCPManager {

	/**
	 * Constructor for DBCPManagerNoNaming.
	 */
	public DBCPManagerNoNaming(String driver) {
		try {
			// Loading the class lets the driver register itself; a missing class is only logged,
			// so construction still succeeds.
			Class.forName(driver);
			setDATABASE(driver);
			setDriver(driver);
		} catch (ClassNotFoundException cn) {
			logError("<OPEN conn>no driver found in classpath:" + driver, cn);
		}
	}

	/**
	 * Connect to Database (simple Driver instance is obtained)
	 * 
	 * @return Connection
	 */
	public Connection openX() throws DbOpenException {
		try {
			// urlDB must be set beforehand; any failure is logged and becomes DbOpenException.
			Connection conn = DriverManager.getConnection(urlDB);
			return conn;
		} catch (Exception sqle) {
			logError("Error opening connection: DbUrl parameters", sqle);
			throw new DbOpenException();
		}
	}

	public static void logError(String text, Exception ex) {
		Logger logger = Logger.getLogger("DBCPManagerNoNaming");
		logger.error(text,ex);
	}

}
