/*
 * Lazily builds the get-packages wizard on the first getWizard call and returns that same instance
 * on every later call. It passes the wizard the id of the part active at that moment, and sets the
 * title bar and progress images only once, alongside creation.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * The ROS view to get packages
 */
public class GetPackagesView extends AbstractCicWizardView {

	private GetPackagesWizard wizard;

	/**
	 * @see AbstractCicWizardView#getWizard()
	 */
	@Override
	protected AbstractCicWizard getWizard() {
		// store the wizard in an instance variable so it is created only once
		if(wizard == null) {
			String currentPartId = null;
			// Without an active page or part reference, the id stays null and the wizard receives
			// null.
			IWorkbenchPage currentPage = ROSAuthorUI.getActiveWorkbenchWindow().getActivePage();
			if(currentPage != null) {
				IWorkbenchPartReference currentPart = currentPage.getActivePartReference();
				if(currentPart != null) {
					currentPartId = currentPart.getId();
				}
			}
			wizard = new GetPackagesWizard(currentPartId);
			setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.GET_PACKAGES_WIZ_BG);
			setWizardProgressLabelImageDescriptor(ROSAuthorUIImages.GET_PACKAGES_WIZ_BG);
			setHideDisabledButtons(false);
		}
		return wizard;
	}

}
