package com.ibm.cic.common.core.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extends java.util.Properties and sorts the property keys (alphabetically) in the
 * enumerations it returns.
 */
public class SortedProperties extends java.util.Properties {

	public SortedProperties() {
		super();
	}

	/**
	 * @param properties
	 */
	public SortedProperties(Properties properties) {
		super(properties);
	}

	/**
	 * Return a sorted enumeration of the keys in the backing Properties object.
	 *
	 * @return an enumeration of the keys
	 */
	@SuppressWarnings("unchecked")
	public Enumeration propertyNames() {
		// Sorting uses a TreeSet, so keys must be mutually comparable; non-String keys of
		// different types throw ClassCastException.
		return createSorted(super.propertyNames());
	}

	/**
	 * Returns a sorted enumeration of the keys in this hashtable.
	 *
	 * @return  an enumeration of the keys in this hashtable.
	 * @see     Enumeration
	 * @see     #elements()
	 * @see     #keySet()
	 */
	@SuppressWarnings("unchecked")
	public synchronized Enumeration keys() {
		Enumeration enumeration = super.keys();
		return createSorted(enumeration);
	}

	/**
	 * @param enumeration
	 * @return a sorted enumeration
	 */
	@SuppressWarnings("unchecked")
	private static Enumeration createSorted(Enumeration enumeration) {
		// A set also drops duplicate keys, which the defaults chain in propertyNames can produce.
		Set elements = new TreeSet();
		for(Enumeration e = enumeration;e.hasMoreElements();) {
			elements.add(e.nextElement());
		}
		return Collections.enumeration(elements);
	}

}
