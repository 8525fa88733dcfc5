package com.ibm.cic.agent.core.sharedUI;

/**
 * Node of the tree of feature groups and features; knows the group node it is in.
 */
public abstract class FeatureBaseNode {
	private final FeatureGroupNode parent;

	protected FeatureBaseNode(FeatureGroupNode parent) {
		this.parent = parent;
	}

	/** @return the group node this node is in, null for the root */
	public FeatureGroupNode getParent() {
		return parent;
	}
}
