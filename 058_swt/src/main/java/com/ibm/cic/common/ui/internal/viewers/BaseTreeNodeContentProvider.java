package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * A tree content provider whose elements are tree nodes under one root node. A subclass loads the child objects
 * of a node and hands them to createChildNodes, which keeps the nodes of objects already shown.
 */
public abstract class BaseTreeNodeContentProvider implements ITreeContentProvider, INodeProvider {

	/** @return the node above every shown node */
	protected abstract ITreeNode getRoot();

	/** @return a new node of childObject under parentNode */
	protected abstract ITreeNode createChildNode(ITreeNode parentNode, Object childObject);

	/** Told of the nodes whose objects are no longer children of their parent. */
	protected void onOrphansAbandoned(List orphans) {
	}

	/**
	 * Makes childObjects the children of parentNode: an object that already had a node keeps it.
	 * 
	 * @return the child nodes
	 */
	protected Object[] createChildNodes(ITreeNode parentNode, Object[] childObjects) {
		List oldNodes = parentNode.removeChildren();
		for (int i = 0; i < childObjects.length; i++) {
			ITreeNode node = null;
			for (Iterator it = oldNodes.iterator(); it.hasNext();) {
				ITreeNode old = (ITreeNode) it.next();
				if (old.getObject() != null && old.getObject().equals(childObjects[i])) {
					node = old;
					it.remove();
					break;
				}
			}
			if (node == null) {
				node = createChildNode(parentNode, childObjects[i]);
			}
			parentNode.addChild(node);
		}
		if (!oldNodes.isEmpty()) {
			onOrphansAbandoned(oldNodes);
		}
		return parentNode.getChildren();
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(getRoot());
	}

	public Object getParent(Object element) {
		return ((ITreeNode) element).getParent();
	}

	public ITreeNode getNode(Object object) {
		return getNode(null, object);
	}

	public List getNodes(ITreeNode parentNode, List objects) {
		List nodes = new ArrayList();
		for (Iterator it = objects.iterator(); it.hasNext();) {
			ITreeNode node = getNode(parentNode, it.next());
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	public List getNodes(Class[] objectTypes) {
		List nodes = new ArrayList();
		collect(getRoot(), objectTypes, nodes);
		return nodes;
	}

	private void collect(ITreeNode node, Class[] objectTypes, List nodes) {
		for (Iterator it = node.getChildList().iterator(); it.hasNext();) {
			ITreeNode child = (ITreeNode) it.next();
			for (int i = 0; i < objectTypes.length; i++) {
				if (objectTypes[i].isInstance(child.getObject())) {
					nodes.add(child);
					break;
				}
			}
			collect(child, objectTypes, nodes);
		}
	}
}
