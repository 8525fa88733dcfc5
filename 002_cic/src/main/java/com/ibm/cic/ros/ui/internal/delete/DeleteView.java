/*
 * Hosts the delete wizard in a view and creates it lazily on the first request. At that moment it
 * records the id of the active part, if any, passes it to the wizard's constructor, and chooses
 * banner images according to whether a bidirectional locale is running.
 */
package com.ibm.cic.ros.ui.internal.delete;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;

public class DeleteView extends AbstractCicWizardView {

	DeleteWizard fWizard;

	protected AbstractCicWizard getWizard() {
		// Built only once; later calls return the same wizard, including its model and results.
		if (fWizard == null) {
			// Stays null when there is no active page or active part.
			String currentPartId = null;
			IWorkbenchPage currentPage = ROSAuthorUI.getActiveWorkbenchWindow().getActivePage();
			if (currentPage != null) {
				IWorkbenchPartReference currentPart = currentPage.getActivePartReference();
				if (currentPart != null) {
					currentPartId = currentPart.getId();
				}
			}
			fWizard = new DeleteWizard(currentPartId);
			
			if(CommonUIUtils.runningBiDiLocale()){
				setTitleBarBackgroundImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
				setWizardProgressLabelImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
			}
			else{
				setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.WIZARD_BANNER_BG);
				setWizardProgressLabelImageDescriptor(ROSAuthorUIImages.WIZARD_BANNER_BG);
			}
			
			setHideDisabledButtons(false);
			
		}

		return fWizard;
	}

}
