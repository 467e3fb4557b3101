package com.lf.battman.core;

import com.lf.battman.gui.GuiContext;
import com.lf.commons.db.DbConnector;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one application instance, with the texts and queries that the classes declare in their
 * annotations.
 */
public class Application {

	private static final Logger LOG = Logger.getLogger("com.lf.battman");
	// Table placeholders are upper case, such as %LOCATION%; value placeholders are lower case.
	private static final Pattern TABLE = Pattern.compile("%([A-Z][A-Z0-9_]*)%");
	private static Application instance;

	private final GuiContext gui = new GuiContext();
	private final DataStore dataStore = new DataStore();

	public static synchronized Application getInstance() {
		if(instance == null)
			instance = new Application();
		return instance;
	}

	public GuiContext getGui() {
		return gui;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	// The text of the key in the @Messages of the class's constructors, or null.
	public static String getText(Class<?> cls, String key) {
		for(Constructor<?> constructor: cls.getDeclaredConstructors()) {
			final Messages messages = constructor.getAnnotation(Messages.class);
			if(messages != null)
				for(Message message: messages.value())
					if(message.key().equals(key))
						return message.text();
		}
		return null;
	}

	// The sql of the key in the class's @Queries, or null; with resolve, every table placeholder
	// is resolved through the connector.
	public static String getQuery(Class<?> cls, String key, DbConnector conn, boolean resolve) {
		for(Query query: cls.getAnnotation(Queries.class).value()) {
			if(query.key().equals(key)) {
				String sql = query.sql();
				final Matcher tables = TABLE.matcher(query.sql());
				while(resolve && tables.find())
					sql = conn.resolveTable(sql, tables.group(1));
				return sql;
			}
		}
		return null;
	}

	public static void log(Level level, String msg) {
		LOG.log(level, msg);
	}
}
