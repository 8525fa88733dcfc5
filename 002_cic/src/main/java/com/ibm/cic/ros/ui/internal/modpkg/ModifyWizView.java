/*
 * Supplies the modify-package wizard to the view hosting inherited from the create view, with its
 * own banner images.
 */
package com.ibm.cic.ros.ui.internal.modpkg;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.ros.ui.internal.createOffering.CreateWizView;

import org.eclipse.ui.ISaveablePart2;

public class ModifyWizView extends CreateWizView implements IROSAuthorUIConstants, ISaveablePart2 {
	/**
	 * The constructor.
	 */
	public ModifyWizView() {
	}

	protected AbstractCicWizard getWizard() {
		// The wizard is created on the first request only, and the images and button setting are
		// applied then; later calls return the same wizard.
		if (wizard == null) {
			wizard = new ModifyWizard("com.ibm.cic.ros.ui.quickstart.view");
			setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.MOD_PACKAGE_WIZ_BG);
			setWizardProgressLabelImageDescriptor(ROSAuthorUIImages.MOD_PACKAGE_WIZ_BG);
			setHideDisabledButtons(false);
		}
		return wizard;
	}
}
