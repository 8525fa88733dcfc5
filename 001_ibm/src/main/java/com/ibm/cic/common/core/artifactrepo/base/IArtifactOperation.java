package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IArtifactOperation {
	/** Marks a record whose operation has been requested but not yet executed */
	public IStatus STATUS_OK_REQUESTED = new Status(IStatus.OK, StatusUtil.pluginId, 0, "OperationRequested", null); //$NON-NLS-1$

	/**
	 * For an operation, you are allowed any context information in the Target object.
	 */
	public interface IOperationContext {
		/**
		 * Called to free whatever the context holds once the operation is done with it.
		 */
		void release();
	}

	/**
	 * Implemented by the operation. Any additional options you want to pass to the artifact operation are
	 * kept here.
	 */
	public interface IArtifactOperationOptions {
	}

	/**
	 * Implemented by the user. The fully specified request.
	 */
	public interface IArtifactOperationInput {
	}

	/**
	 * Implemented by the operation. The results of executing the input with some target.
	 */
	public interface IArtifactOperationResult {
	}

	/**
	 * Implemented by the operation. A record of the events that happened to an operation.
	 */
	public interface IArtifactOperationHistory {
		public int getHistoryCount();
		public IStatus getHistoryStatus(int i);
		/** Gets an IStatus that represents the combined history */
		public IStatus getTotalStatus();
		/**
		 * The first argument may be null, as when MultiArtifactOperationUtil resets records.
		 */
		public void setHistoryStatus(ILog logger, IStatus dlStatus);
	}

	/**
	 * Implemented by the operation.  Represents an Input that has been executed.
	 */
	public interface IArtifactOperationRecord {
		public IArtifactOperationInput getInput();
		/** The result of executing this input against this target. May be null. */
		public IArtifactOperationResult getResult();
		public void setResult(IArtifactOperationResult result);

		public IArtifactOperationHistory getHistory();
		/**
		 * Compared by identity against STATUS_OK_REQUESTED to decide whether a record still needs
		 * executing.
		 */
		public IStatus getLastStatus();
		public IStatus getTotalStatus();
	}

	/** Implemented by the operation. General arguments for the operation */
	public interface IArtifactOperationArguments {
		/** True if this operation was canceled */
		public boolean isCanceled();
		public void setCanceled();
		/** The status explaining why the operation stopped */
		public IStatus getFailedOperationStatus();
		public void setFailedOperationStatus(IStatus failedOperationStatus);
	}
}
