package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IArtifactOperationSingle extends IArtifactOperation {
	/**
	 * Execute the operation for a single artifact.
	 * @param session
	 * @param target
	 * @param arguments
	 * @param monitor
	 */
	public void execute(IArtifactSession session, IOperationContext target, ISingleArtifactOperationArguments arguments, IProgressMonitor monitor);

	/** Arguments and record of a single artifact operation */
	public interface ISingleArtifactOperationArguments extends IArtifactOperationArguments, IArtifactOperationRecord {
	}

	public ISingleArtifactOperationArguments createArguments();
}
