/*
 * Owns the status bar that the Application singleton shares with all callers.
 */
package com.lf.battman.gui;

import com.lf.commons.gui.status.StatusBar;

public class GuiContext {

	private final StatusBar statusBar = new StatusBar();

	public StatusBar getStatusBar() {
		return statusBar;
	}
}
