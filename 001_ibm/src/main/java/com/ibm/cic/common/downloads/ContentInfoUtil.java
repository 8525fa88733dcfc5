package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.utils.XMLWriter;

/**
 * Utilities for the {@link IContentInfo}.
 */
public class ContentInfoUtil {

	/**
	 * @param info
	 * @return a string with attributes like " downloadSize='123' installSize='456' md5='xyz'"
	 */
	public static String contentInfoToXML(IContentInfo info) {
		StringBuffer result = new StringBuffer();
		appendContentInfoXML(result, info, false);
		return result.toString();
	}

	/**
	 * @param sb
	 * @param info
	 * @param forInconsistentIuCheck when true, the download size is not
	 *            appended.
	 */
	public static void appendContentInfoXML(StringBuffer sb,
			IContentInfo info, boolean forInconsistentIuCheck) {
		if (!forInconsistentIuCheck) {
			long downloadSize = info.getSizeInfo().getDownloadSize();

			// Long.MIN_VALUE marks an unknown size, which leaves the attribute out.
			if (downloadSize != Long.MIN_VALUE) {
				sb.append(' ').append("downloadSize"); //$NON-NLS-1$
				sb.append("='").append(downloadSize).append('\''); //$NON-NLS-1$
			}
		}

		long installSize = info.getSizeInfo().getInstallSize();
		if (installSize != Long.MIN_VALUE) {
			sb.append(' ').append("installSize"); //$NON-NLS-1$
			sb.append("='").append(installSize).append('\''); //$NON-NLS-1$
		}

		String[] algorithms = info.getAvailableMessageDigestAlgorithms();
		for (int i = 0; i < algorithms.length; i++) {
			String algorithm = algorithms[i];
			String digest = info.getMessageDigestAsString(algorithm);

			// Append ' ' + Digest name + "='" + value + "'";
			sb.append(' ');
			// The digest name is lower-cased and filtered so it forms a plain attribute name, e.g.
			// "SHA-256" becomes "sha-256" and "MD 5" becomes "md5".
			appendDigestName(sb, algorithm);
			// The digest value is appended as is, without escaping, and may be null.
			sb.append("='").append(digest).append('\'');
		}
	}

	/**
	 * Writes each digest of the info as an attribute of the element being written: the algorithm
	 * name as in {@link #appendContentInfoXML} (e.g. md5), the digest in hex.
	 */
	public static void appendMessageDigestsXML(XMLWriter writer, IContentInfo info) {
		String[] algorithms = info.getAvailableMessageDigestAlgorithms();
		for (int i = 0; i < algorithms.length; i++) {
			StringBuffer name = new StringBuffer();
			appendDigestName(name, algorithms[i]);
			writer.attribute(name.toString(), info.getMessageDigestAsString(algorithms[i]));
		}
	}

	/**
	 * @param sb
	 *            the string buffer to append the algorithm to
	 * @param algorithm
	 *            non null is assumed.
	 */
	private static void appendDigestName(StringBuffer sb, String algorithm) {
		// lower-case and keep only letters, digits and '.', '_', ':', '-'
		for (int i = 0; i < algorithm.length(); i++) {
			char c = Character.toLowerCase(algorithm.charAt(i));
			if (c == '.' || c == '_' || c == ':' || c == '-'
					|| Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
	}

}
