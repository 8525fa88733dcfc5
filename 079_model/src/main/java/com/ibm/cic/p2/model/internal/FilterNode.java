/*
 * Base of the filter tree nodes: it keeps the parent link and ordered children, and walks the tree
 * depth first, each node before its children.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IFilterNode;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterNode implements IFilterNode {

	private IFilterNode fParent;
	private final List<IFilterNode> fChildren = new ArrayList<IFilterNode>();

	public IFilterNode getParent() {
		return fParent;
	}

	public void addChild(IFilterNode node) {
		fChildren.add(node);
		// Only FilterNode children get their parent set here.
		if (node instanceof FilterNode)
			((FilterNode) node).fParent = this;
	}

	public IFilterNode[] getChildren() {
		return fChildren.toArray(new IFilterNode[fChildren.size()]);
	}

	public void acceptVisitor(IFilterNodeVisitor visitor) {
		// A false return skips this node's whole subtree, but not its siblings.
		if (visitor.visit(this)) {
			for (IFilterNode child : fChildren)
				child.acceptVisitor(visitor);
		}
	}
}
