// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Holds one JDBC connection. */
public class DbConnector {

	private final Connection connection;

	public DbConnector(String url, String user, String password) throws SQLException {
		connection = DriverManager.getConnection(url, user, password);
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isConnected() {
		try {
			return !connection.isClosed();
		} catch (SQLException ex) {
			return false;
		}
	}

	// Puts the table's name in place of its %TABLE% placeholder.
	public String resolveTable(String sql, String table) {
		return sql.replace("%" + table + "%", table);
	}

	public String getSequence(String table) {
		return table + "_SEQ";
	}

	public int nextId(String sequence, String table) throws SQLException {
		try (Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("VALUES NEXT VALUE FOR " + sequence)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	public void insertRow(ResultSet rs) throws SQLException {
		rs.insertRow();
	}
}
