/*
 * Runs one operation over many artifact records. execute checks its inputs and records a cancel on
 * the arguments if the monitor is already canceled. It then runs doExecute in the given session,
 * or in a one-off session that it creates and closes when none is given. If the object was built
 * with suspend/resume support, the run sits between SuspendResume begin and end, which read the
 * monitor's cancel state. Helpers judge success from each record's total status.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperationMultiple;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.downloads.IHasIsCanceled;
import com.ibm.cic.common.downloads.SuspendResume;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class ArtifactOperationMultiple implements IArtifactOperationMultiple {

	private boolean supportsSuspendResume;
	
	protected ArtifactOperationMultiple(boolean supportsSuspendResume) {
		this.supportsSuspendResume = supportsSuspendResume;
	}
	
	/**
	 * Returns one status per record, in record order, as a list that
	 * ArtifactOperationHistory.getTotalStatus(Collection) can combine.
	 */
	public Collection getTotalStatusCollection(IMultiArtifactOperationArguments records) {
		ArrayList statusList= new ArrayList(records.getRecords().size());
		for (Iterator iter = records.getRecords().iterator(); iter.hasNext(); ) {
			IArtifactOperation.IArtifactOperationRecord dlRecord = (IArtifactOperation.IArtifactOperationRecord)iter.next();
			IStatus status = dlRecord.getTotalStatus();
			statusList.add(status);
		}
		return statusList;
	}
	
	public boolean isSuccessRecord(IArtifactOperation.IArtifactOperationRecord record) {
		// matches is true when the severity is ERROR or CANCEL, so an OK, INFO or WARNING total
		// counts as success.
		return !record.getTotalStatus().matches(IStatus.ERROR | IStatus.CANCEL);
	}

	public IMultiArtifactOperationArguments createArguments() {
		return new ArtifactRecords();
	}
	
	

	
	public final void execute(IArtifactSession session, 
							IArtifactOperation.IOperationContext target, 
							MultiArtifactOperationOptions options,
							IMultiArtifactOperationArguments arguments,
							final IProgressMonitor monitor) {

		if (arguments == null) {
			throw new NullPointerException();
		}
		
		if (target == null) {
			throw new NullPointerException();
		}

		if (monitor == null) {
			throw new NullPointerException();
		}

		if (monitor.isCanceled()) {
			arguments.setCanceled();
			
			return;
		}

		// With no session, execute calls itself once with a fresh session; that call repeats the
		// checks and does the work, and the session is closed even if it throws.
		if (session == null) {
			IArtifactSession singleCallSession = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			try {
				execute(singleCallSession, target, options, arguments, monitor);
			} finally {
				singleCallSession.close();
			}
		} else {
		
			if (supportsSuspendResume) {
				// The anonymous IHasIsCanceled lets SuspendResume poll the monitor, which is why
				// monitor is declared final.
				SuspendResume.INSTANCE.begin(new IHasIsCanceled(){

					public boolean isCanceled() {
						return monitor.isCanceled();
					}
					
				});
			}
		
			try {
				doExecute(session, target, arguments, options, monitor);
			} finally {
				// The target is released and SuspendResume ended even if doExecute throws; end is
				// guarded by the same flag as begin, so the two calls stay paired.
				target.release();
				if (supportsSuspendResume) {
					SuspendResume.INSTANCE.end();
				}
			}
		}
	}


	protected abstract void doExecute(IArtifactSession session, IArtifactOperation.IOperationContext target,
							IMultiArtifactOperationArguments arguments,
	
							MultiArtifactOperationOptions options,
	
							IProgressMonitor monitor);

}
