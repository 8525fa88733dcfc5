package com.ibm.cic.common.downloads;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content info that can be changed: sizes and the message digests by algorithm, kept in the
 * order they were set.
 */
public class SimpleContentInfo implements IMutableContentInfo {

	private SizeInfo sizeInfo = new SizeInfo();

	private final Map digests = new LinkedHashMap();

	public SimpleContentInfo() {
	}

	/** A content info of the given download size and no digests. */
	public SimpleContentInfo(long size) {
		setSize(size);
	}

	/** A copy of the sizes and digests of the given info. */
	public SimpleContentInfo(IContentInfo info) {
		sizeInfo = new SizeInfo(info.getSizeInfo());
		setDigests(info);
	}

	public long getSize() {
		return sizeInfo.getDownloadSize();
	}

	public void setSize(long size) {
		sizeInfo.setDownloadSize(size);
	}

	public SizeInfo getSizeInfo() {
		return sizeInfo;
	}

	public void setSizeInfo(SizeInfo sizeInfo) {
		this.sizeInfo = new SizeInfo(sizeInfo);
	}

	public void setDigestValue(String algorithm, byte[] digest) {
		digests.put(algorithm, digest);
	}

	/** Adds (or replaces) every digest of the given info. */
	public void setDigests(IContentInfo info) {
		String[] algorithms = info.getAvailableMessageDigestAlgorithms();
		for (int i = 0; i < algorithms.length; i++)
			setDigestValue(algorithms[i], info.getMessageDigest(algorithms[i]));
	}

	public boolean removeDigest(String algorithm) {
		return digests.remove(algorithm) != null;
	}

	public void clearDigests() {
		digests.clear();
	}

	public byte[] getMessageDigest(String algorithm) {
		return (byte[]) digests.get(algorithm);
	}

	public DigestValue getDigestValue(String algorithm) {
		byte[] digest = getMessageDigest(algorithm);
		return digest == null ? null : new DigestValue(algorithm, digest);
	}

	public String getMessageDigestAsString(String algorithm) {
		byte[] digest = getMessageDigest(algorithm);
		return digest == null ? null : DigestUtil.bytesToHexString(digest);
	}

	public String[] getAvailableMessageDigestAlgorithms() {
		if (digests.isEmpty())
			return IContentInfo.NO_ALGORITHMS;
		String[] result = new String[digests.size()];
		int i = 0;
		for (Iterator it = digests.keySet().iterator(); it.hasNext();)
			result[i++] = (String) it.next();
		return result;
	}

	public int getAvailableDigestsCount() {
		return digests.size();
	}

	public String toString() {
		return ContentInfo.toString(this);
	}
}
