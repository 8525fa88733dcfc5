/*
 * Holds one model object with its parent link, an ordered list of child nodes and a map of
 * properties, and calls its listeners when a property is set or a present one is removed. The
 * parent is fixed at construction, while callers add the children; nothing here sets a child's
 * parent or checks that a child is added only once.
 */
package com.ibm.cic.common.ui.internal.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The plain tree node: a model object, its parent, its child nodes and its properties.
 */
public class TreeNode implements ITreeNode {

	private Object object;

	private final ITreeNode parent;

	/**
	 * Kept in addChild order; getChildList hands out this list itself, so changes made through it
	 * show in getChildren.
	 */
	private final List children = new ArrayList();

	private final Map properties = new HashMap();

	private final List listeners = new ArrayList();

	public TreeNode(Object object, ITreeNode parent) {
		this.object = object;
		this.parent = parent;
	}

	public Object getObject() {
		return object;
	}

	/** Makes this node wrap newObject. */
	protected void updateObject(Object newObject) {
		object = newObject;
	}

	public ITreeNode getParent() {
		return parent;
	}

	public ITreeNode getGreatGrampa() {
		ITreeNode node = this;
		// Follows parent links to a node with none; a root returns itself.
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	public Object[] getChildren() {
		return children.toArray();
	}

	public List getChildList() {
		return children;
	}

	public void addChild(ITreeNode child) {
		children.add(child);
	}

	public List removeChildren() {
		List removed = new ArrayList(children);
		children.clear();
		return removed;
	}

	public boolean isAncestor(ITreeNode node) {
		// Starts at the parent, so a node is never its own ancestor.
		for (ITreeNode p = parent; p != null; p = p.getParent()) {
			if (p == node) {
				return true;
			}
		}
		return false;
	}

	public Object getProperty(Property property) {
		return properties.get(property);
	}

	public boolean getBoolProperty(Property property) {
		// A missing property, or any value but Boolean.TRUE, reads as false.
		return Boolean.TRUE.equals(properties.get(property));
	}

	public void setProperty(Property property, Object value) {
		properties.put(property, value);
		firePropertyChanged(property);
	}

	public void setProperty(Property property, boolean value) {
		setProperty(property, Boolean.valueOf(value));
	}

	public void removeProperty(Property property) {
		// Listeners hear only of removing a value that was there; a property stored with a null
		// value is removed silently.
		if (properties.remove(property) != null) {
			firePropertyChanged(property);
		}
	}

	public void addListener(IPropertyChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	private void firePropertyChanged(Property property) {
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
			((IPropertyChangeListener) it.next()).propertyChanged(this, property);
		}
	}

	public String toString() {
		return String.valueOf(object);
	}
}
