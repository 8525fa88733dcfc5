/*
 * Runs a four-page wizard whose pages all share one job object, created on first use. Dirty state,
 * saveability, saving and finishing are all passed on to that job. Saving also needs the first
 * page to have no errors. addPages must run before isSaveable, because it is what sets page1.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class CreateWizard extends AbstractCicWizard {
	private MergeOfferingsJob _moj;
	protected Page1DefineOffering page1;
	
	public CreateWizard(String returnViewId) {
		this(returnViewId, Messages.CreateWizard_Title, ROSAuthorUIImages.CREATE_OFF_WIZBAN);
	}
	
	protected CreateWizard(String returnViewId, String title, ImageDescriptor titleImageDescriptor) {
		super(returnViewId, title, titleImageDescriptor);
	}
		
	public void addPages() {
		// 1: define textual details of the offering
		page1 = new Page1DefineOffering(toolkit,getJob());
		addPage(page1);
		
		// 2: select features
		addPage(new Page2SelectFeatures(toolkit,getJob()));
		
		// 3: select licensing information
		addPage(new Page3Licensing(toolkit,getJob()));
		
		// 4: summary
		addPage(new Page4Summary(toolkit,getJob()));

	}

	/**
	 * The job is created on the first call using the container's shell, so the container must
	 * already be set by then. Every page and every delegating method gets this same instance.
	 */
	protected MergeOfferingsJob getJob() {
		if(_moj==null) {
			_moj = new MergeOfferingsJob(getContainer().getShell());
		}
		return _moj;
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// The dirty flag is cleared after the page controls are built, so the job starts clean
		// whatever was recorded while they were being created.
		getJob().resetDirty();
	}

	@Override
	// override in testing to indicate we aren't providing proper data. 
	// this effectively disables error checking.
	public void setCheating(boolean cheating) {
		getJob().setCheating(cheating);
	}

	public boolean canFinish() {
		 // finished when we are on page 4
		boolean done = getContainer().getCurrentPage().getName().equals(Messages.Page4Summary_progressHint3);  
		return done;
	}

	public boolean performFinish() {
		return getJob().performFinish(getContainer());
	}

	public IWizardPage getCompletionPage(int completionStatus) {
	  	return null;
	}
	
	boolean isDirty() {
		return getJob().isDirty();
	}

	boolean isSaveable(IProgressMonitor monitor) {
		
		// Both conditions must hold; a saveable job still fails here if page1 reports errors.
		if (getJob().isSaveable(monitor) && !page1.hasErrors()) {
			return true;
		}

		return false;
	}

	void performSave(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		getJob().performSave(monitor);
	}

}
