package com.ibm.cic.common.core.utils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to sets of values: hashed, or keeping the order in which keys and values were
 * added; {@link #empty()} is an unmodifiable empty one.
 */
public class MapSet<K, V> extends AbstractMap<K, Set<V>> {

	private final Map<K, Set<V>> map;
	private final boolean linked;

	private MapSet(Map<K, Set<V>> map, boolean linked) {
		this.map = map;
		this.linked = linked;
	}

	public static <K, V> MapSet<K, V> newHash() {
		return new MapSet<K, V>(new HashMap<K, Set<V>>(), false);
	}

	public static <K, V> MapSet<K, V> newLinkedHash() {
		return new MapSet<K, V>(new LinkedHashMap<K, Set<V>>(), true);
	}

	public static <K, V> MapSet<K, V> empty() {
		return new MapSet<K, V>(Collections.<K, Set<V>> emptyMap(), false);
	}

	/**
	 * Adds value to the set of key; returns whether it was not there yet.
	 */
	public boolean add(K key, V value) {
		Set<V> set = map.get(key);
		if (set == null) {
			set = linked ? new LinkedHashSet<V>() : new HashSet<V>();
			map.put(key, set);
		}
		return set.add(value);
	}

	/**
	 * Adds values to the set of key; returns whether the set changed.
	 */
	public boolean addAll(K key, Collection<? extends V> values) {
		boolean changed = false;
		for (V value : values)
			changed |= add(key, value);
		return changed;
	}

	/**
	 * Whether the set of key holds value.
	 */
	public boolean contains(K key, V value) {
		Set<V> set = map.get(key);
		return set != null && set.contains(value);
	}

	/**
	 * Whether key has a set.
	 */
	public boolean contains(K key) {
		return map.containsKey(key);
	}

	public Set<V> put(K key, Set<V> value) {
		return map.put(key, value);
	}

	public Set<V> get(Object key) {
		return map.get(key);
	}

	public Set<V> remove(Object key) {
		return map.remove(key);
	}

	public Set<Map.Entry<K, Set<V>>> entrySet() {
		return map.entrySet();
	}
}
