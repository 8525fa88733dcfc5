/*
 * Orders tree nodes by the model objects they hold: two versions compare by version, descending,
 * and any other pair uses the ViewerSorter's default label ordering.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.model.ITreeNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts versions newest first and every other node by its label.
 */
public class ProductSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object e1, Object e2) {
		Object o1 = e1 instanceof ITreeNode ? ((ITreeNode) e1).getObject() : e1;
		Object o2 = e2 instanceof ITreeNode ? ((ITreeNode) e2).getObject() : e2;
		if (o1 instanceof ProductVersion && o2 instanceof ProductVersion) {
			// Comparing o2 to o1 reverses the natural order, so version 2.0 sorts before 1.5.
			return ((ProductVersion) o2).getVersion().compareTo(((ProductVersion) o1).getVersion());
		}
		return super.compare(viewer, e1, e2);
	}
}
