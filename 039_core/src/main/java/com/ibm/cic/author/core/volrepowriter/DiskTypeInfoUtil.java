/*
 * Maps a disk type name to a DiskTypeInfo. The ISO 9660 mode 1 type gets a block-based
 * SimpleDiskSizeEstimator, and the identity type gets an estimator that treats file size and disk
 * size as equal.
 */
package com.ibm.cic.author.core.volrepowriter;

public class DiskTypeInfoUtil {

	public static final String DISK_TYPE_ISO_9660_MODE_1 = "ISO_9660_MODE_1" ; //$NON-NLS-1$

	public static final int ISO_9660_MODE_1_FILE_BLOCK_SIZE = 2048  ; 
	
	/**
	 * This is charged on top of every 2048-byte block, so SimpleDiskSizeEstimator counts each
	 * block as 2048 + 304 = 2352 disk bytes.
	 */
	public static final int ISO_9660_MODE_1_FILE_BLOCK_OVERHEAD = 2048 - 1744 ; 

	public static final int ISO_9660_MODE_1_DIR_ENTRY_NAME_OVERHEAD = 0 ; 
		
	public static final String DISK_TYPE_IDENTITY = "IDENTITY_DISK" ; //$NON-NLS-1$	

	public static DiskTypeInfo getISO9660Mode1Info(long totalCapacity) {
		IDiskSizeEstimator estimator = new SimpleDiskSizeEstimator(ISO_9660_MODE_1_FILE_BLOCK_SIZE,ISO_9660_MODE_1_FILE_BLOCK_OVERHEAD, ISO_9660_MODE_1_DIR_ENTRY_NAME_OVERHEAD) ;
		return new DiskTypeInfo(estimator, totalCapacity) ;		
	}

	public static DiskTypeInfo getIdentityDiskTypeInfo(long totalCapacity) {
		// Both directions return their input unchanged, so capacity is spent byte for byte and the
		// path name costs nothing.
		IDiskSizeEstimator estimator = new IDiskSizeEstimator() {
			@Override
			public long estimateDiskBytes(String diskPathName, long fileSize) {
				return fileSize;
			}
			
			@Override
			public long estimateFileBytes(String diskPathName, long diskSize) {
				return diskSize;
			}
		};
		return new DiskTypeInfo(estimator, totalCapacity) ;
	}
	
	/**
	 * A null or unrecognised type matches neither constant and falls through to the
	 * IllegalArgumentException, because matching is exact and case-sensitive.
	 */
	public static DiskTypeInfo getDiskTypeInfo(String diskType, long diskCapacity) {
		
		if (DISK_TYPE_ISO_9660_MODE_1.equals(diskType)) 
			return getISO9660Mode1Info(diskCapacity);
		
		if (DISK_TYPE_IDENTITY.equals(diskType)) 
			return getIdentityDiskTypeInfo(diskCapacity);
		
		throw new IllegalArgumentException("DiskType " + diskType + " is unknown"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
