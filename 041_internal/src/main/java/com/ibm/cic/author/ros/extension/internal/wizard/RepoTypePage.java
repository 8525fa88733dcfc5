/*
 * Shows a wizard page with two radio buttons that choose between a local and a remote repository,
 * each with a description label indented beneath it. The page reads its initial choice from
 * ExtensionWizardModel.getDoLocalRepo and writes every later change back through setLocalRepo.
 * Because each radio sits in its own composite, the selection listeners keep the pair mutually
 * exclusive by hand: selecting one clears the other.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RepoTypePage extends AbstractCicWizardPage{
	
	
	/**
	 * Local radio; its selection state mirrors the model's local-repository flag.
	 */
	private Button fLocal;
	private Label fLocalDesc;
	private Button fRemote;
	private Label fRemoteDesc;
	/**
	 * Model that seeds the initial radio state and receives every selection change.
	 */
	private ExtensionWizardModel fModel;
	
	public RepoTypePage(FormToolkit toolkit, ExtensionWizardModel model){
		super(Messages.RepoPage_title,
				toolkit,
				Messages.RepoPage_title,
				Messages.RepoTypePage_desc);
		fModel = model;
	}
	
	@Override
	public void createControl(Composite parent) {
		//create top level composite
		Composite main = getToolkit().createComposite(parent);
		GridLayout grid = new GridLayout(1,true);
		// A gap of 40 pixels separates the local block from the remote block.
		grid.verticalSpacing = 40;
		grid.marginTop = 20;
		main.setLayout(grid);
		
		// Each radio gets its own composite so its description label lines up under it. SWT only
		// groups radios that share a parent, so these two do not deselect each other
		// automatically.
		Composite cLocal = getToolkit().createComposite(main);
		cLocal.setLayout(new GridLayout(1,true));
		cLocal.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLocal = getToolkit().createButton(cLocal, Messages.RepoTypePage_lblLocal, SWT.RADIO);
		GridData gDat = new GridData(GridData.FILL_HORIZONTAL);
		gDat.horizontalIndent = 25;
		fLocal.setLayoutData(gDat);
		// SWT sends widgetSelected to the radio that gains selection and also to the one that
		// loses it, so this handler runs in both cases and syncs model and partner from fLocal's
		// current state.
		fLocal.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				fModel.setLocalRepo(fLocal.getSelection());
				// Setting the partner from code fires no selection event in SWT, so the two
				// listeners do not call each other in a loop.
				fRemote.setSelection(!fLocal.getSelection());
			}});
		//description below the radio
		fLocalDesc = getToolkit().createLabel(cLocal, Messages.RepoTypePage_localDesc);
		gDat = new GridData(GridData.FILL_HORIZONTAL);
		gDat.horizontalIndent = 50;
		fLocalDesc.setLayoutData(gDat);
		//remote
		Composite cRemote = getToolkit().createComposite(main);
		cRemote.setLayout(new GridLayout(1,true));
		cRemote.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		gDat = new GridData(GridData.FILL_HORIZONTAL);
		gDat.horizontalIndent = 25;
		
		fRemote = getToolkit().createButton(cRemote, Messages.RepoTypePage_lblRemote, SWT.RADIO);
		fRemote.setLayoutData(gDat);
		fRemote.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				fModel.setLocalRepo(!fRemote.getSelection());
				fLocal.setSelection(!fRemote.getSelection());
			}});
		// The final state of both radios comes from the model again just before setControl.
		fRemote.setSelection(!fModel.getDoLocalRepo());
		//description below the radio
		fRemoteDesc = getToolkit().createLabel(cRemote, Messages.RepoTypePage_remoteDesc);
		
		gDat = new GridData(GridData.FILL_HORIZONTAL);
		gDat.horizontalIndent = 50;
		fRemoteDesc.setLayoutData(gDat);
		// Both radios are set from the model together so exactly one starts selected, e.g.
		// getDoLocalRepo() true gives local on and remote off.
		fLocal.setSelection(fModel.getDoLocalRepo());
		fRemote.setSelection(!fModel.getDoLocalRepo());
		setControl(main);
	}

	/**
	 * Left empty, so no widget is given focus when the page is shown.
	 */
	@Override
	protected void setFocus() {
		
	}
	
	


}
