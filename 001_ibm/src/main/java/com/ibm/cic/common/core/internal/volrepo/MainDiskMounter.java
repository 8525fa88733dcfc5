package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;

import org.eclipse.core.runtime.CoreException;

/**
 * The disk mounter of a volume set, mounted on its first disk.
 */
public class MainDiskMounter extends DiskMounter {

	private MainDiskMounter(boolean askForDisk1, ICicLocation disk1) {
		super(askForDisk1, disk1);
	}

	/**
	 * Mounts the first disk at the location (asking the user for it when askForDisk1 is set and
	 * it is not there).
	 * 
	 * @throws CoreException with the mount status when the first disk could not be mounted
	 */
	public static MainDiskMounter create(boolean askForDisk1, ICicLocation disk1) throws CoreException {
		MainDiskMounter mounter = new MainDiskMounter(askForDisk1, disk1);
		if (!mounter.getStatus().isOK())
			throw new CoreException(mounter.getStatus());
		return mounter;
	}
}
