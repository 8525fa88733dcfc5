package com.ibm.cic.ros.ui.internal.modpkg;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class ModifyWizPerspective implements IPerspectiveFactory, IROSAuthorUIConstants {

	public void createInitialLayout(IPageLayout layout) {
		// add the one and only modify view to the layout 
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		// The view is standalone with no title bar. The 0.99 ratio gives it nearly all the space
		// next to the hidden editor area.
		layout.addStandaloneView("com.ibm.cic.ros.ui.modpkg.view", false, IPageLayout.LEFT, 0.99f, layout.getEditorArea());
		
		// mark that view as non-closeable
		IViewLayout viewLayout = layout.getViewLayout("com.ibm.cic.ros.ui.modpkg.view");
		viewLayout.setCloseable(false);
	}

}
