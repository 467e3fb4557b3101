// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.status;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class StatusBar extends JPanel {

	private final MessagePanel messagePanel = new MessagePanel();

	public StatusBar() {
		super(new BorderLayout());
		add(messagePanel);
	}

	public MessagePanel getMessagePanel() {
		return messagePanel;
	}
}
