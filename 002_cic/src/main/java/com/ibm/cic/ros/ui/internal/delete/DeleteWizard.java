/*
 * Deletes the selected content versions from their repositories. The selection page, the summary
 * page and the completion page share one DeleteModel. performFinish resets the status and the
 * result lists, then runs DeleteJob through the hosting view. The job deletes each offering,
 * rebuilds that repository's digest and collects each distinct repository, then garbage-collects
 * artifacts across them. getCompletionPage turns the success and failure lists and the MultiStatus
 * into a CompletionPage, so it needs performFinish to have run first.
 */
package com.ibm.cic.ros.ui.internal.delete;

import com.ibm.cic.author.core.internal.operations.GarbageCollectArtifactsOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.internal.repository.RepositoryList;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.ros.ui.internal.parts.CompletionPage;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard for deleting content from a repository.
 */
public class DeleteWizard extends AbstractCicWizard{

	DeleteModel fModel = new DeleteModel(); 
	/**
	 * Created fresh in each performFinish; the job adds error statuses to it.
	 */
	MultiStatus fOpStat;
	ArrayList fFailed = new ArrayList();
	ArrayList fSuccess = new ArrayList();
	
	
	public DeleteWizard(String finishReturnViewId) {
		
		super(finishReturnViewId,Messages.DeleteWizard_wizardName , ROSAuthorUIImages.DEL_PACKAGE_WIZBAN);
	}

	public IWizardPage getCompletionPage(IStatus completionStatus) {
		IContentVersion [] failed = new IContentVersion[fFailed.size()];
		failed = (IContentVersion[]) fFailed.toArray(failed);
		IContentVersion [] success = new IContentVersion[fSuccess.size()];
		success = (IContentVersion[]) fSuccess.toArray(success);
		return new CompletionPage(this,toolkit, success, failed, fOpStat, Messages.DeleteWizard_summaryOpName, fModel);
	}

	public String getFinishLabel() {
		return Messages.DeleteWizard_finishLabel;
	}

	public void addPages(){		
		addPage(new DeleteContentSelectionPage(toolkit, fModel));
		addPage(new DeleteSummaryPage(toolkit, fModel));
		super.addPages();
	}
	
	private class DeleteJob implements IRunnableWithProgress{

		public DeleteJob(){
			
		}
		
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			IContentVersion [] vers = fModel.getSelection();
			RepositoryList repos = new RepositoryList();
			// One unit per version plus five for garbage collection, so three versions give eight
			// units.
			monitor.beginTask(Messages.DeleteWizard_taskLabel, vers.length + 5);
			for(int i = 0; i<vers.length; i++){
				SubProgressMonitor sub = new SubProgressMonitor(monitor,1);
				IOfferingOrFix of = vers[i].getOffering();
				IContentSource src = vers[i].getSource();
				IRepository repo = src.getRepository();
				
				try {
					IStatus stat = repo.deleteContent(of);
						// Only ERROR severity counts as failure; warnings and info place the
						// version in the success list.
						if (stat.getSeverity() == IStatus.ERROR) {
							fOpStat.add(stat);
							fFailed.add(vers[i]);
						} else {
							fSuccess.add(vers[i]);
						}
				
						// Runs after each delete that does not throw, including failed ones; a
						// digest error is recorded but does not move the version to the failed
						// list.
						IStatus s = RepositoryUtils.createNewRepositoryDigest(repo, null);
						if (s.matches(IStatus.ERROR)) {
							fOpStat.add(s);
						}
					}
				 catch (IOException e) {
					 fOpStat.add(new Status(IStatus.ERROR,
								ROSAuthorUI.getBundleSymbolicName(),
								Messages.bind(Messages.DeleteWizard_deleteErr,of.getIdentity().getId())));
					 fFailed.add(vers[i]);
				}
				
				IRepositoryInfo repoInfo = repo.getRepositoryInfo();
				// Repositories are deduplicated by their info, so three versions from one
				// repository add a single entry and it is collected once.
				if (repos.findRepository(repoInfo) == null) {
					repos.add(repo);
				}
				sub.done();
			}
				
			GarbageCollectArtifactsOperation gc = new GarbageCollectArtifactsOperation(repos, repos);
			SubProgressMonitor gcSub = new SubProgressMonitor(monitor,5);
			gc.setUpdateMetadataRepositoryDigest(true);
			gc.execute(gcSub);
			gcSub.done();
			monitor.done();
		}
		
	
	}
	
	public boolean performFinish() {
		fOpStat = new MultiStatus(
				ROSAuthorUI.getBundleSymbolicName(),
				IStatus.OK, "", null); //$NON-NLS-1$

		// Assumes the wizard is hosted by an AbstractCicWizardView, as DeleteView does.
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		
		view.setJobName(Messages.DeleteWizard_jobName);
		fFailed.clear();
		fSuccess.clear();
		DeleteJob job = new DeleteJob();
		try {
			// Runs the job forked and cancellable through the view's progress support; the job
			// fills fSuccess, fFailed and fOpStat.
			view.run(true, true, job);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return false;
	}
}
