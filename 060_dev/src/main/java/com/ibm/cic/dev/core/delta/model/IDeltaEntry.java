package com.ibm.cic.dev.core.delta.model;

import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.dev.core.model.IAuthorItem;

/**
 * A change between a source and a target item of the authoring model, with the XML delta of
 * their elements; the entries form a tree.
 */
public interface IDeltaEntry {

	/** Visits the entries of a delta tree. */
	public interface IDeltaEntryVisitor {
		/** @return whether the children of the entry are visited */
		public boolean visit(IDeltaEntry entry);
	}

	public IDeltaEntry[] getChildren();

	public byte getDelta();

	public boolean containsDelta(byte deltaConst);

	public IAuthorItem getSource();

	public IAuthorItem getTarget();

	public void addChild(IDeltaEntry entry);

	public IDeltaEntry getParent();

	public void setParent(IDeltaEntry parent);

	public IXMLDelta getXMLDelta();

	public boolean isAttributeChanged(String attribute);

	public void acceptVisitor(IDeltaEntryVisitor visitor);
}
