package com.ibm.cic.common.downloads;

/**
 * Implementation of {@link IContentInfo} interface.
 */
public class ContentInfo implements IContentInfo {

	/**
	 * Shared instance with unset sizes; toString identifies it by reference, not by content.
	 */
	public static final ContentInfo EMPTY_CONTENT_INFO = new ContentInfo();

	private SizeInfo sizeInfo = new SizeInfo();

	public long getSize() {
		return getSizeInfo().getDownloadSize();
	}

	public SizeInfo getSizeInfo() {
		return sizeInfo;
	}

	/**
	 * Default message digest implementation for ContentInfo always returns
	 * null.
	 */
	public byte[] getMessageDigest(String algorithm) {
		return null; // no digests in base content info.
	}

	/**
	 * Default message digest implementation for ContentInfo always returns
	 * null.
	 */
	public DigestValue getDigestValue(String algorithm) {
		byte[] digest = getMessageDigest(algorithm);
		return digest == null ? null : new DigestValue(algorithm, digest);
	}

	public String getMessageDigestAsString(String algorithm) {
		return null; // no digests in base content info.
	}

	/**
	 * Default message digest implementation for ContentInfo always returns
	 * {@link IContentInfo#NO_ALGORITHMS}.
	 */
	public String[] getAvailableMessageDigestAlgorithms() {
		return IContentInfo.NO_ALGORITHMS;
	}

	public int getAvailableDigestsCount() {
		return 0;
	}

	/**
	 * The default implementation for {@link #toString()}.
	 */
	public static String toString(IContentInfo ci) {
		// Identity check: another info with equal content still prints in full.
		if (ci == EMPTY_CONTENT_INFO) {
			return "empty IContentInfo"; //$NON-NLS-1$
		} else {

			StringBuffer sb = new StringBuffer();
			sb.append("IContentInfo ").append(ci.getSizeInfo()).append(','); //$NON-NLS-1$

			if (ci.getAvailableDigestsCount() > 0) {
				String[] algorithms = ci.getAvailableMessageDigestAlgorithms();
				for (int i = 0; i < algorithms.length; i++) {
					String algorithm = algorithms[i];
					String digest = ci.getMessageDigestAsString(algorithm);
					sb.append(' ');
					sb.append(algorithm);
					sb.append('=');
					sb.append(digest);
				}
			} else {
				sb.append(" no digests known."); //$NON-NLS-1$
			}
			return sb.toString();
		}

	}

	/**
	 * Returns the size info and the known digests of this content info.
	 */
	@Override
	public String toString() {
		return toString(this);
	}

}
