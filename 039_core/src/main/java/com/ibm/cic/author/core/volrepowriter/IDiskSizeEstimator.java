/*
 * Converts a file's data size at a path to the disk bytes it occupies, and back.
 */
package com.ibm.cic.author.core.volrepowriter;

public interface IDiskSizeEstimator {

	public long estimateDiskBytes(String diskPathName, long fileSize) ;
	
	public long estimateFileBytes(String diskPathName, long diskSize) ;
}
