/*
 * Holds the arguments of a multi-artifact operation: an ordered list of operation records and one
 * failure status for the whole batch. addInput wraps an input in a new ArtifactOperationRecord,
 * appends it and returns it so the caller can track that input; addRecord appends an existing
 * record. The batch reads as canceled when the failure status has CANCEL severity, which
 * ArtifactOperationMultiple.execute sets on an early cancel.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ArtifactRecords implements IMultiArtifactOperationArguments {
	
	private LinkedList records = new LinkedList();

	private IStatus failedStatus;
	
	public ArtifactRecords() {
		failedStatus = Status.OK_STATUS;
	}
	
	public IArtifactOperation.IArtifactOperationRecord addInput(IArtifactOperation.IArtifactOperationInput request) {
		ArtifactOperationRecord record = new ArtifactOperationRecord(request);
		addArtifactOperationRecord(record);
		
		return record;
	}

	private void addArtifactOperationRecord(IArtifactOperation.IArtifactOperationRecord newRecord) {
		records.add(newRecord);
	}
	
	public void addRecord(IArtifactOperation.IArtifactOperationRecord record) {
		addArtifactOperationRecord(record);
	}
	
	public List getRecords() {
		// Callers get a read-only view that reflects later additions; records are added only
		// through addInput or addRecord.
		return Collections.unmodifiableList(records);
	}
	
	public IStatus getFailedOperationStatus() {
		return failedStatus;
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
	
	public IArtifactOperation.IArtifactOperationRecord getRecord(int index) {
		return (IArtifactOperation.IArtifactOperationRecord)records.get(index);
	}
	
	public int getRecordCount() {
		return records.size();
	}
		
}
