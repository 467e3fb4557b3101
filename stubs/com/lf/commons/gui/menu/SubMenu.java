// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.menu;

/** A menu entry that holds items instead of a command. */
public class SubMenu extends MenuAction {

	private MenuAction[] items = new MenuAction[0];

	public SubMenu(String label) {
		super(label, null, null, null, null);
	}

	public MenuAction[] getItems() {
		return items;
	}

	public void setItems(MenuAction[] items) {
		this.items = items;
	}
}
