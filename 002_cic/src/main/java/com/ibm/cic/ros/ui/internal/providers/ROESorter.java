/*
 * Orders the children of a JFace tree viewer. Repository and component lists use the base
 * ViewerSorter, which compares category first and label second. Writable repositories, and
 * components not in a read-only repository, come before read-only ones. Feature and group lists
 * keep their incoming order, except that hidden groups are moved to the end. Each element must be
 * an ITreeNode.
 */
package com.ibm.cic.ros.ui.internal.providers;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts tree element by category and alpha.
 * Categories are ordered as follows:
 *   repositories/writable, repositories/read-only, {objects}/writable, {objects}/read-only
 * 
 */
public class ROESorter extends ViewerSorter {
	/** constants for categorizing tree elements to sort */
	private static final int KIND_UNKNOWN = 0;
	private static final int KIND_REPOSITORY = 1;
	private static final int KIND_COMPONENT = 2;
	private static final int KIND_GROUP = 3;
	private static final int KIND_FEATURE = 4;
        
    /** possible values for the category of a tree element being sorted */
	private static final int CAT_FIRST = 0;
	private static final int CAT_LAST = 1;

    /**
     * @see ViewerSorter#category(Object)
     */
    public int category(Object element) {
    	// Any element that is not an ITreeNode throws ClassCastException here.
    	ITreeNode node = (ITreeNode) element;
    	switch (getContentKind(node.getObject())) {
    	case KIND_REPOSITORY:
    		IRepository rep = (IRepository) node.getObject();
    		// Writable gives 0 and read-only gives 1, so the base comparison lists writable
    		// repositories first and then sorts each set by label.
    		return rep.isWritable() ? CAT_FIRST : CAT_LAST;
		case KIND_COMPONENT:
			return ROEModelUtils.isInReadonlyRepository(node) ? CAT_LAST : CAT_FIRST;
		case KIND_GROUP:
		case KIND_FEATURE:
			return CAT_FIRST;
		}
		// Unknown kinds sort last.
		return CAT_LAST;
    }

    /**
     * @see ViewerSorter#sort(Viewer, Object[])
     */
    public void sort(Viewer viewer, Object[] elements) {
    	// A null or empty array is left unchanged.
    	if (elements == null || elements.length == 0)
    		return;
    	// Only the first element's kind is checked, and it chooses the strategy for the whole
    	// array of siblings.
    	switch (getContentKind(((ITreeNode)elements[0]).getObject())) {
    	case KIND_REPOSITORY:
    	case KIND_COMPONENT:
    		super.sort(viewer, elements);
    		break;
		default:
			// keep the order, but move hidden groups to the end
    		int size = elements.length;
    		// Each hidden group is moved by shifting later elements left one place and putting it
    		// in the last slot. Example: [A, H, B] with H hidden becomes [A, B, H], and A and B
    		// keep their relative order.
    		for (int i = 0; i < size; i++) {
    			ITreeNode node = (ITreeNode) elements[i];
    			if (ROEModelUtils.isHiddenGroup(node)) {
    				for (int j = i + 1; j < elements.length; j++)
    					elements[j - 1] = elements[j];
    				elements[elements.length - 1] = node;
    				size--;
    			}
     		}
    	}
    }
    
    /**
     * Tests run in order, so an object matching several of them gets the first matching kind.
     */
    private int getContentKind(Object object) {
    	if (object instanceof IRepository)
    		return KIND_REPOSITORY;
    	if (ROEModelUtils.isComponent(object))
    		return KIND_COMPONENT;
    	if (object instanceof IFeatureGroup)
    		return KIND_GROUP;
    	if (object instanceof IFeature)
    		return KIND_FEATURE;
    	return KIND_UNKNOWN;
    }
}
