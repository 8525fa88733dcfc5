package com.ibm.cic.common.downloads;

/**
 * Writable view of content info, used to fill in size and digests as they are learned.
 */
public interface IMutableContentInfo extends IContentInfo {

	public void setSize(long size);

	public void setSizeInfo(SizeInfo sizeInfo);

	/**
	 * @param algorithm
	 * @param digest
	 * @throws AssertionFailedException if either field are null
	 */
	public void setDigestValue (String algorithm, byte[] digest);
	
	/**
	 * @param algorithm - may be null, in which case it removes *all* digests
	 * 
	 * @return true when not EMPTY after finishing filtering all digests and NOT
	 * of a specific algorithm.  False otherwise.
	 */
	public boolean removeDigest(String algorithm);

	/**
	 * Removes every message digest.
	 */
	public void clearDigests();

}
