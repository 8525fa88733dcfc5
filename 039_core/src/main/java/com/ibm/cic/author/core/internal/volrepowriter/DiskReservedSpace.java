package com.ibm.cic.author.core.internal.volrepowriter;

import org.eclipse.core.runtime.IPath;

/**
 * 
 * This class can be used to define disk space that should not be used and exempt from future disk space
 * accounting for all disks.
 * 
 *
 */
public class DiskReservedSpace {

	private final IPath reservedPath;
	/**
	 * This field is not final because changeReservedDiskSpace adjusts it after construction.
	 */
	private long reservedDiskSpace;

	/**
	 * Creates a Reserved Disk Space object
	 * @param space is the size of the reserved space in bytes
	 * @param path   is a path to a file or directory in the reserved space, (for display purpose)
	 */
	public DiskReservedSpace( IPath path, long space ) {
		this.reservedPath = path;
		this.reservedDiskSpace =    space;
	}


	/** returns the path of the reserved disk space (file or directory)
	 * 
	 * @return path
	 */
	public IPath getReservedPath () {
		return reservedPath;
	}

	/** get the size of the reserved disk space
	 * 
	 * @return size of the reserved space in bytes
	 */
	public long getReservedDiskSpace() {
		return reservedDiskSpace;
	}

	/** adds to the size of the reserved disk space
	 * 
	 * @param incReservedDiskSpace  additional space to reserve
	 */
	public void changeReservedDiskSpace (long incReservedDiskSpace  ) {
		// This adds to the current size rather than replacing it, so a negative value shrinks the
		// reservation. No bound is checked.
		this.reservedDiskSpace += incReservedDiskSpace;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "reserved " ); //$NON-NLS-1$
		// Example output: "reserved /data/tmp : 1024".
		sb.append( reservedPath.toString() );
		sb.append( " : " ); //$NON-NLS-1$
		sb.append( reservedDiskSpace );

		return sb.toString();
	}


}
