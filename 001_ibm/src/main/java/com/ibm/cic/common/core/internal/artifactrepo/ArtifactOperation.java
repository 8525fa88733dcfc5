/*
 * Runs one single-artifact operation. execute rejects any null argument with a
 * NullPointerException and records a cancel on the arguments if the monitor is already canceled;
 * otherwise it hands off to the subclass's doExecute. The finally block releases the target on the
 * cancel return, after doExecute, and when doExecute throws.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperationSingle;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ArtifactOperation implements IArtifactOperationSingle {

	/**
	 * Each call returns a new ArtifactRecord whose failure status starts as OK.
	 */
	public ISingleArtifactOperationArguments createArguments() {
		return new ArtifactRecord();
	}

	public final void execute(IArtifactSession session, IArtifactOperation.IOperationContext target, ISingleArtifactOperationArguments arguments,
			IProgressMonitor monitor) {
		try {
			if (session == null) {
				throw new NullPointerException();
			}

			if (arguments == null) {
				throw new NullPointerException();
			}

			if (target == null) {
				throw new NullPointerException();
			}

			if (monitor == null) {
				throw new NullPointerException();
			}

			// A cancel seen before any work is recorded on the arguments instead of being thrown,
			// and doExecute is not called.
			if (monitor.isCanceled()) {
				arguments.setCanceled();

				return;
			}

			doExecute(session, target, arguments, monitor);
		} finally {
			target.release();
		}

	}

	/**
	 * Only called with non-null inputs and a monitor that was not canceled at entry; execute
	 * releases target after this returns.
	 */
	protected abstract void doExecute(IArtifactSession session, IArtifactOperation.IOperationContext target,

	ISingleArtifactOperationArguments arguments,

	IProgressMonitor monitor);
	
}
