/*
 * Drives a wizard that deletes selected product versions and fixes from their repositories. The
 * product selection page reports choices through selectionChanged, which keeps only versions and
 * fixes that adapt to a repository, and the summary page lists them as the only page where Finish
 * is enabled. performFinish runs a Deleter in the wizard view's container: it deletes each item,
 * writes a new digest for each changed repository, garbage-collects unreferenced artifacts and
 * records what was deleted. The status lands in deletionResult, and getCompletionPage builds the
 * completion page from the summary-page snapshot and the Deleter's deleted list.
 */
package com.ibm.cic.ros.ui.internal.delpkg;

import com.ibm.cic.author.core.internal.operations.GarbageCollectArtifactsOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductSelectionListener;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.ros.ui.internal.basepages.AbstractSummaryPage;
import com.ibm.cic.ros.ui.internal.basepages.BaseProductSelectionPage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeletePackageWizard extends AbstractCicWizard implements
		ProductSelectionListener {
	/**
	 * Current ProductVersion or ProductFix selections; replaced on every selection change and null
	 * before the first.
	 */
	private List productVersionsOrFixes;

	private SummaryPage cpage;
	private String finishButtonLabel = Messages.DeletePackageWizard_Delete;

	/**
	 * Snapshot of the selection taken when the summary page gains focus; the completion page shows
	 * it as the selected content.
	 */
	private List productVersionsToBeDeleted = new ArrayList();

	IStatus deletionResult = Status.OK_STATUS;

	private Deleter deleter;

	/**
	 * Cached Class objects for IRepository and IOfferingOrFix, loaded by name on first use and
	 * shared by every adapter lookup below.
	 */
	static Class class$0;
	static Class class$1;

	public DeletePackageWizard(String returnViewId) {
		super(
				returnViewId,
				Messages.DeletePackageWizard_DeletePacakge, ROSAuthorUIImages.DEL_PACKAGE_WIZBAN); 
	}

	public void addPages() {
		addPage(new BaseProductSelectionPage(
				// title
				Messages.DeletePackageWizard_ChoosePackages,
				// description
				Messages.DeletePackageWizard_SelectPackages, 
				 // progressHint
				Messages.DeletePackageWizard_Source, 
				true,
				23, toolkit, this));
		// Kept in cpage so canFinish can tell when the summary page is current.
		addPage(cpage = new SummaryPage(toolkit));
	}

	/**
	 * Rebuilds the list from scratch and returns true only if at least one selected object adapts
	 * to an IRepository and is a ProductVersion or ProductFix; a null selection list leaves the
	 * list empty and returns false.
	 */
	public boolean selectionChanged(SelectionProperties sp) {
		productVersionsOrFixes = new ArrayList();
		List selections = sp.getObjects();
		if (selections != null) {
			for (Iterator iter = selections.iterator(); iter.hasNext();) {
				Object content = iter.next();
				if (content instanceof IAdaptable) {
					IAdaptable adapt = (IAdaptable) content;
					Class c=class$0;
					if (c==null){
						try {
							// Loads the class by name once; a missing class is rethrown as
							// NoClassDefFoundError.
							c =class$0= Class.forName("com.ibm.cic.common.core.repository.IRepository");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
					}
					IRepository repo = (IRepository) adapt.getAdapter(c);
					if (repo != null) {
						if (content instanceof ProductVersion
								|| content instanceof ProductFix) {
							productVersionsOrFixes.add(content);
						}
					}
				}
			}
		}

		if (productVersionsOrFixes.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean canFinish() {
		IWizardPage p = getContainer().getCurrentPage();
		// Finish is enabled only while the summary page is current.
		if (p == cpage)
			return true;
		return false;
	}

	public boolean performDone() {
		ROSAuthorUI.getDefault().getProductModel().refresh();
		return true;
	}

	public boolean performFinish() {
		deleter = new Deleter();
		// Blocks until the Deleter finishes and keeps its status; performFinish returns false in
		// either case.
		deletionResult = deleter.deleteVersions();
		return false;
	}

	public String getFinishLabel() {
		return finishButtonLabel;
	}

	public IWizardPage getCompletionPage(int completionStatus) {
		// Only an OK status counts as success; deleter is set only by performFinish, so this must
		// be called after it.
		boolean succeeded = completionStatus == IStatus.OK ? true : false;
		return new DeletePackageCompletionPage(toolkit, this, succeeded,
				productVersionsToBeDeleted, deleter.getDeleted());
	}

	private class Deleter implements IRunnableWithProgress {
		
		/**
		 * Selected objects whose content was deleted without error, in processing order.
		 */
		List deleted = new LinkedList();

		private IStatus deleteVersions() {
			try {
				AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
				// Runs forked and cancelable; a DeletionException from run yields its own status,
				// while any other failure or a cancel yields an ERROR status with the exception
				// message.
				view.run(true, true, this);
			} catch (InvocationTargetException e) {
				Throwable targetEx = e.getTargetException();
				if (targetEx instanceof DeletionException)
					return ((DeletionException) targetEx).getStatus();
				return new Status(IStatus.ERROR,
						ROSAuthorUI.getBundleSymbolicName(),
						0, e.getMessage(), null);
			} catch (InterruptedException e) {
				return new Status(IStatus.ERROR,
						ROSAuthorUI.getBundleSymbolicName(),
						0, e.getMessage(),
						null);
			}
			return Status.OK_STATUS;
		}

		public void run(IProgressMonitor monitor)
				throws InterruptedException, InvocationTargetException {
			// Repositories of every selected item, collected before any deletion, so garbage
			// collection also covers repositories whose deletions failed.
			Set targetRepositories = new HashSet();
			for (Iterator it = productVersionsOrFixes.iterator(); it.hasNext();) {
				Object obj = it.next();
				if (obj instanceof IAdaptable) {
					IAdaptable adapt = (IAdaptable) obj;
					Class c=class$0;
					if (c==null){
						try {
							c =class$0= Class.forName("com.ibm.cic.common.core.repository.IRepository");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
					}
					IRepository repo = (IRepository) adapt
							.getAdapter(c);
					if (repo != null) {
						targetRepositories.add(repo);				
					}
				}
			}
			// Progress is split 5/5/90 between deleting content, updating digests and garbage
			// collection; with 4 selected items, for example, each deletion advances the overall
			// bar by 5/4 of a unit.
			monitor.beginTask(Messages.DeletePackageWizard_Deleting, 100);
			try {
				IStatus errorStatus = null;
				IProgressMonitor deleteOfferingsMonitor = new SubProgressMonitor(
						monitor, 5); 
				deleteOfferingsMonitor.beginTask("", productVersionsOrFixes.size());//$NON-NLS-1$
				// Ordered set, so each changed repository gets one digest update, in the order it
				// first changed.
				LinkedHashSet changedRepos = new LinkedHashSet();
				for (Iterator it = productVersionsOrFixes.iterator(); it.hasNext();) {
					Object obj = it.next();				
					if (obj instanceof IAdaptable) {
						IAdaptable adapt = (IAdaptable) obj;
						Class c=class$1;
						if (c==null){
							try {
								c =class$1= Class.forName("com.ibm.cic.common.core.model.IOfferingOrFix");
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
						}
						IOfferingOrFix oof = (IOfferingOrFix) adapt
								.getAdapter(c);
						if (oof != null) {
							IStatus result = deleteContent(oof);
							deleteOfferingsMonitor.worked(1);
							// Cancel is checked after each deletion but before recording it, so an
							// item deleted just before a cancel is not added to deleted or
							// changedRepos.
							if (monitor.isCanceled())
								throw new InterruptedException();
							if (result.isOK()){
								deleted.add(obj);
								changedRepos.add(oof.getRepository());
							} else {
								// A failure does not stop the loop; only the last failing status
								// is kept.
								errorStatus = result;
							}
						}
					}
				}
				
				IProgressMonitor updateDigestMonitor = new SubProgressMonitor(
						monitor, 5);
				SplitProgressMonitor spm = new SplitProgressMonitor(updateDigestMonitor, changedRepos.size());
				for (Iterator it = changedRepos.iterator(); it.hasNext();) {
					IRepository repo = (IRepository)it.next();
					// Each changed repository gets an equal share of the digest monitor through
					// the split monitor.
					IStatus result = RepositoryUtils.createNewRepositoryDigest(repo,spm.next());
					if (monitor.isCanceled())
						throw new InterruptedException();
					if (!result.isOK()){
						errorStatus = result;
					}
				}				
							
				
				// delete artifacts that are no longer being referenced
				IProgressMonitor garbageCollectMonitor = new SubProgressMonitor(
						monitor, 90);				
				// Runs even when some deletions failed, passing the collected repository set as
				// both arguments.
				GarbageCollectArtifactsOperation removeArtifacts = new GarbageCollectArtifactsOperation(targetRepositories,targetRepositories);
				removeArtifacts.execute(garbageCollectMonitor);						

				// Any kept error is raised only after digests and garbage collection have run,
				// wrapped so deleteVersions can recover its status.
				if (errorStatus != null)
					throw new InvocationTargetException(
							new DeletionException(errorStatus));
			} finally {
				// Ends the task on success, cancel or error alike.
				monitor.done();
			}
		}

		/**
		 * Turns an IOException from the repository into an ERROR status carrying the exception
		 * message.
		 */
		private IStatus deleteContent(IContent content) {
			try {
				return content.getRepository().deleteContent(content);
			} catch (IOException e) {
				return new Status(IStatus.ERROR,
						ROSAuthorUI.getBundleSymbolicName(),
						0, e.getMessage(),
						null);
			}
		}
		public List getDeleted(){
			return deleted;
		}
	}

	private class SummaryPage extends AbstractSummaryPage {

		public SummaryPage(FormToolkit toolkit) {
			super(Messages.DeletePackageWizard_Summary, 
					toolkit, Messages.DeletePackageWizard_DeletePackage, 
					Messages.DeletePackageWizard_PackagesToBeDeleted);
		}

		/**
		 * Collects the IOfferingOrFix adapters of the current selection, skipping objects that
		 * don't adapt; an unset selection gives an empty array.
		 */
		protected IOfferingOrFix[] getSelected() {
			List selected = new ArrayList();
			if (productVersionsOrFixes != null) {
				for (Iterator iter = productVersionsOrFixes.iterator(); iter.hasNext();) {
					Object obj = iter.next();
					if (obj instanceof IAdaptable) {
						IAdaptable adapt = (IAdaptable) obj;
						Class c=class$1;
						if (c==null){
							try {
								c =class$1= Class.forName("com.ibm.cic.common.core.model.IOfferingOrFix");
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
						}
						IOfferingOrFix oof = (IOfferingOrFix) adapt.getAdapter(c);
						if (oof != null) {
							selected.add(oof);
						}
					}
				}
			}
			return (IOfferingOrFix[]) selected
					.toArray(new IOfferingOrFix[selected.size()]);
		}

		public void productModelChanged() {
		}

		protected void setFocus() {
			// Copies the selection, so later selection changes don't alter the list the completion
			// page reports as selected.
			productVersionsToBeDeleted = new ArrayList(productVersionsOrFixes);
			super.setFocus();
		}
	}
}
