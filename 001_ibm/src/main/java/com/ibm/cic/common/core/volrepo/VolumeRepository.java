/*
 * Opens a multi-disk repository by reading the disk tag of its first disk and keeps three parts:
 * the volume set reader, the metadata repository the reader yields, and an artifact repository
 * bound to both. initializeRepository must return OK before anything else is called, since each
 * query and artifact method uses fields that stay null until then. Offering, update, fix and
 * similar lists come from the metadata repository and are re-pointed at this repository before
 * they are returned. Artifact table-of-contents calls go to the artifact repository, and adapters
 * are looked up there first. dispose cleans the reader's cached files.
 */
package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.internal.volrepo.VolumeArtifactRepository;
import com.ibm.cic.common.core.internal.volrepo.VolumeSetReader;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.repository.AbstractReadRepository;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * The volume (multi-disk) repository, opened on the first disk of a disk set (the folder holding
 * diskTag.inf). Its metadata is the disk's "md" repository, its artifacts are read disk by disk
 * through the volume set reader. Its classes log through its logger.
 */
public class VolumeRepository extends AbstractReadRepository {

	public static String REPOSITORY_TYPE = "Volume"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$

	static final Logger log = Logger.getLogger(VolumeRepository.class);

	/**
	 * The three fields below are set only by a successful initializeRepository; after a failure,
	 * some or all of them stay null.
	 */
	private VolumeSetReader reader;
	private IRepository mdRepo;
	private VolumeArtifactRepository artifactRepository;

	public VolumeRepository() {
		super(REPOSITORY_TYPE, REPOSITORY_VERSION);
	}

	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		// A failing base initialization is returned unchanged, before the location is examined.
		IStatus status = super.initializeRepository(repInfo);
		if (!status.isOK())
			return status;
		try {
			File root = FileURLUtil.locationToFile(repInfo.getLocation().toString());
			// A location that is not a local file, or that lacks the disk tag file, gets the
			// unsupported-type status rather than an access error.
			if (root == null || !DiskTagFile.getFile(root).isFile())
				return RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE;
			// The reader gets a new unique temporary directory, named with the "cdset" prefix, for
			// the files it caches; dispose cleans these up.
			reader = VolumeSetReader.open(false, repInfo.getLocation(), TempUtil.getUniqueTempDir(null, "cdset"), new NullProgressMonitor()); //$NON-NLS-1$
			reader.setDiskLabel(repInfo.getStringProperty("diskSetLabel")); //$NON-NLS-1$
			// The disk set id from the disk tag properties is stored back into repInfo under
			// "diskSetId".
			repInfo.setProperty("diskSetId", reader.getDiskTagProperties().getProperty(DiskTagFile.DiskTagProperties.DISK_SET_ID)); //$NON-NLS-1$
			mdRepo = reader.getMetaRepo(new NullProgressMonitor());
		} catch (CoreException e) {
			// A CoreException keeps its own status; any other exception becomes a cannot-access
			// status that carries the exception.
			return e.getStatus();
		} catch (Exception e) {
			return RepositoryStatus.createSpecificStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this), e);
		}
		// Built only after the reader and mdRepo are set. The artifact repository reports this
		// repository as its owner and reads the reader field each time it is called.
		artifactRepository = new VolumeArtifactRepository(repInfo.getLocation().toString()) {
			public IRepository getRepository() {
				return VolumeRepository.this;
			}

			public VolumeSetReader getVolumeSetReader() {
				return reader;
			}
		};
		return Status.OK_STATUS;
	}

	/**
	 * Content read from the metadata repository is re-pointed at this repository, so its
	 * artifacts are fetched from the disks.
	 */
	private List fromHere(List contents) {
		// Each item is changed in place and the same list is returned; an empty list passes
		// through unchanged.
		for (Iterator iter = contents.iterator(); iter.hasNext();) {
			((IContent) iter.next()).setRepository(getRepositoryReference());
		}
		return contents;
	}

	public List getAllOfferings(IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllOfferings(progressMonitor));
	}

	public List getAllUpdates(IIdentity offeringId, Version offeringVersion, IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllUpdates(offeringId, offeringVersion, progressMonitor));
	}

	public List getAllFixes(IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllFixes(progressMonitor));
	}

	public List getAllAssemblies(IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllAssemblies(progressMonitor));
	}

	public List getAllShareableEntities(IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllShareableEntities(progressMonitor));
	}

	public List getAllSus(IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllSus(progressMonitor));
	}

	public List getAllIus(IProgressMonitor progressMonitor) {
		return fromHere(mdRepo.getAllIus(progressMonitor));
	}

	/**
	 * Content kept in a file of its own on disk 1 (such as an offering jar with its shareable
	 * entities jar) is read through the metadata repository.
	 */
	public IContentRepository getContentRepository(IContent content) {
		// Unlike the list methods, the result is returned as mdRepo gives it, not re-pointed.
		return mdRepo.getContentRepository(content);
	}

	public boolean isWritable() {
		return false;
	}

	/**
	 * A disk set is read-only: update offerings are not recorded on it.
	 */
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
		// Both update-offering calls return CANCEL rather than an error status.
		return Status.CANCEL_STATUS;
	}

	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		return Status.CANCEL_STATUS;
	}

	public boolean hasArtifactToc(IArtifactSession session, IProgressMonitor monitor) {
		return artifactRepository.hasArtifactToc(session, monitor);
	}

	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		return artifactRepository.readArtifactToc(session, monitor);
	}

	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException {
		return artifactRepository.readCachedArtifactToc(session, tocCache, monitor);
	}

	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return artifactRepository.getArtifactTocCapabilities();
	}

	public void dispose() {
		// reader is null when initialization failed before the set was opened.
		if (reader != null)
			reader.cleanCachedFiles();
		super.dispose();
	}

	public Object getAdapter(Class adapter) {
		// The artifact repository's adapter wins; super is asked only when there is none,
		// including before initialization.
		Object result = artifactRepository != null ? artifactRepository.getAdapter(adapter) : null;
		return result != null ? result : super.getAdapter(adapter);
	}
}
