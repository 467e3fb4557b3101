// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.util;

public class ArrayJoiner {

	private final String separator;
	private final String[] values;

	public ArrayJoiner(String separator, String[] values) {
		this.separator = separator;
		this.values = values;
	}

	@Override
	public String toString() {
		return String.join(separator, values);
	}
}
