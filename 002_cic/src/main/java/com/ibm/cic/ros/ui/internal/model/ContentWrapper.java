package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;

import java.util.Iterator;

/**
 * Decorates a common model object in a tree hierarchy
 */
public class ContentWrapper extends TreeNode {

	public ContentWrapper(Object content, ITreeNode parent) {
		super(content, parent);
		// A new wrapper starts invalid, so its first use goes through validation.
		invalidate();
	}
	
	/**
	 * Marks this object as invalid.
	 */
	public void invalidate() {
		// Only this node is marked; the children keep their state.
		invalidate(false);
	}

	/**
	 * Marks this object as invalid, and optionally all of its children as well.
	 */
	public void invalidate(boolean recursively) {
		setProperty(ROEProperty.IS_CHANGED, true);
		if(!recursively){
			return;
		}
		// recursively invalidate all children
		Iterator it = getChildList().iterator();
		while (it.hasNext()){
			// Every child must be a ContentWrapper, or this cast throws ClassCastException.
			// Passing the flag down marks the whole subtree.
			ContentWrapper child = (ContentWrapper) it.next();
			child.invalidate(recursively);
		}
	}

	/**
	 * Marks this object as valid.
	 */
	public void setValidated() {
		setProperty(ROEProperty.IS_CHANGED, false);
	}

	/**
	 * @return whether this object needs re-validation before it can be used.
	 */
	public boolean isInvalid() {
		return getBoolProperty(ROEProperty.IS_CHANGED);
	}

	/**
	 * Marks this object as having changes that still need to be persisted.
	 */
	public void setDirty() {
		setProperty(ROEProperty.IS_DIRTY, true);
	}

	/**
	 * Marks this object as no longer dirty.
	 * Use with care!
	 */
	public void resetDirty() {
		setProperty(ROEProperty.IS_DIRTY, false);
	}
	
	/** 
	 * @return whether this object needs to be persisted because it's content has changed.
	 */
	public boolean isDirty() {
		return getBoolProperty(ROEProperty.IS_DIRTY);
	}
	
	/**
	 * Replaces the common model object this wrapper wraps, and invalidates
	 * this node and all of its children.
	 *  
	 * @param newObject object to replace current wrapped object.
	 */
	public void replaceObject(Object newObject){
		updateObject(newObject);
		// The subtree is invalidated after the swap so that every descendant is validated again
		// against the new object.
		invalidate(true);
	}

	public static boolean isDirty(ITreeNode treeNode) {
		// The node must be a TreeNode, or the cast throws ClassCastException.
		TreeNode node = ((TreeNode) treeNode);
		return node.getBoolProperty(ROEProperty.IS_DIRTY);
	}

	public static void resetDirty(ITreeNode treeNode) {
		TreeNode node = ((TreeNode) treeNode);
		// Removes the property instead of storing false as resetDirty() does.
		node.removeProperty(ROEProperty.IS_DIRTY);
	}

	public static void setDirty(ITreeNode treeNode) {
		TreeNode node = ((TreeNode) treeNode);
		node.setProperty(ROEProperty.IS_DIRTY, true);
	}

	public static boolean isInvalid(ITreeNode treeNode) {
		TreeNode node = ((TreeNode) treeNode);
		return node.getBoolProperty(ROEProperty.IS_CHANGED);
	}

	public static void setValidated(ITreeNode treeNode) {
		TreeNode node = ((TreeNode) treeNode);
		// Removes the property instead of storing false as setValidated() does.
		node.removeProperty(ROEProperty.IS_CHANGED);
	}
	
	public static void invalidate(ITreeNode treeNode) {
		TreeNode node = ((TreeNode) treeNode);
		node.setProperty(ROEProperty.IS_CHANGED, true);
	}

}
