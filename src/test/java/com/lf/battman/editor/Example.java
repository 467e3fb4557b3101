/*
 * Builds an in-memory database from schema.sql and registers its connector with DatabaseManager,
 * which is where TaskFactory's dialogs take theirs. It then adds sample rows and opens each editor
 * in turn, printing each editor's return value and the status text it leaves.
 */
package com.lf.battman.editor;

import com.lf.battman.core.Application;
import com.lf.battman.core.DatabaseManager;
import com.lf.commons.db.DbConnector;
import com.lf.commons.gui.status.MessagePanel;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Date;

/**
 * The caller's part: an in-memory database made from the shipped schema, a few locations, two
 * phases, then both editor dialogs. Run it with: mvn -B test-compile exec:java
 */
public class Example {

	// Connects the program to a new in-memory Derby database made from the shipped schema.
	static DbConnector createDatabase(String name) throws Exception {
		// connect replaces the program's current connector, so every editor called later works on
		// this database.
		final DbConnector conn = DatabaseManager.connect("jdbc:derby:memory:" + name + ";create=true", "app", "");
		final String schema = new String(Example.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
		try (Statement st = conn.getConnection().createStatement()) {
			// The schema is split at every semicolon, so a semicolon inside a string or a comment
			// would also cut a statement in two. Blank pieces, such as the one after the last
			// semicolon, are skipped.
			for(String sql: schema.split(";"))
				if(!sql.isBlank())
					st.execute(sql);
		}
		return conn;
	}

	static void addLocation(Connection jdbc, int loid, String name, String rowstate) throws Exception {
		// The values are positional, so they follow LOCATION's column order in the schema: id,
		// name, two fixed values, then row state.
		try (PreparedStatement st = jdbc.prepareStatement("insert into LOCATION values (?, ?, 'Bavaria', 'C', ?)")) {
			st.setInt(1, loid);
			st.setString(2, name);
			st.setString(3, rowstate);
			st.executeUpdate();
		}
	}

	public static void main(String[] args) throws Exception {
		final DbConnector conn = createDatabase("example");
		final Connection jdbc = conn.getConnection();
		addLocation(jdbc, 1, "Garage", "A");
		addLocation(jdbc, 2, "Cellar", "A");
		addLocation(jdbc, 3, "Old shed", "D");
		// Thirty days in milliseconds is 2,592,000,000. That is more than int allows
		// (2,147,483,647), so the 30L keeps the product in long.
		final Date monthAgo = new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		System.out.println("insertPhase NEW: " + LifecycleEditor.insertPhase(conn, jdbc, 42, "NEW", monthAgo));
		System.out.println("insertPhase DEPLOYED: " + LifecycleEditor.insertPhase(conn, jdbc, 42, "DEPLOYED", new Date()));
		final MessagePanel status = Application.getInstance().getGui().getStatusBar().getMessagePanel();
		// This blocks until the modal location dialog is closed. The status text is printed after
		// it so that it shows this editor's message.
		System.out.println("editLocation: " + LocationEditor.editLocation(new String[] {"1", "2", "3"}, 1, "Locations"));
		System.out.println("Status: " + status.getText());
		System.out.println("editLifecycle: " + LifecycleEditor.editLifecycle(new String[] {"1", "2"}, 1, 1, "Lifecycle of battery 42"));
		System.out.println("Status: " + status.getText());
	}
}
