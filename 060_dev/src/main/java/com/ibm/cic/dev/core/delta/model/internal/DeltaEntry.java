package com.ibm.cic.dev.core.delta.model.internal;

import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.model.IAuthorItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds an XML delta together with the related authoring nodes for delta
 * comparison.  This in essence forms a tree structure where the
 * <code>IAuthorItem</code>s are paired with the <code>IXMLDelta</code>,
 * allowing easy analysis for delta compatibility with the ability to
 * navigate up the tree in the case of an error.
 *
 */
public class DeltaEntry implements IDeltaEntry {
	
	/**
	 * Children keep insertion order without duplicates, and getChildren and visitors see them in
	 * that order.
	 */
	private ArrayList fChildren;
	private IXMLDelta fXMLDelta;
	private IDeltaEntry fParent;
	private IAuthorItem fSource, fTarget;

	/**
	 * The parent stays null until addChild places this entry under another, so a root entry keeps
	 * a null parent.
	 */
	public DeltaEntry(IAuthorItem source, IAuthorItem target, IXMLDelta xmlDelta) {
		fChildren = new ArrayList(1);
		fSource = source;
		fTarget = target;
		fXMLDelta = xmlDelta;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#getChildren()
	 */
	public IDeltaEntry[] getChildren() {
		IDeltaEntry[] ret = new IDeltaEntry[fChildren.size()];
		return (IDeltaEntry[])fChildren.toArray(ret);		
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#getDelta()
	 */
	public byte getDelta() {
		// This and containsDelta need the XML delta given to the constructor to be non-null.
		return fXMLDelta.getDelta();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#containsDelta(byte)
	 */
	public boolean containsDelta(byte deltaConst) {
		return fXMLDelta.hasDelta(deltaConst);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#getSource()
	 */
	public IAuthorItem getSource() {
		return fSource;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#getTarget()
	 */
	public IAuthorItem getTarget() {
		return fTarget;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#addChild(com.ibm.cic.dev.core.delta.model.IDeltaEntry)
	 */
	public void addChild(IDeltaEntry entry) {
		// A repeated add, equal by equals, is ignored and leaves the existing parent link as it
		// is.
		if(!fChildren.contains(entry)) {
			fChildren.add(entry);
			entry.setParent(this);
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#getParent()
	 */
	public IDeltaEntry getParent() {
		return fParent;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#getXMLDelta()
	 */
	public IXMLDelta getXMLDelta() {
		return fXMLDelta;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#setParent(com.ibm.cic.dev.core.delta.model.IDeltaEntry)
	 */
	public void setParent(IDeltaEntry parent) {
		fParent = parent;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#isAttributeChanged(java.lang.String)
	 */
	public boolean isAttributeChanged(String attribute) {
		// Only the first attribute child with a matching name decides the answer. A match without
		// any of the three checked flags returns false without looking further.
		IXMLDelta[] deltas = fXMLDelta.getChildren();
		for(int i = 0; i < deltas.length; i++) {
			IXMLDelta delta = deltas[i];
			if(delta.getType() == IXMLDelta.TYPE_ATTRIBUTE && delta.getName() != null) {
				if(attribute.equals(delta.getName())) {
					if(delta.hasDelta(IXMLDelta.VALUE_CHANGED) || delta.hasDelta(IXMLDelta.REMOVED) || delta.hasDelta(IXMLDelta.ADDED)) {
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.model.IDeltaEntry#acceptVisitor(com.ibm.cic.dev.core.delta.model.IDeltaEntry.IDeltaEntryVisitor)
	 */
	public void acceptVisitor(IDeltaEntryVisitor v) {
		// Pre-order walk. Children are visited only when visit returns true for this entry, so a
		// false skips the whole subtree.
		if(v.visit(this)) {
			Iterator iter = fChildren.iterator();
			while(iter.hasNext()) {
				IDeltaEntry entry = (IDeltaEntry)iter.next();
				entry.acceptVisitor(v);
			}
		}
	}
	

}
