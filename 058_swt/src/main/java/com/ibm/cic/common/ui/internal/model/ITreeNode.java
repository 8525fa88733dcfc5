package com.ibm.cic.common.ui.internal.model;

import java.util.List;

/**
 * A node of a viewer's tree: it wraps a model object, knows its parent and its child nodes, and keeps properties
 * whose changes its listeners hear of.
 */
public interface ITreeNode {

	Object getObject();

	ITreeNode getParent();

	/** @return the topmost ancestor of this node (this node when it has no parent) */
	ITreeNode getGreatGrampa();

	/** @return the child nodes */
	Object[] getChildren();

	/** @return the child nodes, the live list */
	List getChildList();

	void addChild(ITreeNode child);

	/** Removes every child node. @return the nodes removed */
	List removeChildren();

	/** @return whether node is this node's parent, or one of its parent's ancestors */
	boolean isAncestor(ITreeNode node);

	Object getProperty(Property property);

	boolean getBoolProperty(Property property);

	void setProperty(Property property, Object value);

	void setProperty(Property property, boolean value);

	void removeProperty(Property property);

	void addListener(IPropertyChangeListener listener);

	void removeListener(IPropertyChangeListener listener);
}
