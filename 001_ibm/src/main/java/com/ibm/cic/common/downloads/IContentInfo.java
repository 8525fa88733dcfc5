package com.ibm.cic.common.downloads;

/**
 * Represents interesting attributes of a file that have been downloaded
 * 
 */

 public interface IContentInfo {

	/**
	 * Shared empty array returned when no digests are available.
	 */
	public static String[] NO_ALGORITHMS = new String[0];

	/**A representation of the size of the original download.  It may be exact 
	 * (length-known), a maximum size (length-maxed), or size unknown 
	 * (length-unknown).  An exact size can be safely used to allocate resources 
	 * (funnily enough, a location needs to be able to tell a *server* how many 
	 * bytes are coming).  A maximum is usually fine for such things, but may not 
	 * be suitable if it is exceptionally large, e.g. if the constraint had 
	 * been null (or *)
	 * 
	 * @return can be null .  It may also return a valid length (see 
	 * {@link SizeInfo#getLength()} which is known as the original size is encoded 
	 * in the content-length header
	 */
	public SizeInfo getSizeInfo();
	
	/** 
	 * @param algorithm  may NOT be null
	 * @return MD5, SHA1 if available. Byte array of the Hash 
	 */
	public byte[] getMessageDigest(String algorithm);
	

	/** 
	 * @param algorithm  may NOT be null
	 * @return MD5, SHA1 if available. printable string of the Hash.  It could be 
	 * 	null 
	 */
	public String getMessageDigestAsString(String algorithm) ;

	/** Content-info includes a finite set of message digests like SHA1.
	 * 
	 * @return either the supported algorithms, or NO_ALGORITHMS, never null 
	 */
	public String[] getAvailableMessageDigestAlgorithms();
	
	/** 
	 * @return number of available algorithms.  -1 if unknown, e.g. this impl doing
	 * some MD5 filtering
	 */
	public int getAvailableDigestsCount();

	/**
	 * @return the digest of the algorithm, null when there is none
	 */
	public DigestValue getDigestValue(String algorithm);

}
