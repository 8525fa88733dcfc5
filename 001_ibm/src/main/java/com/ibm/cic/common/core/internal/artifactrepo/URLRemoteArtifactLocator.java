/*
 * Locates an artifact by URL and hands existence checks and downloads to URLContentLocator's
 * static helpers. Unlike the file and jar locators it exposes its URL as the web URL, and
 * revealFile converts that URL to a local File through FileURLUtil.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractArtifactLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.core.utils.FileURLUtil;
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
 * A locator for an URL
 */
public class URLRemoteArtifactLocator extends AbstractArtifactLocator {

	private URL url;

	public URLRemoteArtifactLocator(IRepository artifactRepo, URL url,
			IArtifact artifact, IContentInfo contentInfo) {
		super(artifactRepo, artifact, contentInfo);
		this.url = url;
	}

	public UserNames getUserNames() {
		// Pairs the logical name with the URL text for messages.
		return new UserNames(getLogicalName(), url.toString());
	}

	public IStatus validateExists(int severity) {
		// Reports against the owning repository's user names, with this locator passed alongside
		// the URL.
		return URLContentLocator.validateURLExists(severity,
				getArtifactRepository().getUserNames(), this, url);
	}

	public URL getWebURL() {
		return url;
	}

	public File revealFile() {
		// The conversion result is returned unchanged; TransferUtils checks the same call for null
		// before treating a URL as a local file.
		File file = FileURLUtil.toFile(url);
		return file;
	}

	protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(
			IArtifactSession session, IPath destinationLocation,
			ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress,
			long[] outReadBytes) {
		return URLContentLocator.downloadToFileNoValidationNoResumeRetry(this,
				session, url, destinationLocation, transferPerformance,
				progress, outReadBytes);
	}
}
