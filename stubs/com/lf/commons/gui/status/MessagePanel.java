// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.status;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.Timer;

/** Shows one message until its time runs out. */
public class MessagePanel extends JLabel {

	private final Timer timer = new Timer(0, e -> setText(""));

	public MessagePanel() {
		timer.setRepeats(false);
	}

	public void showMessage(String text, MessageType type, int millis) {
		setForeground(type == MessageType.ERROR ? Color.RED : Color.BLACK);
		setText(text);
		timer.setInitialDelay(millis);
		timer.restart();
	}
}
