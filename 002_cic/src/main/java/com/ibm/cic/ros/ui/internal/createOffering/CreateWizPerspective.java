package com.ibm.cic.ros.ui.internal.createOffering;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective of the create offering wizard: its view alone, as the other wizards' perspectives lay theirs out.
 */
public class CreateWizPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		layout.addStandaloneView("com.ibm.cic.ros.ui.createOffering.view", false, IPageLayout.LEFT, 0.99f, layout.getEditorArea()); //$NON-NLS-1$
		layout.getViewLayout("com.ibm.cic.ros.ui.createOffering.view").setCloseable(false); //$NON-NLS-1$
	}
}
