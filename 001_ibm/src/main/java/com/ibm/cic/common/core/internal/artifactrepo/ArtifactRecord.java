/*
 * Carries the arguments of a single-artifact operation and is created by
 * ArtifactOperation.createArguments. It holds the result, a status history and a failure status
 * that execute sets to cancel when the monitor is already canceled. Status queries go through the
 * history, as in ArtifactOperationRecord.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperationSingle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The history starts holding only STATUS_OK_REQUESTED. record is never assigned in this class, so
 * getInput and toString depend on it being non-null. Canceled state is derived from failedStatus,
 * which starts as OK.
 */
public class ArtifactRecord implements IArtifactOperationSingle.ISingleArtifactOperationArguments {
		

	private IArtifactOperation.IArtifactOperationRecord record = null;
	private ArtifactOperationHistory history = new ArtifactOperationHistory(IArtifactOperation.STATUS_OK_REQUESTED);
	private IArtifactOperation.IArtifactOperationResult result = null;
	/**
	 * isCanceled tests only the severity, so any status with CANCEL severity passed to
	 * setFailedOperationStatus also reads as canceled, not just Status.CANCEL_STATUS.
	 */
	private IStatus failedStatus = Status.OK_STATUS;
	
	
	public IStatus getFailedOperationStatus() {
		return this.failedStatus;
	}

	public void setFailedOperationStatus(IStatus status) {
		this.failedStatus = status;
	}
	
	public boolean isCanceled() {
		if (failedStatus.getSeverity() == IStatus.CANCEL) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setCanceled() {
		this.failedStatus = Status.CANCEL_STATUS;
	}

	
	public IArtifactOperation.IArtifactOperationInput getInput() {
		return record.getInput();
	}


	public IArtifactOperation.IArtifactOperationResult getResult() {
		return result;
	}

	public void setResult(IArtifactOperation.IArtifactOperationResult result) {
		this.result = result;
	}

	public IStatus getLastStatus() {
		// Index 0 is the newest status because setHistoryStatus inserts at the front; before any
		// status is set, it is the requested marker.
		return history.getHistoryStatus(0);
	}
	
	public IStatus getTotalStatus() {
		return history.getTotalStatus();
	}
	
	public IArtifactOperation.IArtifactOperationHistory getHistory() {
		return history;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("in="); //$NON-NLS-1$
		sb.append(getInput().toString());
		sb.append("res="); //$NON-NLS-1$
		sb.append(getResult().toString());
		
		return sb.toString();
	}
	
	
}
