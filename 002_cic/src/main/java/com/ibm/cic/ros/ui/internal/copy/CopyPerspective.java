package com.ibm.cic.ros.ui.internal.copy;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective for the copy wizard. It shows one view that cannot be closed or detached.
 */
public class CopyPerspective implements IPerspectiveFactory {
	public CopyPerspective() {
		super();
	}

	
	/**
	 * Creates the initial layout for copy wizard.
	 * 
	 * @param layout
	 *            The IPageLayout used for the layout.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		//set 'fixed' to true to prevent detached views
		layout.setFixed(true);
		// With the editor area hidden, a ratio of .99 gives the view almost the whole window.
		layout.addStandaloneView("com.ibm.cic.author.ros.ui.cpy", false, IPageLayout.LEFT, .99f, layout.getEditorArea()); //$NON-NLS-1$
		layout.getViewLayout("com.ibm.cic.author.ros.ui.cpy").setCloseable(false); //$NON-NLS-1$
	}
}
