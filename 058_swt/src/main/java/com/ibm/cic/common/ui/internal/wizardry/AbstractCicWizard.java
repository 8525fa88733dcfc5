package com.ibm.cic.common.ui.internal.wizardry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A wizard shown inside a view (AbstractCicWizardView). After its finish has run, the view shows the page
 * getCompletionPage gives; leaving the wizard shows the view it was opened from.
 */
public abstract class AbstractCicWizard extends Wizard {

	protected FormToolkit toolkit;

	private final String returnViewId;

	public AbstractCicWizard(String returnViewId, String name, ImageDescriptor banner) {
		this.returnViewId = returnViewId;
		setWindowTitle(name);
		setDefaultPageImageDescriptor(banner);
		setNeedsProgressMonitor(true);
		toolkit = new FormToolkit(Display.getCurrent());
	}

	/** @return the id of the view shown when the wizard is left, or null */
	public String getReturnViewId() {
		return returnViewId;
	}

	/** @return the page that reports the result of the finish: by default the one for its code (Window.OK or not) */
	public IWizardPage getCompletionPage(IStatus completionStatus) {
		return getCompletionPage(completionStatus.isOK() ? Window.OK : Window.CANCEL);
	}

	/** @return the page that reports the result of the finish, given as Window.OK or Window.CANCEL; null: none */
	public IWizardPage getCompletionPage(int completionStatus) {
		return null;
	}

	/** Called when the view is left after the completion page. @return true */
	public boolean performDone() {
		return true;
	}

	/** Test runs give data the pages do not check: true turns the pages' error checks off. */
	public void setCheating(boolean cheating) {
	}

	/** The next page that is not to be skipped. */
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage next = super.getNextPage(page);
		while (next instanceof AbstractCicWizardPage && ((AbstractCicWizardPage) next).shouldSkip()) {
			next = super.getNextPage(next);
		}
		return next;
	}

	/** The previous page that is not to be skipped. */
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previous = super.getPreviousPage(page);
		while (previous instanceof AbstractCicWizardPage && ((AbstractCicWizardPage) previous).shouldSkip()) {
			previous = super.getPreviousPage(previous);
		}
		return previous;
	}

	/** Whether every page that is not skipped is complete. */
	public boolean canFinish() {
		IWizardPage[] pages = getPages();
		for (IWizardPage page : pages) {
			if (!page.isPageComplete()
					&& !(page instanceof AbstractCicWizardPage && ((AbstractCicWizardPage) page).shouldSkip())) {
				return false;
			}
		}
		return true;
	}

	/** Called with the workbench and its selection before the pages are added; does nothing. */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/** @return the label of the finish button */
	public String getFinishLabel() {
		return IDialogConstants.FINISH_LABEL;
	}

	public void dispose() {
		super.dispose();
		toolkit.dispose();
	}
}
