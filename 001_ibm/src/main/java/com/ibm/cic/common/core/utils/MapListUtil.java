package com.ibm.cic.common.core.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * utility for map-list
 */
public class MapListUtil {
	/**
	 * adds a value to an entry for a key.  No concern is made for whether the value is already
	 * in the list for the key
	 * 
	 * @param map
	 * @param fact
	 * @param key
	 * @param value
	 */
	public static void addMapList(Map map, ICollectionFactory fact, Object key, Object value) {
		// The value is appended even when an equal one is already present, so a list collection
		// can end up holding duplicates.
		Collection coll = getCollectionForAdd(map, fact, key);
		coll.add(value);
	}
	
	/**
	 * getCollectionForAdd
	 * @param map
	 * @param fact
	 * @param key
	 * @return Collection for the input key
	 */
	@SuppressWarnings("unchecked")
	public static Collection getCollectionForAdd(Map map, ICollectionFactory fact, Object key) {
		// A null mapping is treated the same as no mapping, so a key explicitly mapped to null
		// gets a fresh collection.
		Collection coll = (Collection) map.get(key);
		if (coll == null) {
			// The factory is only called on first use of a key, and its collection is stored
			// before being returned so later adds share it.
			coll = fact.createCollection();
			map.put(key, coll);
		}
		return coll;
	}

	/**
	 * Adds a value item in the map list only if one like it does not already exist.  If not, add.
	 * @param map
	 * @param fact
	 * @param key
	 * @param value
	 * @param comp
	 * @return true if the item was added, false if it already exists
	 */
	public static boolean addMapListIfNew(Map map, ICollectionFactory fact, Object key, Object value, IEquals comp) {
		// The key's collection is created even when the value turns out to be a duplicate, so an
		// empty collection may be left in the map.
		Collection coll = getCollectionForAdd(map, fact, key);
		for (Iterator iter = coll.iterator();iter.hasNext();) {
			Object next = iter.next();
			// With no comparator, the stored element's equals is called, so a null stored element
			// throws NullPointerException.
			boolean eq = (comp == null ? next.equals(value) : comp.equals(next, value));
			if (eq) {
				//matches one
				return false;
			}
		}
		coll.add(value);
		return true;		
	}
	
	@SuppressWarnings("unchecked")
	public static Collection getMapList(Map map, Object key) {
		// Returns null when the key is absent; callers that iterate should use
		// getMapListEmptyIfNone.
		return (Collection) map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public static Collection getMapListEmptyIfNone(Map map, Object key) {
		Collection c = getMapList(map, key);
		if (c == null) {
			// The shared immutable empty list is returned, so adding to the result throws
			// UnsupportedOperationException when the key is absent.
			return Collections.EMPTY_LIST;
		}
		return c;
	}
	
	/**
	 * Interface that creates a collection
	 */
	public interface ICollectionFactory {

		/**
		 * createCollection
		 * @return Collection
		 */
		public abstract Collection createCollection();

	}

	/**
	 * Interface to compare two objects
	 */
	public interface IEquals {

		/**
		 * equals
		 * @param o1
		 * @param o2
		 * @return boolean indicating if object equals
		 */
		public abstract boolean equals(Object o1, Object o2);

	}
}
