/*
 * Lays out a perspective holding only the quick-start view, docked standalone on the left at half
 * the space, not closeable, with the editor area hidden.
 */
package com.ibm.cic.ros.ui.internal.qs;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class QSPerspective implements IPerspectiveFactory, IROSAuthorUIConstants {
	
	public void createInitialLayout(IPageLayout layout) {
		layout.addStandaloneView("com.ibm.cic.ros.ui.quickstart.view", false, IPageLayout.LEFT, 0.5f, "org.eclipse.ui.editorss");  //$NON-NLS-1$ //$NON-NLS-2$
	    layout.getViewLayout("com.ibm.cic.ros.ui.quickstart.view").setCloseable(false); //$NON-NLS-1$
	    layout.setEditorAreaVisible(false);
	}
	
}
