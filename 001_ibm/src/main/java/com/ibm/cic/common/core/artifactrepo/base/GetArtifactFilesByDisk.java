/*
 * Fetches artifact files like GetArtifactFiles but hands the work to the inherited
 * doExecuteDiskOperation through a GetArtifactFilesDiskOperation, whose useDisk downloads the
 * records it is given. It reuses GetArtifactFiles' context, input and duplicate-filtering
 * arguments, so requests built for one operation fit the other. useDisk fetches each record
 * through the repository's IArtifactGet view and records each status. It stores a cancel on the
 * overall arguments.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractDiskOperation;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class GetArtifactFilesByDisk extends ArtifactsByDiskOperation {
	protected GetArtifactFilesByDisk() {
		super(true);
	}

	public static final IArtifactOperationMultiple INSTANCE = new GetArtifactFilesByDisk();

	public IMultiArtifactOperationArguments createArguments() {
		return new GetArtifactFiles.GetFilesArguments();
	}

	public static IOperationContext createOperationTarget(IReadArtifactRepo repo) {
		return new GetArtifactFiles.GetContext(repo);
	}

	public static IArtifactOperationInput createGetRequest(IArtifact artifact, IPath path) {
		return new GetArtifactFiles.GetFilesInput(artifact, path);
	}

	/**
	 * Runs the shared instance with BREAK_ON_ERROR, so an error other than content-not-found stops
	 * useDisk before the remaining records it was given.
	 */
	public static void getArtifactFiles(IReadArtifactRepo repo, IArtifactSession session, IMultiArtifactOperationArguments args, IProgressMonitor monitor) {
		INSTANCE.execute(session, createOperationTarget(repo), MultiArtifactOperationOptions.BREAK_ON_ERROR, args, monitor);
	}

	static class GetArtifactFilesDiskOperation
	 extends AbstractDiskOperation implements IVolumeAccessByDisk.IDiskOperation {

		/**
		 * The overall arguments rather than a disk's subset; a cancel status is stored here.
		 */
		private IMultiArtifactOperationArguments args;

		GetArtifactFilesDiskOperation(IMultiArtifactOperationArguments args) {
			super(INSTANCE);
			this.args = args;
		}

		/**
		 * Returns null for inputs that are not GetFilesInput.
		 */
		public IArtifact getArtifact(IArtifactOperationRecord record) {
			IArtifactOperationInput input = record.getInput();
			if (input instanceof GetArtifactFiles.GetFilesInput) {
				GetArtifactFiles.GetFilesInput getInput = (GetArtifactFiles.GetFilesInput) input;
				IArtifact artifact = getInput.getArtifact();
				return artifact;
			} else {
				return null;
			}
		}

		public IStatus useDisk(IArtifactSession session, IRepository repo, int totalGroupCount,
				IMultiArtifactOperationArguments diskArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
			// Splits the caller's monitor into one slice per record; spm.next hands out the next
			// slice, and spm.done in the finally block closes it even on an early return.
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, diskArgs.getRecordCount());
			try {
				//execute the get artifact operation
				for (Iterator i = diskArgs.getRecords().iterator(); i.hasNext();) {
					IArtifactOperationRecord record = (IArtifactOperationRecord) i.next();
					// Cast without a check, so every record given here must carry a GetFilesInput.
					// Unlike GetArtifactFiles, the last status is not checked, so every record in
					// diskArgs is fetched.
					GetArtifactFiles.GetFilesInput fileInput = (GetArtifactFiles.GetFilesInput) record.getInput();
					IArtifact artifact = fileInput.getArtifact();
					IPath destination = fileInput.getDestination();
					IStatus status = RepoAs.IArtifactGet(repo).getArtifactFile(session, artifact, destination, spm.next());
					// Content-not-found is recorded and skipped whatever its severity, so it never
					// stops the loop.
					if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
						record.getHistory().setHistoryStatus(session, status);
						continue;
					} else if (status.matches(IStatus.CANCEL)) {
						//tell the op that we got canceled
						args.setFailedOperationStatus(status);
						// The cancel status is not written to the record's history, and the
						// remaining records are not tried.
						return status;
					} else if (options.getContinueOnError() || !status.matches(IStatus.ERROR)) {
						// Reached when errors are allowed or the status is not an error.
						record.getHistory().setHistoryStatus(session, status);
						continue;
					} else {
						// The blocking error is kept in the record's history, but the method
						// returns OK_STATUS. Example: with BREAK_ON_ERROR, records r1 to r3 and an
						// error on r2, r1 and r2 get statuses and r3 is skipped.
						record.getHistory().setHistoryStatus(session, status);
						return Status.OK_STATUS;
					}
				}
			} finally {
				spm.done();
			}
			return Status.OK_STATUS;
		}

		/**
		 * Builds a fresh, empty error MultiStatus on each call, with the artifact-files-failed
		 * code and message.
		 */
		public MultiStatus getMultiStatus() {
			String msg = Messages.get_artifact_files_failed_multistatus;
			MultiStatus statusFailed = new MultiStatus(StatusUtil.pluginId, IStatusCodes.ERROR_STATUS_ARTIFACT_FILES_FAILED, msg, null);
			return statusFailed;
		}

		public IRepository getSourceRepo(IOperationContext context) {
			// The context must be a GetContext whose repository is also an IRepository, or the
			// casts throw ClassCastException.
			return (IRepository) ((GetArtifactFiles.GetContext) context).getRepo();
		}

		public IOperationContext getSubContext(IRepository repo) {
			// Wraps one repository in a new context of the same type, for work against that
			// repository alone.
			return new GetArtifactFiles.GetContext(repo);
		}
	}

	protected void doExecute(IArtifactSession session, IOperationContext target, IMultiArtifactOperationArguments args,
			MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		// Same checks as GetArtifactFiles.doExecute: a GetContext with a non-null repository.
		if (!(target instanceof GetArtifactFiles.GetContext)) {
			throw new IllegalArgumentException();
		}

		GetArtifactFiles.GetContext getTarget = (GetArtifactFiles.GetContext) target;
		IReadArtifactRepo repo = getTarget.getRepo();
		if (repo == null) {
			throw new IllegalArgumentException();
		}

		IVolumeAccessByDisk.IDiskOperation diskOperation = new GetArtifactFilesDiskOperation(args);
		super.doExecuteDiskOperation(session, diskOperation, target, args, options, monitor);

	}
}
