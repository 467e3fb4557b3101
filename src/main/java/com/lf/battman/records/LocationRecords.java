package com.lf.battman.records;

import com.lf.battman.editor.LocationEditor;
import com.lf.commons.db.DbConnector;
import com.lf.commons.db.DbRecord;

import java.sql.ResultSet;
import java.util.List;

public class LocationRecords {

	// The LOCATION rows of these LOIDs in every row state, or null when the query failed.
	public static List<DbRecord> load(String[] loids, DbConnector conn) {
		return LifecycleRecords.read(LocationEditor.queryLocationByIds(conn, conn.getConnection(), loids, 3, ResultSet.CONCUR_READ_ONLY), conn);
	}
}
