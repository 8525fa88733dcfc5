package com.ibm.cic.common.core.model.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of id to a map of version to value: the first tier is this map, keyed by id, the second
 * tier a map per id, keyed by version.
 */
public class TwoTierMap extends HashMap {

	private static final long serialVersionUID = 1L;

	private final int secondTierCapacity;

	public TwoTierMap() {
		this(16, 4);
	}

	/**
	 * @param initialCapacity initial capacity of the id tier
	 * @param secondTierCapacity initial capacity of each version tier
	 */
	public TwoTierMap(int initialCapacity, int secondTierCapacity) {
		super(initialCapacity);
		this.secondTierCapacity = secondTierCapacity;
	}

	public Object get(Object id, Object version) {
		Map versions = (Map) get(id);
		return versions == null ? null : versions.get(version);
	}

	/**
	 * @return the value stored before under id and version, or null
	 */
	public Object put(Object id, Object version, Object value) {
		Map versions = (Map) get(id);
		if (versions == null) {
			versions = new HashMap(secondTierCapacity);
			put(id, versions);
		}
		return versions.put(version, value);
	}

	/**
	 * Removes the value stored under id and version, and id when no version is left.
	 * 
	 * @return the value removed, or null
	 */
	public Object remove_2(Object id, Object version) {
		Map versions = (Map) get(id);
		if (versions == null)
			return null;
		Object value = versions.remove(version);
		if (versions.isEmpty())
			remove(id);
		return value;
	}

	/**
	 * @return the values of all versions of id; empty when there are none
	 */
	public Collection getAll(Object id) {
		Map versions = (Map) get(id);
		return versions == null ? Collections.EMPTY_LIST : versions.values();
	}

	/**
	 * @return the versions stored for id; empty when there are none
	 */
	public Set keySet(Object id) {
		Map versions = (Map) get(id);
		return versions == null ? Collections.EMPTY_SET : versions.keySet();
	}
}
