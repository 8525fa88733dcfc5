package com.ibm.cic.dev.core.model.internal;

import java.util.Comparator;

/**
 * Orders the items of a property file (properties and comments) by their line in the file.
 */
public class PropFileComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		if (o1 instanceof AuthorPropFileItem && o2 instanceof AuthorPropFileItem)
			return ((AuthorPropFileItem) o1).getLineNumber() - ((AuthorPropFileItem) o2).getLineNumber();
		return String.valueOf(o1).compareTo(String.valueOf(o2));
	}
}
