/*
 * The constructor sorts a collection of statuses in one pass into multi-statuses for requested,
 * real OK, not found, error, warning and info. It also tracks the most severe status overall and
 * the most severe one that is not a cancel, requested or not-found status. Nothing changes after
 * construction, and the getters return the objects built there.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.repository.IStatusCodes;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * This class is used to summarize detailed status from an 
 * artifact operation.
 */

public class ArtifactOperationStatusSummary {

	/**
	 * This message is used for every multi-status when the caller gives none.
	 */
	private static final String DUMMY = "dummy"; //$NON-NLS-1$

	/**
	 * Both severities start at OK and are raised only by a strictly greater severity. If all
	 * statuses are OK, the matching most severe field stays null; on a tie, the first status seen
	 * is kept.
	 */
	private int severity = IStatus.OK;
	private int severityNonCancelOrNotFound = IStatus.OK;
	
	private IStatus mostSevereStatus = null;
	private IStatus mostSevereNonCancelOrNotFound = null;

	private OpMultiStatus msRequestedOKStatus;
	private OpMultiStatus msRealOKStatus;
	private OpMultiStatus msNotFoundStatus;
	private OpMultiStatus msErrorStatus;
	private OpMultiStatus msWarningStatus;
	private OpMultiStatus msInfoStatus;

	public ArtifactOperationStatusSummary(Collection statusCollection) {
		this(DUMMY, statusCollection);
	}

	public ArtifactOperationStatusSummary(String msg, Collection statusCollection) {
		// All buckets start with code OK and the same message, and each one's severity rises as
		// children are added.
		msRequestedOKStatus = new OpMultiStatus(StatusUtil.pluginId, IStatus.OK, msg, null);
		msRealOKStatus = new OpMultiStatus(StatusUtil.pluginId, IStatus.OK, msg, null);
		msNotFoundStatus = new OpMultiStatus(StatusUtil.pluginId, IStatus.OK, msg, null);
		msErrorStatus = new OpMultiStatus(StatusUtil.pluginId, IStatus.OK, msg, null);
		msWarningStatus = new OpMultiStatus(StatusUtil.pluginId, IStatus.OK, msg, null);
		msInfoStatus = new OpMultiStatus(StatusUtil.pluginId, IStatus.OK, msg, null);

		for (Iterator iter = statusCollection.iterator(); iter.hasNext();) {
			IStatus status = (IStatus) iter.next();
			
			// Cancels are counted here before they are skipped, so mostSevereStatus can be a
			// cancel.
			if (status.getSeverity() > severity) {
				severity = status.getSeverity();
				mostSevereStatus = status;
			}

			if (status.matches(IStatus.CANCEL)) {
				continue;
			}

			// REQUESTED is a special status marking records still pending;
			// it is collected separately from the real results.
			if (status == IArtifactOperation.STATUS_OK_REQUESTED) {
				msRequestedOKStatus.add(status);
				continue;
			}

			if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
				msNotFoundStatus.add(status);
				continue;
			}
			
			// Example: for WARNING, then CANCEL, then a not-found ERROR, mostSevereStatus is the
			// CANCEL because CANCEL has the highest severity value, and
			// mostSevereNonCancelOrNotFound is the WARNING.
			if (status.getSeverity() > severityNonCancelOrNotFound) {
				severityNonCancelOrNotFound = status.getSeverity();
				mostSevereNonCancelOrNotFound = status;
			}

			if (status.isOK()) {
				msRealOKStatus.add(status);
			}
			if (status.matches(IStatus.ERROR)) {
				msErrorStatus.add(status);
			}
			if (status.matches(IStatus.INFO)) {
				msInfoStatus.add(status);
			}
			if (status.matches(IStatus.WARNING)) {
				msWarningStatus.add(status);
			}
		}
	}

	public static class OpMultiStatus extends MultiStatus {
		public OpMultiStatus(String pluginId, int code, IStatus[] newChildren, String message,
				Throwable exception) {
			super(pluginId, code, newChildren, message, exception);
		}

		public OpMultiStatus(String pluginId, int code, String message, Throwable exception) {
			super(pluginId, code, message, exception);
		}

		/**
		 * 
		 * @return true if children list is not empty
		 */
		public boolean hasChildren() {
			// True when at least one status was added.
			if (getChildren().length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the status at the specified index. Indexes are 0 based.
		 */
		public IStatus getChild(int i) {
			// An index outside the children throws ArrayIndexOutOfBoundsException.
			return getChildren()[i];
		}
	}

	/**
	 * Returns whether the most severe status without cancel or not found matches
	 * the mask.  (Status must match any bit in severity mask.)
	 * 
	 * @param severityMask
	 */
	public boolean matchesMostSevereNonCancelOrNotFound(int severityMask) {
		// This is null when no status above OK passed the filters, and the method then reports no
		// match.
		if (mostSevereNonCancelOrNotFound == null) {
			return false;
		}
		return mostSevereNonCancelOrNotFound.matches(severityMask);
	}
	
	public IStatus getMostSevereStatus() {
		return mostSevereStatus;
	}
	
	/**
	 * Returns false when every status was OK or the collection was empty.
	 */
	public boolean matchesMostSevereStatus(int severityMask) {
		if (mostSevereStatus == null) {
			return false;
		}
		return mostSevereStatus.matches(severityMask);
	}

	public OpMultiStatus getRealOKMultiStatus() {
		return msRealOKStatus;
	}
	
	public OpMultiStatus getRequestedOKMultiStatus() {
		return msRequestedOKStatus;
	}
	
	public OpMultiStatus getNotFoundMultiStatus() {
		return msNotFoundStatus;
	}
	
	public OpMultiStatus getInfoMultiStatus() {
		return msInfoStatus;
	}

	public OpMultiStatus getErrorMultiStatus() {
		return msErrorStatus;
	}

	public OpMultiStatus getWarningMultiStatus() {
		return msWarningStatus;
	}

	public IStatus getMostSevereNonCancelOrNotFound() {
		return mostSevereNonCancelOrNotFound;
	}
}
