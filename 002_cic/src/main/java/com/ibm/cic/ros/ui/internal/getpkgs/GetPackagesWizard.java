package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;
import com.ibm.cic.ros.ui.bundles.BundleManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class GetPackagesWizard extends AbstractCicWizard {

	/**
	@see com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard#dispose()
	 */
	@Override
	public void dispose() {
		// Releases the agent bundles that the source page loads during validation, before the base
		// class disposes.
		BundleManager.getInstance().unloadAgentBundles();
		super.dispose();
	}

	/**
	 * A class that copies content from a source to an export repo.
	 */
	private static class CopyJob implements IRunnableWithProgress {
		private BaseOperation[] exportOps;
		List exportedContents = new LinkedList();
		IRepository target;

		/**
		 * We want to collect up the contents we will export, then create an operation for each,
		 * copy them to a target.
		 * 
		 * @param sourceContents
		 * Contents we want to export
		 * @param targetRepository
		 * The target repository.
		 * @param noArtifacts
		 * true if only the metadata for the contents should be exported, false if the binary artifacts
		 * should be exported too.
		 */
		CopyJob(IContent[] sourceContents, IRepository targetRepository, boolean noArtifacts) {
			// One operation per content, at the same index. createOp gives null for content that
			// is neither an IOffering nor an IFix.
			exportOps = new BaseOperation[sourceContents.length];
			for(int ix = 0; ix < sourceContents.length; ix++) {
				exportOps[ix] = createOp(sourceContents[ix], targetRepository, noArtifacts);
			}
			target = targetRepository;
		}

		private BaseOperation createOp(IContent targetOffering, IRepository targetRepository, boolean noArtifacts) {
			if(targetOffering instanceof IOffering) {

				IOffering baseOfrings[] = null;
				IOffering updateOfferings[] = null;

				IOffering ofr = (IOffering) targetOffering;

				// Each offering goes into exactly one of the two arrays, and the other array stays
				// null.
				if(!UpdateOfferingUtils.isUpdate(ofr)) {
					baseOfrings = new IOffering[] {ofr};
				}
				else {
					updateOfferings = new IOffering[] {ofr};
				}
				// source is always the default repository group
				String outLocation = targetRepository.getLocationStr();
				String artifactsPath;
				if(noArtifacts) {
					artifactsPath = null; // null means no artifacts are copied
				}
				else {
					// Artifacts are written to the same location as the metadata.
					artifactsPath = outLocation;
				}

				CopyOfferingOperation.Parameters param = new CopyOfferingOperation.Parameters(RepositoryGroup.getDefault(), baseOfrings,
						updateOfferings, outLocation, artifactsPath);

				CopyOfferingOperation op = new CopyOfferingOperation(true, param);
				op.setUpdateMetadataRepositoryDigest(true);
				return op;
			}
			else if(targetOffering instanceof IFix) {
				// Same rule for fixes: a null artifact repository means metadata only; otherwise
				// the target repository receives the artifacts.
				return new DeployablesExportOperation(true, new IContent[] {targetOffering}, targetRepository,
						noArtifacts ? null : targetRepository, RepositoryGroup.getDefault());
			}
			return null;
		}

		/**
		 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			// An InvocationTargetException from any operation ends the loop and skips the refresh.
			// It is rethrown only after monitor.done() has run.
			InvocationTargetException lastException = null;
			// One unit per operation, and each operation gets a one-unit SubProgressMonitor. For
			// example, three selected contents give three ticks.
			monitor.beginTask(Messages.GetPackagesWizard_Copying, exportOps.length);
			try {
				for(int ix = 0; ix < exportOps.length; ix++) {
					exportOps[ix].execute(new SubProgressMonitor(monitor, 1));
					Collection results = getOpResults(exportOps[ix]);
					exportedContents.addAll(results);
					Iterator it = results.iterator();
					while(it.hasNext()) {
						Object obj = it.next();
						if(obj instanceof IOffering) {
							// Copied update offerings whose base offering is found are turned into
							// plain offerings in their repository.
							unsetUpdate((IOffering) obj, null);
						}
					}
				}
				// Reached only when every operation completed without an exception.
				target.refresh();
			}
			catch(InvocationTargetException e) {
				lastException = e;
			}
			finally {
				monitor.done();
			}
			if(lastException != null) {
				throw lastException;
			}
			return;
		}

		private IStatus unsetUpdate(IOffering updateOffering, IProgressMonitor monitor) {
			if(monitor == null) {
				monitor = new NullProgressMonitor();
			}

			// an update whose base offering is present is turned into a plain offering
			if(UpdateOfferingUtils.isUpdate(updateOffering)) {
				// The base offering is looked up in the update's own repository, not in the source
				// group.
				IOffering baseOffering = UpdateOfferingUtils.getBaseOffering(updateOffering, updateOffering.getRepository(), new NullProgressMonitor());

				if(baseOffering != null) {
					return updateOffering.getRepository().unsetUpdateOffering(updateOffering);
				}
			}
			return Status.OK_STATUS;
		}

		private Collection getOpResults(BaseOperation op) {
			// find the results of the op and collect them up
			if(op instanceof DeployablesExportOperation) {
				return ((DeployablesExportOperation) op).getExportedContent();
			}
			else if(op instanceof CopyOfferingOperation) {
				return ((CopyOfferingOperation) op).getAllCopied();
			}
			// Operations of any other type add nothing to the exported contents.
			return Collections.EMPTY_LIST;
		}

		/**
		 * Returns the live list, which run fills. It is empty until run has executed.
		 */
		public List getExportedContents() {
			return exportedContents;
		}
	}

	/** The copy settings, holds the contents selected by the source page
	and the target repository selected in the destination page. */
	private CopyPackageSettings copySettings;
	private CopyJob job;
	private ENurturePage eNurturePage;

	/**
	 * Constructor for the wizard.
	 * @param returnViewId the view to return to when the wizard closes
	 */
	public GetPackagesWizard(String returnViewId) {
		super(returnViewId, Messages.GetPackagesWizard_CopyPackages, ROSAuthorUIImages.GET_PACKAGES_WIZBAN);
		copySettings = new CopyPackageSettings();
	}

	/**
	 * @see IWizard#setContainer(IWizardContainer)
	 */
	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		addPage(new BandagePage(toolkit));

		// License page that shows the licenses required for the selection
		final BaseEclipseStyleLicensePage licensePage = new BaseEclipseStyleLicensePage(toolkit) {
			@Override
			public void createControl(Composite parent) {
				// Licenses are fetched from the current selection here and again on every focus,
				// because the selection can change after the control exists.
				licenses = fetchLicenses(copySettings.getSelectedOfferingsOrFixes());
				licensePart = new LicensePart(this, licenses, getToolkit()) {
					@Override
					protected boolean hasMultipleLicenses() {
						return true;
					}
				};
				licensePart.createControl(parent);

				// initially disallow progress
				setPageComplete(false);
				setControl(licensePart.getControl());
			}

			@Override
			protected void setFocus() {
				// Every visit resets the buttons and blocks progress, so the licenses must be
				// accepted again.
				licensePart.resetButtons();
				setPageComplete(false);
				licenses = fetchLicenses(copySettings.getSelectedOfferingsOrFixes());
				super.setFocus();
			}
		};
		addPage(new SourcePage(toolkit, copySettings) {
			@Override
			public void validatePage() throws AbstractCicWizardPage.ValidationFailed, InterruptedException {
				// Bundles for the selected contents are loaded before validation. dispose unloads
				// them.
				BundleManager.getInstance().loadAgentBundles(copySettings.getSelectedOfferingsOrFixes());
				super.validatePage();
			}

			@Override
			public IWizardPage getNextPage() {
				if(BaseEclipseStyleLicensePage.fetchLicenses(copySettings.getSelectedOfferingsOrFixes()).length == 0){
					// no licenses to accept: skip the license page and mark it complete
					licensePage.setPageComplete(true);
					// Jumps to the page after the license page. With the order below, this also
					// passes over the ENurture page.
					return licensePage.getNextPage();
				}
				return super.getNextPage();
			}
		});

		// The page order matters: Bandage, Source, ENurture, License, Destination, Summary. The
		// source page's skip depends on the license page coming after it.
		eNurturePage = new ENurturePage(toolkit, copySettings);
		addPage(eNurturePage);
		addPage(licensePage);

		addPage(new DestinationPage(toolkit, copySettings));

		addPage(new CopySummaryPage(toolkit, copySettings));
	}

	private String finishButtonLabel = Messages.GetPackagesWizard_Copy;

	@Override
	public String getFinishLabel() {
		return finishButtonLabel;
	}

	// the last page is where we can finish
	@Override
	public boolean canFinish() {
		// Finish is offered only on the summary page, whatever the state of the other pages.
		return getContainer().getCurrentPage() instanceof CopySummaryPage;
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// skip the standard creation code
	}

	/**
	 * Builds the completion page from the results of the copy.
	 */
	@Override
	public IWizardPage getCompletionPage(int completionStatus) {
		boolean success = completionStatus == Window.OK;
		// job is assigned in performFinish, so this must be called after it. The set drops
		// exported entries that are equal to each other.
		Set exportedInSet = new HashSet(job.getExportedContents());
		// collect the selected products whose offering or fix (id and version) was exported
		List selectedExsiting = new LinkedList();
		Iterator selectedIt = copySettings.getSelectedProducts().iterator();
		while (selectedIt.hasNext()){
			Object selected = selectedIt.next();
			Object offeringOrFix = null;
			if(selected instanceof ProductVersion) {
				offeringOrFix = ((ProductVersion)selected).getOffering();
			} else if(selected instanceof ProductFix) {
				offeringOrFix = ((ProductFix)selected).getFix();
			}
			if (offeringOrFix != null){
				// does this offering equal (id and version) to an offering in the exported set?
				Iterator exportedIt = exportedInSet.iterator();
				while (exportedIt.hasNext()){
					IOfferingOrFix exported = (IOfferingOrFix)exportedIt.next();
					// Matching is by identity and version. A selected product is added once for
					// each exported entry that matches, so it can appear more than once.
					if (exported.getIdentity().equals(((IOfferingOrFix)offeringOrFix).getIdentity()) && exported.getVersion().equals(((IOfferingOrFix)offeringOrFix).getVersion())){
						selectedExsiting.add(selected);
					}
				}
			}
		}		
		return new CopyPackageCompletionPage(toolkit, this, success, copySettings.getSelectedProducts(), selectedExsiting);
	}

	/**
	 * @see com.ibm.cic.common.ui.internal.wizardry.ICicWizardCompletionContributor#performDone()
	 */
	@Override
	public boolean performDone() {
		// make sure categories and products reflect the change in the model
		ROSAuthorUI.getDefault().getProductModel().refresh();

		return true;
	}

	@Override
	public boolean performFinish() {

		// The answers are submitted before the copy starts.
		eNurturePage.submitAnswers();

		// false means binary artifacts are copied together with the metadata.
		job = new CopyJob(copySettings.getSelectedOfferingsOrFixes(), copySettings.getTarget(), false);

		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		view.setJobName(Messages.GetPackagesWizard_CopyingSelected);
		try {
			// The copy runs forked and can be cancelled.
			view.run(true, true, job);
		}
		catch(InvocationTargetException e) {
			e.printStackTrace();
			// a failed copy reaches the view as an error, so the completion page reports it
			throw new RuntimeException(e.getTargetException());
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
		// Returns false after a copy or a cancel; a failed copy is thrown on.
		return false;
	}

}
