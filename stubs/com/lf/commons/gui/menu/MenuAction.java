// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.menu;

import com.lf.commons.action.ActionHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** A menu item's action: using it hands its command to the binder. */
public class MenuAction extends AbstractAction {

	private final String command;
	private final ActionHandler binder;
	private final Component parent;

	public MenuAction(String label, String command, Icon icon, ActionHandler binder, Component parent) {
		super(label, icon);
		this.command = command;
		this.binder = binder;
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(binder != null)
			binder.handleAction(command, parent);
	}
}
