package com.ibm.cic.common.ui.internal.model;

/**
 * The key of a value kept on a tree node (ITreeNode.setProperty). Properties are compared by identity.
 */
public class Property {

	private final String name;

	public Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
