/*
 * Provides static helpers for battery lifecycle phases: localized phase names for maps, combo
 * boxes and menus, phase validation, queries for lifecycle rows, the lifecycle editor dialog, and
 * insertion of a new phase row. Every phase feature draws on the same thirteen phase codes and
 * their message keys, and the code strings are what gets stored in LIPHASE. The query methods fill
 * keyed SQL templates by text substitution and return the live ResultSet, or null if anything
 * fails. insertPhase builds on queryLifecycleByMyid, so that method's placeholder handling also
 * shapes what insertPhase can see.
 */
package com.lf.battman.editor;

import com.lf.battman.core.Application;
import com.lf.battman.core.DataStore;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.TaskFactory;
import com.lf.battman.gui.GuiContext;
import com.lf.battman.records.LifecycleRecords;
import com.lf.commons.action.ActionHandler;
import com.lf.commons.db.DbConnector;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.db.SqlHelper;
import com.lf.commons.db.record.RecordReader;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.gui.dialog.EditorDialog;
import com.lf.commons.gui.menu.MenuAction;
import com.lf.commons.gui.menu.SubMenu;
import com.lf.commons.gui.status.MessageType;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.util.ArrayHelper;
import com.lf.commons.util.ArrayJoiner;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.OrderedMap;

import java.awt.Component;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;

/**
 * Keyed SQL templates fetched through Application.getQuery; the %...% tokens are filled by text
 * replacement in the query methods below before execution.
 */
@Queries({ 
		@Query(key = "QUERY_LIFECYCLE_LIID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIROWSTATE in %rowstates% and LIID in (%liids%)"),
		@Query(key = "SELECT_FOR_DELETE_LIMYID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIMYID in (%myids%)"),
		@Query(key = "SELECT_FOR_UPDATE_LIFECYCLE_LILOID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LILOID in (%loids%)"),
		@Query(key = "QUERY_LIFECYCLE_MYID", sql = "select %LIFECYCLE%.* from %LIFECYCLE% where LIROWSTATE in %rowstates% and LIMYID in (%myids%)")
	})
public class LifecycleEditor {

	// Texts looked up with Application.getText(LifecycleEditor.class, key); each PHASE_ key pairs
	// with a phase code used in the methods below.
	@Messages({ 
		@Message(key = "PHASE_NEW", text = "New"), 
		@Message(key = "PHASE_DEPLOYED", text = "Deployed"), 
		@Message(key = "PHASE_IDLE", text = "Idle"), 
		@Message(key = "PHASE_EXHAUSTED", text = "Exhausted"), 
		@Message(key = "PHASE_DEFECT", text = "Defect"), 
		@Message(key = "PHASE_RETOUR", text = "Retour"), 
		@Message(key = "PHASE_DISPOSED", text = "Disposed"), 
		@Message(key = "PHASE_GIVENAWAY", text = "Given Away"), 
		@Message(key = "PHASE_CUST1", text = "Phase 1"), 
		@Message(key = "PHASE_CUST2", text = "Phase 2"), 
		@Message(key = "PHASE_CUST3", text = "Phase 3"), 
		@Message(key = "PHASE_UNKNOWN", text = "Unknown"), 
		@Message(key = "PHASE_EOL", text = "End of Life"), 
		@Message(key = "TOOLTIP_NEW", text = "This battery is new, has not been used"), 
		@Message(key = "TOOLTIP_DEPLOYED", text = "Currently deployed in some device"), 
		@Message(key = "TOOLTIP_IDLE", text = "This battery is not currently being used"), 
		@Message(key = "TOOLTIP_EXHAUSTED", text = "Battery works but does not charge fully"), 
		@Message(key = "TOOLTIP_DEFECT", text = "Battery has failed (e.g. leaking)"), 
		@Message(key = "TOOLTIP_RETOUR", text = "Battery is on the way back to it's manufacturer or dealer"), 
		@Message(key = "TOOLTIP_DISPOSED", text = "This battery has been disposed"), 
		@Message(key = "TOOLTIP_GIVENAWAY", text = "Battery has been sold or been given away"), 
		@Message(key = "TOOLTIP_CUST1", text = "Battery is in phase 1"), 
		@Message(key = "TOOLTIP_CUST2", text = "Battery is in phase 2"), 
		@Message(key = "TOOLTIP_CUST3", text = "Battery is in phase 3"), 
		@Message(key = "TOOLTIP_UNKNOWN", text = "Battery status is unknown"), 
		@Message(key = "TOOLTIP_EOL", text = "This battery has reached it's end of life"), 
		@Message(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"), 
		@Message(key = "LIFECYCLE_EDITOR_CANCEL", text = "Lifecycle phase data remains unchanged"),
		@Message(key = "LIFECYCLE_EDITOR_SAVED", text = "Successfully updated lifecycle phase data"), 
		@Message(key = "LIFECYCLE_EDITOR_ERROR", text = "Error: Lifecycle phase data could not be opened!"),
		@Message(key = "POPUP_LIFECYCLE_MENU", text = "Set Lifecycle Phase")
	})
	public LifecycleEditor() throws InstantiationException { 
		// All members are static, so the class is only instantiable at bean design time; at
		// runtime construction always fails.
		if(!Beans.isDesignTime()) 
			throw new InstantiationException("Do not use this constructor!"); 
	};
	
	// Builds a fresh map on each call, so the texts follow the current locale; insertion order
	// fixes the order used by menus and by isValidPhase.
	public static OrderedMap<String, String> getPhaseNames() {
		// Capacity 13 matches the thirteen phase codes put below.
		OrderedMap<String, String> texts = new OrderedMap<>(13);
		texts.put("NEW", Application.getText(LifecycleEditor.class, "PHASE_NEW"));
		texts.put("DEPLOYED", Application.getText(LifecycleEditor.class, "PHASE_DEPLOYED"));
		texts.put("IDLE", Application.getText(LifecycleEditor.class, "PHASE_IDLE"));
		texts.put("EXHAUSTED", Application.getText(LifecycleEditor.class, "PHASE_EXHAUSTED"));
		texts.put("DEFECT", Application.getText(LifecycleEditor.class, "PHASE_DEFECT"));
		texts.put("RETOUR", Application.getText(LifecycleEditor.class, "PHASE_RETOUR"));
		texts.put("DISPOSED", Application.getText(LifecycleEditor.class, "PHASE_DISPOSED"));
		texts.put("GIVENAWAY", Application.getText(LifecycleEditor.class, "PHASE_GIVENAWAY"));
		texts.put("CUST1", Application.getText(LifecycleEditor.class, "PHASE_CUST1"));
		texts.put("CUST2", Application.getText(LifecycleEditor.class, "PHASE_CUST2"));
		texts.put("CUST3", Application.getText(LifecycleEditor.class, "PHASE_CUST3"));
		texts.put("UNKNOWN", Application.getText(LifecycleEditor.class, "PHASE_UNKNOWN"));
		texts.put("EOL", Application.getText(LifecycleEditor.class, "PHASE_EOL"));
		return texts;
	}
	
    @SuppressWarnings({ "unchecked" })
	public static Vector editLifecycle(final String[] liids, final int state, final int rowstate, final String title) {
        final TaskFactory tfact = TaskFactory.getInstance();
        final GuiContext gui = Application.getInstance().getGui();
        DbConnector conn = DatabaseManager.getConnector();
        // A connector that exists but is not connected is treated the same as a missing one.
        conn = (conn != null) && conn.isConnected() ? conn : null;
        if(conn == null) {
    		final String txt = Application.getText(LifecycleEditor.class, "EDITOR_NO_CONNECTOR");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.ERROR, 15000);
            return null;
        }
        EditorDialog req = (EditorDialog)tfact.create(TaskFactory.LIFECYCLE_EDITOR);
        // rowstate drives the dialog, while state only filters which records LifecycleRecords.load
        // fetches.
        req.setRowState(rowstate);
        req.setRecords(LifecycleRecords.load(liids, state, conn));
        if(title != null && !title.isEmpty()) {
        	req.setTitle(title);
        }        
        // Dialog codes: 1 means saved, 2 means cancelled, and any other value is reported as an
        // error with a longer display time of 30000 instead of 5000.
        final int code = req.showDialog();
        if(code == 1) {
    		String txt = Application.getText(LifecycleEditor.class, "LIFECYCLE_EDITOR_SAVED");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.INFO, 5000);
        } else if(code == 2) {
    		String txt = Application.getText(LifecycleEditor.class, "LIFECYCLE_EDITOR_CANCEL");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.INFO, 5000);
        } else {
    		String txt = Application.getText(LifecycleEditor.class, "LIFECYCLE_EDITOR_ERROR");
    		gui.getStatusBar().getMessagePanel().showMessage(txt, MessageType.ERROR, 30000);
        }
        return req.getResult();
    }

	// Returns lifecycle rows whose LIID is in liids and whose row state matches state; any failure
	// while building or running the query is printed and yields null.
	public static ResultSet queryLifecycleByIds(DbConnector conn, Connection jdbc, String[] liids, int state, int flags) {
		// An empty id array is rejected here because it would produce an empty in () list.
		if(jdbc == null || liids == null || liids.length == 0)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String sql = Application.getQuery(LifecycleEditor.class, "QUERY_LIFECYCLE_LIID", conn, true);
			// Lets the connector resolve the LIFECYCLE table placeholder before the other tokens
			// are filled.
			sql = conn.resolveTable(sql, "LIFECYCLE");
			sql = sql.replaceAll("(%rowstates%)", SqlHelper.rowStates(state));
			// Ids pass through toIdList, so a non-numeric id raises NumberFormatException, which
			// the catch turns into a null result.
			sql = sql.replaceAll("(%liids%)", toIdList(liids));
			rs = SqlHelper.executeQuery(jdbc, sql, flags);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return rs;
	}

	// Normalizes each id to a plain decimal long so only digits reach the SQL; for example {" 12",
	// "007"} becomes "12,7".
	private static String toIdList(String[] ids) {
		final String[] values = new String[ids.length];
		for(int i = 0; i < ids.length; i++)
			values[i] = String.valueOf(Long.parseLong(ids[i].trim()));
		return new ArrayJoiner(",", values).toString();
	}

	// Same pattern as queryLifecycleByIds but for one MYID; an int needs no parsing, so only a
	// null JDBC connection is rejected.
	public static ResultSet queryLifecycleByMyid(DbConnector conn, Connection jdbc, int myid, int state, int flags) {
		if(jdbc == null)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String sql = Application.getQuery(LifecycleEditor.class, "QUERY_LIFECYCLE_MYID", conn, true);
			sql = conn.resolveTable(sql, "LIFECYCLE");
			sql = sql.replaceAll("(%rowstates%)", SqlHelper.rowStates(state));
			sql = sql.replaceAll("(%myids%)", String.valueOf(myid));
			rs = SqlHelper.executeQuery(jdbc, sql, flags);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return rs;
	}
	
	// Appends all thirteen phases to cmb in the getPhaseNames order, without clearing items
	// already present, and selects the one whose code equals currentValue.
	public static void fillPhaseCombo(JComboBox cmb, String currentValue) {
		ComboItem preSelect = null;
        ComboItem item;
		item = new ComboItem("NEW", Application.getText(LifecycleEditor.class, "PHASE_NEW"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("NEW"))
            preSelect = item;
		item = new ComboItem("DEPLOYED", Application.getText(LifecycleEditor.class, "PHASE_DEPLOYED"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("DEPLOYED"))
        	preSelect = item;
		item = new ComboItem("IDLE", Application.getText(LifecycleEditor.class, "PHASE_IDLE"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("IDLE"))
        	preSelect = item;
		item = new ComboItem("EXHAUSTED", Application.getText(LifecycleEditor.class, "PHASE_EXHAUSTED"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("EXHAUSTED"))
        	preSelect = item;
		item = new ComboItem("DEFECT", Application.getText(LifecycleEditor.class, "PHASE_DEFECT"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("DEFECT"))
        	preSelect = item;
		item = new ComboItem("RETOUR", Application.getText(LifecycleEditor.class, "PHASE_RETOUR"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("RETOUR"))
        	preSelect = item;
		item = new ComboItem("DISPOSED", Application.getText(LifecycleEditor.class, "PHASE_DISPOSED"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("DISPOSED"))
        	preSelect = item;
		item = new ComboItem("GIVENAWAY", Application.getText(LifecycleEditor.class, "PHASE_GIVENAWAY"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("GIVENAWAY"))
        	preSelect = item;
		item = new ComboItem("CUST1", Application.getText(LifecycleEditor.class, "PHASE_CUST1"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("CUST1"))
        	preSelect = item;
		item = new ComboItem("CUST2", Application.getText(LifecycleEditor.class, "PHASE_CUST2"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("CUST2"))
        	preSelect = item;
		item = new ComboItem("CUST3", Application.getText(LifecycleEditor.class, "PHASE_CUST3"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("CUST3"))
        	preSelect = item;
		item = new ComboItem("UNKNOWN", Application.getText(LifecycleEditor.class, "PHASE_UNKNOWN"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("UNKNOWN"))
        	preSelect = item;
		item = new ComboItem("EOL", Application.getText(LifecycleEditor.class, "PHASE_EOL"));
        cmb.addItem(item);
        if(currentValue != null && currentValue.equals("EOL"))
        	preSelect = item;
        // With a null or unmatched currentValue nothing is selected here, so the combo keeps its
        // existing selection.
        if(preSelect != null) {
        	cmb.setSelectedItem(preSelect);
        }
	}

	// Maps phase codes to display texts in input order, keeping duplicates; {"IDLE","EOL"} gives
	// {"Idle","End of Life"} with the default texts. Any unknown code aborts the whole call with
	// IllegalArgumentException, and a null element throws NullPointerException from equals.
	public static String[] toPhaseNames(String[] phases) {
		String[] lsPhases = new String[0];
		for(final String phase: phases) {
			if(phase.equals("NEW")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_NEW"));
			} else if(phase.equals("DEPLOYED")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_DEPLOYED"));
            } else if(phase.equals("IDLE")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_IDLE"));
            } else if(phase.equals("EXHAUSTED")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_EXHAUSTED"));
            } else if(phase.equals("DEFECT")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_DEFECT"));
            } else if(phase.equals("RETOUR")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_RETOUR"));
            } else if(phase.equals("DISPOSED")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_DISPOSED"));
            } else if(phase.equals("GIVENAWAY")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_GIVENAWAY"));
            } else if(phase.equals("CUST1")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_CUST1"));
            } else if(phase.equals("CUST2")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_CUST2"));
            } else if(phase.equals("CUST3")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_CUST3"));
            } else if(phase.equals("UNKNOWN")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_UNKNOWN"));
            } else if(phase.equals("EOL")) {
				lsPhases = (String[]) ArrayHelper.append(lsPhases, Application.getText(LifecycleEditor.class, "PHASE_EOL"));
            } else {
                throw new IllegalArgumentException("Parameter phases is invalid, unknown phase " + phase);
            }
		}
		return lsPhases;
	}

    // Builds one MenuAction per phase, labelled with its text and carrying its code as the
    // command, all routed to binder; they are wrapped in a single submenu, so the returned array
    // always has exactly one element.
    public static MenuAction[] createPhaseMenu(final Component parent, final ActionHandler binder) {
        final OrderedMap<String, String> texts = getPhaseNames();
        final List<MenuAction> items = new ArrayList<>();
        texts.keyList().forEach(item -> {
			items.add(new MenuAction(
				texts.get(item), item, null, binder, parent
			));
        });
        final String label = Application.getText(LifecycleEditor.class, "POPUP_LIFECYCLE_MENU");
        final SubMenu pop = new SubMenu(label);
        pop.setItems(items.toArray(new MenuAction[0]));
		return new MenuAction[] {pop};
    }

	// True only for an exact, case-sensitive match with one of the phase codes; null gives false
	// because k.equals(null) never matches.
	public static boolean isValidPhase(String phase) {
		final OrderedMap<String, String> phases = LifecycleEditor.getPhaseNames();
		final String lphase = phases.keyList().stream()
				.filter(k -> k.equals(phase))
				.findFirst().orElse(null);
		return lphase != null;
	}

	// Adds one lifecycle row for myid unless a row with the same phase and the same calendar day
	// already exists; returns 1 when a row was inserted and 0 for a duplicate or any caught
	// failure.
	public static int insertPhase(DbConnector conn, Connection jdbc, int myid, String phase, Date begin) {
		ResultSet rsLifecycle = null;
		int affected = 0;
		try {
			Application app = Application.getInstance();
			DataStore store = app.getDataStore();
			// Row-state argument 1 selects which existing rows count for the duplicate check, and
			// the updatable flag is what allows moveToInsertRow below.
			rsLifecycle = queryLifecycleByMyid(conn, jdbc, myid, 1, ResultSet.CONCUR_UPDATABLE);
			boolean exist = false;
			// Truncating both sides to the date lets 10:00 and 18:00 on the same day count as the
			// same begin.
			begin = DateUtils.dateOnly(begin);
			// The scan stops at the first match, so a duplicate leaves the result set untouched.
			while(rsLifecycle.next()) {
				String dbPhase = rsLifecycle.getString("LIPHASE");
				Date dbBegin = DateUtils.dateOnly(rsLifecycle.getDate("LIBEGIN"));
				if(phase.equals(dbPhase) && begin.equals(dbBegin)) {
					Application.log(Level.CONFIG, "Lifecycle phase "+phase+" for MYID="+myid+" and begin="+begin+" already exists, ignored");
					exist = true;
					break;
				}
			}
			if(!exist) {
				// Column values set after this call belong to the pending insert row, not to the
				// row last read.
				rsLifecycle.moveToInsertRow();
				// The new LIID comes from the connector's LIFECYCLE sequence.
				int liid = conn.nextId(conn.getSequence("LIFECYCLE"), "LIFECYCLE");
				rsLifecycle.updateInt("LIID", liid);
				rsLifecycle.updateInt("LIMYID", myid);
				rsLifecycle.updateString("LIPHASE", phase);
				// LIBEGIN is stored as a date-only value, matching the truncation used in the
				// duplicate check.
				rsLifecycle.updateDate("LIBEGIN", new java.sql.Date(begin.getTime()));
				rsLifecycle.updateString("LICOMMENT", "");
				rsLifecycle.updateTimestamp("LICREATED", new Timestamp(new Date().getTime()));
				rsLifecycle.updateString("LICRUSER", store.getUserName(conn));
				// Rows start with row state A.
				rsLifecycle.updateString("LIROWSTATE", "A");
				// The record is captured from the pending insert row before insertRow, so
				// recordInsert receives the values just set.
				DbRecord record = RecordReader.read(rsLifecycle, conn, null);
				conn.insertRow(rsLifecycle);
				store.recordInsert(conn, "LIFECYCLE", record, liid);
				affected++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The finally block closes the result set on every path, including the duplicate case
			// and exceptions.
			SqlHelper.close(rsLifecycle);
			// The success message is logged only when a row was counted as inserted.
			if(affected >= 1) {
				Application.log(Level.CONFIG, "Successfully created lifecycle phase "+phase+" for MYID="+myid+" and begin="+begin);
			}
		}
		return affected;
	}

}
