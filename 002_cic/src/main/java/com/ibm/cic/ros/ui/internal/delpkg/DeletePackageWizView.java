/*
 * Hosts a DeletePackageWizard in a view that always reports itself as not dirty and needing no
 * save, so closing the view never prompts.
 */
package com.ibm.cic.ros.ui.internal.delpkg;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.ISaveablePart2;

public class DeletePackageWizView extends AbstractCicWizardView  implements IROSAuthorUIConstants, ISaveablePart2 {

	private DeletePackageWizard wizard;
	

	/**
	 * Creates the wizard on first call with the quickstart view as its return view, and sets the
	 * background images and hidden disabled buttons only then; later calls return the same
	 * instance.
	 */
	protected AbstractCicWizard getWizard() {
		if (wizard == null){
			wizard = new DeletePackageWizard("com.ibm.cic.ros.ui.quickstart.view"); //$NON-NLS-1$
			setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.DEL_PACKAGE_WIZ_BG);
			setWizardProgressLabelImageDescriptor(ROSAuthorUIImages.DEL_PACKAGE_WIZ_BG);
			setHideDisabledButtons(true);
		}
		return wizard;
	}

	/**
	 * Answers NO so the workbench closes the view without asking to save.
	 */
	public int promptToSaveOnClose() {
		return ISaveablePart2.NO;
	}

	public void doSave(IProgressMonitor monitor) {

	}

	public void doSaveAs() {
		
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isSaveOnCloseNeeded() {
		return false;
	}


	/**
	 * Makes the wizard's current page visible whenever the view takes focus.
	 */
	public void setFocus() {
		getCurrentPage().setVisible(true);

	}
}
