/*
 * Hash set that reports each add call to its listeners after storing the element, passing whether
 * the element was new.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A set of contents that notifies its listeners of every element
 * passed to add.
 */
public class ContentSet extends HashSet  {

	private List _listeners = null;
	
	public interface IListener {
		public abstract void addedContent(ContentSet set, Object addedContent, boolean wasUnique);
	}
	
	/**
	 * The list is created on first registration. Listeners run in registration order, and one
	 * added twice is called twice.
	 */
	public void addListener(IListener listener) {
		if (_listeners == null) {
			_listeners  = new ArrayList();
		}
		_listeners.add(listener);
	}
	
	public boolean add(Object o) {
		boolean result = super.add(o);
		invokeListeners(o, result);
		return result;
	}
	
	/**
	 * A null collection adds nothing and returns false. Otherwise the inherited addAll calls add
	 * per element, so listeners hear of each one.
	 */
	public boolean addAll(Collection collection) {
		if (collection == null)
			return false;
		return super.addAll(collection);
	}
	
	private void invokeListeners(Object o, boolean isUnique) {
		if (_listeners == null)
			return;
		
		for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
			IListener li = (IListener) iter.next();
			li.addedContent(this, o, isUnique);
		}
	}
}
