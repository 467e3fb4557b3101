/*
 * Gives the name of the user a connector is logged in as, read from JDBC metadata, and writes one
 * INFO line to the program's log for each inserted record.
 */
package com.lf.battman.core;

import com.lf.commons.db.DbConnector;
import com.lf.commons.db.DbRecord;

import java.sql.SQLException;
import java.util.logging.Level;

public class DataStore {

	public String getUserName(DbConnector conn) throws SQLException {
		return conn.getConnection().getMetaData().getUserName();
	}

	// Records the insert in the program's log.
	public void recordInsert(DbConnector conn, String table, DbRecord record, int id) {
		Application.log(Level.INFO, "Inserted " + table + " id " + id + ": " + record);
	}
}
