/*
 * Wizard page that only shows instructions: a note, two steps and a next-step hint as labels, with
 * no input, so it always reports itself complete. createControl nests a one-column grid that
 * centers a vertical fill, which holds a form-layout composite whose inner composite is inset 50
 * pixels from the left. The labels go into that inner composite, are then all enabled, and the
 * outer composite becomes the page control.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BandagePage extends AbstractCicWizardPage{
	/**
	 * Filled by createControl and read by setStepsEnabled, so it is null until the page control is
	 * built.
	 */
	private Composite stepsNested;
	
	public BandagePage(FormToolkit toolkit)
	{
		super(Messages.BandagePage_Copy, toolkit, Messages.BandagePage_Prereq, 
			Messages.BandagePage_Note1); 
	}
    public void createControl(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(1, false));

		Composite main = new Composite(top, SWT.NONE);
		main.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		main.setLayout(new FillLayout(SWT.VERTICAL));

		Composite steps = toolkit.createComposite(main);
		steps.setLayout(new FormLayout());
		stepsNested = toolkit.createComposite(steps);
		FormData data = new FormData();
		// Left edge at 0% of the parent plus 50 pixels.
		data.left = new FormAttachment(0, 50);
		data.top = new FormAttachment(0, 0);
		stepsNested.setLayoutData(data);
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		stepsNested.setLayout(layout);

		// Labels stack top to bottom in creation order, 5 pixels apart.
		toolkit.createLabel(stepsNested, Messages.BandagePage_Note2); 
		toolkit.createLabel(stepsNested, Messages.BandagePage_Step1); 
		toolkit.createLabel(stepsNested, Messages.BandagePage_Step2); 
		toolkit.createLabel(stepsNested, Messages.BandagePage_NextStep); 

		// Must follow label creation, because only children that already exist get enabled.
		setInitialStates();

		setControl(top);
	}
	/**
	 * No input to check, so this page never holds the wizard back.
	 */
	public boolean isPageComplete()
	{
		return true;
	}

	private void setInitialStates() {
		setStepsEnabled(true);
	}

	protected void setFocus() {
	}

	private void setStepsEnabled(boolean enabled) {
		Control[] children = stepsNested.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setEnabled(enabled);
		}
	}
}
