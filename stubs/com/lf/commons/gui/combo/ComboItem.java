// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.combo;

/** A combo entry: a code that is shown by its label. */
public class ComboItem {

	private final String code;
	private final String label;

	public ComboItem(String code, String label) {
		this.code = code;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
