package com.ibm.cic.author.core.volrepowriter;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.author.core.internal.volrepowriter.VWMessages;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.LayoutPolicyShortName;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.volrepo.DiskTagFile;
import com.ibm.cic.common.core.volrepo.VolumeBase;
import com.ibm.cic.common.core.volrepo.VolumesArtifactTableOfContents;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Writes offerings as a disk set under a folder: disk1, disk2, … each with its disk tag and its
 * share of the artifacts (ad, short file names), disk 1 also with the metadata (md) and the table
 * telling which disk holds each artifact (toc/datoc.xml). Artifacts fill the disks in order; a new
 * disk is started when the next one does not fit on the disk type's capacity.
 */
public class VolumeWriter {

	public static final Logger log = Logger.getLogger(VolumeWriter.class, CicAuthorCorePlugin.getDefault());
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	private final DiskTypeInfo diskTypeInfo;
	private final File destDir;
	private final String diskSetOfferingId;
	private final Version diskSetOfferingVersion;
	private final WriteDiskSet diskSet;
	private final List placedArtifacts = new ArrayList();
	private File staging;

	/**
	 * @param maxDiskCount the most disks written; null for no limit
	 */
	public VolumeWriter(DiskTypeInfo diskTypeInfo, File destDir, String diskSetOfferingId, Version diskSetOfferingVersion,
			Integer maxDiskCount) {
		this.diskTypeInfo = diskTypeInfo;
		this.destDir = destDir;
		this.diskSetOfferingId = diskSetOfferingId;
		this.diskSetOfferingVersion = diskSetOfferingVersion;
		this.diskSet = new WriteDiskSet(diskTypeInfo, maxDiskCount != null ? maxDiskCount.intValue() : -1);
	}

	/**
	 * Writes the offerings' metadata to disk 1 and spreads their artifacts over the disks.
	 * @param includeFlat the artifacts are written as plain files (the only layout written)
	 */
	public IStatus copyOfferings(IOffering[] offerings, boolean includeFlat, IProgressMonitor monitor) {
		try {
			WriteDisk disk1 = diskSet.getDiskCount() > 0 ? diskSet.getDisk(0) : createDisk(1);
			if (staging == null)
				staging = Files.createTempDirectory("volumewriter").toFile(); //$NON-NLS-1$
			RepositoryGroup group = new RepositoryGroup("VolumeWriter"); //$NON-NLS-1$
			for (int i = 0; i < offerings.length; i++) {
				IRepository repository = offerings[i].getRepository();
				if (repository != null)
					group.addExistingRepository(repository, false);
			}
			new DeployablesExportOperation(false, offerings, new File(disk1.getRoot(), VolumeBase.MD_PATH).getPath(),
					staging.getPath(), group).execute(monitor);
			return placeArtifacts(offerings, monitor);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException)
				return ((CoreException) e.getCause()).getStatus();
			return error(IVolumeWriterStatusCodes.SC_VOLUMEWRITER_COPYARTIFACTS_EXCEPTION, VWMessages.VolumeWriter_copyArtifacts_failed, e.getCause());
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			return error(IVolumeWriterStatusCodes.SC_VOLUMEWRITER_COPYARTIFACTS_PROBLEMS, VWMessages.VolumeWriter_copyArtifacts_failed, e);
		}
	}

	/**
	 * Moves each artifact copied to the staging folder onto the last disk, or onto a new one when
	 * it does not fit there.
	 */
	private IStatus placeArtifacts(IOffering[] offerings, IProgressMonitor monitor) throws Exception {
		ArtifactTableOfContents.TocHolder stagingToc = ArtifactTableOfContents.getToc(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS,
				new Path(staging.getAbsolutePath()));
		Set seen = new HashSet();
		for (int o = 0; o < offerings.length; o++) {
			for (Iterator i = new ContentCollection(offerings[o], null, true, null).iterator(); i.hasNext();) {
				Object element = i.next();
				if (!(element instanceof IInstallableUnit) || ((IInstallableUnit) element).getAdapterData() == null)
					continue;
				for (Iterator j = ((IInstallableUnit) element).getAdapterData().getArtifacts().iterator(); j.hasNext();) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					IArtifact artifact = (IArtifact) j.next();
					// the staging repository's table of contents tells where the artifact was put; a key
					// without a path of its own (as the Build task writes) is put at its namespace's path
					ArtifactTocModel.Artifact listed = stagingToc.getArtifact(artifact.getKey());
					if (listed == null || listed.getPath() == ArtifactTocModel.Artifact.UNKNOWN_PATH) {
						log.debug("No file for artifact {0}", artifact); //$NON-NLS-1$
						continue;
					}
					artifact = listed;
					IPath path = listed.getPath().isEmpty() ? ArtifactToPathUtil.getUpdateSiteCompatiblePath(listed) : listed.getPath();
					if (!seen.add(path))
						continue;
					File file = new File(staging, path.toString());
					if (!file.isFile()) {
						log.debug("No file for artifact {0}", artifact); //$NON-NLS-1$
						continue;
					}
					long diskBytes = diskTypeInfo.getEstimator().estimateDiskBytes(path.toString(), file.length());
					if (diskBytes > diskTypeInfo.getTotalCapacity())
						return error(IVolumeWriterStatusCodes.SC_DISK_CAPACITY_EXCEEDED, NLS.bind(
								VWMessages.VolumeWriter_artifact_exceeds_disk_capacity, new Object[] { artifact.toUserString(),
										Long.valueOf(diskBytes), Long.valueOf(diskTypeInfo.getTotalCapacity()) }), null);
					WriteDisk disk = diskSet.getLastDisk();
					if (disk.getFreeSpace() < diskBytes)
						disk = createDisk(diskSet.getDiskCount() + 1);
					File onDisk = new File(disk.getArtifactDir(), path.toString());
					onDisk.getParentFile().mkdirs();
					FileUtil.mv(file, onDisk, true, new NullProgressMonitor());
					IArtifact placed = VolumesArtifactTableOfContents.setArtifactDisk(artifact, diskSet.getDiskCount());
					placedArtifacts.add(VolumesArtifactTableOfContents.setArtifactDiskCount(placed, 1));
				}
			}
		}
		return Status.OK_STATUS;
	}

	/** Starts the disk of the number in its folder, emptied of what an earlier run left there. */
	private WriteDisk createDisk(int number) throws IOException {
		WriteDisk disk = diskSet.createDisk(new File(destDir, VolumeBase.getDiskPathAsString(number)));
		FileUtil.rm_r(disk.getRoot(), false);
		return disk;
	}

	/**
	 * Writes each disk's tag, makes its artifact folder a short-name repository and writes disk 1's
	 * table of the artifacts' disks.
	 */
	public IStatus finalizeDisk(IProgressMonitor monitor) {
		IDownloadSession session = IDownloadSession.FACTORY.createDownloadSession();
		try {
			WriteDisk[] disks = diskSet.getDisks();
			for (int i = 0; i < disks.length; i++) {
				DiskTagFile.DiskTagProperties tag = new DiskTagFile.DiskTagProperties();
				tag.setProperty(DiskTagFile.DiskTagProperties.DISK_LAYOUT_VERSION, VolumeBase.LAYOUT_WRITE_VERSION);
				tag.setProperty(DiskTagFile.DiskTagProperties.DISK_SET_ID, diskSetOfferingId + '_' + diskSetOfferingVersion);
				tag.setProperty(DiskTagFile.DiskTagProperties.DISK_NUMBER, Integer.toString(i + 1));
				tag.setProperty(DiskTagFile.DiskTagProperties.DISK_SET_OFFERING_ID, diskSetOfferingId);
				tag.setProperty(DiskTagFile.DiskTagProperties.DISK_SET_OFFERING_VERSION, diskSetOfferingVersion.toString());
				DiskTagFile.save(tag, disks[i].getRoot());

				File ad = disks[i].getArtifactDir();
				ad.mkdirs();
				Properties config = new Properties();
				config.setProperty("LayoutPolicy", LayoutPolicyShortName.POLICY_ID); //$NON-NLS-1$
				config.setProperty("LayoutPolicyVersion", LayoutPolicyShortName.POLICY_VERSION); //$NON-NLS-1$
				OutputStream out = new FileOutputStream(new File(ad, "repository.config")); //$NON-NLS-1$
				try {
					config.store(out, null);
				} finally {
					out.close();
				}
				File[] roots = ArtifactToPathUtil.revealUsedArtifactRoots(ad);
				for (int r = 0; r < roots.length; r++) {
					try {
						MorphToShortNames.makeShortNames(session, roots[r], new NullProgressMonitor());
					} catch (IOException e) {
						return error(IVolumeWriterStatusCodes.SC_VOLUMEWRITER_MAKE_SHORTNAMES_FAILED, NLS.bind(
								VWMessages.VolumeWriter_makeShortNames_failed, roots[r]), e);
					}
				}
				log.info(NLS.bind(VWMessages.VolumeWriter_disk_written, Integer.toString(i + 1), disks[i].getRoot()));
			}
			VolumesArtifactTableOfContents.addOrUpdateTocArtifacts(new Path(diskSet.getDisk(0).getRoot().getAbsolutePath()),
					(IArtifact[]) placedArtifacts.toArray(new IArtifact[placedArtifacts.size()]));
			return Status.OK_STATUS;
		} catch (Exception e) {
			return error(IVolumeWriterStatusCodes.SC_VOLUMEWRITER_FINALIZE_FAILED, NLS.bind(VWMessages.VolumeWriter_finalize_failed,
					destDir), e);
		} finally {
			session.close();
		}
	}

	/** Removes the staging folder. */
	public void close() {
		if (staging != null)
			FileUtil.rm_r(staging, true);
		staging = null;
	}

	private static IStatus error(int code, String message, Throwable e) {
		return new Status(IStatus.ERROR, pluginId, code, message, e);
	}
}
