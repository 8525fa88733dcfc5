/*
 * Looks up a locator for one artifact in a read repository, as a single-artifact operation. A
 * Target names the repository and an Input names the artifact. doExecute stores the found locator
 * and its status in a Result on the arguments and records the status in their history.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactOperation;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class OperationGetArtifactLocator extends ArtifactOperation {

	public static final OperationGetArtifactLocator INSTANCE = new OperationGetArtifactLocator();

	public static class Target implements IOperationContext {
		IReadArtifactRepo repo;

		public Target(IReadArtifactRepo repo) {
			this.repo = repo;
		}

		public IReadArtifactRepo getRepo() {
			return repo;
		}

		public void release() {
			// Nothing to do
		}
	}
	public static class Input implements IArtifactOperationInput {
		IArtifact artifact;

		public Input(IArtifact artifact) {
			this.artifact = artifact;
		}

		public IArtifact getArtifact() {
			return artifact;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("artifact='"); //$NON-NLS-1$
			sb.append(artifact.toString());
			sb.append("'"); //$NON-NLS-1$
			return sb.toString();
		}
	}

	/**
	 * Holds a locator and the status of the lookup that produced it; both are null after the
	 * no-argument constructor.
	 */
	public static class Result implements IArtifactOperationResult {
		private IArtifactLocator artifactLocator;
		private IStatus status;

		public Result(IArtifactLocator artifactLocator, IStatus status) {
			this.artifactLocator = artifactLocator;
			this.status = status;
		}

		public Result() {
			this(null, null);
		}

		public IArtifactLocator getArtifactLocator() {
			return artifactLocator;
		}

		public IStatus getStatus() {
			return status;
		}

		public void setArtifactLocator(IArtifactLocator artifactLocator) {
			this.artifactLocator = artifactLocator;
		}

		public void setStatus(IStatus status) {
			this.status = status;
		}
	}

	public static IOperationContext createOperationTarget(IReadArtifactRepo repo) {
		return new Target(repo);
	}

	public static IArtifactOperationInput createOperationInput(IArtifact artifact) {
		return new Input(artifact);
	}

	protected void doExecute(IArtifactSession session, IOperationContext target, IArtifactOperationSingle.ISingleArtifactOperationArguments arguments, IProgressMonitor monitor) {
		// The target must be a Target with a non-null repository.
		if (!(target instanceof Target)) {
			throw new IllegalArgumentException();
		}

		Target getTarget = (Target) target;
		IReadArtifactRepo repo = getTarget.getRepo();
		if (repo == null) {
			throw new IllegalArgumentException();
		}

		IStatus status = arguments.getLastStatus();
		// Identity check: only arguments still holding the shared STATUS_OK_REQUESTED object are
		// run; any other status, or an input that is not an Input, leaves them unchanged.
		if (status == STATUS_OK_REQUESTED) {
			IArtifactOperationInput input = arguments.getInput();
			if (input instanceof Input) {
				Input myInput = (Input) input;

				// One-element out-parameter for getArtifactLocator; slot 0 starts null and becomes
				// the Result's locator.
				IArtifactLocator[] locatorHolder = { null };
				IStatus locatorStatus = RepoAs.IArtifactGet(repo).getArtifactLocator(session, myInput.getArtifact(), monitor, locatorHolder);

				// matches is true when the severity is ERROR or CANCEL, so a Result is set only on
				// OK, INFO or WARNING, and on failure any earlier result is left in place.
				if (!locatorStatus.matches(IStatus.ERROR | IStatus.CANCEL)) {
					Result myResult = new Result(locatorHolder[0], locatorStatus);
					arguments.setResult(myResult);
				}

				// The status is recorded whether or not it failed; a cancel also marks the
				// arguments canceled.
				arguments.getHistory().setHistoryStatus(session, locatorStatus);
				if (locatorStatus.matches(IStatus.CANCEL)) {
					arguments.setCanceled();
				}
			}
		}
	}
}
