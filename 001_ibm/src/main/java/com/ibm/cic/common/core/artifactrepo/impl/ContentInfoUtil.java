package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.downloads.IMutableContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.downloads.SizeInfo;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Compares and merges content infos: sizes and message digests. Adds the comparisons to the XML
 * helpers of {@link com.ibm.cic.common.downloads.ContentInfoUtil}.
 */
public class ContentInfoUtil extends com.ibm.cic.common.downloads.ContentInfoUtil {

	/** The status of a size or digest that differs between two content infos. */
	public static class DigestMismatchStatus extends Status {
		public DigestMismatchStatus(String message) {
			super(IStatus.ERROR, StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_FAILED, message, null);
		}
	}

	/** The comparison of two digests of one algorithm. */
	public static class MessageDigestComparison {
		private final String algorithm;
		private final byte[] expected;
		private final byte[] actual;

		public MessageDigestComparison(String algorithm, byte[] expected, byte[] actual) {
			this.algorithm = algorithm;
			this.expected = expected;
			this.actual = actual;
		}

		public boolean isEqual() {
			return ContentInfoUtil.isEqual(expected, actual);
		}

		public String getAlgorithm() {
			return algorithm;
		}
	}

	/** @return true when both digests are null or hold the same bytes */
	public static boolean isEqual(byte[] digest1, byte[] digest2) {
		return Arrays.equals(digest1, digest2);
	}

	/**
	 * Validates the actual content info against the expected one: sizes when both are known, and
	 * each digest algorithm that both have.
	 * 
	 * @param silent when no digest can be compared, return OK rather than a warning
	 * @param outValidated if not null, receives the digests that matched
	 * @return {@link IStatusCodes#STATUS_OK_VALIDATION_DIGESTS_VALIDATED} when at least one
	 *         digest matched and none differed; a {@link DigestMismatchStatus} (or a multi status
	 *         of them) when something differs; otherwise OK (silent) or a warning, both with the
	 *         code {@link IStatusCodes#DIGEST_VALIDATION_NO_DIGESTS_AVAILABLE}
	 */
	public static IStatus validate(boolean silent, IContentInfo expected, IContentInfo actual, SimpleContentInfo outValidated) {
		MultiStatus mismatches = new MultiStatus(StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_FAILED, Messages.ContentInfoUtil_Content_Differs, null);
		long expectedSize = expected.getSizeInfo().getDownloadSize();
		long actualSize = actual.getSizeInfo().getDownloadSize();
		if (expectedSize != SizeInfo.UNDEFINED && actualSize != SizeInfo.UNDEFINED && expectedSize != actualSize)
			mismatches.add(new DigestMismatchStatus(NLS.bind(Messages.ContentInfoUtil_Size_Differs, Long.toString(expectedSize), Long.toString(actualSize))));
		int matched = 0;
		String[] algorithms = expected.getAvailableMessageDigestAlgorithms();
		for (int i = 0; i < algorithms.length; i++) {
			byte[] actualDigest = actual.getMessageDigest(algorithms[i]);
			if (actualDigest == null)
				continue;
			MessageDigestComparison mdc = new MessageDigestComparison(algorithms[i], expected.getMessageDigest(algorithms[i]), actualDigest);
			if (mdc.isEqual()) {
				matched++;
				if (outValidated != null)
					outValidated.setDigestValue(algorithms[i], actualDigest);
			} else {
				mismatches.add(new DigestMismatchStatus(NLS.bind(Messages.ContentInfoUtil_Digest_Differs, new Object[] {algorithms[i], expected.getMessageDigestAsString(algorithms[i]), actual.getMessageDigestAsString(algorithms[i])})));
			}
		}
		IStatus[] children = mismatches.getChildren();
		if (children.length == 1)
			return children[0];
		if (children.length > 1)
			return mismatches;
		if (matched > 0)
			return IStatusCodes.STATUS_OK_VALIDATION_DIGESTS_VALIDATED;
		if (silent)
			return IStatusCodes.STATUS_OK_VALIDATION_NO_DIGESTS_AVAILABLE;
		return new Status(IStatus.WARNING, StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_NO_DIGESTS_AVAILABLE, Messages.ContentInfoUtil_No_Digests_To_Validate, null);
	}

	/**
	 * Adds the message digests of source to target; a digest of an algorithm target has is replaced.
	 */
	public static void add(IMutableContentInfo target, IContentInfo source) {
		String[] algorithms = source.getAvailableMessageDigestAlgorithms();
		for (int i = 0; i < algorithms.length; i++) {
			target.setDigestValue(algorithms[i], source.getMessageDigest(algorithms[i]));
		}
	}

	/**
	 * @return a content info with the sizes of the first (or of the second where the first has
	 *         none) and the digests of both; the first wins for an algorithm both have
	 */
	public static IContentInfo union(IContentInfo first, IContentInfo second) {
		SimpleContentInfo result = new SimpleContentInfo(second);
		SizeInfo size = first.getSizeInfo();
		if (size.getDownloadSize() != SizeInfo.UNDEFINED)
			result.getSizeInfo().setDownloadSize(size.getDownloadSize());
		if (size.getInstallSize() != SizeInfo.UNDEFINED)
			result.getSizeInfo().setInstallSize(size.getInstallSize());
		result.setDigests(first);
		return result;
	}
}
