/*
 * Visitor that appends the problem list of every visited item to one growing list;
 * getCollectedProblems returns a shallow copy of it, and clear empties it for reuse.
 */
package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.List;

public class ProblemVisitor implements IXMLElementVisitor {
	private ArrayList fProblems;

	public ProblemVisitor() {
		fProblems = new ArrayList();
	}

	public boolean visit(IXMLTextModelItem item) {
		fProblems.addAll(item.getProblemList());
		return true;
	}

	public List getCollectedProblems() {
		return (List) fProblems.clone();
	}

	public void clear() {
		fProblems.clear();
	}

}
