package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.List;

/**
 * A content provider whose elements are tree nodes: it finds the node of a model object.
 */
public interface INodeProvider {

	/** @return the node of object anywhere in the tree, or null */
	ITreeNode getNode(Object object);

	/** @return the node of object under parentNode (the whole tree when parentNode is null), or null */
	ITreeNode getNode(ITreeNode parentNode, Object object);

	/** @return the nodes of those objects under parentNode that have one */
	List getNodes(ITreeNode parentNode, List objects);

	/** @return the nodes already made whose objects are of one of those types */
	List getNodes(Class[] objectTypes);
}
