/*
 * Wraps one node and one property so superPage.updateChanges(node, property) can run later as a
 * Runnable, on whatever thread or queue the caller hands it to.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Property;

final class UpdateChangesRunnable implements Runnable {
	final ROEDetails.SuperPage superPage;
	private final ITreeNode node;
	private final Property property;

	UpdateChangesRunnable(ROEDetails.SuperPage superPage, ITreeNode node, Property property) {
		this.superPage = superPage;
		this.node = node;
		this.property = property;
	}
	public void run() {
		superPage.updateChanges(node, property);
	}
}
