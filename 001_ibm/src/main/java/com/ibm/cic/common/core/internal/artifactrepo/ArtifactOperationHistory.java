package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.ArtifactOperationStatusSummary;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Index 0 is the newest status; new statuses are inserted at the front, so the list runs from
 * newest to oldest.
 */
public class ArtifactOperationHistory implements IArtifactOperation.IArtifactOperationHistory {
	
	private ArrayList results;

	public ArtifactOperationHistory(IArtifactOperation.IArtifactOperationResult result) {
		results = new ArrayList();
		results.add(result);
	}
	
	public ArtifactOperationHistory(IStatus status) {
		results = new ArrayList();
		results.add(status);
	}
	
	
	public int getHistoryCount() {		
		return results.size();
	}

	public IStatus getHistoryStatus(int index) {
		return (IStatus)results.get(index);
	}
	
	/**
	 * True when the last element is the STATUS_OK_REQUESTED placeholder put there by the record
	 * constructor.
	 */
	private boolean isRequestedOnTop() {
		boolean isRequested = false;
		if (results.size() > 0) {
			Object last = results.get(results.size()-1);
			if (last == IArtifactOperation.STATUS_OK_REQUESTED) {
				isRequested = true;
			}
		}
		
		return isRequested;
	}

	/**
	 * With the placeholder still present, index 0 is overwritten instead of inserted. For a
	 * one-element history holding only the placeholder, the first status replaces it and the count
	 * stays 1; later statuses push to the front.
	 */
	public void setHistoryStatus(ILog log, IStatus status) {
		if (isRequestedOnTop()) {
			results.set(0, status);
		} else {
			results.add(0, status);
		}
		
		// Only non-OK statuses reach the log, and a null log skips logging.
		if ((log != null) && (!status.isOK())) { 
			log.log(status);
		}
	}

	public IStatus getTotalStatus() {
		return getTotalStatus(results);
	}
	
	/**
	 * Static so a total status can be computed on any collection without synchronization.
	 * 
	 * @param statusCollection the list of immutable statuses
	 * @return a single status, with children if necessary.
	 */
	public static IStatus getTotalStatus(Collection statusCollection) {
				
		ArtifactOperationStatusSummary summary = new ArtifactOperationStatusSummary(statusCollection);
		
		//get the most true OK if it exists
		if (summary.getRealOKMultiStatus().hasChildren()) {
			return summary.getRealOKMultiStatus().getChild(0);
		}
		
		//get the most severe status if it already fast tracks
		if (summary.matchesMostSevereStatus(IStatus.CANCEL)) {
			return summary.getMostSevereStatus();
		}
		
		//get either an error, exception, or info multi status
		if (summary.matchesMostSevereNonCancelOrNotFound(IStatus.ERROR)) {
			return summary.getMostSevereNonCancelOrNotFound();
		}
		
		//Get a most severe not found, if it exists
		if (summary.getNotFoundMultiStatus().hasChildren()) {
			// A single not-found child is returned as it is; several are wrapped, taking the code
			// of the first child.
			if (summary.getNotFoundMultiStatus().getChildren().length == 1) {
				return summary.getNotFoundMultiStatus().getChild(0);
			} else {
				IStatus status = summary.getNotFoundMultiStatus().getChild(0);
				int code = status.getCode();
				String msg = Messages.ArtifactOperationRecord_results_not_found;
				IStatus[] children = summary.getNotFoundMultiStatus().getChildren();
				
				
				MultiStatus ms = StatusUtil.getMultiStatus(code, msg, children);
				return ms;
			}
		}
		
		//Get multiStatus of Multi or Single warnings
		if (summary.getWarningMultiStatus().hasChildren()) {
			// Warnings are always wrapped in a multi status, even when there is only one.
			int code = 5;
			String msg = Messages.ArtifactOperationRecord_results;
			IStatus[] children = summary.getWarningMultiStatus().getChildren();
			
			MultiStatus ms = StatusUtil.getMultiStatus(code, msg, children);
			return ms;
		}
		
		//get regular ok
		return Status.OK_STATUS;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// No separator is placed between entries, so messages run together in the output.
		for (int i=0; i< results.size(); i++) {
			sb.append("res["); //$NON-NLS-1$
			sb.append(i);
			sb.append("]=' "); //$NON-NLS-1$
			String message = getHistoryStatus(i).getMessage();
			sb.append(message);
		}
		return sb.toString();
	}
	
}
