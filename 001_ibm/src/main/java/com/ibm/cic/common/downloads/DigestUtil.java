/*
 * Converts digests between byte arrays and lowercase hex strings. It also picks which digest of an
 * IContentInfo to use: the first algorithm in ContentInfoComputation's preferred order that the
 * content info offers, or else the first one offered, returned with its bytes as a DigestValue.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;

public class DigestUtil {

	private static final String hexDigits = "0123456789abcdef"; //$NON-NLS-1$
	
	public static String bytesToHexString(byte[] digest) {
		char[] ca = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xff turns a negative byte into 0..255. For example, byte -1 gives
			// "ff", and byte 10 gives "a", which is padded to "0a".
			String hexStr = Integer.toHexString(digest[i] & 0xff);
			if (hexStr.length() < 2) {
				ca[2*i] = '0';
				ca[(2*i) + 1] = hexStr.charAt(0);
			} else {
				ca[2*i] = hexStr.charAt(0);
				ca[(2*i) + 1] = hexStr.charAt(1);
			}
		}
		String s = new String(ca);
		return s;
	}
	
	private static int hexDigitValueThrows(char c) {
		int val = hexDigits.indexOf(c);
		if (val == -1) {
			throw new IllegalArgumentException();
		}
		return val;
	}
	
	public static byte[] hexStringToBytes(String hexString) {
		final int hsLen = hexString.length();
		// Only lowercase digits are accepted; an odd length or any other character, such as 'F',
		// throws IllegalArgumentException. Example: "0aff" gives 0x0a and (byte)0xff, which is -1.
		if ((hsLen & 1) == 1) { // if odd, throw exception
			throw new IllegalArgumentException();
		}
		
		byte[] ba = new byte[hsLen / 2];
		for (int i = 0; i < ba.length; i++) {
			char c1 = hexString.charAt(2*i);
			char c0 = hexString.charAt(2*i + 1);
			int v1 = hexDigitValueThrows(c1);
			int v0 = hexDigitValueThrows(c0);
			int v = (v1 << 4) | v0;
			ba[i] = (byte)v;
		}
		return ba;
	}
	
	private static String getAlgorithmToUse(IContentInfo contentInfo) {
		if (contentInfo == null) {
			return null;
		}
		String[] algorithms = contentInfo.getAvailableMessageDigestAlgorithms();
		if (algorithms == IContentInfo.NO_ALGORITHMS) {
			return null;
		}
		
		// find first preferred among available
		String[] preferred = ContentInfoComputation.getPreferredAlgorithms();
		for (int i = 0; i < preferred.length; i++) {
			String prefAlg = preferred[i];
			for (int j = 0; j < algorithms.length; j++) {
				String alg = algorithms[j];
				// The match ignores case but returns the spelling from the available list, and
				// getMessageDigest is later called with that spelling.
				if (alg.equalsIgnoreCase(prefAlg)) {
					return alg;
				}
			}
		}
		
		// any first
		if (algorithms.length > 0) {
			return algorithms[0];
		}
		return null;
	}
	
	public static DigestValue getDigestValueToUse(IContentInfo contentInfo) {
		String algorithm = getAlgorithmToUse(contentInfo);
		if (algorithm == null) {
			return null;
		}
		byte[] digest = contentInfo.getMessageDigest(algorithm);
		// A null digest for the chosen algorithm gives null; no other algorithm is tried.
		if (digest == null) {
			return null;
		}
		DigestValue dv = new DigestValue(algorithm, digest);
		return dv;
	}
}
