/*
 * Provides static helpers that run location queries by name, by id list and for a single
 * name-to-id lookup, and that open the location editor dialog. Like the lifecycle helpers, queries
 * come from keyed SQL templates whose %...% tokens are filled by text replacement. Names are
 * escaped before substitution and ids are reduced to digits. Each query method prints failures and
 * returns null instead of throwing, except for its argument checks.
 */
package com.lf.battman.editor;

import com.lf.battman.core.Application;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.TaskFactory;
import com.lf.battman.gui.GuiContext;
import com.lf.battman.records.LocationRecords;
import com.lf.commons.db.DbConnector;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.db.SqlHelper;
import com.lf.commons.gui.dialog.EditorDialog;
import com.lf.commons.gui.status.MessageType;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.util.ArrayJoiner;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Keyed SQL templates resolved through Application.getQuery; tokens such as %rowstates%, %name%,
 * %loids% and %loname% are filled by the methods below.
 */
@Queries({ 
		@Query(key = "QUERY_LOCATION_NAME", sql = "select %LOCATION%.* from %LOCATION% where LOROWSTATE in %rowstates% and LONAME='%name%'"), 
		@Query(key = "QUERY_LOCATION_ALL", sql = "select %LOCATION%.LOID as OBJECT, %LOCATION%.LONAME as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE from %LOCATION% where LOROWSTATE in %rowstates% and trim(%LOCATION%.LONAME) <> ' ' order by LONAME"), 
		@Query(key = "QUERY_LOC_STATE_ALL", sql = "select distinct(%LOCATION%.LOSTATE) as OBJECT, %LOCATION%.LOSTATE as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE from %LOCATION% where LOROWSTATE in %rowstates% and length(trim(LOSTATE)) >= 1 order by LOSTATE"), 
		@Query(key = "QUERY_LOCATION_LOID", sql = "select %LOCATION%.* from %LOCATION% where LOROWSTATE in %rowstates% and LOID in (%loids%)"), 
		@Query(key = "QUERY_TEMPUNIT_ALL", sql = "select %LOCATION%.LOTEMPUNIT as OBJECT, %LOCATION%.LOTEMPUNIT as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE from %LOCATION% where LOROWSTATE in %rowstates% and trim(%LOCATION%.LOTEMPUNIT) <> ' ' group by LOTEMPUNIT,LOROWSTATE order by LOTEMPUNIT"), 
		@Query(key = "QUERY_LOCATION_UNIQUE_LONAME", sql = "select LONAME,LOID from %LOCATION% where LONAME='%loname%'")
	})
public class LocationEditor {

	// Status texts looked up with Application.getText(LocationEditor.class, key) by editLocation.
	@Messages({ 
		@Message(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
		@Message(key = "LOCATION_EDITOR_CANCEL", text = "Location data remains unchanged"),
		@Message(key = "LOCATION_EDITOR_SAVED", text = "Successfully updated location data"),
		@Message(key = "LOCATION_EDITOR_ERROR", text = "Error: Location data could not be opened!")
	})
	public LocationEditor() throws InstantiationException { 
		// All members are static; construction only succeeds at bean design time.
		if(!Beans.isDesignTime()) 
			throw new InstantiationException("Do not use this constructor!"); 
	};

	// Returns locations with exactly this name and a matching row state, or null if execution
	// fails; a null name is rejected up front.
	public static ResultSet queryLocationByName(DbConnector conn, Connection jdbc, String name, int state, int flags) {
		if(jdbc == null || name == null)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String sql = Application.getQuery(LocationEditor.class, "QUERY_LOCATION_NAME", conn, true);
			sql = sql.replaceAll("(%rowstates%)", SqlHelper.rowStates(state));
			// the name is placed inside a quoted SQL literal
			sql = sql.replaceAll("(%name%)", Matcher.quoteReplacement(name.replace("'", "''")));
			rs = SqlHelper.executeQuery(jdbc, sql, flags);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return rs;
	}
	
    @SuppressWarnings({ "unchecked" })
	public static Vector editLocation(final String[] loids, final int state, final String title) {
        final TaskFactory tfact = TaskFactory.getInstance();
        final GuiContext gui = Application.getInstance().getGui();
        DbConnector conn = DatabaseManager.getConnector();
        conn = (conn != null) && conn.isConnected() ? conn : null;
        if(conn == null) {
    		final String txt = Application.getText(LocationEditor.class, "EDITOR_NO_CONNECTOR");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.ERROR, 15000);
            return null;
        }
        EditorDialog req = (EditorDialog)tfact.create(TaskFactory.LOCATION_EDITOR);
        req.setRowState(state);
        req.setRecords(LocationRecords.load(loids, conn));
        if(title != null && !title.isEmpty()) {
        	req.setTitle(title);
        }
        final int code = req.showDialog();
        if(code == 1) {
    		String txt = Application.getText(LocationEditor.class, "LOCATION_EDITOR_SAVED");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.INFO, 5000);
        } else if(code == 2) {
    		String txt = Application.getText(LocationEditor.class, "LOCATION_EDITOR_CANCEL");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.INFO, 5000);
        } else {
    		String txt = Application.getText(LocationEditor.class, "LOCATION_EDITOR_ERROR");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.ERROR, 30000);
        }
        return req.getResult();
    }
	
	// Same pattern as queryLocationByIds elsewhere: rejects a null JDBC connection or a null or
	// empty id array, and any parse or SQL failure yields null.
	public static ResultSet queryLocationByIds(DbConnector conn, Connection jdbc, String[] loids, int state, int flags) {
		if(jdbc == null || loids == null || loids.length == 0)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String sql = Application.getQuery(LocationEditor.class, "QUERY_LOCATION_LOID", conn, true);
			sql = sql.replaceAll("(%rowstates%)", SqlHelper.rowStates(state));
			sql = sql.replaceAll("(%loids%)", toIdList(loids));
			rs = SqlHelper.executeQuery(jdbc, sql, flags);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return rs;
	}
	
	// Same normalization as in LifecycleEditor: {" 5", "08"} becomes "5,8", and a non-numeric id
	// throws NumberFormatException into the caller's catch.
	private static String toIdList(String[] ids) {
		final String[] values = new String[ids.length];
		for(int i = 0; i < ids.length; i++)
			values[i] = String.valueOf(Long.parseLong(ids[i].trim()));
		return new ArrayJoiner(",", values).toString();
	}
	
	// Returns the LOID of the first row whose name matches exactly, with no row-state filter, or
	// null when nothing matches or the query fails.
	public static Integer findLocationIdByName(DbConnector conn, Connection jdbc, String loname) {
		if(jdbc == null || loname == null)
			throw new NullPointerException();
		ResultSet rsLocation = null;
		try {
			String sql = Application.getQuery(LocationEditor.class, "QUERY_LOCATION_UNIQUE_LONAME", conn, true);
			// the name is placed inside a quoted SQL literal
			sql = sql.replaceAll("(%loname%)", Matcher.quoteReplacement(loname.replace("'", "''")));
			rsLocation = SqlHelper.executeQuery(jdbc, sql, ResultSet.CONCUR_READ_ONLY);
			if(rsLocation.next())
				return rsLocation.getInt("LOID");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closed on every path, including the early return from inside the try.
			SqlHelper.close(rsLocation);
		}
		return null;
	}

}
