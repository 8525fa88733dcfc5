/*
 * Copies the offerings and fixes chosen in a shared CopyModel into a target repository, then shows
 * which of them made it. The pages read and fill fCopyModel. performFinish checks or creates the
 * target folder, opens the repository and runs a CopyJob, which builds one copy operation per item
 * and records each copied or already present offering. performFinish must run before the job and
 * the completion page, because it creates the fOpStat status that both of them add to and read.
 * getCompletionPage then splits the selection into copied and not-copied lists by checking the
 * job's exported contents.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.author.ros.ui.internal.utils.FileUtility;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.ros.iwm.internal.ui.CopyCompleteEvent;
import com.ibm.cic.ros.ui.internal.parts.CompletionPage;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentVersion;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

public class CopyWizard extends AbstractCicWizard
{
	private final CopyModel fCopyModel = new CopyModel();
	private CopyJob fJob;
	/**
	 * Collects the error, cancel and info statuses for the current finish; it is recreated on each
	 * performFinish.
	 */
	private MultiStatus fOpStat;
	/**
	 * Kept so canFinish can ask whether copying may start; it stays null until addPages runs.
	 */
	private ContentDestinationPage contentDestinationPage = null;
	
	public CopyWizard(String returnViewId) {
		super(returnViewId,	Messages.CopyWizard_WizardName,	ROSAuthorUIImages.GET_PACKAGES_WIZBAN);
	}

	/**
	 * An item counts as succeeded when its offering or fix is in the job's exported list, which
	 * also holds offerings already present in the target. With no job yet, every selected item
	 * lands in the failed list.
	 */
	public IWizardPage getCompletionPage(IStatus completionStatus) {
		List exported;
		if (fJob != null) {
			exported = fJob.getExportedContents();
		} else {
			exported = new ArrayList();
		}
		IContentVersion[] selected = fCopyModel.getSelection();
		ArrayList good = new ArrayList();
		ArrayList bad = new ArrayList();
		for (IContentVersion element : selected) {
			IOfferingOrFix of = element.getOffering();
			
			if (exported.contains(of)) {
				good.add(element);
			} else {
				bad.add(element);
			}
		}
		IContentVersion[] f = new IContentVersion[bad.size()];
		f = (IContentVersion[]) bad.toArray(f);
		IContentVersion[] s = new IContentVersion[good.size()];
		s = (IContentVersion[]) good.toArray(s);
			
		return new CompletionPage(this, toolkit, s, f, fOpStat,
								  Messages.CopyWizard_SummaryOpName,
								  fCopyModel);
	}
	
	public static final Logger log = Logger.getLogger(CopyWizard.class);
	
	/**
	 * Runs the copy for a fixed array of items against one target repository, reporting through
	 * the wizard's fOpStat.
	 */
	private class CopyJob implements IRunnableWithProgress
	{
		/**
		 * Receives both what each operation reports as copied and the offerings already found in
		 * the target.
		 */
		List exportedContents = new LinkedList();		
		IRepository m_targetRepository;
		
		private final IOfferingOrFix[] m_oof;
		boolean m_noArtifacts;
		
		CopyJob(IOfferingOrFix[] a_oof, IRepository a_targetRepository, boolean a_noAtifacts) {
			super();
			m_targetRepository = a_targetRepository;
			m_oof = a_oof;	
			m_noArtifacts = a_noAtifacts;
		}

		/**
		 * Returns null, producing no operation, when the offering already exists in the target
		 * with the same identity and version, and also for anything that is neither an offering
		 * nor a fix. With noArtifacts set, the artifact location passed is null while the metadata
		 * still goes to the target location.
		 */
		private CopyOfferingOperation createOp(IOfferingOrFix a_oof, IRepository targetRepository, boolean noArtifacts) 
		{
			if (a_oof instanceof IOffering) {
				IOffering offering = (IOffering)a_oof;
				IOffering[] offerings = null;
				IOffering[] updates= null;
				IOffering existing = null;
				
				existing = targetRepository.findOffering(offering.getIdentity(), offering.getVersion(), new NullProgressMonitor());
				
				if (existing == null) {
					offerings = new IOffering[] { offering };
					
					// operation adds repo url to the digest URL list
					String outLocation = targetRepository.getLocationStr();
					
					CopyOfferingOperation.Parameters params = new CopyOfferingOperation.Parameters(AppController.getInstance().getGroup(),
							offerings, updates, outLocation,
							noArtifacts ? null : outLocation);
					CopyOfferingOperation op = new CopyOfferingOperation(true,params);
					op.setUpdateMetadataRepositoryDigest(true);
					return op;
				} else {
					// The duplicate is recorded as exported so the completion page lists it as
					// good, and an info status explains why it was skipped.
					exportedContents.add(existing);
					fOpStat.add(new Status(IStatus.INFO, ROSAuthorUI.getBundleSymbolicName(), Messages.bind(Messages.CopyWizard_errSameContent,	a_oof.getIdentity().getId(), a_oof.getVersion().toString()),	null));
				}
			} else if (a_oof instanceof IFix) {
				IFix ifix = (IFix)a_oof;
				
				ArrayList offeringsList = new ArrayList();
				ArrayList updatesList = new ArrayList();
				ArrayList iFixList = new ArrayList();
				
				// Fixes are always copied without a prior existence check, passed as a fix id with
				// empty offering and update lists.
				OpFixId fixId = new OpFixId(ifix.getIdentity(), ifix.getVersion());				
				fixId.setMethod("minimal");
				iFixList.add(fixId);
				
				// operation adds repo url to the digest URL list
				String outLocation = targetRepository.getLocationStr();
				
				CopyOfferingOperation.Parameters params = new CopyOfferingOperation.Parameters(AppController.getInstance().getGroup(),
						offeringsList, updatesList, iFixList,
						outLocation, noArtifacts ? null : outLocation);
				CopyOfferingOperation op = new CopyOfferingOperation(true,params);
				op.setUpdateMetadataRepositoryDigest(true);
				return op;				
			}
			
			return null;
		}
		
		public void run(IProgressMonitor monitor) 
		{	
			// There is one work unit per item. Skipped items consume none, so the monitor may
			// finish short of its total.
			monitor.beginTask(Messages.CopyWizard_taskCopy2,	m_oof.length  );
			try {
					//run operations on each offering
					for (IOfferingOrFix oof : m_oof) {
						
						CopyOfferingOperation coOp = createOp(oof, m_targetRepository, m_noArtifacts);
						
						if(coOp != null) {
							
							// Events 703 and 701 are fired with the item before execution, and
							// event 702 with a completion event carrying the artifact size
							// afterwards, only for items that get an operation.
							AppController.getInstance().fireEvent(703, oof);
							AppController.getInstance().fireEvent(701, oof);

							coOp.execute(new SubProgressMonitor(monitor, 1));
							exportedContents.addAll(coOp.getAllCopied());
							AppController.getInstance().fireEvent(702, new CopyCompleteEvent(oof, coOp.getArtifactsSize()));
						}
					}	
					
					m_targetRepository.refresh();
			}
			catch (InvocationTargetException e) {
				fOpStat.add(ROSAuthorUI.convertToStatus(e));
			}
			catch (InterruptedException e) {
				if (monitor.isCanceled()) {
					fOpStat.add(new Status(IStatus.CANCEL, ROSAuthorUI.getBundleSymbolicName(), Messages.CopyWizard_StatusMsgCancelled));
				} else {
					fOpStat.add(new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), e.getMessage(), e));
				}
			}
			finally{						
				// Runs whether or not the copy failed: it closes the default transfer session,
				// then refreshes the target and removes a "tmp" folder inside its location, or
				// beside it when the location is a file. Runtime errors here are only logged, so
				// they cannot replace the copy result.
				TransferSessionManager.INSTANCE.closeDefaultSession();
				monitor.done();

				if (m_targetRepository != null) {
					try {
						m_targetRepository.refresh();
						ICicLocation loc = m_targetRepository.getLocation();
						File f = loc.toFile();
						if (!f.isDirectory()) {
							f = f.getParentFile();
						}
						if (f != null) {
							File tmp = new File(f, "tmp");
							if (tmp.exists()) {
								FileUtility.deleteDir(tmp);
							}
						}
						
					} catch (RuntimeException e) {
						ExceptionUtil.debugLogToReview(e);
					}
				}
			}
			
			// Any added status, including the info for an offering already in the target, makes
			// this false, and the repository is then not added to the model.
			if (fOpStat.isOK()) {
				AppController.getInstance().addRepositoryToModel(m_targetRepository);
			}
		}

		public List getExportedContents()
		{
			return exportedContents;
		}		
	}
	
	public String getFinishLabel() {
		return Messages.CopyWizard_FinishLabel;
	}
	
	/**
	 * Beyond the base checks, finishing needs the destination page to exist and to report that it
	 * is ready to copy.
	 */
	public boolean canFinish() {
		if (super.canFinish() && contentDestinationPage!= null && contentDestinationPage.readyToCopy()) {
			return true;
		}
		return false;
	}
		
	/**
	 * The page order defines the wizard flow: source selection, licenses, eNurture, destination
	 * and summary. The destination page is also held in a field for canFinish.
	 */
	public void addPages() 
	{
		contentDestinationPage = new ContentDestinationPage(toolkit, fCopyModel);
		addPage(new SourceSelectionPage(toolkit, fCopyModel));
		addPage(new LicensePage(toolkit, fCopyModel));
		addPage(new ENurturePage(toolkit, fCopyModel));
		addPage(contentDestinationPage);
		addPage(new CopySummaryPage(this.toolkit, fCopyModel));
	}

	public boolean performFinish()
	{
		// A fresh status is created for each finish, so results from an earlier run are not
		// carried over.
		fOpStat = new MultiStatus(ROSAuthorUI.getBundleSymbolicName(), 0, "", null);
		
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
	
		view.setJobName(Messages.CopyWizard_taskCopy);
	
		//collect the selected offerings and fixes
		IContentVersion[] vers = fCopyModel.getSelection();
		ArrayList offs = new ArrayList(vers.length);
		
		// The buffer is pre-sized at 256 characters plus 256 per item. For two items the log shows
		// the target followed by indented lines "1. id_version" and "2. id_version".
		StringBuffer sb = new StringBuffer(256 + 256 * vers.length);
		sb.append(NLS.bind(Messages.CopyWizard_copyLog, fCopyModel.getTarget()));
		int currentRepoNum = 1;
		for (IContentVersion ver : vers) {
			offs.add(ver.getOffering());
			sb.append("\n  ");
			sb.append(currentRepoNum++);
			sb.append(". ");
			sb.append(ver.getOffering().getIdentity());
			sb.append("_");
			sb.append(ver.getOffering().getVersion());
		}
		log.info(sb.toString());
		
		IOfferingOrFix[] content = new IOfferingOrFix[offs.size()];
		content = (IOfferingOrFix[]) offs.toArray(content);
		
		File targetFile = fCopyModel.getTarget();
			
		// A missing target folder is created with its parents. If that fails, or if the repository
		// cannot be opened or is read-only, an error status is added and true is returned without
		// starting the job.
		if (!targetFile.exists()) {
			if (!targetFile.mkdirs()) {
				fOpStat.add(new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), NLS.bind(Messages.CopyWizard_CannotCreateNewRepository, targetFile.getAbsolutePath())));				
				return true;
			}
		}
		
		//try to open up actual repository
		IRepository repo = AppController.getInstance().findOrCreateRepository(targetFile.getAbsolutePath());
		if (repo == null){
			fOpStat.add(new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), NLS.bind(Messages.CopyWizard_CannotOpenExistingRepository, targetFile.getAbsolutePath())));
			return true;
		}
		else if (!repo.isWritable()) {
			fOpStat.add(new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), NLS.bind(Messages.CopyWizard_CannotWriteToExistingRepository, targetFile.getAbsolutePath())));
			return true;
		}
		
		// Artifacts are always copied on this path, since noArtifacts is false.
		fJob = new CopyJob(content, repo, false);		
		try {
			view.run(true, true, fJob);
		} catch (InvocationTargetException e) {
			fOpStat.add(ROSAuthorUI.convertToStatus(e));
		} catch (InterruptedException e) {
			fOpStat.add(new Status(IStatus.CANCEL, ROSAuthorUI.getBundleSymbolicName(), Messages.CopyWizard_StatusMsgCancelled));
		}
	
		// Returns false once the job has run, with its outcome left in fOpStat.
		return false;
	}
}
