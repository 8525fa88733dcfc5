/*
 * Copies the given properties when built, then refuses every put, putAll, remove and clear, and
 * wraps the key and entry views so changes through them throw too.
 */
package com.ibm.cic.common.core.utils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A read-only copy of properties: every change throws UnsupportedOperationException.
 */
public class UnmodifiableProperties extends LinkedProperties {

	private static final long serialVersionUID = 1L;

	private final boolean sealed;

	public UnmodifiableProperties(LinkedProperties properties) {
		super(properties);
		// While the superclass constructor copies, sealed still holds its default false, so any
		// put or putAll made during that copy goes through; only after this line do they throw.
		sealed = true;
	}

	public Object put(Object key, Object value) {
		if (sealed)
			throw new UnsupportedOperationException();
		return super.put(key, value);
	}

	public void putAll(Map map) {
		if (sealed)
			throw new UnsupportedOperationException();
		super.putAll(map);
	}

	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	public String remove(String key) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}

	public Set entrySet() {
		return Collections.unmodifiableSet(super.entrySet());
	}

	public Set keySet() {
		return Collections.unmodifiableSet(super.keySet());
	}
}
