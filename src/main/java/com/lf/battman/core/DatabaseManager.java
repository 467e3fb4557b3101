/*
 * Keeps a single program-wide connector. getConnector gives null until the first connect, and each
 * connect replaces it with a new connector.
 */
package com.lf.battman.core;

import com.lf.commons.db.DbConnector;

import java.sql.SQLException;

/** Opens and keeps the program's database connector. */
public class DatabaseManager {

	private static DbConnector connector;

	public static DbConnector getConnector() {
		return connector;
	}

	public static DbConnector connect(String url, String user, String password) throws SQLException {
		connector = new DbConnector(url, user, password);
		return connector;
	}
}
