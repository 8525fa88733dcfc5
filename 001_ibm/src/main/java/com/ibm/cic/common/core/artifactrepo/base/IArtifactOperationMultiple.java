package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The way to execute an operation on 0-N artifacts
 */
public interface IArtifactOperationMultiple extends IArtifactOperation {
	/**
	 * Presumably one total status per record; the shown code does not define the order.
	 */
	public Collection getTotalStatusCollection(IMultiArtifactOperationArguments multiArgs);

	/**
	 * Each operation supplies its own argument type so it can apply its own rules, such as
	 * duplicate filtering.
	 */
	public IMultiArtifactOperationArguments createArguments();

	/**
	 * @return true when the operation on the record's artifact neither failed nor was cancelled
	 */
	public boolean isSuccessRecord(IArtifactOperation.IArtifactOperationRecord record);

	/**
	 * Execute an operation for multiple artifacts.
	 * @param session
	 * @param target
	 * @param options
	 * @param args
	 * @param monitor
	 * @throws IllegalArgumentException if the target is not ready for the current operation
	 */
	public void execute(IArtifactSession session, IArtifactOperation.IOperationContext target, MultiArtifactOperationOptions options, IMultiArtifactOperationArguments args, IProgressMonitor monitor);
}
