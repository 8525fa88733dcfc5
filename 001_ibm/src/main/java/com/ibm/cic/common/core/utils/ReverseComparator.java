package com.ibm.cic.common.core.utils;

import java.util.Comparator;

/**
 * Orders comparable objects in reverse of their natural order.
 */
public class ReverseComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return ((Comparable) o2).compareTo(o1);
	}
}
