/*
 * Binds the count, scaled to the largest unit that its magnitude reaches and formatted for the
 * locale, into that unit's message.
 */
package com.ibm.cic.common.downloads;

import java.text.NumberFormat;

import org.eclipse.osgi.util.NLS;

/**
 * Formats byte counts for users: "512 bytes", "1.5 KB", "20.25 MB", "3 GB" (1 KB = 1024 bytes).
 */
public class FormatUtil {

	private static final long KB = 1024L;
	private static final long MB = KB * 1024L;
	private static final long GB = MB * 1024L;

	public static String formatBytes(long bytes) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		// The number shows at most two fraction digits.
		nf.setMaximumFractionDigits(2);
		// Both signs are tested, so -2048 gives -2 KB; 1536 passes only the KB test, and
		// 1536.0/1024 prints as 1.5.
		if (bytes >= GB || bytes <= -GB)
			return NLS.bind(Messages.FormatUtil_GB, nf.format((double) bytes / GB));
		if (bytes >= MB || bytes <= -MB)
			return NLS.bind(Messages.FormatUtil_MB, nf.format((double) bytes / MB));
		if (bytes >= KB || bytes <= -KB)
			return NLS.bind(Messages.FormatUtil_KB, nf.format((double) bytes / KB));
		return NLS.bind(Messages.FormatUtil_bytes, nf.format(bytes));
	}
}
