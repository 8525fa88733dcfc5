package com.ibm.cic.author.ros.ui;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helper methods for a workspace selection.
 */
public class SelectionUtils {

    /**
     * Given a structured selection, collects all elements of the structured selection that are
     * instances of the given type.
     * 
     * @param ss the selection to search
     * @param type the type to match
     * @return The matching elements, an empty array if no selection is of the provided type.
     */
    static public Object[] getSelectionsByType(IStructuredSelection ss,
	    Class type) {
	// Matches keep their selection order. Null elements are never added, because isInstance(null)
	// is false.
	ArrayList ret = new ArrayList();
	for (Iterator iter = ss.iterator(); iter.hasNext();) {
	    Object next = iter.next();
	    if (type.isInstance(next)) {
		ret.add(next);
	    }
	}
	Object[] retArr = new Object[ret.size()];
	retArr = ret.toArray(retArr);
	ret.clear();
	ret = null;
	return retArr;
    }

    /**
     * Finds if a selection is one of the given type.
     * 
     * @param ss the selection to search
     * @param type the type to match
     * @return true if any element of the selection is of the given type
     */
    static public boolean hasSelectionOfType(IStructuredSelection ss,
	    Class type) {
	// Stops at the first match. An empty selection gives false.
	for (Iterator iter = ss.iterator(); iter.hasNext();) {
	    Object next = iter.next();
	    if (type.isInstance(next)) {
		return true;
	    }
	}
	return false;
    }
}
