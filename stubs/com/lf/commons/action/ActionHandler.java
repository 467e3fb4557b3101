// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.action;

import java.awt.Component;

/** Receives the command of a menu item that was chosen. */
public interface ActionHandler {
	void handleAction(String command, Component parent);
}
