package com.ibm.cic.common.ui.internal.views;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that hosts a wizard.
 */
public abstract class AbstractCicWizardView extends ViewPart {

	/**
	 * Closes the view.
	 * @return true when the view closed
	 */
	public boolean close() {
		IWorkbenchPage page = getSite().getPage();
		page.hideView(this);
		return page.findViewReference(getSite().getId()) == null;
	}
}
