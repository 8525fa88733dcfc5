/*
 * Builds a fixed layout with the editor area hidden and one standalone, untitled, non-closeable
 * view; its 0.99 ratio beside the editor area gives the view nearly all the space.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class GetPackagesPerspective implements IPerspectiveFactory, IROSAuthorUIConstants {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		layout.addStandaloneView("com.ibm.cic.ros.ui.getpkgs.view", false, IPageLayout.LEFT, 0.99f, layout.getEditorArea()); //$NON-NLS-1$
		layout.getViewLayout("com.ibm.cic.ros.ui.getpkgs.view").setCloseable(false); //$NON-NLS-1$
	}
	
}
