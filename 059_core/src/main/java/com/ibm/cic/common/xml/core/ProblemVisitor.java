package com.ibm.cic.common.xml.core;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Element visitor which can collect all of the problems from the visited
 * element. 
 * <p>
 * This class may be used in two ways: it can collect
 * problems from an entire model, or it can be reset to 
 * collect problems only for a particular element model. 
 * 
 */
public class ProblemVisitor implements IXMLElementVisitor {

	/**
	 * Problems build up across visits until clear is called.
	 */
	private final ArrayList fProblems=new ArrayList();
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IXMLElementVisitor#visit(com.ibm.cic.common.xml.core.model.IXMLTextModelItem)
	 */
	@Override
	public boolean visit(IXMLTextModelItem element) 
	{
		// There is no duplicate filtering; each visit appends whatever the element holds.
		fProblems.addAll(element.getProblemList());
		return true;
	}

	/**
	 * Get all problems collected so far
	 * @return a list of problems
	 */
	public List getCollectedProblems ()
	{
		// Returns a shallow copy, so later visits or clear do not change the returned list, but
		// the problem objects themselves are shared.
		return (List)fProblems.clone();
	}
	
	/**
	 * Clear the contents, making this class ready for a new collection 
	 */
	public void clear ()
	{
	    fProblems.clear();
	}
	
}
