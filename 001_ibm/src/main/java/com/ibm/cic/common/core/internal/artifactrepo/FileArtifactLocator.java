/*
 * Locates an artifact kept as a plain file in a file-based repository and hands each existence
 * check and copy to FileContentLocator's static helpers, passing the held File. The same file is
 * the path shown to users and the location revealFile gives back, so a reader can use it in place
 * without copying.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractArtifactLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * A locator for a File in a file based artifact repository
 */
public class FileArtifactLocator extends AbstractArtifactLocator {

	private File file;

	public FileArtifactLocator(IRepository artifactRepoInstance,
			IArtifact artifact, IContentInfo contentInfo, File file) {
		super(artifactRepoInstance, artifact, contentInfo);
		this.file = file;
	}

	public UserNames getUserNames() {
		// Pairs the artifact's logical name with the full file path for messages.
		return new UserNames(getLogicalName(), file.toString());
	}

	public static IStatus validateFileExists(int severity, UserNames repo,
			IContentLocator locator, File file) {
		return FileContentLocator.validateFileExists(severity, repo, locator,
				file);
	}

	public IStatus validateExists(int severity) {
		// Reports against the owning repository's user names rather than this locator's, with this
		// locator passed as the content locator.
		return FileContentLocator.validateFileExists(severity,
				getArtifactRepository().getUserNames(), this, file);
	}

	public URL getWebURL() {
		// A local file has no web address, so this is always null.
		return null;
	}

	public File revealFile() {
		return file;
	}

	protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(
			IArtifactSession session, IPath destination,
			ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress,
			long[] outReadBytes) {
		// Destination, monitors and the outReadBytes array go through unchanged; the helper builds
		// the returned status and file.
		return FileContentLocator.downloadToFileNoValidationNoResumeRetry(this,
				session, file, destination, transferPerformance, progress,
				outReadBytes);
	}

}
