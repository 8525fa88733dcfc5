/*
 * Builds one node of a tree that records how a source XML item differs from a target item. Each
 * node ORs its change flags into a single byte and keeps an ordered list of child deltas. Adding a
 * child with any change marks this node and every ancestor already linked above it with
 * CHILD_CHANGE. The child's parent link is set only after that walk, so a node must be attached to
 * its parent before its own children are added for the mark to reach the root.
 */
package com.ibm.cic.common.xml.core.delta;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractXMLDelta implements IXMLDelta {
	protected IXMLTextModelItem fSource;
	protected IXMLTextModelItem fTarget;
	protected IXMLDelta fParent;
	protected byte fDelta;
	/**
	 * Kept in insertion order; the visitor walks children in this order.
	 */
	private final ArrayList fChildren = new ArrayList();
	
	public AbstractXMLDelta(IXMLTextModelItem source, IXMLTextModelItem target){
		fSource = source;
		fTarget = target;
	}
	
	/**
	 * @return Returns the source.
	 */
	public IXMLTextModelItem getSource() {
		return fSource;
	}
	/**
	 * @return Returns the target.
	 */
	public IXMLTextModelItem getTarget() {
		return fTarget;
	}
	/**
	 * @return Returns the children.
	 */
	public IXMLDelta[] getChildren() {
		IXMLDelta[] ret = new IXMLDelta[fChildren.size()];
		return (IXMLDelta[]) fChildren.toArray(ret);
	}

	public void setParent(IXMLDelta parent){
		fParent = parent;
	}
	
	public IXMLDelta getParent(){
		return fParent;
	}
	
	public void addToDelta(byte flag){
		fDelta |= flag;
	}
	
	/**
	 * A child already in the list (by equals) is skipped entirely: no flags are changed and its
	 * parent is not reset.
	 */
	public void addChild(IXMLDelta delta){
		if(!fChildren.contains(delta)){
			fChildren.add(delta);
			if(delta.getDelta() != IXMLDelta.EQUAL){
				fDelta |= IXMLDelta.CHILD_CHANGE;
				IXMLDelta parent = getParent();
				while(parent != null){
					parent.addToDelta(IXMLDelta.CHILD_CHANGE);
					parent = parent.getParent();
				}
			}	
			delta.setParent(this);
		}			
	}

	/**
	 * Visits this node first, then its children depth first, and skips a whole subtree when visit
	 * returns false.
	 */
	public void acceptVisitor(IXMLDeltaVisitor visitor) {
		if(visitor.visit(this)){
			Iterator iter = fChildren.iterator();
			while(iter.hasNext()){
				IXMLDelta delta = (IXMLDelta) iter.next();
				delta.acceptVisitor(visitor);
			}
		}	
	}
	
	/**
	 * True only when every bit in flag is set, so hasDelta(EQUAL) is always true.
	 */
	public boolean hasDelta(byte flag){
		if((fDelta & flag) == flag)
			return true;
		return false;
	}
}
