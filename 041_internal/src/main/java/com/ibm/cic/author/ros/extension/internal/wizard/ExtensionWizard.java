/*
 * Runs the extension-offering wizard around one ExtensionWizardModel that is created with the
 * wizard and handed to every data page, and canFinish defers to the model's completeness check.
 * Pages follow the order of addPages, except that getNextPage branches after the repository-type
 * page on the model's local flag and sends the remote page straight to the base-offering page.
 * performFinish runs a CreateExtensionJob through the containing view and keeps the job and its
 * output folder, which getCompletionPage then uses for the result page. setToolkit must be called
 * before addPages, since every page is built with that toolkit.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.author.ros.extension.internal.core.CreateExtensionJob;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A wizard for creating an extension offering.
 */
public class ExtensionWizard extends AbstractCicWizard {

	private ExtensionWizardModel fModel;
	private InfoPage fInfoPage;
	private RepoTypePage fRType;
	private RemoteRepoPage fRRepo;
	private LocalRepoPage fLRepo;
	private BaseOfferingPage fBaseOffPage;
	private UpdateSitePage fUpdate;
	private FeatureOfferingInfoPage fOffInfo;
	private OutputPage fOutput;
	private FormToolkit toolkit;
	private CreateExtensionJob job = null;
	private String outputFolder;

	public ExtensionWizard(String returnViewId) {
		super(returnViewId, Messages.ExtensionWizard_wizTitle,
				ROSAuthorUIImages.CREATE_EXT_PACKAGE_WIZBAN);
		// Created once per wizard, so all pages read and write the same state.
		this.fModel = new ExtensionWizardModel();
	}

	public void setToolkit(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	@Override
	public boolean performFinish() {
		// The container must be an AbstractCicWizardView; any other container type fails this
		// cast.
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		view.setJobName(Messages.CreateExtensionJob_name);
		job = new CreateExtensionJob(fModel, getShell());
		try {
			view.run(true, true, job);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Read after run returns or after its exception is caught, so it holds whatever folder the
		// job recorded.
		outputFolder = job.getOutputFolder();
		return false;
	}

	@Override
	public boolean canFinish() {
		return fModel.canFinish();
	}

	@Override
	public String getFinishLabel() {
		return Messages.ExtensionWizard_FinishLabel;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// Example: with the local flag true the repository-type page leads to LocalRepoPage,
		// otherwise to RemoteRepoPage. The local page needs no special case, because the
		// base-offering page directly follows it in add order.
		if (page == this.fRType) {
			boolean isLocal = this.fModel.getDoLocalRepo();

			if (isLocal) {
				return fLRepo;
			} else {
				return fRRepo;
			}
		} else if (page == this.fRRepo) {
			return this.fBaseOffPage;
		}

		return super.getNextPage(page);
	}

	@Override
	public void addPages() {

		this.fInfoPage = new InfoPage(toolkit);
		this.fRType = new RepoTypePage(toolkit, fModel);
		this.fRRepo = new RemoteRepoPage(toolkit, fModel);
		this.fLRepo = new LocalRepoPage(toolkit, fModel);
		this.fBaseOffPage = new BaseOfferingPage(toolkit, fModel);
		this.fUpdate = new UpdateSitePage(toolkit, fModel);
		this.fOffInfo = new FeatureOfferingInfoPage(toolkit, fModel);
		this.fOutput = new OutputPage(toolkit, fModel);

		// Add order is the default navigation order that getNextPage falls back to.
		this.addPage(this.fInfoPage);
		this.addPage(this.fRType);
		this.addPage(this.fRRepo);
		this.addPage(this.fLRepo);
		this.addPage(this.fBaseOffPage);
		this.addPage(this.fUpdate);
		this.addPage(this.fOffInfo);
		this.addPage(this.fOutput);

		new IProxyChangeListener() {

			public void proxyInfoChanged(IProxyChangeEvent event) {
			}

		};
	}

	public IWizardPage getCompletionPage(IStatus completionStatus) {
		// The job's own result status wins; completionStatus is used when no job has run or the
		// job reports no status.
		IStatus status = null;
		if(job != null){
			status = job.getResultStatus();
		}
		// Success is passed as true, so the failure message can only come from a status whose
		// severity is above WARNING.
		ExtensionCompletePage page = new ExtensionCompletePage(this, toolkit,
				true, Messages.ExtensionWizard_operationName, this.fModel, status == null ? completionStatus : status);
		page.setOutputFolder(outputFolder);
		return page;
	}

}
