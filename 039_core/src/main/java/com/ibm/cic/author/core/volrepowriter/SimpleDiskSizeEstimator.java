/*
 * Estimates disk usage in whole blocks, each charged the block size plus a per-block overhead,
 * plus a directory entry costing the path length and a fixed overhead. estimateFileBytes inverts
 * this by flooring the remaining space to whole blocks.
 */
package com.ibm.cic.author.core.volrepowriter;

public  class SimpleDiskSizeEstimator implements IDiskSizeEstimator {

	int fileBlockSize  ;
	
	int fileBlockOverHead ;
			
	int dirEntryNonNameOverhead ; 
	
	public SimpleDiskSizeEstimator(int fileBlockSize, int fileBlockOverHead, int dirEntryNonNameOverhead) {
		this.fileBlockSize = fileBlockSize ;
		this.fileBlockOverHead = fileBlockOverHead ;
		this.dirEntryNonNameOverhead = dirEntryNonNameOverhead ; 
	}
	
	/**
	 * Ceiling division: with 2048-byte blocks, 5000 bytes gives 2 remainder 904, so 3 blocks,
	 * while a size of 0 gives 0 blocks.
	 */
	private long getBlockCount(long fileSize) {		
		long blocks = fileSize / fileBlockSize ;
		int offset = (int) (fileSize % fileBlockSize) ;
		if(offset>0)
			blocks++ ; 
		return blocks ; 
	}
	
	/**
	 * For ISO mode 1, a 5000-byte file at a 10-character path costs 3 * 2352 + 10 = 7066 bytes.
	 */
	@Override
	public long estimateDiskBytes(String diskPathName, long fileSize) {
		long blockCount = getBlockCount(fileSize) ;
		long fileDiskSize = blockCount * (fileBlockSize + fileBlockOverHead) ;
		long dirEntryDiskSize = getDiskEntrySize(diskPathName) ; 
		return  fileDiskSize + dirEntryDiskSize ; 
	}

	protected long getDiskEntrySize(String diskPathName) {
		long dirEntryDiskSize = (diskPathName.length() + dirEntryNonNameOverhead);
		return dirEntryDiskSize ;
	}
	
	/**
	 * Floors the result, so a partial block of remaining space is never counted.
	 */
	private long getAvailableBlocks(long diskSize) {
		long diskBlockSize = fileBlockSize + fileBlockOverHead ;
		long blocks = diskSize / diskBlockSize;
		return blocks ; 
	}
	
	/**
	 * Returns a multiple of block size, or 0 if the entry alone fills diskSize. For
	 * example, ISO with diskSize 10000 and a 10-character path gives 9990 / 2352 = 4 blocks of
	 * file data.
	 */
	@Override
	public long estimateFileBytes(String diskPathName, long diskSize) {

		long dirEntryDiskSize = getDiskEntrySize(diskPathName) ;
		if (dirEntryDiskSize >= diskSize)
			return 0;
		long availableBlocks = getAvailableBlocks(diskSize-dirEntryDiskSize) ;
		return availableBlocks * fileBlockSize;
	}

}
