package com.ibm.cic.author.eclipse.reader.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * String helpers of the reader.
 */
public class StringUtil {

	/**
	 * @return every string of first and then of second that is not already in the result, in order
	 */
	public static String[] createSuperset(String[] first, String[] second) {
		Set set = new LinkedHashSet(Arrays.asList(first));
		set.addAll(Arrays.asList(second));
		return (String[]) set.toArray(new String[set.size()]);
	}
}
