/*
 * Adds artifacts one by one to a writable repository without updating its TOC per artifact; the
 * superclass updates the TOC once at the end. Before any record runs, the session's
 * download-in-progress directory is replaced with a fresh unique root under the repository's temp
 * directory. Afterwards the previous directory is restored and empty directories under the temp
 * directory are pruned. Records whose input is not an AddInput are not attempted. Successful adds
 * leave an AddOrCopyResult on the record, which supplies the artifact for the final TOC update.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRevealFileLocations;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AddArtifacts extends AbstractAddCopyArtifacts {
	static {
		log = Logger.getLogger(AddArtifacts.class, ComIbmCicCommonCorePlugin.getDefault());
	}

	private static final Logger log;

	
	/**
	 * Shared instance; AddArtifactsByDisk runs its per-disk adds through it.
	 */
	public static final IArtifactOperationMultiple INSTANCE = new AddArtifacts();

	/**
	 * Input for adding an artifact, read through the given content locator.
	 */
	public static class AddInput implements IArtifactOperationInput {
		
		IArtifact artifact;
		/**
		 * May be null when built by AddArtifactsByDisk; it is filled in through setLocator once
		 * the artifact has been located.
		 */
		IContentLocator locator;
		
		public AddInput(IArtifact artifact, IContentLocator locator) {
			super();
			this.artifact = artifact;
			this.locator = locator;
		}

		public IArtifact getArtifact() {
			return artifact;
		}

		public IContentLocator getLocator() {
			return locator;
		}

		public void setLocator(IContentLocator locator) {
			this.locator = locator;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("artifact='");
			// Requires a non-null artifact; the locator may be null and prints as "null".
			sb.append(this.artifact.toString());
			sb.append("'");
			sb.append("locator='");
			sb.append(this.locator);
			sb.append("'");
			return sb.toString();
		}
		
	}
	
	public static IArtifactOperationInput createGetRequest(IArtifact artifact, IContentLocator locator) {
		return new AddInput(artifact, locator);
	}
	
	/**
	 * The artifact locator serves both as the source of the artifact and as the content locator to
	 * read from.
	 */
	public static IArtifactOperationInput createGetRequest(IArtifactLocator locator) {
		return new AddInput(locator.getArtifact(), locator);
	}
	
	/**
	 * Returns null for any record whose input is not an AddInput.
	 */
	public static AddInput getAddInput(IArtifactOperationRecord record) {
		IArtifactOperationInput input = record.getInput();
		AddInput addInput = null;
		if (input instanceof AddInput) {
			addInput = (AddInput)input;
		}
		return addInput;
	}
	

	public static IArtifact getAddInputArtifact(IArtifactOperationRecord record) {
		AddInput addInput = getAddInput(record);
		
		IArtifact artifact = null;
		if (addInput != null) {
			artifact = addInput.getArtifact();
		}
		return artifact;
	}
	
	// ---------- ArtifactsOpMultiple methods -------
	
	protected IArtifact getArtifact(IArtifactOperationRecord record) {
		return getAddInputArtifact(record);
	}
	
	/**
	 * Lazily loaded class cache, filled on the first getRepoTempDir call.
	 */
	private static Class repoAsIRevealFileLocation;

private static File getRepoTempDir(IReadArtifactRepo repo) {
	Class c = repoAsIRevealFileLocation;
	// On first use, loads the adapter interface by name and caches it. A missing class is rethrown
	// as NoClassDefFoundError.
	if (c == null) { try { c = Class.forName("com.ibm.cic.common.core.repository.IRevealFileLocations"); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } repoAsIRevealFileLocation = c;};
	IRevealFileLocations reveal = (IRevealFileLocations)repo.getAdapter(c);
	File repoTempDir;
	// Null when the repository does not adapt to IRevealFileLocations.
	if(reveal == null) repoTempDir = null; else repoTempDir = reveal.getTempDir();
	return repoTempDir;
}

	/**
	 * Returns the session's previous directory so onAfterExecute can restore it. When the
	 * repository has no temp dir, null is passed as the root.
	 */
	protected Object onBeforeExecute(IArtifactSession session, IReadArtifactRepo repo) throws CoreException {
		TempUtil.UniqueTempDir oldDipDir = session.getDownloadInProgressDir();
		final File repoTempDir = getRepoTempDir(repo);
		final TempUtil.UniqueTempDir utd;
		utd = DownloadInProgressManager.createUniqueDownloadInProgressRoot(repoTempDir, 5);
		session.setDownloadInProgressDir(utd);
		return oldDipDir;
	}

	protected void onAfterExecute(IArtifactSession session, IReadArtifactRepo repo, Object onBeforeObject) {
		// Restores the previous directory unconditionally, even if it was null.
		session.setDownloadInProgressDir((TempUtil.UniqueTempDir) onBeforeObject);
		final File repoTempDir = getRepoTempDir(repo);
		if (repoTempDir != null) {
			try {
				// Only empty directories are removed. An IOException is logged at debug level and
				// not propagated, because this runs from the superclass's finally block.
				FileUtil.deleteEmptyDirs(repoTempDir);
			} catch (IOException e) {
				log.debug(e);
			}
		}
	}
	
	protected boolean doAddOrCopy(IReadArtifactRepo repo, IArtifactSession session, SingleArtifactOperationOptions options, IArtifactOperationRecord record, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator) {
		IArtifactOperationInput input = record.getInput();

		AddArtifacts.AddInput getInput;
		
		if(input instanceof AddInput) {
			getInput = (AddArtifacts.AddInput) input;
			
			// Requires the single-record options to be an AddOption; the cast fails otherwise. The
			// TOC is left alone here because the superclass updates it once for all records.
			IStatus dlStatus = RepoAs.IArtifactWrite(repo).addArtifactNoTocUpdate(session, (AddOption)options, getInput.getArtifact(), getInput.getLocator(), false, monitor, outTargetLocator);
			
			// A result is stored only for outcomes other than cancel or error, so failed records
			// yield no TOC artifact.
			if (!dlStatus.matches(IStatus.CANCEL | IStatus.ERROR)) {
				AddArtifacts.AddOrCopyResult result = new AddArtifacts.AddOrCopyResult(outTargetLocator[0], dlStatus);
				record.setResult(result);
			}
			
			// The status is recorded for every attempted add, failures included.
			record.getHistory().setHistoryStatus(session, dlStatus);
			
			// True tells the superclass the record was attempted, so it fires the processed event
			// and checks the status for cancel or error.
			return true;
		}
		// Non-AddInput records are left untouched.
		return false;
		
		
	}
}
