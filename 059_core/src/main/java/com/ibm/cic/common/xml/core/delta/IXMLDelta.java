/*
 * Declares the common contract for element and attribute deltas. This covers change flags, source
 * and target names and values, a parent and children tree, and visitor traversal.
 */
package com.ibm.cic.common.xml.core.delta;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public interface IXMLDelta {
	/**
	 * Each change is a separate bit so several can be combined with OR; EQUAL has no bits set.
	 */
	public static final byte EQUAL = 0x0;
	public static final byte ADDED = 0x1;
	public static final byte REMOVED = 0x4;
	public static final byte VALUE_CHANGED = 0x8;
	public static final byte ELEMENT_NAME_CHANGED = 0x10;
	public static final byte CHILD_CHANGE = 0x20;
	
	/**
	 * Kind of node returned by getType, independent of the change flags.
	 */
	public static final byte TYPE_ELEMENT = 0x0;
	public static final byte TYPE_ATTRIBUTE = 0x1;
	public byte getDelta();
	public void addToDelta(byte flag);
	public String getName();
	public String getSourceName();
	public String getTargetName();
	public String getSourceValue();
	public String getTargetValue();
	public void addChild(IXMLDelta delta);
	public IXMLDelta[] getChildren();
	
	public IXMLTextModelItem getSource();
	public IXMLTextModelItem getTarget();

	public IXMLDelta getParent();
	public void setParent(IXMLDelta parent);
	public void acceptVisitor(IXMLDeltaVisitor visitor);
	public byte getType();
	public boolean hasDelta(byte flag);
	
	/**
	 * Returning false from visit stops the descent into that node's children.
	 */
	public static interface IXMLDeltaVisitor{
		public boolean visit(IXMLDelta xmlDelta);
	}
}
