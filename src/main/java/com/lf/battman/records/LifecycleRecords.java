package com.lf.battman.records;

import com.lf.battman.editor.LifecycleEditor;
import com.lf.commons.db.DbConnector;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.SqlHelper;
import com.lf.commons.db.record.RecordReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LifecycleRecords {

	// The LIFECYCLE rows of these LIIDs in the row state, or null when the query failed.
	public static List<DbRecord> load(String[] liids, int state, DbConnector conn) {
		return read(LifecycleEditor.queryLifecycleByIds(conn, conn.getConnection(), liids, state, ResultSet.CONCUR_READ_ONLY), conn);
	}

	// Reads every row of the result set and closes it; null gives null.
	static List<DbRecord> read(ResultSet rs, DbConnector conn) {
		if(rs == null)
			return null;
		try {
			final List<DbRecord> records = new ArrayList<>();
			while(rs.next())
				records.add(RecordReader.read(rs, conn, null));
			return records;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			SqlHelper.close(rs);
		}
	}
}
