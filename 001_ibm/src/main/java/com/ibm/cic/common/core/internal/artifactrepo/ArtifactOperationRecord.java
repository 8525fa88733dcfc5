/*
 * Holds one operation's input, its result (null until setResult) and a status history that starts
 * with the requested marker; ArtifactRecords creates one of these for each input. Status queries
 * go to the history. The last status is the entry at index 0, which setHistoryStatus replaces
 * while the marker is the only entry and otherwise pushes in front. The total status is the
 * history's combined summary.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;

import org.eclipse.core.runtime.IStatus;

public class ArtifactOperationRecord implements IArtifactOperation.IArtifactOperationRecord {
	private IArtifactOperation.IArtifactOperationInput request;
	private IArtifactOperation.IArtifactOperationResult result;
	
	private ArtifactOperationHistory history;
	
	public ArtifactOperationRecord(IArtifactOperation.IArtifactOperationInput request) {
		this.request = request;
		this.history = new ArtifactOperationHistory(IArtifactOperation.STATUS_OK_REQUESTED);
		this.result = null;
	}
	
	public IArtifactOperation.IArtifactOperationInput getInput() {
		return request;
	}
	
	public IArtifactOperation.IArtifactOperationHistory getHistory() {
		return history;
	}
	
	public IArtifactOperation.IArtifactOperationResult getResult() {
		return result;
	}

	public void setResult(IArtifactOperation.IArtifactOperationResult result) {
		this.result = result;
	}

	public IStatus getLastStatus() {
		return history.getHistoryStatus(0);
	}
	
	public IStatus getTotalStatus() {
		return history.getTotalStatus();
	}



	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("in="); //$NON-NLS-1$
		sb.append(getInput().toString());
		sb.append(history.toString());
		
		return sb.toString();
	}
	
}
