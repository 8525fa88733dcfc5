/*
 * Builds the localized progress text for one transfer; startTransfer must run before
 * getRateMessage because it sets the megabyte total and creates the five-sample LastRates the
 * messages rely on. Each message call records the overall rate, treats the transfer as stalled
 * once five samples average zero, and picks a text family by total: unknown, under half a megabyte
 * (rounded to 0), or whole megabytes.
 */
package com.ibm.cic.common.core.internal.downloads;

import com.ibm.cic.common.downloads.Messages;

import org.eclipse.osgi.util.NLS;

public class ProgressMessage {
	private int mbToTransfer;
	private LastRates lastRates;

	public void startTransfer(long bytesTotal) {
		
		if (bytesTotal != -1) {
			// Rounds to the nearest megabyte: 1572864 bytes is 1.5 MB and becomes 2, while
			// anything under 524288 bytes becomes 0.
			mbToTransfer = (int) ((double)bytesTotal / (double)1024 / (double)1024 + 0.5);
		} else {
			mbToTransfer = -1;
		}
		lastRates = new LastRates(5);
	}

	public String getRateMessage(int percentDone, long bytesTransferred,
			long bytesTotal, long bytesPerSecondTotal, long bytesPerLastSecond) {

		String curMsg;
		// Whole kilobytes per second by integer division, so 1500 bytes per second gives 1.
		long kbps = bytesPerSecondTotal != -1 ? bytesPerSecondTotal / 1024 : -1;
		long remainingBytes = bytesTotal != -1 ? bytesTotal - bytesTransferred : -1;
		
		// An unknown rate of -1 clears the trailing samples, so a stall is only reported after
		// five fresh samples.
		lastRates.add(bytesPerSecondTotal);
		long bpsTrailingAvg = lastRates.avg();
		boolean stalled = false;
		if (bpsTrailingAvg != -1) {
			stalled = bpsTrailingAvg == 0;
		}
		
		if (mbToTransfer == -1) {
			if (!stalled) {
				if (kbps != -1) {
					curMsg = NLS
							.bind(
									Messages.ProgressMonitorInputStream_unknown_total_kb_datarate,
									Long.toString(bytesTransferred / 1024),
									Long.toString(kbps));
				} else if (bytesTransferred == 0) {
					// don't set a message now.
					curMsg = ""; //$NON-NLS-1$
				} else {
					curMsg = NLS
							.bind(
									Messages.ProgressMonitorInputStream_unknown_total_kb,
									Long
											.toString(bytesTransferred / 1024));
				}
			} else {
				curMsg = NLS
						.bind(
								Messages.ProgressMonitorInputStream_unknown_total_kb_stalled,
								Long.toString(bytesTransferred / 1024));
			}
		} else if (mbToTransfer == 0) {
			if (!stalled) {
				// A rate of 0 takes the no-rate text, which avoids dividing by zero. Remaining
				// seconds are remaining bytes over kbps over 1024: 2048000 bytes at 100 KB/s gives
				// 20480, then 20.
				if (kbps != -1 && kbps != 0) {
					long remainingSeconds = remainingBytes /  kbps / 1024;
					curMsg = NLS
							.bind(
									Messages.ProgressMonitorInputStream_pct_1_mb_datarate,
									new Object[] { Integer.toString(percentDone),
											Long.toString(kbps),
											Long.toString(remainingSeconds)});
				} else { 
					curMsg = NLS
							.bind(
									Messages.ProgressMonitorInputStream_pct_1_mb,
											Integer.toString(percentDone));
				}
			} else {
				curMsg = NLS
						.bind(
								Messages.ProgressMonitorInputStream_pct_1_mb_stalled,
										Integer.toString(percentDone));
			}
		} else {
			if (!stalled) {
				if (kbps != -1 && kbps != 0) {
					long remainingSeconds = remainingBytes /  kbps / 1024;
					curMsg = NLS
							.bind(
									Messages.ProgressMonitorInputStream_pct_mb_datarate,
									new Object[] { Integer.toString(percentDone),
											Integer.toString(mbToTransfer),
											Long.toString(kbps),
											Long.toString(remainingSeconds) });
				} else {
					curMsg = NLS
							.bind(
									Messages.ProgressMonitorInputStream_pct_mb,
											Integer.toString(percentDone),
											Integer.toString(mbToTransfer));
				}
			} else {
				curMsg = NLS
						.bind(
								Messages.ProgressMonitorInputStream_pct_mb_stalled,
										Integer.toString(percentDone),
										Integer.toString(mbToTransfer));
			}
		}
		return curMsg;
	}

}
