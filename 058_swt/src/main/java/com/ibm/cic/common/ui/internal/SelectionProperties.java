package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * What a selection of tree nodes holds: its nodes, their objects, whether it is one node, and whether its objects
 * are all of one class.
 */
public class SelectionProperties {

	private final IStructuredSelection selection;

	private final List objects = new ArrayList();

	public SelectionProperties(ISelection selection) {
		this(selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY);
	}

	public SelectionProperties(IStructuredSelection selection) {
		this.selection = selection != null ? selection : StructuredSelection.EMPTY;
		for (Iterator it = this.selection.iterator(); it.hasNext();) {
			Object element = it.next();
			objects.add(element instanceof ITreeNode ? ((ITreeNode) element).getObject() : element);
		}
	}

	public SelectionProperties(Object[] nodes) {
		this(new StructuredSelection(nodes != null ? nodes : new Object[0]));
	}

	public SelectionProperties(List nodes) {
		this(nodes.toArray());
	}

	/** @return the selected nodes */
	public IStructuredSelection getSelection() {
		return selection;
	}

	/** @return the objects of the selected nodes, in selection order */
	public List getObjects() {
		return objects;
	}

	public boolean isEmpty() {
		return objects.isEmpty();
	}

	public boolean isSingle() {
		return objects.size() == 1;
	}

	/** @return the one selected node, or null when the selection is not one node */
	public ITreeNode getSingleNode() {
		Object element = selection.getFirstElement();
		return isSingle() && element instanceof ITreeNode ? (ITreeNode) element : null;
	}

	/** @return the object of the first selected node, or null when nothing is selected */
	public Object getObject() {
		return objects.isEmpty() ? null : objects.get(0);
	}

	/** @return whether the selection is not empty and its objects are all of one class */
	public boolean isHomogenous() {
		if (objects.isEmpty()) {
			return false;
		}
		Class first = objects.get(0) == null ? null : objects.get(0).getClass();
		for (Iterator it = objects.iterator(); it.hasNext();) {
			Object o = it.next();
			if ((o == null ? null : o.getClass()) != first) {
				return false;
			}
		}
		return true;
	}

	/** @return the first object when all objects are of one class, else null */
	public Object getHomogenousObject() {
		return isHomogenous() ? objects.get(0) : null;
	}

	public String toString() {
		return Arrays.toString(objects.toArray());
	}
}
