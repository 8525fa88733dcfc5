package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.core.volrepo.IVolumeRepositoryStatusCodes;
import com.ibm.cic.common.core.volrepo.VolumeBase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class DiskMounter implements IDiskMounter, IVolumeRepositoryStatusCodes {

	private MountedDisk mountedDisk;
	private IStatus fStatus;

	/**
	 * Tries disk 1 at disk1; when that gives an ERROR and askForDisk1 is set, fStatus becomes the
	 * prompt's result instead.
	 */
	public DiskMounter(boolean askForDisk1, ICicLocation disk1) {
		// mount on disk 1
		MountedDisk[] out = new MountedDisk[1];
		this.fStatus = DiskMountUtil.mountFirstDisk(disk1, out);

		if (this.fStatus.isOK()) {
			this.mountedDisk = out[0];
		}

		if (this.fStatus.matches(IStatus.ERROR)) {
			if (askForDisk1) {
				IStatus status2 = promptInsertDisk(disk1,null,0);
				this.fStatus = status2;
			}
		}
	}

	public IStatus getStatus() {
		return fStatus;
	}

	/**
	 * Asks the user for disk diskIndex+1 (1-based); each candidate is checked against the current
	 * mountedDisk. mountedDisk is replaced only if the prompter returns OK.
	 */
	private IStatus promptInsertDisk(ICicLocation previousLocation, String diskLabel, final int diskIndex) {
		final IDiskChangePrompter prompter = DiskPrompter.INSTANCE.getPrompter();
		final MountedDisk[] out = new MountedDisk[1];
		
		final IDiskInsertedValidator rv = new IDiskInsertedValidator() {
				
				public IStatus validateDisk(ICicLocation diskLocation) {
					boolean[] refIsNewDisk = null;
					IStatus status2 = DiskMountUtil.mountNextDisk(diskLocation, 
												mountedDisk, diskIndex, out, refIsNewDisk);
					return status2;
				}
			};
		

		IStatus status = prompter.promptInsertDisk(rv, previousLocation, diskLabel, mountedDisk != null ? mountedDisk.getDiskSetId() : null, diskIndex+1);
		if (status.isOK()) {
			this.mountedDisk = out[0];
		}
		return status;
	}

	/**
	 * Proposes the sibling directory for the wanted disk next to the current root, e.g. /mnt/disk1
	 * gives the disk path of diskIndex+1 under /mnt. Returns null for simulated mount points, a
	 * root with no parent, or a path that does not exist.
	 */
	private ICicLocation getProposedDiskDir(int diskIndex, IProgressMonitor monitor) {

		assert fStatus.isOK();

		ICicLocation currentRoot = mountedDisk.getRoot();
		if (DiskMountUtil.isSimulatedMountPoint(currentRoot)) {
			DiskMountUtil.log.debug("No proposed dir for simulated moint point {0}.", currentRoot);
			return null;
		}

		ICicLocation currentParent= currentRoot.removeLastSegment();
		if (currentParent.getSegments().length == 0) {
			DiskMountUtil.log.debug("No proposed dir for {0}.", currentRoot);
			return null;
		}

		ICicLocation path = currentParent.append(VolumeBase.getDiskPath(diskIndex+1).toString());
		if (TransferUtils.exists(null, path, monitor)) {
			return path;
		}

		DiskMountUtil.log.debug("No proposed dir for {0} (does not exist).", path);

		return null;
	}
	

	/**
	 * Makes sure the disk with the given index is mounted. Tries the currently
	 * mounted location, then a sibling directory of it, and finally asks the user
	 * to insert the disk.
	 *
	 * @param monitor the progress monitor
	 */
	public IStatus ensureInsertedDisk(String diskLabel, int diskIndex, IProgressMonitor monitor) {
		// Requires a successful earlier mount; mountedDisk is read without a null check.
		assert fStatus.isOK();

		/** variable set when a new disk is mounted */
		boolean[] refIsNewDisk = new boolean[1];
		// refMountedDisk is used b/c Java has no by-ref parm support
		MountedDisk[] refMountedDisk = new MountedDisk[1];
		IStatus status = DiskMountUtil.ensureMountedDisk(mountedDisk, diskIndex, refMountedDisk, refIsNewDisk);
		if (status.isOK()) {
			// don't record that we've mounted a disk if the disk is already mounted!
			if (refIsNewDisk[0]) {
				mountedDisk = refMountedDisk[0];
			}
			return status;
		}
		
		/* || try mounting next disk || */

		// try mounting next disk from same volume as current disk is on
		{

			ICicLocation proposedLocation = getProposedDiskDir(diskIndex, monitor);
			if (proposedLocation != null) {
				status = DiskMountUtil.mountNextDisk(proposedLocation, mountedDisk, diskIndex, refMountedDisk, refIsNewDisk); 
				if (status.isOK()) {
					// don't record that we've mounted a disk if the disk is already mounted!
					if (refIsNewDisk[0]) {
						mountedDisk = refMountedDisk[0];
					}
					return status;
				}
			}
		}

		// ask user to insert disk and loop
		status = promptInsertDisk(mountedDisk.getRoot(), diskLabel, diskIndex);
		// After the prompt succeeds, the same checks run again recursively, so the disk is
		// validated through the normal path before it is accepted.
		if (status.isOK()) {
			// got disk, try again.
			return ensureInsertedDisk(diskLabel, diskIndex, monitor);
		}

		return status;
	}

	public IMountedDisk getMountedDisk() {
		return mountedDisk;
	}
}
