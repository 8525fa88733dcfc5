package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from keys to lists of values, in the order the keys were first added.
 */
public class MapList<K, V> extends LinkedHashMap<K, List<V>> {

	private static final long serialVersionUID = 1L;

	public static <K, V> MapList<K, V> newMapList() {
		return new MapList<K, V>();
	}

	/**
	 * Adds value to the list of key.
	 */
	public void add(K key, V value) {
		getOrCreate(key).add(value);
	}

	/**
	 * Adds the values to the list of key; the key gets a list even when there are none.
	 */
	public void addAll(K key, Collection<? extends V> values) {
		getOrCreate(key).addAll(values);
	}

	private List<V> getOrCreate(K key) {
		List<V> list = super.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			put(key, list);
		}
		return list;
	}

	public boolean contains(Object key) {
		return containsKey(key);
	}

	public Map<K, List<V>> toMap() {
		return this;
	}
}
