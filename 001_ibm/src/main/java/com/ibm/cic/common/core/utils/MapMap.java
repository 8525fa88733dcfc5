package com.ibm.cic.common.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A map keyed by two keys: a map from the first key to maps from the second key to values.
 */
public class MapMap<K1, K2, V> {

	private final Map<K1, Map<K2, V>> map = new HashMap<K1, Map<K2, V>>();

	public static <K1, K2, V> MapMap<K1, K2, V> newHashHash() {
		return new MapMap<K1, K2, V>();
	}

	public V put(K1 key1, K2 key2, V value) {
		Map<K2, V> inner = map.get(key1);
		if (inner == null) {
			inner = new HashMap<K2, V>();
			map.put(key1, inner);
		}
		return inner.put(key2, value);
	}

	public V get(K1 key1, K2 key2) {
		Map<K2, V> inner = map.get(key1);
		return inner == null ? null : inner.get(key2);
	}

	public boolean containsKey(K1 key1, K2 key2) {
		Map<K2, V> inner = map.get(key1);
		return inner != null && inner.containsKey(key2);
	}
}
