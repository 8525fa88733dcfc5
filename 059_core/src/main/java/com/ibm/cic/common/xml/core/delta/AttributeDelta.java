/*
 * Records how one named attribute differs between two items and stores both values. The
 * constructor compares only when both items are non-null; otherwise the delta stays EQUAL with
 * null values. It then registers itself with the given parent.
 */
package com.ibm.cic.common.xml.core.delta;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public class AttributeDelta extends AbstractXMLDelta implements IXMLDelta {
	protected String fAttr;
	private String fSrcVal;
	private String fTargetVal;


	/**
	 * @param parent if parent == null parent must call addChild()
	 */
	public AttributeDelta(IXMLTextModelItem src, IXMLTextModelItem target, String attr,IXMLDelta parent) {
		super(src,target);
		fAttr = attr;
		if(src != null && target != null)
			check(src, target);
		if(parent != null)
			parent.addChild(this);
	}
		
	/**
	 * With both items present, REMOVED is set when only src has the attribute and ADDED when only
	 * target has it.
	 */
	protected void check(IXMLTextModelItem src, IXMLTextModelItem target){
		// The constructor never calls check with a null item, so these one-sided branches serve
		// only other callers.
		if(src == null && target != null){
			fDelta |= ADDED;
			fTargetVal = target.getAttributeValue(fAttr);
		}
		if(src != null && target == null){
			fDelta |= REMOVED;
			fSrcVal = src.getAttributeValue(fAttr);
		}else if(src != null && target != null){
			fSrcVal = src.getAttributeValue(fAttr);
			fTargetVal = target.getAttributeValue(fAttr);
			if(src.hasAttribute(fAttr) && !target.hasAttribute(fAttr))
				fDelta |= REMOVED;
			else if(!src.hasAttribute(fAttr) && target.hasAttribute(fAttr))
				fDelta |= ADDED;
			else if(!fSrcVal.equals(fTargetVal))
				fDelta |= VALUE_CHANGED;
		}
	}

	
	public byte getDelta() {
		return fDelta;
	}

	
	public String getName() {
		return fAttr;
	}
	
	public String getSourceName() {
		return fAttr;
	}

	public String getSourceValue() {
		return fSrcVal;
	}

	public String getTargetName() {
		return fAttr;
	}

	public String getTargetValue() {
		return fTargetVal;
	}


	public byte getType() {
		return TYPE_ATTRIBUTE;
	}

}
