/*
 * Extends the modify-then-update-TOC flow with the add and copy steps. The superclass calls
 * doSingleRecord for each record, and that method hands off to the subclass's doAddOrCopy. After
 * all records are processed, the superclass calls getArtifactForToc on each record. Here that
 * method reads the AddOrCopyResult the subclass stored on the record. The artifacts collected this
 * way go to a single TOC update through updateArtifactTocAddOrChange.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocUpdate;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.IContentInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractAddCopyArtifacts
	extends AbstractModifyArtifactsAndUpdateToc {
	
	
	/**
	 * Stored on a record after a successful add or copy. getContentInfo dereferences the target
	 * locator, so the locator must be non-null before it is called.
	 */
	public static class AddOrCopyResult implements IArtifactOperationResult {

		private IArtifactLocator targetLocator;
		private IStatus status;
	
		public AddOrCopyResult(IArtifactLocator targetLocator, IStatus status) {
			super();
			this.targetLocator = targetLocator;
			this.status = status;
		}
	
		public AddOrCopyResult() {
			this(null, null);
		}
		
		public IArtifactLocator getTargetLocator() {
			return targetLocator;
		}
	
		public IContentInfo getContentInfo() {
			return targetLocator.getContentInfo();
		}
	
		public IStatus getStatus() {
			return status;
		}
	
		public void setStatus(IStatus status) {
			this.status = status;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("status=");
			sb.append(this.status);
			sb.append(" contentInfo=");
			sb.append(this.targetLocator);
			return sb.toString();
		}
	}

	
	/**
	 * Hides the superclass method of the same name and builds the same Context type, which the
	 * superclass doExecute requires.
	 */
	public static IArtifactOperation.IOperationContext createOperationTarget(IReadArtifactRepo repo) {
		return new AbstractModifyArtifactsAndUpdateToc.Context(repo);
	}
	
	// ================================================================
	// ------------ class -----------
	// ================================================================
	
	protected AbstractAddCopyArtifacts() {
		// Passes true as the superclass's supportsSuspendResume flag.
		super(true);
	}
	
	// ================================================================
	// ------------ ArtifactOpMultiple methods-----------
	// ================================================================
	
	protected IStatus doUpdateToc(IArtifactTocUpdate tocUpdate, IArtifactSession session, IArtifact[] artifacts, IProgressMonitor monitor) {
		IStatus status = tocUpdate.updateArtifactTocAddOrChange(session, artifacts, monitor);
		
		return status;
	}
	
	protected boolean doSingleRecord(IReadArtifactRepo repo, IArtifactSession session, SingleArtifactOperationOptions options, IArtifactOperationRecord record, IProgressMonitor monitor) {
		// One-slot out array that doAddOrCopy may fill. A subclass that wants its target to reach
		// the TOC must also store it as the record's result.
		IArtifactLocator[] outTargetLocator = new IArtifactLocator[1];
		boolean performed = doAddOrCopy(repo, session, options, record, monitor, outTargetLocator);
		return performed;
	}

	protected IArtifact getArtifactForToc(IArtifactOperationRecord record) {
		AddOrCopyResult copyResult = (AddOrCopyResult) record.getResult();
		// A null result means the record adds nothing to the TOC, because the superclass skips
		// null artifacts.
		return (copyResult == null ? null : copyResult.getTargetLocator().getArtifact());
	}
	
	protected abstract IArtifact getArtifact(IArtifactOperationRecord record);

	protected abstract boolean doAddOrCopy(IReadArtifactRepo repo, IArtifactSession session, SingleArtifactOperationOptions options, IArtifactOperationRecord record, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator);
	

	
}
