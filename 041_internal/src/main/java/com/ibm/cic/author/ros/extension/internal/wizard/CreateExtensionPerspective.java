/*
 * Builds a fixed layout with the editor area hidden and one standalone view, shown without a
 * title, that cannot be closed.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class CreateExtensionPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
				
		layout.addStandaloneView("com.ibm.cic.author.ros.extension.create_ext_view", false, IPageLayout.LEFT, 0.99f, layout.getEditorArea());//$NON-NLS-1$
		layout.getViewLayout("com.ibm.cic.author.ros.extension.create_ext_view").setCloseable(false);//$NON-NLS-1$
	}

}
