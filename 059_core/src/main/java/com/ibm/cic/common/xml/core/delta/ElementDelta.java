/*
 * Compares two XML items as one element delta, covering name, trimmed text content and attributes.
 * Each attribute not in the ignore list gets its own AttributeDelta child. The constructor first
 * computes this element's flags, then adds the attribute children, so attribute changes add
 * CHILD_CHANGE on top of ADDED, REMOVED or the name and value flags. Child element deltas are
 * attached later by XMLDeltaProcessor.
 */
package com.ibm.cic.common.xml.core.delta;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;

public class ElementDelta extends AbstractXMLDelta implements IXMLDelta {

	/**Indicates if any attributes have non equal deltas
	 * 
	 */
	private boolean fHasAttrDeltas;
	/**
	 * Shared by reference with the caller; matched against attribute names with contains.
	 */
	private final ArrayList fIgnoredAttrs;
	
	/**
	 * 
	 * @param parent if parent == null parent must call addChild()
	 */
	public ElementDelta(IXMLTextModelItem source, IXMLTextModelItem target, IXMLDelta parent, ArrayList ignoredAttrs){
		super(source, target);
		fIgnoredAttrs = ignoredAttrs;
		// With both items null, no flags or attribute children are produced and the delta stays
		// EQUAL.
		if(source != null || target != null){
			compute();
			checkAttributes();
		}
		if(parent != null)
			parent.addChild(this);
	}
	
	/**
	 * ADDED and REMOVED replace the byte outright. Name and text are compared only when both items
	 * exist, and those results are ORed in.
	 */
	protected void compute(){
		if(fSource == null && fTarget != null){
			fDelta = ADDED;
		}
		else if(fSource != null && fTarget == null){
			fDelta = REMOVED;
		}
		else if(fSource != null && fTarget != null){
			if(!fSource.getName().equals(fTarget.getName()))
				fDelta |= ELEMENT_NAME_CHANGED;
			String sourceData = normalizeCData(fSource.getElementCDATA());
			String targetData = normalizeCData(fTarget.getElementCDATA());
			
			// Because of normalization, whitespace-only text counts as absent and surrounding
			// spaces are ignored: "  " equals null, and " a " equals "a".
			if((sourceData == null && targetData != null) ||
				(sourceData != null && targetData == null))
			{
				fDelta |= VALUE_CHANGED;
			}
			else if(sourceData != null && targetData != null){
				if(!sourceData.equals(targetData)){
					fDelta |= VALUE_CHANGED;
				}
			}
		}
	}
	
	private String normalizeCData(String in){
		if(in == null)
			return null;
		
		if(in.trim().length() == 0)
			return null;

		return in.trim();
	}
	
	/**
	 * Source attribute names are handled first and remembered in processed. Target names are then
	 * added only if they were not already seen, so an attribute on both sides yields one delta and
	 * one present on one side only yields ADDED or REMOVED.
	 */
	private void checkAttributes(){
		ArrayList processed = new ArrayList();
		if(fSource != null){
			String[] sAttrs = fSource.getAttributeNames();
			for(int i = 0; i < sAttrs.length; i++){
				if(!fIgnoredAttrs.contains(sAttrs[i])){
					if(!processed.contains(sAttrs[i])){
						AttributeDelta delta = new AttributeDelta(fSource, fTarget, sAttrs[i], this);
						addAttributeDelta(delta);
						processed.add(sAttrs[i]);
					}
				}
			}
		}
		if(fTarget != null){
			String[] tAttrs = fTarget.getAttributeNames();
			for(int i = 0; i < tAttrs.length; i++){
				if(!fIgnoredAttrs.contains(tAttrs[i])){
					if(!processed.contains(tAttrs[i])){
						AttributeDelta delta = new AttributeDelta(fSource, fTarget, tAttrs[i],this);
						addAttributeDelta(delta);
					}
				}
			}
		}
		processed.clear();
	}

	public byte getDelta() {
		return fDelta;
	}
	public boolean containsDelta(byte delta) {
		if ((fDelta & delta) == delta) 
			return true;
		return false;
	}

	/**
	 * Records that at least one attribute changed, then attaches the delta, which also propagates
	 * CHILD_CHANGE.
	 */
	private void addAttributeDelta(AttributeDelta delta){
		if(delta.getDelta() != EQUAL)
			fHasAttrDeltas = true;
		addChild(delta);
	}
	
	public String getName() {
		if(fSource != null)
			return fSource.getName();
		else if(fTarget != null)
			return fTarget.getName();
		else
			return null;
	}
	public String getSourceName() {
		if(fSource != null)
			return fSource.getName();
		else
			return null;
	}
	/**
	 * Returns the raw text, not the trimmed form used for comparison.
	 */
	public String getSourceValue() {
		if(fSource != null)
			return fSource.getElementCDATA();
		else
			return null;
	}
	public String getTargetName() {
		if(fTarget != null)
			return fTarget.getName();
		else
			return null;
	}
	public String getTargetValue() {
		if(fTarget != null)
			return fTarget.getElementCDATA();
		else
			return null;
	}

	public boolean hasAttributeNonEqualDeltas() {
		return fHasAttrDeltas;
	}

	public byte getType() {
		return TYPE_ELEMENT;
	}
}
