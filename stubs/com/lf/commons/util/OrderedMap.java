// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** A map that keeps its insertion order. */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {

	public OrderedMap(int capacity) {
		super(capacity);
	}

	public List<K> keyList() {
		return new ArrayList<>(keySet());
	}
}
