/*
 * Describes something that can be downloaded: it gives its user-facing names and writes itself to
 * a destination path, reporting progress and returning the downloaded file.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.IDownloadedFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IDownload {
	/**
	 * @return the names of this object 
	 */
	public UserNames getUserNames();
	
	public IDownloadedFile downloadToFile(IArtifactSession session, IPath relativeDestination, IProgressMonitor monitor);
}
