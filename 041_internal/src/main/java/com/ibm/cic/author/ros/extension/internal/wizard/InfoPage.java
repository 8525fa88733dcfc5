/*
 * Shows the wizard's introductory page: a single wrapping label with the info message, centred in
 * a one-column composite, with no model state read or written.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class InfoPage extends AbstractCicWizardPage {

	private Label fText;

	public InfoPage(FormToolkit toolkit) {
		super(Messages.InfoPage_title, toolkit, Messages.InfoPage_title, Messages.InfoPage_des);

	}

	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout grid = new GridLayout(1, true);
		main.setLayout(grid);
		fText = getToolkit().createLabel(main,
				Messages.InfoPage_info,
				SWT.WRAP);
		// Grabbing space in both directions lets the centre alignment place the label in the
		// middle of the page.
		fText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		
		setControl(main);
	}

	protected void setFocus() {
	}

}
