/*
 * Provides the view that hosts the copy wizard, creating the wizard on first request and setting
 * up its banner images and button behaviour at the same time. The wizard is given the id of
 * whichever workbench part was active at that moment.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;

public class CopyView extends AbstractCicWizardView
{

	public CopyView() {
		super();
	}

	CopyWizard fWizard;
	
	/**
	 * The wizard is built lazily and kept in fWizard, so the active part id and the banner choice
	 * are fixed by the first call, and later calls return the same wizard. A missing active page
	 * or part leaves the id null.
	 */
	protected AbstractCicWizard getWizard() {
		if (fWizard == null) {
			String currentPartId=null;
			IWorkbenchPage currentPage = ROSAuthorUI.getActiveWorkbenchWindow().getActivePage();
			if (currentPage!=null) {
				IWorkbenchPartReference currentPart = currentPage.getActivePartReference();
				if (currentPart!=null) {
					currentPartId = currentPart.getId();
				}
			}
			fWizard = new CopyWizard(currentPartId);
			
			// BiDi locales get the common BiDi banner for both the title bar and the progress
			// label; all others get the author UI banner.
			if (CommonUIUtils.runningBiDiLocale()) {
				setTitleBarBackgroundImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
				setWizardProgressLabelImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
			}else{
				setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.WIZARD_BANNER_BG);
				setWizardProgressLabelImageDescriptor(ROSAuthorUIImages.WIZARD_BANNER_BG);
			}
			
		
			setHideDisabledButtons(false);
		}
		return fWizard;
	}
}
