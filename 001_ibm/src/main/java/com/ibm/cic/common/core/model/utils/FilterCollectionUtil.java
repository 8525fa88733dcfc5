package com.ibm.cic.common.core.model.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterCollectionUtil {
	
    /**
     * <p>Defines a filter for filtering the contents of a collection.</p>
     * <p>To be used with <code>FilterCollectionUtil.filter</code>.</p>
     * <p>A filter overrides one of <code>include</code> and <code>retain</code>; each answers
     * through the other.</p>
     */
    public static abstract class CollectionFilter {
    	
        /** Returns <code>true</code> if the object should be included. */        
    	public boolean include(Object o) {
    		return retain(o);
    	}

        /** Returns <code>true</code> if the object should be retained. */        
    	public boolean retain(Object o) {
    		return include(o);
    	}
    }
    
    /**
     * A <code>Filter</code> which only returns objects for which the
     * given class is an instance.
     */
    public static class InstanceOfFilter extends CollectionFilter {
	    private Class type;
	    
	    public InstanceOfFilter(Class type) {
	        this.type = type;
	    }
	    
	    public boolean include(Object o) {
	        return type.isInstance(o);
	    }
	}

	/**
	 * A <code>Filter</code> which returns the objects that the given filter does not include.
	 */
	public static class NotFilter extends CollectionFilter {
		private final CollectionFilter filter;

		public NotFilter(CollectionFilter filter) {
			this.filter = filter;
		}

		public boolean include(Object o) {
			return !filter.include(o);
		}
	}

	/**
	 * Calling next without a prior hasNext that returned true throws, and every hasNext call
	 * advances the source. Null elements count as absent and end the iteration.
	 */
	public static class FilterIterator implements Iterator {
	    private Iterator oiter;
	    private CollectionFilter filter;
	    private Object next;
	
	    public FilterIterator(Iterator iter, CollectionFilter filter) {
	        this.oiter = iter;
	        this.filter = filter;
	        this.next = null;
	    }
	
	    public boolean hasNext() {
	        // Each call consumes source elements, so calling hasNext twice skips an included
	        // element.
	        this.next = null;
	        while (oiter.hasNext()) {
	            Object o = oiter.next();
	            if (filter.include(o)) {
	                this.next = o;
	                break;
	            }
	        }
	        if (next != null) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	
	    public Object next() {
	        Object n = next;
	        if (n == null) {
	            throw new NoSuchElementException();
	        }
	        next = null;
	        return n;
	    }
	
	    public void remove() {
	        throw new UnsupportedOperationException();
	    }
	}

	public static interface IteratorFactory {
	    public Iterator createIterator();
	}
	
	/** Returns the number of objects that would be included by the given filter. */
	public static int countIncluded(Iterator iter, FilterCollectionUtil.CollectionFilter filter) {
	    Iterator ti = new FilterCollectionUtil.FilterIterator(iter, filter);
	    int count = 0;
	    // This relies on hasNext advancing on its own, since next is never called.
	    while (ti.hasNext()) {
	        count++;
	    }
	    return count;
	}
	
	/**
	 * Adds the objects that would be included by the given filter. 
	 * <code>iterFact</code> is used to create an iterator to iterate through the objects.
	 */    
	public static void filter(FilterCollectionUtil.IteratorFactory iterFact, ArrayList list, FilterCollectionUtil.CollectionFilter filter) {
	    // Two passes are made, so the factory must return iterators over the same elements each
	    // time.
	    int n = countIncluded(iterFact.createIterator(), filter);
	    // Reserves room first so the list grows at most once.
	    list.ensureCapacity(list.size() + n);
	    doFilter(list, iterFact.createIterator(), filter);
	}
	
	/** Adds the objects that would be included by the given filter. */
	public static void filter(Collection original, ArrayList list, FilterCollectionUtil.CollectionFilter filter) {
	    int n = countIncluded(original.iterator(), filter);
	    list.ensureCapacity(list.size() + n);
	    doFilter(list, original.iterator(), filter);
	}
	
	/** Adds the objects that are an instance of <code>type</code>. */
	public static void filter(Collection original, ArrayList list, Class type) {
	    FilterCollectionUtil.CollectionFilter filter = new FilterCollectionUtil.InstanceOfFilter(type);
	    int n = countIncluded(original.iterator(), filter);
	    list.ensureCapacity(list.size() + n);
	    doFilter(list, original.iterator(), filter);
	}
	/** Returns the objects that would be included by the given filter. */
	public static ArrayList filter(Collection original, FilterCollectionUtil.CollectionFilter filter) {
	    ArrayList list = new ArrayList(countIncluded(original.iterator(), filter));
	    doFilter(list, original.iterator(), filter);
	    return list;
	}

	/** Returns the objects that are an instance of <code>type</code>. */
	public static ArrayList filter(Collection original, Class type) {
	    FilterCollectionUtil.CollectionFilter filter = new FilterCollectionUtil.InstanceOfFilter(type);
	    int n = countIncluded(original.iterator(), filter);
	    ArrayList list = new ArrayList(n);
	    doFilter(list, original.iterator(), filter);
	    return list;
	}

	private static void doFilter(Collection c, Iterator iter, FilterCollectionUtil.CollectionFilter filter) {
	    Iterator ti = new FilterIterator(iter, filter);
	    while (ti.hasNext()) {
	        Object t = ti.next();
	        c.add(t);
	    }
	}

}
