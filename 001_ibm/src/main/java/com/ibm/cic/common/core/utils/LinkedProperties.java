package com.ibm.cic.common.core.utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * String properties that keep the order in which they were first set.
 */
public class LinkedProperties extends LinkedHashMap {

	private static final long serialVersionUID = 1L;

	public LinkedProperties() {
		super();
	}

	public LinkedProperties(Map properties) {
		super(properties);
	}

	public String getProperty(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Sets the property and returns its previous value.
	 */
	public String setProperty(String key, String value) {
		Object old = put(key, value);
		return old == null ? null : old.toString();
	}

	public String remove(String key) {
		Object old = super.remove(key);
		return old == null ? null : old.toString();
	}

	public void putAll(LinkedProperties properties) {
		super.putAll(properties);
	}

	/**
	 * The keys in order, as a copy: the properties may be changed while it is walked.
	 */
	public Set<String> getPropertyKeys() {
		return new LinkedHashSet<String>(keySet());
	}
}
