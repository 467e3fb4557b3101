// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.db.record;

import com.lf.commons.db.DbConnector;
import com.lf.commons.db.DbRecord;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class RecordReader {

	// Reads the cursor's current row (the insert row too) into record, or into a new one when it is null.
	public static DbRecord read(ResultSet rs, DbConnector conn, DbRecord record) throws SQLException {
		final DbRecord result = record != null ? record : new DbRecord();
		final ResultSetMetaData meta = rs.getMetaData();
		for(int i = 1; i <= meta.getColumnCount(); i++)
			result.put(meta.getColumnName(i), rs.getObject(i));
		return result;
	}
}
