package com.ibm.cic.common.ui.internal.model;

/**
 * Told when a property of a tree node is set or removed.
 */
public interface IPropertyChangeListener {

	void propertyChanged(ITreeNode node, Property property);
}
