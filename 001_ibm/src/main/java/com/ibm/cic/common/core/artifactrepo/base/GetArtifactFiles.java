/*
 * Fetches the files of many artifacts from one read repository into given destination paths, one
 * download per record. Callers build inputs with createGetRequest and collect them in the
 * arguments from createArguments, which drop any repeat of an artifact key and destination pair.
 * They run them against a context from createOperationTarget. doExecute walks the records in order
 * and asks the repository's IArtifactGet adapter to fetch each one still requested. It stores each
 * result status in the record's history and stops early on a cancel or a blocking error.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactOperationMultiple;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactRecords;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.downloads.DownloadInProgressManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

public class GetArtifactFiles extends ArtifactOperationMultiple {

	public GetArtifactFiles() {
		super(true);
	}

	public static final IArtifactOperationMultiple INSTANCE = new GetArtifactFiles();

	/**
	 * Class object of IArtifactGet, loaded by name on the first doExecute and reused afterwards;
	 * it is static, so every instance shares it.
	 */
	static Class artifactGetClass;

	/**
	 * Context naming the repository to read from; doExecute rejects a null repository, and release
	 * has nothing to free.
	 */
	public static class GetContext implements IOperationContext {
		IReadArtifactRepo repo;

		public GetContext(IReadArtifactRepo repo) {
			this.repo = repo;
		}

		public IReadArtifactRepo getRepo() {
			return repo;
		}

		public void release() {
			// Nothing to do
		}
	}
	/**
	 * One request: copy this artifact's file to this destination. toString calls toString on both
	 * fields, so both must be non-null when it is printed.
	 */
	public static class GetFilesInput implements IArtifactOperationInput {
		IArtifact artifact;
		IPath destination;

		public GetFilesInput(IArtifact artifact, IPath destination) {
			this.artifact = artifact;
			this.destination = destination;
		}

		public IArtifact getArtifact() {
			return artifact;
		}

		public IPath getDestination() {
			return destination;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("artifact='"); //$NON-NLS-1$
			sb.append(artifact.toString());
			sb.append("' destination='"); //$NON-NLS-1$
			sb.append(destination.toString());
			sb.append("'"); //$NON-NLS-1$
			return sb.toString();
		}
	}

	/**
	 * Filter out repeats of the same inputs
	 */
	static class GetFilesArguments extends ArtifactRecords {
		public static final CicCommonCoreTrace trace = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.REPOSITORY_DUPLICATE_GET_ARTIFACT_FILES);

		/**
		 * Maps each artifact key to the destinations already accepted for it. Example: A to /x,
		 * then A to /y gives A -> [/x, /y], and a second A to /x is found here and dropped. The
		 * map is private and nothing removes entries, so a pair stays blocked for the life of this
		 * arguments object.
		 */
		private Map requestMap = new HashMap(); // IArtifactKey to List of IPath
		/**
		 * Has this download been marked to happen?
		 * @param artifact
		 * @param downloadLocation
		 * @return true if this operation is already happening
		 */
		private boolean isRequested(IArtifact artifact, IPath downloadLocation) {
			if (findRequest(artifact, downloadLocation) != null) {
				return true;
			}
			return false;
		}

		/**
		 * Track this download request
		 * @param artifact
		 * @param downloadLocation
		 */
		private void addRequest(IArtifact artifact, IPath downloadLocation) {
			IArtifactKey key = artifact.getKey();
			List requests = (List)requestMap.get(key);
			if (requests == null) {
				requests = new ArrayList();
				requestMap.put(key, requests);
			}
			requests.add(downloadLocation);
		}

		/**
		 * Has this download already been marked to happen?
		 * @param artifact
		 * @param downloadLocation
		 * @return the matching requested location, or null if there is none
		 */
		private IPath findRequest(IArtifact artifact, IPath downloadLocation) {
			IArtifactKey key = artifact.getKey();
			// Lookup is by artifact key alone, so two artifact objects with equal keys share one
			// list of destinations.
			List requests = (List) requestMap.get(key);
			if (requests == null) {
				return null;
			}
			for (Iterator iter = requests.iterator(); iter.hasNext();) {
				IPath targetLocation = (IPath) iter.next();
				if (targetLocation.equals(downloadLocation)) {
					return targetLocation;
				}
			}
			return null;
		}

		/**
		 * If the request does not represent a new, distinct request, do not change anything
		 * @param request
		 * @return true if this getFiles argument is distinct, should be added to the args list
		 */
		private boolean checkNotDuplicate(IArtifactOperationInput request) {
			if (request instanceof GetFilesInput) {
				GetFilesInput getFile = (GetFilesInput) request;
				IPath downloadLocation = getFile.getDestination();
				IArtifact artifact = getFile.getArtifact();

				// An existing file at the destination is only traced; the request is still
				// accepted and the download still runs.
				if (downloadLocation.toFile().exists() && trace.enabled) {
					trace.println("Already downloaded? Artifact '" + artifact.toUserString() + "' location='" + downloadLocation.toString() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				boolean notDuplicate = false;
				if (!isRequested(artifact, downloadLocation)) {
					addRequest(artifact, downloadLocation);
					notDuplicate = true;
				} else {
					if (trace.enabled) {
						trace.println("Ignoring duplicate download: " + artifact.toUserString() + " to " + downloadLocation.toString()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					//there is already an equivalent execute, ignore this request
				}
				return notDuplicate;
			}
			// Inputs of any other type count as duplicates, so addInput returns null and addRecord
			// drops them.
			return false;
		}

		public IArtifactOperationRecord addInput(IArtifactOperationInput request) {
			// Only a new artifact and destination pair reaches the base class, and the pair is
			// registered in requestMap before it is stored.
			if (checkNotDuplicate(request)) {
				return super.addInput(request);
			}
			// was a duplicate, we are not adding anything
			return null;
		}

		public void addRecord(IArtifactOperationRecord record) {
			// Same filter as addInput, applied to the record's input; a duplicate record is
			// dropped with no sign to the caller.
			if (checkNotDuplicate(record.getInput())) {
				super.addRecord(record);
			}
		}

	}

	public IMultiArtifactOperationArguments createArguments() {
		return new GetFilesArguments();
	}
	public static IOperationContext createOperationTarget(IReadArtifactRepo repo) {
		return new GetContext(repo);
	}

	public static IArtifactOperationInput createGetRequest(IArtifact artifact, IPath path) {
		return new GetFilesInput(artifact, path);
	}

	protected void doExecute(IArtifactSession session, IOperationContext target, IMultiArtifactOperationArguments multiArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		// The context must be a GetContext with a non-null repository; anything else is a caller
		// error.
		if (!(target instanceof GetContext)) {
			throw new IllegalArgumentException();
		}

		GetContext getTarget = (GetContext) target;
		IReadArtifactRepo repo = getTarget.getRepo();
		if (repo == null) {
			throw new IllegalArgumentException();
		}

		// One unit of work per record; skipped records use none, and monitor.done in the finally
		// block closes the task.
		monitor.beginTask("", multiArgs.getRecords().size()); //$NON-NLS-1$

		try {
			// A failed lookup by name becomes NoClassDefFoundError.
			Class c = artifactGetClass;
			if (c == null) {
				try {
					c = Class.forName("com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				artifactGetClass = c;
			}

			// Every download in the loop goes through this one adapter of the repository.
			IArtifactGet aget = (IArtifactGet) repo.getAdapter(c);
			for (Iterator iter = multiArgs.getRecords().iterator(); iter.hasNext();) {
				IArtifactOperationRecord dlRecord = (IArtifactOperationRecord) iter.next();
				IStatus status = dlRecord.getLastStatus();
				// Identity check: only records still holding the shared STATUS_OK_REQUESTED object
				// are downloaded, so records already finished, failed, or given an equal but
				// distinct status are skipped.
				if (status != IArtifactOperation.STATUS_OK_REQUESTED) {
					continue;
				}

				IArtifactOperationInput dlInput = dlRecord.getInput();
				// Records of another input type are passed over with no status change.
				if (dlInput instanceof GetFilesInput) {
					GetFilesInput getFilesInput = (GetFilesInput) dlInput;
					IStatus dlStatus = aget.getArtifactFile(session, getFilesInput.getArtifact(), getFilesInput.getDestination(),
							new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					dlRecord.getHistory().setHistoryStatus(session, dlStatus);
					// A cancel marks the arguments canceled and ends the run, leaving later
					// records untouched. An error ends it only when continue-on-error is off and
					// the code is not content-not-found. Example: with BREAK_ON_ERROR and three
					// records, an error on the second returns at once and the third is never
					// tried; a content-not-found error on the second lets the third run.
					if (dlStatus.getSeverity() == IStatus.CANCEL) {
						multiArgs.setCanceled();
						return;
					} else if (dlStatus.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND && !options.getContinueOnError() && dlStatus.matches(IStatus.ERROR)) {
						return;
					}
				}
			}
		} finally {
			// Runs on every exit, including early returns and exceptions: removes empty
			// directories left by downloads and closes the monitor.
			DownloadInProgressManager.INSTANCE.deleteEmptyDirs();
			monitor.done();
		}
	}
}
