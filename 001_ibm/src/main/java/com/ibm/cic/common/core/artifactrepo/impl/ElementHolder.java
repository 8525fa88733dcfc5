/*
 * Tracks a tree of element holders, where each holder caches the child holders that its references
 * resolved to and logs which holders below it changed. resolveRef fills the cache through the
 * subclass's doResolveRef, and closeHolder takes a child out of its parent's cache and detaches
 * it. The static helpers walk container links from an element up to its holder, and parent links
 * from a holder up to the root. The record methods store Update flags in a holder and then pass a
 * sub-holder flag up through every parent, so the root's log reflects changes anywhere beneath it.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.utils.IndentWriter;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public abstract class ElementHolder {

	/**
	 * A bit set that describes how a holder changed. The low three bits cover element changes and
	 * the higher bits cover holder-level events, so matches can test either group separately.
	 */
	public static class Update {

		public final static int FLAG_ADDED_ELEMENTS = 0x0001;
		public final static int FLAG_REMOVED_ELEMENTS = 0x0002;
		public final static int FLAG_MODIFIED_ELEMENTS = 0x0004;

		public final static int FLAG_CHANGED_ELEMENTS  = FLAG_ADDED_ELEMENTS|FLAG_REMOVED_ELEMENTS|FLAG_MODIFIED_ELEMENTS;
		
		public final static int FLAG_NEW_HOLDER = 0x0010;
		public final static int FLAG_SUB_HOLDER_MODIFIED = 0x0020;
		
		
		int flags;
		
		Update(int flags) {
			this.flags = flags;
		}
		
		public int getFlags() {
			return flags;
		}
		/**
		 * @param orCombinedFlags
		 * @return
		 */
		public int addFlags(int orCombinedFlags) {
			flags |= orCombinedFlags;
			return flags;
		}
		/**
		 * @param orCombinedFlags
		 * @return
		 */
		public boolean matches(int orCombinedFlags) {
			// True when any bit of the argument is set, not only when all of them are;
			// matches(0x0003) holds for flags 0x0002.
			if ((flags & orCombinedFlags) != 0) {
				return true;
			}
			return false;
		}
		public boolean hadChangedElements() {
			return matches(FLAG_CHANGED_ELEMENTS);
		}
		public boolean hasChanges() {
			return matches(FLAG_CHANGED_ELEMENTS|FLAG_NEW_HOLDER|FLAG_SUB_HOLDER_MODIFIED);
		}

		/**
		 * Lists each set flag followed by a space; flags 0x0011 give "ADDED NEW_HOLDER ", and an
		 * empty set gives NO CHANGES.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			if (matches(FLAG_ADDED_ELEMENTS)) {
				sb.append("ADDED "); //$NON-NLS-1$
			}
			if (matches(FLAG_REMOVED_ELEMENTS)) {
				sb.append("REMOVED "); //$NON-NLS-1$
			}
			if (matches(FLAG_MODIFIED_ELEMENTS)) {
				sb.append("MODIFIED "); //$NON-NLS-1$
			}
			if (matches(FLAG_NEW_HOLDER)) {
				sb.append("NEW_HOLDER "); //$NON-NLS-1$
			}
			if (matches(FLAG_SUB_HOLDER_MODIFIED)) {
				sb.append("SUB_HOLDER_MODIFIED "); //$NON-NLS-1$
			}
			if (sb.length() == 0) {
				sb.append("NO CHANGES"); //$NON-NLS-1$
			}
			return sb.toString();
		}
		
	}

	public interface IHasHREF extends IElementHasContainer {
		String getHREF();
	}
	
	public interface URLElementHolder {
		URL getURL();
	}
	public interface PathElementHolder {
		IPath getPath();
	}
	
	
	interface IElementHasContainer {
		public Object getContainerObject();
		public Object releaseContainer();
	}
	
	private Object errorObject;
	/**
	 * Caches each reference against the holder it resolved to. resolveRef fills it, and
	 * getOpenHolder, getReferenceTo and closeHolder read it; lookups use the reference's equals
	 * and hashCode.
	 */
	private Map resolvedReferenced = new HashMap();

	/**
	 * Change log keyed by holder, with an Update as each value, kept in the order the holders were
	 * first recorded.
	 */
	private LinkedHashMap holderUpdates = new LinkedHashMap();
	
	private ElementHolder parentHolder;

	/**
	 * @param parentHolder
	 */
	protected ElementHolder(ElementHolder parentHolder) {
		this.parentHolder = parentHolder;
	}


	public ElementHolder getParentHolder() {
		return parentHolder;
	}

	public ElementHolder releaseParentHolder() {
		ElementHolder ph = parentHolder;
		parentHolder = null;
		return ph;
	}
	
	/**
	 * userstring of the element holder
	 * @return the user string
	 */
	public abstract String getHolderUserString();
	
	public Object getErrorObject() {
		return errorObject;
	}
	/**
	 * @param errorObject
	 */
	public void setErrorObject(Object errorObject) {
		this.errorObject = errorObject;
	}
	/**
	 * @return the location 
	 */
	public abstract String getLocation();
	
	/**
	 * @param ref
	 * @return
	 */
	protected ElementHolder getOpenHolder(IHasHREF ref) {
		ElementHolder eh = (ElementHolder) resolvedReferenced.get(ref);
		return eh;
	}
	
	/**
	 * The entry is dropped and the parent link cleared only while the parent still maps some
	 * reference to this holder; otherwise the holder stays attached.
	 */
	public void closeHolder() {
		ElementHolder ph = getParentHolder();
		if (ph != null) {
			IHasHREF href = ph.getReferenceTo(this);
			if (href != null) {
				ph.resolvedReferenced.remove(href);
				releaseParentHolder();
			}
		}
	}
	
	/**
	 * A linear scan that compares values by identity. If several references resolved to the same
	 * holder, hash map order decides which one is returned; null means no match.
	 */
	public IHasHREF getReferenceTo(ElementHolder eh) {
		for (Iterator iter = resolvedReferenced.entrySet().iterator();iter.hasNext();) {
			Map.Entry me = (Map.Entry) iter.next();
			if (me.getValue() == eh) {
				return (IHasHREF) me.getKey();
			}
		}
		return null;
	}
	
	// ====================================================
	// resolving of references
	// ====================================================
	
	/**
	 * @param ref
	 * @return
	 * @throws IOException
	 */
	protected ElementHolder resolveRef(IHasHREF ref) throws IOException {
		// Resolves each key once and reuses the cached holder afterwards. A null result is stored
		// too, but getOpenHolder then reports it as absent, so the next call resolves again. An
		// IOException from doResolveRef leaves the cache unchanged.
		if (ref == null) {
			throw new NullPointerException();
		}
		ElementHolder eh = getOpenHolder(ref);
		if (eh == null) {
			eh = doResolveRef(ref);
			resolvedReferenced.put(ref, eh);
		}
		
		return eh;
	}
	/**
	 * @param ref
	 * @return
	 * @throws IOException
	 */
	protected abstract ElementHolder doResolveRef(IHasHREF ref) throws IOException;

	/**
	 * Prefers a non-null URL and otherwise uses the path. An object that is neither kind, or a URL
	 * holder with a null URL that is not also a path holder, ends in AssertionError.
	 */
	protected static String getLocation(Object holder) {
		if (holder instanceof URLElementHolder) {
			URLElementHolder urlHolder = (URLElementHolder)holder;
			URL url = urlHolder.getURL();
			if (url != null) {
				return url.toString();
			}
		}
		if (holder instanceof PathElementHolder) {
			PathElementHolder pathHolder = (PathElementHolder)holder;
			
			return pathHolder.getPath().toString();
		}
		throw new AssertionError();
	}

	/**
	 * Walks container links upward and returns the first ElementHolder it meets, or the first
	 * container that cannot be walked further. A null container returns the last element reached.
	 * The argument must not be null.
	 */
	public static Object getRootObject(IElementHasContainer hasContainer) {
		IElementHasContainer current;
		Object objContainer;
		current = hasContainer;
		do {
			objContainer = current.getContainerObject();
			if (objContainer == null) break;
			
			if (objContainer instanceof ElementHolder) {
				ElementHolder holder = (ElementHolder) objContainer;
				return  holder;
			}
			if (objContainer instanceof IElementHasContainer) {
				current = (IElementHasContainer) objContainer;
			} else {
				return objContainer;
			}
		} while (true);
		
		return current;
	}
	/**
	 * Follows parent links to the holder that has none; a holder without a parent is its own root.
	 */
	public static ElementHolder getRootHolder(ElementHolder holder) {
		ElementHolder ph;
		ElementHolder current;
		current = holder;
		do {
			ph = current.getParentHolder();
			if (ph == null) break;
			current = ph;
		} while (true);
		
		return current;
	}
	public static ElementHolder getRootHolder(IElementHasContainer element) {
		ElementHolder holder = getHolder(element);
		if (holder != null) {
			return getRootHolder(holder);
		}
		return null;
	}
	
	public static ElementHolder getHolder(IElementHasContainer hasContainer) {
		Object rootObject = getRootObject(hasContainer);
		if (rootObject instanceof ElementHolder) {
			ElementHolder holder = (ElementHolder) rootObject;
			return holder;
		}
		return null;
	}
	
	private static IElementHasContainer asElementHasContainer(Object obj) {
		if (obj instanceof IElementHasContainer) {
			return (IElementHasContainer) obj;
		}
		return null; 
	}

	/**
	 * When obj or its container is a holder, the answer is the reference in the parent that
	 * resolved that holder, or that reference's own container when gotoRefsContainer is set. This
	 * lets navigation cross from a child holder back into the parent's elements. A holder with no
	 * parent yields null.
	 */
	public static IElementHasContainer getContainer(Object obj, boolean resolve, boolean gotoRefsContainer) {
		IElementHasContainer hasContainer = asElementHasContainer(obj);
		Object container = obj;
		if (hasContainer != null) {
			container = hasContainer.getContainerObject();
		}
		if (container instanceof ElementHolder) {
			ElementHolder holder = (ElementHolder) container;
			ElementHolder parentHolder = holder.getParentHolder();
			if (parentHolder == null) return null;
			IHasHREF ref = parentHolder.getReferenceTo(holder);
			if (ref != null) {
				if (gotoRefsContainer) {
					return asElementHasContainer(ref.getContainerObject());				
				}
				return ref;
			} 
		}
		return asElementHasContainer(container);
	}
	/**
	 * @param updateHolder
	 * @param holder
	 * @param flags
	 */
	static void recordUpdate(ElementHolder updateHolder, ElementHolder holder, int flags) {
		// The first entry for a key also gets FLAG_NEW_HOLDER, so every entry in a log reports
		// hasChanges.
		Update update = (Update) updateHolder.holderUpdates.get(holder);
		if (update == null) {
			update = new Update(flags|Update.FLAG_NEW_HOLDER);
			updateHolder.holderUpdates.put(holder, update);
		} else {
			update.addFlags(flags);
		}
		// Passes the change upward, and the root records itself unless it is the holder that
		// changed. Example: with child C under root R, recordAddElements(C) leaves C's log as
		// C=ADDED|NEW_HOLDER, and R's log as C=SUB_HOLDER_MODIFIED|NEW_HOLDER and
		// R=SUB_HOLDER_MODIFIED|NEW_HOLDER.
		ElementHolder grandParent = updateHolder.getParentHolder();
		if (grandParent != null) {
			recordUpdate(grandParent, updateHolder, Update.FLAG_SUB_HOLDER_MODIFIED);
		} else if (updateHolder != holder){
			recordUpdate(updateHolder, updateHolder, Update.FLAG_SUB_HOLDER_MODIFIED);
		}
	}
	/**
	 * @param holder
	 */
	public static void recordRemoveElements(ElementHolder holder) {
		recordUpdate(holder, holder, Update.FLAG_REMOVED_ELEMENTS);
	}
	public static void recordAddElements(ElementHolder holder) {
		recordUpdate(holder, holder, Update.FLAG_ADDED_ELEMENTS);
	}
	public static void recordModifiedElements(ElementHolder holder) {
		recordUpdate(holder, holder, Update.FLAG_MODIFIED_ELEMENTS);
	}
	public Collection getHolderUpdates() {
		// A read-only view of the log entries, each mapping a holder to its Update, in
		// first-recorded order.
		return Collections.unmodifiableCollection(holderUpdates.entrySet());
	}
	public Update getHolderUpdate(ElementHolder holder) {
		return (Update)holderUpdates.get(holder);
	}

	public boolean isDirty() {
		return !holderUpdates.isEmpty();
	}

	/**
	 * Dumps this holder
	 * @param writer the writer to dump on
	 * @param noLocationChecks
	 */
	public abstract void dump(IndentWriter writer, boolean noLocationChecks);


	
}
