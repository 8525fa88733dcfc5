package com.ibm.cic.common.xml.core;

import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.Iterator;
import java.util.List;

/**
 * A visitor that can be used to clear all problems of a particular category
 */
public class ClearProblemCategoryVisitor implements IXMLElementVisitor {

    private final byte fCat;

    /**
     * Create a visitor that clears problems of the input category
     * 
     * @param category
     *            the category to clear
     * @see IProblem#setCategory(byte)
     */
    public ClearProblemCategoryVisitor(byte category) {
        fCat = category;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cic.common.xml.core.model.IXMLElementVisitor#visit(com.ibm.cic.common.xml.core.model.IXMLTextModelItem)
     */
    @Override
    public boolean visit(IXMLTextModelItem item) {
        // removeProblem is called while this list is being iterated. The IProblemCollector
        // contract says the returned list does not follow later changes, so the iteration is not
        // disturbed.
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
