/*
 * Visitor that removes from each visited item every problem whose category equals the byte given
 * at construction. It returns true for every item.
 */
package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.Iterator;
import java.util.List;

public class ClearProblemCategoryVisitor implements IXMLElementVisitor {
	private byte fCat;

	public ClearProblemCategoryVisitor(byte category) {
		fCat = category;
	}

	public boolean visit(IXMLTextModelItem item) {
		List problems = item.getProblemList();
		Iterator iter = problems.iterator();
		while (iter.hasNext()) {
			IProblem p = (IProblem) iter.next();
			if (p.getCategory() == fCat) {
				item.removeProblem(p);
			}
		}
		return true;
	}

}
