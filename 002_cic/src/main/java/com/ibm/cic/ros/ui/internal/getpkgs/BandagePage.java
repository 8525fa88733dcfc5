/*
 * A wizard page with two radio buttons asking how packages will be obtained, and a group of
 * indented labels listing prerequisite steps between them. Selecting the first button enables the
 * step labels and selecting the second disables them. Both buttons also make the wizard container
 * re-check its buttons, which calls isPageComplete. Both buttons start unselected and the steps
 * start disabled, so the page stays incomplete until the user picks one.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BandagePage extends AbstractCicWizardPage {

	private Button fromIBM; 
	private Button fromOther; 
		
	private Composite stepsNested;
	
	public BandagePage(FormToolkit toolkit) {
		super(Messages.BandagePage_Copy, toolkit, Messages.BandagePage_Prerequisite, Messages.BandagePage_MakeNote);
	}

	public void createControl(Composite parent) {
		
		Composite top = new Composite(parent, SWT.NONE);
		
		top.setLayout (new GridLayout(1, false));
		
		// Shared by both radio buttons. isPageComplete reads the live button state instead of a
		// stored flag, so the container has to be told to ask again after each click.
		SelectionListener updateButtons = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getContainer().updateButtons();
			}
		};
		
		Composite main = new Composite(top, SWT.NONE);
		main.setLayoutData(new GridData (SWT.CENTER, SWT.CENTER, true, true));
		main.setLayout(new FillLayout(SWT.VERTICAL));

		fromIBM = toolkit.createButton(main, Messages.BandagePage_IWillBeDownloading, SWT.RADIO);
		fromIBM.addSelectionListener(updateButtons);
		fromIBM.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setStepsEnabled(true);
			}
		});

		//================== Steps ===============
		
		Composite steps = toolkit.createComposite(main);
		steps.setLayout (new FormLayout());

		// Offset 50 pixels from the left of its FormLayout parent so the labels sit indented under
		// the first button. setStepsEnabled toggles only this composite's direct children, so any
		// label added here follows the radio choice.
		stepsNested = toolkit.createComposite(steps);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 50);
		fd.top = new FormAttachment(0, 0);

		stepsNested.setLayoutData (fd);
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		stepsNested.setLayout(layout);
		
		toolkit.createLabel(stepsNested, Messages.BandagePage_prerequisiteSteps);

		toolkit.createLabel(stepsNested, Messages.BandagePage_stepOne);

		toolkit.createLabel(stepsNested, Messages.BandagePage_stepTwo);
		
		toolkit.createLabel(stepsNested, Messages.BandagePage_nextPageInstructions);
		
		// Shares the parent of the first button, so SWT groups the two as mutually exclusive
		// radios. It is created after the steps composite, so it appears below the step list.
		fromOther = toolkit.createButton(main, Messages.BandagePage_IWillBeObtaining, SWT.RADIO);
		fromOther.addSelectionListener(updateButtons);
		fromOther.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setStepsEnabled(false);
			}
		});
		
		// Must run after both buttons and stepsNested exist, because it touches all three.
		setInitialStates();
	

		
		setControl(top);
	}
	
	/**
	 * Derived from the buttons themselves, so the false set in setInitialStates no longer applies
	 * once either radio is selected.
	 */
	public boolean isPageComplete() {
		if (fromIBM.getSelection() || fromOther.getSelection())
			return true;
		return false;
	}
	
	private void setInitialStates ()
	{
		setPageComplete(false);
		fromOther.setSelection(false);
		fromIBM.setSelection(false);
		setStepsEnabled(false);
	}

	/**
	 * Left empty: no control is given focus.
	 */
	protected void setFocus() {
	}
	
	private void setStepsEnabled (boolean enabled)
	{
		Control[] children = stepsNested.getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].setEnabled(enabled);
	}
}
