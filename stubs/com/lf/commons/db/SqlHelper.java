// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqlHelper {

	// The row-state bits as an SQL list: bit 1 is 'A' (active), bit 2 is 'D' (deleted).
	public static String rowStates(int state) {
		final List<String> states = new ArrayList<>();
		if((state & 1) != 0)
			states.add("'A'");
		if((state & 2) != 0)
			states.add("'D'");
		return "(" + String.join(",", states) + ")";
	}

	public static ResultSet executeQuery(Connection jdbc, String sql, int concurrency) throws SQLException {
		return jdbc.createStatement(ResultSet.TYPE_FORWARD_ONLY, concurrency).executeQuery(sql);
	}

	// Closes the result set and its statement; null is allowed.
	public static void close(ResultSet rs) {
		if(rs == null)
			return;
		try {
			rs.getStatement().close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
}
