/*
 * Reads a repository spread over several disks through a MainDiskMounter, after open checks that
 * the first disk's layout version is supported. The metadata repository is built over a local copy
 * of the disk's "md" folder, and the artifact table of contents from a downloaded "toc/datoc.xml";
 * both are built on first use and kept in fields. Before building either, the mounter is asked to
 * ensure disk index 0 with the current diskLabel is inserted. getUsedDisks uses the table of
 * contents to find which disks a set of artifacts needs, and getCurrentDiskArtifactRepo reads the
 * "ad" folder of whichever disk is mounted. cleanCachedFiles disposes the repositories, deletes
 * the copied directories and resets the fields so the next getter call rebuilds them.
 */
package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RemoteRepository;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.ShortNameRepository;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.core.volrepo.DiskTagFile;
import com.ibm.cic.common.core.volrepo.IVolumeRepositoryStatusCodes;
import com.ibm.cic.common.core.volrepo.VolumeBase;
import com.ibm.cic.common.core.volrepo.VolumesArtifactTableOfContents;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class VolumeSetReader extends VolumeBase implements IVolumeRepositoryStatusCodes {
	/**
	 * Used as the plugin id of the error status thrown by open.
	 */
	private static String pluginId = ComIbmCicCommonCorePlugin.getPluginId();
	private MainDiskMounter diskMounter;
	/**
	 * Root of the local cache; each area lives at the unique temp dir, then the disk set id, then
	 * the area name.
	 */
	private TempUtil.UniqueTempDir cdsetCacheFolder;
	private IRepository mdRepo;
	/**
	 * Passed as is to every ensureInsertedDisk call; it stays null until setDiskLabel is called.
	 */
	private String diskLabel;
	/**
	 * Keeps the artifact repository together with the disk it was built for, so a disk swap can be
	 * detected later.
	 */
	private DiskArtifactRepo currentDiskArtifactRepo;
	private ArtifactTableOfContents.TocHolder atocHolder;
	/**
	 * Directories filled from disk data, recorded so cleanCachedFiles can delete them.
	 */
	private List cachedPaths = new ArrayList();

	/**
	 * Pairs an artifact repository with the mounted disk whose "ad" folder it reads.
	 */
	private static class DiskArtifactRepo {
		private IDiskMounter.IMountedDisk disk;
		private IRepository adRepo;

		public DiskArtifactRepo(IDiskMounter.IMountedDisk disk, IRepository adRepo) {
			this.disk = disk;
			this.adRepo = adRepo;
		}

		public IRepository getAdRepo() {
			return adRepo;
		}

		public IDiskMounter.IMountedDisk getDisk() {
			return disk;
		}
	}

	public VolumeSetReader(MainDiskMounter diskMounter, TempUtil.UniqueTempDir cdsetCacheFolder) {
		this.diskMounter = diskMounter;
		this.cdsetCacheFolder = cdsetCacheFolder;
	}

	public void setDiskLabel(String diskLabel) {
		this.diskLabel = diskLabel;
	}

	/**
	 * Layout "1" is always accepted and "0" only when the user option allows it. Any other version
	 * throws a CoreException with code 6. For example, a disk reporting "0" with the option off
	 * leaves the list as ["1"], so open throws.
	 */
	public static VolumeSetReader open(boolean askForDisk1, ICicLocation root, TempUtil.UniqueTempDir cdsetCacheFolder, IProgressMonitor monitor) throws CoreException {
		MainDiskMounter diskMounter = MainDiskMounter.create(askForDisk1, root);
		String layoutVersion = diskMounter.getMountedDisk().getDiskLayoutVersion();
		ArrayList supportedVersions = new ArrayList(2);
		supportedVersions.add("1"); //$NON-NLS-1$
		if (UserOptions.getRepoVolumeSupportInitialVersion())
			supportedVersions.add("0"); //$NON-NLS-1$
		if (supportedVersions.contains(layoutVersion)) {
			return new VolumeSetReader(diskMounter, cdsetCacheFolder);
		}
		String msg = Messages.VolumeSetReader_unsupported_version;
		IStatus status = new Status(IStatus.ERROR, pluginId, 6, msg, null);
		throw new CoreException(status);
	}

	/**
	 * The mounter and diskLabel are kept, so after this call the getters copy and download again
	 * from the disk.
	 */
	public void cleanCachedFiles() {
		if (mdRepo != null)
			mdRepo.dispose();
		if (currentDiskArtifactRepo != null)
			currentDiskArtifactRepo.getAdRepo().dispose();

		for (Iterator iter = cachedPaths.iterator(); iter.hasNext();) {
			File dir = (File) iter.next();
			FileUtil.rm_r(dir, true);
		}
		try {
			// A failure here is ignored so the field reset below still runs.
			cdsetCacheFolder.cleanEmptyDirs();
		} catch (IOException e) {
			// ignore
		}
		mdRepo = null;
		currentDiskArtifactRepo = null;
		atocHolder = null;
		cachedPaths.clear();
	}

	/**
	 * The directory is recorded before it is emptied and filled, so a copy that fails part way is
	 * still deleted by cleanCachedFiles.
	 */
	private File cacheDir(File srcRoot, String tmpArea, IProgressMonitor monitor) throws IOException {
		File cacheDir = getCacheDir(tmpArea);
		cachedPaths.add(cacheDir);
		FileUtil.rm_r(cacheDir, false);// remove anything in it
		FileUtil.copyDir(srcRoot, cacheDir, monitor);
		return cacheDir;
	}

	private File getCacheDir(String tmpArea) {
		// With a unique temp dir of /tmp/x, disk set id S and area "md", this builds /tmp/x/S/md
		// and creates it if it is missing.
		IPath cacheDir = new Path(cdsetCacheFolder.getUniqueTempDir().getAbsolutePath());
		cacheDir = cacheDir.append(diskMounter.getMountedDisk().getDiskSetId());
		cacheDir = cacheDir.append(tmpArea);
		File cacheDirFile = cacheDir.toFile();
		FileUtil.ensureDestinationDirectory(cacheDirFile);
		return cacheDirFile;
	}

	private void initMetaRepo(IProgressMonitor monitor) throws IOException, CoreException {
		// Two units of work: one for making sure the disk is in, one for copying the folder.
		monitor.beginTask("", 2); //$NON-NLS-1$
		try {
			IStatus status = diskMounter.ensureInsertedDisk(diskLabel, 0, new SubProgressMonitor(monitor, 1));
			if (!status.isOK()) {
				throw new CoreException(status);
			}
			ICicLocation diskRoot = diskMounter.getMountedDisk().getRoot();
			//copy files to a cache dir
			ICicLocation metaRoot = diskRoot.append("md"); //$NON-NLS-1$
			File metaRootFile = FileURLUtil.locationToFile(metaRoot.toString());
			File cacheDirFile = cacheDir(metaRootFile, "md", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
			// The repository reads the local copy, not the disk itself.
			mdRepo = createMetaRepo("md", new CicFileLocation(cacheDirFile.toString())); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}

	/**
	 * Built once and then reused until cleanCachedFiles resets it.
	 */
	public IRepository getMetaRepo(IProgressMonitor monitor) throws IOException, CoreException {
		if (mdRepo == null) {
			initMetaRepo(monitor);
		}
		return mdRepo;
	}

	/**
	 * Only datoc.xml is fetched, not the whole toc folder. Any status that matches ERROR or CANCEL
	 * aborts, while warnings let parsing go on.
	 */
	private void initVolumeArtifactToc(IProgressMonitor monitor) throws CoreException, Exception {
		monitor.beginTask("", 2); //$NON-NLS-1$
		try {
			IStatus status = diskMounter.ensureInsertedDisk(diskLabel, 0, new SubProgressMonitor(monitor, 1));
			if (!status.isOK()) {
				throw new CoreException(status);
			}
			ICicLocation diskRoot = diskMounter.getMountedDisk().getRoot();
			ICicLocation tocRoot = diskRoot.append("toc/"); //$NON-NLS-1$
			ICicLocation tocSource = tocRoot.append("datoc.xml"); //$NON-NLS-1$

			File tocCacheRoot = getCacheDir("toc/"); //$NON-NLS-1$
			FileUtil.rm_r(tocCacheRoot, false);
			File tocDestination = new File(tocCacheRoot, "datoc.xml"); //$NON-NLS-1$
			// Recorded before the download, so a partial file is still removed on cleanup.
			cachedPaths.add(tocCacheRoot);
			status = TransferUtils.download(null, tocSource, tocDestination, new SubProgressMonitor(monitor, 1));
			if (status.matches(IStatus.ERROR | IStatus.CANCEL))
				throw new CoreException(status);
			// note: the TOC requires passing the parent directory of the path it is reading
			atocHolder = VolumesArtifactTableOfContents.getToc(new Path(tocCacheRoot.toString()).removeLastSegments(1));
		} finally {
			monitor.done();
		}
	}

	/**
	 * When this debug option is on, assumeAllDisksAvailable returns true.
	 */
	private final static Logger logAssumeDisksAvailable = Logger.getLoggerUsingDebug(CicCommonCoreDebugOptions.VOLUME_REPOSITORY_ASSUME_DISKS_AVAILABLE);

	public boolean assumeAllDisksAvailable() {
		return logAssumeDisksAvailable.isDebugLoggable();
	}

	/**
	 * diskIndex is zero-based; getUsedDisks converts the table of contents' disk numbers to this
	 * form.
	 */
	public IStatus ensureInsertedDisk(int diskIndex, IProgressMonitor monitor) {
		return diskMounter.ensureInsertedDisk(diskLabel, diskIndex, monitor);
	}

	public DiskTagFile.DiskTagProperties getDiskTagProperties() {
		return diskMounter.getMountedDisk().getDiskTagProperties();
	}

	private ArtifactTableOfContents.TocHolder getVolumeArtifactToc(IProgressMonitor monitor) throws CoreException, Exception {
		if (atocHolder == null) {
			initVolumeArtifactToc(monitor);
		}
		return atocHolder;
	}

	/**
	 * A read-only list of Integer disk indices kept in ascending order without duplicates. Every
	 * method that would add, remove or replace elements throws, so useDisk is the only way to add
	 * an index.
	 */
	public static class UsedDisks implements List, RandomAccess {
		private ArrayList usedDisks = new ArrayList();

		/**
		 * An insertion sort step. For [0, 2], useDisk(1) passes 0, meets 2 with a negative
		 * difference and inserts before it, giving [0, 1, 2]. useDisk(2) then returns at once, and
		 * useDisk(5) reaches the end and is appended.
		 */
		public void useDisk(int diskIndex) {
			for (ListIterator iter = usedDisks.listIterator(); iter.hasNext();) {
				Integer usedDiskIndex = (Integer) iter.next();
				int cmp = diskIndex - usedDiskIndex.intValue();
				if (cmp == 0) {
					return; // we already are using this.
				} else if (cmp < 0) {
					// this disk index is less than the disk currently in the list, put it before it to keep in ascending order
					iter.previous();
					// next() already moved past the larger element, and previous() steps back over
					// it, so add places the new index in front of it.
					iter.add(new Integer(diskIndex));
					return;
				}
			}
			usedDisks.add(new Integer(diskIndex));
		}

		public int size() {
			return usedDisks.size();
		}

		public boolean isEmpty() {
			return usedDisks.isEmpty();
		}

		public boolean contains(Object o) {
			return usedDisks.contains(o);
		}

		public Iterator iterator() {
			return usedDisks.iterator();
		}

		public Object[] toArray() {
			return usedDisks.toArray();
		}

		public Object[] toArray(Object[] a) {
			return usedDisks.toArray(a);
		}

		public boolean containsAll(Collection c) {
			return usedDisks.containsAll(c);
		}

		/**
		 * Like the other mutators, this throws so the order and uniqueness kept by useDisk cannot
		 * be broken.
		 */
		public boolean add(Object o) {
			throw new UnsupportedOperationException();
		}

		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		public boolean addAll(Collection coll) {
			throw new UnsupportedOperationException();
		}

		public boolean removeAll(Collection coll) {
			throw new UnsupportedOperationException();
		}

		public boolean retainAll(Collection coll) {
			throw new UnsupportedOperationException();
		}

		public void clear() {
			throw new UnsupportedOperationException();
		}

		public boolean addAll(int index, Collection c) {
			throw new UnsupportedOperationException();
		}

		public Object get(int index) {
			return usedDisks.get(index);
		}

		public Object set(int index, Object element) {
			throw new UnsupportedOperationException();
		}

		public void add(int index, Object element) {
			throw new UnsupportedOperationException();
		}

		public Object remove(int index) {
			throw new UnsupportedOperationException();
		}

		public int indexOf(Object o) {
			return usedDisks.indexOf(o);
		}

		public int lastIndexOf(Object o) {
			return usedDisks.lastIndexOf(o);
		}

		public ListIterator listIterator() {
			return usedDisks.listIterator();
		}

		public ListIterator listIterator(int index) {
			return usedDisks.listIterator(index);
		}

		public List subList(int fromIndex, int toIndex) {
			return usedDisks.subList(fromIndex, toIndex);
		}

	}

	/**
	 * One unit of work per artifact; the table of contents is loaded on first use. Artifacts with
	 * no entry in the table of contents are skipped.
	 */
	public UsedDisks getUsedDisks(Collection artifacts, IProgressMonitor monitor) throws Exception, CoreException {
		monitor.beginTask("", artifacts.size()); //$NON-NLS-1$
		monitor.subTask(Messages.task_determine_needed_disks);
		try {
			UsedDisks usedDisks = new UsedDisks();
			ArtifactTableOfContents.TocHolder tocHolder = getVolumeArtifactToc(monitor);
			for (Iterator iter = artifacts.iterator(); iter.hasNext();) {
				IArtifact artifact = (IArtifact) iter.next();
				VolumesArtifactTableOfContents.DiskInfo diskInfo = VolumesArtifactTableOfContents.getDiskInfo(tocHolder, artifact);
				monitor.worked(1);
				// Cancellation is checked after each artifact and raised as a CoreException with
				// the cancel status.
				if (monitor.isCanceled())
					throw new CoreException(Status.CANCEL_STATUS);
				if (diskInfo == null)
					continue;
				int diskNum = diskInfo.getDiskNum();
				// Disk numbers in the table of contents start at 1, so disk number 3 becomes index
				// 2.
				usedDisks.useDisk(diskNum - 1);
			}
			return usedDisks;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Get the artifact repository for the disk (currently) available to the repository.
	 * @return IRepository artifact repository on current disk
	 * @throws IOException 
	 */
	public IRepository getCurrentDiskArtifactRepo() throws IOException, CoreException {
		// The repository is built for whatever disk is mounted now, without asking for a
		// particular disk to be inserted.
		if (currentDiskArtifactRepo == null) {
			//need to init it
			initCurrentDiskArtifactRepo();
		} else {
			//compare our current disk with the last known one
			IDiskMounter.IMountedDisk artifactDisk = currentDiskArtifactRepo.getDisk();
			IDiskMounter.IMountedDisk mountedDisk = diskMounter.getMountedDisk();
			// Disks are compared with equals, so the mounted disk type decides what counts as a
			// swap.
			if (!artifactDisk.equals(mountedDisk)) {
				//a disk swap has happened, dispose the previous disk repo
				currentDiskArtifactRepo.getAdRepo().dispose();
				currentDiskArtifactRepo = null;
				// then create the new one 
				initCurrentDiskArtifactRepo();
			}
		}
		// Non-null here, because both branches leave currentDiskArtifactRepo set.
		return currentDiskArtifactRepo.getAdRepo();
	}

	/**
	 * Always uses the remote repository type, whatever the disk's layout version is.
	 */
	private IRepository createMetaRepo(String name, ICicLocation location) throws CoreException, IOException {
		IRepositoryInfo repInfo = RepositoryGroup.getDefault().createRepositoryInfo(name, RemoteRepository.REPOSITORY_TYPE, RemoteRepository.REPOSITORY_VERSION, location, null);
		RepositoryDescriptor descr = repInfo.getRepositoryDescriptor();
		return descr.createCompletelyInitializedRepositoryObject(repInfo, false);
	}

	private IRepository createArtifactRepo(String name, ICicLocation location) throws CoreException, IOException {
		// disks with the initial layout version 0 are read as remote repositories,
		// all other disks as short name repositories
		String version = diskMounter.getMountedDisk().getDiskLayoutVersion();
		// Reached only when open accepted "0", which requires the user option.
		if ("0".equals(version)) { //$NON-NLS-1$
			IRepositoryInfo repInfo = RepositoryGroup.getDefault().createRepositoryInfo(name, RemoteRepository.REPOSITORY_TYPE, RemoteRepository.REPOSITORY_VERSION, location, null);
			RepositoryDescriptor descr = repInfo.getRepositoryDescriptor();
			return descr.createCompletelyInitializedRepositoryObject(repInfo, false);
		}
		IRepositoryInfo repInfo = RepositoryGroup.getDefault().createRepositoryInfo(name, ShortNameRepository.REPOSITORY_TYPE, ShortNameRepository.REPOSITORY_VERSION, location, null);
		RepositoryDescriptor descr = repInfo.getRepositoryDescriptor();
		return descr.createCompletelyInitializedRepositoryObject(repInfo, false);
	}

	/**
	 * Reads straight from the mounted disk's "ad" folder, with no local copy. It records that disk
	 * so getCurrentDiskArtifactRepo can tell when it changes.
	 */
	private void initCurrentDiskArtifactRepo() throws CoreException, IOException {
		ICicLocation diskRoot = diskMounter.getMountedDisk().getRoot();
		ICicLocation artifactRoot = diskRoot.append("ad"); //$NON-NLS-1$
		IRepository arepo = createArtifactRepo("ad", artifactRoot); //$NON-NLS-1$
		currentDiskArtifactRepo = new DiskArtifactRepo(diskMounter.getMountedDisk(), arepo);
	}

	/**
	 * Get the DiskInfo for an artifact.
	 * @param iartifact
	 * @return DiskInfo
	 * @throws CoreException 
	 */
	public VolumesArtifactTableOfContents.DiskInfo getDiskInfo(IArtifact iartifact, IProgressMonitor monitor) throws Exception, CoreException {
		// The result may be null; getUsedDisks skips artifacts for which this lookup returns null.
		ArtifactTableOfContents.TocHolder tocHolder = getVolumeArtifactToc(monitor);
		VolumesArtifactTableOfContents.DiskInfo diskInfo = VolumesArtifactTableOfContents.getDiskInfo(tocHolder, iartifact);
		return diskInfo;
	}

}
