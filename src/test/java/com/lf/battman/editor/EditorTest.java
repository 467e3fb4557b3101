/*
 * JUnit tests that run the phase helpers, the row queries and both editor dialogs against one
 * in-memory Derby database, built once in @BeforeClass. All tests share that database, so each
 * lifecycle test uses its own MYID (7, 8 or 9) to keep clear of rows that other tests add. The
 * dialog tests start a Swing timer before making the blocking editor call; the timer drives the
 * modal dialog on the event thread. The outcome is then read from the status panel the editors
 * report to.
 */
package com.lf.battman.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lf.battman.core.Application;
import com.lf.battman.core.DatabaseManager;
import com.lf.commons.db.DbConnector;
import com.lf.commons.db.SqlHelper;
import com.lf.commons.gui.dialog.EditorDialog;
import com.lf.commons.gui.menu.MenuAction;
import com.lf.commons.gui.menu.SubMenu;
import com.lf.commons.gui.status.MessagePanel;
import com.lf.commons.util.OrderedMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditorTest {

	/**
	 * This is the same URL that Example.createDatabase("test") builds. Reconnecting with it
	 * therefore reaches the existing in-memory database, because Derby's create=true connects to a
	 * database that already exists.
	 */
	private static final String URL = "jdbc:derby:memory:test;create=true";
	private static final int READ_ONLY = ResultSet.CONCUR_READ_ONLY;
	/**
	 * 8:00 on a fixed day; the once-a-day test pairs it with 20:30 on that same day.
	 */
	private static final Date MORNING = new GregorianCalendar(2026, 0, 5, 8, 0).getTime();
	private static DbConnector conn;
	private static Connection jdbc;
	private static MessagePanel status;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// This also makes the new connector the program's current one in DatabaseManager, which is
		// where the editors find it.
		conn = Example.createDatabase("test");
		jdbc = conn.getConnection();
		Example.addLocation(jdbc, 1, "Garage", "A");
		// The apostrophe is there for queryLocationByNameTakesAQuote.
		Example.addLocation(jdbc, 2, "O'Brien's shed", "A");
		// Row state 'D' is bit 2 in SqlHelper.rowStates, so this row is found only when the state
		// includes 2.
		Example.addLocation(jdbc, 3, "Old cellar", "D");
		// Row 4 is the one that editLocationSavesAnEditedRow renames to Barn.
		Example.addLocation(jdbc, 4, "Attic", "A");
		// Application is a singleton, so this is the same panel the editors write their messages
		// to.
		status = Application.getInstance().getGui().getStatusBar().getMessagePanel();
	}

	// Phases: names, labels, validity, combo and menu

	@Test
	public void phaseNamesInMenuOrder() {
		final OrderedMap<String, String> names = LifecycleEditor.getPhaseNames();
		assertEquals(13, names.size());
		assertEquals("NEW", names.keyList().get(0));
		assertEquals("EOL", names.keyList().get(12));
		assertEquals("Given Away", names.get("GIVENAWAY"));
	}

	@Test
	public void toPhaseNamesKeepsInputOrderAndRejectsUnknownCodes() {
		// Duplicates and input order are kept. One unknown code rejects the whole array.
		assertArrayEquals(new String[] {"Idle", "New", "Idle"}, LifecycleEditor.toPhaseNames(new String[] {"IDLE", "NEW", "IDLE"}));
		assertThrows(IllegalArgumentException.class, () -> LifecycleEditor.toPhaseNames(new String[] {"NEW", "BROKEN"}));
	}

	@Test
	public void isValidPhaseMatchesExactCodesOnly() {
		assertTrue(LifecycleEditor.isValidPhase("CUST3"));
		assertFalse(LifecycleEditor.isValidPhase("eol"));
		// null is expected to give false rather than throw.
		assertFalse(LifecycleEditor.isValidPhase(null));
	}

	@Test
	public void fillPhaseComboPreselectsCurrentPhase() {
		final JComboBox<Object> combo = new JComboBox<>();
		LifecycleEditor.fillPhaseCombo(combo, "RETOUR");
		assertEquals(13, combo.getItemCount());
		assertEquals("Retour", combo.getSelectedItem().toString());
		final JComboBox<Object> unknown = new JComboBox<>();
		// A code that matches no phase, here because of lower case, leaves the first entry, New,
		// selected.
		LifecycleEditor.fillPhaseCombo(unknown, "retour");
		assertEquals("New", unknown.getSelectedItem().toString());
	}

	@Test
	public void phaseMenuHandsChosenCodeToBinder() {
		final List<String> chosen = new ArrayList<>();
		final MenuAction[] menu = LifecycleEditor.createPhaseMenu(null, (command, parent) -> chosen.add(command));
		assertEquals(1, menu.length);
		assertEquals("Set Lifecycle Phase", menu[0].getValue(Action.NAME));
		final MenuAction[] items = ((SubMenu) menu[0]).getItems();
		assertEquals(13, items.length);
		assertEquals("Defect", items[4].getValue(Action.NAME));
		// The MenuAction stub ignores the event, so null is enough to fire the binder.
		items[4].actionPerformed(null);
		assertEquals(List.of("DEFECT"), chosen);
	}

	// Lifecycle rows

	@Test
	public void insertPhaseAddsAPhaseOnceADay() throws Exception {
		final Date evening = new GregorianCalendar(2026, 0, 5, 20, 30).getTime();
		assertEquals(1, LifecycleEditor.insertPhase(conn, jdbc, 7, "IDLE", MORNING));
		// A second IDLE for MYID 7 on the same day, 12.5 hours later, is expected to add no row
		// and return 0.
		assertEquals(0, LifecycleEditor.insertPhase(conn, jdbc, 7, "IDLE", evening));
		// State 1 selects active rows only, which is the 'A' list from SqlHelper.rowStates.
		final ResultSet rs = LifecycleEditor.queryLifecycleByMyid(conn, jdbc, 7, 1, READ_ONLY);
		assertTrue(rs.next());
		assertEquals("IDLE", rs.getString("LIPHASE"));
		// The creator column is expected to hold the login user "app" that the connector was
		// opened with.
		assertEquals("app", rs.getString("LICRUSER"));
		assertEquals("A", rs.getString("LIROWSTATE"));
		assertFalse(rs.next());
	}

	@Test
	public void queryLifecycleByIdsFindsTheseRows() throws Exception {
		LifecycleEditor.insertPhase(conn, jdbc, 8, "NEW", MORNING);
		LifecycleEditor.insertPhase(conn, jdbc, 8, "EOL", MORNING);
		// The test takes the first LIID returned for MYID 8 and expects it to be the NEW row.
		final List<String> liids = values(LifecycleEditor.queryLifecycleByMyid(conn, jdbc, 8, 1, READ_ONLY), "LIID");
		final String[] first = {liids.get(0)};
		assertEquals(List.of("NEW"), values(LifecycleEditor.queryLifecycleByIds(conn, jdbc, first, 1, READ_ONLY), "LIPHASE"));
	}

	@Test
	public void emptyIdListsAreRejected() {
		// Empty id arrays are pinned as throwing NullPointerException, not as giving an empty
		// result.
		assertThrows(NullPointerException.class, () -> LifecycleEditor.queryLifecycleByIds(conn, jdbc, new String[0], 1, READ_ONLY));
		assertThrows(NullPointerException.class, () -> LocationEditor.queryLocationByIds(conn, jdbc, new String[0], 1, READ_ONLY));
	}

	// Location rows

	@Test
	public void queryLocationByNameTakesAQuote() throws Exception {
		assertEquals(List.of("2"), values(LocationEditor.queryLocationByName(conn, jdbc, "O'Brien's shed", 1, READ_ONLY), "LOID"));
	}

	@Test
	public void queryLocationByIdsFindsDeletedRowsOnlyWithBit2() throws Exception {
		// " 003" still matches LOID 3 despite the space and the zeros. State 1 gives only row 1,
		// because row 3 is 'D'; state 3 is bits 1|2, the list ('A','D'), and gives both rows.
		final String[] loids = {"1", " 003"};
		assertEquals(List.of("1"), values(LocationEditor.queryLocationByIds(conn, jdbc, loids, 1, READ_ONLY), "LOID"));
		assertEquals(2, values(LocationEditor.queryLocationByIds(conn, jdbc, loids, 3, READ_ONLY), "LOID").size());
	}

	@Test
	public void findLocationIdByNameInAnyRowState() {
		// Row 3 is deleted but is still found, so the lookup ignores row state; a name that
		// matches nothing gives null.
		assertEquals(Integer.valueOf(3), LocationEditor.findLocationIdByName(conn, jdbc, "Old cellar"));
		assertNull(LocationEditor.findLocationIdByName(conn, jdbc, "Nowhere"));
	}

	@Test
	public void getQueryResolvesEveryTablePlaceholderWithItsFlag() {
		final String sql = Application.getQuery(LocationEditor.class, "QUERY_LOCATION_ALL", conn, true);
		// Application's TABLE pattern matches only upper-case names, so %LOCATION% is replaced.
		// Lower-case %rowstates% is left for a later step, and with resolve false %LOCATION% stays
		// as well.
		assertFalse(sql.contains("%LOCATION%"));
		assertTrue(sql.contains("%rowstates%"));
		assertTrue(Application.getQuery(LocationEditor.class, "QUERY_LOCATION_ALL", conn, false).contains("%LOCATION%"));
	}

	// The editor dialogs

	@Test(timeout = 20000)
	public void editLocationSavesAnEditedRow() {
		// The timer has to be armed first because editLocation shows a modal dialog and returns
		// only after it closes.
		whenShown(dialog -> {
			((JTable) find(dialog, c -> c instanceof JTable)).setValueAt("Barn", 0, 1);
			click(dialog, "OK");
		});
		// Only the saved record is returned, so the size is 1.
		assertEquals(1, LocationEditor.editLocation(new String[] {"4"}, 1, "Locations").size());
		assertEquals("Successfully updated location data", status.getText());
		assertEquals(Integer.valueOf(4), LocationEditor.findLocationIdByName(conn, jdbc, "Barn"));
	}

	@Test(timeout = 20000)
	public void editLifecycleCancelKeepsTheRows() throws Exception {
		// MYID 9 belongs to this test alone, so the query below finds just this row.
		LifecycleEditor.insertPhase(conn, jdbc, 9, "NEW", MORNING);
		final String[] liids = values(LifecycleEditor.queryLifecycleByMyid(conn, jdbc, 9, 1, READ_ONLY), "LIID").toArray(new String[0]);
		whenShown(dialog -> {
			((JTable) find(dialog, c -> c instanceof JTable)).setValueAt("EOL", 0, 3);
			click(dialog, "Cancel");
		});
		// Cancel is expected to give an empty list, not null, and the edited phase in column 3 is
		// discarded.
		assertTrue(LifecycleEditor.editLifecycle(liids, 1, 1, null).isEmpty());
		assertEquals("Lifecycle phase data remains unchanged", status.getText());
		assertEquals(List.of("NEW"), values(LifecycleEditor.queryLifecycleByIds(conn, jdbc, liids, 1, READ_ONLY), "LIPHASE"));
	}

	@Test
	public void editLocationReportsIdsThatCannotBeLoaded() {
		// The id "x" matches no location, so the editor reports an error and returns an empty
		// list.
		assertTrue(LocationEditor.editLocation(new String[] {"x"}, 1, null).isEmpty());
		assertEquals("Error: Location data could not be opened!", status.getText());
	}

	@Test
	public void editorsNeedAConnectedDatabase() throws Exception {
		// Connecting anew and closing its JDBC connection leaves DatabaseManager holding a closed
		// connector. The static conn and jdbc fields still refer to the first, open one.
		DatabaseManager.connect(URL, "app", "").getConnection().close();
		try {
			// With no live database the editor is expected to give null, which differs from the
			// empty list of a cancel.
			assertNull(LifecycleEditor.editLifecycle(new String[] {"1"}, 1, 1, null));
			assertEquals("Please connect to a database first", status.getText());
		} finally {
			// This restores a live connector for the tests that run later; the in-memory database
			// and its rows are unchanged.
			DatabaseManager.connect(URL, "app", "");
		}
	}

	/**
	 * Reads every row of the column as a string, then closes the result set and its statement
	 * through SqlHelper.
	 */
	private static List<String> values(ResultSet rs, String column) throws Exception {
		final List<String> values = new ArrayList<>();
		while(rs.next())
			values.add(rs.getString(column));
		SqlHelper.close(rs);
		return values;
	}

	// Runs the action on the event thread once an editor dialog is showing.
	private static void whenShown(Consumer<EditorDialog> action) {
		// A Swing timer fires on the event thread every 50 ms and polls until a dialog is up.
		// Window.getWindows also lists disposed dialogs from earlier tests, which is why isShowing
		// is checked.
		final Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for(Window window: Window.getWindows()) {
				if(window instanceof EditorDialog && window.isShowing()) {
					// Stopping the timer first keeps the action from running again on the next
					// tick while the dialog is still open.
					timer.stop();
					action.accept((EditorDialog) window);
				}
			}
		});
		timer.start();
	}

	/**
	 * Depth-first search in component order that returns the first match, or null. A matching
	 * container is returned without looking inside it.
	 */
	private static Component find(Container root, Predicate<Component> match) {
		for(Component child: root.getComponents()) {
			final Component found = match.test(child) ? child : child instanceof Container ? find((Container) child, match) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	/**
	 * If no button has this text, find gives null and doClick throws a NullPointerException.
	 */
	private static void click(Container root, String text) {
		((JButton) find(root, c -> c instanceof JButton && ((JButton) c).getText().equals(text))).doClick();
	}
}
