/*
 * Sets up a fixed layout with the editor area hidden, holding only the delete view, standalone,
 * without a title and not closeable.
 */
package com.ibm.cic.ros.ui.internal.delete;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DeletePerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		layout.addStandaloneView("com.ibm.cic.author.ros.ui.delete", false, IPageLayout.LEFT, 0.99f,
		layout.getEditorArea());
		layout.getViewLayout("com.ibm.cic.author.ros.ui.delete").setCloseable(false);
	}

}
