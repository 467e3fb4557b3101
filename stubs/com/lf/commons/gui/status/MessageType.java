// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.status;

public enum MessageType {
	INFO, ERROR
}
