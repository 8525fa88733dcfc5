package com.ibm.cic.ros.ui.internal.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The last page of a wizard: whether its operation succeeded, was cancelled or failed, above the section its
 * subclass draws with the details.
 */
public abstract class BaseCompletionPage extends AbstractCicWizardPage {

	private final IStatus status;
	private final String opName;
	protected final boolean success;

	public BaseCompletionPage(IWizard wizard, FormToolkit toolkit, IStatus status, String opName, boolean success) {
		super(Messages.CompletionPage_ID, toolkit, Messages.CompletionPage_Title, null);
		this.status = status;
		this.opName = opName;
		this.success = success;
		setWizard(wizard);
	}

	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		main.setLayout(new GridLayout(1, true));
		setControl(main);
		Label result = getToolkit().createLabel(main, message(), SWT.WRAP);
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createTreeSection(main);
	}

	private String message() {
		if (status != null && status.getSeverity() == IStatus.CANCEL) {
			return Messages.CompletionPage_cancelMessage;
		}
		return NLS.bind(success ? Messages.CompletionPage_opSuccess : Messages.CompletionPage_opFailed, opName);
	}

	/** Draws the details of the result in parent (of a one-column grid layout). */
	protected abstract void createTreeSection(Composite parent);

	public boolean isPageComplete() {
		return false;
	}
}
