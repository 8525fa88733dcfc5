package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocUpdate;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactOperationMultiple;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Runs a batch of records against one repo and, when the repo keeps an artifact toc, finishes with
 * a single toc update covering the records that completed.
 */
public abstract class AbstractModifyArtifactsAndUpdateToc extends ArtifactOperationMultiple {
	
	public static class Context implements IArtifactOperation.IOperationContext {
		
		IReadArtifactRepo repo;

		public Context(IReadArtifactRepo repo) {
			super();
			this.repo = repo;
		}
		
		public IReadArtifactRepo getRepo() {
			return repo;
		}

		public void release() {
			// nothing to do
		}
	}

	public static IArtifactOperation.IOperationContext createOperationTarget(IReadArtifactRepo repo) {
		return new Context(repo);
	}
	
	public static class MarkUpdateTocInput implements IArtifactOperation.IArtifactOperationInput {
		
		public MarkUpdateTocInput() {
			super();
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("MarkUpdateTocInput");
			return sb.toString();
		}
	}
	
	// ================================================================
	// ------------ class -----------
	// ================================================================
	
	protected AbstractModifyArtifactsAndUpdateToc(boolean supportsSuspendResume) {
		super(supportsSuspendResume);
	}
	

	// ================================================================
	// ------------ ArtifactOpMultiple methods-----------
	// ================================================================

	protected void doExecute(IArtifactSession session, IArtifactOperation.IOperationContext target, IMultiArtifactOperationArguments multiArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		// Only a Context carries the repo, so any other context type is rejected.
		if (! (target instanceof Context)) {
			throw new IllegalArgumentException();
		}
		Context getTarget = (Context)target;
		IReadArtifactRepo repo = getTarget.getRepo();
		if (repo == null) {
			throw new IllegalArgumentException();
		}

		// is the state-toc managed by this target
		boolean tocForObject = repo.hasArtifactToc(session, new SubProgressMonitor(monitor, 0));
		
		if (tocForObject) {
			// The marker record is appended last, so it is always record n-1 in the finally block;
			// its history holds the toc update status.
			IArtifactOperationInput input = new MarkUpdateTocInput();
			multiArgs.addInput(input);
			
			// verify that this is supported for this type of repo
			IArtifactTocUpdate tocUpdate = repo.getAdapter(IArtifactTocUpdate.class);
			if (tocUpdate == null) {
				// A repo that reports a toc must be able to update it, or the final step would
				// have nothing to call.
				throw new AssertionError();
			}
		}

		// n includes the marker record, so the work total is one tick per data record plus one for
		// the toc update.
		int n = multiArgs.getRecords().size();
		monitor.beginTask("", n);
		
		Object onBeforeObj = null;
		try {
			try {
				onBeforeObj = onBeforeExecute(session, repo);
			} catch (CoreException e) {
				// Nothing has been processed yet, so the whole operation fails and the finally
				// block still finalizes the toc with an empty list.
				multiArgs.setFailedOperationStatus(e.getStatus());
				return;
			}

			// for first error, turn false when ContinueOnError = false
			boolean keepCopying = true;
			
			Iterator iter = multiArgs.getRecords().iterator();
			while (iter.hasNext()) {
				
				IArtifactOperationRecord dlRecord = (IArtifactOperationRecord) iter.next();
				IStatus status = dlRecord.getLastStatus();
				// Only records still in the requested state are run; records already resolved are
				// skipped.
				if (status != STATUS_OK_REQUESTED) {
					continue;
				}
				
				// After a stop or cancel the remaining records keep their requested status, which
				// keeps them out of the toc below.
				if (!keepCopying || multiArgs.isCanceled()) {
					// leave as is.
					continue;
				}
				
				boolean performed = doSingleRecord(repo, session, options.getSingleArtifactOptions(), dlRecord, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				options.fireProcessedRecord(multiArgs, dlRecord, performed);
				if (performed) {
					IStatus dlStatus = dlRecord.getLastStatus();
					
					if (dlStatus.getSeverity() == IStatus.CANCEL) {
						multiArgs.setCanceled();
						// A cancelled record cancels the whole batch, and later records are left
						// untouched.
						continue;
					}
					
					boolean isError = dlStatus.matches(IStatus.ERROR);
					
					// Only an error stops the loop, and only when continue-on-error is off; the
					// failing record itself has already been handled.
					if (!options.getContinueOnError() && isError) {
						keepCopying = false;
					}
				}
				
			}
		} finally {
			try {
				// Asked again instead of reusing tocForObject because this runs even when the code
				// above threw.
				if (repo.hasArtifactToc(session, new SubProgressMonitor(monitor, 0))) {
					// finalize the update to the toc.
					IArtifactOperationRecord opRecord = multiArgs.getRecord(n -1);
					Class c = opRecord.getInput().getClass();
					// Guards the assumption that the marker is the last record; another input
					// there means records were added after it.
					if (c != MarkUpdateTocInput.class) {
						throw new AssertionError();
					}
					ArrayList listArtifacts = new ArrayList(n);
					IArtifactTocUpdate tocUpdate = repo.getAdapter(IArtifactTocUpdate.class);
					
					// we will record the copies that were actually successful "IStatus.OK" OR 
					// that did not complete due to error somewhere in the copy sets.
					// we will not record copies that were not tried "CANCEL" OR
					// that failed "IStatus.ERROR"
					for (int i = 0; i < (n - 1); i++) {
						IArtifactOperationRecord record = multiArgs.getRecord(i);
						IStatus status = record.getLastStatus();
						
						// Code 14 is skipped the same way as cancelled, failed or never-run
						// records, so only completed records reach the toc.
						if (status.matches(IStatus.CANCEL | IStatus.ERROR) ||
								status.getCode() == 14 ||
								status == STATUS_OK_REQUESTED) {
							continue;
						}
						
						IArtifact artifact = getArtifactForToc(record);
						if (artifact != null) {
							listArtifacts.add(artifact);
						}
					}
					
	
					// even if no records were run, still go ahead and finalize with an update.
					IArtifact[] artifacts = (IArtifact[]) listArtifacts.toArray(new IArtifact[listArtifacts.size()]);
					// Runs even with an empty list so the toc update is always finalized.
					IStatus status = doUpdateToc(tocUpdate, session, artifacts, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					
					
					// store this status with the record
					// although the copying of the actual artifacts could end OK,
					// if the update to the toc did not go as expected this is problematic
					opRecord.getHistory().setHistoryStatus(session, status);
				}
			} finally {
				// Runs even if the toc update throws, so per-run state set up in onBeforeExecute
				// is always undone.
				onAfterExecute(session, repo, onBeforeObj);
			
				monitor.done();
			}
		}
	}

	/**
	 * called before the records are processed in doExecute
	 * @param session 
	 * @param repo 
	 * @return null
	 * @throws CoreException
	 */
	protected Object onBeforeExecute(IArtifactSession session, IReadArtifactRepo repo) throws CoreException {
		return null;
	}

	/**
	 * called from finally of doExecute
	 * @param session 
	 * @param repo 
	 */
	protected void onAfterExecute(IArtifactSession session, IReadArtifactRepo repo, Object onBeforeObject) {
	}

	protected abstract IStatus doUpdateToc(IArtifactTocUpdate tocUpdate, IArtifactSession session, IArtifact[] artifacts, IProgressMonitor monitor);

	protected abstract boolean doSingleRecord(IReadArtifactRepo repo, IArtifactSession session, SingleArtifactOperationOptions options, IArtifactOperationRecord record, IProgressMonitor monitor);
	
	/**
	 * return the artifact to pass to the update toc on
	 * @param record
	 * @return the artifact to use or null if this record should not be included
	 */
	protected abstract IArtifact getArtifactForToc(IArtifactOperationRecord record);
	
}
