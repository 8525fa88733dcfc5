package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.internal.volrepo.VolumeArtifactRepository;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.volrepo.DiskTagFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helpers for the disk sets of volume (multi-disk) repositories. A disk set is named by the
 * "diskSetId" of its disk tag files; a pseudo disk set has no id.
 */
public class DiskUtil {

	private static class DiskSet implements IVolumeAccessByDisk.IDiskSet {
		private final String id;

		DiskSet(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public boolean equals(Object obj) {
			return obj instanceof IVolumeAccessByDisk.IDiskSet && same(id, ((IVolumeAccessByDisk.IDiskSet) obj).getId());
		}

		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}

		public String toString() {
			return String.valueOf(id);
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The disk sets of the repository that were made for the package: those whose disk tag names
	 * the package's id and version as disk set offering.
	 */
	public static IVolumeAccessByDisk.IDiskSet[] getPackageDiskSets(IArtifactSession session, IRepository repo, IOfferingOrFix oof,
			IProgressMonitor monitor) throws CoreException, IOException {
		IVolumeAccessByDisk byDisk = RepoAs.IVolumeAccessByDisk(repo);
		if (!(byDisk instanceof VolumeArtifactRepository))
			return new IVolumeAccessByDisk.IDiskSet[0];
		DiskTagFile.DiskTagProperties dtp = ((VolumeArtifactRepository) byDisk).getVolumeSetReader().getDiskTagProperties();
		if (dtp != null && oof.getIdentity().getId().equals(dtp.getProperty(DiskTagFile.DiskTagProperties.DISK_SET_OFFERING_ID))
				&& oof.getVersion().toString().equals(dtp.getProperty(DiskTagFile.DiskTagProperties.DISK_SET_OFFERING_VERSION)))
			return new IVolumeAccessByDisk.IDiskSet[] { new DiskSet(dtp.getProperty(DiskTagFile.DiskTagProperties.DISK_SET_ID)) };
		return new IVolumeAccessByDisk.IDiskSet[0];
	}

	/**
	 * The disk sets that have an id.
	 */
	public static IVolumeAccessByDisk.IDiskSet[] filterPseudoDisksSets(IVolumeAccessByDisk.IDiskSet[] diskSets) {
		List result = new ArrayList(diskSets.length);
		for (int i = 0; i < diskSets.length; i++) {
			String id = diskSets[i].getId();
			if (id != null && id.length() > 0)
				result.add(diskSets[i]);
		}
		return (IVolumeAccessByDisk.IDiskSet[]) result.toArray(new IVolumeAccessByDisk.IDiskSet[result.size()]);
	}

	/**
	 * The disk sets of all whose id is not the id of one of the excluded.
	 */
	public static IVolumeAccessByDisk.IDiskSet[] getOtherDisksSets(IVolumeAccessByDisk.IDiskSet[] all, IVolumeAccessByDisk.IDiskSet[] excluded) {
		List result = new ArrayList(all.length);
		outer: for (int i = 0; i < all.length; i++) {
			for (int j = 0; j < excluded.length; j++) {
				if (same(all[i].getId(), excluded[j].getId()))
					continue outer;
			}
			result.add(all[i]);
		}
		return (IVolumeAccessByDisk.IDiskSet[]) result.toArray(new IVolumeAccessByDisk.IDiskSet[result.size()]);
	}
}
