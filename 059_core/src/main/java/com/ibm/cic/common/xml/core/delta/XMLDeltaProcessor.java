/*
 * Computes a root delta for two items with compute, then builds the child element tree with
 * descend. Descend pairs source children with target children through a caller-supplied matcher.
 * Every new ElementDelta is created with its parent, so it is linked before its own children exist
 * and changes mark all ancestors with CHILD_CHANGE. The attribute names registered here are
 * skipped in every delta made.
 */
package com.ibm.cic.common.xml.core.delta;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XMLDeltaProcessor {
	public static final int DEPTH_INFINITE = Integer.MAX_VALUE;
	/**
	 * Passed by reference into each ElementDelta, so names added later affect only deltas created
	 * after that.
	 */
	private final ArrayList fIgnores = new ArrayList(2);

	public XMLDeltaProcessor() {
		
	}
	public void addGloballyIgnoredAttribute(String attribute){
		fIgnores.add(attribute);
	}

	public IXMLDelta compute(IXMLTextModelItem source, IXMLTextModelItem target){
			
		ElementDelta delta = new ElementDelta(source, target, null,fIgnores);
		return delta;
	}
	
	/**
	 * Depth first descent
	 */
	public void descend(IXMLDelta delta, IXMLDeltaMatcher matcher, int depth) {
		
		IXMLTextModelItem src = delta.getSource();
		IXMLTextModelItem targ = delta.getTarget();
		IXMLTextModelItem[] sChild = new IXMLTextModelItem[0];
		IXMLTextModelItem[] tChild = new IXMLTextModelItem[0];
		
		if(src != null)
			sChild = src.getChildren();

		if(targ != null)
			tChild = targ.getChildren();

		//Added, if we are removed there is nothing on src to get matched to
		if(sChild.length == 0){
			for (IXMLTextModelItem element : tChild) {
				ElementDelta newDelta = new ElementDelta(null, element, delta,fIgnores);
				if(depth > 0 || depth == DEPTH_INFINITE)
					descend(newDelta, matcher, depth == DEPTH_INFINITE?DEPTH_INFINITE:depth-1);
			}
			return;
		}
		final ArrayList possible = new ArrayList(tChild.length);

		for (IXMLTextModelItem element : tChild) {
			possible.add(element);
		}

		// Each match is removed from possible, so a target child can pair with at most one source
		// child. A source child with no match becomes REMOVED.
		for (IXMLTextModelItem element : sChild) {
			IXMLTextModelItem match = matcher.getMatch(element, targ, possible);
			if (match != null)
				possible.remove(match);
			ElementDelta newDelta = new ElementDelta(element, match, delta,
					fIgnores);
			if (depth > 0 || depth == DEPTH_INFINITE)
				descend(newDelta, matcher, depth == DEPTH_INFINITE ? DEPTH_INFINITE
						: depth - 1);
		}
		// Target children that were never matched are reported as ADDED.
		Iterator iter = possible.iterator();
		while(iter.hasNext()){
			IXMLTextModelItem targetChild = (IXMLTextModelItem) iter.next();
			ElementDelta newDelta = new ElementDelta(null,targetChild, delta,fIgnores);
			if(depth > 0 || depth == DEPTH_INFINITE)
				descend(newDelta, matcher, depth == DEPTH_INFINITE?DEPTH_INFINITE:depth-1);
		}
	}	
	
	public static interface IXMLDeltaMatcher {
		public IXMLTextModelItem getMatch(IXMLTextModelItem source, IXMLTextModelItem target, List possibleMatches);
	}

}
