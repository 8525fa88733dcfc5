package com.ibm.cic.author.core.volrepowriter;

import com.ibm.cic.author.core.internal.volrepowriter.DiskSizeTracker;
import com.ibm.cic.common.core.volrepo.VolumeBase;

import java.io.File;
import java.io.IOException;

/**
 * One disk of a disk set being written: a root folder holding the disk tag, the metadata (disk 1
 * only) and the artifacts of this disk, with the space they take on the disk type.
 */
public class WriteDisk {

	private final DiskTypeInfo diskTypeInfo;
	private final File root;
	private final DiskSizeTracker tracker;

	private WriteDisk(DiskTypeInfo diskTypeInfo, File root, DiskSizeTracker tracker) {
		this.diskTypeInfo = diskTypeInfo;
		this.root = root;
		this.tracker = tracker;
	}

	public static WriteDisk getDisk(DiskTypeInfo diskTypeInfo, File root) throws IOException {
		root.mkdirs();
		return new WriteDisk(diskTypeInfo, root, DiskSizeTracker.getDiskSizeTracker(diskTypeInfo.getEstimator(), root, false));
	}

	public File getRoot() {
		return root;
	}

	/** The folder of this disk's artifact repository. */
	public File getArtifactDir() {
		return new File(root, VolumeBase.AD_PATH);
	}

	/** The bytes the files written so far take on the disk. */
	public long getUsedSpace() {
		return tracker.evaluateDirSize();
	}

	public long getFreeSpace() {
		return diskTypeInfo.getTotalCapacity() - getUsedSpace();
	}
}
