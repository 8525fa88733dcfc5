/*
 * Pairs an algorithm name, stored lowercased, with digest bytes; both are required. The array is
 * kept as passed in. Equality compares the name ignoring case and the bytes through
 * ContentInfoUtil.isEqual. hashCode starts from the lowercase name, so equal values hash alike.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil;

/**
 * Refers to a message digest 
 */
public class DigestValue {
	
	private String algorithm;
	private byte[] digest;

	
	public DigestValue(String algorithm, byte[] digest) {
		if (algorithm == null) {
			throw new NullPointerException();
		}
		if (digest == null) {
			throw new NullPointerException();
		}
		this.digest = digest;
		this.algorithm = algorithm.toLowerCase();
	}
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public byte[] getDigest() {
		return digest;
	}
	
	public String getDigestAsString() {
		return DigestUtil.bytesToHexString(digest);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof DigestValue) {
			DigestValue dv = (DigestValue) obj;
			if (dv.getAlgorithm().equalsIgnoreCase(algorithm) && ContentInfoUtil.isEqual(dv.digest, digest)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		int hash = algorithm.hashCode();
		for (int i = 0; i < digest.length; i++) {
			byte b = digest[i];
			// Bytes are signed here, so 0xff adds -1 to the hash.
			hash = (hash * 17) + b;
		}
		return hash;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("algorithm="); //$NON-NLS-1$
		sb.append(algorithm);
		sb.append(" digest="); //$NON-NLS-1$
		sb.append(DigestUtil.bytesToHexString(digest));
		return sb.toString();
	}

}
