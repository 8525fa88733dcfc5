/*
 * Shared base for selector containers. It joins the child list inherited from
 * BaseParentValueProviderSource with a parent link in the selector tree. Adding a child points
 * that child's parent at this container, and removing a child sets its parent back to null.
 */
package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.dev.core.gen.model.BaseParentValueProviderSource;
import com.ibm.cic.dev.core.selector.ISelectorNode;
import com.ibm.cic.dev.core.selector.ISelectorNodeContainer;

public abstract class BaseSelectorContainer extends BaseParentValueProviderSource implements ISelectorNodeContainer,ISelectorNode{

	
	/**
	 * Parent link only; the inherited child list holds the downward links.
	 */
	private ISelectorNodeContainer fParent;
	
	public void addChild(ISelectorNode expression) {
		// The parent is set before the inherited addChild stores the child, so the child already
		// points here once it is in the list.
		expression.setParent(this);
		super.addChild(expression);

	}

	public ISelectorNode[] getChildren() {
		// The inherited list may still be null, so this returns an empty array and never null.
		if(fChildren==null) {
			return new ISelectorNode[0];
		}
		ISelectorNode[] ret = new ISelectorNode[fChildren.size()];
		return (ISelectorNode[])fChildren.toArray(ret);
	}

	public void clearChildren() {
		if(fChildren!=null) {
			fChildren.clear();
		}
	}
	
	public void removeChild(ISelectorNode child){
		if(fChildren!=null){
			fChildren.remove(child);
		}
		// The parent is cleared even when the child was not in the list or no list exists yet.
		child.setParent(null);
	}
	
	public boolean hasChildren() {
		if(fChildren==null) {
			return false;
		}
		return !fChildren.isEmpty();
	}
	
	public ISelectorNodeContainer getParent() {
		return fParent;
	}
	
	public void setParent(ISelectorNodeContainer node) {
		fParent  = node;
	}

}
