/*
 * Stores artifacts as entries inside one jar file owned by a JarRepository, using each artifact's
 * update-site-compatible relative path as the entry name. An add first has the source locator
 * download the content to a temp file, then streams that file into the jar through the
 * repository's zip handler. A remove deletes the entry through the same handler. Locators are
 * JarArtifactLocator objects built from the entry path, and table-of-contents reads go to an inner
 * path-based read repository that resolves paths through these same methods. getRepository must
 * return a JarRepository, because the handler is reached through a cast.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractPathReadArtifactRepository;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractWriteArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.internal.artifactrepo.JarArtifactLocator;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class JarArtifactRepository extends AbstractWriteArtifactRepo {

	/**
	 * Returns a JarRepository object containing this JarArtifactRepository.
	 * 
	 * @return the repository
	 */
	public abstract IRepository getRepository();

	/**
	 * Turns a null path from the utility into a CoreException with
	 * ERROR_STATUS_CANT_DETERMINE_TARGET_LOCATION, so callers never get a null path.
	 */
	protected IPath getArtifactPath(IArtifact artifact) throws CoreException {
		IPath relPath = ArtifactToPathUtil.getUpdateSiteCompatiblePath(artifact);
		if (relPath == null) {
			String msg = NLS.bind(Messages.couldnt_determine_target_location, artifact.toUserString());
			throw new CoreException(StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_DETERMINE_TARGET_LOCATION, msg, null));
		}
		return relPath;
	}

	/**
	 * The repository's location string as a path; the inner read repository uses it as its root.
	 */
	protected IPath getRepositoryPath() {
		return new Path(getRepository().getLocationStr());
	}
	
	/**
	 * Wraps the entry name in a one-element set for deleteFiles. An IOException leaves
	 * deleteStatus false, so it ends in the same CoreException as a refused delete.
	 */
	protected void doRemoveArtifactFile(IArtifactLocator locator, IPath path, IProgressMonitor monitor) throws CoreException {
		IZipFileHandler zifh = ((JarRepository)getRepository()).getJHandler();
		boolean deleteStatus = false;
		Set fileNames = new HashSet();
		fileNames.add(path.toString());
		try {
			deleteStatus = zifh.deleteFiles(fileNames);
		} 
		catch (IOException e) {
			// handle this below
			e.printStackTrace();
		}
		
		if (!deleteStatus) {
			String msg = NLS.bind(Messages.delete_file_failed, path.toString());
			throw new CoreException(StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_DELETE_FILE, msg, null));
		}
	}
	
	
	/**
	 * Builds a locator without opening the jar, so it can succeed even when no such entry exists.
	 * When the path can't be determined, that error status is returned and result[0] is left
	 * unset.
	 */
	public IStatus doGetArtifactLocator(IArtifactSession session,
			IArtifact artifact, IContentInfo tocContentInfo,
			IProgressMonitor monitor, IArtifactLocator[] result) {
		monitor.beginTask("", 1); //$NON-NLS-1$
		try {
			// get the path for the artifact
			IPath relPath;
			try {
				relPath = getArtifactPath(artifact);
			} catch (CoreException e) {
				return e.getStatus();
			}
			// The path comes from getArtifactPath, which reports a missing path as an error
			// status.
			String artifactFile = relPath.toString(); 

			// reuse the content info from the toc if there is one
			SimpleContentInfo contentInfo;
			// Copies the toc's content info when there is one; otherwise the locator starts with
			// empty content info.
			if (tocContentInfo != null)
				contentInfo= new SimpleContentInfo(tocContentInfo);
			else
				contentInfo= new SimpleContentInfo();
			// create the appropriate locator
			JarArtifactLocator locator = new JarArtifactLocator(getRepository(), artifact, contentInfo, artifactFile);
			result[0] = locator;
			monitor.worked(1);
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	/*
	 * Copy the artifact contents from the source locator into the jar file
	 * and, if requested, pass out a locator for the artifact within it.
	 */
	protected IStatus doAddArtifact(IArtifactSession session, IArtifact artifact, IContentLocator sourceLocator, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator) {
		IPath targetPath;
		File tempFile;
		try {
			targetPath = getArtifactPath(artifact);
			tempFile= null;
		}
		catch (CoreException e) {
			return createAddArtifactError(artifact, e.getStatus(), null);
		}

		try {
			tempFile= AbstractContentLocator.createTempFile(artifact);
			// download artifact to temp file
			IDownloadedFile dl= sourceLocator.downloadToFile(session, new Path(tempFile.toString()), monitor);
			IStatus status= dl.getStatus();
			// A cancel is returned unchanged. Warnings are logged and the add goes on, while an
			// error status stops it before the jar is touched.
			if (status.matches(IStatus.CANCEL)) {
				return status;
			}
			if (!status.isOK()) {
				session.log(status);
				if (status.matches(IStatus.ERROR))
					return createAddArtifactError(artifact, status, null);
			}
			InputStream ins = new FileInputStream(tempFile);
			boolean addStatus;
			IZipFileHandler zifh = null;
			boolean needClose = false;
			try {
				zifh = ((JarRepository) getRepository()).getJHandler();
				
				// When the handler can't be opened for writing, nothing is copied and addStatus
				// stays false.
				addStatus = zifh.openToAddOrDeleteFiles();
				if (addStatus) {
					// needClose marks a started add whose handler must be closed in the finally
					// block if the copy throws. It is cleared after completeAddingFile, so the
					// normal close runs only once and its result becomes addStatus.
					needClose = true;
					byte[] buf = new byte[1024];
					int len;
					ZipOutputStream zout = zifh.startAddingFile(targetPath.toString());
					while ((len = ins.read(buf, 0, 1024)) != -1) {
						zout.write(buf, 0, len);
					}
					zifh.completeAddingFile();
					needClose = false;
					addStatus = zifh.close();
				}
			} finally {
				try {
					if (needClose)
						zifh.close();
				} finally {
					ins.close();
				}
			}
			// A failed open or close replaces the download status with an add error built from it.
			if (!addStatus)
				status= createAddArtifactError(artifact, status, null);
			if (outTargetLocator==null)
				return status;
			
			SimpleContentInfo outContentInfo= new SimpleContentInfo();
			// The sub-monitor takes 0 ticks, so fetching the preferred digests adds no progress.
			String[] digests= getTocPreferredDigests(session, new SubProgressMonitor(monitor, 0));
			IStatus statusCompute= AbstractContentLocator.computeOutContentInfo(status, session, artifact, sourceLocator, dl, monitor, digests, outContentInfo);
			if (statusCompute.matches(IStatus.ERROR))
				return createAddArtifactError(artifact, status, null);
			if (statusCompute.matches(IStatus.CANCEL))
				return statusCompute;
			
			// The returned locator uses the content info computed from the download and the toc
			// artifact derived from it, with the same entry path that was written.
			IArtifact artifactForToc= getArtifactForToc(artifact, outContentInfo);
			IArtifactLocator target= new JarArtifactLocator(getRepository(), artifactForToc, outContentInfo, targetPath.toString());
			outTargetLocator[0]= target;
			return statusCompute;
			
		} catch (IOException e) {
			return createAddArtifactError(artifact, null, e);
		} catch (CoreException e) {
			return createAddArtifactError(artifact, e.getStatus(), null);
		} finally {
			// Deletes the temp file on every exit path, including early returns and caught
			// exceptions.
			if (tempFile!=null)
				FileUtil.rm(tempFile);
		}
	}

	public IReadArtifactRepo.IArtifactToc readArtifactToc (IArtifactSession session, IProgressMonitor monitor) throws CoreException
	{
		return pathReadReposotory.readArtifactToc(session, monitor);
	}
	
	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor)
	{
		return pathReadReposotory.readCachedArtifactToc(session, tocCache, monitor);
	}
	
	
	
	protected IStatus doRemoveArtifact(IArtifactSession session, IArtifactLocator locator, IProgressMonitor monitor) {
		try {
			// Recomputes the entry path from the locator's artifact; any path or delete failure
			// becomes a remove-artifact error status.
			IPath targetPath = getArtifactPath(locator.getArtifact());
			doRemoveArtifactFile(locator, targetPath, monitor);
		}
		catch (CoreException e1) {
			return createRemoveArtifactError(locator.getArtifact(), e1.getStatus(), null);
		}
		return Status.OK_STATUS;
	}
	
	
	/**
	 * Uses this object's path mapping, so toc reads find the same entry names that adds and
	 * removes write.
	 */
	private AbstractPathReadArtifactRepository pathReadReposotory = new AbstractPathReadArtifactRepository() {

		public IRepository getRepository() {
			return JarArtifactRepository.this.getRepository();
		}

		protected IPath getRepositoryPath(IArtifact artifact) throws CoreException {
			return JarArtifactRepository.this.getArtifactPath(artifact);
		}

		protected IPath getRepositoryPath() {
			return JarArtifactRepository.this.getRepositoryPath();
		}
	};



}
