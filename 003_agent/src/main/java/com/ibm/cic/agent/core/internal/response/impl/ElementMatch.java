/*
 * Pairs the child elements of a source proxy with the child elements of a target proxy, using each
 * source child's match method. Matching runs lazily on the first call to getTargetElements or
 * getUnmatchedTargetElements, and matchPerformed then stops it from running again. elementMap maps
 * each source child to the targets it matched, in target order. unmatchedTargetList collects the
 * targets that no source matched. Without a target, as with the action-element constructor, both
 * stay empty.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IActionElement;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public class ElementMatch {

    private IElementProxy sourceElement;
    private IElementProxy targetElement;
	private List childSourceElements;
    private final Map /*IElementProxy, List<IElementProxy>*/ elementMap = new HashMap();
    private final List /*IElementProxy*/ unmatchedTargetList = new ArrayList();
	/**
	 * Set by both getters after the first match, so targets are never appended twice to
	 * unmatchedTargetList.
	 */
	private boolean matchPerformed = false;

    public ElementMatch(IElementProxy sourceElement, IElementProxy targetElement)
    {
    	init(sourceElement, targetElement);
    }
    
    public ElementMatch(IActionElement sourceElement)
    {
    	init(sourceElement, null);
    }
    
    private void init(IElementProxy srcElement, IElementProxy tgtElement) {
        this.sourceElement = srcElement;
        // The child list is read here and again when matching runs, so getChildSourceElements
        // returns the list taken at construction until matching has run.
        this.childSourceElements = this.sourceElement.getChildElements();
        this.targetElement = tgtElement;
    }

    public List getUnmatchedTargetElements() {
    	if (!matchPerformed) {
			matchChildElements();
			matchPerformed = true;
    	}
    	return unmatchedTargetList;
    }
    
	public List getChildSourceElements() {
		return childSourceElements;
	}

	/**
	 * Never returns null.
	 * @param srcElm
	 * @return Returns empty list in case no elements matching source element.
	 */
	public List /*IElementProxy*/ getTargetElements(IElementProxy srcElm) {
		if (!matchPerformed) {
			matchChildElements();
			matchPerformed = true;
		}
		// The lookup uses the key's equals and hashCode, so callers should pass the child
		// instances from getChildSourceElements.
		List /*IElementProxy*/ targetElements = (List /*IElementProxy*/) elementMap.get(srcElm);
		//TODO Should return null ?
		return  targetElements == null ? Collections.EMPTY_LIST : targetElements;
	}

	
    /**
     * Compares every source child with every target child, so one target can sit under several
     * sources and one source can get several targets. Example: sources [features, fixes] and
     * targets [fixes, packages] by config name give fixes→[fixes], features→empty list, and
     * packages unmatched.
     */
    private IStatus matchChildElements() {
    	CicMultiStatus ret = Statuses.ST.createMultiStatus(); //TODO Returned IStatus is not used by any one
    	if (targetElement == null)
    	{
    		return ret;
    	}

    	childSourceElements = sourceElement.getChildElements();
    	List /*IElementProxy*/ childTargetElements = targetElement.getChildElements();
    	// Membership relies on the targets' equals and hashCode.
    	Set matchedTargetElements = new HashSet(); 
    	
    	for (Iterator srcIterator = childSourceElements.iterator(); srcIterator.hasNext();) {
    		IElementProxy srcElement = (IElementProxy) srcIterator.next();
    		
    		for (Iterator tgtIterator = childTargetElements.iterator(); tgtIterator.hasNext();) {
	    		IElementProxy tgtElement = (IElementProxy) tgtIterator.next();
    			
	    		if(srcElement.match(tgtElement))
	    		{
                    List /*IElementProxy*/ matchingTargetElements = (List/*IElementProxy*/)elementMap.get(srcElement);
                    if(matchingTargetElements == null)
                    {
                        matchingTargetElements = new ArrayList();
                        elementMap.put(srcElement, matchingTargetElements);
                    }
    				matchingTargetElements.add(tgtElement);
    				matchedTargetElements.add(tgtElement);
	    		}
    		}
    	}

		// A second pass keeps unmatched targets in their original order.
		for (Iterator iterator = childTargetElements.iterator(); iterator.hasNext();) {
			IElementProxy tgtElement = (IElementProxy) iterator.next();
			if (!matchedTargetElements.contains(tgtElement)) {
				unmatchedTargetList.add(tgtElement);
			}
		}
		return ret;
	}
}
