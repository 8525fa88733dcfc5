/*
 * Locates an artifact stored as an entry in a jar-based repository, named by the string m_file,
 * and reaches it through JarContentLocator. The existence check casts the owning repository to
 * JarRepository, so this locator only works with one. The download hook runs the copy, takes the
 * bytes read as the content size, and wraps status, destination file and size into a
 * DownloadedFile.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.JarContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractArtifactLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A locator for a file in a jar based artifact repository
 */
public class JarArtifactLocator extends AbstractArtifactLocator {

	private String m_file;

	public JarArtifactLocator(IRepository artifactRepoInstance,
			IArtifact artifact, IContentInfo contentInfo, String file) {
		super(artifactRepoInstance, artifact, contentInfo);
		m_file = file;
	}

	public UserNames getUserNames() {
		return new UserNames(getLogicalName(), m_file.toString());
	}

	public IStatus validateExists(int severity) {
		// A repository of another type makes this cast throw ClassCastException.
		return JarContentLocator.validateFileExists(
				(JarRepository) getArtifactRepository(), severity, this, m_file);
	}

	public URL getWebURL() {
		return null;
	}

	protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(
			IArtifactSession session, IPath destination,
			ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress,
			long[] outReadBytes) {

		// The destination is returned as the result file unless the copy throws, in which case it
		// becomes null.
		File copiedFile = destination.toFile();
		IStatus status;
		IContentInfo ci = null;
		try {
			status = JarContentLocator.downloadToFileNoValidation(this, session,
					m_file, destination, transferPerformance, progress,
					outReadBytes);
			SimpleContentInfo sci = new SimpleContentInfo();
			// Slot 0 of outReadBytes, read after the copy, becomes the only size in the returned
			// content info; the array needs at least one slot.
			sci.setSize(outReadBytes[0]);
			ci = sci;
		} catch (FileNotFoundException e) {
			status = createErrorDownloadToFile(copiedFile, e);
			copiedFile = null;
		} catch (IOException e) {
			status = createErrorDownloadToFile(copiedFile, e);
			copiedFile = null;
		}
		// A cancel overrides both a success and an error status, but a file that was copied is
		// still handed back.
		if (progress.isCanceled())
			status = Status.CANCEL_STATUS;
		return new DownloadedFile(status, copiedFile, ci);
	}

}
