/*
 * Hosts the extension wizard in a view, creating the wizard lazily on the first getWizard call and
 * reusing it afterwards.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CreateExtensionView extends AbstractCicWizardView {
	
	/**
	 * Null until the first getWizard call; later calls return this same instance.
	 */
	ExtensionWizard extWizard = null; 

	@Override
	protected AbstractCicWizard getWizard() {
		if (extWizard == null) {
			// The id of the part active when the wizard is first created is passed to
			// ExtensionWizard. It stays null when there is no active page or part.
			String currentPartId = null;
			IWorkbenchPage currentPage = ROSAuthorUI.getActiveWorkbenchWindow().getActivePage();
	        if (currentPage != null) {
	        	IWorkbenchPartReference currentPart = currentPage.getActivePartReference();
				if (currentPart != null) {
					currentPartId = currentPart.getId();
				}
	        }

			extWizard = new ExtensionWizard(currentPartId);
			// its pages are made with the toolkit it is handed before its pages are added
			extWizard.setToolkit(new FormToolkit(getSite().getShell().getDisplay()));

			// BiDi locales use the common BiDi banner for both the title bar and the progress
			// label; other locales use the product banner.
			if (CommonUIUtils.runningBiDiLocale()) {
				setTitleBarBackgroundImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
				setWizardProgressLabelImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
			} else {
				setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.WIZARD_BANNER_BG);
				setWizardProgressLabelImageDescriptor(ROSAuthorUIImages.WIZARD_BANNER_BG);
			}
	
			setHideDisabledButtons(false);		
		}

		return extWizard;
	}

}
