/*
 * Lays out a fixed perspective with the editor area hidden and the delete package view as its only
 * view, untitled and not closeable.
 */
package com.ibm.cic.ros.ui.internal.delpkg;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective that just hosts the delete package wizard view.
 * 
 */
public class DeletePackageWizPerspective implements IPerspectiveFactory,
		IROSAuthorUIConstants {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		// Placed left of the hidden editor area with a 0.99 ratio, so the view takes nearly all
		// the space.
		layout.addStandaloneView("com.ibm.cic.ros.ui.delpkg.view", false, IPageLayout.LEFT, 0.99f, layout //$NON-NLS-1$
				.getEditorArea()); 
		layout.getViewLayout("com.ibm.cic.ros.ui.delpkg.view").setCloseable(false); //$NON-NLS-1$
	}

}
