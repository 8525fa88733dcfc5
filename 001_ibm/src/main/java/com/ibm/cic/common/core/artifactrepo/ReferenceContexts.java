package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.MapListUtil.ICollectionFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per key (an artifact, its key or its operation record), the references made to it
 * and the one context (typically the installable unit) it was first found for.
 */
public class ReferenceContexts {

	private final Map references = new HashMap();
	private final Map contexts = new HashMap();

	/**
	 * Adds a reference to the key, in a collection the factory makes on the key's first reference.
	 */
	public void rememberReference(ICollectionFactory factory, Object reference, Object key) {
		MapListUtil.addMapList(references, factory, key, reference);
	}

	/**
	 * @return the references remembered for the key; empty when there are none
	 */
	public Collection getReferences(Object key) {
		Collection refs = (Collection) references.get(key);
		return refs == null ? Collections.EMPTY_LIST : refs;
	}

	public void rememberReferenceContext(Object key, Object context) {
		contexts.put(key, context);
	}

	/**
	 * @return the context remembered for the key, or null
	 */
	public Object getReferenceContext(Object key) {
		return contexts.get(key);
	}
}
