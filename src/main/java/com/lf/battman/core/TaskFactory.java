/*
 * Turns a task number into a new editor dialog for the LIFECYCLE or LOCATION table, keyed by its
 * id column. The dialog uses whichever connector DatabaseManager holds at the moment of the call.
 */
package com.lf.battman.core;

import com.lf.commons.gui.dialog.EditorDialog;

public class TaskFactory {

	public static final int LIFECYCLE_EDITOR = 1;
	public static final int LOCATION_EDITOR = 2;
	private static final TaskFactory INSTANCE = new TaskFactory();

	public static TaskFactory getInstance() {
		return INSTANCE;
	}

	// The editor dialog of the task's table on the current connector.
	public Object create(int task) {
		if(task == LIFECYCLE_EDITOR)
			return new EditorDialog("LIFECYCLE", "LIID", DatabaseManager.getConnector());
		if(task == LOCATION_EDITOR)
			return new EditorDialog("LOCATION", "LOID", DatabaseManager.getConnector());
		// Any other number, 0 included, throws instead of giving null.
		throw new IllegalArgumentException("Unknown task " + task);
	}
}
