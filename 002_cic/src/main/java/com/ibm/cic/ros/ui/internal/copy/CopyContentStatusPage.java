/*
 * Final wizard page that reports the outcome of a copy: one message shown beside a success or
 * failure icon chosen by the success flag. The content is fixed at construction, and the page
 * marks itself incomplete when built so the wizard cannot move past it.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.PUImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CopyContentStatusPage extends AbstractCicWizardPage {
	/**
	 * Message text shown on the page.
	 */
	private final String fMessage;
	/**
	 * Picks the success icon when true and the failure icon when false.
	 */
	private final boolean fSuccess;
	/**
	 * ID of this wizard page 
	 */
	public static final String ID = "Copy Status"; //$NON-NLS-1$
	/**
	 * Create a notification page
	 */
	public CopyContentStatusPage(FormToolkit toolkit, IWizard wizard, boolean success, String mainMessage) {
		// The ID serves as the page name.
		super(ID, toolkit, Messages.CopyContentStatusPage_title);
		this.setWizard(wizard);
		fMessage = mainMessage;
		fSuccess = success;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		createMessageSection(container);

		setControl(container);
		//can't move further
		this.setPageComplete(false);
		toolkit.adapt(container);
		// Lays out the parent again so the newly created content is sized at once.
		parent.layout();
	}	

	private void createMessageSection(Composite container) {
		Section section = getToolkit().createSection(container, Section.NO_TITLE);
		section.setLayout(new GridLayout(1, true));
		section.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		Composite resultComp = getToolkit().createComposite(section);
		// Two columns: the label carrying the icon, then the label with the message.
		resultComp.setLayout(new GridLayout(2, false));
		resultComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		section.setClient(resultComp);

		Label resultLabel = toolkit.createLabel(resultComp, fMessage, SWT.NONE);
		resultLabel.setImage(fSuccess ?  PUImages.getInstance().getImage("obj.succeed") //$NON-NLS-1$
				: PUImages.getInstance().getImage("obj.fail")); //$NON-NLS-1$
		resultLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		Label txt = toolkit.createLabel(resultComp, fMessage);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	
	
	/**
	 * Nothing to refresh on focus, since the content never changes after construction.
	 */
	@Override
	protected void setFocus() {	
		
	}
		
}
