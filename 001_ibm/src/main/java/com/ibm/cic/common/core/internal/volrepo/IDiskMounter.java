package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.DiskTagFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Abstracts the mounting processing moving from disk to disk when there
 * are more disks than can be mounted at the same time.
 * <p>
 * The first disk is mounted when the implementation of this interface is
 * created.  After that point, the implementation is responsible for mounting
 * subsequent disks as necessary.
 * Also, true mounting is never performed since this is about files
 * on disk rather than raw devices.  Further, since most devices have removable and even 
 * networked media, all disks are considered to be "removable".
 */
public interface IDiskMounter {
	
	/**
	 * A disk whose tag file was read and checked, together with the root it was mounted from.
	 */
	public interface IMountedDisk {
		/**
		 * @return the disk layout version
		 * See the <code>layoutVersion</code> property.
		 */
		public String getDiskLayoutVersion();

		/**
		 * @return the DiskTagProperties for the current disk
		 */
		public DiskTagFile.DiskTagProperties getDiskTagProperties();
		
		/**
		 * @return the disk set ID 
		 * See the <code>diskSetId</code> property.
		 */
		public String getDiskSetId();

		/**
		 * @return the expected disk index number (getDiskNumber() - 1)
		 */
		public int getDiskIndex();
		
		/** The <i>site</i> definition used when mounting:<p/>
		 * <ul>
		 * <li>Disk1: corresponds to the directory where $LAUNCHER$ is located.
		 * <li>Disks other than 1: corresponds to the directories which contain
		 * a diskTag.inf file.
		 * </ul>
		 * @return the root disk location or <code>null</code> 
		 */
		public ICicLocation getRoot();

		/**
		 * Two disks are equal when disk set id, index and root all match.
		 */
		public boolean equals(Object obj);

	}	

	/** Mount or replace the proposed currently mounted disk (based on {@link #getMountedDisk()}.
	 * For example, consider the user mounted disk 2 where disk 1 is /mnt/disk1 and disk 2 is /mnt/disk2.
	 * If we happen to be asking for disk 1 when we ensure the inserted disk then propose /mnt/disk1.
	 * If the user (perhaps errantly) enters a new disk (disk:2 from another repo but still at /mnt/disk2) 
	 * and the disk validator is given the matching index
	 * then the user has replaced disk 2.
	 * <p/>
	 * @param diskLabel the label of the disk expected.
	 * @param diskIndex the index of the disk expected (first disk == 0)
	 * @param monitor the progress monitor
	 * @return the status
	 * <li>{@link org.eclipse.core.runtime.Status#OK_STATUS} if the <code>DiskTagFile</code> for the disk can be found.
	 * <li>{@link IStatus#ERROR} if the <code>DiskTagFile</code> for the disk cannot be located or there was an IO error.
	 * <li>{@link IStatus#CANCEL} if the user cancelled inserting a disk.
	 */
	public IStatus ensureInsertedDisk(String diskLabel, int diskIndex, IProgressMonitor monitor);

	/**
	 * Gets a reference to the mounted disk. Can be used to get the MountedDisk
	 * initialized on creation, at any time.
	 * 
	 * @return the currently mounted disk
	 */
	public IMountedDisk getMountedDisk();

}
