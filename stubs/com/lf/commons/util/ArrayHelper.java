// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.util;

import java.util.Arrays;

public class ArrayHelper {

	// A copy of the array, of the same component type, with the element added at its end.
	public static Object[] append(Object[] array, Object element) {
		final Object[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
