/*
 * Base node of the authoring model tree: each item knows its project and parent and keeps its
 * children in a hash set, so their order is not kept and equal children are stored once. Every
 * access to the set synchronizes on it, so children can be added or removed from other threads
 * while it is read. hasErrors and hasWarnings recurse through the children, and accept walks the
 * subtree depth first, going below an item only when its visit returns true.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorModelVisitor;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AuthorItem extends AuthorBuildDataContainer implements IAuthorItem {

	protected ICICProject fProject;
	protected IAuthorItem fParent;
	protected String fDisplay;

	private static final String DEF_NAME = "Unknown"; //$NON-NLS-1$
	/**
	 * Membership follows the children's equals and hashCode.
	 */
	private Set fChildren;

	public AuthorItem(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super();
		fProject = project;
		fParent = parent;
		fChildren = new HashSet();
	}

	// IAuthorItem

	public ICICProject getCICProject() {
		return fProject;
	}

	public IAuthorItem getParent() {
		return fParent;
	}

	public void setDisplayString(String value) {
		fDisplay = value;
	}

	/**
	 * Falls back to Unknown until setDisplayString gives a non-null value.
	 */
	public String getDisplayString() {
		if (fDisplay != null)
			return fDisplay;
		return DEF_NAME;
	}

	public void addChild(IAuthorItem child) {
		synchronized (fChildren) {
			fChildren.add(child);
		}
	}

	public IAuthorItem[] getChildren() {
		synchronized (fChildren) {
			// Returns a copy taken under the lock, so callers may iterate it while the set
			// changes.
			IAuthorItem[] ret = new IAuthorItem[fChildren.size()];
			ret = (IAuthorItem[]) fChildren.toArray(ret);
			return ret;
		}
	}

	public boolean hasChildren() {
		synchronized (fChildren) {
			return fChildren.size() > 0;
		}
	}

	protected void clearChildren() {
		synchronized (fChildren) {
			fChildren.clear();
		}
	}

	/**
	 * A linear scan calling each child's equals rather than the set's hash lookup, so a child such
	 * as AuthorFile can match an IFile argument.
	 */
	protected boolean containsChild(Object child) {
		synchronized (fChildren) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IAuthorItem item = (IAuthorItem) iter.next();
				if (item.equals(child))
					return true;
			}
			return false;
		}
	}

	/**
	 * True as soon as any descendant reports an error; an item with no children gives false unless
	 * a subclass adds its own check.
	 */
	public boolean hasErrors() {
		synchronized (fChildren) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IAuthorItem item = (IAuthorItem) iter.next();
				if (item.hasErrors()) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean hasWarnings() {
		synchronized (fChildren) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IAuthorItem item = (IAuthorItem) iter.next();
				if (item.hasWarnings()) {
					return true;
				}
			}
			return false;
		}
	}

	protected void removeChild(IAuthorItem child) {
		synchronized (fChildren) {
			fChildren.remove(child);
		}
	}

	public IAuthorItem[] getChildrenByType(Class type) {
		synchronized (fChildren) {
			ArrayList ret = new ArrayList();
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				Object next = iter.next();
				if (type.isInstance(next)) {
					ret.add(next);
				}
			}
			IAuthorItem[] arr = new IAuthorItem[ret.size()];
			arr = (IAuthorItem[]) ret.toArray(arr);
			ret.clear();
			ret = null;
			return arr;
		}
	}

	public void accept(IAuthorModelVisitor visitor) {
		if (visitor.visit(this)) {
			// getChildren copies the set first, so the lock is not held during the visit and the
			// visitor may change the tree.
			IAuthorItem[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].accept(visitor);
			}
		}
	}

	/** The nearest ancestor of the type; null when there is none. */
	protected IAuthorItem getFirstParentOfType(Class type) {
		IAuthorItem p = getParent();
		// Starts from the parent, so the item itself never matches.
		while (p != null && !type.isInstance(p))
			p = p.getParent();
		return p;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

}
